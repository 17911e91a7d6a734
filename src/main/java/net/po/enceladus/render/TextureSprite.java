/*
 * Loads a bitmap from a stream and draws it as a scaled, optionally rotated, textured quad through
 * either the fixed-function GL10 pipeline or GL20 shaders. The first load also builds static
 * direct buffers holding the unit quad, two sets of texture coordinates (one mirrored left to
 * right), normals and indices. With GameConfig.useGL20 the quad and both coordinate sets are also
 * uploaded as buffer objects. SpriteRenderer draws from the same static quad buffers. The GL
 * texture itself is supplied from outside through setTextureId, and both draw paths bind it, pick
 * texture coordinates per node and tint with the node color and widthScale as alpha.
 */
package net.po.enceladus.render;

import android.graphics.Bitmap;

import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.graphics.GL20;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.core.shaders.Matrix4;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.VertexBuffer;

/**
 * A renderer that draws simple textured planes of size 1
 * </p>
 */
public final class TextureSprite extends Renderer {

    /**
     * Six vertices of the unit quad, shared by every sprite and by SpriteRenderer; filled on the
     * first load and set to null there when useGL20 is on.
     */
    public static FloatBuffer quadVertexBuffer;

    /**
     * Texture coordinates matching quadVertexBuffer vertex for vertex; also set to null after
     * upload when useGL20 is on.
     */
    public static FloatBuffer texCoordBuffer;;

    /**
     * Buffer object holding the quad positions, created only when useGL20 is on.
     */
    public static VertexBuffer fontVertexVbo;

    /**
     * Buffer object holding the standard texture coordinates, created only when useGL20 is on.
     */
    public static VertexBuffer fontTexCoordVbo;
    
    /**
     * Left-right mirrored coordinates, chosen when a node's dirty flag is set.
     */
    private static FloatBuffer flippedTexCoordBuffer;

    private static FloatBuffer normalBuffer;

    private static ByteBuffer indexBuffer;
    
    /*
     * VBO object for the texture flip texture coordinates
     */
    private static VertexBuffer flippedTexVbo;

    /**
     * Edge coordinates used for drawing this texture
     */
    private static float[] quadPositions = { -0.5f, -0.5f, 0.0f, 0.5f, -0.5f, 0.0f, 0.5f, 0.5f, 0.0f, -0.5f, -0.5f, 0.0f, 0.5f, 0.5f, 0.0f, -0.5f, 0.5f, 0.0f };

    /**
     * Normal vectors to be used for drawing.
     */
    private static float[] normals = { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, -1.0f, 0.0f, 1.0f, 0.0f, 0.0f, -1.0f, 0.0f };

    /**
     * Texture UV coordinates for drawing the texture surface.
     */
    private static float[] texCoords = { 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f };

    /**
     * The same values as texCoords with u swapped between 0 and 1, which mirrors the image left to
     * right.
     */
    private static float[] flippedTexCoordData = { 1.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f };

    private static byte[] indexData = { 0, 1, 3, 0, 3, 2 };

    /**
     * Set on the first load whose bitmap decodes, so the shared buffers are built once per class
     * load.
     */
    private static boolean buffersReady = false;
    
    /**
     * Never null once a constructor returns, since load throws when decoding yields nothing;
     * drawShader reads its alpha flag.
     */
    public Bitmap bitmap = null;

    /**
     * GL texture name bound by both draw paths; this class does not create it, it only stores the
     * value given to setTextureId.
     */
    public int textureId;

    private Matrix4 matrix = new Matrix4();

    /**
     * Set by markDirty; the draw methods choose mirrored coordinates from the node's own dirty
     * flag, not from this field.
     */
    boolean dirty = false;

    private ShaderProgram shaderProgram = null;

    private boolean initialized2 = false;

    /**
     * Creates a new instance of TextureSprite from an image stream.
     */
    public TextureSprite(final InputStream stream) throws IOException {
        super();

        load(stream, 0);
        super.initialized = true;
    }
    
