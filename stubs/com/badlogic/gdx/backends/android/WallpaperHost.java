package com.badlogic.gdx.backends.android;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.belrimex.livepixels.AndroidGame;

/**
 * Stand-in for the wallpaper system and libGDX's wallpaper engine and GL thread, which need a
 * GLSurfaceView on EGL: creates the real AndroidGame under Robolectric, calls its
 * onCreateApplication, and drives create, resize, previewStateChange, resume and frames as libGDX
 * does, posted runnables first. initialize installs the real AndroidFiles and the GPU stand-in.
 */
public class WallpaperHost extends AndroidLiveWallpaper {
	public static final float FRAME_TIME = 1 / 30f;

	public final Gpu gpu = new Gpu();

	private WallpaperHost(AndroidLiveWallpaperService service, int width, int height) {
		super(service);
		gpu.width = width;
		gpu.height = height;
		gpu.frameTime = FRAME_TIME;
	}

	/** Starts the wallpaper up to its first frame, in the preview or on the home screen. */
	public static WallpaperHost start(int width, int height, boolean preview) {
		final AndroidLiveWallpaperService service = Robolectric.buildService(AndroidGame.class).create().get();
		// A device gives every installed app an icon, and Robolectric none to this one.
		final Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		icon.eraseColor(0xff3ddc84);
		shadowOf(service.getPackageManager()).setApplicationIcon(service.getPackageName(), new BitmapDrawable(service.getResources(), icon));
		final WallpaperHost host = new WallpaperHost(service, width, height);
		service.app = host;
		service.onCreateApplication();
		host.listener.create();
		host.listener.resize(width, height);
		host.previewStateChange(preview);
		return host;
	}

	@Override
	public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
		// Unlike libGDX's initialize, this builds no graphics view, input, audio or net, and
		// leaves Gdx.audio and Gdx.net as they were.
		this.listener = listener;
		files = new AndroidFiles(service.getAssets(), service.getFilesDir().getAbsolutePath());
		Gdx.app = this;
		Gdx.files = files;
		Gdx.graphics = gpu.graphics;
		// Gdx.input stays null, as Game allows.
		Gdx.gl = Gdx.gl20 = gpu.gl;
	}

	public void previewStateChange(boolean preview) {
		((AndroidWallpaperListener) listener).previewStateChange(preview);
	}

	public void resume() {
		listener.resume();
	}

	/** One frame of the GL thread: the posted runnables, then render. Returns the decals drawn. */
	public int frame() {
		synchronized (runnables) {
			executedRunnables.clear();
			executedRunnables.addAll(runnables);
			runnables.clear();
		}
		for (int i = 0; i < executedRunnables.size; i++) executedRunnables.get(i).run();
		gpu.drawnIndices = gpu.drawnArrays = 0;
		listener.render();
		// The decal batch draws each decal as two triangles, six indices.
		return gpu.drawnIndices / 6;
	}

	/** Runs frames for the given span of wallpaper time. */
	public void run(float seconds) {
		for (int i = Math.round(seconds / FRAME_TIME); i > 0; i--) frame();
	}
}
