/*
 * Checks how the wallpaper moves between scenes and states. It covers the rotation of enabled
 * scenes with their boids reset and a fade to each scene's first preferred background, and state
 * times scaled by the scene duration setting. It also covers the restart of a loopable state when
 * only one scene is enabled, the free build's scene list in and out of the preview, the delta a
 * state gets on a stalled frame, and the cropping of backgrounds to the screen's aspect. The boid
 * manager and background manager are read through reflection on their private fields. drawnArrays
 * holds the count for the latest frame: 1 normally, and 2 while one background fades over another.
 */
package com.belrimex.livepixels;

import static com.belrimex.livepixels.Wallpaper.countBoids;
import static com.belrimex.livepixels.Wallpaper.currentScene;
import static com.belrimex.livepixels.Wallpaper.enableOnly;
import static com.belrimex.livepixels.Wallpaper.field;
import static com.belrimex.livepixels.Wallpaper.prefs;
import static com.belrimex.livepixels.Wallpaper.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.backends.android.WallpaperHost;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.IdentityMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.belrimex.livepixels.utils.LoopArray;
import com.belrimex.livepixels.scenes.FireScene;
import com.belrimex.livepixels.scenes.FlockingScene;
import com.belrimex.livepixels.scenes.SnowScene;
import com.belrimex.livepixels.scenes.TextScene;
import com.belrimex.livepixels.scenes.WaterScene;

@RunWith(RobolectricTestRunner.class)
public class RotationTest {

	@Test
	public void enabledScenesFollowOneAnotherWithResetBoidsAndAFadeToTheirBackground() {
		enableOnly(WaterScene.class, FireScene.class, SnowScene.class);
		final WallpaperHost host = WallpaperHost.start(480, 800, true);
		final Set<Class<?>> played = new HashSet<Class<?>>();
		Scene previous = null;
		for (int change = 0; change < 3; change++) {
			// Copied into a final local so the lambda can compare against the scene that was
			// current before this change.
			final Scene before = previous;
			// Runs frames for up to 60 s until the current scene changes.
			runUntil(host, 60, () -> currentScene() != before);
			final Scene scene = currentScene();
			played.add(scene.getClass());
			// A new scene starts with all NUMBOIDS boids visible.
			assertEquals(Game.NUMBOIDS, countBoids(b -> b.visible));
			final ObjectMap<String, ?> backgrounds = field(Game.backgroundManager, "db");
			// The background manager's next background is the one stored under the scene's first
			// preferred background name.
			assertSame(backgrounds.get(scene.getPreferredBackgrounds().get(0)), field(Game.backgroundManager, "next"));
			host.frame();
			// The frame after the change draws two arrays, with the next background fading over
			// the current one.
			assertEquals(2, host.gpu.drawnArrays);
			previous = scene;
		}
		assertEquals(new HashSet<Class<?>>(Arrays.asList(WaterScene.class, FireScene.class, SnowScene.class)), played);
	}

	@Test
	public void stateTimesScaleWithSceneDurationUnlessTheyIgnoreIt() {
		// Text: 3 + 3 + 2 + 3 + 2 + 3 s, where only the three 3 s wobble states follow the setting.
		enableOnly(TextScene.class);
		WallpaperHost host = WallpaperHost.start(480, 800, false);
		host.frame();
		// The run takes 16 s at the default setting; at 150 % the three scaled 3 s states take 4.5
		// s each, so 16 + 3 × 1.5 = 20.5 s.
		assertEquals(16f, runUntil(host, 30, () -> currentScene().isDone()), 0.1f);
		prefs().edit().putInt("sceneDuration", 150).commit();
		// A new host is started so that the newly stored setting is read.
		host = WallpaperHost.start(480, 800, false);
		host.frame();
		assertEquals(20.5f, runUntil(host, 30, () -> currentScene().isDone()), 0.1f);
	}

	@Test
	public void withOneSceneItsLoopableStateRestartsAndTheBackgroundChanges() {
		enableOnly(FlockingScene.class);
		final WallpaperHost host = WallpaperHost.start(480, 800, false);
		host.frame();
		final Scene flocking = currentScene();
		int fades = 0;
		for (int i = 0; i < 45 * 30; i++) {
			final int before = host.gpu.drawnArrays;
			host.frame();
			// Counts the frames where drawing goes from one array to two, which is where a fade
			// begins.
			if (before == 1 && host.gpu.drawnArrays == 2) fades++;
			assertSame(flocking, currentScene());
			assertFalse(flocking.isDone());
		}
		// The fade of the start, then one at each restart of Flocking's 16 s state, at 16 s and 32 s.
		assertEquals(3, fades);
	}

