/*
 * Campaign save-slot menu: shows three career slots from the game data object, lets the player
 * pick one, then load it, create it or delete it after a confirmation step. onCreate builds two
 * stages and registers this screen as listener on the buttons. onResume uploads vertex data and
 * fetches textures, onDispose lays everything out from the screen size, and refreshCarSlots fills
 * slot text and class images. onEntered handles every press, with selectedSlot carrying the chosen
 * slot from a slot press to the later load, delete or yes press. Slots one to three map to
 * saveData.frontSensor, leftSensor and rightSensor in that order, and deletions are written back
 * through ResourceCache.writeFile.
 */
package net.po.pequenosvelozesttr.race;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;
import java.text.DecimalFormat;

import net.po.enceladus.c.choice.Quad;
import net.po.enceladus.c.choice.Stage;
import net.po.enceladus.c.choice.TextLabel;
import net.po.enceladus.c.choice.Widget;
import net.po.enceladus.c.choice.WidgetListener;
import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.core.Screen;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.TextNode;
import net.po.enceladus.exceptions.EnceladusRuntimeException;
import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.MainGame;
import net.po.pequenosvelozesttr.R;
import net.po.pequenosvelozesttr.cars.CarSpec;
import net.po.pequenosvelozesttr.model.RaceData;
import net.po.pequenosvelozesttr.model.SensorRig;

public final class CampaignMenuScreen extends Screen implements WidgetListener
{
	/**
	 * Twelve floats as six u,v pairs spanning u 0 to 1 and v 0.75 to 1; every text button gets it
	 * as the first setBuffers argument.
	 */
	private static float[] uvButtonA = {
		0.0F, 1.0F, 
		1.0F, 1.0F, 
		1.0F, 0.75F, 
		
		0.0F, 1.0F, 
		1.0F, 0.75F, 
		0.0F, 0.75F
	};

	/**
	 * Same values as uvButtonA; used as the third setBuffers argument.
	 */
	private static float[] uvButtonB = {
		0.0F, 1.0F, 
		1.0F, 1.0F, 
		1.0F, 0.75F, 
		
		0.0F, 1.0F, 
		1.0F, 0.75F, 
		0.0F, 0.75F
	};

	/**
	 * Same values as uvButtonA; used as the second setBuffers argument.
	 */
	private static float[] uvButtonC = {
		0.0F, 1.0F, 
		1.0F, 1.0F, 
		1.0F, 0.75F, 
		
		0.0F, 1.0F, 
		1.0F, 0.75F, 
		0.0F, 0.75F
	};
	
	/**
	 * Band from v 0.5 to 0.75; the fourth setBuffers argument of each text button.
	 */
	private static float[] uvButtonHalfA = {
		0.0F, 0.75F, 
		1.0F, 0.75F, 
		1.0F, 0.5F, 
		
		0.0F, 0.75F, 
		1.0F, 0.5F, 
		0.0F, 0.5F
	};
	
	/**
	 * Band from v 0.5 to 1.0, twice the height of the other bands; uploaded into slotLayerLeft,
	 * which empty slots and class types 1 and 2 use.
	 */
	private static float[] uvButtonHalfB = {
		0.0F, 1.0F, 
		1.0F, 1.0F, 
		1.0F, 0.5F, 
		
		0.0F, 1.0F, 
		1.0F, 0.5F, 
		0.0F, 0.5F
	};
	
	/**
	 * Band from v 0 to 0.5; uploaded into slotLayerRight, which class types 0, 3 and 4 use.
	 */
	private static float[] uvButtonQuarterA = {
		0.0F, 0.5F, 
		1.0F, 0.5F, 
		1.0F, 0.0F, 
		
		0.0F, 0.5F, 
		1.0F, 0.0F, 
		0.0F, 0.0F
	};
	
	/**
	 * Same values as uvButtonA; uploaded into trophyNnIcon.
	 */
	private static float[] uvButtonD = {
		0.0F, 1.0F, 
		1.0F, 1.0F, 
		1.0F, 0.75F, 
		
		0.0F, 1.0F, 
		1.0F, 0.75F, 
		0.0F, 0.75F
	};
	
	/**
	 * Same values as uvButtonHalfA; uploaded into trophyBronzeIcon.
	 */
	private static float[] uvButtonHalfC = {
		0.0F, 0.75F, 
		1.0F, 0.75F, 
		1.0F, 0.5F, 
		
		0.0F, 0.75F, 
		1.0F, 0.5F, 
		0.0F, 0.5F
	};
	
	/**
	 * Band from v 0.25 to 0.5; uploaded into trophySilverIcon.
	 */
	private static float[] uvButtonQuarterB = {
		0.0F, 0.5F, 
		1.0F, 0.5F, 
		1.0F, 0.25F, 
		
		0.0F, 0.5F, 
		1.0F, 0.25F, 
		0.0F, 0.25F
	};
	
	/**
	 * Band from v 0 to 0.25; uploaded into trophyGoldIcon, whose vertex handle and buffer
	 * campPanel then shares.
	 */
	private static float[] uvButtonQuarterC = {
		0.0F, 0.25F, 
		1.0F, 0.25F, 
		1.0F, 0.0F, 
		
		0.0F, 0.25F, 
		1.0F, 0.0F, 
		0.0F, 0.0F
	};
	
	/**
	 * Registered as listener 0 in onCreate; holds only the background sprite and leftFrame.
	 */
	private Stage backgroundLayer;
	/**
	 * Registered as listener 1; holds every other widget of the screen.
	 */
	private Stage overlayLayer;
	
