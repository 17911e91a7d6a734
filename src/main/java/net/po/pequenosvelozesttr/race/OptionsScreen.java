/*
 * Builds a settings menu with a main page (difficulty, sound and buttons leading to two subpages),
 * a control page and a display page, each a SpriteAnimator group that is paused or resumed as a
 * unit. onPause copies the values held in the shared GameSettings object into the selectors by
 * label text, then calls onDispose, which lays every widget out from the screen size. While the
 * control page is open, applyControlLayout arranges preview nodes for the chosen scheme. Leaving
 * through the back key or the top-level Back button maps each label to a number, stores and
 * applies it, writes the settings and switches to the menu scene.
 */
package net.po.pequenosvelozesttr.race;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;

import net.po.enceladus.exceptions.EnceladusRuntimeException;
import net.po.enceladus.c.choice.OptionSelector;
import net.po.enceladus.c.choice.Stage;
import net.po.enceladus.c.choice.TextLabel;
import net.po.enceladus.c.choice.Widget;
import net.po.enceladus.c.choice.WidgetListener;
import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.Screen;
import net.po.enceladus.core.audio.SoundManager;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.render2.SpriteAnimator;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.TextNode;
import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.MainGame;

/**
 * Receives its own widgets' events through WidgetListener; onCreate registers this instance on
 * each selector and button.
 */
public final class OptionsScreen extends Screen implements WidgetListener
{
	/**
	 * Twelve floats form six coordinate pairs, two triangles covering the rectangle from 0 to 1
	 * across and 0.75 to 1 down; uvFullAlt and uvFullAlt2 hold the same values, and all three are
	 * passed with uvHalf to setBuffers in onResume.
	 */
	private static float[] uvFull = new float[]{
		0,1,1,1,1,.75f,
		0,1,1,.75f,0,.75f};

	private static float[] uvFullAlt = new float[]{
		0,1,1,1,1,.75f,
		0,1,1,.75f,0,.75f};

	private static float[] uvFullAlt2 = new float[]{
		0,1,1,1,1,.75f,
		0,1,1,.75f,0,.75f};

	/**
	 * Same two-triangle shape moved to the band between 0.5 and 0.75, passed as the last buffer to
	 * setBuffers.
	 */
	private static float[] uvHalf = new float[]{
		0,.75f,1,.75f,1,.5f,
		0,.75f,1,.5f,0,.5f};

	/**
	 * Settings object obtained from MainGame in the constructor; onPause reads it into the
	 * selectors and saveSettingsAndExit writes the selections back into it before persisting it.
	 */
	private GameSettings car;

	/**
	 * backLayer holds only the background and frontLayer holds every other widget; onCreate
	 * registers them with the screen at indices 0 and 1.
	 */
	private Stage backLayer, frontLayer;

	private Node backgroundImage = new Node(null, 0, 0);

	/**
	 * Each selector's constructor count equals the number of labels onCreate assigns to it, for
	 * example three here for Easy, Normal and Hard.
	 */
	private OptionSelector difficultySelector = new OptionSelector(3);

	private OptionSelector soundSelector = new OptionSelector(2);

	private OptionSelector detailSelector = new OptionSelector(5);

	private OptionSelector controlSelector = new OptionSelector(4);

	private OptionSelector sensitivitySelector = new OptionSelector(4);

	private OptionSelector opacitySelector = new OptionSelector(8);

	private OptionSelector buttonConfigSelector = new OptionSelector(4);
	
	private OptionSelector buttonsTogetherSelector = new OptionSelector(2);

	/**
	 * Its height also sets the wheel preview's distance from the bottom and, times 1.2, the last
	 * argument of every configureControls call.
	 */
	private TextLabel backButton = new TextLabel("Back", 200 ,30);

	private TextLabel displayButton = new TextLabel("Display", (byte) 0);

	private TextLabel controlsButton = new TextLabel("Controls", (byte) 0);

	private TextNode optionsLabel = new TextNode("Options", 0, 0, (byte) 0);

	private TextNode difficultyLabel = new TextNode("Dificulty:", 0, 0, (byte) 0);
	
	private TextNode soundLabel = new TextNode("Sound:", 0, 0, (byte) 0);

	private TextNode detailLabel = new TextNode("Detail Level:", 0, 0, (byte) 0);

	private TextNode controlTypeLabel = new TextNode("Control Type:", 0, 0, (byte) 0);

	private TextNode sensorLabel = new TextNode("Sensor Sensitivity:", 0, 0, (byte) 0);
	
	private TextNode opacityLabel = new TextNode("Opacity:", 0, 0, (byte) 0);
	
	private TextNode buttonConfigLabel = new TextNode("Button Config:", 0, 0, (byte) 0);
	
	private TextNode buttonsTogetherLabel = new TextNode("Buttons Together:", 0, 0, (byte) 0);

	private TextLabel howToPlayButton = new TextLabel("How to Play", 200, 30);

	/**
	 * Nodes of the top-level page; each branch of onEntered, and onPause, resumes one of the three
	 * groups and pauses the other two.
	 */
	private SpriteAnimator mainGroup = new SpriteAnimator();

