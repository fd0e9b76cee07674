package com.bravorio.fruitslice.game.ui;

import com.bravorio.fruitslice.game.model3d.Texture;
import com.bravorio.fruitslice.game.ui.frames.NumberFrames;

/**
 * A row of life marks from a texture of two cells, a life left (cell 0) and a life lost
 * (cell 1); the lost ones come first.
 */
public class LifeFrame extends NumberFrames
{
	private final int _lives;

	public LifeFrame(Texture texture, float gap, int lives)
	{
		super(texture, gap, lives, 2);
		_lives = lives;
		setLife(lives);
	}

	public void setLife(int life)
	{
		count = _lives;
		for(int i=0; i<_lives; i++)
			row[i] = i < _lives - life ? 1 : 0;
		measure();
	}
}
