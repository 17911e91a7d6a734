/*
 * Draws an image node as one untextured quad, filled with its color and using widthScale as alpha.
 * drawFixed does this with GL10 fixed-function calls and drawShader with the shared color shader.
 * Both methods return before any GL call when width or height is zero, and draw nothing without a
 * context. The single shared instance reuses one matrix for every shader draw.
 */
package net.po.enceladus.scene.renderer;

import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.graphics.GL20;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.shaders.Matrix4;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.render.Renderer;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.Quad;
import net.po.enceladus.scene.RenderContext;

/**
 * Renderer especializado en dibujar una simple imagen.
 */
public final class ImageRenderer extends Renderer {

    /**
     * Only instance; the constructor is private.
     */
    public static ImageRenderer instance = new ImageRenderer();

    private Matrix4 matrix = new Matrix4();

    private ImageRenderer() {
        initialized = true;
    }

    @Override
    public final void drawFixed(Node nodeObject, RenderContext context) {
        // Throws ClassCastException if the node is not a c.choice.Quad.
        net.po.enceladus.c.choice.Quad imageWidget = (net.po.enceladus.c.choice.Quad) nodeObject;
        // Zero width or height ends the call before any GL state changes; negative sizes still go
        // on.
        if (imageWidget.width == 0 || imageWidget.height == 0) {
            return;
        }

        // Alpha comes from widthScale, not from the color.
        float alpha = imageWidget.widthScale;
        float xPos = nodeObject.posX;
        float yPos = nodeObject.posY;
        Color2 color = nodeObject.color;

        if (imageWidget ==null){
            return;
        }

        if (context != null) {
            GL10 gl = context.gl10;

            // posY counts from the top: screenHeight 480 and posY 100 give 380. The translate puts
            // the anchor half a width right of posX and half a height below that y.
            int yValue = (int) (GameConfig.screenHeight - yPos);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();
            gl.glTranslatef(xPos + imageWidget.width * 0.5f, yValue - imageWidget.height * 0.5f, 0.0f);
            gl.glScalef(imageWidget.width, imageWidget.height, 1.0f);

            // additiveBlend switches to additive blending; otherwise normal alpha blending is
            // used.
            if (nodeObject.additiveBlend) {
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
            } else {
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            }
            /* Configure the alpha test. */

            gl.glAlphaFunc(GL10.GL_GREATER, 0.0f);
            /* Set the color. */
            if (color != null) {
                gl.glColor4f(color.getRed(), color.getGreen(), color.getBlue(), alpha);
            } else {
                // With no color the quad is white, with widthScale as its alpha.
                gl.glColor4f(1.0f, 1.0f, 1.0f, alpha);
            }
            /* Draw the quad. */
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glFrontFace(GL10.GL_CCW);
            // Shared static quad vertices and six byte indices from Quad.
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, Quad.vertexBuffer5);
            gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_BYTE,
                    Quad.indexBuffer);
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisable(GL10.GL_TEXTURE_2D);
        }
    }

    @Override
    public final void drawShader(Node nodeObject, RenderContext context) {

        net.po.enceladus.c.choice.Quad imageWidget = (net.po.enceladus.c.choice.Quad) nodeObject;
        if (imageWidget.width == 0 || imageWidget.height == 0) {
            return;
        }
        float alpha = imageWidget.widthScale;
        // Centered coordinates: screenWidth 800, posX 0 and width 100 give xPos = -400 + 50 =
        // -350.
        float xPos = nodeObject.posX - GameConfig.screenWidth * 0.5f;
        xPos += imageWidget.width * 0.5f;
        float yPos = nodeObject.posY + GameConfig.screenHeight * 0.5f;
        Color2 color = nodeObject.color;

        if (context != null) {
            AndroidGL20 gl = context.gl20;
            // Predefinir matrices y viewpoints
            int yValue = (int) (GameConfig.screenHeight - yPos);
            // yValue works out to screenHeight / 2 - posY; the frame sits half a height below it
            // and is combined with the context's projection.
            matrix.setScaledFrame(
                    xPos, yValue - imageWidget.height * 0.5f,
                    imageWidget.width, imageWidget.height, context.projection.values);

            if (nodeObject.additiveBlend) {
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
            } else {
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            }

            /* Asignar el programa y sus parametros. */
            ShaderProgram pss = net.po.enceladus.core.shaders.ShaderManager.colorShader;
            gl.glUseProgram(pss.programId);

            // With useGL20, positions come from the font VBO at offset 0; otherwise they come from
            // a client-side buffer. Unbinding afterwards leaves the attribute pointing at the VBO.
            if (GameConfig.useGL20) {
                gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, net.po.enceladus.render.TextureSprite.fontVertexVbo.index);
                gl.glVertexAttribPointer(pss.positionSlot, 3, GL20.GL_FLOAT, false, 0, 0);
                gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
            } else {
                gl.glVertexAttribPointer(pss.positionSlot, 3, GL20.GL_FLOAT, false, 0, net.po.enceladus.render.TextureSprite.quadVertexBuffer);
            }

            gl.glEnableVertexAttribArray(pss.positionSlot);
            // The shader reads the transform that setScaledFrame built above.
            gl.glUniformMatrix4fv(pss.transformUniform, 1, false, matrix.getBuffer());

            /* Asigna el color del objeto en caso de que exista. */
            if (nodeObject.color != null) {
                gl.glUniform4f(pss.samplerUnits[0], color.red, color.green,
                        color.blue, alpha);
            } else {
                // nodeObject is imageWidget, so this equals alpha.
                gl.glUniform4f(pss.samplerUnits[0], 1f, 1f, 1f, nodeObject.widthScale);
            }

            // Six vertices, two triangles, no index buffer.
            gl.glDrawArrays(GL20.GL_TRIANGLES, 0, 6);
        }
    }

}
