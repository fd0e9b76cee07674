/*
 * Keeps two NumberFrames counters, the score and the best score. setScore and setBestScore only
 * change their numbers. beat arms a countdown that update lowers by each stride and that
 * onDrawFrame turns into a scale of the score about its own anchor.
 */
package com.bravorio.fruitslice.fruit.layer;

import com.bravorio.fruitslice.fruit.GameConstant;
import com.bravorio.fruitslice.fruit.GameContext;
import com.bravorio.fruitslice.game.ui.frames.NumberFrames;
import com.bravorio.fruitslice.game.view.GLPerspective;
import com.bravorio.fruitslice.game.view.Layer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The score at the top left with the best score under it. A beat makes the score swell for BEAT
 * strides.
 */
public class ScoreLayer extends Layer
{
	private static final float BEAT = 4f;
	private final NumberFrames _score;
	private final NumberFrames _best;
	private float _beat = 0;

	public ScoreLayer(GameContext context)
	{
		super(context);
		// In centre-origin coordinates this is 10 units in from the left edge and 8 down from the
		// top.
		float left = -GameConstant.screenWidth / 2 + 10, top = GameConstant.screenHeight / 2 - 8;
		_score = new NumberFrames(_textures.getGLTexture(131), -2, 8);
		_score.setAline(0, -1);
		_score.setPosition(left, top);
		_best = new NumberFrames(_textures.getGLTexture(132), -1, 8);
		_best.setAline(0, -1);
		// The best score sits one score height plus a 4-unit gap below the score.
		_best.setPosition(left, top - _score.getHeight() - 4);
		setScore(0);
		setBestScore(0);
	}

	public void setScore(int score)
	{
		_score.setNumber(score);
	}

	public void setBestScore(int score)
	{
		_best.setNumber(score);
	}

	public void beat()
	{
		_beat = BEAT;
	}

	@Override
	public void reset()
	{
		_beat = 0;
	}

	@Override
	public void update(GameContext gameContext)
	{
		// _beat can end a little below zero; onDrawFrame clamps it with Math.max.
		if(_beat > 0)
			_beat -= gameContext.getStride();
	}

	@Override
	public void onDrawFrame(GLPerspective gl)
	{
		GL10 gl10 = gl.gl;
		// Right after beat, _beat is 4 and the scale is 1.32; it falls linearly to 1 as _beat
		// reaches 0.
		float swell = 1f + 0.08f * Math.max(0f, _beat);
		gl10.glPushMatrix();
		// Moving to the score's position, scaling and moving back makes the swell grow around the
		// score, not around the screen origin; push and pop keep it off _best.
		gl10.glTranslatef(_score.x, _score.y, 0);
		gl10.glScalef(swell, swell, 1);
		gl10.glTranslatef(-_score.x, -_score.y, 0);
		_score.drawing(gl);
		gl10.glPopMatrix();
		_best.drawing(gl);
	}
}
