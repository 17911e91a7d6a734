/*
 * Draws a soft keyboard node in one pass: a flat-colored background quad, the title, message, hint
 * and candidate labels, a blinking input field, and every option label whose batched flag is set.
 * drawFixed issues GL10 fixed-function calls, while drawShader uses the shared color shader
 * through GL20. Both compute the same layout and hand each label to the renderer held in its
 * bounds field. The single shared instance keeps one frame counter that both methods advance, so
 * the blink timing counts calls across every keyboard drawn through it.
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
 * Renderer del teclado virtual: fondo, etiquetas, campo de entrada
 * intermitente y teclas visibles.
 */
public final class CompositeRenderer extends Renderer {
  
  /**
   * Only instance, as the constructor is private.
   */
  public static CompositeRenderer instance = new CompositeRenderer();

  /**
   * Constructor estandar.
   */
  private CompositeRenderer() {
    super();
    initialized = true;
  }
  
  private Matrix4 quadShader = new Matrix4();
  
  /**
   * Blink state: one cycle lasts period + phase = 30 calls, the first 23 with the input field
   * centered and the remaining 7 without.
   */
  private int frameCounter =0;
  private int period = 23;
  private int phase =7;

  @Override
  public final void drawFixed(Node entity, RenderContext context) {
    net.po.enceladus.c.choice.SoftKeyboard keyboard = (net.po.enceladus.c.choice.SoftKeyboard) entity;
    net.po.enceladus.c.choice.TextLabel[] options = keyboard.labels;
    net.po.enceladus.scene.TextNode tLabel = keyboard.titleLabel;
    net.po.enceladus.scene.TextNode iLabel = keyboard.inputField;
    int optionCount = keyboard.labels.length;
    // widthScale doubles as the alpha of the background color.
    float alpha = keyboard.widthScale;
    float xPos = entity.posX;
    float yPos = entity.posY;
    Color2 color = entity.color;

    if (keyboard == null) {
      return;
    }
    
    if (context != null && keyboard.batched == true) {

      /* Obtain the gl pointer*/
      GL10 gl = context.gl10;

      // Flips the top-down posY into GL's bottom-up y: screenHeight 480 and posY 100 give 380. The
      // translate then puts the quad's anchor half a width right of posX and half a height below
      // that y, and the scale stretches the shared quad to width by height.
      int yCord = (int) (GameConfig.screenHeight - yPos );
      gl.glMatrixMode(GL10.GL_MODELVIEW);
      gl.glLoadIdentity();
      gl.glTranslatef(xPos + keyboard.width * 0.5f, yCord - keyboard.height * 0.5f, 0.0f);
      gl.glScalef(keyboard.width, keyboard.height, 1.0f);

      if (entity.additiveBlend) {
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
      } else {
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
      }

      /* Configure the alpha test. */
      gl.glAlphaFunc(GL10.GL_GREATER, 0.0f);

      /* Set the color. */
      if (color != null) {
        // RGB comes from the node's color, but alpha always comes from widthScale.
        gl.glColor4f(color.getRed(), color.getGreen(), color.getBlue(), alpha);
      } else {
        gl.glColor4f(1.0f, 1.0f, 1.0f, keyboard.widthScale);
      }

      gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glFrontFace(GL10.GL_CCW);
      gl.glVertexPointer(3, GL10.GL_FLOAT, 0, net.po.enceladus.c.choice.ChoiceWidget.vertexBuffer2);
      // Six byte indices from the shared ChoiceWidget buffers, forming two triangles.
      gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_BYTE,
          net.po.enceladus.c.choice.ChoiceWidget.indexBuffer);
      gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glDisable(GL10.GL_TEXTURE_2D);

    }

    /* Draw the labels. */
    tLabel.bounds.drawFixed(tLabel, context);
    // These labels, and the title above, are drawn even when the background block was skipped for
    // a null context or an unbatched keyboard.
    keyboard.messageLabel.bounds.drawFixed(keyboard.messageLabel, context);
    keyboard.hintLabel.bounds.drawFixed(keyboard.hintLabel, context);
    keyboard.candidateLabel.bounds.drawFixed(keyboard.candidateLabel, context);
    
    /* Render a blinking tag. */
    frameCounter++;
    int magicNumber = phase + period;
    // Example: frameCounter 50 gives 50 % 30 = 20, below 23, so centered is true; 55 gives 25, so
    // it is false.
    int value = frameCounter % magicNumber;

    /* Set the modulation. */
    iLabel.centered = (value < period);

