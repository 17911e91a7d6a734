package net.po.pequenosvelozesttr.race;

import android.util.Log;
import java.io.IOException;
import java.util.HashMap;

import net.po.enceladus.exceptions.EnceladusRuntimeException;
import net.po.enceladus.c.choice.ChoiceWidget;
import net.po.enceladus.c.choice.Quad;
import net.po.enceladus.c.choice.Stage;
import net.po.enceladus.c.choice.TextLabel;
import net.po.enceladus.c.choice.WidgetListener;
import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.core.Screen;
import net.po.enceladus.core.callback.SoundControl;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.render2.ListenerRegistry;
import net.po.enceladus.render2.SpriteAnimator;
import net.po.enceladus.scene.Camera;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.GroupNode;
import net.po.enceladus.scene.MeshNode;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.ParticleEmitter;
import net.po.enceladus.scene.ParticleNode;
import net.po.enceladus.scene.RenderGroup;
import net.po.enceladus.scene.SceneNode;
import net.po.enceladus.scene.TextNode;
import net.po.enceladus.scene.Ticker;
import net.po.pequenosvelozesttr.model.Particle;
import net.po.pequenosvelozesttr.model.tracks.PlayerSave;

/**
 * Race screen that builds a 3D scene stage and a 2D UI stage, and receives the callbacks of its
 * own dialogs through WidgetListener.
 */
