/*
 * Draws a choice widget in three steps: a flat-colored background quad when the widget is batched
 * and a context exists, then the caption, then the option labels whose own batched flag is set.
 * While chosen is true, only the first option is drawn. drawFixed uses GL10 fixed-function calls,
 * and drawShader uses the shared color shader through GL20 with centered coordinates. Both use
 * widthScale as the background alpha. The caption and options are drawn even when the background
 * is skipped.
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
import net.po.enceladus.scene.RenderContext;

/**
 * Renderer utilizado por los container widgets.
 */
public final class ParentRenderer extends Renderer {

  /**
   * Only instance; the constructor is private.
   */
  public static ParentRenderer instance = new ParentRenderer();

  /**
   * Transform for the background quad, rewritten on every drawShader call.
   */
  private Matrix4 quadShader = new Matrix4();
  /**
   * Default Ctr.
   */
  private ParentRenderer() {
    super();
    /* El nodo creado aqui no se conserva. */
    new net.po.enceladus.scene.TextNode("", 0, 0, (byte) 0);
    
    initialized = true;
  }

  @Override
  public final void drawFixed(Node nodeObject, RenderContext context) {
    net.po.enceladus.c.choice.ChoiceWidget optionWidget = (net.po.enceladus.c.choice.ChoiceWidget) nodeObject;
    net.po.enceladus.c.choice.TextLabel[] options = optionWidget.labels;
    net.po.enceladus.scene.TextNode tLabel = optionWidget.caption;
    // With 4 labels, chosen gives a count of 1 and otherwise 4. A chosen widget therefore needs at
    // least one label, or options[0] is out of bounds.
    int optionCount = (optionWidget.chosen == true) ? 1 : optionWidget.labels.length;
    float alpha = optionWidget.widthScale;
    float xPos = nodeObject.posX;
    float yPos = nodeObject.posY;
    Color2 color = nodeObject.color;

    if (optionWidget == null) {
      return;
    }
    
    if (context != null && optionWidget.batched == true) {

      /* Obtain the gl pointer*/
      GL10 gl = context.gl10;

      // Converts top-down posY to bottom-up GL y: screenHeight 480 and posY 60 give 420. The
      // anchor sits half a height below that and half a width right of posX.
      int yCord = (int) (GameConfig.screenHeight - yPos);
      gl.glMatrixMode(GL10.GL_MODELVIEW);
      gl.glLoadIdentity();
      gl.glTranslatef(xPos + optionWidget.width * 0.5f, yCord - optionWidget.height * 0.5f, 0.0f);
      gl.glScalef(optionWidget.width, optionWidget.height, 1.0f);

      if (nodeObject.additiveBlend) {
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
      } else {
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
      }

      /* Configure the alpha test. */
      gl.glAlphaFunc(GL10.GL_GREATER, 0.0f);

      /* Set the color. */
      if (color != null) {
        // The color supplies RGB; alpha always comes from widthScale.
        gl.glColor4f(color.getRed(), color.getGreen(), color.getBlue(), alpha);
      } else {
        gl.glColor4f(1.0f, 1.0f, 1.0f, optionWidget.widthScale);
      }

      gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glFrontFace(GL10.GL_CCW);
      // Shared ChoiceWidget quad: six byte indices, two triangles.
      gl.glVertexPointer(3, GL10.GL_FLOAT, 0, net.po.enceladus.c.choice.ChoiceWidget.vertexBuffer2);
      gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_BYTE,
          net.po.enceladus.c.choice.ChoiceWidget.indexBuffer);
      gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glDisable(GL10.GL_TEXTURE_2D);

    }


    /* Draw the caption. */
    tLabel.bounds.drawFixed(tLabel,  context);
    

    /* Draw each of the present individual options. */
    for (int i = 0; i < optionCount; i++) {
      /* Render the options. */
      if (options[i].batched==true){
      // An option with batched false is skipped even within the counted range.
      options[i].bounds.drawFixed(options[i], context);
      }
    }

  }
  
  @Override
  public final void drawShader(Node nodeObject, RenderContext context) {
    net.po.enceladus.c.choice.ChoiceWidget optionWidget = (net.po.enceladus.c.choice.ChoiceWidget) nodeObject;
    net.po.enceladus.c.choice.TextLabel[] options = optionWidget.labels;
    net.po.enceladus.scene.TextNode tLabel = optionWidget.caption;
    int optionCount = (optionWidget.chosen == true) ? 1 : optionWidget.labels.length;
    float alpha = optionWidget.widthScale;
    // screenWidth 800, posX 100 and width 200 give xPos = 100 - 400 + 100 = -200, the midpoint
    // relative to the screen center.
    float xPos = nodeObject.posX - GameConfig.screenWidth * 0.5f;
    xPos += optionWidget.width * 0.5f;
    float yPos = nodeObject.posY + GameConfig.screenHeight * 0.5f;    
    Color2 color = nodeObject.color;

    if (optionWidget == null) {
      return;
    }
    
    // Like drawFixed, this skips the background when batched is false.
    if (context != null && optionWidget.batched == true) {

      /* Obtain the gl pointer*/
      AndroidGL20 gl = context.gl20;

      /* Predefinir matrices y viewpoints */
      int yCord = (int) (GameConfig.screenHeight - yPos);
      
      // yCord is screenHeight / 2 - posY, so 480 and posY 60 give 180; the frame sits half a
      // height below it.
      quadShader.setScaledFrame(xPos, yCord - optionWidget.height * 0.5f, optionWidget.width, optionWidget.height, context.projection.values);
      
      if (nodeObject.additiveBlend) {
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
      } else {
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
      }

      ShaderProgram pss = net.po.enceladus.core.shaders.ShaderManager.colorShader;
      gl.glUseProgram(pss.programId);
      
      if (GameConfig.useGL20) {
        // The VBO path binds, sets the pointer at offset 0, then unbinds; the attribute keeps the
        // VBO that was bound at glVertexAttribPointer time.
        gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, net.po.enceladus.render.TextureSprite.fontVertexVbo.index);
        gl.glVertexAttribPointer(pss.positionSlot, 3, GL20.GL_FLOAT, false, 0, 0);
        gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
      } else {
        gl.glVertexAttribPointer(pss.positionSlot, 3, GL20.GL_FLOAT, false, 0, net.po.enceladus.render.TextureSprite.quadVertexBuffer);
      }
      
      gl.glEnableVertexAttribArray(pss.positionSlot);

      gl.glUniformMatrix4fv(pss.transformUniform, 1, false, quadShader.getBuffer());

      if (nodeObject.color != null) {
        // samplerUnits[0] is the color uniform for this shader.
        gl.glUniform4f(pss.samplerUnits[0], color.red, color.green, color.blue, alpha);
      } else {
        gl.glUniform4f(pss.samplerUnits[0], 1f, 1f, 1f, alpha);
      }

      gl.glDrawArrays(GL20.GL_TRIANGLES, 0, 6);
    }


    /* Draw the caption. */
    tLabel.bounds.drawShader(tLabel,context);
    

    /* Draw each of the present individual options. */
    for (int i = 0; i < optionCount; i++) {
      /* Render the options. */
      if (options[i].batched==true){
      options[i].bounds.drawShader(options[i], context);
      }
    }

  }

}
