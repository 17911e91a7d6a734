/*
 * Runs the engine under Robolectric on a freshly set-up activity. The first test starts the game
 * thread with a one-node stage on the first screen. It then waits until that screen has shown, and
 * the node has drawn, at least five times each. The second test checks that building an engine
 * with an empty key turns autoRepaint on and renderingPaused off, and that checkLicense clears
 * renderingPaused again.
 */
package net.po.enceladus.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.po.enceladus.c.choice.Stage;
import net.po.enceladus.render.Renderer;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.RenderContext;

@RunWith(RobolectricTestRunner.class)
public class GameEngineTest {

	@Test
	public void startsTheCurrentSceneAndTicksOnAnActivity() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GameEngine engine = new GameEngine(activity, "", new byte[0]);
		TestGame game = new TestGame();
		engine.setGame(game);

		// The host reports no ES 2.0, so the GL10 view is the activity's content.
		View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(view instanceof GameGLView);
		assertFalse(GameConfig.useGL20);

		// A stage of the first scene, never enabled or batched by hand, with one node on it.
		final AtomicInteger draws = new AtomicInteger();
		Node node = new Node(new Renderer() {
			@Override
			public void drawFixed(Node n, RenderContext context) {
				draws.incrementAndGet();
			}
		}, 0, 0, 0);
		node.batched = true;
		Stage stage = new Stage(0);
		stage.addWidget(node);
		TestGame.TestScreen scene = game.screens[0];
		// The stage goes in under key 0 before the thread starts, so it is in place from the first
		// frame.
		scene.addListener(0, stage);

		engine.startGameThread();
		long end = System.currentTimeMillis() + 10000;
		// The loop ends once both counters reach five, or after ten seconds. The asserts below
		// then report which counter fell short.
		while ((scene.shows < 5 || draws.get() < 5) && System.currentTimeMillis() < end) {
			// Runs the tasks queued on the main looper, so main-thread work posted by the engine
			// can happen while the test thread waits.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		engine.onPause();
		scene.park = true;

		// Only the first three log entries are checked. Entries logged after the pause may follow
		// in any number.
		assertEquals(Arrays.asList("create", "resume", "pause"), scene.log.subList(0, 3));
		assertTrue(scene.shows >= 5);
		assertTrue(draws.get() >= 5);
		assertTrue(GameConfig.screenWidth > 0 && GameConfig.screenHeight > 0);
	}

	@Test
	public void theLicenceAnswerLeavesTheFlagsRefused() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Both flags are set to the opposite of what the asserts expect, so passing proves the
		// constructor itself sets them.
		GameEngine.autoRepaint = false;
		GameEngine.renderingPaused = true;
		GameEngine engine = new GameEngine(activity, "", new byte[0]);
		assertTrue(GameEngine.autoRepaint);
		assertFalse(GameEngine.renderingPaused);

		GameEngine.renderingPaused = true;
		GameEngine.checkLicense(engine);
		assertFalse(GameEngine.renderingPaused);
	}
}
