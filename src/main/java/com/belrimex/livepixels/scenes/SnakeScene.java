/*
 * Runs a two-phase snake animation built from the shared boid array. The first state gathers eight
 * boids into a row as the snake and sends the rest off screen into the unused pool. It then builds
 * a food picture from opaque pixels of an apple or rat image. The looping second state steers the
 * head toward foodPos and each segment toward the one ahead. Eating triggers a size bulge that
 * passes down the body and adds a segment at the tail. Boids move between the unused, snake, food
 * and foodParts lists, so each boid should sit in one list at a time.
 */
package com.belrimex.livepixels.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.belrimex.livepixels.Boid;
import com.belrimex.livepixels.Game;
import com.belrimex.livepixels.Scene;
import com.belrimex.livepixels.utils.ColorUtils;
import com.belrimex.livepixels.utils.MyRandom;
import com.belrimex.livepixels.utils.Pool;
import com.belrimex.livepixels.utils.VectorUtils;

import java.util.Iterator;

public class SnakeScene extends Scene {
    private static final int SNAKE_LENGTH = 8;
    private static final float SNAKE_SIZE = 2;
    private float snakeHue;
    /**
     * Boids forming the current food picture, one per opaque image pixel; resetFood empties and
     * refills it.
     */
    private final Array<Boid> food = new Array<Boid>(false, 16);
    /**
     * Leftover food pixels after a meal; they fall under gravity until they drop below the bottom
     * and go back to unused.
     */
    private final Array<Boid> foodParts = new Array<Boid>(false, 16);
    private final Vector3 foodPos = new Vector3();
    /**
     * Ordered head-first: index 0 is steered to the food and every later index follows the one
     * before it, so removal must keep order.
     */
    private final Array<Boid> snake = new Array<Boid>(true, 16);
    /**
     * Pool of spare boids that feeds new food pixels and new tail segments; boids return here when
     * food is replaced or fragments fall out of view.
     */
    private final Array<Boid> unused = new Array<Boid>(false, 503);
    private final Color colorTmp = new Color();
    private final Pixmap apple;
    private final Pixmap rat;

    public SnakeScene() {
        apple = new Pixmap(Gdx.files.internal("scenes/apple.png"));
        rat = new Pixmap(Gdx.files.internal("scenes/rat.png"));
    }

