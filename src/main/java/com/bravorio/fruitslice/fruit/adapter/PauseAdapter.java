/*
 * Freezes the game while paused: the model is not updated, but the adapter set as next is still
 * drawn each frame. After init(), the first drawn frame tells the activity once to show its pause
 * notice.
 */
package com.bravorio.fruitslice.fruit.adapter;

import com.bravorio.fruitslice.fruit.GameActivity;
import com.bravorio.fruitslice.fruit.GameContext;
import com.bravorio.fruitslice.game.view.GLPerspective;

public class PauseAdapter extends AdapterWrapper
{
	private boolean _firstdraw;
	
	public PauseAdapter(GameActivity activity)
	{
		super(activity, 77, activity);
	}
	
	@Override
	public void onDrawFrame(GLPerspective gl)
	{
		if(_firstdraw)
		{
			_firstdraw = false;
			_activity.noticeShowPause();
		}
		// keep drawing the wrapped adapter.
		if(_next != null)
		{
			_next.onDrawFrame(gl);
		}
	}
	
	@Override
	public void updateModel(GameContext gameContext)
	{
		// do nothing.
	}
	
	/**
	 * Call before showing this adapter so that the next draw sends the pause notice again.
	 */
	public void init()
	{
		_firstdraw = true;
	}
	
	
}
