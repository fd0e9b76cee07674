package com.bravorio.fruitslice.game.ui;

import com.bravorio.fruitslice.game.model3d.Texture;

import javax.microedition.khronos.opengles.GL10;

/**
 * A frame of the loading screen, drawn with a texture name of its own before the game's
 * textures exist.
 */
public class LoadingFrame extends Frame
{
	public LoadingFrame(Texture texture)
	{
		super(texture);
	}

	public void drawing(GL10 gl, int textureId)
	{
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		draw(gl);
	}
}
