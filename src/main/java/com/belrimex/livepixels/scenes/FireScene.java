/*
 * Builds a two-state fire effect from the shared boid pool. The first state's init makes the first
 * NUMSMOKE boids large grey smoke puffs and the rest small sparks on the ground, and its update
 * eases all of them into place. The loopable second state sends sparks upward in a jittered column
 * as they fade, and lifts smoke to random heights as its alpha drops to zero. The second state
 * reads the smoke and fire arrays that the first state's init fills, so the first state must run
 * before it.
 */
package com.belrimex.livepixels.scenes;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.belrimex.livepixels.Boid;
import com.belrimex.livepixels.Game;
import com.belrimex.livepixels.Scene;
import com.belrimex.livepixels.TextureLibrary;
import com.belrimex.livepixels.utils.MyRandom;

public class FireScene extends Scene {
    /**
     * Horizontal jitter in world units, applied on x and z to each spark's rising target. Its
     * negative also puts smoke 8 units below the sparks' ground level of y 0.
     */
    private static final float FIRESPREAD = 8f;
    /**
     * Static and non-final: the constructor may set it to zero, and that value then stays for
     * every FireScene created later in the same process.
     */
    private static int NUMSMOKE = 24;
    /**
     * Set once from Game.NUMBOIDS, so smoke plus fire cover the whole pool and init hands out
     * indexes 0 to NUMBOIDS - 1.
     */
    private static int NUMFIRE = Game.NUMBOIDS - NUMSMOKE;

    private Boid[] smoke;
    private Boid[] fire;

    public FireScene() {
        super();

        setPreferredBackgrounds("bg05");

        // The arrays are sized after this check so that they match the counts that init loops
        // over.
        if (Game.crossPlatform.settings.getDeviceBoard().equalsIgnoreCase("tuna")) { // no smoke on this device board
            NUMSMOKE = 0;
            NUMFIRE = Game.NUMBOIDS;
        }
        smoke = new Boid[NUMSMOKE];
        fire = new Boid[NUMFIRE];
    }

    @Override
    protected State[] createStates() {
        return new Scene.State[]{
                new Scene.State(2f, Interpolation.pow2In, StateFlag.IgnoreDurationSetting) {
                    @Override
                    public void init(Boid[] boids) {
                        MyRandom rnd = Game.rnd;
                        final float w = Game.WORLDSIZE;
                        int bi = 0;

                        // Smoke takes boids 0 to NUMSMOKE - 1, and bi keeps counting so the fire
                        // loop continues from the next index.
                        for (int i = 0; i < NUMSMOKE; i++) {
                            Boid b = boids[bi++];
                            smoke[i] = b;
                            // One random value goes into all three colour channels, so each puff
                            // is a shade of grey, and alpha 0.8 lets puffs overlap softly.
                            final float sc = rnd.nextFloat(0.5f);
                            b.setTargetColor(sc, sc, sc, 0.8f);
                            final float x = rnd.nextFloat(0, w);
                            // Smoke spans the full width but only the middle 40-60 percent of
                            // depth, e.g. z between 40 and 60 for a world size of 100.
                            final float z = rnd.nextFloat(w * 0.4f, w * 0.6f);
                            b.setTargetPos(x, -FIRESPREAD, z);
                            b.setTargetSize(rnd.nextFloat(32, 48), rnd.nextFloat(24, 32));
                            b.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                            b.setTextureRegion(Game.textureLibrary.get(TextureLibrary.Type.SoftCircle));
                        }

                        for (int i = 0; i < NUMFIRE; i++) {
                            Boid b = boids[bi++];
                            fire[i] = b;
                            // Sparks start in a small central patch at y 0, with x in 40-60
                            // percent and z in 45-55 percent of the world size.
                            final float x = rnd.nextFloat(w * 0.4f, w * 0.6f);
                            final float y = 0;
                            final float z = rnd.nextFloat(w * 0.45f, w * 0.55f);
                            b.setTargetPos(x, y, z);
                            b.setTargetColor(0.5f, 0.2f, 0.1f, 1);
                            b.setTargetSize(2, 2);
                            // GL_SRC_ALPHA with GL_ONE is additive blending, so overlapping sparks
                            // brighten instead of covering each other, while smoke uses ordinary
                            // alpha blending.
                            b.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
                        }
                    }

                    @Override
                    public void update(float delta, Boid[] boids) {
                        // alpha comes from the enclosing Scene.State, and position, colour and
                        // size all move with the same value toward the targets set in init.
                        for (Boid b : boids) {
                            b.lerpPosCol(alpha);
                            b.lerpSize(alpha);
                        }
                    }
                },

                new State(14, 2, StateFlag.Loopable) {
                    @Override
                    public void init(Boid[] boids) {
                        final MyRandom rnd = Game.rnd;
                        final float w = Game.WORLDSIZE;

                        // Reads each boid's current position, so the intro state must already have
                        // placed it. Smoke keeps its x and z and gets a new height between half
                        // and the full world size, with a target alpha of 0.
                        for (int i = 0; i < smoke.length; i++) {
                            Boid b = smoke[i];
                            Vector3 pos = b.getPosition();
                            final float x = pos.x;
                            final float y = rnd.nextFloat(w * 0.5f, w);
                            final float z = pos.z;
                            b.setTargetPos(x, y, z);
                            b.setTargetAlpha(0);
                            b.rndDelayLoop();
                        }

                        for (int i = 0; i < fire.length; i++) {
                            Boid b = fire[i];
                            Vector3 pos = b.getPosition();
                            // The target drifts up to FIRESPREAD either way from where the spark
                            // sits, e.g. x 50 can become anything in 42..58. It also rises to a
                            // third to two thirds of the world height.
                            final float x = pos.x + rnd.nextFloat(-FIRESPREAD, FIRESPREAD);
                            final float y = rnd.nextFloat(w * 0.33f, w * 0.66f);
                            final float z = pos.z + rnd.nextFloat(-FIRESPREAD, FIRESPREAD);
                            b.setTargetPos(x, y, z);
                            // Orange target with alpha 0, so sparks fade out as they climb.
                            b.setTargetColor(1, 0.4f, 0.2f, 0);
                            b.rndDelayLoop();
                        }
                    }

                    @Override
                    public void update(float delta, Boid[] boids) {
                        // This looping state is driven by frame delta rather than by alpha, toward
                        // the targets set in init.
                        for (Boid b : boids) {
                            b.loopPos(delta);
                            b.loopCol(delta);
                        }
                    }

                    @Override
                    public void initSlow(Boid[] boids) {
                        // Sets size 1 and full alpha as targets for every boid, which updateSlow
                        // then approaches using sAlpha instead of alpha.
                        for (Boid b : boids) {
                            b.setTargetSize(1, 1);
                            b.setTargetAlpha(1);
                        }
                    }

                    @Override
                    public void updateSlow(float delta, Boid[] boids) {
                        for (Boid b : boids) {
                            b.lerpCol(sAlpha);
                            b.lerpSize(sAlpha);
                        }
                    }
                }
        };
    }
}
