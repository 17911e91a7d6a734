/*
 * Runs the car-class selection menu: a five-entry option selector, Class E to Class A at indices 0
 * to 4, chooses which row of carTextures fills the three car previews. Achievement flags decide
 * whether a lock overlay shows and the Accept button is enabled. onCreate builds the selector and
 * registers widgets on two stages, and onResume loads the per-class textures and shows the stored
 * class. onDispose and onPause write carClassSelector, so they need onCreate to have run first.
 * Accepting copies the choice into CarSelectScreen2's static fields before switching to "carMenu",
 * and onDestroy removes the car textures from ResourceCache.
 */
package net.po.pequenosvelozesttr.race;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.core.Screen;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.exceptions.EnceladusRuntimeException;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.Quad;
import net.po.enceladus.scene.TextNode;
import net.po.enceladus.c.choice.OptionSelector;
import net.po.enceladus.c.choice.Stage;
import net.po.enceladus.c.choice.TextLabel;
import net.po.enceladus.c.choice.Widget;
import net.po.enceladus.c.choice.WidgetListener;
import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.MainGame;
import net.po.pequenosvelozesttr.model.AchievementData;

/**
 * Implements WidgetListener so the selector and both buttons, which register this screen in
 * onCreate, report onEntered and onExited back here.
 */
public final class CarSelectScreen extends Screen implements WidgetListener { // car class selection menu
    /**
     * The four static arrays of 12 floats are built once per class load, shared by every instance,
     * and given to both buttons' setBuffers in onResume for the default, focused, pressed and
     * locked states.
     */
    private static float[] uvDefault;
    private static float[] uvPressed;
    private static float[] uvFocused;
    private static float[] uvLocked;

    static {
        final float uvWices[] = {0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.75f, 0.0f, 1.0f, 1.0f, 0.75f, 0.0f, 0.75f};

        uvLocked = new float[]{0.0f, 0.75f, 1.0f, 0.75f, 1.0f,
                0.5f, 0.0f, 0.75f, 1.0f, 0.5f, 0.0f, 0.5f};

        uvDefault = new float[]{0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.75f, 0.0f, 1.0f, 1.0f, 0.75f, 0.0f, 0.75f};
        uvFocused = new float[]{0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.75f, 0.0f, 1.0f, 1.0f, 0.75f, 0.0f, 0.75f};
        uvPressed = new float[]{0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.75f, 0.0f, 1.0f, 1.0f, 0.75f, 0.0f, 0.75f};
    }

    private GameSettings settings;
    private AchievementData ach;
    private Stage backgroundLayer;
    private Stage menuLayer;
    /**
     * The background texture is assigned in onCreate and assigned again on every onResume.
     */
    private Node backgroundSprite = new Node(null, 0, 0);
    private Node frameSprite;
    /**
     * The bounds of these three preview nodes are swapped to a row of carTextures whenever the
     * selector's index changes or the screen resumes.
     */
    private Node carSpriteLeft = new Node(null, 0, 0);
    private Node carSpriteCenter = new Node(null, 0, 0);
    private Node carSpriteRight = new Node(null, 0, 0);

    // left , current , right
    private TextureSprite[][] carTextures;

    /**
     * updateLockState toggles the overlay and its label together through their batched flags.
     */
    private Quad lockOverlay;
    private TextNode lockedLabel;
    private OptionSelector carClassSelector;

    /**
     * The starting text matches difficulty 0; onPause rewrites it from settings.difficulty.
     */
    private TextNode difficultyLabel = new TextNode("Current Diff: Easy", 0.0f, 0.0f, (byte) 0);

    private TextLabel backButton;    // back
    private TextLabel acceptButton; // next
    private TextNode carClassTitle;
    private TextNode valueLabel;
    private TextNode levelLabel;    // level label
    private Node controlPanel;

