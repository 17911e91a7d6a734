/*
 * Root container sized to the screen that owns the ordered node list and draws it each frame.
 * addWidget and removeWidget keep that list and the input-receiving children in step under the
 * node-list lock; render holds the same lock while it sets the viewport, projection and view on
 * the GL20 or fixed-function path and then hands each batched node with a nonzero widthScale to
 * its renderer. enableOrtho and resetViewport mark the pixel projection for rebuild on the next
 * GL20 frame.
 */
package net.po.enceladus.c.choice;

import android.graphics.Rect;
import android.opengl.GLU;

import com.badlogic.gdx.backends.android.AndroidGL20;

import java.util.ArrayList;
import java.util.HashSet;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.shaders.Matrix4;
import net.po.enceladus.render.Renderer;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Camera;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.Uploader;

public final class Stage extends Container {
	public TextureSprite renderTarget;
	private Matrix4 projector = new Matrix4();
	/**
	 * Set by enableOrtho and resetViewport; cleared once the GL20 ortho path has rebuilt the
	 * projection.
	 */
	private boolean projectionDirty = true;
	/**
	 * Nodes are drawn in insertion order; this list's monitor is the lock shared by render,
	 * addWidget and removeWidget.
	 */
	private ArrayList<Node> widgets;
	private Camera camera;
	private Uploader stateCache;
	public static int mode;
	/**
	 * Box used only off ortho mode with a non-perspective camera; the default is 17 by 9.6 units
	 * centred on the origin.
	 */
	public float left;
	public float right;
	public float bottom;
	public float top;
	private boolean orthoMode;
	private boolean lightingEnabled;
	/**
	 * Read from GameConfig only here and in resetViewport, so a screen size change has no effect
	 * until resetViewport is called.
	 */
	private int viewportWidth;
	private int viewportHeight;

	static {
		@SuppressWarnings("unused")
		float bias[] = new float[] { 0.5f, 0.0f, 0.0f, 0.0f, 0.0f, 0.5f, 0.0f,
				0.0f, 0.0f, 0.0f, 0.5f, 0.0f, 0.5f, 0.5f, 0.5f, 1.0f };
		@SuppressWarnings("unused")
		float modelviewArray[] = new float[] { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
				0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
				0.0f };
		@SuppressWarnings("unused")
		float projectionArray[] = new float[] { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
				0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
				0.0f };
		mode = 1;
	}

	/**
	 * Creates the stage; a zero argument starts it in orthographic (2D) mode.
	 */
	public Stage(int nbVisibleData) {
		super(null, GameConfig.screenWidth, GameConfig.screenHeight);
		// Any nonzero value selects the camera-driven 3D path.
		orthoMode = !(nbVisibleData != 0);
		int nbWidgets = 71;
		widgets = new ArrayList<Node>(nbWidgets);
		new ArrayList<Object>(nbWidgets);
		new HashSet<Object>();
		new HashSet<Object>();
		new ArrayList<Object>(nbWidgets);
		new ArrayList<Object>(nbWidgets);
		new ArrayList<Object>(nbWidgets);
		new Rect(0, 0, 0, 0);
		new ArrayList<Object>();
		lightingEnabled = false;
		bottom = -4.8f;
		top = 4.8f;
		left = -8.5f;
		right = 8.5f;
		camera = new Camera(10.0f);
		new Camera(10.0f);
		stateCache = new Uploader((byte) 0);
		@SuppressWarnings("unused")
		int[] attachments = new int[] { 36064 };
		viewportWidth = (int) GameConfig.screenWidth;
		viewportHeight = (int) GameConfig.screenHeight;
	}

	public static void warmUp() {
	}

	/**
	 * Batches every node that is not visible yet.
	 */
	public final void batchVisible() {
		// Null entries are skipped, as render also tolerates them.
		for (int i = 0; i < widgets.size(); i++) {
			Node w = widgets.get(i);
			if (w != null) {
				if (!w.isVisible()) {
					w.setBatched(true);
				}
			}
		}
	}

