/*
 * Replacement for the game engine library's pooled item (stubs/), which no registry serves: an
 * item that a pool hands out again after it was recycled.
 */
package org.anddev.andengine.util.pool;

public abstract class PoolItem {
    /** Called when the item goes back to its pool, so it can clear its state. */
    protected abstract void onRecycle();
}
