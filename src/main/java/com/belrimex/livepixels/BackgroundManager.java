/*
 * Draws a full-screen background image and cross-fades to another on request. The constructor
 * loads every file in the backgrounds asset folder as a texture, keyed both in a looping list and
 * by file name. resize sets up the camera and the screen quad and crops the texture regions to the
 * screen's aspect ratio. nextBackground picks the next image and starts the fade timer, which
 * render counts down while drawing the next image over the current one. resize must run before the
 * first render, because the quad has no vertices until then.
 */
package com.belrimex.livepixels;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.ObjectMap;
import com.belrimex.livepixels.utils.LoopArray;

import java.nio.FloatBuffer;

public class BackgroundManager {
	/**
	 * Measured in the same units as the delta passed to render.
	 */
	private static final float FADETIME = 2;
	private float fadeTimer, screenAspect;
	
	/**
	 * Lets preferred backgrounds be looked up by file name without extension.
	 */
	private final ObjectMap<String, TextureRegion> db = new ObjectMap<String, TextureRegion>(); 
	
	private final LoopArray<TextureRegion> backgrounds;
	private final OrthographicCamera camera = new OrthographicCamera();
	private final ShaderProgram shader;
	private final Mesh mesh;
	private TextureRegion current, next;
	
	public BackgroundManager(){
		FileHandle[] images;
		String dir;
		if (Gdx.app.getType() == Application.ApplicationType.Desktop)
			dir = "./bin/backgrounds";
		else 
			dir = "backgrounds";
		images = Gdx.files.internal(dir).list();
		
		backgrounds = new LoopArray<TextureRegion>(images.length);
		for (int i = 0; i < images.length; i++) {
			Texture t = new Texture(images[i]);
			t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			// Repeats across and clamps top to bottom.
			t.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.ClampToEdge);
			TextureRegion bg = new TextureRegion(t);
			backgrounds.add(bg);
			db.put(images[i].nameWithoutExtension(), bg);
		}
		
		current = backgrounds.next();
		
		shader = createDefaultShader();
		
		// Each vertex holds 2 position and 2 texture floats, so vertex i keeps its u and v at
		// float 4i+2 and 4i+3, which setTextureCoords relies on.
		mesh = new Mesh(true, 4, 0,
        		new VertexAttribute(Usage.Position, 2, "a_position"),
        		new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0"));
	}

	public void render(float delta){
		Gdx.gl.glEnable(GL10.GL_TEXTURE_2D);
		// Depth writes are off, so the background hides nothing drawn after it.
		Gdx.gl.glDepthMask(false);
		shader.begin();
		shader.setUniformMatrix("u_projectionViewMatrix", camera.combined);
		shader.setUniformf("u_alpha", 1f);
		current.getTexture().bind();
		setTextureCoords(current, mesh);
		mesh.render(shader, GL10.GL_TRIANGLE_STRIP);
		
		if (fadeTimer > 0){
			Gdx.gl.glEnable(GL10.GL_BLEND);
			Gdx.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			// Alpha rises from 0 to 1 as the timer falls: with 1.5 of 2 left, next is drawn at
			// 0.25.
			shader.setUniformf("u_alpha", 1f-(fadeTimer/FADETIME));
			next.getTexture().bind();
			setTextureCoords(next, mesh);
			mesh.render(shader, GL10.GL_TRIANGLE_STRIP);
			Gdx.gl.glDisable(GL10.GL_BLEND);
			
			// The timer drops after drawing; once it reaches zero, next becomes current and is
			// drawn at full opacity from the next frame on.
			fadeTimer -= delta;
			if (fadeTimer <= 0) {
				fadeTimer = 0;
				current = next;
			}
		}
		shader.end();
		Gdx.gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		Gdx.gl.glDisable(GL10.GL_TEXTURE_2D);
		Gdx.gl.glDepthMask(true);
	}
	
