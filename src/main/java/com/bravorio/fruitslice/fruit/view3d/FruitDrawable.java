/*
 * update moves the fruit in steps: x by vx, then vy by the acceleration, then y by the new vy, and
 * it turns the angle by the spin. The whole frame and the two half frames are all drawn at the
 * fruit's y and angle. drawing switches from the whole frame to the halves once touched.
 */
package com.bravorio.fruitslice.fruit.view3d;

import com.bravorio.fruitslice.fruit.GLTextures;
import com.bravorio.fruitslice.game.model3d.Texture;
import com.bravorio.fruitslice.game.ui.AbstractDrawable;
import com.bravorio.fruitslice.game.ui.Frame;
import com.bravorio.fruitslice.game.view.GLPerspective;

/**
 * A thrown fruit or bomb: it flies with velocity (vx, vy), pulled down by its acceleration (per
 * stride), and spins. Once touched (sliced) its two halves drift apart. extraSound is the stream
 * of its fuse while it burns.
 */
public class FruitDrawable extends AbstractDrawable
{
	public final FruitModel fruitmodel;
	public int extraSound = 0;
	public boolean touched = false;
	public float vx;
	public float vy;
	public final float radius;
	private float _acclerate;
	private float _degree;
	private float _spin;
	private float _split = 0;
	private final Frame _whole;
	private final Frame[] _halves = new Frame[2];

	public FruitDrawable(GLTextures textures, FruitModel model, float x, float y, float vx, float vy, float acclerate, float spin)
	{
		fruitmodel = model;
		Texture texture = textures.getGLTexture(model.texture);
		_whole = new Frame(texture);
		for(int i=0; i<2; i++)
		{
			// Each half is half the texture wide; clip(i, 2) gives each its own piece.
			_halves[i] = new Frame(texture, texture.width / 2, texture.height);
			_halves[i].clip(i, 2);
		}
		// Half the texture width, used by the blade's hit test and by FruitLayer's fall-out check.
		radius = texture.width / 2;
		setPosition(x, y);
		this.vx = vx;
		this.vy = vy;
		_acclerate = acclerate;
		_spin = spin;
	}

	public void setAcclerate(float acclerate)
	{
		_acclerate = acclerate;
	}

	public boolean isBomb()
	{
		return fruitmodel.isBomb();
	}

	public float getX() { return x; }

	public float getY() { return y; }

	public void update(float stride)
	{
		x += vx * stride;
		// Velocity changes before y, so y uses the new vy. With vy 10, acceleration -0.8 and
		// stride 1, vy becomes 9.2 and y rises 9.2.
		vy += _acclerate * stride;
		y += vy * stride;
		_degree += _spin * stride;
		if(touched)
			_split += 2f * stride;
	}

	@Override
	public void drawing(GLPerspective context)
	{
		if(!touched)
		{
			draw(_whole, x, context);
			return;
		}
		// The halves centre a quarter width either side of x, as they sit in the whole fruit;
		// _split then pushes them apart.
		float quarter = radius / 2;
		draw(_halves[0], x - quarter - _split, context);
		draw(_halves[1], x + quarter + _split, context);
	}

	private void draw(Frame frame, float x, GLPerspective context)
	{
		frame.setPosition(x, y);
		frame.degree = _degree;
		frame.drawing(context);
	}
}