    iLabel.bounds.drawFixed(iLabel, context);

    /* Draw each of the present individual options. */
    for (int i = 0; i < optionCount; i++) {

      /* Search for a valid object. */
      net.po.enceladus.c.choice.TextLabel label = options[i];
      // Options with batched false are skipped; the rest draw in array order.
      if (label.batched == false) {
        continue;
      }     
      /* Render the options. */  
      label.bounds.drawFixed(label, context);
    }

  }

  @Override
  public final void drawShader(Node entity, RenderContext context) {
    net.po.enceladus.c.choice.SoftKeyboard keyboard = (net.po.enceladus.c.choice.SoftKeyboard) entity;
    net.po.enceladus.c.choice.TextLabel[] options = keyboard.labels;
    net.po.enceladus.scene.TextNode tLabel = keyboard.titleLabel;
    net.po.enceladus.scene.TextNode iLabel = keyboard.inputField;
    int optionCount = keyboard.labels.length;
    float alpha = keyboard.widthScale;
    // The shader path works in screen-centered coordinates: screenWidth 800, posX 100 and width
    // 200 give xPos = 100 - 400 + 100 = -200, the quad's horizontal midpoint relative to the
    // screen center.
    float xPos = entity.posX - GameConfig.screenWidth * 0.5f;
    xPos += keyboard.width * 0.5f;
    float yPos = entity.posY + GameConfig.screenHeight * 0.5f;
    Color2 color = entity.color;

    if (keyboard == null) {
      return;
    }
    
    // Unlike drawFixed, the background is drawn whenever a context exists, without checking
    // batched.
    if (context != null ) {

      /* Obtain the gl pointer*/
      AndroidGL20 gl = context.gl20;

      // With yPos = posY + screenHeight / 2, yCord comes to screenHeight / 2 - posY: 480 and posY
      // 100 give 140. The frame is set half a height below that.
      int yCord = (int) (GameConfig.screenHeight - yPos );
      
      quadShader.setScaledFrame(xPos, yCord - keyboard.height * 0.5f, keyboard.width, keyboard.height, context.projection.values);
      
      if (entity.additiveBlend) {
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
      } else {
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
      }

      ShaderProgram pss = net.po.enceladus.core.shaders.ShaderManager.colorShader;
      gl.glUseProgram(pss.programId);
      
      if (GameConfig.useGL20) {
        // Positions come from the font VBO at offset 0. Unbinding right after is fine because the
        // attribute pointer keeps the buffer that was bound when it was set.
        gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, net.po.enceladus.render.TextureSprite.fontVertexVbo.index);
        gl.glVertexAttribPointer(pss.positionSlot, 3, GL20.GL_FLOAT, false, 0, 0);
        gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
      } else {
        gl.glVertexAttribPointer(pss.positionSlot, 3, GL20.GL_FLOAT, false, 0, net.po.enceladus.render.TextureSprite.quadVertexBuffer);
      }
      
      gl.glEnableVertexAttribArray(pss.positionSlot);

      gl.glUniformMatrix4fv(pss.transformUniform, 1, false, quadShader.getBuffer());

      if (entity.color != null) {
        // samplerUnits[0] is the uniform location that receives the RGBA color for this shader.
        gl.glUniform4f(pss.samplerUnits[0], color.red, color.green, color.blue, alpha);
      } else {
        gl.glUniform4f(pss.samplerUnits[0], 1f, 1f, 1f, alpha);
      }

      // Six non-indexed vertices, two triangles.
      gl.glDrawArrays(GL20.GL_TRIANGLES, 0, 6);
    }

    /* Draw the labels. */
    tLabel.bounds.drawShader(tLabel,context);
    keyboard.messageLabel.bounds.drawShader(keyboard.messageLabel,context);
    keyboard.hintLabel.bounds.drawShader(keyboard.hintLabel, context);
    keyboard.candidateLabel.bounds.drawShader(keyboard.candidateLabel, context);
    
    /* Render a blinking tag. */
    frameCounter++;
    int magicNumber = phase + period;
    int value = frameCounter % magicNumber;

    /* Set the modulation. */
    iLabel.centered = (value < period);

    iLabel.bounds.drawShader(iLabel, context);

    /* Draw each of the present individual options. */
    for (int i = 0; i < optionCount; i++) {

      /* Search for a valid object. */
      net.po.enceladus.c.choice.TextLabel label = options[i];
      if (label.batched == false) {
        continue;
      }     
      /* Render the options. */  
      label.bounds.drawShader(label, context);
    }

  }

}
