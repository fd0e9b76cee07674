package com.bravorio.fruitslice.fruit.view3d;

/**
 * A kind of thing the shooter throws: its texture, score, juice (the texture ids of its flying
 * juice) and stain.
 */
public class FruitModel
{
	public static final FruitModel[] NORMAL = {new FruitModel(1, 1), new FruitModel(2, 1), new FruitModel(3, 1), new FruitModel(4, 1)};
	public static final FruitModel SPECIAL = new FruitModel(5, 5);
	public static final FruitModel BOMB = new FruitModel(6, 0);

	public final int texture;
	public final int score;
	public final int stain;
	public final int[] juiceFlying;

	/** Fruit kind k has texture k, juice 10 + k and stain 20 + k. */
	private FruitModel(int kind, int score)
	{
		this.texture = kind;
		this.score = score;
		this.stain = 20 + kind;
		int juice = 10 + kind;
		this.juiceFlying = new int[]{juice, juice, juice, juice, juice};
	}

	public boolean isBomb()
	{
		return this == BOMB;
	}
}
