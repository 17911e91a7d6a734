package net.po.pequenosvelozesttr.race;

import android.view.KeyEvent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashSet;

import net.po.enceladus.exceptions.EnceladusRuntimeException;
import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.core.Screen;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Camera;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.MaterialNode;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.NodeGroup;
import net.po.enceladus.scene.Quad;
import net.po.enceladus.scene.QuadNode;
import net.po.enceladus.scene.SceneNode;
import net.po.enceladus.scene.TextNode;
import net.po.enceladus.render2.SpriteData;
import net.po.enceladus.c.choice.Stage;
import net.po.enceladus.c.choice.TextLabel;
import net.po.enceladus.c.choice.Widget;
import net.po.enceladus.c.choice.WidgetListener;
import net.po.enceladus.texture.TrigTables;
import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.MainGame;
import net.po.pequenosvelozesttr.model.AchievementData;
import net.po.pequenosvelozesttr.model.Car;
import net.po.pequenosvelozesttr.model.RaceData;
import net.po.pequenosvelozesttr.model.SensorRig;
import net.po.pequenosvelozesttr.cars.CarSpec;
import net.po.pequenosvelozesttr.model.cups.Cup;

/**
 * This screen allows a player to view information
 * about their current career progress in the Cup
 * mode, as well as giving them the options of
 * resuming the cup or quitting to the main menu.
 * <br>
 * Note: This is an Enceladus 3D Screen object.
 * <br>&nbsp;
 */
public final class CareerCupScreen extends Screen implements WidgetListener {
	/** Texture coordinates of the button states. */
	private static float []buttonUvsA={0,1,1,1,1,0.75f,0,1,1,0.75f,0,0.75f},buttonUvsB={0,1,1,1,1,0.75f,0,1,1,0.75f,0,0.75f},buttonUvsC={0,1,1,1,1,0.75f,0,1,1,0.75f,0,0.75f},buttonUvsD={0,0.75f,1,0.75f,1,0.5f,0,0.75f,1,0.5f,0,0.5f};
	
	/** The shadow drawn below the car. */
	private QuadNode shadow;
	/** The 3D model of the current car. */
	private Car car;
	/** The currently displayed physics preset. */
	private CarSpec track;
	/** The camera of the 3D scene. */
	private Camera camera;
	/** A 3D object of the platform below the car being displayed. */
	private SceneNode platform;
	/** The rotating part of the platform. */
	private MaterialNode platformNode;
	/** A node that displays the right back wheel of the current car, as a part of the 3D scene. */
	private NodeGroup rightBackWheel;
	/** A node that displays the left back wheel of the current car, as a part of the 3D scene. */
	private NodeGroup leftBackWheel;
	/** A node that displays the right front wheel of the current car, as a part of the 3D scene. */
	private NodeGroup rightFrontWheel;
	/** A node that displays the left front wheel of the current car, as a part of the 3D scene. */
	private NodeGroup leftFrontWheel;
	/** This node displays the car body, as a part of the 3D scene. */
	private NodeGroup carBody;
	/** A node containing the other parts of the car. */
	private NodeGroup carOthers;
	
	/** Renders the background image. */
	private Stage backgroundLayer;
	/** Renders buttons and menu options. */
	private Stage overlayLayer;
	/** The image of the current cup. */
	private TextureSprite cupTexture;
	/** The image of the next cup, or null after the last cup. */
	private TextureSprite nextCupTexture;
	/** Represents the 3D drawing scene. */
	private Stage worldLayer=null;
	/** Displays the background image. */
	private Node backgroundSprite=new Node(null,0,0);
	/** Displays the cup image currently active. */
	private Node cupSprite=new Node(null,0,0);
	/** Displays the frame of the car statistics. */
	private Node statsSprite=new Node(null,0,0);
	/** Labels that display text on the screen. */
	private TextNode moneyLabel=new TextNode("",0,0,(byte)0),trackLabel=new TextNode("",0,0,(byte)0),titleLabel=new TextNode("",0,0,(byte)0);
	/** Bars displaying the car's statistics. */
	private Node boostSpriteOne=new Node(null,0,0),boostSpriteTwo=new Node(null,0,0),boostSpriteThree=new Node(null,0,0),boostSpriteFour=new Node(null,0,0);
	/** The text label, to be displayed in the race button. */
	private String raceButtonText="Race",retryCupText="Retry Cup";
	/** Buttons for starting a race or selecting car upgrades. */
	private TextLabel exitCareerButton=new TextLabel("Exit Career",200,30),raceButton=new TextLabel("Race",200,30),nextCupButton=new TextLabel("Next Cup",200,30),upgradeButton=new TextLabel("Upgrade Car",200,30),buyCarButton=new TextLabel("Buy New Car",200,30),
	nextButton=new TextLabel("Next",200,30);
	/** The game data saved together with the career progress. */
	private static SensorRig saveData;
	/** Represents the filenames for each cup image that could be displayed. */
	private String[]cupImageNames={"cup1.jpg","cup2.jpg","cup3.jpg","cup4.jpg","cup5.jpg"};
	/** The index of the round message currently visible. */
	private int roundIndex=0;
	/** Temporary storage for the rotated wheel positions, used to place the shadow. */
	private float[]cornerPointsOne={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,},
	cornerPointsTwo={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,},
	cornerPointsThree={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,},
	cornerPointsFour={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,};
	/** Darkens the screen while the race screen is loading. */
	private Quad loadingBar=new Quad(1,1);
	/** A temporary screen for the game to display while it is loading assets. */
	private TextNode loadingLabel=new TextNode("Loading...\nPlease wait",0,0,(byte)0);
	/** Darkens the screen behind the round messages. */
	private Quad overlayPanel=new Quad(1,1);
	/** The story information text that appears to provide the player with game story information. */
	private TextNode messageLabel=new TextNode("",0,0,(byte)0);
	/** The container that displays the round messages on the screen. */
	private Node frameSprite=new Node();
	/** Labels for displaying round information to the user. */
	private TextNode roundLabel=new TextNode("1",0,0,(byte)0),pointsLabel=new TextNode("2",0,0,(byte)0),qualifyLabel=new TextNode("3",0,0,(byte)0);
    /** Life icons; as many are shown as the career's aggression value. */
    private Node[]lifeSprites={new Node(),new Node(),new Node(),new Node(),new Node(),new Node(),new Node()};
    static{new DecimalFormat("00");}
    /** The name of the scene opened when leaving this screen. */
    public static String nextMenuName;
    /** The career whose progress is shown on this screen. */
    public static RaceData careerData;
    /** Temporary storage for the game tick values, in order to delay opening the game screen to display messages. */
    private int waitTicks=0;
    /** Represents a virtual sun source or lamp. */
    private SceneNode lighting=new SceneNode();
    
