/*
 * Scene node carrying a SpriteData material plus selected and enabled3 flags.
 */
package net.po.enceladus.scene;

import net.po.enceladus.render2.SpriteData;

public final class MaterialNode extends SceneNode {
	public SpriteData material;
	public boolean selected = false;
	public boolean enabled3 = true;

	public MaterialNode() {
		super(0, 0, 0);
	}

	@Override
	public final MaterialNode clone() {
		// The clone starts at position 0,0,0 and copies the bounds, offsets, flags and pivotZ. The
		// material is shared, not duplicated.
		MaterialNode nn = new MaterialNode();
		nn.minX = minX;
		nn.minY = minY;
		nn.minZ = minZ;
		nn.maxX = maxX;
		nn.maxY = maxY;
		nn.maxZ = maxZ;
		nn.offsetX = offsetX;
		nn.offsetY = offsetY;
		nn.offsetZ = offsetZ;
		nn.selected = selected;
		nn.enabled3 = enabled3;
		nn.pivotZ = this.pivotZ;
		nn.material = material;
		return nn;
	}

}
