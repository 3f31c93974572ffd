/*
 * Assembles a night skyline of stars, dark building blocks with scattered lit windows, and two
 * lanes of cars driving in opposite directions. The first state moves every boid into its layout
 * and fills the shared lists that the second, loopable state then uses. In that state the windows
 * flicker, the stars pulse in size, and the cars loop between LEFT and RIGHT. A car turns red when
 * it crosses x = 48 in its direction of travel and turns orange again when its x jumps back.
 * initSlow and updateSlow ease every boid back to size 1.
 */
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

public class CityScene extends Scene {

	private static final int NUMSTARS = 128;
	private static final int NUMBUILDINGS = 32;
	/**
	 * Caps the window boids across all buildings, and the window loop also stops when the boid
	 * pool runs out.
	 */
	private static final int MAXWINDOWS = 32 * 9;
	private static final int NUMCARS = 32 * 2;
	private static final float LEFT = -48;
	private static final float RIGHT = 144;
	private static final float CARSPEED = 0.1f;

	private Boid[] stars = new Boid[NUMSTARS];

	private Array<Boid> windows = new Array<Boid>();
	private Array<Boid> carsLeft = new Array<Boid>();
	private Array<Boid> carsRight = new Array<Boid>();

	private Array<Boid> unused = new Array<Boid>();

	private final Color colorTmp = new Color();
	/**
	 * Reused buffer so the window loop allocates no arrays.
	 */
	private final float[] hsbTmp = new float[4];

	public CityScene () {
		super();
	}

