package net.po.pequenosvelozesttr;

import android.app.Activity;
import android.os.Bundle;

import net.po.enceladus.core.GameEngine;

/**
 * The launcher: builds the engine, queues the default font, sets the game and starts the game
 * thread, in the order the engine asks of its caller, and forwards resume and pause.
 */
public class GameActivity extends Activity
{
	private GameEngine engine;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// No licence key is shipped: the check runs with an empty key and salt.
			engine = new GameEngine(this, "", new byte[0]);
			engine.addDefaultResource();
			engine.setGame(new MainGame());
			engine.startGameThread();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		engine.onResume();
	}

	@Override
	protected void onPause()
	{
		engine.onPause();
		super.onPause();
	}
}
