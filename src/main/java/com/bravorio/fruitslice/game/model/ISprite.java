/*
 * Something advanced once per update with a context of type T.
 */
package com.bravorio.fruitslice.game.model;

public interface ISprite<T>
{
	void update(T context);
}
