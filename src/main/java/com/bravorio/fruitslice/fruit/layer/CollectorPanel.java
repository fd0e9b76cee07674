/*
 * Layer with fields for counting collected fruit against a target and a scale factor. Its reset,
 * draw and update methods are empty, so as it stands it draws nothing.
 */
package com.bravorio.fruitslice.fruit.layer;

import com.bravorio.fruitslice.fruit.GameContext;
import com.bravorio.fruitslice.game.ui.Frame;
import com.bravorio.fruitslice.game.ui.frames.NumberFrames;
import com.bravorio.fruitslice.game.view.GLPerspective;
import com.bravorio.fruitslice.game.view.Layer;

public class CollectorPanel extends Layer
{
	/**
	 * One entry pairs a current count with its maximum and the icon frame that shows it.
	 */
	class FruitCount
	{
		public int count;
		public int max;
		public Frame icon;
	}
	
	private FruitCount[] target;
	private int targetcount;
	private float targetx;
	private float targety;
	
	public float scale = 1;
	private NumberFrames countnumber;
	
	public CollectorPanel(GameContext igame)
	{
		super(igame);
	}
	
	@Override
	public void reset()
	{
		
	}

	@Override
	public void onDrawFrame(GLPerspective gl)
	{
		
	}

	@Override
	public void update(GameContext game)
	{
		
	}
}
