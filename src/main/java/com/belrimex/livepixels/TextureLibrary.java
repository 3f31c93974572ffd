/*
 * Loads the boids texture atlas once and caches one region per Type, found by the enum constant's
 * name; a name missing from the atlas is stored as null. dispose frees the atlas, which owns the
 * texture behind every cached region.
 */
package com.belrimex.livepixels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.HashMap;
import java.util.Map;

public class TextureLibrary {

	public enum Type {
		Blank,
		Firefly,
		SoftCircle,
		Snow1, Snow2, Snow3
	}

	private Map<Type, TextureRegion> textures;

	private TextureAtlas atlas;

	public TextureLibrary() {
		textures = new HashMap<Type, TextureRegion>();
		atlas = new TextureAtlas(Gdx.files.internal("boids/boids.atlas"));

		for (Type t : Type.values()) {
			textures.put(t, atlas.findRegion(t.toString()));
		}
	}

	public TextureRegion get(Type type) {
		return textures.get(type);
	}

	public void dispose() {
		atlas.dispose();
	}
}
