/*
 * Base data for a sound: the volume, priority and rate read by SoundManager.play, the descriptor
 * that SoundManager uses as its cache key, the pool's sound id, and the stream id that subclasses
 * manage.
 */
package net.po.enceladus.core.sound;

import android.content.res.AssetFileDescriptor;

import net.po.enceladus.core.audio.SoundManager;

public abstract class SoundResource {
	
	public float volume = 1f;
	public int priority = 1;
	public AssetFileDescriptor descriptor;
	protected SoundManager manager;
	private int soundId;
	/**
	 * A value of 0 means there is no active stream.
	 */
	protected int streamId = 0;
	public float rate = 1f;
	public String name = "";
	
	public SoundResource(AssetFileDescriptor descriptor, int id, SoundManager soundManager) {
		this.descriptor = descriptor;
		descriptor.toString();
		this.soundId = id;
		this.manager = soundManager;
	}

	public final int getSoundId() {
		return soundId;
	}
	
	/**
	 * Does nothing here; SoundInstance overrides it to forward the rate to the manager.
	 */
	public void setRate(float rate) {
		// Needs to be overriden by subclass
	}
}
