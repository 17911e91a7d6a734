/*
 * Groups a set of MaterialNode objects so one call can set a field on each of them, start or stop
 * their animations, or compute their shared bounds. Most methods are loops that write the same
 * value to each element. computeBounds merges the per-object min/max values into one box, writes
 * the box centre into each object's offset fields, and stores the smallest half-extent in radius.
 */
package net.po.enceladus.scene;

import java.util.ArrayList;

final public class NodeGroup {

	public float centerX, centerY, centerZ;
	private float radius;
	private float minX = 0;
	private float minY = 0;
	private float minZ = 0;
	private float maxX = 0;
	private float maxY = 0;
	private float maxZ = 0;
	public MaterialNode[] objects;
	/**
	 * The list is copied once into the objects array, so adding to the list later does not change
	 * the group; every element must be a MaterialNode or the array copy throws
	 * ArrayStoreException.
	 */
	public NodeGroup(ArrayList waa) {
		objects = (MaterialNode[]) waa.toArray(new MaterialNode[0]);
	}
	/**
	 * Writes the value into translateZ of each member, whatever the method name suggests.
	 */
	final public void setAllX(float value) {
		for (int i = 0; i < objects.length; ++i) {
			objects[i].translateZ = value;
		}
	}
	final public void setAllY(float value) {
		for (int i = 0; i < objects.length; ++i) {
			objects[i].alpha = value;
		}
	}
	final public void setAllZ(float value) {
		for (int i = 0; i < objects.length; ++i) {
			objects[i].depth = value;
		}
	}
	final public void highlightAll() {
		for (int i = 0; i < objects.length; ++i) {
			objects[i].enabled3 = true;
		}
	}
	final public void startAllAnimations() {
		for (int i = 0; i < objects.length; ++i) {
			objects[i].startAnimation();
		}
	}
	final public void stopAllAnimations() {
		for (int i = 0; i < objects.length; ++i) {
			objects[i].stopAnimation();
		}
	}
	final public void selectAll() {
		for (int i = 0; i < objects.length; ++i) {
			objects[i].selected = true;
		}
	}
	
	final public void computeBounds(){
		// Float.MAX_VALUE is used as a start value, so the first object's bounds always replace
		// it; with an empty array the box stays inverted and each centre comes out as (-TBIG +
		// TBIG) * 0.5 = 0.
		final float TBIG = 3.4028235E+38f;
		maxX = -TBIG;
		maxY = -TBIG;
		maxZ = -TBIG;
		minX = TBIG;
		minY = TBIG;
		minZ = TBIG;
		
		for (int i = 0; i < objects.length; ++i) {
			maxX = Math.max(objects[i].maxX, maxX);
			maxY = Math.max(objects[i].maxY, maxY);
			maxZ = Math.max(objects[i].maxZ, maxZ);
			minX = Math.min(objects[i].minX, minX);
			minY = Math.min(objects[i].minY, minY);
			minZ = Math.min(objects[i].minZ, minZ);
        }
		// The centre is the midpoint of the merged box, for example minX -2 and maxX 4 give
		// centerX 1.
		centerX = (maxX + minX) * 0.5f;
		centerY = (maxY + minY) * 0.5f;
		centerZ = (maxZ + minZ) * 0.5f;
		// fill Nodes
		for (int i = 0; i < objects.length; ++i) {
			objects[i].offsetX = centerX;
			objects[i].offsetY = centerY;
			objects[i].offsetZ = centerZ;
		}

		float h1 = maxX - centerX;
		float h2 = maxY - centerY;
		float h3 = maxZ - centerZ;
		// minimum
		radius = (h2 > h1 ? h1 : h2);
		radius = (h3 > radius ? radius : h3);

	}

}