	@Test
	public void theFreeBuildPlaysOnlyTheFreeScenesOutsideThePreview() {
		// Outside the preview only the free scenes are loaded and inside it all of them are.
		// Leaving the preview drops the others again, and SnowScene leaves the scenes in play.
		final WallpaperHost host = WallpaperHost.start(480, 800, false);
		host.frame();
		final IdentityMap<Class<?>, Scene> loaded = field(Game.boidManager, "db");
		assertEquals(new HashSet<Object>(Arrays.asList(LivePixelsSettings.freeSceneList)), keys(loaded));
		host.previewStateChange(true);
		host.frame();
		assertEquals(LivePixelsSettings.sceneList.length, Game.boidManager.getNumScenes());
		final Scene snow = loaded.get(SnowScene.class);
		host.previewStateChange(false);
		host.frame();
		assertEquals(LivePixelsSettings.freeSceneList.length, Game.boidManager.getNumScenes());
		assertEquals(new HashSet<Object>(Arrays.asList(LivePixelsSettings.freeSceneList)), keys(loaded));
		final LoopArray<Scene> playing = field(Game.boidManager, "scenes");
		// The check is by identity, against the SnowScene instance that was loaded during the
		// preview.
		assertFalse(playing.contains(snow, true));
	}

	/**
	 * Set by the anonymous state's update so the test can read the delta that state was given.
	 */
	private static float lastDelta;

	@Test
	public void aStalledFrameThatEndsAStateWithNoSlowPhaseHandsItTheTimeLeft() {
		WallpaperHost.start(480, 800, false);
		final Scene scene = new Scene() {
			@Override
			protected State[] createStates() {
				return new State[] { new State(2.8f, StateFlag.IgnoreDurationSetting) {
					@Override
					public void init(Boid[] boids) {}

					@Override
					public void update(float delta, Boid[] boids) {
						lastDelta = delta;
					}
				} };
			}
		};
		// The scene is bound to the boid manager before its first update.
		scene.init(Game.boidManager);
		// 11 frames in, the rest of the 2.8 s rounds the state's timer a hair past its end.
		for (int i = 0; i < 11; i++) scene.update(WallpaperHost.FRAME_TIME, Game.boidManager);
		// A stalled frame of 2.8 s, far more than the time the state has left.
		scene.update(2.8f, Game.boidManager);
		// The state gets only what was left of its 2.8 s after 11 frames, and the scene is then
		// done.
		assertEquals(2.8f - 11 * WallpaperHost.FRAME_TIME, lastDelta, 0.001f);
		assertTrue(scene.isDone());
	}

	@Test
	public void backgroundsAreCroppedToTheScreensAspectWhateverTheirOwn() throws IOException {
		WallpaperHost.start(800, 480, false);
		final TextureRegion current = field(Game.backgroundManager, "current");
		// Each row holds the image width and height, then the screen width and height: a 4:1 image
		// on a 5:3 screen, and a 1:4 image on a 3:5 screen.
		for (int[] size : new int[][] { { 64, 16, 800, 480 }, { 16, 64, 480, 800 } }) {
			final ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB), "png", png);
			// The current region's texture is replaced directly, and resize then recomputes its
			// crop.
			current.setTexture(new Texture(new Pixmap(png.toByteArray(), 0, png.size())));
			Game.backgroundManager.resize(size[2], size[3]);
			assertTrue(current.getU() >= 0 && current.getV() >= 0 && current.getU2() <= 1 && current.getV2() <= 1);
			// The cropped width over the cropped height, in image pixels, must equal the screen's
			// aspect. For 64 x 16 on 800 x 480, the full 16 px height is kept along with about
			// 26.7 of the 64 px width, a u span near 0.417.
			assertEquals((float) size[2] / size[3],
					(current.getU2() - current.getU()) * size[0] / ((current.getV2() - current.getV()) * size[1]), 0.001f);
		}
	}

	/**
	 * Copies the IdentityMap's keys into a HashSet so they compare by equality with the scene
	 * list.
	 */
	private static Set<Object> keys(IdentityMap<Class<?>, Scene> map) {
		final Set<Object> keys = new HashSet<Object>();
		for (Class<?> c : map.keys()) keys.add(c);
		return keys;
	}
}
