package com.bravorio.fruitslice.fruit;

/**
 * The task kinds of task mode. A kind is a key whose decimal digits are its waves, read from the
 * left: 122 throws one fruit, then two, then two.
 */
public class TaskSelector {

	public static class Mode {
		public final int _mode;

		public Mode(int mode) {
			_mode = mode;
		}
	}

	/**
	 * MODELS[n-1] is n waves of one fruit, so MODELS[4], the last task of every stage, is the
	 * longest: five waves. The kinds of TaskManager's stage table follow.
	 */
	public static final Mode[] MODELS = {
		new Mode(1), new Mode(11), new Mode(111), new Mode(1111), new Mode(11111),
		new Mode(2), new Mode(3), new Mode(4), new Mode(12), new Mode(13),
		new Mode(22), new Mode(23), new Mode(112), new Mode(122),
	};

	/** The Mode of a key, a new one for a key that MODELS does not list. */
	public static Mode findTask(int key) {
		for (Mode m : MODELS) {
			if (m._mode == key) {
				return m;
			}
		}
		return new Mode(key);
	}

	/** Puts the fruit count of each wave of the key into out, from its first slot; returns the number of waves. */
	public static int fillTaskByModel(int[] out, int mode) {
		int digit = 1;
		while (digit <= mode / 10) {
			digit *= 10;
		}
		int count = 0;
		for (; digit > 0; digit /= 10) {
			out[count++] = mode / digit % 10;
		}
		return count;
	}
}
