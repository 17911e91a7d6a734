/*
 * Holds an RGB colour as three public floats, with a few shared preset instances.
 */
package net.po.enceladus.scene;

public final class Color2 {
	/**
	 * Pre-defined color
	 */
	public static Color2 BLACK =  new Color2(0.0f, 0.0f, 0.0f);
	/**
	 * The presets are shared and their channels are writable, so writing WHITE.red changes it for
	 * every user.
	 */
	public static Color2 WHITE = new Color2(1.0f, 1.0f, 1.0f);
	public static Color2 GRAY =  new Color2(0.6f, 0.6f, 0.6f);
	public static Color2 DARK_GRAY = new Color2(0.2f, 0.2f, 0.2f);
	public static Color2 GREEN  = new Color2(0.7f, 1.0f, 0.7f);
	public static Color2 YELLOW  = new Color2(1.0f, 1.0f, 0.0f);
	
	public float red, green, blue;

	public Color2(float red, float green, float blue){
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
	public final float getRed() {
		return red;
	}

	public final float getGreen() {
		return green;
	}

	public final float getBlue() {
		return blue;
	}

}
