/*
 * Runs a rain-and-lightning scene in two states over the shared boid pool. The fade-in state's
 * init empties the work arrays, gives the first NUMRAIN boids to rain and the rest to unused, and
 * sends every boid toward an off-screen target. The looping state's init reads those two sets, so
 * the fade-in must run first. Lightning boids move from unused to lightning to lightningFade, the
 * bolt's last boid spawns particles, and every boid goes back to unused when it finishes.
 */
package com.belrimex.livepixels.scenes;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.belrimex.livepixels.Boid;
import com.belrimex.livepixels.Game;
import com.belrimex.livepixels.Scene;
import com.belrimex.livepixels.TextureLibrary;
import com.belrimex.livepixels.utils.ColorUtils;
import com.belrimex.livepixels.utils.MyRandom;
import com.belrimex.livepixels.utils.VectorUtils;

/**
 * Rain and lightning
 */
public class ThunderstormScene extends Scene {

	private static final int NUMRAIN = 256;
	
	private final Boid[] rain = new Boid[NUMRAIN];
	/**
	 * Unordered, so removeIndex(0) fills the freed slot with the last element instead of shifting
	 * the rest.
	 */
	private final Array<Boid> unused = new Array<Boid>(false, NUMRAIN);
	/**
	 * Ordered, so each boid's index keeps its place along the bolt, which the per-boid delay
	 * relies on.
	 */
	private final Array<Boid> lightning = new Array<Boid>(true, 16);
	private final Array<Boid> lightningFade = new Array<Boid>(false, 16);
	private final Array<Boid> particles = new Array<Boid>(false, 16);
	
