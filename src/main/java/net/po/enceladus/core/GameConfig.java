package net.po.enceladus.core;

import android.app.Activity;
import android.content.res.AssetManager;

import net.po.enceladus.storage.BaseRecord;

/**
 * Static settings shared by the whole engine; static fields belong to no serialized instance.
 */
public final class GameConfig extends BaseRecord {
	public static float screenHeight;
	public static float screenWidth;
	public static float aspectRatio;
	public static Activity activity;
	public static AssetManager assets;
	public static int targetFps = 50;
	public static long frameTimeNanos = (long) (1000000000.0 / targetFps);
	public static boolean multitextureSupported = false;
	public static boolean useGL20 = false;
	public static boolean enabled = true;
	public static int maxTextureUnits = 2;
	public static int debugLevel = 0;
	public static int maxTextureSize = 128;
	public static int textureCacheSize = 3;
	public static int poolSize = 8;
	public static float virtualWidth = 1000f;
	public static int sdkVersion;
	/** When set, a screen leaving frees the model data it loaded (RaceScreen.onDestroy). */
	public static boolean unloadModels = false;

	public static String websiteUrl = "http://www.gamestudio.example";
	/** Where UdpSocket.send broadcasts (runs and tests set 127.0.0.1). */
	public static String broadcastAddress = "255.255.255.255";
	/** The LAN discovery multicast group. */
	public static String multicastGroup = "229.1.1.120";
	/** Local interface the group is joined on; null means InetAddress.getLocalHost(). */
	public static String multicastInterface = null;

	static {
		new GameConfig();
	}

	public GameConfig() {
		super();
	}

	/**
	 * Needs activity, which the engine constructor sets.
	 */
	public static String getStringResource(int id) {
		return GameConfig.activity.getText(id).toString();
	}

	/**
	 * Switches the target frame rate to 30 fps.
	 */
	public static void useLowFrameRate() {
		targetFps = 30;
		// Keeps frameTimeNanos in step with targetFps: 1,000,000,000 / 30 = 33,333,333 ns. Setting
		// targetFps directly leaves frameTimeNanos stale.
		frameTimeNanos = (long) (1000000000.0 / targetFps);
	}
}
