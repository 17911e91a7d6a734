/*
 * Callback interface taking a request id and a selected TextureSprite as a scene's result.
 */
package net.po.enceladus.core;

import net.po.enceladus.render.TextureSprite;

public interface SceneListener {
	public void onSceneResult(int requestId, TextureSprite selectedCard);
}
