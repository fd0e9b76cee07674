package com.bravorio.fruitslice.game.ui;

import com.bravorio.fruitslice.game.model3d.Texture;
import com.bravorio.fruitslice.game.view.GLPerspective;

/**
 * A combo label shown while lasting (strides, counted down by its owner) is above 0, fading over
 * the last FADE strides.
 */
public class ComboFrame extends Frame
{
	private static final float FADE = 8f;
	public float lasting;

	public ComboFrame(Texture texture)
	{
		super(texture);
	}

	@Override
	public void drawing(GLPerspective context)
	{
		if(lasting <= 0) return;
		_alpha = Math.min(1f, lasting / FADE);
		super.drawing(context);
	}
}
