/*
 * A node drawn by the shared TextRenderer that stores timing fields (start, last, elapsed, frame
 * interval) next to one float value; this class itself never updates them.
 */
package net.po.enceladus.scene;

import net.po.enceladus.render.TextRenderer;

final public class Ticker extends Node {
	public long startTime = 0;
	public long lastTime = 0;
	public long elapsed = 0;
	public int frameInterval = 8;// default 8
	private float value = 0;
	
	public Ticker() {
		super(TextRenderer.instance, 0, 0);
	}
	final public float getValue() { 
		return value;
	}
	
	final public void setValue(float value) {
		this.value = value;
	}
}
