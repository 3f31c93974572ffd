/*
 * Drives the settings activity with Robolectric while a wallpaper host runs, with both set up
 * before each test. Preferences are clicked through the preference screen, dialogs are reached as
 * the latest shown dialog, and started intents are read from the activity's shadow. Each test then
 * checks what reached the shared preferences, Game.crossPlatform.settings or the running boid
 * manager. The last test shows that a change is applied on the host's next frame, not at the
 * click.
 */
package com.belrimex.livepixels;

import static com.belrimex.livepixels.Wallpaper.currentScene;
import static com.belrimex.livepixels.Wallpaper.field;
import static com.belrimex.livepixels.Wallpaper.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.WallpaperHost;
import com.badlogic.gdx.utils.IdentityMap;
import com.belrimex.livepixels.scenes.FlockingScene;

/** The settings screen, opened from the wallpaper picker while the free wallpaper runs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private WallpaperHost host;
	private SettingsActivity activity;

	@Before
	public void openOverTheRunningWallpaper() {
		// The host starts first so the activity opens over a running wallpaper.
		host = WallpaperHost.start(480, 800, false);
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private void click(String key) {
		// Clicks the preference as part of the activity's screen; for a dialog preference this
		// shows its dialog.
		activity.findPreference(key).performClick(activity.getPreferenceScreen());
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void pressButton(int button) {
		dialog().getButton(button).performClick();
		// Idling the main looper runs what the click posted, such as dismissing the dialog and
		// storing its value.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Searches the view tree depth first and returns the first view of the given type, or null if
	 * there is none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	private String nextViewedAddress() {
		// Takes the next started activity off the shadow's queue, so successive calls read
		// successive intents, and checks that it is a view intent.
		final Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void theFullVersionDialogOpensAtStartAndItsButtonOpensTheStore() {
		final AlertDialog dialog = dialog();
		assertTrue(dialog.isShowing());
		// The dialog is showing right after setup, and its positive button starts a view intent
		// for the store page and closes the dialog.
		assertEquals("Play Store", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("market://details?id=com.belrimex.livepixels", nextViewedAddress());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void oneCheckboxPerSceneWithTheLockedOnesDisabledAndTheLastCheckedOneKept() {
		final PreferenceScreen scenes = (PreferenceScreen) activity.findPreference("chooseScenesScreen");
		final List<Class<?>> free = Arrays.asList(LivePixelsSettings.freeSceneList);
		// There is one checkbox per scene, in sceneList order, keyed by the class's simple name
		// plus Enabled and enabled only for free scenes. The titles split the name into words
		// without the Scene suffix.
		assertEquals(LivePixelsSettings.sceneList.length, scenes.getPreferenceCount());
		for (int i = 0; i < LivePixelsSettings.sceneList.length; i++) {
			final Class<?> scene = LivePixelsSettings.sceneList[i];
			assertEquals(scene.getSimpleName() + "Enabled", scenes.getPreference(i).getKey());
			assertEquals(free.contains(scene), scenes.getPreference(i).isEnabled());
		}
		assertEquals("Bug Zapper", scenes.findPreference("BugZapperSceneEnabled").getTitle());
		assertEquals("Nyan Cat", scenes.findPreference("NyanCatSceneEnabled").getTitle());
		// Clicking every free scene in turn unchecks them, but the last stays checked and stored
		// while the first is off in the wallpaper's settings.
		for (Class<?> scene : free) scenes.findPreference(scene.getSimpleName() + "Enabled").performClick(scenes);
		final String last = free.get(free.size() - 1).getSimpleName() + "Enabled";
		assertTrue(((CheckBoxPreference) scenes.findPreference(last)).isChecked());
		assertTrue(prefs().getBoolean(last, false));
		assertFalse(Game.crossPlatform.settings.getBoolean(free.get(0).getSimpleName() + "Enabled"));
	}

	@Test
	public void theSceneDurationSeekBarShowsItsValueAndStoresItOnOkOnly() {
		assertEquals(100, Game.crossPlatform.settings.getInt("sceneDuration"));
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			click("sceneDuration");
			final SeekBar bar = find(dialog().getWindow().getDecorView(), SeekBar.class);
			// 50 to 300 in steps of 10, showing the stored 100.
			assertEquals(25, bar.getMax());
			// Progress 5 stands for (100 - 50) / 10. Progress 10 means 50 + 10 × 10 = 150, shown
			// as 150% in the label, which is the first child of the bar's parent.
			assertEquals(5, bar.getProgress());
			bar.setProgress(10);
			assertEquals("150%", ((TextView) ((ViewGroup) bar.getParent()).getChildAt(0)).getText().toString());
			pressButton(button);
			// Cancel leaves the stored 100, and OK stores 150.
			assertEquals(button == DialogInterface.BUTTON_POSITIVE ? 150 : 100, Game.crossPlatform.settings.getInt("sceneDuration"));
		}
	}

	@Test
	public void customTextAndPicturesFolderAreStoredAsStrings() {
		for (String key : new String[] { "customText", "picturesFolder" }) {
			click(key);
			((EditTextPreference) activity.findPreference(key)).getEditText().setText("/pictures/" + key);
			pressButton(DialogInterface.BUTTON_POSITIVE);
			assertEquals("/pictures/" + key, Game.crossPlatform.settings.getString(key));
		}
	}

	@Test
	public void theLinksOpenTheirAddressesAndAboutShowsTheVersion() {
		// The about title ends with the version, 1.0, and each link click starts one view intent
		// with its address.
		assertTrue(activity.findPreference("aboutLivePixels").getTitle().toString().endsWith(" 1.0"));
		click("inHauseGames");
		assertEquals("http://www.studio.example", nextViewedAddress());
		click("browseProducts");
		assertEquals("market://search?q=pub:Sample Studio", nextViewedAddress());
		click("aboutLivePixels");
		assertEquals("market://details?id=com.belrimex.livepixelsfree", nextViewedAddress());
	}

	@Test
	public void aChangeReloadsTheScenesOfTheRunningWallpaperOnItsRenderThread() {
		host.frame();
		// All free scenes are loaded after the first frame.
		assertEquals(LivePixelsSettings.freeSceneList.length, Game.boidManager.getNumScenes());
		final PreferenceScreen scenes = (PreferenceScreen) activity.findPreference("chooseScenesScreen");
		scenes.findPreference("FlockingSceneEnabled").performClick(scenes);
		// The click alone changes nothing. The host's next frame reloads the scenes, removes
		// Flocking from those loaded and leaves it out of play.
		assertEquals(LivePixelsSettings.freeSceneList.length, Game.boidManager.getNumScenes());
		host.frame();
		assertEquals(LivePixelsSettings.freeSceneList.length - 1, Game.boidManager.getNumScenes());
		final IdentityMap<Class<?>, Scene> loaded = field(Game.boidManager, "db");
		assertFalse(loaded.containsKey(FlockingScene.class));
		assertFalse(currentScene() instanceof FlockingScene);
	}
}
