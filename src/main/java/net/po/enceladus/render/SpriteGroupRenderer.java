/*
 * Draws every child of a GroupNode as a textured quad scaled to the child's size, through either
 * the GL10 fixed pipeline (drawFixed) or the GL20 glow shader (drawShader). Each path sets up the
 * shared quad geometry once. Then, for each batched child with non-zero widthScale, it binds the
 * child's TextureSprite texture, picks the child's own texture coordinates or the shared ones, and
 * sets blend, tint and transform before drawing 6 vertices. Each path does nothing when its GL
 * handle in the RenderContext is null. The matrix field is scratch space that drawShader rebuilds
 * for every child.
 */
package net.po.enceladus.render;

import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.graphics.GL20;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.shaders.Matrix4;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.scene.GroupNode;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.RenderContext;

/**
 * Renders the children of a group node as textured quads.
 */
public final class SpriteGroupRenderer extends Renderer {
	/**
	 * Scratch transform that drawShader rebuilds and uploads for each child.
	 */
	private Matrix4 matrix = new Matrix4();

	/** Singleton instance. */
	public static SpriteGroupRenderer instance = new SpriteGroupRenderer();

	public SpriteGroupRenderer() {
		initialized = true;
	}

	@Override
	public final void drawFixed(final Node obj, final RenderContext state) {
		float x, y, w, h;

		// get generic node
		GroupNode parent = (GroupNode) obj;
		// Every drawn child must have a TextureSprite in bounds, because its texture id is read
		// through a cast.
		Node[] objs = parent.children;

		final GL10 gl10 = state.gl10;

		// Without a GL10 context nothing is drawn and no GL state is touched.
		if (gl10 != null) {
			gl10.glMatrixMode(GL10.GL_MODELVIEW);

			gl10.glActiveTexture(GL10.GL_TEXTURE0);
			gl10.glEnable(GL10.GL_TEXTURE_2D);

			gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			// set vertex pointer
			gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, TextureSprite.quadVertexBuffer);

			gl10.glFrontFace(GL10.GL_CCW);

			for (Node node : objs) {
				if (!node.batched)
					continue;
				// widthScale is the alpha, so a fully transparent child is skipped before any GL
				// work.
				if (node.widthScale == 0) {
					continue;
				}
				// get node-specific properties
				w = node.width * node.heightScale;
				// Both dimensions use heightScale as the scale factor, and widthScale is only the
				// alpha.
				h = node.height * node.heightScale;

				x = node.posX;
				// Flips y so that posY counts down from the top of the screen, truncated to a
				// whole pixel.
				y = (int) (GameConfig.screenHeight - node.posY);

				// set blend function based on source sprite type
				if (node.additiveBlend) {
					gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				} else {
					gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				}

				// The quad is centred half the scaled size from its corner. With width 64 and
				// heightScale 2, w is 128 and the offset is 64.
				float xoffs = x + w * 0.5f;
				float yoffs = y - h * 0.5f;

				gl10.glBindTexture(GL10.GL_TEXTURE_2D, ((TextureSprite) node.bounds).textureId);
				// A child with its own vertex data supplies its texture coordinates from its
				// vertexBuffer, otherwise the shared quad coordinates are used.
				if (node.hasVertexData) {
					gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, node.vertexBuffer);
				} else {
					gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, TextureSprite.texCoordBuffer);
				}

				// calculate color
				if (node.color != null) {
					gl10.glColor4f(node.color.red, node.color.green, node.color.blue, node.widthScale);
				} else {
					gl10.glColor4f(1.0f, 1.0f, 1.0f, node.widthScale);
				}

				// Vertices are scaled to w by h, then rotated, then moved to the quad centre,
				// because the last call listed applies first.
				gl10.glLoadIdentity();
				gl10.glTranslatef(xoffs, yoffs, 0);

				// rotate and scale
				if (node.depth != 0) {
					// Rotates 360 minus depth degrees about z: a depth of 90 gives 270, which is a
					// quarter turn clockwise.
					gl10.glRotatef(360 - node.depth, 0.0f, 0, 1);
				}
				gl10.glScalef(w, h, 1);

