/*
 * Shared listener that passes each fruit touch to the doFruitTouch hook and counts touches to
 * detect combos. Each touch stores the last fruit position and opens a fresh timer slot;
 * checkCombo adds the frame stride to the newest slot. Once more than 3 stride units pass without
 * a new touch, sendCombo reports counts above 1 through doFindCombo and starts counting again. The
 * doFruitTouch and doFindCombo hooks are left to subclasses.
 */
package com.bravorio.fruitslice.fruit.layer;

import com.bravorio.fruitslice.fruit.GameContext;
import com.bravorio.fruitslice.fruit.view3d.FruitDrawable;

public class FruitEventAdapter implements FruitLayer.FruitListener, TouchLayer.FruitTouchListener
{
	public static final FruitEventAdapter instance = new FruitEventAdapter();
	
	public FruitEventAdapter()
	{ 
		// Field initializers run before this body, so maxTouchQueue is already 64 here.
		touchQueue = new float[maxTouchQueue];
	}
	
	@Override
	public boolean isSkipTouch(FruitDrawable fruit) 
	{
		return false;
	}
	
	protected float lastFruitX = 0;
	protected float lastFruitY = 0;
	protected float[] touchQueue = null;
	protected int touchCount = 0;
	protected int maxTouchQueue = 64;
	
	
	@Override
	public void fruitTouched(FruitDrawable fruit, TouchPoint tp)
	{
		doFruitTouch(fruit, tp);
		doTouchStat(fruit, tp);
	}

	protected void doTouchStat(FruitDrawable fruit, TouchPoint tp)
	{
		// cutting combo
		lastFruitX = fruit.getX();
		lastFruitY = fruit.getY();
		// If 64 touches arrive before any pause, those 64 are reported as a combo and this touch
		// starts a new count.
		if(touchCount >= maxTouchQueue)
			sendCombo(touchCount);
		touchQueue[touchCount] = 0;
		touchCount++;	
	}
	
	protected void doFindCombo(int combo, float x, float y)
	{
		// implemented by the subtype.
	}
	
	protected void doFruitTouch(FruitDrawable fruit, TouchPoint tp)
	{
		// implemented by the subtype.
	}
	
	protected void sendCombo(int combo)
	{
		if(combo > 1)
			doFindCombo(combo, lastFruitX, lastFruitY);
		touchCount = 0;
		touchQueue[0] = 0;
	}
	
	@Override
	public void checkCombo(GameContext gameContext)
	{
		try
		{
			if(touchCount > 0)
			{
				// Three touches followed by updates at stride 1 reach 4 on the fourth update,
				// which is above 3, so sendCombo(3) reports a three-fruit combo.
				touchQueue[touchCount-1] += gameContext.getStride();
				if(touchQueue[touchCount-1] > 3)
					sendCombo(touchCount);
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	public void clearCombo()
	{
		touchCount = 0;
		touchQueue[0] = 0;
	}
	
	@Override
	public void fruitFallOut(FruitDrawable fruit)
	{
		
	}
	
	
}
