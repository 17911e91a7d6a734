/*
 * Shared base for the TCP endpoints, using a framed protocol: each packet is a 2-byte
 * little-endian length followed by that many payload bytes. Reads and writes lock separate
 * objects, so one reader and one writer can proceed at the same time. An I/O failure clears the
 * connected flag instead of throwing, except in sendText, which reports a failed write as an
 * EnceladusException.
 */
package net.po.enceladus.core.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import net.po.enceladus.exceptions.EnceladusException;

public class TcpConnection {

  public boolean connected = false;
  public int bufferSize = 2048;
  public Socket socket = null;
  private Object readLock = new Object(), writeLock = new Object();
  /** Set by writeText when a write fails while sendText holds writeLock. */
  private boolean writeFailed = false;

  public TcpConnection() {
  }

  public final void sendText(String packet) throws EnceladusException {
    if (socket == null) {
      throw new EnceladusException("Not connected");
    }
    synchronized (writeLock) {
      // The flag is reset and checked while holding writeLock. writeText re-enters the same lock,
      // so it sees this call as the holder and records its failure here.
      writeFailed = false;
      writeText(packet);
      if (writeFailed) {
        throw new EnceladusException("Write failed");
      }
    }
  }

  public final void sendBytes(byte[] packet) {
    try {
      synchronized (writeLock) {
        OutputStream output = socket.getOutputStream();
        int size = packet.length;

        // Only the low 16 bits of the length are sent, so a payload must stay under 65536 bytes to
        // be read back intact. Example: size 300 is 0x012C and goes out as 0x2C, then 0x01.
        output.write(size & 0x000000FF);
        output.write((size >> 8) & 0x000000FF);
        output.write(packet);
        output.flush();
      }
    }
    catch (IOException ex) {
      // The failure is not reported to the caller; it shows up only as isConnected returning
      // false.
      connected = false;
    }
  }

  public final byte[] receiveBytes() throws EnceladusException {
    byte[] data = null;

    if (socket == null) {
      throw new EnceladusException("Not connected");
    }

    try {
      synchronized (readLock) {
        InputStream input = socket.getInputStream();

        int first = input.read();
        int second = input.read();
        // The two bytes are reassembled in the same order they were written. Example: 0x2C then
        // 0x01 gives (0x01 << 8) | 0x2C = 300.
        int packetSize = (((second & 0xFF) << 8) | (first & 0xFF));

        // read returns -1 at end of stream. A peer that closes before or inside the header ends
        // the connection here.
        if (first == -1 || second == -1 || packetSize < 0) {
          input.close();
          connected = false;
          return null;
        }

        data = new byte[packetSize];
        // If the stream ends mid-payload, the input is closed and null is returned.
        for (int i = 0; i < packetSize; i++) {
          int nextByte = input.read();
          if (nextByte != -1) {
            data[i] = (byte) nextByte;
          }
          else {
            input.close();
            connected = false;
            return null;
          }
        }
      }
    }
    catch (SocketTimeoutException ex) {
      // A timeout leaves connected unchanged, so the caller's loop simply tries again.
      return null;
    }
    catch (IOException ex) {
      connected = false;
      return null;
    }
    return data;
  }

  public final void writeText(String packet) {
    try {
      synchronized (writeLock) {
        OutputStream output = socket.getOutputStream();
        // The text is encoded with the platform default charset, and the length counts encoded
        // bytes, not characters.
        byte[] bytes = packet.getBytes();
        int size = bytes.length;

        output.write(size & 0x000000FF);
        output.write((size >> 8) & 0x000000FF);
        output.write(bytes);
        output.flush();
      }
    }
    catch (IOException ex) {
      connected = false;
      // The catch runs outside this method's synchronized block. The lock is therefore still held
      // only when the caller is sendText, and only then is the failure recorded.
      if (Thread.holdsLock(writeLock)) {
        writeFailed = true;
      }
    }
  }

  public boolean isConnected() {
    return connected;
  }
}
