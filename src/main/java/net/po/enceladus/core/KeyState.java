/*
 * Static table indexed by Android key code. setKeyDown marks a key held, setKeyUp clears it and
 * marks it released, and resetKeys clears only the held flags. Key codes of 1024 or above throw
 * ArrayIndexOutOfBoundsException.
 */
package net.po.enceladus.core;

import android.view.KeyEvent;

import java.util.ArrayList;

public final class KeyState {
  private static boolean[] keyDown = new boolean[1024];
  private static boolean[] keyReleased = new boolean[1024];

  static {
    new ArrayList();
    new KeyState();
  }

  private KeyState() {
  }

  public static void resetKeys() {
    for (int i = 0; i < KeyState.keyDown.length; i++) {
      KeyState.keyDown[i] = false;
    }
  }

  public static void setKeyDown(KeyEvent k) {
    KeyState.keyDown[k.getKeyCode()] = true;
  }

  public static void setKeyUp(KeyEvent k) {
    KeyState.keyDown[k.getKeyCode()] = false;
    KeyState.keyReleased[k.getKeyCode()] = true;
  }
}
