/*
 * Shows the end-of-race results: a trophy model in a lit 3D stage, placed between a background
 * stage and a HUD stage of labels and three buttons. onCreate builds the stages once. onPause
 * resets counters, points the camera at the trophy and writes the result and race text from
 * RaceScreen's static fields, then calls onDispose to lay out every HUD element from GameConfig's
 * screen size and pick which buttons are shown. onResume loads the background and the trophy model
 * that matches the placing. onEntered and repeated onShow calls drive a two-step Continue flow and
 * a delayed switch to the "racing" scene after Try Again.
 */
package net.po.pequenosvelozesttr.race;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.text.DecimalFormat;

import net.po.enceladus.exceptions.EnceladusRuntimeException;
import net.po.enceladus.c.choice.Stage;
import net.po.enceladus.c.choice.Quad;
import net.po.enceladus.c.choice.TextLabel;
import net.po.enceladus.c.choice.Widget;
import net.po.enceladus.c.choice.WidgetListener;
import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.core.Screen;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.render.VertexData;
import net.po.enceladus.render2.SpriteData;
import net.po.enceladus.scene.Camera;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.SceneNode;
import net.po.enceladus.scene.TextNode;
import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.MainGame;

public final class RaceResultScreen extends Screen implements WidgetListener
{
	/**
	 * Counts onShow calls made after Try Again sets loadingLabel's batched flag; onPause resets it
	 * to 0.
	 */
	private int waitTicks;
	private int frameCount;
	/**
	 * Continue presses since the last onPause: at 1, onShow fills the bonus panel in custom-car or
	 * practice mode; at 2, onEntered leaves the screen.
	 */
	private int continueCount;
	
	/**
	 * Each array holds six u,v pairs forming two triangles over a full-width strip of the button
	 * texture; the first three arrays cover v 0.75 to 1.0 and uvRegionFour covers v 0.5 to 0.75.
	 */
	private static float uvRegionOne[]   = { 0.0f   , 1.0f, 1.0f, 1.0f, 1.0f, 0.75f, 0.0f   , 1.0f   , 1.0f   , 0.75f, 0.0f   , 0.75f   };
	private static float uvRegionThree[] = { 0.0f   , 1.0f, 1.0f, 1.0f, 1.0f, 0.75f, 0.0f   , 1.0f   , 1.0f   , 0.75f, 0.0f   , 0.75f   };
	private static float uvRegionTwo[]   = { 0.0f   , 1.0f, 1.0f, 1.0f, 1.0f, 0.75f, 0.0f   , 1.0f   , 1.0f   , 0.75f, 0.0f   , 0.75f   };
	private static float uvRegionFour[]  = { 0.0f   , 0.75f, 1.0f, 0.75f, 1.0f, 0.5f, 0.0f, 0.75f, 1.0f, 0.5f, 0.0f, 0.5f };
	
	private GameSettings raceSettings;
	
	private TextLabel backButton     = new TextLabel("Back", 200, 30);
	private TextLabel retryButton    = new TextLabel("Try Again", 200, 30);
	private TextLabel continueButton = new TextLabel("Continue", 200, 30);
	/**
	 * Pads each time field to at least two digits, so 5 prints as "05"; a value of 100 or more
	 * prints every digit.
	 */
	private DecimalFormat timeFormat = new DecimalFormat("00");
	
	private SceneNode light;
	
	private Quad quad = new Quad();
	private TextNode loadingLabel = new TextNode("Loading...\nPlease wait", 0f, 0f, (byte) 0);
	private Stage sceneGroup;
	private Stage hudGroup;
	private Stage backgroundGroup;
	
	/**
	 * onResume passes this node to ResourceCache.loadObject and keeps the returned object;
	 * onDestroy sets the field to null.
	 */
	private SceneNode trophyModel = new SceneNode(0, 0, 0);
	private TextNode resultLabel = new TextNode("", 0f, 0f, (byte) 0);
	private TextNode raceLabel   = new TextNode("", 0f, 0f, (byte) 0);
	private Node backgroundSprite = new Node();
	private TextNode bonusLabel = new TextNode("Race Bonus", 0f, 0f, (byte) 0);
	private TextNode bonusTitle = new TextNode("1", 0f, 0f, (byte) 0);
	private TextNode bonusDetail = new TextNode("1", 0f, 0f, (byte) 0);
	
	private Node frameSprite = new Node();
	
	public RaceResultScreen(SceneManager manager)
	{
		super(manager);
	}
	