    public CarSelectScreen(SceneManager m) { // constructor, prepare arrays here

        super(m);

        // 5 rows, one per selector index 0 to 4, by 3 columns (left, center, right); the entries
        // are filled in onResume.
        carTextures = new TextureSprite[5][3];

        backButton = new TextLabel("Back", 200, 30);
        acceptButton = new TextLabel("Accept", 200, 30);
        carClassTitle = new TextNode("Car Class Selection", 0.0f, 0.0f, (byte) 0);
        lockOverlay = new Quad(1, 1);

        lockedLabel = new TextNode("LOCKED.\nPlay Career to unlock", 0.0f, 0.0f, (byte) 0);

        valueLabel = new TextNode("", 0.0f, 0.0f, (byte) 0);
        levelLabel = new TextNode("", 0.0f, 0.0f, (byte) 0);
        controlPanel = new Node();
        frameSprite = new Node();

        // The manager is cast to MainGame, so building this screen with any other SceneManager
        // throws ClassCastException.
        settings = ((MainGame) m).getSettings();

        ach = ((MainGame) m).getAchievements();

    }

    /**
     * Exactly one branch runs, so the overlay, the label and Accept always change together. Index
     * 0 (Class E) and any value outside 1 to 4 fall to the else branch and are never locked.
     * Example: carClass 3 with unlockThree false sets the overlay and label to true and Accept to
     * false.
     */
    private void updateLockState(int carClass) {

        // Class D =1 
        // Class C = 2
        // Class B = 3
        // Class A = 4
        if (!ach.unlockOne && carClass == 1) {
            lockOverlay.batched = true;
            lockedLabel.batched = true;
            acceptButton.batched = false;
        } else if (!ach.unlockTwo && carClass == 2) {
            lockOverlay.batched = true;
            lockedLabel.batched = true;
            acceptButton.batched = false;
        } else if (!ach.unlockThree && carClass == 3) {
            lockOverlay.batched = true;
            lockedLabel.batched = true;
            acceptButton.batched = false;
        } else if (!ach.unlockFour && carClass == 4) {
            lockOverlay.batched = true;
            lockedLabel.batched = true;
            acceptButton.batched = false;
        } else {
            lockOverlay.batched = false;
            lockedLabel.batched = false;
            acceptButton.batched = true;
        }

    }

    /**
     * Both the hardware back key and the Back button come here; it only requests the "menu" scene
     * and changes no selection state.
     */
    private void goBack() {
        game.setNextScene("menu");
    }

    @Override
    public void onPause() {

        // These cleared flags are set again straight away by updateLockState, so the final lock
        // state depends only on the stored class.
        lockOverlay.batched = false;
        lockedLabel.batched = false;

        // show or hide the lock for the stored class
        updateLockState(CarSelectScreen2.carClass);

        // Putting the selector on the stored class makes the menu reopen on the class that was
        // last accepted.
        carClassSelector.setSelectedIndex(CarSelectScreen2.carClass);

        // Figure out the current difficulty and reset text
        if (settings.difficulty == 0) {
            difficultyLabel.setText("Current Diff: Easy");
        }
        if (settings.difficulty == 1) {
            difficultyLabel.setText("Current Diff: Normal");
        }
        if (settings.difficulty == 2) {
            difficultyLabel.setText("Current Diff: Hard");
        }

        // The full layout pass in onDispose runs again at the end of every pause.
        onDispose();

    }

