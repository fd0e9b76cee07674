package com.bravorio.fruitslice.game.cache;

import java.util.ArrayList;

/**
 * A list that holds at most its capacity: an add past it is dropped, so a snapshot into an array
 * of that capacity always fits.
 */
public class ListBuffer<T> extends ArrayList<T>
{
	private static final long serialVersionUID = 1L;
	private final int _capacity;

	public ListBuffer(int capacity)
	{
		super(capacity);
		_capacity = capacity;
	}

	@Override
	public boolean add(T item)
	{
		return size() < _capacity && super.add(item);
	}

	public T removeLast()
	{
		return remove(size() - 1);
	}

	/** Copies the list into array under the list's lock and returns how many were copied. */
	public static <T> int takeSnap(ListBuffer<T> list, T[] array)
	{
		synchronized(list)
		{
			int size = Math.min(list.size(), array.length);
			for(int i=0; i<size; i++)
				array[i] = list.get(i);
			return size;
		}
	}
}
