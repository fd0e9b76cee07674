/*
 * A pooled holder for a sound stream id and an availability flag; onRecycle resets both.
 */
package com.bravorio.fruitslice.fruit.view3d;

import org.anddev.andengine.util.pool.PoolItem;

public class SoundKeeper extends PoolItem{

	public boolean avaiable = true;
	
	@Override
	public void onRecycle() {
		streamid = 0;
		avaiable = true;
	}

	int streamid = 0;
	
}
