/*
 * Draws a bug zapper from a bundled image and sends dark insects toward it, where they get zapped
 * and throw sparks. The first state lays out the boid pool: image pixels, then extra glow boids,
 * then insects, then the spare pool. The second state relies on these shared lists and on the
 * insect fields, so the first state's init must run before it. Sparks are borrowed from the spare
 * pool on each zap and handed back once their colour loop completes, so that pool must hold at
 * least one zap's worth of boids.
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
import com.belrimex.livepixels.utils.VectorUtils;

public class BugZapperScene extends Scene {
	private static final int NUMINSECTS = 24;

	private Color colorTmp = new Color();
	private Boid[] insects = new Boid[NUMINSECTS];
	private Array<Boid> glow = new Array<Boid>(false, 16);

	private Array<Boid> particles = new Array<Boid>(false, 16);
	/**
	 * Spark pool: sparks are taken from index 0 and put back at the end once they finish.
	 */
	private Array<Boid> unused = new Array<Boid>(false, 16);
	private Pixmap bugzapper = new Pixmap(Gdx.files.internal("scenes/bugzapper.png"));
	/**
	 * Centre of the zapper image, e.g. (48, 63.36, 48) with a world size of 96.
	 */
	private final Vector3 BUGZAPPER_POS;

	public BugZapperScene () {
		float wSize = Game.WORLDSIZE;
		BUGZAPPER_POS = new Vector3(wSize / 2, wSize * 0.66f, wSize / 2);
	}

	@Override
	protected State[] createStates () {
		return new State[] {
			new State(4, Interpolation.pow2, StateFlag.IgnoreDurationSetting) {
				public void init (Boid[] boids) {
					glow.clear();
					particles.clear();
					unused.clear();
					
					MyRandom rnd = Game.rnd;

					int width = bugzapper.getWidth();
					int height = bugzapper.getHeight();
					// Boids are handed out in order, so opaque pixels plus glow boids plus
					// NUMINSECTS must fit within the boids array.
					int bi = 0;
					for (int x = 0; x < width; x++) {
						for (int y = 0; y < height; y++) {
							// Pixmap row 0 is the top row, so y is flipped to make the image stand
							// upright in world space.
							Color.rgba8888ToColor(colorTmp, bugzapper.getPixel(x, height - 1 - y));
							if (colorTmp.a != 0) {
								// Centres the image on BUGZAPPER_POS; with a width of 32, pixel x
								// = 0 lands at BUGZAPPER_POS.x - 16.
								float xx = BUGZAPPER_POS.x - width / 2f + x;
								float yy = BUGZAPPER_POS.y - height / 2f + y;
								Boid b = boids[bi++];
								b.setTarget(xx, yy, BUGZAPPER_POS.z, Boid.PathType.Line, colorTmp);
								float hue = ColorUtils.RGBtoHSB(colorTmp)[0];
								// some blue pixels get an additional glowing boid
								if (hue > 0.5f && hue < 0.6 && rnd.nextInt(4) == 0) {
									Boid g = boids[bi++];
									// The random z offset keeps the glow boid at a slightly
									// different depth from the pixel boid it overlays.
									g.setTarget(xx, yy, BUGZAPPER_POS.z + rnd.nextFloat(), Boid.PathType.Line, colorTmp);
									g.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
									g.setTextureRegion(Game.textureLibrary.get(TextureLibrary.Type.SoftCircle));
									g.setTargetSize(4, 4);
									glow.add(g);
								}
							}
						}
					}

					for (int i = 0; i < NUMINSECTS; i++) {
						Boid b = boids[bi++];
						// Saturation and brightness come from rnd.nextFloat(0.3f), which keeps the
						// insects dull.
						ColorUtils.HSBtoRGBc(rnd.nextFloat(), rnd.nextFloat(0.3f), rnd.nextFloat(0.3f), 1, colorTmp);
						b.setTargetColor(colorTmp);
						b.setTargetOffScreen();
						insects[i] = b;
					}

					for (; bi < Game.NUMBOIDS; bi++) {
						Boid b = boids[bi];
						b.setTargetOffScreen();
						unused.add(b);
					}
				}

				public void update (float delta, Boid[] boids) {
					for (Boid b : boids) {
						b.lerpPosCol(alpha);
					}
					for (Boid b : glow) {
						b.lerpSize(alpha);
					}
				}
			},

			new State(14, 2, StateFlag.Loopable) {
				// Added to the vertical velocity once per update rather than scaled by delta.
				private static final float G = -1;
				// Squared 12-unit radius, compared against dst2 so no square root is needed.
				private static final float ZAP_RANGE2 = 12f * 12;
				private static final int NUM_SPARKS = 12 * 4;
				private static final float MIN_Y = 0 - 16 * 3;
				// Together with lastZap, this allows at most one zap per 2 units of accumulated
				// delta.
				private static final float MIN_ZAP_INTERVAL = 2;

				private float lastZap;

				public void init (Boid[] boids) {
					MyRandom rnd = Game.rnd;
					float wSize = Game.WORLDSIZE;

					for (Boid b : unused) {
						b.visible = false;
					}

					for (Boid b : glow) {
						b.setTargetAlpha(0.3f);
					}

					for (Boid b : insects) {
						b.visible = false;
						b.setPosition(rnd.nextFloat(wSize), rnd.nextFloat(wSize), rnd.nextFloat(wSize));
						// f0: delay until the insect appears, v0: steering target, b0: zapped
						b.f0 = rnd.nextFloat(4);
						// Each insect is steered to a jittered point 8 below the zapper centre and
						// 4 in front of it in z.
						b.v0.set(BUGZAPPER_POS.x + rnd.nextFloat(-4, 4), BUGZAPPER_POS.y - 8 + rnd.nextFloat(-4, 4), BUGZAPPER_POS.z + 4);
						b.b0 = false;
					}
	
					lastZap = 0;
				}

				public void update (float delta, Boid[] boids) {
					for (Boid b : glow) {
						b.loopCol(delta * 8);
					}

					lastZap += delta;
					if (lastZap > MIN_ZAP_INTERVAL) {
						Boid kill = null;

						// Only the first insect that is visible, not already falling, in front of
						// the zapper in z and inside the range gets zapped.
						for (Boid b : insects) {
							if (b.visible && !b.b0
								&& b.getPosition().z > BUGZAPPER_POS.z && b.getPosition().dst2(BUGZAPPER_POS) <= ZAP_RANGE2) {
								kill = b;
								break;
							}
						}

						if (kill != null) { // KILL
							lastZap = 0;
							kill.b0 = true;
							// The velocity is zeroed so the fall starts from rest.
							kill.setVelocity(0, 0, 0);

							for (int i = 0; i < NUM_SPARKS; i++) {
								Boid b = unused.removeIndex(0);
								b.setPosition(kill.getPosition());
								float rg = Game.rnd.nextFloat(0.5f, 0.9f);
								b.setColor(rg, rg, 1, 0.5f);
								b.setTargetAlpha(0);
								b.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
								b.visible = true;

								b.setVelocity(VectorUtils.randomVec3().scl(8));

								particles.add(b);
							}
						}
					}

					for (Boid b : insects) {
						if (b.b0) {
							if (b.getPosition().y > MIN_Y) {
								b.getVelocity().y += G;
								b.move(delta);
								// Once below MIN_Y, the insect is parked off screen and b0 is
								// cleared, so later updates take the steering branch again.
								if (b.getPosition().y <= MIN_Y) {
									b.setPosOffScreen();
								b.b0 = false;
								}
							}
						} else {
							if (b.f0 > 0) {
								b.f0 -= delta;
								if (b.f0 <= 0) {
									b.visible = true;
								}
							}
							if (b.visible) {
								b.steerToTarget(delta, b.v0, 4, 22, 24);
							}
						}
					}

					// Walked from the end, so the unordered removal only moves an already updated
					// spark into the freed slot.
					for (int i = particles.size - 1; i >= 0; i--) {
						Boid b = particles.get(i);
						// A spark ends once its colour loop toward alpha 0 completes.
						if (b.loopColComplete()) {
							b.visible = false;
							b.setPosOffScreen();
							particles.removeIndex(i);
							unused.add(b);
						} else {
							b.loopColOnce(delta * 2);
							b.move(delta);
						}
					}
				}
			},
		};
	}

	public void dispose () {
		bugzapper.dispose();
	}
}
