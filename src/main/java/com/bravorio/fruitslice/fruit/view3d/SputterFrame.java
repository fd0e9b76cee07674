/*
 * A textured sprite that stays fully visible for a set time and then fades out. Each drawing call
 * runs update, which counts lasting down, switches from STATUS_FIX to STATUS_FADING when it runs
 * out, and sets finish once alpha falls to zero or below. Drawing applies the current alpha as the
 * colour and restores white afterwards.
 */
package com.bravorio.fruitslice.fruit.view3d;

import com.bravorio.fruitslice.fruit.GLTextures;
import com.bravorio.fruitslice.fruit.GameContext;
import com.bravorio.fruitslice.game.model.ISprite;
import com.bravorio.fruitslice.game.model3d.Texture;
import com.bravorio.fruitslice.game.ui.Frame;
import com.bravorio.fruitslice.game.view.GLPerspective;

import javax.microedition.khronos.opengles.GL10;

public class SputterFrame extends Frame implements ISprite<GameContext> {

	private static final long serialVersionUID = -586339651119088450L;
	
	public float fadespeed = 0;
	public float lasting = 0;
	public int status;
	
	public static final int STATUS_FIX = 0;
	public static final int STATUS_FADING = 1;
	public static final int STATUS_NONE = 2;
	
	public SputterFrame(final Texture texture) {
		super(texture);
		status = STATUS_FIX;
	}

	public SputterFrame(final GLTextures textures,final int tid) {
		super(textures,tid);
		status = STATUS_FIX;
	}
	/**
	 * 绘制
	 * @param context 画布上下文
	 */
	@Override
	public void drawing(final GLPerspective context){
		// This calls the no-argument update, not the GameContext overload declared below.
		update();
		final GL10 gl = context.gl;
		context.bindTexture(this._texture);
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		if(degree!=0){
			gl.glRotatef(degree, 0, 0, 1);
		}
		if(scale!=1){
			gl.glScalef(scale, scale, scale);
		}
		gl.glTranslatef(offsetx, offsety,0);
		float alpha = _alpha;
		// Alpha is applied to all four colour channels. The colour is reset to white after drawing
		// so that later draws are not tinted.
		if(alpha!=1){
			gl.glColor4f(alpha, alpha, alpha, alpha);
		}
		
		gl.glTexCoordPointer( 2, GL10.GL_FLOAT, 0, this.textureBuffer );
		gl.glVertexPointer( 3, GL10.GL_FLOAT, 0, this.verticesBuffer );
		gl.glDrawElements( GL10.GL_TRIANGLES, this.indicesBuffer.capacity(), GL10.GL_UNSIGNED_SHORT, this.indicesBuffer );
		if(alpha!=1){
			gl.glColor4f(1f, 1f, 1f, 1f);
		}
		gl.glPopMatrix();
	}

	/*
	 * (non-Javadoc)
	 * @see com.bravorio.fruitslice.game.model.ISprite#update(java.lang.Object)
	 */
	@Override
	public void update(final GameContext context) {
		final float stride = context.getStride();
		float alpha;
		switch(status){
		case STATUS_FIX:
			// lasting drops by stride on each call. With lasting 30 and stride 16 it reaches -2 on
			// the second call, and fading starts in that same call.
			lasting -= stride;
			if(lasting<=0){
				status = STATUS_FADING;
				// Alpha only falls when fadespeed is negative; a zero or positive fadespeed never
				// reaches the finish branch.
				alpha = _alpha + fadespeed*stride;
				lasting = 0; 
				if(alpha<=0){
					finish = true;
					_alpha = 0;
					return;
				}
				_alpha = alpha;
			}
			break;
		case STATUS_FADING:
			alpha = _alpha + fadespeed*stride;
			if(alpha<=0){
				finish = true;
				status = STATUS_NONE;
				_alpha = 0;
				return;
			}
			_alpha = alpha;
			break;
		}
	}
}
