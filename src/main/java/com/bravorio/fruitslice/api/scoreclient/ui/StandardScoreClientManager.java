/*
 * StandardScoreClientManager is the concrete score and achievement manager behind the singleton.
 * Building it reads the saved user name, sets the content-provider authority from the package name
 * and creates the scores and achievements controllers. Most public methods forward to one of those
 * controllers. The manager also holds the game info, theme and current user name, which the UI
 * screens read. The user name lives both in this field and in the "scoreclient_config"
 * preferences, and setLocalUserName keeps the two in step.
 */
package com.bravorio.fruitslice.api.scoreclient.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravorio.fruitslice.api.scoreclient.ScoreClientProvider;
import com.bravorio.fruitslice.api.scoreclient.controller.AchievementsController;
import com.bravorio.fruitslice.api.scoreclient.controller.ScoresController;
import com.bravorio.fruitslice.api.scoreclient.model.Score;
import com.bravorio.fruitslice.api.scoreclient.provider.ScoreClient;

class StandardScoreClientManager implements ScoreClientManager {
	
	/**
	 * Only a cast; any other ScoreClientManager implementation causes ClassCastException.
	 */
	static StandardScoreClientManager getFactory(ScoreClientManager manager) {
		return (StandardScoreClientManager)manager;
	}
	
	StandardScoreClientManager(Context context) {
		this._context = context;
		
		// Defaults to "me" when nothing is stored; isLocalUserNameDefault checks whether the key
		// exists, not this value.
		this._localUserName = this._context.getSharedPreferences(
				"scoreclient_config", Context.MODE_PRIVATE).getString("local_user_name", "me");
		
		// initialize data objects
		ScoreClient.AUTHORITY =
				context.getPackageName() + ".ScoreClient";
		// AUTHORITY is assigned just before, so whatever runs afterwards and reads the authority
		// or ScoreClient.Score.CONTENT_URI sees this package's value, not null.
		ScoreClientProvider.initUriMatcher();
		this._scoresController = new ScoresController(_context);
		this._achievementsController = new AchievementsController(_context);
	}

	private final Context _context;
	
	// name set by the user, stored in preferences
	private String _localUserName;
	
	private ScoresController _scoresController;
	private AchievementsController _achievementsController;
	private GameInfo _gameInfo = null;
	private Theme _theme = null;
	
	// internal
	// helper data used by other widgets
	public GameInfo getGameInfo() {
		return this._gameInfo;
	}

	// set modes
	// array of names of the modes
	public void setModes(String[] modeStrings) {
		_scoresController.setModes(modeStrings);
	}
	
	// set number of highscores to be displayed in each mode
	public void setLocalScoreListSize(int size) {
		_scoresController.setLocalScoreListSize(size);
	}
	
	public void setScoreType(int scoreType) {
		_scoresController.setScoreType(scoreType);
	}
	
	/**
	 * A null mode means DEFAULT_MODE (0). The current local user name is stamped on the score
	 * before it is saved.
	 */
	public int onGamePlayEnded(double scoreValue, Integer mode) {
		Score score;
		
		if (mode == null) {
			score = new Score(scoreValue);
		} else {
			score = new Score(scoreValue, mode);
		}
		score.setUserName(_localUserName);
		return onGamePlayEnded(score);
	}
	
	/**
	 * Saves the score as given, so a Score built by the caller keeps whatever user name it has,
	 * possibly null.
	 */
	public int onGamePlayEnded(Score score) {
		return _scoresController.saveScore(score);
	}
	
