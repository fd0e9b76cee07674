package com.bravorio.fruitslice.api.scoreclient.ui;

/**
 * Set through HighScoresHelper.submitHighScore and called before the high score screen starts.
 */
public interface OnSubmitListener {
	/*
	 *  Called when a high score is submitted.
	 *  Receives the user name entered in the input dialog,
	 *  or null when the stored user name is used.
	 */
	void OnSubmit(String userName);
}
