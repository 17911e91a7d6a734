/*
 * Draws integer values as rows of digit glyphs, one row for each particle in a RenderGroup, using
 * the group's bitmap font or the font ResourceCache currently holds. drawFixed does this through
 * the GL10 fixed pipeline and drawShader through the GL20 fog shader. Both bind the font texture
 * and glyph arrays once, then handle each batched, non-transparent particle. For each one they set
 * the position, blend, tint and scale, then draw node.frame digits taken from node.timestamp,
 * lowest first, each as 12 vertices from the font buffer. The matrix field is scratch state that
 * drawShader overwrites for every particle.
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
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.ParticleNode;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.RenderGroup;

/**
 * Renders numeric values digit by digit from a bitmap font, lowest digit
 * first.
 */
public final class NumberRenderer2 extends Renderer {

	/**
	 * Scratch transform rebuilt by drawShader for each particle and uploaded right away, so its
	 * contents matter only between setScaledFrame and the upload.
	 */
	private Matrix4 matrix = new Matrix4();

	/** Singleton instance of this class. */
	public final static NumberRenderer2 instance = new NumberRenderer2();

	/**
	 * Private, so the shared instance is the only one, and it marks itself initialized at once
	 * because the font data comes from each group at draw time.
	 */
	private NumberRenderer2() {
		initialized = true;
	}

	@Override
	public final void drawFixed(final Node obj, final RenderContext state) {
		RenderGroup parent = (RenderGroup) obj;
		ParticleNode[] objs = parent.particles;

		if (parent == null || state == null) {
			return;
		}
		
		final GL10 gl10 = state.gl10;
		
		float x, y;

		gl10.glMatrixMode(GL10.GL_MODELVIEW);
		gl10.glActiveTexture(GL10.GL_TEXTURE0);
		gl10.glEnable(GL10.GL_TEXTURE_2D);
		
		// The group's own font is used if it has one, otherwise the font ResourceCache currently
		// holds, which must already carry its texture and glyph buffers.
		FontLoader bounds = parent.renderState;
		
		if (bounds == null) {
			bounds = ResourceCache.getCurrentObject();
		}

		// Texture and glyph arrays are bound once for the whole group, and every digit of every
		// particle is drawn from these same buffers by offset.
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, bounds.texture.textureId);

		gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl10.glFrontFace(GL10.GL_CCW);

		gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, bounds.vertexBuffer);
		gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, bounds.uvBuffer);
		
		float screenheight = GameConfig.screenHeight;
		float y2 = 0;
		float a;
		
		for (ParticleNode node: objs) {
			// Only batched particles with a non-zero widthScale are drawn, and widthScale is also
			// the alpha given to glColor4f.
			if (!node.batched) continue;
			
			if (node.widthScale == 0) {
				continue;
			}

			a = node.widthScale;

			x = node.posX;
			y = node.posY;
			// Flips y so that posY counts down from the top, truncated to a whole pixel: with
			// screenHeight 480 and posY 100, y is 380.
			y = (int) (screenheight - y);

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
			
			float fontheight = node.getLifetime();
			float lineheight = bounds.getLineHeight();
			// getLifetime serves as the font height in pixels, and 0 keeps the font's native size:
			// a height of 32 with a line height of 16 gives scale 2.
			float fontscale = fontheight == 0 ? 1 : fontheight / lineheight;

			gl10.glScalef(fontscale, fontscale, 1);
			
			int charindex, charwidth;
			
			// split the value into its digits
			int cycles = node.frame;
			int cycles2 = cycles;
			
			// Digits are laid out right to left, starting at the advance of '0' times the digit
			// count: with 3 digits and an advance of 10, the offsets run 30, 20, 10.
			float totalwidth = bounds.xAdvances[bounds.charToIndex['0']] * cycles2; 

			int power  = 10; 
			int actual = 1; 
			
			// timestamp holds the value, and each pass takes ((int) c % power) / actual: 457
			// yields 7, then 5, then 4. When frame exceeds the digit count the extra passes yield
			// 0, so 7 with frame 3 shows as 007.
			long c = node.timestamp;
			long d = 0;
			while (cycles-- > 0) {
				d = ((int) (c) % power) / actual;
				charindex = bounds.charToIndex[(int)'0' + (int)d];
				
				charwidth = bounds.widths[charindex];
				y2 = -bounds.heights[charindex];
				
				// Translating in and back out keeps the modelview at the particle's scaled origin,
				// so each glyph offset is relative to that origin instead of piling up.
				gl10.glTranslatef(totalwidth + charwidth, y2, 0);

				// Each glyph owns 12 consecutive vertices in the font vertex buffer, starting at
				// its index times 12.
				gl10.glDrawArrays(GL10.GL_TRIANGLES, charindex * 12, 12);
				
				gl10.glTranslatef( -(totalwidth + charwidth), -y2, 0);
				
				// The next digit moves left by the advance of '0' when alive is set, which gives
				// fixed-width digits, or by this digit's own advance otherwise.
				power *= 10;
				actual *= 10;
				
				// increment gap accordingly
				if (node.alive)
					totalwidth -= bounds.xAdvances[bounds.charToIndex['0']];
				else
					totalwidth -= bounds.xAdvances[charindex];
			}
		}

		// Client states and texturing are switched off again so later fixed-pipeline draws start
		// from a known state.
		gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl10.glDisable(GL10.GL_TEXTURE_2D);
	}

	@Override
	public final void drawShader(Node obj, RenderContext state) {
		RenderGroup parent = (RenderGroup) obj;
		ParticleNode[] objs = parent.particles;

		if (parent == null || state == null) {
			return;
		}
		
		float screenheight = GameConfig.screenHeight;
		float screenwidth = GameConfig.screenWidth;
		float movex;
		float movey;
		float y2 = 0;
		float scalex, scaley;
		
		float a, x, y;

		FontLoader bounds = parent.renderState;
		
		if (bounds == null) {
			bounds = ResourceCache.getCurrentObject();
		}
		
		final AndroidGL20 gl20 = state.gl20;

		// The fog shader's texture, position and texture-coordinate inputs are set once here and
		// shared by every particle in the loop.
		ShaderProgram shader = ShaderManager.fogShader;
		gl20.glUseProgram(shader.programId);

		gl20.glActiveTexture(GL20.GL_TEXTURE0);
		gl20.glEnable(GL10.GL_TEXTURE_2D);

		gl20.glBindTexture(GL20.GL_TEXTURE_2D, bounds.texture.textureId);
		gl20.glUniform1i(shader.textureSlot, 0);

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
		
		int length;
		
		for (ParticleNode node: objs) {
			if (!node.batched) continue;
			
			if (node.widthScale == 0) {
				continue;
			}
			
			a = node.widthScale;

			// Moves the origin to the screen centre: on an 800x480 screen, posX 100 and posY 40
			// give movex -300 and movey 280, so y becomes 480 - 280 = 200.
			movex = node.posX - screenwidth * 0.5f;
			movey = node.posY + screenheight * 0.5f;

			float fontheight = node.getLifetime();
			float lineheight = bounds.getLineHeight();
			float fontscale = fontheight == 0 ? 1 : fontheight / lineheight;

			scalex = scaley = fontscale;

			y = (int) (screenheight - movey);
			x = movex;

			matrix.setScaledFrame(x, y, scalex, scaley, state.projection.values);
			gl20.glUniformMatrix4fv(shader.transformUniform, 1, false, matrix.getBuffer());

			// set blend function based on source sprite type
			if (node.additiveBlend) {
				// Here each particle's own additiveBlend decides, whereas drawFixed reads the
				// group's flag.
				gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			} else {
				gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			}

			// The tint goes to samplerUnits[0] as a vec4, with widthScale as the alpha.
			if (node.color != null)
				gl20.glUniform4f(shader.samplerUnits[0], node.color.red, node.color.green, node.color.blue, a);
			else
				gl20.glUniform4f(shader.samplerUnits[0], 1.0f, 1.0f, 1.0f, a);

			int charindex, charwidth;
			
			// split the value into its digits
			int cycles = node.frame;
			int cycles2 = cycles;

			// Same right-to-left start as the fixed path: the advance of '0' times the digit
			// count.
			length = bounds.xAdvances[bounds.charToIndex['0']] * cycles2;
			float totalwidth = length ; 

			int power  = 10; 
			int actual = 1; 
			
			long c = node.timestamp;
			long d = 0;
			while (cycles-- > 0) {
				d = ((int) (c) % power) / actual;
				charindex = bounds.charToIndex[(int)'0' + (int)d];
				
				charwidth = bounds.widths[charindex];
				y2 = -bounds.heights[charindex];
				
				// glyph offset within the scaled frame
				gl20.glUniform2f(shader.matrixLocations[0], totalwidth + charwidth, y2);
				
				// Nothing is undone after the draw because the glyph offset lives in a uniform
				// that the next digit overwrites.
				gl20.glDrawArrays(GL20.GL_TRIANGLES, charindex * 12, 12);
				
				power *= 10;
				actual *= 10;

				// increment gap accordingly
				if (node.alive)
					totalwidth -= bounds.xAdvances[bounds.charToIndex['0']];
				else
					totalwidth -= bounds.xAdvances[charindex];
			}
		}
	}
}
