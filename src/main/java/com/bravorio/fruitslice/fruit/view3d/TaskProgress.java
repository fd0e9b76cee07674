package com.bravorio.fruitslice.fruit.view3d;

import com.bravorio.fruitslice.fruit.GLTextures;
import com.bravorio.fruitslice.game.model3d.Texture;
import com.bravorio.fruitslice.game.ui.AbstractDrawable;
import com.bravorio.fruitslice.game.ui.Frame;
import com.bravorio.fruitslice.game.ui.PartialFrame;
import com.bravorio.fruitslice.game.view.GLPerspective;

import javax.microedition.khronos.opengles.GL10;

/**
 * A vertical time bar made of a background, a partial fill and a light overlay, drawn in that
 * order about the same origin. reset sets the total time, and setPercent turns elapsed time into a
 * fill height from start up to start plus length, reporting when the total has been passed.
 */
public class TaskProgress extends AbstractDrawable {

	private Frame progressBg;
	
	private PartialFrame progress;
	
	private Frame progressLight;

	//当前关卡最大允许时间
	private float _total;
	
	private float showHeight;
	
	private float length = 45;
	
	private float start;
	
	public TaskProgress(final GLTextures textures){
		//进度条
		showHeight = start;
		start = 2;
		final Texture tgreen = textures.getGLTexture(159);
		final Texture tred = textures.getGLTexture(161);
		final Texture tlight = textures.getGLTexture(160);
		progressBg = new Frame(tgreen);
		progressBg.aline(-0.5f,-1);
		progress = new PartialFrame(tred);
		progress.setSize(tred.width, 40);
		progress.setAline(-0.5f,-1);
		
		progressLight = new Frame(tlight);
		progressLight.aline(-0.5f,-1);
		width = tred.width;
		height = tred.height;
	}
	public void reset(final float total){
		showHeight = start;
		this._total = total;
	}
	/**
	 * 设置进度
	 * @param percent 进度
	 * @return 是否完成
	 */
	public boolean setPercent(final float percent){
		boolean result;
		// The argument is elapsed time, and _total must be non-zero. With total 45000 and elapsed
		// 22500 the fill height is 2 + 45 × 0.5 = 24.5. Any elapsed time past the total caps the
		// height at 47 and returns true.
		if(percent>_total){
			showHeight = start+length;
			result = true;
		}else{
			showHeight = start+length*percent/_total;
			result = false;
		}	
		return result;
	}

	@Override
	public void drawing(final GLPerspective context) {
		//进度条
		final GL10 gl = context.gl;
		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0);
		progressBg.drawing(context);
		// The fill is resized to the current height on every draw, so only showHeight needs
		// updating between frames.
		progress.setSize(width, showHeight);
		progress.drawing(context);
		progressLight.drawing(context);
		gl.glPopMatrix();
	}
}
