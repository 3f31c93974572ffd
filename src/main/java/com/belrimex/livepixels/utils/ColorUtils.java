package com.belrimex.livepixels.utils;

import com.badlogic.gdx.graphics.Color;

/**
 * Conversions between RGB colours and HSB arrays; hue, saturation and brightness run 0..1 and
 * index 3 carries alpha. The shared results are overwritten by the next call, so nothing is
 * allocated per call.
 */
public class ColorUtils {

	public static final Color tmp = new Color();
	private static final float[] hsbTmp = new float[4];

	public static float[] RGBtoHSB(float r, float g, float b, float a, float[] hsb) {
		final float max = Math.max(r, Math.max(g, b));
		final float range = max - Math.min(r, Math.min(g, b));
		float h = 0;
		// A grey has range 0 and no hue, so its hue stays 0.
		if (range > 0) {
			// Hue is counted in sixths of the wheel. With red as the maximum it runs -1..1, with
			// green 1..3 and with blue 3..5. For example, r 1, g 0, b 0.5 gives -0.5, then /6
			// gives -0.083, and wrapping gives 0.917.
			if (max == r) h = (g - b) / range;
			else if (max == g) h = 2 + (b - r) / range;
			else h = 4 + (r - g) / range;
			h /= 6;
			if (h < 0) h += 1;
		}
		hsb[0] = h;
		// Black has a maximum of 0, so it gets saturation 0 and nothing is divided by zero.
		hsb[1] = (max > 0) ? range / max : 0;
		hsb[2] = max;
		hsb[3] = a;
		return hsb;
	}

	public static float[] RGBtoHSB(Color c) {
		return RGBtoHSB(c, hsbTmp);
	}

	public static float[] RGBtoHSB(Color c, float[] hsb) {
		return RGBtoHSB(c.r, c.g, c.b, c.a, hsb);
	}

	public static Color HSBtoRGBc(float h, float s, float b, float a) {
		return HSBtoRGBc(h, s, b, a, tmp);
	}

	public static Color HSBtoRGBc(float h, float s, float b, float a, Color c) {
		// Six sectors of the hue wheel, each blending two of the primaries.
		final float hue = (h - (float) Math.floor(h)) * 6f;
		final int sector = (int) hue;
		final float f = hue - sector;
		final float p = b * (1 - s), q = b * (1 - s * f), t = b * (1 - s * (1 - f));
		switch (sector) {
		case 0: return c.set(b, t, p, a);
		case 1: return c.set(q, b, p, a);
		case 2: return c.set(p, b, t, a);
		case 3: return c.set(p, q, b, a);
		case 4: return c.set(t, p, b, a);
		default: return c.set(b, p, q, a);
		}
	}

	public static Color HSBtoRGBc(float[] hsb, Color c) {
		return HSBtoRGBc(hsb[0], hsb[1], hsb[2], hsb[3], c);
	}
}
