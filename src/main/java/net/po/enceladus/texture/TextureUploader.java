package net.po.enceladus.texture;

import android.opengl.GLUtils;

import java.util.HashMap;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.render.TextureSprite;

/**
 * Texture twin of ResourceCache.regenerateBuffers: the old texture names are deleted and every
 * cached sprite is uploaded again into a freshly generated name.
 */
public final class TextureUploader {

	private TextureUploader() {
	}

	/**
	 * newIds must hold one slot per cached sprite. A sprite whose bitmap was already dropped keeps
	 * its name but gets no image.
	 */
	public static int[] uploadTextures(GL10 gl, HashMap textureCache, int[] newIds, int[] oldIds) {
		synchronized (textureCache) {
			if (oldIds != null && oldIds.length > 0) {
				gl.glDeleteTextures(oldIds.length, oldIds, 0);
			}
			int size = textureCache.size();
			if (size == 0) {
				return newIds;
			}
			gl.glGenTextures(size, newIds, 0);
			int i = 0;
			for (Iterator it = textureCache.values().iterator(); it.hasNext();) {
				TextureSprite sprite = (TextureSprite) it.next();
				gl.glBindTexture(GL10.GL_TEXTURE_2D, newIds[i]);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
				if (sprite.bitmap != null) {
					GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, sprite.bitmap, 0);
				}
				sprite.setTextureId(newIds[i]);
				i++;
			}
		}
		return newIds;
	}
}