    @Override
    protected State[] createStates() {
        // Gathering phase, which moves the chosen boids from wherever they are into their snake
        // and food targets along straight lines.
        return new State[]{new State(4, Interpolation.pow2, StateFlag.IgnoreDurationSetting) {
            private Vector3 sPos = new Vector3();

            @Override
            public void init(Boid[] boids) {
                MyRandom rnd = Game.rnd;

                snake.clear();
                food.clear();
                foodParts.clear();
                unused.clear();

                float w = Game.WORLDSIZE;

                // Segments start at the world centre and step 3 units in minus x, so with eight
                // segments the tail targets centre.x - 21.
                int bi = 0;
                snakeHue = rnd.nextFloat();
                sPos.set(w / 2, w / 2, w / 2);
                for (int i = 0; i < SNAKE_LENGTH; ++i) {
                    Boid b = boids[bi++];
                    b.setTargetPos(sPos, Boid.PathType.Line);
                    b.setTargetColor(ColorUtils.HSBtoRGBc(snakeHue, rnd.nextFloat(0.4f, 0.6f), rnd.nextFloat(0.4f, 0.6f), 1, colorTmp));
                    b.setTargetSize(SNAKE_SIZE, SNAKE_SIZE);
                    sPos.x -= 3;
                    snake.add(b);
                }
                // All boids after the snake are parked off screen in unused; resetFood then draws
                // from this pool for the first food picture.
                for (; bi < Game.NUMBOIDS; ++bi) {
                    Boid b = boids[bi];
                    b.setTargetOffScreen();
                    unused.add(b);
                }

                // food is empty here, so resetFood only places a new picture and frees nothing.
                resetFood();
                for (Boid b : food) {
                    b.setSize(1, 1);
                    b.setTargetSize(FOODSCALE, FOODSCALE);
                }
            }

            @Override
            public void update(float delta, Boid[] boids) {
                // Position and colour are eased for every boid, but size only for snake and food,
                // so pooled boids keep their size.
                for (Boid b : boids) {
                    b.lerpPosCol(alpha);
                }
                for (Boid b : snake) {
                    b.lerpSize(alpha);
                }
                for (Boid b : food) {
                    b.lerpSize(alpha);
                }
            }
        }, new State(14, 2, StateFlag.Loopable) {
            private static final float BOTTOM = -48f;
            private static final float SPEED = 12, MAXSTEER = 2, FAT_SIZE = 3, FAT_TIME = 0.25f, G = -1;

            // The snake starts moving at SPEED along plus x, matching the direction its segments
            // were laid out in.
            @Override
            public void init(Boid[] boids) {
                for (Boid b : snake) {
                    b.setVelocity(SPEED, 0, 0);
                }
                for (Boid b : unused) {
                    b.visible = false;
                }
                for (Boid b : food) {
                    b.loopPosOnce(1);
                    b.loopColOnce(1);
                }
            }

            @Override
            public void update(float delta, Boid[] boids) {
                for (int i = 0; i < snake.size; ++i) {
                    Boid b = snake.get(i);
                    if (i == 0) {
                        // Only the head chases the food; the other segments chase the segment in
                        // front, which gives the trailing body.
                        b.steerToTarget(delta, foodPos, MAXSTEER, SPEED, SPEED);
                        // MAXSTEER is compared with a squared distance, so the head eats once it
                        // is within about 1.41 units of the food centre.
                        if (b.getPosition().dst2(foodPos) <= MAXSTEER) {
                            // f0 counts down how long this segment stays fat; when it runs out,
                            // the bulge passes to the next segment.
                            b.f0 = FAT_TIME;
                            b.setSize(FAT_SIZE, FAT_SIZE);
                            resetFood();
                        }
                    } else {
                        b.steerToTarget(delta, snake.get(i - 1).getPosition(), MAXSTEER, SPEED, SPEED);
                    }

                    // A bulge on segment i hands over to i + 1 in this same loop, so the next
                    // segment starts its countdown in the same frame.
                    if (b.f0 > 0) {
                        b.f0 -= delta;
                        if (b.f0 <= 0) {
                            b.f0 = 0;
                            b.setSize(SNAKE_SIZE, SNAKE_SIZE);
                            // At the tail the bulge does not pass on; it produces a new segment,
                            // so each meal makes the snake one boid longer.
                            if (i == snake.size - 1) { // tail
                                Boid poo = unused.removeIndex(0);

                                Vector3 dir = Pool.vec3.obtain();
                                Vector3 tailPos = b.getPosition();
                                // dir is the offset from the segment ahead to the tail, so the new
                                // boid appears one segment spacing beyond the current tail.
                                dir.set(tailPos).sub(snake.get(i - 1).getPosition());
                                Vector3 pooPos = Pool.vec3.obtain().set(tailPos).add(dir);
                                poo.setPosition(pooPos);
                                // Scaling by a negative value flips dir, and normalising then
                                // drops the factor's size, so the new segment moves at SPEED back
                                // toward the body.
                                dir.scl(-FAT_SIZE).nor().scl(SPEED);
                                poo.setVelocity(dir);
                                Pool.vec3.free(pooPos);
                                Pool.vec3.free(dir);

                                MyRandom rnd = Game.rnd;
                                poo.setColor(ColorUtils.HSBtoRGBc(snakeHue, rnd.nextFloat(0.4f, 0.6f), rnd.nextFloat(0.4f, 0.6f), 1, colorTmp));
                                poo.setSize(SNAKE_SIZE, SNAKE_SIZE);
                                poo.visible = true;
                                // Appending while the loop runs raises snake.size, so the new
                                // segment is steered in this same frame.
                                snake.add(poo);
                            } else {
                                Boid next = snake.get(i + 1);
                                next.f0 = FAT_TIME;
                                next.setSize(FAT_SIZE, FAT_SIZE);
                            }
                        }
                    }
                }
                // Food pixels finish their move toward the new picture with an exp10Out curve and
                // stop updating once the path completes.
                for (Boid b : food) {
                    if (!b.loopPosComplete()) {
                        b.loopPosOnce(delta, Interpolation.exp10Out);
                        b.loopColOnce(delta, Interpolation.exp10Out);
                        b.loopSizeOnce(delta, Interpolation.exp10Out);
                    }
                }
                Iterator<Boid> i = foodParts.iterator();
                while (i.hasNext()) {
                    Boid b = i.next();
                    // Gravity is added once per frame rather than scaled by delta.
                    b.getVelocity().y += G;
                    b.move(delta);
                    // Fragments that fall below BOTTOM are hidden, parked off screen and removed
                    // through the iterator so that foodParts stays consistent.
                    if (b.getPosition().y < BOTTOM) {
                        b.visible = false;
                        b.setPosOffScreen();
                        i.remove();
                        unused.add(b);
                    }
                }
            }

            // During the slow phase the snake segments shrink toward size 1.
            @Override
            public void updateSlow(float delta, Boid[] boids) {
                for (Boid b : snake) {
                    b.setTargetSize(1, 1);
                    b.lerpSize(sAlpha);
                }
            }
        }};
    }

