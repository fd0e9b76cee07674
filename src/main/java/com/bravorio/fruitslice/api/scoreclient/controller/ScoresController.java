/*
 * Bridges the game to two score stores. Local scores go through the content resolver to the scores
 * table, filtered by mode and ranked in the configured order. Global scores travel as JSON over
 * HTTP POST to the score server. submitScore and queryScore block on the network. Each success
 * replaces the kept global page through keepPage(), which the getters then return. Both requests
 * carry a random per-install user id kept in preferences. The score type is only stored and
 * returned here.
 */
package com.bravorio.fruitslice.api.scoreclient.controller;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.bravorio.fruitslice.api.scoreclient.model.Mode;
import com.bravorio.fruitslice.api.scoreclient.model.Score;
import com.bravorio.fruitslice.api.scoreclient.provider.ScoreClient;
import com.bravorio.fruitslice.api.scoreclient.ui.ScoreClientManager;
import com.bravorio.fruitslice.api.scoreclient.util.ChecksumHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Local scores through ScoreClientProvider and the global daily / all-time boards of the score
 * server. The server's address is the system property "scoreclient.server".
 */
public class ScoresController {
	
	public static final String SERVER_PROPERTY = "scoreclient.server";
	private static final String DEFAULT_SERVER = "https://scoreserver/";
	
	private final Context _context;
	/**
	 * setModes replaces the whole list, and each mode's id is its index in the given array.
	 */
	private List<Mode> _modes = new ArrayList<Mode>();
	/**
	 * Caps how many rows getScores returns, not how many are stored.
	 */
	private int _localScoreListSize = 10;
	private int _scoreType = Score.TYPE_INTEGER;
	private int _sortOrder = Score.ORDER_DESC;
	
	// the latest global page
	private volatile List<Score> _globalScores = new ArrayList<Score>();
	private volatile int _globalScoreOffset = 0;
	private volatile int _globalScoresCount = 0;
	private volatile Score _myGlobalScore = null;
	
	public ScoresController(Context context) {
		this._context = context;
	}
	
	public void setModes(String[] modeStrings) {
		List<Mode> modes = new ArrayList<Mode>();
		for (int i = 0; i < modeStrings.length; i++) {
			modes.add(new Mode(i, modeStrings[i]));
		}
		_modes = modes;
	}
	
	public List<Mode> getModes() {
		return _modes;
	}
	
	public void setLocalScoreListSize(int size) {
		this._localScoreListSize = size;
	}
	
	public void setScoreType(int type) {
		this._scoreType = type;
	}
	
	public int getScoreType() {
		return _scoreType;
	}
	
	public void setScoreSortOrder(int order) {
		this._sortOrder = order;
	}
	
	private String sortOrder() {
		// Ascending puts the lowest score first and, on ties, the older row (smaller _id);
		// otherwise the provider's default order applies.
		return _sortOrder == Score.ORDER_ASC ? "score_value ASC, score._id ASC" : ScoreClient.Score.DEFAULT_SORT_ORDER;
	}
	
	public int saveScore(Score score) {
		ContentValues values = new ContentValues();
		values.put(ScoreClient.Score.MODE_ID, score.getMode());
		values.put(ScoreClient.Score.SCORE_VALUE, score.getScore());
		values.put(ScoreClient.Score.USER_NAME, score.getUserName());
		Uri uri = _context.getContentResolver().insert(ScoreClient.Score.CONTENT_URI, values);
		// -1 when the provider's insert returned null; otherwise the new row's id, taken from the
		// uri's last segment and cast to int.
		return uri == null ? -1 : (int)ContentUris.parseId(uri);
	}
	
	/**
	 * The mode's scores ranked in the sort order, at most the local list size.
	 */
	public List<Score> getScores(int mode) {
		List<Score> scores = new ArrayList<Score>();
		Cursor c = _context.getContentResolver().query(ScoreClient.Score.CONTENT_URI,
				new String[] { ScoreClient.Score.SCORE_VALUE, ScoreClient.Score.USER_NAME },
				ScoreClient.Score.MODE_ID + "=?", new String[] { String.valueOf(mode) }, sortOrder());
		try {
			// Stops at the list size even when more rows match: with size 10 and 15 scores, ranks
			// 1 to 10 are returned.
			while (scores.size() < _localScoreListSize && c.moveToNext()) {
				// Column indexes follow the projection: 0 is the value, 1 the user name.
				Score score = new Score(c.getDouble(0), mode, c.getString(1));
				score.setRank(scores.size() + 1);
				scores.add(score);
			}
		} finally {
			c.close();
		}
		return scores;
	}
	
	public Double getBestScoreValue(int mode) {
		ContentResolver resolver = _context.getContentResolver();
		Cursor c = resolver.query(ScoreClient.Score.CONTENT_URI, new String[] { ScoreClient.Score.SCORE_VALUE },
				ScoreClient.Score.MODE_ID + "=?", new String[] { String.valueOf(mode) }, sortOrder());
		try {
			// The first row in the sort order is the best: the highest when descending, the lowest
			// when ascending; null when the mode has no scores.
			return c.moveToFirst() ? c.getDouble(0) : null;
		} finally {
			c.close();
		}
	}
	
