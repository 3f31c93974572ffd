/*
 * Spells user text in the pixels of a bitmap font, one word per line, then makes the letters
 * wobble in depth. Lines come from the customText setting, with the default setting used when
 * every line is blank. Each line becomes a Text, and each show state takes the next one from
 * texts. Shown and wobble states alternate three times. A show state marks the boids it uses with
 * b0, and the following wobble state moves only those and hides the rest. Depth z comes from the
 * window aspect ratio in resize.
 */
package com.belrimex.livepixels.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.belrimex.livepixels.Boid;
import com.belrimex.livepixels.Game;
import com.belrimex.livepixels.LivePixelsSettings;
import com.belrimex.livepixels.Scene;
import com.belrimex.livepixels.utils.ColorUtils;
import com.belrimex.livepixels.utils.LoopArray;
import com.belrimex.livepixels.utils.MyRandom;

public class TextScene extends Scene {

    private static final String FONTPATH = "fonts/Pixelation";
    /**
     * Depth limits used by resize; the wider the window, the larger z.
     */
    private static final float MAX_Z = 1.32f * 48, MIN_Z = 0.66f * 48;
    private static final float MAX_ASPECT = 16f / 9f, MIN_ASPECT = 9f / 16f;
    private static final int DEFAULT_IDX = 48;

    private final Color colorTmp = new Color();
    private final Pixmap fontPix;
    /**
     * First page of the font's glyph table, indexed directly by character code through getGlyph.
     */
    private final BitmapFont.Glyph[] glyphs;
    private float z;

    public TextScene() {
        loadText();

        fontPix = new Pixmap(Gdx.files.internal(FONTPATH + ".png"));
        glyphs = new BitmapFont.BitmapFontData(Gdx.files.internal(FONTPATH + ".fnt"), false).glyphs[0];
    }

    private static class Word {
        public char[] chars;

        public Word(String s) {
            chars = s.toCharArray();
        }
    }

    /**
     * A line of text split on single spaces; repeated spaces give empty words that take a row
     * without drawing pixels.
     */
    private static class Text {
        public Word[] words;

        public Text(String s) {
            String[] w = s.split(" ");
            words = new Word[w.length];
            for (int i = 0; i < w.length; ++i) {
                words[i] = new Word(w[i]);
            }
        }
    }

    private LoopArray<Text> texts;

    /**
     * Skips blank lines. Both the user and default text are split on newline characters only.
     */
    private void loadText() {
        String[] strings = Game.crossPlatform.settings.getString("customText").split("\n");
        Array<String> ss = new Array<String>();
        for (String s : strings) {
            if (s.trim().length() > 0) {
                ss.add(s);
            }
        }
        if (ss.size == 0) {
            ss.addAll(((String) LivePixelsSettings.defaultSettings.get("customText")).split("\n"));
        }
        texts = new LoopArray<Text>(ss.size);
        for (String s : ss) {
            texts.add(new Text(s));
        }
    }

    /**
     * Lays the next text out around the centre (48, 48): words are stacked as lines and each line
     * is centred horizontally. Boids left over are sent off screen.
     */
    private class ShowTextState extends State {
        protected ShowTextState(float time) {
            super(time, Interpolation.pow2, StateFlag.IgnoreDurationSetting);
        }

        @Override
        public void init(Boid[] boids) {
            MyRandom rnd = Game.rnd;
            float w2 = 48f;
            float h = glyphs[DEFAULT_IDX].height;
            Text text = texts.next();

            float hue = rnd.nextFloat();
            int bi = 0;
            // The first row starts half the block's height above the centre. For three words and h
            // = 8, the rows sit at y 56, 48 and 40.
            float py = w2 + (text.words.length - 1) * h / 2, yy = 0;
            for (Word w : text.words) {
                char[] chars = w.chars;
                // If the rest of the boids can't cover the word's glyph pixels, that word and all
                // later ones are dropped.
                if (Game.NUMBOIDS - bi < countPixels(chars)) {
                    break;
                }
                // Each glyph advances by its width minus one, so neighbouring glyphs share a pixel
                // column; the line is centred on that total advance.
                float px = 0, xx = 0;
                for (char c : chars) {
                    px += getGlyph(c).width - 1F;
                }
                px = w2 - px / 2 + 1;
                for (char c : chars) {
                    BitmapFont.Glyph g = getGlyph(c);
                    for (int y = 0; y < g.height; ++y) {
                        for (int x = 0; x < g.width; ++x) {
                            // Rows are read bottom-up so the glyph's top row lands at the highest
                            // y.
                            Color.rgba8888ToColor(colorTmp, fontPix.getPixel(g.srcX + x, g.srcY + (g.height - 1 - y)));
                            if (colorTmp.a > 0) {
                                Boid b = boids[bi++];
                                b.setTargetPos(px + xx + x, py + yy + y, z);
                                // The hue is fixed per text, while saturation and brightness vary
                                // per pixel; multiplying by the font pixel keeps the glyph's own
                                // shading.
                                Color color = ColorUtils.HSBtoRGBc(hue, rnd.nextFloat(0.5f, 0.7f), rnd.nextFloat(0.8f, 1f), 1);
                                b.setTargetColor(color.mul(colorTmp));
                                // b0 marks a boid as part of the text for update and for the next
                                // WobbleTextState.
                                b.b0 = true;
                                b.visible = true;
                            }
                        }
                    }
                    xx += g.width - 1F;
                }
                yy -= h;
            }
            for (; bi < Game.NUMBOIDS; ++bi) {
                Boid b = boids[bi];
                b.setTargetOffScreen();
                b.b0 = false;
            }
        }