				// Six vertices, two triangles, make up the unit quad that glScalef stretches.
				gl10.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
			}

			// Client states and texturing are switched off again once the whole group is drawn.
			gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl10.glDisable(GL10.GL_TEXTURE_2D);
			return;
		}
	}

	@Override
	public final void drawShader(Node obj, RenderContext state) {
		float x, y;
		float w, h;

		GroupNode parent = (GroupNode) obj;
		Node[] objs = parent.children;

		float[] matrixFrustum = state.projection.values;
		final AndroidGL20 gl20 = state.gl20;

		// Without a GL20 context nothing is drawn.
		if (gl20 != null) {
			gl20.glActiveTexture(GL20.GL_TEXTURE0);
			gl20.glEnable(GL20.GL_TEXTURE_2D);

			// glow shader
			ShaderProgram shader = ShaderManager.glowShader;

			// The glow shader's attribute arrays and texture unit are enabled once for the group.
			gl20.glUseProgram(shader.programId);
			gl20.glEnableVertexAttribArray(shader.positionSlot);
			gl20.glEnableVertexAttribArray(shader.texCoordAttrib);

			gl20.glUniform1i(shader.textureSlot, 0);

			// without per-node texture coordinates, the shared quad buffers are bound once
			if (!obj.hasVertexData) {
				// Shared quad data comes from VBOs when useGL20 is set and from client-side
				// buffers otherwise. Binding buffer 0 afterwards stops later pointer calls from
				// being read as VBO offsets.
				if (GameConfig.useGL20 == true) {
					gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, TextureSprite.fontVertexVbo.index);
					gl20.glVertexAttribPointer(shader.positionSlot, 3, GL20.GL_FLOAT, false, 0, 0);

					gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, TextureSprite.fontTexCoordVbo.index);
					gl20.glVertexAttribPointer(shader.texCoordAttrib, 2, GL20.GL_FLOAT, false, 0, 0);
					gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
				} else {
					// client-side array fallback
					gl20.glVertexAttribPointer(shader.positionSlot, 3, GL20.GL_FLOAT, false, 0, TextureSprite.quadVertexBuffer);
					gl20.glVertexAttribPointer(shader.texCoordAttrib, 2, GL20.GL_FLOAT, false, 0, TextureSprite.texCoordBuffer);
				}
			}

			for (Node node : objs) {
				if (!node.batched)
					continue;
				if (node.widthScale == 0) {
					continue;
				}

				// When the group has vertex data, the pointers are rebound for each child:
				// positions from the shared quad, and texture coordinates from the child's own
				// handle or buffer when it has one, else from the shared set.
				if (obj.hasVertexData) {
					if (GameConfig.useGL20) {

						gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, TextureSprite.fontVertexVbo.index);
						gl20.glVertexAttribPointer(shader.positionSlot, 3, GL20.GL_FLOAT, false, 0, 0);

						if (node.hasVertexData) {
							gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, node.vertexHandle.index);
						} else {
							gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, TextureSprite.fontTexCoordVbo.index);
						}
						gl20.glVertexAttribPointer(shader.texCoordAttrib, 2, GL20.GL_FLOAT, false, 0, 0);

						gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
					} else {
						gl20.glVertexAttribPointer(shader.positionSlot, 3, GL20.GL_FLOAT, false, 0, TextureSprite.quadVertexBuffer);
						if (node.hasVertexData) {
							gl20.glVertexAttribPointer(shader.texCoordAttrib, 2, GL20.GL_FLOAT, false, 0, node.vertexBuffer);
						} else {
							gl20.glVertexAttribPointer(shader.texCoordAttrib, 2, GL20.GL_FLOAT, false, 0, TextureSprite.texCoordBuffer);
						}
					}
				}

				// get node-specific properties
				w = node.width * node.heightScale;
				h = node.height * node.heightScale;

				// adjust screen coordinates
				x = node.posX - GameConfig.screenWidth * 0.5f + w * 0.5f;
				y = GameConfig.screenHeight - (node.posY + GameConfig.screenHeight * 0.5f + h * 0.5f);

				// set blend function based on source sprite type
				if (node.additiveBlend) {
					gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
				} else {
					gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
				}

				gl20.glBindTexture(GL20.GL_TEXTURE_2D, ((TextureSprite) node.bounds).textureId);

				// A child with a non-zero depth gets a rotation of 360 minus depth, otherwise a
				// plain scaled frame is built.
				if (node.depth != 0) {
					matrix.setRotatedScale(x, y, w, h, 360 - node.depth, matrixFrustum);
				} else {
					matrix.setScaledFrame(x, y, w, h, matrixFrustum);
				}
				gl20.glUniformMatrix4fv(shader.transformUniform, 1, false, matrix.getBuffer());

				if (node.color != null) {
					gl20.glUniform4f(shader.samplerUnits[0], node.color.red, node.color.green, node.color.blue, node.widthScale);
				} else {
					gl20.glUniform4f(shader.samplerUnits[0], 1.0f, 1.0f, 1.0f, node.widthScale);
				}

				// Same 6-vertex unit quad as the fixed path, sized by the uploaded transform.
				gl20.glDrawArrays(GL20.GL_TRIANGLES, 0, 6);
			}
			return;
		}
	}

}
