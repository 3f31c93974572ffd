/*
 * Owns one fixed set of boids that every scene reuses, and plays the enabled scenes in turn. Scene
 * instances are created by reflection, cached by class in db and kept in play order in scenes.
 * unloadScene removes an instance from both. update first applies any pending reload, then moves
 * to the next scene when there is none or the current one is done, and finally hands the frame to
 * the scene.
 */
package com.belrimex.livepixels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IdentityMap;
import com.belrimex.livepixels.utils.ArrayUtils;
import com.belrimex.livepixels.utils.ColorUtils;
import com.belrimex.livepixels.utils.LoopArray;
import com.belrimex.livepixels.utils.MyRandom;

public class BoidManager {
	/**
	 * Holds one instance per scene class; scenes holds the same instances.
	 */
	private final IdentityMap<Class<? extends Scene>, Scene> db = new IdentityMap<Class<? extends Scene>, Scene>();
	private final LoopArray<Scene> scenes = new LoopArray<Scene>(LivePixelsSettings.sceneList.length, true);
	
	private final Boid[] boidList = new Boid[Game.NUMBOIDS];

	private Scene currentScene;
	private boolean reloadScenes;
	
	public BoidManager(){
		for(int i = 0; i < boidList.length; i++){
			boidList[i] = createBoid();
		}
		
		loadScenes();
	}
	
	/**
	 * A free, non-preview build limits play to the free list and unloads every other scene. Each
	 * class is enabled by a settings key made of its simple name plus "Enabled". Enabled classes
	 * that are already loaded get reload0 instead of a new instance. Disabled ones are unloaded,
	 * and an instance that fails to construct is reported and skipped.
	 */
	private void loadScenes(){
		Settings settings = Game.crossPlatform.settings;
		Class<? extends Scene>[] classes;
		if(Game.FREE && !Game.isPreview){
			classes = LivePixelsSettings.freeSceneList;
			Array<Class<? extends Scene>> unload = new Array<Class<? extends Scene>>();
			unload.addAll(LivePixelsSettings.sceneList);
			for(Class<? extends Scene> c : LivePixelsSettings.freeSceneList){
				unload.removeValue(c, false);
			}
			
			for(Class<? extends Scene> c : unload){
				unloadScene(c);
			}
		}else{
			classes = LivePixelsSettings.sceneList;
		}
		
		for(Class<? extends Scene> c : classes){
			if(settings.getBoolean(c.getSimpleName() + "Enabled")){
				Scene scene = db.get(c);
				if(scene == null){
					try {
						// Requires an accessible no-argument constructor.
						scene = c.newInstance();
						db.put(c, scene);
						scenes.add(scene);
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}else{
					scene.reload0();
				}
			}else{
				unloadScene(c);
			}
		}
		
		// Forces the next update to pick a scene, so the reloaded set takes effect.
		currentScene = null;
	}
	
	private void unloadScene(Class<? extends Scene> c){
		if(db.containsKey(c)){
			Scene scene = db.remove(c);
			scene.dispose();
			scenes.removeValue(scene, true);
		}
	}
	
	public void update(float delta) {
		// The flag set by reloadScenes is applied here, before the current scene runs this frame.
		if(reloadScenes){
			loadScenes();
			reloadScenes = false;
		}

		if(currentScene == null || currentScene.isDone()) {
			nextScene();
			Game.backgroundManager.nextBackground();
		}
		
		currentScene.update(delta, this);
	}
	
	public void nextScene(){
		currentScene = scenes.next();
		
		// Shuffling hands boids to each scene in a new order, and reset clears state left by the
		// previous scene.
		ArrayUtils.shuffle(boidList);
		for(Boid b : boidList) b.reset();
		
		currentScene.init(this);
	}
	
	public LoopArray<String> getPreferredBackgrounds(){
		return currentScene.getPreferredBackgrounds();
	}
	
	private Boid createBoid(){
		MyRandom rnd = Game.rnd;
		
		final float x = rnd.nextFloat(Game.WORLDSIZE);
		final float y = rnd.nextFloat(Game.WORLDSIZE);
		final float z = rnd.nextFloat(Game.WORLDSIZE);

		Vector3 position = new Vector3(x,y,z);
		
		// Random hue with saturation 0.3 to 0.5 and brightness 0.8 to 0.9 gives soft pastel
		// colors.
		Color color = ColorUtils.HSBtoRGBc(rnd.nextFloat(), rnd.nextFloat(0.3f, 0.5f), rnd.nextFloat(0.8f, 0.9f), 1);
			
		return new Boid(position, color);
	}
	
	public void reloadScenes(){
		reloadScenes = true;
	}
	
	public Boid[] getBoids() {
		// The live array, whose order changes on every scene switch.
		return boidList;
	}
	
	public int getNumScenes(){
		return scenes.size;
	}
	
	public void resize(int width, int height){
		// Resizes every loaded scene, not only the current one.
		for(Scene s : scenes){
			s.resize(width, height);
		}
	}
	
	public void dispose(){
		for(Scene s : scenes){
			s.dispose();
		}
	}
}
