/*
 * Shows pictures from a folder as boid pixel art. The first state fetches the next picture and
 * gives every opaque pixel a boid at a fixed depth. It scatters the leftover boids further back,
 * coloured from the picture, and ends the state at once when no picture is available. The second,
 * looping state makes all boids bob slightly in depth.
 */
package com.belrimex.livepixels.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.belrimex.livepixels.Boid;
import com.belrimex.livepixels.Game;
import com.belrimex.livepixels.PictureGrabber;
import com.belrimex.livepixels.Scene;
import com.belrimex.livepixels.utils.MyRandom;

public class PicturesScene extends Scene {

	/**
	 * Source of ARGB-style pixels from getPixel for one picture; the state calls dispose once it
	 * has read the pixels.
	 */
	public interface PictureWrapper {
		int getPixel(int x, int y);

		int getWidth();

		int getHeight();

		void dispose();
	}

	private final PictureGrabber pictureGrabber;

	public PicturesScene() {
		pictureGrabber = Game.crossPlatform.pictureGrabber();
	}

	@Override
	public void reload() {
		// The folder is loaded before the base reload so that pictures are ready when the states
		// are rebuilt.
		pictureGrabber.loadFolder();
		super.reload();
	}

	@Override
	protected State[] createStates() {
		return new State[] { new State(6f, Interpolation.pow2, StateFlag.IgnoreDurationSetting) {
			private final Color colorTmp = new Color();

			@Override
			public void init(Boid[] boids) {
				final float wSize = Game.WORLDSIZE;
				final PictureWrapper picture = getNextPicture();
				if (picture != null) {
					int bi = 0;
					final int w = picture.getWidth();
					final int h = picture.getHeight();
					// Centres the picture: a 40-pixel-wide picture in a world of size 100 gets
					// xOffset 30.5, placing pixels at cell centres.
					final float xOffset = (wSize - w) / 2f + 0.5f;
					final float yOffset = (wSize - h) / 2f + 0.5f;

					for (int x = 0; x < w; x++) {
						for (int y = 0; y < h; y++) {
							// Rows are read bottom-up so that the picture appears upright.
							Color.rgba8888ToColor(colorTmp, picture.getPixel(x, h - 1 - y));
							if (colorTmp.a == 0) continue;

							// the boid
							final Boid b = boids[bi++];
							b.setTarget(x + xOffset, y + yOffset, wSize * 0.66f, Boid.PathType.Line, colorTmp);
							// Only partly transparent pixels switch to alpha blending.
							if (colorTmp.a != 1f) {
								b.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
							}
						}
					}
					// take some pixels from the image and transform them into boids
					final MyRandom rnd = Game.rnd;
					for (int i = bi; i < Game.NUMBOIDS; i++) {
						// Colours wrap through the picture row by row, so any boid count is
						// covered.
						Color.rgba8888ToColor(colorTmp, picture.getPixel(i % w, (i / w) % h));
						boids[i].setTarget(rnd.nextFloat(wSize), rnd.nextFloat(wSize), wSize, Boid.PathType.Line,
								colorTmp);
					}
					picture.dispose();
				} else {
					// Without a picture the state is marked done at once.
					done = true;
				}
			}

			@Override
			public void update(float delta, Boid[] boids) {
				for (Boid b : boids) {
					b.lerpPosCol(alpha);
				}
			}
		}, new State(10f, 2) {
			@Override
			public void init(Boid[] boids) {
				for (Boid b : boids) {
					final Vector3 pos = b.getPosition();
					// Each boid's target lies one unit deeper, and random delays stagger the
					// oscillation.
					b.setTargetPos(pos.x, pos.y, pos.z + 1f, Boid.PathType.Line);
					b.rndDelayPosOsc();
				}
			}

			@Override
			public void update(float delta, Boid[] boids) {
				for (Boid b : boids) {
					b.oscillatePos(delta * 4f, -1f, 1f, false);
				}
			}
		} };
	}

	/**
	 * May return null, which the first state treats as having nothing to show.
	 */
	protected PictureWrapper getNextPicture() {
		return pictureGrabber.getPicture();
	}
}
