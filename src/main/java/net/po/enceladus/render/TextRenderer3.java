/*
 * Draws the strings of each TextNode part in a MeshNode, one glyph quad per character, using the
 * group's bitmap font or the font ResourceCache currently holds. Both paths bind the font texture
 * and glyph arrays once, then handle each batched part with a non-zero widthScale. For each one
 * they set the tint, scale fontSize to the font's line height, and move a pen along the string.
 * The pen advances by each glyph's xAdvance, and on '\n' it returns to the line start one line
 * lower. drawFixed places glyphs with modelview translations, while drawShader uses the fog shader
 * with a uniform offset per glyph.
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
import net.po.enceladus.render2.FontLoader;
import net.po.enceladus.scene.MeshNode;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.TextNode;

/**
 * Renders text nodes with a bitmap font, one glyph quad per character.
 */
public final class TextRenderer3 extends Renderer {

	/**
	 * Scratch transform that drawShader rebuilds and uploads for each text part.
	 */
	private Matrix4 matrix = new Matrix4();

	/** Singleton instance of this class. */
	public final static TextRenderer3 instance = new TextRenderer3();

	private TextRenderer3() {
		initialized = true;
	}

	@Override
	public final void drawFixed(final Node obj, final RenderContext state) {
		MeshNode parent = (MeshNode) obj;

		// A null group or context returns before any GL state is touched.
		if (parent == null || state == null) {
			return;
		}

		TextNode[] objs = parent.parts;
		
		final GL10 gl10 = state.gl10;
		
		float x, y;

		int glyphindex;

		gl10.glMatrixMode(GL10.GL_MODELVIEW);
		gl10.glActiveTexture(GL10.GL_TEXTURE0);
		gl10.glEnable(GL10.GL_TEXTURE_2D);
		
		// The group's own font is used if it has one, otherwise the font ResourceCache currently
		// holds.
		FontLoader bounds = parent.renderState;
		
		if (bounds == null) {
			bounds = ResourceCache.getCurrentObject();
		}

		gl10.glBindTexture(GL10.GL_TEXTURE_2D, bounds.texture.textureId);

		gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl10.glFrontFace(GL10.GL_CCW);

		gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, bounds.vertexBuffer);
		gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, bounds.uvBuffer);
		
		for (TextNode node: objs) {
			if (!node.batched) continue;
			
			if (node.widthScale == 0) {
				continue;
			}

			String text = node.getText();
			float a = node.widthScale;

			x = node.posX;
			y = node.posY;
			// Flips y so that posY counts down from the top, truncated to a whole pixel.
			y = (int) (GameConfig.screenHeight - y);

			// translate and set to identity
			gl10.glLoadIdentity();
			gl10.glTranslatef(x, y, 0);

			// blend function is taken from the group
			if (obj.additiveBlend) {
				gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			} else {
				gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}

			if (node.color != null)
				gl10.glColor4f(node.color.red, node.color.green, node.color.blue, a);
			else
				gl10.glColor4f(1.0f, 1.0f, 1.0f, a);
			
			float fontheight = node.getFontSize();
			float lineheight = bounds.getLineHeight();
			// A font size of 0 keeps the font's native size: a size of 32 with a line height of 16
			// gives scale 2.
			float fontscale = fontheight == 0 ? 1 : fontheight / lineheight;

			// Empty text skips the glyph loop, so only the transform and colour are set.
			int length = text.length();

			gl10.glScalef(fontscale, fontscale, 1);

			// style 2 centres the text on its position
			float left = node.style == 2 ? node.textWidth * 0.5f : 0;
			// With style 2, textWidth 100 and textHeight 20 give left 50 and top 10, which shift
			// every glyph 50 font units left and 10 up before scaling.
			float top;
			if (node.style == 2) {
				top = node.textHeight * 0.5f;
			} else {
				top = 0;
			}
			float topoffset = 0;
			float startoffset = 0;
				
			for (int i = 0; i < length; ++i) {
				char c = text.charAt(i);
				glyphindex = bounds.glyphIndex(c);
				
				int charwidth = bounds.widths[glyphindex];
				float yh = -bounds.heights[glyphindex];
				
				// The glyph x offset is its width plus the pen position minus left: width 5, pen
				// 20 and left 50 give -25. The translation is undone after the draw so the offsets
				// do not pile up.
				gl10.glTranslatef(charwidth + startoffset - left, yh + topoffset + top, 0);

				gl10.glDrawArrays(GL10.GL_TRIANGLES, glyphindex * 12, 12);
				
				gl10.glTranslatef(-(charwidth + startoffset - left), -(yh + topoffset + top), 0);
				
				// increment gap accordingly
				startoffset += bounds.xAdvances[glyphindex];
				
				// The newline glyph itself has already been drawn and advanced past. The pen then
				// returns to the line start and drops one lineheight in font units, which is 32
				// pixels at scale 2 with a line height of 16.
				if (c == '\n') {
					// start a new line, re-centred on its own width
					left = node.style == 2 ? node.measureWidth(i + 1) * 0.5f : 0;
					startoffset = 0;
					topoffset -= lineheight;
				}
			}
		}

		// Client states and texturing are switched off once all parts are drawn.
		gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl10.glDisable(GL10.GL_TEXTURE_2D);
	}

	@Override
	public final void drawShader(Node obj, RenderContext state) {
		MeshNode parent = (MeshNode) obj;
		// The font is resolved before the context is checked, so a null state still returns
		// without touching GL.
		if (parent == null) return;
		
		FontLoader bounds = parent.renderState;
		if (bounds == null) bounds = ResourceCache.getCurrentObject();
		
		TextNode[] objs = parent.parts;
		if (state == null) return;
		float x, y;

		final AndroidGL20 gl20 = state.gl20;

		// The fog shader is selected and the blend mode is set once for all parts, from the
		// group's additiveBlend.
		ShaderProgram shader = ShaderManager.fogShader;
		gl20.glUseProgram(shader.programId);

		// blend function is taken from the group, as in the fixed path
		if (obj.additiveBlend) {
			gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
		} else {
			gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		}

		gl20.glActiveTexture(GL20.GL_TEXTURE0);
		gl20.glEnable(GL10.GL_TEXTURE_2D);

		gl20.glBindTexture(GL20.GL_TEXTURE_2D, bounds.texture.textureId);
		// With useGL20 the font's VBOs feed the attributes at offset 0, otherwise the client-side
		// buffers do. Binding buffer 0 afterwards stops later pointer calls from being read as VBO
		// offsets.
		if (GameConfig.useGL20 == true) {
			gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, bounds.fontTexture.index);
			gl20.glVertexAttribPointer(shader.positionSlot, 3, GL20.GL_FLOAT, false, 0, 0);

			gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, bounds.fontTextureT.index);
			gl20.glVertexAttribPointer(shader.texCoordAttrib, 2, GL20.GL_FLOAT, false, 0, 0);
			gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
		} else {
			gl20.glVertexAttribPointer(shader.positionSlot, 3, GL20.GL_FLOAT, false, 0, bounds.vertexBuffer);
			gl20.glVertexAttribPointer(shader.texCoordAttrib, 2, GL20.GL_FLOAT, false, 0, bounds.uvBuffer);
		}
		gl20.glEnableVertexAttribArray(shader.positionSlot);
		gl20.glEnableVertexAttribArray(shader.texCoordAttrib);
		
		for (TextNode node: objs) {
			if (!node.batched) continue;
			
			if (node.widthScale == 0) {
				continue;
			}

			String text = node.getText();
			float movex = node.posX - GameConfig.screenWidth * 0.5f;
			float movey = node.posY + GameConfig.screenHeight * 0.5f;
			int glyphindex;
			float startoffset = 0;
			float topoffset = 0;

			int length, charwidth;
			float yh;

			// Same centre origin as the number renderer: y works out to half the screen height
			// minus posY.
			y = (int) (GameConfig.screenHeight - movey);
			x = movex;
			
			// colour and alpha are taken from the node
			if (node.color != null)
				gl20.glUniform4f(shader.samplerUnits[0], node.color.red, node.color.green, node.color.blue, node.widthScale);
			else
				gl20.glUniform4f(shader.samplerUnits[0], 1.0f, 1.0f, 1.0f, node.widthScale);
			
			gl20.glUniform1i(shader.textureSlot, 0);
			
			float fontheight = node.getFontSize();
			float lineheight = bounds.getLineHeight();
			float fontscale = fontheight == 0 ? 1 : fontheight / lineheight;

			length = text.length();
			
			// The per-part transform carries the position and the uniform font scale, and glyph
			// offsets are added inside it through a uniform.
			matrix.setScaledFrame(x, y, fontscale, fontscale, state.projection.values);
			gl20.glUniformMatrix4fv(shader.transformUniform, 1, false, matrix.getBuffer());

			// style 2 centres the text on its position
			float left = node.style == 2 ? node.textWidth * 0.5f : 0;
			float top = node.style == 2 ? node.textHeight * 0.5f : 0;
			
			for (int i = 0; i < length; ++i) {
				char c = text.charAt(i);
				glyphindex = bounds.glyphIndex(c);
				
				// glyph offset within the scaled frame
				charwidth = bounds.widths[glyphindex];
				yh = -bounds.heights[glyphindex];
				
				// Each glyph offset goes to matrixLocations[0] in font units, so the transform
				// stays unchanged across the string.
				gl20.glUniform2f(shader.matrixLocations[0], charwidth + startoffset - left, yh + topoffset + top);

				gl20.glDrawArrays(GL20.GL_TRIANGLES, glyphindex * 12, 12);
				
				// increment gap accordingly
				startoffset += bounds.xAdvances[glyphindex];
				
				// As in drawFixed, a newline resets the pen to the line start, re-centres under
				// style 2 and moves down one lineheight.
				if (c == '\n') {
					// start a new line, re-centred on its own width
					left = node.style == 2 ? node.measureWidth(i + 1) * 0.5f : 0;
					startoffset = 0;
					topoffset -= lineheight;
				}
			}
		}
	}
}
