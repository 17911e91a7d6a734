/*
 * Exercises the transport classes over loopback: a TCP server and two clients exchanging bytes,
 * and two UDP sockets sending to the broadcast setting and to one peer. A Receiver screen collects
 * whatever the transport hands it in a blocking queue. take waits up to five seconds, so a missing
 * message fails the test instead of hanging it. Ports are picked at run time in groups spaced two
 * apart.
 */
package net.po.enceladus.core.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.Screen;

/** Everything here stays on the loopback interface. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {
	private final InetAddress loopback = InetAddress.getLoopbackAddress();

	@Before
	public void stayOnThisMachine() {
		// broadcastAddress is a static setting shared across tests, so it is set before each one;
		// send() below relies on it.
		GameConfig.broadcastAddress = "127.0.0.1";
	}

	@Test
	public void tcpFramesTravelBothWaysAndEachGuestGetsItsOwnSlot() throws Exception {
		int port = freePorts();
		Receiver host = new Receiver();
		Receiver guest = new Receiver();
		Server server = new Server("127.0.0.1", host, port);
		server.acceptor.resumeListening();
		TcpClient client = new TcpClient(guest);
		// The acceptor opens its port within about a second of resumeListening.
		for (int i = 0; ; i++) {
			try {
				client.connect(loopback, port);
				break;
			} catch (IOException notYet) {
				if (i > 50) {
					throw notYet;
				}
				Thread.sleep(100);
			}
		}
		// a second guest right after the first, before the first one's thread has run
		TcpClient second = new TcpClient(new Receiver());
		// No retry is needed here because the acceptor is already listening.
		second.connect(loopback, port);

		client.sendBytes("hello".getBytes());
		// take returns exactly the bytes that were sent, so each send arrives as one unit.
		assertEquals("hello", new String(host.take()));
		second.sendBytes("again".getBytes());
		assertEquals("again", new String(host.take()));
		// Both guests now hold a slot, the first two of the server's connections.
		assertTrue(server.connections[0].isConnected());
		assertTrue(server.connections[1].isConnected());
		// broadcast goes out through the server, and only the first guest's copy is read here.
		server.broadcast("welcome".getBytes());
		assertEquals("welcome", new String(guest.take()));

		// Shutting down the acceptor and closing every socket frees the ports for later tests.
		server.acceptor.shutdown();
		client.socket.close();
		second.socket.close();
		server.controlSocket.close();
		server.dataSocket.close();
	}

	@Test
	public void udpSendGoesToTheBroadcastSettingAndSendToToItsPeer() throws Exception {
		int port = freePorts();
		Receiver first = new Receiver();
		Receiver second = new Receiver();
		UdpSocket a = new UdpSocket(port, (byte) 0);
		// b sits two ports above a, inside the range that freePorts checked.
		UdpSocket b = new UdpSocket(port + 2, (byte) 0);
		a.setListener(first);
		b.setListener(second);
		a.startThread();
		b.startThread();

		// send() reaches every socket on its own port at the broadcast address, here itself.
		a.send("ping".getBytes(), 4);
		// Only the first four bytes are compared, matching the length passed to send.
		assertEquals("ping", new String(first.take(), 0, 4));
		// from records the sender's address, here the loopback address.
		assertEquals(loopback, first.from);
		a.sendTo("pong".getBytes(), port + 2, loopback);
		assertEquals("pong", new String(second.take(), 0, 4));

		a.close();
		b.close();
	}

	/** A port p with p, p + 2 and p + 4 free (Server opens all three). */
	private static int freePorts() throws IOException {
		// Gets a free port by binding port 0, releases it, and keeps it only if port + 2 and port
		// + 4 are also free. The bound below 65530 keeps port + 4 at 65533 or less.
		for (;;) {
			ServerSocket probe = new ServerSocket(0);
			int port = probe.getLocalPort();
			probe.close();
			if (port < 65530 && free(port + 2) && free(port + 4)) {
				return port;
			}
		}
	}

	/**
	 * A port counts as free only if it can be bound for both TCP and UDP; any IOException reports
	 * it as taken.
	 */
	private static boolean free(int port) {
		try {
			new ServerSocket(port).close();
			new DatagramSocket(port).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** A screen that keeps what the transport classes hand it (the LAN tests' other game too). */
	public static class Receiver extends Screen {
		/**
		 * Filled by the transport threads and drained by the test thread.
		 */
		public final BlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
		/**
		 * Volatile because the receiving thread writes it and the test thread reads it.
		 */
		volatile InetAddress from;

		public Receiver() {
			super(null);
		}

		public byte[] take() throws InterruptedException {
			// poll returns null on timeout, and that null becomes an assertion failure.
			byte[] data = received.poll(5, TimeUnit.SECONDS);
			if (data == null) {
				throw new AssertionError("nothing received");
			}
			return data;
		}

		@Override
		public void onData(byte[] data) {
			received.add(data);
		}

		@Override
		public void onDatagram(byte[] data, InetAddress address) {
			from = address;
			// The array is copied before it is queued, so the stored bytes stay as received even
			// if the caller reuses its buffer.
			received.add(data.clone());
		}

		@Override
		public void onPacket(byte[] data, ServerConnection connection) {
			received.add(data);
		}

		/**
		 * The lifecycle callbacks are left empty because this screen only receives.
		 */
		@Override
		public void onShow() {
		}

		@Override
		protected void onCreate() {
		}

		@Override
		protected void onPause() {
		}

		@Override
		public void onResume() {
		}

		@Override
		public void onDestroy() {
		}
	}
}
