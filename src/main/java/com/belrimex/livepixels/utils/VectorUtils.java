/*
 * Produces random unit vectors.
 */
package com.belrimex.livepixels.utils;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.belrimex.livepixels.Game;

public class VectorUtils {

	private static final Vector3 vecTmp = new Vector3();

	/**
	 * Returns a shared static vector that the next call overwrites.
	 */
	public static Vector3 randomVec3() {
		return randomVec3(vecTmp);
	}

	public static Vector3 randomVec3(Vector3 v) {
		MyRandom rnd = Game.rnd;
		// Uniform z in [-1,1] and a uniform azimuth, with cos and sin scaled by sqrt(1-z²), give a
		// unit vector spread uniformly over the sphere.
		float z = rnd.nextFloat(-1f, 1f);
		float azimuth = rnd.nextFloat(MathUtils.PI2);
		double oneMinusZ2 = Math.sqrt(1 - z * z);

		float x = (float) (oneMinusZ2 * Math.cos(azimuth));
		float y = (float) (oneMinusZ2 * Math.sin(azimuth));

		v.set(x, y, z);
		return v;
	}
}