	/**
	 * Control page nodes, including the seven preview images that applyControlLayout arranges.
	 */
	private SpriteAnimator controlsGroup = new SpriteAnimator();

	private SpriteAnimator displayGroup = new SpriteAnimator();
	
	private Node frameImage = new Node();
	
	/**
	 * Preview images of the in-race controls; textures come from onCreate, and size, position and
	 * flags from applyControlLayout and GameSettings.configureControls.
	 */
	private Node leftButtonImage = new Node();
	
	private Node rightButtonImage = new Node();
	
	private Node turboButtonImage = new Node();
	
	private Node brakeButtonImage = new Node();
	
	private Node shotButtonImage = new Node();
	
	private Node mineButtonImage = new Node();
	
	private Node wheelImage = new Node();

	public OptionsScreen(SceneManager manager)
	{
		super(manager);

		// The cast throws ClassCastException if this screen is built with any SceneManager other
		// than a MainGame.
		car = ((MainGame) manager).getSettings();
	}

	/**
	 * Reads the four control selectors' current labels and rearranges the preview nodes to match;
	 * runs when the control page opens and after any of those selectors reports an exit event.
	 * Labels are compared as text, so they must match the strings set in onCreate.
	 */
	private void applyControlLayout()
	{
		String controlTypeSet = controlSelector.currentLabel();

		String opacitySet = opacitySelector.currentLabel();

		String buttonConfigSet = buttonConfigSelector.currentLabel().toLowerCase();
		
		String buttonsTogetherSet = buttonsTogetherSelector.currentLabel();

		// Button config label mapped to 0 to 3; any text other than config 1 to 3 falls to 3, so
		// "Config 4" gives 3.
		int config = 0;

		if (buttonConfigSet.equals("config 1"))
		{
			config = 0;
		}
		else if (buttonConfigSet.equals("config 2"))
		{
			config = 1;
		}
		else if (buttonConfigSet.equals("config 3"))
		{
			config = 2;
		}
		else
		{
			config = 3;
		}

		// Only the exact label "Yes" gives true; "No" gives false.
		boolean showButtons = "Yes".equals(buttonsTogetherSet);

		// Starts at 1 so a label that matches none of the checks below keeps full opacity; the
		// labels are distinct, so at most one check fires, and "60%" gives 0.6.
		float opacity = 1;

		if ("30%".equals(opacitySet))
		{
			opacity = 0.3f;
		}

		if ("40%".equals(opacitySet))
		{
			opacity = 0.4f;
		}

		if ("50%".equals(opacitySet))
		{
			opacity = 0.5f;
		}

		if ("60%".equals(opacitySet))
		{
			opacity = 0.6f;
		}

		if ("70%".equals(opacitySet))
		{
			opacity = 0.7f;
		}

		if ("80%".equals(opacitySet))
		{
			opacity = 0.8f;
		}

		if ("90%".equals(opacitySet))
		{
			opacity = 0.9f;
		}

		if ("100%".equals(opacitySet))
		{
			opacity = 1;
		}

		// VirtualPad: wheel off, all six buttons on, and configureControls gets 1 and false.
		if ("virtualpad".equals(controlTypeSet.toLowerCase()))
		{
			wheelImage.batched = false;
			
			leftButtonImage.batched = true;
			
			rightButtonImage.batched = true;
			
			brakeButtonImage.batched = true;
			
			turboButtonImage.batched = true;
			
			shotButtonImage.batched = true;
			
			mineButtonImage.batched = true;
			
			GameSettings.configureControls(config, 1, false, showButtons, rightButtonImage, leftButtonImage, turboButtonImage, brakeButtonImage, mineButtonImage, shotButtonImage, backButton.height * 1.2f);
		}
		else
		{
			// VirtualJoy and VirtualWheel share one configureControls call with 2 and true; only
			// the wheel variant turns the wheel on and the left and right buttons off.
			if ("virtualjoy".equals(controlTypeSet.toLowerCase()) || "virtualwheel".equals(controlTypeSet.toLowerCase()))
			{
				if ("virtualwheel".equals(controlTypeSet.toLowerCase()))
				{
					wheelImage.batched = true;
					
					leftButtonImage.batched = false;
					
					rightButtonImage.batched = false;
					
					// The wheel preview is a square of 20% of the screen height, centred on the
					// quarter-width line and lifted by the Back button height; on a 1280x720
					// screen it is 144 wide at x = 320 - 72 = 248 and y = 720 - 144 -
					// backButton.height.
					wheelImage.width = GameConfig.screenHeight * 0.2f;
					
					wheelImage.height = GameConfig.screenHeight * 0.2f;
					
					wheelImage.posX = GameConfig.screenWidth * 0.25f - wheelImage.width * 0.5f;
					
					wheelImage.posY = GameConfig.screenHeight - wheelImage.height - backButton.height;
				}
				else
				{
					wheelImage.batched = false;
					
					leftButtonImage.batched = true;
					
					rightButtonImage.batched = true;
				}
				
				GameSettings.configureControls(config, 2, true, showButtons, rightButtonImage, leftButtonImage, turboButtonImage, brakeButtonImage, mineButtonImage, shotButtonImage, backButton.height * 1.2f);
				
				// Assigned after configureControls returns, so these four end up true whatever
				// that call sets on them.
				brakeButtonImage.batched = true;
				
				turboButtonImage.batched = true;
				
				mineButtonImage.batched = true;
				
				shotButtonImage.batched = true;
			}
			else
			{
				// Sensor: wheel on, left and right off, configured like VirtualPad with 1 and
				// false; the wheel is sized as for VirtualWheel but centred horizontally, x = 640
				// - 72 = 568 on a 1280x720 screen. A label matching none of the four modes leaves
				// the preview nodes untouched.
				if ("sensor".equals(controlTypeSet.toLowerCase()))
				{
					wheelImage.batched = true;
					
					leftButtonImage.batched = false;
					
					rightButtonImage.batched = false;
					
					brakeButtonImage.batched = true;
					
					turboButtonImage.batched = true;
					
					mineButtonImage.batched = true;
					
					shotButtonImage.batched = true;
					
					GameSettings.configureControls(config, 1, false, showButtons, rightButtonImage, leftButtonImage, turboButtonImage, brakeButtonImage, mineButtonImage, shotButtonImage, backButton.height * 1.2f);
					
					wheelImage.width = GameConfig.screenHeight * 0.2f;
					
					wheelImage.height = GameConfig.screenHeight * 0.2f;
					
					wheelImage.posX = GameConfig.screenWidth * 0.5f - wheelImage.width * 0.5f;
					
					wheelImage.posY = GameConfig.screenHeight - wheelImage.height - backButton.height;
				}
			}
		}
		
		// The sensor pair and the buttons-together pair share coordinates (see onDispose), so at
		// most one pair gets batched true: the sensor pair for Sensor, neither for VirtualPad, the
		// buttons-together pair otherwise.
		if ("sensor".equals(controlTypeSet.toLowerCase()))
		{
			sensorLabel.batched = true;
			
			sensitivitySelector.batched = true;
			
			buttonsTogetherLabel.batched = false;
			
			buttonsTogetherSelector.batched = false;
		}
		else
		{
			if ("virtualpad".equals(controlTypeSet.toLowerCase()))
			{
				sensorLabel.batched = false;
				
				sensitivitySelector.batched = false;
				
				buttonsTogetherLabel.batched = false;
				
				buttonsTogetherSelector.batched = false;
			}
			else
			{
				sensorLabel.batched = false;
				
				sensitivitySelector.batched = false;
				
				buttonsTogetherLabel.batched = true;
				
				buttonsTogetherSelector.batched = true;
			}
		}

		// The chosen opacity is written to widthScale of every preview node, for example 0.5 for
		// the "50%" label.
		turboButtonImage.widthScale = opacity;

		brakeButtonImage.widthScale = opacity;

		shotButtonImage.widthScale = opacity;

		mineButtonImage.widthScale = opacity;

		rightButtonImage.widthScale = opacity;

		leftButtonImage.widthScale = opacity;
		
		wheelImage.widthScale = opacity;
	}

