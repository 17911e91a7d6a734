/*
 * Draws every active particle of a ParticleEmitter as a camera-facing textured quad, with one path
 * for the fixed-function GL10 pipeline and one for GL20 shaders. Both paths take the unit quad
 * from TextureSprite's static buffers, which TextureSprite.load fills on its first call. Both use
 * a particle's widthScale as its alpha, and both skip particles that are inactive or whose
 * widthScale is zero or below. Each particle is turned about the Y axis toward the camera position
 * and scaled by its width and height times heightScale. It is then blended additively or normally
 * according to its own flag.
 */
package net.po.enceladus.render;

import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.graphics.GL20;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.shaders.Matrix4;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.scene.Camera;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.Particle;
import net.po.enceladus.scene.ParticleEmitter;
import net.po.enceladus.scene.RenderContext;

/**
 * A renderer for instances of {@link ParticleEmitter}
 * </p>
 */
public final class SpriteRenderer extends Renderer {

    /**
     * Holds a reference to this renderer's singleton
     */
    public static SpriteRenderer instance;

    static {
        // The constructor is private, so this static field is the only way the renderer is
        // reached.
        SpriteRenderer.instance = new SpriteRenderer();
    }

    /**
     * A temporary matrix scratchpad to be used for rendering.
     */
    private static Matrix4 matrix;

    static {
        // One matrix is shared by every drawShader call and is overwritten for each particle, so
        // its contents only matter between setTranslation and the upload of its buffer.
        SpriteRenderer.matrix = new Matrix4();
    }

    /**
     * Creates a new instance of SpriteRenderer.
     */
    private SpriteRenderer() {
        final float v[] = { 0, 0, 0 };
        // The renderer holds no GL resources of its own, so it is marked ready as soon as it is
        // built.
        super.initialized = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void drawFixed(final Node sg2, final RenderContext settings) {
        // The cast assumes the node is a ParticleEmitter; any other node type throws
        // ClassCastException here.
        final ParticleEmitter enode = (ParticleEmitter) sg2;
        final Particle[] particles = enode.particles;
        final int particlesCount = particles.length;

        final GL10 gl = settings.gl10;
        final Camera camera = settings.renderable;
        // Without a GL10 context the method returns before changing any GL state.
        if (gl == null) {
            return;
        }

        float angle;

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // Every particle draws the same six-vertex quad, so the array pointers are set once
        // outside the loop.
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, TextureSprite.quadVertexBuffer);

        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, TextureSprite.texCoordBuffer);
        gl.glAlphaFunc(GL10.GL_GREATER, 0.0f);

        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        gl.glDisable(GL10.GL_LIGHTING);
        gl.glEnable(GL10.GL_BLEND);

        for (int i = 0; i < particlesCount; i++) {
            final Particle p = particles[i];
            float a;
            // widthScale doubles as the alpha, so a particle at zero or below would be invisible
            // and is skipped along with inactive ones.
            if ((a = p.widthScale) <= 0 || !p.active) {
                continue;
            }
            // Pushing and popping around each particle keeps the caller's modelview matrix the
            // same for every particle.
            gl.glPushMatrix();
            final float x = p.posX, y = p.posY, z = p.posZ, scale = p.heightScale, width = p.width, height = p.height;
            gl.glTranslatef(x, y, z);
            final Color2 color = p.color;
            // Turn the sprite around the Y axis to face the camera (radians to degrees)
            angle = (float) (Math.atan2(camera.posX - x, camera.posZ - z) * 57.29578f);
            // With dx = camera.posX - x and dz = camera.posZ - z, the angle is 0 when the camera
            // lies straight along +Z and 90 degrees when it lies along +X, for example dx = 5 and
            // dz = 0.
            gl.glRotatef(angle, 0, 1, 0);
            // The quad is one unit on a side, so for example width 2 and heightScale 1.5 give a
            // sprite 3 units wide.
            gl.glScalef(width * scale, height * scale, scale);

            gl.glBindTexture(GL10.GL_TEXTURE_2D, p.paint.textureId);
            if (p.additiveBlend) {
                // additiveBlend switches this particle to additive blending.
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
            } else {
                // Normal blending
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            }
            if (color != null) {
                gl.glColor4f(color.red, color.green, color.blue, a);
            } else {
                gl.glColor4f(1, 1, 1, a);
            }
            gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
            gl.glPopMatrix();
        }

