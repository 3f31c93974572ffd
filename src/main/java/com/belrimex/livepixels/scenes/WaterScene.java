package com.belrimex.livepixels.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.belrimex.livepixels.Boid;
import com.belrimex.livepixels.Game;
import com.belrimex.livepixels.Scene;
import com.belrimex.livepixels.utils.ColorUtils;
import com.belrimex.livepixels.utils.MyRandom;
import com.belrimex.livepixels.utils.VectorUtils;

/**
 * Rocks dropping into rippling water
 */
public class WaterScene extends Scene {

	/**
	 * Boid layout is 96 pool boids, then 416 water boids, so the scene needs at least 512.
	 */
	private static final int NUMPARTICLES = 96;
	private static final float WATER_HEIGHT = 48.0f;
	private static final float G = -0.05f;
	private static final float Z = 0.0f;
	private static final int NUMWATER = 416;
	private static final float SPREAD = 0.25f; // speed of ripple effect
	private static final float K = 0.025f; // spring constant
	private static final float DAMPENING = 0.035f;
	
	private final Array<Boid> unused = new Array<Boid>(false, NUMPARTICLES);
	private final Array<Boid> rocks = new Array<Boid>(false, 16);
	private final Array<Boid> drops = new Array<Boid>(false, 16);
	private final Boid[] water = new Boid[NUMWATER];
	
	public WaterScene() {
		setPreferredBackgrounds("bg01");
	}
	
