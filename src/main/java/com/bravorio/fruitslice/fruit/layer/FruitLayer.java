package com.bravorio.fruitslice.fruit.layer;

import com.bravorio.fruitslice.fruit.GameActivity;
import com.bravorio.fruitslice.fruit.GameConstant;
import com.bravorio.fruitslice.fruit.GameContext;
import com.bravorio.fruitslice.fruit.GameSound;
import com.bravorio.fruitslice.fruit.view3d.FruitDrawable;
import com.bravorio.fruitslice.game.cache.ListBuffer;
import com.bravorio.fruitslice.game.view.GLPerspective;
import com.bravorio.fruitslice.game.view.Layer;

import java.util.Iterator;

/**
 * The fruit and bombs in the air. Each update moves them and reports those that fell out below
 * the screen; a bomb burns its fuse sound from its throw until it falls out, is sliced or the
 * game pauses.
 */
public class FruitLayer extends Layer
{
	public interface FruitListener
	{
		void fruitFallOut(FruitDrawable fruit);
	}

	private static final int MAX = 40;
	private final ListBuffer<FruitDrawable> _fruits = new ListBuffer<FruitDrawable>(MAX);
	private final FruitDrawable[] _render = new FruitDrawable[MAX];
	private FruitListener _listener = FruitEventAdapter.instance;

	public FruitLayer(GameContext context)
	{
		super(context);
	}

	public void setListener(FruitListener listener)
	{
		_listener = listener;
	}

	public void addFruit(FruitDrawable fruit)
	{
		synchronized(_fruits)
		{
			if(_fruits.add(fruit) && fruit.isBomb())
				fruit.extraSound = _context.sound.playLoop(GameSound.FUSE);
		}
	}

	/** How many are in the air. */
	public int getFruitsShowing()
	{
		return _fruits.size();
	}

	/** Copies those in the air into array; returns how many. */
	public int takeFruits(FruitDrawable[] array)
	{
		return ListBuffer.takeSnap(_fruits, array);
	}

	public void wipeFruit()
	{
		synchronized(_fruits)
		{
			stopBombSounds();
			_fruits.clear();
		}
	}

	public void stopBombSounds()
	{
		synchronized(_fruits)
		{
			for(FruitDrawable fruit : _fruits)
			{
				if(fruit.extraSound != 0)
				{
					GameActivity.stopBuring(fruit.extraSound);
					fruit.extraSound = 0;
				}
			}
		}
	}

	@Override
	public void reset()
	{
		wipeFruit();
	}

	@Override
	public void update(GameContext gameContext)
	{
		float stride = gameContext.getStride();
		float bottom = -GameConstant.screenHeight / 2;
		synchronized(_fruits)
		{
			Iterator<FruitDrawable> fruits = _fruits.iterator();
			while(fruits.hasNext())
			{
				FruitDrawable fruit = fruits.next();
				fruit.update(stride);
				if(fruit.vy < 0 && fruit.getY() < bottom - fruit.radius)
				{
					fruits.remove();
					_listener.fruitFallOut(fruit);
				}
			}
		}
	}

	@Override
	public void onDrawFrame(GLPerspective gl)
	{
		int count = takeFruits(_render);
		for(int i=0; i<count; i++)
			_render[i].drawing(gl);
	}
}