	/**
	 * Updates the in-memory name and writes it with a synchronous commit. Afterwards
	 * isLocalUserNameDefault returns false, even if the name is "me".
	 */
	public void setLocalUserName(String userName) {
		this._localUserName = userName;
		final SharedPreferences sha = this._context.getSharedPreferences(
				"scoreclient_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sha.edit();
		editor.putString("local_user_name", _localUserName);
		editor.commit();
	}
	
	public String getLocalUserName() {
		return _localUserName;
	}
	
	// updates the user name of a stored score
	public void updateScoreUser(int scoreId, String userName) {
		_scoresController.updateScoreUser(scoreId, userName);
	}
	
	public void setScoreSortOrder(int order) {
		_scoresController.setScoreSortOrder(order);
	}
	
	public int addAchievement(String title, String description, String achievedIconPath, String unachievedIconPath) {
		return _achievementsController.addAchievement(title, description, achievedIconPath, unachievedIconPath);
	}
	
	/**
	 * This overload has no locked icon or hidden flag.
	 */
	public int addAchievement(int id, String title, String description, String achievedIconPath, String unachievedIconPath, int seq) {
		return _achievementsController.addAchievement(id, title, description, achievedIconPath, unachievedIconPath, seq);
	}
	
	public void unlockAchievement(int id) {
		_achievementsController.unlockAchievement(id);
	}
	
	public void setGameInfo(GameInfo gameInfo) {
		this._gameInfo = gameInfo;
	}
	
	public AchievementsController getAchievementsController() {
		return this._achievementsController;
	}
	
	public ScoresController getScoresController() {
		return this._scoresController;
	}
	
	// set theme for the UI
	public void setTheme(Theme theme) {
		this._theme = theme;
	}
	
	public Theme getTheme() {
		return _theme;
	}
	
	public boolean isAchievementUnlocked(int id) {
		return _achievementsController.isAchievementUnlocked(id);
	}

	@Override
	public void updateAchievement(int id, String description) {
		_achievementsController.updateAchievement(id, description);
	}

	@Override
	public int addAchievement(int id, String title, String description, String achievedIconPath, String unachievedIconPath,
			String lockedIconPath, int seq, boolean hidden) {
		return _achievementsController.addAchievement(id, title, description, achievedIconPath, unachievedIconPath, lockedIconPath, seq, hidden);
	}

	@Override
	public void unhideAchievement(int id) {
		_achievementsController.unhideAchievement(id);
	}

	@Override
	public void updateAchievementSeq(int id, int seq) {
		_achievementsController.updateAchievementSeq(id, seq);
	}

	@Override
	public void updateAchievementTitle(int id, String title) {
		_achievementsController.updateAchievementTitle(id, title);
	}
	
	public void setAchievementName(String achievementName) {
		this._achievementsController.setAchievementName(achievementName);
	}

	/**
	 * Builds the score the same way as onGamePlayEnded, with mode defaulting to 0 and the local
	 * user name attached, then forwards it.
	 */
	@Override
	public int submitScore(double scoreValue, Integer mode, int leaderboardType) {
		Score score;
		
		if (mode == null) {
			score = new Score(scoreValue);
		} else {
			score = new Score(scoreValue, mode);
		}
		score.setUserName(_localUserName);
		return submitScore(score, leaderboardType);
	}
	
	public int submitScore(Score score, int leaderboardType) {
		// The leaderboard type is passed through unchanged, alongside a fixed 20.
		return _scoresController.submitScore(score, 20, leaderboardType);
	}
	
	/**
	 * True only while the preference key is absent; the stored value is never compared.
	 */
	public boolean isLocalUserNameDefault() {
		final SharedPreferences sha = this._context.getSharedPreferences(
				"scoreclient_config", Context.MODE_PRIVATE);
		if (sha.contains("local_user_name")) return false;
		return true;
	}
	
	public Integer getBestLocalScore(int mode) {
		Double bestScore = _scoresController.getBestScoreValue(mode);
		// Null when there is no best score; otherwise truncated toward zero, e.g. 12.9 gives 12
		// and -3.7 gives -3.
		return (bestScore == null ? null : (int)(double)bestScore);
	}
	
	public Double getBestLocalScoref(int mode) {
		return _scoresController.getBestScoreValue(mode);
	}
}