	/** Indicates that the cup has come to an end and must be retried. */
	private boolean cupOver=false;
	/** The game settings. */
	private GameSettings careerProgress;
	/** Game start data for checking which achievements have been unlocked. */
	private AchievementData carUnlocks;

	/**
	 * Creates a new game screen.
	 * @param game Enables an application to control screen changeovers.
	 */
	public CareerCupScreen(SceneManager game){
		// saveData is static, so each new screen replaces the value shared by all of them.
		super(game);careerProgress=((MainGame)game).getSettings();carUnlocks=((MainGame)game).getAchievements();saveData=((MainGame)game).getGameData();
	}

	/**
	 * Updates the screen labels with the text to show the next round. 
	 */
	private void refreshRound(){
		String positionText=careerData.getPositionText();
		// There are seven icons: an aggression of 7 or more shows all of them, and 0 or less shows
		// none.
		for(int t=0;t<lifeSprites.length;t++)lifeSprites[t].batched=t<careerData.aggression[0];
		moneyLabel.setText(careerData.cupTimes[0]+" Cr");
		Cup cup=careerProgress.controllers[careerData.difficulty];
		// A raceIndex past the last track means the cup is finished.
		if(careerData.raceIndex>=cup.tracks.length){
			roundLabel.setText(cup.name+" (Cup is Over)");
			int score=careerData.points[0],position=0;
            // position ends as the highest opponent index with more points than the player, or 0
            // when nobody has more. It is not a rank.
            for(int t=1;t<careerData.points.length;t++)if(careerData.points[t]>score)position=t;
			// The next cup is offered if the player reached the qualifying points or if no
			// opponent outscored them.
			nextCupButton.setBatched(score>=cup.pointsToQualify||position==0);
			raceButton.setText(retryCupText);
			cupOver=true;
		}else{
			roundLabel.setText(cup.name+", round "+(careerData.raceIndex+1)+" of "+cup.tracks.length);
	        nextCupButton.setBatched(false);
	        raceButton.setText(raceButtonText);
	        cupOver=false;
		}
        pointsLabel.setText(careerData.points[0]+" Points, "+positionText+" position");
		qualifyLabel.setText("Needed to qualify: "+cup.pointsToQualify+" points");
        // loaded stops the messages from being shown again when the screen is revisited. It is set
        // only when there are messages, and cleared when a race starts or a new cup begins.
        if(!careerData.loaded){
            roundTexts=cup.getMessages(careerData.raceIndex,careerData.classIndex);
            // After round 6, the retry messages replace the round's own messages when the player
            // did not qualify. This happens only if the round has no messages or this is cup 4.
            if(careerData.raceIndex==6){
            	int score=careerData.points[0],position=0;
            	for(int t=1;t<careerData.points.length;t++)if(careerData.points[t]>score)position=t;
            	if(position!=0&&score<cup.pointsToQualify&&(roundTexts==null||careerData.difficulty==4))roundTexts=Cup.retryMessages;
            }
            if(roundTexts!=null){
                careerData.loaded=true;
                roundIndex=0;
                // On the first round of any cup after the first, the opening message is skipped if
                // that cup was already unlocked earlier.
                if(careerData.raceIndex==0&&careerData.difficulty>0){
                    if(careerData.difficulty==1&&carUnlocks.unlockOne)roundIndex=1;
					if(careerData.difficulty==2&&carUnlocks.unlockTwo)roundIndex=1;
					if(careerData.difficulty==3&&carUnlocks.unlockThree)roundIndex=1;
					if(careerData.difficulty==4&&carUnlocks.unlockFour)roundIndex=1;
                }
                showRoundMessage();
            }
        }
		// Progress is saved every time the round display is refreshed.
		saveCareer();
	}
	
	/** Saves the game data and the achievements. */
	private void saveCareer(){
		// Save errors are ignored, and the screen keeps its current state.
		try{
			// If the career has no player name, the settings label is used.
			if(careerData.playerName==null)careerData.playerName=careerProgress.label;
			ResourceCache.writeFile(MainGame.getGameDataKey(),null,saveData);
			ResourceCache.writeFile(MainGame.getAchievementsKey(),null,carUnlocks);
		}catch(Exception ex){}
	}
	
	/** The messages shown for the current round. */
	private String[]roundTexts;
	/**
	 * Sets the story message and button text that will
	 * be displayed in the round area of the screen.
	 */
	private void showRoundMessage(){
		if(roundTexts!=null){
			// If roundIndex is out of range, the label keeps its previous text. The overlay is
			// made visible anyway.
			if(roundIndex<roundTexts.length)messageLabel.setText(roundTexts[roundIndex]);
            // The button reads "Close" only on the last message.
            if(roundIndex==roundTexts.length-1)nextButton.setText("Close");
			else nextButton.setText("Next");
		}
		nextButton.batched=overlayPanel.batched=messageLabel.batched=frameSprite.batched=true;
	}

