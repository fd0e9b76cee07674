/*
 * Checks that TaskSelector turns a task key into waves, one per decimal digit in order, and that
 * findTask returns the Mode holding the key it was given.
 */
package com.bravorio.fruitslice.fruit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class TaskSelectorTest {

	/**
	 * fillTaskByModel writes the waves into out and returns how many it wrote; copyOf trims the
	 * five-slot buffer to that count.
	 */
	private static int[] waves(TaskSelector.Mode m) {
		int[] out = new int[5];
		return Arrays.copyOf(out, TaskSelector.fillTaskByModel(out, m._mode));
	}

	@Test
	public void eachDigitOfAKeyIsOneWave() {
		assertArrayEquals(new int[] {1, 2, 2}, waves(TaskSelector.findTask(122)));
		assertArrayEquals(new int[] {2, 3}, waves(TaskSelector.findTask(23)));
		assertArrayEquals(new int[] {4}, waves(TaskSelector.findTask(4)));
		assertArrayEquals(new int[] {1, 1, 1, 1, 1}, waves(TaskSelector.MODELS[4]));
		assertEquals(233, TaskSelector.findTask(233)._mode);
	}
}
