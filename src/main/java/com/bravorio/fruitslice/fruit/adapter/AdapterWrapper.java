/*
 * Base for adapters that hand control on to another adapter. It holds the activity, a next adapter
 * set through setNext, and a callback that a subclass calls to switch from itself to that next
 * adapter. Every lifecycle, update and draw method is empty, and isPaused always returns true, so
 * a subclass overrides only the steps it needs.
 */
package com.bravorio.fruitslice.fruit.adapter;

import com.bravorio.fruitslice.fruit.GameActivity;
import com.bravorio.fruitslice.fruit.GameContext;
import com.bravorio.fruitslice.game.IGameAdapter;
import com.bravorio.fruitslice.game.view.GLPerspective;

public class AdapterWrapper extends IGameAdapter
{
	public interface AdapterCallBack
	{
		void finishLoading(IGameAdapter current, IGameAdapter next);
	}
	
	protected IGameAdapter _next;
	protected GameActivity _activity;
	protected AdapterCallBack _callback;
	
	public AdapterWrapper(GameActivity activity, int id, AdapterCallBack callback)
	{
		super(activity.getGamecontext(), id);
		_activity = activity;
		_callback = callback;
	}
	
	public void setNext(IGameAdapter next) { _next = next; }
	public IGameAdapter getNext() { return _next; }

	@Override
	public void onStart()
	{
		
	}

	@Override
	public void onStop() 
	{
		
	}

	@Override
	public void updateModel(GameContext gameContext)
	{
		
	}
	
	@Override
	public void onDrawFrame(GLPerspective gl)
	{
		
	}
	
	@Override
	public void onPause()
	{
		
	}
	
	@Override
	public void onResume()
	{
		
	}
	
	@Override
	public boolean isPaused() { return true; }
	
}
