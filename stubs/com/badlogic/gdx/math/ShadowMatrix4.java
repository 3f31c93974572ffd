package com.badlogic.gdx.math;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for libGDX's native matrix code, with column-major 4x4 matrices as libGDX keeps them.
 */
@Implements(Matrix4.class)
public class ShadowMatrix4 {

	/** mata = mata * matb */
	@Implementation
	protected static void mul(float[] mata, float[] matb) {
		final float[] result = new float[16];
		for (int col = 0; col < 4; col++) {
			for (int row = 0; row < 4; row++) {
				float sum = 0;
				for (int k = 0; k < 4; k++) sum += mata[k * 4 + row] * matb[col * 4 + k];
				result[col * 4 + row] = sum;
			}
		}
		System.arraycopy(result, 0, mata, 0, 16);
	}

	/** Inverts in place with libGDX's own Java inverse; a singular matrix stays as it is. */
	@Implementation
	protected static boolean inv(float[] values) {
		try {
			System.arraycopy(new Matrix4(values).inv().val, 0, values, 0, 16);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** Projects numVecs vectors of 3 floats, stride floats apart from offset, with the w divide. */
	@Implementation
	protected static void prj(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
		final Matrix4 m = new Matrix4(mat);
		final Vector3 v = new Vector3();
		for (int i = 0, o = offset; i < numVecs; i++, o += stride) {
			v.set(vecs[o], vecs[o + 1], vecs[o + 2]).prj(m);
			vecs[o] = v.x;
			vecs[o + 1] = v.y;
			vecs[o + 2] = v.z;
		}
	}
}
