package com.bravorio.fruitslice.game;

/**
 * The screen size in pixels, set by the renderer when the surface changes. The origin of the
 * game's coordinates is the centre of the screen, y growing upward.
 */
public class GameSettings
{
	public static float screenWidth = 0;
	public static float screenHeight = 0;
}