	private void genTextureCoords(TextureRegion t){
		float texAspect = (float) t.getTexture().getWidth()/t.getTexture().getHeight();
		
		// When the screen is narrower than the texture, a vertical strip is cut at a random
		// offset: screen 0.5 and texture 2 give a strip a quarter wide.
		if (screenAspect < texAspect) {
			//Scale vertically
			float width = screenAspect/texAspect;
			float u = Game.rnd.nextFloat(1f-width);
			t.setRegion(u, 0, u+width, 1);
		} else if (screenAspect > texAspect) {
			//Scale horizontally
			float height = texAspect/screenAspect;
			// Screen 2 and texture 1 give height 0.5 and v ≈ 0.376, so rows 0.376 to 0.876 are
			// shown.
			float v = (1f-height)/1.33f;//offset by three quarters of the diff
			t.setRegion(0f, v, 1f, v+height);
		} else {
			//same aspect ratios
			t.setRegion(0, 0, 1, 1);
		}
	}

	/**
	 * Writes the region into the quad's texture slots: the bottom corners get v2 and the top
	 * corners get v, matching the vertex order in resize.
	 */
	private static void setTextureCoords(TextureRegion t, Mesh mesh) {
		FloatBuffer verts = mesh.getVerticesBuffer();
		verts.put(2, t.getU());
		verts.put(3, t.getV2());
		verts.put(6, t.getU2());
		verts.put(7, t.getV2());
		verts.put(10, t.getU());
		verts.put(11, t.getV());
		verts.put(14, t.getU2());
		verts.put(15, t.getV());
	}
	
	public void nextBackground(){
		// Calls made during a fade, or with only one background, do nothing.
		if (fadeTimer == 0 && backgrounds.size > 1){
			fadeTimer = FADETIME;
			
			// A null list means any background may follow.
			LoopArray<String> preferredBackgrounds = Game.boidManager.getPreferredBackgrounds();
			if (preferredBackgrounds == null) {
				do {
					next = backgrounds.next();
				} while(backgrounds.size > 1 && next == current);
			} else {
				do {
					next = db.get(preferredBackgrounds.next());
				} while(preferredBackgrounds.size > 1 && next == current);
			}
			genTextureCoords(next);
		}
	}
	
	public void resize (int w, int h) {
		camera.setToOrtho(false, w, h);
		// A triangle strip in pixel coordinates: bottom-left, bottom-right, top-left, top-right.
		float[] verts = new float[] {
			0,0,0,1,
			w,0,1,1,
			0,h,0,0,
			w,h,1,0,
		};
		mesh.setVertices(verts);
		screenAspect = (float)w/h;
		// Crops again for the new aspect ratio; a horizontal crop picks a new random offset each
		// time.
		genTextureCoords(current);
		if (next != null) genTextureCoords(next);
	}
	
	private ShaderProgram createDefaultShader () {
		ShaderProgram program = null;
		if (Gdx.graphics.isGL20Available()){
			final String vertexShader = "attribute vec4 a_position;\n"
				+ "attribute vec2 a_texCoord0;\n"
				+ "uniform mat4 u_projectionViewMatrix;\n"
				+ "varying vec2 v_texCoords;\n"
				+ "\n"
				+ "void main()\n"
				+ "{\n"
				+ "   v_texCoords = a_texCoord0;\n"
				+ "   gl_Position =  u_projectionViewMatrix * a_position;\n"
				+ "}\n";
			final String fragmentShader = "#ifdef GL_ES\n"
				+ "precision mediump float;\n"
				+ "#endif\n"
				+ "varying vec2 v_texCoords;\n"
				+ "uniform sampler2D u_texture;\n"
				+ "uniform float u_alpha;\n"
				+ "void main()\n"
				+ "{\n"
				+ "  gl_FragColor = texture2D(u_texture, v_texCoords);\n"
				+ "  gl_FragColor.a = u_alpha;\n"
				+ "}";
	
			program = new ShaderProgram(vertexShader, fragmentShader);
			if (!program.isCompiled()) {
				throw new IllegalArgumentException("couldn't compile shader: " + program.getLog());
			}
		}
		return program;
	}
	
	public void dispose(){
		shader.dispose();
		mesh.dispose();
		// db holds the same regions, so freeing these textures covers it.
		for (TextureRegion t : backgrounds) {
			t.getTexture().dispose();
		}
	}
}
