/*
 * Draws an untextured rectangle of one colour, centred on (x, y) and blended by alpha a. Texturing
 * is switched off for the draw and the GL colour is reset to opaque white afterwards, so the
 * frames drawn next are not tinted.
 */
package com.bravorio.fruitslice.game.ui;

import com.bravorio.fruitslice.game.view.GLPerspective;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A plain rectangle of one colour over the screen, with alpha a.
 */
public class MaskFrame extends AbstractDrawable
{
	/**
	 * r, g and b are given unpremultiplied; drawing multiplies them by a to match the
	 * premultiplied blending that Frame uses.
	 */
	public float r;
	public float g;
	public float b;
	public float a;
	private final FloatBuffer _vertices;

	public MaskFrame(float r, float g, float b, float a, float width, float height)
	{
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
		this.width = width;
		this.height = height;
		// The corners come from the size given here only once, so changing width or height later
		// does not reshape the drawn rectangle.
		float w = width / 2, h = height / 2;
		_vertices = Frame.floats(-w, -h, 0, w, -h, 0, w, h, 0, -w, h, 0);
	}

	/** Kept between 0 and 1. */
	public void setAlhpa(float alpha)
	{
		a = Math.max(0f, Math.min(1f, alpha));
	}

	@Override
	public void drawing(GLPerspective context)
	{
		// At a of zero or below nothing is drawn. a is public and can be set outside the 0 to 1
		// range that setAlhpa keeps.
		if(a <= 0) return;
		GL10 gl = context.gl;
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0);
		gl.glColor4f(r * a, g * a, b * a, a);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _vertices);
		// The four corners run counter-clockwise, so a fan of four vertices gives the two
		// triangles of the rectangle.
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
		gl.glColor4f(1f, 1f, 1f, 1f);
		gl.glPopMatrix();
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}
}
