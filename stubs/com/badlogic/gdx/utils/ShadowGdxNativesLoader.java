package com.badlogic.gdx.utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for libGDX's native library loading: the natives that the wallpaper reaches are
 * shadowed instead (ShadowMatrix4, ShadowBufferUtils, ShadowGdx2DPixmap).
 */
@Implements(GdxNativesLoader.class)
public class ShadowGdxNativesLoader {

	/**
	 * Loads nothing, so unshadowed native methods throw UnsatisfiedLinkError.
	 */
	@Implementation
	protected static void load() {
	}
}
