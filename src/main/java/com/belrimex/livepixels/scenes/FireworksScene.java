/*
 * Runs a fireworks display by moving boids between four pools: unused, rockets, pyro (burst
 * particles) and smoke. The intro state puts every boid into unused and sends it off screen. The
 * loopable state's update then launches up to three rockets at random intervals, and each rocket
 * drops smoke puffs as it climbs under gravity. When a rocket's fuse runs out it bursts into up to
 * 102 coloured particles, and spent rockets, particles and puffs go back to unused. Each boid is
 * in one pool at a time, and only the intro state fills unused, so that state must run first.
 */
package com.belrimex.livepixels.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.belrimex.livepixels.Boid;
import com.belrimex.livepixels.Game;
import com.belrimex.livepixels.Scene;
import com.belrimex.livepixels.utils.ColorUtils;
import com.belrimex.livepixels.utils.MyRandom;
import com.belrimex.livepixels.utils.VectorUtils;

public class FireworksScene extends Scene {
    /**
     * Unordered arrays (first argument false), so removeIndex(0) moves the last element into slot
     * 0 instead of shifting. Boids therefore do not leave unused in first-in, first-out order.
     */
    private final Array<Boid> unused = new Array<>(false, Game.NUMBOIDS);
    private final Array<Boid> rockets = new Array<>(false, 16);
    private final Array<Boid> pyro = new Array<>(false, 16);
    private final Array<Boid> smoke = new Array<>(false, 16);

