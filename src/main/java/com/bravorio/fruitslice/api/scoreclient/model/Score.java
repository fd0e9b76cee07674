/*
 * Score is a mutable score record: a double value, a mode number, an optional user name and a
 * rank. The constructors take progressively more fields, and the rest are filled in through
 * setters. The TYPE_ and ORDER_ constants are integer codes defined here for callers to pass
 * around.
 */
package com.bravorio.fruitslice.api.scoreclient.model;

public class Score {
	
	public static final int DEFAULT_MODE = 0;
	
	public static final int TYPE_INTEGER = 0;
	public static final int TYPE_FLOAT = 1;
	
	public static final int ORDER_ASC = 0;
	public static final int ORDER_DESC = 1;
	
	private int _mode;
	private double _score;
	private String _userName;
	/**
	 * Stays 0 unless setRank is called; no constructor sets it.
	 */
	private int _rank;
	
	/**
	 * Uses mode DEFAULT_MODE (0); the user name stays null until setUserName.
	 */
	public Score(double score) {
		this._score = score;
		this._mode = DEFAULT_MODE;
	}
	
	/**
	 * The user name stays null, so callers that need a name must set it afterwards.
	 */
	public Score(double score, int mode) {
		this._score = score;
		this._mode = mode;
	}
	
	public Score(double score, int mode, String userName) {
		this._score = score;
		this._mode = mode;
		this._userName = userName;
	}
	
	public void setScoreValue(double score) {
		this._score = score;
	}
	
	public void setMode(int mode)  {
		this._mode = mode;
	}
	
	public void setUserName(String userName) {
		this._userName = userName;
	}
	
	public void setRank(int rank) {
		this._rank = rank;
	}
	
	public double getScore() {
		return _score;
	}
	
	public int getMode() {
		return _mode;
	}
	
	public String getUserName() {
		return _userName;
	}
	
	public int getRank() {
		return _rank;
	}

}
