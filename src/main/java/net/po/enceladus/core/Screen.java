/*
 * Base class for a screen that keeps an ordered list of Stage layers, draws them each frame and
 * routes input to them. render clears the frame with clearColor. After markDirty or pause has set
 * the dirty flag, render also reloads GL resources under the lock, and only then are stages
 * allowed to draw. Input dispatch offers each event to the stages from last to first. For touch
 * down, key down and key up, an overridable hook gets the event when no stage takes it. pause and
 * hide run the lifecycle hooks and clear ready, so stages are not drawn again until a later
 * reload.
 */
package net.po.enceladus.core;

import android.hardware.SensorEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGL20;

import java.net.InetAddress;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.audio.SoundManager;
import net.po.enceladus.core.transport.ServerConnection;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.c.choice.Stage;

public abstract class Screen {
   /**
    * Monitor held both by the resource reload in render and by the onCreate/onResume block in
    * pause, so those two never run at the same time.
    */
   private Object lock;
   /**
    * Set by markDirty and pause; render consumes it by reloading resources, then clears it.
    */
   private boolean dirty;
   /**
    * Stage entries in list order: index 0 is drawn first, and the last entry is offered input
    * first.
    */
   private ArrayList listeners;
   public Color2 clearColor;
   protected SceneManager game;
   /**
    * Gates stage drawing; it becomes true only after render has done a reload, and pause or hide
    * set it false again.
    */
   private boolean ready;
   /**
    * Makes pause call onCreate on its first run only.
    */
   private boolean created;

   public Screen(SceneManager game) {
      this.lock = new Object();
      this.dirty = false;
      this.listeners = new ArrayList();
      this.clearColor = Color2.BLACK;
      // allocated and immediately discarded
      new ArrayList();
      this.ready = false;
      this.created = false;
      this.game = game;
      SoundManager.getInstance();
   }

   /**
    * Inserts at the given position and shifts later stages up; as with ArrayList.add, an index
    * beyond the current size throws IndexOutOfBoundsException.
    */
   public final void addListener(int index, Stage stage) {
      this.listeners.add(index, stage);
   }

   public abstract void onShow();

   public void onSensor(SensorEvent event) {
   }

   public void onKey(KeyEvent event) {
   }

   public void onTouch(MotionEvent event) {
   }

   public void onText(String text) {
   }

   public final void render(RenderContext context) {
      GL10 gl10 = context.gl10;
      AndroidGL20 gl20 = context.gl20;
      // With neither GL interface present, the reload and clear are skipped and ready is left as
      // it was.
      if(gl10 != null || gl20 != null) {
         if(this.dirty) {
            synchronized(this.lock) {
               if(gl10 != null) {
                  ResourceCache.reloadGlResources(gl10);
               }

               // Vertex buffers are uploaded only when GameConfig enables the GL20 path, even if a
               // GL20 context exists.
               if(gl20 != null && GameConfig.useGL20) {
                  ResourceCache.uploadVertexBuffers(gl20);
               }
            }

            // Setting ready right after the reload lets the stages draw in this same frame.
            this.ready = true;
            this.dirty = false;
         }

         if(this.clearColor != null) {
            // clears the color and depth buffers
            if(gl20 != null) {
               gl20.glClearColor(this.clearColor.red, this.clearColor.green, this.clearColor.blue, 1.0F);
               gl20.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            }
            else {
               // Reached only with gl20 null, so the outer check guarantees gl10 is present here.
               gl10.glClearColor(this.clearColor.red, this.clearColor.green, this.clearColor.blue, 1.0F);
               gl10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            }
         }
      }

      int count = this.listeners.size();
      if(this.ready) {
         for(int i = 0; i < count; ++i) {
            ((Stage) this.listeners.get(i)).render(context);
         }
      }
   }

   public void onData(byte[] data) {
   }

   public void onDatagram(byte[] data, InetAddress address) {
   }

   public void onPacket(byte[] data, ServerConnection connection) {
   }

   protected abstract void onCreate();

