package com.bravorio.fruitslice.game.model;

import com.bravorio.fruitslice.fruit.GameContext;

/**
 * Counts game time, which stands still while the game is paused.
 */
public class Timer
{
	private final GameContext _context;
	private long _start;

	public Timer(GameContext context)
	{
		_context = context;
		recount();
	}

	public void recount()
	{
		_start = _context.getGameTime();
	}

	/** Game milliseconds since the last recount. */
	public long getTimePass()
	{
		return _context.getGameTime() - _start;
	}
}
