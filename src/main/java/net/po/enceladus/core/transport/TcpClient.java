/*
 * Outgoing TCP connection with a single reader thread. connect closes any previous socket, waits
 * for the old reader to exit, opens the new socket, and starts a fresh reader that passes each
 * received packet to the screen listener. The thread field marks the current reader, so a stale
 * reader stops looping and leaves the connected flag alone.
 */
package net.po.enceladus.core.transport;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.Socket;

import net.po.enceladus.exceptions.EnceladusException;
import net.po.enceladus.core.Screen;

public final class TcpClient extends TcpConnection implements Runnable {
  
  private volatile Thread thread = null;
  private Screen listener;

  public TcpClient(Screen listener) {
    this.listener = listener;
  }

  public final void connect(InetAddress serverAddress, int port) throws IOException {    
    try {
      // Clearing the flag and closing the socket makes the old reader's blocking read fail. That
      // reader then leaves its loop, so the join below can return.
      connected = false;
      if (socket != null) {
        socket.close();
      }
      // Wait for the old reader to finish so it cannot clear the flag of the new connection.
      if (thread != null && thread != Thread.currentThread()) {
        try {
          thread.join();
        } catch (InterruptedException ie) {
          Thread.currentThread().interrupt();
          throw new InterruptedIOException("Interrupted while waiting for the previous reader");
        }
      }

      socket = new Socket(serverAddress, port);

      connected = true;

      // Replacing the thread field makes the previous reader's loop condition false even if it is
      // still running.
      if (thread != null) {
        thread.interrupt();
      }
      thread = new Thread(this);
      thread.setName("PO Client Thread");
      thread.start();
    }
    catch (IOException ex) {
      System.out.println(" Fatal error: Could not connect to " + serverAddress + ":" + port);
      throw ex;
    }
  }

  public final void setListener(Screen listener) {
    this.listener = listener;
  }

  @Override
  public final boolean isConnected() {
    return connected;
  }

  @Override
  public void run() {
    try {
      // The loop runs only while connected and while this thread is still the current reader.
      while (connected && thread == Thread.currentThread()) {
        try {
          byte[] packet = receiveBytes();
          if (listener != null && packet != null) {
            listener.onData(packet);
          }
        } catch (EnceladusException ex) {
          /**
           * @TODO trata exceção da conexão do cliente
           */
          break;
        }
        Thread.sleep(1);
      }
    }
    catch (InterruptedException ex) {}
    // Only the current reader clears the flag, and only when a listener is set. A stale reader
    // cannot mark a newer connection as disconnected.
    if (listener != null && thread == Thread.currentThread()) {
      connected = false;
    }
  }
}
