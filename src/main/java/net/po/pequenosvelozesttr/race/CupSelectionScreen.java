/*
 * Lets the player browse five cups in a carousel, showing the chosen cup's image, its distinct
 * track names, a lock overlay for cups not yet unlocked and, in career mode only, three medal
 * images. Accept is then routed by the static mode flag. The three flags, set by the enable
 * methods, shape onPause, onExited and onEntered, and with none set Accept does nothing. onCreate
 * loads textures and builds two stages and the carousel, and onResume reloads textures and the cup
 * images. onPause resets the view to cup 0 and re-runs layout through onDispose. onExited
 * refreshes the same view when the carousel changes, and onEntered handles Back and Accept.
 */
package net.po.pequenosvelozesttr.race;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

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
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.Quad;
import net.po.enceladus.scene.TextNode;
import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.MainGame;
import net.po.pequenosvelozesttr.model.AchievementData;
import net.po.pequenosvelozesttr.model.cups.Cup;

public final class CupSelectionScreen extends Screen implements WidgetListener {

    /**
     * These flags are static, so every instance shares them. Each enable method sets exactly one
     * of them. While all three are false, which is the start state, Accept has no branch and
     * onPause clears the medal flags.
     */
    private static boolean careerMode = false;
    private static boolean timeTrialMode = false;
    private static boolean quickRaceMode = false;
    private AchievementData achievements;
    private GameSettings settings;
    // Widgets layers
    private Stage rootLayer;
    private Stage contentLayer;
    // background sprites
    private Node backgroundSprite = new Node(null, 0f, 0f);
    private TextureSprite trophyNone;
    private TextureSprite trophyGold;
    private TextureSprite trophySilver;
    private TextureSprite trophyBronze;
    /**
     * Medal nodes are positioned with the Easy, Normal and Hard labels placed over them. Their
     * images come from a cup's racesPlayed, racesWon and trophies counters respectively.
     */
    private Node medalSlot1 = new Node(null, 0f, 0f);
    private Node medalSlot2 = new Node(null, 0f, 0f);
    private Node medalSlot3 = new Node(null, 0f, 0f);
    private TextNode easyLabel = new TextNode("Easy", 0f, 0f, (byte) 0);
    private TextNode normalLabel = new TextNode("Normal", 0f, 0f, (byte) 0);
    private TextNode hardLabel = new TextNode("Hard", 0f, 0f, (byte) 0);
    private TextNode currentDifficultyLabel = new TextNode("Current Diff: Easy", 0f, 0f, (byte) 0);
    private TextNode lockedLabel = new TextNode("LOCKED.\nPlay Career to unlock", 0f, 0f, (byte) 0);
    private OptionSelector cupCarousel;
    // cups
    private String[] cupImageNames = {
        "cup1.jpg",
        "cup2.jpg",
        "cup3.jpg",
        "cup4.jpg",
        "cup5.jpg"
    };
    /**
     * One image per cup, indexed like cupImageNames and the carousel. The entries are filled only
     * in onResume and stay null before it runs.
     */
    private TextureSprite[] cupImages = new TextureSprite[5];
    /**
     * Taken from settings.controllers. The code reads indices 0 to 4 and each cup's tracks 0 to 2
     * unconditionally, so at least five cups with at least three tracks each are needed.
     */
    private Cup[] cups;
    private Node cupPreview = new Node(null, 0f, 0f);
    /**
     * Laid over the cup preview at the same rectangle, with widthScale 0.6 and a black colour. Its
     * batched flag, like lockedLabel's, is set only while a locked cup is selected.
     */
    private Quad lockIcon = new Quad(1, 1);
    // buttons
    private TextLabel backButton = new TextLabel("Back", 200f, 30f);
    private TextLabel acceptButton = new TextLabel("Accept", 200f, 30f);
    private TextNode titleLabel = new TextNode("Cup Selection", 0f, 0f, (byte) 0);
    private TextNode cupLabel1 = new TextNode("1", 0f, 0f, (byte) 0);
    private TextNode cupLabel2 = new TextNode("2", 0f, 0f, (byte) 0);
    private TextNode cupLabel3 = new TextNode("3", 0f, 0f, (byte) 0);
    private TextNode cupLabel4 = new TextNode("4", 0f, 0f, (byte) 0);
    private TextNode cupLabel5 = new TextNode("5", 0f, 0f, (byte) 0);
    private TextNode cupLabel6 = new TextNode("6", 0f, 0f, (byte) 0);
    private TextNode statusLabel = new TextNode("", 0f, 0f, (byte) 0);
    private Node controlPanel = new Node();
    private Node frameSprite = new Node();
    // Static uv coords for text labels
    private static float[] uvsUp = {
        0f, 1f,
        1f, 1f,
        1f, 0.75f,
        0f, 1f,
        1f, 0.75f,
        0f, 0.75f
    };
    private static float[] uvsDown = {
        0f, 1f,
        1f, 1f,
        1f, 0.75f,
        0f, 1f,
        1f, 0.75f,
        0f, 0.75f
    };
    private static float[] uvsFocus = {
        0f, 1f,
        1f, 1f,
        1f, 0.75f,
        0f, 1f,
        1f, 0.75f,
        0f, 0.75f
    };
    private static float[] uvsDisabled = {
        0f, 0.75f,
        1f, 0.75f,
        1f, 0.5f,
        0f, 0.75f,
        1f, 0.5f,
        0f, 0.5f
    };