    @Override
    protected State[] createStates() {
        return new Scene.State[]{
                new Scene.State(2f, Interpolation.pow2In, StateFlag.IgnoreDurationSetting) {
                    @Override
                    public void init(Boid[] boids) {
                        // Clearing all four pools before refilling unused keeps each boid in
                        // exactly one pool when the state starts again.
                        unused.clear();
                        rockets.clear();
                        pyro.clear();
                        smoke.clear();
                        for (Boid b : boids) {
                            unused.add(b);
                            b.setTargetOffScreen();
                        }
                    }

                    @Override
                    public void update(float delta, Boid[] boids) {
                        for (Boid b : boids) b.lerpPos(alpha);
                    }
                },

                new State(14, 2, StateFlag.Loopable) {
                    private static final int PYRO_PARTS = 102;
                    // Vertical acceleration in world units per second squared, and burst particles
                    // get half of it.
                    private static final float G = -28;
                    private static final float ROCKET_SPREAD = 10;
                    private static final float SMOKE_SPREAD = 2;
                    private static final float MAX_ROCKET_INTERVAL = 2;
                    private static final float SMOKE_INTERVAL = 0.02f;
                    // rocketTimer counts time since the last launch and nextRocket is the wait
                    // before the next one. Both start at 0, so the first update with a positive
                    // delta launches a rocket.
                    private float rocketTimer, nextRocket;
                    private final Matrix4 tmpMat = new Matrix4();

                    @Override
                    public void init(Boid[] boids) {
                        for (Boid b : boids)
                            b.visible = false;
                        rocketTimer = nextRocket = 0;
                    }

                    @Override
                    public void update(float delta, Boid[] boids) {
                        final MyRandom rnd = Game.rnd;
                        final float w = Game.WORLDSIZE;

                        rocketTimer += delta;
                        // At most three rockets fly at once. nextRocket is redrawn before the
                        // unused check, so an empty pool skips a launch but still resets the wait.
                        while (rocketTimer > nextRocket && rockets.size < 3) {
                            rocketTimer -= nextRocket;
                            nextRocket = Game.rnd.nextFloat(MAX_ROCKET_INTERVAL);
                            if (unused.size == 0) break;
                            Boid b = unused.removeIndex(0);
                            final float x = rnd.nextFloat(w * 0.4f, w * 0.6f), z = rnd.nextFloat(w * 0.4f, w * 0.6f);
                            b.setPosition(x, 0, z);
                            Vector3 v = b.getVelocity();
                            v.set(0, 1, 0);

                            // Tilts the upward vector about x by up to ROCKET_SPREAD degrees, then
                            // turns it about y by a random angle. Rockets therefore lean at most
                            // 10 degrees from vertical before being scaled to speed 60.
                            v.rot(tmpMat.setToRotation(0, 1, 0, rnd.nextFloat(180))
                                    .rotate(1, 0, 0, rnd.nextFloat(-ROCKET_SPREAD, ROCKET_SPREAD)));
                            v.scl(60);
                            b.setColor(Color.ORANGE);
                            b.visible = true;
                            // f0 is the fuse in seconds and f1 the smoke timer. Vertical speed
                            // starts under 60 and gravity takes 49 to 56 of it before the fuse
                            // ends, so bursts come near the top of the climb.
                            b.f0 = rnd.nextFloat(1.75f, 2f);
                            b.f1 = 0;
                            rockets.add(b);
                        }

                        for (Boid b : rockets) {
                            b.f1 += delta;
                            // One puff per SMOKE_INTERVAL of flight: with f1 at 0 and delta 0.05,
                            // two puffs are emitted and 0.01 carries over.
                            while (b.f1 > SMOKE_INTERVAL) {
                                b.f1 -= SMOKE_INTERVAL;
                                if (unused.size == 0) break;
                                Boid s = unused.removeIndex(0);
                                Vector3 rPos = b.getPosition();
                                s.setPosition(rPos);
                                // Each puff starts on the rocket, moves on a wave path toward the
                                // rocket position plus a random vector scaled by SMOKE_SPREAD, and
                                // fades to alpha 0.
                                s.setTargetPos(VectorUtils.randomVec3().scl(SMOKE_SPREAD).add(rPos), Boid.PathType.Wave);
                                s.setColor(0.5f, 0.5f, 0.5f, 0.5f);
                                s.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                                s.setTargetAlpha(0);
                                s.visible = true;
                                smoke.add(s);
                            }
                            Vector3 velocity = b.getVelocity();
                            // Gravity changes the velocity before move, so each frame's step
                            // already includes that frame's slowdown.
                            velocity.y += G * delta;
                            b.move(delta);
                            b.f0 -= delta;
                            if (b.f0 < 0) { // explode
                                b.visible = false;
                                Vector3 rPos = b.getPosition();

                                float h = rnd.nextFloat(); // random color
                                float s = rnd.nextFloat(0.75f, 1);
                                float br = rnd.nextFloat(0.3f, 1);
                                // The burst colour is written into the shared ColorUtils.tmp and
                                // handed to each particle of this burst in the loop below.
                                Color c = ColorUtils.HSBtoRGBc(h, s, br, 1, ColorUtils.tmp);

                                // A burst is capped at 102 particles, or fewer when the pool is
                                // short, e.g. 40 when only 40 boids are unused.
                                int n = Math.min(PYRO_PARTS, unused.size);
                                for (int i = 0; i < n; i++) {
                                    Boid p = unused.removeIndex(0);
                                    p.setPosition(rPos);
                                    p.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
                                    p.setColor(c);
                                    p.setTargetAlpha(0);
                                    p.setDimensions(1.5f, 1.5f);
                                    p.visible = true;
                                    // Each particle gets a random direction scaled by a speed of
                                    // 0-16. f0 counts its age and f1 holds its lifetime of 1-2
                                    // seconds.
                                    p.setVelocity(VectorUtils.randomVec3().scl(rnd.nextFloat(0, 16)));
                                    p.f0 = 0;
                                    p.f1 = rnd.nextFloat(1, 2);
                                    pyro.add(p);
                                }
                                // The spent rocket is parked off screen and returned to unused,
                                // where it can be reused as smoke or as a particle.
                                b.setPosOffScreen();
                                rockets.removeValue(b, true);
                                unused.add(b);
                            }
                        }

                        for (Boid b : pyro) {
                            Vector3 velocity = b.getVelocity();
                            // Half gravity makes burst particles sink more slowly than rockets.
                            velocity.y += G * delta / 2;
                            b.move(delta);
                            b.f0 += delta;
                            // Colour eases by age over lifetime, e.g. 0.75 s into a 1.5 s life
                            // gives 0.5.
                            b.lerpCol(b.f0 / b.f1);
                            if (b.f0 >= b.f1) {
                                b.visible = false;
                                // Replaces the burst's additive blending and size 1.5 before the
                                // boid goes back to unused.
                                b.setBlending(-1, -1);
                                b.setDimensions(1, 1);
                                b.setPosOffScreen();
                                pyro.removeValue(b, true);
                                unused.add(b);
                            }
                        }

                        for (Boid b : smoke) {
                            // A puff goes back to unused once its one-shot path is complete, and
                            // until then it advances its position and colour by delta.
                            if (b.loopPosComplete()) {
                                b.setBlending(-1, -1);
                                b.setPosOffScreen();
                                b.visible = false;
                                smoke.removeValue(b, true);
                                unused.add(b);
                            } else {
                                b.loopPosOnce(delta);
                                b.loopColOnce(delta);
                            }
                        }
                    }
                }
        };
    }
}