	/**
	 * Opens whatever menu is registered as the parent of this view.
	 */
	private void openCareerMenu(){
		// When no parent scene has been set, the career menu is used.
		if(nextMenuName==null)nextMenuName="careerMenu";
		game.setNextScene(nextMenuName);
	}

	/**
	 * Resets the widgets and shows the current
	 * state of the career.
	 */
	@Override
	public final void onPause(){
		// Re-activate the main UI, and hide the temporary elements
        waitTicks=0;
        loadingLabel.batched=loadingBar.batched=overlayPanel.batched=messageLabel.batched=frameSprite.batched=nextButton.batched=false;
        raceButton.batched=true;
        loadingBar.color=overlayPanel.color=Color2.BLACK;
        nextButton.setText("Next");
		RaceScreen.allowCustomCars=true;
        RaceScreen.isReplay=false;
        // onDispose only lays things out, so camera, car and platform from onResume must already
        // exist. Its bar widths are then overwritten below.
        onDispose();
		refreshRound();
		trackLabel.setText(this.track.name);
		{float minTurn=Float.MAX_VALUE,minHandling=Float.MAX_VALUE,minBrake=Float.MAX_VALUE,minBoost=Float.MAX_VALUE,maxTurn=0,maxHandling=0,maxBrake=0,maxBoost=0;
		//find the range of each statistic over all car presets
		for(int t=0;t<GameSettings.presetB.length;t++){
			//limit the bar range to the minimum and maximum physics
			if(minTurn>GameSettings.presetB[t].speedAt((byte)0))minTurn=GameSettings.presetB[t].speedAt((byte)0);
			if(minBrake>GameSettings.presetB[t].brakeAt((byte)0))minBrake=GameSettings.presetB[t].brakeAt((byte)0);
			if(minHandling>GameSettings.presetB[t].handlingAt((byte)0))minHandling=GameSettings.presetB[t].handlingAt((byte)0);
			// The boost range is padded by 0.05 on each side, so no car sits exactly on the bar's
			// ends.
			if(minBoost>GameSettings.presetB[t].boostBase-0.05f)minBoost=GameSettings.presetB[t].boostBase-0.05f;
			//determine the 'best of presets' maximum bar range
			if(maxTurn<GameSettings.presetB[t].speedAt((byte)7))maxTurn=GameSettings.presetB[t].speedAt((byte)7);
			if(maxBrake<GameSettings.presetB[t].brakeAt((byte)7))maxBrake=GameSettings.presetB[t].brakeAt((byte)7);
			if(maxHandling<GameSettings.presetB[t].handlingAt((byte)7))maxHandling=GameSettings.presetB[t].handlingAt((byte)7);
			if(maxBoost<GameSettings.presetB[t].boostBase+0.05f)maxBoost=GameSettings.presetB[t].boostBase+0.05f;}
		// Each statistic is mapped onto a bar value of 1 to 10. Halfway between the preset minimum
		// and maximum gives (int)(0.5*9)+1 = 5, and the maximum gives 10.
		int speed=(int)((track.speedAt(careerData.braking[0])-minTurn)/(maxTurn-minTurn)*9)+1;
		int acceleration=(int)((track.brakeAt(careerData.speed[0])-minBrake)/(maxBrake-minBrake)*9)+1;
		int otherSpeed=(int)((track.handlingAt(careerData.handling[0])-minHandling)/(maxHandling-minHandling)*9)+1;
		int otherAcceleration=(int)((track.boostBase-minBoost)/(maxBoost-minBoost)*9)+1;
		// convert the car's performance stats to their bar displays.
		boostSpriteOne.width=(speed/10f)*(0.16f*GameConfig.screenWidth);
		boostSpriteTwo.width=(0.16f*GameConfig.screenWidth)*(acceleration/10f);
		boostSpriteThree.width=(otherSpeed/10f)*(0.16f*GameConfig.screenWidth);
		boostSpriteFour.width=(0.16f*GameConfig.screenWidth)*(otherAcceleration/10f);}
	}

	/**
	 * Called when a key is pressed on the screen.
	 */
	@Override
	public final void onKey(KeyEvent ev){
		//if the key pressed matches the key code supplied, which in this case is only KEYCODE_BACK, then open the next menu.
		if(ev.getKeyCode()==ev.KEYCODE_BACK)openCareerMenu();
	}

