/*
 * Draws every visible boid each frame as a decal through one DecalBatch sized for NUMBOIDS and
 * grouped by a camera-based strategy.
 */
package com.belrimex.livepixels;

import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;

/**
 * The renderer oriented around boids.
 */
public class RenderSystem {

	private final DecalBatch batch;

	public RenderSystem() {
		batch = new DecalBatch(Game.NUMBOIDS, new MyCameraGroupStrategy(Game.camera));
	}

	public void render() {
		// Camera matrices are refreshed before the batch uses them.
		Game.camera.update();
		for (Boid b : Game.boidManager.getBoids()) {
			if (b.visible) {
				batch.add(b);
			}
		}
		// Draws the queued decals and empties the batch for the next frame.
		batch.flush();
	}

	public void dispose() {
		batch.dispose();
	}
}
