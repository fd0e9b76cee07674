/*
 * Shared base for fruit-slicing game modes. It takes layers, shooter and a timer from the
 * GameContext, resets them in onStart, draws the layers each frame and turns slices and combos
 * into score. Protected helpers let subclass updateModel code raise launch acceleration over play
 * time and run the game-over popup until it sends a finish message. Touch callbacks watch the
 * top-left corner for a press and release, which sends message 8.
 */
package com.bravorio.fruitslice.fruit;

import android.view.MotionEvent;

import com.bravorio.fruitslice.fruit.layer.BackgroundLayer;
import com.bravorio.fruitslice.fruit.layer.EffectLayer;
import com.bravorio.fruitslice.fruit.layer.FruitLayer;
import com.bravorio.fruitslice.fruit.layer.ScoreLayer;
import com.bravorio.fruitslice.fruit.layer.SputteringLayer;
import com.bravorio.fruitslice.fruit.layer.TouchLayer;
import com.bravorio.fruitslice.fruit.layer.TouchPoint;
import com.bravorio.fruitslice.fruit.shooter.Shooter;
import com.bravorio.fruitslice.fruit.view3d.FruitDrawable;
import com.bravorio.fruitslice.game.IGameAdapter;
import com.bravorio.fruitslice.game.model.Timer;
import com.bravorio.fruitslice.game.ui.ScaleFrame;
import com.bravorio.fruitslice.game.view.GLPerspective;

import java.util.Random;

public abstract class AbstractGameAdapter extends IGameAdapter implements FruitLayer.FruitListener, TouchLayer.FruitTouchListener {

    public static final int STATUS_FINISH = 5;
    public static final int STATUS_GAMING = 0;
    public static final int STATUS_HIDEMASK = 3;
    public static final int STATUS_MAX = 6;
    public static final int STATUS_SHOWGAMEOVER = 4;
    public static final int STATUS_SHOWLASER = 1;
    public static final int STATUS_SHOWMASK = 2;
    /**
     * Parallel arrays: once the timer passes accCheckList[i], accList[i] becomes the gun
     * acceleration, growing more negative at later points.
     */
    protected static long[] accCheckList = {37500, 75000 , 150000, 225000, 300000 , 375000 , 450000};
    protected static float[] accList = {-0.9F, -1, -1.10F, -1.2F , -1.3F, -1.4F ,- 1.5F};
    private int pauseClickCount;
    /**
     * The view is centred on the origin, so these mark the top-left corner; with width 800, x must
     * be below -350. Set once from the screen size at construction.
     */
    private float _buttonRigth = -GameConstant.screenWidth/2f+50;
    private float _buttonTop =  -GameConstant.screenHeight/2f+50;
    protected BackgroundLayer background = null;
    protected EffectLayer effectLayer = null;
    protected FruitLayer fruitlayer = null;
    protected ScaleFrame gameoverTip = null;
    protected int highScore = 0;
    protected float maxWaiting = 70F;
    protected float minWaiting = 50F;
    protected long nextAccTime = 0L;
    protected Random random = new Random();
    protected int score = 0;
    protected ScoreLayer scoreLayer = null;
    protected Shooter shooter = null;
    protected SputteringLayer sputterlayer = null;
    protected int status = STATUS_GAMING;
    protected Timer timer = null;
    protected TouchLayer touchLayer = null;
    protected float waited = 0.0F;

    public AbstractGameAdapter(GameContext context, int mode) {
        super(context, mode);
        background = context.background;
        sputterlayer = context.sputterlayer;
        fruitlayer = context.fruitlayer;
        effectLayer = context.effectLayer;
        touchLayer = context.touchLayer;
        scoreLayer = context.scoreLayer;
        shooter = context.shooter;
        score = 0;
        waited = 0.0F;
        gameoverTip = new ScaleFrame(context.textures.getGLTexture(163), GameConstant.POPUP_CURVE, 1.0F);
        timer = context.createTimer();
    }

    /**
     * Advances the popup by stride times speed per frame and takes its scale from
     * scaleArray[(int)(frameIndex - 1)]; frame 3 with stride 1 and speed 0.5 becomes 3.5 and uses
     * index 2. After the last frame it accumulates waiting time and finishes once maxWaiting
     * passes, or after minWaiting if no fruit is showing.
     */
    protected void updateGameoverTip(GameContext context, int gameoverMessage) {
        float num = gameoverTip.frameIndex + context.getStride() * gameoverTip.speed;
        if (num > gameoverTip.length) {
            if (waited >= maxWaiting) {
                status = STATUS_FINISH;
                _context.sendMessage(gameoverMessage);
            } else if (waited >= minWaiting && fruitlayer.getFruitsShowing() == 0) {
                status = STATUS_FINISH;
                _context.sendMessage(gameoverMessage);
            }
            waited += context.getStride();
            return;
        } else {
            gameoverTip.frameIndex = num;
            gameoverTip.scale = gameoverTip.scaleArray[(int) (num - 1.0F)];
            return;
        }
    }

    public int getScore() {
        return score;
    }

