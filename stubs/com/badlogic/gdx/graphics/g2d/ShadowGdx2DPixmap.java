/*
 * Decodes image bytes with javax.imageio rather than libGDX's native decoder, and on failure gives
 * one fixed reason where libGDX reports the decoder's own.
 */
package com.badlogic.gdx.graphics.g2d;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for libGDX's native image code (gdx2d), which does not load here: decodes image files
 * with javax.imageio into RGBA8888 pixels and reads pixels back.
 */
@Implements(Gdx2DPixmap.class)
public class ShadowGdx2DPixmap {
	private static long handles;

	@RealObject
	private Gdx2DPixmap pixmap;

	@Implementation
	protected static ByteBuffer load(long[] nativeData, byte[] buffer, int offset, int len, int requestedFormat) {
		BufferedImage image;
		try {
			image = ImageIO.read(new ByteArrayInputStream(buffer, offset, len));
		} catch (IOException e) {
			return null;
		}
		if (image == null) return null;
		final int w = image.getWidth(), h = image.getHeight();
		final ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				final int argb = image.getRGB(x, y);
				pixels.putInt((y * w + x) * 4, (argb << 8) | (argb >>> 24));
			}
		}
		nativeData[0] = ++handles;
		nativeData[1] = w;
		nativeData[2] = h;
		nativeData[3] = Gdx2DPixmap.GDX2D_FORMAT_RGBA8888;
		return pixels;
	}

	@Implementation
	protected static String getFailureReason() {
		return "not a readable image";
	}

	@Implementation
	protected int getPixel(int x, int y) {
		if (x < 0 || y < 0 || x >= pixmap.width || y >= pixmap.height) return 0;
		return pixmap.pixelPtr.getInt((y * pixmap.width + x) * 4);
	}
}
