package com.bravorio.fruitslice.game.ui;

import com.bravorio.fruitslice.fruit.GLTextures;
import com.bravorio.fruitslice.game.model3d.Texture;
import com.bravorio.fruitslice.game.view.GLPerspective;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured quad at (x, y, z), turned by degree, scaled by scale, with alpha (colours are
 * premultiplied). The alignment places the quad against its position: aline(0, 0) puts its
 * bottom-left corner there, aline(-1, -1) its top-right, aline(-0.5, -0.5) its centre.
 */
public class Frame extends AbstractDrawable
{
	public float z;
	public float degree;
	public float scale = 1;
	public float offsetx;
	public float offsety;
	public float _alpha = 1;
	public Texture _texture;
	public FloatBuffer textureBuffer;
	public FloatBuffer verticesBuffer;
	public ShortBuffer indicesBuffer;
	public boolean finish = false;
	public boolean visiable = true;

	private float _alinex = -0.5f;
	private float _aliney = -0.5f;
	private float _u0 = 0;
	private float _u1 = 1;
	private boolean _dirty = true;

	public Frame(Texture texture)
	{
		this(texture, texture.width, texture.height);
	}

	public Frame(GLTextures textures, int id)
	{
		this(textures.getGLTexture(id));
	}

	public Frame(Texture texture, float width, float height)
	{
		_texture = texture;
		this.width = width;
		this.height = height;
		ByteBuffer indices = ByteBuffer.allocateDirect(12).order(ByteOrder.nativeOrder());
		indicesBuffer = indices.asShortBuffer().put(new short[]{0, 1, 2, 0, 2, 3});
		indicesBuffer.position(0);
		update();
	}

	public static FloatBuffer floats(float... values)
	{
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	/** Shows another texture at that texture's size. */
	public void resetTexture(Texture texture)
	{
		_texture = texture;
		setSize(texture.width, texture.height);
	}

	/** Takes effect on the next update or drawing. */
	public void setSize(float width, float height)
	{
		this.width = width;
		this.height = height;
		_dirty = true;
	}

	/** Shows only cell index of a texture made of cells side by side. */
	public void clip(int index, int cells)
	{
		_u0 = index / (float) cells;
		_u1 = (index + 1) / (float) cells;
		_dirty = true;
	}

	public void aline(float alinex, float aliney)
	{
		_alinex = alinex;
		_aliney = aliney;
		offsetx = (alinex + 0.5f) * width;
		offsety = (aliney + 0.5f) * height;
	}

	public void alineCenter()
	{
		aline(-0.5f, -0.5f);
	}

	/** Rebuilds the quad after a change of size or texture. */
	public void update()
	{
		if(!_dirty) return;
		_dirty = false;
		float w = width / 2, h = height / 2;
		float u = _texture.width / _texture.texWidth, v = _texture.height / _texture.texHeight;
		verticesBuffer = floats(-w, -h, 0, w, -h, 0, w, h, 0, -w, h, 0);
		textureBuffer = floats(_u0 * u, v, _u1 * u, v, _u1 * u, 0, _u0 * u, 0);
		aline(_alinex, _aliney);
	}

	@Override
	public void drawing(GLPerspective context)
	{
		if(!visiable) return;
		context.bindTexture(_texture);
		draw(context.gl);
	}

	/** Draws with the texture already bound. */
	protected void draw(GL10 gl)
	{
		update();
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		if(degree != 0)
			gl.glRotatef(degree, 0, 0, 1);
		if(scale != 1)
			gl.glScalef(scale, scale, scale);
		gl.glTranslatef(offsetx, offsety, 0);
		if(_alpha != 1)
			gl.glColor4f(_alpha, _alpha, _alpha, _alpha);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, indicesBuffer.capacity(), GL10.GL_UNSIGNED_SHORT, indicesBuffer);
		if(_alpha != 1)
			gl.glColor4f(1f, 1f, 1f, 1f);
		gl.glPopMatrix();
	}
}
