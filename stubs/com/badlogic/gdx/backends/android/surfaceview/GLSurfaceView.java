/*
 * Stand-in for libgdx's com.badlogic.gdx.backends.android.surfaceview.GLSurfaceView, the GL surface
 * with its render thread. Once the view is attached and sized, the thread calls the renderer's
 * onSurfaceCreated and onSurfaceChanged, then onDrawFrame about every 16 ms; onPause stops it and
 * onResume starts it again (a new surface, as after a lost context). The GL10 it hands the renderer
 * is a do-nothing stand-in answering 0, false, null, and "" for strings.
 */
package com.badlogic.gdx.backends.android.surfaceview;

import android.content.Context;
import android.view.SurfaceView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Unlike libgdx's view, this one creates no EGL context or surface. The renderer draws through a
 * GL10 proxy whose calls change nothing, so only the order and timing of the renderer callbacks
 * imitate the real view.
 */
public class GLSurfaceView extends SurfaceView {
	private final Object lock = new Object();
	private android.opengl.GLSurfaceView.Renderer renderer;
	private RenderThread renderThread;
	private boolean attached;
	private int surfaceWidth;
	private int surfaceHeight;

	public GLSurfaceView(Context context) {
		super(context);
	}

	public void setRenderer(android.opengl.GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
		startRenderThread();
	}

	public void onPause() {
		RenderThread thread;
		synchronized (lock) {
			thread = renderThread;
			renderThread = null;
			if (thread != null) {
				thread.running = false;
			}
			lock.notifyAll();
		}
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public void onResume() {
		startRenderThread();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		synchronized (lock) {
			attached = true;
			lock.notifyAll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		synchronized (lock) {
			attached = false;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		synchronized (lock) {
			surfaceWidth = w;
			surfaceHeight = h;
			lock.notifyAll();
		}
	}

	private void startRenderThread() {
		synchronized (lock) {
			if (renderer != null && renderThread == null) {
				renderThread = new RenderThread();
				renderThread.start();
			}
		}
	}

	/** The GL10 handed to the renderer: every call does nothing. */
	private static GL10 createGL10() {
		InvocationHandler handler = new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				Class<?> type = method.getReturnType();
				if (method.getName().equals("equals") && args != null && args.length == 1) {
					return proxy == args[0];
				} else if (method.getName().equals("hashCode") && args == null) {
					return System.identityHashCode(proxy);
				} else if (type == String.class) {
					return "";
				} else if (type == boolean.class) {
					return false;
				} else if (type == int.class) {
					return 0;
				} else if (type == long.class) {
					return 0L;
				} else if (type == float.class) {
					return 0f;
				} else if (type == double.class) {
					return 0d;
				} else if (type == short.class) {
					return (short) 0;
				} else if (type == byte.class) {
					return (byte) 0;
				} else if (type == char.class) {
					return (char) 0;
				}
				return null;
			}
		};
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, handler);
	}

	private final class RenderThread extends Thread {
		volatile boolean running = true;

		RenderThread() {
			super("GLThread");
			setDaemon(true);
		}

		@Override
		public void run() {
			GL10 gl = createGL10();
			int width = 0;
			int height = 0;
			boolean created = false;
			while (running) {
				int w;
				int h;
				synchronized (lock) {
					while (running && !(attached && surfaceWidth > 0 && surfaceHeight > 0)) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					if (!running) {
						return;
					}
					w = surfaceWidth;
					h = surfaceHeight;
				}
				if (!created) {
					// onSurfaceCreated gets a null EGLConfig here, whereas the real view passes
					// the config it chose.
					renderer.onSurfaceCreated(gl, null);
					created = true;
				}
				if (w != width || h != height) {
					width = w;
					height = h;
					renderer.onSurfaceChanged(gl, width, height);
				}
				renderer.onDrawFrame(gl);
				try {
					Thread.sleep(16);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
