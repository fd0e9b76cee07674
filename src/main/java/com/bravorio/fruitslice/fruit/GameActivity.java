package com.bravorio.fruitslice.fruit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bravorio.fruitslice.R;
import com.bravorio.fruitslice.api.scoreclient.ui.HighScoresHelper;
import com.bravorio.fruitslice.api.scoreclient.ui.OnSubmitListener;
import com.bravorio.fruitslice.api.scoreclient.ui.ScoreClientManager;
import com.bravorio.fruitslice.api.scoreclient.ui.ScoreClientManagerSingleton;
import com.bravorio.fruitslice.api.scoreclient.widget.OnBackPressedListener;
import com.bravorio.fruitslice.fruit.adapter.AdapterWrapper;
import com.bravorio.fruitslice.fruit.adapter.LoadingAdapter;
import com.bravorio.fruitslice.fruit.adapter.PauseAdapter;
import com.bravorio.fruitslice.game.GameSettings;
import com.bravorio.fruitslice.game.IGameAdapter;
import com.bravorio.fruitslice.game.view.GLPerspective;
import com.dornelio.DorneLio;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's screen: a GLSurfaceView under the banner. Its renderer runs the current adapter
 * (loading, the classic or task game, the pause); the adapters reach the activity through messages.
 */
public class GameActivity extends Activity implements AdapterWrapper.AdapterCallBack, Handler.Callback
{
	public static final int MODE_CLASSIC = 0;
	public static final int MODE_TASK = 1;
	/** Game textures loaded per frame while the loading screen shows. */
	private static final int TEXTURES_PER_FRAME = 4;
	private static GameSound sound;