    @Override
    public void onKey(KeyEvent key) {
        // Any key other than back is ignored.
        if (key.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
    }

    @Override
    public void onTouch(MotionEvent e) {
    }

    @Override
    public void onEntered(Widget widget) {
        if (widget == backButton) {
            goBack();
        }
        // The selection is written into CarSelectScreen2's statics before the scene changes, so
        // the next scene reads them; career is cleared to null for this path.
        if (widget == acceptButton) {
            // put into menu info which class we currently want and the screen we are handling
            CarSelectScreen2.pendingScreen = "classMenu";
            CarSelectScreen2.carClass = carClassSelector.selectedIndex;
            CarSelectScreen2.career = null;
            game.setNextScene("carMenu");
        }
    }

    @Override
    public void onDispose() { // lays out every element
        // Set the background
        backgroundSprite.setSize(GameConfig.screenWidth, GameConfig.screenHeight);
        backgroundSprite.posX = 0;
        backgroundSprite.posY = 0;

        carClassTitle.setFontSize((GameConfig.screenHeight * 0.12f));
        carClassTitle.posX = GameConfig.screenWidth * 0.35f;
        // The title's posY equals its font size, for example 96 when screenHeight is 800.
        carClassTitle.posY = carClassTitle.getFontSize();
        carClassTitle.style = 2;

        controlPanel.setSize(GameConfig.screenWidth * 0.36f, GameConfig.screenHeight * 0.45f);
        controlPanel.posX = GameConfig.screenWidth * 0.7f;
        // The negative posY is exactly half the panel's 0.45 height.
        controlPanel.posY = -GameConfig.screenHeight * 0.225f;

        valueLabel.setFontSize(GameConfig.screenHeight * 0.08f);
        valueLabel.posX = GameConfig.screenWidth * 0.85f;
        valueLabel.posY = GameConfig.screenHeight * 0.1f;
        valueLabel.style = 2;

        levelLabel.setFontSize(GameConfig.screenHeight * 0.06f);
        levelLabel.posX = GameConfig.screenWidth * 0.5f;
        levelLabel.posY = GameConfig.screenHeight * 0.85f;
        levelLabel.style = 2;

        // carTopEdge works out to twice the title font size, 0.24 of the height: with height 800
        // it is 192, and selectorHeight is (800 - 192) / 8 = 76.
        float carTopEdge = carClassTitle.posY + carClassTitle.getFontSize();

        float selectorHeight = (GameConfig.screenHeight - carTopEdge) / 8;

        // Set car sprites
        carSpriteLeft.setSize(GameConfig.screenWidth * 0.2f, GameConfig.screenWidth * 0.2f);
        carSpriteLeft.posX = GameConfig.screenWidth * 0.10f;
        carSpriteLeft.posY = GameConfig.screenHeight * 0.35f;

        carSpriteCenter.setSize(GameConfig.screenWidth * 0.2f, GameConfig.screenWidth * 0.2f);
        carSpriteCenter.posX = GameConfig.screenWidth * 0.4f;
        carSpriteCenter.posY = GameConfig.screenHeight * 0.35f;

        carSpriteRight.setSize(GameConfig.screenWidth * 0.2f, GameConfig.screenWidth * 0.2f);
        carSpriteRight.posX = GameConfig.screenWidth * 0.7f;
        carSpriteRight.posY = GameConfig.screenHeight * 0.35f;

        // lock image covers the cars
        lockOverlay.setSize(GameConfig.screenWidth * 0.8f, GameConfig.screenWidth * 0.2f);
        lockOverlay.posX = GameConfig.screenWidth * 0.10f;
        lockOverlay.posY = GameConfig.screenHeight * 0.35f;
        lockOverlay.widthScale = 0.8f;
        lockOverlay.color = Color2.BLACK;

        lockedLabel.posX = GameConfig.screenWidth * 0.5f;
        lockedLabel.posY = GameConfig.screenHeight * 0.52f;
        lockedLabel.setFontSize(GameConfig.screenWidth * 0.04f);

        lockedLabel.style = 2;

        // This should display the frame for the selector
        frameSprite.posX = 0;
        // The frame starts 5% of the height above carTopEdge, and its height is chosen so that
        // posY + height equals screenHeight exactly.
        frameSprite.posY = carTopEdge - GameConfig.screenHeight * 0.05f;
        frameSprite.width = GameConfig.screenWidth;
        frameSprite.height = GameConfig.screenHeight - carTopEdge + GameConfig.screenHeight * 0.05f;

        // The actual selector image
        carClassSelector.posX = 0;
        carClassSelector.posY = carTopEdge;
        // The selector uses 90% of one of the eight rows below carTopEdge.
        carClassSelector.height = selectorHeight * 0.9f;
        carClassSelector.width = GameConfig.screenWidth;

        // tempF is 0.4/3 of the width, so posX = 1.5 × tempF + 0.55 × width = 0.75 × width, which
        // is 960 for a width of 1280. posY is 5.5 rows below carTopEdge: 192 + 5.5 × 76 = 610 in
        // the earlier example.
        float tempF = GameConfig.screenWidth * 0.4f / 3f;
        difficultyLabel.posX = tempF + (GameConfig.screenWidth * 0.55f) + tempF * 0.5f;
        difficultyLabel.posY = carTopEdge + selectorHeight * 5.5f;
        difficultyLabel.setFontSize(selectorHeight * 0.65f);
        difficultyLabel.style = 2;

        backButton.posX = GameConfig.screenWidth * 0.02f;
        // The top of each button sits at 85% of the height and it is 12% tall, so it ends at 97%.
        // Back spans 2% to 32% of the width and Accept spans 68% to 98%.
        backButton.posY = GameConfig.screenHeight - GameConfig.screenHeight * 0.15f;
        backButton.height = GameConfig.screenHeight * 0.12f;
        backButton.width = GameConfig.screenWidth * 0.3f;

        backButton.setFontSize(GameConfig.screenHeight * 0.07f);

        acceptButton.posX = GameConfig.screenWidth * 0.68f;
        acceptButton.posY = GameConfig.screenHeight - GameConfig.screenHeight * 0.15f;
        acceptButton.height = GameConfig.screenHeight * 0.12f;
        acceptButton.width = GameConfig.screenWidth * 0.3f;
        acceptButton.setFontSize(GameConfig.screenHeight * 0.07f);

        // The text style is set on each button's inner text object, not on the label widget.
        backButton.getTextObject().style = 2;
        acceptButton.getTextObject().style = 2;

    }

    @Override
    public void onExited(Widget widget) {
        // set the cars
        if (widget == carClassSelector) {

            int currentClass = carClassSelector.selectedIndex;

            // Class E = 0 
            // Class D =1 
            // Class C = 2
            // Class B = 3
            // Class A = 4
            // now if the classes are locked the lock screens should be called
            updateLockState(currentClass);

            // Update the shown images
            carSpriteLeft.bounds = carTextures[currentClass][0];
            carSpriteCenter.bounds = carTextures[currentClass][1];
            carSpriteRight.bounds = carTextures[currentClass][2];
        }

    }

    @Override
    public void onShow() {

    }

    @Override
    protected void onCreate() { // loading assets

        // CREATE LAYERS

        backgroundLayer = new Stage(0);
        // The stages are attached in onCreate with addListener at index 0 for the background and
        // index 1 for the menu.
        menuLayer = new Stage(0);

        TextureSprite next, prev, menuButtonTexture;

        try {
            // set the textures
            backgroundSprite.bounds = ResourceCache.getTexture("back.jpg");
            // left.png is passed to setLeftLabel and right.png to setRightLabel below.
            prev = ResourceCache.getTexture("right.png");
            next = ResourceCache.getTexture("left.png");
            frameSprite.bounds = ResourceCache.getTexture("frame.jpg");

            // texture for the back and accept buttons
            menuButtonTexture = ResourceCache.getTexture("bts.png");

        } catch (IOException ex) {
            ex.printStackTrace();
            // A missing asset is rethrown as an unchecked EnceladusRuntimeException, so onCreate
            // stops before the selector is built.
            throw new EnceladusRuntimeException(ex);
        }

        // Create the option selector
        carClassSelector = new OptionSelector(5);
        carClassSelector.addListener(this);
        carClassSelector.setLeftLabel(next);
        carClassSelector.setRightLabel(prev);
        carClassSelector.itemWidth = GameConfig.screenWidth * 0.1f;
        carClassSelector.setStyle(Color2.WHITE);
        // Each entry's default string is its own index, "0" to "4".
        carClassSelector.setLabelWithDefault(0, "Class E", "0");
        carClassSelector.setLabelWithDefault(1, "Class D", "1");
        carClassSelector.setLabelWithDefault(2, "Class C", "2");
        carClassSelector.setLabelWithDefault(3, "Class B", "3");
        carClassSelector.setLabelWithDefault(4, "Class A", "4");
        carClassSelector.spacing = GameConfig.screenWidth * 0.06f;
        // add the background
        backgroundLayer.addWidget(backgroundSprite);

        // add the menu frame
        menuLayer.addWidget(frameSprite);

        // add the control panel
        menuLayer.addWidget(controlPanel);

        menuLayer.addWidget(carClassTitle);
        menuLayer.addWidget(valueLabel);
        menuLayer.addWidget(carClassSelector);
        menuLayer.addWidget(backButton);
        menuLayer.addWidget(acceptButton);

        menuLayer.addWidget(carSpriteLeft);
        menuLayer.addWidget(carSpriteCenter);
        menuLayer.addWidget(carSpriteRight);
        menuLayer.addWidget(difficultyLabel);
        menuLayer.addWidget(lockOverlay);
        menuLayer.addWidget(lockedLabel);

        // finalize buttons
        backButton.click(menuButtonTexture);
        acceptButton.click(menuButtonTexture);

        backButton.addListener(this);
        acceptButton.addListener(this);

        // make sure to set this when the menu is loaded
        this.addListener(0, backgroundLayer);
        this.addListener(1, menuLayer);

        update();

        markDirty();
    }

    @Override
    public void onResume() {

        // valueLabel shows settings.label as it stands at each resume, and the level text is
        // always "Lvl 0".
        valueLabel.setText(settings.label);

        levelLabel.setText("Lvl " + 0);

        backButton.setBuffers(uvDefault, uvFocused, uvPressed, uvLocked);
        acceptButton.setBuffers(uvDefault, uvFocused, uvPressed, uvLocked);

        try {
            backgroundSprite.bounds = ResourceCache.getTexture("back.jpg");
            frameSprite.bounds = ResourceCache.getTexture("frame.jpg");
            controlPanel.bounds = ResourceCache.getTexture("cpanel.png");

            // init array
            for (int i = 0; i < 3; i++) {
                carTextures[0][i] = ResourceCache.getTexture("na.jpg");
                carTextures[1][i] = ResourceCache.getTexture("na.jpg");
                carTextures[2][i] = ResourceCache.getTexture("na.jpg");
            }

            // the middle slot of the first class stays empty
            carTextures[0][0] = ResourceCache.getTexture(GameSettings.presetG[0].imageFile);
            carTextures[0][1] = null;
            carTextures[0][2] = ResourceCache.getTexture(GameSettings.presetG[1].imageFile);

            // Preset indices map straight to columns, so any preset array with more than 3 entries
            // would throw ArrayIndexOutOfBoundsException here.
            for (int i = 0; i < GameSettings.presetF.length; i++) {
                carTextures[1][i] = ResourceCache.getTexture(GameSettings.presetF[i].imageFile);
            }

            for (int i = 0; i < GameSettings.presetE.length; i++) {
                carTextures[2][i] = ResourceCache.getTexture(GameSettings.presetE[i].imageFile);
            }

            for (int i = 0; i < GameSettings.presetD.length; i++) {
                carTextures[3][i] = ResourceCache.getTexture(GameSettings.presetD[i].imageFile);
            }

            for (int i = 0; i < GameSettings.presetC.length; i++) {
                carTextures[4][i] = ResourceCache.getTexture(GameSettings.presetC[i].imageFile);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw new EnceladusRuntimeException(e);
        }

        // CarSelectScreen2.carClass indexes the rows directly and must be within 0 to 4.
        carSpriteLeft.bounds = carTextures[CarSelectScreen2.carClass][0];
        carSpriteCenter.bounds = carTextures[CarSelectScreen2.carClass][1];
        carSpriteRight.bounds = carTextures[CarSelectScreen2.carClass][2];

        // markDirty runs after the preview bounds are set, marking the screen dirty again.
        markDirty();
    }

    @Override
    public void onDestroy() {
        // The loops remove each car texture by its textureName, with bounds taken from the same
        // preset lengths that onResume used to fill the rows.
        backButton.release();
        acceptButton.release();

        // car loops
        for (int i = 0; i < GameSettings.presetG.length; i++) {
            // This check skips row 0's null center entry, which has no texture to remove.
            if (carTextures[0][i] != null) {
                ResourceCache.removeTexture(carTextures[0][i].textureName);
            }
        }

        for (int i = 0; i < GameSettings.presetF.length; i++) {
            ResourceCache.removeTexture(carTextures[1][i].textureName);
        }

        for (int i = 0; i < GameSettings.presetE.length; i++) {
            ResourceCache.removeTexture(carTextures[2][i].textureName);
        }

        for (int i = 0; i < GameSettings.presetD.length; i++) {
            ResourceCache.removeTexture(carTextures[3][i].textureName);
        }

        for (int i = 0; i < GameSettings.presetC.length; i++) {
            ResourceCache.removeTexture(carTextures[4][i].textureName);
        }

    }
}