public final class RaceScreen extends Screen implements WidgetListener,
        SoundControl
{
    /**
     * Static, so a single instance is shared by every RaceScreen.
     */
    protected static PlayerSave packetCodec = new PlayerSave();
    /**
     * Public statics: these flags are shared across instances and can be set from outside this
     * screen.
     */
    public static boolean isPaused = false;
    public static boolean isPaused2 = false;
    public static String playerName;

    // ui widgets
    private GroupNode hud;
    private GroupNode hudPanelB;
    private ChoiceWidget backdropA;
    private ChoiceWidget uploadDialog;
    private TextLabel buttonResume;
    private TextLabel buttonMenu;
    private TextLabel buttonYes;
    private TextLabel bottomDisplay;
    private ChoiceWidget backdropC;
    private TextLabel buttonConfirm;

    private boolean initialized;

    // 1st - sixth
    private TextureSprite placeFirstTexture;
    private TextureSprite placeSecondTexture;
    private TextureSprite placeThirdTexture;
    private TextureSprite placeFourthTexture;
    private TextureSprite placeFifthTexture;
    private TextureSprite placeSixthTexture;

    private TextureSprite greenLightTexture;
    private TextureSprite gameTimer;
    // end banner
    private TextureSprite finishBanner;
    private TextureSprite getReadyBannerTexture;

    // effects
    private TextureSprite smokeTexture;
    private TextureSprite dirtTexture;
    private TextureSprite blastTexture;
    private TextureSprite mineBlastTexture;
    private TextureSprite explosionTexture;
    private Particle effectSet;
    private ParticleEmitter effectRenderer;

    private Stage allocator = null;
    private Camera cameraRig;

    /**
     * Seven label nodes. glowEffect1 lists indexes 0 to 6 one by one, so changing this length
     * means changing that list too.
     */
    private Node[] labelSprites = { new Node(), new Node(), new Node(),
            new Node(), new Node(), new Node(), new Node() };

    private Ticker hudLeftBar;
    private Ticker bestLapDisplay;
    private ParticleNode cameraPanel;
    private Node accelIndicator;
    // left button
    private Node boardA;
    // right button
    private Node boardB;
    // wheel controls
    private Node buttonSteer;
    private Node buttonNitro;
    private Node buttonItem;
    // brake control
    private Node brakeButton;
    private Node buttonHorn;
    private TextNode pageLeftBtn;
    private TextNode cupStandingsLabel;
    private TextNode centerBtn;
    private TextNode carLabel1;
    private TextNode boostText;
    private TextNode ammoText;
    private TextNode carLabel4;
    private TextNode carLabel5;
    private TextNode carLabel6;
    private TextNode bandA1;
    private TextNode bandA2;
    private TextNode bandA3;
    private TextNode bandA4;
    private TextNode bandA5;
    private TextNode bandA6;
    private Ticker bandB1;
    private Ticker bandB2;
    private Ticker bandB3;
    private Ticker bandB4;
    private Ticker bandB5;
    private Ticker bandB6;
    private ParticleNode bandC1;
    private ParticleNode bandC2;
    private ParticleNode bandC3;
    private ParticleNode bandC4;
    private ParticleNode bandC5;
    private ParticleNode bandC6;
    private SpriteAnimator glowEffect1;
    private SpriteAnimator glowEffect2;
    private SpriteAnimator glowEffect3;
    private Quad finishLabel;
    private TextNode finishOverlay;
    private Node countdown1;
    private Node countdown2;
    private Node bottomBar;
    private Node bandLayerA;
    private Node bandLayerB;
    private Node bandLayerC;
    private Node bandLayerD;
    private Node bandLayerE;
    private Node countdownGo;
    private Node arrowSprite;
    private TextNode hudSpeedIcon;
    private TextNode hudLapIcon;
    private TextNode hudPositionIcon;
    private TextNode hudTimeIcon;
    private TextNode closeButton;
    private SceneNode[] checkpointMarkers;
    private ListenerRegistry batchA;
    private ListenerRegistry batchB;
    private ListenerRegistry batchC;
    private ListenerRegistry batchD;
    private ListenerRegistry batchE;
    private ListenerRegistry batchF;
    private ListenerRegistry barrierRegistry;
    private ListenerRegistry batchH;
    private ListenerRegistry batchI;
    private ListenerRegistry batchJ;
    private HashMap meshRegistry;
    private SceneNode cameraNode;

    // lights
    private float[] ambientColor;

    private float[] diffuseColor;

    private float[] pathZs;

    /**
     * Builds both stages, loads every texture and the skybox, and creates the dialogs. initialized
     * is set only if all of that completes.
     */
    @Override
    public final void onCreate()
    {
        int i = 0;

        // CREATE 2 STAGES, 1 FOR THE GAMESCENE (STAGE - MAIN) AND 1 FOR UI STUFF
        // (2D LAYER)
        Stage stage = new Stage(0);
        // This is the 3D stage. The UI stage above it is created with mode 0.
        allocator = new Stage(Stage.mode);

        allocator.left = -7.0F;
        allocator.right = 7.0F;
        // Keeps world units square: the half-width is 7 and the half-height follows the aspect
        // ratio. For example, 800x480 gives 7 * 480 / 800 = 4.2. Multiplying before dividing keeps
        // the division in float even if the sizes are integers.
        float verticalExtent = 7.0F * GameConfig.screenHeight
                / GameConfig.screenWidth;
        allocator.bottom = -verticalExtent;
        allocator.top = verticalExtent;

        // "sector" is flagged loaded here, outside the try. "shmap", "spawn", "waypt" and "cam"
        // are never flagged in this method.
        barrierRegistry.loaded = true;

        // store objects in a map so they can be found by name
        meshRegistry.put("track", batchB);
        meshRegistry.put("turbo", batchC);
        meshRegistry.put("shmap", batchA);
        meshRegistry.put("wall", batchD);
        meshRegistry.put("sall", batchF);
        meshRegistry.put("vall", batchE);
        meshRegistry.put("sector", barrierRegistry);
        meshRegistry.put("spawn", batchH);
        meshRegistry.put("waypt", batchI);
        meshRegistry.put("cam", batchJ);

        // load resources
        TextureSprite bts;
        try
        {
            // The array must already have at least one slot.
            checkpointMarkers[0] = new SceneNode();

            setSunLight(ambientColor, diffuseColor, pathZs);
            // The returned node replaces cameraNode, so the calls below act on the loaded skybox,
            // not on the old reference.
            cameraNode = ResourceCache.loadObject(cameraNode,
                    "skybox.jet", null, 400.0F);

            cameraNode.markDirty();
            cameraNode.resetPitch();
            cameraNode.setBlocked(false);
            cameraNode.setPosition(0.0F, -15.0F, 0.0F);
            batchB.loaded = true;
            batchC.loaded = true;
            batchD.loaded = true;
            batchF.loaded = true;
            batchE.loaded = true;

            // All seven labels share the same life.png texture.
            for (i = 0; i < labelSprites.length; i++)
            {
                labelSprites[i].bounds = ResourceCache.getTexture("life.png");
            }
            clearColor = Color2.BLACK;
            greenLightTexture = ResourceCache.getTexture("green.png");
            gameTimer = ResourceCache.getTexture("red.png");
            finishBanner = ResourceCache.getTexture("finish.png");
            getReadyBannerTexture = ResourceCache.getTexture("getready.png");
            placeFirstTexture = ResourceCache.getTexture("first.png");
            placeSecondTexture = ResourceCache.getTexture("second.png");
            placeThirdTexture = ResourceCache.getTexture("third.png");
            placeFourthTexture = ResourceCache.getTexture("fourth.png");
            placeFifthTexture = ResourceCache.getTexture("fifth.png");
            placeSixthTexture = ResourceCache.getTexture("sixth.png");

            // (ui "skin")
            bandLayerC.bounds = ResourceCache.getTexture("panel.png");
            bandLayerD.bounds = ResourceCache.getTexture("panel.png");
            bandLayerE.bounds = ResourceCache.getTexture("panel.png");
            bandLayerB.bounds = ResourceCache.getTexture("panel.png");
            bandLayerA.bounds = ResourceCache.getTexture("panel.png");

            boardA.bounds = ResourceCache.getTexture("leftbt.png");
            boardB.bounds = ResourceCache.getTexture("rightbt.png");
            buttonHorn.bounds = ResourceCache.getTexture("turbo_bt.png");
            brakeButton.bounds = ResourceCache.getTexture("brake_bt.png");
            buttonNitro.bounds = ResourceCache.getTexture("shot_bt.png");
            buttonItem.bounds = ResourceCache.getTexture("mine_bt.png");
            buttonSteer.bounds = ResourceCache.getTexture("wheel.png");
            bts = ResourceCache.getTexture("bts.png");

            blastTexture = ResourceCache.getTexture("blast.jpg");

            // bomb (mine)
            mineBlastTexture = ResourceCache.getTexture("mineBlast.jpg");

            // effect sprites
            smokeTexture = ResourceCache.getTexture("smoke.jpg");
            dirtTexture = ResourceCache.getTexture("dirt.png");
            explosionTexture = ResourceCache.getTexture("explosion.png");
        }
        catch (IOException e)
        {
            Log.e("Ex", "Falha carregando... " + e);
            throw new EnceladusRuntimeException("Resource not found: "
                    + e.getMessage());
        }

        // create exit, upload, and calibration dialogs
        backdropA = new ChoiceWidget(
                "Are you sure\n you want to exit?\n" + "(Tap back again to exit)");
        // The exit dialog's No option is used as resume and its Yes option as menu.
        buttonResume = backdropA.getNoOption();
        buttonMenu = backdropA.getYesOption();
        backdropA.addListener(this);

        // 9% of screen height. For example, 480 gives 43.2.
        buttonResume.setFontSize(GameConfig.screenHeight * 0.09F);
        buttonMenu.setFontSize(GameConfig.screenHeight * 0.09F);
        // buttonMenu is sized from buttonResume's height before that height is shrunk, so both end
        // at 0.8 of the original. Swapping these two lines would leave buttonMenu at 0.64.
        buttonMenu.height = buttonResume.height * 0.8F;
        buttonResume.height = buttonResume.height * 0.8F;

        uploadDialog = new ChoiceWidget("Do you want to\n"
                + "upload your ghost?");
        // buttonYes holds the upload dialog's No option, and bottomDisplay holds its Yes option.
        buttonYes = uploadDialog.getNoOption();
        bottomDisplay = uploadDialog.getYesOption();
        uploadDialog.addListener(this);

        buttonYes.click(bts);
        bottomDisplay.click(bts);
        buttonYes.setFontSize(GameConfig.screenHeight * 0.09F);
        bottomDisplay.setFontSize(GameConfig.screenHeight * 0.09F);

        backdropC = new ChoiceWidget(
                "The Sensor needs Calibration.\n"
                        + "Hold the device horizontally\n"
                        + "and press OK. \n(click the wheel later to calibrate again)\n");

        // Only the No option is used, relabeled as OK.
        buttonConfirm = backdropC.getNoOption();
        buttonConfirm.setText("OK");

        backdropC.choose();
        backdropC.addListener(this);

        // create particle systems
        effectSet = new Particle(smokeTexture, explosionTexture, dirtTexture,
                mineBlastTexture, blastTexture, 0.0F, 0.0F, 0.0F);

        effectRenderer = new ParticleEmitter(effectSet);

        // register sprites on main stage (2D)
        stage.enableOrtho();

        // make groups for the "stage" scene (2D)
        GroupNode buttonGroup = new GroupNode(new Node[] { countdown1,
                countdown2, bottomBar, boardB, boardA, buttonHorn, brakeButton,
                buttonNitro, buttonItem, buttonSteer, countdownGo,
                accelIndicator });

        // bandLayerA, B and C belong to both groups. bandLayerD is only in hudPanelB, and
        // bandLayerE is only in hud.
        hudPanelB = new GroupNode(new Node[] { bandLayerD, bandLayerA,
                bandLayerB, bandLayerC });
        hudPanelB.hasVertexData = true;
        hud = new GroupNode(new Node[] { bandLayerA, bandLayerB, bandLayerC,
                bandLayerE });
        hud.hasVertexData = true;

        // add sprites to stage
        stage.addWidget(hudPanelB);
        stage.addWidget(hud);
        stage.addWidget(buttonGroup);
        stage.addWidget(arrowSprite);

        MeshNode meshNode = new MeshNode(new TextNode[] { closeButton,
                hudSpeedIcon, pageLeftBtn, hudTimeIcon, hudLapIcon,
                hudPositionIcon, cupStandingsLabel, centerBtn, carLabel1,
                boostText, ammoText, carLabel4, carLabel5, carLabel6, bandA1,
                bandA2, bandA3, bandA4, bandA5, bandA6 });
        // Of the text nodes in the mesh, only these four icons are flagged as batched.
        hudSpeedIcon.batched = true;
        hudTimeIcon.batched = true;
        hudLapIcon.batched = true;
        hudPositionIcon.batched = true;

        stage.addWidget(meshNode);

        stage.addWidget(hudLeftBar);
        stage.addWidget(bestLapDisplay);
        for (i = 0; i < labelSprites.length; i++)
        {
            stage.addWidget(labelSprites[i]);
        }
        stage.addWidget(bandB1);
        stage.addWidget(bandB2);
        stage.addWidget(bandB3);
        stage.addWidget(bandB4);
        stage.addWidget(bandB5);
        stage.addWidget(bandB6);
        stage.addWidget(new RenderGroup(new ParticleNode[] { bandC1, bandC2,
                bandC3, bandC4, bandC5, bandC6, cameraPanel }));

        stage.addWidget(backdropA);
        stage.addWidget(uploadDialog);
        stage.addWidget(backdropC);
        stage.addWidget(finishLabel);
        stage.addWidget(finishOverlay);

        // multiple effects using multiple sprites

        glowEffect2.sprites = new Node[] { pageLeftBtn, carLabel1, boostText,
                ammoText, carLabel4, carLabel5, carLabel6, bandB1, bandB2,
                bandB3, bandB4, bandB5, bandB6 };
        glowEffect3.sprites = new Node[] { cupStandingsLabel, bandA1, bandA2,
                bandA3, bandA4, bandA5, bandA6, bandC1, bandC2, bandC3, bandC4,
                bandC5, bandC6 };
        glowEffect1.sprites = new Node[] { hudLeftBar, bestLapDisplay,
                cameraPanel, accelIndicator, bandLayerC, bandLayerD,
                bandLayerE, hudSpeedIcon, hudLapIcon, hudPositionIcon,
                hudTimeIcon, closeButton, bandLayerA, bandLayerB,
                labelSprites[0], labelSprites[1], labelSprites[2],
                labelSprites[3], labelSprites[4], labelSprites[5],
                labelSprites[6], boardB, boardA, buttonHorn, brakeButton,
                buttonNitro, buttonItem, buttonSteer };

        stage.enableOrtho();

        // make camera use wide angle
        cameraRig = allocator.getCamera();
        cameraRig.setWideAngle();
        allocator.enableLighting();
        allocator.disableOrtho();

        // add the scene nodes to the 3D stage
        allocator.addWidget(checkpointMarkers[0]);
        allocator.addWidget(cameraNode);

        // register listeners.
        addListener(0, allocator);
        addListener(1, stage);

        // Reached only when every load and build step above has succeeded.
        initialized = true;
    }

}
