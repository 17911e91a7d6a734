/*
 * Game server facade. It combines a TCP acceptor filling three fixed connection slots, an outgoing
 * TCP client for reaching another host, and two UDP sockets bound at port + 2 and port + 4. The
 * broadcast methods write one framed packet to every connected slot. sendDatagram sends a UDP
 * payload to the address of each connected peer.
 */
package net.po.enceladus.core.transport;

import java.io.IOException;
import java.net.InetAddress;

import net.po.enceladus.exceptions.EnceladusException;
import net.po.enceladus.core.Screen;

public final class Server {

  public int sequence = 0;

  public final ServerConnection[] connections;

  public final ServerListener acceptor;

  public final UdpSocket controlSocket, dataSocket;
  
  public final TcpClient client;

  private int port = 0;

  public boolean running = false;

  public Server(String hostname, Screen listener, int port) throws IOException {
    this.client = new TcpClient(listener);
    this.connections = new ServerConnection[3];
    for (int i = 0; i < connections.length; i++) {
      connections[i] = new ServerConnection(listener);
    }

    this.controlSocket = new UdpSocket(port + 2, (byte) 0);
    this.dataSocket = new UdpSocket(port + 4, (byte) 0);
    this.port = port;
    acceptor = new ServerListener(port, connections);
   
    // Shutting down before start leaves the acceptor thread idle, polling once a second. No port
    // is opened until resumeListening sets its flag.
    acceptor.shutdown();
    acceptor.start();
  }
  
  public final void broadcast(String packet) {
    for (ServerConnection c : connections) {
      if (c.isConnected()) {
        c.writeText(packet);
      }
    }
  }

  public final void connect(InetAddress address, int port) throws IOException {
    client.connect(address, port);
  }

  public final void broadcast(byte[] packet) {
    for (ServerConnection c : connections) {
      if (c.isConnected()) {
        c.sendBytes(packet);
      }
    }
  }

  public final boolean allConnected() {
    for (ServerConnection c : connections) {
      // Slots that are not connected are skipped, so this also returns true when no client is
      // connected at all.
      if (c.isConnected() && c.state != 2) {
        return false;
      }
    }
    return true;
  }

  public final void sendToClient(String packet) throws EnceladusException {
    this.client.sendText(packet);
  }
  
  public final void sendDatagram(byte[] packet) {
    for (ServerConnection c : connections) {
      if (c.isConnected()) {
        // The datagram leaves through controlSocket but targets port + 4, the port this side's
        // dataSocket binds to.
        controlSocket.sendTo(packet, port+4, c.remoteAddress);
      }
    }
  }
}
