/*
 * Random with range helpers for ints and floats.
 */
package com.belrimex.livepixels.utils;

import java.util.Random;

public class MyRandom extends Random {

	private static final long serialVersionUID = 1L;

	public MyRandom() {
		super();
	}

	public MyRandom(long seed) {
		super(seed);
	}

	/**
	 * Both ends are inclusive: nextInt(1, 3) is nextInt(3) + 1, which gives 1..3.
	 */
	public int nextInt(int min, int max) {
		return nextInt(max - min + 1) + min;
	}

	/**
	 * min is inclusive and max is exclusive.
	 */
	public final float nextFloat(float min, float max) {
		return nextFloat() * (max - min) + min;
	}

	public final float nextFloat(float max) {
		return nextFloat() * max;
	}
}
