/*
 * Node drawn by NumberRenderer, with a timestamp, a frame counter starting at 1, a lifetime and an
 * alive flag, all set by callers.
 */
package net.po.enceladus.scene;

import net.po.enceladus.render.NumberRenderer;

public final class ParticleNode extends Node {
	public long timestamp = 0;
	public int frame = 1;
	private float lifetime = 0;

	public boolean alive = true;

	public ParticleNode() {
		super(NumberRenderer.instance, 0, 0);
	}

	public final float getLifetime() {
		return lifetime;
	}

	public final void setLifetime(float lifetime) {
		this.lifetime = lifetime;
	}

}
