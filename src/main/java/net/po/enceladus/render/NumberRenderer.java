/*
 * Draws an integer as a row of digit glyphs from the cache's current font, through either the
 * fixed-function OpenGL ES 1.x pipeline (drawFixed) or the fog shader (drawShader). Both paths
 * read the same ParticleNode fields: widthScale as alpha, getLifetime() as font size, frame as the
 * number of digits and timestamp as the value. Digits are taken from the value least significant
 * first and placed right to left, starting one digit pitch per digit to the right of the node's
 * origin. drawShader builds its transform in one Matrix4 held by the single shared instance.
 */
package net.po.enceladus.render;

import android.opengl.GLES20;

import com.badlogic.gdx.backends.android.AndroidGL20;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.core.shaders.Matrix4;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.render2.FontLoader;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.ParticleNode;
import net.po.enceladus.scene.RenderContext;

public final class NumberRenderer extends Renderer
{

	/**
	 * Singleton instance of this renderer.
	 */
	public static final NumberRenderer instance = new NumberRenderer();
	
	/**
	 * A matrix instance reused for each draw operation.
	 */
	private Matrix4 matrix;

	/**
	 * Constructor. Initialize default values.
	 */
	private NumberRenderer()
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
		// A null node passes the cast and returns below; a node of any other type fails the cast
		// with ClassCastException.
		ParticleNode view = (ParticleNode)node;
		
		if (view == null)
		{
			return;
		}
		// widthScale is the alpha given to every digit.
		float opacity = view.widthScale;

		float positionX = node.posX;
		float positionY = node.posY;

		float scale;
		FontLoader font = ResourceCache.getCurrentObject();
		// getLifetime() is the requested font size, and dividing by the line height gives the
		// scale: size 32 on a 64-unit line draws at 0.5, and 0 keeps the font's own size.
		float size = view.getLifetime();
		float height = font.getLineHeight();

		if (size == 0.0f)
		{
			scale = 1.0f;
		}
		else
		{
			scale = size / height;
		}
		
		Color2 color = node.color;
		float xStart = 0.0f;
		float yStart = 0.0f;
		
		if (context != null)
		{
			GL10 gl10 = context.gl10;
			// Flips Y because node positions count down from the top of the screen while OpenGL
			// counts up from the bottom; the int cast snaps to a whole pixel. On a 480-pixel
			// screen, posY 40 gives 440.
			float canvasTop = (float)((int)(GameConfig.screenHeight - positionY));

			gl10.glMatrixMode(GL10.GL_MODELVIEW);
			// Loading identity discards any earlier modelview transform, so only the translation
			// and scale set here place the digits.
			gl10.glLoadIdentity();
			gl10.glTranslatef(positionX, canvasTop, 0);

			gl10.glActiveTexture(GL10.GL_TEXTURE0);
			gl10.glEnable(GL10.GL_TEXTURE_2D);
			
			// additiveBlend selects additive blending.
			if (node.additiveBlend == true)
			{
				gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			}
			else
			{
				// Use the "translucent" mode.
				gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
			
			// This only sets the comparison; it has effect only while GL_ALPHA_TEST is enabled.
			gl10.glAlphaFunc(GL10.GL_GREATER, 0);
			
			
			if (color != null)
			{
				gl10.glColor4f(color.red, color.green, color.blue, opacity);
			}
			else
			{
				// Without a color the digits are white at the node's alpha.
				gl10.glColor4f(1, 1, 1, opacity);
			}
			
			gl10.glBindTexture(GL10.GL_TEXTURE_2D, font.texture.textureId);
			gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl10.glFrontFace(GL10.GL_CCW);
			// The vertex and UV buffers hold every glyph of the font, so each digit is drawn by
			// its offset into them rather than by rebinding.
			gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, font.vertexBuffer);
			gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, font.uvBuffer);
			
			// The scale follows the translation, so every later glyph offset is in font units and
			// is scaled along with the glyphs.
			gl10.glScalef(scale, scale, 1);
			
			int count = (int)(view.frame);
			long integer = (long)(view.timestamp);
			int currentValue = (int)integer;
			// Index of the '0' glyph; its advance is the fixed digit pitch used when alive is
			// true.
			int currentCharCode = (int)(font.charToIndex[48]);
			float step = (float)(font.xAdvances[currentCharCode]);
			yStart = 0.0f;
			// Starts count pitches to the right so the least significant digit lands rightmost and
			// the most significant one nearest the origin.
			xStart += step * count;
			int jumpValue = (int)(10);
			int divider = 1;
			int textureIndex;
			int width;

			// Example: value 347 with count 3 gives 347 % 10 / 1 = 7, 347 % 100 / 10 = 4, 347 %
			// 1000 / 100 = 3, drawn right to left as 347. A larger count pads with zeros (value 7,
			// count 3 draws 007); a smaller count leaves out the leading digits.
			for (int i = 0; i < count; i++)
			{
				// Display digits from right to left, so start by the end.
				currentCharCode = (int)(currentValue % jumpValue) / divider;
				textureIndex = (int)(font.charToIndex[currentCharCode + 48]);
				// Set the position for the current digit.
				width = (int)(font.widths[textureIndex]);
				// The glyph is offset vertically by its negated height; the int casts keep offsets
				// on whole font units.
				yStart = (int)(-font.heights[textureIndex]);
				// Each translation is undone after its draw instead of pushing the matrix, so
				// origin and scale stay intact for the next digit.
				gl10.glTranslatef(xStart + width, yStart, 0);
				// Draw the current digit texture.
				gl10.glDrawArrays(GL10.GL_TRIANGLES, textureIndex * 12, 12);
				// Restore the original position.
				gl10.glTranslatef(-(xStart + width), -(yStart), 0);				
				jumpValue *= 10;
				divider *= 10;
				// alive selects fixed-pitch digits, each moving by the '0' advance, over
				// proportional spacing by the drawn glyph's own advance.
				if (view.alive == true)
				{
					xStart -= step;
				}
				else
				{
					xStart -= font.xAdvances[textureIndex];
				}
			}

