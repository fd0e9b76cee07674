package com.bravorio.fruitslice.api.scoreclient.ui;

import com.bravorio.fruitslice.api.scoreclient.model.Score;

public interface ScoreClientManager {
	
	// for submitScore
	public static final int LEADERBOARD_TYPE_DAILY = 0;
	/**
	 * Leaderboard type passed to submitScore alongside the score.
	 */
	public static final int LEADERBOARD_TYPE_ALL = 1;
	
	/**
	 * Result codes for global score calls.
	 */
	public static final int GLOBAL_SCORE_SUBMIT_SUCCESS = 0;
	public static final int GLOBAL_SCORE_SUBMIT_FAILED = 1;
	public static final int GLOBAL_SCORE_QUERY_SUCCESS = 2;
	public static final int GLOBAL_SCORE_QUERY_FAILED = 3;
	public static final int GLOBAL_SCORE_SUBMIT_DUPLICATED = 4;
	
	// internal - set Game Info
	void setGameInfo(GameInfo gameInfo);
	
	// internal - set theme for the UI
	void setTheme(Theme theme);
	
	// internal
	int submitScore(Score score, int leaderboardType);

	// internal
	// wrapper for submitScore(Score score, int leaderboardType)
	int submitScore(double scoreResult, Integer mode, int leaderboardType);
	
	// external functions are here
	
	// HighScores UI related functions
	// set name of the modes played in the game
	void setModes(String[] modeStrings);

	// set number of highscores to be displayed in each mode
	void setLocalScoreListSize(int size);

	// set number format used in the game
	void setScoreType(int type);
	
	// set order of the score
	void setScoreSortOrder(int order);

	// save high score locally
	// mode default is 0, first mode
	int onGamePlayEnded(double scoreValue, Integer mode);
		
	// generic way to save highscores
	int onGamePlayEnded(Score score);
	
	// username related functions
	// set user name
	void setLocalUserName(String userName);
	
	// get local user name
	String getLocalUserName();

	// check localUserName is default
	boolean isLocalUserNameDefault();
	
	// update existing highscore to newly set username
	void updateScoreUser(int scoreId, String userName);

	// Achievements related functions
	// name of the achievement list
	void setAchievementName(String achievementName);
	
	// add achievement with specified id
	int addAchievement(int id, String title, String description, String achievedIconPath, String unachievedIconPath, int seq);
	/**
	 * hidden with lockedIconPath makes the list show "Locked" and this icon until the entry is
	 * unlocked.
	 */
	int addAchievement(int id, String title, String description, String achievedIconPath, String unachievedIconPath, String lockedIconPath, int seq, boolean hidden);
	
	/**
	 * Form without an id. The controller decides the returned value.
	 */
	int addAchievement(String title, String description, String achievedIconPath, String unachievedIconPath);
	
	// set achievement with id status to unlocked
	void unlockAchievement(int id);
	void unhideAchievement(int id);
	
	/**
	 * Changes only the description.
	 */
	void updateAchievement(int id, String description);
	void updateAchievementTitle(int id, String title);
	void updateAchievementSeq(int id, int seq);
	
	// return true if it's unlocked
	boolean isAchievementUnlocked(int id);
	
	/**
	 * null when the mode has no score. Otherwise truncated toward zero, e.g. 12.9 gives 12 and
	 * -2.5 gives -2.
	 */
	Integer getBestLocalScore(int mode);
	/**
	 * Same best score at full precision.
	 */
	Double getBestLocalScoref(int mode);
}
