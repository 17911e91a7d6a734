/*
 * Draws a textured square from a Particle's paint texture at a 3D node position, turned about the
 * vertical axis to face the camera, through the fixed-function pipeline or the glow shader. Each
 * instance is built around one Particle and reuses one Matrix4. Both paths skip nodes whose alpha
 * is exactly zero, scale the shared quad by heightScale times the node's width and height, and
 * choose additive or translucent blending from additiveBlend.
 */
package net.po.enceladus.render;

import android.opengl.GLES20;

import com.badlogic.gdx.backends.android.AndroidGL20;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.shaders.Matrix4;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.scene.Camera;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.Particle;
import net.po.enceladus.scene.RenderContext;

public final class RotatedSpriteRenderer extends Renderer
{

	/**
	 * Paint atlas used to provide a texture for the sprite to display.
	 */
	private Particle atlas;
	
	/**
	 * A matrix instance reused for each draw operation.
	 */
	private Matrix4 matrix = new Matrix4();

	/**
	 * Constructor. Initialize default values.
	 */
	public RotatedSpriteRenderer(Particle atlas)
	{
		super();
		float[] rotation = {0.0f, 0.0f, 0.0f};
		this.atlas = atlas;
	}

	/**
	 * Render the contents of this renderer in the parent universe.
	 */
	public final void drawFixed(Node node, RenderContext context)
	{
		// widthScale is the alpha; exactly 0 returns before any GL state changes.
		float opacity = node.widthScale;

		GL10 gl10 = context.gl10;
		
		if (opacity == 0.0f)
		{
			return;
		}
		
		// The camera's position, taken from context.renderable, sets the facing angle.
		Camera camera = context.renderable;
		float positionX = node.posX;
		float positionY = node.posY;
		float positionZ = node.posZ;
		float scale = node.heightScale;
		float spriteW = node.width;
		float spriteH = node.height;
		Color2 color = node.color;
		
		if (gl10 != null)
		{
			// Push and pop bracket the transform, so the caller's modelview matrix is back in
			// place at the end.
			gl10.glPushMatrix();
			gl10.glTranslatef(positionX, positionY, positionZ);
			// Face the camera: rotate around the Y axis (radians to degrees).
			float rotationAngle = (float)(Math.atan2(camera.posX - positionX, camera.posZ - positionZ) * 57.2957763671875);
			gl10.glRotatef(rotationAngle, 0.0f, 1.0f, 0.0f);
			// heightScale multiplies both sprite dimensions and also scales depth.
			gl10.glScalef((float)(scale * spriteW), (float)(scale * spriteH), scale);

			gl10.glActiveTexture(GL10.GL_TEXTURE0);
			gl10.glEnable(GL10.GL_TEXTURE_2D);
			// With lighting off, the tint is the only color source; lighting is switched back on
			// at the end whatever its earlier state was.
			gl10.glDisable(GL10.GL_LIGHTING);
			gl10.glEnable(GL10.GL_BLEND);

			// Use an additive mode.
			if (node.additiveBlend == true)
			{
				gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			}
			else
			{
				// Use the "translucent" mode.
				gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
			
			gl10.glAlphaFunc(GL10.GL_GREATER, 0);
			// The texture comes from the Particle given to the constructor, not from the node.
			gl10.glBindTexture(GL10.GL_TEXTURE_2D, this.atlas.paint.textureId);
			
			if (color != null)
			{
				gl10.glColor4f(color.red, color.green, color.blue, opacity);
			}
			else
			{
				gl10.glColor4f(1, 1, 1, opacity);
			}

			gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			// Load the quad vertex buffer coordinates.
			gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, TextureSprite.quadVertexBuffer);
			// The quad positions and texture coordinates are TextureSprite's shared buffers, drawn
			// as six vertices.
			gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, TextureSprite.texCoordBuffer);
			
			gl10.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
			
			gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			gl10.glDisable(GL10.GL_TEXTURE_2D);
			gl10.glEnable(GL10.GL_LIGHTING);

			gl10.glPopMatrix();
		}
	}
	
	/***************
	 * OPENGL 2.0  *
	 **************/
	
	/**
	 * Render the contents of this renderer in the parent universe.
	 */
	public final void drawShader(Node node, RenderContext context)
	{
		float opacity = node.widthScale;
		Camera camera = context.renderable;
		
		AndroidGL20 gl20 = context.gl20;
		
		if (opacity == 0.0f)
		{
			return;
		}
		
		float positionX = node.posX;
		float positionY = node.posY;
		float positionZ = node.posZ;
		float scale = node.heightScale;
		float spriteW = node.width;
		float spriteH = node.height;
		
		// This path has no push or pop; the whole transform lives in the matrix uniform.
		if (gl20 != null)
		{
			// Face the camera: rotate around the Y axis (radians to degrees).
			float rotationAngle = (float)(Math.atan2(camera.posX - positionX, camera.posZ - positionZ) * 57.2957763671875);
			
			this.matrix.setTranslation(positionX, positionY, positionZ);

			// A zero angle skips the rotation call.
			if (rotationAngle != 0.0f)
			{
				this.matrix.rotateY(rotationAngle);
			}
			
			this.matrix.scale((float)(scale * spriteW), (float)(scale * spriteH), scale);
			// Combines the model transform with the context's view and projection into the one
			// matrix uploaded below.
			this.matrix.setMultiplied(this.matrix.values, context.view.values, context.projection.values);

			gl20.glActiveTexture(GLES20.GL_TEXTURE0);
			gl20.glEnable(GLES20.GL_TEXTURE_2D);
			
			if (node.additiveBlend == true)
			{
				gl20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
			}
			else
			{
				// Use the "translucent" mode.
				gl20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			}
			
			gl20.glBindTexture(GLES20.GL_TEXTURE_2D, this.atlas.paint.textureId);

			ShaderProgram shaderProgram = ShaderManager.glowShader;

			gl20.glUseProgram(shaderProgram.programId);

			gl20.glFrontFace(GLES20.GL_CCW);
			
			gl20.glVertexAttribPointer(shaderProgram.positionSlot, 3, GLES20.GL_FLOAT, false, 0, TextureSprite.quadVertexBuffer);
			gl20.glVertexAttribPointer(shaderProgram.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, TextureSprite.texCoordBuffer);
			gl20.glEnableVertexAttribArray(shaderProgram.positionSlot);
			gl20.glEnableVertexAttribArray(shaderProgram.texCoordAttrib);
			gl20.glUniformMatrix4fv(shaderProgram.transformUniform, 1, false, this.matrix.getBuffer());

			if (node.color != null)
			{
				gl20.glUniform4f(shaderProgram.samplerUnits[0], node.color.red, node.color.green, node.color.blue, node.widthScale);
			}
			else
			{
				gl20.glUniform4f(shaderProgram.samplerUnits[0], 1, 1, 1, node.widthScale);
			}

			// The sampler reads texture unit 0, where the particle's texture is bound.
			gl20.glUniform1i(shaderProgram.textureSlot, 0);

			gl20.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);

			// Restores translucent blending so an additive sprite does not leave additive mode on
			// for later draws.
			gl20.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
	}
	
}
