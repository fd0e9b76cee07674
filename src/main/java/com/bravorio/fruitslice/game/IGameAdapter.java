package com.bravorio.fruitslice.game;

import com.bravorio.fruitslice.fruit.GameContext;
import com.bravorio.fruitslice.fruit.layer.FruitEventAdapter;
import com.bravorio.fruitslice.game.view.GLPerspective;

/**
 * One screen of the game (loading, a game mode, the pause). The renderer calls updateModel and
 * onDrawFrame on the current adapter every frame; touches arrive through touched.
 */
public abstract class IGameAdapter extends FruitEventAdapter
{
	protected GameContext _context;
	protected int _id;
	private boolean _paused;

	public IGameAdapter(GameContext context, int id)
	{
		_context = context;
		_id = id;
	}

	public int getId() { return _id; }

	public abstract void onStart();

	public abstract void onStop();

	public void onPause() { _paused = true; }

	public void onResume() { _paused = false; }

	/** While true, the game time does not run. */
	public boolean isPaused() { return _paused; }

	public abstract void updateModel(GameContext gameContext);

	public abstract void onDrawFrame(GLPerspective perspective);

	/**
	 * x and y are screen pixels from the centre, y growing downward; action is the MotionEvent
	 * action.
	 */
	public void touched(float x, float y, int action)
	{
	}
}