	private Node backgroundSprite = new Node(null, 0.0F, 0.0F);
	/**
	 * Starts at -1; a slot press sets 0, 1 or 2, which the load and yes branches map to
	 * frontSensor, leftSensor and rightSensor. Neither cancel nor yes resets it.
	 */
	private int selectedSlot = -1;
	
	private TextLabel backButton = new TextLabel(GameConfig.getStringResource(R.string.gen_back), 200.0F, 30.0F);
	private TextLabel loadButton = new TextLabel(GameConfig.getStringResource(R.string.gen_load), 200.0F, 30.0F);
	private TextLabel deleteButton = new TextLabel(GameConfig.getStringResource(R.string.gen_delete), 200.0F, 30.0F);
	private TextLabel yesButton = new TextLabel(GameConfig.getStringResource(R.string.gen_yes), 200.0F, 30.0F);
	private TextLabel cancelButton = new TextLabel(GameConfig.getStringResource(R.string.gen_cancel), 200.0F, 30.0F);
	
	private TextNode careerLabel = new TextNode(GameConfig.getStringResource(R.string.campaign_career), 0.0F, 0.0F, (byte) 0);
	private TextNode slot3Label = new TextNode(GameConfig.getStringResource(R.string.campaign_slot3), 0.0F, 0.0F, (byte) 0);
	private TextNode slot2Label = new TextNode(GameConfig.getStringResource(R.string.campaign_slot2), 0.0F, 0.0F, (byte) 0);
	private TextNode slot1Label = new TextNode(GameConfig.getStringResource(R.string.campaign_slot1), 0.0F, 0.0F, (byte) 0);
	
	/**
	 * Each holds the player name of a filled slot and is emptied by refreshCarSlots for an empty
	 * one.
	 */
	private TextNode slot3InfoLabel = new TextNode("", 0.0F, 0.0F, (byte) 0);
	private TextNode slot2InfoLabel = new TextNode("", 0.0F, 0.0F, (byte) 0);
	private TextNode slot1InfoLabel = new TextNode("", 0.0F, 0.0F, (byte) 0);

	/**
	 * Each holds the race title followed by the car name in parentheses, or nothing for an empty
	 * slot.
	 */
	private TextNode slot3CarLabel = new TextNode("", 0.0F, 0.0F, (byte) 0);
	private TextNode slot2CarLabel = new TextNode("", 0.0F, 0.0F, (byte) 0);
	private TextNode slot1CarLabel = new TextNode("", 0.0F, 0.0F, (byte) 0);
	
	private TextNode selectLabel = new TextNode(GameConfig.getStringResource(R.string.campaign_select), 0.0F, 0.0F, (byte) 0);
	private TextNode confirmLabel = new TextNode(GameConfig.getStringResource(R.string.campaign_confirm), 0.0F, 0.0F, (byte) 0);
	
	private TextNode carLabelA = new TextNode("", 0.0F, 0.0F, (byte) 0);
	private TextNode carLabelB = new TextNode("", 0.0F, 0.0F, (byte) 0);
	private TextNode carLabelC = new TextNode("", 0.0F, 0.0F, (byte) 0);
	
	private TextNode footerLabel = new TextNode("", 0.0F, 0.0F, (byte) 0);
	
	/**
	 * Not added to any stage; they only receive uploaded vertex data in onResume and act as the
	 * source of copyTo for slot buttons and masks.
	 */
	private TextLabel slotLayerLeft = new TextLabel("", (byte) 0);
	private TextLabel slotLayerRight = new TextLabel("", (byte) 0);
	
	private TextLabel carSlot1Button = new TextLabel("", (byte) 0);
	private TextLabel carSlot2Button = new TextLabel("", (byte) 0);
	private TextLabel carSlot3Button = new TextLabel("", (byte) 0);
	
	/**
	 * Each mask gets the same size and position as its slot button; a slot press turns batched on
	 * for the pressed slot's mask and off for the other two.
	 */
	private TextLabel slotMask1 = new TextLabel("", (byte) 0);
	private TextLabel slotMask2 = new TextLabel("", (byte) 0);
	private TextLabel slotMask3 = new TextLabel("", (byte) 0);
	
	private TextLabel trophyGoldIcon = new TextLabel("", (byte) 0);
	private TextLabel trophySilverIcon = new TextLabel("", (byte) 0);
	private TextLabel trophyBronzeIcon = new TextLabel("", (byte) 0);
	private TextLabel trophyNnIcon = new TextLabel("", (byte) 0);
	
	private Node trophySprite = new Node();
	
	/**
	 * A load press turns loadingOverlay and loadingLabel on just before asking for the next scene;
	 * onPause turns both off again.
	 */
	private Quad loadingOverlay = new Quad();
	private Quad confirmOverlay = new Quad();
	
	private TextNode loadingLabel = new TextNode("Loading...\nPlease wait", 0.0F, 0.0F, (byte) 0);
	
	/**
	 * Filled in onResume and null until then; applyClassImage and refreshCarSlots assign them to
	 * slot buttons' bounds.
	 */
	private TextureSprite classTexture1;
	private TextureSprite classTexture2;
	private TextureSprite classTexture3;

	private TextLabel campPanel = new TextLabel("", (byte) 0); 
	
	// Game data object
	private SensorRig saveData;
	
	private Node leftFrame = new Node();
	private Node rightFrame = new Node();
	
