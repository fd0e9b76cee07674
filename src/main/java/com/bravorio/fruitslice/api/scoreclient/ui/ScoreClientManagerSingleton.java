/*
 * ScoreClientManagerSingleton holds one process-wide manager, created once from a Context and
 * fetched afterwards.
 */
package com.bravorio.fruitslice.api.scoreclient.ui;

import android.content.Context;

public class ScoreClientManagerSingleton {
	
	private static ScoreClientManager _singleton;

	/**
	 * Throws until init has run; it never creates the manager lazily.
	 */
	public static ScoreClientManager get() {
		if (_singleton == null) {
			throw new IllegalStateException("ScoreClientManagerSingleton.init() must be called first");
		}
		return _singleton;
	}
	
	/**
	 * A second call throws instead of replacing the manager, so code holding the first instance
	 * keeps a valid reference.
	 */
	public static ScoreClientManager init(final Context context) {
		if (_singleton != null) {
			throw new IllegalStateException("ScoreClientManagerSingleton.init() can be called only once");
		}
		
		_singleton = new StandardScoreClientManager(context);
		
		return _singleton;
	}
}
