/*
 * Supplies PicturesScene with its pictures by asking the platform's app icon grabber for the next
 * picture each time.
 */
package com.belrimex.livepixels.scenes;

import com.belrimex.livepixels.Game;
import com.belrimex.livepixels.PictureGrabber;

public class AppIconScene extends PicturesScene {

	private final PictureGrabber appIconGrabber = Game.crossPlatform.appIconGrabber();

	protected PictureWrapper getNextPicture () {
		return appIconGrabber.getPicture();
	}
}
