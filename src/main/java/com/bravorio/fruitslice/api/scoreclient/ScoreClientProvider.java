/*
 * Serves local high scores as a content provider over one SQLite table. query, update and delete
 * take either the whole table or a score/<number> uri, and select() with args() turns the latter
 * into an id filter ahead of the caller's own selection. insert accepts only the table uri.
 * initUriMatcher() must run before any call, since every method reads the static matcher. Each
 * write notifies observers, and query registers its cursor on the queried uri so those
 * notifications reach it.
 */
package com.bravorio.fruitslice.api.scoreclient;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.bravorio.fruitslice.api.scoreclient.provider.ScoreClient;

/**
 * Local high scores in SQLite, table "score" with the ScoreClient.Score columns. The UriMatcher
 * is built by initUriMatcher() once ScoreClient.AUTHORITY is set.
 */
public class ScoreClientProvider extends ContentProvider {
	
	private static final String DATABASE_NAME = "scoreclient.db";
	/**
	 * Raising this makes SQLiteOpenHelper run onUpgrade on existing databases, and onUpgrade
	 * leaves the table as it is.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_SCORE = "score";
	
	/**
	 * Match codes: SCORES for the table uri, SCORE_ID for the table uri followed by a numeric row
	 * id.
	 */
	private static final int SCORES = 1;
	private static final int SCORE_ID = 2;
	
	/**
	 * Static, so every provider instance shares it; it is null until initUriMatcher() runs.
	 */
	private static UriMatcher _uriMatcher;
	
	private SQLiteOpenHelper _dbHelper;
	
	public static void initUriMatcher() {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(ScoreClient.AUTHORITY, TABLE_SCORE, SCORES);
		// "#" matches only a numeric segment, so a uri such as score/abc gets NO_MATCH.
		matcher.addURI(ScoreClient.AUTHORITY, TABLE_SCORE + "/#", SCORE_ID);
		_uriMatcher = matcher;
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// SCORE_VALUE is REAL so fractional scores keep their value; AUTOINCREMENT keeps ids
			// of deleted rows from being reused.
			db.execSQL("CREATE TABLE " + TABLE_SCORE + " ("
					+ ScoreClient.Score._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ ScoreClient.Score.MODE_ID + " INTEGER,"
					+ ScoreClient.Score.SCORE_VALUE + " REAL,"
					+ ScoreClient.Score.USER_NAME + " TEXT)");
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
	
	@Override
	public boolean onCreate() {
		// SQLiteOpenHelper opens the file, and runs DatabaseHelper.onCreate, only at the first
		// getReadableDatabase or getWritableDatabase call.
		_dbHelper = new DatabaseHelper(getContext());
		return true;
	}
	
	/**
	 * The row's id joins the selection for a score/# uri, as the first argument.
	 */
	private static String select(Uri uri, String selection) {
		switch (_uriMatcher.match(uri)) {
		case SCORES:
			return selection;
		case SCORE_ID:
			String byId = ScoreClient.Score._ID + "=?";
			// Example: score/7 with selection "mode_id=?" gives "_id=? AND (mode_id=?)"; the
			// parentheses keep an OR in the caller's selection from escaping the id filter.
			return selection == null ? byId : byId + " AND (" + selection + ")";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}
	
	/**
	 * Must pair with select(): the id placeholder comes first there, so the id goes first here,
	 * e.g. score/7 with ["2"] gives ["7", "2"]; a null array counts as empty.
	 */
	private static String[] args(Uri uri, String[] selectionArgs) {
		if (_uriMatcher.match(uri) != SCORE_ID) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] all = new String[n + 1];
		all[0] = String.valueOf(ContentUris.parseId(uri));
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, all, 1, n);
		}
		return all;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_SCORE);
		Cursor c = qb.query(_dbHelper.getReadableDatabase(), projection, select(uri, selection), args(uri, selectionArgs),
				null, null, sortOrder == null ? ScoreClient.Score.DEFAULT_SORT_ORDER : sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}
	
	@Override
	public String getType(Uri uri) {
		// Any uri that is not score/<number> reports the directory type.
		return _uriMatcher.match(uri) == SCORE_ID ? "vnd.android.cursor.item/vnd.scoreclient.score"
				: "vnd.android.cursor.dir/vnd.scoreclient.score";
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserting into score/<number> throws; rows are added only through the table uri.
		if (_uriMatcher.match(uri) != SCORES) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long rowId = _dbHelper.getWritableDatabase().insert(TABLE_SCORE, null, values);
		// SQLiteDatabase.insert returns -1 when the row could not be written; null then goes back
		// to the resolver's caller.
		if (rowId < 0) {
			return null;
		}
		// The new row's uri is built on CONTENT_URI plus the id, whatever form the incoming uri
		// took.
		Uri scoreUri = ContentUris.withAppendedId(ScoreClient.Score.CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(scoreUri, null);
		return scoreUri;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = _dbHelper.getWritableDatabase().delete(TABLE_SCORE, select(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = _dbHelper.getWritableDatabase().update(TABLE_SCORE, values, select(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
