package net.po.pequenosvelozesttr;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.Screen;
import net.po.enceladus.scene.TextNode;
import net.po.pequenosvelozesttr.race.MenuScreen;
import net.po.scoreserver.ScoreServer;

/**
 * The start command (README): launches the real GameActivity in its host, Robolectric, with the
 * score server stand-in on this machine and LAN traffic kept on loopback, and keeps the game
 * running for start.seconds (default 20), printing each scene the game shows.
 * Run: mvn -q -B test -Dtest=GameStart [-Dstart.seconds=N]
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	static final String[] SCENES = { "opening", "racing", "menu", "options", "cupMenu", "trackMenu", "carMenu",
			"ghostMenu", "raceOver", "upgradeMenu", "classMenu", "multiplayer", "careerMenu", "career" };

	/** Points the fixed addresses and the score server at this machine. */
	static ScoreServer onThisMachine() throws Exception {
		GameConfig.broadcastAddress = "127.0.0.1";
		GameConfig.multicastInterface = "127.0.0.1";
		ScoreServer server = new ScoreServer();
		server.start();
		GameConfig.websiteUrl = server.url();
		return server;
	}

	static String sceneName(MainGame game) {
		Screen current = game.getCurrentScene();
		for (String name : SCENES) {
			if (current != null && game.getScene(name) == current) {
				return name;
			}
		}
		return null;
	}

	@Test
	public void start() throws Exception {
		ScoreServer server = onThisMachine();
		ActivityController<GameActivity> launch = Robolectric.buildActivity(GameActivity.class).setup();
		MainGame game = GameActivityTest.gameOf(launch.get());
		long end = System.currentTimeMillis() + 1000L * Long.getLong("start.seconds", 20);
		String shown = null;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			String now = sceneName(game);
			if (now != null && !now.equals(shown)) {
				System.out.println("[start] scene: " + now);
				shown = now;
			}
			Thread.sleep(50);
		}
		System.out.println("[start] licence: " + (GameEngine.autoRepaint && GameEngine.renderingPaused ? "licensed" : GameEngine.autoRepaint ? "refused" : "waiting"));
		TextNode answer = (TextNode) GameActivityTest.field(game.getScene("menu"), MenuScreen.class, "authenticatingText");
		System.out.println("[start] menu shows: " + (answer.batched ? answer.getText() : ""));
		launch.pause();
		server.stop();
	}
}