    public CupSelectionScreen(SceneManager game) {
        // The game is cast to MainGame to reach settings and achievements, so any other
        // SceneManager fails here with ClassCastException.
        super(game);
        settings = ((MainGame) game).getSettings();
        achievements = ((MainGame) game).getAchievements();
        cups = settings.controllers;
    }

    /**
     * Each enable method sets its own flag and clears the other two, so at most one mode is active
     * at a time.
     */
    public static void enableCareerMode() {
        careerMode = true;
        timeTrialMode = false;
        quickRaceMode = false;
    }

    public static void enableQuickRaceMode() {
        careerMode = false;
        timeTrialMode = false;
        quickRaceMode = true;
    }

    public static void enableTimeTrialMode() {
        careerMode = false;
        timeTrialMode = true;
        quickRaceMode = false;
    }

    private void openMainMenu() {
        game.setNextScene("menu");
    }

    @Override
    public final void onPause() {
        // Resets to cup 0, which never locks, so the lock overlay flags are cleared and Accept's
        // flag is set exactly as in the unlocked branch of onExited. The preview gets null if
        // onResume has not yet filled cupImages[0].
        cupCarousel.setSelectedIndex(0);
        cupPreview.bounds = cupImages[0];

        lockIcon.batched = false;
        lockedLabel.batched = false;

        acceptButton.batched = true;

        // The set skips repeated tracks, so only the first slot holding a given track gets its
        // name; tracks A, B, A, C give labels A, B, empty, C. All six labels are cleared first so
        // a shorter cup leaves no stale names, and slots 3 to 5 are read only when the cup has
        // that many tracks.
        Set tracks = new HashSet();
        cupLabel1.setText("");
        cupLabel2.setText("");
        cupLabel3.setText("");
        cupLabel4.setText("");
        cupLabel5.setText("");
        cupLabel6.setText("");

        tracks.add(cups[0].tracks[0]);
        cupLabel1.setText(cups[0].tracks[0].trackName);

        if (!tracks.contains(cups[0].tracks[1])) {
            tracks.add(cups[0].tracks[1]);
            cupLabel2.setText(cups[0].tracks[1].trackName);
        }

        if (!tracks.contains(cups[0].tracks[2])) {
            tracks.add(cups[0].tracks[2]);
            cupLabel3.setText(cups[0].tracks[2].trackName);
        }

        if (cups[0].tracks.length > 3) {
            if (!tracks.contains(cups[0].tracks[3])) {
                tracks.add(cups[0].tracks[3]);
                cupLabel4.setText(cups[0].tracks[3].trackName);
            }
        }

        if (cups[0].tracks.length > 4) {
            if (!tracks.contains(cups[0].tracks[4])) {
                tracks.add(cups[0].tracks[4]);
                cupLabel5.setText(cups[0].tracks[4].trackName);
            }
        }

        if (cups[0].tracks.length > 5) {
            if (!tracks.contains(cups[0].tracks[5])) {
                tracks.add(cups[0].tracks[5]);
                cupLabel6.setText(cups[0].tracks[5].trackName);
            }
        }

        // Only 0, 1 and 2 map to text; any other difficulty leaves the label as it was.
        if (settings.difficulty == 0) {
            currentDifficultyLabel.setText("Current Diff: Easy");
        }
        if (settings.difficulty == 1) {
            currentDifficultyLabel.setText("Current Diff: Normal");
        }
        if (settings.difficulty == 2) {
            currentDifficultyLabel.setText("Current Diff: Hard");
        }

        // Outside career mode the medal slots and their labels get their batched flag cleared. In
        // career mode the flag is set and each image is picked from its counter.
        if (!careerMode) {
            medalSlot1.batched = false;
            medalSlot2.batched = false;
            medalSlot3.batched = false;

            easyLabel.batched = false;
            normalLabel.batched = false;
            hardLabel.batched = false;

        } else {
            medalSlot1.batched = true;
            medalSlot2.batched = true;
            medalSlot3.batched = true;

            easyLabel.batched = true;
            normalLabel.batched = true;
            hardLabel.batched = true;


            // Counter to image: 3 gives gold, 2 silver, 1 bronze, and any other value, such as 0
            // or above 3, keeps trophyNone. onExited repeats the same mapping, so the two must
            // change together.
            medalSlot1.bounds = trophyNone;
            if (cups[0].racesPlayed == 3) {
                medalSlot1.bounds = trophyGold;
            }
            if (cups[0].racesPlayed == 2) {
                medalSlot1.bounds = trophySilver;
            }
            if (cups[0].racesPlayed == 1) {
                medalSlot1.bounds = trophyBronze;
            }

            medalSlot2.bounds = trophyNone;
            if (cups[0].racesWon == 3) {
                medalSlot2.bounds = trophyGold;
            }
            if (cups[0].racesWon == 2) {
                medalSlot2.bounds = trophySilver;
            }
            if (cups[0].racesWon == 1) {
                medalSlot2.bounds = trophyBronze;
            }

            medalSlot3.bounds = trophyNone;
            if (cups[0].trophies == 3) {
                medalSlot3.bounds = trophyGold;
            }
            if (cups[0].trophies == 2) {
                medalSlot3.bounds = trophySilver;
            }
            if (cups[0].trophies == 1) {
                medalSlot3.bounds = trophyBronze;
            }
        }

        // Layout runs last, so positions follow the current screen size on every pause.
        onDispose();
    }