	@Override
	public void onCreate()
	{
		sceneGroup = new Stage(Stage.mode);
		backgroundGroup = new Stage(0);
		hudGroup = new Stage(0);
		TextureSprite btTex = null;
		
		try
		{
			light = new SceneNode();
			// onResume normalizes the first three components of emissive into
			// SceneNode.lightDirection.
			light.emissive = new float[] {-1.5f, -0.6f, 1.5f, 0f};
			light.diffuse = new float[] {1f, 1f, 0.95f, 1f};
			light.ambient = new float[] {1f, 1f, 0.95f, 1f};
			// Any load failure is rethrown, so btTex is never null when the buttons receive it
			// below.
			btTex = ResourceCache.getTexture("bts.png");
			frameSprite.bounds = ResourceCache.getTexture("frame.jpg");
			sceneGroup.addWidget(light);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new EnceladusRuntimeException(e);
		}
		
		sceneGroup.enableLighting();
		sceneGroup.disableOrtho();
		
		hudGroup.addWidget(resultLabel);
		hudGroup.addWidget(raceLabel);
		hudGroup.addWidget(bonusLabel);
		hudGroup.addWidget(bonusTitle);
		hudGroup.addWidget(bonusDetail);
		hudGroup.addWidget(backButton);
		hudGroup.addWidget(retryButton);
		hudGroup.addWidget(continueButton);
		hudGroup.addWidget(quad);
		hudGroup.addWidget(loadingLabel);
		
		backButton.click(btTex);
		retryButton.click(btTex);
		continueButton.click(btTex);
		backButton.addListener(this);
		retryButton.addListener(this);
		continueButton.addListener(this);
		
		backgroundGroup.addWidget(backgroundSprite);
		backgroundGroup.addWidget(frameSprite);
		
		/*
		 * 
		 * 
		 * ADD STUFF TO SCENE AND LISTEN EVENTS
		 * 
		 * 
		 */
		
		this.addListener(0, backgroundGroup);
		// Stages are registered in order background, 3D scene, HUD, so the HUD has the highest
		// index.
		this.addListener(1, sceneGroup);
		this.addListener(2, hudGroup);
		
		update();
		this.markDirty();
	}
	
