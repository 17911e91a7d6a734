package net.po.pequenosvelozesttr.race;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import net.po.enceladus.core.sound.SoundInstance;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.render.VertexData;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.NodeGroup;
import net.po.enceladus.scene.ParticleEmitter;
import net.po.enceladus.scene.QuadNode;
import net.po.enceladus.scene.SceneNode;
import net.po.enceladus.render2.Candidate;
import net.po.enceladus.render2.ListenerRegistry;
import net.po.enceladus.render2.SpriteData;
import net.po.enceladus.c.choice.Stage;
import net.po.enceladus.c.choice.TextLabel;
import net.po.pequenosvelozesttr.GameData;
import net.po.pequenosvelozesttr.MainGame;
import net.po.pequenosvelozesttr.model.Car;
import net.po.pequenosvelozesttr.model.Mine;
import net.po.pequenosvelozesttr.model.RaceData;
import net.po.pequenosvelozesttr.model.Shot;
import net.po.pequenosvelozesttr.cars.CarSpec;
import net.po.pequenosvelozesttr.model.tracks.Checkpoint;
import net.po.pequenosvelozesttr.model.tracks.PlayerSave;
import net.po.pequenosvelozesttr.model.tracks.Track;

/**
 * Race screen that sets up the track, cars, weapons and HUD for a race, and also for the replay
 * and hasLabels runs, from the static race options.
 */
public final class RaceScreen extends net.po.enceladus.core.Screen implements net.po.enceladus.c.choice.WidgetListener, net.po.enceladus.core.callback.SoundControl
{
    public static Track currentTrack;
    public static boolean campaignMode;
    public static boolean isReplay;
    public static boolean practiceMode;
    public static boolean allowCustomCars;
    public static RaceData career;
    public static String playerName;
    public static boolean cupMode;
    public static CarSpec profile;
    public static net.po.enceladus.core.transport.Server controlSettings;
    private static byte PACKET_KIND_ACK = 2;
    // Stat lines with their placeholders filled in
    private static String[] creditTexts = new String[RaceScreen.creditLines.length];
    private static float[] blendTableOne = {0.0F, 0.19F, 1.0F, 0.19F, 1.0F, 0.001F, 0.0F, 0.19F, 1.0F, 0.001F, 0.0F, 0.001F};
    private static float[] blendTableTwo = {0.0F, 0.39F, 1.0F, 0.39F, 1.0F, 0.201F, 0.0F, 0.39F, 1.0F, 0.201F, 0.0F, 0.201F};
    private static float[] blendTableThree = {0.0F, 0.59F, 1.0F, 0.59F, 1.0F, 0.41F, 0.0F, 0.59F, 1.0F, 0.41F, 0.0F, 0.41F};
    private static float[] blendTableFour = {0.0F, 0.79F, 1.0F, 0.79F, 1.0F, 0.61F, 0.0F, 0.79F, 1.0F, 0.61F, 0.0F, 0.61F};
    private static float[] blendTableFive = {0.0F, 0.99F, 1.0F, 0.99F, 1.0F, 0.8F, 0.0F, 0.99F, 1.0F, 0.8F, 0.0F, 0.8F};
    private static float[] blendTableSix = {0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.75F, 0.0F, 1.0F, 1.0F, 0.75F, 0.0F, 0.75F};
    private static float[] blendTableSeven = {0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.75F, 0.0F, 1.0F, 1.0F, 0.75F, 0.0F, 0.75F};
    private static float[] blendTableEight = {0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.75F, 0.0F, 1.0F, 1.0F, 0.75F, 0.0F, 0.75F};
    private static float[] blendTableNine = {0.0F, 0.75F, 1.0F, 0.75F, 1.0F, 0.5F, 0.0F, 0.75F, 1.0F, 0.5F, 0.0F, 0.5F};
    protected static PlayerSave savedGhost = new PlayerSave();
    private static PlayerSave defaultState = new PlayerSave();
    public static boolean isPaused = false;
    public static boolean isPaused2 = false;
    private static boolean fastStart = false;
    public static int selectedSkin = 0;
    private static int aiLevel = 3;
    private static int[] opponentSkins = new int[5];
    public static final CarSpec[] carPool = new CarSpec[5];
    private Checkpoint[] checkpointArray;
    private ArrayList carList;
    private TextLabel buttonYes;
    private TextLabel bottomDisplay;
    private NodeGroup rearRightWheel;
    private NodeGroup rearLeftWheel;
    private NodeGroup frontRightWheel;
    private NodeGroup frontLeftWheel;
    private NodeGroup carBody;
    private NodeGroup carOthers;
    private TextureSprite arrowTexture;
    private TextureSprite arrowTextureAlt;
    private Candidate[] effectArrayA;
    private Candidate[] effectArrayB;
    private Candidate[] spawnBounds;
    private Candidate[] dynamicMeshes;
    private Candidate[] boostZones;
    private Candidate[] effectArrayE;
    private Candidate[] checkpoints;
    private Candidate[] barrierMeshes;
    private ParticleEmitter effectRenderer;
    private SoundInstance explosionSound;
    private SoundInstance engineLoop;
    private SoundInstance hornSound;
    private SoundInstance bumpSound;
    private SoundInstance groundSound;
    private boolean benchmarkMode = false;
    private Stage stage = null;
    private Checkpoint[] ghostFrames = null;
    private int currentLevel = 0;
    private Node bandLayerA;
    private Node bandLayerB;
    private Node bandLayerC;
    private Node bandLayerD;
    private Node bandLayerE;
    private Node arrowSprite;
    private Car[] cars;
    private int barrierCount;
    private long raceStartTime;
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
    private SceneNode[] trackNodes;
    private SceneNode skyBox;
    private TextureSprite[] skinTextures;
    private ArrayList dynamicList;
    private int maxRacers;
    private int endCountdown;
    private SoundInstance[] skidSounds;
    private float[] ambientColor;
    private float[] diffuseColor;
    private float[] pathZs;

