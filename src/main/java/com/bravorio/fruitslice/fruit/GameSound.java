package com.bravorio.fruitslice.fruit;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.bravorio.fruitslice.R;

/**
 * The game's sound effects in a SoundPool, by effect number.
 */
public class GameSound
{
	public static final int MISS = 15;
	public static final int LAST_LIFE = 16;
	public static final int BOMB = 17;
	public static final int SLICE = 18;
	/** A bomb's fuse, played as a loop. */
	public static final int FUSE = 19;

	private final SoundPool _pool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
	private final SparseIntArray _sounds = new SparseIntArray();

	public GameSound(Context context)
	{
		int[] effects = {MISS, R.raw.miss, LAST_LIFE, R.raw.last_life, BOMB, R.raw.bomb, SLICE, R.raw.slice, FUSE, R.raw.fuse};
		for(int i=0; i<effects.length; i+=2)
			_sounds.put(effects[i], _pool.load(context, effects[i + 1], 1));
	}

	/** Returns the stream. */
	public int playEffect(int effect)
	{
		return _pool.play(_sounds.get(effect), 1f, 1f, 1, 0, 1f);
	}

	/** Plays until stopped; returns the stream. */
	public int playLoop(int effect)
	{
		return _pool.play(_sounds.get(effect), 1f, 1f, 1, -1, 1f);
	}

	public void stop(int stream)
	{
		_pool.stop(stream);
	}

	public void pause()
	{
		_pool.autoPause();
	}

	public void release()
	{
		_pool.release();
	}
}
