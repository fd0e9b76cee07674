/*
 * Theme is an immutable pair of colour ints for the header background and the edge and icon
 * backgrounds.
 */
package com.bravorio.fruitslice.api.scoreclient.ui;

public class Theme {
	private int _backgroundColor;
	private int _edgeColor;
	
	public Theme(int backgroundColor, int edgeColor) {
		this._backgroundColor = backgroundColor;
		this._edgeColor = edgeColor;
	}
	
	public int getBackgroundColor() {
		return _backgroundColor;
	}
	
	public int getEdgeColor() {
		return _edgeColor;
	}
}
