package com.bravorio.fruitslice.game.view;

import com.bravorio.fruitslice.game.model3d.Texture;

import javax.microedition.khronos.opengles.GL10;

/**
 * What a frame draws with: the GL of the current frame.
 */
public class GLPerspective
{
	public GL10 gl;

	public GLPerspective(GL10 gl)
	{
		this.gl = gl;
	}

	public void bindTexture(Texture texture)
	{
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id);
	}
}