	@Override
	protected State[] createStates () {
		return new State[] {
			new State(4, Interpolation.pow2, StateFlag.IgnoreDurationSetting) {
				public void init (Boid[] boids) {
					windows.clear();
					carsLeft.clear();
					carsRight.clear();
					unused.clear();

					float wSize = Game.WORLDSIZE;
					MyRandom rnd = Game.rnd;
					// Stars, buildings and cars are not bounds checked, so the worst case of 128 +
					// 32 + 288 + 64 = 512 boids must fit in NUMBOIDS.
					int bi = 0;
					for (int i = 0; i < NUMSTARS; i++) {
						Boid b = boids[bi++];
						stars[i] = b;
						ColorUtils.HSBtoRGBc(rnd.nextFloat(), 0.2f, 0.8f, 1, colorTmp);
						// Stars spread well beyond the world horizontally, sit above 0.66 of its
						// height and use small z values.
						b.setTarget(rnd.nextFloat(-wSize, wSize * 2),
							rnd.nextFloat(wSize * 0.66f, wSize * 1.5f),
							rnd.nextFloat(0.44f), // background
							Boid.PathType.Line, colorTmp);
					}

					int numWindows = 0;
					for (int i = 0; i < NUMBUILDINGS; i++) {
						Boid b = boids[bi++];

						float x = rnd.nextFloat(-wSize* 0.33f, wSize+ wSize* 0.33f);
						float y;
						float z = rnd.nextFloat(wSize * 0.45f, wSize * 0.55f);

						float w = rnd.nextFloat(8, 16);
						float h = rnd.nextFloat(16, 48);

						// Centres each building so its base sits at y = 24, the cars' height; for
						// example, h = 40 gives a centre of 44 and a span of 24 to 64.
						y = h/2+24;
						b.setTargetPos(x, y, z);
						b.setTargetSize(w, h);
						float c = rnd.nextFloat(0, 0.08f);
						b.setTargetColor(c, c, c, 1);

						// windows
						x = x - w / 2 + 0.45f;
						y = (y - h / 2 + 0.45f);
						// Windows sit 0.1 in z in front of their building.
						z += 0.1f;
						float windowHue = rnd.nextFloat();
						// Columns run across the building and rows over its upper two thirds, and
						// each cell is lit with a 1 in 24 chance; for example, w = 12 gives 9
						// columns.
						for (float xx = x + 1; xx < x + w - 2; xx++) {
							float yy = y + h / 3 + 1;
							for (;  yy < y + h - 2  && bi < Game.NUMBOIDS && numWindows < MAXWINDOWS; yy++) {
								if (rnd.nextInt(24) == 0) {
									Boid win = boids[bi++];
									win.setTargetPos(xx, yy, z);
									win.setTargetColor(ColorUtils.HSBtoRGBc(windowHue,
										rnd.nextFloat(0.3f, 0.5f), rnd.nextFloat(0.7f, 1), 1));
									win.setTargetSize(0.9f, 0.9f);
									windows.add(win);
									numWindows++;
								}
							}
						}
					}

					for (int i = 0; i < NUMCARS / 2; i++) {
						Boid b = boids[bi++];
						carsLeft.add(b);
						b.setTargetColor(Color.ORANGE);

						// Car z values fall between 0.56 and 0.65 of the world, which is in front
						// of the buildings' 0.45 to 0.55 band.
						b.setTargetPos(LEFT, 24, rnd.nextFloat(wSize * 0.56f, wSize * 0.65f));
						b.setTargetSize(0.5f, 0.5f);
					}
					for (int i = 0; i < NUMCARS / 2; i++) {
						Boid b = boids[bi++];
						carsRight.add(b);
						b.setTargetColor(Color.ORANGE);

						b.setTargetPos(RIGHT, 24, rnd.nextFloat(wSize * 0.56f, wSize * 0.65f));
						b.setTargetSize(0.5f, 0.5f);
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
						b.lerpSize(alpha);
					}
				}

			},
			new State(14, 2, StateFlag.Loopable) {
				public void init (Boid[] boids) {
					for (Boid b : windows) {
						b.getColor(colorTmp);
						ColorUtils.RGBtoHSB(colorTmp, hsbTmp);
						// Dims each window by up to 0.3 brightness, clamped at 0, before the
						// flicker starts.
						hsbTmp[2] -= Game.rnd.nextFloat(0.3f);
						if (hsbTmp[2] < 0) hsbTmp[2] = 0;
						ColorUtils.HSBtoRGBc(hsbTmp, colorTmp);
						b.setTargetColor(colorTmp);
						b.rndDelaySizeOsc();
					}

					for (Boid b : stars) {
						b.setTargetSize(1.15f, 1.15f);
						b.rndDelaySizeOsc();
					}

					for (Boid b : carsLeft) {
						Vector3 pos = b.getPosition();
						// Each car heads for the opposite end while keeping its lane's y and z.
						b.setTargetPos(RIGHT, pos.y, pos.z);
						b.rndOffsetPosLoop();
					}
					for (Boid b : carsRight) {
						Vector3 pos = b.getPosition();
						b.setTargetPos(LEFT, pos.y, pos.z);
						b.rndOffsetPosLoop();
					}
					for (Boid b : unused) {
						b.visible = false;
					}
				}

				public void update (float delta, Boid[] boids) {
					float mid = 48f;
					for (Boid b : windows) {
						b.oscillateCol(delta * 32, 0, 1, true);
					}
					for (Boid b : stars) {
						b.oscillateSize(delta * 16, -1, 1, false);
					}
					for (Boid b : carsLeft) {
						Vector3 pos = b.getPosition();
						float lastX = pos.x;
						b.loopPos(delta * CARSPEED);
						// Red on the update that carries x past mid, e.g. from 47.8 to 48.3; a
						// drop in x means the loop wrapped back to LEFT, so the car turns orange
						// again.
						if(pos.x > mid && lastX <= mid) {
							b.setColor(Color.RED);
						} else if(pos.x < lastX) {
							b.setColor(Color.ORANGE);
						}
					}
					for (Boid b : carsRight) {
						Vector3 pos = b.getPosition();
						float lastX = pos.x;
						b.loopPos(delta * CARSPEED);						
						// This is the mirror image of the left lane, for cars moving toward
						// smaller x.
						if(pos.x < mid && lastX >= mid) {
							b.setColor(Color.RED);
						} else if(pos.x > lastX) {
							b.setColor(Color.ORANGE);
						}

					}
				}

				@Override
				public void initSlow (Boid[] boids) {
					for (Boid boid : boids) {
						boid.setTargetSize(1, 1);
					}
				}

				@Override
				public void updateSlow (float delta, Boid[] boids) {
					for (Boid b : boids) {
						b.lerpSize(sAlpha);
					}
				}
			} };
	}
}
