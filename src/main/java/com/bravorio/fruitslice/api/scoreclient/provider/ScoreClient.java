/*
 * ScoreClient holds content-provider contract constants for scores: the authority string and the
 * score table's URI, column names and default sort. It cannot be instantiated.
 */
package com.bravorio.fruitslice.api.scoreclient.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ScoreClient {
	
	// set at runtime from the package name
	public static String AUTHORITY;
	
	private ScoreClient() { }
	
	public static final class Score implements BaseColumns {
		
		/**
		 * Built once when this nested class is first initialised, so AUTHORITY must already be set
		 * by then, or the URI text contains "null" and stays that way.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/score");
		
		public static final String MODE_ID = "mode_id";
		public static final String SCORE_VALUE = "score_value";
		public static final String USER_NAME = "user_name";
		
		/**
		 * Highest score first; equal scores keep the lower score._id first.
		 */
		public static final String DEFAULT_SORT_ORDER = "score_value DESC, score._id ASC";
	}
}
