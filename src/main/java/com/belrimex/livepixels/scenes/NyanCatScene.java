/*
 * Draws a pixel-art cat from an image, with stars streaming past and rainbow particles trailing
 * behind it. The first state turns every opaque image pixel into a cat boid and sends a fixed
 * number of star boids to the right edge. It puts all the remaining boids into a pool of spare
 * particles. The second, looping state bobs the cat and loops the stars to the left. Its emitter
 * boids, taken from one column of the cat, draw particles from the spare pool on a timer and
 * return them when their colour loop ends.
 */
package com.belrimex.livepixels.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.belrimex.livepixels.Boid;
import com.belrimex.livepixels.Game;
import com.belrimex.livepixels.Scene;
import com.belrimex.livepixels.TextureLibrary;
import com.belrimex.livepixels.utils.ColorUtils;
import com.belrimex.livepixels.utils.MyRandom;
import com.belrimex.livepixels.utils.Pool;

public class NyanCatScene extends Scene {

	/**
	 * Depth plane of the cat; LEFT and RIGHT lie one world width beyond either side, the ends of
	 * the star track.
	 */
	private static final float Z = Game.WORLDSIZE * 0.3f;
	private static final float LEFT = -Game.WORLDSIZE;
	private static final float RIGHT = 2 * Game.WORLDSIZE;
	private static final float PARTICLE_RATE = 0.3f;
	private static final int NUM_STARS = 16;

	private Array<Boid> cat = new Array<Boid>(false, 438);
	private Array<Boid> stars = new Array<Boid>(false, NUM_STARS);
	private Array<Boid> parts = new Array<Boid>(false, NUM_STARS);
	private Array<Boid> unused = new Array<Boid>(false, NUM_STARS);
	/**
	 * Ordered, so emitters keep the order in which their pixels were read, which fixes the hue
	 * each one gets.
	 */
	private Array<Boid> emitter = new Array<Boid>(true, NUM_STARS);

	private final Pixmap catPix;

	public NyanCatScene() {
		// Loaded once per scene and released in dispose.
		catPix = new Pixmap(Gdx.files.internal("scenes/nyancat.png"));
	}

	@Override
	public void dispose() {
		catPix.dispose();
	}

	@Override
	protected State[] createStates() {
		return new State[] { new State(4f, Interpolation.pow2, StateFlag.IgnoreDurationSetting) {
			@Override
			public void init(Boid[] boids) {
				final MyRandom rnd = Game.rnd;
				final float w = Game.WORLDSIZE;
				cat.clear();
				stars.clear();
				parts.clear();
				unused.clear();
				emitter.clear();
				int bi = 0;
				final int width = catPix.getWidth();
				final int height = catPix.getHeight();
				for (int x = 0; x < width; x++) {
					for (int y = 0; y < height; y++) {
						// Rows are read from the bottom of the image so that the picture is not
						// drawn upside down in world y.
						Color.rgba8888ToColor(ColorUtils.tmp, catPix.getPixel(x, height - 1 - y));
						if (ColorUtils.tmp.a == 0) continue;

						// the boid
						final Boid b = boids[bi++];
						// Centres the image horizontally; the bottom row sits at half the world
						// height.
						b.setTarget(w / 2 - width / 2f + x, w * 0.5f + y, Z, Boid.PathType.Line, ColorUtils.tmp);
						cat.add(b);
						// Every opaque pixel in image column 6 becomes a particle emitter.
						if (x == 6) {
							emitter.add(b);
						}
					}
				}
				// Requires the opaque pixel count plus NUM_STARS to be no more than the number of
				// boids, or the index overruns the array.
				for (int i = 0; i < NUM_STARS; i++) {
					final Boid b = boids[bi++];
					b.setTargetPos(RIGHT, rnd.nextFloat(-w * 0.5f, w * 1.5f), rnd.nextFloat(Z - 1f));
					b.setTargetColor(Color.WHITE);
					stars.add(b);
				}
				// Every boid left over is parked off screen as a spare particle.
				for (int i = bi; i < Game.NUMBOIDS; i++) {
					final Boid b = boids[bi++];
					b.setTargetOffScreen();
					unused.add(b);
				}
			}

			@Override
			public void update(float delta, Boid[] boids) {
				for (Boid b : boids) {
					b.lerpPosCol(alpha);
				}
			}
		}, new State(14f, 2, StateFlag.Loopable) {
			@Override
			public void init(Boid[] boids) {
				for (Boid b : cat) {
					// A pooled vector is borrowed for the shifted target and returned straight
					// away.
					final Vector3 pos = Pool.vec3.obtain().set(b.getPosition());
					pos.y += 4;
					b.setTargetPos(pos, Boid.PathType.Line);
					Pool.vec3.free(pos);
				}
				// Stars grow from size 0 to 4 while travelling to the left edge at their current
				// height and depth.
				for (Boid b : stars) {
					b.setSize(0, 0);
					b.setTargetSize(4f, 4f);
					b.rndDelaySizeOsc();
					b.setTextureRegion(Game.textureLibrary.get(TextureLibrary.Type.Snow3));
					b.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
					final Vector3 pos = b.getPosition();
					b.setTargetPos(LEFT, pos.y, pos.z);
					b.rndDelayPosLoop();
				}
				for (Boid b : unused) {
					b.visible = false;
					b.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
				}
				for (Boid b : emitter) {
					// The emitter's f0 field is its spawn countdown; a random start keeps the
					// emitters from firing together.
					b.f0 = Game.rnd.nextFloat(PARTICLE_RATE);
				}

			}

			@Override
			public void update(float delta, Boid[] boids) {
				for (Boid b : cat) {
					b.oscillatePos(delta * 4f, -1f, 1f, false);
				}

				for (Boid b : stars) {
					b.loopPos(delta * 0.5f);
					b.oscillateSize(delta * 8f, 0f, 1f, true);
				}

				// Particles whose colour loop has ended go back to unused for reuse by the
				// emitters. Walked from the end, so the unordered removal only moves an already
				// updated particle into the freed slot.
				for (int j = parts.size - 1; j >= 0; j--) {
					Boid b = parts.get(j);
					if (b.loopColComplete()) {
						b.visible = false;
						b.setPosOffScreen();
						parts.removeIndex(j);
						unused.add(b);
					} else {
						b.loopPosOnce(delta);
						b.loopColOnce(delta);
					}
				}

				int i = 0;
				for (Boid b : emitter) {
					// The countdown keeps running while no spare particle is free, so it may be
					// well below zero when one comes back.
					if (b.f0 > 0f || unused.size <= 0) {
						b.f0 -= delta;
					} else {
						// Whole periods are added until the timer is positive: f0 = -0.5 becomes
						// -0.2, then 0.1.
						while (b.f0 <= 0f) {
							b.f0 += PARTICLE_RATE;
						}
						final Boid p = unused.removeIndex(0);
						final Vector3 pos = b.getPosition();
						p.visible = true;
						// Hue steps down along the emitters with an offset of 2: with 6 emitters,
						// emitter 0 gets 1 - 2/6 ≈ 0.67 and emitter 4 gets 1 - 0/6 = 1.
						final float hue = 1f - ((float) ((i + 2) % emitter.size)) / emitter.size;
						p.setColor(ColorUtils.HSBtoRGBc(hue, 1f, 1f, 1f));
						p.setPosition(pos);
						// The particle travels 32 units left of its emitter while fading to full
						// transparency.
						p.setTargetPos(pos.x - 32f, pos.y, pos.z, Boid.PathType.Line);
						p.setTargetAlpha(0f);
						parts.add(p);

					}

					i++;
				}

			}
		} };
	}
}
