/*
 * Runnable that runs the engine's business loop; GameEngine wraps it in its game thread.
 */
package net.po.enceladus.core;

final class GameLoopRunnable implements Runnable {
  private GameEngine engine;
  
  GameLoopRunnable(GameEngine engine) {
    this.engine = engine;
  }
  
  @Override
  public final void run() {
    engine.runGameLoop();
  }
}
