/*
 * A loaded sound whose streamId tracks its current pool stream. Calls are forwarded to
 * SoundManager, and only stop, pause and resume first check isPlaying, which means streamId is
 * above 0. play clears streamId without storing the new stream, while playLooped stores it.
 */
package net.po.enceladus.core.sound;

import android.content.res.AssetFileDescriptor;

import net.po.enceladus.core.audio.SoundManager;

public final class SoundInstance extends SoundResource {
	
	public SoundInstance(AssetFileDescriptor descriptor, int id, SoundManager soundManager) {
		super(descriptor, id, soundManager);
	}

	@Override
	public final void setRate(float rate) {
		manager.setRate(this, rate);
	}

	public final void play() {
		streamId = 0;
		manager.play(this);
	}
	
	public final void setVolume(float volume) {
		// Keeps the volume so that later plays use the smaller of it and the global volume.
		this.volume = volume;
		manager.setVolume(this, volume);
	}
	
	public final void playLooped() {
		streamId = 0;
		// Stores the returned stream id; a result of 0, from a disabled or failed play, leaves
		// isPlaying false.
		streamId = manager.play(this, true);
	}

	public final void stop() {
		if (isPlaying()) {
			SoundManager.stop(this);
		}
	}

	public final void pause() {
		if (isPlaying()) {
			SoundManager.pause(this);
		}
	}

	public final void resume() {
		if (isPlaying()) {
			manager.resume(this);
		}
	}
	
	public final boolean isPlaying() {
		return streamId > 0;
	}

	public final int getStreamId() {
		return streamId;
	}

	public final void reset() {
		streamId = 0;
	}
}
