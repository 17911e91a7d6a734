/*
 * Callbacks a widget fires when it is entered or exited.
 */
package net.po.enceladus.c.choice;

public interface WidgetListener {
	public abstract void onEntered(Widget owner);
	public abstract void onExited(Widget owner);
}
