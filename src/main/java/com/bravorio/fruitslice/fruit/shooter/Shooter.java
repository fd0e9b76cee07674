package com.bravorio.fruitslice.fruit.shooter;

import com.bravorio.fruitslice.fruit.GameConstant;
import com.bravorio.fruitslice.fruit.GameContext;
import com.bravorio.fruitslice.fruit.view3d.FruitDrawable;
import com.bravorio.fruitslice.fruit.view3d.FruitModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Throws fruit and bombs up from below the screen into the fruit layer. The guns aim so that
 * each peaks between minTop and maxTop under the guns' acceleration, starting within xRange of
 * the centre and drifting at most drift sideways in its flight; the thrown fly under the
 * acceleration set. A call queues its throws a few strides apart.
 */
public class Shooter
{
	private static class Shot
	{
		float delay;
		FruitModel model;
		float side;
	}

	public float screenTop;
	private final GameContext _context;
	private final Random _random = new Random();
	private final ArrayList<Shot> _shots = new ArrayList<Shot>();
	private float _gunAcclerate = -0.8f;
	private float _acclerate = -0.8f;
	private float _minTop;
	private float _maxTop;
	private float _drift;
	private float _xRange;

	public Shooter(GameContext context)
	{
		_context = context;
	}

	public void updateGuns(float acclerate, float minTop, float maxTop, float drift, float xRange)
	{
		_gunAcclerate = acclerate;
		_minTop = minTop;
		_maxTop = maxTop;
		_drift = drift;
		_xRange = xRange;
	}

	public void setAcclerate(float acclerate)
	{
		_acclerate = acclerate;
	}

	/** Drops the throws not made yet. */
	public void clearShoorter()
	{
		synchronized(_shots)
		{
			_shots.clear();
		}
	}

	public void shootNormalFruits(int count)
	{
		for(int i=0; i<count; i++)
			queue(_random.nextFloat() * 8, FruitModel.NORMAL[_random.nextInt(FruitModel.NORMAL.length)], 0);
	}

	/** Special fruit are worth more. */
	public void shootSpecilFruits(int count)
	{
		for(int i=0; i<count; i++)
			queue(_random.nextFloat() * 8, FruitModel.SPECIAL, 0);
	}

	/** A volley: count fruit in quick succession from one side. */
	public void shootBonus(int count)
	{
		float side = _random.nextBoolean() ? 1 : -1;
		for(int i=0; i<count; i++)
			queue(i * 3, FruitModel.NORMAL[_random.nextInt(FruitModel.NORMAL.length)], side);
	}

	public void shootBombs(int count)
	{
		for(int i=0; i<count; i++)
			queue(_random.nextFloat() * 8, FruitModel.BOMB, 0);
	}

	private void queue(float delay, FruitModel model, float side)
	{
		Shot shot = new Shot();
		shot.delay = delay;
		shot.model = model;
		shot.side = side;
		synchronized(_shots)
		{
			_shots.add(shot);
		}
	}

	/** Throws what is due. */
	public void update(GameContext gameContext)
	{
		synchronized(_shots)
		{
			Iterator<Shot> shots = _shots.iterator();
			while(shots.hasNext())
			{
				Shot shot = shots.next();
				shot.delay -= gameContext.getStride();
				if(shot.delay <= 0)
				{
					shots.remove();
					shoot(shot);
				}
			}
		}
	}

	private void shoot(Shot shot)
	{
		float bottom = -GameConstant.screenHeight / 2 - 32;
		float top = _minTop + _random.nextFloat() * (_maxTop - _minTop);
		float vy = (float) Math.sqrt(2 * -_gunAcclerate * (top - bottom));
		float flight = 2 * vy / -_gunAcclerate;
		// A volley starts at its side and goes inward; others start anywhere and drift either way.
		float x = shot.side != 0 ? shot.side * _xRange : (_random.nextFloat() * 2 - 1) * _xRange;
		float drift = shot.side != 0 ? -shot.side * _drift * (0.5f + _random.nextFloat() / 2) : (_random.nextFloat() * 2 - 1) * _drift;
		_context.fruitlayer.addFruit(new FruitDrawable(_context.textures, shot.model, x, bottom, drift / flight, vy,
				_acclerate, (_random.nextFloat() * 2 - 1) * 6));
	}
}
