/*
 * Shows the wallpaper preferences stored under the name "livePixelsPrefs", loading an extra
 * section first when Game.FREE is set. It builds the scene-selection screen at run time, one
 * checkbox per entry in LivePixelsSettings.sceneList, and ties the selectable boxes into a group
 * that refuses to uncheck the last checked one, so at least one scene stays on. Link entries open
 * their URI in an external viewer. Each preference change is posted to the libGDX render thread,
 * where the boid manager reloads its scenes; the listener is registered in onCreate and removed in
 * onDestroy.
 */
package com.belrimex.livepixels;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.belrimex.livepixelsfree.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SettingsActivity extends PreferenceActivity
	implements OnSharedPreferenceChangeListener {
	
	/**
	 * Vetoes any change that would leave no box in the group checked.
	 */
	private static class CheckBoxGroupChangeListener
	implements OnPreferenceChangeListener {
		
		private final Array<CheckBoxPreference> group = new Array<CheckBoxPreference>();
		
		public void add(CheckBoxPreference chk) {
			chk.setOnPreferenceChangeListener(this);
			group.add(chk);
		}

		@Override
		public boolean onPreferenceChange(Preference pref, Object newValue) {
			boolean b = (Boolean)newValue;
			// Checking a box is always allowed.
			if (b) return true;
			
			// at least one other box must stay checked
			for (CheckBoxPreference c : group) {
				if (c != pref) {
					if (c.isChecked()) return true;
				}
			}
			// No other box is checked, so returning false keeps this one checked.
			return false;
		}
	}
	
	private class UrlClickListener implements OnPreferenceClickListener {
		
		private Uri url;
		
		public UrlClickListener(Uri url) {
			this.url = url;
		}
		
		@Override
		public boolean onPreferenceClick(Preference pref) {
			startActivity(new Intent(Intent.ACTION_VIEW, url));
			return true;
		}
	}
	
	private static final Uri INHAUSEGAMES_URL = Uri.parse("http://www.studio.example");
	private static final Uri PRODUCTS_URL = Uri.parse("market://search?q=pub:Sample Studio" );
	/**
	 * The package name is appended to open this app's own store page.
	 */
	private static final String STORE_URL = "market://details?id=";
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(
				"livePixelsPrefs");
		getPreferenceManager()
			.getSharedPreferences()
			.registerOnSharedPreferenceChangeListener(this);
		if (Game.FREE) {
			addPreferencesFromResource(R.xml.settingsactivityfree);
		}
		addPreferencesFromResource(R.xml.settingsactivity);
		
		createChooseScenesScreen();
		
		findPreference("inHauseGames")
			.setOnPreferenceClickListener(
					new UrlClickListener(INHAUSEGAMES_URL));
		findPreference("browseProducts")
			.setOnPreferenceClickListener(new UrlClickListener(PRODUCTS_URL));
		
		Preference aboutPref = findPreference("aboutLivePixels");
		try {
			String ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// Appends the installed version name to the about entry's title.
			aboutPref.setTitle(aboutPref.getTitle() + " " + ver);
		} catch (NameNotFoundException ex) {
			//won't happen
		}
		aboutPref.setOnPreferenceClickListener(
				new UrlClickListener(
						Uri.parse(STORE_URL + getPackageName())));
		
		if (Game.FREE) {
			try {
				getPreferenceScreen().onItemClick(null, null, 1, 0);
			} catch (NullPointerException e) {}
		}
	}
	
	private void createChooseScenesScreen() {
		PreferenceScreen scenesScreen = 
				(PreferenceScreen) findPreference("chooseScenesScreen");
		
		CheckBoxGroupChangeListener chkGroup = new CheckBoxGroupChangeListener();
		
		// Only built in free mode; it is read only when Game.FREE is true.
		Set<Class> freeScenes = null;
		if (Game.FREE) {
			freeScenes = new HashSet<Class>(Arrays.asList(LivePixelsSettings.freeSceneList));
		}
		
		for (Class c : LivePixelsSettings.sceneList) {
			CheckBoxPreference chk = new CheckBoxPreference(this);
			String name = c.getSimpleName();
			chk.setKey(name + "Enabled");
			chk.setTitle(
					splitCamelCase(name.replace("Scene", "")));
			chk.setDefaultValue(true);
			scenesScreen.addPreference(chk);
			// Locked scenes are shown disabled and left out of the group, so the last-checked rule
			// counts only selectable ones.
			if (Game.FREE && !freeScenes.contains(c)) {
				chk.setEnabled(false);
			} else {
				chkGroup.add(chk);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		getPreferenceManager()
			.getSharedPreferences()
			.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		if (Gdx.app != null) {
			// Runs the reload on the render thread, where the boid manager is used, instead of the
			// preference callback's thread.
			Gdx.app.postRunnable(new Runnable() {				
				@Override
				public void run() {
					if (Game.boidManager != null) {
						Game.boidManager.reloadScenes(); 
					}
				}
			});
		}
	}
	
	/**
	 * Inserts a space at three kinds of boundary: before the last capital of a capital run
	 * followed by lowercase ("ABc" to "A Bc"), between a non-capital and a capital ("NyanCat" to
	 * "Nyan Cat"), and between a letter and a non-letter ("Snow2" to "Snow 2").
	 */
	private static String splitCamelCase(String s) {
		return s.replaceAll(
				String.format("%s|%s|%s",
				"(?<=[A-Z])(?=[A-Z][a-z])",
				"(?<=[^A-Z])(?=[A-Z])",
				"(?<=[A-Za-z])(?=[^A-Za-z])"
		), " ");
	}
}