    /**
     * Creates a new instance of TextureSprite from an image stream, decoded with the given shrink factor.
     */
    public TextureSprite(final InputStream stream, final int shrinkFactor) throws IOException {
        super();

        load(stream, shrinkFactor);
        super.initialized = true;
    }

    /**
     * Decodes the bitmap, records its size, then builds the shared buffers on the first call. A
     * shrink factor of 0 or below becomes 2 when the memory class is 24 MB or less. A resulting
     * factor of 0 or 1 decodes at full size, and anything larger goes through loadSampledBitmap.
     */
    private void load(final InputStream stream, int shrinkFactor) throws IOException {

        try {
            if (shrinkFactor <= 0 && GameEngine.memoryClassMb <= 24) {
                shrinkFactor = 2;
            }
            if (shrinkFactor <= 1) {
                this.bitmap = ResourceCache.loadBitmap(stream);
            } else {
                this.bitmap = ResourceCache.loadSampledBitmap(stream, shrinkFactor);
            }
            if (this.bitmap == null) {
                // A null bitmap and an IllegalArgumentException from decoding both become
                // IOException, so callers handle one exception type.
                throw new IOException("Invalid file format! ");
            }
        } catch (final IllegalArgumentException ex) {
            throw new IOException("Invalid file format! ");
        }

        // Records the decoded pixel size, which already reflects any sampling.
        size = this.bitmap.getWidth();
        height = this.bitmap.getHeight();

        if (!TextureSprite.buffersReady) {
            
            // Set before the buffers are built, so later loads skip this block.
            TextureSprite.buffersReady = true;
           
            
            // init vertex buffer
            final ByteBuffer vbb = ByteBuffer.allocateDirect(TextureSprite.quadPositions.length * 4);
            // Direct buffers in native byte order, the form GL reads from native memory.
            vbb.order(ByteOrder.nativeOrder());
            TextureSprite.quadVertexBuffer = vbb.asFloatBuffer();
            TextureSprite.quadVertexBuffer.put(TextureSprite.quadPositions);
            ((Buffer) TextureSprite.quadVertexBuffer).position(0);

            // init texture buffer
            final ByteBuffer vbb2 = ByteBuffer.allocateDirect(TextureSprite.texCoords.length * 4);

            vbb2.order(ByteOrder.nativeOrder());
            TextureSprite.texCoordBuffer = vbb2.asFloatBuffer();
            TextureSprite.texCoordBuffer.put(TextureSprite.texCoords);

            ((Buffer) TextureSprite.texCoordBuffer).position(0);
            
            final ByteBuffer vbb3 = ByteBuffer.allocateDirect(TextureSprite.flippedTexCoordData.length * 4);

            vbb3.order(ByteOrder.nativeOrder());
            TextureSprite.flippedTexCoordBuffer = vbb3.asFloatBuffer();
            TextureSprite.flippedTexCoordBuffer.put(TextureSprite.flippedTexCoordData);

            ((Buffer) TextureSprite.flippedTexCoordBuffer).position(0);

            // init normal buffer
            final ByteBuffer nvb = ByteBuffer.allocateDirect(TextureSprite.normals.length * 4);
            nvb.order(ByteOrder.nativeOrder());
            TextureSprite.normalBuffer = nvb.asFloatBuffer();
            TextureSprite.normalBuffer.put(TextureSprite.normals);
            ((Buffer) TextureSprite.normalBuffer).position(0);

            // wrap index data in a buffer
            TextureSprite.indexBuffer = ByteBuffer.allocateDirect(TextureSprite.indexData.length);
            nvb.order(ByteOrder.nativeOrder());
            TextureSprite.indexBuffer.put(TextureSprite.indexData);
            ((Buffer) TextureSprite.indexBuffer).position(0);
            
            if (GameConfig.useGL20) {
                TextureSprite.fontVertexVbo = ResourceCache.createVertexBuffer("font_t", TextureSprite.quadVertexBuffer);
                TextureSprite.fontTexCoordVbo = ResourceCache.createVertexBuffer("fontT_t", TextureSprite.texCoordBuffer);
                TextureSprite.flippedTexVbo = ResourceCache.createVertexBuffer("fontT_t", TextureSprite.flippedTexCoordBuffer);

                // Once uploaded, the client-side quad and standard coordinates are dropped;
                // flippedTexCoordBuffer is kept.
                TextureSprite.quadVertexBuffer = null;
                TextureSprite.texCoordBuffer = null;
            }
        }
    }

