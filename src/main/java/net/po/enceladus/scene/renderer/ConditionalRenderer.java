/*
 * Draws a TextLabel according to its state. When the node has vertex data, it swaps in that
 * state's vertex buffer and tile handle. It then draws the optional TextureSprite registered for
 * the state, sets the text's color mode, and places and draws the label's text node. A label that
 * is not focusable is always drawn as state 3, whatever its own state, and states 1 and 4 are
 * drawn identically. drawFixed and drawShader differ only in state 0, where the shader path uses
 * firstChildMode when normalChild is set. Each instance holds its own sprites, set through the
 * four setters before drawing.
 */
package net.po.enceladus.scene.renderer;

import net.po.enceladus.render.Renderer;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.c.choice.TextLabel;

/**
 * Renderer encargado de proveer al objeto de un comportamiento dinamico, en
 * el cual segun su estado actual presentara diferentes efectos visuales.
 */
public final class ConditionalRenderer extends Renderer {

    /* Modos de coloreado del texto por default. */
    private Color2 zeroChildMode = Color2.GRAY;
    /**
     * activeMode goes to state 2, firstChildMode to states 1 and 4, fourthChildMode to state 3 and
     * zeroChildMode to state 0.
     */
    private Color2 activeMode = Color2.WHITE;
    private Color2 firstChildMode = Color2.WHITE;
    private Color2 fourthChildMode = Color2.DARK_GRAY;
    /* Objetos auxiliares para aumentar la versatilidad del objeto. */
    private TextureSprite normalChild = null;
    /**
     * All four sprites start null; a state without one gets only the vertex swap and the text.
     */
    private TextureSprite activeChild = null;
    private TextureSprite pressedChild = null;
    private TextureSprite disabledChild = null;

    /**
     * Constructor estandar.
     */
    public ConditionalRenderer() {
        // Public constructor, unlike the single-instance renderers, so each configured set of
        // sprites lives in its own instance.
        initialized = true;
    }

    /**
     * Define el objeto Sprite que usara el estado 3 del objeto.
     *
     * @param object
     */
    public final void setDisabledChild(TextureSprite object) {
        // Also the sprite for any non-focusable label, whatever its state.
        disabledChild = object;
    }

    @Override
    public final void drawFixed(Node nodeObject, RenderContext context) {
        // Throws ClassCastException for any node that is not a TextLabel.
        TextLabel labelWidget = (TextLabel) nodeObject;
        net.po.enceladus.scene.TextNode textWidget = labelWidget.getTextObject();
        boolean isEnabled = labelWidget.isFocusable();
        byte state = labelWidget.getState();
        /* Un widget no enfocable se dibuja con el estado 3. */
        byte currentState = isEnabled ? state : 3;

        // A state outside 0 to 4 matches no case: nothing is swapped or drawn, and the text keeps
        // the color mode from its previous draw.
        switch (currentState) {
            case 0:

                // The swap writes through to the node, so it persists after this call and the
                // sprite draws this state's geometry; for example, state 2 uses normals with
                // fillTile.
                if (nodeObject.hasVertexData == true) {
                    nodeObject.vertexBuffer = labelWidget.vertices;
                    nodeObject.vertexHandle = labelWidget.normalTile;
                }

                if (normalChild != null) {
                    normalChild.drawFixed(nodeObject, context);
                }
                textWidget.setAlignment(zeroChildMode);
                break;

            case 1:
                if (nodeObject.hasVertexData == true) {
                    nodeObject.vertexBuffer = labelWidget.positions;
                    nodeObject.vertexHandle = labelWidget.positionTile;
                }

                if (activeChild != null) {
                    activeChild.drawFixed(nodeObject, context);
                }
                textWidget.setAlignment(firstChildMode);
                break;

            case 2:
                if (nodeObject.hasVertexData == true) {
                    nodeObject.vertexBuffer = labelWidget.normals;
                    nodeObject.vertexHandle = labelWidget.fillTile;
                }

                if (pressedChild != null) {
                    pressedChild.drawFixed(nodeObject, context);
                }
                textWidget.setAlignment(activeMode);
                break;

            case 3:
                if (nodeObject.hasVertexData == true) {
                    nodeObject.vertexBuffer = labelWidget.details;
                    nodeObject.vertexHandle = labelWidget.detailTile;
                }

                if (disabledChild != null) {
                    disabledChild.drawFixed(nodeObject, context);
                }
                textWidget.setAlignment(fourthChildMode);
                break;

            // State 4 reuses state 1's buffer, tile, sprite and color mode.
            case 4:

                if (nodeObject.hasVertexData == true) {
                    nodeObject.vertexBuffer = labelWidget.positions;
                    nodeObject.vertexHandle = labelWidget.positionTile;
                }

                if (activeChild != null) {
                    activeChild.drawFixed(nodeObject, context);
                }
                textWidget.setAlignment(firstChildMode);
                break;

        }

        /* Con el estilo 2 el texto se posiciona en el centro del widget. */
        if (textWidget.style == 2) {
            textWidget.posX = nodeObject.posX + nodeObject.width * 0.5f;
            textWidget.posY = nodeObject.posY + nodeObject.height * 0.5f;
        } else {
            textWidget.posX = nodeObject.posX;
            textWidget.posY = nodeObject.posY;
        }

        /* dibujar el texto contenido. */
        textWidget.bounds.drawFixed(textWidget, context);
    }

