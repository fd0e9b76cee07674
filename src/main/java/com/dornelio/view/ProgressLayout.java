/*
 * Builds the progress overlay once: a full-screen translucent root, and a centred background panel
 * holding a message text and an indeterminate spinner. All of these are sized from rectangles
 * designed on an 800x480 seed. Later calls return the same root.
 */
package com.dornelio.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bravorio.fruitslice.R;

public class ProgressLayout {
	private RelativeLayout _bg;
	/**
	 * Each rectangle is given in seed pixels on an 800x480 parent and is scaled to the current
	 * screen when the LayoutSize is constructed.
	 */
	LayoutSize _progressSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 20, 15, 63, 63, 800, 480));
	LayoutSize _progressbgSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 0, 0, 263, 91, 800, 480));

	private RelativeLayout _root;
	
	LayoutSize _waitSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,
			95, 30, 180, 38, 800, 480));

	public static ProgressLayout getLayout() {
		
		return new ProgressLayout();
	}
	
	public RelativeLayout fillUpInParent(Context context,
			RelativeLayout parent, Activity activity, String msg) {
		// A second call returns the cached root without adding it again or using the new msg.
		if(_root!=null){
			return _root;
		}else{
			LayoutFactory factory = new LayoutFactory(activity);
			_root = new RelativeLayout(context);
			_root.setId(R.id.moreProcessProgressBar);
			factory.addChild(parent, _root, LayoutSize.getFullSize());
			// ARGB colour: alpha 0x3F, about a quarter opaque, over black.
			_root.setBackgroundDrawable(new ColorDrawable(0x3F000000 | 0x000000));
			_bg = new RelativeLayout(context);
			_bg.setId(R.id.moreProcessProgressBar);
			_bg.setBackgroundResource(R.drawable.progress_bg);
			factory.addChild(_root, _bg,
					_progressbgSize);
			((RelativeLayout.LayoutParams) _bg.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
			// The text size comes from the scaled wait height; at scale 1 it is 38 / 1.6 = 23.75
			// before dividing by density.
			factory.addTextView(_bg, R.id.moreProcessProgressBar,msg,
					Color.WHITE,
					_waitSize.getHeight() / 1.6f / factory._density, Gravity.LEFT,
					true, _waitSize);
			ProgressBar progressbar = new ProgressBar(context);
			progressbar.setId(R.id.moreProcessProgressBar);
			progressbar.setIndeterminateDrawable(context.getResources().getDrawable(
					R.drawable.myprogress));
			factory.addChild(_bg, progressbar,
					_progressSize);
			return _root;
		}
	}

}
