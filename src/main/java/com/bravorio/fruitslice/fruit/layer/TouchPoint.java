package com.bravorio.fruitslice.fruit.layer;

/**
 * A point of the blade's trail; degree is the swipe's direction there, life the strides it still
 * shows.
 */
public class TouchPoint
{
	public float x;
	public float y;
	public float degree;
	public float life;

	public TouchPoint(float x, float y, float degree, float life)
	{
		this.x = x;
		this.y = y;
		this.degree = degree;
		this.life = life;
	}
}
