package com.bravorio.fruitslice.game.ui;

import com.bravorio.fruitslice.game.view.GLPerspective;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Beams of light out of one point. Each beam is a (delay, degree) pair in the data array; from
 * its delay on (in strides of timeused) it grows to baselength + speed * t long and
 * length * (widthHeightRate + wideRate * t) wide.
 */
public class LaserFrames extends AbstractDrawable
{
	private static final FloatBuffer BEAM = Frame.floats(0, 0, 0, 1, -0.5f, 0, 1, 0.5f, 0);
	public float timeused;
	public float baselength;
	public float wideRate;
	public float widthHeightRate;
	public float speed;
	private float[] _data;
	private int _used;

	public LaserFrames(float[] data, int used)
	{
		reset(data, used);
	}

	/** Room for count beams. */
	public static float[] createLaser(int count)
	{
		return new float[count * 2];
	}

	/** Puts a beam at index and returns the index of the next. */
	public static int addLaser(float[] data, int index, float delay, float degree)
	{
		data[index] = delay;
		data[index + 1] = degree;
		return index + 2;
	}

	/** Shows the beams in data up to used, from time 0. */
	public void reset(float[] data, int used)
	{
		_data = data;
		_used = used;
		timeused = 0;
	}

	@Override
	public void drawing(GLPerspective context)
	{
		GL10 gl = context.gl;
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, BEAM);
		for(int i=0; i<_used; i+=2)
		{
			float t = timeused - _data[i];
			if(t < 0) continue;
			float length = baselength + speed * t;
			gl.glPushMatrix();
			gl.glRotatef(_data[i + 1], 0, 0, 1);
			gl.glScalef(length, length * (widthHeightRate + wideRate * t), 1);
			gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 3);
			gl.glPopMatrix();
		}
		gl.glPopMatrix();
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}
}