	/**
	 * Builds both layers, loads textures, adds widgets, sets selector labels and page groups, and
	 * registers listeners; selector values themselves are filled in later by onPause.
	 */
	@Override
	protected final void onCreate()
	{
		backLayer = new Stage(0);
		frontLayer = new Stage(0);

		TextureSprite right = null;
		TextureSprite left = null;
		TextureSprite btsTexture = null;

		// A failed texture load is printed and rethrown as EnceladusRuntimeException, so onCreate
		// stops instead of going on with null textures.
		try
		{
			right = ResourceCache.getTexture("right.png");
			left = ResourceCache.getTexture("left.png");
			btsTexture = ResourceCache.getTexture("bts.png");
			leftButtonImage.bounds = ResourceCache.getTexture("leftbt.png");
			rightButtonImage.bounds = ResourceCache.getTexture("rightbt.png");
			turboButtonImage.bounds = ResourceCache.getTexture("turbo_bt.png");
			brakeButtonImage.bounds = ResourceCache.getTexture("brake_bt.png");
			shotButtonImage.bounds = ResourceCache.getTexture("shot_bt.png");
			mineButtonImage.bounds = ResourceCache.getTexture("mine_bt.png");
			wheelImage.bounds = ResourceCache.getTexture("wheel.png");
		}
		catch (IOException e)
		{
			e.printStackTrace();

			throw new EnceladusRuntimeException(e);
		}

		// The background goes on the back stage alone; every other widget goes on the front stage.
		backLayer.addWidget(backgroundImage);

		frontLayer.addWidget(frameImage);
		frontLayer.addWidget(optionsLabel);
		frontLayer.addWidget(difficultySelector);
		frontLayer.addWidget(soundSelector);
		frontLayer.addWidget(controlSelector);
		frontLayer.addWidget(sensitivitySelector);
		frontLayer.addWidget(opacitySelector);
		frontLayer.addWidget(buttonConfigSelector);
		frontLayer.addWidget(buttonsTogetherSelector);
		frontLayer.addWidget(detailSelector);
		frontLayer.addWidget(difficultyLabel);
		frontLayer.addWidget(soundLabel);
		frontLayer.addWidget(detailLabel);
		frontLayer.addWidget(controlTypeLabel);
		frontLayer.addWidget(sensorLabel);
		frontLayer.addWidget(opacityLabel);
		frontLayer.addWidget(buttonConfigLabel);
		frontLayer.addWidget(buttonsTogetherLabel);
		frontLayer.addWidget(backButton);
		frontLayer.addWidget(displayButton);
		frontLayer.addWidget(controlsButton);
		
		// Preview images are added last among the front widgets; which of them are batched is
		// decided by applyControlLayout.
		frontLayer.addWidget(leftButtonImage);
		frontLayer.addWidget(rightButtonImage);
		frontLayer.addWidget(wheelImage);
		frontLayer.addWidget(brakeButtonImage);
		frontLayer.addWidget(shotButtonImage);
		frontLayer.addWidget(mineButtonImage);
		frontLayer.addWidget(turboButtonImage);

		// The label text set here is the key the rest of the class uses: saveSettingsAndExit and
		// applyControlLayout compare against it and onPause selects by it, so renaming a label
		// means updating those places too.
		difficultySelector.addListener(this);
		difficultySelector.setLeftLabel(left);
		difficultySelector.setRightLabel(right);
		difficultySelector.setLabel(0, "Easy");
		difficultySelector.setLabel(1, "Normal");
		difficultySelector.setLabel(2, "Hard");

		soundSelector.addListener(this);
		soundSelector.setLeftLabel(left);
		soundSelector.setRightLabel(right);
		soundSelector.setLabel(0, "Yes");
		soundSelector.setLabel(1, "No");

		controlSelector.addListener(this);
		controlSelector.setLeftLabel(left);
		controlSelector.setRightLabel(right);
		// Label order matches the controlType codes saveSettingsAndExit stores: VirtualPad 0,
		// Sensor 1, VirtualJoy 2, VirtualWheel 3.
		controlSelector.setLabel(0, "VirtualPad");
		controlSelector.setLabel(1, "Sensor");
		controlSelector.setLabel(2, "VirtualJoy");
		controlSelector.setLabel(3, "VirtualWheel");

		sensitivitySelector.addListener(this);
		sensitivitySelector.setLeftLabel(left);
		sensitivitySelector.setRightLabel(right);
		sensitivitySelector.setLabel(0, "Low");
		sensitivitySelector.setLabel(1, "Medium");
		sensitivitySelector.setLabel(2, "High");
		sensitivitySelector.setLabel(3, "Very High");

		opacitySelector.addListener(this);
		opacitySelector.setLeftLabel(left);
		opacitySelector.setRightLabel(right);
		// Eight steps from 30% to 100%, matching the eight values applyControlLayout and
		// saveSettingsAndExit convert to 0.3 through 1.
		opacitySelector.setLabel(0, "30%");
		opacitySelector.setLabel(1, "40%");
		opacitySelector.setLabel(2, "50%");
		opacitySelector.setLabel(3, "60%");
		opacitySelector.setLabel(4, "70%");
		opacitySelector.setLabel(5, "80%");
		opacitySelector.setLabel(6, "90%");
		opacitySelector.setLabel(7, "100%");

		buttonConfigSelector.addListener(this);
		buttonConfigSelector.setLeftLabel(left);
		buttonConfigSelector.setRightLabel(right);
		buttonConfigSelector.setLabel(0, "Config 1");
		buttonConfigSelector.setLabel(1, "Config 2");
		buttonConfigSelector.setLabel(2, "Config 3");
		buttonConfigSelector.setLabel(3, "Config 4");
		
		buttonsTogetherSelector.addListener(this);
		buttonsTogetherSelector.setLeftLabel(left);
		buttonsTogetherSelector.setRightLabel(right);
		buttonsTogetherSelector.setLabel(0, "Yes");
		buttonsTogetherSelector.setLabel(1, "No");

		detailSelector.addListener(this);
		detailSelector.setLeftLabel(left);
		detailSelector.setRightLabel(right);
		detailSelector.setLabel(0, "Low");
		detailSelector.setLabel(1, "Medium");
		detailSelector.setLabel(2, "High");
		detailSelector.setLabel(3, "Very High");
		detailSelector.setLabel(4, "Ultra");

		// Group membership decides which page a node belongs to; backButton, optionsLabel and
		// frameImage are in no group, so the page switches in onEntered never pause or resume them
		// through a group.
		mainGroup.sprites = new Node[] {
				difficultySelector, soundSelector, difficultyLabel, soundLabel, displayButton, controlsButton
		};

		controlsGroup.sprites = new Node[] {
				sensitivitySelector, controlTypeLabel, controlSelector, opacityLabel, opacitySelector, buttonConfigLabel,
				buttonConfigSelector, buttonsTogetherLabel, buttonsTogetherSelector, sensorLabel, rightButtonImage, leftButtonImage, turboButtonImage, brakeButtonImage, mineButtonImage, shotButtonImage, wheelImage
		};

		displayGroup.sprites = new Node[] {
				detailSelector, detailLabel
		};

		// The page buttons need this listener for onEntered, and the four preview-related
		// selectors for onExited.
		backButton.addListener(this);
		displayButton.addListener(this);
		controlsButton.addListener(this);
		howToPlayButton.addListener(this);
		controlSelector.addListener(this);
		opacitySelector.addListener(this);
		buttonConfigSelector.addListener(this);
		buttonsTogetherSelector.addListener(this);

		backButton.click(btsTexture);
		displayButton.click(btsTexture);
		controlsButton.click(btsTexture);

		backButton.getTextObject().style = 2;
		displayButton.getTextObject().style = 2;
		controlsButton.getTextObject().style = 2;

		addListener(0, backLayer);
		addListener(1, frontLayer);

		update();

		markDirty();
	}