	@Override
	public final void setSize(float width, float height) {
		super.setSize(width, height);
	}

	/**
	 * Only Widget nodes also become children, so plain nodes are drawn but never receive input or
	 * focus.
	 */
	public final void addWidget(Node entity) {
		synchronized (widgets) {
			widgets.add(entity);
			if (entity instanceof Widget) {
				addChild((Widget) entity);
			}
		}
	}

	/**
	 * Renders the animation frame.
	 * 
	 * @param ctx
	 *            the rendering context
	 */
	public final void render(RenderContext ctx) {
		// Nothing is drawn unless the stage itself is enabled. The whole frame runs under the
		// widgets lock, so addWidget and removeWidget wait until it ends.
		if (enabled) {
			// Read once per frame; a negative value suppresses drawing of every node while the GL
			// state is still set up.
			int dbg = GameConfig.debugLevel;

			synchronized (widgets) {
				ctx.renderable = camera;
				ctx.ready = !(ctx != null);
				if (ctx != null) {
					// The same Matrix4 is handed out every frame, so an ortho projection built
					// once stays in it for later frames.
					ctx.projection = projector;
					if (ctx.gl20 != null) {
						AndroidGL20 gl20 = ctx.gl20;
						gl20.glViewport(0, 0, viewportWidth, viewportHeight);
						// Counter-clockwise front faces, matching the culling enabled on the
						// camera path.
						gl20.glFrontFace(GL10.GL_CCW);
						if (orthoMode) {
							gl20.glDisable(GL10.GL_CULL_FACE);
							gl20.glDisable(GL10.GL_DEPTH_TEST);
							// In ortho mode the projection is built once and reused until
							// resetViewport or enableOrtho sets projectionDirty again. The camera path rebuilds it every
							// frame.
							if (projectionDirty) {
								ctx.projection.setIdentity();
								// Pixel coordinates with the origin at bottom-left and one unit
								// per pixel, e.g. 0..480 by 0..800 for a 480 by 800 viewport.
								ctx.projection.setOrtho2D(0,
										(int) viewportWidth, 0,
										(int) viewportHeight);
								projectionDirty = false;
							}
						} else {
							if (camera.perspective) {
								ctx.projection.setIdentity();
								ctx.projection.setPerspective(
										camera.fieldOfView,
										GameConfig.aspectRatio);
								projectionDirty = false;
							} else {
								ctx.projection.setIdentity();
								// Orthographic camera view uses the stage's left, right, bottom
								// and top box.
								ctx.projection.setOrtho(this.left,
										this.right, this.bottom, this.top);
								projectionDirty = false;
							}
							// The view matrix comes from the camera. normalMatrix receives its
							// inverse, transposed.
							ctx.view.setIdentity();
							if (camera != null) {
								camera.computeFrustum();
								ctx.view.setLookAt(camera.posX,
										camera.posY, camera.posZ,
										camera.getTargetX(),
										camera.getTargetY(),
										camera.getTargetZ(), camera.upX,
										camera.upY, camera.upZ);
								camera.normalizeDirection();
								ctx.normalMatrix.setInverseAffine(ctx.view.values);
								ctx.normalMatrix.transpose();
								// The clear colour channels are taken from the camera target
								// coordinates.
								ctx.clearColor[0] = camera.getTargetX();
								ctx.clearColor[1] = camera.getTargetY();
								ctx.clearColor[2] = camera.getTargetZ();
								// When a render target sprite is set, its texture id becomes the
								// frame this pass draws into.
								if (this.renderTarget != null) {
									ctx.frame = this.renderTarget.textureId;
								}
							}
							// Culling and depth test are on only for the 3D path; ortho turns both
							// off so overlapping 2D nodes draw in list order.
							gl20.glEnable(GL10.GL_CULL_FACE);
							gl20.glEnable(GL10.GL_DEPTH_TEST);
						}
					} else {
						// Fixed-function path, used when there is no GL20. Here the projection is
						// rebuilt every frame and projectionDirty is never read.
						GL10 gl = ctx.gl10;
						gl.glViewport(0, 0, (int) viewportWidth,
								(int) viewportHeight);
						if (orthoMode) {
							gl.glMatrixMode(GL10.GL_PROJECTION);
							gl.glLoadIdentity();
							GLU.gluOrtho2D(gl, 0, (int) viewportWidth, 0,
									(int) viewportHeight);
							gl.glMatrixMode(GL10.GL_MODELVIEW);
							gl.glLoadIdentity();
							gl.glDisable(GL10.GL_CULL_FACE);
							gl.glDisable(GL10.GL_DEPTH_TEST);
						} else {
							gl.glMatrixMode(GL10.GL_PROJECTION);
							gl.glLoadIdentity();
							if (camera.perspective) {
								// Fixed near plane 0.1 and far plane 1000.
								GLU.gluPerspective(gl, camera.fieldOfView,
										GameConfig.aspectRatio, 0.1f, 1000);
							} else {
								// Near plane 0.00001 and far plane 200 for the orthographic box.
								gl.glOrthof(this.left, this.right, this.bottom,
										this.top, 0.00001f, 200.0f);
							}
							gl.glMatrixMode(GL10.GL_MODELVIEW);
							gl.glLoadIdentity();
							if (camera != null) {
								camera.computeFrustum();
								GLU.gluLookAt(gl, camera.posX, camera.posY,
										camera.posZ, camera.getTargetX(),
										camera.getTargetY(),
										camera.getTargetZ(), camera.upX,
										camera.upY, camera.upZ);
							}
							gl.glEnable(GL10.GL_CULL_FACE);
							gl.glEnable(GL10.GL_DEPTH_TEST);
						}
						// Lighting state is only set on this fixed-function path; enableLighting
						// has no other effect in this class.
						if (lightingEnabled)
							gl.glEnable(GL10.GL_LIGHTING);
						else {
							gl.glDisable(GL10.GL_LIGHTING);
						}
					}
				}
				ctx.renderable = camera;
				ctx.camera = null;

				// Reading the size once is fine because the lock is held. Nodes that are unbatched
				// or have zero opacity are skipped.
				int m = widgets.size();
				for (int i = 0; i < m; i++) {
					Node r = widgets.get(i);
					if (r != null && r.batched && r.widthScale != 0.0f
							&& dbg >= 0) {
						// The node's bounds field holds the renderer that draws it.
						Renderer renderer = r.bounds;
						if (renderer != null) {
							// GL20 frames draw only once the renderer reports initialized; the
							// fixed-function path draws without that check.
							if (ctx.gl20 != null) {
								if (renderer.initialized)
									renderer.drawShader(r, ctx);
							} else
								renderer.drawFixed(r, ctx);
						}
					}
				}
			}
		}
	}

