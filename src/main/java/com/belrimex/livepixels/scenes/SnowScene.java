/*
 * Builds a snowman from the opaque pixels of an image, then turns all remaining boids into falling
 * snowflakes. The first state eases the snowman boids to their pixel targets and sends the others
 * off screen, collecting them in snow. The looping second state uses only the snow list; the
 * snowman boids are not updated there and stay in place. Images with more opaque pixels than there
 * are boids would overrun the array.
 */
package com.belrimex.livepixels.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Array;
import com.belrimex.livepixels.Boid;
import com.belrimex.livepixels.Game;
import com.belrimex.livepixels.Scene;
import com.belrimex.livepixels.TextureLibrary;
import com.belrimex.livepixels.utils.ColorUtils;
import com.belrimex.livepixels.utils.MyRandom;

public class SnowScene extends Scene {

    /**
     * Filled by the first state's init and used by the second state, so the first state must run
     * before the second.
     */
    private Array<Boid> snow = new Array<Boid>(false, 16);
    private final Pixmap snowman;

    public SnowScene() {
        setPreferredBackgrounds("bg07");
        snowman = new Pixmap(Gdx.files.internal("scenes/snowman.png"));
    }

    @Override
    protected State[] createStates() {
        return new State[]{new State(4, Interpolation.pow2, StateFlag.IgnoreDurationSetting) { // snowman
            @Override
            public void init(Boid[] boids) {
                snow.clear();
                float wSize = Game.WORLDSIZE;

                int width = snowman.getWidth(), height = snowman.getHeight();

                int bi = 0;
                // One boid per opaque pixel at one world unit per pixel. The picture is centred on
                // x with its bottom row at 33 percent of the world height, and rows are flipped so
                // the image top is highest.
                for (int x = 0; x < width; ++x) {
                    for (int y = 0; y < height; ++y) {
                        Color.rgba8888ToColor(ColorUtils.tmp, snowman.getPixel(x, height - 1 - y));
                        if (ColorUtils.tmp.a != 0) {
                            boids[bi++].setTarget(wSize / 2f - width / 2f + x, wSize * 0.33f + y, wSize * 0.5f, Boid.PathType.Line, ColorUtils.tmp);
                        }
                    }
                }
                // Loops from bi to NUMBOIDS and indexes with bi++, so each remaining boid is
                // visited once.
                for (int i = bi; i < Game.NUMBOIDS; ++i) {
                    Boid b = boids[bi++];
                    b.setTargetOffScreen();
                    b.setTargetColor(Color.WHITE);
                    snow.add(b);
                }
            }

            @Override
            public void update(float delta, Boid[] boids) {
                for (Boid b : boids) {
                    b.lerpPosCol(alpha);
                }
            }
        }, new State(14, 2, StateFlag.Loopable) { // snow
            @Override
            public void init(Boid[] boids) {
                MyRandom rnd = Game.rnd;
                float w = Game.WORLDSIZE;

                // Each flake picks one of three snow textures at random and falls straight down at
                // a fixed x and a random depth in the middle third.
                for (Boid b : snow) {
                    TextureLibrary.Type texType;
                    switch (rnd.nextInt(3)) {
                        case 0:
                            texType = TextureLibrary.Type.Snow1;
                            break;
                        case 1:
                            texType = TextureLibrary.Type.Snow2;
                            break;
                        default:
                            texType = TextureLibrary.Type.Snow3;
                            break;
                    }
                    b.setTextureRegion(Game.textureLibrary.get(texType));
                    float x = rnd.nextFloat(0, w);
                    float z = rnd.nextFloat(w * 0.33f, w * 0.66f);
                    // The flake starts 15 percent above the top and targets 15 percent below the
                    // bottom, so it is out of view at both ends of its loop.
                    b.setPosition(x, w * 1.15f, z);
                    b.setTargetPos(x, -w * 0.15f, z, Boid.PathType.Wave);
                    // Additive blending, so flakes that overlap brighten rather than cover each
                    // other.
                    b.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
                    b.rndDelayPosLoop();
                }
            }

            @Override
            public void update(float delta, Boid[] boids) {
                // The path is advanced at 0.15 of the frame time, so the fall is much slower than
                // a unit-speed loop.
                for (Boid b : snow) {
                    b.loopPos(delta * 0.15f);
                }
            }
        }};
    }

    @Override
    public void dispose() {
        snowman.dispose();
    }
}
