/*
 * Robolectric tests of the high-score screens against a ScoreServer started fresh for each test.
 * setUp clears the stored name, player id and local scores, sets two modes and creates a caller
 * activity. HighScoresHelper calls make the caller start HighScoresActivity, which startScreen
 * builds from the caller's next started intent. Screens that use the network are driven by idling
 * the main looper until their progress view is gone. The tests cover local ranking and medals,
 * renaming, the name dialog before a daily board, paging of global boards, and behaviour while the
 * server is down.
 */
package com.bravorio.fruitslice.api.scoreclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravorio.fruitslice.R;
import com.bravorio.fruitslice.fruit.AdController;
import com.bravorio.fruitslice.api.scoreclient.provider.ScoreClient;
import com.bravorio.fruitslice.api.scoreclient.util.ChecksumHelper;
import com.bravorio.fruitslice.api.scoreclient.widget.UsernameEdit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import stub.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class HighScoresTest {

	/** The game's side: shows the name dialog from its onCreateDialog. */
	public static class CallerActivity extends Activity {
		@Override
		protected Dialog onCreateDialog(int id) {
			// The name dialog the helper shows comes from here, so the submit test works with the
			// real dialog.
			return HighScoresHelper.createInputNameDialog(this);
		}
	}

	private ScoreServer _server;
	private ScoreClientManager _manager;
	private CallerActivity _caller;

	@Before
	public void setUp() throws Exception {
		// Each test gets a new server, which tearDown stops.
		_server = ScoreServer.start();
		_manager = manager();
		// no stored name or player id, no local scores, whatever ran before
		managerContext().getSharedPreferences("scoreclient_config", 0).edit().clear().commit();
		// All local score rows are removed from the provider.
		managerContext().getContentResolver().delete(ScoreClient.Score.CONTENT_URI, null, null);
		_manager.setModes(new String[] { "Classic", "Task" });
		_caller = Robolectric.buildActivity(CallerActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		_server.stop();
	}

	/**
	 * The manager is a process-wide singleton. get throws IllegalStateException until init has
	 * run, so the first test to call this creates it and later tests reuse it.
	 */
	static ScoreClientManager manager() {
		try {
			return ScoreClientManagerSingleton.get();
		} catch (IllegalStateException e) {
			return ScoreClientManagerSingleton.init(RuntimeEnvironment.getApplication());
		}
	}

	/** The manager keeps the context of the test that made it; its storage outlives that test. */
	public static Context managerContext() throws Exception {
		// Reflection reads the private _context field, so this only works while the singleton is a
		// StandardScoreClientManager.
		Field field = StandardScoreClientManager.class.getDeclaredField("_context");
		field.setAccessible(true);
		return (Context) field.get(manager());
	}

	/** Another player's submission, straight to the stand-in. */
	private void submitAs(String user, int mode, double score) throws Exception {
		String app = RuntimeEnvironment.getApplication().getPackageName();
		// The checksum is computed with ChecksumHelper from app, user and score, as a normal
		// client submission would be.
		JSONObject r = new JSONObject().put("user", user).put("name", user).put("mode", mode).put("score", score)
				.put("app", app).put("checksum", ChecksumHelper.checksum(app, user, score))
				.put("offset", 0).put("count", 20).put("showme", false).put("type", 0);
		HttpURLConnection c = (HttpURLConnection) new URL(_server.url() + "submit").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(r.toString().getBytes("UTF-8"));
		// Waiting for 200 means the score is stored before the test goes on.
		assertEquals(200, c.getResponseCode());
	}

	private HighScoresActivity startScreen() {
		// getNextStartedActivity removes the intent it returns; null means the caller started
		// nothing.
		Intent intent = shadowOf(_caller).getNextStartedActivity();
		assertNotNull(intent);
		return Robolectric.buildActivity(HighScoresActivity.class, intent).setup().get();
	}

	/** Runs the main looper until the screen's submit or query has answered. */
	private static void awaitNetwork(Activity screen) throws InterruptedException {
		View progress = screen.findViewById(R.id.network_progress);
		// Up to 500 rounds of 10 ms, about five seconds. Each round idles the main looper so
		// results posted from the network thread can run. The assert fails if the spinner is still
		// showing.
		for (int i = 0; i < 500 && progress.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.GONE, progress.getVisibility());
	}

	private static View row(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.highscores_list);
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int rows(Activity screen) {
		return ((ListView) screen.findViewById(R.id.highscores_list)).getAdapter().getCount();
	}

	@Test
	public void localBoardShowsEachModeRankedWithMedals() {
		_manager.setLocalUserName("Ann");
		for (double s : new double[] { 30, 50, 10, 40 }) {
			_manager.onGamePlayEnded(s, 0);
		}
		_manager.onGamePlayEnded(7, 1);
		_manager.onGamePlayEnded(9, 1);
		// 50 is the best of the mode 0 scores 30, 50, 10 and 40; the mode 1 scores do not count.
		assertEquals(Integer.valueOf(50), _manager.getBestLocalScore(0));

		HighScoresHelper.showHighScores(_caller, AdController.INSTANCE, 0, false);
		HighScoresActivity screen = startScreen();
		shadowOf(Looper.getMainLooper()).idle();
		View banner = ((ViewGroup) screen.findViewById(R.id.ad_layout)).getChildAt(0);
		float dp = screen.getResources().getDisplayMetrics().density;
		// The banner is expected at 320 by 50 dp, turned into pixels with rounding.
		assertEquals(Math.round(320 * dp), banner.getWidth());
		assertEquals(Math.round(50 * dp), banner.getHeight());
		// The tabs stay hidden because showHighScores was given false for the local board.
		assertEquals(View.GONE, screen.findViewById(R.id.tab_layout).getVisibility());
		assertEquals(4, rows(screen));
		String[] expected = { "50", "40", "30", "10" };
		for (int i = 0; i < 4; i++) {
			View row = row(screen, i);
			assertEquals(String.valueOf(i + 1), text(row, R.id.score_rank));
			assertEquals(expected[i], text(row, R.id.score_info));
			assertEquals("Ann", text(row, R.id.player_name));
			// Only ranks 1 to 3 get a medal.
			assertEquals(i < 3 ? View.VISIBLE : View.GONE, row.findViewById(R.id.medal).getVisibility());
		}

		// The second mode button lists the mode 1 scores, highest first.
		screen.findViewById(R.id.mode_B_btn).performClick();
		assertEquals(2, rows(screen));
		assertEquals("9", text(row(screen, 0), R.id.score_info));
		assertEquals("7", text(row(screen, 1), R.id.score_info));
	}

	@Test
	public void usernameEditRenamesTheSavedScore() {
		_manager.setLocalUserName("Ann");
		UsernameEdit edit = new UsernameEdit(_caller, true);
		edit.saveScore(60, 0);
		// The surrounding spaces are trimmed before the name is stored, and the score already
		// saved shows the new name.
		assertTrue(edit.changeUserName(" Bob "));
		assertEquals("Bob", _manager.getLocalUserName());
		HighScoresHelper.showHighScores(_caller, null, 0, false);
		assertEquals("Bob", text(row(startScreen(), 0), R.id.player_name));
	}

	@Test
	public void submitAsksForANameThenShowsTheDailyBoardWithMyRank() throws Exception {
		assertTrue(_manager.isLocalUserNameDefault());
		submitAs("p1", 0, 500);
		submitAs("p2", 0, 300);
		final String[] given = new String[1];
		HighScoresHelper.submitHighScore(_caller, null, 0, 400, new OnSubmitListener() {
			public void OnSubmit(String userName) {
				given[0] = userName;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText name = (EditText) dialog.findViewById(R.id.username_edit);
		View submit = dialog.findViewById(R.id.dialog_submit_btn);
		// The field starts as TYPE_NULL, so no keyboard opens until it is tapped.
		assertEquals(InputType.TYPE_NULL, name.getInputType());
		// A blank name is refused with a toast, and the field goes back to TYPE_NULL.
		type(name, "  ");
		assertEquals("Name can't be empty", ShadowToast.getTextOfLatestToast());
		assertEquals(InputType.TYPE_NULL, name.getInputType());
		// Submitting while the name is still the default starts no screen and keeps the default
		// name.
		submit.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(_caller).getNextStartedActivity());
		assertTrue(_manager.isLocalUserNameDefault());

		type(name, "Ann");
		// Enter stores the name straight away, before submit is pressed.
		assertEquals("Ann", _manager.getLocalUserName());
		submit.performClick();
		assertEquals("Ann", given[0]);
		HighScoresActivity screen = startScreen();
		awaitNetwork(screen);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tab_layout).getVisibility());
		// The rows are 500, 400 and 300, so the new score is second and the showme bar gives rank
		// 2.
		assertEquals(3, rows(screen));
		assertEquals("Ann", text(row(screen, 1), R.id.player_name));
		assertEquals("2", text(screen.findViewById(R.id.showme), R.id.my_score_rank));
		assertEquals("400", text(screen.findViewById(R.id.showme), R.id.my_score));
	}

	/** A tap on the field, the text typed on the keyboard that comes up, then Enter. */
	private static void type(EditText field, String text) {
		field.requestFocus();
		field.performClick();
		// The tap must have switched the field to text input and opened the soft keyboard.
		assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType());
		assertTrue(field.onCreateInputConnection(new EditorInfo()) != null);
		assertTrue(shadowOf(field.getContext().getSystemService(InputMethodManager.class)).isSoftInputVisible());
		field.setText(text);
		// Only a key-up event for Enter is sent.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(Activity screen, View v) throws InterruptedException {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		awaitNetwork(screen);
	}

	@Test
	public void globalBoardsPageNextPreviousTopAndShowMe() throws Exception {
		_manager.setLocalUserName("Ann");
		for (int i = 0; i < 25; i++) {
			submitAs("p" + i, 1, 100 + i);
		}
		// The same score sent a second time is reported as a duplicate.
		assertEquals(ScoreClientManager.GLOBAL_SCORE_SUBMIT_SUCCESS, _manager.submitScore(5, 1, 0));
		assertEquals(ScoreClientManager.GLOBAL_SCORE_SUBMIT_DUPLICATED, _manager.submitScore(5, 1, 0));

		HighScoresHelper.showHighScores(_caller, null, 1, true);
		HighScoresActivity screen = startScreen();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tab_layout).getVisibility());
		tap(screen, screen.findViewById(R.id.daily_highscores));
		// Mode 1 now has 26 scores. The first page has 21 rows, 20 scores and then a paging row at
		// index 20, and it starts with the top score, 124.
		assertEquals(21, rows(screen));
		assertEquals("124", text(row(screen, 0), R.id.score_info));
		assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.medal).getVisibility());

		tap(screen, row(screen, 20).findViewById(R.id.page_tip));
		// The next page has 7 rows: a leading row, then ranks 21 to 26, with the own score of 5
		// last.
		assertEquals(7, rows(screen));
		assertEquals("21", text(row(screen, 1), R.id.score_rank));
		assertEquals("Ann", text(row(screen, 6), R.id.player_name));

		tap(screen, row(screen, 0).findViewById(R.id.top_tip));
		// The top link goes back to rank 1.
		assertEquals("1", text(row(screen, 0), R.id.score_rank));

		tap(screen, screen.findViewById(R.id.showme));
		assertEquals(7, rows(screen));
		// Show-me jumps to the page that holds the own rank, 26.
		assertEquals("26", text(screen.findViewById(R.id.showme), R.id.my_score_rank));

		tap(screen, row(screen, 0).findViewById(R.id.page_tip));
		// The paging row at the top of that page goes back to a full 21-row page.
		assertEquals(21, rows(screen));
	}

	@Test
	public void serverDownOffersRetryOnSubmitAndFallsBackToLocalOnQuery() throws Exception {
		_manager.setLocalUserName("Ann");
		_manager.onGamePlayEnded(70, 0);
		// The server is stopped before the submit, so the screen's submit fails and it offers a
		// retry alert.
		_server.stop();
		HighScoresHelper.submitHighScore(_caller, null, 0, 70, null);
		HighScoresActivity screen = startScreen();
		awaitNetwork(screen);
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(retry.isShowing());

		_server = ScoreServer.start();
		submitAs("p1", 0, 900);
		// After the restart, the retry gives two rows, 900 and 70, with the own rank at 2.
		tap(screen, retry.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(2, rows(screen));
		assertEquals("2", text(screen.findViewById(R.id.showme), R.id.my_score_rank));

		_server.stop();
		// With the server down, the history query fails with a toast and the screen falls back to
		// the local board, which holds the single score of 70.
		tap(screen, screen.findViewById(R.id.history_highscores));
		assertEquals(screen.getString(R.string.dialog_submit_failed_message), ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(screen));
		assertEquals("70", text(row(screen, 0), R.id.score_info));
	}
}
