/*
 * Adds views to a RelativeLayout at a fixed pixel size, with left and top margins taken from a
 * LayoutSize. addTextView creates and styles a TextView, then places it the same way. _density is
 * read once from the activity's display metrics.
 */
package com.dornelio.view;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Places views in a RelativeLayout at the position and size a LayoutSize gives.
 */
public class LayoutFactory {
	private Activity _activity;
	public float _density;

	public LayoutFactory(Activity activity) {
		_activity = activity;
		_density = activity.getResources().getDisplayMetrics().density;
	}

	public void addChild(RelativeLayout parent, View child, LayoutSize size) {
		// The position is given by margins from the parent's top-left corner, with no relative
		// rules, so children may overlap.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size.getWidth(), size.getHeight());
		params.leftMargin = size.getLeft();
		params.topMargin = size.getTop();
		parent.addView(child, params);
	}

	/**
	 * textSize is in scaled pixels.
	 */
	public TextView addTextView(RelativeLayout parent, int id, String text, int color, float textSize, int gravity,
			boolean singleLine, LayoutSize size) {
		TextView textView = new TextView(_activity);
		// The id lets findViewById or sibling rules find the view later.
		textView.setId(id);
		textView.setText(text);
		textView.setTextColor(color);
		textView.setTextSize(textSize);
		textView.setGravity(gravity);
		textView.setSingleLine(singleLine);
		addChild(parent, textView, size);
		return textView;
	}
}
