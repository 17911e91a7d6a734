/*
 * Drives the track selection menu: it shows the tracks of a static Cup in an OptionSelector, with
 * record times, medal icons and the current difficulty, and sends the player on to the class menu
 * or back. onCreate loads textures, fills the selector and builds two stages. onDispose lays out
 * every widget from the screen size. onPause resets the selection to the first track and refreshes
 * the labels, medals and layout. onExited reacts to selector moves by wrapping the index and
 * rewriting the record labels. Static fields set before the screen opens (tracks, nextScreen and
 * the mode setters) decide what is shown and where the buttons lead.
 */
package net.po.pequenosvelozesttr.race;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;
import java.text.DecimalFormat;

import net.po.enceladus.exceptions.EnceladusRuntimeException;
import net.po.enceladus.c.choice.OptionSelector;
import net.po.enceladus.c.choice.Stage;
import net.po.enceladus.c.choice.TextLabel;
import net.po.enceladus.c.choice.Widget;
import net.po.enceladus.c.choice.WidgetListener;
import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.core.Screen;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.TextNode;
import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.MainGame;
import net.po.pequenosvelozesttr.R;
import net.po.pequenosvelozesttr.model.cups.Cup;

public final class TrackSelectScreen extends Screen implements WidgetListener{

	// static attributes
	public static Cup tracks;
	/**
	 * Scene name that both the back key and the back button switch to through goToNextScreen.
	 */
	public static String nextScreen;
	/**
	 * The two mode flags are only changed together by setTimeTrialMode and setCareerMode, so at
	 * most one is true; before either setter is called both are false, and onExited then takes the
	 * non time trial branch.
	 */
	private static boolean careerMode = false;
	private static boolean timeTrialMode = false;
	
	// layers
	private Stage backLayer;
	private Stage frontLayer;
	
	// widgets
	private TextNode cornerLabel = new TextNode("", 0.0f, 0.0f, (byte) 0);
	private Node controlPanel = new Node();
	private Node backgroundImage = new Node(null, 0.0f, 0.0f);
	private Node trophyIconOne = new Node(null, 0.0f, 0.0f);
	private Node trophyIconTwo = new Node(null, 0.0f, 0.0f);
	private Node trophyIconThree = new Node(null, 0.0f, 0.0f);
	private TextNode easyButton = new TextNode(GameConfig.getStringResource(R.string.gen_easy), 0.0f, 0.0f, (byte) 0);
	private TextNode normalButton = new TextNode(GameConfig.getStringResource(R.string.gen_normal), 0.0f, 0.0f, (byte) 0);
	private TextNode hardButton = new TextNode(GameConfig.getStringResource(R.string.gen_hard), 0.0f, 0.0f, (byte) 0);
	private TextNode difficultyLabel = new TextNode(GameConfig.getStringResource(R.string.gen_curDiff)+" "+GameConfig.getStringResource(R.string.gen_easy), 0.0f, 0.0f, (byte) 0);
	private TextLabel backButton = new TextLabel(GameConfig.getStringResource(R.string.gen_back), 200.0f, 30.0f);
	private TextLabel acceptButton = new TextLabel(GameConfig.getStringResource(R.string.gen_accept), 200.0f, 30.0f);
	private TextNode trackSelectionLabel = new TextNode(GameConfig.getStringResource(R.string.track_selection), 0.0f, 0.0f, (byte) 0);
	private OptionSelector trackSelector;
	private TextNode lapsLabel = new TextNode("1",0.0f, 0.0f, (byte) 0);
	private TextNode bestLapLabel = new TextNode("2",0.0f, 0.0f, (byte) 0);
	private TextNode raceTimeLabel = new TextNode("3",0.0f, 0.0f, (byte) 0);
	private TextNode extraInfoLabel = new TextNode("4",0.0f, 0.0f, (byte) 0);
	private Node frameImage = new Node();
	
	// trophy images
	private TextureSprite noTrophyImage;
	private TextureSprite goldTrophyImage;
	private TextureSprite silverTrophyImage;
	private TextureSprite bronzeTrophyImage;
	