	/**
	 * Locks are taken as widgets then children, the same order as addWidget through addChild;
	 * moveFocus(0) then refocuses the child at focusIndex, falling back to index 0 if the removal
	 * left it out of range.
	 */
	public final void removeWidget(Node entity) {
		synchronized (widgets) {
			widgets.remove(entity);
			if (entity instanceof Widget) {
				Widget widget = (Widget) entity;
				synchronized (children) {
					children.remove(widget);
					moveFocus(0);
				}
			}
		}
	}

	/**
	 * Also marks the projection dirty so the next GL20 frame rebuilds the pixel projection.
	 */
	public final void enableOrtho() {
		orthoMode = true;
		projectionDirty = true;
	}

	public final void enableLighting() {
		lightingEnabled = true;
	}

	/**
	 * No dirty flag is needed, because the camera path rebuilds its projection every frame.
	 */
	public final void disableOrtho() {
		orthoMode = false;
	}

	public final Camera getCamera() {
		return camera;
	}

	/**
	 * Call after the screen size changes: rereads GameConfig and forces the GL20 ortho projection
	 * to be rebuilt.
	 */
	public final void resetViewport() {
		projectionDirty = true;
		viewportWidth = (int) GameConfig.screenWidth;
		viewportHeight = (int) GameConfig.screenHeight;
	}
}