	/**
	 * Casts the scene manager to MainGame to reach the shared game data, so a SceneManager of any
	 * other type throws ClassCastException here.
	 */
	public CampaignMenuScreen(SceneManager scene) {
		super(scene);
		new DecimalFormat("00");
		
		saveData = ((MainGame)scene).getGameData();
	}

	// Picks the class image and the vertex layer for a car class
	private void applyClassImage(TextLabel label, int type)
	{
		// Five separate checks for types 0 to 4; any other value leaves the label's bounds and
		// vertex data as they were. Example: type 3 gives classTexture3 with the slotLayerRight
		// band v 0 to 0.5, type 2 gives classTexture2 with the slotLayerLeft band v 0.5 to 1.
		if (type == 0) {
			label.bounds = classTexture2;
			slotLayerRight.copyTo(label);
		}
		
		if (type == 1) {
			label.bounds = classTexture3;
			slotLayerLeft.copyTo(label);
		}
		
		if (type == 2) {
			label.bounds = classTexture2;
			slotLayerLeft.copyTo(label);
		}
		
		if (type == 3) {
			label.bounds = classTexture3;
			slotLayerRight.copyTo(label);
		}
		
		if (type == 4) {
			label.bounds = classTexture1;
			slotLayerRight.copyTo(label);
		}
	}
	
	/**
	 * Runs the same steps for each slot: a filled slot gets its name, title and class image chosen
	 * by difficulty, while an empty one gets cleared text and classTexture1 with the left layer.
	 * It ends by resetting all control flags, so a selection mask or load/delete button shown
	 * before is turned off.
	 */
	private void refreshCarSlots()
	{
		if (saveData.frontSensor != null)
		{
			// difficulty picks the class image; selectedCar indexes GameSettings.presetB directly,
			// so an index outside the array throws, while a null entry keeps the "No Car" text.
			int carType = saveData.frontSensor.difficulty;
			String carTypeName = "No Car";

			CarSpec spec = GameSettings.presetB[saveData.frontSensor.selectedCar];
			if (spec != null) {
				carTypeName = spec.name;
			}
			
			slot1InfoLabel.setText(saveData.frontSensor.playerName);
			// Example: a race title "Cup" with a spec named "Coupe" shows "Cup (Coupe)".
			slot1CarLabel.setText(saveData.frontSensor.getRaceTitle() + " (" + carTypeName + ")");
			applyClassImage(carSlot1Button, carType);
		}
		else
		{
			slot1InfoLabel.setText("");
			slot1CarLabel.setText("");
			
			// Same texture and layer pair that onResume gives every slot button at first.
			carSlot1Button.bounds = classTexture1;
			slotLayerLeft.copyTo(carSlot1Button);
		}
		
		if (saveData.leftSensor != null)
		{
			int carType = saveData.leftSensor.difficulty;
			String carTypeName = "No Car";
			
			CarSpec spec = GameSettings.presetB[saveData.leftSensor.selectedCar];
			if (spec != null) {
				carTypeName = spec.name;
			}
			
			slot2InfoLabel.setText(saveData.leftSensor.playerName);
			slot2CarLabel.setText(saveData.leftSensor.getRaceTitle() + " (" + carTypeName + ")");
			applyClassImage(carSlot2Button, carType);
		}
		else
		{
			slot2InfoLabel.setText("");
			slot2CarLabel.setText("");
			
			carSlot2Button.bounds = classTexture1;
			slotLayerLeft.copyTo(carSlot2Button);
		}
		
		if (saveData.rightSensor != null)
		{
			int carType = saveData.rightSensor.difficulty;
			String carTypeName = "No Car";

			CarSpec spec = GameSettings.presetB[saveData.rightSensor.selectedCar];
			if (spec != null) {
				carTypeName = spec.name;
			}
			
			slot3InfoLabel.setText(saveData.rightSensor.playerName);
			slot3CarLabel.setText(saveData.rightSensor.getRaceTitle() + " (" + carTypeName + ")");
			applyClassImage(carSlot3Button, carType);
		}
		else
		{
			slot3InfoLabel.setText("");
			slot3CarLabel.setText("");
			
			carSlot3Button.bounds = classTexture1;
			slotLayerLeft.copyTo(carSlot3Button);
		}
		
		updateControlVisibility();
	}
	
	/**
	 * Puts the screen in its browsing state: slot buttons, slot labels and selectLabel on; masks,
	 * trophy, confirmation overlay, rightFrame, confirmLabel, campPanel, car labels, footer and
	 * the load, delete, yes and cancel buttons off. backButton, careerLabel and the loading
	 * widgets are not touched.
	 */
	private void updateControlVisibility()
	{
		trophySprite.batched = false;
		slotMask1.batched = false;
		slotMask2.batched = false;
		slotMask3.batched = false;
		confirmOverlay.batched = false;
		
		carSlot1Button.batched = true;
		carSlot2Button.batched = true;
		carSlot3Button.batched = true;
		slot1Label.batched = true;
		slot2Label.batched = true;
		slot3Label.batched = true;
		slot1CarLabel.batched = true;
		slot2CarLabel.batched = true;
		slot3CarLabel.batched = true;
		slot1InfoLabel.batched = true;
		slot2InfoLabel.batched = true;
		slot3InfoLabel.batched = true;
		selectLabel.batched = true;
		rightFrame.batched = false;
		
		carLabelA.batched = false;
		carLabelB.batched = false;
		carLabelC.batched = false;
		campPanel.batched = false;
		footerLabel.batched = false;
		
		loadButton.batched = false;
		deleteButton.batched = false;
		cancelButton.batched = false;
		yesButton.batched = false;
		
		confirmLabel.batched = false;
	}
	
