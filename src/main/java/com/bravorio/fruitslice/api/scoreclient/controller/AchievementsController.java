/*
 * Keeps achievements in a private SharedPreferences file, one JSON string per achievement with its
 * id as key. Each change reads the entry with find(), alters it and writes it back whole with
 * save(), so no live copy is held between calls. getAchievements() parses every stored entry and
 * sorts them, and both the id-less addAchievement and getAchievedCount build on that list. parse()
 * and save() must agree on the JSON keys; an entry lacking id, status, seq or hidden makes parse
 * throw IllegalStateException.
 */
package com.bravorio.fruitslice.api.scoreclient.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravorio.fruitslice.api.scoreclient.model.Achievement;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Achievements kept in the preferences "scoreclient_achievements", one JSON entry per id, so
 * status, hidden flag and seq last across restarts.
 */
public class AchievementsController {
	
	private final Context _context;
	/**
	 * Only held in memory here; it is not written to the preferences file.
	 */
	private String _achievementName;
	
	public AchievementsController(Context context) {
		this._context = context;
	}
	
	private SharedPreferences prefs() {
		return _context.getSharedPreferences("scoreclient_achievements", Context.MODE_PRIVATE);
	}
	
	public void setAchievementName(String achievementName) {
		this._achievementName = achievementName;
	}
	
	public String getAchievementName() {
		return _achievementName;
	}
	
	/**
	 * Takes the next free id.
	 */
	public int addAchievement(String title, String description, String achievedIconPath, String unachievedIconPath) {
		// One past the highest stored id, 0 when none: with ids 0 and 3 stored this gives 4, and
		// the gap at 1 and 2 is never filled. seq is set to the same value.
		int id = 0;
		for (Achievement achievement : getAchievements()) {
			id = Math.max(id, achievement.getId() + 1);
		}
		return addAchievement(id, title, description, achievedIconPath, unachievedIconPath, id);
	}
	
	public int addAchievement(int id, String title, String description, String achievedIconPath, String unachievedIconPath, int seq) {
		return addAchievement(id, title, description, achievedIconPath, unachievedIconPath, null, seq, false);
	}
	
	/**
	 * An id already stored keeps its entry (status, hidden flag, seq), so adding again at each
	 * start loses nothing.
	 */
	public int addAchievement(int id, String title, String description, String achievedIconPath, String unachievedIconPath,
			String lockedIconPath, int seq, boolean hidden) {
		// For an id already stored every other argument is ignored; title, description or seq
		// change only through the update methods.
		if (find(id) == null) {
			save(new Achievement(id, title, description, achievedIconPath, unachievedIconPath, lockedIconPath,
					Achievement.STATUS_UNACHIEVED, seq, hidden));
		}
		return id;
	}
	
	public void unlockAchievement(int id) {
		Achievement achievement = find(id);
		// An unknown id is a no-op, as in the other update methods.
		if (achievement != null) {
			achievement.setStatus(Achievement.STATUS_ACHIEVED);
			save(achievement);
		}
	}
	
	public void unhideAchievement(int id) {
		Achievement achievement = find(id);
		if (achievement != null) {
			achievement.setHidden(false);
			save(achievement);
		}
	}
	
	public void updateAchievement(int id, String description) {
		Achievement achievement = find(id);
		if (achievement != null) {
			achievement.setDescription(description);
			save(achievement);
		}
	}
	
	public void updateAchievementTitle(int id, String title) {
		Achievement achievement = find(id);
		if (achievement != null) {
			achievement.setTitle(title);
			save(achievement);
		}
	}
	
	public void updateAchievementSeq(int id, int seq) {
		Achievement achievement = find(id);
		if (achievement != null) {
			achievement.setSeq(seq);
			save(achievement);
		}
	}
	
	public boolean isAchievementUnlocked(int id) {
		Achievement achievement = find(id);
		// An unknown id counts as not unlocked.
		return achievement != null && achievement.getStatus() == Achievement.STATUS_ACHIEVED;
	}
	
	/**
	 * In seq order, then by id.
	 */
	public List<Achievement> getAchievements() {
		List<Achievement> achievements = new ArrayList<Achievement>();
		// getAll returns every key in this file, and the cast expects each value to be a string
		// written by save().
		for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
			achievements.add(parse((String)entry.getValue()));
		}
		Collections.sort(achievements, new Comparator<Achievement>() {
			public int compare(Achievement a, Achievement b) {
				// Integer.compare avoids the overflow a subtraction could hit. Example: seq 1 id 9
				// comes first, then seq 2 id 5, then seq 2 id 7.
				return a.getSeq() != b.getSeq() ? Integer.compare(a.getSeq(), b.getSeq()) : a.getId().compareTo(b.getId());
			}
		});
		return achievements;
	}
	
	public int getAchievedCount() {
		int count = 0;
		for (Achievement achievement : getAchievements()) {
			if (achievement.getStatus() == Achievement.STATUS_ACHIEVED) {
				count++;
			}
		}
		return count;
	}
	
	private Achievement find(int id) {
		// Keys are the decimal id as written by save().
		String json = prefs().getString(String.valueOf(id), null);
		return json == null ? null : parse(json);
	}
	
	private void save(Achievement a) {
		try {
			JSONObject json = new JSONObject().put("id", a.getId()).put("title", a.getTitle())
					.put("description", a.getDescription()).put("achieved", a.getAchievedIconPath())
					.put("unachieved", a.getUnachievedIconPath()).put("locked", a.getLockedIconPath())
					.put("status", a.getStatus()).put("seq", a.getSeq()).put("hidden", a.getHidden());
			// commit writes the file before returning, so a following find() sees the change.
			prefs().edit().putString(String.valueOf(a.getId()), json.toString()).commit();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
	
	private static Achievement parse(String text) {
		try {
			JSONObject json = new JSONObject(text);
			// put() with a null value stores no key, and optString(key, null) then yields null
			// again, so null titles and icon paths survive the round trip.
			return new Achievement(json.getInt("id"), json.optString("title", null), json.optString("description", null),
					json.optString("achieved", null), json.optString("unachieved", null), json.optString("locked", null),
					json.getInt("status"), json.getInt("seq"), json.getBoolean("hidden"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
