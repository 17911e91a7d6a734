/*
 * Accumulates elapsed time, moves every sprite's posX by each step, and sets every sprite's
 * batched flag on pause and resume. sprites must be assigned before any call.
 */
package net.po.enceladus.render2;

import net.po.enceladus.scene.Node;

public final class SpriteAnimator {

	public Node[] sprites;

	public float elapsed;

	public boolean running;

	public SpriteAnimator() {
		elapsed = 0.0F;
		running = true;
	}

	public final void pause() {
		running = false;

		for (Node s : sprites) {
			s.batched = false;
		}
	}

	public final void advance(final float seconds) {
		elapsed += seconds;

		for (Node s : sprites) {
			s.posX = s.posX + seconds;
		}
	}

	public final void resume() {
		running = true;

		for (Node s : sprites) {
			s.batched = true;
		}
	}
}