    @Override
    public final void onResume()
    {
        RaceScreen.cupMode = true;
        // isPaused is a one-shot flag. It is cleared here, so the stat lines and saveProgress run
        // once per request. Only then is hasLabels set, which switches the rest of setup to the
        // fixed AI run.
        if (RaceScreen.isPaused)
        {
            this.hasLabels = true;
            RaceScreen.isPaused = false;
            for (int i = 0; i < RaceScreen.creditLines.length; ++i)
            {
                String text = RaceScreen.creditLines[i];
                if (text.contains("$SCORE$"))
                {
                    text = text.replace("$SCORE$", "" + RaceScreen.career.score);
                }
                if (text.contains("$cups$"))
                {
                    text = text.replace("$cups$", "" + RaceScreen.career.cupsPlayed).replace("$cupsWon$", "" + RaceScreen.career.cupsWon).replace("$cupsPct$", "" + (float) RaceScreen.career.cupsWon / RaceScreen.career.cupsPlayed * 100.0f);
                }
                if (text.contains("$races$"))
                {
                    text = text.replace("$races$", "" + RaceScreen.career.racesPlayed).replace("$racesWon$", "" + RaceScreen.career.racesWon).replace("$racesPct$", "" + (float) RaceScreen.career.racesWon / RaceScreen.career.racesPlayed * 100.0f);
                }
                if (text.contains("$sHits$"))
                {
                    text = text.replace("$sHits$", "" + RaceScreen.career.shotHits).replace("$stotal$", "" + RaceScreen.career.shotsFired).replace("$shotsPct$", "" + (float) RaceScreen.career.shotHits / RaceScreen.career.shotsFired * 100.0f);
                }
                if (text.contains("$mHits$"))
                {
                    text = text.replace("$mHits$", "" + RaceScreen.career.mineHits).replace("$mtotal$", "" + RaceScreen.career.minesLaid).replace("$minesPct$", "" + (float) RaceScreen.career.mineHits / RaceScreen.career.minesLaid * 100.0f);
                }
                RaceScreen.creditTexts[i] = text;
            }
            this.saveProgress();
        }
        else
        {
            this.hasLabels = false;
        }
        // Benchmark mode turns on only when the stored player name equals this marker exactly.
        this.benchmarkMode = "benchmarkme#".equals(this.raceState.playerName);
        net.po.enceladus.core.ResourceCache.removeTexture("back.jpg");
        net.po.enceladus.core.ResourceCache.removeTexture("title.png");
        net.po.enceladus.core.ResourceCache.removeTexture("frame.jpg");
        // The menu textures are dropped and a collection is requested before the race assets load,
        // which lowers peak texture memory.
        System.gc();
        this.batchA.markDisposed();
        if (RaceScreen.profile == null)
        {
            RaceScreen.profile = GameData.carSpecs[0];
        }
        // The hasLabels run is a fixed AI race on track 5 at aiLevel 10 in practice mode. The
        // player car is later left non-human, so the AI drives it too.
        if (this.hasLabels)
        {
            RaceScreen.currentTrack = GameData.tracks[5];
            RaceScreen.allowCustomCars = false;
            RaceScreen.isReplay = false;
            RaceScreen.campaignMode = false;
            RaceScreen.practiceMode = true;
            RaceScreen.aiLevel = 10;
        }
        else if (RaceScreen.isReplay)
        {
            // 1800 replay frames are allocated up front, one Checkpoint object each.
            this.checkpointArray = new Checkpoint[1800];
            for (int i = 0; i < this.checkpointArray.length; ++i)
            {
                this.checkpointArray[i] = new Checkpoint();
            }
            this.canSave = false;
            // A replay starts its clock from the track's total time.
            this.raceStartTime = RaceScreen.currentTrack.totalTimeMs;
            try
            {
                if (RaceScreen.savedGhost == null || RaceScreen.savedGhost.trackId != RaceScreen.currentTrack.id)
                {
                    this.canSave = true;
                    // The ghost file is keyed as "<classTier>_<trackId>", so class tier 2 on track
                    // 7 reads "2_7". It is only reloaded when the cached ghost is missing or
                    // belongs to another track. canSave is only set in that case.
                    RaceScreen.savedGhost = (PlayerSave) net.po.enceladus.core.ResourceCache.loadSerialized(new StringBuilder(String.valueOf(RaceScreen.profile.classTier)).append("_").append(RaceScreen.currentTrack.id).toString(), "/Android/data/net.po.pequenosvelozes/files/", PlayerSave.class);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            if (RaceScreen.savedGhost == null)
            {
                // The shared empty save stands in when loading fails or finds nothing. Later reads
                // of savedGhost fields therefore never see a null savedGhost.
                RaceScreen.savedGhost = RaceScreen.defaultState;
            }
            if (RaceScreen.savedGhost.checkpoints != null)
            {
                // ghostFrames stays null when the save carries no checkpoints. In that case slot 0
                // keeps its usual car instead of the ghost's car.
                this.ghostFrames = RaceScreen.savedGhost.checkpoints;
            }
            RaceScreen.aiLevel = 2;
        }
        else if (RaceScreen.career != null)
        {
            // Difficulty 0 or 1 gives aiLevel 3, 2 or 3 gives 4, and 4 gives 5. Any other value
            // keeps whatever aiLevel was left from earlier.
            final int difficultyIndex = RaceScreen.career.difficulty;
            if (difficultyIndex == 0 || difficultyIndex == 1)
            {
                RaceScreen.aiLevel = 3;
            }
            if (difficultyIndex == 2 || difficultyIndex == 3)
            {
                RaceScreen.aiLevel = 4;
            }
            if (difficultyIndex == 4)
            {
                RaceScreen.aiLevel = 5;
            }
        }
        else
        {
            RaceScreen.aiLevel = 3;
        }
        // Any failure while loading assets or cars is only printed. The setup after the catch
        // still runs on whatever was assigned before the failure.
        try
        {
            this.arrowTexture = net.po.enceladus.core.ResourceCache.getTexture("tracks/arrow.jpg");
            this.arrowTextureAlt = net.po.enceladus.core.ResourceCache.getTexture("tracks/arrow2.jpg");
            this.arrowSprite.texture = this.arrowTexture;
            this.engineLoop = net.po.enceladus.core.ResourceCache.loadSound("engine.ogg");
            this.explosionSound = net.po.enceladus.core.ResourceCache.loadSound("explosion.ogg");
            this.engineLoop.priority = 2;
            this.hornSound = net.po.enceladus.core.ResourceCache.loadSound("horn.ogg");
            this.bumpSound = net.po.enceladus.core.ResourceCache.loadSound("bump.ogg");
            this.groundSound = net.po.enceladus.core.ResourceCache.loadSound("ground.ogg");
            this.skidSounds[0] = net.po.enceladus.core.ResourceCache.loadSound("skid1.ogg");
            this.skidSounds[1] = net.po.enceladus.core.ResourceCache.loadSound("skid2.ogg");
            this.skidSounds[2] = net.po.enceladus.core.ResourceCache.loadSound("skid3.ogg");
            this.skidSounds[3] = net.po.enceladus.core.ResourceCache.loadSound("skid4.ogg");
            this.skidSounds[4] = net.po.enceladus.core.ResourceCache.loadSound("skid5.ogg");
            this.skidSounds[5] = net.po.enceladus.core.ResourceCache.loadSound("skid6.ogg");
            // loadObject returns the node to keep, so the placeholder is replaced by its result.
            // The track scale is 1.7.
            this.trackNodes[0] = new SceneNode(0.0f, 0.0f, 0.0f);
            this.trackNodes[0] = net.po.enceladus.core.ResourceCache.loadObject(this.trackNodes[0], RaceScreen.currentTrack.trackFile, this.meshRegistry, 1.7f);
            if (this.hasLabels)
            {
                // The slot whose car has the same name as the player's profile is skipped by
                // moving to the next index, wrapping to 0 at the end. The skipped slot keeps its
                // earlier contents.
                for (int i = 0; i < RaceScreen.carPool.length; ++i)
                {
                    if (RaceScreen.profile.name.equals(GameData.carSpecs[i].name))
                    {
                        ++i;
                        if (i >= RaceScreen.carPool.length)
                        {
                            i = 0;
                        }
                    }
                    RaceScreen.carPool[i] = GameData.carSpecs[i];
                }
            }
            else
            {
                // In a replay with recorded frames, slot 0 carries the car the ghost was recorded
                // with.
                if (RaceScreen.isReplay && RaceScreen.savedGhost.checkpoints != null)
                {
                    RaceScreen.carPool[0] = GameData.carSpecs[RaceScreen.savedGhost.slotIndex];
                }
                else if (RaceScreen.carPool[0] == null)
                {
                    RaceScreen.carPool[0] = GameData.carSpecs[0];
                }
                if (RaceScreen.carPool[1] == null)
                {
                    RaceScreen.carPool[1] = GameData.carSpecs[0];
                }
                if (RaceScreen.carPool[2] == null)
                {
                    RaceScreen.carPool[2] = GameData.carSpecs[0];
                }
                if (RaceScreen.carPool[3] == null)
                {
                    RaceScreen.carPool[3] = GameData.carSpecs[0];
                }
                if (RaceScreen.carPool[4] == null)
                {
                    RaceScreen.carPool[4] = GameData.carSpecs[0];
                }
                // A career overrides every slot filled above, taking the cars from the rank table
                // row for the career difficulty.
                if (RaceScreen.career != null)
                {
                    for (int i = 0; i < RaceScreen.carPool.length; ++i)
                    {
                        RaceScreen.carPool[i] = GameData.carSpecs[RaceData.rankTable[RaceScreen.career.difficulty][i]];
                    }
                }
            }
            this.shotModel = (Shot) net.po.enceladus.core.ResourceCache.loadObject(this.shotModel, "shot.jet", null, 0.7f);
            this.shotModel2 = (Shot) net.po.enceladus.core.ResourceCache.loadObject(this.shotModel2, "shot2.jet", null, 0.5f);
            this.shotModel3 = (Shot) net.po.enceladus.core.ResourceCache.loadObject(this.shotModel2, "shot3.jet", null, 0.5f);
            // Slot 0 belongs to the player profile and slot i to carPool[i - 1], so these indices
            // line up with cars[0] being the profile car and cars[1..5] the pool. The same offset
            // applies to the mine slots and to shadowQuads.
            for (int i = 0; i < this.shotSlots.length; ++i)
            {
                int weaponKind;
                if (i == 0)
                {
                    weaponKind = RaceScreen.profile.shotType;
                }
                else
                {
                    weaponKind = RaceScreen.carPool[i - 1].shotType;
                }
                for (int j = 0; j < this.shotSlots[i].length; ++j)
                {
                    this.shotSlots[i][j] = new Shot();
                    // A weapon kind other than 0, 1 or 2 leaves the blank Shot created just above.
                    // Only kind 0 clones are marked for upload.
                    if (weaponKind == 0)
                    {
                        this.shotSlots[i][j] = (Shot) this.shotModel.clone();
                        this.shotSlots[i][j].pendingUpload = true;
                    }
                    else if (weaponKind == 1)
                    {
                        this.shotSlots[i][j] = (Shot) this.shotModel2.clone();
                        this.shotSlots[i][j].pendingUpload = false;
                    }
                    else if (weaponKind == 2)
                    {
                        this.shotSlots[i][j] = (Shot) this.shotModel3.clone();
                        this.shotSlots[i][j].pendingUpload = false;
                    }
                    this.shotSlots[i][j].posY = 1.0f;
                    this.shotSlots[i][j].batched = false;
                }
            }
            this.mineModel = (Mine) net.po.enceladus.core.ResourceCache.loadObject(this.mineModel, "mine.jet", null, 0.4f);
            this.mineModel2 = (Mine) net.po.enceladus.core.ResourceCache.loadObject(this.mineModel2, "mine2.jet", null, 0.4f);
            for (int i = 0; i < this.mineSlots.length; ++i)
            {
                int mineKind;
                if (i == 0)
                {
                    mineKind = RaceScreen.profile.mineType;
                }
                else
                {
                    mineKind = RaceScreen.carPool[i - 1].mineType;
                }
                for (int j = 0; j < this.mineSlots[i].length; ++j)
                {
                    this.mineSlots[i][j] = new Mine();
                    // A mine kind other than 0 or 1 leaves the blank Mine created just above.
                    if (mineKind == 0)
                    {
                        this.mineSlots[i][j] = (Mine) this.mineModel.clone();
                    }
                    else if (mineKind == 1)
                    {
                        this.mineSlots[i][j] = (Mine) this.mineModel2.clone();
                    }
                    this.mineSlots[i][j].batched = false;
                    this.mineSlots[i][j].posY = 1.0f;
                }
            }
            // shadowQuads[j] pairs with cars[j]: 0 is the profile car and 1 to 5 follow carPool 0
            // to 4.
            this.shadowQuads[0] = new QuadNode();
            this.shadowQuads[0].paint = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.profile.shadowImage);
            this.shadowQuads[1] = new QuadNode();
            this.shadowQuads[1].paint = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.carPool[0].shadowImage);
            this.shadowQuads[2] = new QuadNode();
            this.shadowQuads[2].paint = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.carPool[1].shadowImage);
            this.shadowQuads[3] = new QuadNode();
            this.shadowQuads[3].paint = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.carPool[2].shadowImage);
            this.shadowQuads[4] = new QuadNode();
            this.shadowQuads[4].paint = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.carPool[3].shadowImage);
            this.shadowQuads[5] = new QuadNode();
            this.shadowQuads[5].paint = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.carPool[4].shadowImage);
            this.cars[0] = new Car((byte) 0);
            this.cars[0] = (Car) net.po.enceladus.core.ResourceCache.loadObject(this.cars[0], RaceScreen.profile.jetFile, null, 0.2f);
            this.cars[1] = new Car((byte) 0);
            this.cars[1] = (Car) net.po.enceladus.core.ResourceCache.loadObject(this.cars[1], RaceScreen.carPool[0].jetFile, null, 0.2f);
            this.cars[2] = new Car((byte) 0);
            this.cars[2] = (Car) net.po.enceladus.core.ResourceCache.loadObject(this.cars[2], RaceScreen.carPool[1].jetFile, null, 0.2f);
            this.cars[3] = new Car((byte) 0);
            this.cars[3] = (Car) net.po.enceladus.core.ResourceCache.loadObject(this.cars[3], RaceScreen.carPool[2].jetFile, null, 0.2f);
            this.cars[4] = new Car((byte) 0);
            this.cars[4] = (Car) net.po.enceladus.core.ResourceCache.loadObject(this.cars[4], RaceScreen.carPool[3].jetFile, null, 0.2f);
            this.cars[5] = new Car((byte) 0);
            this.cars[5] = (Car) net.po.enceladus.core.ResourceCache.loadObject(this.cars[5], RaceScreen.carPool[4].jetFile, null, 0.2f);
            // All six cars share the same array, so each can see the others, including itself.
            this.cars[0].setOpponents(this.cars);
            this.cars[1].setOpponents(this.cars);
            this.cars[2].setOpponents(this.cars);
            this.cars[3].setOpponents(this.cars);
            this.cars[4].setOpponents(this.cars);
            this.cars[5].setOpponents(this.cars);
            final int skinIndex = RaceScreen.selectedSkin;
            // Opponents take their own slot's skin, or skin 0 when the player already uses that one
            RaceScreen.opponentSkins[0] = ((RaceScreen.selectedSkin == 1) ? 0 : 1);
            RaceScreen.opponentSkins[1] = ((RaceScreen.selectedSkin == 2) ? 0 : 2);
            RaceScreen.opponentSkins[2] = ((RaceScreen.selectedSkin == 3) ? 0 : 3);
            RaceScreen.opponentSkins[3] = ((RaceScreen.selectedSkin == 4) ? 0 : 4);
            RaceScreen.opponentSkins[4] = ((RaceScreen.selectedSkin == 5) ? 0 : 5);
            this.skinTextures[0] = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.profile.skinImages[skinIndex]);
            this.skinTextures[1] = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.carPool[0].skinImages[RaceScreen.opponentSkins[0]]);
            this.skinTextures[2] = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.carPool[1].skinImages[RaceScreen.opponentSkins[1]]);
            this.skinTextures[3] = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.carPool[2].skinImages[RaceScreen.opponentSkins[2]]);
            this.skinTextures[4] = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.carPool[3].skinImages[RaceScreen.opponentSkins[3]]);
            this.skinTextures[5] = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.carPool[4].skinImages[RaceScreen.opponentSkins[4]]);
            // Every sky node and the stage render target use the same track sky texture.
            final VertexData[] nodes = this.skyBox.getNodes();
            final int length = nodes.length;
            for (int j = 0; j < length; ++j)
            {
                nodes[j].material.primaryTexture = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.currentTrack.skyTexture);
            }
            this.stage.renderTarget = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.currentTrack.skyTexture);
            this.setSunLight(this.ambientColor, this.diffuseColor, this.pathZs);
        }
        catch (Exception ex2)
        {
            ex2.printStackTrace();
        }
        // Both labels get the same four blend tables.
        this.bottomDisplay.setBuffers(RaceScreen.blendTableSix, RaceScreen.blendTableEight, RaceScreen.blendTableSeven, RaceScreen.blendTableNine);
        this.buttonYes.setBuffers(RaceScreen.blendTableSix, RaceScreen.blendTableEight, RaceScreen.blendTableSeven, RaceScreen.blendTableNine);
        this.carList = new ArrayList();
        this.carList.add(this.cars[0]);
        this.carList.add(this.cars[1]);
        this.carList.add(this.cars[2]);
        this.carList.add(this.cars[3]);
        this.carList.add(this.cars[4]);
        this.carList.add(this.cars[5]);
        HashMap map = this.batchB.getListeners();
        ArrayList list2 = new ArrayList<Candidate>();
        for (Iterator iterator = map.values().iterator(); iterator.hasNext();)
        {
            for (Candidate candidate : (ArrayList<Candidate>) iterator.next())
            {
                list2.add(candidate);
            }
        }
        // batchB is ordered by the reverse-name comparator. The batches below use Candidate's
        // natural order, and batchA, D, E and F are left in map order.
        Collections.sort(list2, new ReverseNameComparator());
        this.effectArrayB = (Candidate[]) list2.toArray(new Candidate[0]);
        HashMap map2 = this.batchA.getListeners();
        ArrayList list3 = new ArrayList<Candidate>();
        for (Iterator iterator2 = map2.values().iterator(); iterator2.hasNext();)
        {
            for (Candidate candidate : (ArrayList<Candidate>) iterator2.next())
            {
                list3.add(candidate);
            }
        }
        this.spawnBounds = (Candidate[]) list3.toArray(new Candidate[0]);
        HashMap map3 = this.batchC.getListeners();
        ArrayList list4 = new ArrayList<Candidate>();
        for (Iterator iterator3 = map3.values().iterator(); iterator3.hasNext();)
        {
            for (Candidate candidate : (ArrayList<Candidate>) iterator3.next())
            {
                list4.add(candidate);
                final SpriteData sprite = candidate.getDetails().sprite;
                if (sprite != null)
                {
                    sprite.setShader(MainGame.defaultShader);
                    // Sprites in batchC get the default shader with these two UV values.
                    // Candidates with no sprite are still collected.
                    sprite.uvValues = new float[] { 0.0f, 0.001f };
                }
            }
        }
        this.boostZones = (Candidate[]) list4.toArray(new Candidate[0]);
        HashMap map5 = this.batchD.getListeners();
        ArrayList list5 = new ArrayList<Candidate>();
        for (Iterator iterator5 = map5.values().iterator(); iterator5.hasNext();)
        {
            for (Candidate candidate : (ArrayList<Candidate>) iterator5.next())
            {
                list5.add(candidate);
            }
        }
        HashMap map6 = this.batchF.getListeners();
        ArrayList list6 = new ArrayList<Candidate>();
        for (Iterator iterator6 = map6.values().iterator(); iterator6.hasNext();)
        {
            for (Candidate candidate : (ArrayList<Candidate>) iterator6.next())
            {
                candidate.kind = Candidate.NUMBERED;
                // Every name in batchF must parse as an integer. This is outside the try block, so
                // a non-numeric name throws out of onResume.
                candidate.order = Integer.parseInt(candidate.name);
                list6.add(candidate);
                this.dynamicList.add(candidate);
            }
        }
        HashMap map7 = this.batchE.getListeners();
        ArrayList list7 = new ArrayList<Candidate>();
        for (Iterator iterator7 = map7.values().iterator(); iterator7.hasNext();)
        {
            for (Candidate candidate : (ArrayList<Candidate>) iterator7.next())
            {
                list7.add(candidate);
            }
        }
        // effectArrayE holds batchE first, then batchD, then the numbered batchF candidates, in
        // that order.
        list7.addAll(list5);
        list7.addAll(list6);
        this.effectArrayE = (Candidate[]) list7.toArray(new Candidate[0]);
        HashMap map8 = this.batchH.getListeners();
        ArrayList list8 = new ArrayList<Candidate>();
        for (Iterator iterator8 = map8.values().iterator(); iterator8.hasNext();)
        {
            for (Candidate candidate : (ArrayList<Candidate>) iterator8.next())
            {
                list8.add(candidate);
            }
        }
        // Checkpoints are sorted here and later handed to every car, so their order is the order
        // cars must pass them.
        Collections.sort(list8);
        this.checkpoints = (Candidate[]) list8.toArray(new Candidate[0]);
        HashMap map9 = this.barrierRegistry.getListeners();
        ArrayList list9 = new ArrayList<Candidate>();
        for (Iterator iterator9 = map9.values().iterator(); iterator9.hasNext();)
        {
            for (Candidate candidate : (ArrayList<Candidate>) iterator9.next())
            {
                list9.add(candidate);
            }
        }
        Collections.sort(list9);
        this.barrierMeshes = (Candidate[]) list9.toArray(new Candidate[0]);
        // barrierCount mirrors the array length and must be refreshed if barrierMeshes is rebuilt.
        this.barrierCount = this.barrierMeshes.length;
        HashMap map10 = this.batchI.getListeners();
        ArrayList list10 = new ArrayList<Candidate>();
        for (Iterator iterator10 = map10.values().iterator(); iterator10.hasNext();)
        {
            for (Candidate candidate : (ArrayList<Candidate>) iterator10.next())
            {
                list10.add(candidate);
            }
        }
        Collections.sort(list10);
        this.effectArrayA = (Candidate[]) list10.toArray(new Candidate[0]);
        HashMap map11 = this.batchJ.getListeners();
        ArrayList list11 = new ArrayList<Candidate>();
        for (Iterator iterator11 = map11.values().iterator(); iterator11.hasNext();)
        {
            for (Candidate candidate : (ArrayList<Candidate>) iterator11.next())
            {
                final String text2 = candidate.getName();
                // "sta" is tested first, so a name containing both substrings gets mode 1. A name
                // with neither, or a null name, keeps its existing mode.
                if (text2 != null && text2.contains("sta"))
                {
                    candidate.mode = 1;
                }
                else if (text2 != null && text2.contains("dyn"))
                {
                    candidate.mode = 0;
                }
                list11.add(candidate);
            }
        }
        Collections.sort(list11);
        this.dynamicMeshes = (Candidate[]) list11.toArray(new Candidate[0]);
        final String[] ss = {"track", "grass", "shdrcv", "ground"};
        // Nearest-candidate assignment runs only above graphics level 3. The track filters by
        // these four names, while cars pass no filter.
        if (this.raceState.graphicsLevel > 3)
        {
            this.trackNodes[0].assignNearestFiltered(this.spawnBounds, ss);
            for (int i = 0; i < this.cars.length; ++i)
            {
                if (this.cars[i] != null)
                {
                    this.cars[i].assignNearestFiltered(this.spawnBounds, null);
                }
            }
        }
        // In an online race, the sequence number picks both the human car and the camera.
        // Connection i maps to cars[i + 1]. Car 0 is always marked online.
        if (RaceScreen.isPaused2 && RaceScreen.controlSettings != null)
        {
            RaceScreen.fastStart = RaceScreen.controlSettings.running;
            this.cars[RaceScreen.controlSettings.sequence].isHuman = true;
            this.cameraIndex = RaceScreen.controlSettings.sequence;
            for (int i = 0; i < RaceScreen.controlSettings.connections.length; ++i)
            {
                this.cars[i + 1].online = RaceScreen.controlSettings.connections[i].connected;
            }
            this.cars[0].online = true;
        }
        else
        {
            this.cameraIndex = 0;
            RaceScreen.fastStart = false;
            // Offline, the camera follows car 0, which is human except in the hasLabels run.
            this.cars[0].isHuman = !this.hasLabels;
        }
        if (RaceScreen.career != null)
        {
            this.cars[this.cameraIndex].driverName = RaceScreen.career.playerName;
        }
        else
        {
            // A null or empty name falls back to "Player". A career name takes precedence over
            // both.
            if (this.raceState.playerName == null || this.raceState.playerName.length() <= 0)
            {
                this.cars[this.cameraIndex].driverName = "Player";
            }
            else
            {
                this.cars[this.cameraIndex].driverName = this.raceState.playerName;
            }
        }
        // Outside career mode, difficulty 0 gives step 0.04 and base 0.86, 1 gives 0.03 and 0.94,
        // and anything else gives 0.02 and 0.98. Career mode forces level 1 and takes both values
        // from the cup settings. The hasLabels and replay overrides below come later, so they win.
        int detailLevel = this.raceState.difficultyLevel;
        float stepSize;
        float baseValue;
        if (RaceScreen.career != null)
        {
            detailLevel = 1;
            stepSize = this.raceState.cupSettings[RaceScreen.career.difficulty].skillStep;
            baseValue = this.raceState.cupSettings[RaceScreen.career.difficulty].baseSkill;
        }
        else
        {
            stepSize = ((detailLevel == 0) ? 0.04f : ((detailLevel == 1) ? 0.03f : 0.02f));
            baseValue = ((detailLevel == 0) ? 0.86f : ((detailLevel == 1) ? 0.94f : 0.98f));
        }
        if (this.hasLabels)
        {
            detailLevel = 0;
            stepSize = 0.0f;
            baseValue = 1.0f;
        }
        if (RaceScreen.isReplay)
        {
            detailLevel = 2;
        }
        // These stay 0 unless a career is loaded, in which case each car j takes its own upgrade
        // levels.
        byte brakingLevel = 0;
        byte speedLevel = 0;
        byte handlingLevel = 0;
        int opponentIndex = -1;
        for (int j = 0; j < this.cars.length; ++j)
        {
            if (RaceScreen.career != null)
            {
                brakingLevel = RaceScreen.career.braking[j];
                handlingLevel = RaceScreen.career.handling[j];
                speedLevel = RaceScreen.career.speed[j];
            }
            this.cars[j].modelObject = this.shadowQuads[j];
            for (int i = 0; i < this.shotSlots[j].length; ++i)
            {
                this.cars[j].missiles[i] = this.shotSlots[j][i];
            }
            for (int i = 0; i < this.mineSlots[j].length; ++i)
            {
                this.cars[j].mines[i] = this.mineSlots[j][i];
            }
            if (j != this.cameraIndex)
            {
                // opponentIndex counts only the cars that are not the camera car, so opponents
                // always use carPool slots 0 to 4 in order. For example, with cameraIndex 2, cars
                // 0, 1, 3, 4 and 5 use pool slots 0 to 4.
                ++opponentIndex;
                if (RaceScreen.career != null)
                {
                    this.cars[j].driverName = RaceData.opponentNames[RaceScreen.career.difficulty][j];
                }
                else
                {
                    this.cars[j].driverName = RaceScreen.carPool[opponentIndex].opponentName(opponentIndex);
                }
                // Replays skip the opponent skin, tint and shader setup.
                if (!RaceScreen.isReplay)
                {
                    final SpriteData bodySprite = this.cars[j].findNodeByName("body").details.clone();
                    this.cars[j].findObject("body").tint = RaceScreen.carPool[opponentIndex].tints[RaceScreen.opponentSkins[opponentIndex]];
                    // Shader tier follows graphicsLevel: above 3 high, above 2 medium, above 0
                    // low. All tiers require lowShader to be loaded, and otherwise the shader is
                    // cleared.
                    if (net.po.enceladus.core.shaders.ShaderLibrary.lowShader != null && this.raceState.graphicsLevel > 3)
                    {
                        bodySprite.setShader(net.po.enceladus.core.shaders.ShaderLibrary.highShader);
                        bodySprite.uvValues = new float[]
                        {
                            0.75f, 1.08f
                        };
                    }
                    else if (net.po.enceladus.core.shaders.ShaderLibrary.lowShader != null && this.raceState.graphicsLevel > 2)
                    {
                        bodySprite.setShader(net.po.enceladus.core.shaders.ShaderLibrary.mediumShader);
                        bodySprite.uvValues = new float[]
                        {
                            0.75f, 1.08f
                        };
                    }
                    else if (net.po.enceladus.core.shaders.ShaderLibrary.lowShader != null && this.raceState.graphicsLevel > 0)
                    {
                        bodySprite.setShader(net.po.enceladus.core.shaders.ShaderLibrary.lowShader);
                        bodySprite.uvValues = new float[]
                        {
                            0.75f, 1.08f
                        };
                    }
                    else
                    {
                        bodySprite.setShader((net.po.enceladus.core.shaders.ShaderProgram) null);
                    }
                    bodySprite.primaryTexture = this.skinTextures[j];
                    this.cars[j].findObject("body").sprite = bodySprite;
                }
                // Each opponent's skill falls by stepSize per car index. For example, at
                // difficulty level 1, car 3 gets 0.94 - 3 * 0.03 = 0.85. In the hasLabels run,
                // stepSize is 0 and every car gets 1.0.
                RaceScreen.carPool[opponentIndex].applyScaledStats(this.cars[j], detailLevel, handlingLevel, brakingLevel, speedLevel, baseValue - j * stepSize);
            }
            else
            {
                final SpriteData bodySprite = this.cars[j].findNodeByName("body").details;
                bodySprite.primaryTexture = this.skinTextures[j];
                this.cars[j].findObject("body").tint = RaceScreen.profile.tints[RaceScreen.selectedSkin];
                if (net.po.enceladus.core.shaders.ShaderLibrary.lowShader != null && this.raceState.graphicsLevel > 3)
                {
                    bodySprite.setShader(net.po.enceladus.core.shaders.ShaderLibrary.highShader);
                    bodySprite.uvValues = new float[]
                    {
                        0.75f, 1.08f
                    };
                }
                else if (net.po.enceladus.core.shaders.ShaderLibrary.lowShader != null && this.raceState.graphicsLevel > 2)
                {
                    bodySprite.setShader(net.po.enceladus.core.shaders.ShaderLibrary.mediumShader);
                    bodySprite.uvValues = new float[]
                    {
                        0.75f, 1.08f
                    };
                }
                else if (net.po.enceladus.core.shaders.ShaderLibrary.lowShader != null && this.raceState.graphicsLevel > 0)
                {
                    bodySprite.setShader(net.po.enceladus.core.shaders.ShaderLibrary.lowShader);
                    bodySprite.uvValues = new float[]
                    {
                        0.75f, 1.08f
                    };
                }
                else
                {
                    bodySprite.setShader((net.po.enceladus.core.shaders.ShaderProgram) null);
                }
                RaceScreen.profile.applyStats(this.cars[j], detailLevel, handlingLevel, brakingLevel, speedLevel);
            }
            this.cars[j].racerIndex = j;
            // Each car is given the sorted effectArrayA as its checkpoint list.
            this.cars[j].setCheckpoints(this.effectArrayA);
            this.stage.addWidget(this.cars[j]);
            this.cars[j].stopAnimation();
            this.shadowQuads[j].stopAnimation();
            // Front wheels get animations stopped and are highlighted. Rear wheels are only
            // selected and bounded, so their animation state is left as loaded.
            this.frontRightWheel = this.cars[j].collectByPrefix("RFWheel");
            this.frontRightWheel.selectAll();
            this.frontRightWheel.computeBounds();
            this.frontRightWheel.stopAllAnimations();
            this.frontRightWheel.highlightAll();
            this.frontLeftWheel = this.cars[j].collectByPrefix("LFWheel");
            this.frontLeftWheel.selectAll();
            this.frontLeftWheel.computeBounds();
            this.frontLeftWheel.stopAllAnimations();
            this.frontLeftWheel.highlightAll();
            this.rearLeftWheel = this.cars[j].collectByPrefix("LBWheel");
            this.rearLeftWheel.selectAll();
            this.rearLeftWheel.computeBounds();
            this.rearRightWheel = this.cars[j].collectByPrefix("RBWheel");
            this.rearRightWheel.selectAll();
            this.rearRightWheel.computeBounds();
            this.carBody = this.cars[j].collectByPrefix("body");
            this.carBody.selectAll();
            this.carBody.startAllAnimations();
            this.carBody.highlightAll();
            this.carOthers = this.cars[j].collectByPrefix("others");
            // A model may have no "others" group, so carOthers can be null and is passed on as
            // null.
            if (this.carOthers != null)
            {
                this.carOthers.selectAll();
                this.carOthers.startAllAnimations();
                this.carOthers.highlightAll();
            }
            this.cars[j].setBody(this.carBody);
            this.cars[j].setOthers(this.carOthers);
            this.cars[j].setFrontRightWheel(this.frontRightWheel);
            this.cars[j].setFrontLeftWheel(this.frontLeftWheel);
            this.cars[j].setRearLeftWheel(this.rearLeftWheel);
            this.cars[j].setRearRightWheel(this.rearRightWheel);
            final float minX = this.cars[j].minX;
            final float maxX = this.cars[j].maxX;
            final float minZ = this.cars[j].minZ;
            final float maxZ = this.cars[j].maxZ;
            final float minY = this.cars[j].minY;
            final float maxY = this.cars[j].maxY;
            // Pivots are fractions of the model bounds. For example, with X from -1 to 1 and Z
            // from 0 to 4, bodyTilt is 1.4, bodyRoll is 0, bodyYaw is 1.0 and tiltYaw is 3.0.
            this.cars[j].pivotZ = this.cars[j].pivotZ * 0.7f;
            this.cars[j].bodyTilt = (maxX - minX) * 0.7f;
            this.cars[j].bodyRoll = (maxX - minX) * 0.5f + minX;
            this.cars[j].bodyPitch = (maxY - minY) * 0.5f + minY;
            this.cars[j].bodyYaw = (maxZ - minZ) * 0.25f + minZ;
            this.cars[j].tiltRoll = minX + (maxX - minX) * 0.5f;
            this.cars[j].tiltPitch = (maxY - minY) * 0.5f + minY;
            this.cars[j].tiltYaw = minZ + (maxZ - minZ) * 0.75f;
        }
        this.endCountdown = 0;
        if (this.endCountdown >= this.maxRacers)
        {
            this.endCountdown = 0;
        }
        // The track is added to the stage after all cars, followed by the shots, mines, shadows
        // and the effect renderer.
        this.stage.addWidget(this.trackNodes[0]);
        this.updateCamera();
        for (int j = 0; j < this.shotSlots.length; ++j)
        {
            for (int i = 0; i < this.shotSlots[j].length; ++i)
            {
                this.stage.addWidget(this.shotSlots[j][i]);
            }
        }
        for (int j = 0; j < this.mineSlots.length; ++j)
        {
            for (int i = 0; i < this.mineSlots[j].length; ++i)
            {
                this.stage.addWidget(this.mineSlots[j][i]);
            }
        }
        // At graphics level 0 no shadow is shown. In a replay only the player's shadow is added.
        if (this.raceState.graphicsLevel > 0)
        {
            this.stage.addWidget(this.shadowQuads[0]);
            if (!RaceScreen.isReplay)
            {
                this.stage.addWidget(this.shadowQuads[1]);
            }
            if (!RaceScreen.isReplay)
            {
                this.stage.addWidget(this.shadowQuads[2]);
                this.stage.addWidget(this.shadowQuads[3]);
                this.stage.addWidget(this.shadowQuads[4]);
                this.stage.addWidget(this.shadowQuads[5]);
            }
        }
        this.bandLayerA.uploadVertices(RaceScreen.blendTableOne);
        this.bandLayerC.uploadVertices(RaceScreen.blendTableThree);
        this.bandLayerD.uploadVertices(RaceScreen.blendTableFour);
        this.bandLayerE.uploadVertices(RaceScreen.blendTableFive);
        this.bandLayerB.uploadVertices(RaceScreen.blendTableTwo);
        this.stage.addWidget(this.effectRenderer);
        this.initScene();
        this.initHud();
        // Batching is reset again after initScene and initHud, so every shot and mine slot leaves
        // setup unbatched, whatever those calls set.
        for (int j = 0; j < this.shotSlots.length; ++j)
        {
            for (int i = 0; i < this.shotSlots[j].length; ++i)
            {
                this.shotSlots[j][i].batched = false;
            }
        }
        for (int j = 0; j < this.mineSlots.length; ++j)
        {
            for (int i = 0; i < this.mineSlots[j].length; ++i)
            {
                this.mineSlots[j][i].batched = false;
            }
        }
    }
}
