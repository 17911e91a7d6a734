/*
 * A focusable text widget holding a TextNode caption, drawn by a ConditionalRenderer whose normal,
 * pressed, disabled and active sprites the style methods set. Enter or D-pad centre notifies
 * listeners; press and click set active false, after which touch down marks the label pending and
 * touch cancel resets it. setBuffers copies caller arrays into direct buffers and, under GL20,
 * into cache vertex buffers that release unloads.
 */
package net.po.enceladus.c.choice;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.renderer.ConditionalRenderer;
import net.po.enceladus.scene.TextNode;
import net.po.enceladus.scene.VertexBuffer;

public final class TextLabel extends Widget {
	/**
	 * Client-side buffers used by the fixed-function path; under GL20 each is handed to a cache
	 * vertex buffer and nulled.
	 */
	public FloatBuffer vertices;
	public FloatBuffer details;
	public FloatBuffer normals;
	public FloatBuffer positions;
	private TextNode text;
	/**
	 * Cleared by press and click; while false, touch down marks the label pending. It is separate
	 * from Widget.isActive, which reads state and batched.
	 */
	public boolean active = true;
	/**
	 * Pairing: normalTile holds the text vertices, fillTile the texture coordinates, positionTile
	 * the positions and detailTile the fill vertices.
	 */
	public VertexBuffer normalTile;
	public VertexBuffer positionTile;
	public VertexBuffer fillTile;
	public VertexBuffer detailTile;

	public TextLabel(String text) {
		this(text, (byte) 0);
	}

	public TextLabel(String caption, byte gap) {
		super(null, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f);
		// Activated at once so focus moves can land on it whenever it is batched.
		activate();
		bounds = new ConditionalRenderer();
		this.text = new TextNode(caption, 0, 0, (byte) 0);

		this.text.setFont("ARIAL-20");
	}

	public TextLabel(String caption, float width, float height) {
		super(null, 0.0f, 0.0f, 0.0f, width, height);
		activate();
		bounds = new ConditionalRenderer();
		this.text = new TextNode(caption, 0, 0, (byte) 0);

		this.text.setFont("ARIAL-20");
	}

	public final String getText() {
		return this.text.getText();
	}

	public final void setFontSize(float size) {
		this.text.setFontSize(size);
	}

	public final void setText(String string) {
		this.text.setText(string);
	}

	/**
	 * bounds must still be the ConditionalRenderer set in the constructor, or this cast fails; the
	 * same holds for removeStyle, press and click.
	 */
	public final void setStyle(TextureSprite activeChild) {
		((ConditionalRenderer) this.bounds).setActiveChild(activeChild);
	}

	/**
	 * The arrays are not kept: each is copied into a new direct buffer of four bytes per float,
	 * native order, rewound to 0; textCoords end up in normals and fillVertices in details.
	 */
	public final void setBuffers(float[] textVertices, float[] textCoords,
			float[] fillVertices, float[] textPositions) {
		// Tells release there is vertex data to free.
		this.hasVertexData = true;
		ByteBuffer vb = ByteBuffer.allocateDirect(textVertices.length << 2);
		vb.order(ByteOrder.nativeOrder());
		this.vertices = vb.asFloatBuffer();
		this.vertices.put(textVertices);
		((Buffer) this.vertices).position(0);
		// Under GL20 the cache takes the buffer under the given key and the local reference is
		// dropped, leaving only the tile.
		if (GameConfig.useGL20) {
			this.normalTile = ResourceCache.createVertexBuffer("customCT_tn",
					this.vertices);
			this.vertices = null;
		}

		vb = ByteBuffer.allocateDirect(textCoords.length << 2);
		vb.order(ByteOrder.nativeOrder());
		this.normals = vb.asFloatBuffer();
		this.normals.put(textCoords);
		((Buffer) this.normals).position(0);
		if (GameConfig.useGL20) {
			this.fillTile = ResourceCache.createVertexBuffer("customCT_tf",
					this.normals);
			this.normals = null;
		}

		vb = ByteBuffer.allocateDirect(textPositions.length << 2);
		vb.order(ByteOrder.nativeOrder());
		this.positions = vb.asFloatBuffer();
		this.positions.put(textPositions);
		((Buffer) this.positions).position(0);
		if (GameConfig.useGL20) {
			this.positionTile = ResourceCache.createVertexBuffer("customCT_tp",
					this.positions);
			this.positions = null;
		}

		vb = ByteBuffer.allocateDirect(fillVertices.length << 2);
		vb.order(ByteOrder.nativeOrder());
		this.details = vb.asFloatBuffer();
		this.details.put(fillVertices);
		((Buffer) this.details).position(0);
		if (GameConfig.useGL20) {
			this.detailTile = ResourceCache.createVertexBuffer("customCT_td",
					this.details);
			this.details = null;
		}
	}

