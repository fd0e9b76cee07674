/*
 * Draws one step of a frame sequence in which each step picks its texture from a mapping array and
 * its own x/y scale pair. This lets a small set of frames be replayed in any order, with a
 * different size at each step.
 */
package com.bravorio.fruitslice.fruit.view3d;

import com.bravorio.fruitslice.game.ui.Frame;
import com.bravorio.fruitslice.game.ui.frames.Frames;
import com.bravorio.fruitslice.game.view.GLPerspective;

import javax.microedition.khronos.opengles.GL10;

public class MappingFrames extends Frames {

	private static final long serialVersionUID = 8111655019096194937L;

	public float _indexf;
	
	public float frameSpeed;
	
	public boolean finish = false;
	
	protected int[] frameMapping = null;
	
	protected float[] scaleArray = null;
	
	public MappingFrames(final Frame[] textures,final int[] mapping,final float[] scale){
		super(textures);
		this.frameMapping = mapping;
		this.scaleArray = scale;
		// The sequence length comes from the mapping, not from the texture count, so scale must
		// hold two floats for each mapping entry.
		this.length = mapping.length;
	}
	
	@Override
	public void drawing(final GLPerspective context) {
		final GL10 gl = context.gl;
		int index = start + frameindex;
		final Frame load = this.framearr[frameMapping[index]];
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		if(degree!=0){
			gl.glRotatef(degree, 0, 0, 1);
		}
		float scalef = scale;
		// Each step owns two scale entries: step 3 reads scaleArray[6] and scaleArray[7]. The
		// shared scale multiplies both, and it alone sets z.
		index *=2;
		gl.glScalef(scaleArray[index]*scalef,scaleArray[index+1]*scalef, scalef);
		load.drawing(context);
		gl.glPopMatrix();
	}
	
}
