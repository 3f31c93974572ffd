/*
 * Builds a night scene from the shared boid pool in two states. The first state's init hands out
 * boids in a fixed order: one per opaque pixel of a moon image, then fireflies, stars and clouds,
 * and whatever remains as grass kept off screen. Its update then eases all of them in. The
 * loopable second state makes the stars oscillate in size, reveals fireflies one every 0.125
 * seconds on wave paths, and scrolls the clouds sideways with wrap-around. The second state works
 * on the collections filled by the first state's init, and dispose frees the moon pixmap that the
 * constructor loads.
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

public class FirefliesScene extends Scene {
    private static final float CLOUDSPEED = 8;
    private static final float MOON_Z = 16;
    private static final Color FIREFLY_COL = new Color(0.98039216f, 1f, 0.21176471f, 1);
    /**
     * Scratch colour overwritten for each moon pixel and each star during init.
     */
    private final Color colorTmp = new Color();
    private static final int NUMFIREFLIES = 32;
    private final Boid[] fireflies = new Boid[NUMFIREFLIES];
    private static final int NUMSTARS = 170;
    private final Boid[] stars = new Boid[NUMSTARS];
    private final Array<Boid> grass = new Array<>();
    /**
     * Static and non-final: the tuna check lowers it to 25, and that value stays for later
     * instances in the same process.
     */
    private static int NUMCLOUDS = 51;
    private final Boid[] clouds;
    private final Pixmap moon;

    public FirefliesScene() {
        super();
        if (Game.crossPlatform.settings.getDeviceBoard().equalsIgnoreCase("tuna"))
            NUMCLOUDS = 25;
        clouds = new Boid[NUMCLOUDS];
        // Loaded as a Pixmap so that init can read single pixels.
        moon = new Pixmap(Gdx.files.internal("scenes/moon.png"));
    }

    @Override
    protected State[] createStates() {
        return new Scene.State[]{
                new Scene.State(4, Interpolation.pow2, StateFlag.IgnoreDurationSetting) {
                    @Override
                    public void init(Boid[] boids) {
                        final MyRandom rnd = Game.rnd;
                        final float w = Game.WORLDSIZE;
                        int bi = 0;

                        // one boid per opaque moon pixel
                        int px = moon.getWidth(), py = moon.getHeight();
                        // The pool must hold the opaque pixel count plus 32 fireflies, 170 stars
                        // and NUMCLOUDS clouds, or boids[bi++] runs past its end.
                        for (int x = 0; x < px; x++)
                            for (int y = 0; y < py; y++) {
                                // Rows are read bottom-up because pixmap row 0 is the image's top
                                // while world y grows upward. For y 0 the bottom row py - 1 is
                                // read and placed at world y w - py, so the top row lands at w -
                                // 1.
                                Color.rgba8888ToColor(colorTmp, moon.getPixel(x, py - 1 - y));
                                if (colorTmp.a != 0) {
                                    Boid b = boids[bi++];
                                    // Places the moon at the upper right: x starts at 0.75w, the
                                    // image ends just under height w, and it sits at depth MOON_Z.
                                    b.setTarget(0.75f * w + x, w - py + y, MOON_Z, Boid.PathType.Line, colorTmp);
                                }
                            }

                        for (int i = 0; i < NUMFIREFLIES; i++) {
                            Boid b = boids[bi++];
                            fireflies[i] = b;
                            b.setTargetOffScreen();
                            b.setTargetColor(FIREFLY_COL);
                        }

                        for (int i = 0; i < NUMSTARS; i++) {
                            Boid b = boids[bi++];
                            stars[i] = b;
                            // A random hue with low saturation and fixed brightness gives pale,
                            // slightly tinted stars.
                            ColorUtils.HSBtoRGBc(rnd.nextFloat(), 0.20f, 0.80f, 1f, colorTmp);
                            // Stars cover x from -w to 2w and y from 0.66w to 1.5w, wider than the
                            // world, at z up to 15, below the clouds' z range.
                            b.setTarget(rnd.nextFloat(-w, 2 * w), rnd.nextFloat(w * 0.66f, w * 1.5f), rnd.nextFloat(15f), Boid.PathType.Line, colorTmp);
                        }

                        for (int i = 0; i < NUMCLOUDS; i++) {
                            Boid b = boids[bi++];
                            clouds[i] = b;
                            b.setTargetColor(Color.BLACK);
                            // Clouds share the stars' x and y band but sit at z 17 to 32.
                            b.setTargetPos(rnd.nextFloat(-w, 2 * w), rnd.nextFloat(w * 0.66f, w * 1.5f), rnd.nextFloat(17f, 32f));
                            b.setTargetSize(rnd.nextFloat(32, 48), rnd.nextFloat(24, 32));
                            b.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                            b.setTextureRegion(Game.textureLibrary.get(TextureLibrary.Type.SoftCircle));
                        }

                        grass.clear();
                        // Every boid left over up to Game.NUMBOIDS becomes grass, and the next
                        // state hides it.
                        int left = Game.NUMBOIDS - bi;
                        for (int i = 0; i < left; i++) {
                            Boid b = boids[bi++];
                            grass.add(b);
                            b.setTargetOffScreen();
                        }
                    }

                    @Override
                    public void update(float delta, Boid[] boids) {
                        // Only the clouds ease their size here, while every boid eases its
                        // position and colour.
                        for (Boid b : boids)
                            b.lerpPosCol(alpha);
                        for (Boid b : clouds)
                            b.lerpSize(alpha);
                    }
                },

                new State(14, 2, StateFlag.Loopable) {
                    // Seconds between reveals, so the 32 fireflies are all visible after about 4
                    // seconds.
                    private static final float FFINTERVAL = 0.125f;
                    private int ffIndex;
                    private float ffTimer;

                    @Override
                    public void init(Boid[] boids) {
                        final MyRandom rnd = Game.rnd;
                        final float w = Game.WORLDSIZE;

                        for (Boid b : stars) {
                            b.setTargetSize(1.15f, 1.15f);
                            b.rndDelaySizeOsc();
                        }

                        for (Boid b : fireflies) {
                            // Each firefly jumps to a random point in the middle third of height
                            // and at depth 0.5w-0.9w, then heads on a wave path for another random
                            // point in the same box.
                            b.setPosition(rnd.nextFloat(w), rnd.nextFloat(w * 0.33f, w * 0.66f), rnd.nextFloat(w * 0.5f, w * 0.9f));
                            b.setTargetPos(rnd.nextFloat(w), rnd.nextFloat(w * 0.33f, w * 0.66f), rnd.nextFloat(w * 0.5f, w * 0.9f), Boid.PathType.Wave);
                            b.setDimensions(4, 4);
                            b.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                            b.setTextureRegion(Game.textureLibrary.get(TextureLibrary.Type.Firefly));
                            b.rndOffsetPosOsc();
                            // Hidden here and revealed one at a time by update.
                            b.visible = false;
                        }

                        for (Boid b : grass)
                            b.visible = false;

                        // Resetting the counter makes the fireflies appear one by one again each
                        // time the state starts.
                        ffTimer = ffIndex = 0;
                    }

                    @Override
                    public void update(float delta, Boid[] boids) {
                        // reveal fireflies one after another
                        if (ffIndex < NUMFIREFLIES) {
                            ffTimer += delta;
                            // The while loop catches up on long frames. With ffTimer at 0 and
                            // delta 0.3, two fireflies appear and 0.05 carries over.
                            while (ffTimer > FFINTERVAL && ffIndex < fireflies.length) {
                                ffTimer -= FFINTERVAL;
                                fireflies[ffIndex++].visible = true;
                            }
                        }
                        for (Boid b : fireflies)
                            b.oscillatePos(0.2f * delta, 0, 1, false);
                        for (Boid b : stars)
                            b.oscillateSize(16f * delta, -1, 1, false);
                        final float w = Game.WORLDSIZE;
                        for (Boid b : clouds) {
                            Vector3 pos = b.getPosition();
                            // Clouds drift toward +x at CLOUDSPEED world units per second.
                            pos.x += CLOUDSPEED * delta;
                            while (pos.x > 2 * w) pos.x -= 3 * w;
                            // The vector from getPosition is changed and then written back through
                            // setPosition.
                            b.setPosition(pos);
                        }
                    }

                    @Override
                    public void initSlow(Boid[] boids) {
                        // Clouds shrink toward size 1, eased by sAlpha in updateSlow.
                        for (Boid b : clouds) b.setTargetSize(1, 1);
                    }

                    @Override
                    public void updateSlow(float delta, Boid[] boids) {
                        for (Boid b : clouds) b.lerpSize(sAlpha);
                    }
                }
        };
    }

    @Override
    public void dispose() {
        // Frees the native memory of the moon pixmap that the constructor loads.
        moon.dispose();
    }
}
