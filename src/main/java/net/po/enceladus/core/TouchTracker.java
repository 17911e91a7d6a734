/*
 * Keeps the coordinates of the latest down or move touch event in static fields, using the first
 * pointer's position; other actions leave them unchanged.
 */
package net.po.enceladus.core;

import android.view.MotionEvent;

public final class TouchTracker {
	private static float touchX;
	private static float touchY;

	public static void recordTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchX = event.getX();
			touchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			touchX = event.getX();
			touchY = event.getY();
			break;
		default:
			break;
		}
	}

}
