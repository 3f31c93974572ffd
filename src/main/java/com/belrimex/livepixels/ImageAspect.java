/*
 * Reports the aspect ratio of an image file.
 */
package com.belrimex.livepixels;

import com.badlogic.gdx.files.FileHandle;

public interface ImageAspect {
	float getAspect(FileHandle file);
}