	@Override
	protected void onPause()
	{
		/*
		 * 
		 * 
		 * PREPARE ALL SETTINGS
		 * 
		 * 
		 */
		
		frameCount = waitTicks = 0;
		// Clears the loading overlay flags set by a previous Try Again, so onShow does not switch
		// scenes straight away.
		loadingLabel.batched = false;
		
		quad.batched = false;
		// A black full-screen quad, narrowed by widthScale in onDispose, shown together with
		// loadingLabel.
		quad.color = Color2.BLACK;
		
		// Align camera to trophy and move forward.
		Camera c = sceneGroup.getCamera();
		// Starts at the trophy's position and heading, rises by its pivotZ, then backs off 3.7
		// units and tilts down to frame it.
		c.copyPosition(trophyModel);
		c.copyDirection(trophyModel);
		c.moveUp(trophyModel.pivotZ);
		c.moveForward(-3.7f);
		c.tiltDown();
		
		// Get difficulty
		raceSettings = ((MainGame)game).getSettings();
		
		String title = "";
		// Any difficulty other than 0 or 1, including negative values, is labelled "Hard".
		if (raceSettings.difficulty == 0) title = "Easy";
		else if (raceSettings.difficulty == 1) title = "Normal";
		else title = "Hard";
		
		// Outside campaign mode the placing comes from RaceScreen.cupsWon.
		int pointsh = RaceScreen.campaignMode ? RaceScreen.finishPlaceSolo :
			RaceScreen.cupsWon;
		
		// Disable trophy if lost
		trophyModel.batched = pointsh <= 3 && !RaceScreen.isReplay;
		
		String[] trophyName = new String[]{ "", "bronze", "silver", "gold" };
		
		if (RaceScreen.isReplay)
		{
			// Splits milliseconds into minutes, seconds and hundredths: 83456 ms gives 1 min,
			// (83456-60000)/1000 = 23 s and (83456-23000-60000)/10 = 45, printed "01:23:45".
			long rcecd = RaceScreen.lapRecord.totalTimeMs;
			long minsc = rcecd / (long)60000;
			long secsc = (rcecd - (long)60000 * minsc) / (long)1000;
			long msecc = (rcecd - (long)1000 * secsc - (long)60000 * minsc) / (long)10;
			
			// RaceScreen.careerScore is read as milliseconds and shown as the player's own time.
			rcecd = RaceScreen.careerScore;
			long minscb = rcecd / (long)60000;
			long secscb = (rcecd - (long)60000 * minscb) / (long)1000;
			long msecb = (rcecd - (long)1000 * secscb - (long)60000 * minscb) / (long)10;
			
			// With forceSave only the new best time is shown; otherwise both the player's time and
			// the best time are shown.
			if (RaceScreen.forceSave)
				resultLabel.setText("You've beaten your\n old best time!\nA new ghost was saved!\nNew best:"
							+ timeFormat.format(minsc) + ":" 
							+ timeFormat.format(secsc) + ":" + timeFormat.format(msecc));
			else
				resultLabel.setText("You didn't make it\nthis time...\nYour time:"
							+ timeFormat.format(minscb) + ":"
							+ timeFormat.format(secscb) + ":" + timeFormat.format(msecb)
							+ "\nBest time:"
							+ timeFormat.format(minsc) + ":"
							+ timeFormat.format(secsc) + ":" + timeFormat.format(msecc));
			
			raceLabel.setText("Race: " + RaceScreen.lapRecord.trackName + "(" + title + ")");
		}
		else
		{
			// Placings 1 to 4 get their own text; 0 or anything above 4 gets the generic message.
			if (pointsh == 1) resultLabel.setText("Congratulations!\nYou've won\n");
			else if (pointsh == 2) resultLabel.setText("Well done!\nYou've finished SECOND\n");
			else if (pointsh == 3) resultLabel.setText("\nYou've finished THIRD\n");
			else if (pointsh == 4) resultLabel.setText("Better luck next time!\nYou've finished FOURTH\n");
			else resultLabel.setText("Better luck next time!\n");
			
			// Campaign shows cup name and points; a set career shows the track alone; otherwise
			// the track plus difficulty.
			if (RaceScreen.campaignMode)
				raceLabel.setText("Cup: " + RaceScreen.campaignData.name + "\n" +
					"Points:" + RaceScreen.lapTimes2[0]);
			else if (RaceScreen.career != null)
				raceLabel.setText("Race: " + RaceScreen.lapRecord.trackName);
			else
				raceLabel.setText("Race: " + RaceScreen.lapRecord.trackName + "(" + title + ")");
		}
		
		continueCount = 0;
		
		// Runs the layout pass so the HUD matches the current screen size and mode every time this
		// method runs.
		onDispose();
	}
	
	@Override
	public void onResume()
	{
		/*
		 * 
		 * 
		 * LOAD NECESSARY RESOURCES
		 * 
		 * 
		 */
		
		// Load textures
		try
		{
			// A failed load is swallowed, leaving backgroundSprite.bounds unchanged.
			backgroundSprite.bounds = ResourceCache.getTexture("back.jpg");
		}
		catch (Exception e)
		{
		}
		
		try
		{
			// Load trophy
			int trophyIndex = 4;
			// Replay mode keeps the default 4, so a replay loads the bronze model.
			if (RaceScreen.campaignMode) trophyIndex = RaceScreen.finishPlaceSolo;
			else if (!RaceScreen.isReplay) trophyIndex = RaceScreen.cupsWon;
			
			// Load the trophy model matching the placing
			if (trophyIndex >= 3)
			{
				trophyModel = ResourceCache.loadObject(trophyModel, "trophyB.jet", null, 1f);
			}
			if (trophyIndex == 2)
			{
				trophyModel = ResourceCache.loadObject(trophyModel, "trophyS.jet", null, 1f);
			}
			if (trophyIndex == 1)
			{
				trophyModel = ResourceCache.loadObject(trophyModel, "trophyG.jet", null, 1f);
			}
			
			for (VertexData v : trophyModel.getNodes())
			{
				// Only nodes that have a material and whose name does not start with "cube"
				// (ignoring case) get the alpha shader and the new uvValues.
				if (v.material != null && !v.name.toLowerCase().startsWith("cube"))
				{
					SpriteData sd = v.material;
					
					sd.setShader(ShaderManager.alphaShader);
					// Assigned once for each matching node, always to the same texture.
					sceneGroup.renderTarget = ResourceCache.getTexture("frame.jpg");
					sd.uvValues = new float[] { 0.75f, 1.08f };
				}
			}
			
			frameSprite.bounds = ResourceCache.getTexture("frame.jpg");
		}
		catch (Exception e)
		{
			throw new EnceladusRuntimeException(e);
		}
		
		// Fix lighting direction
		float a = light.emissive[0];
		float b = light.emissive[1];
		float c = light.emissive[2];
		
		// With the onCreate values (-1.5, -0.6, 1.5), d = sqrt(4.86) ≈ 2.205, giving a unit
		// direction ≈ (-0.680, -0.272, 0.680).
		float d = (float) Math.sqrt(a * a + b * b + c * c);
		SceneNode.lightDirection = new float[]{ a / d, b / d, c / d };
		
		// All three buttons take the same four UV strips, in the order One, Two, Three, Four.
		backButton.setBuffers(uvRegionOne, uvRegionTwo, uvRegionThree, uvRegionFour);
		retryButton.setBuffers(uvRegionOne, uvRegionTwo, uvRegionThree, uvRegionFour);
		continueButton.setBuffers(uvRegionOne, uvRegionTwo, uvRegionThree, uvRegionFour);
		
		sceneGroup.addWidget(trophyModel);
	}
	
