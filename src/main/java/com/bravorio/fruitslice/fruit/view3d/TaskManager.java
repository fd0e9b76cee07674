/*
 * Runs a staged task mode and draws its status panel: a time bar, a stage label with its number,
 * and a task progress row. A Stage holds six modes, filled from the _stages table or, past its
 * end, by the game adapter. nextTask walks through a stage's modes, and when none are left it
 * fills the next stage and restarts the timer and bar. update reports gameOver once elapsed time
 * exceeds the stage's time, and getHardLevel maps the stage index to a difficulty.
 */
package com.bravorio.fruitslice.fruit.view3d;

import com.bravorio.fruitslice.fruit.GLTextures;
import com.bravorio.fruitslice.fruit.GameContext;
import com.bravorio.fruitslice.fruit.TaskGameAdapter;
import com.bravorio.fruitslice.fruit.TaskSelector;
import com.bravorio.fruitslice.game.model.Timer;
import com.bravorio.fruitslice.game.model3d.Texture;
import com.bravorio.fruitslice.game.ui.AbstractDrawable;
import com.bravorio.fruitslice.game.ui.Frame;
import com.bravorio.fruitslice.game.ui.TaskProgressFrame;
import com.bravorio.fruitslice.game.ui.frames.NumberFrames;
import com.bravorio.fruitslice.game.view.GLPerspective;

import javax.microedition.khronos.opengles.GL10;

public class TaskManager extends AbstractDrawable {
	public static final int LEVEL_EASY = 0;
	public static final int LEVEL_NORMAL = 3;
	public static final int LEVEL_HARD = 6;
	public static final int LEVEL_EXT_HARD = 9;
	
	/**
	 * Stage thresholds for getHardLevel: a stage index below STAGE_ARRAY[i] gives HARD_ARRAY[i].
	 * Indexes of 9 and above give 9.
	 */
	protected static final int STAGE_ARRAY[]={1,2,3,4,5,6,7,8,9};
	protected static final int HARD_ARRAY[]={0,1,2,3,4,5,6,7,8,9};
		
	
	public class Stage{
		public TaskSelector.Mode[] _mode = new TaskSelector.Mode[6];
		private int _taskIndex;
		
		public float _time;
		public float _confuseParam;
		public int _confuse;
		
		public void resetTask(){
			_taskIndex = 0;
		}
		public boolean hasTask(){
			// There are six modes with indexes 0 to 5, so a task remains while the index is below
			// 5.
			return _taskIndex <  _mode.length-1;
		}
		public TaskSelector.Mode nextTask(){
			// The pre-increment moves past the current task before reading, so the first call
			// returns _mode[1].
			return _mode[++_taskIndex];
		}
		public TaskSelector.Mode currentTask(){
			// Reading the current task also moves the progress row to it.
			_taskProgress.setTaskIndex(_taskIndex);
			return _mode[_taskIndex];
		}
	}
	private TaskProgress _progress;
	private Timer _taskTimer;
	
	private Frame _labelStage;
	private NumberFrames _stageNumber;
	
	private Stage _currentStage = new Stage();
	
	private int _stageIndex;
	
	private TaskProgressFrame _taskProgress;
	
	public TaskManager(final GameContext game){
		
		final GLTextures textures = game.textures;
		// A shared scratch buffer of five task ids that fillTaskByModel fills before each call to
		// the adapter.
		_tempTask = new int[5];
		
		_progress = new TaskProgress(textures);
		// 60000 is only the initial total; firstStage and stageFunish replace it with the stage's
		// time.
		_progress.reset(60000);
		_progress.setPosition(_progress.getWidth()/2,0);
		_taskTimer = new Timer(game);
		
		float width = _progress.getWidth()+4;
		final Texture stagetex = textures.getGLTexture(149);
		// Labels sit half a stage texture plus 6 below the origin, to the right of the bar. The
		// task row goes under the number, a further 4 plus half a number texture lower.
		float height = -stagetex.height/2-6;
		_labelStage = new Frame(stagetex);
		_labelStage.aline(0, -0.5f);
		_labelStage.setPosition(width, height);
		final Texture numbertex = textures.getGLTexture(156);
		_stageNumber = new NumberFrames(numbertex, -2, 8);
		_stageNumber.setPrefix(10);
		_stageNumber.setAline(0, -0.5f);
		_stageNumber.setPosition(_labelStage.x+_labelStage.getWidth(), height);
		
		height-=(4+numbertex.height/2);
		width-=3;
		_taskProgress = new TaskProgressFrame(textures.getGLTexture(144), -1.5f, 6);
		_taskProgress.setAline(0, -1);
		_taskProgress.setPosition(width, height);
	}
	/**
	 * 重置定时器
	 */
	public void resetTimer(){
		_taskTimer.recount();
		_progress.setPercent(0);
	}
	/**
	 * 重置任务界面
	 */
	public void reset(){
		_stageIndex = 0;
		_currentStage.resetTask();
		_taskProgress.setTaskIndex(0);
		_stageNumber.setNumber(_stageIndex+1);
		_taskTimer.recount();
		_checkIndex = 0;
	}
	/**
	 * 下一个任务
	 * @param game 游戏选项
	 */
	public void nextTask(final TaskGameAdapter game){
		// When the stage still has modes, only the task changes. Otherwise the stage index
		// advances, the next stage is filled, and the timer, bar and number restart through
		// stageFunish.
		if(_currentStage.hasTask()){
			final TaskSelector.Mode task = _currentStage.nextTask();
			_taskProgress.setTaskIndex(_currentStage._taskIndex);
			taskFinish(game,task);
		}else{
			_stageIndex++;
			fillStage(game,_stageIndex);
			_taskProgress.setTaskIndex(0);
			stageFunish(game);
		}
	}
	/**
	 * 填充关卡
	 * @param game 游戏选项
	 * @param stages 
	 */
	public void fillStage(final TaskGameAdapter game,final int stages){
		final Stage stage = this._currentStage;
		TaskSelector.Mode[] mode;
		// Table rows have six ids, but only the first five are used. The sixth mode is always
		// TaskSelector.MODELS[4].
		if(stages<_stages.length){
			int[] stagearr = _stages[stages];
			mode = stage._mode;
			for(int i=0;i<5;++i){
				int key = stagearr[i];
				mode[i] = TaskSelector.findTask(key);
			}
			mode[5] = TaskSelector.MODELS[4];
			// The time is read by _stageIndex, not by stages, so callers set _stageIndex first, as
			// nextTask and firstStage do.
			stage._time = _time[_stageIndex];	
			stage._confuse = 0;
		}else{
			// Stages beyond the table are built by the adapter, which sets the modes, time and
			// confuse values itself.
			game.genDynamicStage(stage, stages);
		}
		// The task index restarts at 0 after filling, whichever branch ran.
		stage.resetTask();
	}
	
