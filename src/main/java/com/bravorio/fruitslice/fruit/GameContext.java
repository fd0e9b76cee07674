package com.bravorio.fruitslice.fruit;

import android.os.Handler;
import android.os.SystemClock;

import com.bravorio.fruitslice.fruit.layer.BackgroundLayer;
import com.bravorio.fruitslice.fruit.layer.EffectLayer;
import com.bravorio.fruitslice.fruit.layer.FruitLayer;
import com.bravorio.fruitslice.fruit.layer.ScoreLayer;
import com.bravorio.fruitslice.fruit.layer.SputteringLayer;
import com.bravorio.fruitslice.fruit.layer.TouchLayer;
import com.bravorio.fruitslice.fruit.shooter.Shooter;
import com.bravorio.fruitslice.game.model.Timer;
import com.bravorio.fruitslice.game.model3d.Texture;

/**
 * What the game's parts share: the layers, the shooter, textures, sound, the frame clock and the
 * way to the activity. The stride is the last frame's time in nominal frames (FRAME_MS each), so
 * speeds and durations counted in strides keep to real time.
 */
public class GameContext
{
	public static final float FRAME_MS = 1000f / 30f;
	/** A longer gap between frames (a stall, a pause) counts as this. */
	private static final long MAX_FRAME_MS = 100;

	public BackgroundLayer background;
	public SputteringLayer sputterlayer;
	public FruitLayer fruitlayer;
	public EffectLayer effectLayer;
	public TouchLayer touchLayer;
	public ScoreLayer scoreLayer;
	public Shooter shooter;
	public final GLTextures textures;
	public final GameSound sound;
	private final Handler _handler;
	private float _stride = 1;
	private long _gameTime = 0;
	private long _lastFrame = 0;

	public GameContext(GLTextures textures, GameSound sound, Handler handler)
	{
		this.textures = textures;
		this.sound = sound;
		_handler = handler;
	}

	/** Needs the screen size set. */
	public void createLayers()
	{
		background = new BackgroundLayer(this);
		sputterlayer = new SputteringLayer(this);
		fruitlayer = new FruitLayer(this);
		effectLayer = new EffectLayer(this);
		touchLayer = new TouchLayer(this);
		scoreLayer = new ScoreLayer(this);
		shooter = new Shooter(this);
	}

	/** Called once a frame: sets the stride; the game time runs unless paused. */
	public void tick(boolean paused)
	{
		long now = SystemClock.uptimeMillis();
		long pass = _lastFrame == 0 ? (long) FRAME_MS : Math.min(now - _lastFrame, MAX_FRAME_MS);
		_lastFrame = now;
		_stride = pass / FRAME_MS;
		if(!paused)
			_gameTime += pass;
	}

	public float getStride()
	{
		return _stride;
	}

	/** Milliseconds of play, not counting pauses. */
	public long getGameTime()
	{
		return _gameTime;
	}

	public Timer createTimer()
	{
		return new Timer(this);
	}

	/** Hands the message to the activity on the UI thread. */
	public void sendMessage(int what)
	{
		_handler.sendEmptyMessage(what);
	}

	public Texture getTexture(int id)
	{
		return textures.getGLTexture(id);
	}
}