	@Override
	protected State[] createStates() {
		return new State[] {
			// fade in
			new State(4.0f, Interpolation.pow2, StateFlag.IgnoreDurationSetting) {

				@Override
				public void init(Boid[] boids) {
					MyRandom rnd = Game.rnd;
					float w = Game.WORLDSIZE;
					
					int idx = 0;
					unused.clear();
					rocks.clear();
					drops.clear();
					
					for (int i = 0; i < NUMPARTICLES; ++i) {
						Boid b = boids[idx++];
						unused.add(b);
						b.setTargetOffScreen();
					}

					// Hue 0.6 keeps the water in the blue range; saturation and brightness vary
					// from 0.8 to 1.
					Color waterColor = ColorUtils.HSBtoRGBc(0.6f, rnd.nextFloat(0.8f, 1.0f), rnd.nextFloat(0.8f, 1.0f), 1.0f);

					// line up the water surface centered on the screen
					for (int i = 0; i < NUMWATER; ++i) { 
						Boid b = boids[idx++];
						
						water[i] = b;
						// The surface is 416 units wide and centred on w/2. With w = 96, x runs
						// from -160 to 255.
						float x = w / 2.0f - 208.0f + i;
						b.setTargetPos(x, WATER_HEIGHT, Z, Boid.PathType.Wave);
						b.setTargetColor(waterColor);
					}
				}

				@Override
				public void update(float delta, Boid[] boids) {
					for (Boid b : water)
						b.lerpPosCol(alpha);
					
					for (Boid b : unused)
						b.lerpPos(alpha);
				}
			},
			// loop/idle
			new State(16, StateFlag.Loopable) {
				private static final float MAX_DROP_TIME = 2.0f;
				private float dropTimer, nextDrop;
				float[] leftDeltas = new float[NUMWATER];
				float[] rightDeltas = new float[NUMWATER];
				
				public void init(Boid[] boids) {
					dropTimer = 0.0f;
					// Zero means the first rock drops on the first update.
					nextDrop = 0.0f;
					for (Boid b : water) {
						b.setVelocity(Vector3.Zero);
					}
					for (Boid b : unused) {
						b.visible = false;
					}
				}
				
				@Override
				public void update(float delta, Boid[] boids) {
					MyRandom rnd = Game.rnd;
					float w = Game.WORLDSIZE;

					// drop the rocks 
					for (dropTimer += delta; dropTimer > nextDrop && unused.size > 0;) {
						dropTimer -= nextDrop;
						nextDrop = rnd.nextFloat(MAX_DROP_TIME);
						
						float x = rnd.nextFloat(0.0f, w);
						float size = rnd.nextFloat(2.0f, 5.0f); // weight defined by the size of the rock
						Boid b = unused.removeIndex(0);
						
						b.visible = true;
						b.setDimensions(size, size);
						b.setPosition(x, w * 1.5f, Z); // start above the top of the screen
						b.setColor(ColorUtils.HSBtoRGBc(rnd.nextFloat(), rnd.nextFloat(0.2f, 0.3f), rnd.nextFloat(0.2f, 0.3f), 1.0f));
						b.setVelocity(Vector3.Zero);
						
						rocks.add(b);
					}// adding rocks
					
					// update rocks, from the end, so the unordered removal only moves an already
					// updated rock into the freed slot
					for (int j = rocks.size - 1; j >= 0; j--) {
						Boid b = rocks.get(j);
						Vector3 pos = b.getPosition();
						
						// Gravity applies only above the surface; below it the rock sinks at its
						// damped constant speed.
						if (pos.y > WATER_HEIGHT)
							b.getVelocity().y += G;
						
						final float oldY = pos.y;
						b.move(1.0f);
						
						// Both comparisons are inclusive, so the crossing is caught once even if a
						// step lands exactly on WATER_HEIGHT.
						if (pos.y <= WATER_HEIGHT && oldY >= WATER_HEIGHT) {
							// crossing the water surface
							
							// dampen the dropping rock
							b.getVelocity().y /= 4.0f;
							
							// create a depression in the water based on rock size
							final float w2 = b.getWidth();
							// Mass is taken as size cubed. A 4-unit rock pushes the surface
							// velocity down by 64.
							final float s = w2 * w2 * w2;
							// This reverses the x layout, so index = x + 160. With x in [0, 96],
							// idx stays in [160, 256].
							final int idx = (int)(208.0f - w / 2.0f + pos.x);
							water[idx].getVelocity().y -= s;
							
							// create droplet particles emitting from the water surface point
							final int numDrops = Math.min(unused.size, (int)w2 * 4);
							for (int i = 0; i < numDrops; ++i) {
								Boid b2 = unused.removeIndex(0);
								b2.setVelocity(VectorUtils.randomVec3());
								float s2 = rnd.nextFloat(1.0f, 2.0f);
								b2.setSize(s2, s2);
								b2.setColor(ColorUtils.HSBtoRGBc(0.6f, rnd.nextFloat(0.8f, 1.0f), rnd.nextFloat(0.8f, 1.0f), 1.0f));
								b2.setPosition(pos);
								b2.visible = true;
								drops.add(b2);
							}
						}
						
						if (pos.y < -w * 0.5f) {
							b.visible = false;
							rocks.removeIndex(j);
							unused.add(b);
						}
					}// updating rocks
					
					// update droplet particles, from the end like the rocks
					for (int j = drops.size - 1; j >= 0; j--) {
						Boid b = drops.get(j);
						b.getVelocity().y += G;
						b.move(1.0f);
						
						if (b.getPosition().y < -w * 0.5f) {
							b.visible = false;
							drops.removeIndex(j);
							unused.add(b);
						}
					}// updating droplets
					
					
					// spring the water particles back toward their resting height
					for (Boid b : water) {
						Vector3 pos = b.getPosition();
						Vector3 vel = b.getVelocity();
						final float hDiff = pos.y - WATER_HEIGHT;
						 // compute the acceleration based on the height from resting and the velocity
						final float acceleration = -K * hDiff - DAMPENING * vel.y;
						b.move(1.0f);
						vel.y += acceleration;
					}
					
					// ripple effect, 8 passes per frame
					for (int i = 0; i < 8; ++i) {
						// use temporary arrays so that all particles are still operating on
						// their older positions
						
						// precalculate deltas from the lower and higher points, to generate
						// the splash-ripple-flow of the fluid
						for (int j = 0; j < NUMWATER; ++j) {
							final float waterY = water[j].getPosition().y;
							
							// Both ends get neighbour pulls from only one side and are not pinned.
							if (j > 0) {// the water left anchor is 0
								// final velocity delta based on the difference of heights between
								// this point and the left point
								leftDeltas[j] = SPREAD * (waterY - water[j - 1].getPosition().y);
								water[j - 1].getVelocity().y += leftDeltas[j];
							}
							
							if (j < NUMWATER - 1) {// the water right anchor is the opposite end
								rightDeltas[j] = SPREAD * (waterY - water[j + 1].getPosition().y);
								water[j + 1].getVelocity().y += rightDeltas[j];
							}
						}
						
						// apply the calculated deltas to actually modify the position of the water
						for (int j = 0; j < NUMWATER; ++j) {
							if (j > 0)
								water[j - 1].getPosition().y += leftDeltas[j];
							if (j < NUMWATER - 1)
								water[j + 1].getPosition().y += rightDeltas[j];
						}
					}// ripple effect
					
				}// update
			}
		};
	}
}
