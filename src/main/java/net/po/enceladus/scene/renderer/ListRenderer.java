/*
 * Draws a Screen by handing each child widget whose batched flag is set to the renderer in its
 * bounds field, in list order. The screen draws nothing of its own.
 */
package net.po.enceladus.scene.renderer;

import java.util.ArrayList;

import net.po.enceladus.render.Renderer;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.RenderContext;

/**
 * Renderer que dibuja los widgets visibles de una pantalla.
 */
public final class ListRenderer extends Renderer {

  /**
   * Only instance; the constructor is private.
   */
  public static ListRenderer instance = new ListRenderer();

  /**
   * Default Ctr.
   */
  private ListRenderer() {
    super();
    initialized = true;
  }

  @Override
  public final void drawFixed(Node nodeObject, RenderContext context) {
    net.po.enceladus.c.choice.Screen window = (net.po.enceladus.c.choice.Screen) nodeObject;
    
    ArrayList<net.po.enceladus.c.choice.Widget> slots = window.children;

    for (net.po.enceladus.c.choice.Widget object : slots) {
        // Because this is a for-each loop, changing children during a draw throws
        // ConcurrentModificationException.
        if (object.batched==true){
        object.bounds.drawFixed(object, context);
        }
      }
   
  }

  @Override
  public final void drawShader(Node nodeObject, RenderContext context) {
    net.po.enceladus.c.choice.Screen window = (net.po.enceladus.c.choice.Screen) nodeObject;
    
    ArrayList<net.po.enceladus.c.choice.Widget> slots = window.children;

    for (net.po.enceladus.c.choice.Widget object : slots) {
        // Same walk as drawFixed, using the shader draw.
        if (object.batched==true){
        object.bounds.drawShader(object, context);
        }
      }
   
  }

}