	/**
	 * Called when the mouse pointer or the touch gesture 'clicks' on
	 * a widget.
	 */
	@Override
	public final void onEntered(Widget widg){
		if(widg==this.exitCareerButton)openCareerMenu();
		if(widg==nextButton){
            roundIndex++;
			// Stepping past the last message hides the whole message overlay. Otherwise the next
			// one is shown.
			if(roundIndex>=roundTexts.length)nextButton.batched=overlayPanel.batched=messageLabel.batched=frameSprite.batched=false;
			else showRoundMessage();
		}
		if(widg==nextCupButton){
			// Cup 4 is the last; its next-cup button starts a race on track 3 of cup 4 instead of
			// advancing.
			if(careerData.difficulty>=4){
				careerData.cupStarted=true;
				RaceScreen.lapRecord=careerProgress.controllers[4].tracks[3];
				RaceScreen.profile=track;
				RaceScreen.countdownTimer=careerData.selectedTrack;
				RaceScreen.isPaused=true;
				// points becomes the index of the presetB entry that is the same object as the
				// profile. It is left unchanged when none matches.
				for(int t=0;t<GameSettings.presetB.length;t++)if(RaceScreen.profile==GameSettings.presetB[t])RaceScreen.points=t;
				loadingLabel.batched=true;loadingBar.batched=true;
			}else{
				// The unlock flag for the new cup is set only after refreshRound. This way a first
				// visit to that cup starts at message 0 instead of skipping it. saveCareer below
				// stores the flag.
				careerData.difficulty++;
				// bestLapTime goes up by one for each new cup and for each retry.
				careerData.bestLapTime+=1;
				careerData.classIndex=0;
				careerData.loaded=false;
				careerData.resetCup();
				refreshRound();
				if(careerData.difficulty==1)carUnlocks.unlockOne=true;
				if(careerData.difficulty==2)carUnlocks.unlockTwo=true;
				if(careerData.difficulty==3)carUnlocks.unlockThree=true;
				if(careerData.difficulty==4)carUnlocks.unlockFour=true;
				// The preloaded next-cup image is shown now; cupTexture itself is reloaded on the
				// next onResume.
				cupSprite.bounds=nextCupTexture;
			}
			saveCareer();
		}
		if(widg==buyCarButton){
			CarSelectScreen2.pendingScreen="career";
			CarSelectScreen2.career=careerData;
			// The countdown is cleared before opening the car menu.
			RaceScreen.countdownTimer=0;
			game.setNextScene("carMenu");
		}
		if(widg==upgradeButton){
			UpgradeScreen.profile=careerData;
			game.setNextScene("upgradeMenu");
		}
		if(widg==raceButton){
			// Clearing loaded makes the messages for the next round appear on return.
			careerData.loaded=false;
			if(!cupOver){
				RaceScreen.lapRecord=careerProgress.controllers[careerData.difficulty].tracks[careerData.raceIndex];
				RaceScreen.profile=track;
				RaceScreen.countdownTimer=careerData.selectedTrack;
				for(int t=0;t<GameSettings.presetB.length;t++)if(RaceScreen.profile==GameSettings.presetB[t])RaceScreen.points=t;
				loadingLabel.batched=true;loadingBar.batched=true;
			}else{
				// Retrying the cup moves classIndex on, so getMessages chooses the next message
				// set.
				cupOver=false;
				careerData.bestLapTime+=1;
				careerData.classIndex++;
				raceButton.setText(raceButtonText);
				careerData.resetCup();
				refreshRound();
			}
		}
	}

