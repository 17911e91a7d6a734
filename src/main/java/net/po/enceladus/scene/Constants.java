package net.po.enceladus.scene;

public final class Constants {

	/**
	 * largest chunk written per read during an upload
	 */
	public static final int MAXSOCKETMEMORY = 1048576;

	public static final String BOUNDARYPOST = "--";

	/**
	 * Pool size of each ParticleEmitter and the capacity given to its sorter.
	 */
	public static final int PARTICLES = 160;
}
