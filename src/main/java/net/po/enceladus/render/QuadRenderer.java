/*
 * Fills an untextured rectangle with a flat color, through either the fixed-function OpenGL ES 1.x
 * pipeline or the color shader. Both paths cast the node to Quad, skip it when width or height is
 * zero, and stretch a shared quad mesh to width by height around the rectangle's center. The only
 * instance is built by the private constructor and keeps one Matrix4 for the shader path.
 */
package net.po.enceladus.render;

import android.opengl.GLES20;

import com.badlogic.gdx.backends.android.AndroidGL20;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.shaders.Matrix4;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.Quad;
import net.po.enceladus.scene.RenderContext;

public final class QuadRenderer extends Renderer
{

	/**
	 * Singleton instance of this renderer.
	 */
	public static QuadRenderer instance = new QuadRenderer();

	/**
	 * A matrix instance reused for each draw operation.
	 */
	private Matrix4 matrix;
	
	/**
	 * Constructor. Initialize default values.
	 */
	private QuadRenderer()
	{
		super();
		this.matrix = new Matrix4();
		this.initialized = true;
	}

	/**
	 * Render the contents of this renderer in the parent universe.
	 */
	public final void drawFixed(Node node, RenderContext context)
	{
		// A node that is not a Quad fails this cast with ClassCastException.
		Quad quad = (Quad)node;

		// A zero width or height leaves nothing to fill, so nothing is drawn.
		if (quad.width != 0 && quad.height != 0)
		{
			float opacity = quad.widthScale;

			if (quad == null)
			{
				return;
			}

			float positionX = node.posX;
			float positionY = node.posY;
			Color2 color = node.color;

			if (context != null)
			{
				GL10 gl10 = context.gl10;

				float canvasTop = (float)((int)(GameConfig.screenHeight - positionY));

				gl10.glMatrixMode(GL10.GL_MODELVIEW);
				gl10.glLoadIdentity();
				// Moves to the rectangle's center (posX plus half the width, flipped top minus
				// half the height), because the mesh is scaled about its own origin.
				gl10.glTranslatef(positionX + quad.width * 0.5f, canvasTop - quad.height * 0.5f, 0.0f);

				gl10.glScalef(quad.width, quad.height, 1.0f);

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

				if (color != null)
				{
					gl10.glColor4f(color.getRed(), color.getGreen(), color.getBlue(), opacity);
				}
				else
				{
					// Without a color the fill is opaque white; the node's alpha is not applied in
					// this case.
					gl10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				}

				gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);

				gl10.glFrontFace(GL10.GL_CCW);
				gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, Quad.vertexBuffer5);
				// Six unsigned-byte indices form the rectangle's two triangles.
				gl10.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_BYTE, Quad.indexBuffer);

				gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
				// Leaves GL_TEXTURE_2D disabled for whatever draws next.
				gl10.glDisable(GL10.GL_TEXTURE_2D);
			}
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
		Quad quad = (Quad)node;

		if (quad.width != 0 && quad.height != 0)
		{
			float opacity = quad.widthScale;
			// Half the width is added here, so positionX is already the center. On an 800x480
			// screen, posX 0 and posY 0 with a 100x50 quad give x -350, canvasTop 240 and center y
			// 215, putting the rectangle's top-left at the screen's top-left.
			float positionX = (float)(node.posX) - GameConfig.screenWidth * 0.5f + (quad.width * 0.5f);
			
			// Reverse the positions to make a reference identical to the OpenGL 1.0 one.
			float positionY = (float)(node.posY) + GameConfig.screenHeight * 0.5f;
			Color2 color = node.color;

			if (context != null)
			{
				AndroidGL20 gl20 = context.gl20;

				float canvasTop = (float)((int)(GameConfig.screenHeight - positionY));
				
				// The matrix is built before the program is bound; the upload below has to follow
				// glUseProgram because uniforms go to the current program.
				this.matrix.setScaledFrame(positionX, canvasTop - quad.height * 0.5f, quad.width, quad.height, context.projection.values);
				
				if (node.additiveBlend == true)
				{
					gl20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				}
				else
				{
					// Use the "translucent" mode.
					gl20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				}
				
				ShaderProgram colorShader = ShaderManager.colorShader;

				// Select the shader program to use.
				gl20.glUseProgram(colorShader.programId);
				
				if (GameConfig.useGL20 == true)
				{
					// Push pixel vertices coordinates.
					gl20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, TextureSprite.fontVertexVbo.index);
					gl20.glVertexAttribPointer(colorShader.positionSlot, 3, GLES20.GL_FLOAT, false, 0, 0);
					// All data has been loaded, return to the default VBO buffer.
					gl20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
				}
				else
				{
					gl20.glVertexAttribPointer(colorShader.positionSlot, 3, GLES20.GL_FLOAT, false, 0, TextureSprite.quadVertexBuffer);
				}
				
				gl20.glEnableVertexAttribArray(colorShader.positionSlot);
				gl20.glUniformMatrix4fv(colorShader.transformUniform, 1, false, this.matrix.getBuffer());
				
				if (node.color != null)
				{
					gl20.glUniform4f(colorShader.samplerUnits[0], color.red, color.green, color.blue, opacity);
				}
				else
				{
					// Without a color the fill is white at the node's alpha.
					gl20.glUniform4f(colorShader.samplerUnits[0], 1, 1, 1, node.widthScale);
				}
				
				// Six vertices drawn as two triangles, with no index buffer.
				gl20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
			}
		}
	}
}
