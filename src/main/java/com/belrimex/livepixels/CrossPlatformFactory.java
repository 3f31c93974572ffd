/*
 * Platform hooks: two picture grabbers plus the shared settings object.
 */
package com.belrimex.livepixels;

public abstract class CrossPlatformFactory {
	public abstract PictureGrabber pictureGrabber();
	public abstract PictureGrabber appIconGrabber();
	public Settings settings;
}
