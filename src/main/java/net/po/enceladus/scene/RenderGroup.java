/*
 * Batched node holding ParticleNode children, drawn by NumberRenderer2, that records the
 * FontLoader current in ResourceCache when it is built.
 */
package net.po.enceladus.scene;

import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.render.NumberRenderer2;
import net.po.enceladus.render2.FontLoader;

public final class RenderGroup extends Node {
	public ParticleNode[] particles;
	public FontLoader renderState;

	public RenderGroup(ParticleNode[] children) {
		super(NumberRenderer2.instance, 0F, 0F, 0F);
		this.particles = children;
		this.batched = true;
		renderState = ResourceCache.getCurrentObject();
	}

}
