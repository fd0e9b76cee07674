package com.bravorio.fruitslice.game.ui;

import com.bravorio.fruitslice.game.model3d.Texture;

/**
 * A frame that shows only the top part of its texture, as tall as its size, unstretched: a bar
 * that fills as its height grows.
 */
public class PartialFrame extends Frame
{
	public PartialFrame(Texture texture)
	{
		super(texture);
	}

	@Override
	public void setSize(float width, float height)
	{
		super.setSize(width, height);
		update();
		float u = _texture.width / _texture.texWidth, v = Math.min(height, _texture.height) / _texture.texHeight;
		textureBuffer = floats(0, v, u, v, u, 0, 0, 0);
	}

	public void setAline(float alinex, float aliney)
	{
		aline(alinex, aliney);
	}
}
