package net.po.pequenosvelozesttr.race;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.po.enceladus.c.choice.TextLabel;
import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.transport.MulticastUdp;
import net.po.enceladus.core.transport.Server;
import net.po.enceladus.core.transport.ServerConnection;
import net.po.enceladus.core.transport.ServerListener;
import net.po.enceladus.core.transport.TcpClient;
import net.po.enceladus.core.transport.TransportTest;
import net.po.enceladus.core.transport.UdpSocket;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.TextNode;
import net.po.pequenosvelozesttr.model.Car;

/**
 * The game (GameDriver, loopback settings) against a second game on this machine, played by the
 * engine's transport classes: the session's fixed ports are the game's own, so the peer sends what
 * a peer's game sends.
 */
@RunWith(RobolectricTestRunner.class)
public class LanLobbyScreenTest {
	/** LanLobbyScreen's session port; the host's UDP state goes to PORT + 4, discovery to 47422. */
	private static final int PORT = 42436;
	private final InetAddress loopback = InetAddress.getLoopbackAddress();
	private final Peer peer = new Peer();
	private GameDriver d;
	private ServerListener host;

	@Before
	public void fromTheMenusMultiplayerButton() throws Exception {
		closeSessionsOfEarlierGames();
		awaitFreePorts(PORT + 2, PORT + 4);
		d = GameDriver.licensed("bob");
		d.tap("freeRaceButton");
		d.ticks(11);
		d.tap("multiplayerButton");
		assertEquals("multiplayer", d.scene());
	}

	@After
	public void offline() throws Exception {
		close((Server) GameDriver.get(d.game.getScene("multiplayer"), "netSession"));
		if (host != null) {
			host.shutdown();
		}
		RaceScreen.lanRace = false;
		RaceScreen.controlSettings = null;
	}

	@Test
	public void joinsAGameFoundByDiscoveryAndTheRacePacketsGoBothWays() throws Exception {
		// The other game hosts: its acceptor takes the port this game's own one leaves.
		((Server) d.field("netSession")).acceptor.shutdown();
		awaitFreePorts();
		host = new ServerListener(PORT, new ServerConnection[] { new ServerConnection(peer) });
		host.start();
		until(() -> GameDriver.get(host, "serverSocket") != null);
		MulticastUdp announcer = new MulticastUdp(InetAddress.getByName(GameConfig.multicastGroup), loopback, peer);
		announcer.bind(47422);

		d.tap("joinButton");
		announcer.sendTo("GM:ann".getBytes(), 47422, InetAddress.getByName(GameConfig.multicastGroup));
		TextLabel found = (TextLabel) d.field("waitingButton");
		until(() -> found.batched);
		assertEquals("ann", found.getText());
		d.tap(found);
		assertEquals("CC:bob", new String(peer.take()));
		peer.guest.sendText("PL:ann:0");
		peer.guest.sendText("PL:bob:1");
		TextNode[] slots = (TextNode[]) d.field("slotLabels");
		until(() -> "bob".equals(slots[1].getText()));
		assertEquals("ann", slots[0].getText());
		peer.guest.sendText("GS:1");
		until(() -> "racing".equals(d.scene()));

		// This guest drives car 1 and sends it to the host; byte 2 = 2 says it is ready.
		until(() -> !peer.received.isEmpty());
		assertArrayEquals(new byte[] { 2, 58, 2, 1 }, Arrays.copyOf(peer.take(), 4));
		peer.guest.sendBytes(new byte[] { 0, 58, 3 });
		// The host's full state (its buildFullPacket) with car 0 two units further along x.
		RaceScreen race = (RaceScreen) d.game.getCurrentScene();
		Method build = RaceScreen.class.getDeclaredMethod("buildFullPacket");
		build.setAccessible(true);
		build.invoke(race);
		Car car = ((Car[]) GameDriver.get(race, "cars"))[0];
		float x = car.posX + 2;
		ByteBuffer full = ByteBuffer.wrap(((byte[]) GameDriver.get(race, "largePacket")).clone());
		full.put(2, (byte) 3).putInt(3, 100).putFloat(7 + 4, x);
		UdpSocket hostUdp = new UdpSocket();
		hostUdp.sendTo(full.array(), PORT + 4, loopback);
		until(() -> car.posX == x);
		hostUdp.close();
		announcer.close();

		// Left by the pause menu, the LAN race leaves no LAN mode behind for the next race.
		d.key(KeyEvent.KEYCODE_BACK);
		d.tap((Node) GameDriver.get(race, "buttonMenu"));
		assertEquals("menu", d.scene());
		assertFalse(RaceScreen.lanRace);
	}