	/**
	 * Lays out the widgets and the camera for
	 * the current screen size.
	 */
	@Override
	public final void onDispose(){
        backgroundSprite.setSize(GameConfig.screenWidth,GameConfig.screenHeight);
        backgroundSprite.posX=0;backgroundSprite.posY=0;
        cupSprite.setSize(0.3f*GameConfig.screenWidth,0.3f*GameConfig.screenHeight);
        cupSprite.posX=0.025f*GameConfig.screenWidth;cupSprite.posY=0.054f*GameConfig.screenHeight;
        platform.batched=true;
        moneyLabel.setFontSize(0.09f*GameConfig.screenHeight);moneyLabel.posX=0.975f*GameConfig.screenWidth;moneyLabel.posY=0.06f*GameConfig.screenHeight;
        moneyLabel.style=1;
        trackLabel.setFontSize(0.08f*GameConfig.screenHeight);trackLabel.posX=0.22f*GameConfig.screenWidth;trackLabel.posY=0.89f*GameConfig.screenHeight;
        trackLabel.style=2;
        titleLabel.setFontSize(0.08f*GameConfig.screenHeight);titleLabel.posX=0.4f*GameConfig.screenWidth;titleLabel.posY=0.07f*GameConfig.screenHeight;
        titleLabel.style=0;
        roundLabel.setFontSize(0.06f*GameConfig.screenHeight);roundLabel.posX=0.4f*GameConfig.screenWidth;roundLabel.posY=0.16f*GameConfig.screenHeight;
        roundLabel.style=0;
        pointsLabel.setFontSize(0.06f*GameConfig.screenHeight);pointsLabel.posX=0.4f*GameConfig.screenWidth;pointsLabel.posY=0.22f*GameConfig.screenHeight;
        pointsLabel.style=0;
        qualifyLabel.setFontSize(0.06f*GameConfig.screenHeight);qualifyLabel.posX=0.4f*GameConfig.screenWidth;qualifyLabel.posY=0.28f*GameConfig.screenHeight;
        qualifyLabel.style=0;
		camera.copyPosition(car);
		camera.setDirection(0,0,-1);
		// The moves are relative to the direction set just before, so setDirection must come
		// first.
		camera.moveSideways(1.4f);camera.moveUp(0.7f);camera.moveForward(-2.8f);
		loadingLabel.setFontSize(0.12f*GameConfig.screenHeight);loadingLabel.posX=0.5f*GameConfig.screenWidth;loadingLabel.posY=0.5f*GameConfig.screenHeight;
		loadingLabel.style=2;
		loadingBar.width=GameConfig.screenWidth;loadingBar.height=GameConfig.screenHeight;loadingBar.widthScale=0.6f;
		statsSprite.posX=0.47f*GameConfig.screenWidth;
	    statsSprite.posY=0.58f*GameConfig.screenHeight;
	    statsSprite.setSize(0.19f*GameConfig.screenWidth,0.28f*GameConfig.screenHeight);
	    float statHeight=0.28f*GameConfig.screenHeight;
	    boostSpriteOne.posX=0.485f*GameConfig.screenWidth;
	    boostSpriteOne.posY=statsSprite.posY+statHeight*0.085f;
	    boostSpriteOne.setSize(0.17f*GameConfig.screenWidth,statHeight*0.051f);
	    boostSpriteTwo.posX=0.485f*GameConfig.screenWidth;
	    boostSpriteTwo.posY=statsSprite.posY+statHeight*0.339f;
	    boostSpriteTwo.setSize(0.17f*GameConfig.screenWidth,statHeight*0.051f);
	    boostSpriteThree.posX=0.485f*GameConfig.screenWidth;
	    boostSpriteThree.posY=statsSprite.posY+statHeight*0.6f;
	    boostSpriteThree.setSize(0.17f*GameConfig.screenWidth,statHeight*0.051f);
	    boostSpriteFour.posX=0.485f*GameConfig.screenWidth;
	    boostSpriteFour.posY=statsSprite.posY+statHeight*0.861f;
	    boostSpriteFour.setSize(0.17f*GameConfig.screenWidth,statHeight*0.051f);
	    for(int s=0;s<lifeSprites.length;s++){
	    	Node sprite=lifeSprites[s];
	    	// Icons are 2.5% of the width wide and placed every 2.6%. On a 1000 px wide screen
	    	// they start at x = 480, 506, 532 and so on.
	    	sprite.posX=0.48f*GameConfig.screenWidth+s*(0.026f*GameConfig.screenWidth);
		    sprite.posY=statsSprite.posY+1.1f*statHeight;
		    sprite.setSize(0.025f*GameConfig.screenWidth,0.04f*GameConfig.screenHeight);
	    }
	    frameSprite.posX=0.15f*GameConfig.screenWidth;frameSprite.posY=0.25f*GameConfig.screenHeight;
	    frameSprite.width=0.7f*GameConfig.screenWidth;frameSprite.height=0.55f*GameConfig.screenHeight;
	    messageLabel.posX=0.5f*GameConfig.screenWidth;messageLabel.posY=0.45f*GameConfig.screenHeight;
	    messageLabel.setFontSize(0.06f*GameConfig.screenHeight);
	    messageLabel.style=2;
	    overlayPanel.width=GameConfig.screenWidth;
	    overlayPanel.height=GameConfig.screenHeight;
	    overlayPanel.widthScale=0.6f;
	    // The Y value is the screen height minus 62.5% of it, that is 37.5%. On an 800 px tall
	    // screen this is 300 px.
	    raceButton.posX=0.02f*GameConfig.screenWidth;raceButton.posY=GameConfig.screenHeight-0.625f*GameConfig.screenHeight;
	    raceButton.height=0.12f*GameConfig.screenHeight;raceButton.width=0.3f*GameConfig.screenWidth;
	    raceButton.setFontSize(0.07f*GameConfig.screenHeight);
	    nextCupButton.posX=0.38f*GameConfig.screenWidth;nextCupButton.posY=GameConfig.screenHeight-0.625f*GameConfig.screenHeight;
	    nextCupButton.height=0.12f*GameConfig.screenHeight;nextCupButton.width=0.3f*GameConfig.screenWidth;
	    nextCupButton.setFontSize(0.07f*GameConfig.screenHeight);
	    nextButton.posX=0.5f*GameConfig.screenWidth;nextButton.posY=0.65f*GameConfig.screenHeight;
	    nextButton.height=0.12f*GameConfig.screenHeight;nextButton.width=0.3f*GameConfig.screenWidth;
	    nextButton.setFontSize(0.07f*GameConfig.screenHeight);
	    exitCareerButton.posX=0.7f*GameConfig.screenWidth;exitCareerButton.posY=GameConfig.screenHeight-0.15f*GameConfig.screenHeight;
	    exitCareerButton.height=0.12f*GameConfig.screenHeight;exitCareerButton.width=0.3f*GameConfig.screenWidth;
	    exitCareerButton.setFontSize(0.07f*GameConfig.screenHeight);
	    buyCarButton.posX=0.7f*GameConfig.screenWidth;buyCarButton.posY=GameConfig.screenHeight-0.33f*GameConfig.screenHeight;
	    buyCarButton.height=0.12f*GameConfig.screenHeight;buyCarButton.width=0.3f*GameConfig.screenWidth;
	    buyCarButton.setFontSize(0.07f*GameConfig.screenHeight);
	    upgradeButton.posX=0.7f*GameConfig.screenWidth;upgradeButton.posY=GameConfig.screenHeight-0.45f*GameConfig.screenHeight;
	    upgradeButton.height=0.12f*GameConfig.screenHeight;upgradeButton.width=0.3f*GameConfig.screenWidth;
	    upgradeButton.setFontSize(0.07f*GameConfig.screenHeight);
	    exitCareerButton.getTextObject().style=2;
	    raceButton.getTextObject().style=2;
	    nextCupButton.getTextObject().style=2;
	    nextButton.getTextObject().style=2;
	    upgradeButton.getTextObject().style=2;
	    buyCarButton.getTextObject().style=2;
	}

	@Override
	public final void onExited(Widget widg){}
	
