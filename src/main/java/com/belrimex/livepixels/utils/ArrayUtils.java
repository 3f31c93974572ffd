package com.belrimex.livepixels.utils;

import com.belrimex.livepixels.Game;

public class ArrayUtils {

	/**
	 * Shuffles in place with Game.rnd, as LoopArray.shuffle does.
	 */
	public static <T> void shuffle(T[] items) {
		// Fisher-Yates from the end. At i = 0 it draws nextInt(1), which is always 0, so the slot
		// swaps with itself.
		for (int i = items.length - 1; i >= 0; i--) {
			int ii = Game.rnd.nextInt(i + 1);
			T temp = items[i];
			items[i] = items[ii];
			items[ii] = temp;
		}
	}
}
