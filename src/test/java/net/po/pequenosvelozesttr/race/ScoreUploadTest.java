package net.po.pequenosvelozesttr.race;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.core.callback.SoundControl;
import net.po.enceladus.scene.Uploader;
import net.po.pequenosvelozesttr.model.tracks.Checkpoint;
import net.po.pequenosvelozesttr.model.tracks.PlayerSave;
import net.po.scoreserver.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class ScoreUploadTest {

	private ScoreServer server;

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

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** A time trial from the menu into the race, as GhostSelectScreen leaves it. */
	private static GameDriver inTimeTrial() throws Exception {
		GameDriver d = CupSelectionScreenTest.freeRace("timeTrialButton");
		for (String scene : new String[] { "trackMenu", "classMenu", "carMenu", "ghostMenu", "racing" }) {
			d.tap("acceptButton");
			d.ticks(scene.equals("racing") ? 12 : 2);
			assertEquals(scene, d.scene());
		}
		return d;
	}

	private static byte[] gzipSerialised(java.io.Serializable o) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ResourceCache.writeSerialized(os, o);
		return os.toByteArray();
	}

	@Test
	public void uploadedGhostIsHeldByTheServerAndTheRaceTakesItsAnswer() throws Exception {
		GameDriver d = inTimeTrial();
		server = new ScoreServer();
		server.start();
		GameConfig.websiteUrl = server.url();
		// The ghost as RaceScreen.saveProgress fills it and uploadSave sends it.
		PlayerSave ghost = new PlayerSave();
		ghost.checkpoints = new Checkpoint[] { new Checkpoint(), new Checkpoint() };
		ghost.checkpoints[1].posX = 12.5f;
		ghost.playerName = "bob";
		ghost.cupName = RaceScreen.lapRecord.ghostFile;
		ghost.carName = RaceScreen.lapRecord.trackVersion;
		ghost.totalMoney = 2;
		RaceScreen.packetCodec = ghost;
		byte[] sent = gzipSerialised(ghost);

		Thread upload = new ScoreUploadThread((RaceScreen) d.game.getScene("racing"), new ByteArrayInputStream(sent));
		upload.start();
		upload.join(10000);
		assertTrue(ghost.unlocked);
		d.tick();
		assertEquals("raceOver", d.scene());

		// Downloaded back as GhostSelectScreen asks for it.
		PlayerSave ask = new PlayerSave();
		ask.cupName = ghost.cupName;
		InputStream back = Uploader.uploadStream(server.url() + "/tl_getscore.do?pos=0", new ByteArrayInputStream(gzipSerialised(ask)));
		assertArrayEquals(sent, back.readAllBytes());
	}

	@Test
	public void withNoServerTheFailureIsReportedOnce() throws Exception {
		GameConfig.activity = Robolectric.buildActivity(Activity.class).setup().get();
		int port;
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		GameConfig.websiteUrl = "http://127.0.0.1:" + port;
		Replies replies = new Replies();
		Uploader.uploadFile(GameConfig.websiteUrl + "/tl_addscore.do", new ByteArrayInputStream(gzipSerialised(new PlayerSave())), replies);
		assertEquals(List.of("fail 0"), replies.texts);
	}

	@Test
	public void offlineTheFailureIsReportedOnce() throws Exception {
		GameConfig.activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) GameConfig.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Replies replies = new Replies();
		Uploader.uploadFile(GameConfig.websiteUrl + "/tl_addscore.do", new ByteArrayInputStream(gzipSerialised(new PlayerSave())), replies);
		assertEquals(List.of("fail 0"), replies.texts);
	}
}
