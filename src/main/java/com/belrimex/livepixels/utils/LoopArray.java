/*
 * Array whose next() hands out its items in a repeating cycle and reshuffles them at the start of
 * each new pass when shuffle is on.
 */
package com.belrimex.livepixels.utils;

import com.badlogic.gdx.utils.Array;
import com.belrimex.livepixels.Game;

public class LoopArray<T> extends Array<T> {

	private int index;
	private boolean shuffle;

	public LoopArray() {
		// -1 means nothing has been returned yet, so the first call to next() yields index 0.
		index = -1;
		shuffle = true;
	}

	public LoopArray(int capacity) {
		super(capacity);
		index = -1;
		shuffle = true;
	}

	public LoopArray(int capacity, boolean shuffle) {
		super(capacity);
		index = -1;
		this.shuffle = shuffle;
	}

	public T next() {
		T last = null;

		if (size == 0) {
			last = null;
		} else if (size == 1) {
			last = items[0];
		} else {
			if (index >= 0) {
				last = items[index];
			}

			index = (index + 1) % size;

			if (index == 0 && shuffle) {
				shuffle();
				// If the new first item is the one just returned, it is swapped with a random slot
				// in 1..size-1 so that the same item does not come up twice in a row.
				if (last != null && last == items[0]) {
					int r = Game.rnd.nextInt(1, size - 1);
					items[0] = items[r];
					items[r] = last;
				}
			}

			last = items[index];
		}
		return last;
	}

	@Override
	public void shuffle() {
		for (int i = size - 1; i >= 0; i--) {
			int ii = Game.rnd.nextInt(i + 1);
			T temp = items[i];
			items[i] = items[ii];
			items[ii] = temp;
		}
	}
}