	@Test
	public void hostsAGuestAndItsCarPacketsMoveItsCar() throws Exception {
		d.tap("hostButton");
		// the session's acceptor idles in one-second sleeps until it opens its port
		ServerListener acceptor = ((Server) d.field("netSession")).acceptor;
		until(() -> GameDriver.get(acceptor, "serverSocket") != null);
		TcpClient guest = new TcpClient(peer);
		guest.connect(loopback, PORT);
		guest.sendText("CC:ann");
		assertEquals("PL:bob:0", new String(peer.take()));
		assertEquals("PL:ann:1", new String(peer.take()));
		TextNode[] slots = (TextNode[]) d.field("slotLabels");
		assertEquals("bob", slots[0].getText());
		assertEquals("ann", slots[1].getText());

		d.tap("acceptButton");
		assertEquals("GS:1", new String(peer.take()));
		until(() -> "racing".equals(d.scene()));

		// The guest's buildSingleCarPacket for its car 1, two units further along x, ready.
		Car car = ((Car[]) GameDriver.get(d.game.getCurrentScene(), "cars"))[1];
		float x = car.posX + 2;
		guest.sendBytes(ByteBuffer.allocate(42).put((byte) 2).put((byte) 58).put((byte) 2).put((byte) 1).putInt(100)
				.putFloat(car.steer).putFloat(x).putFloat(car.posY).putFloat(car.posZ)
				.putFloat(car.translateZ).putFloat(car.alpha).putFloat(car.depth).array());
		// Every guest is ready: the host says go.
		assertArrayEquals(new byte[] { 0, 58, 3 }, peer.take());
		until(() -> car.posX == x);
		guest.socket.close();
	}

	/** Ticks the game until the condition holds (5 s at most). */
	private void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; !condition.call(); i++) {
			assertTrue("timed out", i < 250);
			Thread.sleep(20);
			d.tick();
		}
	}

	/** Games of earlier tests in this JVM keep the session's fixed ports: close their sessions. */
	private static void closeSessionsOfEarlierGames() throws Exception {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof ServerListener) {
				Object owner = GameDriver.get(((ServerConnection[]) GameDriver.get(t, "connections"))[0], "listener");
				if (owner instanceof LanLobbyScreen) {
					close((Server) GameDriver.get(owner, "netSession"));
				}
			}
		}
	}

	/** The session port and these UDP ports: a closed socket lets go once its blocked thread wakes. */
	private static void awaitFreePorts(int... udp) throws Exception {
		for (int i = 0;; i++) {
			try {
				new ServerSocket(PORT).close();
				for (int port : udp) {
					new DatagramSocket(port).close();
				}
				return;
			} catch (IOException taken) {
				assertTrue("LAN ports taken (another test JVM?)", i < 50);
				Thread.sleep(100);
			}
		}
	}

	private static void close(Server session) {
		session.acceptor.shutdown();
		session.controlSocket.close();
		session.dataSocket.close();
	}

	/** The other game: what reaches it, and the connection of the guest that joined it. */
	private static final class Peer extends TransportTest.Receiver {
		volatile ServerConnection guest;

		@Override
		public void onPacket(byte[] data, ServerConnection connection) {
			guest = connection;
			super.onPacket(data, connection);
		}
	}
}