	// button colors
	private static float[] buttonColorsNormal = 	{0,1,1,1,1,0.75f,0,1,1,0.75f,0,0.75f};
	/**
	 * The first three colour arrays hold the same values; onResume passes all four arrays to
	 * setBuffers on both buttons.
	 */
	private static float[] buttonColorsHover = 		{0,1,1,1,1,0.75f,0,1,1,0.75f,0,0.75f};
	private static float[] buttonColorsPressed = 	{0,1,1,1,1,0.75f,0,1,1,0.75f,0,0.75f};
	private static float[] buttonColorsDisabled = 	{0,0.75f, 1,0.75f, 1,0.5f, 0,0.75f, 1,0.5f, 0,0.5f};
	
	// car settings
	private GameSettings settings;
	
	// time formatter
	private DecimalFormat timeFormat = new DecimalFormat("00");
	
	/**
	 * The scene manager is cast to MainGame to read its settings, so this screen can only be built
	 * with a MainGame.
	 */
	public TrackSelectScreen(SceneManager gm) {
		super(gm);
		
		// load the settings
		settings = ((MainGame) gm).getSettings();
	}
	
	public static void setTimeTrialMode(){
		careerMode = false;
		timeTrialMode = true;
	}
	public static void setCareerMode(){
		careerMode = true;
		timeTrialMode = false;
	}
	
	private void goToNextScreen(){
		game.setNextScene(nextScreen);
	}

	@Override
	public final void onPause(){
		
		// Each pause returns the selector to the first track and runs the same refresh as a user
		// move, so the labels match track 0.
		trackSelector.setSelectedIndex(0);
		onExited(trackSelector);
		
		// Only difficulty values 0, 1 and 2 change the label; any other value keeps the text it
		// already had.
		if (settings.difficulty == 0){
			difficultyLabel.setText(GameConfig.getStringResource(R.string.gen_curDiff)+" "+GameConfig.getStringResource(R.string.gen_easy));
		}
		if (settings.difficulty == 1){
			difficultyLabel.setText(GameConfig.getStringResource(R.string.gen_curDiff)+" "+GameConfig.getStringResource(R.string.gen_normal));
		}
		if (settings.difficulty == 2){
			difficultyLabel.setText(GameConfig.getStringResource(R.string.gen_curDiff)+" "+GameConfig.getStringResource(R.string.gen_hard));
		}
		
		// Outside career mode the medal icons and difficulty texts get batched false; in career
		// mode they get batched true and the icons are set from the first track's medal counts.
		if (careerMode == false){
			trophyIconOne.batched = false;
			trophyIconTwo.batched = false;
			trophyIconThree.batched = false;
			easyButton.batched = false;
			normalButton.batched = false;
			hardButton.batched = false;
		} else {
			trophyIconOne.batched = true;
			trophyIconTwo.batched = true;
			trophyIconThree.batched = true;
			easyButton.batched = true;
			normalButton.batched = true;
			hardButton.batched = true;
			trophyIconOne.bounds = noTrophyImage;
			if (tracks.tracks[0].goldMedals == 3)trophyIconOne.bounds = goldTrophyImage;
			if (tracks.tracks[0].goldMedals == 2)trophyIconOne.bounds = silverTrophyImage;
			if (tracks.tracks[0].goldMedals == 1)trophyIconOne.bounds = bronzeTrophyImage;
			trophyIconTwo.bounds = noTrophyImage;
			if (tracks.tracks[0].silverMedals == 3)trophyIconTwo.bounds = goldTrophyImage;
			if (tracks.tracks[0].silverMedals == 2)trophyIconTwo.bounds = silverTrophyImage;
			if (tracks.tracks[0].silverMedals == 1)trophyIconTwo.bounds = bronzeTrophyImage;
			trophyIconThree.bounds = noTrophyImage;
			if (tracks.tracks[0].bronzeMedals == 3)trophyIconThree.bounds = goldTrophyImage;
			if (tracks.tracks[0].bronzeMedals == 2)trophyIconThree.bounds = silverTrophyImage;
			if (tracks.tracks[0].bronzeMedals == 1)trophyIconThree.bounds = bronzeTrophyImage;
		}
		
		// Re-runs the full layout, which also rebuilds the selector's track labels.
		onDispose();
		
	}
	
