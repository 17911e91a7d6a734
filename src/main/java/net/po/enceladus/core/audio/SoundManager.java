/*
 * Wraps one Android SoundPool behind a lazily created singleton. load caches one SoundInstance per
 * asset descriptor, and the playback controls act on the stream id that a SoundInstance holds. The
 * pool is static and is only created by the first getInstance call, so the static stop and pause
 * need getInstance to have run first. play, resume, setRate and setVolume do nothing while
 * disabled; stop and pause still reach the pool.
 */
package net.po.enceladus.core.audio;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.sound.SoundInstance;

public final class SoundManager extends Thread {
	
	private static SoundManager instance;
	private static SoundPool soundPool;
	private HashMap sounds;
	private boolean enabled;
	private static float volume = 1.0f;

	private SoundManager(int maxStreams, int streamType) {
		
		this.sounds = new HashMap();
		this.enabled = true;
		
		soundPool = new SoundPool(maxStreams, streamType, 0);
	}

	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager(GameConfig.poolSize, AudioManager.STREAM_MUSIC);
		}
		return instance;
	}

	public static void stop(SoundInstance s) {
		soundPool.stop(s.getStreamId());
		s.reset();
	}
	
	public static void pause(SoundInstance s) {
		soundPool.pause(s.getStreamId());
	}
	
	public final int play(SoundInstance s) {
		return play(s, false);
	}
	
	public final int play(SoundInstance s, boolean loop) {
		try {
			// Uses the smaller of the global and per-sound volume, for example global 1.0 and
			// sound 0.5 gives 0.5 on both channels.
			float effectiveVolume = volume < s.volume ?  volume : s.volume;
 			if (enabled) {
				// A loop value of -1 repeats until stopped and 0 plays once; the pool's stream id
				// is returned, and 0 is returned when disabled or when an exception is caught.
				return soundPool.play(s.getSoundId(), effectiveVolume, effectiveVolume, s.priority, loop ? -1 : 0, s.rate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public final SoundInstance load(AssetFileDescriptor descriptor) {
		SoundInstance sound = null;
		// A repeated load with the same descriptor key returns the cached instance without loading
		// into the pool again.
		if (sounds.containsKey(descriptor)) {
			sound = (SoundInstance) sounds.get(descriptor);
		} else {
			int updateId = soundPool.load(descriptor, 1);
			sound = new SoundInstance(descriptor, updateId, this);
			sounds.put(descriptor, sound);
			try {
				// The descriptor is closed once the pool has loaded it, and a failure to close is
				// ignored.
				descriptor.close();
			} catch (Exception e) {
			}
		}
		return sound;
	}
	
	public final void setRate(SoundInstance s, float rate) {
		if (enabled)
			soundPool.setRate(s.getStreamId(), rate);
	}

	public final void setEnabled(boolean b) {
		this.enabled = b;
	}

	public final void resume(SoundInstance s) {
		if (enabled)
			soundPool.resume(s.getStreamId());
	}

	public final void setVolume(SoundInstance s, float f) {
		if (enabled)
			soundPool.setVolume(s.getStreamId(), f, f);
	}

	public final void unload(SoundInstance s) {
		// Only cached sounds are unloaded, so a second unload of the same sound does nothing.
		if (sounds.containsKey(s.descriptor)) {
			sounds.remove(s.descriptor);
			soundPool.unload(s.getSoundId());
		}
	}

}
