/*
 * AchievementListActivity is a screen that lists every achievement from the shared achievements
 * controller. It shows a header with the game title and icon, an achieved/total count, an optional
 * list name and optional theme colours. The manager singleton must already be initialised, and its
 * game info and theme are read once in onCreate. Each row decides its text and icon from the
 * achievement's status and hidden flag. Icons are loaded from assets when a path is set, or taken
 * from built-in drawables otherwise.
 */
package com.bravorio.fruitslice.api.scoreclient.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravorio.fruitslice.R;
import com.bravorio.fruitslice.api.scoreclient.controller.AchievementsController;
import com.bravorio.fruitslice.api.scoreclient.model.Achievement;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AchievementListActivity extends Activity {

	private AchievementsController _achievementsController;
	private ListView _achievementListView;
	private List<Achievement> _achievements;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.achievements_list);
		_achievementListView = (ListView)findViewById(R.id.achievements_list);
		
		// Throws IllegalStateException if the singleton was never initialised. The cast assumes
		// the registered manager is the standard one.
		StandardScoreClientManager manager = StandardScoreClientManager.getFactory(ScoreClientManagerSingleton.get());
		
		GameInfo gameInfo = manager.getGameInfo();
		TextView gameTitleTextView = (TextView)this.findViewById(R.id.game_title);
		ImageView gameIconImageView = (ImageView)this.findViewById(R.id.game_icon);
		// With game info set, both title and icon come from it. An asset that cannot be opened
		// leaves the title set but the icon unchanged.
		if (gameInfo != null) {
			try {
				gameTitleTextView.setText(gameInfo.getGameTitle(), null);
				InputStream iconStream = this.getAssets().open(gameInfo.getGameIconFileName());
				gameIconImageView.setImageBitmap(BitmapFactory.decodeStream(iconStream));
				iconStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Without game info, the app's own label and launcher icon are used. Any failure is
			// only printed.
			try {
				String packageName = this.getPackageName();
				PackageManager pm = this.getPackageManager();
				gameTitleTextView.setText(pm.getApplicationLabel(this.getApplicationInfo()));
				gameIconImageView.setImageDrawable(pm.getApplicationIcon(packageName));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		_achievementsController = manager.getAchievementsController();
		// The same list object backs the adapter and the count, so both show the controller's
		// achievements as of this moment.
		_achievements = _achievementsController.getAchievements();
		
		// The passed layout id only satisfies ArrayAdapter's constructor; getView inflates
		// list_item_achievement itself.
		_achievementListView.setAdapter(new AchievementsAdapter(this, 
				R.layout.achievements_list, _achievements));
		
		// Shows achieved over total, e.g. 3 achieved of 10 gives "3/10".
		StringBuilder achievementNumBuilder = new StringBuilder();
		achievementNumBuilder.append(_achievementsController.getAchievedCount()).append("/")
			.append(_achievements.size());
		
		TextView achievementCountView = (TextView)this.findViewById(R.id.achievement_count);
		achievementCountView.setText(achievementNumBuilder.toString());
		
		String achievementName = _achievementsController.getAchievementName();
		// The header name is only replaced when a name was configured; otherwise the layout's own
		// text remains.
		if (achievementName != null) {
			TextView achievementNameView = (TextView)this.findViewById(R.id.achievement_name);
			achievementNameView.setText(achievementName);
		}
		
		Theme theme = manager.getTheme();
		// Without a theme, _edgeColor stays null, and neither the header nor the row icons get a
		// colour.
		if (theme != null) {
			_edgeColor = theme.getEdgeColor();
			LinearLayout headerLayout = (LinearLayout)this.findViewById(R.id.achievements_header_layout);
			headerLayout.setBackgroundColor(theme.getBackgroundColor());
			View headerEdgeView = this.findViewById(R.id.achievements_header_edge);
			headerEdgeView.setBackgroundColor(_edgeColor);
		}
	}
	
	/**
	 * Set only in onCreate from the theme and read by every row in getView; null means no theme.
	 */
	private Integer _edgeColor;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Menu and search keys are consumed so they do nothing here; all other keys get the
	    // default handling.
	    boolean returnValue = false;
	    switch ( keyCode ) {
	    	case KeyEvent.KEYCODE_MENU:
	    	case KeyEvent.KEYCODE_SEARCH:
	    		returnValue = true;
	    		break;
	    	default:
	    	returnValue = super.onKeyDown(keyCode, event);
	    	break;
	    }
	    return returnValue;
	}
	
	private class AchievementsAdapter extends ArrayAdapter<Achievement> {
	    public AchievementsAdapter(Context context, int textViewResourceId, List<Achievement> objects) { 
	            super(context, textViewResourceId, objects);
	    }
	     
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	            View view = convertView;
	            // Rows are recycled, so every branch below must reset the title, description and
	            // icon, or a reused row would keep the old values.
	            if (view == null) {
	                    LayoutInflater vi = AchievementListActivity.this
	                    		.getLayoutInflater();
	                    view = vi.inflate(R.layout.list_item_achievement, null);
	            }
	            
	            Achievement achievement = getItem(position);
	            
	            TextView titleTextView = (TextView)view.findViewById(R.id.achievement_title);
	            TextView descriptionTextView = (TextView)view.findViewById(R.id.achievement_description);
	            ImageView iconView = (ImageView)view.findViewById(R.id.image);
	            int achievementStatus = achievement.getStatus();
	            
	            boolean hidden = achievement.getHidden();
	            
	            String title, description;
	            // Real text is shown if the achievement is achieved or not hidden. Only hidden,
	            // unachieved entries become "Locked" with an empty description.
	            if (achievementStatus == Achievement.STATUS_ACHIEVED || !hidden) {
	            	title = achievement.getTitle();
	            	description = achievement.getDescription();
	            } else {
	            	title = "Locked";
	            	description = "";
	            }
	            
	            titleTextView.setText(title);
	            descriptionTextView.setText(description);
	            
	            String iconFileName = null;
	            
	            // Achieved uses the achieved icon, hidden unachieved uses the locked icon, and
	            // otherwise the unachieved icon; any of these paths may be null.
	            if (achievementStatus == Achievement.STATUS_ACHIEVED) {
	            	iconFileName = achievement.getAchievedIconPath();
	            } else {
	            	if (hidden) {
	            		iconFileName = achievement.getLockedIconPath();
	            	} else {
	            		iconFileName = achievement.getUnachievedIconPath();
	            	}
	            }
	            
	            // A non-null path is read as an asset file name.
	            if (iconFileName != null) {
	            	try {
	            		InputStream iconStream = AchievementListActivity.this.getAssets().open(iconFileName);
	            		iconView.setImageBitmap(BitmapFactory.decodeStream(iconStream));
	            		iconStream.close();
	            	} catch (Exception e) {
	            		e.printStackTrace();
	            		// no icon rather than the one a recycled row showed before
	            		iconView.setImageBitmap(null);
	            	}
	            } else {
	            	// With no path, the built-in drawable for the same three-way state is used
	            	// instead.
	            	if (achievementStatus == Achievement.STATUS_ACHIEVED) {
		            	iconView.setImageResource(R.drawable.default_achieved_icon);
		            } else {
		            	if (hidden) {
		            		iconView.setImageResource(R.drawable.default_locked_icon);
		            	} else {
		            		iconView.setImageResource(R.drawable.default_unachieved_icon);
		            	}
		            }
	            }
	             
	            // Only applied with a theme. Since _edgeColor is fixed for the activity's life,
	            // recycled rows never carry a different colour.
	            if (_edgeColor != null) {
	            	iconView.setBackgroundColor(_edgeColor);
	            }

	            return view;
	    }
	}
}
