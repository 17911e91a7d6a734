/*
 * Draws a TextNode's string glyph by glyph from a bitmap font, through the fixed-function pipeline
 * or the fog shader. Both paths take the node's font, or the cache's current font when it has
 * none, and scale by font size over line height. They then walk the characters, placing each glyph
 * by its width, height and advance and starting a new line on '\n'. style 2 centers each line
 * horizontally and the block vertically in both paths, and style 1 right-aligns lines only in
 * drawShader. The constructor is public, so each instance owns its Matrix4.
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
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.TextNode;

public final class TextRenderer2 extends Renderer
{
	/**
	 * A matrix instance reused for each draw operation.
	 */
	private Matrix4 matrix;

	/**
	 * Constructor. Initialize default values.
	 */
	public TextRenderer2()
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
		// A node of any other type fails this cast with ClassCastException.
		TextNode view = (TextNode)node;
		float opacity = view.widthScale;
		String string = null;
		
		if (view != null)
		{
			string = view.getText();
		}
		
		// A null text ends the draw before any GL call.
		if (string == null)
		{
			return;
		}
		
		float positionX = node.posX;
		float positionY = node.posY;

		if (view.centered == true)
		{
			// With centered set, a '|' glyph is drawn after the text and counted in its length.
			string = string + "|";
		}
		
		float scale;
		FontLoader font = view.font;
		
		if (font == null)
		{
			// A node without its own font uses the cache's current font.
			font = ResourceCache.getCurrentObject();
		}
		
		float size = view.getFontSize();
		float height = font.getLineHeight();

		if (size == 0.0f)
		{
			scale = 1.0f;
		}
		else
		{
			// Size 0 keeps the font's native size; otherwise size 24 on a 48-unit line draws at
			// 0.5.
			scale = size / height;
		}

		int count = string.length();
		int textureIndex;
		int width;
		int glyphY;
		char c;
		Color2 color = node.color;
		float xStart = 0;
		float yStart = 0;

		if (context != null)
		{
			GL10 gl10 = context.gl10;
			float offsetX2;
			float offsetY;
			// Flips Y from top-down node coordinates to OpenGL's bottom-up ones, snapped to a
			// whole pixel.
			float canvasTop = (float)((int)(GameConfig.screenHeight - positionY));

			gl10.glMatrixMode(GL10.GL_MODELVIEW);
			gl10.glLoadIdentity();
			gl10.glTranslatef(positionX, canvasTop, 0);

			gl10.glActiveTexture(GL10.GL_TEXTURE0);
			gl10.glEnable(GL10.GL_TEXTURE_2D);
			gl10.glAlphaFunc(GL10.GL_GREATER, 0);

			if (color != null)
			{
				gl10.glColor4f(color.red, color.green, color.blue, opacity);
			}
			else
			{
				gl10.glColor4f(1.0f, 1.0f, 1.0f, opacity);
			}
			
			gl10.glBindTexture(GL10.GL_TEXTURE_2D, font.texture.textureId);
			gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl10.glFrontFace(GL10.GL_CCW);
			gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, font.vertexBuffer);
			gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, font.uvBuffer);
			
			// The scale is applied before the glyph translations, so offsets and line steps are in
			// font units.
			gl10.glScalef(scale, scale, 1);
			
			if (view.style == 2)
			{
				// Style 2 shifts glyphs left by half the text width and, through offsetY, by half
				// the text height: text 200 units wide starts 100 units left of posX.
				offsetX2 = (float)(view.textWidth * 0.5f);
			}
			else
			{
				offsetX2 = 0;
			}
			
			if (view.style == 2)
			{
				offsetY = (float)(view.textHeight * 0.5f);
			}
			else
			{
				offsetY = 0;
			}

			for (int i = 0; i < count; i++)
			{
				c = string.charAt(i);
				// Each glyph owns 12 vertices in the shared buffer, starting at index * 12.
				textureIndex = font.glyphIndex(c);
				width = (int)(font.widths[textureIndex]);
				glyphY = (int)(-font.heights[textureIndex]);
				// Each translation is reversed right after the draw, so the scaled origin stays
				// fixed for the next glyph.
				gl10.glTranslatef(xStart + width - offsetX2, glyphY + yStart + offsetY, 0);
				gl10.glDrawArrays(GL10.GL_TRIANGLES, textureIndex * 12, 12);
				gl10.glTranslatef(-(xStart + width - offsetX2), -(glyphY + yStart + offsetY), 0);
				// Advances are truncated to whole units before they accumulate.
				xStart += (float)(int)(font.xAdvances[textureIndex]);

				// New line
				if (c == '\n')
				{
					// The newline's own glyph is drawn and advanced before the reset. Style 2 then
					// re-centers on measureWidth(i + 1), taken from just past the newline, and the
					// next line starts at x 0, one line height lower.
					if (view.style == 2)
					{						
						offsetX2 = (float)(view.measureWidth(i + 1) * 0.5f);
					}
					else
					{
						offsetX2 = 0;
					}
					xStart = 0;
					yStart -= height;
				}
			}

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
		TextNode view = (TextNode)node;
		String string = null;
		
		if (view != null)
		{
			string = view.getText();
		}
		
		if (string == null)
		{
			return;
		}
		
		// Shader coordinates are centered on the screen, as in NumberRenderer.drawShader.
		float positionX = node.posX - GameConfig.screenWidth * 0.5f;
		
		// Reverse the positions to make a reference identical to the OpenGL 1.0 one.
		float positionY = node.posY + GameConfig.screenHeight * 0.5f;

		if (view.centered == true)
		{
			string = string + "|";
		}
		
		float scale;
		FontLoader font = view.font;
		
		if (font == null)
		{
			font = ResourceCache.getCurrentObject();
		}
		
		float size = view.getFontSize();
		float height = font.getLineHeight();

		if (size == 0.0f)
		{
			scale = 1.0f;
		}
		else
		{
			scale = size / height;
		}

		int count = string.length();
		int textureIndex;
		int width;
		int glyphY;
		float offsetY;
		char c;
		float offsetX2;

		if (context != null)
		{
			AndroidGL20 gl20 = context.gl20;
			float canvasTop = (float)((int)(GameConfig.screenHeight - positionY));

			gl20.glActiveTexture(GLES20.GL_TEXTURE0);
			gl20.glEnable(GLES20.GL_TEXTURE_2D);
			gl20.glBindTexture(GLES20.GL_TEXTURE_2D, font.texture.textureId);
			
			// In the fog shader, samplerUnits[0] carries the tint, textureSlot the texture unit
			// and matrixLocations[0] the per-glyph offset.
			ShaderProgram shaderProgram = ShaderManager.fogShader;
			
			gl20.glUseProgram(shaderProgram.programId);

			// With useGL20 the pointer arguments are offsets into the font's buffer objects;
			// unbinding afterwards keeps them attached to these attributes.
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

			if (node.color != null)
			{
				gl20.glUniform4f(shaderProgram.samplerUnits[0], node.color.red, node.color.green, node.color.blue, node.widthScale);
			}
			else
			{
				gl20.glUniform4f(shaderProgram.samplerUnits[0], 1, 1, 1, node.widthScale);
			}
			
			gl20.glUniform1i(shaderProgram.textureSlot, 0);
			
			if (view.style == 2)
			{
				offsetY = (float)(view.textHeight * 0.5f);
			}
			else
			{
				offsetY = 0;
			}
			
			// Style 1 shifts the first line left by the full text width, so it ends at posX; style
			// 2 by half; any other style starts at posX.
			if (view.style == 1)
			{
				offsetX2 = (float)(view.textWidth);
			}
			else if (view.style == 2)
			{
				offsetX2 = (float)(view.textWidth * 0.5f);
			}
			else
			{
				offsetX2 = 0;
			}
			
			// One transform per call sets origin and scale; glyphs move only through the offset
			// uniform, so nothing has to be undone between glyphs.
			this.matrix.setScaledFrame(positionX, (float)((int)canvasTop), scale, scale, context.projection.values);
			gl20.glUniformMatrix4fv(shaderProgram.transformUniform, 1, false, this.matrix.getBuffer());

			float xStart = 0f;
			float yStart = 0f;
			
			for (int i = 0; i < count; i++)
			{
				
				c = string.charAt(i);
				textureIndex = font.glyphIndex(c);
				glyphY = (int)(-font.heights[textureIndex]);
				width = (font.widths[textureIndex]);
				gl20.glUniform2f(shaderProgram.matrixLocations[0], xStart + width - offsetX2, glyphY + yStart + offsetY);
				gl20.glDrawArrays(GLES20.GL_TRIANGLES, textureIndex * 12, 12);
				xStart += (float)(int)(font.xAdvances[textureIndex]);

				// New line
				if (c == '\n')
				{
					// Measured from just past the newline, so each following line gets its own
					// alignment: with style 1, a 120-unit line starts 120 units left of posX.
					float v = view.measureWidth(i + 1);
					
					offsetX2 = 0;
					
					if (view.style == 1)
					{
						offsetX2 = v;
					}
					else if (view.style == 2)
					{
						offsetX2 = (float)(v * 0.5f);
					}
					
					xStart = 0.0f;
					yStart -= height;
				}
			}
		}
	}
}
