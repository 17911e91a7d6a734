package net.po.pequenosvelozesttr.race;

import java.lang.reflect.Field;

import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.Screen;
import net.po.enceladus.scene.Node;
import net.po.pequenosvelozesttr.MainGame;
import net.po.pequenosvelozesttr.model.RaceData;
import net.po.pequenosvelozesttr.model.SensorRig;

/**
 * What the career screens' tests add to GameDriver: starting behind the licence check straight at a
 * scene, presses that leave the requested scene pending (so the race itself is not entered), and
 * the saves as the next start reads them.
 */
final class CareerScreensSupport {
	private CareerScreensSupport() {
	}

	/** The engine and MainGame, licensed through the engine's licensed callback. */
	static GameDriver start() throws Exception {
		GameDriver d = new GameDriver();
		d.engine.c();
		return d;
	}

	/** Changes to the named scene as a screen would, with the tick that makes the change. */
	static Screen open(GameDriver d, String name) throws Exception {
		d.game.setNextScene(name);
		d.tick();
		return d.game.getCurrentScene();
	}

	/** Taps a node of the current scene without ticking. */
	static void press(GameDriver d, String field) throws Exception {
		Node n = (Node) d.field(field);
		d.tap(n.posX + n.width * 0.5f, n.posY + n.height * 0.5f);
	}

	/** The scene asked for and not yet changed to (null when none). */
	static String pending(GameDriver d) throws Exception {
		Field f = SceneManager.class.getDeclaredField("nextSceneName");
		f.setAccessible(true);
		return (String) f.get(d.game);
	}

	/** Runs the current scene's per-tick work without changing scene, until one is asked for. */
	static String waitForNext(GameDriver d) throws Exception {
		for (int i = 0; i < 20 && pending(d) == null; i++) {
			d.game.getCurrentScene().onShow();
		}
		return pending(d);
	}

	/** The career slots as the next start reads them. */
	static SensorRig savedSlots() throws Exception {
		return (SensorRig) ResourceCache.loadSerialized(MainGame.getGameDataKey(), null, SensorRig.class);
	}

	/** A career with its first car bought. */
	static RaceData owned() {
		RaceData career = new RaceData();
		career.selectedCar = 0;
		return career;
	}
}