    public void setScore(int i) {
        score = i;
    }

    @Override
	public void doFindCombo(int combo, float x, float y) {
        if (combo > 3) {
            effectLayer.addCombo(x, y, 153, 30f);
            scoreGains(10);
        } else if (combo > 2) {
            effectLayer.addCombo(x, y, 120, 24f);
            scoreGains(5);
        }
    }

    @Override
	public void doFruitTouch(FruitDrawable fruit, TouchPoint tp) {
        scoreGains(fruit.fruitmodel.score);
        scoreLayer.setScore(score);
        sputterlayer.addSputter(fruit, tp);
        effectLayer.addSlice(fruit, tp);
        fruit.setAcclerate(-2.2F);
    }

    @Override
	public boolean isSkipTouch(FruitDrawable fruit) {
        return false;
    }

    // Touches in the top-left corner count towards opening the pause screen
    @Override
	public void touched(float x, float y, int touchFlag) {
    	// A down inside the corner adds 10; an up or cancel still inside adds 1, reaching 11 and
    	// sending message 8. A touch that misses the corner falls through to the move case, which
    	// resets an armed count to 0 when outside. Past 10, touches are ignored until onStart or
    	// onResume resets the count.
    	if(pauseClickCount <=10){
    		switch (touchFlag) {
        	case MotionEvent.ACTION_DOWN:
        		if(x < _buttonRigth && y < _buttonTop){
        			pauseClickCount+=10;
        			break;
        		}
    		case MotionEvent.ACTION_UP:
        	case MotionEvent.ACTION_CANCEL:
        		if(pauseClickCount > 9 && x < _buttonRigth && y < _buttonTop){
        			pauseClickCount++;
        			break;
        		}
        	case MotionEvent.ACTION_MOVE:
        		if(pauseClickCount > 9 && ( x > _buttonRigth || y > _buttonTop)){
        			pauseClickCount = 0;
        		}
        		break;
        	default:
        		break;
    		}
    		if(pauseClickCount> 10){
    			_context.sendMessage(8);
    		}
    	}
    }

    protected void scoreGains(int addScore) {
        score += addScore;
        scoreLayer.beat();
    }


    public int getHighScore() {
        return highScore;
    }

    public void setHighScore(int highScore) {
        this.highScore = highScore;
    }

    @Override
    public void onStart() {
        pauseClickCount = 0;
    	touchLayer.disableTouch = false;
        touchLayer.disableNewTouch = false;
        fruitlayer.setListener(this);
        touchLayer.setListener(this);
        clearCombo();
        gameoverTip.reset();
        float _screenTop = GameConstant.screenHeight / 2;
        shooter.updateGuns(-0.8F, _screenTop - 150F, _screenTop - 20F, 300F, 0.25F * GameConstant.screenWidth);
        shooter.setAcclerate(-0.8F);
        shooter.screenTop = _screenTop;
        shooter.clearShoorter();
        score = 0;
        scoreLayer.setScore(score);
        scoreLayer.setBestScore(highScore);
        waited = 0.0F;
        status = STATUS_GAMING;
        timer.recount();
        updateGunAcclerate(-0.8F);
        nextAccTime = 0L;
    }

    @Override
    public void onResume() {
        super.onResume();
        touchLayer.setListener(this);
        fruitlayer.setListener(this);
        pauseClickCount = 0;
    }

    @Override
    public void onStop() {
        waited = 0.0F;
        fruitlayer.wipeFruit();
    }

    @Override
    public void onDrawFrame(GLPerspective perspective) {
        background.onDrawFrame(perspective);
        sputterlayer.onDrawFrame(perspective);
        fruitlayer.onDrawFrame(perspective);
        effectLayer.onDrawFrame(perspective);
        touchLayer.onDrawFrame(perspective);
        scoreLayer.onDrawFrame(perspective);
    }

    // Raises the gun acceleration as play time passes the check points
    protected void updateAcclerate(GameContext context) {

        // The scan runs from the last check point down and applies the first passed: at 80000 that
        // is index 1, acceleration -1, with nextAccTime becoming 150000. Past the last point
        // nextAccTime becomes Long.MAX_VALUE, ending changes; below 37500 nothing is applied.
        long timePass = timer.getTimePass();
        if(timePass <= nextAccTime) return;

        int len = accCheckList.length - 1;
        for(int i = len; i >= 0; i--) {
            if(timePass > accCheckList[i]) {
                updateGunAcclerate(accList[i]);
                if(i == len) {
                    nextAccTime = Long.MAX_VALUE;
                    return;
                }
                nextAccTime = accCheckList[i + 1];
                return;
            }
        }
    }

    /**
     * Keeps the other gun arguments as in onStart, changing only the acceleration.
     */
    protected void updateGunAcclerate(float accleration) {
        float _screenTop = GameConstant.screenHeight / 2;
        shooter.updateGuns(accleration, _screenTop - 150F, _screenTop - 20F, 300F, 0.25F * GameConstant.screenWidth);
        shooter.setAcclerate(accleration);
    }

    @Override
    public abstract void updateModel(GameContext context);

}
