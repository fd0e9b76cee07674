package com.bravorio.fruitslice.game.model3d;

/**
 * An image asset: name, the size it shows at, and the power-of-two size of its file, whose top
 * left corner holds the picture. id is the GL texture name once loaded.
 */
public class Texture
{
	public final String name;
	public final float width;
	public final float height;
	public final float texWidth;
	public final float texHeight;
	public int id;

	public Texture(String name, float width, float height, float texWidth, float texHeight)
	{
		this.name = name;
		this.width = width;
		this.height = height;
		this.texWidth = texWidth;
		this.texHeight = texHeight;
	}
}
