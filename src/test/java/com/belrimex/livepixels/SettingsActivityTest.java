package com.belrimex.livepixels;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void chooseScenesScreenHasOneCheckboxPerScene() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		PreferenceScreen scenes = (PreferenceScreen) activity.findPreference("chooseScenesScreen");
		assertEquals(LivePixelsSettings.sceneList.length, scenes.getPreferenceCount());
	}
}
