/*
 * GameInfo is an immutable pair of game title and asset file name for its icon.
 */
package com.bravorio.fruitslice.api.scoreclient.ui;

public class GameInfo {
	String _gameTitle;
	String _gameIconFileName;
	
	public GameInfo(String gameTitle, String gameIconFileName) {
		this._gameTitle = gameTitle;
		this._gameIconFileName = gameIconFileName;
	}
	
	public String getGameTitle() {
		return _gameTitle;
	}
	
	public String getGameIconFileName() {
		return _gameIconFileName;
	}
}
