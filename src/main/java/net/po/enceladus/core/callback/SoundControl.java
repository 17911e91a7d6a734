/*
 * Callback for playing a sound by path and id, and setting volume.
 */
package net.po.enceladus.core.callback;

public interface SoundControl {
	
	public void play(String path, int id);
	
	public void setVolume(float volume);
}
