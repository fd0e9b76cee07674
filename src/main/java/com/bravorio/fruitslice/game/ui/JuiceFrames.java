package com.bravorio.fruitslice.game.ui;

import com.bravorio.fruitslice.fruit.GLTextures;
import com.bravorio.fruitslice.fruit.GameContext;
import com.bravorio.fruitslice.game.model.ISprite;
import com.bravorio.fruitslice.game.ui.frames.Frames;
import com.bravorio.fruitslice.game.view.GLPerspective;

/**
 * Juice flying out of a sliced fruit: one step for each texture id, advanced by frameSpeed a
 * stride; the splash spreads and fades as it goes and is finished after its last step.
 */
public class JuiceFrames extends Frames implements ISprite<GameContext>
{
	public float _indexf;
	public float frameSpeed;
	public boolean finish = false;

	public JuiceFrames(GLTextures textures, int[] textureids)
	{
		super(new Frame[0]);
		setTextureids(textures, textureids);
	}

	public void setTextureids(GLTextures textures, int[] textureids)
	{
		framearr = new Frame[textureids.length];
		for(int i=0; i<textureids.length; i++)
			framearr[i] = new Frame(textures, textureids[i]);
		length = textureids.length;
	}

	@Override
	public void update(GameContext context)
	{
		if(finish) return;
		_indexf += frameSpeed * context.getStride();
		int index = Math.round(_indexf);
		if(index >= length)
		{
			finish = true;
			visiable = false;
			index = length - 1;
		}
		setIndex(index);
	}

	@Override
	public void drawing(GLPerspective context)
	{
		Frame frame = framearr[start + frameindex];
		frame.scale = 0.6f + 0.3f * _indexf;
		frame._alpha = Math.max(0f, 1f - _indexf / length);
		super.drawing(context);
	}
}
