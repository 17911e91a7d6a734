/*
 * A particle whose look and motion come from the type passed to activate, which picks one of five
 * textures, the blend mode, the starting size, a random growth rate and the velocity. While
 * active, each reset call shrinks the width, moves the particle by its velocity and grows or
 * shrinks its height. The particle switches off once its width reaches zero. clone builds a new
 * particle with the same textures at the current position.
 */
package net.po.pequenosvelozesttr.model;

import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.SceneNode;

final public class RaceParticle extends net.po.enceladus.scene.Particle 
{
	private TextureSprite texDust;
	private TextureSprite texSpark;
	private TextureSprite texSmoke;
	private TextureSprite texFlame;
	private TextureSprite texOil;
	private int particleType;
	/**
	 * This is the per-update change in heightScale, set randomly by activate.
	 */
	private float speed;
	
	public RaceParticle(TextureSprite texDust, TextureSprite texSmoke, TextureSprite texSpark, TextureSprite texOil, TextureSprite texFlame, float x, float y, float z) 
	{
		// The particle starts drawn with the dust texture until activate replaces paint.
		super(texDust, x, y, z, 1, 1);
		speed = 0;
		color = new Color2(1, 1, 1);
		this.texDust = texDust;
		this.texSpark = texSpark;
		this.texSmoke = texSmoke;
		this.texFlame = texFlame;
		this.texOil = texOil;
		additiveBlend = true;
	}
	
	@Override
	public final SceneNode clone()
	{
		// Arguments follow the constructor's order, where smoke comes before spark, so each
		// texture lands back in the same field.
		return new RaceParticle(texDust, texSmoke, texSpark, texOil, texFlame, posX, posY, posZ);
	}
	
	@Override
	public final void reset()
	{
		if (active)
		{
			// The width always shrinks by 0.06 per update, which sets the lifetime: a width of 0.6
			// lasts about 10 updates.
			widthScale -= 0.06f;
			posX += velocityX;
			posY += velocityY;
			posZ += velocityZ;
			if (particleType == 5)
			{
				// Type 5 also shrinks 0.01 more per update and darkens each colour channel by 0.3,
				// clamped at 0. That gives 0.7, 0.4 and 0.1, then black on the fourth update.
				widthScale -= 0.01f; color.red -= 0.3f;
				if (color.red < 0)
					color.red = 0;
				color.green -= 0.3f;
				if (color.green < 0)
					color.green = 0;
				color.blue -= 0.3f;
				if (color.blue < 0)
					color.blue = 0;
			}
			// A type 2 particle grows in height until its width drops below 0.4, which happens
			// after 7 updates from 0.8 (0.8 - 7 × 0.06 = 0.38). After that it shrinks at 0.6 times
			// speed and stops at zero.
			if (particleType == 2 && widthScale < 0.4f)
			{
				heightScale -= (speed * 0.6f);
				if (heightScale < 0)
					heightScale = 0;
			}
			else
				heightScale += speed;
			if (widthScale <= 0)
			{
				// An inactive particle gets the lowest possible distanceToCamera.
				distanceToCamera = -Float.MAX_VALUE;
				active = false;
			}
		}
	}
	
	@Override
	public final void activate(int type)
	{
		particleType = type;
		active = true;
		// Colour is reset to white for every type, undoing the fading left by a previous type 5
		// use.
		color.red = 1; color.green = 1; color.blue = 1;
		// Types 6 and 7 are separate ifs, so the chain below still runs for them but matches none
		// of its cases. A type outside 0 to 7 only sets the type, active flag and colour, keeping
		// the previous size and velocity.
		if (type == 6)
		{
			heightScale = 0.1f;
			posY += 0.005f;
			// Math.random returns a value in [0, 1), so type 6 speed lies in [0.2, 0.32) and its
			// rise is half of that.
			speed = (float)(0.2f + 0.12f * Math.random());
			widthScale = 0.6f;
			additiveBlend = true;
			paint = texFlame;
			velocityY = speed * 0.5f;
			velocityX = 0;
			velocityZ = 0;
		}
		if (type == 7)
		{
			heightScale = 0.1f;
			posY += 0.005f;
			speed = (float)(0.09f + 0.12f * Math.random());
			widthScale = 0.6f;
			additiveBlend = true;
			paint = texOil;
			velocityY = speed * 0.5f;
			velocityX = 0;
			velocityZ = 0;
		}
		if (type == 0)
		{
			heightScale = 0.02f;
			posY += 0.03f;
			speed = (float)(0.09f + 0.12f * Math.random());
			widthScale = 0.4f;
			additiveBlend = true;
			paint = texDust;
			velocityY = (float)(0.01f + 0.04f * Math.random());
			velocityX = 0;
			velocityZ = 0;
		}
		else if (type == 3)
		{
			posY += 0.03f;
			heightScale = 0.04f;
			speed = (float)(0.09f + 0.12f * Math.random());
			widthScale = 0.34f;
			additiveBlend = true;
			paint = texDust;
			velocityY = (float)(0.01f + 0.04f * Math.random());
			velocityX = 0;
			velocityZ = 0;
		}
		else if (type == 1)
		{
			heightScale = 0.02f;
			posY += 0.03f;
			speed = (float)(0.06f + 0.09f * Math.random());
			widthScale = 0.5f;
			additiveBlend = false;
			paint = texSpark;
			velocityY = (float)(0.01f + Math.random() * 0.03f);
			velocityX = 0;
			velocityZ = 0;
		}
		else if (type == 2)
		{
			heightScale = 0.1f;
			posY += 0.03f;
			speed = (float)(0.30f + 0.20f * Math.random());
			// Type 2 clears velocityX and velocityZ, so it rises straight whatever the
			// particle's previous use.
			paint = texSmoke;
			additiveBlend = true;
			widthScale = 0.80f;
			velocityY = (float)(Math.random() * 0.03f + 0.03f);
			velocityX = 0;
			velocityZ = 0;
		}
		else if (type == 5)
		{
			// Only types 5 and 4 set a horizontal velocity, each in [0, 0.1) on x and z, so they
			// drift only toward positive x and z.
			heightScale = 0.8f;
			posY += 0.03f;
			speed = (float)(0.06f + Math.random() * 0.03f);
			widthScale = 0.7f;
			additiveBlend = false;
			paint = texSmoke;
			color.red = 1; color.green = 1; color.blue = 1;
			velocityY = (float)(0.12f + 0.08f * Math.random());
			velocityX = (float)(0.1f * Math.random());
			velocityZ = (float)(0.1f * Math.random());
		}
		else if (type == 4)
		{
			heightScale = 0.5f;
			posY += 0.03f;
			speed = (float)(0.05f + Math.random() * 0.03f);
			widthScale = 0.6f;
			additiveBlend = true;
			paint = texDust;
			color.red = 1; color.green = 1; color.blue = 1;
			velocityY = (float)(0.1f + 0.08f * Math.random());
			velocityX = (float)(0.1f * Math.random());
			velocityZ = (float)(0.1f * Math.random());
		}
	}
}
