/*
 * Runs the explosion as three states that share no fields and pass their state along only through
 * each boid's own position and colour. The first state's nominal 999 duration is never reached,
 * because it ends through done() once every boid has completed its loop into the ball. The second
 * state trembles the boids in place. The third scatters them over the whole world.
 */
package com.belrimex.livepixels.scenes;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.belrimex.livepixels.Boid;
import com.belrimex.livepixels.Game;
import com.belrimex.livepixels.Scene;
import com.belrimex.livepixels.utils.ColorUtils;
import com.belrimex.livepixels.utils.MyRandom;
import com.belrimex.livepixels.utils.VectorUtils;

/**
 * The explosion runs in three stages:
 * 
 * Stage 1 (silent build-up): the particles gather into the source of the explosion, a huge
 * fireball.
 * Stage 2 (release): the particles tremble around the centre, building up energy for the blast.
 * Stage 3 (end): as the explosion ends, particles fly everywhere.
 *
 */
public class ExplosionScene extends Scene {
	/**
	 * Radius of the gathered ball; the trembling in the second state uses BOMBSIZE / 25 = 0.16.
	 */
	private static final float BOMBSIZE = 4.0f;

	@Override
	protected State[] createStates () {
		return new State[] {
			new State(999, StateFlag.IgnoreDurationSetting) {// bomb, from out
				public void init (Boid[] boids) {
					// The centre is fixed at (48, 48, 48) and does not come from WORLDSIZE.
					float w = 48f;
					for (Boid b : boids) {
						Vector3 v = VectorUtils.randomVec3().scl(Game.rnd.nextFloat(BOMBSIZE)).add(w, w, w);
						b.setTargetPos(v.x, v.y, v.z, Boid.PathType.Line);
						b.rndDelayPosLoop();
					}
				}

				public void update (float delta, Boid[] boids) {
					// Stays true only if every boid's position loop has completed.
					boolean done = true;
					for (Boid b : boids) {
						if (!b.loopPosComplete()) {
							done = false;
							b.loopPosOnce(delta, Interpolation.pow2In);
						}
					}

					if (done) done();
				}
			}, 
			new State(4) {// shockwave to bomb
				public void init (Boid[] boids) {
					MyRandom rnd = Game.rnd;
					for (Boid b : boids) {
						// A hue from 0 to 0.083 (up to 30 degrees) with a saturation of 0.1 gives
						// a warm near-white.
						b.setTargetColor(ColorUtils.HSBtoRGBc(rnd.nextFloat(0, 0.083f), 0.1f, 1, 1));
						Vector3 pos = b.getPosition();
						b.setTargetPos(VectorUtils.randomVec3().scl(BOMBSIZE / 25).add(pos), Boid.PathType.Line);
						b.rndDelayPosOsc();
					}
				}

				public void update (float delta, Boid[] boids) {
					for (Boid b : boids) {
						b.lerpCol(alpha);
						// The oscillation speeds up as alpha rises, from 48 × 0.33 ≈ 15.8 to 48 ×
						// 1.33 ≈ 64 times delta.
						b.oscillatePos(delta * 48f * (alpha + 0.33f), -1, 1, false);
					}
				}
			},
			new State(4, Interpolation.exp10Out, StateFlag.IgnoreDurationSetting) {
				public void init (Boid[] boids) {
					float wSize = Game.WORLDSIZE;
					MyRandom rnd = Game.rnd;
					for (Boid b : boids) {
						b.setTargetPos(rnd.nextFloat(wSize), rnd.nextFloat(wSize), rnd.nextFloat(wSize), Boid.PathType.Line);
						// HSB is read before the colour changes, and its alpha entry is carried
						// into the new target.
						float[] hsb = ColorUtils.RGBtoHSB(b.getColor());
						// One in three boids jump straight to a dark random colour, and the rest
						// fade toward a saturated version of their own hue.
						if (rnd.nextInt(3) == 0) {
							b.setColor(ColorUtils.HSBtoRGBc(rnd.nextFloat(), rnd.nextFloat(0.2f), rnd.nextFloat(0.2f), 1));
						} else {
							b.setTargetColor(ColorUtils.HSBtoRGBc(hsb[0], rnd.nextFloat(0.8f, 0.9f), rnd.nextFloat(0.8f, 1), hsb[3]));
						}
					}
				}

				public void update (float delta, Boid[] boids) {
					for (Boid b : boids) {
						b.lerpPosCol(alpha);
					}
				}
			} };
	}
}
