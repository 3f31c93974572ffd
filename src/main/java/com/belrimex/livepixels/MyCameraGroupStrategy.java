package com.belrimex.livepixels;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy;

/**
 * The decal batch's strategy: libGDX's camera grouping, sorting and shader.
 */
public class MyCameraGroupStrategy extends CameraGroupStrategy {

	/**
	 * The camera goes straight to libGDX's strategy; this subclass changes neither sorting nor
	 * shading.
	 */
	public MyCameraGroupStrategy(Camera camera) {
		super(camera);
	}
}
