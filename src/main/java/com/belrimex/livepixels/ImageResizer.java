package com.belrimex.livepixels;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;

/**
 * Implemented by each platform to scale images.
 */
public interface ImageResizer {
	/**
	 * Creates a resized copy of the image.
	 * @param file
	 * @param targetWidth
	 * @param targetHeight
	 * @return a new Pixmap with the desired size
	 */
	Pixmap resize(FileHandle file, int targetWidth, int targetHeight);
}
