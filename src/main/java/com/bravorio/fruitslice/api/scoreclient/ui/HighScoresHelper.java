/*
 * HighScoresHelper opens the high-score screen and runs the name-entry flow before a score is
 * submitted. It keeps state in static fields: submitHighScore stores the listener, mode and score,
 * and the dialog's submit button reads them later. submitHighScore must therefore run before that
 * dialog is used. A later call overwrites values still waiting in the dialog. AD is also static
 * and is replaced by each call.
 */
package com.bravorio.fruitslice.api.scoreclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bravorio.fruitslice.R;
import com.bravorio.fruitslice.api.scoreclient.AdInScore;
import com.bravorio.fruitslice.api.scoreclient.widget.InputNameDialog;
import com.bravorio.fruitslice.api.scoreclient.widget.OnBackPressedListener;

public class HighScoresHelper {
	
	public static AdInScore AD = null;
	
	/**
	 * Opens the list screen without submitting anything. "global" is passed through to the
	 * activity.
	 */
	public static void showHighScores(Activity activity, AdInScore ad, int mode, boolean global) {
		AD = ad;
		
		Intent intent = new Intent(activity, HighScoresActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("global", global);
		activity.startActivity(intent);
	}
	
	private static OnSubmitListener _listener;
	private static int _mode;
	private static double _score;
	
	/**
	 * While the stored user name is still unset, only the input dialog is shown, and submission
	 * waits for its button. Otherwise the listener gets null and the screen opens at once with the
	 * score.
	 */
	public static void submitHighScore(Activity activity, AdInScore ad, int mode, double score, OnSubmitListener listener) {
		AD = ad;
		_listener = listener;
		_mode = mode;
		_score = score;
		
		if (ScoreClientManagerSingleton.get().isLocalUserNameDefault()) {
			try {
				// Needs the activity to build dialog DIALOG_INPUT_NAME. If showing it throws, the
				// method returns with nothing submitted and the listener not called.
				activity.showDialog(DIALOG_INPUT_NAME);
			} catch (Exception e) {
				return;
			}
		} else {
			if (_listener != null) {
				_listener.OnSubmit(null);
			} else {
				System.err.println("listener is null!!!!");
			}
			
			Intent intent = new Intent(activity, HighScoresActivity.class);
			intent.putExtra("mode", mode);
			intent.putExtra("submit", true);
			intent.putExtra("score", score);
			activity.startActivity(intent);
		}
	}

	public static final int DIALOG_INPUT_NAME = 1111;

	/**
	 * Builds the dialog with no back-press listener.
	 */
	public static InputNameDialog createInputNameDialog(final Activity activity) {
		return createInputNameDialog(activity, null);
	}

	public static InputNameDialog createInputNameDialog(final Activity activity,
			OnBackPressedListener listener) {
		final InputNameDialog inputNameDialog = new InputNameDialog(activity, listener);
		final EditText usernameEdit = (EditText)inputNameDialog.findViewById(R.id.username_edit);
		inputNameDialog.setOnSubmitBtnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Surrounding spaces are trimmed, so a name of only spaces counts as empty. It
				// triggers a toast and keeps the dialog open.
				String name = usernameEdit.getText().toString().trim();
				if (name.length() == 0) {
					Toast.makeText(activity,
							"Name can't be empty", Toast.LENGTH_LONG).show();
					return;
				}
				
				// The listener receives the typed name. This handler does not store the name as
				// the local user name itself.
				if (_listener != null) {
					_listener.OnSubmit(name);
				} else {
					System.err.println("listener is null!!!!");
				}
				
				// Uses the mode and score saved by the latest submitHighScore call, not values
				// captured when the dialog was created.
				Intent intent = new Intent(activity, HighScoresActivity.class);
				intent.putExtra("mode", _mode);
				intent.putExtra("submit", true);
				intent.putExtra("score", _score);
				activity.startActivity(intent);
				
				try {
					// Failures here are only printed, because the high-score screen has already
					// been started.
					activity.dismissDialog(DIALOG_INPUT_NAME);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		return inputNameDialog;
	}
}
