/*
 * Draws an option selector as its current option's text, flanked by a left and a right label. One
 * helper TextNode, owned by the shared instance, is reused for every selector. Each draw rewrites
 * its font, position, text and size, and its color mode for states 0 to 4, before drawing it. The
 * side labels are repositioned, resized and recolored on each call, overwriting whatever values
 * the caller gave them. drawFixed and drawShader compute the same layout and differ only in which
 * draw method they call.
 */
package net.po.enceladus.scene.renderer;

import net.po.enceladus.render.Renderer;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.c.choice.TextLabel;
import net.po.enceladus.render2.FontLoader;

/**
 * Dibuja el cuerpo completo de un widget tipo lista de opciones,
 * con el que el usuario podra visualizar y seleccionar un elemento de todos los disponibles.
 */
public final class SliderRenderer extends Renderer {

  /**
   * Only instance; the constructor is private.
   */
  public static SliderRenderer instance = new SliderRenderer();

  /* Modos de coloreado del texto por default. */
  public Color2 leftMode = Color2.GRAY;
  /**
   * Public so callers can retint: leftMode is used for state 0, centerMode for states 1 and 4,
   * rightMode for state 2 and fillMode for state 3.
   */
  public Color2 rightMode = Color2.WHITE;
  public Color2 centerMode = Color2.WHITE;
  public Color2 fillMode = Color2.DARK_GRAY;

  /* Objetos auxiliares utilizados en el renderizado. */
  private net.po.enceladus.scene.TextNode helperElement;

  /**
   * Default Ctr.
   */
  private SliderRenderer() {
    super();
    /* Crear los elementos utilizados por el renderer. */
    helperElement  = new net.po.enceladus.scene.TextNode("", 0, 0, (byte) 0);

    initialized = true;
  }

  @Override
  public final void drawFixed(Node nodeObject, RenderContext context) {
    net.po.enceladus.c.choice.OptionSelector textWidget = (net.po.enceladus.c.choice.OptionSelector) nodeObject;
    byte currentState = textWidget.getState();
    TextLabel left = textWidget.leftLabel;      
    TextLabel right = textWidget.rightLabel;       
    // itemWidth is the room reserved for each side label, and the text starts 5 units after it:
    // posX 20 and itemWidth 40 give x 65.
    float backOffset = textWidget.itemWidth;
    FontLoader usedFont = textWidget.style;

    /* Asignar la fuente del widget. */
    helperElement.font = usedFont;

    /* Posicionamiento del objeto. */
    helperElement.posX = nodeObject.posX + backOffset + 5.0f;
    helperElement.posY = nodeObject.posY;
    helperElement.setText(textWidget.currentLabel());
    
    // A spacing of 0 means automatic size, so height 30 gives a font size of 24; any other spacing
    // is used directly.
    float fontSize = (textWidget.spacing == 0.0f) ? nodeObject.height * 0.8f : textWidget.spacing;
    // boxWidth is the larger of spacing and height; with spacing 0 and height 30 it is 30.
    float boxWidth = (textWidget.spacing > nodeObject.height) ? textWidget.spacing
        : nodeObject.height;
    helperElement.setFontSize(fontSize);
    
    /* Cargar el modo de coloreado. */
    switch (currentState) {
      // A state outside 0 to 4 leaves the helper with the previous draw's color mode.
      case 0:
        helperElement.setAlignment(leftMode);
        break;

      case 1:
        helperElement.setAlignment(centerMode);
        break;

      case 2:
        helperElement.setAlignment(rightMode);
        break;

      case 3:
        helperElement.setAlignment(fillMode);
        break;

      case 4:
        helperElement.setAlignment(centerMode);
        break;
    }

    /* dibujar el texto contenido en el label. */
    helperElement.bounds.drawFixed(helperElement, context);
    
    /* Posicionar las etiquetas laterales. */
    if (left != null) {
      left.posX = nodeObject.posX;
      // Side labels are inset 10% of boxWidth from the top and take 80% of it: with boxWidth 30,
      // they sit 3 below posY and are 24 high.
      left.posY = nodeObject.posY + boxWidth * 0.1f;
      left.width = backOffset;
      left.height = boxWidth * 0.8f;

      // State 2 grays both side labels; every other state resets them to white.
      if (currentState == 2) {
        left.color = Color2.GRAY;
      } else {
        left.color = Color2.WHITE;
      }

      left.bounds.drawFixed(left, context);
    }

    if (right != null) {
      // Flush with the right edge: posX 20, width 300 and itemWidth 40 give 280.
      right.posX = nodeObject.posX + nodeObject.width - backOffset;
      right.posY = nodeObject.posY + boxWidth * 0.1f;
      right.width = backOffset;
      right.height = boxWidth * 0.8f;

      if (currentState == 2) {
        right.color = Color2.GRAY;
      } else {
        right.color = Color2.WHITE;
      }

      right.bounds.drawFixed(right, context);
    }
  }

  @Override
  public final void drawShader(Node nodeObject, RenderContext context) {
    // Same layout as drawFixed; only the draw calls differ.
    net.po.enceladus.c.choice.OptionSelector textWidget = (net.po.enceladus.c.choice.OptionSelector) nodeObject;
    byte currentState = textWidget.getState();
    TextLabel left = textWidget.leftLabel;      
    TextLabel right = textWidget.rightLabel;       
    float backOffset = textWidget.itemWidth;
    FontLoader usedFont = textWidget.style;

    /* Asignar la fuente del widget. */
    helperElement.font = usedFont;

    /* Posicionamiento del objeto. */
    helperElement.posX = nodeObject.posX + backOffset + 5.0f;
    helperElement.posY = nodeObject.posY;
    helperElement.setText(textWidget.currentLabel());
    
    float fontSize = (textWidget.spacing == 0.0f) ? nodeObject.height * 0.8f : textWidget.spacing;
    float boxWidth = (textWidget.spacing > nodeObject.height) ? textWidget.spacing
        : nodeObject.height;
    helperElement.setFontSize(fontSize);
    
    /* Cargar el modo de coloreado. */
    switch (currentState) {
      case 0:
        helperElement.setAlignment(leftMode);
        break;

      case 1:
        helperElement.setAlignment(centerMode);
        break;

      case 2:
        helperElement.setAlignment(rightMode);
        break;

      case 3:
        helperElement.setAlignment(fillMode);
        break;

      case 4:
        helperElement.setAlignment(centerMode);
        break;
    }

    /* dibujar el texto contenido en el label. */
    helperElement.bounds.drawShader(helperElement, context);
    
    /* Posicionar las etiquetas laterales. */
    if (left != null) {
      left.posX = nodeObject.posX;
      left.posY = nodeObject.posY + boxWidth * 0.1f;
      left.width = backOffset;
      left.height = boxWidth * 0.8f;

      if (currentState == 2) {
        left.color = Color2.GRAY;
      } else {
        left.color = Color2.WHITE;
      }

      left.bounds.drawShader(left, context);
    }

    if (right != null) {
      right.posX = nodeObject.posX + nodeObject.width - backOffset;
      right.posY = nodeObject.posY + boxWidth * 0.1f;
      right.width = backOffset;
      right.height = boxWidth * 0.8f;

      if (currentState == 2) {
        right.color = Color2.GRAY;
      } else {
        right.color = Color2.WHITE;
      }

      right.bounds.drawShader(right, context);
    }
  }
}
