/*
 * Shows a dimmed overlay with a spinner and a message over a RelativeLayout; the overlay starts
 * hidden and is torn down when hidden. The constructor records the display size and builds the
 * overlay through ProgressLayout, and showProgress toggles it.
 */
package com.dornelio.view;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bravorio.fruitslice.R;

public class ProgressDialog{
	public final static int TYPE_NOTHING = 0;

	public final static int TYPE_VISIT = 1;
	private ProgressLayout _progressLayout = ProgressLayout.getLayout();
	private Activity _activity;
	private View _dialog;
	private RelativeLayout _progressbg;
	private RelativeLayout parent;
	
	public ProgressDialog(Activity activity, RelativeLayout parent, String content) {
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// This is set before fillUpInParent, so the full-size overlay built there matches this
		// display's pixels.
		Screen.CURRENT_SCREEN = new Screen(dm.widthPixels, dm.heightPixels);
		_activity = activity;
		this.parent=parent;
		_progressLayout.fillUpInParent(_activity, parent, _activity, content);
		_dialog = _activity.findViewById(R.id.moreProcessProgressBar);
		// swallow clicks so they do not reach views underneath the overlay
		_dialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		
		// The lookup also matches the view it starts from, which carries this id, so this returns
		// _dialog itself.
		_progressbg = (RelativeLayout) _dialog
				.findViewById(R.id.moreProcessProgressBar);

		_progressbg.setVisibility(View.INVISIBLE);
	}

	public void showProgress(boolean isShow) {
		if (isShow) {
			_progressbg.setVisibility(View.VISIBLE);
		} else {
			_progressbg.setVisibility(View.INVISIBLE);
			// Hiding also detaches the overlay from parent; nothing here adds it back.
			parent.removeView(_dialog);
		}
	}
}
