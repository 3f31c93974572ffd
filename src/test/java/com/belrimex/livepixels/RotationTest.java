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

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.backends.android.WallpaperHost;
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
			final Scene before = previous;
			runUntil(host, 60, () -> currentScene() != before);
			final Scene scene = currentScene();
			played.add(scene.getClass());
			assertEquals(Game.NUMBOIDS, countBoids(b -> b.visible));
			final ObjectMap<String, ?> backgrounds = field(Game.backgroundManager, "db");
			assertSame(backgrounds.get(scene.getPreferredBackgrounds().get(0)), field(Game.backgroundManager, "next"));
			host.frame();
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
		assertEquals(16f, runUntil(host, 30, () -> currentScene().isDone()), 0.1f);
		prefs().edit().putInt("sceneDuration", 150).commit();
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
			if (before == 1 && host.gpu.drawnArrays == 2) fades++;
			assertSame(flocking, currentScene());
			assertFalse(flocking.isDone());
		}
		// The fade of the start, then one at each restart of Flocking's 16 s state, at 16 s and 32 s.
		assertEquals(3, fades);
	}

	@Test
	public void theFreeBuildPlaysOnlyTheFreeScenesOutsideThePreview() {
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
		assertFalse(playing.contains(snow, true));
	}

	private static Set<Object> keys(IdentityMap<Class<?>, Scene> map) {
		final Set<Object> keys = new HashSet<Object>();
		for (Class<?> c : map.keys()) keys.add(c);
		return keys;
	}
}
