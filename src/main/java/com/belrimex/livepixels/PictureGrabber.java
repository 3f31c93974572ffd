package com.belrimex.livepixels;

import com.belrimex.livepixels.scenes.PicturesScene;

/**
 * Used for communication between the picture scene
 * and activity.
 */
public interface PictureGrabber {
	/**
	 * Implemented on the platform side for the pictures scene.
	 */
	void loadFolder();
	
	PicturesScene.PictureWrapper getPicture();
}
