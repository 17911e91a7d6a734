/*
 * Key and touch callbacks that widgets implement; returning true marks the event consumed and
 * stops a container passing it on.
 */
package net.po.enceladus.c.choice;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface InputListener {
	public boolean onKeyDown(KeyEvent evt);

	public boolean onTouchDown(MotionEvent evt);

	public boolean onKeyUp(KeyEvent evt);

	public boolean onTouchDrag(MotionEvent evt);

	public boolean onTouchUp(MotionEvent evt);

	public boolean onTouchCancel(MotionEvent evt);
}
