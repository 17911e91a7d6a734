/*
 * Batched node holding an array of child nodes, drawn by the SpriteGroupRenderer instance.
 */
package net.po.enceladus.scene;

import net.po.enceladus.render.SpriteGroupRenderer;

public final class GroupNode extends Node {
	public Node[] children;

	public GroupNode(Node[] children) {
		super(SpriteGroupRenderer.instance, 0F, 0F, 0F);
		this.children = children;
		this.batched = true;
	}

}
