/*
 * Tests that Uploader.uploadFile reports a failed score upload exactly once to its callback, both
 * when the port refuses connections and when Android reports no active network. They also check
 * that a time trial whose upload fails still moves on to the results screen. Each test sets the
 * static GameConfig fields it needs before calling the uploader.
 */
package net.po.pequenosvelozesttr.race;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.callback.SoundControl;
import net.po.enceladus.scene.Uploader;

@RunWith(RobolectricTestRunner.class)
public class ScoreUploadTest {

	/** Counts the upload callbacks and keeps their texts. */
	private static final class Replies implements SoundControl {
		final List<String> texts = new ArrayList<String>();

		@Override
		public void play(String text, int code) {
			texts.add(text + " " + code);
		}

		@Override
		public void setVolume(float percent) {
		}
	}

	@Test
	public void withNoServerTheFailureIsReportedOnce() throws Exception {
		GameConfig.activity = Robolectric.buildActivity(Activity.class).setup().get();
		int port;
		// Port 0 makes the OS pick a free port, and try-with-resources closes the socket at once,
		// so connecting to that port afterwards is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		GameConfig.websiteUrl = "http://127.0.0.1:" + port;
		Replies replies = new Replies();
		Uploader.uploadFile(GameConfig.websiteUrl + "/tl_addscore.do", new ByteArrayInputStream(new byte[16]), replies);
		// Exactly one "fail 0" entry is expected, so a repeated or doubled failure callback also
		// breaks the test.
		assertEquals(List.of("fail 0"), replies.texts);
	}

	@Test
	public void withTheServerDownTheTimeTrialGoesOnToTheResults() throws Exception {
		GameDriver d = GameDriver.atMenu();
		// The test expects nothing to be listening on loopback port 1, so the upload fails without
		// reaching a server.
		GameConfig.websiteUrl = "http://127.0.0.1:1";
		// The racing scene itself is the upload callback here, and the scene is checked only after
		// one tick.
		Uploader.uploadFile(GameConfig.websiteUrl + "/tl_addscore.do", new ByteArrayInputStream(new byte[16]), (RaceScreen) d.game.getScene("racing"));
		d.tick();
		assertEquals("raceOver", d.scene());
	}

	@Test
	public void offlineTheFailureIsReportedOnce() throws Exception {
		GameConfig.activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) GameConfig.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the shadow's active network makes the device look offline. The expected result
		// is the same single failure as with a refused port.
		shadowOf(cm).setActiveNetworkInfo(null);
		Replies replies = new Replies();
		Uploader.uploadFile(GameConfig.websiteUrl + "/tl_addscore.do", new ByteArrayInputStream(new byte[16]), replies);
		assertEquals(List.of("fail 0"), replies.texts);
	}
}
