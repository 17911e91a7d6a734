/*
 * Multicast variant of the UDP socket. bind opens one receive and one send multicast socket and
 * joins both to the group. start launches a receive thread and a send thread running the two
 * loops. Callers hand outgoing payloads to enqueue for the send thread to broadcast, and received
 * datagrams go to the screen listener. stop interrupts both threads but leaves the sockets open.
 */
package net.po.enceladus.core.transport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Vector;

import net.po.enceladus.core.Screen;

public final class MulticastUdp extends UdpSocket {

  private Thread receiveThread = null;
  private Thread sendThread = null;
  final Vector queue = new Vector();
  private Runnable receiveLoop = new MulticastReceiveLoop(this);
  private Runnable sendLoop = new MulticastSendLoop(this);

  private InetAddress group;
  private InetAddress iface;

  /**
   * The implicit superclass constructor already binds once with port 0 through this overridden
   * bind, before group and iface are assigned. The port-0 path skips the group join, so a later
   * bind with a nonzero port is what actually joins the group.
   */
  public MulticastUdp(InetAddress group, InetAddress iface, Screen listener) throws IOException {
    this.listener = listener;
    this.group = group;
    this.iface = iface;
  }

  public final void enqueue(byte[] data) {
    // Once 100 payloads are pending, further ones are dropped without notice.
    if (queue.size() < 100) {
      queue.add(data);
    }
  }

  @Override
  public final void bind(int port) throws IOException {
    if (receiveSocket != null) {
      receiveSocket.close();
    }
    if (sendSocket != null) {
      sendSocket.close();
    }

    MulticastSocket rSocket = null;
    MulticastSocket sSocket = null;

    if (port > 0) {
      rSocket = new MulticastSocket(port);
    } else {
      rSocket = new MulticastSocket();
    }

    sSocket = new MulticastSocket();

    this.port = port;

    // With port 0 the sockets keep their default interface and join no group, so a null group is
    // only rejected for a real port.
    if (port != 0) {
      if (iface != null) {
        rSocket.setInterface(iface);
        sSocket.setInterface(iface);
      }
      if (group != null) {
        rSocket.joinGroup(group);
        sSocket.joinGroup(group);
      } else {
        throw new IOException("Para transmissão multicast um grupo de multicast deve obrigatoriamente ser escolhido");
      }
    }

    // The send packet targets the same port the receive socket listens on, so broadcasts reach
    // peers bound at that port.
    sendPacket.setPort(port);

    receiveSocket = rSocket;
    sendSocket = sSocket;
  }

  public final void start() throws IOException {
    // Rebinding happens only when the receive socket has been closed, for example by close, and it
    // reuses the last bound port.
    if (receiveSocket != null && receiveSocket.isClosed()) {
      bind(port);
    }
    // Any previous loop threads are interrupted before new ones replace them.
    if (receiveThread != null) {
      receiveThread.interrupt();
    }
    if (sendThread != null) {
      sendThread.interrupt();
    }
    receiveThread = new Thread(receiveLoop);
    sendThread = new Thread(sendLoop);
    receiveThread.start();
    sendThread.start();
  }

  public final void stop() {
    receiveThread.interrupt();
    sendThread.interrupt();
  }
}
