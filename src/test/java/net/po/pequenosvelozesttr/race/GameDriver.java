package net.po.pequenosvelozesttr.race;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.Robolectric;

import net.po.enceladus.c.choice.Menu;
import net.po.enceladus.c.choice.TextLabel;
import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.Screen;
import net.po.enceladus.scene.Node;
import net.po.pequenosvelozesttr.MainGame;

/**
 * Test helper: builds the engine and MainGame as GameActivity does, but ticks the scene manager
 * from the test instead of the game thread, and feeds touches and keys through the engine's own
 * dispatch (GameEngine.onTouch / onKeyDown / onKeyUp).
 */
final class GameDriver {
	static final String[] SCENES = { "opening", "racing", "menu", "options", "cupMenu", "trackMenu", "carMenu",
			"ghostMenu", "raceOver", "upgradeMenu", "classMenu", "multiplayer", "careerMenu", "career" };

	final GameEngine engine;
	final MainGame game;

	GameDriver() throws Exception {
		// LAN discovery and broadcasts stay on this machine.
		GameConfig.broadcastAddress = "127.0.0.1";
		GameConfig.multicastInterface = "127.0.0.1";
		GameConfig.websiteUrl = "http://127.0.0.1:1";
		// The screens' statics outlive a test; a start begins in class E.
		CarSelectScreen2.carClass = 0;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		engine = new GameEngine(activity, "", new byte[0]);
		engine.addDefaultResource();
		game = new MainGame();
		engine.setGame(game);
		GameConfig.screenWidth = 800;
		GameConfig.screenHeight = 480;
		call("startCurrentScene");
	}

	/** Enters the menu from the opening screen with a touch. */
	static GameDriver atMenu() throws Exception {
		GameDriver d = new GameDriver();
		d.tick();
		d.tap(10, 10);
		d.tick();
		return d;
	}

	/**
	 * Enters the menu with the given stored nickname (null: none), grants the licence (the
	 * licensed callback) and, with a nickname, shows the main buttons.
	 */
	static GameDriver licensed(String nickname) throws Exception {
		GameDriver d = new GameDriver();
		d.game.getSettings().label = nickname;
		d.tick();
		d.tap(10, 10);
		d.tick();
		d.engine.c();
		d.ticks(11);
		if (nickname != null) {
			d.reveal();
		}
		return d;
	}

	/** A touch on the menu background brings up the main buttons ten ticks later. */
	void reveal() throws Exception {
		tap(10, 10);
		ticks(11);
	}

	/** One game-loop tick; like the loop, a failing switch is printed and the loop goes on. */
	void tick() throws Exception {
		synchronized (game) {
			try {
				call("switchScene");
			} catch (java.lang.reflect.InvocationTargetException e) {
				e.getCause().printStackTrace();
			}
		}
	}

	void ticks(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			tick();
		}
	}

	String scene() {
		Screen current = game.getCurrentScene();
		for (String name : SCENES) {
			if (game.getScene(name) == current) {
				return name;
			}
		}
		return null;
	}

	boolean stopped() throws Exception {
		Field f = SceneManager.class.getDeclaredField("stopped");
		f.setAccessible(true);
		return f.getBoolean(game);
	}

	void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		engine.onTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		engine.onTouch(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps the centre of a node, then lets the scene change (if any) happen. */
	void tap(Node node) throws Exception {
		tap(node.posX + node.width * 0.5f, node.posY + node.height * 0.5f);
		tick();
	}

	/** Taps a named TextLabel/Node field of the current scene. */
	void tap(String field) throws Exception {
		tap((Node) get(game.getCurrentScene(), field));
	}

	/** Taps the right half of a selector: one step forward. */
	void next(String selectorField) throws Exception {
		Node s = (Node) get(game.getCurrentScene(), selectorField);
		// Selector steps closer together than 10 ms are ignored.
		Thread.sleep(20);
		tap(s.posX + s.width * 0.75f, s.posY + s.height * 0.5f);
	}

	/** Types a text on a soft keyboard by tapping its keys. */
	void type(Menu keyboard, String text) throws Exception {
		for (char ch : text.toCharArray()) {
			tap(key(keyboard, String.valueOf(ch)));
		}
	}

	static TextLabel key(Menu menu, String caption) {
		for (TextLabel l : menu.labels) {
			if (l != null && caption.equals(l.getText()) && l.batched) {
				return l;
			}
		}
		throw new AssertionError("no key " + caption);
	}

	void key(int code) {
		engine.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		engine.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** Reads a field of the current scene. */
	Object field(String name) throws Exception {
		return get(game.getCurrentScene(), name);
	}

	static Object get(Object o, String name) throws Exception {
		for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	private void call(String method) throws Exception {
		Method m = SceneManager.class.getDeclaredMethod(method);
		m.setAccessible(true);
		m.invoke(game);
	}
}