    public void setTextureId(final int id) {
        this.textureId = id;
    }

    public void setName(final String string) {
        this.textureName = string;
    }

    public String textureName;

    @Override
    public final void drawFixed(final Node sg2, final RenderContext settings) {
        float a;
        // widthScale is the alpha, so exactly 0 returns before touching GL.
        if ((a = sg2.widthScale) == 0) {
            return;
        }

        final float x = sg2.posX;
        final float y = sg2.posY;
        final double scale = sg2.heightScale;
        final double orientation = sg2.depth;
        final float width = sg2.width;
        final float height = sg2.height;
        final Color2 color = sg2.color;

        final GL10 gl = settings.gl10;
        if (gl == null) {
            return;
        }

        final float realWidth = (float) (width * scale);
        final float realHeight = (float) (height * scale);
        // Quad centre, for example x 100 and width 50 give 125, and with screen height 800, y 100
        // and height 40 the centre y is 680. The centre uses the unscaled size, while the scale
        // step uses the scaled one.
        final float xturn = x + 0.5f * width;
        final int yturn = (int) (GameConfig.screenHeight - y);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glTranslatef(xturn, yturn - 0.5f * height, 0.0f);
        if (orientation != 0) {
            // depth acts as an angle in degrees, and rotating by 360 minus it about Z turns the
            // quad the opposite way; for example, depth 90 rotates by 270.
            gl.glRotatef((float) (360 - orientation), 0.0f, 0, 1);
        }
        // The quad is one unit on a side, so this makes it realWidth by realHeight pixels.
        gl.glScalef(realWidth, realHeight, 1.0f);

        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        if (sg2.additiveBlend) {
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        } else {
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
        gl.glAlphaFunc(GL10.GL_GREATER, 0.0f);
        // bind the previously generated texture
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
        if (color != null) {
            gl.glColor4f(color.red, color.green, color.blue, a);
        } else {
            gl.glColor4f(1f, 1f, 1f, a);
        }

        // Point to our buffers
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glFrontFace(GL10.GL_CCW);

        // Point to our vertex buffer
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, TextureSprite.quadVertexBuffer);
        // Texture coordinates are chosen in order: the node's own buffer if it has vertex data,
        // then the mirrored set if the node is dirty, otherwise the standard set.
        if (sg2.hasVertexData) {
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, sg2.vertexBuffer);
        } else if (sg2.dirty) {
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, TextureSprite.flippedTexCoordBuffer);
        } else {
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, TextureSprite.texCoordBuffer);
        }

        // Draw the texture onto the quad
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // Disable texture etc
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    private boolean visible;

    public void setVisible(final boolean v) {
        this.visible = v;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void markDirty() {
        this.dirty = true;
    }

    @Override
    public final void drawShader(final Node n, final RenderContext rc) {
        float a;
        if ((a = n.widthScale) == 0) {
            return;
        }
        // Convert to coordinates centred on the screen
        final float x = n.posX - GameConfig.screenWidth * 0.5f;
        final float y = n.posY + GameConfig.screenHeight * 0.5f;
        final double scale = n.heightScale;
        final double orientation = n.depth;
        final float width = n.width;
        final float height = n.height;

        final AndroidGL20 gl20 = rc.gl20;
        if (gl20 == null) {
            return;
        }

        final float realWidth = (float) (width * scale);
        final float realHeight = (float) (height * scale);
        final float xturn = x + 0.5f * width;
        // yturn works out to screenHeight/2 - posY - height/2. For example, a 480 by 800 screen
        // with posX 100, posY 100, width 50 and height 40 gives a centre of (-115, 280).
        final int yturn = (int) (GameConfig.screenHeight - (y + 0.5f * height));

        if (orientation != 0) {
            // The matrix folds in position, size, any rotation and the projection, so one uniform
            // carries the whole transform.
            this.matrix.setRotatedScale(xturn, yturn, realWidth, realHeight, (float) (360.0f - orientation), rc.projection.values);
        } else {
            this.matrix.setScaledFrame(xturn, yturn, realWidth, realHeight, rc.projection.values);
        }
        ShaderProgram shader;
        // Bitmaps with an alpha channel draw with glowShader, opaque ones with toonShader.
        if (this.bitmap.hasAlpha()) {
        	shader = ShaderManager.glowShader;
        } else {
        	shader = ShaderManager.toonShader;
        }

        gl20.glUseProgram(shader.programId);
        gl20.glActiveTexture(GL10.GL_TEXTURE0);
        gl20.glEnable(GL10.GL_TEXTURE_2D);

        if (n.additiveBlend) {
            gl20.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        } else {
            gl20.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
        // bind the previously generated texture
        gl20.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);

        // With useGL20 positions come from the quad buffer object and coordinates from the node's
        // handle, the mirrored buffer object or the standard one, in the same order as drawFixed;
        // the binding is cleared afterwards.
        if (GameConfig.useGL20) {
            gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, TextureSprite.fontVertexVbo.index);
            gl20.glVertexAttribPointer(shader.positionSlot, 3, GL10.GL_FLOAT, false, 0, 0);
            if (n.hasVertexData) {
                gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, n.vertexHandle.index);
            } else if (n.dirty) {
                gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, TextureSprite.flippedTexVbo.index);
            } else {
                gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, TextureSprite.fontTexCoordVbo.index);
            }
            gl20.glVertexAttribPointer(shader.texCoordAttrib, 2, GL10.GL_FLOAT, false, 0, 0);
            gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
        } else {
            // Without useGL20 the same three-way choice is made among client-side buffers.
            gl20.glVertexAttribPointer(shader.positionSlot, 3, GL10.GL_FLOAT, false, 0, TextureSprite.quadVertexBuffer);
            if (n.hasVertexData) {
                gl20.glVertexAttribPointer(shader.texCoordAttrib, 2, GL10.GL_FLOAT, false, 0, n.vertexBuffer);
            } else if (n.dirty) {
                gl20.glVertexAttribPointer(shader.texCoordAttrib, 2, GL10.GL_FLOAT, false, 0, TextureSprite.flippedTexCoordBuffer);
            } else {
                gl20.glVertexAttribPointer(shader.texCoordAttrib, 2, GL10.GL_FLOAT, false, 0, TextureSprite.texCoordBuffer);
            }
        }
        gl20.glEnableVertexAttribArray(shader.positionSlot);
        gl20.glEnableVertexAttribArray(shader.texCoordAttrib);

        gl20.glUniformMatrix4fv(shader.transformUniform, 1, false, this.matrix.getBuffer());
        // samplerUnits[0] receives the tint, white when the node has no color, with widthScale as
        // alpha.
        if (n.color != null) {
            gl20.glUniform4f(shader.samplerUnits[0], n.color.red, n.color.green, n.color.blue, n.widthScale);
        } else {
            gl20.glUniform4f(shader.samplerUnits[0], 1f, 1f, 1f, n.widthScale);
        }
        gl20.glUniform1i(shader.textureSlot, 0);

        // Draw the texture onto the quad
        gl20.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);

    }

}
