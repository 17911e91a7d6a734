/*
 * Launches the real GameActivity under Robolectric, waits for its game thread to reach the menu,
 * then saves settings, achievements, game data and a ghost through ResourceCache. It then checks
 * that a second launch reads them back. Private fields are reached by reflection. Each finished
 * game is parked so that its loop stops during the later launch.
 */
package net.po.pequenosvelozesttr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import net.po.enceladus.c.choice.TextLabel;
import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.scene.TextNode;
import net.po.pequenosvelozesttr.model.RaceData;
import net.po.pequenosvelozesttr.model.tracks.PlayerSave;
import net.po.pequenosvelozesttr.race.MenuScreen;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	/**
	 * The directory the ghost save is written to and read back from, passed as ResourceCache's
	 * second argument.
	 */
	private static final String GHOSTS = "/Android/data/net.po.pequenosvelozes/files/";

	/**
	 * Reads the activity's private engine field; gameOf then reads the engine's sceneManager
	 * field.
	 */
	static GameEngine engineOf(GameActivity activity) throws Exception {
		return (GameEngine) field(activity, GameActivity.class, "engine");
	}

	static MainGame gameOf(GameActivity activity) throws Exception {
		return (MainGame) field(engineOf(activity), GameEngine.class, "sceneManager");
	}

	/**
	 * getDeclaredField sees only fields declared on c itself, so c must be the class that declares
	 * the field, not a subclass.
	 */
	static Object field(Object o, Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Holds the scene manager's lock for good, so that this game's loop stops ticking (and writing
	 * the engine's shared clock) without ending the test process.
	 */
	static void park(final MainGame game) {
		// The lock taken is the game object itself, so anything synchronizing on the game blocks.
		// park sits in a loop because LockSupport.park may return without an unpark, and the
		// daemon flag lets the JVM exit anyway.
		Thread t = new Thread(() -> {
			synchronized (game) {
				while (true) {
					java.util.concurrent.locks.LockSupport.park();
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** Lets the game thread run until the condition holds, or fails after ten seconds. */
	static void waitFor(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Each pass idles the main looper so that posted main-thread work runs, then sleeps 20 ms.
		// The deadline is checked before every wait, so the failure names what was awaited.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void startsToTheMenuWithTheLicenceRefusedAndASecondLaunchReadsTheSaves() throws Exception {
		// Points the addresses at this machine and stops the score server at once; the menu's
		// refusal asserted below is expected with the server down.
		GameStart.onThisMachine().stop();
		ActivityController<GameActivity> first = Robolectric.buildActivity(GameActivity.class).setup();
		final MainGame game = gameOf(first.get());
		waitFor("the menu", () -> "menu".equals(GameStart.sceneName(game)));
		final MenuScreen menu = (MenuScreen) game.getScene("menu");
		final TextNode answer = (TextNode) field(menu, MenuScreen.class, "authenticatingText");
		waitFor("the refusal", () -> "License check failed".equals(answer.getText()));
		// After the refusal, the exit button's batched flag is set.
		assertTrue(((TextLabel) field(menu, MenuScreen.class, "exitButton")).batched);

		// One value in each saved object is changed so that the second launch can be told apart
		// from fresh defaults.
		game.getSettings().label = "Ana";
		game.getAchievements().unlockOne = true;
		game.getGameData().leftSensor = new RaceData();
		game.getGameData().leftSensor.playerName = "Ana";
		// The key a time trial of the first class on the first track saves its ghost under.
		String ghostFile = "0_" + game.getSettings().parts[0].ghostFile;
		PlayerSave ghost = new PlayerSave();
		ghost.totalMoney = 61234;
		// Written where the menus, the career and a time trial write them.
		ResourceCache.writeFile(MainGame.getConfigKey(), null, game.getSettings());
		ResourceCache.writeFile(MainGame.getAchievementsKey(), null, game.getAchievements());
		ResourceCache.writeFile(MainGame.getGameDataKey(), null, game.getGameData());
		ResourceCache.writeFile(ghostFile, GHOSTS, ghost);
		// The first activity is paused and stopped before its game is parked.
		first.pause().stop();
		park(game);

		ActivityController<GameActivity> second = Robolectric.buildActivity(GameActivity.class).setup();
		MainGame again = gameOf(second.get());
		assertEquals("Ana", again.getSettings().label);
		assertTrue(again.getAchievements().unlockOne);
		assertEquals("Ana", again.getGameData().leftSensor.playerName);
		// The ghost is read straight from its file, not through the game.
		assertEquals(61234, ((PlayerSave) ResourceCache.loadSerialized(ghostFile, GHOSTS, PlayerSave.class)).totalMoney);
		second.pause().stop();
		park(again);
	}
}
