/*
 * Converts a rectangle designed on one screen into pixel positions and sizes for
 * Screen.CURRENT_SCREEN. A Data built from a seed Data scales the width and height by the smaller
 * of the two screen ratios. It then places non-negative offsets at the same fraction of the free
 * space. Negative offsets are kept as markers, which getLeft and getTop resolve against the
 * current screen.
 */
package com.dornelio.view;

public class LayoutSize {
	/**
	 * Negative offsets act as alignment markers, so a real left or top offset must be zero or
	 * more.
	 */
	public final static int CENTER = -1,
							TAIL   = -2,
							HEAD   = -3;

	public static class Data {
		private Screen _screen;
		private int _left;
		private int _top;
		private int _width;
		private int _height;
		
		/**
		 * A negative parent size means the seed screen itself is the parent.
		 */
		private float _parentWidth;
		private float _parentHeight;
		
		public Data(Screen screen, int left, int top, int width, int height, int seedScreenWidth, int seedScreenHeight) {
			_screen = screen;
			_left = left;
			_top = top;
			_width = width;
			_height = height;
			
			_parentHeight = seedScreenHeight;
			_parentWidth = seedScreenWidth;
		}
		
		public Data(Screen screen, int left, int top, int width, int height) {
			this(screen, left, top, width, height, -1, -1);
		}
		
		public Data(Screen screen, Data seed) {
			_screen = screen;
			
			// Taking the smaller ratio keeps proportions; for example, a seed of 800x480 on a
			// 1600x1200 screen gives min(2, 2.5) = 2.
			float scale = Math.min(_screen.getWidth() * 1.0f / seed._screen.getWidth(), _screen.getHeight() * 1.0f / seed._screen.getHeight());
			
			_width = (int)( seed._width * scale);
			_height = (int)( seed._height * scale);
			_parentWidth = seed._parentWidth * scale;
			_parentHeight = seed._parentHeight * scale; 
			
			if(seed._left < 0) {
				_left = seed._left;
			} else {
				// The ternary promotes to float, so this is float division. With left 20, width 63
				// and parent 800 the portion is 20/737; on a parent of 1600 with width 126 the new
				// left is 1474*20/737 = 40. When the element fills its parent this is 0/0, which
				// gives NaN, and the int cast turns it into 0.
				float portionLeft = seed._left / ((seed._parentWidth < 0 ? seed._screen.getWidth() : seed._parentWidth) - seed._width);
				_left = (int)(((_parentWidth < 0 ? screen.getWidth() : _parentWidth) - _width) * portionLeft);
			}
			if(seed._top < 0) {
				_top = seed._top;
			} else {
				float portionTop  = seed._top / ((seed._parentHeight < 0 ? seed._screen.getHeight() : seed._parentHeight) - seed._height); 
				_top  = (int)((( _parentHeight  < 0 ? screen.getHeight() : _parentHeight) - _height) * portionTop);
			}
		}
	}
	
	private Data _currentData;
	
	public LayoutSize(Data standardData) {
		_currentData = new Data(Screen.CURRENT_SCREEN, standardData);
	}
	
	public static LayoutSize getFullSize() {
		Screen scr = Screen.CURRENT_SCREEN;
		return new LayoutSize(new Data(scr, 0, 0, scr.getWidth(), scr.getHeight()));
	}
	public int getLeft() {
		int left;
		int screenWidth = _currentData._screen.getWidth();
		switch (_currentData._left) {
		case HEAD:
			left = 0;
			break;
		case TAIL:
			left = screenWidth - _currentData._width;
			break;
		case CENTER:
			left = (screenWidth - _currentData._width)/2;
			break;
		default:
			left = _currentData._left;
			break;
		}
		return left;
	}

	public int getTop() {
		int top;
		int screenHeight = _currentData._screen.getHeight();
		switch (_currentData._top) {
		case HEAD:
			top = 0;
			break;
		case TAIL:
			top = screenHeight - _currentData._height;
			break;
		case CENTER:
			top = (screenHeight - _currentData._height)/2;
			break;
		default:
			top = _currentData._top;
			break;
		}
		return top;
	}

	public int getWidth() {
		return _currentData._width;
	}

	public int getHeight() {
		return _currentData._height;
	}
}
