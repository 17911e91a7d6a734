/*
 * Keeps the game's screens in a fixed array plus a name lookup, tracks which one is current, and
 * routes input, sensor and lifecycle events to it. A subclass's createScenes must call
 * allocateScenes and then fill all 14 slots through addScene; attachEngine checks this. A switch
 * is requested by name with setNextScene and carried out by switchScene on the business loop
 * thread. While a name is pending, input and sensor events are dropped.
 */
package net.po.enceladus.core;

import android.hardware.SensorEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.po.enceladus.exceptions.EnceladusException;
import net.po.enceladus.exceptions.EnceladusRuntimeException;

public abstract class SceneManager {

	public GameEngine engine;
	protected boolean stopped = false;
	public ArrayList sceneList = new ArrayList();
	/**
	 * Maps a name to its Screen; addScene rejects a name that is already present.
	 */
	private HashMap sceneByName = new HashMap();
	private Screen[] scenes;
	/**
	 * Starts at 0, so slot 0 holds the first scene shown.
	 */
	private int currentSceneIndex = 0;
	private String nextSceneName = null;

	protected final void allocateScenes() {
		scenes = new Screen[14];
	}

	/**
	 * allocateScenes must have run, and pos must be 0–13. The name is registered before the slot
	 * is written, so a bad pos still leaves the name mapped.
	 */
	public final void addScene(int pos, String name, Screen scene) {
		if (sceneByName.containsKey(name))
			throw new EnceladusRuntimeException("There is already a scene using this name");
		sceneByName.put(name, scene);
		scenes[pos] = scene;
	}

	public abstract void createScenes();

	public final void onSensor(SensorEvent event) {
		Screen scene = scenes[currentSceneIndex];
		if ((nextSceneName == null) && (scene != null)) {
			scene.onSensor(event);
		}
	}

	public final void onKeyDown(KeyEvent event) {
		Screen scene = scenes[currentSceneIndex];
		if ((nextSceneName == null) && (scene != null)) {
			scene.dispatchKeyDown(event);
		}
	}

	public final void setNextScene(String newNextScene) {
		this.nextSceneName = newNextScene;
	}

	protected final void attachEngine(GameEngine g) throws EnceladusException {
		this.engine = g;
		// createScenes runs first, then any null array or empty slot throws.
		this.createScenes();
		if (scenes == null) {
			throw new EnceladusRuntimeException("You should create scenes (use setSceneCount and addScene)");
		}
		for (int i = 0; i < scenes.length; i++) {
			if (scenes[i] == null) {
				throw new EnceladusRuntimeException("You should initialize every scene with addScene");
			}
		}
	}

	/**
	 * Enables or disables the engine's sensor listeners.
	 */
	public final void setSensorsEnabled(boolean used) {
		engine.setSensorsEnabled(used);
	}

	/**
	 * Returns true when the event is dropped during a pending switch or with no scene.
	 */
	public final boolean onTouch(MotionEvent event) {
		Screen scene = scenes[currentSceneIndex];
		if ((nextSceneName == null) && (scene != null)) {
			return scene.dispatchTouchDown(event) ;
		}
		return true;
	}

	public final Screen getScene(String name) {
		return (Screen) sceneByName.get(name);
	}

	/**
	 * Called on each business loop iteration, so onShow runs on the current scene every time. For
	 * a pending name whose screen is in slot 3: the old scene is hidden, the index becomes 3, that
	 * screen's pause() runs, and the request is cleared. An unknown name leaves the index
	 * unchanged but is still cleared.
	 */
	protected final void switchScene() {
		Screen scene;

		scene = scenes[currentSceneIndex];
		if (scene != null) {
			scene.onShow();
		}

		if (nextSceneName != null) {
			scene = scenes[currentSceneIndex];
			if (scene != null && sceneByName.get(nextSceneName) != null) {
				scene.hide();
			}

			scene = (Screen) sceneByName.get(nextSceneName);
			// If one screen sits in several slots, the last matching slot wins.
			for (int c = 0; c < scenes.length; c++) {
				if (scenes[c] == scene) {
					this.currentSceneIndex = c;
				}
			}

			if (scene != null) {
				scene.pause();
			}
			nextSceneName = null;
		}
	}

	public final void onKeyUp(KeyEvent event) {
		Screen scene = scenes[currentSceneIndex];
		if ((nextSceneName == null) && (scene != null)) {
			scene.dispatchKeyUp(event);
		}
	}

	public final boolean onTouchUp(MotionEvent event) {
		Screen scene = scenes[currentSceneIndex];
		if ((nextSceneName == null) && (scene != null)) {
			return scene.dispatchTouchUp(event);
		}
		return true;
	}

	public final boolean onTouchDown(MotionEvent event) {
		Screen scene = scenes[currentSceneIndex];
		if ((nextSceneName == null) && (scene != null)) {
			return scene.dispatchTouchDragged(event);
		}
		return true;
	}

	public final Screen getCurrentScene() {
		return scenes[currentSceneIndex];
	}

	public final boolean onTouchMove(MotionEvent event) {
		Screen scene = scenes[currentSceneIndex];
		if ((nextSceneName == null) && (scene != null)) {
			return scene.dispatchTouchMoved(event);
		}
		return true;
	}

	protected final void startCurrentScene() {
		Screen scene = this.getCurrentScene();
		if (scene != null) {
			scene.pause();
		}
	}

	protected final void stopCurrentScene() throws EnceladusException {
		Screen scene = this.getCurrentScene();
		if (scene != null) {
			scene.hide();
		}
	}

	public final void requestStop() {
		stopped = true;
	}

	/**
	 * A surface change marks the scene dirty, resume refreshes it, and pause flushes it.
	 */
	public final void onSurfaceChanged() {
		Screen scene = scenes[currentSceneIndex];
		if (scene != null) {
			scene.markDirty();
		}
	}

	public final void onResume() {
		Screen scene = scenes[currentSceneIndex];
		if (scene != null) {
			scene.refresh();
		}
	}

	public final void onPause() {
		Screen scene = scenes[currentSceneIndex];
		if (scene != null) {
			scene.flush();
		}
	}

	/**
	 * Returns the live list rather than a copy; addScene does not add to it.
	 */
	public final Collection getSceneList() {
		return sceneList;
	}

}
