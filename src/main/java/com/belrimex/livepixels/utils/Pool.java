package com.belrimex.livepixels.utils;

import com.badlogic.gdx.math.Vector3;

/**
 * Shared pools of temporaries; an obtained object holds stale values until the caller sets it.
 */
public class Pool {

	/**
	 * An obtained vector goes back with free() so the pool can hand it out again instead of
	 * allocating.
	 */
	public static final com.badlogic.gdx.utils.Pool<Vector3> vec3 = new com.badlogic.gdx.utils.Pool<Vector3>() {
		@Override
		protected Vector3 newObject() {
			return new Vector3();
		}
	};
}
