/*
 * A scene node that, while active, moves along its direction vector on each updateAi call. It can
 * also steer toward a target car, and it switches itself off after 150 active frames.
 */
package net.po.pequenosvelozesttr.model;

import net.po.enceladus.scene.SceneNode;
import net.po.enceladus.texture.TrigTables;

public final class Missile extends SceneNode
{
	/**
	 * This is the step length per update: each axis moves by smoothing times its direction
	 * component.
	 */
	public float smoothing;
	public boolean active;
	public int activeFrames;
	public Car target;
	public int mode2;
	public Car opponent;
	
	public Missile()
	{
		super(0, 0, 0);
		active = false;
		smoothing = 0.4f;
		activeFrames = 0;
		target = null;
		mode2 = 0;
	}
	
	public final void updateAi() 
	{
		if (active)
		{
			posX += (smoothing * dirX);
			posY += (smoothing * dirY);
			posZ += (smoothing * dirZ);
			// Homing happens only when mode2 is 2 and a target is set; otherwise the missile flies
			// straight.
			if (mode2 == 2 && target != null)
			{
				float dir = TrigTables.atan2Degrees(dirX, -dirZ);
				float targetDir = TrigTables.atan2Degrees(target.posX - posX, -target.posZ + posZ);
				// wrap the bearing to the target back into range
				if (targetDir > 180)
				{
					// For example, a bearing of 200 becomes 200 - 180 - 180 = -160.
					targetDir -= 180;
					targetDir += -180;
				}
				if (targetDir < -180)
				{
					targetDir += 180;
					targetDir += 180;
				}
				float diff = TrigTables.angleDifference(dir, targetDir);
				// limit the turn per frame to 4 degrees
				if (diff > 4)
					diff = 4;
				else if (diff < -4)
					diff = -4;
				// The clamped difference is subtracted from alpha, and then updateOrientation(0)
				// is called.
				alpha -= diff;
				updateOrientation(0);
			}
			if (heightScale < 1)
			{
				heightScale = 1;
			}
			++activeFrames;
			// The counter starts at 0, so the missile turns off on its 151st active update.
			if (activeFrames > 150)
			{
				active = false;
				batched = false;
			}
		}
	}
}
