/*
 * Draws a single QuadNode as a textured quad in 3D space, with widthScale as its alpha, and skips
 * the node entirely when that alpha is zero. drawFixed pushes the modelview, then translates,
 * rotates and uniformly scales before drawing the shared quad, and pops again afterwards.
 * drawShader builds only a translation, combines it with the context's view and projection, and
 * feeds the glow shader the node's own vertex and uv buffers. The matrix field is scratch space
 * that drawShader overwrites on each call.
 */
package net.po.enceladus.render;

import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.graphics.GL20;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.shaders.Matrix4;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.QuadNode;
import net.po.enceladus.scene.RenderContext;

public final class SpriteRenderer2 extends Renderer {
	
	/**
	 * Scratch transform that drawShader overwrites on every call.
	 */
	private Matrix4 matrix = new Matrix4();

	/** Singleton instance. */
	public static SpriteRenderer2 instance = new SpriteRenderer2();

	/**
	 * Private, so callers go through instance, and it marks itself initialized at once.
	 */
	private SpriteRenderer2() {
		float[] identityMatrix = new float[] { 0, 0, 0 };
		
		initialized = true;
	}

	@Override
	public final void drawFixed(final Node obj, final RenderContext state) {
		// using fixed pipeline for rendering
		
		float a = obj.widthScale;
		QuadNode o = (QuadNode) obj;
		final GL10 gl10 = state.gl10;

		// fully transparent objects are not drawn
		if (a == 0) {
			return;
		}

		float x, y, z;
		x = obj.posX;
		y = obj.posY;
		z = obj.posZ;

		// Without a GL10 context nothing is drawn.
		if (gl10 != null) {
			// Pushing here and popping at the end leaves the caller's modelview unchanged.
			gl10.glPushMatrix();
			gl10.glTranslatef(x, y, z);
			
			// rotate + scale
			gl10.glRotatef(o.translateZ, 0.1f, 0, 0);
			// The call above turns translateZ degrees about x, since glRotatef normalises its
			// axis. This call uses alpha as degrees about y, and the next uses depth about z.
			gl10.glRotatef(o.alpha, 0, 1, 0);
			gl10.glRotatef(o.depth, 0, 0, 1);
			// heightScale scales all three axes equally.
			gl10.glScalef(o.heightScale, o.heightScale, o.heightScale);
			
			gl10.glActiveTexture(GL10.GL_TEXTURE0);
			gl10.glEnable(GL10.GL_TEXTURE_2D);
			// Lighting is off for the quad and switched back on afterwards, so it is enabled on
			// return whatever it was before.
			gl10.glDisable(GL10.GL_LIGHTING);
			gl10.glEnable(GL10.GL_BLEND);
			// additiveBlend selects additive blending (source alpha, one). Otherwise normal alpha
			// blending is used.
			if (obj.additiveBlend) {
				gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			} else {
				gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
			// Sets the alpha test to pass only alpha above zero, which takes effect only where
			// alpha testing is enabled.
			gl10.glAlphaFunc(GL10.GL_GREATER, 0);

			// bind the texture to OpenGL
			gl10.glBindTexture(GL10.GL_TEXTURE_2D, o.paint.textureId);
			
			// The tint uses the node's colour or white, with widthScale as the alpha.
			Color2 color = o.color;
			if (color != null)
				gl10.glColor4f(color.red, color.green, color.blue, a);
			else
				gl10.glColor4f(1.0f, 1.0f, 1.0f, a);
			
			gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			// set vertex and texture coord pointer
			gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, TextureSprite.quadVertexBuffer);
			gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, TextureSprite.texCoordBuffer);

			// draw quad
			gl10.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);

			// Texturing and client states are switched off, and lighting is restored before the
			// matrix is popped.
			gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl10.glDisable(GL10.GL_TEXTURE_2D);
			gl10.glEnable(GL10.GL_LIGHTING);
			
			gl10.glPopMatrix();
		}
	}

	@Override
	public final void drawShader(Node obj, RenderContext state) {
		// uses GLSL to render objects
		
		float a = obj.widthScale;
		QuadNode o = (QuadNode) obj;

		final AndroidGL20 gl20 = state.gl20;

		// fully transparent objects are not drawn
		if (a == 0) {
			return;
		}
		
		float x, y, z;
		x = obj.posX;
		y = obj.posY;
		z = obj.posZ;

		// Without a GL20 context nothing is drawn.
		if (gl20 != null) {
			// position quad
			matrix.setTranslation(x, y, z);
			
			// combine with the context matrices
			matrix.setMultiplied(matrix.values, state.view.values, state.projection.values);

			// bind the texture to OpenGL
			gl20.glActiveTexture(GL20.GL_TEXTURE0);
			gl20.glEnable(GL20.GL_TEXTURE_2D);
			if (obj.additiveBlend) {
				gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			} else {
				gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			}
			gl20.glBindTexture(GL20.GL_TEXTURE_2D, o.paint.textureId);
		
			// pass position, uv, matrix, texture unit and the tint to shader
			ShaderProgram shader = ShaderManager.glowShader;
			gl20.glUseProgram(shader.programId);
			gl20.glFrontFace(GL20.GL_CCW);
			// Vertices come from the node's own getVertexBuffer and uvBuffer rather than the
			// shared quad, and only the translation enters the transform here.
			gl20.glVertexAttribPointer(shader.positionSlot, 3, GL20.GL_FLOAT, false, 0, o.getVertexBuffer());
			gl20.glVertexAttribPointer(shader.texCoordAttrib, 2, GL20.GL_FLOAT, false, 0, o.uvBuffer);
			gl20.glEnableVertexAttribArray(shader.positionSlot);
			gl20.glEnableVertexAttribArray(shader.texCoordAttrib);
			gl20.glUniformMatrix4fv(shader.transformUniform, 1, false, matrix.getBuffer());
			gl20.glUniform1i(shader.textureSlot, 0);
			Color2 color = o.color;
			if (color != null)
				gl20.glUniform4f(shader.samplerUnits[0], color.red, color.green, color.blue, a);
			else
				gl20.glUniform4f(shader.samplerUnits[0], 1.0f, 1.0f, 1.0f, a);
			
			// draw quad
			gl20.glDrawArrays(GL20.GL_TRIANGLES, 0, 6);
			// Blending is set back to normal alpha so that an additive node does not carry over
			// into later draws.
			gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		}
	}

}
