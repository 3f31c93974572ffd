package com.badlogic.gdx.backends.android;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.belrimex.livepixels.Boid;
import com.belrimex.livepixels.Game;

/**
 * Stand-in for a screen, and the README's start command: runs the wallpaper through WallpaperHost
 * for -Dseconds of wallpaper time (-Dpreview=true for the preview), prints a line per second with
 * the decals drawn, and every few seconds saves to -Dscreens a PNG of what a screen would show:
 * the visible boids projected with Game.camera, each a square in its colour.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperScreen {
	private static final int WIDTH = 480, HEIGHT = 800, SECONDS_PER_SHOT = 5;

	@Test
	public void run() throws IOException {
		final int seconds = Integer.parseInt(System.getProperty("seconds", "60"));
		final File screens = new File(System.getProperty("screens", "target/screens"));
		screens.mkdirs();
		final WallpaperHost host = WallpaperHost.start(WIDTH, HEIGHT, Boolean.getBoolean("preview"));
		for (int second = 1; second <= seconds; second++) {
			int min = Integer.MAX_VALUE, max = 0;
			for (int i = Math.round(1 / WallpaperHost.FRAME_TIME); i > 0; i--) {
				final int drawn = host.frame();
				min = Math.min(min, drawn);
				max = Math.max(max, drawn);
			}
			System.out.println(String.format("%3d s: decals drawn per frame %d to %d", second, min, max));
			if (second % SECONDS_PER_SHOT == 0) {
				ImageIO.write(screen(), "png", new File(screens, String.format("screen_%03d.png", second)));
			}
		}
	}

	private static BufferedImage screen() {
		final BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = image.createGraphics();
		final Boid[] boids = Game.boidManager.getBoids().clone();
		// The camera looks down -z, so the boids are painted from the lowest z to the highest.
		Arrays.sort(boids, (a, b) -> Float.compare(a.getPosition().z, b.getPosition().z));
		final Vector3 centre = new Vector3(), edge = new Vector3();
		for (Boid b : boids) {
			if (!b.visible || b.getPosition().z >= Game.camera.position.z - Game.camera.near) continue;
			Game.camera.project(centre.set(b.getPosition()));
			Game.camera.project(edge.set(b.getPosition()).add(b.getWidth() / 2, 0, 0));
			// Never under 2 by 2 pixels, so far boids still show.
			final int half = Math.max(1, Math.round(Math.abs(edge.x - centre.x)));
			final Color c = b.getColor();
			g.setColor(new java.awt.Color(c.r, c.g, c.b, c.a));
			// project counts y up from the bottom, the image down from the top.
			g.fillRect(Math.round(centre.x) - half, HEIGHT - Math.round(centre.y) - half, 2 * half, 2 * half);
		}
		g.dispose();
		return image;
	}
}
