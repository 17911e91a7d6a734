/*
 * Batched node holding TextNode parts, drawn by TextRenderer3, that captures the FontLoader
 * current in ResourceCache when it is built.
 */
package net.po.enceladus.scene;

import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.render.TextRenderer3;
import net.po.enceladus.render2.FontLoader;

public final class MeshNode extends Node {
	public TextNode[] parts;
	public FontLoader renderState;
	public MeshNode(TextNode[] parts) {
		super(TextRenderer3.instance, 0F, 0F, 0F);
		this.parts = parts;
		this.batched = true;
		renderState = ResourceCache.getCurrentObject();
	}
}