	/**
	 * Only the hardware Back key is handled, and it saves and leaves even while a subpage is open,
	 * unlike the on-screen Back button.
	 */
	@Override
	public final void onKey(KeyEvent event)
	{
		int code = event.getKeyCode();

		if (code == KeyEvent.KEYCODE_BACK)
		{
			saveSettingsAndExit();
		}
	}

	/**
	 * Turns each selector's current label into the numeric code stored in car; a label that
	 * matches no check leaves the stored value as it was. Comparisons ignore case except for
	 * opacity, which must match text such as "70%" exactly.
	 */
	private void saveSettingsAndExit()
	{
		String difficultySet = difficultySelector.currentLabel();

		String soundSet = soundSelector.currentLabel();

		String controlTypeSet = controlSelector.currentLabel();

		String sensitivitySet = sensitivitySelector.currentLabel();

		String opacitySet = opacitySelector.currentLabel();
		
		String buttonConfigSet = buttonConfigSelector.currentLabel();
		
		String buttonsTogetherSet = buttonsTogetherSelector.currentLabel();

		String detailSet = detailSelector.currentLabel();

		if ("easy".equals(difficultySet.toLowerCase()))
		{
			car.difficulty = 0;
		}

		if ("normal".equals(difficultySet.toLowerCase()))
		{
			car.difficulty = 1;
		}

		if ("hard".equals(difficultySet.toLowerCase()))
		{
			car.difficulty = 2;
		}
		
		if ("30%".equals(opacitySet))
		{
			car.opacity = 0.3f;
		}
		
		if ("40%".equals(opacitySet))
		{
			car.opacity = 0.4f;
		}
		
		if ("50%".equals(opacitySet))
		{
			car.opacity = 0.5f;
		}
		
		if ("60%".equals(opacitySet))
		{
			car.opacity = 0.6f;
		}
		
		if ("70%".equals(opacitySet))
		{
			car.opacity = 0.7f;
		}
		
		if ("80%".equals(opacitySet))
		{
			car.opacity = 0.8f;
		}
		
		if ("90%".equals(opacitySet))
		{
			car.opacity = 0.9f;
		}
		
		if ("100%".equals(opacitySet))
		{
			car.opacity = 1;
		}
		

		if ("yes".equals(soundSet.toLowerCase()))
		{
			car.soundEnabled = 1;
		}

		if ("no".equals(soundSet.toLowerCase()))
		{
			car.soundEnabled = 0;
		}
		
		if ("yes".equals(buttonsTogetherSet.toLowerCase()))
		{
			car.buttonsTogether = 1;
		}

		if ("no".equals(buttonsTogetherSet.toLowerCase()))
		{
			car.buttonsTogether = 0;
		}
		
		if ("config 1".equals(buttonConfigSet.toLowerCase()))
		{
			car.buttonConfig = 0;
		}
		
		if ("config 2".equals(buttonConfigSet.toLowerCase()))
		{
			car.buttonConfig = 1;
		}
		
		if ("config 3".equals(buttonConfigSet.toLowerCase()))
		{
			car.buttonConfig = 2;
		}
		
		if ("config 4".equals(buttonConfigSet.toLowerCase()))
		{
			car.buttonConfig = 3;
		}

		if ("virtualpad".equals(controlTypeSet.toLowerCase()))
		{
			car.controlType = 0;
		}

		if ("virtualjoy".equals(controlTypeSet.toLowerCase()))
		{
			car.controlType = 2;
		}

		if ("sensor".equals(controlTypeSet.toLowerCase()))
		{
			car.controlType = 1;
		}
		
		if ("virtualwheel".equals(controlTypeSet.toLowerCase()))
		{
			car.controlType = 3;
		}

		if ("low".equals(sensitivitySet.toLowerCase()))
		{
			car.sensitivity = 0;
		}

		if ("medium".equals(sensitivitySet.toLowerCase()))
		{
			car.sensitivity = 1;
		}

		if ("high".equals(sensitivitySet.toLowerCase()))
		{
			car.sensitivity = 2;
		}

		if ("very high".equals(sensitivitySet.toLowerCase()))
		{
			car.sensitivity = 3;
		}
		
		if ("low".equals(detailSet.toLowerCase()))
		{
			car.detailLevel = 0;
		}

		if ("medium".equals(detailSet.toLowerCase()))
		{
			car.detailLevel = 1;
		}

		if ("high".equals(detailSet.toLowerCase()))
		{
			car.detailLevel = 2;
		}

		if ("very high".equals(detailSet.toLowerCase()))
		{
			car.detailLevel = 3;
		}
		
		if ("ultra".equals(detailSet.toLowerCase()))
		{
			car.detailLevel = 4;
		}
		
		// Detail level is copied to GameConfig.debugLevel, and the material cache is cleared only
		// after the new value is set.
		GameConfig.debugLevel = car.detailLevel;
		
		ResourceCache.clearMaterialCache();

		// Sensors are enabled only for controlType 1 (Sensor), and sound only when soundEnabled is
		// 1.
		game.setSensorsEnabled(car.controlType == 1);

		SoundManager.getInstance().setEnabled(car.soundEnabled == 1);

		// If writing under MainGame.getConfigKey() throws, the exception is printed and the scene
		// still switches to "menu", so the in-memory settings stay applied either way.
		try
		{
			ResourceCache.writeFile(MainGame.getConfigKey(), null,car);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		game.setNextScene("menu");
	}

	@Override
	public final void onTouch(MotionEvent event)
	{

	}

	/**
	 * Lays out the widgets of all three pages from GameConfig.screenWidth and screenHeight;
	 * onPause calls it after loading the selectors.
	 */
	@Override
	public final void onDispose()
	{
		backgroundImage.width = GameConfig.screenWidth;
		backgroundImage.height = GameConfig.screenHeight;

		optionsLabel.setFontSize((float) (int) (GameConfig.screenHeight * 0.1));
		optionsLabel.posX = GameConfig.screenWidth * 0.1f;
		optionsLabel.posY = optionsLabel.textHeight * 0.3f;

		// Worked example on a 720-high screen with a title textHeight of 72: posY 21.6, curY
		// 100.8, startY 90, menuH 529.2, itemH about 68.8, frame height 655.2; curY then becomes
		// 120.96 and gapY 50.4.
		float startY = GameConfig.screenHeight / 8.0f;

		float curY = optionsLabel.posY + optionsLabel.textHeight * 1.1f;

		float menuH = GameConfig.screenHeight - curY - startY;

		float itemH = menuH * 0.13f;
		
		frameImage.posX = 0;
		
		frameImage.posY = curY;
		
		frameImage.width = GameConfig.screenWidth;
		
		// The frame starts below the title and reaches 5% of the screen height past the bottom
		// edge: 100.8 + 655.2 = 756 on a 720-high screen.
		frameImage.height = GameConfig.screenHeight - curY + GameConfig.screenHeight * 0.05f;

		// Scaled after the frame is placed, so the first row sits a little below the frame's top
		// edge.
		curY *= 1.2f;

		float gapY = GameConfig.screenHeight * 0.07f;

		// Each row is a label at its y with the selector one gapY below; the second row starts
		// itemH + gapY lower.
		difficultyLabel.posX = GameConfig.screenWidth * 0.05f;
		difficultyLabel.posY = curY;
		difficultyLabel.setFontSize(gapY * 0.95f);

		difficultySelector.posX = GameConfig.screenWidth * 0.05f;
		difficultySelector.posY = curY + gapY;
		difficultySelector.height = itemH;
		difficultySelector.width = GameConfig.screenWidth * 0.9f;

		soundLabel.posX = GameConfig.screenWidth * 0.05f;
		soundLabel.posY = itemH + gapY + curY;
		soundLabel.setFontSize(gapY * 0.95f);

		soundSelector.posX = GameConfig.screenWidth * 0.05f;
		soundSelector.posY = itemH + gapY + curY + gapY;
		soundSelector.height = itemH;
		soundSelector.width = GameConfig.screenWidth * 0.9f;

		// Display and Controls buttons sit 2.2 and 3.2 row heights below curY, a row height being
		// itemH + gapY.
		displayButton.posX = GameConfig.screenWidth * 0.1f;
		displayButton.posY = curY + (itemH + gapY) * 2.2f;
		displayButton.height = GameConfig.screenHeight * 0.12f;
		displayButton.width = GameConfig.screenWidth * 0.3f;
		displayButton.setFontSize(GameConfig.screenHeight * 0.07f);

		controlsButton.posX = GameConfig.screenWidth * 0.1f;
		controlsButton.posY = curY + (itemH + gapY) * 3.2f;
		controlsButton.height = GameConfig.screenHeight * 0.12f;
		controlsButton.width = GameConfig.screenWidth * 0.3f;
		controlsButton.setFontSize(GameConfig.screenHeight * 0.07f);

		// Back is 30% of the width and starts at half width minus 15%, so it is centred: on a
		// 1280-wide screen it spans x 448 to 832.
		backButton.posY = GameConfig.screenHeight - startY * 1.2f;
		backButton.posX = GameConfig.screenWidth * 0.5f - GameConfig.screenWidth * 0.15f;
		backButton.height = GameConfig.screenHeight * 0.12f;
		backButton.width = GameConfig.screenWidth * 0.3f;
		backButton.setFontSize(GameConfig.screenHeight * 0.07f);

		// Control Options

		controlTypeLabel.posX = GameConfig.screenWidth * 0.05f;
		// The control page reuses the main page's row positions in two columns, at 5% and 55% of
		// the width, with each selector 40% wide.
		controlTypeLabel.posY = curY;
		controlTypeLabel.setFontSize(gapY * 0.95f);

		controlSelector.posX = GameConfig.screenWidth * 0.05f;
		controlSelector.posY = curY + gapY;
		controlSelector.height = itemH;
		controlSelector.width = GameConfig.screenWidth * 0.4f;

		sensorLabel.posX = GameConfig.screenWidth * 0.55f;
		sensorLabel.posY = curY;
		sensorLabel.setFontSize(gapY * 0.95f);

		sensitivitySelector.posX = GameConfig.screenWidth * 0.55f;
		sensitivitySelector.posY = curY + gapY;
		sensitivitySelector.height = itemH;
		sensitivitySelector.width = GameConfig.screenWidth * 0.4f;

		opacityLabel.posX = GameConfig.screenWidth * 0.05f;
		opacityLabel.posY = itemH + gapY + curY;
		opacityLabel.setFontSize(gapY * 0.95f);

		opacitySelector.posX = GameConfig.screenWidth * 0.05f;
		opacitySelector.posY = itemH + gapY + curY + gapY;
		opacitySelector.height = itemH;
		opacitySelector.width = GameConfig.screenWidth * 0.4f;

		buttonConfigLabel.posX = GameConfig.screenWidth * 0.55f;
		buttonConfigLabel.posY = itemH + gapY + curY;
		buttonConfigLabel.setFontSize(gapY * 0.95f);

		buttonConfigSelector.posX = GameConfig.screenWidth * 0.55f;
		buttonConfigSelector.posY = itemH + gapY + curY + gapY;
		buttonConfigSelector.height = itemH;
		buttonConfigSelector.width = GameConfig.screenWidth * 0.4f;
		
		// Same coordinates as the sensor pair; applyControlLayout decides which of the two is
		// batched.
		buttonsTogetherLabel.posX = GameConfig.screenWidth * 0.55f;
		buttonsTogetherLabel.posY = curY;
		buttonsTogetherLabel.setFontSize(gapY * 0.95f);

		buttonsTogetherSelector.posX = GameConfig.screenWidth * 0.55f;
		buttonsTogetherSelector.posY = curY + gapY;
		buttonsTogetherSelector.height = itemH;
		buttonsTogetherSelector.width = GameConfig.screenWidth * 0.4f;

		// Display options

		detailLabel.posX = GameConfig.screenWidth * 0.05f;
		// The display page uses only the first row, at full width like the main page.
		detailLabel.posY = curY;
		detailLabel.setFontSize(gapY * 0.95f);

		detailSelector.posX = GameConfig.screenWidth * 0.05f;
		detailSelector.posY = curY + gapY;
		detailSelector.height = itemH;
		detailSelector.width = GameConfig.screenWidth * 0.9f;

		// Placed below the fourth row plus one gap and sized to the row height.
		howToPlayButton.posX = GameConfig.screenWidth * 0.15f;
		howToPlayButton.posY = curY + (itemH + gapY) * 4f + gapY;
		howToPlayButton.setSize(GameConfig.screenWidth * 0.9f, itemH);
		howToPlayButton.setFontSize(itemH);

		// All eight selectors share spacing of 0.8 × itemH and itemWidth of 7% of the width, about
		// 55 and 89.6 on a 1280x720 screen with itemH 68.8.
		difficultySelector.spacing = itemH * 0.8f;

		soundSelector.spacing = itemH * 0.8f;

		detailSelector.spacing = itemH * 0.8f;

		controlSelector.spacing = itemH * 0.8f;

		sensitivitySelector.spacing = itemH * 0.8f;
		
		opacitySelector.spacing = itemH * 0.8f;
		
		buttonConfigSelector.spacing = itemH * 0.8f;
		
		buttonsTogetherSelector.spacing = itemH * 0.8f;

		difficultySelector.itemWidth = GameConfig.screenWidth * 0.07f;

		soundSelector.itemWidth = GameConfig.screenWidth * 0.07f;

		detailSelector.itemWidth = GameConfig.screenWidth * 0.07f;

		controlSelector.itemWidth = GameConfig.screenWidth * 0.07f;

		sensitivitySelector.itemWidth = GameConfig.screenWidth * 0.07f;

		opacitySelector.itemWidth = GameConfig.screenWidth * 0.07f;
		
		buttonConfigSelector.itemWidth = GameConfig.screenWidth * 0.07f;
		
		buttonsTogetherSelector.itemWidth = GameConfig.screenWidth * 0.07f;
	}

	/**
	 * Handles the three page buttons by switching groups and changing the title text.
	 */
	@Override
	public final void onEntered(Widget widget)
	{

		if (widget == backButton)
		{
			// Back first returns from a subpage to the main page; only when neither subpage group
			// is running does it save and exit.
			if (displayGroup.running || controlsGroup.running)
			{
				optionsLabel.setText("Options");

				mainGroup.resume();

				displayGroup.pause();

				controlsGroup.pause();
			}
			else
			{
				saveSettingsAndExit();
			}
		}

		if (widget == controlsButton)
		{
			optionsLabel.setText("Control Options");

			mainGroup.pause();

			displayGroup.pause();

			controlsGroup.resume();

			// Runs after the group switch so the preview matches the current selections as soon as
			// the page opens.
			applyControlLayout();
		}

		if (widget == displayButton)
		{
			optionsLabel.setText("Display Options");

			mainGroup.pause();

			controlsGroup.pause();

			displayGroup.resume();
		}
	}

	/**
	 * An exit event from any of the four selectors that shape the preview reapplies the layout;
	 * difficulty, sound, sensitivity and detail are read only on save.
	 */
	@Override
	public final void onExited(Widget widget)
	{
		if (widget == controlSelector)
		{
			applyControlLayout();
		}
		
		if (widget == opacitySelector)
		{
			applyControlLayout();
		}
		
		if (widget == buttonConfigSelector)
		{
			applyControlLayout();
		}
		
		if (widget == buttonsTogetherSelector)
		{
			applyControlLayout();
		}
	}

	@Override
	public final void onShow()
	{

	}

	/**
	 * Reloads the background and frame textures and the three buttons' coordinate buffers; any
	 * exception is caught and dropped, leaving these nodes with whatever bounds they had before.
	 */
	@Override
	public final void onResume()
	{
		try
		{
			backgroundImage.bounds = ResourceCache.getTexture("back.jpg");
			frameImage.bounds = ResourceCache.getTexture("frame.jpg");

			backButton.setBuffers(uvFull, uvFullAlt2, uvFullAlt, uvHalf);
			displayButton.setBuffers(uvFull, uvFullAlt2, uvFullAlt, uvHalf);
			controlsButton.setBuffers(uvFull, uvFullAlt2, uvFullAlt, uvHalf);
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Releases only the three buttons that got btsTexture and coordinate buffers.
	 */
	@Override
	public final void onDestroy()
	{
		backButton.release();
		displayButton.release();
		controlsButton.release();
	}

	/**
	 * Returns to the main page and copies the stored settings into the selectors by label text,
	 * then lays everything out; a stored value with no matching case leaves that selector's choice
	 * unchanged.
	 */
	@Override
	public final void onPause()
	{
		controlsGroup.pause();

		displayGroup.pause();

		mainGroup.resume();

		switch (car.difficulty)
		{
			case 0:
				difficultySelector.selectByText("easy");
				break;
			case 1:
				difficultySelector.selectByText("normal");
				break;
			case 2:
				difficultySelector.selectByText("hard");
				break;
		}

		switch (car.soundEnabled)
		{
			case 0:
				soundSelector.selectByText("no");
				break;
			case 1:
				soundSelector.selectByText("yes");
				break;
		}

		switch (car.controlType)
		{
			case 0:
				controlSelector.selectByText("VirtualPad");
				break;
			case 2:
				controlSelector.selectByText("VirtualJoy");
				break;
			case 1:
				controlSelector.selectByText("Sensor");
				break;
			case 3:
				controlSelector.selectByText("VirtualWheel");
				break;
		}

		// Opacity times 100 is truncated to an int, so 0.5 gives 50; any result other than 30 to
		// 90 in steps of ten, including 100, selects "100%".
		switch ((int) (car.opacity * 100.0f))
		{
			case 30:
				opacitySelector.selectByText("30%");
			break;
			case 40:
				opacitySelector.selectByText("40%");
			break;
			case 50:
				opacitySelector.selectByText("50%");
			break;
			case 60:
				opacitySelector.selectByText("60%");
			break;
			case 70:
				opacitySelector.selectByText("70%");
			break;
			case 80:
				opacitySelector.selectByText("80%");
			break;
			case 90:
				opacitySelector.selectByText("90%");
			break;
			default:
				opacitySelector.selectByText("100%");
				break;
		}
		
		// Any buttonConfig other than 0, 1 or 2 selects Config 4, and below, any buttonsTogether
		// other than 1 selects No.
		if (car.buttonConfig == 0)
		{
			buttonConfigSelector.selectByText("Config 1");
		}
		else
		{
			if (car.buttonConfig == 1)
			{
				buttonConfigSelector.selectByText("Config 2");
			}
			else
			{
				if (car.buttonConfig == 2)
				{
					buttonConfigSelector.selectByText("Config 3");
				}
				else
				{
					buttonConfigSelector.selectByText("Config 4");
				}
			}
		}
		
		if (car.buttonsTogether == 1)
		{
			buttonsTogetherSelector.selectByText("Yes");
		}
		else
		{
			buttonsTogetherSelector.selectByText("No");
		}

		switch (car.sensitivity)
		{
			case 0:
				sensitivitySelector.selectByText("Low");
				break;
			case 1:
				sensitivitySelector.selectByText("Medium");
				break;
			case 2:
				sensitivitySelector.selectByText("High");
				break;
			case 3:
				sensitivitySelector.selectByText("Very High");
				break;
		}

		switch (car.detailLevel)
		{
			case 0:
				detailSelector.selectByText("Low");
			break;
			case 1:
				detailSelector.selectByText("Medium");
			break;
			case 2:
				detailSelector.selectByText("High");
			break;
			case 3:
				detailSelector.selectByText("Very High");
			break;
			case 4:
				detailSelector.selectByText("Ultra");
			break;
		}
		
		// Layout runs last, so positions use the screen size current at this call.
		onDispose();
	}
}