	@Override
	public void onTouch(MotionEvent ev)
	{
		
	}

	@Override
	public void onKey(KeyEvent event)
	{
		// The back key and the Back button both pass RaceScreen.currentPlayerName to setNextScene.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			game.setNextScene(RaceScreen.currentPlayerName);
	}

	@Override
	public void onEntered(Widget widget)
	{
		if (widget == backButton) game.setNextScene(RaceScreen.currentPlayerName);
		// Sets the overlay flags that onShow checks before switching to "racing".
		if (widget == retryButton) { loadingLabel.batched = quad.batched = true; }
		
		if (widget == continueButton)
		{
			// The first press only advances the count, which onShow reads; the second press
			// leaves.
			this.continueCount++;
			if (continueCount == 2) game.setNextScene(RaceScreen.currentPlayerName);
		}
	}

	@Override
	public void onExited(Widget widget) { }
	
	@Override
	public void onDispose()
	{
		/*
		 * 
		 * 
		 * RESIZE AND MOVE ALL GUI ELEMENTS
		 * 
		 * 
		 */
		
		backgroundSprite.width = GameConfig.screenWidth;
		backgroundSprite.height = GameConfig.screenHeight;
		
		loadingLabel.setFontSize(GameConfig.screenHeight * 0.12f);
		loadingLabel.posX = GameConfig.screenWidth * 0.5f;
		loadingLabel.posY = GameConfig.screenHeight * 0.5f;
		loadingLabel.style = 2;
		
		quad.width = GameConfig.screenWidth;
		quad.height = GameConfig.screenHeight;
		quad.widthScale = 0.6f;
		
		resultLabel.posX = GameConfig.screenWidth * 0.5f;
		resultLabel.posY = GameConfig.screenHeight * 0.4f;
		resultLabel.setFontSize(GameConfig.screenHeight * 0.10f);
		resultLabel.style = 2;
		
		// The cast truncates the size, so on a 485-pixel-high screen it is 48, not 48.5.
		bonusLabel.setFontSize((int)(GameConfig.screenHeight * 0.10));
		bonusLabel.posX = GameConfig.screenWidth * 0.1f;
		// raceLabel's position and size below derive from bonusLabel, so bonusLabel must be laid
		// out first.
		bonusLabel.posY = bonusLabel.getFontSize() * 0.3f;
		
		bonusTitle.posX = GameConfig.screenWidth * 0.2f;
		bonusTitle.posY = GameConfig.screenHeight * 0.17f;
		bonusTitle.setFontSize(GameConfig.screenHeight * 0.06f);
		bonusDetail.posX = GameConfig.screenWidth * 0.8f;
		bonusDetail.posY = GameConfig.screenHeight * 0.17f;
		bonusDetail.setFontSize(GameConfig.screenHeight * 0.06f);
		bonusDetail.style = 1;
		
		raceLabel.posX = GameConfig.screenWidth * 0.9f;
		raceLabel.posY = bonusLabel.posY * 1.1f;
		raceLabel.setFontSize(bonusLabel.getFontSize() * 0.9f);
		raceLabel.style = 1;
		
		// On an 800x480 screen Back sits at (80, 408) with size 240x57.6; Try Again and Continue
		// share (480, 408).
		backButton.posX = GameConfig.screenWidth * 0.1f;
		backButton.posY = GameConfig.screenHeight -
			GameConfig.screenHeight * 0.15f;
		backButton.height = GameConfig.screenHeight * 0.12f;
		backButton.width = GameConfig.screenWidth * 0.3f;
		backButton.setFontSize(GameConfig.screenHeight * 0.07f);
		
		retryButton.posX = GameConfig.screenWidth * 0.6f;
		retryButton.posY = GameConfig.screenHeight -
			GameConfig.screenHeight * 0.15f;
		retryButton.height = GameConfig.screenHeight * 0.12f;
		retryButton.width = GameConfig.screenWidth * 0.3f;
		retryButton.setFontSize(GameConfig.screenHeight * 0.07f);
		
		continueButton.posX = GameConfig.screenWidth * 0.6f;
		continueButton.posY = GameConfig.screenHeight -
			GameConfig.screenHeight * 0.15f;
		continueButton.height = GameConfig.screenHeight * 0.12f;
		continueButton.width = GameConfig.screenWidth * 0.3f;
		continueButton.setFontSize(GameConfig.screenHeight * 0.07f);
		
		frameSprite.posX = GameConfig.screenWidth * 0.1f;
		frameSprite.posY = GameConfig.screenHeight * 0.15f;
		frameSprite.width = GameConfig.screenWidth * 0.8f;
		frameSprite.height = GameConfig.screenHeight * 0.70f;
		
		backButton.getTextObject().style = 2;
		retryButton.getTextObject().style = 2;
		continueButton.getTextObject().style = 2;
		
		// Retry and Continue share one spot, so exactly one of them is shown: Continue in
		// custom-car or practice mode, otherwise Back and Try Again.
		if (RaceScreen.allowCustomCars || RaceScreen.practiceMode)
		{
			backButton.batched = false;
			retryButton.batched = false;
			continueButton.batched = true;
		}
		else
		{
			backButton.batched = true;
			retryButton.batched = true;
			continueButton.batched = false;
		}
		
		bonusTitle.batched = false;
		bonusDetail.batched = false;
		resultLabel.batched = true;
		bonusLabel.batched = false;
	}
	
