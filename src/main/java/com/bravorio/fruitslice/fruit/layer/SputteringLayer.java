/*
 * Recycles stain frames between two lists capped at MAX. addSputter reuses a frame from _used, or
 * makes one, and resets it into _stains. update advances each stain and moves finished ones back
 * to _used. wipe moves all of them back. Every change and the draw snapshot lock _stains, so
 * drawing never walks the list while update removes from it.
 */
package com.bravorio.fruitslice.fruit.layer;

import com.bravorio.fruitslice.fruit.GameContext;
import com.bravorio.fruitslice.fruit.view3d.FruitDrawable;
import com.bravorio.fruitslice.fruit.view3d.SputterFrame;
import com.bravorio.fruitslice.game.cache.ListBuffer;
import com.bravorio.fruitslice.game.view.GLPerspective;
import com.bravorio.fruitslice.game.view.Layer;

import java.util.Iterator;

/**
 * The stains sliced fruit leave on the background: each holds LASTING strides, then fades.
 */
public class SputteringLayer extends Layer
{
	private static final int MAX = 30;
	private static final float LASTING = 30f;
	private static final float FADE_SPEED = -0.04f;
	private final ListBuffer<SputterFrame> _stains = new ListBuffer<SputterFrame>(MAX);
	private final ListBuffer<SputterFrame> _used = new ListBuffer<SputterFrame>(MAX);
	private final SputterFrame[] _snap = new SputterFrame[MAX];

	public SputteringLayer(GameContext context)
	{
		super(context);
	}

	public void addSputter(FruitDrawable fruit, TouchPoint tp)
	{
		synchronized(_stains)
		{
			SputterFrame stain;
			if(_used.size() > 0)
			{
				// A reused frame gets the new fruit's stain texture, since it may have come from
				// another kind of fruit.
				stain = _used.removeLast();
				stain.resetTexture(_textures.getGLTexture(fruit.fruitmodel.stain));
			}
			else
			{
				stain = new SputterFrame(_textures, fruit.fruitmodel.stain);
			}
			// Every field is set again because a recycled frame still holds the state of its last
			// use.
			stain.status = SputterFrame.STATUS_FIX;
			stain.lasting = LASTING;
			stain.fadespeed = FADE_SPEED;
			stain._alpha = 1f;
			stain.finish = false;
			// The stain takes the swipe's direction at the slicing point.
			stain.degree = tp.degree;
			stain.setPosition(fruit.getX(), fruit.getY());
			// With MAX stains already showing, ListBuffer drops this add.
			_stains.add(stain);
		}
	}

	public void wipe()
	{
		synchronized(_stains)
		{
			_used.addAll(_stains);
			_stains.clear();
		}
	}

	@Override
	public void reset()
	{
		wipe();
	}

	@Override
	public void update(GameContext gameContext)
	{
		synchronized(_stains)
		{
			Iterator<SputterFrame> stains = _stains.iterator();
			while(stains.hasNext())
			{
				SputterFrame stain = stains.next();
				stain.update(gameContext);
				// A finished stain goes back to _used for the next addSputter.
				if(stain.finish)
				{
					stains.remove();
					_used.add(stain);
				}
			}
		}
	}

	@Override
	public void onDrawFrame(GLPerspective gl)
	{
		int count = ListBuffer.takeSnap(_stains, _snap);
		for(int i=0; i<count; i++)
			_snap[i].drawing(gl);
	}
}