	@Override
	public void drawing(final GLPerspective context) {
		final GL10 gl = context.gl;
		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0);
		_progress.drawing(context);
		_labelStage.drawing(context);
		_taskProgress.drawing(context);//具体任务
		_stageNumber.drawing(context);
		gl.glPopMatrix();
	}

	protected int _checkIndex = 0;
	
	/**
	 * _checkIndex caches the last matched threshold, so the search only moves forward until reset.
	 * With _checkIndex 0 and stage index 4, the checks 4<1, 4<2, 4<3 and 4<4 all fail and 4<5
	 * passes. That stores 4 and returns HARD_ARRAY[4], which is 4.
	 */
	public int getHardLevel(){
		int stageIndex = _stageIndex;
		int index = _checkIndex;
		
		if(index>=STAGE_ARRAY.length){
			return HARD_ARRAY[HARD_ARRAY.length -1];
		}else if(stageIndex<STAGE_ARRAY[index]){
			return HARD_ARRAY[index];
		}
		
		final int maxlen = STAGE_ARRAY.length;
		for(++index;index<maxlen;++index){
			if(stageIndex<STAGE_ARRAY[index]){
				break;
			}
		}
		
		if(index>=maxlen){
			_checkIndex = STAGE_ARRAY.length;
			return HARD_ARRAY[HARD_ARRAY.length -1];
		}
		_checkIndex = index;
		return HARD_ARRAY[index];
	}
	/**
	 * 过关
	 * @param game 游戏选项
	 */
	private void stageFunish(final TaskGameAdapter game){
		//切换关卡
		_stageNumber.setNumber(_stageIndex+1);
		// The bar restarts with the new stage's time, and the stage's first task is sent with its
		// confuse settings.
		_progress.reset(_currentStage._time);
		_progress.setPercent(0);
		_taskTimer.recount();
		final TaskSelector.Mode m = _currentStage.currentTask();
		game.nextStage(_tempTask,0, TaskSelector.fillTaskByModel(_tempTask,m._mode),_currentStage._confuse, _currentStage._confuseParam,m._mode);
	}
	
	public void firstStage(final TaskGameAdapter context){
		_taskProgress.setTaskIndex(0);
		// The bar takes _time[0] directly because fillStage runs after it; the adapter receives
		// confuse 0 and parameter 0 for the first stage.
		_progress.reset(_time[0]);
		_progress.setPercent(0);
		_taskTimer.recount();
		
		_stageIndex = 0;
		fillStage(context,0);
		
		TaskSelector.Mode m = _currentStage.currentTask();
		context.firstStage(_tempTask, TaskSelector.fillTaskByModel(_tempTask, m._mode), 0, 0, m._mode);
	}
	private int[] _tempTask;
	/**
	 * 任务完成接口方法
	 * @param context 游戏选项
	 */
	private void taskFinish(final TaskGameAdapter context,TaskSelector.Mode m){
		// Fills _tempTask from the mode and passes it, along with the value fillTaskByModel
		// returns, to the adapter.
		context.nextTask(_tempTask, 0, TaskSelector.fillTaskByModel(_tempTask,m._mode), m._mode);
	}
	
	public void update(final TaskGameAdapter context){
		// setPercent receives elapsed time, not a fraction. It returns true once that time exceeds
		// the stage total, which ends the game.
		if(_progress.setPercent(_taskTimer.getTimePass())){
			//关卡结束
			context.gameOver();
		}
	}	
	//关卡记录
	private int[][] _stages = new int[][]{
			{11,11,2,2,11,11},//1预备生成
			{12,111,3,3,22,112},//2
			{22,12,111,112,22,111},//3
			{3,11,12,112,111,22},//4
			{112,112,22,111,112,4},//5
			{4,22,111,23,111,22},//6
			{12,13,111,23,1111,22},//7
			{112,112,23,1111,22,111},//8
			{111,1111,122,23,22,122},//9
			{22,23,122,1111,1111,23},//10
			};
	//单关通关时间
	private float[] _time = new float[]{45000,45000,45000,45000,45000,45000,45000,45000,45000,45000};
	public int currentStage() {
		return this._stageIndex;
	}
	public int currentTask() {
		return this._currentStage._taskIndex;
	}
}