    @Override
    public final void onKey(KeyEvent event) {
        // Only the back key is handled here; other keys do nothing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            openMainMenu();
        }
    }

    @Override
    public final void onTouch(MotionEvent event) {
    }

    @Override
    public final void onEntered(Widget widget) {
        if (widget == backButton) {
            openMainMenu();
        }
        // The carousel's selectedIndex is 0 to 4. In career mode the cup's first
        // track and the cup itself go to the race screen, and its counters are reset. The scene
        // then switches to "classMenu" with "cupMenu" as the pending screen.
        if (widget == acceptButton && careerMode) {
            int cupIndex = cupCarousel.selectedIndex;
            RaceScreen.lapRecord = cups[cupIndex].tracks[0];
            RaceScreen.resetCounters();
            RaceScreen.setCampaignMode();
            RaceScreen.campaignData = cups[cupIndex];
            CarSelectScreen2.pendingScreen = "cupMenu";
            game.setNextScene("classMenu");
        }
        // Time trial and quick race both hand the selected cup to the track screen, with "cupMenu"
        // as the screen to return to, and then switch to "trackMenu". They differ only in which
        // TrackSelectScreen mode setter runs.
        if (widget == acceptButton && (timeTrialMode || quickRaceMode)) {
            int cupIndex = cupCarousel.selectedIndex;
            if (timeTrialMode) {
                TrackSelectScreen.setCareerMode();
            } else {
                TrackSelectScreen.setTimeTrialMode();
            }
            TrackSelectScreen.tracks = cups[cupIndex];
            TrackSelectScreen.nextScreen = "cupMenu";
            game.setNextScene("trackMenu");
        }
    }

    //Adjusts widget coords to screen size
    @Override
    public final void onDispose() {
        // position background
        backgroundSprite.setSize(GameConfig.screenWidth, GameConfig.screenHeight);
        backgroundSprite.posX = 0f;
        backgroundSprite.posY = 0f;

        // position title label
        titleLabel.setFontSize(GameConfig.screenHeight * 0.12f);
        titleLabel.posX = GameConfig.screenWidth * 0.35f;
        // posY equals the font size, so the title band ends at twice the font size. With a
        // 480-high screen the font is 57.6 and titleHeight below is 115.2.
        titleLabel.posY = titleLabel.getFontSize();
        titleLabel.style = 2;


        // position cup preview
        cupPreview.setSize(GameConfig.screenWidth * 0.38f, GameConfig.screenHeight * 0.38f);
        cupPreview.posX = GameConfig.screenWidth * 0.515f;
        cupPreview.posY = GameConfig.screenHeight * 0.37f;

        lockIcon.setSize(GameConfig.screenWidth * 0.38f, GameConfig.screenHeight * 0.38f);
        lockIcon.posX = GameConfig.screenWidth * 0.515f;
        lockIcon.posY = GameConfig.screenHeight * 0.37f;
        lockIcon.widthScale = 0.6f;
        lockIcon.color = Color2.BLACK;

        // position locked label
        lockedLabel.posX = GameConfig.screenWidth * 0.705f;
        lockedLabel.posY = GameConfig.screenHeight * 0.56f;
        lockedLabel.setFontSize(GameConfig.screenWidth * 0.04f);
        lockedLabel.style = 2;

        // position control panel
        controlPanel.setSize(GameConfig.screenWidth * 0.36f, GameConfig.screenHeight * 0.45f);
        controlPanel.posX = GameConfig.screenWidth * 0.7f;
        // A negative posY puts the panel's vertical middle on the top edge, so it spans from
        // -0.225 to +0.225 of the screen height.
        controlPanel.posY = -GameConfig.screenHeight * 0.225f;

        // position status
        statusLabel.setFontSize(GameConfig.screenHeight * 0.08f);
        statusLabel.posX = GameConfig.screenWidth * 0.85f;
        statusLabel.posY = GameConfig.screenHeight * 0.1f;
        statusLabel.style = 2;

        // position frame
        float titleHeight = titleLabel.posY + titleLabel.getFontSize();
        // titleHeight reads the title values set above, so those lines must come first. The area
        // below the title is split into eight rows: with H 480, (480 - 115.2) / 8 = 45.6. That
        // gives a carousel 41.04 high at y 115.2 and track rows at 206.4, 252 and 297.6, in
        // columns at 5% and 30% of the width.
        float typeControlSpaceHeight = (GameConfig.screenHeight - titleHeight) / 8f;

        frameSprite.posX = 0f;
        // The frame starts 5% of the height above the title's bottom and its height adds the same
        // 5%, so posY + height = screenHeight and its bottom meets the screen edge.
        frameSprite.posY = titleHeight - GameConfig.screenHeight * 0.05f;
        frameSprite.width = GameConfig.screenWidth;
        frameSprite.height = (GameConfig.screenHeight - titleHeight) + GameConfig.screenHeight * 0.05f;
        // position cup carousel

        cupCarousel.posX = 0f;
        cupCarousel.posY = titleHeight;
        cupCarousel.height = typeControlSpaceHeight * 0.9f;
        cupCarousel.width = GameConfig.screenWidth;

        cupLabel1.posX = GameConfig.screenWidth * 0.05f;
        cupLabel1.posY = titleHeight + typeControlSpaceHeight * 2f;
        cupLabel1.setFontSize(typeControlSpaceHeight * 0.65f);

        cupLabel2.posX = GameConfig.screenWidth * 0.05f;
        cupLabel2.posY = titleHeight + typeControlSpaceHeight * 3f;
        cupLabel2.setFontSize(typeControlSpaceHeight * 0.65f);

        cupLabel3.posX = GameConfig.screenWidth * 0.05f;
        cupLabel3.posY = titleHeight + typeControlSpaceHeight * 4f;
        cupLabel3.setFontSize(typeControlSpaceHeight * 0.65f);

        cupLabel4.posX = GameConfig.screenWidth * 0.30f;
        cupLabel4.posY = titleHeight + typeControlSpaceHeight * 2f;
        cupLabel4.setFontSize(typeControlSpaceHeight * 0.65f);

        cupLabel5.posX = GameConfig.screenWidth * 0.30f;
        cupLabel5.posY = titleHeight + typeControlSpaceHeight * 3f;
        cupLabel5.setFontSize(typeControlSpaceHeight * 0.65f);

        cupLabel6.posX = GameConfig.screenWidth * 0.30f;
        cupLabel6.posY = titleHeight + typeControlSpaceHeight * 4f;
        cupLabel6.setFontSize(typeControlSpaceHeight * 0.65f);

        // Depends on cupPreview's setSize above. With an 800-wide screen and a preview 304 wide,
        // trophySize is 60.8. The medal slots then sit at x 440, 531.2 and 622.4, and the
        // difficulty label at 520 + 91.2 = 611.2.
        float trophySize = cupPreview.width / 5f;

        currentDifficultyLabel.posX = GameConfig.screenWidth * 0.65f + (trophySize) + (trophySize) * 0.5f;
        currentDifficultyLabel.posY = titleHeight + typeControlSpaceHeight * 5.8f;
        currentDifficultyLabel.setFontSize(typeControlSpaceHeight * 0.65f);
        currentDifficultyLabel.style = 2;




        medalSlot1.posX = GameConfig.screenWidth * 0.55f;
        medalSlot1.posY = cupCarousel.posY;
        medalSlot1.setSize(trophySize, trophySize);
        // Each difficulty label is offset half a trophy right and down from its slot's corner.
        easyLabel.posX = GameConfig.screenWidth * 0.55f + (trophySize) * 0.5f;
        easyLabel.posY = cupCarousel.posY + (trophySize) * 0.5f;
        easyLabel.setFontSize(typeControlSpaceHeight * 0.8f);
        easyLabel.style = 2;

        medalSlot2.posX = GameConfig.screenWidth * 0.55f + (trophySize) * 1.5f;
        medalSlot2.posY = cupCarousel.posY;
        medalSlot2.setSize(trophySize, trophySize);
        normalLabel.posX = GameConfig.screenWidth * 0.55f + (trophySize) * 1.5f + (trophySize) * 0.5f;
        normalLabel.posY = cupCarousel.posY + ((trophySize) * 0.5f);
        normalLabel.setFontSize(typeControlSpaceHeight * 0.8f);
        normalLabel.style = 2;

        medalSlot3.posX = GameConfig.screenWidth * 0.55f + (trophySize) * 3.0f;
        medalSlot3.posY = cupCarousel.posY;
        medalSlot3.setSize(trophySize, trophySize);
        hardLabel.posX = GameConfig.screenWidth * 0.55f + (trophySize) * 3.0f + (trophySize) * 0.5f;
        hardLabel.posY = cupCarousel.posY + ((trophySize) * 0.5f);
        hardLabel.setFontSize(typeControlSpaceHeight * 0.8f);
        hardLabel.style = 2;

        //position back
        backButton.posX = GameConfig.screenWidth * 0.02f;
        // Both buttons sit 15% of the height above the bottom and are 12% high, ending at 97%.
        // Back starts at 2% and Accept at 68% of the width, each 30% wide, so Accept ends at 98%.
        backButton.posY = GameConfig.screenHeight - GameConfig.screenHeight * 0.15f;
        backButton.height = GameConfig.screenHeight * 0.12f;
        backButton.width = GameConfig.screenWidth * 0.30f;
        backButton.setFontSize(GameConfig.screenHeight * 0.07f);

        acceptButton.posX = GameConfig.screenWidth * 0.68f;
        acceptButton.posY = GameConfig.screenHeight - GameConfig.screenHeight * 0.15f;
        acceptButton.height = GameConfig.screenHeight * 0.12f;
        acceptButton.width = GameConfig.screenWidth * 0.30f;
        acceptButton.setFontSize(GameConfig.screenHeight * 0.07f);

        backButton.getTextObject().style = 2;
        acceptButton.getTextObject().style = 2;

    }

    @Override
    public final void onExited(Widget widget) {

        // Only the carousel is handled here. Its selectedIndex, 0 to 4, picks the cup, the preview
        // image, the lock state and the track list.
        if (widget == cupCarousel) {
            int carIndex = cupCarousel.selectedIndex;


            // Index 0 never locks. Indices 1 to 4 are gated by unlockOne to unlockFour, in
            // that order. A locked cup sets the overlay flags and clears Accept's flag.
            if (!achievements.unlockOne && carIndex == 1) {
                lockIcon.batched = true;
                lockedLabel.batched = true;

                acceptButton.batched = false;
            } else if (!achievements.unlockTwo && carIndex == 2) {
                lockIcon.batched = true;
                lockedLabel.batched = true;

                acceptButton.batched = false;
            } else if (!achievements.unlockThree && carIndex == 3) {
                lockIcon.batched = true;
                lockedLabel.batched = true;

                acceptButton.batched = false;
            } else if (!achievements.unlockFour && carIndex == 4) {
                lockIcon.batched = true;
                lockedLabel.batched = true;

                acceptButton.batched = false;
            } else {
                lockIcon.batched = false;
                lockedLabel.batched = false;

                acceptButton.batched = true;
            }

            // Entries come from onResume. The track labels below are rebuilt with the same
            // de-duplication as in onPause.
            cupPreview.bounds = cupImages[carIndex];
            Set tracks = new HashSet();
            cupLabel1.setText("");
            cupLabel2.setText("");
            cupLabel3.setText("");
            cupLabel4.setText("");
            cupLabel5.setText("");
            cupLabel6.setText("");

            tracks.add(cups[carIndex].tracks[0]);
            cupLabel1.setText(cups[carIndex].tracks[0].trackName);

            if (!tracks.contains(cups[carIndex].tracks[1])) {
                tracks.add(cups[carIndex].tracks[1]);
                cupLabel2.setText(cups[carIndex].tracks[1].trackName);
            }
            if (!tracks.contains(cups[carIndex].tracks[2])) {
                tracks.add(cups[carIndex].tracks[2]);
                cupLabel3.setText(cups[carIndex].tracks[2].trackName);
            }

            if (cups[carIndex].tracks.length > 3) {
                if (!tracks.contains(cups[carIndex].tracks[3])) {
                    tracks.add(cups[carIndex].tracks[3]);
                    cupLabel4.setText(cups[carIndex].tracks[3].trackName);
                }
            }

            if (cups[carIndex].tracks.length > 4) {
                if (!tracks.contains(cups[carIndex].tracks[4])) {
                    tracks.add(cups[carIndex].tracks[4]);
                    cupLabel5.setText(cups[carIndex].tracks[4].trackName);
                }
            }

            if (cups[carIndex].tracks.length > 5) {
                if (!tracks.contains(cups[carIndex].tracks[5])) {
                    tracks.add(cups[carIndex].tracks[5]);
                    cupLabel6.setText(cups[carIndex].tracks[5].trackName);
                }
            }


            // Medal images are refreshed only in career mode; in the other modes they keep
            // whatever was last assigned.
            if (careerMode) {
                medalSlot1.bounds = trophyNone;
                if (cups[carIndex].racesPlayed == 3) {
                    medalSlot1.bounds = trophyGold;
                }
                if (cups[carIndex].racesPlayed == 2) {
                    medalSlot1.bounds = trophySilver;
                }
                if (cups[carIndex].racesPlayed == 1) {
                    medalSlot1.bounds = trophyBronze;
                }

                medalSlot2.bounds = trophyNone;
                if (cups[carIndex].racesWon == 3) {
                    medalSlot2.bounds = trophyGold;
                }
                if (cups[carIndex].racesWon == 2) {
                    medalSlot2.bounds = trophySilver;
                }
                if (cups[carIndex].racesWon == 1) {
                    medalSlot2.bounds = trophyBronze;
                }

                medalSlot3.bounds = trophyNone;
                if (cups[carIndex].trophies == 3) {
                    medalSlot3.bounds = trophyGold;
                }
                if (cups[carIndex].trophies == 2) {
                    medalSlot3.bounds = trophySilver;
                }
                if (cups[carIndex].trophies == 1) {
                    medalSlot3.bounds = trophyBronze;
                }
            }
        }

    }

    @Override
    public final void onShow() {

    }

    @Override
    protected final void onCreate() {
        // create sprites layers
        rootLayer = new Stage(0);
        contentLayer = new Stage(0);

        TextureSprite rightTexture;
        TextureSprite leftTexture;
        TextureSprite btsTexture;

        // Only IOException is caught and rethrown wrapped. Other exceptions pass through, and in
        // both cases the carousel and stages are not built.
        try {
            // Get background sprite texture


            backgroundSprite.bounds = ResourceCache.getTexture("back.jpg");
            rightTexture = ResourceCache.getTexture("right.png");
            leftTexture = ResourceCache.getTexture("left.png");
            // Get frame sprite texture
            frameSprite.bounds = ResourceCache.getTexture("frame.jpg");
            trophyNone = ResourceCache.getTexture("trophynn.png");
            trophyGold = ResourceCache.getTexture("trophygd.png");
            trophySilver = ResourceCache.getTexture("trophysl.png");
            trophyBronze = ResourceCache.getTexture("trophybr.png");
            btsTexture = ResourceCache.getTexture("bts.png");

        } catch (IOException ex) {
            // Handle error
            ex.printStackTrace();
            throw new EnceladusRuntimeException(ex);
        }


        // Five options, matching cupImageNames and the five cups read below. This screen is
        // registered as its listener, and onExited checks for the carousel.
        cupCarousel = new OptionSelector(5);
        cupCarousel.addListener(this);
        cupCarousel.setLeftLabel(leftTexture);
        cupCarousel.setRightLabel(rightTexture);
        cupCarousel.itemWidth = GameConfig.screenWidth * 0.1f;
        cupCarousel.setStyle(Color2.WHITE);

        for (int i = 0; i < 5; i++) {
            cupCarousel.setLabelWithDefault(i, cups[i].name, i + "");
        }


        cupLabel1.setText("");
        cupLabel2.setText("");
        cupLabel3.setText("");
        cupLabel4.setText("");
        cupLabel5.setText("");
        cupLabel6.setText("");


        cupCarousel.spacing = GameConfig.screenWidth * 0.06f;

        // Add background to sprites layer


        rootLayer.addWidget(backgroundSprite);

        // Add widgets to widget container
        contentLayer.addWidget(frameSprite);
        contentLayer.addWidget(controlPanel);
        contentLayer.addWidget(titleLabel);
        contentLayer.addWidget(statusLabel);
        contentLayer.addWidget(cupPreview);
        contentLayer.addWidget(lockIcon);
        contentLayer.addWidget(lockedLabel);
        contentLayer.addWidget(cupCarousel);
        contentLayer.addWidget(cupLabel1);
        contentLayer.addWidget(cupLabel2);
        contentLayer.addWidget(cupLabel3);
        contentLayer.addWidget(cupLabel4);
        contentLayer.addWidget(cupLabel5);
        contentLayer.addWidget(cupLabel6);
        contentLayer.addWidget(backButton);
        contentLayer.addWidget(acceptButton);

        contentLayer.addWidget(medalSlot1);
        contentLayer.addWidget(medalSlot2);
        contentLayer.addWidget(medalSlot3);
        contentLayer.addWidget(currentDifficultyLabel);

        contentLayer.addWidget(easyLabel);
        contentLayer.addWidget(normalLabel);
        contentLayer.addWidget(hardLabel);

        // Set texture for buttons
        backButton.click(btsTexture);
        acceptButton.click(btsTexture);

        // Add this screen as listener
        backButton.addListener(this);
        // Both buttons report to this screen, and onEntered compares the widget to tell Back from
        // Accept.
        acceptButton.addListener(this);

        // Add both sprites and widgets layers to the screen
        addListener(0, rootLayer);
        addListener(1, contentLayer);

        update();
        markDirty();
    }

    @Override
    public final void onResume() {
        statusLabel.setText(settings.label);

        // Buffers are passed in the order up, focus, down, disabled.
        backButton.setBuffers(uvsUp, uvsFocus, uvsDown, uvsDisabled);
        acceptButton.setBuffers(uvsUp, uvsFocus, uvsDown, uvsDisabled);

        // Failures are swallowed. The first texture that fails keeps its old value, and every
        // later assignment in this block is skipped; for example, a missing cpanel.png leaves
        // cupImages as before, which is null on the first resume.
        try {
            backgroundSprite.bounds = ResourceCache.getTexture("back.jpg");
            // Get frame sprite texture
            frameSprite.bounds = ResourceCache.getTexture("frame.jpg");
            // Get control panel sprite texture
            controlPanel.bounds = ResourceCache.getTexture("cpanel.png");

            for (int i = 0; i < 5; i++) {
                cupImages[i] = ResourceCache.getTexture(cupImageNames[i]);
            }
        } catch (Exception ex) {
            // ignored
        }
        markDirty();
    }

    @Override
    public final void onDestroy() {
        // Each cup image is removed by its textureName, so every cupImages entry must be non-null.
        // That holds only after a resume that loaded all five.
        backButton.release();
        acceptButton.release();

        for (int i = 0; i < 5; i++) {
            ResourceCache.removeTexture(cupImages[i].textureName);
        }
    }
}
