/*
 * Plays the pictures scene and the app-icon scene under Robolectric with native graphics, so real
 * image files and Android bitmaps are decoded. The helpers either build a temporary folder of
 * images or register fake packages with bitmap icons. The folder setting is stored before the
 * wallpaper host starts, and the tests reach the scene's picture grabber through reflection. The
 * checks cover the scaled sizes of pictures, the dropping of unreadable files, reloading after a
 * changed setting, skipping system apps, adaptive icons, and where and in what colour the boids
 * lay out the opaque pixels.
 */
package com.belrimex.livepixels;

import static com.belrimex.livepixels.Wallpaper.countBoids;
import static com.belrimex.livepixels.Wallpaper.currentScene;
import static com.belrimex.livepixels.Wallpaper.enableOnly;
import static com.belrimex.livepixels.Wallpaper.field;
import static com.belrimex.livepixels.Wallpaper.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.badlogic.gdx.backends.android.WallpaperHost;
import com.belrimex.livepixels.scenes.AppIconScene;
import com.belrimex.livepixels.scenes.PicturesScene;
import com.belrimex.livepixels.scenes.PicturesScene.PictureWrapper;
import com.belrimex.livepixels.utils.LoopArray;

/** Pictures from the pictures folder and icons of user-installed apps, decoded for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {
	@Rule
	public TemporaryFolder temporary = new TemporaryFolder();

	/**
	 * Creates a named folder holding one solid red PNG of the given size, named wide.png; 0xff0000
	 * in TYPE_INT_RGB is pure red.
	 */
	private File folder(String name, int width, int height) throws IOException {
		final File folder = temporary.newFolder(name);
		final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, 0xff0000);
		ImageIO.write(image, "png", new File(folder, "wide.png"));
		return folder;
	}

	/**
	 * The folder path is committed before the host starts and only the pictures scene is enabled,
	 * so the scene the host starts reads this folder; one frame is run so the scene is current
	 * before the caller inspects it.
	 */
	private static WallpaperHost playPictures(File folder) {
		prefs().edit().putString("picturesFolder", folder.getPath()).commit();
		enableOnly(PicturesScene.class);
		final WallpaperHost host = WallpaperHost.start(480, 800, true);
		host.frame();
		return host;
	}

	@Test
	public void theFolderGivesItsImagesAtAbout512PixelsInTurnAndDropsUnreadableOnes() throws IOException {
		// Over four getPicture calls on two readable images, the 64 x 32 picture comes back as 32
		// x 16, which is 512 pixels, and the 30 x 30 one as 22 x 22, which is 484 pixels; each
		// keeps its aspect at about 512 pixels.
		final File folder = folder("pictures", 64, 32);
		final BufferedImage square = new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(square, "jpg", new File(folder, "square.JPG"));
		// A .png file whose bytes are text, so it cannot be decoded.
		Files.write(new File(folder, "broken.png").toPath(), "not an image".getBytes());
		Files.write(new File(folder, "notes.txt").toPath(), "text".getBytes());
		playPictures(folder);
		final PictureGrabber grabber = field(currentScene(), "pictureGrabber");
		final LoopArray<File> files = field(grabber, "pictures");
		final Set<String> sizes = new HashSet<String>();
		for (int i = 0; i < 4; i++) {
			final PictureWrapper picture = grabber.getPicture();
			sizes.add(picture.getWidth() + "x" + picture.getHeight());
		}
		assertEquals(new HashSet<String>(java.util.Arrays.asList("32x16", "22x22")), sizes);
		// After the calls, only the two readable images remain in the grabber's list.
		assertEquals(2, files.size);
	}

	@Test
	public void aMissingFolderGivesNoPictureAndTheSceneEndsAtOnce() {
		// The folder does not exist, so the scene is done at once and the grabber has no picture
		// to give.
		playPictures(new File(temporary.getRoot(), "missing"));
		assertTrue(currentScene().isDone());
		assertNull(((PictureGrabber) field(currentScene(), "pictureGrabber")).getPicture());
	}

	@Test
	public void changingTheFolderReloadsTheList() throws IOException {
		playPictures(new File(temporary.getRoot(), "missing"));
		// The settings screen is set up before the folder changes, and the new list shows up only
		// after the next frame of the running host.
		Robolectric.buildActivity(SettingsActivity.class).setup();
		prefs().edit().putString("picturesFolder", folder("pictures", 64, 32).getPath()).commit();
		// Gdx.app is the host that playPictures started.
		final WallpaperHost host = (WallpaperHost) com.badlogic.gdx.Gdx.app;
		host.frame();
		final LoopArray<File> files = field(field(currentScene(), "pictureGrabber"), "pictures");
		assertEquals(1, files.size);
	}

	private static Bitmap icon(int color) {
		// A 44 x 44 icon with a transparent border around its 22 x 22 middle.
		final Bitmap icon = Bitmap.createBitmap(44, 44, Bitmap.Config.ARGB_8888);
		for (int x = 11; x < 33; x++) for (int y = 11; y < 33; y++) icon.setPixel(x, y, color);
		return icon;
	}

	/**
	 * Registers a fake package with the shadow package manager, flagged as a system app or not,
	 * and gives it a solid icon.
	 */
	private static void install(String packageName, boolean system, int color) {
		final PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		setIcon(packageName, color);
	}

	private static void setIcon(String packageName, int color) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(packageName,
				new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), icon(color)));
	}

	@Test
	public void theIconGrabberSkipsSystemAppsAndGivesTheOtherIconsInTurn() {
		install("com.example.red", false, 0xffff0000);
		install("com.example.green", false, 0xff00ff00);
		install("com.example.system", true, 0xff0000ff);
		enableOnly(AppIconScene.class);
		WallpaperHost.start(480, 800, false);
		// The wallpaper's own package gets a white icon, and the grabber gives it along with the
		// two other user apps.
		setIcon(RuntimeEnvironment.getApplication().getPackageName(), 0xffffffff);
		final PictureGrabber grabber = Game.crossPlatform.appIconGrabber();
		final Set<Integer> colors = new HashSet<Integer>();
		for (int i = 0; i < 3; i++) {
			final PictureWrapper icon = grabber.getPicture();
			// Each 44 x 44 icon comes back at half size, 22 x 22, so its opaque 22 x 22 middle
			// shrinks to about 11 x 11 and the corner is transparent.
			assertEquals(22, icon.getWidth());
			assertEquals(22, icon.getHeight());
			assertEquals(0, icon.getPixel(0, 0));
			colors.add(icon.getPixel(11, 11));
		}
		// The expected colours are in RGBA order: the red and green ARGB icons read 0xff0000ff and
		// 0x00ff00ff, white stays 0xffffffff, and the blue system app never appears.
		assertEquals(new HashSet<Integer>(java.util.Arrays.asList(0xff0000ff, 0x00ff00ff, 0xffffffff)), colors);
	}

	@Test
	public void anAdaptiveIconIsDrawnIntoItsPictureToo() {
		// The package is first installed with a plain icon, which is then replaced by an adaptive
		// one whose foreground is a 108 x 108 blue bitmap and whose background is null.
		install("com.example.adaptive", false, 0xff0000ff);
		final Bitmap blue = Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888);
		blue.eraseColor(0xff0000ff);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("com.example.adaptive",
				new AdaptiveIconDrawable(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), blue), null));
		enableOnly(AppIconScene.class);
		WallpaperHost.start(480, 800, false);
		setIcon(RuntimeEnvironment.getApplication().getPackageName(), 0xff0000ff);
		final PictureGrabber grabber = Game.crossPlatform.appIconGrabber();
		// Both calls, one for the adaptive app and one for the wallpaper's own blue icon, read
		// blue at the middle, which is 0x0000ffff in RGBA.
		for (int i = 0; i < 2; i++) assertEquals(0x0000ffff, grabber.getPicture().getPixel(11, 11));
	}

	@Test
	public void bothScenesLayTheOpaquePixelsOutInTheirColoursCentredInTheWorld() throws IOException {
		// After 6.05 s the red 64 x 32 picture, halved to 32 x 16, is laid out as 512 red boids.
		playPictures(folder("pictures", 64, 32)).run(6.05f);
		assertLaidOut(32 * 16, 1, 0, 0);
		install("com.example.green", false, 0xff00ff00);
		enableOnly(AppIconScene.class);
		final WallpaperHost host = WallpaperHost.start(480, 800, false);
		setIcon(RuntimeEnvironment.getApplication().getPackageName(), 0xff00ff00);
		host.run(6.05f);
		// The green app's icon and the own package's green icon both give 22 x 22 pictures with an
		// 11 x 11 opaque middle, so 121 green boids.
		assertLaidOut(11 * 11, 0, 1, 0);
	}

	/** In the second state the picture's boids wobble by up to 1 in depth around 96 * 0.66. */
	private static boolean inPicture(Boid boid) {
		return Math.abs(boid.getPosition().z - 96 * 0.66f) <= 1.01f;
	}

	/**
	 * Checks the colour of every boid at the picture's depth and checks that their count equals
	 * pixels. The mean x and y are sums over those boids divided by pixels, so they are only right
	 * when the count matches, and each must land within 0.6 of 48.
	 */
	private static void assertLaidOut(int pixels, float r, float g, float b) {
		float sumX = 0, sumY = 0;
		for (Boid boid : Game.boidManager.getBoids()) {
			if (!inPicture(boid)) continue;
			assertEquals(r, boid.getColor().r, 0.01f);
			assertEquals(g, boid.getColor().g, 0.01f);
			assertEquals(b, boid.getColor().b, 0.01f);
			sumX += boid.getPosition().x;
			sumY += boid.getPosition().y;
		}
		assertEquals(pixels, countBoids(PicturesTest::inPicture));
		assertEquals(48, sumX / pixels, 0.6f);
		assertEquals(48, sumY / pixels, 0.6f);
	}
}
