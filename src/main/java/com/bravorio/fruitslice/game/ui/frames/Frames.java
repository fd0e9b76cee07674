package com.bravorio.fruitslice.game.ui.frames;

import com.bravorio.fruitslice.game.ui.AbstractDrawable;
import com.bravorio.fruitslice.game.ui.Frame;
import com.bravorio.fruitslice.game.view.GLPerspective;

import javax.microedition.khronos.opengles.GL10;

/**
 * An animation: one of its frames (start + frameindex) is shown at (x, y, z), turned by degree
 * and scaled by scale.
 */
public class Frames extends AbstractDrawable
{
	public Frame[] framearr;
	public int start;
	public int frameindex;
	public int length;
	public float z;
	public float degree;
	public float scale = 1;
	public boolean visiable = true;

	public Frames(Frame[] frames)
	{
		framearr = frames;
		length = frames.length;
	}

	public int length() { return length; }

	public void setIndex(int index) { frameindex = index; }

	@Override
	public void drawing(GLPerspective context)
	{
		if(!visiable) return;
		GL10 gl = context.gl;
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		if(degree != 0)
			gl.glRotatef(degree, 0, 0, 1);
		gl.glScalef(scale, scale, scale);
		framearr[start + frameindex].drawing(context);
		gl.glPopMatrix();
	}
}