        @Override
        public void update(float delta, Boid[] boids) {
            // Every boid moves, but only text boids change colour, so boids leaving the screen
            // keep their old colour.
            for (Boid b : boids) {
                b.lerpPos(alpha);
                if (b.b0)
                    b.lerpCol(alpha);
            }
        }
    }

    /**
     * Makes the text boids from the previous show state oscillate around their current position in
     * depth. Boids not marked b0 are hidden.
     */
    private class WobbleTextState extends State {
        public WobbleTextState(float time) {
            super(time);
        }

        protected WobbleTextState(float time, float slowTime) {
            super(time, slowTime, StateFlag.IgnoreDurationSetting);
        }

        @Override
        public void init(Boid[] boids) {
            for (Boid b : boids) {
                if (b.b0) {
                    Vector3 pos = b.getPosition();
                    // The oscillation runs between the current position and a target 0.5 units
                    // deeper, each boid starting after a random delay.
                    b.setTargetPos(pos.x, pos.y, pos.z + 0.5f, Boid.PathType.Line);
                    b.rndDelayPosOsc();
                } else {
                    b.visible = false;
                }
            }
        }

        @Override
        public void update(float delta, Boid[] boids) {
            for (Boid b : boids) {
                if (b.b0)
                    b.oscillatePos(4 * delta, -1, 1, false);
            }
        }
    }

    /**
     * Counts opaque pixels by the low byte of each RGBA8888 value, which is the alpha byte. Rows
     * are not flipped, but the count does not depend on row order.
     */
    private int countPixels(char[] chars) {
        int n = 0;
        for (char c : chars) {
            BitmapFont.Glyph g = getGlyph(c);
            for (int y = 0; y < g.height; ++y)
                for (int x = 0; x < g.width; ++x)
                    if ((fontPix.getPixel(g.srcX + x, g.srcY + y) & 0xff) > 0) ++n;
        }
        return n;
    }

    /**
     * Characters beyond the table or with no glyph are drawn with the glyph at DEFAULT_IDX, so
     * every character takes space.
     */
    private BitmapFont.Glyph getGlyph(char c) {
        return (c < glyphs.length && glyphs[c] != null) ? glyphs[c] : glyphs[DEFAULT_IDX];
    }

    @Override
    protected State[] createStates() {
        // Alternates show and wobble states, so each show takes a new text from texts in turn.
        return new State[]{
                new ShowTextState(3),
                new WobbleTextState(3),
                new ShowTextState(2),
                new WobbleTextState(3),
                new ShowTextState(2),
                new WobbleTextState(3)
        };
    }

    @Override
    public void reload() {
        loadText();
    }

    @Override
    public void resize(int width, int height) {
        // With the clamp and the linear map below, a square window of aspect 1 gives (1 - 0.5625)
        // / 1.2153 = 0.36, so z = 0.36 × 31.68 + 31.68 ≈ 43.08.
        float aspect = MathUtils.clamp((float) width / height, MIN_ASPECT, MAX_ASPECT);
        // map the aspect ratio linearly onto [MIN_Z, MAX_Z]
        z = ((aspect - MIN_ASPECT) / (MAX_ASPECT - MIN_ASPECT)) * (MAX_Z - MIN_Z) + MIN_Z;
    }

    @Override
    public void dispose() {
        fontPix.dispose();
    }
}
