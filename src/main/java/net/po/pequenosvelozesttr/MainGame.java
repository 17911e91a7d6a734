/*
 * Builds the game's screens and loads its saved state. createScenes allocates the scenes, reads
 * four saved objects and an authorization object through ResourceCache, and creates and writes
 * defaults for achievements, settings and the extra config when they did not load. It then applies
 * the settings to the engine and registers fourteen screens by index and name. Every load and
 * write failure is printed and swallowed, so startup continues with whatever did load. The static
 * shader is built once when the class loads, and the constructor adds it to sceneList before
 * createScenes runs.
 */
package net.po.pequenosvelozesttr;

import com.android.vending.licensing.b;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.core.shaders.presets.SimpleLightShader;
import net.po.pequenosvelozesttr.model.AchievementData;
import net.po.pequenosvelozesttr.model.SensorRig;
import net.po.pequenosvelozesttr.race.CampaignMenuScreen;
import net.po.pequenosvelozesttr.race.CareerCupScreen;
import net.po.pequenosvelozesttr.race.CarSelectScreen;
import net.po.pequenosvelozesttr.race.CarSelectScreen2;
import net.po.pequenosvelozesttr.race.CreditsScreen;
import net.po.pequenosvelozesttr.race.CupSelectionScreen;
import net.po.pequenosvelozesttr.race.GhostSelectScreen;
import net.po.pequenosvelozesttr.race.LanLobbyScreen;
import net.po.pequenosvelozesttr.race.MenuScreen;
import net.po.pequenosvelozesttr.race.OptionsScreen;
import net.po.pequenosvelozesttr.race.RaceResultScreen;
import net.po.pequenosvelozesttr.race.RaceScreen;
import net.po.pequenosvelozesttr.race.TrackSelectScreen;
import net.po.pequenosvelozesttr.race.UpgradeScreen;

final public class MainGame extends SceneManager
{
	private GameSettings settings;
	private SensorRig gameData;
	private AchievementData achievements;
	private ExtraConfig extraConfig;
	public static ShaderProgram defaultShader;
	
	static
	{
		defaultShader = new SimpleLightShader();
	}
	
	public MainGame()
	{
		// Every instance adds the same static shader object to sceneList.
		sceneList.add(defaultShader);
	}
	
	public static String getConfigKey()
	{
		return "config";
	}
	
	public static String getAchievementsKey()
	{
		return "achievements";
	}
	
	public static String getConfig3Key()
	{
		return "config3";
	}
	
	public static String getGameDataKey()
	{
		// The returned key includes a trailing space, and createScenes uses it as is for the load.
		return "gamedata ";
	}
	
	public final GameSettings getSettings()
	{
		return settings;
	}
	
	public final AchievementData getAchievements()
	{
		return achievements;
	}
	
	public final ExtraConfig getExtraConfig()
	{
		return extraConfig;
	}
	
	public final SensorRig getGameData()
	{
		return gameData;
	}
	
	@Override
	public final void createScenes()
	{
		allocateScenes();
		try 
		{
			// Each object is loaded in its own try, so a missing or unreadable file leaves only
			// that field null and does not stop the later loads.
			achievements = (AchievementData)ResourceCache.loadSerialized(getAchievementsKey(), null, AchievementData.class);
		} 
		catch (Exception e) 
		{
			System.out.println(e);
		}
		try 
		{
			settings = (GameSettings)ResourceCache.loadSerialized(getConfigKey(), null, GameSettings.class);
		} 
		catch (Exception e) 
		{
			System.out.println(e);
		}
		try 
		{
			extraConfig = (ExtraConfig)ResourceCache.loadSerialized(getConfig3Key(), null, ExtraConfig.class);
		} 
		catch (Exception e) 
		{
			System.out.println(e);
		}
		try 
		{
			// No default is created for gameData below, so it stays null if this load fails.
			gameData = (SensorRig)ResourceCache.loadSerialized(getGameDataKey(), null, SensorRig.class);
		} 
		catch (Exception e) 
		{
			System.out.println(e);
		}
		try 
		{
			// Read from a fixed directory instead of the default location. A failure is printed
			// and leaves authorized unassigned.
			GameEngine.authorized = (b)ResourceCache.loadSerialized("config2", "/Android/data/net.po.pequenosvelozes/files/", b.class);
		} 
		catch (Exception e) 
		{
			System.out.println(e);
		}
		// create and save defaults for anything that could not be loaded
		try
		{
			// When a default write fails, the inner catch prints the error, but the new default
			// object is still kept in memory.
			if (achievements == null)
			{
				achievements = new AchievementData();
				try
				{
					ResourceCache.writeFile(getAchievementsKey(), null, achievements);
				}
				catch (Exception e)
				{
					System.out.println(e);
				}
			}
			if (settings == null)
			{
				settings = new GameSettings();
				try
				{
					ResourceCache.writeFile(getConfigKey(), null, settings);
				}
				catch (Exception e)
				{
					System.out.println(e);
				}
			}
			if (extraConfig == null)
			{
				extraConfig = new ExtraConfig();
				try
				{
					ResourceCache.writeFile(getConfig3Key(), null, extraConfig);
				}
				catch (Exception e)
				{
					System.out.println(e);
				}
			}
			// When prepareResources returns true, settings are written again under the config key.
			// An exception here goes to the outer catch after the defaults above have already been
			// assigned.
			if (settings.prepareResources())
			{
				ResourceCache.writeFile(getConfigKey(), null, settings);
			}
		}
		catch (Exception ex)
		{
			System.out.println(ex);
		}
		// These two lines read settings outside any try, so they depend on settings having been
		// loaded or defaulted above.
		GameConfig.debugLevel = settings.detailLevel;
		// Sensors are enabled only when controlType is 1; any other value disables them.
		setSensorsEnabled(settings.controlType == 1);
		try
		{
			// Each screen gets an index and a name. CreditsScreen is given "menu", the name
			// registered at index 2. A Throwable from any constructor stops registration at that
			// screen, leaving the later indices unset.
			addScene(0, "opening", new CreditsScreen(this, "menu"));
			addScene(1, "racing", new RaceScreen(this));
			addScene(2, "menu", new MenuScreen(this));
			addScene(3, "options", new OptionsScreen(this));
			addScene(4, "cupMenu", new CupSelectionScreen(this));
			addScene(5, "trackMenu", new TrackSelectScreen(this));
			addScene(6, "carMenu", new CarSelectScreen2(this));
			addScene(7, "ghostMenu", new GhostSelectScreen(this));
			addScene(8, "raceOver", new RaceResultScreen(this));
			addScene(9, "upgradeMenu", new UpgradeScreen(this));
			addScene(10, "classMenu", new CarSelectScreen(this));
			addScene(11, "multiplayer", new LanLobbyScreen(this));
			addScene(12, "careerMenu", new CampaignMenuScreen(this));
			addScene(13, "career", new CareerCupScreen(this));
		}
		catch (Throwable ex)
		{
			System.out.println(ex);
		}
	}
}