	@Override
	public final void onKey(KeyEvent e){
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK){
			goToNextScreen();
		}
	}
	
	@Override
	public final void onTouch(MotionEvent e){
		
	}
	
	@Override
	public final void onEntered(Widget w){
		
		if (w == backButton){
			goToNextScreen();
		}
		
		if (w == acceptButton){
			
			// Copies the chosen track's record and the whole cup into RaceScreen's static fields
			// before the scene change, since RaceScreen reads them from there.
			int pos = trackSelector.selectedIndex;
			
			RaceScreen.lapRecord = tracks.tracks[pos];
			RaceScreen.campaignData = tracks;
			
			// Career mode starts the race as practice; any other mode, including neither flag set,
			// starts it as a time trial.
			if (careerMode == true){
				RaceScreen.setPracticeMode();
			} else {
				RaceScreen.setTimeTrialMode();
			}
			
			// Clears the car selection's career and makes it return to this menu, then opens the
			// class menu.
			CarSelectScreen2.career = null;
			CarSelectScreen2.pendingScreen = "trackMenu";
			game.setNextScene("classMenu");
		}
	}

	@Override
	public final void onExited(Widget w){
		
		// if the track selector has moved, update the
		// records
		if (w == trackSelector){
			
			// get the selected track
			int track = trackSelector.selectedIndex;
			
			// calculate the direction
			int dir = (trackSelector.selectedIndex - trackSelector.previousIndex == 1) ? 1 : -1;
			
			// if the track selected exceeds the number of tracks
			if (track >= tracks.tracks.length){
				
				// wrap around to the other end
				track = (dir > 0) ? 0 : tracks.tracks.length - 1;
				
				// set the selected index
				trackSelector.setSelectedIndex(track);	
			}
			
			// update the records
			long totalTime = tracks.tracks[track].bestLapMs;		
			// Splits milliseconds into minutes, seconds and hundredths: 83456 ms gives 1 minute,
			// (83456-60000)/1000 = 23 seconds and (83456-23000-60000)/10 = 45, shown as 01:23:45.
			long minutes =  totalTime / 60000;
			long seconds = (totalTime - (minutes * 60000)) / 1000;
			long centiseconds = (totalTime - (seconds*1000) - (minutes * 60000)) / 10;

			long totalTime2 = tracks.tracks[track].totalTimeMs;		
			long minutes2 =  totalTime2 / 60000;
			long seconds2 = (totalTime2 - (minutes2 * 60000)) / 1000;
			long centiseconds2 = (totalTime2 - (seconds2*1000) - (minutes2 * 60000)) / 10;
			
			long totalTime3 = tracks.tracks[track].bestTimeMs;		
			long minutes3 =  totalTime3 / 60000;
			long seconds3 = (totalTime3 - (minutes3 * 60000)) / 1000;
			long centiseconds3 = (totalTime3 - (seconds3*1000) - (minutes3 * 60000)) / 10;
			
			// Time trial shows a fixed three laps and the best three lap total; other modes show
			// laps plus one, the best lap and the best race time. A time of zero is shown as
			// dashes, meaning no record.
			if (timeTrialMode){
				
				lapsLabel.setText("Laps: 3");
				
				if (minutes2 == 0 && seconds2 == 0 && centiseconds2 == 0){
					bestLapLabel.setText("Best 3 Laps: --:--:--");
				}
				else {
					bestLapLabel.setText("Best 3 Laps: " + timeFormat.format(minutes2) + ":" + timeFormat.format(seconds2) + ":" + timeFormat.format(centiseconds2));
				}
				raceTimeLabel.setText("");
				
			} else {
				lapsLabel.setText("Laps: "+ (tracks.tracks[track].laps+1));
				if (minutes == 0 && seconds == 0 && centiseconds == 0){
					bestLapLabel.setText("Best Lap: --:--:--");
				}
				else {
					bestLapLabel.setText("Best Lap: " + timeFormat.format(minutes) + ":" + timeFormat.format(seconds) + ":" + timeFormat.format(centiseconds));
				}
				if (minutes3 == 0 && seconds3 == 0 && centiseconds3 == 0){
					raceTimeLabel.setText("Race Time: --:--:--");
				}
				else {
					raceTimeLabel.setText("Race Time: " + timeFormat.format(minutes3) + ":" + timeFormat.format(seconds3) + ":" + timeFormat.format(centiseconds3));
				}
			}
			
			// update the trophies
			if (careerMode == true){
				
				trophyIconOne.bounds = noTrophyImage;
				if (tracks.tracks[track].goldMedals == 3)trophyIconOne.bounds = goldTrophyImage;
				if (tracks.tracks[track].goldMedals == 2)trophyIconOne.bounds = silverTrophyImage;
				if (tracks.tracks[track].goldMedals == 1)trophyIconOne.bounds = bronzeTrophyImage;
				
				trophyIconTwo.bounds = noTrophyImage;
				if (tracks.tracks[track].silverMedals == 3)trophyIconTwo.bounds = goldTrophyImage;
				if (tracks.tracks[track].silverMedals == 2)trophyIconTwo.bounds = silverTrophyImage;
				if (tracks.tracks[track].silverMedals == 1)trophyIconTwo.bounds = bronzeTrophyImage;
				
				trophyIconThree.bounds = noTrophyImage;
				if (tracks.tracks[track].bronzeMedals == 3)trophyIconThree.bounds = goldTrophyImage;
				if (tracks.tracks[track].bronzeMedals == 2)trophyIconThree.bounds = silverTrophyImage;
				if (tracks.tracks[track].bronzeMedals == 1)trophyIconThree.bounds = bronzeTrophyImage;
				
			}
		}
	}
	
	@Override
	protected final void onCreate(){

		// create the stages
		backLayer = new Stage(0);
		frontLayer = new Stage(0);
		
		// load the resources
		TextureSprite auxRight;
		TextureSprite auxLeft;
		TextureSprite stButton;
		
		// A missing texture stops the screen: the IOException is printed and rethrown unchecked.
		try{
			auxRight = ResourceCache.getTexture("right.png");
			auxLeft = ResourceCache.getTexture("left.png");

			noTrophyImage = ResourceCache.getTexture("trophynn.png");
			goldTrophyImage = ResourceCache.getTexture("trophygd.png");
			silverTrophyImage = ResourceCache.getTexture("trophysl.png");
			bronzeTrophyImage = ResourceCache.getTexture("trophybr.png");
			
			stButton = ResourceCache.getTexture("bts.png");
		}
		catch (IOException e){
			e.printStackTrace();
			throw new EnceladusRuntimeException(e);
		}

		// create the track selector
		trackSelector = new OptionSelector(8);
		trackSelector.addListener(this);
		trackSelector.setLeftLabel(auxLeft);
		trackSelector.setRightLabel(auxRight);
		trackSelector.itemWidth = GameConfig.screenWidth * 0.1f;
		
		// add options
		for (int i = 0; i < tracks.tracks.length; i ++){
			trackSelector.setLabelWithDefault(i, tracks.tracks[i].trackName, i + "");
		}
		
		// select option 0
		trackSelector.setSelectedIndex(0);
		
		// apply all options
		onExited(trackSelector);
		
		// modify the label
		trackSelector.spacing = GameConfig.screenWidth * 0.06f;
		
		// create the background
		backLayer.addWidget(backgroundImage);

		// create the front layer
		
		frontLayer.addWidget(frameImage);
		// Widgets are added in this order within the front stage; the back stage holds only the
		// background.
		frontLayer.addWidget(controlPanel);
		frontLayer.addWidget(trackSelectionLabel);
		frontLayer.addWidget(cornerLabel);
		frontLayer.addWidget(trackSelector);
		frontLayer.addWidget(lapsLabel);
		frontLayer.addWidget(bestLapLabel);
		frontLayer.addWidget(raceTimeLabel);
		frontLayer.addWidget(backButton);
		frontLayer.addWidget(acceptButton);
		frontLayer.addWidget(trophyIconOne);
		frontLayer.addWidget(trophyIconTwo);
		frontLayer.addWidget(trophyIconThree);
		frontLayer.addWidget(difficultyLabel);
		frontLayer.addWidget(easyButton);
		frontLayer.addWidget(normalButton);
		frontLayer.addWidget(hardButton);
		
		// apply styles and click bg
		backButton.click(stButton);
		acceptButton.click(stButton);
		
		backButton.addListener(this);
		acceptButton.addListener(this);
		
		// add the listeners
		addListener(0, backLayer);
		addListener(1, frontLayer);
		
		// update the elements
		update();
		markDirty();
		
	}
	
	@Override
	public final void onShow(){
		
	}

	@Override
	public final void onResume(){
	
		// The corner label and button colours are reapplied on every resume from the current
		// settings.
		cornerLabel.setText(settings.label);
		backButton.setBuffers(buttonColorsNormal, buttonColorsPressed, buttonColorsHover, buttonColorsDisabled);
		acceptButton.setBuffers(buttonColorsNormal, buttonColorsPressed, buttonColorsHover, buttonColorsDisabled);
		
		// The textures are fetched again on each resume; if any fetch throws, the ones already
		// assigned stay and the rest keep their previous image.
		try {
			backgroundImage.bounds = ResourceCache.getTexture("back.jpg");
			frameImage.bounds = ResourceCache.getTexture("frame.jpg");
			controlPanel.bounds = ResourceCache.getTexture("cpanel.png");
		} catch (Exception e1) {
			// images that fail to load are ignored
		}

	}
	
	@Override
	public final void onDestroy(){
		
		// destroy the buffers
		backButton.release();
		acceptButton.release();
	
	}
	
	@Override
	public final void onDispose(){
		
		// resize the background
		backgroundImage.setSize(GameConfig.screenWidth, GameConfig.screenHeight);
		backgroundImage.posX = 0.0f;
		backgroundImage.posY = 0.0f;

		// set the track selection label

		trackSelectionLabel.setFontSize(GameConfig.screenHeight * 0.12f );
		trackSelectionLabel.posX = GameConfig.screenWidth * 0.35f;
		// The title sits one font size down, so its bottom is at two font sizes: with a screen
		// height of 480 the font is 57.6 and the title ends at 115.2.
		trackSelectionLabel.posY = trackSelectionLabel.getFontSize() + 0.0f;
		trackSelectionLabel.style = 2;
		
		// resize the control panel
		controlPanel.setSize(GameConfig.screenWidth * 0.36f, GameConfig.screenHeight * 0.45f);
		controlPanel.posX = GameConfig.screenWidth * 0.7f;
		controlPanel.posY = -GameConfig.screenHeight * 0.225f;
		
		// locate the corner label
		cornerLabel.setFontSize(GameConfig.screenHeight * 0.08f);

		cornerLabel.posX = GameConfig.screenWidth * 0.85f;
		cornerLabel.posY = GameConfig.screenHeight * 0.1f;
		cornerLabel.style = 2;
		
		// top is where the content area starts and height is one eighth of the space below it; at
		// a height of 480, top is 115.2 and each row is 45.6, so the laps label sits at 115.2 +
		// 2*45.6 = 206.4.
		float top = trackSelectionLabel.posY + trackSelectionLabel.getFontSize();
		float height = (GameConfig.screenHeight - top) / 8;
		
		// locate the frame
		frameImage.posX = 0.0f;
		// The frame starts five percent of the screen height above top and reaches the bottom
		// edge.
		frameImage.posY = top - (GameConfig.screenHeight * 0.05f);
		frameImage.width = GameConfig.screenWidth;
		frameImage.height = (GameConfig.screenHeight - top) + (GameConfig.screenHeight * 0.05f);
		
		// resize the selector
		trackSelector.posX = 0.0f;
		trackSelector.posY = top;
		trackSelector.height = height * 0.9f;
		trackSelector.width = GameConfig.screenWidth;
		
		
		// Record labels are stacked one row apart, from row 2 downward, each using 65 percent of a
		// row as font size.
		lapsLabel.posX = GameConfig.screenWidth * 0.1f;
		lapsLabel.posY = top + (height * 2);
		lapsLabel.setFontSize(height * 0.65f);
		
		bestLapLabel.posX = GameConfig.screenWidth * 0.1f;
		bestLapLabel.posY = top + (height * 3);
		bestLapLabel.setFontSize(height * 0.65f);
		
		raceTimeLabel.posX = GameConfig.screenWidth * 0.1f;
		raceTimeLabel.posY = top + (height * 4);
		raceTimeLabel.setFontSize(height * 0.65f);
		
		extraInfoLabel.posX = GameConfig.screenWidth * 0.1f;
		extraInfoLabel.posY = top + (height * 5);
		extraInfoLabel.setFontSize(height * 0.65f);
		
		// locate the trophies
		float tw = (GameConfig.screenWidth * 0.38f) / 5;
		
		// The difficulty label is centred under the middle icon's column, at row 5.5.
		difficultyLabel.posX = GameConfig.screenWidth * 0.55f + tw + tw * 0.5f;
		difficultyLabel.posY = top + height * 5.5f;
		difficultyLabel.setFontSize(height * 0.65f);
		difficultyLabel.style = 2;
		
		// The icons start at 55 percent of the width; at a width of 800 they sit at 440, 531.2 and
		// 622.4, and each difficulty text sits half an icon to the right of and below its icon's
		// corner.
		trophyIconOne.posX = GameConfig.screenWidth * 0.55f;
		trophyIconOne.posY = (top);
		trophyIconOne.setSize(tw, tw);
		easyButton.posX = GameConfig.screenWidth * 0.55f + tw * 0.5f;
		easyButton.posY = (top) + tw * 0.5f;
		easyButton.setFontSize(height * 0.8f);
		easyButton.style = 2;
		
		trophyIconTwo.posX = GameConfig.screenWidth * 0.55f + tw + tw * 0.5f;
		trophyIconTwo.posY = (top);
		trophyIconTwo.setSize(tw, tw);
		normalButton.posX = GameConfig.screenWidth * 0.55f + tw + tw * 0.5f + tw * 0.5f;
		normalButton.posY = (top) + tw * 0.5f;
		normalButton.setFontSize(height * 0.8f);
		normalButton.style = 2;
		
		trophyIconThree.posX = GameConfig.screenWidth * 0.55f + tw + tw + tw;
		trophyIconThree.posY = (top);
		trophyIconThree.setSize(tw, tw);
		hardButton.posX = GameConfig.screenWidth * 0.55f + tw + tw + tw + tw * 0.5f;
		hardButton.posY = (top) + tw * 0.5f;
		hardButton.setFontSize(height * 0.8f);
		hardButton.style = 2;
		
		// locate the back button
		backButton.posX = GameConfig.screenWidth * 0.02f;
		backButton.posY = GameConfig.screenHeight - (GameConfig.screenHeight * 0.15f);
		backButton.height = GameConfig.screenHeight * 0.12f;
		backButton.width = GameConfig.screenWidth * 0.3f;
		backButton.setFontSize(GameConfig.screenHeight * 0.07f);


		// locate the accept button
		acceptButton.posX = GameConfig.screenWidth * 0.68f;
		acceptButton.posY = GameConfig.screenHeight - (GameConfig.screenHeight * 0.15f);
		acceptButton.height = GameConfig.screenHeight * 0.12f;
		acceptButton.width = GameConfig.screenWidth * 0.3f;
		acceptButton.setFontSize(GameConfig.screenHeight * 0.07f);
		
		
		// Options are set again on every layout pass, so track names are reapplied after a resize.
		// The labels of the last pass are dropped first, so they do not pile up in children.
		trackSelector.children.clear();
		for (int i = 0; i < tracks.tracks.length; i ++){
			trackSelector.setLabelWithDefault(i, tracks.tracks[i].trackName, i + "");
		}
		
		// The button text style is set after their fonts were resized above.
		backButton.getTextObject().style = 2;
		acceptButton.getTextObject().style = 2;
		
	}

}
