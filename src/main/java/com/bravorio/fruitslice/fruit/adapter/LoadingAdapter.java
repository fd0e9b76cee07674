/*
 * Shows a loading screen until the activity reports that its GL loading is done, then asks the
 * callback to switch from this adapter to the one set as next. onGLCreate must run before drawing:
 * it uploads one texture per TEXTURES entry into _textureid, in the same order as _frames, and
 * sets a flag so the first drawn frame resets the animation clock. Each onDrawFrame advances a
 * time-based animation index, draws the background, logo, circle image and one of four cycling
 * frames, then polls loadingGL(). onStop(GL10) deletes the textures that onGLCreate made.
 */
package com.bravorio.fruitslice.fruit.adapter;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.bravorio.fruitslice.fruit.GameActivity;
import com.bravorio.fruitslice.game.GameSettings;
import com.bravorio.fruitslice.game.model3d.Texture;
import com.bravorio.fruitslice.game.ui.LoadingFrame;
import com.bravorio.fruitslice.game.view.GLPerspective;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class LoadingAdapter extends AdapterWrapper
{
	/**
	 * Indices into TEXTURES and _frames: entries 0 to FRAME_ANIMA-1 are the cycling frames,
	 * followed by the circle, background and logo at 4, 5 and 6.
	 */
	private static final int FRAME_ANIMA = 4;
	private static final int FRAME_CIRCLE = 4;
	private static final int FRAME_BG = FRAME_CIRCLE + 1;
	private static final int FRAME_LOGO = FRAME_BG + 1;
	
	private static Texture[] TEXTURES = 
	{
		new Texture("loading/loading_0.png", 227.3331f, 60.666603f, 341.33298f, 85.333244f),
		new Texture("loading/loading_1.png", 227.3331f, 60.666603f, 341.33298f, 85.333244f),
		new Texture("loading/loading_2.png", 227.3331f, 60.666603f, 341.33298f, 85.333244f),
		new Texture("loading/loading_3.png", 227.3331f, 60.666603f, 341.33298f, 85.333244f),
		new Texture("loading/loading_c.png", 60.666603f, 60.666603f, 85.333244f, 85.333244f),
		new Texture("imgs_480_320/game_background.jpeg", 480f, 320f, 512f, 512f),
		new Texture("imgs_480_320/logo.png", 252f, 150f, 256f, 256f),
	};
	
	private LoadingFrame[] _frames;	
	private int[] _textureid;
	private boolean _firstdraw;
	private float _degree = 0f;
	private float _indexf = 0;
	private long _lastnano = 0;
	
	public LoadingAdapter(GameActivity activity)
	{
		// The activity is also passed as the callback, so the activity receives finishLoading.
		super(activity, 78, activity);
		_activity = activity;
		_textureid = new int[TEXTURES.length];
		_frames = new LoadingFrame[TEXTURES.length];
		for(int i=0; i<TEXTURES.length; i++)
		{
			_frames[i] = new LoadingFrame(TEXTURES[i]);
		}
		_frames[FRAME_LOGO].setPosition(0, 40);
		
		// The background (FRAME_BG) is scaled to the screen height, keeping its aspect,
		// and never made narrower than the screen. For example, 480x320 on an 800x480 screen gives
		// 480*(480/320)=720, which is then widened to 800; its height is the screen's, 480.
		float bgwidth = TEXTURES[FRAME_BG].width * (GameSettings.screenHeight/TEXTURES[FRAME_BG].height);
		if(bgwidth < GameSettings.screenWidth)
		{
			bgwidth = GameSettings.screenWidth;
		}
		_frames[FRAME_BG].setSize(bgwidth, GameSettings.screenHeight);
		_frames[FRAME_BG].update();
		_frames[FRAME_BG].alineCenter();
		// Centres the circle, a 5-unit gap and the first cycling frame as one row around x=0. With
		// widths 60 and 220, left starts at -142.5, the circle's x becomes -112.5 and the cycling
		// frames are placed at -77.5.
		float left = -(_frames[FRAME_CIRCLE].getWidth()+5+_frames[0].getWidth())/2f;
		left += _frames[FRAME_CIRCLE].getWidth()/2f;
		_frames[FRAME_CIRCLE].x = left;
		left += _frames[FRAME_CIRCLE].getWidth()/2f + 5;
		for(int i=0; i<FRAME_ANIMA; i++)
		{
			_frames[i].setPosition(left, 0);
			_frames[i].aline(0, -0.5f);
		}
	}
	
	/**
	 * Decodes an asset through an 8 KB buffer; any exception is printed and the method returns
	 * null.
	 */
	private Bitmap loadBitmap(AssetManager asset, String name)
	{
		Bitmap bitmap = null;
		try
		{
			InputStream is = asset.open(name);
			BufferedInputStream in = new BufferedInputStream(is, 8 * 1024);
			bitmap = BitmapFactory.decodeStream(in);
			is.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public void onGLCreate(GL10 gl, Resources res)
	{
		Bitmap bitmap;
		AssetManager asset = res.getAssets();
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		// One texture name is made per TEXTURES entry, so _textureid[i] matches _frames[i] in
		// onDrawFrame.
		gl.glGenTextures(TEXTURES.length, _textureid, 0);
		for(int i=0; i<TEXTURES.length; i++)
		{
			bitmap = loadBitmap(asset, TEXTURES[i].name);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, _textureid[i]);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			// An asset that could not be loaded leaves its texture empty.
			if(bitmap != null)
			{
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
				bitmap.recycle();
			}
		}
		
		// Reads and discards the GL error flag left by the uploads.
		gl.glGetError();
		_indexf = 0f;
		// The next updateFrameIndex restarts timing from that frame, so time spent loading does
		// not jump the animation forward.
		_firstdraw = true;
	}
	
	@Override
	public void onDrawFrame(GLPerspective gl)
	{
		updateFrameIndex();
		
		_frames[FRAME_BG].drawing(gl.gl, _textureid[FRAME_BG]);
		_frames[FRAME_LOGO].drawing(gl.gl, _textureid[FRAME_LOGO]);
		
		GL10 gl10 = gl.gl;
		// The translate moves only the circle and cycling frame 80 units down; the pop restores
		// the matrix for later drawing.
		gl10.glPushMatrix();
		gl10.glTranslatef(0, -80, 0);
		_frames[FRAME_CIRCLE].drawing(gl.gl, _textureid[FRAME_CIRCLE]);
		
		// The float index is rounded, kept non-negative and wrapped over the four frames: 5.6
		// rounds to 6, and 6 % 4 draws frame 2.
		int dindex = Math.round(_indexf);
		if(dindex < 0) dindex = 0;
		dindex = dindex % FRAME_ANIMA;
		_frames[dindex].drawing(gl.gl, _textureid[dindex]);
		
		gl10.glPopMatrix();
		
		// This is checked on every drawn frame, and finishLoading is called on each frame where
		// loadingGL() returns true.
		if(_activity.loadingGL())
		{
			_callback.finishLoading(this, _next);
		}
	}
	
	public void updateFrameIndex()
	{
		if(_firstdraw)
		{
			_indexf = 0f;
			_degree = 0f;
			_lastnano = System.nanoTime();
			_firstdraw = false;
		}
		else
		{
			// Elapsed nanoseconds are scaled per 50 ms: the index gains 0.15 and the angle 15
			// degrees. A 100 ms gap adds 0.3 and 30, so one pass through the four frames takes
			// about 1.33 s.
			long pass = System.nanoTime() - _lastnano;
			_indexf += (pass/50000000f)*0.15f;
			_degree += (pass/50000000f)*15f;
			_lastnano += pass;
		}
	}
	
	/**
	 * Releases the textures generated in onGLCreate; this is a separate overload, not the
	 * no-argument onStop.
	 */
	public void onStop(GL10 gl)
	{
		gl.glDeleteTextures(TEXTURES.length, _textureid, 0);
	}
}
