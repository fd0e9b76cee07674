package com.bravorio.fruitslice.fruit;

import com.bravorio.fruitslice.fruit.layer.TouchPoint;
import com.bravorio.fruitslice.fruit.view3d.FruitDrawable;
import com.bravorio.fruitslice.fruit.view3d.TaskManager;
import com.bravorio.fruitslice.game.view.GLPerspective;

/**
 * Task mode: TaskManager's stages of six tasks. A task throws its waves one after another, each
 * once the last is sliced or has fallen, a missed fruit being thrown again, and is done when all
 * its fruit are sliced; the stage's time running out ends the game. Slicing a bomb, the score,
 * combos and effects are classic's; there are no lives.
 */
public class TaskGameAdapter extends ClassicGameAdapter
{
	/** Sent when the game over tip has shown. */
	public static final int MESSAGE_GAMEOVER = 36;
	/** Strides between the end of a wave and the next. */
	private static final float WAVE_GAP = 10;

	private final TaskManager _task;
	private final int[] _waves = new int[5];
	private int _waveCount;
	private int _wave;
	/** Fruit of the task not sliced yet, those of them in the air and those missed. */
	private int _left;
	private int _inAir;
	private int _missed;
	private int _confuse;
	private float _confuseParam;

	public TaskGameAdapter(GameContext gameContext)
	{
		super(gameContext);
		_task = new TaskManager(gameContext);
		_task.setPosition(GameConstant.screenWidth / 2 - 180, GameConstant.screenHeight / 2 - 10);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		_task.reset();
		_task.firstStage(this);
	}

	public void firstStage(int[] task, int count, int confuse, float confuseParam, int mode)
	{
		nextStage(task, 0, count, confuse, confuseParam, mode);
	}

	public void nextStage(int[] task, int start, int count, int confuse, float confuseParam, int mode)
	{
		_confuse = confuse;
		_confuseParam = confuseParam;
		nextTask(task, start, count, mode);
	}

	public void nextTask(int[] task, int start, int count, int mode)
	{
		_waveCount = count;
		_left = 0;
		for(int i=0; i<count; i++)
		{
			_waves[i] = task[start + i];
			_left += _waves[i];
		}
		_wave = 0;
		_inAir = 0;
		_missed = 0;
		time = 0;
	}

	/**
	 * A stage past TaskManager's table, from the hard level. That level is 9 for every such stage,
	 * so each gets five tasks of five waves of one to four fruit (drawn at random), then
	 * TaskSelector.MODELS[4], 55 s, and two bombs with a chance of 0.45 at each wave: later stages
	 * get no harder.
	 */
	public void genDynamicStage(TaskManager.Stage stage, int stages)
	{
		int level = _task.getHardLevel();
		int waves = Math.min(5, 2 + level / 3);
		for(int i=0; i<5; i++)
		{
			int key = 0;
			for(int w=0; w<waves; w++)
				key = key * 10 + 1 + random.nextInt(1 + level / 3);
			stage._mode[i] = TaskSelector.findTask(key);
		}
		stage._mode[5] = TaskSelector.MODELS[4];
		stage._time = 15000 + 8000 * waves;
		stage._confuse = 1 + level / 5;
		stage._confuseParam = 0.05f * level;
	}

	/** The stage's time has run out. */
	public void gameOver()
	{
		gameoverTip.reset();
		status = STATUS_SHOWGAMEOVER;
		touchLayer.disableTouch = true;
	}

	@Override
	public void updateModel(GameContext context)
	{
		super.updateModel(context);
		if(status == STATUS_GAMING)
			_task.update(this);
	}

	/** Throws the task's next wave, or the missed fruit again, once none of the task's are in the air. */
	@Override
	protected void randomShoot(GameContext context)
	{
		if(_inAir > 0) return;
		if(_left == 0)
		{
			_task.nextTask(this);
			return;
		}
		time += context.getStride();
		if(time < WAVE_GAP) return;
		time = 0;
		int count = _missed > 0 ? _missed : _waves[_wave++];
		_missed = 0;
		_inAir = count;
		shooter.shootNormalFruits(count);
		if(_confuse > 0 && random.nextFloat() < _confuseParam)
			shooter.shootBombs(_confuse);
	}

	@Override
	public void doFruitTouch(FruitDrawable fruit, TouchPoint tp)
	{
		super.doFruitTouch(fruit, tp);
		if(!fruit.isBomb())
		{
			_inAir--;
			_left--;
		}
	}

	@Override
	public void fruitFallOut(FruitDrawable fruit)
	{
		if(fruit.isBomb() || fruit.touched)
		{
			super.fruitFallOut(fruit);
			return;
		}
		_inAir--;
		_missed++;
	}

	/** The task display stands where classic shows its lives. */
	@Override
	protected void drawLife(GLPerspective p)
	{
		_task.drawing(p);
	}

	@Override
	protected void updateGameoverTip(GameContext context, int gameoverMessage)
	{
		super.updateGameoverTip(context, MESSAGE_GAMEOVER);
	}
}
