/*
 * Checks the wallpaper's start: that it marks the build as free, that each frame draws the visible
 * boids, and that the background fades at a scene change. It also checks that the first frame
 * after resume moves no boid, and that an uncaught exception on another thread is written to a
 * crash log and handed to the handler set before start.
 */
package com.belrimex.livepixels;

import static com.belrimex.livepixels.Wallpaper.countBoids;
import static com.belrimex.livepixels.Wallpaper.currentScene;
import static com.belrimex.livepixels.Wallpaper.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Environment;

import com.badlogic.gdx.backends.android.WallpaperHost;
import com.badlogic.gdx.math.Vector3;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startTellsTheFreeBuildDrawsTheVisibleBoidsAndFadesOnSceneChange() {
		// Cleared first, so the assert afterwards shows that start sets it.
		Game.FREE = false;
		final WallpaperHost host = WallpaperHost.start(480, 800, false);
		assertTrue(Game.FREE);
		for (int i = 0; i < 90; i++) {
			// frame returns the number of boids drawn, which must equal the visible ones on each
			// of 90 frames; these frames draw one array.
			assertEquals(countBoids(b -> b.visible), host.frame());
		}
		assertEquals(1, host.gpu.drawnArrays);
		final Scene first = currentScene();
		runUntil(host, 60, () -> currentScene() != first);
		// The frame after the scene change draws the next background over the current one.
		host.frame();
		assertEquals(2, host.gpu.drawnArrays);
	}

	@Test
	public void theFirstFrameAfterResumeMovesNothing() {
		final WallpaperHost host = WallpaperHost.start(480, 800, false);
		host.run(2);
		final Vector3[] before = new Vector3[Game.NUMBOIDS];
		// Copies of the positions taken before resume, compared with the live positions after each
		// frame.
		for (int i = 0; i < before.length; i++) before[i] = Game.boidManager.getBoids()[i].getPosition().cpy();
		host.resume();
		// The first frame after resume leaves every position unchanged, and the second moves at
		// least one boid.
		host.frame();
		for (int i = 0; i < before.length; i++) assertEquals(before[i], Game.boidManager.getBoids()[i].getPosition());
		host.frame();
		int moved = 0;
		for (int i = 0; i < before.length; i++) if (!before[i].equals(Game.boidManager.getBoids()[i].getPosition())) moved++;
		assertNotEquals(0, moved);
	}

	@Test
	public void anUncaughtExceptionIsLoggedAndHandedOn() throws Exception {
		final Throwable[] handedOn = new Throwable[1];
		// Set before start, so this is the handler the crash must be handed on to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		WallpaperHost.start(480, 800, false);
		final RuntimeException crash = new RuntimeException("crash for the log");
		final Thread thread = new Thread(() -> {
			throw crash;
		});
		thread.start();
		// join returns only after the thread's uncaught exception has been handled, so the checks
		// see the result.
		thread.join();
		assertSame(crash, handedOn[0]);
		final File[] logs = new File(Environment.getExternalStorageDirectory(), "Android/data/com.belrimex.livepixels").listFiles();
		assertEquals(1, logs.length);
		// There is exactly one log, named crash_ with an eight-digit and a six-digit stamp, and
		// its text holds the exception message.
		assertTrue(logs[0].getName().matches("crash_\\d{8}_\\d{6}\\.log"));
		assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("crash for the log"));
	}
}
