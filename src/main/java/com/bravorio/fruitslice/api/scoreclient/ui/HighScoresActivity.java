/*
 * Shows a leaderboard screen with a local board and two global boards (daily and all-time) for
 * each game mode. onCreate reads mode, board, score and flags from the Intent, lets saved state
 * override mode and board, wires the mode buttons or a spinner, and then submits a score, queries
 * a global page or shows local scores. Network work runs on SubmitScoreThread and
 * QueryScoreThread; each clears its own field and posts its result code to _handler, which redraws
 * from the controller's cached global data on the UI thread. While either thread field is
 * non-null, onClick ignores taps and no second request of that kind starts. ScoresAdapter wraps
 * the scores with optional previous and next paging rows, whose counts showGlobalList sets and
 * showList zeroes.
 */
package com.bravorio.fruitslice.api.scoreclient.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bravorio.fruitslice.R;
import com.bravorio.fruitslice.api.scoreclient.AdInScore;
import com.bravorio.fruitslice.api.scoreclient.controller.ScoresController;
import com.bravorio.fruitslice.api.scoreclient.model.Mode;
import com.bravorio.fruitslice.api.scoreclient.model.Score;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that is also the click listener for the mode buttons, board tabs and show-me row; the
 * paging rows inside the list use _listener instead.
 */
public class HighScoresActivity extends Activity implements OnClickListener {
	
	/**
	 * MODE and BOARD serve both as Intent extra keys and as keys in the saved-instance Bundle.
	 */
	public static final String MODE = "mode";
	public static final String SUBMIT = "submit";
	public static final String SCORE = "score";
	public static final String GLOBAL = "global";
	public static final String BOARD = "board";
	
	/**
	 * Board indices also index _boardBtns; selectBoard gives index 0 the left tab drawable, index
	 * 2 the right one and any other the middle one.
	 */
	public static final int BOARD_LOCAL = 0;
	public static final int BOARD_DAILY = 1;
	public static final int BOARD_HISTORY = 2;
	
	public static final int BOARD_BTNS_COUNT = 3;
	/**
	 * Size of _modeBtns; when modes outnumber the usable buttons, onCreate shows the spinner
	 * instead.
	 */
	public static final int MAX_MODE_BTNS = 6;
	
	/**
	 * Each is 0 or 1: the number of paging rows the adapter adds before or after the scores.
	 */
	private int NEXT_LINE_COUNT = 0;
	private int PRE_LINE_COUNT = 0;
	private LinearLayout _showMeLayout;
	private ImageView _myScoreTip;
	private TextView _myNameNoScore;
	private TextView _noScoreTip;
	private LinearLayout _myScore;
	private StandardScoreClientManager _manager;
	private ScoresController _scoresController;
	private int _scoreType;
	private ListView _leaderboardListView;
	private List<Score> _scores;
	private ScoresAdapter _adapter;
	private Button[] _boardBtns = new Button[BOARD_BTNS_COUNT];
	/**
	 * Rows requested per global query; previous and next move _offset by this amount.
	 */
	private int _count = 20;
	private int _globalScoresCount = 0;
	/**
	 * The no-argument Handler binds to the looper of the thread creating the activity, so results
	 * posted by the worker threads are handled on the UI thread.
	 */
	Handler _handler = new Handler()
	{
		
		
		@Override
		public void handleMessage(Message msg)
		{
			// The progress bar is hidden for every result code, including unknown ones.
			showProgress(false);
			//result codes sent by the submit and query threads
			switch (msg.what) {
			// Both successes and a duplicated submit redraw from the controller's cached global
			// data. Any code not listed here only hides the progress bar.
			case ScoreClientManager.GLOBAL_SCORE_SUBMIT_SUCCESS:
				showGlobalList();
				break;
			case ScoreClientManager.GLOBAL_SCORE_SUBMIT_FAILED:
				try {
					showDialog(DIALOG_SUBMIT_FAILED);
				} catch (Exception e) {
					//ignore
				}
				break;
			case ScoreClientManager.GLOBAL_SCORE_QUERY_SUCCESS:
				showGlobalList();
				break;
			case ScoreClientManager.GLOBAL_SCORE_QUERY_FAILED:
			{
				// The toast is built once and reused, so repeated failures show the same toast
				// instead of queuing new ones.
				if (_toast == null) {
					_toast = Toast.makeText(getApplicationContext(), R.string.dialog_submit_failed_message, Toast.LENGTH_LONG);
					_toast.setGravity(Gravity.CENTER, 0, 0);
				}
				_toast.show();
				// A failed query drops back to the local board for the current mode.
				_board = BOARD_LOCAL;
				selectBoard(_board);
				showList(_mode);
			}
				break;
			case ScoreClientManager.GLOBAL_SCORE_SUBMIT_DUPLICATED:
				showGlobalList();
				break;
			default:
				break;
			}
		}
	};
	private Toast _toast;

