package net.po.enceladus.c.choice;

import net.po.enceladus.scene.renderer.ListRenderer;

/**
 * A root container drawn by the list renderer whose batched flag is passed on to each direct
 * child.
 */
public final class Screen extends Container {
	public Screen() {
		super(ListRenderer.instance, 0f, 0f);
	}

	@Override
	public final void setBatched(boolean visible) {
		this.batched = visible;
		for (Widget c : children) {
			c.setBatched(visible);
		}
	}
}
