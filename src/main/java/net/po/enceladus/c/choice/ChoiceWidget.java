/*
 * Shows a two-option prompt with a text caption and No/Yes labels sized to the screen. The
 * inherited batched flag holds the open state. open() resets focus and sets it. close() and the
 * enter or centre keys clear it. isActive, onKeyUp and the touch handlers read it, so touches
 * reach a child only while the prompt is open. Static direct buffers for a quad are filled once,
 * in native byte order, when the class loads.
 */
package net.po.enceladus.c.choice;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.scene.renderer.ParentRenderer;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.TextNode;

public final class ChoiceWidget extends Menu {
	public TextNode caption;
	
	public boolean chosen = false;

	/**
	 * Marks the prompt as decided and passes 1 to the inherited label layout, where resetPending
	 * passes 2.
	 */
	public final void choose() {
		chosen = true;
		super.layoutLabels(1);
	}

	/**
	 * Shared by every instance and filled only by the static block below.
	 */
	public static FloatBuffer vertexBuffer2;
	private static FloatBuffer normalBuffer;
	private static FloatBuffer texCoordBuffer;
	public static ByteBuffer indexBuffer;
	private static float[] quadVertices = new float[] { -0.5f, -0.5f, 0.5f,
			0.5f, -0.5f, 0.5f, -0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f };
	private static float[] normals = new float[] { 0.0f, 0.0f, 1.0f, 0.0f,
			0.0f, -1.0f, 0.0f, 1.0f, 0.0f, 0.0f, -1.0f, 0.0f };
	private static float[] texCoords = { 0.0f, 1, 1, 1, 0.0f, 0.0f, 1, 0.0f };
	private static byte[] indices = new byte[] { 0, 1, 3, 0, 3, 2 };

	static {
		// The null check means the buffers are built at most once. Each float takes four bytes, so
		// the twelve vertex floats need 48 bytes. position(0) rewinds each buffer so readers start
		// at the first element.
		if (vertexBuffer2 == null) {
			ByteBuffer byteBuffer = ByteBuffer
					.allocateDirect(quadVertices.length * 4);
			byteBuffer.order(ByteOrder.nativeOrder());
			vertexBuffer2 = byteBuffer.asFloatBuffer();
			vertexBuffer2.put(quadVertices);
			vertexBuffer2.position(0);

			byteBuffer = ByteBuffer.allocateDirect(texCoords.length * 4);
			byteBuffer.order(ByteOrder.nativeOrder());
			texCoordBuffer = byteBuffer.asFloatBuffer();
			texCoordBuffer.put(texCoords);
			texCoordBuffer.position(0);

			byteBuffer = ByteBuffer.allocateDirect(normals.length * 4);
			byteBuffer.order(ByteOrder.nativeOrder());
			normalBuffer = byteBuffer.asFloatBuffer();
			normalBuffer.put(normals);
			normalBuffer.position(0);

			indexBuffer = ByteBuffer.allocateDirect(indices.length);
			byteBuffer.order(ByteOrder.nativeOrder());
			indexBuffer.put(indices);
			indexBuffer.position(0);
		}
	}

	/**
	 * Creates a yes/no choice showing the given message.
	 * 
	 * @param msg
	 */
	public ChoiceWidget(final String msg) {
		// Index 0 holds the No option and index 1 the Yes option, and getNoOption and getYesOption
		// depend on that order.
		this(msg, new String[] { "n", "y" });
	}

	private ChoiceWidget(final String msg, final String[] options) {
		// Two labels, sized to the full screen from the shared configuration.
		super(2, GameConfig.screenWidth, GameConfig.screenHeight);

		visible = true;

		this.setLabelWithDefault(0, "No", options[0]);
		this.setLabelWithDefault(1, "Yes", options[1]);

		caption = new TextNode(msg, 15, 15, (byte) 0);
		bounds = ParentRenderer.instance;

		batched = false;

		// resetPending reads caption, width and height, so it must run after caption is created.
		resetPending();

		color = Color2.BLACK;

		widthScale = 0.6f;
	}

	public final void resetPending() {
		caption.style = gap;
		caption.posX = width * 0.5f;
		caption.posY = height * 0.25f;
				
		float scale;

		// The font size is 8% of the shorter screen side. On an 800 by 480 screen the height is
		// shorter, so the size is 38.4.
		if (width > height) {
			scale = height * 0.08f;
		}
		else {
			scale = width * 0.08f;
		}

		caption.setFontSize(scale);
		
		super.layoutLabels(2);
	}
	
	@Override
	public final void addListener(WidgetListener wl) {
		// Listeners are attached to each child label rather than to this container, so they
		// receive the option events directly.
		for (int n = 0; n < children.size(); ++n) {
			children.get(n).addListener(wl);
		}
	}

	@Override
	public final boolean onKeyDown(KeyEvent event) {
		super.onKeyDown(event);

		int kc = event.getKeyCode();
		if ((kc == KeyEvent.KEYCODE_DPAD_CENTER)
				|| (kc == KeyEvent.KEYCODE_ENTER)) {

			batched = false;
		}

		// Back is reported as entering the Yes option. Every key press is consumed, because true
		// is always returned.
		if (kc == KeyEvent.KEYCODE_BACK) {
			getYesOption().notifyEntered(getYesOption());
		}

		return true;
	}

	@Override
	public final boolean onKeyUp(KeyEvent event) {
		return batched;
	}

	@Override
	public final boolean onTouchDown(MotionEvent event) {
		// While closed, touches are returned as unhandled. While open, a touch is consumed even
		// when no child lies under it.
		if (!batched) {
			return false;
		}

		Widget h = findChildAt(event);

		if (h != null) {
			focusChild(h);
			h.onTouchDown(event);
		}

		return true;
	}

	@Override
	public final boolean onTouchUp(MotionEvent event) {
		if (!batched) {
			return false;
		}

		Widget h = findChildAt(event);

		if (h != null) {
			focusChild(h);
			h.onTouchUp(event);
		}

		return true;
	}

	@Override
	public final boolean onTouchCancel(MotionEvent event) {
		if (!batched) {
			return false;
		}

		Widget h = findChildAt(event);

		if (h != null) {
			focusChild(h);
			h.onTouchCancel(event);
		}

		return true;
	}

	@Override
	public final boolean onTouchDrag(MotionEvent event) {
		if (!batched) {
			return false;
		}

		Widget h = findChildAt(event);

		if (h != null) {
			focusChild(h);
			h.onTouchDrag(event);
		}

		return true;
	}

	@Override
	public final boolean isActive() {
		// Reports the same flag that open and close set, so the prompt counts as active only
		// between those calls.
		return batched;
	}

	public final void open() {
		resetFocus();

		batched = true;
	}

	public final void close() {
		batched = false;
	}

	public final TextLabel getNoOption() {
		return labels[0];
	}

	public final TextLabel getYesOption() {
		return labels[1];
	}
	
}