    private static final float FOODSCALE = 0.2f;

    /**
     * Turns every fourth old food boid into a falling fragment and returns the rest to unused. It
     * then picks a new food centre and rebuilds the picture from unused.
     */
    private void resetFood() {
        MyRandom rnd = Game.rnd;
        float w = Game.WORLDSIZE;

        int c = 0;
        Iterator<Boid> i = food.iterator();
        while (i.hasNext()) {
            Boid b = i.next();
            i.remove();
            if (c == 0) {
                b.setVelocity(VectorUtils.randomVec3().scl(8));
                b.setSize(0.5f, 0.5f);
                foodParts.add(b);
            } else {
                b.visible = false;
                b.setPosOffScreen();
                unused.add(b);
            }
            // c cycles 0,1,2,3, so food indices 0, 4, 8 and so on become fragments.
            c = (c + 1) % 4;
        }

        float s = FOODSCALE;
        float w1 = w * 0.3f, w2 = w * 0.7f;
        // Rerolls until the centre is more than 16 units from the head's current position (the
        // squared distance must exceed 256), within the middle 40 percent of the world on x and y.
        do {
            foodPos.set(rnd.nextFloat(w1, w2), rnd.nextFloat(w1, w2), w / 2);
        } while (foodPos.dst2(snake.get(0).getPosition()) <= 256f);
        Pixmap pix;
        if (rnd.nextBoolean()) {
            pix = apple;
        } else {
            pix = rat;
        }
        int width = pix.getWidth();
        int height = pix.getHeight();
        // Each pixel maps to FOODSCALE world units around foodPos, so a 10-pixel-wide image spans
        // 2 units. The row index is flipped so that the image's top row lands at the highest y.
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                Color.rgba8888ToColor(colorTmp, pix.getPixel(x, height - 1 - y));
                if (colorTmp.a != 0) {
                    // Boids are taken from a random index in unused rather than the front.
                    Boid b = unused.removeIndex(rnd.nextInt(unused.size));
                    b.setTarget(foodPos.x - width * s / 2 + x * s, foodPos.y - height * s / 2 + y * s, foodPos.z, Boid.PathType.Line, colorTmp);
                    b.setSize(1, 1);
                    b.setTargetSize(s, s);
                    b.visible = true;
                    food.add(b);
                }
            }
        }
    }

    /**
     * Frees only the two food pixmaps loaded in the constructor.
     */
    @Override
    public void dispose() {
        apple.dispose();
        rat.dispose();
    }
}
