/*
 * Moves a selection index through the inherited labels in response to D-pad left/right keys, taps
 * on the left or right half of the widget, and horizontal swipes of more than a tenth of the
 * screen width while state is 1. Every route ends in step, which throttles by time, wraps past
 * either end and skips labels whose labelStates entry is 1. lastTouchX carries the press position
 * from onTouchDown to onTouchUp so the release can be measured against it.
 */
package net.po.enceladus.c.choice;

import android.view.KeyEvent;
import android.view.MotionEvent;

import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.renderer.SliderRenderer;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.render2.FontLoader;
import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.ResourceCache;

/**
 * Left/right selector over its labels. Selection wraps at both ends.
 */
public final class OptionSelector extends Menu {
	public TextLabel	 leftLabel		= null;
	public TextLabel	 rightLabel		= null;
	/**
	 * Negative means no position is recorded, and onTouchUp then skips the swipe test; each press,
	 * release and cancel overwrites it.
	 */
	private float		 lastTouchX		= -1;
	public FontLoader	 style			= null;
	public float		 itemWidth		= 40.0f;

	private long		 lastStepTime;

	/**
	 * Minimum gap in milliseconds between accepted steps; with 10, a second step inside 10 ms of
	 * the last one is dropped.
	 */
	private int			 stepIntervalMs	= 10;

	public final void setStyle (Color2 style) {
		if (this.bounds instanceof SliderRenderer) {
			SliderRenderer renderer = (SliderRenderer)bounds;
			renderer.leftMode = style;
			renderer.rightMode = style;
			renderer.centerMode = style;
			renderer.fillMode = style;
		}
	}

	public final void setSelectedIndex (int index) {
		selectedIndex = index;
		previousIndex = selectedIndex;
	}

	/**
	 * Compares case-insensitively against every label without stopping, so when several labels
	 * match the last one wins; no match leaves the selection as it was.
	 */
	public final void selectByText (String text) {
		for (int i = 0; i < this.labels.length; i++) {
			if (text.toLowerCase().equals(labels[i].getText().toLowerCase())) {
				this.selectedIndex = i;
				this.previousIndex = this.selectedIndex;
			}
		}
	}

	public final String currentLabel () {
		return labels[selectedIndex].getText();
	}

	@Override
	public final boolean onKeyDown (KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
			step(-1);
			notifyExited(this);
		}
		else if (evt.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
			step(1);
			notifyExited(this);
		}
		else {
			return false;
		}
		return true;
	}

	@Override
	public final boolean onKeyUp (KeyEvent evt) {
		return false;
	}

	@Override
	public final boolean onTouchDown (MotionEvent evt) {

		float minY = 0;
		// The touch target is as tall as the larger of spacing and height, for example 30 when
		// spacing is 30 and height is 20.
		if (spacing > height) {
			minY = (float)spacing;
		}
		else {
			minY = height;
		}
		// A press records the swipe origin, so the next release is compared with this position.
		lastTouchX = evt.getX();
		if (evt.getX() >= posX && evt.getX() <= posX + ((float)width * 0.5f) && evt.getY() >= posY && evt.getY() <= posY + minY) {
			step(-1);
		}
		if (evt.getX() >= posX + ((float)width * 0.5f) && evt.getX() <= posX + (float)width && evt.getY() >= posY && evt.getY() <= posY + minY) {
			step(1);
		}
		return true;
	}

	@Override
	public final boolean onTouchUp (MotionEvent evt) {
		// A release counts as a swipe only in state 1; on a 1080-wide screen the finger must move
		// more than 108 pixels from the press.
		if (state == 1) {
			if (lastTouchX >= 0) {
				if (evt.getX() > lastTouchX + ((float)GameConfig.screenWidth * 0.1f)) {
					step(1);
				}
				else if (evt.getX() < lastTouchX - ((float)GameConfig.screenWidth * 0.1f)) {
					step(-1);
				}
			}
		}
		lastTouchX = evt.getX();
		evt.getY();
		return true;
	}

	@Override
	public final boolean onTouchDrag (MotionEvent evt) {
		return false;
	}

	@Override
	public final boolean onTouchCancel (MotionEvent evt) {
		lastTouchX = evt.getX();
		evt.getY();
		return true;
	}

	public OptionSelector (int maxItems) {
		super(maxItems, 200, 30);
		reset();
		posX = 0;
		posY = 0;
		bounds = SliderRenderer.instance;
		width = 200;
		style = ResourceCache.getCurrentObject();
	}

	public final void setLeftLabel (TextureSprite newState) {
		leftLabel = new TextLabel("", (byte)0);
		leftLabel.click(newState);
	}

	public final void setRightLabel (TextureSprite newState) {
		rightLabel = new TextLabel("", (byte)0);
		rightLabel.click(newState);
	}

	private void step (int amount) {
		long currentTime = System.currentTimeMillis();
		// steps closer together than stepIntervalMs are ignored
		if (lastStepTime <= currentTime - stepIntervalMs) {
			lastStepTime = currentTime;
			previousIndex = selectedIndex;
			selectedIndex += amount;
			// Wrapping example: with 3 labels at index 2, a step of 1 gives 3, which wraps to 0;
			// if labelStates[0] is 1 the loop moves on to 1.
			if (selectedIndex < 0) {
				selectedIndex = labels.length - 1;
			}
			if (selectedIndex >= labels.length) {
				selectedIndex = 0;
			}
			// skip disabled entries
			while (labelStates[selectedIndex] == 1) {
				selectedIndex += amount;
				if (selectedIndex < 0) {
					selectedIndex = labels.length - 1;
				}
				if (selectedIndex >= labels.length) {
					selectedIndex = 0;
				}
			}
			notifyExited(this);
		}
	}

}
