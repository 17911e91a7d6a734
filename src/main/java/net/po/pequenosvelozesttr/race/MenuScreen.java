package net.po.pequenosvelozesttr.race;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;
import java.util.Date;

import net.po.enceladus.exceptions.EnceladusRuntimeException;
import net.po.enceladus.c.choice.ChoiceWidget;
import net.po.enceladus.c.choice.SoftKeyboard;
import net.po.enceladus.c.choice.Stage;
import net.po.enceladus.c.choice.TextLabel;
import net.po.enceladus.c.choice.Widget;
import net.po.enceladus.c.choice.WidgetListener;
import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.core.Screen;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.TextNode;
import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.MainGame;
import net.po.pequenosvelozesttr.R;

/**
 * The main menu screen.
 */
public final class MenuScreen
	extends Screen
	implements WidgetListener
{
	/** Flag used to check if configuration file has been saved. */
	private boolean configSaved = false;
	/** Frames counted since the last reset. */
	private int frameCounter;
	/* Background images and panels. */
	/** The main menu background. */
	private Stage backgroundLayer;
	/** The main menu background panel. */
	private Node backgroundPanel = new Node();
	/* Game title sprite. */
	/** The game title sprite. */
	private Node titleSprite = new Node(null, 0, 0);
	/** The screen foreground layer. */
	private Stage foregroundLayer;
	/** Third texture handed to the nickname keyboard. */
	private TextureSprite keyTexture;
	/** The text that shows the "authenticating in progress" message. */
	private TextNode authenticatingText = new TextNode(GameConfig.getStringResource(R.string.menu_authenticating), 0, 0, (byte) 0);
	/** The text that asks the user to touch to start. */
	private TextNode touchStartText = new TextNode(GameConfig.getStringResource(R.string.menu_touchStart), 0, 0, (byte) 0);
	
	/* Menu Text Labels. */
	
	/** The label that acts as the "Free Race" button. */
	private TextLabel freeRaceButton = new TextLabel(GameConfig.getStringResource(R.string.menu_freeRace), 200, 30);
	/** The label that acts as the "Career mode" button. */
	private TextLabel careerButton = new TextLabel(GameConfig.getStringResource(R.string.menu_career), 200, 30);
	/** The label that acts as the "Enter nickname" button. */
	private TextLabel nicknameButton = new TextLabel(GameConfig.getStringResource(R.string.menu_nickname), 200, 30);
	/** The label that acts as the "Options" button. */
	private TextLabel optionsButton = new TextLabel(GameConfig.getStringResource(R.string.menu_options), 200, 30);
	/** The label that acts as the "Exit" button. */
	private TextLabel exitButton = new TextLabel(GameConfig.getStringResource(R.string.menu_exit), 200, 30);
	/** The label that acts as the "Cup" selection button. */
	private TextLabel cupButton = new TextLabel(GameConfig.getStringResource(R.string.menu_cup), 200, 30);
	/** The label that acts as the "Multiplayer" button. */
	private TextLabel multiplayerButton = new TextLabel(GameConfig.getStringResource(R.string.menu_multiplayer), 200, 30);
	/** The label that acts as the "Single race" button. */
	private TextLabel singleRaceButton = new TextLabel(GameConfig.getStringResource(R.string.menu_singleRace), 200, 30);
	/** The label that acts as the "Time trial" button. */
	private TextLabel timeTrialButton = new TextLabel(GameConfig.getStringResource(R.string.menu_timeTrial), 200, 30);
	/** The label that acts as the "Back" button. */
	private TextLabel backButton = new TextLabel(GameConfig.getStringResource(R.string.menu_back), 200, 30);
	/* Yes/No Exit dialog. */
	/** The game exit dialog. */
	private ChoiceWidget exitDialog;
	/** The "Yes" option for the exit dialog. */
	private TextLabel yesButton;
	/** The "No" option for the exit dialog. */
	private TextLabel noButton;
	/** Nickname input dialog. */
	private SoftKeyboard nicknameInput;
	/** Player settings, holding the nickname. */
	private GameSettings settings;
	/** UV buffer used by textual buttons when in normal state. */
	private static float[] UV_NORMAL = new float[] {
		0.0f, 1.0f,
		1.0f, 1.0f,
		1.0f, 0.75f,

		0.0f, 1.0f,
		1.0f, 0.75f,
		0.0f, 0.75f
	};
	/** UV buffer used by textual buttons when in disabled state. */
	private static float[] UV_DISABLED = new float[] {
		0.0f, 1.0f,
		1.0f, 1.0f,
		1.0f, 0.75f,

		0.0f, 1.0f,
		1.0f, 0.75f,
		0.0f, 0.75f
	};
	/** UV buffer used by textual buttons when in pressed state. */
	private static float[] UV_PRESSED = new float[] {
		0.0f, 1.0f,
		1.0f, 1.0f,
		1.0f, 0.75f,

		0.0f, 1.0f,
		1.0f, 0.75f,
		0.0f, 0.75f
	};
	
	/** UV buffer used by textual buttons when in focused state. */
	private static float[] UV_FOCUSED = new float[] {
		0.0f, 0.75f,
		1.0f, 0.75f,
		1.0f, 0.5f,

		0.0f, 0.75f,
		1.0f, 0.5f,
		0.0f, 0.5f
	};
	
	/** Button texture handed to the nickname keyboard. */
	private TextureSprite buttonTexture;
	
	/** Pressed button texture handed to the nickname keyboard. */
	private TextureSprite buttonPressedTexture;
	
	/** Frame shown behind the main menu buttons. */
	private Node menuFrame = new Node();
	
	/** Frame shown behind the race mode buttons. */
	private Node cupFrame = new Node();
	
	/**
	 * Constructor.
	 * @param game		the parent game.
	 */
	public MenuScreen(final SceneManager game)
	{
		super(game);
	}

	/**
	 * Resets the frame counter, loads the player settings and lays out the screen.
	 */
	@Override
	protected final void onPause()
	{
		this.frameCounter = 0;
		// The waiting text is hidden only when both engine flags are set; any other combination
		// shows it.
		this.authenticatingText.batched = (!GameEngine.autoRepaint || !GameEngine.renderingPaused);

		final MainGame main = (MainGame) this.game;
		settings = main.getSettings();
		// Uses the dialog and keyboard built in onCreate, so onCreate must have run before this.
		this.onDispose();
		
		// A null or empty nickname leaves the keyboard text unchanged and calls resetPending
		// instead.
		if (settings.label == null || settings.label.length() == 0)
		{
			this.nicknameInput.resetPending();
		}
		else
		{
			this.nicknameInput.setText(settings.label);
		}
	}
	
	/**
	 * Called when a touch event reaches the scene.
	 * @param event						the motion event.
	 */
	@Override
	public final void onTouch(final MotionEvent event)
	{
		// Only a press while the main frame is hidden and both engine flags are set counts. The
		// counter reset makes onShow wait another 10 calls before showing the main buttons.
		if (event.getAction() == MotionEvent.ACTION_DOWN && !this.menuFrame.batched && GameEngine.autoRepaint && GameEngine.renderingPaused)
		{
			this.frameCounter = 0;
			this.menuFrame.color = Color2.WHITE;
			this.menuFrame.batched = true;
		}
	}
	
	/**
	 * Called when a key event reaches the scene.
	 * @param event						the key event.
	 */
	@Override
	public final void onKey(final KeyEvent event)
	{
		// Both the down and the up event of the back key reach this check.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			this.exitDialog.open();
		}
	}
	
	/**
	 * Stores the entered nickname, or the default player name when it is empty,
	 * and saves the settings.
	 * @param text							the text inside the SoftKeyboard.
	 */
	@Override
	public final void onText(final String text)
	{
		// Whitespace-only text has a nonzero length, so it is stored as typed, but onEntered later
		// treats it as no name.
		if (text.length() > 0)
		{
			settings.label = text;
			
			// A failed write is only printed; the new label stays in memory and is not saved.
			try
			{
				ResourceCache.writeFile(
					MainGame.getConfigKey(),
					null,
					settings
				);
			}
			catch (Exception err)
			{
				err.printStackTrace();
			}
		}
		else
		{
			// Empty input is replaced by the default player name, which is then saved.
			settings.label = GameConfig.getStringResource(R.string.menu_thePlayer);

			try
			{
				ResourceCache.writeFile(
					MainGame.getConfigKey(),
					null,
					settings
				);
			}
			catch (Exception err)
			{
				err.printStackTrace();
			}
		}
		
		// Keeps the keyboard text in step with the stored label, including the default name.
		this.nicknameInput.setText(settings.label);
	}
	
	/**
	 * Reacts to a menu button or an exit dialog option.
	 * @param widget					the hit scene node.
	 */
	@Override
	public final void onEntered(final Widget widget)
	{
		// The exit button and the dialog's yes/no options skip the name check, so the game can
		// always be closed.
		if (widget != this.noButton && widget != this.yesButton && widget != this.exitButton)
		{
			final String playerName = settings.label;
			final boolean noName = (playerName == null || playerName.length() <= 0 || playerName.trim().length() <= 0);

			// Without a nickname only the exit controls work.
			if (noName)
			{
				this.nicknameInput.resetPending();
				return;
			}
		}
		
		// The checks are not chained with else, but each widget matches at most one branch.
		if (widget == this.careerButton)
		{
			RaceScreen.allowCustomCars = true;
			RaceScreen.currentPlayerName = "careerMenu";
			RaceScreen.campaignMode = false;
			RaceScreen.career = null;
			this.game.setNextScene("careerMenu");
		}
		
		if (widget == this.nicknameButton)
		{
			this.nicknameInput.resetPending();
		}
		
		// Hides every button at once and marks the race mode frame as shown. After 10 more calls,
		// onShow reveals the race mode buttons over the greyed main frame.
		if (widget == this.freeRaceButton)
		{
			this.freeRaceButton.batched = false;
			this.careerButton.batched = false;
			this.nicknameButton.batched = false;
			this.optionsButton.batched = false;
			this.exitButton.batched = false;
			this.cupButton.batched = false;
			this.multiplayerButton.batched = false;
			this.singleRaceButton.batched = false;
			this.timeTrialButton.batched = false;
			this.backButton.batched = false;
			
			this.frameCounter = 0;
			this.cupFrame.batched = true;
			this.menuFrame.color = Color2.GRAY;
			this.menuFrame.batched = true;
		}
		
		if (widget == this.optionsButton)
		{
			this.game.setNextScene("options");
		}

		if (widget == this.exitButton)
		{
			this.exitDialog.open();
		}
		
		if (widget == this.cupButton)
		{
			CupSelectionScreen.enableCareerMode();
			RaceScreen.allowCustomCars = false;
			RaceScreen.currentPlayerName = "menu";
			RaceScreen.campaignMode = false;
			RaceScreen.career = null;
			this.game.setNextScene("cupMenu");
		}
		
		if (widget == this.multiplayerButton)
		{
			RaceScreen.allowCustomCars = false;
			RaceScreen.currentPlayerName = "multiplayer";
			RaceScreen.career = null;
			this.game.setNextScene("multiplayer");
		}
		
		if (widget == this.singleRaceButton)
		{
			CupSelectionScreen.enableTimeTrialMode();
			RaceScreen.allowCustomCars = false;
			RaceScreen.currentPlayerName = "menu";
			RaceScreen.campaignMode = false;
			RaceScreen.career = null;
			this.game.setNextScene("cupMenu");
		}
		
		if (widget == this.timeTrialButton)
		{
			CupSelectionScreen.enableQuickRaceMode();
			RaceScreen.allowCustomCars = false;
			RaceScreen.currentPlayerName = "menu";
			RaceScreen.campaignMode = false;
			RaceScreen.career = null;
			this.game.setNextScene("cupMenu");
		}

		// Reverses the free race step. With the race mode frame cleared and the main frame white,
		// onShow brings back the main buttons after 10 calls.
		if (widget == this.backButton)
		{
			this.freeRaceButton.batched = false;
			this.careerButton.batched = false;
			this.nicknameButton.batched = false;
			this.optionsButton.batched = false;
			this.exitButton.batched = false;
			this.cupButton.batched = false;
			this.multiplayerButton.batched = false;
			this.singleRaceButton.batched = false;
			this.timeTrialButton.batched = false;
			this.backButton.batched = false;
			
			this.frameCounter = 0;
			this.cupFrame.batched = false;
			this.menuFrame.color = Color2.WHITE;
			this.menuFrame.batched = true;
		}
		
		if (widget == this.noButton)
		{
			this.exitDialog.close();
		}
		
		if (widget == this.yesButton)
		{
			this.game.requestStop();
		}
	}
	
	/**
	 * Not used by this screen.
	 * @param widget					the former hit scene node.
	 */
	@Override
	public final void onExited(final Widget widget)
	{}
	
	/**
	 * Lays out the scene nodes for the current screen size.
	 */
	@Override
	public final void onDispose()
	{
		// The title is a square with the screen height as its side. Line 497 centres it
		// horizontally, for example 800x480 gives posX = 400 - 240 = 160.
		this.titleSprite.setSize(GameConfig.screenHeight, GameConfig.screenHeight);
		this.exitDialog.setSize(GameConfig.screenWidth, GameConfig.screenHeight);
		this.exitDialog.resetPending();
		this.noButton.setFontSize(GameConfig.screenHeight * 0.09f);
		this.yesButton.setFontSize(GameConfig.screenHeight * 0.09f);
		// yesButton must take its height before noButton shrinks, so that both end at 0.8 of
		// noButton's current height.
		yesButton.height = noButton.height * 0.8f;
		noButton.height *= 0.8f;
		
		// Six button rows fit in 80% of the height, for example 480 * 0.8 / 6 = 64.
		final float buttonSize = GameConfig.screenHeight * 0.8f / 6;	
		this.backgroundPanel.width = GameConfig.screenWidth;
		this.backgroundPanel.height = GameConfig.screenHeight;

		this.menuFrame.posX = GameConfig.screenWidth * 0.2f;
		// With a 480 height, each frame sits at y = 16 and is 480 - 64 = 416 high.
		this.menuFrame.posY = buttonSize * 0.25f;
		this.menuFrame.width = GameConfig.screenWidth * 0.65f;
		this.menuFrame.height = GameConfig.screenHeight - buttonSize;
		this.cupFrame.posX = GameConfig.screenWidth * 0.25f;
		this.cupFrame.posY = buttonSize * 0.25f;
		this.cupFrame.width = GameConfig.screenWidth * 0.65f;
		this.cupFrame.height = GameConfig.screenHeight - buttonSize;
	
		this.touchStartText.style = 2;
		this.touchStartText.posX = GameConfig.screenWidth * 0.75f;
		this.touchStartText.posY = GameConfig.screenHeight * 0.5f;
		this.touchStartText.setFontSize(GameConfig.screenHeight * 0.08f);
		this.touchStartText.batched = false;
		
		this.authenticatingText.style = 2;
		this.authenticatingText.posX = GameConfig.screenWidth * 0.75f;
		this.authenticatingText.posY = GameConfig.screenHeight * 0.5f;
		this.authenticatingText.setFontSize(GameConfig.screenHeight * 0.07f);
		
		// The cast applies to buttonSize alone, so the font is half of the truncated size, for
		// example 66.67 -> 66 -> 33.
		this.freeRaceButton.setFontSize((int) buttonSize * 0.5f);
		this.freeRaceButton.posX = GameConfig.screenWidth * 0.35f;
		// Rows sit at height - k * buttonSize. With 480 and 64, k = 6.5, 5.5, 4.5, 3.5 and 2.0
		// give y = 64, 128, 192, 256 and 352, so each column has a gap before its last button.
		this.freeRaceButton.posY = GameConfig.screenHeight - 5.5f * buttonSize;
		this.freeRaceButton.height = buttonSize * 0.9f;
		this.freeRaceButton.width = GameConfig.screenWidth * 0.35f;
		this.freeRaceButton.getTextObject().style = 2;
		
		this.careerButton.setFontSize((int) buttonSize * 0.5f);
		this.careerButton.posX = GameConfig.screenWidth * 0.35f;
		this.careerButton.posY = GameConfig.screenHeight - 6.5f * buttonSize;
		this.careerButton.height = buttonSize * 0.9f;
		this.careerButton.width = GameConfig.screenWidth * 0.35f;
		this.careerButton.getTextObject().style = 2;
		
		this.nicknameButton.setFontSize((int) buttonSize * 0.5f);
		this.nicknameButton.posX = GameConfig.screenWidth * 0.35f;
		this.nicknameButton.posY = GameConfig.screenHeight - 4.5f * buttonSize;
		this.nicknameButton.height = buttonSize * 0.9f;
		this.nicknameButton.width = GameConfig.screenWidth * 0.35f;
		this.nicknameButton.getTextObject().style = 2;

		this.optionsButton.setFontSize((int) buttonSize * 0.5f);
		this.optionsButton.posX = GameConfig.screenWidth * 0.35f;
		this.optionsButton.posY = GameConfig.screenHeight - 3.5f * buttonSize;
		this.optionsButton.height = buttonSize * 0.9f;
		this.optionsButton.width = GameConfig.screenWidth * 0.35f;
		this.optionsButton.getTextObject().style = 2;
		
		this.exitButton.setFontSize((int) buttonSize * 0.5f);
		this.exitButton.posX = GameConfig.screenWidth * 0.35f;
		this.exitButton.posY = GameConfig.screenHeight - 2.0f * buttonSize;
		this.exitButton.height = buttonSize * 0.9f;
		this.exitButton.width = GameConfig.screenWidth * 0.35f;
		this.exitButton.getTextObject().style = 2;
		
		this.cupButton.setFontSize((int) buttonSize * 0.5f);
		// The race mode column starts at 40% of the width; the main column starts at 35%.
		this.cupButton.posX = GameConfig.screenWidth * 0.40f;
		this.cupButton.posY = GameConfig.screenHeight - 4.5f * buttonSize;
		this.cupButton.height = buttonSize * 0.9f;
		this.cupButton.width = GameConfig.screenWidth * 0.35f;
		this.cupButton.getTextObject().style = 2;

		this.multiplayerButton.setFontSize((int) buttonSize * 0.5f);
		this.multiplayerButton.posX = GameConfig.screenWidth * 0.40f;
		this.multiplayerButton.posY = GameConfig.screenHeight - 5.5f * buttonSize;
		this.multiplayerButton.height = buttonSize * 0.9f;
		this.multiplayerButton.width = GameConfig.screenWidth * 0.35f;
		this.multiplayerButton.getTextObject().style = 2;
		
		this.singleRaceButton.setFontSize((int) buttonSize * 0.5f);
		this.singleRaceButton.posX = GameConfig.screenWidth * 0.40f;
		this.singleRaceButton.posY = GameConfig.screenHeight - 6.5f * buttonSize;
		this.singleRaceButton.height = buttonSize * 0.9f;
		this.singleRaceButton.width = GameConfig.screenWidth * 0.35f;
		this.singleRaceButton.getTextObject().style = 2;

		this.timeTrialButton.setFontSize((int) buttonSize * 0.5f);
		this.timeTrialButton.posX = GameConfig.screenWidth * 0.40f;
		this.timeTrialButton.posY = GameConfig.screenHeight - 3.5f * buttonSize;
		this.timeTrialButton.height = buttonSize * 0.9f;
		this.timeTrialButton.width = GameConfig.screenWidth * 0.35f;
		this.timeTrialButton.getTextObject().style = 2;

		this.backButton.setFontSize((int) buttonSize * 0.5f);
		this.backButton.posX = GameConfig.screenWidth * 0.40f;
		this.backButton.posY = GameConfig.screenHeight - 2.0f * buttonSize;
		this.backButton.height = buttonSize * 0.9f;
		this.backButton.width = GameConfig.screenWidth * 0.35f;
		this.backButton.getTextObject().style = 2;
		
		this.titleSprite.posX = ((GameConfig.screenWidth * 0.5f) - (GameConfig.screenHeight * 0.5f));
		this.titleSprite.posY = 0.0f;
	}

	/**
	 * Builds the layers, widgets and listeners of the main menu.
	 */
	@Override
	public final void onCreate()
	{
		this.backgroundLayer = new Stage(0);
		this.foregroundLayer = new Stage(0);
		
		// The license dates are set only when the engine holds an error. Otherwise they stay null,
		// and onShow never sets the engine flags itself.
		if (GameEngine.authorized != null)
		{
			this.licenseExpiry = new Date(GameEngine.authorized.timestamp);
			// 86400 * 1000 * 2 = 172,800,000 ms, so this is the current time minus two days. The
			// long literals keep the product out of int overflow.
			this.licenseCheckTime = new Date(new Date().getTime() - 86400L * 1000L * 2L);
		}
		
		GameEngine.checkLicense(this.game.engine);

		TextureSprite btsTexture;
		try
		{
			// If any texture is missing the screen is not built: the IOException is rethrown
			// unchecked.
			this.buttonTexture = ResourceCache.getTexture("kbbt.png");
			this.buttonPressedTexture = ResourceCache.getTexture("kbbtp.png");
			this.keyTexture = ResourceCache.getTexture("kbbk.png");
			btsTexture = ResourceCache.getTexture("bts.png");
		}
		catch (IOException nfErr)
		{
			nfErr.printStackTrace();
			throw new EnceladusRuntimeException(nfErr);
		}

		this.nicknameInput = new SoftKeyboard(GameConfig.getStringResource(R.string.menu_enterNickname), this.buttonTexture, this.buttonPressedTexture, this.keyTexture, this);
		this.nicknameInput.enableLetters();
		// Limits nicknames to 12 characters.
		this.nicknameInput.maxTextLength = 12.0f;
		this.nicknameInput.label = GameConfig.getStringResource(R.string.menu_maximumText);
		this.exitDialog = new ChoiceWidget(GameConfig.getStringResource(R.string.menu_confirmExit));
		this.noButton = this.exitDialog.getNoOption();
		this.yesButton = this.exitDialog.getYesOption();
		this.noButton.setText(GameConfig.getStringResource(R.string.gen_no));
		this.yesButton.setText(GameConfig.getStringResource(R.string.gen_yes));
		
		// Lets the yes/no options of the dialog reach onEntered.
		this.exitDialog.addListener(this);

		
		this.backgroundLayer.addWidget(this.backgroundPanel);
		this.backgroundLayer.addWidget(this.titleSprite);
		this.foregroundLayer.addWidget(this.authenticatingText);
		this.foregroundLayer.addWidget(this.touchStartText);
		this.foregroundLayer.addWidget(this.menuFrame);
		this.foregroundLayer.addWidget(this.cupFrame);
		
		this.freeRaceButton.click(btsTexture);
		this.careerButton.click(btsTexture);
		this.nicknameButton.click(btsTexture);
		this.optionsButton.click(btsTexture);
		this.exitButton.click(btsTexture);
		this.cupButton.click(btsTexture);
		this.multiplayerButton.click(btsTexture);
		this.singleRaceButton.click(btsTexture);
		this.timeTrialButton.click(btsTexture);
		this.backButton.click(btsTexture);
		
		this.foregroundLayer.addWidget(this.multiplayerButton);
		this.foregroundLayer.addWidget(this.freeRaceButton);
		this.foregroundLayer.addWidget(this.careerButton);
		this.foregroundLayer.addWidget(this.nicknameButton);
		this.foregroundLayer.addWidget(this.optionsButton);
		this.foregroundLayer.addWidget(this.exitButton);
		this.foregroundLayer.addWidget(this.cupButton);
		this.foregroundLayer.addWidget(this.singleRaceButton);
		this.foregroundLayer.addWidget(this.timeTrialButton);
		this.foregroundLayer.addWidget(this.backButton);
		this.foregroundLayer.addWidget(this.exitDialog);
		this.foregroundLayer.addWidget((Node) this.nicknameInput);
		
		this.freeRaceButton.addListener(this);
		this.careerButton.addListener(this);
		this.nicknameButton.addListener(this);
		this.optionsButton.addListener(this);
		this.exitButton.addListener(this);
		this.cupButton.addListener(this);
		this.multiplayerButton.addListener(this);
		this.singleRaceButton.addListener(this);
		this.timeTrialButton.addListener(this);
		this.backButton.addListener(this);

		// The background stage is index 0 and the foreground stage is index 1.
		this.addListener(0, this.backgroundLayer);
		this.addListener(1, this.foregroundLayer);
		this.update();
		// Everything starts hidden after the first update. onShow reveals the controls once the
		// counter and the engine flags allow it.
		menuFrame.batched = false;
		cupFrame.batched = false;
		freeRaceButton.batched = false;
		careerButton.batched = false;
		nicknameButton.batched = false;
		optionsButton.batched = false;
		exitButton.batched = false;
		cupButton.batched = false;
		multiplayerButton.batched = false;
		singleRaceButton.batched = false;
		timeTrialButton.batched = false;
		backButton.batched = false;
		this.markDirty();
	}
	
	/**
	 * Unloads the title texture and releases the buttons.
	 */
	@Override
	public final void onDestroy()
	{
		// The title texture is loaded in onResume, so each resume must be paired with this unload.
		ResourceCache.unloadTexture((TextureSprite)this.titleSprite.bounds);
		this.freeRaceButton.release();
		this.careerButton.release();
		this.nicknameButton.release();
		this.optionsButton.release();
		this.exitButton.release();
		this.cupButton.release();
		this.multiplayerButton.release();
		this.singleRaceButton.release();
		this.timeTrialButton.release();
		this.backButton.release();
	}
	
	/**
	 * Gives a missing nickname the default player name and saves the settings.
	 */
	@Override
	public final void onDetach()
	{
		// Leaving the keyboard keeps a stored nickname and gives a missing one the default name,
		// then saves. A write failure is only printed.
		if (settings.label == null || settings.label.trim().length() == 0) settings.label = GameConfig.getStringResource(R.string.menu_thePlayer);
		this.nicknameInput.setText(settings.label);

		try
		{
			ResourceCache.writeFile(
				MainGame.getConfigKey(),
				null,
				settings
			);
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
	}
	
	/**
	 * Loads the textures and sets the button UV buffers.
	 */
	@Override
	public final void onResume()
	{
		// A load failure is printed and skipped, so later textures and the UV buffers may stay
		// unset.
		try
		{
			this.titleSprite.bounds = ResourceCache.getTexture("title.png");
			this.backgroundPanel.bounds = ResourceCache.getTexture("back.jpg");
			this.menuFrame.bounds = ResourceCache.getTexture("frame.jpg");
			// Both frames use the same image file.
			this.cupFrame.bounds = ResourceCache.getTexture("frame.jpg");

			// Buffers are passed in the order normal, pressed, disabled, focused.
			this.freeRaceButton.setBuffers(MenuScreen.UV_NORMAL, MenuScreen.UV_PRESSED, MenuScreen.UV_DISABLED, MenuScreen.UV_FOCUSED);
			this.careerButton.setBuffers(MenuScreen.UV_NORMAL, MenuScreen.UV_PRESSED, MenuScreen.UV_DISABLED, MenuScreen.UV_FOCUSED);
			this.nicknameButton.setBuffers(MenuScreen.UV_NORMAL, MenuScreen.UV_PRESSED, MenuScreen.UV_DISABLED, MenuScreen.UV_FOCUSED);
			this.optionsButton.setBuffers(MenuScreen.UV_NORMAL, MenuScreen.UV_PRESSED, MenuScreen.UV_DISABLED, MenuScreen.UV_FOCUSED);
			this.exitButton.setBuffers(MenuScreen.UV_NORMAL, MenuScreen.UV_PRESSED, MenuScreen.UV_DISABLED, MenuScreen.UV_FOCUSED);
			this.cupButton.setBuffers(MenuScreen.UV_NORMAL, MenuScreen.UV_PRESSED, MenuScreen.UV_DISABLED, MenuScreen.UV_FOCUSED);
			this.multiplayerButton.setBuffers(MenuScreen.UV_NORMAL, MenuScreen.UV_PRESSED, MenuScreen.UV_DISABLED, MenuScreen.UV_FOCUSED);
			this.singleRaceButton.setBuffers(MenuScreen.UV_NORMAL, MenuScreen.UV_PRESSED, MenuScreen.UV_DISABLED, MenuScreen.UV_FOCUSED);
			this.timeTrialButton.setBuffers(MenuScreen.UV_NORMAL, MenuScreen.UV_PRESSED, MenuScreen.UV_DISABLED, MenuScreen.UV_FOCUSED);
			this.backButton.setBuffers(MenuScreen.UV_NORMAL, MenuScreen.UV_PRESSED, MenuScreen.UV_DISABLED, MenuScreen.UV_FOCUSED);
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
	}

	/**
	 * The current time minus two days, taken when the scene is created.
	 */
	private Date licenseCheckTime = null;
	
	/**
	 * Time stamp read from the engine when the scene is created.
	 */
	private Date licenseExpiry = null;
	
	/**
	 * Updates the menu according to the authentication state and the frame counter.
	 */
	@Override
	public final void onShow()
	{
		// The pre-increment makes this branch reachable on the tenth call after a reset.
		if ((++this.frameCounter >= 10) && GameEngine.autoRepaint && GameEngine.renderingPaused)
		{
			// configSaved is set before the write, so the data is written at most once per screen
			// instance, even if the write fails. Failures are dropped without a trace.
			if (GameEngine.autoRepaint && GameEngine.renderingPaused && GameEngine.authorization != null && !this.configSaved)
			{
				try
				{
					this.configSaved = true;
					ResourceCache.writeFile(
						"config2",
						"/Android/data/net.po.pequenosvelozes/files/",
						GameEngine.authorization
					);
				}
				catch (Exception err)
				{}
			}
			
			// Three states: main menu shown, race mode menu shown, or both frames hidden with no
			// buttons.
			if (menuFrame.batched && !cupFrame.batched)
			{
				this.freeRaceButton.batched = true;
				this.careerButton.batched = true;
				this.nicknameButton.batched = true;
				this.optionsButton.batched = true;
				this.exitButton.batched = true;
				this.cupButton.batched = false;
				this.multiplayerButton.batched = false;
				this.singleRaceButton.batched = false;
				this.timeTrialButton.batched = false;
				this.backButton.batched = false;

				this.menuFrame.batched = true;
				this.cupFrame.batched = false;
			}
			else if (cupFrame.batched)
			{
				this.freeRaceButton.batched = false;
				this.careerButton.batched = false;
				this.nicknameButton.batched = false;
				this.optionsButton.batched = false;
				this.exitButton.batched = false;
				this.cupButton.batched = true;
				this.multiplayerButton.batched = true;
				this.singleRaceButton.batched = true;
				this.timeTrialButton.batched = true;
				this.backButton.batched = true;

				// The main frame stays drawn in grey behind the race mode frame.
				this.menuFrame.color = Color2.GRAY;
				this.cupFrame.batched = true;
			}
			else
			{
				this.freeRaceButton.batched = false;
				this.careerButton.batched = false;
				this.nicknameButton.batched = false;
				this.optionsButton.batched = false;
				this.exitButton.batched = false;
				this.cupButton.batched = false;
				this.multiplayerButton.batched = false;
				this.singleRaceButton.batched = false;
				this.timeTrialButton.batched = false;
				this.backButton.batched = false;
			}

			// From here on, only the touch prompt is shown and the waiting text is hidden.
			this.touchStartText.batched = true;
			this.authenticatingText.batched = false;
		}
		else if (GameEngine.autoRepaint && !GameEngine.renderingPaused)
		{
			// A time stamp later than two days ago sets both flags, so later calls take the first
			// branch once the counter reaches 10.
			if (this.licenseExpiry != null && this.licenseExpiry.after(licenseCheckTime))
			{
				GameEngine.autoRepaint = true;
				GameEngine.renderingPaused = true;
			}

			// Exit stays reachable while the failure text is shown.
			this.exitButton.batched = true;
			this.authenticatingText.batched = true;
			this.authenticatingText.setText(GameConfig.getStringResource(R.string.menu_authFailed));
		}
		else if (this.frameCounter >= 10)
		{
			this.exitButton.batched = true;
		}
	}
}
