/*
 * Background loop that repeatedly waits up to 15 seconds for a multicast datagram on its owner's
 * receive socket, hands the packet's bytes and sender address to the owner's listener, and pauses
 * 150 ms between tries.
 */
package net.po.enceladus.core.transport;

import java.io.IOException;
import java.net.DatagramPacket;

final class MulticastReceiveLoop implements Runnable {

  private MulticastUdp owner;

  MulticastReceiveLoop(MulticastUdp thiz) {
    this.owner = thiz;
  }

  @Override
  public final void run() {
    try {
      for (;;) {
        try {
          DatagramPacket packet = owner.receive(15000);
          owner.listener.onDatagram(packet.getData(), packet.getAddress());
        } catch (IOException e) {/**@TODO tratar exceção do tipo IO Exception*/}
        Thread.sleep(150);
      }
    }
    catch (InterruptedException ex) {
      ex.printStackTrace();
    }
  }
}
