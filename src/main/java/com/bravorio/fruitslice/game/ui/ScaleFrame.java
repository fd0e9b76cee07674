package com.bravorio.fruitslice.game.ui;

import com.bravorio.fruitslice.game.model3d.Texture;

/**
 * A frame that grows along a scale curve: step frameIndex (advanced by speed a stride by its
 * owner) shows scaleArray[frameIndex - 1]; length is the number of steps.
 */
public class ScaleFrame extends Frame
{
	public float frameIndex;
	public float speed;
	public int length;
	public float[] scaleArray;

	public ScaleFrame(Texture texture, float[] curve, float speed)
	{
		super(texture);
		this.scaleArray = curve;
		this.length = curve.length;
		this.speed = speed;
		reset();
	}

	public void reset()
	{
		frameIndex = 0;
		scale = scaleArray[0];
	}
}
