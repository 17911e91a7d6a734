/*
 * Keeps a fixed pool of Constants.PARTICLES clones of one prototype particle. emit and
 * emitWithVelocity reuse the first inactive slot after a shared cursor. update recomputes each
 * active particle's distance to the camera and then sorts the pool.
 */
package net.po.enceladus.scene;

import net.po.enceladus.core.sort.Sorter;
import net.po.enceladus.core.sort.TimSort;
import net.po.enceladus.render.SpriteRenderer;

public final class ParticleEmitter extends SceneNode {
	public Particle[] particles;
	private int cursor = 0, count;

	private Sorter updater = new TimSort(Constants.PARTICLES);

	public ParticleEmitter(Particle particle) {
		super(0, 0, 0);
		this.bounds = SpriteRenderer.instance;
		this.particles = new Particle[Constants.PARTICLES];
		for (int s = 0; s < Constants.PARTICLES; s++) {
			Particle t = (Particle) particle.clone();
			t.active = false;
			particles[s] = t;
		}
		this.count = Constants.PARTICLES;
	}

	// activates the next inactive particle after the cursor, if any
	public final void emit(int attr, float x, float y, float z) {
		// The cursor advances before each check, so the search starts one past the slot used last.
		// Each active slot counts toward used; if all 160 are active, the loop ends after a full
		// lap and the request is dropped.
		count = particles.length;
		int used = 0;
		while (used < count) {
			cursor++;
			if (cursor >= count) {
				cursor = 0;
			}
			Particle t = particles[cursor];
			if (t.active)
				used++;
			else {
				t.posX = x;
				t.posY = y;
				t.posZ = z;
				t.activate(attr);
				break;
			}
		}
	}

	public final void emitWithVelocity(int att, float x, float y, float z, float u, float v, float w) {
		// Same slot search as emit, but it also sets the velocity.
		count = particles.length;
		int used = 0;
		while (used < count) {
			cursor++;
			if (cursor >= count) {
				cursor = 0;
			}
			Particle t = particles[cursor];
			if (t.active)
				used++;
			else {
				t.posX = x;
				t.posY = y;
				t.posZ = z;
				t.velocityX = u;
				t.velocityY = v;
				t.velocityZ = w;
				t.activate(att);
				break;
			}
		}
	}

	public final void update(Camera camera) {
		count = particles.length;
		Particle temp;
		for (int s = 0; s < count; s++) {
			temp = (Particle) particles[s];
			if (temp.active) {
				temp.reset();
				// Distance is measured in the X-Z plane only: a particle at (3, 50, 4) with the
				// camera at the origin gets 5. Inactive particles keep their last distance.
				float dx = temp.posX - camera.posX, dz = temp.posZ - camera.posZ;
				temp.distanceToCamera = (float) Math.sqrt(dx * dx + dz * dz);
			}
		}
		// The whole array is sorted, inactive slots included, and Particle.compareTo ranks larger
		// distances first. The cursor is not adjusted, so afterwards it points at whichever
		// particle lands in that slot.
		updater.sort(particles);
	}
}
