/*
 * Accept thread for a fixed array of server connection slots. While the running flag is set, it
 * opens a server socket on the port. Before each accept, it picks the first slot that is null or
 * not connected. The chosen slot receives the socket, buffer settings and remote address, is
 * marked connected, and runs on a new thread. A client that finds every slot busy gets a text
 * refusal and is closed. shutdown clears the flag and closes the socket. resumeListening sets the
 * flag again, and the outer loop reopens the port within about a second.
 */
package net.po.enceladus.core.transport;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public final class ServerListener extends Thread {

  private ServerSocket serverSocket;
  private volatile boolean running = true;
  private int port;
  private int maxConnections;
  private ServerConnection[] connections;

  public ServerListener(int port, ServerConnection[] connections) {
    this.port = port;
    this.maxConnections = connections.length;
    this.connections = connections;
  }

  public final void resumeListening() {
    this.running = true;
  }

  public final void shutdown() {
    running = false;
    try {
      if (serverSocket != null) {
        serverSocket.close();
      }
    }
    catch (IOException e) {
      e.printStackTrace();
    }    
  }

  @Override
  public final void run() {
    // An InterruptedException is caught inside this loop, so interrupting the thread does not end
    // it. Only an exception reaching the second catch returns.
    for (;;) {
      try {
        for (;;) {
          while (running) {
            try {
              serverSocket = new ServerSocket(port);
            } catch (IOException ex) {
              System.out.println(" Fatal error when creating sever: Could not open port " + port);
              // The rethrown IOException reaches the catch for Exception at the bottom, which
              // returns. Failing to open the port therefore stops this listener thread for good.
              throw ex;
            }

            System.out.println(" Connected at port " + port);

            while (running) {
              // The slot is chosen before blocking in accept. Example: with three slots where slot
              // 0 is connected and slot 1 is free, index becomes 1. If all three are busy, index
              // ends at 3 and the client is refused.
              int index = 0;

              //Procura um indice de conexão disponível para atender o cliente
              for (index = 0; index < maxConnections; index++) {
                if (connections[index] == null || !connections[index].isConnected()) {
                  break;
                }
              }

              Socket newConnection;

              // Esperando uma a requisição do cliente.
              try {
                System.out.println(" waiting for connections...");
                newConnection = serverSocket.accept();
              } catch (IOException ex) {
                System.out.println(" Fatal error while waiting connections: Connection lost");
                // A failed accept, including one caused by shutdown closing the socket, leaves
                // this loop. The enclosing loop then reopens a socket only if running is still
                // true.
                break;
              }

              System.out.println(" Connection from " + newConnection.getInetAddress().toString());

              // Se o indice de conexão é valido, ele atende o cliente
              if (index < maxConnections) {
                ServerConnection connection = connections[index];
                connection.socket = newConnection;

                try {
                  // A timeout of 0 makes reads block indefinitely. Server slots therefore never
                  // see the SocketTimeoutException path of receiveBytes.
                  connection.socket.setSoTimeout(0);
                  connection.socket.setReceiveBufferSize(connection.bufferSize);
                  connection.socket.setSendBufferSize(connection.bufferSize);
                } catch (SocketException ex) {
                  System.out.println(" Fatal error: Can't set buffer size");
                }

                connections[index].remoteAddress = newConnection.getInetAddress();
                // The slot is busy from here, so the next client does not get it too.
                connection.connected = true;

                Thread thread = new Thread(connections[index]);
                thread.setName("PO Server Thread " + index);
                thread.start();
              }// Já foi atingido o limite máximo de clientes(conexões)
              else {
                try {
                  newConnection.getOutputStream().write((new String("Max connections for this server reached")).getBytes());
                  System.out.println(" Connection refused. Max connections reached");
                  newConnection.close();
                }
                catch (IOException ex) {
                  System.out.println(" Connection refused. Max connections reached");
                  try {
                    newConnection.close();
                  } catch (IOException e) {
                  }
                }
              }//fim-else
            }//fim-while -> loop de conexões
          }//fim-while ->loop running -> servidor em atendimento
          // While not running, the thread rechecks the flag once per second.
          Thread.sleep(1000);
        }
      } catch (InterruptedException ex) {
      } catch (Exception ex) {
        return;
      }
    }
  }//Fim-metodo_run
}//fim da classe ServerListener
