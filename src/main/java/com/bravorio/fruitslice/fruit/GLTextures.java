package com.bravorio.fruitslice.fruit;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.SparseArray;

import com.bravorio.fruitslice.game.model3d.Texture;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * The game's textures by id. Each is the asset textures/<id>.png, a power-of-two image with the
 * picture at its top left.
 */
public class GLTextures
{
	/** id, width, height: 1-5 fruit (5 the special one), 6 bomb, 11-15 juice, 21-25 stains. */
	private static final int[][] TABLE = {
		{1, 64, 64}, {2, 64, 64}, {3, 64, 64}, {4, 64, 64}, {5, 64, 64}, {6, 64, 64},
		{11, 64, 64}, {12, 64, 64}, {13, 64, 64}, {14, 64, 64}, {15, 64, 64},
		{21, 96, 96}, {22, 96, 96}, {23, 96, 96}, {24, 96, 96}, {25, 96, 96},
		{99, 128, 16}, {100, 128, 32}, {120, 128, 32}, {122, 32, 32}, {123, 480, 320},
		{130, 64, 32}, {131, 220, 32}, {132, 154, 20}, {144, 40, 20}, {149, 96, 32},
		{153, 128, 32}, {156, 176, 24}, {159, 16, 52}, {160, 16, 52}, {161, 16, 52}, {163, 256, 64},
	};

	private final SparseArray<Texture> _textures = new SparseArray<Texture>();
	private final AssetManager _assets;
	private int _loaded = 0;

	public GLTextures(AssetManager assets)
	{
		_assets = assets;
		for(int[] t : TABLE)
			_textures.put(t[0], new Texture("textures/" + t[0] + ".png", t[1], t[2], pot(t[1]), pot(t[2])));
	}

	private static int pot(int value)
	{
		return Integer.highestOneBit(value - 1) << 1;
	}

	public Texture getGLTexture(int id)
	{
		return _textures.get(id);
	}

	/** Loads up to count more textures; true once all are loaded. */
	public boolean load(GL10 gl, int count)
	{
		int[] name = new int[1];
		for(; count > 0 && _loaded < _textures.size(); count--, _loaded++)
		{
			Texture texture = _textures.valueAt(_loaded);
			gl.glGenTextures(1, name, 0);
			texture.id = name[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			try(InputStream in = _assets.open(texture.name))
			{
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
				bitmap.recycle();
			}
			catch(Exception e)
			{
				throw new IllegalStateException("texture " + texture.name, e);
			}
		}
		return _loaded == _textures.size();
	}

	/** A new GL surface holds none of the textures: load them all again. */
	public void reset()
	{
		_loaded = 0;
	}
}
