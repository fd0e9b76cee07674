package com.bravorio.fruitslice.fruit;

import com.bravorio.fruitslice.game.GameSettings;

/**
 * The game's constants. screenWidth and screenHeight are GameSettings' own fields, so there is
 * one screen size.
 */
public class GameConstant extends GameSettings
{
	/** ScaleFrame's pop-up curve: the scale of each step, past full size and back to it. */
	public static final float[] POPUP_CURVE = {0.2f, 0.45f, 0.7f, 0.95f, 1.15f, 1.25f, 1.2f, 1.1f, 1f, 1f};
}
