/*
 * Draws a Ticker node as a row of digit and colon glyphs from the font ResourceCache currently
 * holds, with a fixed-function GL10 path and a GL20 shader path. Both paths scale the font so its
 * line height matches the ticker's requested height and tint by the node color with widthScale as
 * alpha. Both run the same glyph loop: frameInterval characters, filled from the ticker's
 * startTime, lastTime and elapsed values. Each glyph is drawn as 12 vertices starting at its slot
 * times 12 in the font's buffers. The fixed path moves the modelview for every glyph, while the
 * shader path sets one frame matrix and passes each glyph's offset as a uniform.
 */
package net.po.enceladus.render;

import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.graphics.GL20;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.core.shaders.Matrix4;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.Ticker;
import net.po.enceladus.render2.FontLoader;

/**
 * A renderer that draws {@link Ticker} nodes to the OpenGL surface
 * </p>
 */
public final class TextRenderer extends Renderer {

    /**
     * The singleton instance
     */
    public final static TextRenderer instance;

    static {
        // Created once at class load; the private constructor keeps this the only instance.
        instance = new TextRenderer();
    }

    /**
     * Scratch matrix for drawShader, rebuilt on every call.
     */
    private Matrix4 matrix = new Matrix4();

    /**
     * Renderer constructor
     */
    private TextRenderer() {
        super();
        super.initialized = true;
    }

    @Override
    public final void drawFixed(final Node n, final RenderContext rc) {
        final Ticker ticker = (Ticker) n;
        final float a = n.widthScale;
        if (ticker == null) {
            return;
        }

        final float x = n.posX, y = n.posY;
        // The text takes its glyphs and metrics from whichever font ResourceCache holds at the
        // time of the call.
        final FontLoader font = ResourceCache.getCurrentObject();
        final float requestedHeight = ticker.getValue();
        final float realHeight = font.getLineHeight();
        float scale = 1;
        // A requested height of 0 keeps the font's own size; otherwise, for example, a request of
        // 32 against a 64-unit line height gives a scale of 0.5.
        if (requestedHeight != 0) {
            scale = requestedHeight / realHeight;
        }
        final Color2 color = n.color;

        if (rc == null) {
            return;
        }
        final GL10 gl = rc.gl10;

        // Flips top-down screen y into GL's bottom-up y; for example, screen height 800 and y 100
        // give 700.
        final int yturn = (int) (GameConfig.screenHeight - y);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        // Resetting the modelview places the text in absolute screen units rather than relative to
        // any earlier transform.
        gl.glLoadIdentity();
        gl.glTranslatef(x, yturn, 0);

        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        if (n.additiveBlend) {
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        } else {
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
        gl.glAlphaFunc(GL10.GL_GREATER, 0.0f);
        if (color != null) {
            gl.glColor4f(color.red, color.green, color.blue, a);
        } else {
            gl.glColor4f(1f, 1f, 1f, a);
        }
        //  bind the previously generated texture
        gl.glBindTexture(GL10.GL_TEXTURE_2D, font.texture.textureId);

        // Point to our buffers
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glFrontFace(GL10.GL_CCW);

        // Point to our vertex buffer
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, font.vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, font.uvBuffer);

        // The scale comes after the translation, so the per-glyph offsets applied in the loop are
        // scaled along with the glyphs.
        gl.glScalef(scale, scale, 1);

        final int count = ticker.frameInterval;
        long counter = ticker.startTime;

        // numberSlot and divisor pick out one decimal digit per step and are reset at the start of
        // each new value.
        int numberSlot = 10;

        int divisor = 1;

        float cursorPosition = 0;

        // Digits are laid out from right to left; slots 2 and 5 hold the ':' separators
        final int numberCharacterSlot = font.charToIndex[48];
        // 48 is the character code of '0'. The cursor starts count advances of that glyph to the
        // right, the right edge of the row, and moves left as glyphs are placed; for example,
        // count 8 with an advance of 10 starts at 80.
        cursorPosition += count * font.xAdvances[numberCharacterSlot];
        for (int i = 0; i < count; i++) {
            // Characters 0-1 come from startTime, 3-4 from lastTime and 6 onward from elapsed, so
            // startTime fills the rightmost positions.
            if (i == 3) {
                counter = ticker.lastTime;
                numberSlot = 10;
                divisor = 1;
            }
            if (i == 6) {
                counter = ticker.elapsed;
                numberSlot = 10;
                divisor = 1;
            }
            final int characterSlot;
            if (i == 2 || i == 5) {
                characterSlot = font.charToIndex[':'];
            } else {
                // The cast applies to counter before % and /. For example, counter 1234 gives 1234
                // % 10 / 1 = 4 at the first step and 1234 % 100 / 10 = 3 at the next.
                final int digitValue = (int) counter % numberSlot / divisor;
                characterSlot = font.charToIndex[48 + digitValue];
                numberSlot *= 10;
                divisor *= 10;

            }
            // The first glyph stays at the starting cursor, and each later one steps left by its
            // own advance; with advances of 10 the positions run 80, 70, 60.
            if (i != 0) {
                cursorPosition -= font.xAdvances[characterSlot];
            }

            final int offsetX = font.widths[characterSlot];
            final int offsetY = -font.heights[characterSlot];
            // The translation is undone after each draw, so every glyph offset is measured from
            // the same origin.
            gl.glTranslatef(offsetX + cursorPosition, offsetY + 0.0f, 0);
            // Each glyph occupies 12 vertices in the font buffers, starting at its slot times 12.
            gl.glDrawArrays(GL10.GL_TRIANGLES, characterSlot * 12, 12);
            gl.glTranslatef(-(offsetX + cursorPosition), -(offsetY + 0.0f), 0);
        }

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // Disable texture etc
        gl.glDisable(GL10.GL_TEXTURE_2D);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void drawShader(final Node n, final RenderContext rc) {
        final Ticker ticker = (Ticker) n;
        if (ticker == null) {
            return;
        }

        // Moves the origin to the screen centre; with a screen width of 480 and posX 100, x
        // becomes -140.
        final float x = n.posX - GameConfig.screenWidth * 0.5f;
        final float y = n.posY + GameConfig.screenHeight * 0.5f;
        final FontLoader font = ResourceCache.getCurrentObject();
        final float requestedHeight = ticker.getValue();
        final float realHeight = font.getLineHeight();
        float scale = 1;
        if (requestedHeight != 0) {
            scale = requestedHeight / realHeight;
        }

        if (rc == null) {
            return;
        }
        final AndroidGL20 gl = rc.gl20;

        // Because y already includes half the screen height, yturn works out to screenHeight/2 -
        // posY; for example, a height of 800 and posY 100 give 300.
        final int yturn = (int) (GameConfig.screenHeight - y);

        ShaderProgram shader = ShaderManager.fogShader;
        gl.glUseProgram(shader.programId);
        if (n.additiveBlend) {
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        } else {
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, font.texture.textureId);

        if (n.color != null) {
            gl.glUniform4f(shader.samplerUnits[0], n.color.red, n.color.green, n.color.blue, n.widthScale);
        } else {
            gl.glUniform4f(shader.samplerUnits[0], 1f, 1f, 1f, n.widthScale);
        }
        gl.glUniform1i(shader.textureSlot, 0);

        // With useGL20 the font's positions and UVs come from its buffer objects, otherwise from
        // its client-side buffers.
        if (GameConfig.useGL20) {
            gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, font.fontTexture.index);
            gl.glVertexAttribPointer(shader.positionSlot, 3, GL10.GL_FLOAT, false, 0, 0);
            gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, font.fontTextureT.index);
            gl.glVertexAttribPointer(shader.texCoordAttrib, 2, GL10.GL_FLOAT, false, 0, 0);
            gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
        } else {
            gl.glVertexAttribPointer(shader.positionSlot, 3, GL10.GL_FLOAT, false, 0, font.vertexBuffer);
            gl.glVertexAttribPointer(shader.texCoordAttrib, 2, GL10.GL_FLOAT, false, 0, font.uvBuffer);
        }