	@Override
	protected State[] createStates() {
		return new State[] {
			// fade in
			new State(2.0f, Interpolation.pow2In, StateFlag.IgnoreDurationSetting) {
				@Override
				public void init(Boid[] boids) {
					// The arrays are fields that keep boids from an earlier run, so they are
					// emptied before being refilled.
					unused.clear();
					lightning.clear();
					lightningFade.clear();
					particles.clear();
					
					for (Boid b : boids)
						b.setTargetOffScreen();
					
					int bi = 0;
					for (int i = 0; i < NUMRAIN; ++i)
						rain[i] = boids[bi++];
					
					// bi is NUMRAIN here, so unused gets boids NUMRAIN through Game.NUMBOIDS - 1.
					for (int i = bi; i < Game.NUMBOIDS; ++i)
						unused.add(boids[bi++]);
				}
				
				@Override
				public void update(float delta, Boid[] boids) {
					for (Boid b : boids)
						b.lerpPos(alpha);
				}
			},
			// loop/idle
			new State(14.0f, 2.0f, StateFlag.Loopable) {
				
				private static final float MAX_LTN_INTERVAL = 4.0f;
				private static final float MIN_LTN_INTERVAL = 1.0f;
				private static final float G = -0.3f;
				private static final int NUM_PARTICLES = 48;
				
				private final Vector3 ltnPath = new Vector3();
				private final Vector3 ltnTarget = new Vector3();
				private final Vector3 dir = new Vector3();
				private float ltnTimer, nextLtn;
				private final Matrix4 tmpMat = new Matrix4();
				
				public void init(Boid[] boids) {
					MyRandom rnd = Game.rnd;
					float w = Game.WORLDSIZE;
					
					for (Boid b : unused)
						b.visible = false;
					
					for (Boid b : rain) {
						// Rain x ranges from -0.33w to 1.33w and z from 0 to 0.66w, and every drop
						// starts at height 1.4w.
						float x = rnd.nextFloat(-w * 0.33f, w * 1.33f);
						float z = rnd.nextFloat(w * 0.66f);
						float y = w * 1.4f;
						b.setPosition(x, y, z);
						b.setTargetPos(x, 2.0f, z); // falls to the bottom of the screen
						b.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
						b.setColor(1.0f, 1.0f, 1.0f, 0.2f);
						b.rndDelayPosLoop();
					}
					
					// delay the first flash to sync it with the fade in
					ltnTimer = 0.0f;
					nextLtn = 2.0f;
				}

				@Override
				public void update(float delta, Boid[] boids) {
					MyRandom rnd = Game.rnd;
					float w = Game.WORLDSIZE;
					
					for (Boid b : rain)
						b.loopPos(delta, Interpolation.sineIn);
					
					// random lightning flashes -----------------------
					// ensure we don't overlap flashes
					for (ltnTimer += delta;
						 ltnTimer > nextLtn && lightning.size == 0 && lightningFade.size == 0;) {
						// Subtracting the interval keeps leftover time for the next one. Once a
						// bolt exists, lightning is non-empty, so at most one bolt starts per
						// frame and none starts while another is still drawing or fading.
						ltnTimer -= nextLtn;
						nextLtn = rnd.nextFloat(MIN_LTN_INTERVAL, MAX_LTN_INTERVAL);
						
						// The bolt starts at height 1.33w in the middle third of x and z and aims
						// at height 0.2w in the middle fifth.
						float x = rnd.nextFloat(w * 0.33f, w * 0.66f);
						float z = rnd.nextFloat(w * 0.33f, w * 0.66f);
						ltnPath.set(x, w * 1.33f, z);
						
						x = rnd.nextFloat(w * 0.4f, w * 0.6f);
						z = rnd.nextFloat(w * 0.4f, w * 0.6f);
						ltnTarget.set(x, w * 0.2f, z);
						
						// Starts true so the first toggle gives a zigzag, turned from the aim at the
						// target, and the second segment aims straight at the target.
						boolean straight = true;
						// dir is normalized, so each boid advances the path one unit. The loop
						// stops when every coordinate is within 1.5 of the target.
						dir.set(ltnTarget).sub(ltnPath).nor();
						final float tint = rnd.nextFloat(0.5f, 0.9f);
						final boolean zigzag = rnd.nextBoolean();
						
						// get boids to use for the lightning flash
						// straight runs of 16 boids alternating with zigzags of 4 boids
						while (!ltnPath.epsilonEquals(ltnTarget, 1.5f)) {
							straight ^= true;
							
							if (straight)
								dir.set(ltnTarget).sub(ltnPath).nor();
							else {
								// zigzag is drawn once per bolt, so every turn in one bolt rotates
								// about the z axis in the same sense.
								float deg = zigzag ? rnd.nextFloat(90.0f, 135.0f)
												   : rnd.nextFloat(-90.0f, -135.0f);
								dir.rot(tmpMat.setToRotation(0, 0, 1.0f, deg));
							}
							
							int num = straight ? 16 : 4;
							
							for (int i = 0; i < num; ++i) {
								if (ltnPath.epsilonEquals(ltnTarget, 1.5f))
									break;
								
								Boid b = unused.removeIndex(0);
								b.visible = true;
								
								b.setTargetPos(ltnPath, Boid.PathType.Line);
								b.setColor(tint, tint, 1.0f, 0.5f);
								b.setDimensions(6.0f, 6.0f);
								b.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
								b.setTextureRegion(Game.textureLibrary.get(TextureLibrary.Type.Firefly));
								// f0 is reset because a pooled boid may still hold 1 from an
								// earlier bolt.
								b.f0 = 0.0f;
								
								lightning.add(b);
								ltnPath.add(dir);
							}
						}
						
						// set the different positions in the flash
						for (int i = 0; i < lightning.size; ++i) {
							Boid b = lightning.get(i);
							// In a 40-boid bolt, boid 10 gets a delay fraction of 10/40 = 0.25, so
							// the delay grows along the bolt.
							b.delayPos((float)i / lightning.size);
							
							if (i == lightning.size - 1)
								b.f0 = 1.0f; // indicate last boid in the burst
						}
					}// checking for LTN flash
					
					
					// lightning flash update
					for (int i = 0; i < lightning.size; ++i) {
						Boid b = lightning.get(i);
						
						// A finished boid starts fading to alpha 0 and moves to the fade list.
						if (b.loopPosComplete()) {
							b.setTargetAlpha(0.0f);
							lightning.removeValue(b, true);
							lightningFade.add(b);
							
							// Only the boid marked last in the bolt emits the 48-particle burst,
							// from its current position.
							if (b.f0 == 1.0f) {
								// add particles from the last boid in the burst
								for (int j = 0; j < NUM_PARTICLES; ++j) {
									Boid b2 = unused.removeIndex(0);
									b2.setVelocity(VectorUtils.randomVec3().scl(8.0f));
									b2.setDimensions(1.0f, 1.0f);
									b2.setTextureRegion(Game.textureLibrary.get(TextureLibrary.Type.Blank));
									b2.setPosition(b.getPosition());
									b2.visible = true;
									// half of the particles will fall, the other half will fade out
									if (rnd.nextBoolean()) {
										b2.b0 = false;
										b2.setBlending(-1, -1);
										b2.setColor(ColorUtils.HSBtoRGBc(rnd.nextFloat(), rnd.nextFloat(0.2f), rnd.nextFloat(0.2f), 1.0f));
									}
									else {
										b2.b0 = true;
										b2.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
										b2.setColor(b.getColor());
										b2.setTargetAlpha(0.0f);
									}
									particles.add(b2);
								}
							}// adding particles
						}
						else
							b.loopPosOnce(delta * 3.0f);
					}// lightning flash update
					
					
					// fading out the lightning flashes
					for (Boid b : lightningFade) {
						if (b.loopColComplete()) {
							// finished fading out flash
							b.setPosOffScreen();
							b.visible = false;
							lightningFade.removeValue(b, true);
							unused.add(b);
						}
						else
							b.loopColOnce(delta * 2.0f);
					}
					
					// particles update
					for (Boid b : particles) {
						boolean remove = false;
						
						if (b.b0) {
							if (b.loopColComplete())
								remove = true;
							else {
								// Fading particles drift at eight times delta while their alpha
								// fades at twice delta.
								b.move(delta * 8.0f);
								b.loopColOnce(delta * 2.0f);
							}
						}
						else {
							// Falling particles are recycled once they drop below -0.5w.
							if (b.getPosition().y < -w * 0.5f)
								remove = true;
							else {// gravity
								// G is added once per update, whatever delta is.
								b.getVelocity().y += G;
								b.move(delta * 8.0f);
							}
						}
						
						if (remove) {
							b.visible = false;
							particles.removeValue(b, true);
							unused.add(b);
						}
					}// particle update
					
				}// update
			}
		};
	}
}
