/*
 * Plays each scene alone from the wallpaper's start and, at set times along its states, counts
 * boids by position, width, colour, texture and flags. Where a scene lays out an image, the
 * expected count comes from opaquePixels. That method loads the internal image and counts pixels
 * whose low byte, the alpha of libGDX's RGBA8888 pixels, is not zero. runUntil advances frames
 * until a condition holds, while run advances a fixed number of seconds.
 */
package com.belrimex.livepixels;

import static com.belrimex.livepixels.Wallpaper.countBoids;
import static com.belrimex.livepixels.Wallpaper.currentScene;
import static com.belrimex.livepixels.Wallpaper.field;
import static com.belrimex.livepixels.Wallpaper.play;
import static com.belrimex.livepixels.Wallpaper.prefs;
import static com.belrimex.livepixels.Wallpaper.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.WallpaperHost;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.belrimex.livepixels.scenes.BugZapperScene;
import com.belrimex.livepixels.scenes.CityScene;
import com.belrimex.livepixels.scenes.ExplosionScene;
import com.belrimex.livepixels.scenes.FireScene;
import com.belrimex.livepixels.scenes.FirefliesScene;
import com.belrimex.livepixels.scenes.FireworksScene;
import com.belrimex.livepixels.scenes.FlockingScene;
import com.belrimex.livepixels.scenes.NyanCatScene;
import com.belrimex.livepixels.scenes.SnakeScene;
import com.belrimex.livepixels.scenes.SnowScene;
import com.belrimex.livepixels.scenes.TextScene;
import com.belrimex.livepixels.scenes.ThunderstormScene;
import com.belrimex.livepixels.scenes.WaterScene;

