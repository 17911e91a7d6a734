/*
 * One server-side TCP slot. The acceptor hands it a socket and runs it on its own thread, which
 * reads length-prefixed packets and passes each one, along with this connection, to the screen
 * listener. Reading stops when the peer closes, a read fails or the thread is interrupted.
 */
package net.po.enceladus.core.transport;

import java.net.InetAddress;

import net.po.enceladus.exceptions.EnceladusException;
import net.po.enceladus.core.Screen;

public final class ServerConnection extends TcpConnection implements Runnable {

  private Screen listener;

  /**
   * Set from outside this class; Server.allConnected treats the value 2 as ready.
   */
  public byte state = 0;
  public InetAddress remoteAddress = null;

  public ServerConnection(Screen listener) {
    this.bufferSize = 2048;
    this.listener = listener;
  }

  public final void setListener(Screen listener) {
    this.listener = listener;
  }

  @Override
  public final void run() {
    // ServerListener assigns the socket and marks the slot busy before it starts this thread.
    connected = true;
    try {
      while (isConnected()) {
        byte[] packet;
        try {
          packet = receiveBytes();
        } catch (EnceladusException e) {
          /**
            @TODO trata exceção da conexão do servidor
          */
          break;
        }
        // A null packet means a timeout or a closed stream. A closed stream also clears connected,
        // which ends the loop.
        if (packet != null) {
          listener.onPacket(packet, this);
          Thread.sleep(1);
        }
      }
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }
    System.out.println("Connection from " + socket.getInetAddress().getHostAddress() + " closed");
  }
}
