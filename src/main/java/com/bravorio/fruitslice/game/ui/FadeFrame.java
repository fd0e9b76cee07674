package com.bravorio.fruitslice.game.ui;

import com.bravorio.fruitslice.fruit.GLTextures;
import com.bravorio.fruitslice.game.view.GLPerspective;

/**
 * A frame shown while keepshowing (strides, counted down by its owner) lasts; it fades out over
 * the last FADE strides.
 */
public class FadeFrame extends Frame
{
	private static final float FADE = 4f;
	public float keepshowing;

	public FadeFrame(GLTextures textures, int id)
	{
		super(textures, id);
	}

	@Override
	public void drawing(GLPerspective context)
	{
		_alpha = Math.max(0f, Math.min(1f, keepshowing / FADE));
		super.drawing(context);
	}
}
