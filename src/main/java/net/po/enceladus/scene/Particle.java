/*
 * Sprite particle carrying a velocity, an active flag and a camera distance used to order
 * particles farthest first. ParticleEmitter clones one prototype into its pool and activates the
 * clones. Here reset does nothing and activate only sets active.
 */
package net.po.enceladus.scene;

import net.po.enceladus.render.RotatedSpriteRenderer;
import net.po.enceladus.render.TextureSprite;

public class Particle extends SceneNode implements Comparable{
	public TextureSprite paint;
	public boolean active = false;

	public float velocityX, velocityY, velocityZ;

	public float distanceToCamera;
	
	public Particle(TextureSprite paint, float x, float y, float z,
			float w, float h) {
		// widthScale starts at 0, and width and height are set after updateBounds so they override
		// the renderer's size.
		super(x, y, z);
		this.paint = paint;
		updateBounds(new RotatedSpriteRenderer(this));
		active = false;
		widthScale = 0f;
		width = w;
		height = h;
	}

	public void reset() {

	}

	public void activate(int att) {
		active = true;
	}

	@Override
	public SceneNode clone() {
		// A clone keeps the sprite, position and size, but starts inactive with zero velocity.
		return new Particle(paint, posX, posY, posZ, width, height);
	}


	// farther particles sort first
	@Override
	public int compareTo(Object another) {
		Particle t = (Particle) another;
		if(this.distanceToCamera < t.distanceToCamera){
		    return 1;
		}else if(this.distanceToCamera > t.distanceToCamera){
		    return -1;
		}
		return 0;
	}

	

}
