package net.po.pequenosvelozesttr.race;

import java.io.ByteArrayInputStream;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.scene.Uploader;

/**
 * Thread used to upload score data to the score server.
 */
final class ScoreUploadThread
	extends Thread
{
	/** The score callback. */
	private RaceScreen scoreCallback;
	
	/** The score data. */
	private final ByteArrayInputStream scorePayload;
	
	/**
	 * Constructor.
	 * @param sC					the score callback.
	 * @param payLd				the score data.
	 */
	ScoreUploadThread(final RaceScreen sC, final ByteArrayInputStream payLd)
	{
		super();
		scoreCallback = sC;
		scorePayload = payLd;
	}
	
	/**
	 * Executed on a parallel thread asynchronously.
	 */
	@Override
	public final void run()
	{
		// This runs on its own thread only when started with start(). Calling run() directly would
		// upload on the caller's thread.
		Uploader.uploadFile(GameConfig.websiteUrl + "/tl_addscore.do", this.scorePayload, this.scoreCallback);
	}
}
