package com.bravorio.fruitslice.api.scoreclient;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The caller supplies both the activity and the banner layout.
 */
public interface AdInScore {
	/**
	 * Shows an ad inside the given banner layout.
	 */
	public void showAdInScore(Activity activity,LinearLayout linearBanner);
}
