/*
 * Layer that draws one background frame built from texture 123, sized to the screen height and at
 * least the screen width; reset and update do nothing.
 */
package com.bravorio.fruitslice.fruit.layer;

import com.bravorio.fruitslice.fruit.GameContext;
import com.bravorio.fruitslice.game.GameSettings;
import com.bravorio.fruitslice.game.model3d.Texture;
import com.bravorio.fruitslice.game.ui.Frame;
import com.bravorio.fruitslice.game.view.GLPerspective;
import com.bravorio.fruitslice.game.view.Layer;

public class BackgroundLayer extends Layer
{
	private Frame bgFrame = null;
	
	public BackgroundLayer(GameContext igame)
	{
		super(igame);
		Texture texture = _context.textures.getGLTexture(123);
		// Width keeps the texture's aspect at screen height. For example, 512x320 on an 800x480
		// screen gives 512*1.5=768, which is raised to 800.
		float width = texture.width * (GameSettings.screenHeight/texture.height);
		if(width < GameSettings.screenWidth)
			width = GameSettings.screenWidth;
		bgFrame = new Frame(texture, width, GameSettings.screenHeight);
	}
	
	@Override
	public void reset() 
	{
		
	}

	@Override
	public void onDrawFrame(GLPerspective gl) 
	{
		bgFrame.drawing(gl);
	}

	@Override
	public void update(GameContext gameContext) 
	{
		
	}
		
}