	private GLSurfaceView _glSurfaceView;
	private GameContext _gamecontext;
	private volatile IGameAdapter _current;
	private LoadingAdapter _loading;
	private PauseAdapter _pause;
	private ClassicGameAdapter _classic;
	private TaskGameAdapter _task;
	/** The mode of the game played: MODE_CLASSIC (_classic) or MODE_TASK (_task). */
	private int _mode = MODE_CLASSIC;
	private final GLPerspective _perspective = new GLPerspective(null);
	private boolean _gameOver = false;
	/** The game the player chose, started by the renderer. */
	private volatile IGameAdapter _start;
	private Dialog _nameDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.game);
		try
		{
			ScoreClientManagerSingleton.get();
		}
		catch(IllegalStateException e)
		{
			ScoreClientManagerSingleton.init(getApplicationContext()).setModes(getResources().getStringArray(R.array.game_modes));
		}
		sound = new GameSound(this);
		_gamecontext = new GameContext(new GLTextures(getAssets()), sound, new Handler(Looper.getMainLooper(), this));
		_glSurfaceView = new GLSurfaceView(this);
		_glSurfaceView.setRenderer(new GameRenderer());
		_glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		_glSurfaceView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				touch(event);
				return true;
			}
		});
		((ViewGroup) findViewById(R.id.ad_area).getParent()).addView(_glSurfaceView, 0);
		DorneLio.register(this);
		AdController.loadAd(this);
	}

	/** The blade gets game coordinates (y up), the adapter screen pixels from the centre (y down). */
	private void touch(MotionEvent event)
	{
		float x = event.getX() - GameSettings.screenWidth / 2, y = event.getY() - GameSettings.screenHeight / 2;
		if(_gamecontext.touchLayer != null)
			_gamecontext.touchLayer.addTouch(x, -y, event.getActionMasked());
		IGameAdapter current = _current;
		if(current != null)
			current.touched(x, y, event.getActionMasked());
	}

	public GameContext getGamecontext()
	{
		return _gamecontext;
	}

	/** On the GL thread: loads a part of the game's textures; true once all are loaded. */
	public boolean loadingGL()
	{
		return _gamecontext.textures.load(_perspective.gl, TEXTURES_PER_FRAME);
	}

	@Override
	public void finishLoading(IGameAdapter current, IGameAdapter next)
	{
		if(current == _loading)
		{
			_loading.onStop(_perspective.gl);
			_current = null;
			chooseMode();
			return;
		}
		game().setHighScore(bestScore(_mode));
		next.onStart();
		_current = next;
	}

	/** On the GL thread, when the pause adapter first draws. */
	public void noticeShowPause()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				new AlertDialog.Builder(GameActivity.this).setMessage(R.string.pause_message).setCancelable(false)
						.setPositiveButton(R.string.resume, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								resumeGame();
							}
						}).show();
			}
		});
	}

	/** Asks which game to play next, when loading ends and after a game over. */
	private void chooseMode()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				new AlertDialog.Builder(GameActivity.this).setTitle(R.string.choose_mode).setCancelable(false)
						.setItems(R.array.game_modes, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								_mode = which;
								_start = game();
							}
						}).show();
			}
		});
	}

	private ClassicGameAdapter game()
	{
		return _mode == MODE_TASK ? _task : _classic;
	}

	public static void stopBuring(int stream)
	{
		if(sound != null && stream != 0)
			sound.stop(stream);
	}

	/** Wraps a running game in the pause adapter; the game time and the fuses stop. */
	private void pauseGame()
	{
		IGameAdapter current = _current;
		if(current != game() || current.isPaused() || _gameOver) return;
		current.onPause();
		_pause.setNext(current);
		_pause.init();
		_current = _pause;
	}

	private void resumeGame()
	{
		IGameAdapter game = _pause.getNext();
		if(_current != _pause || game == null) return;
		game.onResume();
		_current = game;
	}

	private static int bestScore(int mode)
	{
		Integer best = ScoreClientManagerSingleton.get().getBestLocalScore(mode);
		return best == null ? 0 : best;
	}

	/** Saves the score as the mode's and submits it; the mode choice shows when the player comes back. */
	private void gameOver()
	{
		_gameOver = true;
		final ScoreClientManager scores = ScoreClientManagerSingleton.get();
		final int score = game().getScore();
		final int id = scores.onGamePlayEnded(score, _mode);
		HighScoresHelper.submitHighScore(this, AdController.INSTANCE, _mode, score, new OnSubmitListener()
		{
			@Override
			public void OnSubmit(String userName)
			{
				if(userName != null)
				{
					scores.setLocalUserName(userName);
					scores.updateScoreUser(id, userName);
				}
			}
		});
	}

	/** After a game over, on the GL thread's next frame. */
	private void newGame()
	{
		_gameOver = false;
		chooseMode();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		if(id == HighScoresHelper.DIALOG_INPUT_NAME)
			return _nameDialog = HighScoresHelper.createInputNameDialog(this, new OnBackPressedListener()
			{
				@Override
				public void OnBackPressed()
				{
					newGame();
				}
			});
		return super.onCreateDialog(id);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case 8:
			pauseGame();
			break;
		case 35:
		case TaskGameAdapter.MESSAGE_GAMEOVER:
			gameOver();
			break;
		default:
			// 40 (screen dark after a bomb) and 42 (bomb sliced) need nothing of the activity.
			break;
		}
		return true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if(_pause != null)
			pauseGame();
		sound.pause();
		_glSurfaceView.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		_glSurfaceView.onResume();
		// Back from the score screen; with the name dialog still open, backing out of it does this.
		if(_gameOver && (_nameDialog == null || !_nameDialog.isShowing()))
			newGame();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		sound.release();
	}

	private class GameRenderer implements GLSurfaceView.Renderer
	{
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			_perspective.gl = gl;
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glClearColor(0f, 0f, 0f, 1f);
			// A new surface has none of the old textures.
			_gamecontext.textures.reset();
			if(_loading != null)
			{
				_loading.onGLCreate(gl, getResources());
				if(_current != _loading)
					while(!loadingGL());
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			gl.glViewport(0, 0, width, height);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			gl.glOrthof(-width / 2f, width / 2f, -height / 2f, height / 2f, -10f, 10f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			if(_loading != null) return;
			// The layers and adapters read the screen size when they are made.
			GameSettings.screenWidth = width;
			GameSettings.screenHeight = height;
			_gamecontext.createLayers();
			_classic = new ClassicGameAdapter(_gamecontext);
			_task = new TaskGameAdapter(_gamecontext);
			_pause = new PauseAdapter(GameActivity.this);
			_loading = new LoadingAdapter(GameActivity.this);
			_loading.setNext(_classic);
			_loading.onGLCreate(gl, getResources());
			_current = _loading;
		}

		@Override
		public void onDrawFrame(GL10 gl)
		{
			_perspective.gl = gl;
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			IGameAdapter start = _start;
			if(start != null)
			{
				_start = null;
				if(_current != null)
					_current.onStop();
				finishLoading(_current, start);
			}
			IGameAdapter current = _current;
			if(current == null) return;
			_gamecontext.tick(current.isPaused());
			current.updateModel(_gamecontext);
			current.onDrawFrame(_perspective);
		}
	}
}
