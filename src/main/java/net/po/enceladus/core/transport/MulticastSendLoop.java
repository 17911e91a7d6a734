/*
 * Background loop that drains the owner's outgoing queue oldest first, sending each byte array
 * through the owner's broadcast send, then sleeps one second before checking again.
 */
package net.po.enceladus.core.transport;

import android.util.Log;

import java.io.IOException;

final class MulticastSendLoop implements Runnable {

  private MulticastUdp owner;

  MulticastSendLoop(MulticastUdp thiz) {
    owner = thiz;
  }

  @Override
  public final void run() {
    try {
      for (;;) {
        try {
          while (!owner.queue.isEmpty()) {
            byte[] data = (byte[]) owner.queue.remove(0);
            owner.send(data, data.length);
          }
          Thread.sleep(1000);
        } catch (IOException e) {
          e.printStackTrace();
          Log.w("MULT_ERR", e);
        }
      }
    }
    catch (InterruptedException ex) {
      ex.printStackTrace();
    }
  }
}
