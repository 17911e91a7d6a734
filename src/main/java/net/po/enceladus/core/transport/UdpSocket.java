/*
 * Pair of datagram sockets, one bound for receiving and one unbound for sending, each with a
 * single reusable 2048-byte buffer. send broadcasts to the configured broadcast address at the
 * packet's current port. sendTo targets a given address and port. receive waits on the receive
 * socket with a timeout. startThread runs a loop that passes each datagram to the screen listener.
 * bind can be called again to replace both sockets on a new port.
 */
package net.po.enceladus.core.transport;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.Screen;

public class UdpSocket implements Runnable {

  protected Screen listener;
  protected DatagramSocket sendSocket, receiveSocket;
  /**
   * send and sendTo both rewrite this packet's fields. After a sendTo, send keeps using the port
   * sendTo set until bind resets it.
   */
  protected DatagramPacket sendPacket = null;
  private Thread thread = null;
  protected int port;
  
  /**
   * send() always goes to GameConfig.broadcastAddress (by default the limited broadcast address),
   * while sendTo() sets its own address on each call.
   */
  private InetAddress broadcastAddress = InetAddress.getByName(GameConfig.broadcastAddress);
  
  private byte[] receiveBuffer = new byte[2048];
  private byte[] sendBuffer = new byte[2048];
  /**
   * receive returns this same packet object, so its contents are overwritten by the next receive.
   */
  private DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, 2048);

  
  public UdpSocket() throws IOException {
    this(0);
  }

  /**
   * bind is virtual here, so a subclass's override runs during construction, before the subclass's
   * own fields are assigned.
   */
  private UdpSocket(int port) throws IOException {
    sendPacket = new DatagramPacket(sendBuffer, 2048);
    sendPacket.setPort(port);
    bind(port);
  }
  
  /**
   * The byte argument is unused; it only selects this constructor.
   */
  public UdpSocket(int port, byte none) throws IOException {
    this(port);
  }

  public final DatagramPacket receive(int millisTimeout) throws IOException {
    // A timeout of 0 waits indefinitely. Otherwise a SocketTimeoutException, which is an
    // IOException, ends the wait.
    receiveSocket.setSoTimeout(millisTimeout);
    receiveSocket.receive(receivePacket);
    
    System.out.println(receivePacket.getAddress());

    return receivePacket;
  }

  public final void startThread() {
    if (thread != null) {
      thread.interrupt();
    }
    this.thread = new Thread(this);
    thread.setName("PO UDP Thread");
    thread.start();
  }

  public final void setListener(Screen listener) {
    this.listener = listener;
  }

  public final void send(byte[] data, int size) throws IOException {
    sendPacket.setAddress(broadcastAddress);      
    // size must fit the 2048-byte send buffer, or arraycopy throws.
    System.arraycopy(data, 0, sendBuffer, 0, size);
    sendPacket.setLength(size);
    sendSocket.send(sendPacket);
  }

  public final void sendTo(byte[] data, int port, InetAddress addr) {
    try {
      int size = data.length;

      sendPacket.setAddress(addr);      
      System.arraycopy(data, 0, sendBuffer, 0, size);
      sendPacket.setPort(port);
      sendPacket.setLength(size);
      sendSocket.send(sendPacket);

    }
    catch (Exception e) {}
  }

  public final void close() {
    if (sendSocket != null) {
      sendSocket.close();
    }
    if (receiveSocket != null) {
      receiveSocket.close();
    }
  }

  public void bind(int port) throws IOException {    
    if(receiveSocket != null) receiveSocket.close();   
    
    // A port of 0 or less lets the system choose an ephemeral receive port.
    if (port > 0) {
      receiveSocket = new DatagramSocket(port);
    }
    else {
      receiveSocket = new DatagramSocket();
    }
        
    if (sendSocket != null) sendSocket.close();
    sendSocket = new DatagramSocket();       
    // The send packet's port is reset to the bound port, so send reaches peers bound at the same
    // port.
    sendPacket.setPort(port);                 
    this.port = port;
  }
      
  
  @Override
  public void run() {
    try {
      for (;;) {
        try {
          // Holding the packet's monitor keeps other code that synchronizes on it from seeing it
          // while it is being refilled and copied.
          synchronized (receivePacket) {
            DatagramPacket packet = receive(0);
            // The listener gets a copy of just the datagram's bytes.
            if (listener != null && packet.getData() != null) {
              // Example: a 40-byte datagram in the 2048-byte buffer reaches the listener as a new
              // 40-byte array.
              listener.onDatagram(Arrays.copyOf(packet.getData(), packet.getLength()), packet.getAddress());
            }
          }
        } catch (IOException e) {
          /**
            @TODO tratar exceção do UDP
          */
          break;
        }
        Thread.sleep(1);
      }
    }
    catch (InterruptedException ex) {}
  }
}
