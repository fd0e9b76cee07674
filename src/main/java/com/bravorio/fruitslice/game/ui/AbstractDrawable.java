package com.bravorio.fruitslice.game.ui;

import com.bravorio.fruitslice.game.view.GLPerspective;

/**
 * Something drawn at a position (x, y), with a size.
 */
public abstract class AbstractDrawable
{
	public float x;
	public float y;
	public float width;
	public float height;

	public float getWidth() { return width; }

	public float getHeight() { return height; }

	public void setPosition(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public abstract void drawing(GLPerspective context);
}
