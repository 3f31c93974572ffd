/*
 * Runs the live wallpaper's libGDX lifecycle and keeps the shared objects that other classes reach
 * through static fields. create builds the random source, texture library, managers, camera and
 * render system; each render call clears the screen, then advances the background, updates the
 * boids and draws them with one delta. resize passes the new size to the camera first, then to the
 * managers. After resume the first frame uses a zero delta, so time spent paused does not jump the
 * animation.
 */
package com.belrimex.livepixels;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.badlogic.gdx.graphics.GL10;
import com.belrimex.livepixels.utils.MyRandom;

/**
 * The main class.
 */
public class Game implements ApplicationListener,
		AndroidWallpaperListener {
	
	public static final boolean DEBUG = false;

	public static boolean FREE = false;

	//the width of the world
	public static final float WORLDSIZE = 96f;

	/**
	 * Also sizes the DecalBatch in RenderSystem.
	 */
	public static final int NUMBOIDS = 512;

	public static boolean isPreview;

	public static Camera camera;
	public static MyRandom rnd;

	public static BackgroundManager backgroundManager;

	private boolean resuming;

	public static BoidManager boidManager;
	public static TextureLibrary textureLibrary;
	public static RenderSystem renderSystem;
	public static CrossPlatformFactory crossPlatform;

	public static DebugSystem debugSystem;

	@Override
	public void create() {
		rnd = new MyRandom();

		textureLibrary = new TextureLibrary();
		backgroundManager = new BackgroundManager();
		boidManager = new BoidManager();

		// The camera must exist before RenderSystem, whose constructor reads Game.camera.
		camera = new Camera();
		renderSystem = new RenderSystem();

		camera.near = 1.0f;
		camera.far = 1024f;
		camera.fieldOfView = 80f;
		camera.position.x = WORLDSIZE * .5f;
		camera.position.y = WORLDSIZE * .5f;
		camera.position.z = WORLDSIZE;

		if (DEBUG) {
			debugSystem = new DebugSystem();
		}

		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
	}

	@Override
	public void render() {

		if (Gdx.input != null) {
			if (Gdx.input.isKeyPressed(Keys.ESCAPE)) {
				Gdx.app.exit();
			}
		}

		Gdx.gl.glColorMask(true, true, true, true);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// Alpha writes are turned off after the clear, so drawing leaves destination alpha at the
		// cleared value of 1.
		Gdx.gl.glColorMask(true, true, true, false);
		
		float delta;
		// Set by resume; cleared here so only one frame gets the zero delta.
		if (resuming) {
			delta = 0;
			resuming = false;
		} else {
			// The raw delta is unsmoothed frame time.
			delta = Gdx.graphics.getRawDeltaTime();
		}
		
		// Background is drawn first, then boids are moved and drawn over it.
		backgroundManager.render(delta);
		boidManager.update(delta);
		renderSystem.render();

		if (DEBUG) {
			debugSystem.update(delta);
		}
	}

	@Override
	public void resize(int width, int height) {
		camera.resize(width, height);
		backgroundManager.resize(width, height);
		boidManager.resize(width, height);

		if (DEBUG) {
			debugSystem.resize(width, height);
		}
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
		resuming = true;
	}

	@Override
	public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
			int xPixelOffset, int yPixelOffset) {
	}

	@Override
	public void previewStateChange(boolean isPreview) {
		Game.isPreview = isPreview;

		if (FREE) {
			boidManager.reloadScenes();
		}
	}

	@Override
	public void dispose() {
		textureLibrary.dispose();
		backgroundManager.dispose();
		boidManager.dispose();
		renderSystem.dispose();

		if (DEBUG) {
			debugSystem.dispose();
		}
	}
}
