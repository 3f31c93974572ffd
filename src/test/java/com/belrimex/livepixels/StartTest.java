package com.belrimex.livepixels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.backends.android.WallpaperHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void framesDrawTheVisibleBoids() {
		WallpaperHost host = WallpaperHost.start(480, 800, false);
		assertTrue(Game.FREE);
		for (int i = 0; i < 300; i++) {
			int visible = 0;
			for (Boid b : Game.boidManager.getBoids()) if (b.visible) visible++;
			assertEquals(visible, host.frame());
		}
	}
}