/** Each scene played alone from the wallpaper's start, through its states. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {

	private static int opaquePixels(String image) {
		final Pixmap pixmap = new Pixmap(Gdx.files.internal(image));
		int n = 0;
		for (int x = 0; x < pixmap.getWidth(); x++)
			for (int y = 0; y < pixmap.getHeight(); y++)
				if ((pixmap.getPixel(x, y) & 0xff) != 0) n++;
		return n;
	}

	/**
	 * True when the boid's region is the very region the texture library holds for one of the
	 * given types; the comparison is by identity.
	 */
	private static boolean textured(Boid b, TextureLibrary.Type... types) {
		for (TextureLibrary.Type t : types) if (b.getTextureRegion() == Game.textureLibrary.get(t)) return true;
		return false;
	}

	@Test
	public void bugZapperStandsInTheSkyAndZapsInsectsIntoSparks() {
		final WallpaperHost host = play(BugZapperScene.class);
		host.run(4.1f);
		// After 4.1 s, the boids at depth 48 within a box around x 48 and y 63.36 number at least
		// as many as the zapper image's opaque pixels.
		assertTrue(countBoids(b -> b.getPosition().z == 48 && Math.abs(b.getPosition().x - 48) <= 5 && Math.abs(b.getPosition().y - 63.36f) <= 8)
				>= opaquePixels("scenes/bugzapper.png"));
		// Runs up to 14 s until some boid has b0 set; by then at least 48 boids beyond the zapper
		// are visible.
		runUntil(host, 14, () -> countBoids(b -> b.b0) > 0);
		assertTrue(countBoids(b -> b.visible) >= opaquePixels("scenes/bugzapper.png") + 48);
	}

	@Test
	public void cityRaisesItsBuildingsAndItsCarsTurnRedAtTheMiddle() {
		final WallpaperHost host = play(CityScene.class);
		host.run(4.1f);
		// After 4.1 s exactly 32 boids are at least 8 wide.
		assertEquals(32, countBoids(b -> b.getWidth() >= 8));
		// Runs until some visible boid is exactly Color.RED.
		runUntil(host, 14, () -> countBoids(b -> b.visible && b.getColor().equals(Color.RED)) > 0);
	}

	@Test
	public void explosionGathersABombThenBlastsTheBoidsApart() {
		final WallpaperHost host = play(ExplosionScene.class);
		host.frame();
		// Within 3 s every boid comes within 4.01 of the centre point 48, 48, 48.
		runUntil(host, 3, () -> countBoids(b -> b.getPosition().dst(48, 48, 48) <= 4.01f) == Game.NUMBOIDS);
		host.run(8.5f);
		// 8.5 s later, more than 400 boids are farther than 16 from that point.
		assertTrue(countBoids(b -> b.getPosition().dst(48, 48, 48) > 16) > 400);
	}

	@Test
	public void firefliesShowTheMoonThenTheFirefliesOneByOne() {
		final WallpaperHost host = play(FirefliesScene.class);
		host.run(4.1f);
		// The moon is laid out with exactly one boid per opaque pixel of its image, at depth 16
		// and at x 72 or more.
		assertEquals(opaquePixels("scenes/moon.png"), countBoids(b -> b.getPosition().z == 16 && b.getPosition().x >= 72));
		host.run(2);
		final int halfway = countBoids(b -> b.visible && textured(b, TextureLibrary.Type.Firefly));
		// Two seconds later fireflies are still appearing, with more than 8 but fewer than 32
		// visible; 2.5 s after that all 32 are visible.
		assertTrue(halfway > 8 && halfway < 32);
		host.run(2.5f);
		assertEquals(32, countBoids(b -> b.visible && textured(b, TextureLibrary.Type.Firefly)));
	}

	@Test
	public void fireGathersAtTheBottomThenFlamesRise() {
		final WallpaperHost host = play(FireScene.class);
		host.run(2.05f);
		// After 2.05 s at least 488 boids lie below y 1.
		assertTrue(countBoids(b -> b.getPosition().y < 1) >= 488);
		host.run(5);
		// Five seconds later more than 100 boids are above y 32.
		assertTrue(countBoids(b -> b.getPosition().y > 32) > 100);
	}

	@Test
	public void fireworksRocketsBurstIntoSparksThatFade() {
		final WallpaperHost host = play(FireworksScene.class);
		// Sparks are the boids 1.5 wide. The test runs until at least 100 are visible, and one
		// second later more than 50 of them have alpha below 0.6.
		runUntil(host, 16, () -> countBoids(b -> b.visible && b.getWidth() == 1.5f) >= 100);
		host.run(1);
		assertTrue(countBoids(b -> b.visible && b.getWidth() == 1.5f && b.getColor().a < 0.6f) > 50);
	}

	@Test
	public void flockingKeepsTheSpeedsBetween4And8() {
		final WallpaperHost host = play(FlockingScene.class);
		for (int i = 0; i < 300; i++) {
			host.frame();
			// Every boid's speed stays between 4 and 8, with 0.001 of slack, on each of 300
			// frames.
			assertEquals(0, countBoids(b -> b.getVelocity().len() < 3.999f || b.getVelocity().len() > 8.001f));
		}
	}

	@Test
	public void nyanCatFormsTheCatAndLeavesATrail() {
		final WallpaperHost host = play(NyanCatScene.class);
		host.run(4.1f);
		final int cat = opaquePixels("scenes/nyancat.png");
		// The cat, and the first trail particles that its column 6 has emitted.
		assertTrue(countBoids(b -> Math.abs(b.getPosition().z - 28.8f) < 0.01f && Math.abs(b.getPosition().x - 48) < 13) >= cat);
		// Runs until more than 16 boids beyond the cat are visible.
		runUntil(host, 14, () -> countBoids(b -> b.visible) > cat + 16);
	}

	@Test
	public void snakeEatsTheFoodAndGrows() {
		final WallpaperHost host = play(SnakeScene.class);
		host.run(4.1f);
		// Eight boids are at least 2 wide after 4.1 s, and the test runs until there are more.
		assertEquals(8, countBoids(b -> b.visible && b.getWidth() >= 2));
		runUntil(host, 14, () -> countBoids(b -> b.visible && b.getWidth() >= 2) > 8);
	}

	@Test
	public void snowBuildsTheSnowmanAndTheRestFallAsFlakes() {
		final WallpaperHost host = play(SnowScene.class);
		host.run(4.1f);
		final int snowman = opaquePixels("scenes/snowman.png");
		// There is exactly one boid per opaque snowman pixel at depth 48 between y 31 and 60, and
		// every other boid carries one of the three snowflake textures.
		assertEquals(snowman, countBoids(b -> b.getPosition().z == 48 && b.getPosition().y >= 31 && b.getPosition().y <= 60));
		assertEquals(Game.NUMBOIDS - snowman, countBoids(b -> textured(b, TextureLibrary.Type.Snow1, TextureLibrary.Type.Snow2, TextureLibrary.Type.Snow3)));
	}

	@Test
	public void textLaysOutTheCustomLinesAroundTheMiddleDroppingBlankOnes() {
		// Two blank lines and a trailing newline surround the one line Hi.
		prefs().edit().putString("customText", "\n   \nHi\n").commit();
		WallpaperHost host = play(TextScene.class);
		// Three checks, at 3.05 s and then every 5 s. Each time, the b0 boids span a box centred
		// within 1.5 of x 48 and less than 13 high.
		for (int line = 0; line < 3; line++) {
			host.run(line == 0 ? 3.05f : 5);
			float minX = 96, maxX = 0, minY = 96, maxY = 0;
			for (Boid b : Game.boidManager.getBoids()) {
				if (!b.b0) continue;
				minX = Math.min(minX, b.getPosition().x);
				maxX = Math.max(maxX, b.getPosition().x);
				minY = Math.min(minY, b.getPosition().y);
				maxY = Math.max(maxY, b.getPosition().y);
			}
			assertEquals(48, (minX + maxX) / 2, 1.5f);
			assertTrue(maxY - minY < 13);
		}
		for (String text : new String[] { "  \n", "Meow Meow Meow Meow Meow Meow" }) {
			// Only blank lines give the default text; a line with more glyph pixels than boids
			// keeps the words that fit.
			prefs().edit().putString("customText", text).commit();
			// play starts a new host for each text, so the stored text is read at its start.
			host = play(TextScene.class);
			host.run(3.05f);
			assertTrue(countBoids(b -> b.b0) > 0);
		}
	}

	@Test
	public void thunderstormStrikesLightning() {
		final WallpaperHost host = play(ThunderstormScene.class);
		// Runs up to 16 s until more than 10 visible boids are 6 wide.
		runUntil(host, 16, () -> countBoids(b -> b.visible && b.getWidth() == 6) > 10);
	}

	@Test
	public void waterRocksDropAndTheSurfaceRipples() {
		final WallpaperHost host = play(WaterScene.class);
		host.run(4.1f);
		final Boid[] water = field(currentScene(), "water");
		// After 4.1 s every boid in the scene's water array sits at y 48, within 0.01.
		for (Boid b : water) assertEquals(48, b.getPosition().y, 0.01f);
		// Runs until some water boid is more than 1 off that line.
		runUntil(host, 16, () -> {
			float wave = 0;
			for (Boid b : water) wave = Math.max(wave, Math.abs(b.getPosition().y - 48));
			return wave > 1;
		});
	}
}
