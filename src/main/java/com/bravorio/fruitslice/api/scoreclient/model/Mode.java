/*
 * Mutable pair of a numeric mode id and its display title.
 */
package com.bravorio.fruitslice.api.scoreclient.model;

public class Mode {
	private int _id;
	private String _title;
	
	public Mode(int id, String title) {
		this._id = id;
		this._title = title;
	}
	
	public void setId(int id) {
		this._id = id;
	}
	
	public void setTitle(String title) {
		this._title = title;
	}
	
	public int getId() {
		return _id;
	}
	
	public String getTitle() {
		return _title;
	}
}
