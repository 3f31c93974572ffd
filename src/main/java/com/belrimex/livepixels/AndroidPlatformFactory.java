/*
 * Android version of CrossPlatformFactory: settings are backed by shared preferences from
 * construction, and each grabber call builds a new grabber.
 */
package com.belrimex.livepixels;

import android.content.Context;

public class AndroidPlatformFactory extends CrossPlatformFactory {
	private Context context;
	
	public AndroidPlatformFactory(Context context){
		this.context = context;
		settings = new AndroidSettings(context);
	}

	@Override
	public PictureGrabber pictureGrabber() {
		return new AndroidPictureGrabber();
	}

	@Override
	public PictureGrabber appIconGrabber() {
		return new AndroidAppIconGrabber(context);
	}
}
