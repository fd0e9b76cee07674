package com.dornelio.view;

/**
 * A screen size in pixels. WVGA (800x480) is the size the layouts are designed for;
 * CURRENT_SCREEN is the device's, set from the display once it is known.
 */
public class Screen {
	public static final Screen WVGA = new Screen(800, 480);
	public static Screen CURRENT_SCREEN = WVGA;

	private int _width;
	private int _height;

	public Screen(int width, int height) {
		_width = width;
		_height = height;
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}
}