			// Client arrays and texturing are switched off again before returning.
			gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl10.glDisable(GL10.GL_TEXTURE_2D);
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
		ParticleNode view = (ParticleNode)node;
		
		if (view == null)
		{
			return;
		}
		
		// Shader coordinates are centered on the screen: on an 800x480 screen, posX 100 becomes
		// -300 and posY 40 becomes 280, which canvasTop turns into 200.
		float positionX = node.posX - GameConfig.screenWidth * 0.5f;
		
		// Reverse the positions to make a reference identical to the OpenGL 1.0 one.
		float positionY = node.posY + GameConfig.screenHeight * 0.5f;

		float scale;
		FontLoader font = ResourceCache.getCurrentObject();
		float size = view.getLifetime();
		float height = font.getLineHeight();

		if (size == 0.0f)
		{
			scale = 1.0f;
		}
		else
		{
			scale = size / height;
		}
		
		float xStart = 0.0f;
		float yStart = 0.0f;

		if (context != null)
		{
			AndroidGL20 gl20 = context.gl20;

			float canvasTop = (float)((int)(GameConfig.screenHeight - positionY));

			ShaderProgram shaderProgram = ShaderManager.fogShader;
			
			gl20.glUseProgram(shaderProgram.programId);

			// additiveBlend selects additive blending.
			if (node.additiveBlend)
			{
				gl20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
			}
			else
			{
				gl20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			}

			gl20.glActiveTexture(GLES20.GL_TEXTURE0);
			gl20.glEnable(GLES20.GL_TEXTURE_2D);
			gl20.glBindTexture(GLES20.GL_TEXTURE_2D, font.texture.textureId);

			if (node.color != null)
			{
				// samplerUnits[0] receives the RGBA tint, with widthScale as alpha.
				gl20.glUniform4f(shaderProgram.samplerUnits[0], node.color.red, node.color.green, node.color.blue, node.widthScale);
			}
			else
			{
				gl20.glUniform4f(shaderProgram.samplerUnits[0], 1, 1, 1, node.widthScale);
			}
			
			// The sampler reads texture unit 0, which was activated and bound above.
			gl20.glUniform1i(shaderProgram.textureSlot, 0);
			
			// With useGL20 the glyph mesh comes from the font's two buffer objects and the pointer
			// arguments are byte offsets; unbinding afterwards makes later client-side pointer
			// calls read memory again, while these attributes keep their buffers.
			if (GameConfig.useGL20 == true)
			{
				// Select the first VBO buffer of character vertices.
				gl20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, font.fontTexture.index);
				gl20.glVertexAttribPointer(shaderProgram.positionSlot, 3, GLES20.GL_FLOAT, false, 0, 0);
				// Select the second VBO buffer of character UV texture mapping.
				gl20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, font.fontTextureT.index);
				gl20.glVertexAttribPointer(shaderProgram.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, 0);
				gl20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			}
			else
			{
				gl20.glVertexAttribPointer(shaderProgram.positionSlot, 3, GLES20.GL_FLOAT, false, 0, font.vertexBuffer);
				gl20.glVertexAttribPointer(shaderProgram.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, font.uvBuffer);
			}

			gl20.glEnableVertexAttribArray(shaderProgram.positionSlot);
			gl20.glEnableVertexAttribArray(shaderProgram.texCoordAttrib);

			// One transform per call sets origin and scale; digits move only through the
			// matrixLocations[0] offset uniform, so nothing has to be undone between digits.
			this.matrix.setScaledFrame(positionX, (float)((int)canvasTop), scale, scale, context.projection.values);
			gl20.glUniformMatrix4fv(shaderProgram.transformUniform, 1, false, this.matrix.getBuffer());
			
			int count = (int)(view.frame);
			
			long integer = (long)(view.timestamp);

			int currentValue = (int)integer;
			int currentCharCode = (int)(font.charToIndex[48]);
			float step = (float)(font.xAdvances[currentCharCode]);
			yStart = 0.0f;
			xStart += step * count;
			int jumpValue = (int)(10);
			int divider = 1;
			int textureIndex;
			int width;

			for (int i = 0; i < count; i++)
			{
				// Display digits from right to left, so start by the end.
				currentCharCode = (int)(currentValue % jumpValue) / divider;
				textureIndex = (int)(font.charToIndex[currentCharCode + 48]);
				// Set the position for the current digit.
				width = (int)(font.widths[textureIndex]);
				yStart = (int)(-font.heights[textureIndex]);
				gl20.glUniform2f(shaderProgram.matrixLocations[0], xStart + width, yStart);

				// Draw the current digit texture.
				gl20.glDrawArrays(GLES20.GL_TRIANGLES, textureIndex * 12, 12);

				jumpValue *= 10;
				divider *= 10;
				if (view.alive == true)
				{
					xStart -= step;
				}
				else
				{
					xStart -= font.xAdvances[textureIndex];
				}
			}
		}
	}
	
}