	/**
	 * Shared by the back button and the device back key.
	 */
	private void showMainMenu() {
		game.setNextScene("menu");
	}
	
	@Override
	public final void onPause()
	{
		// Turns the loading widgets off, sets both overlays to black, reruns the full layout
		// through onDispose and then refreshes slot contents.
		loadingOverlay.batched = false;
		loadingLabel.batched = false;
		loadingOverlay.color = Color2.BLACK;
		confirmOverlay.color = Color2.BLACK;
		
		onDispose();
		refreshCarSlots();
	}
	
	@Override
	public final void onTouch(MotionEvent ev)
	{
	}
	
	@Override
	public final void onKey(KeyEvent ev)
	{
		// Only the back key is handled; other keys do nothing.
		if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			showMainMenu();
		}
	}
	
	@Override
	public final void onEntered(Widget caller)
	{
		// Returns to main menu
		if (caller == backButton) {
			showMainMenu();
			return;
		}
		
		// A slot press makes "careerMenu" the next CareerCupScreen menu and shows load; delete
		// appears only for a filled slot, and the load text switches between "Create" and "Load"
		// to match what the next press will do.
		if (caller == carSlot1Button) {
			CareerCupScreen.nextMenuName = "careerMenu";
			selectedSlot = 0;
			
			slotMask1.batched = true;
			slotMask2.batched = false;
			slotMask3.batched = false;
			loadButton.batched = true;
			
			deleteButton.batched = saveData.frontSensor == null ? false : true;
			
			if (saveData.frontSensor == null) {
				loadButton.setText("Create");
			} else {
				loadButton.setText("Load");
			}
			return;
		}
		
		if (caller == carSlot2Button) {
			CareerCupScreen.nextMenuName = "careerMenu";
			selectedSlot = 1;
			
			slotMask1.batched = false;
			slotMask2.batched = true;
			slotMask3.batched = false;
			loadButton.batched = true;
			
			deleteButton.batched = saveData.leftSensor == null ? false : true;
			
			if (saveData.leftSensor == null) {
				loadButton.setText("Create");
			} else {
				loadButton.setText("Load");
			}
			return;
		}
		
		if (caller == carSlot3Button) {
			CareerCupScreen.nextMenuName = "careerMenu";
			selectedSlot = 2;
			
			slotMask1.batched = false;
			slotMask2.batched = false;
			slotMask3.batched = true;
			loadButton.batched = true;
			
			deleteButton.batched = saveData.rightSensor == null ? false : true;
			
			if (saveData.rightSensor == null) {
				loadButton.setText("Create");
			} else {
				loadButton.setText("Load");
			}
			return;
		}
		
		if (caller == loadButton)
		{
			// newCar is true only when this press filled an empty slot. With selectedSlot still
			// -1, CareerCupScreen.careerData keeps its old value and the flow goes to "career".
			boolean newCar = false;
			
			if (selectedSlot == 0)
			{
				if (saveData.frontSensor == null)
				{
					saveData.frontSensor = new RaceData();
					newCar = true;
				}
				
				// The slot's RaceData, whether new or existing, becomes CareerCupScreen.careerData
				// for the screens that follow.
				CareerCupScreen.careerData = saveData.frontSensor;
			}
			else if (selectedSlot == 1)
			{
				if (saveData.leftSensor == null)
				{
					saveData.leftSensor = new RaceData();
					newCar = true;
				}
				
				CareerCupScreen.careerData = saveData.leftSensor;
			}
			else if (selectedSlot == 2)
			{
				if (saveData.rightSensor == null)
				{
					saveData.rightSensor = new RaceData();
					newCar = true;
				}
				
				CareerCupScreen.careerData = saveData.rightSensor;
			}
			
			loadingLabel.batched = true;
			loadingOverlay.batched = true;
			
			// A new slot sends the same RaceData object to CarSelectScreen2 with "career" as
			// pendingScreen and asks for "carMenu"; an existing slot goes straight to "career".
			// The new RaceData is only in memory here; this branch writes no file.
			if (newCar)
			{
				CarSelectScreen2.pendingScreen = "career";
				CarSelectScreen2.career = CareerCupScreen.careerData;
				
				game.setNextScene("carMenu");
			}
			else
				game.setNextScene("career");
			
			return;
		}
		
		if (caller == deleteButton)
		{
			// Swaps load and delete for the confirmation widgets; selectedSlot is kept, so the yes
			// press knows which slot to clear.
			rightFrame.batched = true;
			confirmOverlay.batched = true;
			
			deleteButton.batched = false;
			loadButton.batched = false;
			
			cancelButton.batched = true;
			yesButton.batched = true;
			confirmLabel.batched = true;
			return;
		}
		
		if (caller == cancelButton)
		{
			// Turns off every confirmation widget, the masks and the load and delete buttons,
			// leaving slot data untouched; a slot must be pressed again before load shows.
			rightFrame.batched = false;
			slotMask1.batched = false;
			slotMask2.batched = false;
			slotMask3.batched = false;
			confirmOverlay.batched = false;
			deleteButton.batched = false;
			loadButton.batched = false;
			cancelButton.batched = false;
			yesButton.batched = false;
			confirmLabel.batched = false;
			return;
		}
		
		if (caller == yesButton)
		{
			// Captured before the slot is cleared so a failed write can put it back. With
			// selectedSlot at -1 it is null and no slot changes, but the file is still written.
			RaceData previous = selectedSlot == 0 ? saveData.frontSensor
					: selectedSlot == 1 ? saveData.leftSensor
					: selectedSlot == 2 ? saveData.rightSensor : null;
			if (selectedSlot == 0)
				saveData.frontSensor = null;
			else if (selectedSlot == 1)
				saveData.leftSensor = null;
			else if (selectedSlot == 2)
				saveData.rightSensor = null;
	
			try
			{
				// On a write failure the slot is put back in memory, so it still shows as it is
				// in the file.
				ResourceCache.writeFile(MainGame.getGameDataKey(), null, saveData);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				if (selectedSlot == 0)
					saveData.frontSensor = previous;
				else if (selectedSlot == 1)
					saveData.leftSensor = previous;
				else if (selectedSlot == 2)
					saveData.rightSensor = previous;
			}
			
			// Resets the same flags as cancel, then refreshCarSlots redraws every slot from
			// saveData, showing either the emptied slot or the restored one.
			rightFrame.batched = false;
			slotMask1.batched = false;
			slotMask2.batched = false;
			slotMask3.batched = false;
			confirmOverlay.batched = false;
			deleteButton.batched = false;
			loadButton.batched = false;
			cancelButton.batched = false;
			yesButton.batched = false;
			confirmLabel.batched = false;
			
			refreshCarSlots();
			return;
		}
	}
	
	@Override
	public final void onExited(Widget caller)
	{
	}
	
	@Override
	public final void onShow()
	{
	}
	
	// Releases the cached GL resources
	@Override
	public final void onDestroy()
	{
		// Releases the five text buttons, both layer holders and the four trophy icons.
		backButton.release();
		loadButton.release();
		deleteButton.release();
		cancelButton.release();
		yesButton.release();

		slotLayerLeft.release();
		slotLayerRight.release();
		
		trophyGoldIcon.release();
		trophySilverIcon.release();
		trophyBronzeIcon.release();
		trophyNnIcon.release();
		
		// Only classes1.jpg is removed from the cache here; the other textures this screen fetches
		// stay cached.
		ResourceCache.removeTexture("classes1.jpg");
	}
	
	// Creates core menu resources
	@Override
	protected final void onCreate()
	{
		// Both stages are built fresh on each onCreate and registered as listeners 0 and 1 near
		// the end.
		this.backgroundLayer = new Stage(0);
		this.overlayLayer = new Stage(0);

		TextureSprite btUv = null;
		
		// Loads the textures used at creation
		try
		{
			// right.png and left.png are fetched and their results discarded; the calls only go
			// through ResourceCache.getTexture.
			backgroundSprite.bounds = ResourceCache.getTexture("back.jpg");
			ResourceCache.getTexture("right.png");
			ResourceCache.getTexture("left.png");

			leftFrame.bounds = ResourceCache.getTexture("frame.jpg");
			rightFrame.bounds = ResourceCache.getTexture("frame.jpg");

			btUv = ResourceCache.getTexture("bts.png");
		}
		catch (IOException e)
		{
			// A load failure here is rethrown wrapped in EnceladusRuntimeException, unlike
			// onResume, which only prints the error and carries on.
			e.printStackTrace();
			throw new EnceladusRuntimeException(e);
		}

		backgroundLayer.addWidget(backgroundSprite);
		backgroundLayer.addWidget(leftFrame);
		
		overlayLayer.addWidget(carSlot1Button);
		overlayLayer.addWidget(carSlot2Button);
		overlayLayer.addWidget(carSlot3Button);
		overlayLayer.addWidget(slotMask1);
		overlayLayer.addWidget(slotMask2);
		overlayLayer.addWidget(slotMask3);
		overlayLayer.addWidget(careerLabel);
		overlayLayer.addWidget(footerLabel);
		overlayLayer.addWidget(slot1Label);
		overlayLayer.addWidget(slot2Label);
		overlayLayer.addWidget(slot3Label);
		overlayLayer.addWidget(slot1InfoLabel);
		overlayLayer.addWidget(slot2InfoLabel);
		overlayLayer.addWidget(slot3InfoLabel);
		overlayLayer.addWidget(slot1CarLabel);
		overlayLayer.addWidget(slot2CarLabel);
		overlayLayer.addWidget(slot3CarLabel);
		overlayLayer.addWidget(selectLabel);
		overlayLayer.addWidget(carLabelB);
		overlayLayer.addWidget(carLabelC);
		overlayLayer.addWidget(carLabelA);
		overlayLayer.addWidget(campPanel);
		overlayLayer.addWidget(trophySprite);
		overlayLayer.addWidget(backButton);
		overlayLayer.addWidget(confirmOverlay);
		overlayLayer.addWidget(rightFrame);
		overlayLayer.addWidget(confirmLabel);
		overlayLayer.addWidget(loadButton);
		overlayLayer.addWidget(deleteButton);
		overlayLayer.addWidget(cancelButton);
		overlayLayer.addWidget(yesButton);
		overlayLayer.addWidget(loadingOverlay);
		overlayLayer.addWidget(loadingLabel);
		
		// Assigns the button texture
		backButton.click(btUv);
		loadButton.click(btUv);
		deleteButton.click(btUv);
		cancelButton.click(btUv);
		yesButton.click(btUv);
		
		// Listens to button events
		carSlot3Button.addListener(this);
		carSlot2Button.addListener(this);
		carSlot1Button.addListener(this);
		backButton.addListener(this);
		loadButton.addListener(this);
		deleteButton.addListener(this);
		cancelButton.addListener(this);
		yesButton.addListener(this);
		
		addListener(0, backgroundLayer);
		addListener(1, overlayLayer);
		
		// Leaves the screen in its browsing state, but slot text and class images are filled only
		// when refreshCarSlots runs, from onPause or after a delete.
		update();
		markDirty();
		
		updateControlVisibility();
	}

	@Override
	public final void onResume()
	{
		backButton.setBuffers(uvButtonA, uvButtonC, uvButtonB, uvButtonHalfA);
		loadButton.setBuffers(uvButtonA, uvButtonC, uvButtonB, uvButtonHalfA);
		deleteButton.setBuffers(uvButtonA, uvButtonC, uvButtonB, uvButtonHalfA);
		cancelButton.setBuffers(uvButtonA, uvButtonC, uvButtonB, uvButtonHalfA);
		yesButton.setBuffers(uvButtonA, uvButtonC, uvButtonB, uvButtonHalfA);

		// Upload the vertex data before the copyTo calls below, which attach buttons to
		// these layers.
		slotLayerLeft.uploadVertices(uvButtonHalfB);
		slotLayerRight.uploadVertices(uvButtonQuarterA);
		
		// All three slot buttons and masks start on the left layer; refreshCarSlots later moves a
		// slot button to the right layer for types 0, 3 and 4.
		slotLayerLeft.copyTo(carSlot1Button);
		slotLayerLeft.copyTo(carSlot2Button);
		slotLayerLeft.copyTo(carSlot3Button);
		slotLayerLeft.copyTo(slotMask1);
		slotLayerLeft.copyTo(slotMask2);
		slotLayerLeft.copyTo(slotMask3);
		
		trophyGoldIcon.uploadVertices(uvButtonQuarterC);
		trophySilverIcon.uploadVertices(uvButtonQuarterB);
		trophyBronzeIcon.uploadVertices(uvButtonHalfC);
		trophyNnIcon.uploadVertices(uvButtonD);
		
		// campPanel gets no upload of its own: it is marked as having vertex data and reuses
		// trophyGoldIcon's handle and buffer, so these lines must come after
		// trophyGoldIcon.uploadVertices.
		campPanel.hasVertexData = true;
		campPanel.vertexHandle = trophyGoldIcon.vertexHandle;
		campPanel.vertexBuffer = trophyGoldIcon.vertexBuffer;
		
		try
		{
			// Textures are fetched again on every resume; any exception is printed and skips the
			// rest of this block, leaving later fields as they were, for example the class
			// textures still null on a first resume.
			backgroundSprite.bounds = ResourceCache.getTexture("back.jpg");
			leftFrame.bounds = ResourceCache.getTexture("frame.jpg");
			rightFrame.bounds = ResourceCache.getTexture("frame.jpg");

			slotMask1.bounds = ResourceCache.getTexture("masks.png");
			slotMask2.bounds = ResourceCache.getTexture("masks.png");
			slotMask3.bounds = ResourceCache.getTexture("masks.png");
			
			classTexture1 = ResourceCache.getTexture("classes1.jpg");
			classTexture2 = ResourceCache.getTexture("classes2.jpg");
			classTexture3 = ResourceCache.getTexture("classes3.jpg");
			
			carSlot1Button.bounds = ResourceCache.getTexture("classes1.jpg");
			carSlot2Button.bounds = ResourceCache.getTexture("classes1.jpg");
			carSlot3Button.bounds = ResourceCache.getTexture("classes1.jpg");
			
			campPanel.bounds = ResourceCache.getTexture("camppanel.jpg");
			
			// Results of these four fetches are discarded; trophySprite is given trophynn.png
			// below.
			ResourceCache.getTexture("trophygd.png");
			ResourceCache.getTexture("trophysl.png");
			ResourceCache.getTexture("trophybr.png");
			ResourceCache.getTexture("trophynn.png");
			
			trophySprite.bounds = ResourceCache.getTexture("trophynn.png");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		markDirty();
	}
	
	@Override
	public final void onDispose()
	{
		// Updates background positions
		this.backgroundSprite.setSize(GameConfig.screenWidth, GameConfig.screenHeight);
		this.backgroundSprite.posX = 0.0F;
		this.backgroundSprite.posY = 0.0F;
		
		// Title font is 12% of screen height and posY equals that font size; on an 800x480 screen
		// both are 57.6.
		this.careerLabel.setFontSize(GameConfig.screenHeight*0.12F);
		this.careerLabel.posX = GameConfig.screenWidth*0.5F;
		this.careerLabel.posY = careerLabel.getFontSize();
		this.careerLabel.style = 2;
		
		this.loadingLabel.setFontSize(GameConfig.screenHeight*0.12F);
		this.loadingLabel.posX = GameConfig.screenWidth*0.5F;
		this.loadingLabel.posY = GameConfig.screenHeight*0.5F;
		this.loadingLabel.style = 2;
		
		this.loadingOverlay.width = GameConfig.screenWidth;
		this.loadingOverlay.height = GameConfig.screenHeight;
		this.loadingOverlay.widthScale = 0.6F;
		this.confirmOverlay.width = GameConfig.screenWidth;
		this.confirmOverlay.height = GameConfig.screenHeight;
		this.confirmOverlay.widthScale = 0.6F;
		
		// Slot buttons are 30% wide and 28% high at x 2%, 35% and 68%, giving 2% side margins and
		// 3% gaps; on 800x480 each is 240x134.4 at x 16, 280 and 544, y 144.
		this.carSlot1Button.setSize(GameConfig.screenWidth*0.3F, GameConfig.screenHeight*0.28F);
		this.carSlot1Button.posX = GameConfig.screenWidth*0.02F;
		this.carSlot1Button.posY = GameConfig.screenHeight*0.3F;
		
		this.slotMask1.setSize(GameConfig.screenWidth*0.3F, GameConfig.screenHeight*0.28F);
		this.slotMask1.posX = GameConfig.screenWidth*0.02F;
		this.slotMask1.posY = GameConfig.screenHeight*0.3F;
		
		// Slot labels are centred on the button's horizontal middle and read the button size and
		// position set just above, so those lines must run first. On 800x480 slot 1's labels sit
		// at x 136 with y 291.84, 164.16 and 258.24 and font 26.88.
		this.slot1Label.posX = carSlot1Button.posX + carSlot1Button.width * 0.5F;
		this.slot1Label.posY = carSlot1Button.posY + carSlot1Button.height * 1.1F;
		this.slot1Label.setFontSize(carSlot1Button.height * 0.2F);
		this.slot1Label.style = 2;
		
		this.slot1InfoLabel.posX = carSlot1Button.posX + carSlot1Button.width * 0.5F;
		this.slot1InfoLabel.posY = carSlot1Button.posY + carSlot1Button.height * 0.15F;
		this.slot1InfoLabel.setFontSize(carSlot1Button.height * 0.2F);
		this.slot1InfoLabel.style = 2;
		
		this.slot1CarLabel.posX = carSlot1Button.posX + carSlot1Button.width * 0.5F;
		this.slot1CarLabel.posY = carSlot1Button.posY + carSlot1Button.height * 0.85F;
		this.slot1CarLabel.setFontSize(carSlot1Button.height * 0.2F);
		this.slot1CarLabel.style = 2;
		
		this.carSlot2Button.setSize(GameConfig.screenWidth*0.3F, GameConfig.screenHeight*0.28F);
		this.carSlot2Button.posX = GameConfig.screenWidth*0.35F;
		this.carSlot2Button.posY = GameConfig.screenHeight*0.3F;
		
		this.slotMask2.setSize(GameConfig.screenWidth*0.3F, GameConfig.screenHeight*0.28F);
		this.slotMask2.posX = GameConfig.screenWidth*0.35F;
		this.slotMask2.posY = GameConfig.screenHeight*0.3F;
		
		this.slot2Label.posX = carSlot2Button.posX + carSlot2Button.width * 0.5F;
		this.slot2Label.posY = carSlot2Button.posY + carSlot2Button.height * 1.1F;
		this.slot2Label.setFontSize(carSlot2Button.height * 0.2F);
		this.slot2Label.style = 2;
		
		this.slot2InfoLabel.posX = carSlot2Button.posX + carSlot2Button.width * 0.5F;
		this.slot2InfoLabel.posY = carSlot2Button.posY + carSlot2Button.height * 0.15F;
		this.slot2InfoLabel.setFontSize(carSlot2Button.height * 0.2F);
		this.slot2InfoLabel.style = 2;
		
		this.slot2CarLabel.posX = carSlot2Button.posX + carSlot2Button.width * 0.5F;
		this.slot2CarLabel.posY = carSlot2Button.posY + carSlot2Button.height * 0.85F;
		this.slot2CarLabel.setFontSize(carSlot2Button.height * 0.2F);
		this.slot2CarLabel.style = 2;
		
		this.slotMask3.setSize(GameConfig.screenWidth*0.3F, GameConfig.screenHeight*0.28F);
		this.slotMask3.posX = GameConfig.screenWidth*0.68F;
		this.slotMask3.posY = GameConfig.screenHeight*0.3F;
		
		this.carSlot3Button.setSize(GameConfig.screenWidth*0.3F, GameConfig.screenHeight*0.28F);
		this.carSlot3Button.posX = GameConfig.screenWidth*0.68F;
		this.carSlot3Button.posY = GameConfig.screenHeight*0.3F;
		
		this.slot3Label.posX = carSlot3Button.posX + carSlot3Button.width * 0.5F;
		this.slot3Label.posY = carSlot3Button.posY + carSlot3Button.height * 1.1F;
		this.slot3Label.setFontSize(carSlot3Button.height * 0.2F);
		this.slot3Label.style = 2;
		
		this.slot3InfoLabel.posX = carSlot3Button.posX + carSlot3Button.width * 0.5F;
		this.slot3InfoLabel.posY = carSlot3Button.posY + carSlot3Button.height * 0.15F;
		this.slot3InfoLabel.setFontSize(carSlot3Button.height * 0.2F);
		this.slot3InfoLabel.style = 2;
		
		this.slot3CarLabel.posX = carSlot3Button.posX + carSlot3Button.width * 0.5F;
		this.slot3CarLabel.posY = carSlot3Button.posY + carSlot3Button.height * 0.85F;
		this.slot3CarLabel.setFontSize(carSlot3Button.height * 0.2F);
		this.slot3CarLabel.style = 2;
		
		// trophySprite lies inside campPanel's rectangle: x 7.3% to 14.3% within 5% to 35%, y 52%
		// to 64% within 50% to 66%.
		this.trophySprite.setSize(GameConfig.screenWidth*0.07F, GameConfig.screenHeight*0.12F);
		this.trophySprite.posX = GameConfig.screenWidth*0.073F;
		this.trophySprite.posY = GameConfig.screenHeight*0.52F;
		
		this.campPanel.setSize(GameConfig.screenWidth*0.3F, GameConfig.screenHeight*0.16F);
		this.campPanel.posX = GameConfig.screenWidth*0.05F;
		this.campPanel.posY = GameConfig.screenHeight*0.5F;
		
		// These font sizes follow carSlot1Button.height rather than the screen size directly.
		this.carLabelA.setFontSize(carSlot1Button.height*0.3F);
		this.carLabelA.posX = GameConfig.screenWidth*0.05F;
		this.carLabelA.posY = GameConfig.screenHeight*0.25F;
		
		this.carLabelB.setFontSize(carSlot1Button.height*0.2F);
		this.carLabelB.posX = GameConfig.screenWidth*0.05F;
		this.carLabelB.posY = GameConfig.screenHeight*0.35F;
		
		this.carLabelC.setFontSize(carSlot1Button.height*0.2F);
		this.carLabelC.posX = GameConfig.screenWidth*0.05F;
		this.carLabelC.posY = GameConfig.screenHeight*0.7F;
		
		this.footerLabel.setFontSize(GameConfig.screenHeight*0.07F);
		this.footerLabel.posX = GameConfig.screenWidth*0.5F;
		this.footerLabel.posY = GameConfig.screenHeight*0.7F;
		this.footerLabel.style = 2;
		
		// Layout metrics from the title (top) to the screen bottom
		float layoutTop = this.careerLabel.posY + this.careerLabel.getFontSize();
		float layoutBottom = GameConfig.screenHeight;
		float buttonHeight = (layoutBottom - layoutTop) / 8.0F;
		
		// Frame layout below the title
		this.leftFrame.posX = 0;
		// leftFrame starts 5% of screen height above layoutTop and adds the same 5% to its height,
		// so it ends exactly at the screen bottom: on 800x480, 91.2 + 388.8 = 480.
		this.leftFrame.posY = layoutTop - GameConfig.screenHeight*0.05F;
		this.leftFrame.width = GameConfig.screenWidth;
		this.leftFrame.height = GameConfig.screenHeight - layoutTop + GameConfig.screenHeight*0.05F;

		// rightFrame leaves 3% at each side (0.03 + 0.94 = 0.97) and spans y 45% to 90%; it is
		// turned on by a delete press.
		this.rightFrame.posX = GameConfig.screenWidth*0.03F;
		this.rightFrame.posY = GameConfig.screenHeight*0.45F;
		this.rightFrame.width = GameConfig.screenWidth*0.94F;
		this.rightFrame.height = GameConfig.screenHeight*0.45F;
		
		this.selectLabel.posX = GameConfig.screenWidth*0.5F;
		this.selectLabel.posY = GameConfig.screenHeight*0.72F;
		this.selectLabel.setFontSize(buttonHeight * 0.95F);
		this.selectLabel.style = 2;
		
		this.confirmLabel.posX = GameConfig.screenWidth*0.5F;
		this.confirmLabel.posY = GameConfig.screenHeight*0.6F;
		this.confirmLabel.setFontSize(buttonHeight * 0.85F);
		this.confirmLabel.style = 2;
		
		// Back button layout
		this.backButton.posX = GameConfig.screenWidth*0.02F;
		this.backButton.posY = GameConfig.screenHeight*0.85F;
		this.backButton.height = GameConfig.screenHeight*0.12F;
		this.backButton.width = GameConfig.screenWidth*0.3F;
		this.backButton.setFontSize(GameConfig.screenHeight * 0.07F);
		
		// Load button layout
		this.loadButton.posX = GameConfig.screenWidth*0.725F;
		this.loadButton.posY = GameConfig.screenHeight*0.85F;
		this.loadButton.height = GameConfig.screenHeight*0.12F;
		this.loadButton.width = GameConfig.screenWidth*0.25F;
		this.loadButton.setFontSize(GameConfig.screenHeight * 0.07F);
		
		// Same x and size as loadButton, but placed at 5% of screen height.
		this.deleteButton.posX = GameConfig.screenWidth*0.725F;
		this.deleteButton.posY = GameConfig.screenHeight*0.05F;
		this.deleteButton.height = GameConfig.screenHeight*0.12F;
		this.deleteButton.width = GameConfig.screenWidth*0.25F;
		this.deleteButton.setFontSize(GameConfig.screenHeight * 0.07F);
		
		// Yes spans x 20% to 45% and cancel x 55% to 80% on the 70% row, with a 10% gap between
		// them.
		this.yesButton.posX = GameConfig.screenWidth*0.2F;
		this.yesButton.posY = GameConfig.screenHeight*0.7F;
		this.yesButton.height = GameConfig.screenHeight*0.12F;
		this.yesButton.width = GameConfig.screenWidth*0.25F;
		this.yesButton.setFontSize(GameConfig.screenHeight * 0.07F);
		
		this.cancelButton.posX = GameConfig.screenWidth*0.55F;
		this.cancelButton.posY = GameConfig.screenHeight*0.7F;
		this.cancelButton.height = GameConfig.screenHeight*0.12F;
		this.cancelButton.width = GameConfig.screenWidth*0.25F;
		this.cancelButton.setFontSize(GameConfig.screenHeight * 0.07F);
		
		// The text inside each of the five buttons gets style 2, the same value given to every
		// centred label on this screen.
		this.backButton.getTextObject().style = 2;
		this.loadButton.getTextObject().style = 2;
		this.cancelButton.getTextObject().style = 2;
		this.yesButton.getTextObject().style = 2;
		this.deleteButton.getTextObject().style = 2;
	}
}
