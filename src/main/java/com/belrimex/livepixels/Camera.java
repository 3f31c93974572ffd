/*
 * Perspective camera whose resize updates viewport size and recomputes its matrices.
 */
package com.belrimex.livepixels;

import com.badlogic.gdx.graphics.PerspectiveCamera;

public class Camera extends PerspectiveCamera {
	public void resize(float width, float height){
		viewportWidth = width;
		viewportHeight = height;
		update();
	}
}
