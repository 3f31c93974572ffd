/*
 * Lists every scene class and the subset offered when Game.FREE is set, and builds once, at class
 * load, the map of default preference values that Settings.getDefault reads. Each scene gets a
 * boolean key made of its simple class name plus "Enabled", the same key SettingsActivity gives
 * its checkbox.
 */
package com.belrimex.livepixels;

import com.badlogic.gdx.utils.ObjectMap;
import com.belrimex.livepixels.scenes.AppIconScene;
import com.belrimex.livepixels.scenes.BugZapperScene;
import com.belrimex.livepixels.scenes.CityScene;
import com.belrimex.livepixels.scenes.ExplosionScene;
import com.belrimex.livepixels.scenes.FireScene;
import com.belrimex.livepixels.scenes.FirefliesScene;
import com.belrimex.livepixels.scenes.FireworksScene;
import com.belrimex.livepixels.scenes.FlockingScene;
import com.belrimex.livepixels.scenes.NyanCatScene;
import com.belrimex.livepixels.scenes.PicturesScene;
import com.belrimex.livepixels.scenes.SnakeScene;
import com.belrimex.livepixels.scenes.SnowScene;
import com.belrimex.livepixels.scenes.TextScene;
import com.belrimex.livepixels.scenes.ThunderstormScene;
import com.belrimex.livepixels.scenes.WaterScene;

/**
 * Core class for managing the preferences.
 * This class also provides the list of scenes.
 */
public class LivePixelsSettings {

	/** The list of available scenes */
	public static final Class[] sceneList = new Class[] {
		AppIconScene.class,
		BugZapperScene.class,
		CityScene.class,
		ExplosionScene.class,
		FirefliesScene.class,
		FireScene.class,
		FireworksScene.class,
		FlockingScene.class,
		NyanCatScene.class,
		PicturesScene.class,
		SnakeScene.class,
		SnowScene.class,
		TextScene.class,
		ThunderstormScene.class,
		WaterScene.class
	};

	/** The list of free scenes */
	public static final Class[] freeSceneList = new Class[] {
		AppIconScene.class,
		FirefliesScene.class,
		FlockingScene.class,
		TextScene.class,
		WaterScene.class,
	};

	/** The map of default settings */
	public static final ObjectMap<String, Object> defaultSettings;

	static {
		defaultSettings = new ObjectMap<String, Object>();
		for (Class c : sceneList) {
			// E.g. FireScene gives "FireSceneEnabled"; every scene starts enabled.
			defaultSettings.put(c.getSimpleName() + "Enabled", true);
		}
		// A percentage: State.recalculateTime divides it by 100, so 100 keeps base state durations
		// and 50 would halve them.
		defaultSettings.put("sceneDuration", 100);
		// Default text of three lines split by newline characters.
		defaultSettings.put("customText", new StringBuilder().append("Live Pixels")
				.append("\nSample Studio")
				.append("\nMeow Meow Meow Meow").toString());
	}
}
