package net.po.enceladus.c.choice;

import java.util.ArrayList;

import net.po.enceladus.render.Renderer;
import net.po.enceladus.scene.Node;

/**
 * Input-handling node. State 1 marks the focused child; isActive also accepts state 4.
 */
public abstract class Widget extends Node implements InputListener {
	/**
	 * State of this widget: 0 default, 1 focused, 2 pending.
	 */
	protected byte state = 0;
	private boolean focusable = true;
	/** Flag show that this widget is no-disabled **/
	private boolean activated = false;
	/**
	 * Listeners notified of the events of this widget.
	 */
	private ArrayList<WidgetListener> listeners = new ArrayList<WidgetListener>();

	protected Widget(Renderer bounds, float posX, float posY, float posZ,
			float width, float height) {
		// The widget starts at the given position.
		super(bounds, posX, posY, posZ);
		setSize(width, height);
	}

	/**
	 * Sets the current state of this widget.
	 * 
	 * @param state
	 *            the new state
	 */
	public final void setState(byte state) {
		this.state = state;
	}

	/**
	 * Adds a listener to this widget.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addListener(WidgetListener listener) {
		listeners.add(listener);
	}

	/**
	 * Containers send key events only to children that pass this check.
	 */
	public boolean isActive() {
		return this.batched
				&& (this.state == 1 || this.state == 4);
	}

	@Override
	public boolean containsPoint(float x, float y) {
		// Left and bottom edges are inside, right and top edges are outside, so two widgets
		// sharing an edge never both claim a point.
		return this.posX <= x && this.posX + this.width > x && this.posY <= y
				&& this.posY + this.height > y;
	}

	/**
	 * Tells every listener that the given widget was entered.
	 * 
	 * @param source
	 *            the widget the notification comes from
	 */
	protected final void notifyEntered(Widget source) {
		// Listeners must not be added during notification, or the ArrayList iterator throws.
		for (WidgetListener l : listeners) {
			l.onEntered(source);
		}
	}

	protected final void notifyEnteredFromParent(Widget source) {
		for (WidgetListener l : listeners) {
			l.onEntered(source);
		}
	}

	/**
	 * Tells every listener that the given widget was exited.
	 * 
	 * @param source
	 *            the widget the notification comes from
	 */
	protected final void notifyExited(Widget source) {
		for (WidgetListener l : listeners) {
			l.onExited(source);
		}
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Returns the current state of this widget.
	 * 
	 * @return the current state
	 */
	public final byte getState() {
		return this.state;
	}

	/**
	 * Puts this widget into the pending state.
	 */
	protected final void markPending() {
		this.state = 2;
	}

	/**
	 * @return True if this widget is in the pending state.
	 */
	protected final boolean isPending() {
		return this.state == 2;
	}

	/**
	 * Puts back this widget to the default state.
	 */
	public final void reset() {
		this.state = 0;
	}

	/**
	 * @return True if activated and batched.
	 */
	public final boolean isActivated() {
		// moveFocus and focusChild only land on widgets for which this is true.
		return activated && batched;
	}

	/**
	 * Activates this widget.
	 */
	public final void activate() {
		this.activated = true;
	}

	/**
	 * @return True if focusable.
	 */
	public final boolean isFocusable() {
		return focusable;
	}
}