	/**
	 * Enter and D-pad centre notify listeners and consume the key; other keys return false so the
	 * container can move focus with the arrows.
	 */
	@Override
	public final boolean onKeyDown(KeyEvent evt) {
		int keyCode = evt.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			notifyEntered(this);
			return true;
		default:
			return false;
		}
	}

	@Override
	public final boolean onTouchDown(MotionEvent evt) {
		// Only a pressed or clicked label becomes pending; the touch is never consumed.
		if (!this.active) {
			markPending();
		}
		return false;
	}

	public final void removeStyle(TextureSprite activeChild) {
		((ConditionalRenderer) this.bounds).setNormalChild(activeChild);
	}

	/**
	 * Check if this widget contains point.
	 * 
	 * @param x
	 *            X-coordinate.
	 * @param y
	 *            Y-coordinate.
	 * @return True if widget contains point.
	 */
	@Override
	public final boolean containsPoint(float x, float y) {
		// Edges are inclusive on every side, unlike Widget.containsPoint; e.g. posX 10 and width
		// 20 contain x = 30 here but not there.
		return this.posX <= x && this.posX + this.width >= x
				&& this.posY <= y && this.posY + this.height >= y;
	}

	@Override
	public final boolean onKeyUp(KeyEvent evt) {
		return false;
	}

	@Override
	public final boolean onTouchDrag(MotionEvent evt) {
		return false;
	}

	/**
	 * @return the text
	 */
	public final TextNode getTextObject() {
		return text;
	}

	@Override
	public final boolean onTouchUp(MotionEvent evt) {
		return false;
	}

	/**
	 * Clears active as well as setting the pressed sprite.
	 */
	public final void press(TextureSprite activeChild) {
		this.active = false;
		((ConditionalRenderer) this.bounds).setPressedChild(activeChild);
	}

	/**
	 * Uses the given sprite for every state of this label.
	 * 
	 * @param style
	 *            New TextureSprite
	 */
	public final void click(TextureSprite style) {
		// removeStyle sets the normal sprite, then disabled, active and pressed each receive the
		// same sprite.
		this.active = false;
		this.removeStyle(style);
		((ConditionalRenderer) this.bounds).setDisabledChild(style);
		this.setStyle(style);
		this.press(style);
	}

	@Override
	public final boolean onTouchCancel(MotionEvent evt) {
		// Only a pending, inactive label goes back to state 0; listeners are notified and the
		// event consumed in every case.
		if (this.isPending() && !this.active) {
			this.reset();
		}
		notifyEnteredFromParent(this);
		return true;
	}

	@Override
	public final void release() {
		// Nothing is freed unless setBuffers ran.
		if (hasVertexData) {
			if (GameConfig.useGL20) {
				if (vertexHandle != null)
					ResourceCache.unloadVertexBuffer(vertexHandle);
				if (this.normalTile != null)
					ResourceCache.unloadVertexBuffer(this.normalTile);
				if (this.positionTile != null)
					ResourceCache.unloadVertexBuffer(this.positionTile);
				if (this.fillTile != null)
					ResourceCache.unloadVertexBuffer(this.fillTile);
				if (this.detailTile != null)
					ResourceCache.unloadVertexBuffer(this.detailTile);
			}
			// Under GL20 setBuffers already nulled vertices, so there the local references are
			// dropped only when vertexBuffer is set.
			if ((vertexBuffer != null) || (this.vertices != null)) {
				this.vertexBuffer = null;
				this.normals = null;
				this.positions = null;
				this.vertices = null;
				this.details = null;
			}
		}
	}
}
