package com.belrimex.livepixels;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import android.content.SharedPreferences;

import com.badlogic.gdx.backends.android.WallpaperHost;

/**
 * Test helpers: the settings as the settings screen writes them, the wallpaper started through its
 * host, and a look at the state that the classes keep private.
 */
class Wallpaper {

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(AndroidSettings.PREFS_NAME, 0);
	}

	/**
	 * Every scene in sceneList gets a flag, false unless named, so flags left by an earlier test
	 * cannot keep other scenes on.
	 */
	static void enableOnly(Class<?>... scenes) {
		final SharedPreferences.Editor editor = prefs().edit();
		for (Class<?> c : LivePixelsSettings.sceneList) {
			editor.putBoolean(c.getSimpleName() + "Enabled", Arrays.asList(scenes).contains(c));
		}
		editor.commit();
	}

	/** Starts the wallpaper with only this scene on, in the preview where the free build needs it. */
	static WallpaperHost play(Class<? extends Scene> scene) {
		enableOnly(scene);
		return WallpaperHost.start(480, 800, !Arrays.asList(LivePixelsSettings.freeSceneList).contains(scene));
	}

	/** Runs frames until the condition holds and returns the wallpaper seconds that took. */
	static float runUntil(WallpaperHost host, float maxSeconds, BooleanSupplier condition) {
		// The condition is checked before each frame, so one that already holds returns 0 without
		// running a frame.
		for (int frames = 0; frames * WallpaperHost.FRAME_TIME <= maxSeconds; frames++) {
			if (condition.getAsBoolean()) return frames * WallpaperHost.FRAME_TIME;
			host.frame();
		}
		fail("not reached in " + maxSeconds + " s");
		// Never reached, as fail throws; Java still needs a return here.
		return 0;
	}

	static Scene currentScene() {
		return field(Game.boidManager, "currentScene");
	}

	static int countBoids(java.util.function.Predicate<Boid> predicate) {
		int n = 0;
		for (Boid b : Game.boidManager.getBoids()) if (predicate.test(b)) n++;
		return n;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object object, String name) {
		try {
			// Finds only fields declared on the object's own class, not inherited ones; a missing
			// one fails the test.
			final Field f = object.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(object);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