	@Override
	public void onShow()
	{
		// Alpha grows by 1 on every call and is never reset in this class.
		trophyModel.alpha += 1f;
		
		// Runs on every call while continueCount is 1, so the bonus texts are set again each time.
		if ((RaceScreen.allowCustomCars || RaceScreen.practiceMode) && continueCount == 1)
		{
			resultLabel.batched = false;
			
			if (RaceScreen.allowCustomCars)
			{
				// Relies on RaceScreen.career being non-null whenever allowCustomCars is true.
				bonusTitle.setText(RaceScreen.career.raceName);
				bonusDetail.setText(RaceScreen.career.trackName);
			}
			else
			{
				// A null or empty bonus name shows "NO BONUS..." with an empty detail line.
				if (RaceScreen.bonusName != null && RaceScreen.bonusName.length() != 0)
				{
					bonusTitle.setText(RaceScreen.bonusName);
					bonusDetail.setText(RaceScreen.playerName);
				}
				else
				{
					bonusTitle.setText("NO BONUS...");
					bonusDetail.setText("");
				}
				// In practice mode the buttons switch back to Back and Try Again, hiding Continue.
				backButton.batched = true;
				retryButton.batched = true;
				continueButton.batched = false;
			}
			
			bonusTitle.batched = true;
			bonusDetail.batched = true;
			bonusLabel.batched = true;
		}
		
		if (loadingLabel.batched)
		{
			// waitTicks goes from 0 to 11 over 11 calls; the 12th call and any later ones request
			// "racing", so the overlay is drawn for a few calls first.
			if (waitTicks > 10) game.setNextScene("racing");
			else waitTicks++;
		}
		frameCount++;
	}
	
	@Override
	public void onDestroy()
	{
		/*
		 * 
		 * 
		 * DISPOSE TEXTURE, OBJECTS AND REMOVE STUFF FROM SCENES
		 * 
		 * 
		 */
		
		if (GameConfig.useGL20)
		{
			// The trophy's resources are unloaded only under GL 2.0; the buttons are released and
			// the trophy removed in both cases.
			ResourceCache.unloadObject(trophyModel);
		}
		backButton.release();
		retryButton.release();
		continueButton.release();
		sceneGroup.removeWidget(trophyModel);
		// Drops this screen's reference once the model has been removed from the scene stage.
		trophyModel = null;
	}
}
