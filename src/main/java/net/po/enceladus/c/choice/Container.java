package net.po.enceladus.c.choice;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;

import net.po.enceladus.render.Renderer;

/**
 * Focus is tracked by focusIndex, and the focused child is marked with state 1. focusIndex can
 * fall out of range after removals, so every reader clamps it to 0.
 */
public abstract class Container extends Widget {
	public ArrayList<Widget> children = new ArrayList<Widget>();
	/** Widget with focus (i.e. getting key events) **/
	private int focusIndex = 0;

	public Container(Renderer style, float width, float height) {
		super(style, 0.0f, 0.0f, 0.0f, width, height);
		setSize(width, height);
	}

	/**
	 * Puts the pending children back to the default state.
	 */
	private void resetPending() {
		// Called when a touch misses every child; pending children return to state 0.
		for (int i = 0; i < children.size(); i++) {
			Widget widget = (Widget) children.get(i);
			if (widget.isPending()) {
				widget.reset();
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return whether or not the key has been consumed by a child.
	 */
	@Override
	public boolean onKeyDown(KeyEvent evt) {
		// Give the children a chance to grab and consume the key

		for(int i =children.size() -1;i>=0;i--){
			// Children are tried last-added first; the first one that consumes the key wins.
			Widget child = (Widget)children.get(i);
			if(child.isActive()){
				if(child.onKeyDown(evt)){
					return true;
				}
			}
		}

		// If not, arrow keys move the focus; the key is not consumed
		int keyCode = evt.getKeyCode();
		// Up and left move focus back, down and right move it forward. The key is still reported
		// as not consumed.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				moveFocus(-1);
			} else {
				moveFocus(1);
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchDown(MotionEvent evt) {
		// The touched child takes focus before it handles the event.
		Widget widget = findChildAt(evt);
		boolean handled = false;
		if (widget != null) {
			focusChild(widget);
			handled = widget.onTouchDown(evt);
		} else {
			resetPending();
		}
		return handled;

	}

	/**
	 * Moves focus up down the menu and determines which menu item has focus.
	 * 
	 * @param direction
	 *            1 for down, -1 for up.
	 * @return True if next Button was found.
	 */
	public final boolean moveFocus(int direction) {
		boolean next = false;
		int childrenCount = children.size();
		if (childrenCount == 0) {
			return false;
		}
		if (focusIndex >= childrenCount || focusIndex < 0) {
			focusIndex = 0;
		}
		Widget child = (Widget) children.get(focusIndex);
		// Clears the old child, then steps with wraparound at most childrenCount times. It stops
		// at the first activated child and recurses into nested containers. Example: 3 children,
		// focus 2, direction 1 tries 0, 1, 2. If none qualifies, it returns false with the old
		// child left at state 0.
		if (direction != 0) {
			child.setState((byte) 0);
			for (int i = 0; i < children.size(); i++) {

				focusIndex = focusIndex + direction;
				if (focusIndex < 0) {
					focusIndex = childrenCount - 1;
				}

				if (focusIndex >= childrenCount) {
					focusIndex = 0;
				}

				Widget nextChild = (Widget) children.get(focusIndex);

				if (nextChild.isActivated()) {
					nextChild.setState((byte) 1);
					if (nextChild instanceof Container) {
						((Container) nextChild).moveFocus(direction);
					}
					return true;
				}
			}
		} else {
			// Direction 0 only re-marks the current child as focused.
			child.setState((byte) 1);
		}
		return next;
	}

	@Override
	public boolean onKeyUp(KeyEvent evt) {
		// Give the children a chance to catch the event
		for (int i = children.size()-1; i >= 0; i--) {
			Widget widget = (Widget) children.get(i);
			if (widget.isActive() && widget.onKeyUp(evt)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchDrag(MotionEvent evt) {
		Widget widget =findChildAt(evt);
		if(widget != null){
			focusChild(widget);
			return widget.onTouchDrag(evt);
		}else{
			resetPending();
		}
		return false;
	}

	@Override
	public boolean onTouchUp(MotionEvent evt) {
		Widget widget =findChildAt(evt);
		if(widget!=null){
			focusChild(widget);
			return widget.onTouchUp(evt);
		}else{
			resetPending();
			return false;
		}
	}

	@Override
	public boolean onTouchCancel(MotionEvent evt) {
		Widget widget =findChildAt(evt);
		boolean handled = false;
		if(widget!=null){
			focusChild(widget);
			handled = widget.onTouchCancel(evt);
		}
		// Pending children are reset even when a child handled the cancel.
		resetPending();
		return handled;
	}
	
	/**
	 * Try to find a child that contains the touch coordinates provided in
	 * {@link MotionEvent}.
	 * 
	 * @param event
	 *            touch event, containing x- and y-coordinates.
	 * @return %Widget that contains coordinates, <code>null</code> if event does
	 *         not occur in any child.
	 */
	protected final Widget findChildAt(MotionEvent event) {
		// Searched in reverse so the last-added child wins. Unbatched children are ignored.
		for (int i = children.size() - 1; i >= 0; i--) {
			Widget widget = children.get(i);
			if (widget.batched && widget.containsPoint(event.getX(), event.getY())) {
				return widget;
			}
		}
		return null;
	}

	/**
	 * Adds a new child to this widget.
	 * 
	 * @param child
	 *            the child to add
	 */
	public final void addChild(Widget child) {
		synchronized (children) {
			// The first child added is focused immediately.
			if (children.isEmpty()) {
				child.setState((byte) 1);
				focusIndex = 0;
			}
			children.add(child);
			moveFocus(0);
		}
	}

	/**
	 * Forces the focus on the given widget.
	 * 
	 * @param widget
	 *            the widget, that must already be inside this %Container
	 */
	public final void focusChild(Widget widget) {
		// The children list must not be empty, or get(0) throws. Focus moves only if the widget is
		// in the list and activated.
		int childrenCounts = this.children.size();
		if (this.focusIndex >= childrenCounts || this.focusIndex < 0) {
			focusIndex = 0;
		}
		Widget child = (Widget) this.children.get(focusIndex);
		if (child != widget) {
			for (int i = 0; i < this.children.size(); i++) {
				Widget other = (Widget) this.children.get(i);
				if (other == widget && widget.isActivated()) {
					this.focusIndex = i;
					child.setState((byte) 0);
					widget.setState((byte) 1);
				}
			}
		}
	}

	/**
	 * Every child goes to state 0, and then child 0 is focused whether it is activated or not.
	 */
	public final void resetFocus() {
		for (int i = children.size() - 1; i >= 0; i--) {
			Widget widget = (Widget) children.get(i);
			widget.reset();
		}
		focusIndex = 0;
		moveFocus(0);
	}

	/**
	 * Returns a child %Widget with focus currently.
	 */
	public final Widget getFocused() {
		if (children.isEmpty()) {
			return null;
		} else {
			if (focusIndex >= children.size() || focusIndex < 0) {
				focusIndex = 0;
			}
			return (Widget) this.children.get(focusIndex);
		}
	}
}