   protected abstract void onPause();

   public abstract void onResume();

   public abstract void onDestroy();

   protected void onDispose() {
   }

   public void onKeyUnhandled(KeyEvent event) {
   }

   /**
    * The first stage, from the last one back, whose onTouchDrag returns true stops the walk;
    * otherwise onTouch gets the event. The result is always true.
    */
   public final boolean dispatchTouchDown(MotionEvent event) {
      for(int i = this.listeners.size() - 1; i >= 0; --i) {
         if(((Stage) this.listeners.get(i)).onTouchDrag(event)) {
            return true;
         }
      }

      this.onTouch(event);
      return true;
   }

   public final void dispatchKeyDown(KeyEvent event) {
      for(int i = this.listeners.size() - 1; i >= 0; --i) {
         if(((Stage) this.listeners.get(i)).onKeyDown(event)) {
            return;
         }
      }

      this.onKey(event);
   }

   /**
    * Stops at the first stage whose onTouchCancel returns true; there is no fallback hook, and the
    * result is always true.
    */
   public final boolean dispatchTouchUp(MotionEvent event) {
      for(int i = this.listeners.size() - 1; i >= 0; --i) {
         if(((Stage) this.listeners.get(i)).onTouchCancel(event)) {
            break;
         }
      }

      return true;
   }

   /**
    * Key releases that no stage takes go to onKeyUnhandled, not onKey.
    */
   public final void dispatchKeyUp(KeyEvent event) {
      for(int i = this.listeners.size() - 1; i >= 0; --i) {
         if(((Stage) this.listeners.get(i)).onKeyUp(event)) {
            return;
         }
      }

      this.onKeyUnhandled(event);
   }

   /**
    * Same pattern as dispatchTouchUp, but calls each stage's onTouchDown.
    */
   public final boolean dispatchTouchDragged(MotionEvent event) {
      for(int i = this.listeners.size() - 1; i >= 0; --i) {
         if(((Stage) this.listeners.get(i)).onTouchDown(event)) {
            break;
         }
      }

      return true;
   }

   public final boolean dispatchTouchMoved(MotionEvent event) {
      for(int i = this.listeners.size() - 1; i >= 0; --i) {
         if(((Stage) this.listeners.get(i)).onTouchUp(event)) {
            break;
         }
      }

      return true;
   }

   public void onDetach() {
   }

   /**
    * Calls the static Stage.warmUp once per registered stage; the stage itself is not passed.
    */
   public void flush() {
      for(Object listener : this.listeners) {
         Stage.warmUp();
      }
   }

   public final void markDirty() {
      this.dirty = true;
   }

   public final void update() {
      for(Stage stage : (ArrayList<Stage>) this.listeners) {
         stage.enabled = true;
         stage.batchVisible();
      }
   }

   /**
    * Clears focus on every stage and resets key state. Then, under the lock, it runs onCreate on
    * first use and onResume, and sets dirty so the next render reloads resources. onPause runs
    * after the lock is released, followed by a GC request.
    */
   protected final void pause() {
      for(int i = this.listeners.size() - 1; i >= 0; --i) {
         ((Stage) this.listeners.get(i)).resetFocus();
      }

      KeyState.resetKeys();
      this.ready = false;
      synchronized(this.lock) {
         if(!this.created) {
            this.onCreate();
            this.created = true;
         }

         this.onResume();
         this.dirty = true;
      }

      this.onPause();
      System.gc();
   }

   /**
    * dirty is left unchanged, so stages are drawn again only after markDirty or pause and a later
    * render.
    */
   protected final void hide() {
      this.ready = false;
      this.onDestroy();
      System.gc();
   }

   /**
    * Each stage's viewport is reset before the subclass hook runs.
    */
   public final void dispose() {
      for(Stage stage : (ArrayList<Stage>) this.listeners) {
         stage.resetViewport();
      }

      this.onDispose();
   }

   public final void refresh() {
      // walks the listeners without acting on them
      for(Object listener : this.listeners) {
      }
   }
}