	public void updateScoreUser(int scoreId, String userName) {
		ContentValues values = new ContentValues();
		values.put(ScoreClient.Score.USER_NAME, userName);
		// The score/<id> uri makes the provider restrict the update to that one row.
		_context.getContentResolver().update(
				ContentUris.withAppendedId(ScoreClient.Score.CONTENT_URI, scoreId), values, null, null);
	}
	
	/**
	 * Sends the score with its checksum; the answer holds the board page with the player, kept
	 * for getGlobalScores.
	 */
	public int submitScore(Score score, int count, int type) {
		try {
			String appUID = _context.getPackageName();
			String userId = userId();
			// Asks for the page from offset 0 with showme, so the answer includes the player's own
			// entry.
			JSONObject request = request(score.getMode(), 0, count, true, type);
			request.put("name", score.getUserName());
			request.put("score", score.getScore());
			request.put("app", appUID);
			// The checksum is computed over the package name, the user id and the score value.
			request.put("checksum", ChecksumHelper.checksum(appUID, userId, score.getScore()));
			JSONObject answer = post("submit", request);
			keepPage(answer);
			// Any result other than "duplicated", including none, counts as success.
			return "duplicated".equals(answer.optString("result"))
					? ScoreClientManager.GLOBAL_SCORE_SUBMIT_DUPLICATED
					: ScoreClientManager.GLOBAL_SCORE_SUBMIT_SUCCESS;
		} catch (Exception e) {
			return ScoreClientManager.GLOBAL_SCORE_SUBMIT_FAILED;
		}
	}
	
	/**
	 * type 0 daily, 1 all time; showme asks for the page that holds the player.
	 */
	public int queryScore(int mode, int offset, int count, boolean showme, int type) {
		try {
			keepPage(post("query", request(mode, offset, count, showme, type)));
			return ScoreClientManager.GLOBAL_SCORE_QUERY_SUCCESS;
		} catch (Exception e) {
			return ScoreClientManager.GLOBAL_SCORE_QUERY_FAILED;
		}
	}
	
	public List<Score> getGlobalScores() {
		return _globalScores;
	}
	
	public int getGlobalScoreOffset() {
		return _globalScoreOffset;
	}
	
	public int getGlobalScoresCount() {
		return _globalScoresCount;
	}
	
	public Score getMyGlobalScore() {
		return _myGlobalScore;
	}
	
	/**
	 * The player's id on the score server, made once and kept with the user name.
	 */
	private String userId() {
		SharedPreferences prefs = _context.getSharedPreferences("scoreclient_config", Context.MODE_PRIVATE);
		String userId = prefs.getString("user_id", null);
		if (userId == null) {
			userId = UUID.randomUUID().toString();
			// commit writes before returning, so later requests reuse this id.
			prefs.edit().putString("user_id", userId).commit();
		}
		return userId;
	}
	
	private JSONObject request(int mode, int offset, int count, boolean showme, int type) throws Exception {
		JSONObject request = new JSONObject();
		request.put("user", userId());
		request.put("mode", mode);
		request.put("offset", offset);
		request.put("count", count);
		request.put("showme", showme);
		request.put("type", type);
		// Sends the local sort order so the server ranks in the same direction.
		request.put("asc", _sortOrder == Score.ORDER_ASC);
		return request;
	}
	
	private static Score score(JSONObject entry, int mode) {
		// Missing fields fall back to the org.json defaults: NaN for the score, an empty name and
		// rank 0.
		Score score = new Score(entry.optDouble("score"), mode, entry.optString("name"));
		score.setRank(entry.optInt("rank"));
		return score;
	}
	
	private void keepPage(JSONObject answer) {
		// The answer's mode is applied to every entry, including the player's own.
		int mode = answer.optInt("mode");
		JSONArray entries = answer.optJSONArray("scores");
		List<Score> scores = new ArrayList<Score>();
		for (int i = 0; entries != null && i < entries.length(); i++) {
			scores.add(score(entries.optJSONObject(i), mode));
		}
		JSONObject me = answer.optJSONObject("me");
		// Wrapped unmodifiable so callers of getGlobalScores cannot alter the kept page.
		_globalScores = Collections.unmodifiableList(scores);
		_globalScoreOffset = answer.optInt("offset");
		_globalScoresCount = answer.optInt("total");
		_myGlobalScore = me == null ? null : score(me, mode);
	}
	
	private static JSONObject post(String path, JSONObject request) throws Exception {
		// Read at each request, so changing the property affects the next call.
		String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
		// The path resolves against the base as a relative URL: a base path /api/ gives
		// /api/submit, but /api without the trailing slash gives /submit.
		HttpURLConnection connection = (HttpURLConnection)new URL(new URL(server), path).openConnection();
		try {
			// A stalled connect or read throws after ten seconds, which the callers turn into a
			// failure code.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(request.toString().getBytes("UTF-8"));
			out.close();
			// Only 200 is accepted; any other status becomes an IOException.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at end of stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} finally {
			// In finally so the connection is released on success and on every exception.
			connection.disconnect();
		}
	}
}
