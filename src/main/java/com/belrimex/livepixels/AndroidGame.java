/*
 * Starts the live wallpaper on Android. It installs a process-wide handler for uncaught exceptions
 * and marks a free build when the package name ends in "free". It then installs the Android
 * platform factory and starts Game with GL 2.0 and an 8-bit-per-channel RGBA surface. The flag and
 * the factory are set before initialize, so they are already in place when Game starts.
 */
package com.belrimex.livepixels;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.belrimex.livepixels.utils.ExceptionHandler;

public class AndroidGame extends AndroidLiveWallpaperService {

	@Override
	public void onCreateApplication() {
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());

		if (getPackageName().endsWith("free"))
			Game.FREE = true;

		Game.crossPlatform = new AndroidPlatformFactory(this);
		
		AndroidApplicationConfiguration config  = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		config.useGL20 = true;
		config.r=8;
		config.g=8;
		config.b=8;
		config.a=8;
		
		initialize(new Game(), config);
	}
}