	/**
	 * Called on every tick; turns the car and the
	 * platform and places the car's shadow.
	 */
	@Override
	public final void onShow(){
		// 0.5 degrees per tick makes one turn every 720 ticks. The car angle wraps at 360; the
		// platform angle is not wrapped.
		if(car!=null){car.alpha+=0.5f;if(car.alpha>=360)car.alpha=0;}
		if(platformNode!=null)platformNode.alpha+=0.5f;
		// The loading overlay stays up for more than 10 ticks so it is drawn before the race scene
		// opens. waitTicks goes back to 0 in onPause.
		if(loadingBar.batched&&waitTicks>10){
			RaceScreen.currentPlayerName="career";
			RaceScreen.cupMode=true;
			RaceScreen.career=careerData;
			this.game.setNextScene("racing");
		}else if(loadingBar.batched)waitTicks++;
		
		// From here on, car and shadow are used without checks; they are set up in onResume.
		shadow.batched=true;shadow.translateZ=car.yawDamp;shadow.alpha=car.alpha;shadow.depth=car.pitchDamp;
        // roadY is the lower of the car's Y and rollDamp.
        float carHeight=car.posY+car.offsetY,roadY=car.posY<car.rollDamp?car.posY:car.rollDamp;
        float yaw=shadow.translateZ,alpha=car.alpha,pitch=shadow.depth,
        relHeight=carHeight-roadY,relFrontY=car.frontLeftWheel.centerY-roadY;
		//rotate all of the wheel coordinates as an array using the car's orientation
		TrigTables.rotateXYZ(yaw,alpha,pitch,car.frontLeftWheel.centerX,car.frontLeftWheel.centerY,car.frontLeftWheel.centerZ,cornerPointsThree);
		TrigTables.rotateXYZ(yaw,alpha,pitch,car.frontRightWheel.centerX,car.frontRightWheel.centerY,car.frontRightWheel.centerZ,cornerPointsTwo);
		TrigTables.rotateXYZ(yaw,alpha,pitch,car.rearRightWheel.centerX,car.rearRightWheel.centerY,car.rearRightWheel.centerZ,cornerPointsFour);
		TrigTables.rotateXYZ(yaw,alpha,pitch,car.rearLeftWheel.centerX,car.rearLeftWheel.centerY,car.rearLeftWheel.centerZ,cornerPointsOne);
		//place the shadow corners on the ground, shifted along the light direction
        float targetPitch=Math.abs(yaw)+Math.abs(pitch);targetPitch=targetPitch>20?20:targetPitch;targetPitch=0.005f+targetPitch*0.004f;
		// Wheel offsets are scaled by 1.8, so the shadow is larger than the wheel base.
		float p1x=car.posX+cornerPointsOne[0]*1.8f,p1y=cornerPointsOne[1]-relFrontY+targetPitch,p1z=car.posZ+cornerPointsOne[2]*1.8f,
		p2x=car.posX+cornerPointsFour[0]*1.8f,p2y=cornerPointsFour[1]-relFrontY+targetPitch,p2z=car.posZ+cornerPointsFour[2]*1.8f,
		p3x=car.posX+cornerPointsTwo[0]*1.8f,p3y=cornerPointsTwo[1]-relFrontY+targetPitch,p3z=car.posZ+cornerPointsTwo[2]*1.8f,
		p4x=car.posX+cornerPointsThree[0]*1.8f,p4y=cornerPointsThree[1]-relFrontY+targetPitch,p4z=car.posZ+cornerPointsThree[2]*1.8f;
		// Each corner is shifted by the light direction times the car's height over the road. X is
		// shifted against the light and Z along it.
		p1x-=SceneNode.lightDirection[0]*relHeight;p1z+=SceneNode.lightDirection[2]*relHeight;
		p2x-=SceneNode.lightDirection[0]*relHeight;p2z+=SceneNode.lightDirection[2]*relHeight;
		p3x-=SceneNode.lightDirection[0]*relHeight;p3z+=SceneNode.lightDirection[2]*relHeight;
		p4x-=SceneNode.lightDirection[0]*relHeight;p4z+=SceneNode.lightDirection[2]*relHeight;
		//keep the shadow from rising above the car's base
		float avgY=(p1y+p2y+p3y+p4y)*0.25f-carHeight;if(avgY>0){p1y-=avgY;p2y-=avgY;p3y-=avgY;p4y-=avgY;}
		// The 18 floats are six xyz vertices making two triangles, (p1,p2,p4) and (p1,p4,p3). The
		// shared corners p1 and p4 are written twice, so all six vertices must change together.
		shadow.vertices[0]=shadow.vertices[9]=p1x;shadow.vertices[1]=shadow.vertices[10]=p1y;shadow.vertices[2]=shadow.vertices[11]=p1z;
		shadow.vertices[3]=p2x;shadow.vertices[4]=p2y;shadow.vertices[5]=p2z;
		shadow.vertices[6]=shadow.vertices[12]=p4x;shadow.vertices[7]=shadow.vertices[13]=p4y;shadow.vertices[8]=shadow.vertices[14]=p4z;
		shadow.vertices[15]=p3x;shadow.vertices[16]=p3y;shadow.vertices[17]=p3z;
	}

