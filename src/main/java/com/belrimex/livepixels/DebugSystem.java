/*
 * Provides a debug overlay and keyboard shortcuts. It registers itself as the libGDX input
 * processor when built, draws a frames-per-second counter each frame through update, and on key
 * presses saves a PNG screenshot or asks the shared Game managers to switch background or scene.
 * The shown rate is resampled only once per FPS_REFRESH seconds so it stays readable. Screenshots
 * are read from the current frame buffer and written under a local folder with the first unused
 * five-digit number.
 */
package com.belrimex.livepixels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.utils.ScreenUtils;
import com.belrimex.livepixels.utils.IntegerCharArray;

import java.nio.ByteBuffer;

/**
 * Class for debug mode.
 */
public class DebugSystem implements InputProcessor {

	private static final boolean RENDER_WORLD_BOUNDS = false;

	//in seconds
	private static final float FPS_REFRESH = 1f;
	/**
	 * Last sampled frame rate, shown until the next sample.
	 */
	private float fps;
	/**
	 * Seconds gathered since the last sample.
	 */
	private float fpsTimer;

	//left margins for text rendering
	private static final float MARGIN0 = 4, MARGIN1 = 48;

	/**
	 * Relative to local storage; the trailing slash lets the file name be appended directly.
	 */
	private static final String SCREENSHOTFILE = "screenshots/";

	/**
	 * Turns fps into the character sequence passed to font.draw.
	 */
	private IntegerCharArray intChar = new IntegerCharArray();
	private ShapeRenderer sr = new ShapeRenderer();
	private SpriteBatch batch = new SpriteBatch();
	private BitmapFont font = new BitmapFont();

	public DebugSystem() {
		// Gdx.input can be null, so registration is skipped then.
		if (Gdx.input != null) Gdx.input.setInputProcessor(this);
	}

	public void update(float delta) {
		// Font drawing is only valid between begin and end.
		batch.begin();
		renderFps(delta);
		batch.end();
	}

	private void renderFps(float delta) {
		fpsTimer += delta;
		if (fpsTimer >= FPS_REFRESH) {
			fps = Gdx.graphics.getFramesPerSecond();
			// The modulo keeps the overshoot, e.g. a timer of 1.25 becomes 0.25, so the next
			// sample comes 0.75 s later and the schedule does not drift.
			fpsTimer %= FPS_REFRESH;
		}
		font.draw(batch, "fps: ", MARGIN0, 20f);
		// MARGIN1 places the number to the right of the label.
		font.draw(batch, intChar.set(fps), MARGIN1, 20f);
	}

	private void renderWorldBounds() {
		final float w = Game.WORLDSIZE;

		sr.begin(ShapeType.Line);
		sr.setColor(Color.RED);
		// Outlines a cube from 0 to w on x and y and from 0 to -w on z.
		sr.box(0, 0, 0, w, w, -w);
		sr.end();
	}

	public void screenshot() {
		int num = 0; //screenshot counter
		String numStr;

		//find a screenshot filename not taken yet
		while (true) {
			// The counter starts at 0 on each call, e.g. with 00000.png and 00001.png present the
			// shot goes to 00002.png.
			numStr = String.format("%05d", num++);
			FileHandle f = Gdx.files.local(SCREENSHOTFILE + numStr + ".png");
			if (!f.exists()) {
				// Captures the whole back buffer at the current window size.
				frameBufferToFile(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), f);
				break;
			}
		}
	}

	public void resize(float width, float height) {
		// The ShapeRenderer draws with the camera's matrices; Game.resize calls this after
		// camera.resize so the new projection is picked up.
		sr.setProjectionMatrix(Game.camera.projection);
		sr.setTransformMatrix(Game.camera.view);
	}

	public void dispose() {
		sr.dispose();
		font.dispose();
		batch.dispose();
	}

	@Override
	public boolean keyDown(int keycode) {
		switch (keycode) {
		case Keys.P:
			screenshot();
			break;
		case Keys.B:
			Game.backgroundManager.nextBackground();
			break;
		case Keys.S:
			Game.boidManager.nextScene();
			break;
		}
		// False reports the key as unhandled.
		return false;
	}

	private static void frameBufferToFile(int x, int y, int w, int h, FileHandle file) {
		// read the frame buffer into a pixmap; ScreenUtils sets the byte alignment itself
		Pixmap pixmap = new Pixmap(w, h, Format.RGBA8888);
		ByteBuffer pixels = pixmap.getPixels();
		// GL reads from the lower-left origin, so rows arrive bottom-up; flipY turns them over
		// before the PNG is written.
		pixels.put(ScreenUtils.getFrameBufferPixels(x, y, w, h, true));
		// put moved the buffer position to the end; clear sets it back to 0 so the PNG writer
		// reads from the first pixel.
		pixels.clear();

		PixmapIO.writePNG(file, pixmap);

		// The pixmap holds native memory that must be freed.
		pixmap.dispose();
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}
}
