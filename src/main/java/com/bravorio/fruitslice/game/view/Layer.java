package com.bravorio.fruitslice.game.view;

import com.bravorio.fruitslice.fruit.GLTextures;
import com.bravorio.fruitslice.fruit.GameContext;

/**
 * A part of the game screen that moves on update and draws itself.
 */
public abstract class Layer
{
	protected GameContext _context;
	protected GLTextures _textures;

	public Layer(GameContext context)
	{
		_context = context;
		_textures = context.textures;
	}

	public abstract void reset();

	public abstract void update(GameContext gameContext);

	public abstract void onDrawFrame(GLPerspective gl);
}