	/**
	 * Creates the layers, widgets and lighting
	 * of the screen.
	 */
	@Override
	protected final void onCreate(){
		backgroundLayer=new Stage(0);
		overlayLayer=new Stage(0);
		worldLayer=new Stage(Stage.mode);
		// Create any necessary textures or render surfaces.
		//the sub-menu images to be displayed behind the options
		TextureSprite buttonBackSprite;
		try{
		    // A missing texture here stops screen creation with a runtime exception.
		    for(int t=0;t<lifeSprites.length;t++)lifeSprites[t].bounds=ResourceCache.getTexture("life.png");
			backgroundSprite.bounds=ResourceCache.getTexture("back2.jpg");
			buttonBackSprite=ResourceCache.getTexture("bts.png");
		}catch(IOException ex1){ex1.printStackTrace();throw new EnceladusRuntimeException(ex1);}
		backgroundLayer.addWidget(backgroundSprite);
		overlayLayer.addWidget(titleLabel);overlayLayer.addWidget(moneyLabel);overlayLayer.addWidget(trackLabel);overlayLayer.addWidget(cupSprite);
		overlayLayer.addWidget(roundLabel);overlayLayer.addWidget(pointsLabel);overlayLayer.addWidget(qualifyLabel);
		overlayLayer.addWidget(exitCareerButton);overlayLayer.addWidget(raceButton);overlayLayer.addWidget(nextCupButton);
		overlayLayer.addWidget(upgradeButton);overlayLayer.addWidget(buyCarButton);
		for(int s=0;s<lifeSprites.length;s++)overlayLayer.addWidget(lifeSprites[s]);
	    overlayLayer.addWidget(statsSprite);
	    overlayLayer.addWidget(boostSpriteOne);
	    overlayLayer.addWidget(boostSpriteTwo);
	    overlayLayer.addWidget(boostSpriteThree);
	    overlayLayer.addWidget(boostSpriteFour);
	    // The panel, message widgets and loading widgets are added last, so they are drawn over
	    // the main interface.
	    overlayLayer.addWidget(overlayPanel);
	    overlayLayer.addWidget(frameSprite);
	    overlayLayer.addWidget(nextButton);
	    overlayLayer.addWidget(messageLabel);
	    overlayLayer.addWidget(loadingBar);
	    overlayLayer.addWidget(loadingLabel);
	    exitCareerButton.click(buttonBackSprite);raceButton.click(buttonBackSprite);buyCarButton.click(buttonBackSprite);
	    upgradeButton.click(buttonBackSprite);nextCupButton.click(buttonBackSprite);nextButton.click(buttonBackSprite);
		//all widget objects will report touch or mouse UI events to this menu screen
		exitCareerButton.addListener(this);raceButton.addListener(this);nextCupButton.addListener(this);nextButton.addListener(this);
		upgradeButton.addListener(this);buyCarButton.addListener(this);
		camera=worldLayer.getCamera();
        camera.setWideAngle();
        worldLayer.enableLighting();
        worldLayer.disableOrtho();
        //a virtual sun source is required to emit color tints for this model
        lighting.emissive=new float[]{-3,4.5f,-0.5f,0};
        lighting.diffuse=new float[]{1f,1f,0.95f,1};
        lighting.ambient=new float[]{1f,1f,0.95f,1};
        worldLayer.addWidget(lighting);
		//stack listeners on top of each other to automatically process the draw order without manually using a layout engine
		addListener(0,backgroundLayer);addListener(1,worldLayer);addListener(2,overlayLayer);
		update();markDirty();
	}