    /**
     * Define el objeto Sprite que usara el estado 1 del objeto.
     *
     * @param object
     */
    public final void setActiveChild(TextureSprite object) {
        // Drawn for states 1 and 4.
        activeChild = object;
    }

    @Override
    public final void drawShader(Node nodeObject, RenderContext context) {
        TextLabel labelWidget = (TextLabel) nodeObject;
        net.po.enceladus.scene.TextNode textWidget = labelWidget.getTextObject();
        boolean isEnabled = labelWidget.isFocusable();
        byte state = labelWidget.getState();
        /* Un widget no enfocable se dibuja con el estado 3. */
        byte currentState = isEnabled ? state : 3;

        // Mirrors drawFixed case by case, except for state 0 below.
        switch (currentState) {
            case 0:

                if (nodeObject.hasVertexData == true) {
                    nodeObject.vertexBuffer = labelWidget.vertices;
                    nodeObject.vertexHandle = labelWidget.normalTile;
                }

                // Differs from drawFixed: with a normal sprite the text takes firstChildMode, and
                // it takes zeroChildMode only when there is no sprite.
                if (normalChild != null) {
                    normalChild.drawShader(nodeObject, context);
                    textWidget.setAlignment(firstChildMode);
                } else {
                    textWidget.setAlignment(zeroChildMode);
                }

                break;

            case 1:
                if (nodeObject.hasVertexData == true) {
                    nodeObject.vertexBuffer = labelWidget.positions;
                    nodeObject.vertexHandle = labelWidget.positionTile;
                }

                if (activeChild != null) {
                    activeChild.drawShader(nodeObject, context);
                }
                textWidget.setAlignment(firstChildMode);
                break;

            case 2:
                if (nodeObject.hasVertexData == true) {
                    nodeObject.vertexBuffer = labelWidget.normals;
                    nodeObject.vertexHandle = labelWidget.fillTile;
                }

                if (pressedChild != null) {
                    pressedChild.drawShader(nodeObject, context);
                }
                textWidget.setAlignment(activeMode);
                break;

            case 3:
                if (nodeObject.hasVertexData == true) {
                    nodeObject.vertexBuffer = labelWidget.details;
                    nodeObject.vertexHandle = labelWidget.detailTile;
                }

                if (disabledChild != null) {
                    disabledChild.drawShader(nodeObject, context);
                }
                textWidget.setAlignment(fourthChildMode);
                break;

            case 4:

                if (nodeObject.hasVertexData == true) {
                    nodeObject.vertexBuffer = labelWidget.positions;
                    nodeObject.vertexHandle = labelWidget.positionTile;
                }

                if (activeChild != null) {
                    activeChild.drawShader(nodeObject, context);
                }
                textWidget.setAlignment(firstChildMode);
                break;

        }

        /* Con el estilo 2 el texto se posiciona en el centro del widget. */
        if (textWidget.style == 2) {
            textWidget.posX = nodeObject.posX + nodeObject.width * 0.5f;
            textWidget.posY = nodeObject.posY + nodeObject.height * 0.5f;
        } else {
            textWidget.posX = nodeObject.posX;
            textWidget.posY = nodeObject.posY;
        }

        /* dibujar el texto contenido. */
        textWidget.bounds.drawShader(textWidget, context);
    }

    /**
     * Define el objeto Sprite que usara el estado 0 del objeto.
     *
     * @param object
     */
    public final void setNormalChild(TextureSprite object) {
        // Drawn for state 0 of a focusable label; in drawShader, its presence also changes the
        // text color mode.
        normalChild = object;
    }

    /**
     * Define el objeto Sprite que usara el estado 2 del objeto.
     *
     * @param object
     */
    public final void setPressedChild(TextureSprite object) {
        // Drawn for state 2 only.
        pressedChild = object;
    }
}
