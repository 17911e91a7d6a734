package net.po.pequenosvelozesttr.race;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.Spinner;
import net.po.enceladus.core.SceneManager;
import net.po.pequenosvelozesttr.model.tracks.PlayerSave;
import net.po.pequenosvelozesttr.model.RaceData;
import net.po.pequenosvelozesttr.GameSettings;

/**
 * Race screen that owns the HUD and standings nodes, per-car arrays sized for six cars, touch
 * steering and the end-of-race bonus calculation.
 */
public final class RaceScreen
extends net.po.enceladus.core.Screen
implements net.po.enceladus.c.choice.WidgetListener,
           net.po.enceladus.core.callback.SoundControl {

    /**
     * These statics are shared by every RaceScreen instance and keep their values across races
     * until reset. saveRecord is created once, when the class loads.
     */
    public static net.po.pequenosvelozesttr.model.tracks.Track lapRecord;
    public static boolean isPaused;
    public static String playerName;
    public static boolean isPaused2;
    protected static PlayerSave saveRecord = new PlayerSave();
    public static boolean cupMode = false;
    public static boolean campaignMode = false;
    public static int countdownTimer = 0;

    private net.po.enceladus.scene.GroupNode hud;
    private Spinner bestLapDisplay;
    private Spinner hudLeftBar;
    private net.po.enceladus.scene.ParticleNode cameraPanel;
    private Node boardA;
    private Node boardB;
    private Node boardC;
    private Node buttonSteer;
    private Node buttonNitro;
    private Node buttonItem;
    private Node brakeButton;
    private Node buttonHorn;
    private net.po.enceladus.scene.TextNode pageLeftBtn;
    private net.po.enceladus.scene.TextNode cupStandingsLabel;
    private net.po.enceladus.scene.TextNode centerBtn;
    private net.po.enceladus.scene.TextNode carLabel1;
    private net.po.enceladus.scene.TextNode boostText;
    private net.po.enceladus.scene.TextNode ammoText;
    private net.po.enceladus.scene.TextNode carLabel4;
    private net.po.enceladus.scene.TextNode carLabel5;
    private net.po.enceladus.scene.TextNode carLabel6;
    private net.po.enceladus.scene.TextNode bandA1;
    private net.po.enceladus.scene.TextNode bandA2;
    private net.po.enceladus.scene.TextNode bandA3;
    private net.po.enceladus.scene.TextNode bandA4;
    private net.po.enceladus.scene.TextNode bandA5;
    private net.po.enceladus.scene.TextNode bandA6;
    private Spinner bandB1;
    private Spinner bandB2;
    private Spinner bandB3;
    private Spinner bandB4;
    private Spinner bandB5;
    private Spinner bandB6;
    private net.po.enceladus.scene.ParticleNode bandC1;
    private net.po.enceladus.scene.ParticleNode bandC2;
    private net.po.enceladus.scene.ParticleNode bandC3;
    private net.po.enceladus.scene.ParticleNode bandC4;
    private net.po.enceladus.scene.ParticleNode bandC5;
    private net.po.enceladus.scene.ParticleNode bandC6;
    private net.po.enceladus.render2.SpriteAnimator glowEffect1;
    private net.po.enceladus.render2.SpriteAnimator glowEffect2;
    private net.po.enceladus.render2.SpriteAnimator glowEffect3;
    private net.po.enceladus.c.choice.Quad finishLabel;
    private net.po.enceladus.scene.TextNode finishOverlay;
    private int idleTicks;
    private Node finishHorizon;
    private Node countdownSeparator;
    private Node bottomBar;
    private Node bandLayerA;
    private Node bandLayerB;
    private Node bandLayerC;
    private Node bandLayerD;
    private Node bandLayerE;
    private Node countdownGo;
    private Node arrowSprite;
    private ArrayList messages;
    private net.po.enceladus.scene.TextNode hudSpeedIcon;
    private net.po.enceladus.scene.TextNode hudLapIcon;
    private net.po.enceladus.scene.TextNode hudPositionIcon;
    private net.po.enceladus.scene.TextNode hudTimeIcon;
    private net.po.enceladus.scene.TextNode closeButton;
    private int messageTimer;
    private net.po.pequenosvelozesttr.model.Car[] cars;
    private net.po.pequenosvelozesttr.model.Car[] aiCars;
    private long[] lapTimes;
    private float frameDuration;
    private long[][] lapTimeTable;
    private int barrierCount;
    private net.po.enceladus.scene.SceneNode[] checkpointMarkers;
    private boolean hasNitroPickup;
    private boolean hasItemPickup;
    private boolean cupShown;
    private boolean finishedFlag;
    private boolean isFinalLap;
    private int boostTimer;
    private int bestScore;
    private int finishCount;
    private long raceStartTime;
    private net.po.enceladus.render2.ListenerRegistry batchA;
    private net.po.enceladus.render2.ListenerRegistry batchB;
    private net.po.enceladus.render2.ListenerRegistry batchC;
    private net.po.enceladus.render2.ListenerRegistry batchD;
    private net.po.enceladus.render2.ListenerRegistry batchE;
    private net.po.enceladus.render2.ListenerRegistry batchF;
    private net.po.enceladus.render2.ListenerRegistry barrierRegistry;
    private net.po.enceladus.render2.ListenerRegistry batchH;
    private net.po.enceladus.render2.ListenerRegistry batchI;
    private net.po.enceladus.render2.ListenerRegistry batchJ;
    private HashMap meshRegistry;
    private net.po.enceladus.scene.SceneNode[] anchorPoints;
    private net.po.enceladus.scene.SceneNode cameraNode;
    private net.po.enceladus.render.TextureSprite[] carModels;
    private ArrayList dynamicList;
    private int lastTrackIndex;
    private int lastSectorIndex;
    private int lastWaypointIndex;
    private int brakePointerId;
    private int downAnimId;
    private int lastTurboIndex;
    private int lastWallIndex;
    private int scrollPos;
    private int scrollTarget;
    private float touchHeading;
    private int centerX;
    private int centerY;
    private boolean isPositionMode;
    private int maxRacers;
    private int endCountdown;
    private long fastestLapTime;
    private long elapsedTime2;
    private long firstFrameTime;
    private long bestLapTime2;
    private boolean isFinished;
    private net.po.enceladus.core.sound.SoundInstance[] bufferArray;
    private float smoothX;
    private float smoothY;
    private float brakeInput;
    private boolean hasFocus;
    private boolean isCameraLocked;
    private float[] ambientColor;
    private float[] diffuseColor;
    private float[] pathZs;
    private boolean canSave;
    private byte cameraMode;
    private int cameraIndex;
    private boolean hasLabels;
    private net.po.pequenosvelozesttr.model.AiRacer[][] aiRacerGrid;
    private net.po.pequenosvelozesttr.model.Mine[][] mineGrid;
    private net.po.pequenosvelozesttr.model.AiRacer aiRacerSlotA;
    private net.po.pequenosvelozesttr.model.AiRacer aiRacerSlotB;
    private net.po.pequenosvelozesttr.model.AiRacer aiRacerSlotC;
    private net.po.pequenosvelozesttr.model.Mine mineSlotA;
    private net.po.pequenosvelozesttr.model.Mine mineSlotB;
    private net.po.enceladus.scene.QuadNode[] particleEmitters;
    private float[] projectionMatrix;
    private float[] gravityReading;
    private float[] modelMatrix;
    private float[] clearColor2;
    private float[] magneticReading;
    private float[] accelReading;
    private GameSettings settings;
    private net.po.pequenosvelozesttr.BaseSerializable inputController;

    public RaceScreen(SceneManager sceneManager) {
        super(sceneManager);
        float[] initialColor = {0.0F, 0.0F, 0.0F, 0.0F};
        bestLapDisplay = new Spinner();
        hudLeftBar = new Spinner();
        cameraPanel = new net.po.enceladus.scene.ParticleNode();
        boardA = new Node();
        boardB = new Node();
        boardC = new Node();
        buttonSteer = new Node();
        buttonNitro = new Node();
        buttonItem = new Node();
        brakeButton = new Node();
        buttonHorn = new Node();
        pageLeftBtn = new net.po.enceladus.scene.TextNode("Race Standings", 0.0F, 0.0F, (byte) 0);
        cupStandingsLabel = new net.po.enceladus.scene.TextNode("Cup Standings", 0.0F, 0.0F, (byte) 0);
        centerBtn = new net.po.enceladus.scene.TextNode("Touch Screen to Continue", 0.0F, 0.0F, (byte) 0);
        carLabel1 = new net.po.enceladus.scene.TextNode("P1", 0.0F, 0.0F, (byte) 0);
        boostText = new net.po.enceladus.scene.TextNode("P2", 0.0F, 0.0F, (byte) 0);
        ammoText = new net.po.enceladus.scene.TextNode("P3", 0.0F, 0.0F, (byte) 0);
        carLabel4 = new net.po.enceladus.scene.TextNode("P4", 0.0F, 0.0F, (byte) 0);
        carLabel5 = new net.po.enceladus.scene.TextNode("P5", 0.0F, 0.0F, (byte) 0);
        carLabel6 = new net.po.enceladus.scene.TextNode("P6", 0.0F, 0.0F, (byte) 0);
        bandA1 = new net.po.enceladus.scene.TextNode("P1", 0.0F, 0.0F, (byte) 0);
        bandA2 = new net.po.enceladus.scene.TextNode("P2", 0.0F, 0.0F, (byte) 0);
        bandA3 = new net.po.enceladus.scene.TextNode("P3", 0.0F, 0.0F, (byte) 0);
        bandA4 = new net.po.enceladus.scene.TextNode("P4", 0.0F, 0.0F, (byte) 0);
        bandA5 = new net.po.enceladus.scene.TextNode("P5", 0.0F, 0.0F, (byte) 0);
        bandA6 = new net.po.enceladus.scene.TextNode("P6", 0.0F, 0.0F, (byte) 0);
        bandB1 = new Spinner();
        bandB2 = new Spinner();
        bandB3 = new Spinner();
        bandB4 = new Spinner();
        bandB5 = new Spinner();
        bandB6 = new Spinner();
        bandC1 = new net.po.enceladus.scene.ParticleNode();
        bandC2 = new net.po.enceladus.scene.ParticleNode();
        bandC3 = new net.po.enceladus.scene.ParticleNode();
        bandC4 = new net.po.enceladus.scene.ParticleNode();
        bandC5 = new net.po.enceladus.scene.ParticleNode();
        bandC6 = new net.po.enceladus.scene.ParticleNode();
        glowEffect1 = new net.po.enceladus.render2.SpriteAnimator();
        glowEffect2 = new net.po.enceladus.render2.SpriteAnimator();
        glowEffect3 = new net.po.enceladus.render2.SpriteAnimator();
        finishLabel = new net.po.enceladus.c.choice.Quad();
        finishOverlay = new net.po.enceladus.scene.TextNode("Loading next race...\nPlease wait", 0.0F, 0.0F, (byte) 0);
        idleTicks = 0;
        finishHorizon = new Node();
        countdownSeparator = new Node();
        bottomBar = new Node();
        bandLayerA = new Node();
        bandLayerB = new Node();
        bandLayerC = new Node();
        bandLayerD = new Node();
        bandLayerE = new Node();
        countdownGo = new Node();
        arrowSprite = new Node();
        // The initial capacity of 30 only presizes the list. More messages still fit.
        messages = new ArrayList<>(30);
        hudSpeedIcon = new net.po.enceladus.scene.TextNode("/", 0.0F, 0.0F, (byte) 0);
        hudLapIcon = new net.po.enceladus.scene.TextNode("1", 0.0F, 0.0F, (byte) 0);
        hudPositionIcon = new net.po.enceladus.scene.TextNode("1", 0.0F, 0.0F, (byte) 0);
        hudTimeIcon = new net.po.enceladus.scene.TextNode("1", 0.0F, 0.0F, (byte) 0);
        closeButton = new net.po.enceladus.scene.TextNode("", 0.0F, 0.0F, (byte) 0);
        messageTimer = 0;
        // The cars slots start as null and must be filled before any loop over six cars reads
        // them. aiCars, by contrast, holds six Car objects from the start.
        cars = new net.po.pequenosvelozesttr.model.Car[6];
        aiCars = new net.po.pequenosvelozesttr.model.Car[]{new net.po.pequenosvelozesttr.model.Car(),
                new net.po.pequenosvelozesttr.model.Car(), new net.po.pequenosvelozesttr.model.Car(),
                new net.po.pequenosvelozesttr.model.Car(), new net.po.pequenosvelozesttr.model.Car(),
                new net.po.pequenosvelozesttr.model.Car()};
        lapTimes = new long[6];
        // This is milliseconds per frame. A frameRate of 59 gives 1000 / 60, about 16.7 ms, and
        // the +1 keeps the divisor above zero when frameRate is 0.
        frameDuration = 1000.0F / (net.po.enceladus.core.GameConfig.frameRate + 1);
        int[] lapTableSize = {99, 6};
        // The table has 99 rows by 6 columns, one column per car slot, so row indexes must stay
        // between 0 and 98.
        lapTimeTable = (long[][]) Array.newInstance(long.class, lapTableSize);
        barrierCount = 0;
        checkpointMarkers = new net.po.enceladus.scene.SceneNode[5];
        hasNitroPickup = false;
        hasItemPickup = false;
        cupShown = false;
        finishedFlag = false;
        isFinalLap = false;
        boostTimer = 0;
        bestScore = 0;
        finishCount = 0;
        raceStartTime = 0L;
        // Each registry is built from the given name strings. batchB is the only one that takes
        // three names.
        batchA = new net.po.enceladus.render2.ListenerRegistry(new String[]{"shmap"}, false);
        batchB = new net.po.enceladus.render2.ListenerRegistry(new String[]{"track", "grass", "dirt"}, true);
        batchC = new net.po.enceladus.render2.ListenerRegistry("turbo", true);
        batchD = new net.po.enceladus.render2.ListenerRegistry("wall", true);
        batchE = new net.po.enceladus.render2.ListenerRegistry("vall", false);
        batchF = new net.po.enceladus.render2.ListenerRegistry("sall", true);
        barrierRegistry = new net.po.enceladus.render2.ListenerRegistry("sector", false);
        batchH = new net.po.enceladus.render2.ListenerRegistry("spawn", false);
        batchI = new net.po.enceladus.render2.ListenerRegistry("waypt", false);
        batchJ = new net.po.enceladus.render2.ListenerRegistry("cam", false);
        meshRegistry = new HashMap<>();
        anchorPoints = new net.po.enceladus.scene.SceneNode[5];
        cameraNode = new net.po.enceladus.scene.SceneNode(0.0F, 0.0F, 0.0F);
        carModels = new net.po.enceladus.render.TextureSprite[6];
        dynamicList = new ArrayList<>();
        // This and the other indexes set to -1 mean nothing has been touched or passed yet, so any
        // real index from 0 up counts as a change.
        lastTrackIndex = -1;
        lastSectorIndex = -1;
        lastWaypointIndex = -1;
        brakePointerId = -1;
        downAnimId = -1;
        lastTurboIndex = -1;
        lastWallIndex = -1;
        scrollPos = 0;
        scrollTarget = 0;
        touchHeading = 0.0F;
        centerX = 0;
        centerY = 0;
        isPositionMode = false;
        maxRacers = 2;
        endCountdown = 0;
        // -1 marks the fastest lap as unset and does not satisfy the equals-zero check used for
        // the bonus.
        fastestLapTime = -1L;
        elapsedTime2 = 0L;
        firstFrameTime = 0L;
        bestLapTime2 = 0L;
        isFinished = false;
        bufferArray = new net.po.enceladus.core.sound.SoundInstance[6];
        new net.po.enceladus.scene.Scalar(0.0F);
        smoothX = 0.0F;
        smoothY = 0.0F;
        brakeInput = 0.0F;
        hasFocus = false;
        isCameraLocked = false;
        ambientColor = new float[]{-2.0F, 3.5F, -0.5F, 0.0F};
        diffuseColor = new float[]{1.0F, 1.0F, 0.95F, 1.0F};
        pathZs = new float[]{1.0F, 1.0F, 0.95F, 1.0F};
        canSave = false;
        cameraMode = 4;
        cameraIndex = 0;
        hasLabels = false;
        int[] racerGridSize = {6, 5};
        // Both grids are 6 by 5, one row per car and five slots each, matching the five
        // checkpointMarkers and anchorPoints.
        aiRacerGrid = (net.po.pequenosvelozesttr.model.AiRacer[][]) Array.newInstance(net.po.pequenosvelozesttr.model.AiRacer.class, racerGridSize);
        int[] mineGridSize = {6, 5};
        mineGrid = (net.po.pequenosvelozesttr.model.Mine[][]) Array.newInstance(net.po.pequenosvelozesttr.model.Mine.class, mineGridSize);
        aiRacerSlotA = new net.po.pequenosvelozesttr.model.AiRacer();
        aiRacerSlotB = new net.po.pequenosvelozesttr.model.AiRacer();
        aiRacerSlotC = new net.po.pequenosvelozesttr.model.AiRacer();
        mineSlotA = new net.po.pequenosvelozesttr.model.Mine();
        mineSlotB = new net.po.pequenosvelozesttr.model.Mine();
        particleEmitters = new net.po.enceladus.scene.QuadNode[6];
        projectionMatrix = new float[16];
        gravityReading = new float[16];
        modelMatrix = new float[16];
        clearColor2 = new float[4];
        // The sensor readings stay null until the first reading arrives, so readers must check for
        // null.
        magneticReading = null;
        accelReading = null;
        this.sceneManager = sceneManager;
        // These casts need sceneManager to be a RacingGame, otherwise construction fails with a
        // ClassCastException.
        settings = ((net.po.pequenosvelozesttr.RacingGame) sceneManager).getSettings();
        inputController = ((net.po.pequenosvelozesttr.RacingGame) sceneManager).getInputController();
        kartControls = ((net.po.pequenosvelozesttr.RacingGame) sceneManager).getAchievementData();
    }

    // Turns the touch offset from the steering center into a steering angle.
    private void updateTouchHeading() {
            float dx = (scrollPos - centerX);
            float dz = (float) (scrollTarget - centerY);
            // Any touch at or beyond the center line is pulled back to one unit before it. This
            // keeps the offset from pointing the other way and keeps dz from being zero.
            if(dz>=0)
                dz = -1;

            // Touches farther than a quarter of the screen width from the center are ignored, so
            // the previous heading and input stay in effect.
            if (Math.sqrt(dx * dx + dz * dz) < net.po.enceladus.core.GameConfig.screenWidth * 0.25f) {
                touchHeading = net.po.enceladus.texture.TrigTables.atan2Degrees(dx, dz) + 90.0F;
                buttonSteer.depth = touchHeading;
                // A heading of 90 gives -1, 45 gives -0.5 and 0 gives 0, so horizontalInput is the
                // heading scaled to a range around one.
                horizontalInput = -(touchHeading / 90.0f);
            }
    }

    // Awards cup points and money at the end of a race and builds the bonus summary text.
    private void awardRaceBonuses() {
        if (career != null) {
            // The race index advances and loaded is cleared before the replay check, so a replay
            // still moves career progress forward.
            career.raceIndex++;
            career.loaded = false;
        }
        // Replays stop here, with no points, money or summary text.
        if (isReplay)
            return;
        // When the race did not finish normally, car6 is ranked last and the other five get
        // rankScore = speed * (92 + 8 * random). For example, a speedAt of 1.0 gives a score
        // between 92 and 100, so faster cars usually stay ahead.
        if (!raceOver) {
            car6.rankScore = 0;
            cupsWon = 6;
            for (int i = 1; i < 6; ++i)
                cars[i].rankScore = (float) (8.0 * Math.random() * carPool[i - 1].speedAt(career.braking[i])
                        + 92.0F * carPool[i - 1].speedAt(career.braking[i]));
            for (int i = 1; i < 10; ++i)
                sortCars();
            // finishedFlag makes updateRanking run at most once per race, even if this method is
            // reached again.
            if (!finishedFlag) {
                finishedFlag = true;
                updateRanking();
            }
        }
        StringBuffer textOne = new StringBuffer();
        StringBuffer textTwo = new StringBuffer();
        // c is a car index from 0 to 5. Each of car1 to car6 whose pitStops equals c adds its
        // place points (8, 5, 3, 2, 1, 0) and a money bonus scaled by the difficulty factor.
        for (int c = 0; c < 6; ++c) {
            long bonus = 0;
            if (career != null) {
                if (car1.pitStops == c && career != null) {
                    career.points[c] += 8;
                    // With a speedFactors entry of 1.5, first place pays 3000 * 1.5 = 4500, and
                    // sixth place pays 250 * 1.5 = 375.
                    bonus += 3000 * RaceData.speedFactors[career.difficulty];
                    if (c == 0) {
                        appendStat(textOne, textTwo, "First place bonus: ", 0, (long) (3000 * RaceData.speedFactors[career.difficulty]));
                    }
                }
                if (car2.pitStops == c && career != null) {
                    career.points[c] += 5;
                    bonus += 2100 * RaceData.speedFactors[career.difficulty];
                    if (c == 0) {
                        appendStat(textOne, textTwo, "Second place bonus: ", 0,
                                (long) (2100 * RaceData.speedFactors[career.difficulty]));
                    }
                }
                if (car3.pitStops == c && career != null) {
                    career.points[c] += 3;
                    bonus += 1300 * RaceData.speedFactors[career.difficulty];
                    if (c == 0) {
                        appendStat(textOne, textTwo, "Third place bonus: ", 0,
                                (long) (1300 * RaceData.speedFactors[career.difficulty]));
                    }
                }
                if (car4.pitStops == c && career != null) {
                    career.points[c] += 2;
                    bonus += 800 * RaceData.speedFactors[career.difficulty];
                    if (c == 0) {
                        appendStat(textOne, textTwo, "Fourth place bonus: ", 0,
                                (long) (800 * RaceData.speedFactors[career.difficulty]));
                    }
                }
                if (car5.pitStops == c && career != null) {
                    career.points[c] += 1;
                    bonus += 500 * RaceData.speedFactors[career.difficulty];
                    if (c == 0) {
                        appendStat(textOne, textTwo, "Fifth place bonus: ", 0,
                                (long) (500 * RaceData.speedFactors[career.difficulty]));
                    }
                }
                if (car6.pitStops == c && career != null) {
                    career.points[c] += 0;
                    bonus += 250 * RaceData.speedFactors[career.difficulty];
                    if (c == 0) {
                        appendStat(textOne, textTwo, "Sixth place bonus: ", 0,
                                (long) (250 * RaceData.speedFactors[career.difficulty]));
                    }
                }
            }
            // Only car 0 gets summary lines. Every amount written here has a matching addition in
            // the total below, which is computed for all six cars.
            if (c == 0) {
                if (cars[c].jumps > 0) {
                    appendStat(textOne, textTwo, "Opponents wrecked: ", cars[c].jumps, 500);
                }
                if (cars[c].offTrackCount > 0) {
                    appendStat(textOne, textTwo, "Mined opponents: ", cars[c].offTrackCount, 250);
                }
                if (cars[c].crashes > 0) {
                    appendStat(textOne, textTwo, "Shots hit: ", cars[c].crashes, 250);
                }
                if (cars[c].pushes > 0) {
                    appendStat(textOne, textTwo, "Clean laps bonus: ", cars[c].pushes, 500);
                }
                if (raceOver) {
                    if (cars[c].pushes == aiLevel + 1) {
                        appendStat(textOne, textTwo, "Clean Race bonus: ", 0, 2000);
                    }
                    if (cars[c].missilesFired > 4 && cars[c].missilesFired == cars[c].crashes) {
                        appendStat(textOne, textTwo, "Perfect attack bonus: ", 0, 500);
                    }
                    if (cars[c].retries == 0 && cars[c].spins == 0) {
                        appendStat(textOne, textTwo, "Perfect defense bonus: ", 0, 500);
                    }
                    // fastestLapTime starts at -1, so this bonus is never paid unless it was set
                    // to exactly 0.
                    if (fastestLapTime == 0) {
                        appendStat(textOne, textTwo, "Fastest lap bonus: ", 0, 500);
                    }
                }
            }
            // raceIndex was already incremented above, so this block runs on the call that brings
            // it to 6. Only finishPlaceSolo values 1 to 3 earn a cup prize, each looked up by
            // difficulty.
            if (career != null) {
                if (career.raceIndex == 6) {
                    if (finishPlaceSolo == 1) {
                        career.totalTime++;
                        appendStat(textOne, textTwo, "Cup first place bonus: ", 0,
                                RaceData.cupPrizes[career.difficulty]);
                        bonus += RaceData.cupPrizes[career.difficulty];
                    }
                    if (finishPlaceSolo == 2) {
                        appendStat(textOne, textTwo, "Cup second place bonus: ", 0,
                                RaceData.targetTimes[career.difficulty]);
                        bonus += RaceData.targetTimes[career.difficulty];
                    }
                    if (finishPlaceSolo == 3) {
                        appendStat(textOne, textTwo, "Cup third place bonus: ", 0,
                                RaceData.bonusTimes[career.difficulty]);
                        bonus += RaceData.bonusTimes[career.difficulty];
                    }
                }
                // This total must add the same per-item amounts (500, 250, 250, 500, 2000, 500,
                // 500, 500) that the summary text above lists for car 0, or the shown bonus and
                // the credited amount will differ.
                long total = bonus + 500 * cars[c].jumps + 250 * cars[c].offTrackCount + 250 * cars[c].crashes;
                if (raceOver) {
                    total += 500 * cars[c].pushes;
                    if (cars[c].pushes == aiLevel + 1) {
                        total += 2000;
                    }
                    if (cars[c].missilesFired > 4 && cars[c].missilesFired == cars[c].crashes) {
                        total += 500;
                    }
                    if (cars[c].retries == 0 && cars[c].spins == 0) {
                        total += 500;
                    }
                    if (fastestLapTime == 0) {
                        total += 500;
                    }
                }
                // The player's two-column summary is stored on the career record, with labels in
                // raceName and values in trackName.
                if (c == 0) {
                    textOne.append("\n");
                    textTwo.append("\n");
                    appendStat(textOne, textTwo, "Total bonus: ", 0, total);
                    career.raceName = textOne.toString();
                    career.trackName = textTwo.toString();
                }
                ++(career.wins);
                RaceData career2 = career;
                // Every car's total accumulates into its cupTimes slot, but money is credited only
                // while cupStarted is false.
                career2.cupTimes[c] += total;
                if (!career.cupStarted) {
                    career2 = career;
                    career2.money += total;
                }
            } else if (c == 0) {
                textOne.append("\n");
                textTwo.append("\n");
                boostSpriteOne = textOne.toString();
                playerName = textTwo.toString();
            }
        }
    }
}