	/**
	 * To save on memory, resources are reloaded
	 * rather than kept active in the memory, when 
	 * possible.
	 */
	@Override
	public final void onResume(){
		// The shown car preset comes from presetB, chosen by selectedCar.
		track=GameSettings.presetB[careerData.selectedCar];
        if(careerData.playerName==null)careerData.playerName=careerProgress.label;
        titleLabel.setText(careerData.playerName);
		try{
			backgroundSprite.bounds=ResourceCache.getTexture("back2.jpg");
			// There are five images, so difficulty must be between 0 and 4.
			cupTexture=ResourceCache.getTexture(cupImageNames[careerData.difficulty]);
			// There is no next-cup image after cup 4, so the value is null there.
			if(careerData.difficulty+1<5)nextCupTexture=ResourceCache.getTexture(cupImageNames[careerData.difficulty+1]);
			else nextCupTexture=null;
			cupSprite.bounds=this.cupTexture;
			statsSprite.bounds=ResourceCache.getTexture("stats.png");
			worldLayer.renderTarget=ResourceCache.getTexture("sky01.jpg");
		    boostSpriteOne.bounds=ResourceCache.getTexture("boost.jpg");
		    boostSpriteTwo.bounds=ResourceCache.getTexture("boost.jpg");
		    boostSpriteThree.bounds=ResourceCache.getTexture("boost.jpg");
		    boostSpriteFour.bounds=ResourceCache.getTexture("boost.jpg");
		    frameSprite.bounds=ResourceCache.getTexture("frame.jpg");
			platform=ResourceCache.loadObject(this.platform,"platform.jet",null,0.24f);
		    platformNode=this.platform.findObjectByName("internal");
		    platformNode.selected=platformNode.enabled3=true;
			shadow=new QuadNode();
			shadow.paint=ResourceCache.getTexture("shadow.png");
			car=new Car((byte)0);
			car=(Car)ResourceCache.loadObject(car,track.jetFile,null,0.2f);
			// The skin and its tint are both chosen by selectedTrack.
			TextureSprite skin=ResourceCache.getTexture(this.track.skinImages[careerData.selectedTrack]);
			SpriteData mainView=car.findNodeByName("body").material;
			TextureSprite oldTexture=mainView.primaryTexture;
			// The old skin is released only if it has a name that differs from the new one. This
			// avoids freeing the texture just loaded.
			if(oldTexture.textureName!=null&&!oldTexture.textureName.equals(skin.textureName)){
				mainView.primaryTexture=skin;
				ResourceCache.removeTexture(oldTexture.textureName);
			}
			car.findObjectByName("body").tint=track.tints[careerData.selectedTrack];
			// Both shader choices need the normal-map shader to exist. Levels above 2 use the
			// alpha shader, levels 1 and 2 the normal-map shader, and anything else no shader.
			if(ShaderManager.normalMapShader!=null&&careerProgress.detailLevel>2){
				mainView.setShader(ShaderManager.alphaShader);
				mainView.uvValues=new float[]{0.75f,1.08f};
			}else if(ShaderManager.normalMapShader!=null&&careerProgress.detailLevel>0){
				mainView.setShader(ShaderManager.normalMapShader);
				mainView.uvValues=new float[]{0.75f,1.08f};
			}else mainView.setShader((ShaderProgram)null);
			car.stopAnimation();
			rightFrontWheel=car.collectByPrefix("RFWheel");rightFrontWheel.selectAll();rightFrontWheel.computeBounds();rightFrontWheel.stopAllAnimations();rightFrontWheel.highlightAll();
			leftFrontWheel=car.collectByPrefix("LFWheel");leftFrontWheel.selectAll();leftFrontWheel.computeBounds();leftFrontWheel.stopAllAnimations();leftFrontWheel.highlightAll();
			leftBackWheel=car.collectByPrefix("LBWheel");leftBackWheel.selectAll();leftBackWheel.computeBounds();
			rightBackWheel=car.collectByPrefix("RBWheel");rightBackWheel.selectAll();rightBackWheel.computeBounds();
			carBody=car.collectByPrefix("body");carBody.selectAll();carBody.startAllAnimations();carBody.highlightAll();
			// The "others" group is optional, so a null result is skipped.
			carOthers=car.collectByPrefix("others");if(carOthers!=null){carOthers.selectAll();carOthers.startAllAnimations();carOthers.highlightAll();}
			//associate the 3D nodes with each other for the purposes of secondary 3D animations
			car.setSteeringWheel(carBody);car.setSteeringColumn(carOthers);car.setFrontLeftWheel(rightFrontWheel);car.setFrontRightWheel(leftFrontWheel);car.setRearLeftWheel(leftBackWheel);car.setRearRightWheel(rightBackWheel);
			float fn=car.minX,fn2=car.maxX,fn3=car.minZ,fn4=car.maxZ,fn5=car.minY,fn6=car.maxY,pivot=car.pivotZ;
			//(fn is the left side, fn2 is the right side, fn3 is the back side, fn4 is the front side, fn5 is lower side, fn6 is upper side
			car.pivotZ=pivot*0.7f;
			// These values are set from the model bounds. With minX -1 and maxX 1, bodyTilt is 1.4
			// and the roll pivot is 0. The yaw pivots sit at 25% and 75% of the length from the
			// back.
			car.bodyTilt=(fn2-fn)*0.7f;
			car.bodyRoll=((fn2-fn)*0.5f)+fn;
			car.bodyPitch=((fn6-fn5)*0.5f)+fn5;
			car.bodyYaw=((fn4-fn3)*0.25f)+fn3;
			car.tiltRoll=fn+((fn2-fn)*0.5f);
			car.tiltPitch=((fn6-fn5)*0.5f)+fn5;
			car.tiltYaw=fn3+((fn4-fn3)*0.75f);
			car.batched=true;worldLayer.addWidget(car);
		}catch(Exception ex2){ex2.printStackTrace();}
		shadow.stopAnimation();
		worldLayer.addWidget(platform);
		worldLayer.addWidget(shadow);
		//associate the buttons with the menu background graphics
		exitCareerButton.setBuffers(buttonUvsA,buttonUvsC,buttonUvsB,buttonUvsD);
		raceButton.setBuffers(buttonUvsA,buttonUvsC,buttonUvsB,buttonUvsD);
		upgradeButton.setBuffers(buttonUvsA,buttonUvsC,buttonUvsB,buttonUvsD);
		nextCupButton.setBuffers(buttonUvsA,buttonUvsC,buttonUvsB,buttonUvsD);
		nextButton.setBuffers(buttonUvsA,buttonUvsC,buttonUvsB,buttonUvsD);
		buyCarButton.setBuffers(buttonUvsA,buttonUvsC,buttonUvsB,buttonUvsD);
		float light1=lighting.emissive[0],light2=lighting.emissive[1],light3=lighting.emissive[2];
      //normalize the direction like a vector (makes for correct lighting)
      float lightBase=(float)Math.sqrt(light1*light1+light2*light2+light3*light3);
      // The light direction is normalized. For (-3, 4.5, -0.5) the length is sqrt(29.5) ≈ 5.431,
      // giving about (-0.552, 0.829, -0.092).
      SceneNode.lightDirection=new float[]{light1/lightBase,light2/lightBase,light3/lightBase};
		markDirty();
	}

	/**
	 * When an application needs to dispose of any screens, the screen
	 * must release as many resources as possible to avoid potential
	 * memory leaks and crashes.
	 */
	@Override
	public final void onDestroy(){
		// Models are unloaded only when GL 2.0 is in use.
		if(GameConfig.useGL20){
			ResourceCache.unloadObject(car);ResourceCache.unloadObject(platform);
		}
		ResourceCache.removeTexture("sky01.jpg");
		ResourceCache.removeTexture("boost.jpg");
		ResourceCache.removeTexture("stats.png");
		// The tags of the car and the platform hold the names of textures to release.
		for(String tag:(HashSet<String>)car.tags)ResourceCache.removeTexture(tag);
	    for(String tag:(HashSet<String>)platform.tags)ResourceCache.removeTexture(tag);
		// The menu textures are kept when the screen is left for a replay.
		if(!RaceScreen.isReplay){
			//all textures are released to allow other textures the memory
		    ResourceCache.removeTexture("back2.jpg");
		    ResourceCache.removeTexture("cpanel.png");
		    ResourceCache.removeTexture("frame.jpg");
		}
		ResourceCache.removeTexture(cupTexture.textureName);
		if(nextCupTexture!=null)ResourceCache.removeTexture(nextCupTexture.textureName);
		worldLayer.removeWidget(car);
		car=null;
		worldLayer.removeWidget(shadow);
		ResourceCache.removeTexture(shadow.paint.textureName);
		shadow=null;
		worldLayer.removeWidget(platform);
		exitCareerButton.release();raceButton.release();nextCupButton.release();nextButton.release();upgradeButton.release();buyCarButton.release();
	}
}