        gl.glEnableVertexAttribArray(shader.positionSlot);
        gl.glEnableVertexAttribArray(shader.texCoordAttrib);

        final int count = ticker.frameInterval;
        long counter = ticker.startTime;

        int numberSlot = 10;

        int divisor = 1;

        float cursorPosition = 0;

        // Position, scale and projection are uploaded once as the frame matrix, and glyph
        // positions are then passed separately.
        this.matrix.setScaledFrame(x, yturn, scale, scale, rc.projection.values);
        gl.glUniformMatrix4fv(shader.transformUniform, 1, false, this.matrix.getBuffer());

        // Digits are laid out from right to left; slots 2 and 5 hold the ':' separators
        final int numberCharacterSlot = font.charToIndex['0'];
        cursorPosition += count * font.xAdvances[numberCharacterSlot];
        for (int i = 0; i < count; i++) {
            if (i == 3) {
                counter = ticker.lastTime;
                numberSlot = 10;
                divisor = 1;
            }
            if (i == 6) {
                counter = ticker.elapsed;
                numberSlot = 10;
                divisor = 1;
            }
            final int characterSlot;
            if (i == 2 || i == 5) {
                characterSlot = font.charToIndex[':'];
            } else {
                final int digitValue = (int) counter % numberSlot / divisor;
                characterSlot = font.charToIndex[48 + digitValue];
                numberSlot *= 10;
                divisor *= 10;

            }
            if (i != 0) {
                cursorPosition -= font.xAdvances[characterSlot];
            }

            final int offsetX = font.widths[characterSlot];
            final int offsetY = -font.heights[characterSlot];

            // Each glyph's offset goes through matrixLocations[0] instead of moving the matrix, so
            // nothing has to be undone after the draw.
            gl.glUniform2f(shader.matrixLocations[0], offsetX + cursorPosition, offsetY + 0.0f);
            gl.glDrawArrays(GL10.GL_TRIANGLES, characterSlot * 12, 12);

        }

    }

}