	/**
	 * Handles the paging rows built in ScoresAdapter.getView, which tag their views 0 for
	 * previous, 1 for next and 2 for top.
	 */
	private OnClickListener _listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			Integer type = (Integer)v.getTag();
			if (type != null) 
			{
				switch (type) 
				{
				case 0:
					//pre
					_showme = false;
					// Example: offset 10, count 20 gives -10, clamped to 0, so previous from a
					// partial page lands on the first page.
					_offset -= _count;
					if (_offset < 0) 
					{
						_offset = 0;
					}
					//get global
					if (_board == BOARD_HISTORY) 
					{
						// Only the history board queries the all-time leaderboard; any other board
						// queries the daily one.
						queryScore(_offset, _count, ScoreClientManager.LEADERBOARD_TYPE_ALL);
					}
					else
					{
						queryScore(_offset, _count, ScoreClientManager.LEADERBOARD_TYPE_DAILY);
					}
					break;
				case 1:
					//next
					_showme = false;
					// No upper bound is checked here; the next row only exists when showGlobalList
					// found offset + count below the total.
					_offset += _count;
					//get global
					if (_board == BOARD_HISTORY) 
					{
						queryScore(_offset, _count, ScoreClientManager.LEADERBOARD_TYPE_ALL);
					}
					else
					{
						queryScore(_offset, _count, ScoreClientManager.LEADERBOARD_TYPE_DAILY);
					}
					break;
				case 2:
					//top
					_showme = false;
					_offset = 0;
					//get global
					if (_board == BOARD_HISTORY) 
					{
						queryScore(_offset, _count, ScoreClientManager.LEADERBOARD_TYPE_ALL);
					}
					else
					{
						queryScore(_offset, _count, ScoreClientManager.LEADERBOARD_TYPE_DAILY);
					}
					break;

				default:
					break;
				}
			}
		}
	};
	/**
	 * Index of the current mode in the controller's mode list, also used as spinner position and
	 * _modeBtns index.
	 */
	private int _mode;
	private double _score;
	private Button[] _modeBtns = new Button[MAX_MODE_BTNS];
	/**
	 * Number of mode buttons the layout provides; lowered to 3 when the layout has no fourth
	 * button.
	 */
	private int _modesBtnsCount = MAX_MODE_BTNS;
	private int _modesCount = 0;
	private static final int DIALOG_SUBMIT_FAILED = 1;
	/**
	 * True when the controller reported no global score for the user; taps on the show-me row are
	 * then ignored.
	 */
	private boolean _noScore = false;
	private int _offset = 0;
	/**
	 * Thread fields double as busy flags: non-null means that request is still in flight.
	 */
	private QueryScoreThread _queryScoreThread = null; 
	/**
	 * Passed through to the controller's queryScore; only the show-me row sets it true before a
	 * query, every other query path resets it.
	 */
	private boolean _showme = false;

	private int _board;

	private SubmitScoreThread _submitScoreThread = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.highscores);
		//hookup our UI elements
		_leaderboardListView = (ListView)findViewById(R.id.highscores_list);
		_modeBtns[0] = (Button)findViewById(R.id.mode_A_btn);
		_modeBtns[1] = (Button)findViewById(R.id.mode_B_btn);
		_modeBtns[2] = (Button)findViewById(R.id.mode_C_btn);
		_modeBtns[3] = (Button)findViewById(R.id.mode_D_btn);
		_modeBtns[4] = (Button)findViewById(R.id.mode_E_btn);
		_modeBtns[5] = (Button)findViewById(R.id.mode_F_btn);
		_boardBtns[BOARD_LOCAL] = (Button)findViewById(R.id.local_highscores);
		_boardBtns[BOARD_DAILY] = (Button)findViewById(R.id.daily_highscores);
		_boardBtns[BOARD_HISTORY] = (Button)findViewById(R.id.history_highscores);
		_showMeLayout = (LinearLayout)findViewById(R.id.showme);
		_showMeLayout.setOnClickListener(this);
		_myScoreTip = (ImageView)findViewById(R.id.my_score_tip);
		_myNameNoScore = (TextView)findViewById(R.id.my_name_no_score);
		_noScoreTip = (TextView)findViewById(R.id.no_score_tip);
		_myScore = (LinearLayout)findViewById(R.id.my_score_layout);
		// A missing fourth button means a three-button layout, so more than three modes switch to
		// the spinner.
		if (_modeBtns[3] == null)
			_modesBtnsCount = 3;
		
		_manager = StandardScoreClientManager.getFactory(ScoreClientManagerSingleton.get());
		_scoresController = _manager.getScoresController();
		
		_scoreType = _scoresController.getScoreType();
		//set the theme
		Theme theme = _manager.getTheme();
		if (theme != null) 
		{
			((LinearLayout)findViewById(R.id.highscores_layout)).setBackgroundColor(theme.getBackgroundColor());
		}
		
		//set the game info
		GameInfo gameInfo = _manager.getGameInfo();
		TextView gameTitleView = (TextView)findViewById(R.id.game_title);
		ImageView gameIconView = (ImageView)findViewById(R.id.game_icon);
		if (gameInfo != null) 
		{
			try {
				// Failing to open the icon asset is only printed; the title may already be set
				// while the icon stays empty.
				gameTitleView.setText(gameInfo.getGameTitle(), null);
				InputStream iconStream = getAssets().open(gameInfo.getGameIconFileName());
				gameIconView.setImageBitmap(BitmapFactory.decodeStream(iconStream));
				iconStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			try {
				// Without game info, the application's own label and icon from the package manager
				// are used.
				String packageName = getPackageName();
				PackageManager packageManager = getPackageManager();
				gameTitleView.setText(packageManager.getApplicationLabel(getApplicationInfo()));
				gameIconView.setImageDrawable(packageManager.getApplicationIcon(packageName));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//read the game mode and board to show from the intent
		Intent intent = this.getIntent();
		// Defaults: mode 0, no submit, score 0, not global, board 0 (local).
		_mode = intent.getIntExtra(MODE, 0);
		boolean submit = intent.getBooleanExtra(SUBMIT, false);
		_score = intent.getDoubleExtra(SCORE, 0);
		boolean global = intent.getBooleanExtra(GLOBAL, false);
		_board = intent.getIntExtra(BOARD, 0);
		
		// Saved state wins over the Intent, so after recreation the user's last mode and board are
		// kept.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(MODE)) {
				_mode = savedInstanceState.getInt(MODE);
			}
			if (savedInstanceState.containsKey(BOARD)) {
				_board = savedInstanceState.getInt(BOARD);
			}
		}
		
		// Submitting forces the daily board even over saved state, matching the daily leaderboard
		// the submit thread posts to.
		if (submit)
		{
			_board = BOARD_DAILY;
		}

		// The tab bar replaces the static header only in submit or global mode; otherwise board
		// buttons get no listener and stay unreachable.
		if (submit || global) {
			((RelativeLayout)findViewById(R.id.score_header)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.tab_layout)).setVisibility(View.VISIBLE);
			for (int i = 0; i < BOARD_BTNS_COUNT; i++) {
				_boardBtns[i].setOnClickListener(this);
			}
			selectBoard(_board);
		}
		
		//setup the navigation
		List<Mode> modes = _scoresController.getModes();
		_modesCount = modes.size();
		
		LinearLayout modeBtnsLayout = (LinearLayout)findViewById(R.id.mode_btns_layout);
		//get the spinner from the custom layout for selecting the mode
		Spinner modeSpinner = (Spinner)findViewById(R.id.mode_spinner);
		// Example: 5 modes with a 3-button layout uses the spinner; 3 modes uses the buttons.
		if ((modeSpinner != null) && (_modesCount > _modesBtnsCount)) 
		{
			modeSpinner.setVisibility(View.VISIBLE);
			modeBtnsLayout.setVisibility(View.GONE);
			List<String> modeTitles = new ArrayList<String>();
			for (int i = 0; i < _modesCount; i++) 
			{
				modeTitles.add(modes.get(i).getTitle());
			}

			//create the array adapter for the spinner
			ArrayAdapter<String> adapter = 
				new ArrayAdapter<String>(this, 
						android.R.layout.simple_spinner_item, 
						modeTitles);
			modeSpinner.setAdapter(adapter);
			
						
			//set the default selected mode
			modeSpinner.setSelection(_mode);
			
			//listen to when it changes to update scores
			modeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() 
			{
				public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) 
				{
					if (_mode != position)
					{
						_mode = position;
						onModeChanged();
					}
				}
				
				public void onNothingSelected(AdapterView<?> adapterView) {
					// do nothing here
				}
			});
		}
		else
		{
			//hide unused buttons;
			for (int i = _modesCount; i < _modesBtnsCount; i++) {
				if (null != _modeBtns[i]) {
					_modeBtns[i].setVisibility(View.GONE);
				}
			}
			for (int i = 0; i < _modesCount; i++) {
				if (null != _modeBtns[i]) {
					_modeBtns[i].setText(modes.get(i).getTitle());
					_modeBtns[i].setOnClickListener(this);
				}
			}
			selectMode(_mode);
		}
		
		//submit the score passed in
		_offset = 0;
		if (submit) {
			
			// Whatever global data the controller already holds is drawn first, then replaced when
			// the submit result arrives.
			showGlobalList();
			//submit score
			submitScore(_score , _mode);
			_showme = true;
		}
		else
		{
			// Global mode on the local board just shows local scores with no network request.
			if (global && _board != BOARD_LOCAL)
			{
				showGlobalList();
				//get global
				if (_board == BOARD_HISTORY) 
				{
					queryScore(_offset, _count, ScoreClientManager.LEADERBOARD_TYPE_ALL);
				}
				else
				{
					queryScore(_offset, _count, ScoreClientManager.LEADERBOARD_TYPE_DAILY);
				}
				_showme = false;
			}
			else
			{
				showList(_mode);
			}
		}
		
		// The ad is shown only when both an AD instance and an ad layout exist.
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.ad_layout);
		AdInScore ad = HighScoresHelper.AD;
		if (ad != null && adLayout != null) 
		{
			ad.showAdInScore(this, adLayout);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		// Only mode and board are kept; offset and the current page are refetched after
		// recreation.
		bundle.putInt(MODE, _mode);
		bundle.putInt(BOARD, _board);
		super.onSaveInstanceState(bundle);
	}

	/**
	 * 根据传入值选定场景按钮的显示
	 * @param mode
	 */
	private void selectMode(int mode) {
		Resources resources = this.getResources();
		int whiteColor = resources.getColor(R.color.white);
		int blackColor = resources.getColor(R.color.black);
		int whiteTextShadowColor = resources.getColor(R.color.white_text_shadow);
		int blackTextShadowColor = resources.getColor(R.color.black_text_shadow);
		// Only the first _modesCount buttons are restyled; a mode outside that range leaves every
		// button unselected.
		for (int i = 0; i < _modesCount; i++) {
			if (i == mode)
			{
				_modeBtns[i].setBackgroundResource(R.drawable.mode_btn_bg_selected);
				_modeBtns[i].setTextColor(whiteColor);
				_modeBtns[i].setShadowLayer(1, 1, 1, whiteTextShadowColor);
			}
			else
			{
				_modeBtns[i].setBackgroundResource(R.drawable.mode_btn_bg);
				_modeBtns[i].setTextColor(blackColor);
				_modeBtns[i].setShadowLayer(1, 1, 1, blackTextShadowColor);
			}
		}
	}
	
	/**
	 * 根据传入值选定Board按钮的显示
	 * @param board
	 */
	private void selectBoard(int board) {
		// Exactly one tab gets a selected drawable; the others get selector drawables by their
		// position.
		for (int i = 0; i < BOARD_BTNS_COUNT; i++) {
			if (i == board)
			{
				if (i == 0) 
				{
					_boardBtns[i].setBackgroundResource(R.drawable.tab_selected_left);
				}
				else if (i == 2)
				{
					_boardBtns[i].setBackgroundResource(R.drawable.tab_selected_right);
				}
				else
				{
					_boardBtns[i].setBackgroundResource(R.drawable.tab_selected_middle);
				}
			}
			else
			{
				if (i == 0) 
				{
					_boardBtns[i].setBackgroundResource(R.drawable.tab_left_selector);
				}
				else if (i == 2)
				{
					_boardBtns[i].setBackgroundResource(R.drawable.tab_right_selector);
				}
				else
				{
					_boardBtns[i].setBackgroundResource(R.drawable.tab_middle_selector);
				}
			}
		}
	}

	/**
	 * 根据场景模式取出LocalList
	 * @param mode
	 */
	private void showList(int mode) {
		// Paging counts are zeroed so the adapter shows no paging rows for local scores, and the
		// show-me row is hidden.
		PRE_LINE_COUNT = 0;
		NEXT_LINE_COUNT = 0;
		_showMeLayout.setVisibility(View.GONE);
		_scores = _scoresController.getScores(mode);
		_adapter = new ScoresAdapter(this, R.layout.highscores, _scores);
		_leaderboardListView.setAdapter(_adapter);
	}

	/**
	 * 取出全局Score数据，填充ListView
	 */
	private void showGlobalList() {
		// The offset is taken from the controller instead of kept from the request, so paging
		// continues from the page the controller actually holds.
		_scores = _scoresController.getGlobalScores();
		_adapter = new ScoresAdapter(this, R.layout.highscores, _scores);
		_leaderboardListView.setAdapter(_adapter);
		_offset = _scoresController.getGlobalScoreOffset();
		_globalScoresCount  = _scoresController.getGlobalScoresCount();
		// Example: offset 20, count 20, total 45 gives both rows; total 40 gives no next row
		// because 40 < 40 is false.
		if(_offset > 0)
		{
			//show a label to get previous page
			PRE_LINE_COUNT = 1;
		}
		else
		{
			PRE_LINE_COUNT = 0;
		}
		if (_offset + _count < _globalScoresCount) 
		{
			//show a label to get next page
			NEXT_LINE_COUNT = 1;
		}
		else
		{
			NEXT_LINE_COUNT = 0;
		}
		// The user's own global score fills the show-me row with rank, name and score.
		Score score = _scoresController.getMyGlobalScore();
		if (score != null) 
		{
			_noScore = false;
			_showMeLayout.setVisibility(View.VISIBLE);
			//show global score layout
			_myScoreTip.setVisibility(View.VISIBLE);
			_myScore.setVisibility(View.VISIBLE);
			_myNameNoScore.setVisibility(View.GONE);
			_noScoreTip.setVisibility(View.GONE);
			TextView myName = (TextView)findViewById(R.id.my_name);
			TextView myScore = (TextView)findViewById(R.id.my_score);
			TextView myRank = (TextView)findViewById(R.id.my_score_rank);
			myRank.setText(String.valueOf(score.getRank()), null);
			myName.setText(score.getUserName(), null);
			// Float scores print as doubles; others are truncated, e.g. 1234.9 shows as 1234.
			if (_scoreType == Score.TYPE_FLOAT) 
			{
				myScore.setText(String.valueOf(score.getScore()), null);
			}
			else
			{
				myScore.setText(String.valueOf((int)score.getScore()), null);
			}
		}
		else
		{
			//have no global score
			_noScore = true;
			_showMeLayout.setVisibility(View.VISIBLE);
			_myScoreTip.setVisibility(View.GONE);
			_myScore.setVisibility(View.GONE);
			_myNameNoScore.setVisibility(View.VISIBLE);
			_noScoreTip.setVisibility(View.VISIBLE);
			// Without a global score the row shows the local user name and the no-score tip
			// instead.
			_myNameNoScore.setText(ScoreClientManagerSingleton.get().getLocalUserName());
		}
	}
	
	/**
	 * 通知进度条显示或者隐藏
	 * @param showProgress
	 */
	private void showProgress(boolean showProgress)
	{
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.network_progress);
		if (showProgress) {
			progressBar.setVisibility(View.VISIBLE);
		}
		else
		{
			progressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Does nothing while a submit is in flight; the retry dialog also comes through here.
	 */
	private void submitScore(double score, int mode)
	{
		if (_submitScoreThread == null) {
			showProgress(true);
			_submitScoreThread = new SubmitScoreThread(score, mode);
			_submitScoreThread.start();
		}
	}
	
	/**
	 * Does nothing while a query is in flight, so rapid paging taps start at most one request.
	 */
	private void queryScore(int offset, int count, int type)
	{
		if (_queryScoreThread == null) {
			showProgress(true);
			_queryScoreThread = new QueryScoreThread(offset, count, type);
			_queryScoreThread.start();
		}
	}
	
	public void onClick(View v)
	{
		// All buttons are blocked until the pending submit or query finishes.
		if (_submitScoreThread != null || _queryScoreThread != null ) 
		{
			//提交或者查询进度没有结束之前，所有的按键都屏蔽
			return;
		}
		// Each mode button reacts only when it changes the mode, restyling the buttons before
		// reloading.
		if (v.getId() == R.id.mode_A_btn) 
		{
			//select mode A
			if (_mode != 0)
			{
				_mode = 0;
				selectMode(_mode);
				onModeChanged();
			}
		}
		else if (v.getId() == R.id.mode_B_btn) 
		{
			//select mode B
			if (_mode != 1)
			{
				_mode = 1;
				selectMode(_mode);
				onModeChanged();
			}
		}
		else if (v.getId() == R.id.mode_C_btn) 
		{
			//select mode C
			if (_mode != 2)
			{
				_mode = 2;
				selectMode(_mode);
				onModeChanged();
			}
		}
		else if (v.getId() == R.id.mode_D_btn) 
		{
			//select mode D
			if (_mode != 3)
			{
				_mode = 3;
				selectMode(_mode);
				onModeChanged();
			}
		}
		else if (v.getId() == R.id.mode_E_btn) 
		{
			//select mode E
			if (_mode != 4)
			{
				_mode = 4;
				selectMode(_mode);
				onModeChanged();
			}
		}
		else if (v.getId() == R.id.mode_F_btn) 
		{
			//select mode F
			if (_mode != 5)
			{
				_mode = 5;
				selectMode(_mode);
				onModeChanged();
			}
		}
		else if (v.getId() == R.id.local_highscores) 
		{
			//local board
			if (_board != BOARD_LOCAL)
			{
				_board = BOARD_LOCAL;
				selectBoard(_board);
				showList(_mode);
			}
		}
		else if (v.getId() == R.id.daily_highscores) 
		{
			//daily board
			if (_board != BOARD_DAILY)
			{
				_board = BOARD_DAILY;
				selectBoard(_board);
				_showme = false;
				_offset = 0;
				queryScore(_offset, _count, ScoreClientManager.LEADERBOARD_TYPE_DAILY);
			}
		}
		else if (v.getId() == R.id.history_highscores)
		{
			//history board
			if (_board != BOARD_HISTORY)
			{
				_board = BOARD_HISTORY;
				selectBoard(_board);
				_showme = false;
				_offset = 0;
				queryScore(_offset, _count, ScoreClientManager.LEADERBOARD_TYPE_ALL);
			}
		}
		else if (v.getId() == R.id.showme) 
		{
			//show me score
			if (!_noScore) {
				_showme = true;
				
				if (_board == BOARD_HISTORY) 
				{
					queryScore(0, _count, ScoreClientManager.LEADERBOARD_TYPE_ALL);
				}
				else
				{
					queryScore(0, _count, ScoreClientManager.LEADERBOARD_TYPE_DAILY);
				}
			}
		}
	}
	
	/**
	 * The local board reloads at once; global boards restart at the first page for the new mode.
	 * The spinner calls this without selectMode.
	 */
	private void onModeChanged()
	{
		if (_board == BOARD_LOCAL) {
			showList(_mode);
		}
		else
		{
			_showme = false;
			_offset = 0;
			//get global
			if (_board == BOARD_HISTORY) 
			{
				queryScore(_offset, _count, ScoreClientManager.LEADERBOARD_TYPE_ALL);

			}
			else
			{
				queryScore(_offset, _count, ScoreClientManager.LEADERBOARD_TYPE_DAILY);
			}
		}
	}
	/*
	 * 屏蔽menu和search
	 */
	public boolean onKeyDown(int key, KeyEvent keyEvent) {
		switch (key)
		{
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		default:			
			return super.onKeyDown(key, keyEvent);
		}
	}
	
	/**
	 * Retry resubmits the same score and mode; close falls back to the local board for the current
	 * mode.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_SUBMIT_FAILED:
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.dialog_submit_failed_message)
					.setPositiveButton(R.string.dialog_btn_retry,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									submitScore(_score, _mode);
								}
							})
					.setNegativeButton(R.string.dialog_btn_close, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							_board = BOARD_LOCAL;
							selectBoard(_board);
							showList(_mode);
						}
					}).create();
			break;
		default:
			{
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}
	/**
	 * Copies score and mode at construction, so later changes to the activity's fields do not
	 * affect the submit; it always targets the daily leaderboard.
	 */
	private class SubmitScoreThread extends Thread{
		double _score;
		int _mode;
		SubmitScoreThread(double score, int mode)
		{
			_score = score;
			_mode = mode;
		}
		
		public void run()
		{
			int ret = ScoreClientManagerSingleton.get().submitScore(_score, Integer.valueOf(_mode), ScoreClientManager.LEADERBOARD_TYPE_DAILY);
			// The busy flag is cleared before posting, so by the time the handler runs, new
			// requests are accepted.
			_submitScoreThread = null;
			_handler.sendEmptyMessage(ret);
		}
	}
	
	/**
	 * Offset, count and type are captured at construction, but mode and show-me are read from the
	 * activity when run executes.
	 */
	private class QueryScoreThread extends Thread{
		int _offset;
		int _count;
		int _type;
		QueryScoreThread(int offset, int count, int type)
		{
			_offset = offset;
			_count = count;
			_type = type;
		}
		
		public void run()
		{
			int ret = _scoresController.queryScore(_mode, _offset, _count, _showme, _type);
			_queryScoreThread = null;
			_handler.sendEmptyMessage(ret);
		}
	}
	
	/**
	 * Adapter over _scores that shifts score rows down by PRE_LINE_COUNT and adds paging rows
	 * around them.
	 */
	private class ScoresAdapter extends ArrayAdapter<Score> {
		private int colorGray;
		private int colorWhite;

		public ScoresAdapter(Context context, int textViewResourceId, List<Score> objects) {
			super(context, textViewResourceId, objects);
			Resources res = HighScoresActivity.this.getResources();
			colorGray = res.getColor(R.color.gray);
			colorWhite = res.getColor(R.color.white);
		}
		
		@Override
		public int getCount() {
			// Example: 20 scores with both paging rows gives 22 rows; a null list gives 0.
			return _scores == null ? 0 : PRE_LINE_COUNT + _scores.size() + NEXT_LINE_COUNT;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Paging rows are inflated fresh on every call rather than reusing convertView;
			// previous uses tag 0 and top uses tag 2.
			if(position < PRE_LINE_COUNT)
			{
				v = getLayoutInflater().inflate(R.layout.list_item_page, null);
				ImageView icon = (ImageView)v.findViewById(R.id.page_icon);
				icon.setImageResource(R.drawable.highscore_btn_prev_selector);
				icon.setTag(0);
				icon.setOnClickListener(_listener);
				TextView tip = (TextView)v.findViewById(R.id.page_tip);
				tip.setText(R.string.prev);
				tip.setTag(0);
				tip.setOnClickListener(_listener);
				ImageView top_icon = (ImageView)v.findViewById(R.id.top_icon);
				top_icon.setTag(2);
				top_icon.setOnClickListener(_listener);
				TextView top_tip = (TextView)v.findViewById(R.id.top_tip);
				top_tip.setTag(2);
				top_tip.setOnClickListener(_listener);
			}
			else if(position >= PRE_LINE_COUNT + _scores.size())
			{
				v = getLayoutInflater().inflate(R.layout.list_item_page, null);
				ImageView icon = (ImageView)v.findViewById(R.id.page_icon);
				icon.setImageResource(R.drawable.highscore_btn_next_selector);
				icon.setTag(1);
				icon.setOnClickListener(_listener);
				TextView tip = (TextView)v.findViewById(R.id.page_tip);
				tip.setText(R.string.next);
				tip.setTag(1);
				tip.setOnClickListener(_listener);
				ImageView top_icon = (ImageView)v.findViewById(R.id.top_icon);
				top_icon.setTag(2);
				top_icon.setOnClickListener(_listener);
				TextView top_tip = (TextView)v.findViewById(R.id.top_tip);
				top_tip.setTag(2);
				top_tip.setOnClickListener(_listener);
			}
			else
			{
				if (v == null || v.getId() != R.layout.list_item_score) 
				{
					v = getLayoutInflater().inflate(R.layout.list_item_score, null);
				}
				// Positions are shifted by the previous row: with it present, position 1 shows
				// score 0.
				Score score = getItem(position - PRE_LINE_COUNT);
				TextView playerName = (TextView)v.findViewById(R.id.player_name);
				TextView scoreInfo = (TextView)v.findViewById(R.id.score_info);
				ImageView medal = (ImageView)v.findViewById(R.id.medal);
				TextView scoreRank = (TextView)v.findViewById(R.id.score_rank);
				scoreRank.setText(String.valueOf(score.getRank()), null);
				playerName.setText(score.getUserName(), null);
				if (_scoreType == Score.TYPE_FLOAT) 
				{
					scoreInfo.setText(String.valueOf(score.getScore()), null);
				}
				else
				{
					scoreInfo.setText(String.valueOf((int)score.getScore()), null);
				}
				//set row background
				if ((position - PRE_LINE_COUNT) % 2 == 0) {
					v.setBackgroundColor(colorGray);
				}
				else
				{
					v.setBackgroundColor(colorWhite);
				}
				// Medals apply on the local board or the first global page, going to the first
				// three score rows.
				if (_board != BOARD_LOCAL && _offset != 0) 
				{
					// nothing to do.
				}
				else
				{
					// do medals
					switch (position - PRE_LINE_COUNT) {
					case 0:
						//Gold medal
						medal.setImageResource(R.drawable.gold);
						medal.setVisibility(View.VISIBLE);
						break;
					case 1:
						//Silver medal
						medal.setImageResource(R.drawable.silver);
						medal.setVisibility(View.VISIBLE);
						break;
					case 2:
						//Bronze medal
						medal.setImageResource(R.drawable.bronze);
						medal.setVisibility(View.VISIBLE);
						break;
					default:
						//hide medal
						medal.setVisibility(View.GONE);
						break;
					}
				}
			}
			return v;
		}
	}
}