        // Restores the client state and texture switch, and turns lighting back on for whatever
        // draws next.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_LIGHTING);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void drawShader(final Node sg2, final RenderContext settings) {
        final ParticleEmitter enode = (ParticleEmitter) sg2;
        final Particle[] particles = enode.particles;
        final int particlesCount = particles.length;
        final AndroidGL20 gl20 = settings.gl20;
        final Camera camera = settings.renderable;
        // Without a GL20 context nothing is drawn and no program is bound.
        if (gl20 == null) {
            return;
        }

        gl20.glActiveTexture(GL10.GL_TEXTURE0);
        gl20.glEnable(GL10.GL_TEXTURE_2D);

        gl20.glEnable(GL10.GL_BLEND);

        final ShaderProgram shader = ShaderManager.glowShader;
        gl20.glUseProgram(shader.programId);
        // With useGL20 the quad comes from TextureSprite's buffer objects, and the array binding
        // is reset to 0 afterwards so later client-side pointers are not read as offsets into a
        // buffer object.
        if (GameConfig.useGL20) {
            gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, TextureSprite.fontVertexVbo.index);
            gl20.glVertexAttribPointer(shader.positionSlot, 3, GL10.GL_FLOAT, false, 0, 0);
            gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, TextureSprite.fontTexCoordVbo.index);
            gl20.glVertexAttribPointer(shader.texCoordAttrib, 2, GL10.GL_FLOAT, false, 0, 0);
            gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
        } else {
            gl20.glVertexAttribPointer(shader.positionSlot, 3, GL10.GL_FLOAT, false, 0, TextureSprite.quadVertexBuffer);
            gl20.glVertexAttribPointer(shader.texCoordAttrib, 2, GL10.GL_FLOAT, false, 0, TextureSprite.texCoordBuffer);
        }
        gl20.glEnableVertexAttribArray(shader.positionSlot);
        gl20.glEnableVertexAttribArray(shader.texCoordAttrib);
        gl20.glUniform1i(shader.textureSlot, 0);

        for (int i = 0; i < particlesCount; i++) {
            final Particle p = particles[i];
            float a;
            if ((a = p.widthScale) <= 0 || !p.active) {
                continue;
            }
            final float x = p.posX, y = p.posY, z = p.posZ, scale = p.heightScale, width = p.width, height = p.height;
            // Turn the sprite around the Y axis to face the camera (radians to degrees)
            final float angle = (float) (Math.atan2(camera.posX - x, camera.posZ - z) * 57.29578f);
            final Matrix4 m = SpriteRenderer.matrix;
            m.setTranslation(x, y, z);
            if (angle != 0) {
                m.rotateY(angle);
            }
            m.scale(width * scale, height * scale, scale);
            // Folds the view and projection values from the context into the model matrix, so the
            // shader receives the whole transform in one uniform.
            m.setMultiplied(m.values, settings.view.values, settings.projection.values);

            if (p.additiveBlend) {
                gl20.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
            } else {
                // Normal blending
                gl20.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            }
            gl20.glBindTexture(GL10.GL_TEXTURE_2D, p.paint.textureId);
            if (p.color != null) {
                // samplerUnits[0] receives the tint, with widthScale as alpha; white is used when
                // the particle has no color.
                gl20.glUniform4f(shader.samplerUnits[0], p.color.red, p.color.green, p.color.blue, a);
            } else {
                gl20.glUniform4f(shader.samplerUnits[0], 1f, 1f, 1f, a);
            }
            gl20.glUniformMatrix4fv(shader.transformUniform, 1, false, m.getBuffer());
            gl20.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
        }

        // Leaves normal alpha blending in place, so an additive last particle does not carry its
        // blend mode into later draws.
        gl20.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

    }
}
