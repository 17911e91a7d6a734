/*
 * Runs one race as an engine Screen. onCreate builds the 2D HUD stage and the 3D stage. onResume
 * loads the track, cars, weapons and sounds for the mode chosen by the static flags: credits run,
 * ghost time trial, cup, or free race. onPause calls onDispose for the layout, then puts every car
 * back on the grid. onShow is the per-tick loop: LAN packets, countdown, player input gathered by
 * onTouch, onKey and onSensor, weapons, car updates, collisions, place sorting, ghost recording
 * and result panels. Network callbacks stage remote car state in aiCars, which onShow reads under
 * a lock on that array. onRaceFinished records results, saves and picks the next scene.
 */
package net.po.pequenosvelozesttr.race;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.NodeGroup;
import net.po.enceladus.scene.Ticker;
import net.po.pequenosvelozesttr.model.tracks.PlayerSave;
import net.po.pequenosvelozesttr.model.tracks.Checkpoint;
import net.po.pequenosvelozesttr.model.RaceData;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.zip.CRC32;

import net.po.enceladus.c.choice.ChoiceWidget;
import net.po.enceladus.c.choice.Quad;
import net.po.enceladus.c.choice.Stage;
import net.po.enceladus.c.choice.TextLabel;
import net.po.enceladus.c.choice.Widget;
import net.po.enceladus.c.choice.WidgetListener;
import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.Screen;
import net.po.enceladus.core.callback.SoundControl;
import net.po.enceladus.core.sound.SoundInstance;
import net.po.enceladus.core.transport.Server;
import net.po.enceladus.exceptions.EnceladusRuntimeException;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.render.VertexData;
import net.po.enceladus.render2.Candidate;
import net.po.enceladus.render2.ListenerRegistry;
import net.po.enceladus.render2.SpriteAnimator;
import net.po.enceladus.render2.SpriteData;
import net.po.enceladus.scene.Camera;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.GroupNode;
import net.po.enceladus.scene.MaterialNode;
import net.po.enceladus.scene.MeshNode;
import net.po.enceladus.scene.ParticleEmitter;
import net.po.enceladus.scene.ParticleNode;
import net.po.enceladus.scene.QuadNode;
import net.po.enceladus.scene.RenderGroup;
import net.po.enceladus.scene.SceneNode;
import net.po.enceladus.scene.TextNode;
import net.po.enceladus.texture.TrigTables;
import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.MainGame;
import net.po.pequenosvelozesttr.cars.CarSpec;
import net.po.pequenosvelozesttr.model.Missile;
import net.po.pequenosvelozesttr.model.Car;
import net.po.pequenosvelozesttr.model.Mine;
import net.po.pequenosvelozesttr.model.RaceParticle;
import net.po.pequenosvelozesttr.model.tracks.Track;

/**
 * The race gameplay screen.
 */
public final class RaceScreen extends net.po.enceladus.core.Screen implements net.po.enceladus.c.choice.WidgetListener, net.po.enceladus.core.callback.SoundControl {
   public static int selectedIndex;
   public static int selectedMode;
   public static long lastTimestamp;
   private static int frameCounter;
   public static net.po.pequenosvelozesttr.model.cups.Cup currentCup;
   public static boolean gameFlag1;
   public static boolean gameFlag2;
   public static boolean gameFlag3;
   public static boolean gameFlag4;
   public static RaceData raceData;
   public static String playerName;
   public static String statusText;
   public static boolean gameFlag5;
   public static net.po.pequenosvelozesttr.cars.CarSpec currentCarSpec;
   public static int activeIndex;
   /**
    * Hold the same byte values as PACKET_TAG, PACKET_KIND_ACK and PACKET_MARKER further down; the
    * packet code in this class reads those three instead.
    */
   private static byte markerOne = 1;
   private static byte markerTwo = 2;
   private static byte separatorByte = 58;
   /**
    * Same single text as FINAL_LAP_MESSAGES; the lap logic in updateKartPhysics reads
    * FINAL_LAP_MESSAGES.
    */
   private static final String[] finalLapMessages = { "Final Lap!" };

   // End-game credits and career statistics; $name$ tokens are placeholders for the player's figures
   private static String[] creditLines = { "Congratulations!\n", "You have become the Ultimate Champion!!!\n", "\n", "\n", "\n",
         "\n", "\n", "Thanks for Playing.\n", "\n", "\n", "\n", "\n", "\n", "\n", "\n", "\n",
         "Created and developed by Sam Rivers", "\n", "Lead programmer:\n", "   Sam Rivers\n", "\n", "Map design:\n",
         "   Sam Rivers\n", "\n", "3D models:\n", "   Sam Rivers\n", "\n", "Graphics:\n", "   Sam Rivers\n", "\n",
         "Sound:\n", "   Sam Rivers\n", "\n", "Game physics:\n", "   Sam Rivers\n", "\n", "Beta testing:\n",
         "   Jo Hallam\n", "\n", "\n", "\n", "\n", "Very special thanks to all who ",
         "sent me feedback and all those ", "who gave me good words of incentive\n", "was it with emails or in the ",
         "comments section!\n", "\n", "Very special thanks to all friends ", "who also helped as beta testers with",
         "precious feedback and opinions!\n", "\n", "Hope to see you again soon and that ",
         "you may enjoy Tiny Little Racing 2 ", "some day!", "\n", "",
         "Cups won(total): $cups$($cupsWon$) $cupsPct$", "Races won(total): $races$($racesWon$) $racesPct$",
         "Shots hit(total): $sHits$($stotal$) $shotsPct$", "Mines hit(total): $mHits$($mtotal$) $minesPct$", "",
         "Career Score: $SCORE$", "", "", "GAME COMPLETE!", "", "", "", "", "", "" };
   /**
    * Credit lines with the $...$ placeholders replaced by career figures. onResume fills it only
    * when isPaused is set, and onDispose and updateScrollText read it by index. It is sized from
    * creditLines, so the two arrays always have the same length.
    */
   private static String[] creditTexts = new String[RaceScreen.creditLines.length];
   /**
    * Twelve floats each, handed to the HUD panels through uploadVertices in onResume: One goes to
    * bandLayerA, Two to B, Three to C, Four to D and Five to E.
    */
   private static float[] blendTableOne = { 0.0F, 0.19F, 1.0F, 0.19F, 1.0F, 0.001F, 0.0F, 0.19F, 1.0F, 0.001F, 0.0F, 0.001F };
   private static float[] blendTableTwo = { 0.0F, 0.39F, 1.0F, 0.39F, 1.0F, 0.201F, 0.0F, 0.39F, 1.0F, 0.201F, 0.0F, 0.201F };
   private static float[] blendTableThree = { 0.0F, 0.59F, 1.0F, 0.59F, 1.0F, 0.41F, 0.0F, 0.59F, 1.0F, 0.41F, 0.0F, 0.41F };
   private static float[] blendTableFour = { 0.0F, 0.79F, 1.0F, 0.79F, 1.0F, 0.61F, 0.0F, 0.79F, 1.0F, 0.61F, 0.0F, 0.61F };
   private static float[] blendTableFive = { 0.0F, 0.99F, 1.0F, 0.99F, 1.0F, 0.8F, 0.0F, 0.99F, 1.0F, 0.8F, 0.0F, 0.8F };
   /**
    * Six, Eight, Seven and Nine, in that order, become the four buffers of both upload dialog
    * buttons through setBuffers in onResume; Six, Seven and Eight hold the same values.
    */
   private static float[] blendTableSix = { 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.75F, 0.0F, 1.0F, 1.0F, 0.75F, 0.0F, 0.75F };
   private static float[] blendTableSeven = { 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.75F, 0.0F, 1.0F, 1.0F, 0.75F, 0.0F, 0.75F };
   private static float[] blendTableEight = { 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.75F, 0.0F, 1.0F, 1.0F, 0.75F, 0.0F, 0.75F };
   private static float[] blendTableNine = { 0.0F, 0.75F, 1.0F, 0.75F, 1.0F, 0.5F, 0.0F, 0.75F, 1.0F, 0.5F, 0.0F, 0.5F };
   /**
    * Ghost save of the current time trial, static so it outlives the screen. onResume reloads it
    * only when it is null or its cupName is not the same reference as lapRecord.ghostFile.
    * saveProgress fills and writes it, and uploadSave serializes it.
    */
   protected static PlayerSave packetCodec = new PlayerSave();
   /**
    * Set when a time trial ends below the stored best total. Together with canSave it lets
    * saveProgress overwrite the ghost file, and it makes onRaceFinished offer the upload dialog.
    * onPause clears it.
    */
   public static boolean forceSave = false;
   /**
    * When set, the next onResume switches to the credits run (hasLabels) and clears it again.
    */
   public static boolean isPaused = false;
   /**
    * Turns on the LAN code in onShow and onResume. onShow reads controlSettings.sequence and its
    * client whenever this is true, so controlSettings must be set then.
    */
   public static boolean lanRace = false;
   /**
    * Copied from controlSettings.running in onResume. The side where it is true keeps its own
    * clock, advances elapsedTime2 itself and broadcasts full six-car packets. The other side sends
    * only its own car and takes the clock from the full packets it receives.
    */
   private static boolean fastStart = false;
   /**
    * Read by onResume as the index of the player's skin image and tint; opponentSkins avoids
    * giving an opponent the same index.
    */
   public static int countdownTimer = 0;
   /**
    * Index of the last lap. A car finishes when the lap with index aiLevel is completed, so a race
    * has aiLevel + 1 laps, which is also the number the HUD shows after the slash. onResume sets
    * 10 for credits, 2 for time trials, 3 to 5 by career difficulty and 3 otherwise.
    */
   private static int aiLevel = 3;
   private static int[] raceTimes = new int[5];
   /**
    * Specs of the five opponents: cars[i] for i from 1 to 5 takes model, skin, shadow, weapons and
    * stats from carPool[i - 1]. onResume fills empty slots with presetB[0] and, in a career,
    * replaces all five.
    */
   public static final net.po.pequenosvelozesttr.cars.CarSpec[] carPool = new net.po.pequenosvelozesttr.cars.CarSpec[5];
   public static String currentPlayerName = null;
   /**
    * Cup points per car slot, where the slot is Car.pitStops. updateRanking adds 8, 5, 3, 2, 1 or
    * 0 by finishing place and copies the totals into Car.rank. resetCounters zeroes it, and
    * onPause reloads it from career.points when allowCustomCars and a career are both set.
    */
   public static final int[] lapTimes2 = new int[6];
   /**
    * With rankBuffer and lapBuffer, counts per slot how often a car stood first, second and third
    * in the cup standings after updateRanking. They feed Car.score, Car.bonus and Car.tieBreak
    * before the next sort. resetCounters zeroes all three.
    */
   private static int[] firstPlaceCounts = new int[6];
   private static int[] rankBuffer = new int[6];
   private static int[] lapBuffer = new int[6];
   private float boundsValue1;
   private float boundsValue2;
   private float boundsValue3;
   private float boundsValue4;
   private float boundsValue5;
   private ArrayList pendingItems;
   private float hudValue1;
   private float hudValue2;
   private float hudValue3;
   private float hudValue4;
   private float hudValue5;
   private float hudValue6;
   private float hudValue7;
   private float hudValue8;
   private float hudValue9;
   private float hudValue10;
   private float hudValue11;
   private float hudValue12;
   private float hudValue13;
   private float hudValue14;
   private float hudValue15;
   private float hudValue16;
   private float hudValue17;
   private float hudValue18;
   private float hudValue19;
   private long timestamp1;
   private NodeGroup nodeGroup1;
   private NodeGroup nodeGroup2;
   private NodeGroup nodeGroup3;
   private NodeGroup nodeGroup4;
   private NodeGroup nodeGroup5;
   private NodeGroup nodeGroup6;
   private float fadeValue;
   private boolean raceFlag1;
   private float motionValue1;
   private float motionValue2;
   private float motionValue3;
   private float motionValue4;
   private float motionValue5;
   private float motionValue6;
   private float motionValue7;
   private int counter1;
   private int counter2;
   private int counter3;
   private int counter4;
   private boolean raceFlag2;
   private float edgeValue1;
   private float edgeValue2;
   private int counter5;
   private net.po.enceladus.scene.Camera camera;
   private boolean raceFlag3;
   /**
    * Switched on in onResume when the player label is exactly "benchmarkme#"; onShow then appends
    * the engine's frame rates to hudSpeedIcon.
    */
   private boolean benchmarkMode = false;
   /**
    * Digit strings indexed by ammo and fuel counts for the HUD. A count above 7 has no entry and
    * would throw ArrayIndexOutOfBoundsException.
    */
   private String[] countdownLabels = { "0", "1", "2", "3", "4", "5", "6", "7" };
   /**
    * The 3D stage. Cars, track, sky box, weapons, shadows and particles are added to it, and its
    * camera becomes cameraRig.
    */
   private net.po.enceladus.c.choice.Stage allocator = null;
   private byte[] headerBytes = new byte[3];
   /**
    * Buffer of the single-car packet. buildSingleCarPacket writes 38 of its 42 bytes: tag, marker,
    * cameraMode, car slot, a 4-byte clock, seven floats, a throttle byte and a zero byte. The
    * whole array is sent.
    */
   private byte[] smallPacket = new byte[42];
   /**
    * Buffer of the full packet: a 7-byte header (tag, marker, cameraMode, 4-byte clock), then 57
    * bytes per car (14 floats and a zero byte), 349 bytes for six cars.
    */
   private byte[] largePacket = new byte[350];
   private float limitValue = 30.0F;
   private float offsetValue = 0.0F;
   private ByteBuffer largeBuffer = ByteBuffer.wrap(largePacket, 0, 350);
   private ByteBuffer largeBufferCopy = ByteBuffer.wrap(largePacket, 0, 350);
   private ByteBuffer smallBuffer = ByteBuffer.wrap(smallPacket, 0, 42);
   private ByteBuffer smallBufferCopy = ByteBuffer.wrap(smallPacket, 0, 42);
   private Checkpoint[] checkpointCache = null;
   private float[] vector3 = { 0.0F, 0.0F, 0.0F };
   private float[] tempValues1 = { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
         0.0F };
   private float[] tempValues2 = { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
         0.0F };
   private float[] tempValues3 = { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
         0.0F };
   private float[] tempValues4 = { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
         0.0F };
   private float[] tempValues5 = { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
         0.0F };
   private float[] tempValues6 = { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
         0.0F };
   private float[] pair1 = { 0.0F, 0.0F };
   private float[] pair2 = { 0.0F, 0.0F };
   private float[] pair3 = { 0.0F, 0.0F };
   private int counter6 = 0;
   private Node[] nodePool = { new Node(), new Node(), new Node(), new Node(), new Node(), new Node(), new Node() };
   private Ticker ticker1;
   private Ticker ticker2;
   private Node node1;
   private Node node2;
   private Node node3;
   private Node node4;
   private Node node5;
   private Node node6;
   private Node node7;
   private Node node8;
   private net.po.enceladus.scene.TextNode textNode1;
   private net.po.enceladus.scene.TextNode textNode2;
   private net.po.enceladus.scene.TextNode textNode3;
   private net.po.enceladus.scene.TextNode textNode4;
   private net.po.enceladus.scene.TextNode textNode5;
   private net.po.enceladus.scene.TextNode textNode6;
   private net.po.enceladus.scene.TextNode textNode7;
   private net.po.enceladus.scene.TextNode textNode8;
   private net.po.enceladus.scene.TextNode textNode9;
   private net.po.enceladus.scene.TextNode textNode10;
   private net.po.enceladus.scene.TextNode textNode11;
   private net.po.enceladus.scene.TextNode textNode12;
   private net.po.enceladus.scene.TextNode textNode13;
   private net.po.enceladus.scene.TextNode textNode14;
   private net.po.enceladus.scene.TextNode textNode15;
   private Ticker ticker3;
   private Ticker ticker4;
   private Ticker ticker5;
   private Ticker ticker6;
   private Ticker ticker7;
   private Ticker ticker8;
   private net.po.enceladus.c.choice.ChoiceWidget choiceWidget;
   private net.po.enceladus.scene.TextNode textNode16;
   private int counter7;
   private Node node9;
   private Node node10;
   private Node node11;
   private Node node12;
   private Node node13;
   private Node node14;
   private Node node15;
   private Node node16;
   private Node node17;
   private Node node18;
   private ArrayList activeItems;
   private net.po.enceladus.scene.TextNode textNode17;
   private net.po.enceladus.scene.TextNode textNode18;
   private net.po.enceladus.scene.TextNode textNode19;
   private net.po.enceladus.scene.TextNode textNode20;
   private net.po.enceladus.scene.TextNode textNode21;
   private int counter8;
   private long[] timeRecords;
   private float progressValue;
   private long[][] timeTable;
   private int counter9;
   private boolean raceFlag4;
   private boolean raceFlag5;
   private boolean raceFlag6;
   private boolean raceFlag7;
   private boolean raceFlag8;
   private int counter10;
   private int counter11;
   private int counter12;
   private long timestamp2;
   private HashMap lookupTable;
   private ArrayList extraItems;
   private int counter13;
   private int counter14;
   private int counter15;
   private int counter16;
   private int counter17;
   private int counter18;
   private int counter19;
   private int counter20;
   private int counter21;
   private float speedValue;
   private int counter22;
   private int counter23;
   private boolean raceFlag9;
   private int counter24;
   private int counter25;
   private long timestamp3;
   private long timestamp4;
   private long timestamp5;
   private long timestamp6;
   private boolean raceFlag10;
   private float targetX;
   private float targetY;
   private float targetZ;
   private boolean raceFlag11;
   private boolean raceFlag12;
   private float[] vertexData1;
   private float[] vertexData2;
   private float[] vertexData3;
   private boolean raceFlag13;
   private byte stateByte;
   private int counter26;
   private boolean raceFlag14;
   private net.po.pequenosvelozesttr.model.Missile[][] shotSlots;
   private net.po.pequenosvelozesttr.model.Mine[][] mineSlots;
   private net.po.pequenosvelozesttr.model.Missile shotModel;
   private net.po.pequenosvelozesttr.model.Missile shotModel2;
   private net.po.pequenosvelozesttr.model.Missile shotModel3;
   private net.po.pequenosvelozesttr.model.Mine mineModel;
   private net.po.pequenosvelozesttr.model.Mine mineModel2;
   private net.po.enceladus.scene.QuadNode[] shadows;
   private float[] floatData1;
   private float[] floatData2;
   private float[] floatData3;
   private float[] floatData4;
   private float[] floatData5;
   private float[] floatData6;

	/** The lap record. */
	public static Track lapRecord;

	/** The is replay. */
	public static boolean isReplay;

	/** The allow custom cars. */
	public static boolean allowCustomCars;

	/** The career. */
	public static RaceData career;

	/** The cup mode. */
	public static boolean cupMode;

	/** The control settings. */
	public static Server controlSettings;

	/** The packet tag. */
	private static byte PACKET_TAG = 1;

	/** The packet kind ack. */
	private static byte PACKET_KIND_ACK = 2;

	/** The packet marker. */
	private static byte PACKET_MARKER = 58;

	/** The hud. */
	private GroupNode hud;

	/** The hud panel b. */
	private GroupNode hudPanelB;

	/** The ay left. */
	private float ayLeft;

	/** The ay right. */
	private float ayRight;

	/** The ay top. */
	private float ayTop;

	/** The ay bottom y. */
	private float ayBottomY;

	/** The az left x. */
	private float azLeftX;

	/** The az right x. */
	private float azRightX;

	/** The az top y. */
	private float azTopY;

	/** The az bottom y. */
	private float azBottomY;

	/** The backdrop a. */
	private ChoiceWidget backdropA;

	/** The upload dialog. */
	private ChoiceWidget uploadDialog;

	/** The button resume. */
	private TextLabel buttonResume;

	/** The button menu. */
	private TextLabel buttonMenu;

	/** The button yes. */
	private TextLabel buttonYes;

	/** The bottom display. */
	private TextLabel bottomDisplay;

	/** The backdrop c. */
	private ChoiceWidget backdropC;

	/** The button confirm. */
	private TextLabel buttonConfirm;

	/** The panel left. */
	private float panelLeft;

	/** The panel right. */
	private float panelRight;

	/** The panel top. */
	private float panelTop;

	/** The panel bottom. */
	private float panelBottom;

	/** The steer right min x. */
	private float steerRightMinX;

	/** The steer right max x. */
	private float steerRightMaxX;

	/** The steer right min y. */
	private float steerRightMinY;

	/** The steer right max y. */
	private float steerRightMaxY;

	/** The aa left. */
	private float aaLeft;

	/** The aa right. */
	private float aaRight;

	/** The aa top. */
	private float aaTop;

	/** The aa bottom. */
	private float aaBottom;

	/** The ab left. */
	private float abLeft;

	/** The ab right. */
	private float abRight;

	/** The ab top. */
	private float abTop;

	/** The ab bottom. */
	private float abBottom;

	/** The car5. */
	private Car car5;

	/** The car6. */
	private Car car6;

	/** The best lap time. */
	private long bestLapTime;

	/** The initialized. */
	private boolean initialized;

	/** The place first texture. */
	private TextureSprite placeFirstTexture;

	/** The game timer. */
	private TextureSprite gameTimer;

	/** The car1. */
	private Car car1;

	/** The car2. */
	private Car car2;

	/** The car3. */
	private Car car3;

	/** The car4. */
	private Car car4;

	/** The horizontal input. */
	private float horizontalInput;

	/** The brake. */
	private float brake;

	/** The action a. */
	private float actionA;

	/** The action b. */
	private float actionB;

	/** The action c. */
	private float actionC;

	/** The right input. */
	private float rightInput;

	/** The left input. */
	private float leftInput;

	/** The player cups. */
	private int playerCups;

	/** The player races. */
	private int playerRaces;

	/** The shots hit. */
	private int shotsHit;

	/** The mines hit. */
	private int minesHit;

	/** The race over. */
	private boolean raceOver;

	/** The effect array b. */
	private Candidate effectArrayB[];

	/** The hit result. */
	private float[] hitResult = { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
			0.0F, 0.0F, 0.0F };

	/** The current level. */
	private int currentLevel = 0;

	/** The label sprites. */
	private Node labelSprites[] = { new Node(), new Node(), new Node(), new Node(), new Node(), new Node(), new Node() };

	/** The hud left bar. */
	private Ticker hudLeftBar;

	/** The best lap display. */
	private Ticker bestLapDisplay;

	/** The camera panel. */
	private ParticleNode cameraPanel;

	/** The accel indicator. */
	private Node accelIndicator;

	/** The board a. */
	private Node boardA;

	/** The board b. */
	private Node boardB;

	/** The button steer. */
	private Node buttonSteer;

	/** The button nitro. */
	private Node buttonNitro;

	/** The button item. */
	private Node buttonItem;

	/** The brake button. */
	private Node brakeButton;

	/** The button horn. */
	private Node buttonHorn;

	/** The center btn. */
	private TextNode centerBtn;

	/** The glow effect1. */
	private SpriteAnimator glowEffect1;

	/** The glow effect3. */
	private SpriteAnimator glowEffect3;

	/** The finish label. */
	private Quad finishLabel;

	/** The finish overlay. */
	private TextNode finishOverlay;

	/** The idle ticks. */
	private int idleTicks;

	/** The countdown1. */
	private Node countdown1;

	/** The countdown2. */
	private Node countdown2;

	/** The bottom bar. */
	private Node bottomBar;

	/** The countdown go. */
	private Node countdownGo;

	/** The hud speed icon. */
	private TextNode hudSpeedIcon;

	/** The hud lap icon. */
	private TextNode hudLapIcon;

	/** The hud position icon. */
	private TextNode hudPositionIcon;

	/** The hud time icon. */
	private TextNode hudTimeIcon;

	/** The close button. */
	private TextNode closeButton;

	/** The cars. */
	private Car[] cars;

	/** The ai cars. */
	private Car[] aiCars;

	/** The lap times. */
	private long lapTimes[];

	/** The barrier count. */
	private int barrierCount;

	/** The has nitro pickup. */
	private boolean hasNitroPickup;

	/** The finished flag. */
	private boolean finishedFlag;

	/** The is final lap. */
	private boolean isFinalLap;

	/** The boost timer. */
	private int boostTimer;

	/** The race start time. */
	private long raceStartTime;

	/** The last track index. */
	private int lastTrackIndex;

	/** The last sector index. */
	private int lastSectorIndex;

	/** The last waypoint index. */
	private int lastWaypointIndex;

	/** The brake pointer id. */
	private int brakePointerId;

	/** The down anim id. */
	private int downAnimId;

	/** The last turbo index. */
	private int lastTurboIndex;

	/** The last wall index. */
	private int lastWallIndex;

	/** The scroll pos. */
	private int scrollPos;

	/** The scroll target. */
	private int scrollTarget;

	/** The center x. */
	private int centerX;

	/** The center y. */
	private int centerY;

	/** The speed factor. */
	private float speedFactor;

	/** The speed step. */
	private float speedStep;

	/** The is position mode. */
	private boolean isPositionMode;

	/** The end countdown. */
	private int endCountdown;

	/** The elapsed time2. */
	private long elapsedTime2;

	/** The is finished. */
	private boolean isFinished;

	/** The engine loop. */
	private SoundInstance engineLoop;

	/** The has focus. */
	private boolean hasFocus;

	/** The is camera locked. */
	private boolean isCameraLocked;

	/** The camera mode. */
	private byte cameraMode;

	/** The camera rig. */
	private Camera cameraRig;

	/** The camera index. */
	private int cameraIndex;

	/** The has labels. */
	private boolean hasLabels;

	/** The projection matrix. */
	private float projectionMatrix[];

	/** The gravity reading. */
	private float gravityReading[];

	/** The model matrix. */
	private float modelMatrix[];

	/** The clear color2. */
	private float clearColor2[];

	/** The magnetic reading. */
	private float magneticReading[];

	/** The accel reading. */
	private float accelReading[];

	/** The race state. */
	private GameSettings raceState;

    /**
     * With placeFirstTexture, the place badges that onShow puts on accelIndicator for the camera
     * car's current place among car1 to car6.
     */
    private TextureSprite placeSecondTexture;
    private TextureSprite placeThirdTexture;
    private TextureSprite placeFourthTexture;
    private TextureSprite placeFifthTexture;
    private TextureSprite placeSixthTexture;
    /**
     * Shown on the three countdown lights at countdown tick 300, replacing the gameTimer texture
     * that onPause gives them.
     */
    private TextureSprite greenLightTexture;
    // end banner
    private TextureSprite finishBanner;

    /**
     * Banner shown on countdownGo at countdown tick 50 and hidden again at tick 150.
     */
    private TextureSprite getReadyBannerTexture;
    // effects
    private TextureSprite smokeTexture;

    /**
     * These textures feed effectSet in onCreate; effectRenderer then emits its effect kinds by
     * number.
     */
    private TextureSprite dirtTexture;
    private TextureSprite blastTexture;
    private TextureSprite mineBlastTexture;
    private TextureSprite explosionTexture;
    private RaceParticle effectSet;
    /**
     * Particle system on the 3D stage. onShow and updateKartPhysics call emit or emitWithVelocity
     * with a kind number and a position, and onShow updates it once per tick when detailLevel is
     * above 0.
     */
    private ParticleEmitter effectRenderer;
    /**
     * Heading of the race results panel; it moves with statsPanel.
     */
    private TextNode pageLeftBtn;
    /**
     * Heading of the cup standings panel; it moves with glowEffect3.
     */
    private TextNode cupStandingsLabel;
    /**
     * carLabel1, boostText, ammoText and carLabel4 to carLabel6 are the six rows of the race
     * results panel. In the credits run they become the scrolling credit lines instead.
     */
    private TextNode carLabel1;
    private TextNode boostText;
    private TextNode ammoText;
    private TextNode carLabel4;
    private TextNode carLabel5;
    private TextNode carLabel6;
    /**
     * Name rows of the cup standings, set by updateRanking as "1- name" to "6- name".
     */
    private TextNode bandA1;
    private TextNode bandA2;
    private TextNode bandA3;
    private TextNode bandA4;
    private TextNode bandA5;
    private TextNode bandA6;
    /**
     * Time tickers of the race results rows. onShow fills them with each place's total time as
     * minutes, seconds and hundredths.
     */
    private Ticker bandB1;
    private Ticker bandB2;
    private Ticker bandB3;
    private Ticker bandB4;
    private Ticker bandB5;
    private Ticker bandB6;
    /**
     * Point rows of the cup standings; updateRanking writes each car's Car.rank into timestamp.
     */
    private ParticleNode bandC1;
    private ParticleNode bandC2;
    private ParticleNode bandC3;
    private ParticleNode bandC4;
    private ParticleNode bandC5;
    private ParticleNode bandC6;
    /**
     * Panel backgrounds of the HUD. A, B and C are in both HUD groups, D only in hudPanelB (time
     * trial) and E only in hud (other races).
     */
    private Node bandLayerA;
    private Node bandLayerB;
    private Node bandLayerC;
    private Node bandLayerD;
    private Node bandLayerE;
    /**
     * Only index 0 is used. It first holds the light in onCreate, then the loaded track scene in
     * onResume, which setSunLight lights.
     */
    private SceneNode[] checkpointMarkers;
    /**
     * Registries named in meshRegistry. After the track load in onResume their candidates become
     * the arrays below: shmap to spawnBounds, track to effectArrayB, turbo to boostZones, wall,
     * vall and sall to effectArrayE, sector to barrierMeshes, spawn to checkpoints, waypt to
     * effectArrayA and cam to dynamicMeshes.
     */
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
    /**
     * Map from name to registry, filled in onCreate and passed to ResourceCache.loadObject with
     * the track file.
     */
    private HashMap meshRegistry;
    /**
     * Sky box scene, loaded in onCreate and given the track's sky texture in onResume.
     */
    private SceneNode cameraNode;
    // lights
    private float[] ambientColor;

    /**
     * With ambientColor, the three vectors that setSunLight gets. ambientColor is the emissive one
     * and also sets the light direction: {-2, 3.5, -0.5} has length about 4.06, so the direction
     * is near (-0.49, 0.86, -0.12).
     */
    private float[] diffuseColor;
    private float[] pathZs;
    /**
     * Campaign: several tracks of campaignData in a row, with levelIndex as the position and
     * onRaceFinished moving it on.
     */
    public static boolean campaignMode = false;
    /**
     * Queue of HUD messages. onShow shows the oldest on closeButton for 120 ticks before it takes
     * the next.
     */
    private ArrayList messages;
    private int messageTimer;
    /**
     * Milliseconds per tick, 1000 / (targetFps + 1); a target of 59 gives 16.67 ms. Lap clocks
     * grow by this on every onShow call.
     */
    private float frameDuration;
    /**
     * Lap times in milliseconds, one row per lap index and one column per car slot, sized 99 by 6
     * in the constructor.
     */
    private long[][] lapTimeTable;
    private net.po.enceladus.scene.SceneNode[] anchorPoints;
    /**
     * The numbered sall wall candidates. When the camera car enters a sector, only the ones whose
     * id equals that sector stay visible.
     */
    private ArrayList dynamicList;
    /**
     * Steering angle from the touch wheel; it is also written into buttonSteer.depth so the wheel
     * sprite turns with it.
     */
    private float touchHeading;
    /**
     * Compared with endCountdown in onResume right after that is set to 0.
     */
    private int maxRacers;
    /**
     * After onRaceFinished, the index in cars of the car with the lowest bestTime, or -1 when none
     * is below Long.MAX_VALUE. Bonuses compare it with 0, the player's slot, for the fastest lap.
     */
    private long fastestLapTime;
    private long bestLapTime2;
    /**
     * smoothX, smoothY and brakeInput are the eased look-ahead offsets of the chase camera in
     * updateCamera, for x, y and z.
     */
    private float smoothX;
    private float smoothY;
    private float brakeInput;
    /**
     * Set in onResume when the time trial ghost file was loaded anew; saveProgress writes a ghost
     * only while it is true.
     */
    private boolean canSave;
    /**
     * Written to storage by saveProgress, together with raceState and kartControls.
     */
    private net.po.pequenosvelozesttr.ExtraConfig inputController;
	/**
	 * Three-byte start message {0, PACKET_MARKER, 3}, broadcast by onPacket once every connection
	 * is ready.
	 */
	private byte[] outBuffer = new byte[3];

    public static boolean practiceMode;
    /**
     * Player's car spec; onResume falls back to presetB[0] when it is null.
     */
    public static CarSpec profile;
    /**
     * Skin index of each opponent, chosen in onResume so that no opponent repeats the player's
     * skin.
     */
    private static int[] opponentSkins = new int[5];
    /**
     * All six cars, sorted in place by updateRanking with Car's natural order to give the cup
     * standings.
     */
    private ArrayList carList;
    /**
     * Working groups refilled for each car in onResume's loop; after the loop they point at the
     * last car's parts.
     */
    private NodeGroup rearRightWheel;
    private NodeGroup rearLeftWheel;
    private NodeGroup frontRightWheel;
    private NodeGroup frontLeftWheel;
    private NodeGroup carBody;
    private NodeGroup carOthers;
    /**
     * Curve warning sprites: onShow uses arrowTexture for path flags 1 and 2 and arrowTextureAlt
     * for 3 and 4.
     */
    private TextureSprite arrowTexture;
    private TextureSprite arrowTextureAlt;
    /**
     * Sorted waypoint candidates, handed to every car through setCheckpoints.
     */
    private Candidate[] effectArrayA;
    /**
     * Shadow map candidates. With detailLevel above 3, the track and the cars take their nearest
     * ones.
     */
    private Candidate[] spawnBounds;
    /**
     * Track camera candidates; updateCamera uses the one nearest to the followed car. Names
     * containing "sta" get mode 1, names containing "dyn" mode 0.
     */
    private Candidate[] dynamicMeshes;
    /**
     * Boost strips. A car inside one gets boostTimer 40 and full throttle on every tick it stays
     * there.
     */
    private Candidate[] boostZones;
    /**
     * Wall candidates: vall first, then wall, then the numbered sall pieces.
     */
    private Candidate[] effectArrayE;
    /**
     * Grid slots sorted by Candidate's natural order. onPause places car1 to car6 on slots 0 to 5
     * by their anchors.
     */
    private Candidate[] checkpoints;
    /**
     * Lap sector barriers sorted by Candidate's natural order. Car.stun indexes into it, and
     * barrierCount is its length.
     */
    private Candidate[] barrierMeshes;
    private SoundInstance explosionSound;
    private SoundInstance bumpSound;
    private SoundInstance groundSound;
    /**
     * Frames of the loaded ghost, or null when the save holds none.
     */
    private Checkpoint[] ghostFrames = null;
    private TextureSprite[] skinTextures;
    private SoundInstance[] skidSounds;
    /**
     * Camera car's finishing place in the race, 1 to 6, set in onRaceFinished; a value of 1 counts
     * as a race win.
     */
    public static int cupsWon;
    /**
     * Camera car's place in the cup standings, 1 to 6, taken from rankedFirst to rankedFifth. In
     * the sixth career race the cup end bonus is chosen by it.
     */
    public static int finishPlaceSolo;
    /**
     * Index of the current track in campaignData.tracks; resetCounters sets it back to 0.
     */
    private static int levelIndex;
    public static net.po.pequenosvelozesttr.model.cups.Cup campaignData;
    /**
     * Stored in the ghost save as slotIndex, which a later time trial uses to pick carPool[0] from
     * presetB.
     */
    public static int points;
    /**
     * The send buffers wrap largePacket and smallPacket, so building a packet fills the very
     * arrays that are then sent. The receive buffers are wrapped anew around each incoming array
     * before parsing.
     */
    private ByteBuffer fullSendBuffer = ByteBuffer.wrap(largePacket, 0, 350);

    private ByteBuffer fullRecvBuffer = ByteBuffer.wrap(largePacket, 0, 350);
    private ByteBuffer singleSendBuffer = ByteBuffer.wrap(smallPacket, 0, 42);
    private ByteBuffer singleRecvBuffer = ByteBuffer.wrap(smallPacket, 0, 42);
    /**
     * Lifetime counters; onRaceFinished adds to them after every race and saveProgress writes
     * them.
     */
    private net.po.pequenosvelozesttr.model.AchievementData kartControls;
   /**
    * Cup standings after updateRanking's sort: the first five entries of carList.
    */
   private net.po.pequenosvelozesttr.model.Car rankedFirst;
   private net.po.pequenosvelozesttr.model.Car rankedSecond;
   private net.po.pequenosvelozesttr.model.Car rankedThird;
   private net.po.pequenosvelozesttr.model.Car rankedFourth;
   private net.po.pequenosvelozesttr.model.Car rankedFifth;
   /**
    * endCountdown as seen by the previous updateCamera call. A change makes the chase camera jump
    * to its target instead of easing toward it.
    */
   private int lastFrame;
  /**
   * Camera car's total time in milliseconds in a time trial, set when it finishes.
   */
  public static long careerScore;
  private static final String[] FINAL_LAP_MESSAGES = {"Final Lap!"};
  /**
   * Ground normal rotated into the car's heading, the output of TrigTables.rotateY.
   */
  private float[] eulerTemp = {0.0F, 0.0F, 0.0F};
  /**
   * Output buffer of TrigTables.rotateXYZ for wheel and particle offsets.
   */
  private float[] offsetBuffer = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
      0.0F, 0.0F};
  /**
   * contactNormal, relVelA and relVelB are scratch vectors of the car-to-car collision in
   * updateKartPhysics.
   */
  private float[] contactNormal = {0.0F, 0.0F};
  private float[] relVelA = {0.0F, 0.0F};
  private float[] relVelB = {0.0F, 0.0F};
    /**
     * Time trial recording of the player's car: 1800 frames, one every 5 ticks, so 9000 ticks in
     * all. onResume allocates it and saveProgress stores it as the ghost.
     */
    private Checkpoint[] recordedFrames;
    /**
     * Result panel that slides away once isFinalLap is set.
     */
    private SpriteAnimator activePanel;
    /**
     * Slide step of the result panels per tick, 5% of the screen width; 800 pixels gives 40.
     */
    private float slideSpeed;
    /**
     * Set at countdown tick 300. It gates player input, lap clocks, AI updates and ghost playback.
     */
    private boolean raceStarted;
    private SoundInstance countdownBeep;
    /**
     * Distance window around the camera in which sounds are heard. onShow sets it to 30 and 0
     * before tick 150 and after the finish, and to 90 and 60 during the race. Bump, ground and
     * skid sounds need the car's friction inside it; explosions need friction below hearingRange.
     */
    private float hearingRange = 30.0f;
    private float minHearingRange = 0.0f;
    /**
     * Rotated wheel centres used to build each shadow quad.
     */
    private float[] frontRightBuffer = new float[17];
    private float[] rearRightBuffer = new float[17];
    private float[] frontLeftBuffer = new float[17];
    private float[] rearLeftBuffer = new float[17];
    /**
     * Slides the race results rows and their heading in and out; its sprite list is set in
     * onCreate.
     */
    private SpriteAnimator statsPanel;
    /**
     * Curve warning shown when the camera car is near its next checkpoint.
     */
    private Node curveSign;
    private boolean showStats;
    /**
     * Bonus label column when no career is set; the matching value column goes to playerName.
     */
    public static String bonusName;
    /**
     * Countdown tick counter. Unlike elapsedTime2 it also advances on the LAN side that takes its
     * clock from packets, and the first accepted full packet sets it.
     */
    private long countdownTicks;
    /**
     * Index of the ghost frame being played and recorded; it advances once every 5 ticks of
     * ghostTick.
     */
    private int ghostIndex;
    private int ghostTick;
    /**
     * Phase of the result sequence that shows the cup standings.
     */
    private boolean showStandings;
    /**
     * Ticks counted by onShow. Network sending and the clocks start after tick 10, and tick 10
     * decides whether tilt calibration is needed.
     */
    private int frameCount;


    /**
     * Builds the HUD nodes, arrays and registries. Textures, models and sounds come later, in
     * onCreate and onResume.
     */
    public RaceScreen(SceneManager sceneManager) {
        super(sceneManager);
        float[] initialColor = {0.0F, 0.0F, 0.0F, 0.0F};
        bestLapDisplay = new Ticker();
        hudLeftBar = new Ticker();
        cameraPanel = new net.po.enceladus.scene.ParticleNode();
        boardA = new Node();
        boardB = new Node();
        accelIndicator = new Node();
        buttonSteer = new Node();
        buttonNitro = new Node();
        buttonItem = new Node();
        brakeButton = new Node();
        buttonHorn = new Node();
        // Text nodes start with placeholder captions that updateRanking, onShow and the credits
        // code replace.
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
        bandB1 = new Ticker();
        bandB2 = new Ticker();
        bandB3 = new Ticker();
        bandB4 = new Ticker();
        bandB5 = new Ticker();
        bandB6 = new Ticker();
        bandC1 = new net.po.enceladus.scene.ParticleNode();
        bandC2 = new net.po.enceladus.scene.ParticleNode();
        bandC3 = new net.po.enceladus.scene.ParticleNode();
        bandC4 = new net.po.enceladus.scene.ParticleNode();
        bandC5 = new net.po.enceladus.scene.ParticleNode();
        bandC6 = new net.po.enceladus.scene.ParticleNode();
        glowEffect1 = new net.po.enceladus.render2.SpriteAnimator();
        statsPanel = new net.po.enceladus.render2.SpriteAnimator();
        glowEffect3 = new net.po.enceladus.render2.SpriteAnimator();
        finishLabel = new net.po.enceladus.c.choice.Quad();
        finishOverlay = new net.po.enceladus.scene.TextNode("Loading next race...\nPlease wait", 0.0F, 0.0F, (byte) 0);
        idleTicks = 0;
        countdown1 = new Node();
        countdown2 = new Node();
        bottomBar = new Node();
        bandLayerA = new Node();
        bandLayerB = new Node();
        bandLayerC = new Node();
        bandLayerD = new Node();
        bandLayerE = new Node();
        countdownGo = new Node();
        curveSign = new Node();
        messages = new ArrayList<>(30);
        hudSpeedIcon = new net.po.enceladus.scene.TextNode("/", 0.0F, 0.0F, (byte) 0);
        hudLapIcon = new net.po.enceladus.scene.TextNode("1", 0.0F, 0.0F, (byte) 0);
        hudPositionIcon = new net.po.enceladus.scene.TextNode("1", 0.0F, 0.0F, (byte) 0);
        hudTimeIcon = new net.po.enceladus.scene.TextNode("1", 0.0F, 0.0F, (byte) 0);
        closeButton = new net.po.enceladus.scene.TextNode("", 0.0F, 0.0F, (byte) 0);
        messageTimer = 0;
        // cars is filled in onResume. aiCars holds six staging cars for network state and is also
        // the lock shared by the packet parsers and onShow.
        cars = new net.po.pequenosvelozesttr.model.Car[6];
        aiCars = new net.po.pequenosvelozesttr.model.Car[]{new net.po.pequenosvelozesttr.model.Car(),
                new net.po.pequenosvelozesttr.model.Car(), new net.po.pequenosvelozesttr.model.Car(),
                new net.po.pequenosvelozesttr.model.Car(), new net.po.pequenosvelozesttr.model.Car(),
                new net.po.pequenosvelozesttr.model.Car()};
        lapTimes = new long[6];
        frameDuration = 1000.0F / (net.po.enceladus.core.GameConfig.targetFps + 1);
        int[] lapTableSize = {99, 6};
        // Array.newInstance with {99, 6} builds a long[99][6].
        lapTimeTable = (long[][]) Array.newInstance(long.class, lapTableSize);
        barrierCount = 0;
        checkpointMarkers = new net.po.enceladus.scene.SceneNode[5];
        hasNitroPickup = false;
        showStats = false;
        showStandings = false;
        finishedFlag = false;
        isFinalLap = false;
        boostTimer = 0;
        ghostIndex = 0;
        ghostTick = 0;
        raceStartTime = 0L;
        // Registries keyed by the names against which the track file is loaded; their listeners
        // become the collision and camera arrays in onResume.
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
        skinTextures = new net.po.enceladus.render.TextureSprite[6];
        dynamicList = new ArrayList<>();
        // -1 marks a control with no pointer on it; each of these fields holds the pointer id that
        // owns one on-screen control.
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
        fastestLapTime = -1L;
        elapsedTime2 = 0L;
        countdownTicks = 0L;
        bestLapTime2 = 0L;
        isFinished = false;
        skidSounds = new net.po.enceladus.core.sound.SoundInstance[6];
        smoothX = 0.0F;
        smoothY = 0.0F;
        brakeInput = 0.0F;
        hasFocus = false;
        isCameraLocked = false;
        ambientColor = new float[]{-2.0F, 3.5F, -0.5F, 0.0F};
        diffuseColor = new float[]{1.0F, 1.0F, 0.95F, 1.0F};
        pathZs = new float[]{1.0F, 1.0F, 0.95F, 1.0F};
        canSave = false;
        // cameraMode works as the LAN readiness value: 2 once this side is ready, 3 once the race
        // may run. 4 is neither, so a LAN race waits in onShow until a start message arrives.
        cameraMode = 4;
        cameraIndex = 0;
        hasLabels = false;
        int[] racerGridSize = {6, 5};
        // Five missiles and five mines per car slot, filled with clones of the weapon models in
        // onResume.
        shotSlots = (net.po.pequenosvelozesttr.model.Missile[][]) Array.newInstance(net.po.pequenosvelozesttr.model.Missile.class, racerGridSize);
        int[] mineGridSize = {6, 5};
        mineSlots = (net.po.pequenosvelozesttr.model.Mine[][]) Array.newInstance(net.po.pequenosvelozesttr.model.Mine.class, mineGridSize);
        shotModel = new net.po.pequenosvelozesttr.model.Missile();
        shotModel2 = new net.po.pequenosvelozesttr.model.Missile();
        shotModel3 = new net.po.pequenosvelozesttr.model.Missile();
        mineModel = new net.po.pequenosvelozesttr.model.Mine();
        mineModel2 = new net.po.pequenosvelozesttr.model.Mine();
        shadows = new net.po.enceladus.scene.QuadNode[6];
        // Sensor work arrays: rotation and inclination matrices, the remapped matrix, and the
        // angles from SensorManager.getOrientation, whose third entry is roll in radians.
        projectionMatrix = new float[16];
        gravityReading = new float[16];
        modelMatrix = new float[16];
        clearColor2 = new float[4];
        // Stay null until the first accelerometer and magnetic readings arrive.
        magneticReading = null;
        accelReading = null;
        // These casts need sceneManager to be a MainGame, otherwise construction fails with a
        // ClassCastException.
        raceState = ((net.po.pequenosvelozesttr.MainGame) sceneManager).getSettings();
        inputController = ((net.po.pequenosvelozesttr.MainGame) sceneManager).getExtraConfig();
        kartControls = ((net.po.pequenosvelozesttr.MainGame) sceneManager).getAchievements();
    }

    // Turns the touch offset from the steering center into a steering angle.
    private void updateTouchHeading() {
            // Offset of the touch from the wheel centre. A touch at or below the centre line is
            // treated as one pixel above it, so the angle stays in the upper half.
            float dx = (scrollPos - centerX);
            float dz = (float) (scrollTarget - centerY);
            if(dz>=0)
                dz = -1;

            // Touches farther than a quarter of the screen width from the centre are ignored and
            // keep the last heading.
            if (Math.sqrt(dx * dx + dz * dz) < net.po.enceladus.core.GameConfig.screenWidth * 0.25f) {
                touchHeading = net.po.enceladus.texture.TrigTables.atan2Degrees(dx, dz) + 90.0F;
                buttonSteer.depth = touchHeading;
                // A heading of 90 gives full input -1, 0 gives none and -90 gives 1.
                horizontalInput = -(touchHeading / 90.0f);
            }
    }

    // Awards cup points and money at the end of a race and builds the bonus summary text.
    private void awardRaceBonuses() {
        // Any call moves a set career on by one race, before the time trial return below.
        if (career != null) {
            career.raceIndex++;
            career.loaded = false;
        }
        // Time trials get no bonuses.
        if (isReplay)
            return;
        // Reached when the race is left before the camera car finished, as from the exit dialog's
        // menu option. The player is placed sixth, and each AI car in slots 1 to 5 gets speedAt of
        // its spec times 92 plus a random 0 to 8 times it, so a speedAt of 1 gives 92 to 100. The
        // cars are then sorted by that. This path reads career.braking, so a career must be set.
        if (!raceOver) {
            car6.rankScore = 0;
            cupsWon = 6;
            for (int i = 1; i < 6; ++i)
                cars[i].rankScore = (float) (8.0 * Math.random() * carPool[i - 1].speedAt(career.braking[i])
                        + 92.0F * carPool[i - 1].speedAt(career.braking[i]));
            // sortCars does one pass of neighbour swaps, so nine calls are enough to fully order
            // six cars.
            for (int i = 1; i < 10; ++i)
                sortCars();
            // Cup points are counted only once per race.
            if (!finishedFlag) {
                finishedFlag = true;
                updateRanking();
            }
        }
        StringBuffer textOne = new StringBuffer();
        StringBuffer textTwo = new StringBuffer();
        // For each car slot c, the fields car1 to car6 give the finishing order and pitStops gives
        // the slot, so each place check asks whether slot c finished in that place. Text lines are
        // built only for the player's slot 0.
        for (int c = 0; c < 6; ++c) {
            long bonus = 0;
            if (career != null) {
                // First place earns 8 cup points and 3000 scaled by the difficulty's speed factor;
                // a factor of 1.5 gives 4500.
                if (car1.pitStops == c && career != null) {
                    career.points[c] += 8;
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
                // Sixth place earns no cup points, only 250 scaled money.
                if (car6.pitStops == c && career != null) {
                    career.points[c] += 0;
                    bonus += 250 * RaceData.speedFactors[career.difficulty];
                    if (c == 0) {
                        appendStat(textOne, textTwo, "Sixth place bonus: ", 0,
                                (long) (250 * RaceData.speedFactors[career.difficulty]));
                    }
                }
            }
            // Player-only lines listing the counted events with their unit bonuses; the totals
            // themselves are added further down.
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
                // Whole-race bonuses need a finished race: every lap clean (aiLevel + 1 clean
                // laps), more than 4 missiles with all of them hitting, no hits taken from
                // missiles or mines, and the fastest lap of the field.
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
                    if (fastestLapTime == 0) {
                        appendStat(textOne, textTwo, "Fastest lap bonus: ", 0, 500);
                    }
                }
            }
            // Career only. In the sixth race the cup ends, and the prize for the camera car's cup
            // place is added; only slot 0 counts toward career.totalTime.
            if (career != null) {
                if (career.raceIndex == 6) {
                    if (finishPlaceSolo == 1) {
                        if (c == 0) career.totalTime++;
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
                // Same figures as the listed lines. With a 3000 place bonus, 2 wrecks, 1 mine hit,
                // 3 shot hits and 4 clean laps the total is 3000 + 1000 + 250 + 750 + 2000 = 7000,
                // before the whole-race extras.
                long total = bonus + 500 * cars[c].jumps + 250 * cars[c].offTrackCount + 250 * cars[c].crashes;
                total += 500 * cars[c].pushes;
                if (raceOver) {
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
                // The two columns are kept in the career as text, labels in raceName and values in
                // trackName, line by line.
                if (c == 0) {
                    textOne.append("\n");
                    textTwo.append("\n");
                    appendStat(textOne, textTwo, "Total bonus: ", 0, total);
                    career.raceName = textOne.toString();
                    career.trackName = textTwo.toString();
                }
                if (c == 0) ++(career.wins);
                RaceData career2 = career;
                // Every car's total accumulates into its cupTimes slot, but money is credited only
                // for car 0 and while cupStarted is false.
                career2.cupTimes[c] += total;
                if (!career.cupStarted && c == 0) {
                    career2 = career;
                    career2.money += total;
                }
            } else if (c == 0) {
                textOne.append("\n");
                textTwo.append("\n");
                bonusName = textOne.toString();
                playerName = textTwo.toString();
            }
        }
    }

    /**
     * Medal level of the camera car's race place: 3 for first, 2 for second, 1 for third, 0
     * otherwise. car1 to car3 are the places after the last sortCars.
     */
    private void onRaceFinished() {
        int playerPlace = cars[cameraIndex] == car1 ? 3 : cars[cameraIndex] == car2 ? 2 : cars[cameraIndex] == car3 ? 1 : 0;
        // cupsWon then gets the plain place from 1 to 6.
        cupsWon = 6;
        if (playerPlace == 3) {
            cupsWon = 1;
        } else if (playerPlace == 2) {
            cupsWon = 2;
        } else if (playerPlace == 1) {
            cupsWon = 3;
        } else if (cars[cameraIndex] == car4) {
            cupsWon = 4;
        } else if (cars[cameraIndex] == car5) {
            cupsWon = 5;
        }
        // Outside a career the track keeps the best level per medal field. A race at difficulty 2
        // raises all three fields, at 1 silverMedals and goldMedals, at 0 only goldMedals.
        if (career == null) {
            if (raceState.difficulty == 0 && lapRecord.goldMedals < playerPlace) {
                lapRecord.goldMedals = playerPlace;
            }

            if (raceState.difficulty == 1) {
                if (lapRecord.silverMedals < playerPlace) {
                    lapRecord.silverMedals = playerPlace;
                }
                if (lapRecord.goldMedals < playerPlace) {
                    lapRecord.goldMedals = playerPlace;
                }
            }

            if (raceState.difficulty == 2) {
                if (lapRecord.bronzeMedals < playerPlace) {
                    lapRecord.bronzeMedals = playerPlace;
                }
                if (lapRecord.silverMedals < playerPlace) {
                    lapRecord.silverMedals = playerPlace;
                }
                if (lapRecord.goldMedals < playerPlace) {
                    lapRecord.goldMedals = playerPlace;
                }
            }
        }

        // The lowest bestTime wins; on a tie the lower index stays.
        fastestLapTime = -1L;
        long bestBestTime = Long.MAX_VALUE;
        for (int i = 0; i < cars.length; i++) {
            if (cars[i].bestTime < bestBestTime) {
                fastestLapTime = i;
                bestBestTime = cars[i].bestTime;
            }
        }
        // Career totals grow by the player's car counters, pair by pair; the career field names
        // differ from the counter names they add.
        if (career != null) {
            if (fastestLapTime == 0) career.boosts = career.boosts + 1;
            if (cupsWon == 1) career.losses = career.losses + 1;
            if (cars[0].pushes == aiLevel + 1) career.crashes = career.crashes + 1;

            career.coins = career.coins + cars[0].missilesFired;
            career.garageValue = career.garageValue + cars[0].minesDropped;
            career.distance = career.distance + cars[0].boostsUsed;
            career.topSpeed = career.topSpeed + cars[0].crashes;
            career.fuelUsed = career.fuelUsed + cars[0].offTrackCount;
            career.nitroUsed = career.nitroUsed + cars[0].retries;
            career.cashEarned = career.cashEarned + cars[0].spins;
            career.cashSpent = career.cashSpent + cars[0].wallHits;
            career.raceCount = career.raceCount + cars[0].jumps;
            career.bestStreak = career.bestStreak + cars[0].resets;
            career.longestStreak = career.longestStreak + cars[0].fallCount;
            career.perfectRaces = career.perfectRaces + cars[0].contacts;
            career.podiums = career.podiums + cars[0].pushes;
            career.retries = career.retries + cars[0].overtakes;
        }

        // Lifetime counters: fastestLapTime 0 means car 0 had the best lap, cupsWon 1 a race win,
        // and aiLevel + 1 clean laps a clean race.
        if (fastestLapTime == 0) kartControls.firstPlaces = kartControls.firstPlaces + 1L;
        if (cupsWon == 1) kartControls.wins = kartControls.wins + 1L;
        if (cars[0].pushes == aiLevel + 1) kartControls.topTierWins = kartControls.topTierWins + 1L;
        kartControls.missilesFired = kartControls.missilesFired + cars[0].missilesFired;
        kartControls.minesDropped = kartControls.minesDropped + cars[0].minesDropped;
        kartControls.boostsUsed = kartControls.boostsUsed + cars[0].boostsUsed;
        kartControls.crashes = kartControls.crashes + cars[0].crashes;
        kartControls.offTrackCount = kartControls.offTrackCount + cars[0].offTrackCount;
        kartControls.retries = kartControls.retries + cars[0].retries;
        kartControls.spins = kartControls.spins + cars[0].spins;
        kartControls.wallHits = kartControls.wallHits + cars[0].wallHits;
        kartControls.jumps = kartControls.jumps + cars[0].jumps;
        kartControls.resets = kartControls.resets + cars[0].resets;
        kartControls.fallCount = kartControls.fallCount + cars[0].fallCount;
        kartControls.contacts = kartControls.contacts + cars[0].contacts;
        kartControls.pushes = kartControls.pushes + cars[0].pushes;
        kartControls.overtakes = kartControls.overtakes + cars[0].overtakes;
        // Campaign with tracks left: move to the next track and show the loading overlay. onShow
        // asks for the "racing" scene once the overlay has been visible for more than 10 ticks.
        // This path awards no bonuses and shows no results.
        if (campaignMode && levelIndex + 1 < campaignData.tracks.length) {
            levelIndex++;
            lapRecord = campaignData.tracks[levelIndex];
            saveProgress();
            finishOverlay.batched = true;
            finishLabel.batched = true;
        } else {
            // Medal level again, this time from the cup standings built by updateRanking instead
            // of the race places.
            if (rankedFirst == cars[cameraIndex]) {
                playerPlace = 3;
            } else if (cars[cameraIndex] == rankedSecond) {
                playerPlace = 2;
            } else if (cars[cameraIndex] == rankedThird) {
                playerPlace = 1;
            } else {
                playerPlace = 0;
            }
            finishPlaceSolo = 6;
            if (playerPlace == 3) {
                finishPlaceSolo = 1;
            } else if (playerPlace == 2) {
                finishPlaceSolo = 2;
            } else if (playerPlace == 1) {
                finishPlaceSolo = 3;
            } else if (cars[cameraIndex] == rankedFourth) {
                finishPlaceSolo = 4;
            } else if (cars[cameraIndex] == rankedFifth) {
                finishPlaceSolo = 5;
            }

            // Campaign records keep the best level per field, with the same difficulty pattern as
            // the track medals above.
            if (career == null) {
                if (raceState.difficulty == 0) {
                    if (campaignMode && campaignData != null && campaignData.racesPlayed < playerPlace) {
                        campaignData.racesPlayed = playerPlace;
                    }
                }
                if (raceState.difficulty == 1) {
                    if (campaignMode && campaignData != null && campaignData.racesWon < playerPlace) {
                        campaignData.racesWon = playerPlace;
                    }

                    if (campaignMode && campaignData != null && campaignData.racesPlayed < playerPlace) {
                        campaignData.racesPlayed = playerPlace;
                    }
                }

                if (raceState.difficulty == 2) {
                    if (campaignMode && campaignData != null && campaignData.trophies < playerPlace) campaignData.trophies = playerPlace;
                    if (campaignMode && campaignData != null && campaignData.racesWon < playerPlace) campaignData.racesWon = playerPlace;
                    if (campaignMode && campaignData != null && campaignData.racesPlayed < playerPlace) campaignData.racesPlayed = playerPlace;
                }
            }

            // saveProgress runs first, then awardRaceBonuses, which also moves the career on by
            // one race.
            saveProgress();
            awardRaceBonuses();
            // A new best ghost was saved: the upload dialog asks, and its answer leaves.
            if (isReplay && forceSave && canSave) {
                uploadDialog.open();
            } else {
                game.setNextScene("raceOver");
            }
        }
    }

    /**
     * Writes the settings, extra config and lifetime counters. After a time trial that set a new
     * best and loaded its save anew, it also writes the ghost file. Write failures are only
     * printed.
     */
    private void saveProgress() {
        try {
            Log.e("OM", "Saving");
            net.po.enceladus.core.ResourceCache.writeFile(net.po.pequenosvelozesttr.MainGame.getConfigKey(), null, raceState);
            net.po.enceladus.core.ResourceCache.writeFile(net.po.pequenosvelozesttr.MainGame.getConfig3Key(), null, inputController);
            net.po.enceladus.core.ResourceCache.writeFile(net.po.pequenosvelozesttr.MainGame.getAchievementsKey(), null, kartControls);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        // All five must hold: campaign off, a time trial, a finished race, a new record
        // (forceSave) or no save yet, and canSave from onResume.
        if (!campaignMode && isReplay && raceOver && (packetCodec == null || forceSave) && canSave) {
            if (packetCodec == null) {
                packetCodec = new PlayerSave();
            }
            packetCodec.checkpoints = recordedFrames;
            packetCodec.slotIndex = points;
            packetCodec.playerName = raceState.label;
            packetCodec.cupName = lapRecord.ghostFile;
            packetCodec.carName = lapRecord.trackVersion;
            // totalMoney stores the number of recorded frames, ghostIndex, which playback later
            // uses as its limit.
            packetCodec.totalMoney = ghostIndex;
            PlayerSave saveFile =packetCodec;
            // CRC32 over the text of playerName, lastPlayed, slotIndex, carName and totalMoney
            // joined with no separator; "Player", 61234, 2, "v3" and 400 give the input
            // "Player612342v3400".
            CRC32 crc32 = new CRC32();
            crc32.update(new StringBuilder(String.valueOf(saveFile.playerName)).append(saveFile.lastPlayed).append(saveFile.slotIndex).append(saveFile.carName).append(saveFile.totalMoney).toString().getBytes());
            long crc = crc32.getValue();
            try {
                // The file name is the profile's classTier, an underscore and the track's
                // ghostFile, for example "2_oval", so each car class keeps its own ghost per
                // track.
                net.po.enceladus.core.ResourceCache.writeFile(new StringBuilder(String.valueOf(profile.classTier)).append("_").append(lapRecord.ghostFile).toString(), "/Android/data/net.po.pequenosvelozes/files/", packetCodec);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Serializes packetCodec and hands the bytes to a ScoreUploadThread. A result of true only means
     * the thread was started, not that the upload succeeded. Any exception before that point
     * returns false.
     */
    private boolean uploadSave() {
        // The caption changes and both dialog options are hidden first, so no choice is left on
        // screen while uploading. setVolume then reports progress, and play handles the reply.
        boolean result = false;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        this.uploadDialog.caption.setText("Uploading... please wait\n");
        uploadDialog.getNoOption().batched = false;
        uploadDialog.getYesOption().batched = false;
        try {
            Log.e("OM", "Uploading");
            // Loading config2 here can throw, which ends the attempt with false before anything is
            // sent; its result is not kept.
            ResourceCache.loadSerialized("config2", "/Android/data/net.po.pequenosvelozes/files/", com.android.vending.licensing.b.class);
            ResourceCache.writeSerialized(os, packetCodec);
            ByteArrayInputStream is2 = new ByteArrayInputStream(os.toByteArray());
            new ScoreUploadThread(this,is2).start();
            result = true;
            return result;
        } catch (Exception e2) {
            return result;
        }
    }

    /**
     * Releases whichever control the lifted pointer owned and resets its input and sprite colour.
     * A pointer that owns no control changes nothing.
     */
    private void stopAnimation(int id) {
        if (id == lastTrackIndex) {
            // Releasing one steering board falls back to the other when that is still held, so
            // steering continues in the held direction.
            if (leftInput > 0.0f) {
                horizontalInput = 1.0f;
            } else {
                horizontalInput = 0.0f;
            }
            lastTrackIndex = -1;
            rightInput = 0.0f;
            boardB.color = Color2.WHITE;
        } else if (id == lastSectorIndex) {
            if (rightInput > 0.0f) {
                horizontalInput = -1.0f;
            } else {
                horizontalInput = 0.0f;
            }
            lastSectorIndex = -1;
            leftInput = 0.0f;
            boardA.color = Color2.WHITE;
        } else if (id == brakePointerId) {
            brakePointerId = -1;
            actionA = 0.0f;
            buttonHorn.color = Color2.WHITE;
        } else if (id == lastWaypointIndex) {
            lastWaypointIndex = -1;
            brake = 0.0f;
            brakeButton.color = Color2.WHITE;
        } else if (id == lastTurboIndex) {
            lastTurboIndex = -1;
            actionC = 0.0f;
            buttonNitro.color = Color2.WHITE;
        } else if (id == downAnimId) {
            downAnimId = -1;
            actionB = 0.0f;
            buttonItem.color = Color2.WHITE;
        } else if (id == lastWallIndex) {
            // Lifting the wheel pointer re-centres it: a point 10 pixels below the centre is
            // treated by updateTouchHeading as straight above it, and the heading is computed
            // again from there.
            lastWallIndex = -1;
            scrollPos = centerX;
            scrollTarget = centerY + 10;
            updateTouchHeading();
        }
    }

    /**
     * Adds one line to each column: the label, and the value as "count x value", or the value
     * alone when the count is 0. Without a career no value is printed and a zero count shows as 1.
     * ("Shots hit: ", 3, 250) with a career adds "3 x 250".
     */
    private static void appendStat(StringBuffer labels, StringBuffer values, String label, long raceCount, long lifetimeValue) {
        if (career == null && raceCount == 0) {
            raceCount = 1;
        }
        if (raceCount == 0) {
            labels.append(new StringBuilder(String.valueOf(label)).append("\n").toString());
            values.append(new StringBuilder().append(career != null ? String.valueOf(lifetimeValue) : "").append("\n").toString());
            return;
        }
        labels.append(new StringBuilder(String.valueOf(label)).append("\n").toString());
        values.append(new StringBuilder(String.valueOf(raceCount)).append(" x ").append(career != null ? String.valueOf(lifetimeValue) : "").append("\n").toString());
    }

    /**
     * Sets the three light colours on the track scene and makes the normalised emissive vector the
     * shared light direction that the shadows use. A zero vector would give NaN components.
     */
    private void setSunLight(float[] emissive, float[] diffuse, float[] ambient) {
        checkpointMarkers[0].emissive = emissive;
        checkpointMarkers[0].diffuse = diffuse;
        checkpointMarkers[0].ambient = ambient;
        float hyp = (float) Math.sqrt((emissive[0] * emissive[0]) + (emissive[1] * emissive[1]) + (emissive[2] * emissive[2]));
        SceneNode.lightDirection = new float[]{emissive[0] / hyp, emissive[1] / hyp, emissive[2] / hyp};
    }

    /**
     * Parses a single-car packet into the aiCars entry named in it; inPit marks the entry as fresh
     * for onShow. The layout mirrors buildSingleCarPacket, and the throttle byte is divided by
     * 128, so 64 decodes to 0.5. Packets with another tag or marker, or a slot outside the array,
     * are dropped after the header.
     */
    private void applyRemoteSingle(byte[] recvBuffer) {
        synchronized (aiCars) {
            singleRecvBuffer = ByteBuffer.wrap(recvBuffer, 0, recvBuffer.length);
            singleRecvBuffer.rewind();
            byte type = singleRecvBuffer.get();
            byte typeMod = singleRecvBuffer.get();
            if (PACKET_KIND_ACK == type && typeMod == PACKET_MARKER) {
                cameraMode = singleRecvBuffer.get();
                byte carIndex = singleRecvBuffer.get();
                int elapsedTime = singleRecvBuffer.getInt();
                if (aiCars != null && carIndex >= 0 && carIndex < aiCars.length && aiCars[carIndex] != null) {
                    aiCars[carIndex].inPit = true;
                    aiCars[carIndex].penaltyFrames = elapsedTime;
                    aiCars[carIndex].steer = singleRecvBuffer.getFloat();
                    aiCars[carIndex].posX = singleRecvBuffer.getFloat();
                    aiCars[carIndex].posY = singleRecvBuffer.getFloat();
                    aiCars[carIndex].posZ = singleRecvBuffer.getFloat();
                    aiCars[carIndex].translateZ = singleRecvBuffer.getFloat();
                    aiCars[carIndex].alpha = singleRecvBuffer.getFloat();
                    aiCars[carIndex].depth = singleRecvBuffer.getFloat();
                    aiCars[carIndex].throttle = ((float) singleRecvBuffer.get()) / 128.0f;
                    singleRecvBuffer.get();
                }
            }
        }
    }

    /**
     * Parses a full six-car packet into aiCars. cameraMode is taken from the header before any
     * check, so even a rejected packet can start the wait in onShow or end it. A packet counts
     * only when it is newer than elapsedTime2 and this is not the fastStart side. The first one
     * also sets countdownTicks, so the countdown follows the sender's clock.
     */
    private void applyRemoteFull(byte[] recvBuffer) {
        synchronized (aiCars) {
            fullRecvBuffer = ByteBuffer.wrap(recvBuffer, 0, recvBuffer.length);
            fullRecvBuffer.rewind();
            byte type = fullRecvBuffer.get();
            byte typeMod = fullRecvBuffer.get();
            cameraMode = fullRecvBuffer.get();
            int elapsedTime = fullRecvBuffer.getInt();
            // Malformed or out-of-order packets are still read through, but not applied.
            boolean invalid = PACKET_TAG != type || typeMod != PACKET_MARKER;
            if (elapsedTime <= elapsedTime2 || fastStart) {
                invalid = true;
            } else if (countdownTicks == 0) {
                countdownTicks = (long) elapsedTime;
                elapsedTime2 = (long) elapsedTime;
            } else {
                elapsedTime2 = (long) elapsedTime;
            }

            // Every car block is read, applied or not, so the read position stays on the next
            // car's 57 bytes.
            if (aiCars != null) {
                for (int i = 0; i < aiCars.length; i++) {
                    if (invalid || aiCars[i] == null) {
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.get();
                    } else if (i == cameraIndex || elapsedTime < elapsedTime2) {
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.get();
                    } else {
                        aiCars[i].penaltyFrames = elapsedTime;
                        aiCars[i].steer = fullRecvBuffer.getFloat();
                        // inPit flags the entry for onShow, which copies it into the real car only
                        // when its penaltyFrames is newer.
                        aiCars[i].inPit = true;
                        aiCars[i].posX = fullRecvBuffer.getFloat();
                        aiCars[i].posY = fullRecvBuffer.getFloat();
                        aiCars[i].posZ = fullRecvBuffer.getFloat();
                        aiCars[i].opacity = fullRecvBuffer.getFloat();
                        aiCars[i].scaleX = fullRecvBuffer.getFloat();
                        aiCars[i].scaleY = fullRecvBuffer.getFloat();
                        aiCars[i].scaleZ = fullRecvBuffer.getFloat();
                        aiCars[i].rotationX = fullRecvBuffer.getFloat();
                        aiCars[i].rotationY = fullRecvBuffer.getFloat();
                        aiCars[i].translateZ = fullRecvBuffer.getFloat();
                        aiCars[i].alpha = fullRecvBuffer.getFloat();
                        aiCars[i].depth = fullRecvBuffer.getFloat();
                        aiCars[i].throttle = fullRecvBuffer.getFloat();
                        fullRecvBuffer.get();
                    }
                }
                return;
            }
            return;
        }
    }

    /**
     * Starts a new cup: first track, and zero points and podium counts for all six slots.
     */
    public static void resetCounters() {
        levelIndex = 0;
        for (int i = 0; i < 6; i++) {
            lapTimes2[i] = 0;
            rankBuffer[i] = 0;
            lapBuffer[i] = 0;
            firstPlaceCounts[i] = 0;
        }
    }

    /**
     * These three setters choose the race mode for the next onResume; each one sets one of
     * campaignMode, practiceMode and isReplay and clears the other two.
     */
    public static void setCampaignMode() {
        campaignMode = true;
        practiceMode = false;
        isReplay = false;
    }

    public static void setTimeTrialMode() {
        campaignMode = false;
        practiceMode = false;
        isReplay = true;
    }

    public static void setPracticeMode() {
        campaignMode = false;
        practiceMode = true;
        isReplay = false;
    }

    // Scrolls the credit labels upwards, refilling each one with the next line once it leaves the screen.
    private void updateScrollText() {
        // Each of the six labels rises 2 pixels per tick. Once it is above -20% of the screen
        // height it jumps to the bottom edge with the next credit line, which is read once per
        // call. When the lines run out, carLabel6 stops wrapping and keeps rising, and its passing
        // -screenHeight ends the credits with the "opening" scene.
        String line;
        if (currentLevel < creditTexts.length - 1) {
            line = creditTexts[currentLevel];
        } else {
            line = "";
        }
        carLabel1.posY -= 2.0f;
        if (carLabel1.posY < (-GameConfig.screenHeight) * 0.2f) {
            carLabel1.posY = GameConfig.screenHeight;
            carLabel1.setText(line);
            if (currentLevel < creditTexts.length - 1) {
                currentLevel++;
            }
        }
        boostText.posY -= 2.0f;
        if (boostText.posY < (-GameConfig.screenHeight) * 0.2f) {
            boostText.posY = GameConfig.screenHeight;
            boostText.setText(line);
            if (currentLevel < creditTexts.length - 1) {
                currentLevel++;
            }
        }
        ammoText.posY -= 2.0f;
        if (ammoText.posY < (-GameConfig.screenHeight) * 0.2f) {
            ammoText.posY = GameConfig.screenHeight;
            ammoText.setText(line);
            if (currentLevel < creditTexts.length - 1) {
                currentLevel++;
            }
        }
        carLabel4.posY -= 2.0f;
        if (carLabel4.posY < (-GameConfig.screenHeight) * 0.2f) {
            carLabel4.posY = GameConfig.screenHeight;
            carLabel4.setText(line);
            if (currentLevel < creditTexts.length - 1) {
                currentLevel++;
            }
        }
        carLabel5.posY -= 2.0f;
        if (carLabel5.posY < (-GameConfig.screenHeight) * 0.2f) {
            carLabel5.posY = GameConfig.screenHeight;
            carLabel5.setText(line);
            if (currentLevel < creditTexts.length - 1) {
                currentLevel++;
            }
        }
        carLabel6.posY -= 2.0f;
        if (carLabel6.posY < (-GameConfig.screenHeight) * 0.2f && currentLevel < creditTexts.length - 1) {
            carLabel6.posY = GameConfig.screenHeight;
            carLabel6.setText(line);
            if (currentLevel < creditTexts.length - 1) {
                currentLevel++;
            }
        }
        if (carLabel6.posY < (-GameConfig.screenHeight)) {
            game.setNextScene("opening");
        }
    }

    /**
     * Fills smallPacket with this device's car, whose slot is controlSettings.sequence. throttle
     * goes out as one byte of throttle * 128, so 0.5 becomes 64; 1.0 gives 128, which wraps to
     * -128 in a byte.
     */
    private void buildSingleCarPacket() {
        singleSendBuffer.rewind();
        singleSendBuffer.put(PACKET_KIND_ACK);
        singleSendBuffer.put(PACKET_MARKER);
        singleSendBuffer.put(cameraMode);
        singleSendBuffer.put((byte) controlSettings.sequence);
        singleSendBuffer.putInt((int) elapsedTime2);
        singleSendBuffer.putFloat(cars[controlSettings.sequence].steer);
        singleSendBuffer.putFloat(cars[controlSettings.sequence].posX);
        singleSendBuffer.putFloat(cars[controlSettings.sequence].posY);
        singleSendBuffer.putFloat(cars[controlSettings.sequence].posZ);
        singleSendBuffer.putFloat(cars[controlSettings.sequence].translateZ);
        singleSendBuffer.putFloat(cars[controlSettings.sequence].alpha);
        singleSendBuffer.putFloat(cars[controlSettings.sequence].depth);
        singleSendBuffer.put((byte) (int) (cars[controlSettings.sequence].throttle * 128.0f));
        singleSendBuffer.put((byte) 0);
    }

    /**
     * Fills largePacket with the clock and the state of all six cars in slot order;
     * applyRemoteFull reads the same 14 floats per car.
     */
    private void buildFullPacket() {
        fullSendBuffer.rewind();
        fullSendBuffer.put(PACKET_TAG);
        fullSendBuffer.put(PACKET_MARKER);
        fullSendBuffer.put(cameraMode);
        fullSendBuffer.putInt((int) elapsedTime2);
        for (int i = 0; i < cars.length; i++) {
            fullSendBuffer.putFloat(cars[i].steer);
            fullSendBuffer.putFloat(cars[i].posX);
            fullSendBuffer.putFloat(cars[i].posY);
            fullSendBuffer.putFloat(cars[i].posZ);
            fullSendBuffer.putFloat(cars[i].opacity);
            fullSendBuffer.putFloat(cars[i].scaleX);
            fullSendBuffer.putFloat(cars[i].scaleY);
            fullSendBuffer.putFloat(cars[i].scaleZ);
            fullSendBuffer.putFloat(cars[i].rotationX);
            fullSendBuffer.putFloat(cars[i].rotationY);
            fullSendBuffer.putFloat(cars[i].translateZ);
            fullSendBuffer.putFloat(cars[i].alpha);
            fullSendBuffer.putFloat(cars[i].depth);
            fullSendBuffer.putFloat(cars[i].throttle);
            fullSendBuffer.put((byte) 0);
        }
    }

   /**
    * Adds this race's cup points to each slot, copies totals and podium counts into the cars,
    * sorts carList into cup standings and fills the standings panel. It runs only in a campaign or
    * when allowCustomCars is set; otherwise it changes nothing.
    */
   private void updateRanking() {

      int lap;

      if (campaignMode || allowCustomCars) {
         // Award 8, 5, 3, 2, 1 and 0 points by finishing order
         for(lap = 0; lap < 6; ++lap) {
            // lap is the car slot here, and car1 to car6 are the race places: if the winner has
            // slot 2, lapTimes2[2] grows by 8.
            int i  =0;
            if (car1.pitStops == lap) {
                i=lap;
              lapTimes2[i] += 8;
             }

            if (car2.pitStops == lap) {
                i=lap;
                lapTimes2[i] += 5;
            }

            if (car3.pitStops == lap) {
                i=lap;
              lapTimes2[i] += 3;
            }

            if (car4.pitStops == lap) {
                i=lap;
              lapTimes2[i] += 2;
            }

            if (car5.pitStops == lap) {
                i=lap;
              ++lapTimes2[i];
            }

            if (car6.pitStops == lap) {
                i=lap;
              // Sixth place adds nothing; the slot's value is written back unchanged.
              int[] car6LapCount = lapTimes2;
              car6LapCount[i] = car6LapCount[i];
            }
         }

         // The sort keys are set before the podium counts below grow, so this race's podiums count
         // only from the next cup race on.
         cars[0].rank = lapTimes2[0];
         cars[1].rank = lapTimes2[1];
         cars[2].rank = lapTimes2[2];
         cars[3].rank = lapTimes2[3];
         cars[4].rank = lapTimes2[4];
         cars[5].rank = lapTimes2[5];
         cars[0].score = firstPlaceCounts[0];
         cars[1].score = firstPlaceCounts[1];
         cars[2].score = firstPlaceCounts[2];
         cars[3].score = firstPlaceCounts[3];
         cars[4].score = firstPlaceCounts[4];
         cars[5].score = firstPlaceCounts[5];
         cars[0].bonus = rankBuffer[0];
         cars[1].bonus = rankBuffer[1];
         cars[2].bonus = rankBuffer[2];
         cars[3].bonus = rankBuffer[3];
         cars[4].bonus = rankBuffer[4];
         cars[5].bonus = rankBuffer[5];
         cars[0].tieBreak = lapBuffer[0];
         cars[1].tieBreak = lapBuffer[1];
         cars[2].tieBreak = lapBuffer[2];
         cars[3].tieBreak = lapBuffer[3];
         cars[4].tieBreak = lapBuffer[4];
         cars[5].tieBreak = lapBuffer[5];
         // Uses Car's natural order, defined in Car; rank, score, bonus and tieBreak are the
         // fields set just above.
         Collections.sort(carList);
         this.rankedFirst = (net.po.pequenosvelozesttr.model.Car)carList.get(0);
         this.rankedSecond = (net.po.pequenosvelozesttr.model.Car)carList.get(1);
         this.rankedThird = (net.po.pequenosvelozesttr.model.Car)carList.get(2);
         this.rankedFourth = (net.po.pequenosvelozesttr.model.Car)carList.get(3);
         this.rankedFifth = (net.po.pequenosvelozesttr.model.Car)carList.get(4);
         carList.get(5);
         this.bandA1.setText("1- " + ((net.po.pequenosvelozesttr.model.Car)carList.get(0)).driverName);
         // Podium counts follow the cup standings just sorted, not the race places: first, second
         // and third in carList add to firstPlaceCounts, rankBuffer and lapBuffer.
         ++firstPlaceCounts[((net.po.pequenosvelozesttr.model.Car)carList.get(0)).pitStops];
         this.bandA2.setText("2- " + ((net.po.pequenosvelozesttr.model.Car)carList.get(1)).driverName);
         ++rankBuffer[((net.po.pequenosvelozesttr.model.Car)carList.get(1)).pitStops];
         this.bandA3.setText("3- " + ((net.po.pequenosvelozesttr.model.Car)carList.get(2)).driverName);
         ++lapBuffer[((net.po.pequenosvelozesttr.model.Car)carList.get(2)).pitStops];
         this.bandA4.setText("4- " + ((net.po.pequenosvelozesttr.model.Car)carList.get(3)).driverName);
         this.bandA5.setText("5- " + ((net.po.pequenosvelozesttr.model.Car)carList.get(4)).driverName);
         this.bandA6.setText("6- " + ((net.po.pequenosvelozesttr.model.Car)carList.get(5)).driverName);
         this.bandC1.timestamp = ((net.po.pequenosvelozesttr.model.Car)carList.get(0)).rank;
         this.bandC2.timestamp = ((net.po.pequenosvelozesttr.model.Car)carList.get(1)).rank;
         this.bandC3.timestamp = ((net.po.pequenosvelozesttr.model.Car)carList.get(2)).rank;
         this.bandC4.timestamp = ((net.po.pequenosvelozesttr.model.Car)carList.get(3)).rank;
         this.bandC5.timestamp = ((net.po.pequenosvelozesttr.model.Car)carList.get(4)).rank;
         this.bandC6.timestamp = ((net.po.pequenosvelozesttr.model.Car)carList.get(5)).rank;
      }

   }

   /**
    * Places cameraRig for this tick and stores the resulting camera distance in the followed car.
    * The branches are tried in order: opening fly-in, race chase view, close view in the credits,
    * nearest track camera, then a fallback chase view.
    */
   private void updateCamera() {
      net.po.pequenosvelozesttr.model.Car car = this.cars[this.cameraIndex];


      int remainder = 0;

      // Cycle through the cars, showing each for 600 ticks
      if (this.hasLabels) {
         // Credits: every 600-tick window shows another car. Windows 0 to 5 pick cars 0, 4, 3, 2,
         // 1 and 0 again, and remainder is the tick inside the window.
         int timeWindow = (int)(this.elapsedTime2 / 600.0D);
         remainder = (int)(this.elapsedTime2 % 600L);
         timeWindow %= this.cars.length;
         if (timeWindow > 0) {
            car = this.cars[5 - timeWindow];
         } else {
            car = this.cars[timeWindow];
         }
      }

      // First 150 ticks: the zoom grows from 0.5 to 1.0, since 0.5 + 150 / 300 = 1.0.
      if (!this.raceStarted && this.elapsedTime2 < 150L) {
         this.cameraRig.follow(car);
         this.cameraRig.setTracking(true);
         this.cameraRig.setHeight(1.2F);
         if (this.hasLabels) {
            this.cameraRig.setDistance(-2.5F);
         } else {
            this.cameraRig.setDistance(-1.5F);
         }

         this.cameraRig.setZoom(0.5F + (float)this.elapsedTime2 / 300.0F);
         net.po.enceladus.scene.Camera camera = this.cameraRig;
         camera.dirY -= 0.2F;
      } else if (!this.hasLabels && cupMode && !this.raceOver) {
         float scale = 5.0F;
         if (car.motionState <= 0) {
            scale = 0.0F;
         }

         float targetX = car.dirX * scale;
         float targetY = car.dirY * scale;
         float targetZ = car.dirZ * scale;
         this.cameraRig.follow(car);
         this.cameraRig.setTracking(false);
         this.cameraRig.setDirection(0.45F, -0.23F, 0.55F);
         this.cameraRig.setZoom(0.4F);
         this.cameraRig.setDistance(-100.0F);
         // Jump to the target on the first frame, then ease towards it
         if (this.lastFrame != this.endCountdown) {
            this.smoothX = targetX;
            this.smoothY = targetY;
            this.brakeInput = targetZ;
         } else {
            // Each tick closes 1/30 of the gap: from 0 toward a target of 3 the offset is 0.1,
            // then about 0.197.
            this.smoothX += (targetX - this.smoothX) / 30.0F;
            this.smoothY += (targetY - this.smoothY) / 30.0F;
            this.brakeInput += (targetZ - this.brakeInput) / 30.0F;
         }

         this.cameraRig.setPosition(this.cameraRig.posX + this.smoothX, this.cameraRig.posY + this.smoothY - 1.0F, this.cameraRig.posZ + this.brakeInput);
      } else if (this.hasLabels && remainder < 500) {
         this.cameraRig.setPosition(car.posX + car.offsetX + car.shiftX, car.posY + car.offsetY, car.posZ + car.offsetZ + car.shiftZ);
         this.cameraRig.setTracking(true);
         this.cameraRig.setDirection(car.dirX, car.dirY, car.dirZ);
         this.cameraRig.setDistance(2.5F);
         this.cameraRig.setZoom((float)remainder / 1200.0F + 1.0F);
         this.cameraRig.lookAt(car);
         this.cameraRig.setAngle((float)remainder / 500.0F * 10.0F);
      } else if (this.dynamicMeshes.length > 0) {
         // Use the track camera nearest to the car
         float dx = car.posX;
         float dz = car.posZ;
         int nearestIndex = 0;
         int index = 0;

         float distSq;
         float bestDistSq = 3.4028235E38F;
         for(; index < this.dynamicMeshes.length; ++index) {
             net.po.enceladus.render2.Candidate mesh = this.dynamicMeshes[index];
             net.po.enceladus.scene.MaterialNode loader = mesh.getNode();
            float xDiff = dx - loader.offsetX;
            float zDiff = dz - loader.offsetZ;
            distSq = xDiff * xDiff + zDiff * zDiff;
            if (distSq < bestDistSq) {
               nearestIndex = index;
               bestDistSq = distSq;
            }
         }

         // The track camera nearest in x and z wins, and its squared distance is kept in the car.
         car.nearestCameraDistSq = bestDistSq;
         net.po.enceladus.render2.Candidate nearestMesh = this.dynamicMeshes[nearestIndex];
         net.po.enceladus.scene.MaterialNode loader = nearestMesh.getNode();
         this.cameraRig.setPosition(loader.offsetX, loader.offsetY, loader.offsetZ);
         this.cameraRig.setTracking(true);
         this.cameraRig.lookAt(car);
         // Cameras of mode 1 stay put at distance 4. Others also follow the car and pull back with
         // distance: a squared distance of 100 gives -1.6.
         if (nearestMesh.mode == 1) {
            this.cameraRig.setDistance(4.0F);
         } else {
            this.cameraRig.follow(car);
            this.cameraRig.setDistance(-1.0F + car.nearestCameraDistSq * -0.006F);
         }
      } else if (this.dynamicMeshes.length == 0) {
         this.cameraRig.follow(car);
         this.cameraRig.setTracking(true);
         this.cameraRig.setHeight(1.5F);
         this.cameraRig.setDistance(-2.0F);
         this.cameraRig.setZoom(1.0F);
         net.po.enceladus.scene.Camera camera = this.cameraRig;
         camera.dirY -= 0.4F;
      }

      // The camera never goes below the track's curveOffset height.
      if (this.cameraRig.posY < lapRecord.curveOffset) {
         this.cameraRig.posY = lapRecord.curveOffset;
      }

      this.lastFrame = this.endCountdown;
      float deltaX = this.cameraRig.posX - car.posX;
      float deltaY = this.cameraRig.posY - car.posY;
      float deltaZ = this.cameraRig.posZ - car.posZ;
      // friction holds the camera-to-car distance in this class; sound volumes and hearingRange
      // are checked against it.
      car.friction = (float)Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
      car.viewCameraDistance = this.cars[this.cameraIndex].friction;
   }

   // Swaps neighbouring places that are out of order
   private void sortCars() {

      // A car that has not finished (recovering false) drops below its neighbour when that one has
      // a higher rankScore. The pass runs top to bottom once, so a car can fall several places in
      // one call but rise only one.
      if (!this.car1.recovering && this.car1.rankScore < this.car2.rankScore) {
         net.po.pequenosvelozesttr.model.Car swap = this.car1;
         this.car1 = this.car2;
         this.car2 = swap;
         this.hasFocus = true;
      }

      // Two finished cars are ordered by total time, lower first. Any swap sets hasFocus, so the
      // result rows are rewritten.
      if (this.car1.recovering && this.car2.recovering && this.car1.timeStopped > this.car2.timeStopped) {
         net.po.pequenosvelozesttr.model.Car swap = this.car1;
         this.car1 = this.car2;
         this.car2 = swap;
         this.hasFocus = true;
      }

      if (!this.car2.recovering && this.car2.rankScore < this.car3.rankScore) {
         net.po.pequenosvelozesttr.model.Car swap = this.car2;
         this.car2 = this.car3;
         this.car3 = swap;
         this.hasFocus = true;
      }

      if (this.car2.recovering && this.car3.recovering && this.car2.timeStopped > this.car3.timeStopped) {
         net.po.pequenosvelozesttr.model.Car swap = this.car2;
         this.car2 = this.car3;
         this.car3 = swap;
         this.hasFocus = true;
      }

      if (!this.car3.recovering && this.car3.rankScore < this.car4.rankScore) {
         net.po.pequenosvelozesttr.model.Car swap = this.car3;
         this.car3 = this.car4;
         this.car4 = swap;
         this.hasFocus = true;
      }

      if (this.car3.recovering && this.car4.recovering && this.car3.timeStopped > this.car4.timeStopped) {
         net.po.pequenosvelozesttr.model.Car swap = this.car3;
         this.car3 = this.car4;
         this.car4 = swap;
         this.hasFocus = true;
      }

      if (!this.car4.recovering && this.car4.rankScore < this.car5.rankScore) {
         net.po.pequenosvelozesttr.model.Car swap = this.car4;
         this.car4 = this.car5;
         this.car5 = swap;
         this.hasFocus = true;
      }

      if (this.car4.recovering && this.car5.recovering && this.car4.timeStopped > this.car5.timeStopped) {
         net.po.pequenosvelozesttr.model.Car swap = this.car4;
         this.car4 = this.car5;
         this.car5 = swap;
         this.hasFocus = true;
      }

      if (!this.car5.recovering && this.car5.rankScore < this.car6.rankScore) {
         net.po.pequenosvelozesttr.model.Car swap = this.car5;
         this.car5 = this.car6;
         this.car6 = swap;
         this.hasFocus = true;
      }

      if (this.car5.recovering && this.car6.recovering && this.car5.timeStopped > this.car6.timeStopped) {
         net.po.pequenosvelozesttr.model.Car swap = this.car5;
         this.car5 = this.car6;
         this.car6 = swap;
         this.hasFocus = true;
      }

   }

  /**
   * Resolves one tick of contacts in a fixed order: cars against cars, cars against ground, mines
   * and missiles against ground, boost strips, walls, and finally sector barriers with laps and
   * lap times. It runs after the cars have moved in onShow.
   */
  private void updateKartPhysics() {
    int numCars;
    // In a time trial only the player's car takes part; the ghost in slot 1 is moved by playback.
    if (isReplay) {
      numCars = 1;
    } else {
      numCars = this.cars.length;
    }

    // car-to-car collisions
    for (int i = 0; i < numCars; i++) {
      // Per-tick values: disqualified is cleared for markHitZones, coolDown counts ground
      // contacts, heat counts wall hits, and nudge is the lowest ground height accepted for the
      // tilt.
      this.cars[i].disqualified = false;
      this.cars[i].coolDown = 0;
      this.cars[i].heat = 0;
      this.cars[i].nudge = -10.0F;
      if (raceState.detailLevel > 3) {
        this.cars[i].assignNearest(spawnBounds);
      }
      Car kart = this.cars[i];
      // Cars collide with each other only after each has 100 ticks of spawnTimer, and each pair is
      // tested once, with i > j.
      if (kart.spawnTimer >= 100) {
        for (int j = 0; j < numCars; j++) {
          if (i > j) {
            Car car1 = this.cars[j];
            if (car1.spawnTimer >= 100) {
              float addedRadius = kart.pivotZ + car1.pivotZ;
              float halfRadius = 0.5F * addedRadius;
              float x = kart.posX - car1.posX;
              float z = kart.posZ - car1.posZ;
              float y = kart.posY - car1.posY;
              // A cheap box and height test first, then the centre distance against the summed
              // pivotZ radii.
              if (!(x > addedRadius) && !(x < -addedRadius) && !(z > addedRadius) && !(z < -addedRadius)
                  && !(y < -halfRadius) && !(y > halfRadius)
                  && (float) Math.sqrt(x * x + z * z) < addedRadius) {
                // distances between the body and suspension points of both cars
                float x1 = kart.posX + kart.bodyAngles[0] - (car1.posX + car1.bodyAngles[0]);
                float z1 = kart.posZ + kart.bodyAngles[2] - (car1.posZ + car1.bodyAngles[2]);
                float x2 = kart.posX + kart.bodyAngles[0] - (car1.posX + car1.suspensionAngles[0]);
                float z2 = kart.posZ + kart.bodyAngles[2] - (car1.posZ + car1.suspensionAngles[2]);
                float x3 = kart.posX + kart.suspensionAngles[0] - (car1.posX + car1.bodyAngles[0]);
                float z3 = kart.posZ + kart.suspensionAngles[2] - (car1.posZ + car1.bodyAngles[2]);
                float x4 = kart.posX + kart.suspensionAngles[0] - (car1.posX + car1.suspensionAngles[0]);
                float z4 = kart.posZ + kart.suspensionAngles[2] - (car1.posZ + car1.suspensionAngles[2]);
                float dist1 = (float) Math.sqrt(x1 * x1 + z1 * z1);
                float dist2 = (float) Math.sqrt(x2 * x2 + z2 * z2);
                float dist3 = (float) Math.sqrt(x3 * x3 + z3 * z3);
                float dist4 = (float) Math.sqrt(x4 * x4 + z4 * z4);
                // closeRange is the summed bodyTilt, which onResume sets to 70% of each car's
                // width.
                float closeRange = kart.bodyTilt + car1.bodyTilt;

                if (dist1 < closeRange || dist2 < closeRange || dist3 < closeRange || dist4 < closeRange) {
                  // bounce is 40% of the deepest overlap among the four point pairs. closeRange
                  // 1.0 and a nearest pair at 0.6 give 0.16, and each car then moves 0.16 along
                  // the normal, away from the other.
                  float bounce;
                  if (dist1 < dist2) {
                    if (dist1 < dist3) {
                      if (dist1 < dist4) {
                        bounce = (closeRange - dist1) * 0.4F;
                      } else {
                        bounce = (closeRange - dist4) * 0.4F;
                      }
                    } else if (dist3 < dist4) {
                      bounce = (closeRange - dist3) * 0.4F;
                    } else {
                      bounce = (closeRange - dist4) * 0.4F;
                    }
                  } else if (dist2 < dist3) {
                    if (dist2 < dist4) {
                      bounce = (closeRange - dist2) * 0.4F;
                    } else {
                      bounce = (closeRange - dist4) * 0.4F;
                    }
                  } else if (dist3 < dist4) {
                    bounce = (closeRange - dist3) * 0.4F;
                  } else {
                    bounce = (closeRange - dist4) * 0.4F;
                  }

                  // The normal points from car1 to kart.
                  contactNormal[0] = kart.posX - car1.posX;
                  contactNormal[1] = kart.posZ - car1.posZ;
                  TrigTables.normalize(contactNormal);

                  kart.posX += contactNormal[0] * bounce;
                  kart.posZ += contactNormal[1] * bounce;
                  car1.posX -= contactNormal[0] * bounce;
                  car1.posZ -= bounce * contactNormal[1];

                  relVelA[0] = kart.scaleZ;
                  relVelA[1] = kart.rotationY;
                  relVelB[0] = car1.scaleZ;
                  relVelB[1] = car1.rotationY;

                  // exchange momentum along the contact normal, weighted by mass
                  float pe = (TrigTables.dot(relVelA, contactNormal) - TrigTables.dot(relVelB, contactNormal))
                      * 2.0F / (kart.health + car1.health);
                  // health acts as the mass. With masses of 1, kart at -0.2 and car1 at 0.1 along
                  // the normal, pe is 2 * (-0.3) / 2 = -0.3, so kart ends at 0.1 and car1 at -0.2:
                  // the normal speeds swap.
                  float impulseA = car1.health * pe;
                  relVelA[0] = relVelA[0] - contactNormal[0] * impulseA;
                  relVelA[1] = relVelA[1] - impulseA * contactNormal[1];
                  float impulseB = pe * kart.health;
                  relVelB[0] = relVelB[0] + contactNormal[0] * impulseB;
                  relVelB[1] = impulseB * contactNormal[1] + relVelB[1];

                  car1.scaleZ = relVelB[0];
                  car1.rotationY = relVelB[1];
                  kart.scaleZ = relVelA[0];
                  kart.rotationY = relVelA[1];

                  // The throttle follows the new speed, so a collision changes each car's pace.
                  float tt1 = (float) Math.sqrt(kart.scaleZ * kart.scaleZ + kart.rotationY * kart.rotationY);
                  float tt2 = (float) Math.sqrt(car1.scaleZ * car1.scaleZ + car1.rotationY * car1.rotationY);
                  kart.setThrottle(tt1);
                  car1.setThrottle(tt2);

                  // overtakes counts car-to-car contacts for the statistics, only while the race
                  // runs.
                  if (!raceOver) {
                    kart.overtakes += 1L;
                    car1.overtakes += 1L;
                  }

                  // A bump plays at most once every 51 ticks of age per car, louder when closer
                  // and faster: range 90, distance 70 and half speed give (90 - 71) * 0.01 * 0.5 =
                  // 0.095.
                  if (kart.age > 50 && kart.friction < hearingRange && kart.friction > minHearingRange) {
                    kart.age = 0;
                    bumpSound.volume = (hearingRange - (kart.friction + 1.0F)) * 0.01F * (kart.speed / kart.baseSpeed);
                    bumpSound.rate = 1.0F;
                    bumpSound.play();
                  }
                }
              }
            }
          }
        }
      }
    }

    // cars against the ground
    for (int i = 0; i < effectArrayB.length; i++) {
      // effectArrayB is sorted by ReverseNameComparator. For a car over several pieces, each hit
      // above nudge overwrites the ground values, so the last such piece in that order sets them.
      Candidate terrain = effectArrayB[i];
      for (int j = 0; j < numCars; j++) {
        Car kart = this.cars[j];
        float x = kart.posX;
        float z = kart.posZ;
        float y = kart.posY;
        if (x >= terrain.minX && x <= terrain.maxX && z >= terrain.minZ && z <= terrain.maxZ) {
          // The probe below the car is 0.5 long, or the falling speed when that is larger, so a
          // fast drop still finds the surface within one tick.
          float velLen = 0.5F;
          if (kart.rotationX < 0.0F && -kart.rotationX > 0.5F) {
            velLen = -kart.rotationX;
          }
          VertexData boxTriIsect = terrain.intersect(x, y, z, velLen, hitResult);
          if (boxTriIsect != null) {
            // hitResult[0] is the ground height and hitResult[1] to [3] the normal; rollDamp,
            // yawDamp and pitchDamp keep them for the shadow.
            if (hitResult[0] > kart.nudge) {
              kart.rollDamp = hitResult[0];
              TrigTables.rotateY(-kart.alpha, hitResult[1], hitResult[2], hitResult[3], eulerTemp);
              kart.yawDamp = TrigTables.atan2Degrees(-eulerTemp[2], eulerTemp[1]) - 90.0F;
              kart.pitchDamp = TrigTables.atan2Degrees(eulerTemp[0], eulerTemp[1]) - 90.0F;
            }
            int boo = boxTriIsect.handle;
            float groundBoxHt = kart.posY - hitResult[0];
            // Contact counts only when the car is at the ground or below it by less than the probe
            // length.
            if (groundBoxHt <= 0.0F && groundBoxHt > -velLen) {
              String tileTag = boxTriIsect.tag;
              // Surface tags starting with w1 lower the car's checkpointIndex to the surface's
              // flags; tags starting with w2 raise it.
              if (tileTag.startsWith("w1") && kart.checkpointIndex > boxTriIsect.flags) {
                kart.checkpointIndex = boxTriIsect.flags;
              }
              if (tileTag.startsWith("w2") && kart.checkpointIndex < boxTriIsect.flags) {
                kart.checkpointIndex = boxTriIsect.flags;
              }
              kart.posY = hitResult[0];
              // A landing sound plays after the start when the car falls faster than 0.2, at most
              // once every 16 ticks.
              if (kart.rotationX < -0.2F && raceStarted && kart.age > 15) {
                kart.age = 0;
                if (kart.friction < hearingRange && kart.friction > minHearingRange) {
                  groundSound.volume = (hearingRange + 1.0F - (kart.friction + 1.0F)) * 0.005F * (-kart.rotationX / 0.1F);
                  groundSound.rate = 1.0F;
                  groundSound.play();
                }
              }
              // Vertical speed becomes posY minus scaleX, capped at 0.3.
              kart.rotationX = kart.posY - kart.scaleX;
              if (kart.rotationX > 0.3F) {
                kart.rotationX = 0.3F;
              }
              kart.ticks = 0;
              int nudge1 = 0;
              // Surface handles 1 and 2 raise dust from both rear wheels while moving above detail
              // 0, and handle 1 also trims throttle above gripCoefficient by 5% per tick. setMode
              // gets 2 for handle 2, 1 for handle 0 and 0 for any other.
              if (boo == 1 || boo == 2) {
                if (boo == 2) {
                  nudge1 = 2;
                } else {
                  if (kart.throttle > kart.gripCoefficient) {
                    kart.throttle *= 0.95F;
                  }
                  nudge1 = 0;
                }
                // dust from both rear wheels
                if (kart.speed > 0.1F && raceState.detailLevel > 0) {
                  TrigTables.rotateXYZ(kart.translateZ, kart.alpha, kart.depth, kart.rearRightWheel.centerX, kart.rearRightWheel.centerY,
                      kart.rearRightWheel.centerZ, offsetBuffer);
                  float rightX = offsetBuffer[0] + kart.posX;
                  float rightY = offsetBuffer[1] + kart.posY;
                  float rightZ = offsetBuffer[2] + kart.posZ;
                  effectRenderer.emit(1, rightX, rightY, rightZ);
                  TrigTables.rotateXYZ(kart.translateZ, kart.alpha, kart.depth, kart.rearLeftWheel.centerX, kart.rearLeftWheel.centerY,
                      kart.rearLeftWheel.centerZ, offsetBuffer);
                  float leftX = offsetBuffer[0] + kart.posX;
                  float leftY = offsetBuffer[1] + kart.posY;
                  float leftZ = offsetBuffer[2] + kart.posZ;
                  effectRenderer.emit(1, leftX, leftY, leftZ);
                }
                // On about 15% of ticks a small random hop, growing with throttle, is added.
                if (Math.random() > 0.85F) {
                  kart.rotationX = (float) (kart.rotationX + kart.throttle * 0.03 * Math.random());
                }
              }
              if (boo == 0) {
                nudge1 = 1;
              }
              kart.setMode(nudge1);

              // tilt the car towards the ground slope
              TrigTables.rotateY(-kart.alpha, hitResult[1], hitResult[2], hitResult[3], eulerTemp);
              float nudge3OverRad = TrigTables.atan2Degrees(-eulerTemp[2], eulerTemp[1]) - 90.0F;
              float nudge1GivenRot = TrigTables.atan2Degrees(eulerTemp[0], eulerTemp[1]) - 90.0F;
              // The tilt moves 20% of the way to the slope each tick: slope 10 and current 0 give
              // 2, then 3.6.
              kart.translateZ = nudge3OverRad * 0.2F + kart.translateZ * 0.8F;
              kart.depth = 0.2F * nudge1GivenRot + kart.depth * 0.8F;
              // coolDown gains 2 per piece touched and 1 per piece the car is over without
              // touching.
              kart.coolDown += 2;
            } else {
              kart.coolDown++;
            }
          }
        }
      }
    }

    // mines against the ground
    for (int k = 0; k < mineSlots.length; k++) {
      // Mines fall until they first touch the ground, then stay landed.
      for (Mine shot : mineSlots[k]) {
        if (shot.active && !shot.landed) {
          float x = shot.posX;
          float z = shot.posZ;
          float y = shot.posY;
          for (int i = 0; i < effectArrayB.length; i++) {
            Candidate terrain = effectArrayB[i];
            if (x >= terrain.minX && x <= terrain.maxX && z >= terrain.minZ && z <= terrain.maxZ) {
              float velLen = 0.5F;
              if (shot.rotationX < 0.0F && -shot.rotationX > 0.5F) {
                velLen = -shot.rotationX;
              }
              if (terrain.intersect(x, y, z, velLen, hitResult) != null) {
                float groundBoxHt = shot.posY - hitResult[0];
                if (groundBoxHt <= 0.0F && groundBoxHt > -velLen) {
                  shot.landed = true;
                  shot.posY = hitResult[0];
                }
              }
            }
          }
        }
      }
    }

    // missiles against the ground
    for (int i = 0; i < shotSlots.length; i++) {
      Missile[] shots = shotSlots[i];
      int shotCount = shots.length;
      for (int j = 0; j < shotCount; j++) {
        Missile shot = shots[j];
        if (shot.active) {
          float x = shot.posX;
          float z = shot.posZ;
          float y = shot.posY;
          for (int k = 0; k < effectArrayB.length; k++) {
            Candidate terrain = effectArrayB[k];
            if (x >= terrain.minX && x <= terrain.maxX && z >= terrain.minZ && z <= terrain.maxZ) {
              float velLen = 0.5F;
              if (shot.rotationX < 0.0F && -shot.rotationX > 0.5F) {
                velLen = -shot.rotationX;
              }
              if (terrain.intersect(x, y, z, velLen, hitResult) != null) {
                float groundBoxHt = y - hitResult[0];
                // guided ones keep a hovering height above the ground
                if (shot.mode2 != 0) {
                  // Below 1.5 times its opponent's offsetY a guided missile climbs 0.4, otherwise
                  // it sinks 0.2, so it hovers around that height.
                  if (groundBoxHt < shot.opponent.offsetY * 1.5F) {
                    shot.posY += 0.4F;
                    groundBoxHt += 0.4F;
                  } else {
                    shot.posY -= 0.2F;
                  }
                }
                // A missile that touches the ground is spent and leaves a kind 2 effect.
                if (groundBoxHt <= 0.0F && groundBoxHt > -velLen) {
                  shot.active = false;
                  shot.batched = false;
                  effectRenderer.emitWithVelocity(2, x, y, z, 0.0F, 0.0F, 0.0F);
                  shot.posY = hitResult[0];
                }
              }
            }
          }
        }
      }
    }

    // boost zones
    for (int i = 0; i < boostZones.length; i++) {
      Candidate terrain = boostZones[i];
      for (Car kart : this.cars) {
        float nudge1 = kart.posX;
        float nudge2 = kart.posZ;
        if (nudge1 >= terrain.minX && nudge1 <= terrain.maxX && nudge2 >= terrain.minZ && nudge2 <= terrain.maxZ) {
          // Renewed on every tick the car stays inside.
          kart.boostTimer = 40;
          kart.throttle = 1.0F;
        }
      }
    }

    // walls
    for (int i = 0; i < effectArrayE.length; i++) {
      Candidate terrain = effectArrayE[i];
      for (Car kart : this.cars) {
        // heat <= 0 allows one wall hit per car per tick. Candidates of kind ANY_KIND count only
        // for a car whose stun equals their id; every other kind counts for all cars.
        if (kart.heat <= 0 && (terrain.kind != Candidate.ANY_KIND || terrain.id == kart.stun)) {
          // x, y, z is the previous position, since rotationZ, translateX and translateY hold this
          // tick's movement.
          float x = kart.posX - kart.rotationZ;
          float y = kart.posY - kart.translateX;
          float z = kart.posZ - kart.translateY;
          float frontX = kart.bodyAngles[0] + x;
          float frontZ = kart.bodyAngles[2] + z;
          float stepX = kart.rotationZ;
          float stepY = kart.translateX;
          float stepZ = kart.translateY;
          float velLen = kart.pivotZ * 0.5F;
          if (!(x + velLen < terrain.minX) && !(x - velLen > terrain.maxX) && !(0.6F * velLen + y < terrain.minY)
              && !(y - 0.6F * velLen > terrain.maxY) && !(z + velLen < terrain.minZ) && !(z - velLen > terrain.maxZ)) {
            // The front point is swept first, with 90% of bodyTilt, and only if it misses, the
            // centre with half of pivotZ.
            boolean hit = terrain.hitMoving(frontX, y, frontZ, stepX, stepY, stepZ, kart.bodyTilt * 0.9F, hitResult);
            if (!hit) {
              hit = terrain.hitMoving(x, y, z, stepX, stepY, stepZ, velLen, hitResult);
            }
            if (hit) {
              // Wall hits are counted in contacts, which must stay 0 for a lap to be clean.
              if (!raceOver) {
                kart.fallCount += 1L;
                kart.contacts += 1L;
              }
              // hitResult[3] is the depth and [4] to [6] the wall normal; the car is pushed out
              // along it.
              float pushX = hitResult[4] * hitResult[3];
              float pushY = hitResult[5] * hitResult[3];
              float pushZ = hitResult[6] * hitResult[3];
              kart.posX = pushX + kart.posX;
              kart.posY += pushY;
              kart.posZ += pushZ;

              // reflect the velocity off the wall and damp it
              float constraintSpeed = hitResult[4] * -kart.scaleZ + hitResult[5] * -kart.rotationX + hitResult[6] * -kart.rotationY;
              // Normal (1, 0, 0) and horizontal velocity (-0.4, 0.2) give constraintSpeed 0.4, so
              // scaleZ becomes (0.8 - 0.4) * 0.9 = 0.36 and rotationY 0.2 * 0.9 = 0.18: bounced
              // back and slowed by 10%.
              float reflectX = hitResult[4] * constraintSpeed;
              float reflectZ = constraintSpeed * hitResult[6];
              kart.scaleZ = (reflectX * 2.0F + kart.scaleZ) * 0.9F;
              kart.rotationY = (reflectZ * 2.0F + kart.rotationY) * 0.9F;
              float velX = kart.scaleZ;
              float velZ = kart.rotationY;
              kart.setThrottle((float) Math.sqrt(velX * velX + velZ * velZ));
              kart.heat++;
              if (kart.age > 10) {
                kart.age = 0;
                if (kart.friction < hearingRange && kart.friction > minHearingRange) {
                  bumpSound.volume = (hearingRange + 1.0F - (kart.friction + 1.0F)) * 0.01F * (kart.speed / kart.baseSpeed);
                  bumpSound.rate = 1.0F;
                  bumpSound.play();
                }
              }
            }
          }
        }
      }
    }

    // checkpoints, laps and lap times
    Car[] carList = this.cars;
    int length = carList.length;
    int index = 0;
    int carIndex = 0;
    while (index < length) {
      Car k = carList[index];
      // stun is the car's current sector, an index into barrierMeshes, and its neighbours wrap
      // around.
      int stun = k.stun;
      int prevSector = stun - 1;
      int nextSector = stun + 1;
      int backSector = prevSector < 0 ? barrierCount - 1 : prevSector;
      if (nextSector >= barrierCount) {
        nextSector = 0;
      }
      // Both checks use the current sector's barrier; the sign of hitResult[7] tells a forward
      // crossing from a backward one.
      Candidate passedNext = barrierMeshes[stun];
      Candidate passedPrev = barrierMeshes[stun];
      float x = k.posX;
      float y = k.posY;
      float z = k.posZ;
      float stepX = k.rotationZ;
      float stepY = k.translateX;
      float stepZ = k.translateY;
      float radius = k.pivotZ;

      // A box test padded by 1 around either the new or the previous position, then a swept test
      // of this tick's move.
      if ((x >= passedNext.minX - 1.0F && x <= passedNext.maxX + 1.0F && z >= passedNext.minZ - 1.0F
          && z <= passedNext.maxZ + 1.0F || x - stepX >= passedNext.minX - 1.0F && x - stepX <= passedNext.maxX + 1.0F
          && z - stepZ >= passedNext.minZ - 1.0F && z - stepZ <= passedNext.maxZ + 1.0F)
          && passedNext.hitSwept(x, y, z, stepX, stepY, stepZ, radius, hitResult)) {
        if (hitResult[7] > 0.0F) {
          k.stun = nextSector;
          // For the camera car, only the sall walls of the new sector stay visible.
          if (carIndex == cameraIndex) {
            for (Candidate dynamicList1 : (ArrayList<Candidate>) dynamicList) {
              if (dynamicList1.id == nextSector) {
                dynamicList1.getMesh().visible = true;
                continue;
              }
              dynamicList1.getMesh().visible = false;
            }
          }
        }
        // Crossing into sector 0 completes a lap; energy gains 0.3, up to 1.
        if (nextSector == 0 && hitResult[7] > 0.0F) {
          k.lap++;
          k.checkpointIndex = 0;
          k.energy += 0.3F;
          if (k.energy > 1.0F) {
            k.energy = 1.0F;
          }
          k.lapTicks = 0;
          // hits counts recorded laps and grows only while it lags lap, so backing over the line
          // and crossing again does not record a lap twice. isect is the index of the lap just
          // completed.
          if (k.hits < k.lap) {
            int isect = k.hits;
            k.hits++;
            // A lap with no wall contact counts as clean.
            if (k.contacts == 0L && !raceOver) {
              k.pushes += 1L;
              if (carIndex == cameraIndex) {
                messages.add("Clean lap!!");
              }
            }
            k.contacts = 0L;
            k.recharge();
            // The player's life icons show its fuel.
            if (k == this.cars[0] && !hasLabels && !isReplay) {
              for (int i = 0; i < labelSprites.length; i++) {
                labelSprites[i].batched = i < k.fuel;
              }
            }
            if (carIndex == cameraIndex) {
              hudTimeIcon.setText(countdownLabels[this.cars[cameraIndex].boostAmmo]);
              hudPositionIcon.setText(countdownLabels[this.cars[cameraIndex].mineAmmo]);
              hudLapIcon.setText(countdownLabels[this.cars[cameraIndex].missileAmmo]);
            }
            // hits wraps back to 0 at 100.
            if (k.hits >= 100) {
              k.hits = 0;
            }
            // time spent beyond the line during this frame
            long temp3 = (long) (frameDuration * (hitResult[3] / k.speed));
            // A 16.67 ms frame that ends 0.1 past the line at speed 0.5 takes back 3 ms, so the
            // lap time stops at the line.
            lapTimes[carIndex] -= temp3;
            if (!isReplay) {
              // Completing the second-to-last lap announces the final one.
              if (carIndex == cameraIndex && isect == aiLevel - 1 && !k.recovering) {
                messages.add(FINAL_LAP_MESSAGES[0]);
              }
              lapTimeTable[isect][carIndex] = lapTimes[carIndex];
              if (!raceOver && k.bestTime > lapTimes[carIndex]) {
                k.bestTime = lapTimes[carIndex];
                // 83456 ms splits into 1 minute, 23 seconds and 45 hundredths, shown as "1:23:45".
                long splitThenMins = k.bestTime / 60000L;
                long minuteMillis = 60000L * splitThenMins;
                long splitThenSecs = (k.bestTime - minuteMillis) / 1000L;
                long splitThenMs = (k.bestTime - 1000L * splitThenSecs - minuteMillis) / 10L;
                if (carIndex == cameraIndex) {
                  messages.add("New best lap! " + splitThenMins + ":" + splitThenSecs + ":" + splitThenMs);
                }
              }
              // Outside time trials each lap clock restarts at 0.
              lapTimes[carIndex] = 0L;
              // The HUD best lap belongs to the camera car and also becomes the track's bestLapMs.
              if ((lapTimeTable[isect][carIndex] < bestLapTime || bestLapTime == 0L) && !raceOver
                  && carIndex == cameraIndex) {
                bestLapTime = lapTimeTable[isect][carIndex];
                bestLapDisplay.elapsed = bestLapTime / 60000L;
                long minuteMillis = bestLapDisplay.elapsed * 60000L;
                bestLapDisplay.lastTime = (bestLapTime - minuteMillis) / 1000L;
                long secondMillis = bestLapDisplay.lastTime * 1000L;
                bestLapDisplay.startTime = (bestLapTime - secondMillis - minuteMillis) / 10L;
                if (bestLapDisplay.startTime < 0L) {
                  bestLapDisplay.startTime = 0L;
                }
                lapRecord.bestLapMs = bestLapTime;
              }
              // Completing lap aiLevel finishes the car. recovering is set, and the sum of its lap
              // times is split into minutes (timeCrashed), seconds (timeSpun) and hundredths
              // (timeOnTrack) for the results.
              if (isect == aiLevel && !this.cars[carIndex].recovering) {
                this.cars[carIndex].recovering = true;
                this.cars[carIndex].timeStopped = 0L;
                for (int i = 0; i <= aiLevel; i++) {
                  this.cars[carIndex].timeStopped += lapTimeTable[i][carIndex];
                }
                long t33 = this.cars[carIndex].timeStopped / 60000L;
                long minuteMillis = 60000L * t33;
                long t34 = (this.cars[carIndex].timeStopped - minuteMillis) / 1000L;
                long hundredths = (this.cars[carIndex].timeStopped - 1000L * t34 - minuteMillis) / 10L;
                this.cars[carIndex].timeOnTrack = hundredths;
                this.cars[carIndex].timeSpun = t34;
                this.cars[carIndex].timeCrashed = t33;
              }
              if (carIndex == cameraIndex) {
                if (k.hits <= aiLevel) {
                  cameraPanel.timestamp = k.hits + 1;
                }
                // The camera car's finish ends the race. hasNitroPickup starts the result panels,
                // the finish banner shows, and endCountdown switches the camera and sounds to
                // their post-race settings.
                if (isect == aiLevel && !raceOver) {
                  long temp = 0L;
                  raceOver = true;
                  k.warmup = true;
                  hasNitroPickup = true;
                  countdownGo.bounds = finishBanner;
                  countdownGo.batched = true;
                  for (int i = 0; i <= isect; i++) {
                    temp += lapTimeTable[i][carIndex];
                  }
                  if (lapRecord.bestTimeMs > temp || lapRecord.bestTimeMs == 0L) {
                    lapRecord.bestTimeMs = temp;
                  }
                  endCountdown = 5;
                  // Clearing frozen stops onShow from applying the player's input.
                  this.cars[cameraIndex].frozen = false;
                }
              }
            } else if (carIndex == cameraIndex) {
              // Time trial: lapTimes[0] is never reset here, so at the finish it holds the total
              // time.
              if (isect == aiLevel - 1 && !k.recovering) {
                messages.add(FINAL_LAP_MESSAGES[0]);
              }
              if (k.hits <= aiLevel) {
                cameraPanel.timestamp = k.hits + 1;
              }
              if (isect == aiLevel && !raceOver) {
                careerScore = lapTimes[carIndex];
                raceOver = true;
                hasNitroPickup = true;
                countdownGo.bounds = finishBanner;
                countdownGo.batched = true;
                // raceStartTime is the stored best total; beating it, or having none, marks the
                // ghost for saving.
                if (raceStartTime > careerScore || raceStartTime == 0L) {
                  forceSave = true;
                  packetCodec.lastPlayed = careerScore;
                  lapRecord.totalTimeMs = careerScore;
                }
                endCountdown = 5;
                this.cars[cameraIndex].frozen = false;
              }
            }
          }
        }
      }

      // driving back through the checkpoint
      if ((x >= passedPrev.minX - 1.0F && x <= passedPrev.maxX + 1.0F && z >= passedPrev.minZ - 1.0F
          && z <= passedPrev.maxZ + 1.0F || x - stepX >= passedPrev.minX - 1.0F && x - stepX <= passedPrev.maxX + 1.0F
          && z - stepZ >= passedPrev.minZ - 1.0F && z - stepZ <= passedPrev.maxZ + 1.0F)
          && passedPrev.hitSwept(x, y, z, stepX, stepY, stepZ, radius, hitResult) && hitResult[7] < 0.0F) {
        // Driving back over the line out of sector 0 takes the lap away again.
        if (k.stun == 0) {
          k.lap--;
        }
        k.stun = backSector;
      }
      index++;
      carIndex++;
    }
  }

	/**
	 * Mark hit zones.
	 */
	private void markHitZones() {

		// Drops each car onto the first ground piece under it, in effectArrayB order. The height
		// goes to recoverTimer, and disqualified marks the car as placed so later pieces skip it.
		// onPause then copies recoverTimer into posY.
		for (int index = 0; index < effectArrayB.length; index++) {
			Candidate zone = effectArrayB[index];
			for (Car car : cars) {
				if (car.disqualified) {
					continue;
				}

				float carX = car.posX;
				float carZ = car.posZ;
				if (carX < zone.minX || carX > zone.maxX) {
					continue;
				}
				if (carZ < zone.minZ || carZ > zone.maxZ) {
					continue;
				}
				if (zone.hitTest(carX, carZ, hitResult) != null) {
					car.recoverTimer = hitResult[0];
					car.disqualified = true;
				}
			}
		}
	}

	/**
	 * On pause.
	 */
	@Override
	protected final void onPause() {
        int row;
        // Lays out the HUD first, because the touch wheel bounds computed near the end of this
        // method read the wheel's position.
        onDispose();
        this.idleTicks = 0;
		this.finishOverlay.batched = false;
        this.finishLabel.batched = false;
        this.finishLabel.color = Color2.BLACK;
        this.endCountdown = 0;
        // cupMode is set again on every reset.
        cupMode = true;
        // The first six credit lines are already on the labels, so the next one is index 6.
        this.currentLevel = 6;
        this.brake = 0.0f;
        this.actionA = 0.0f;
        this.actionB = 0.0f;
        this.actionC = 0.0f;
        this.rightInput = 0.0f;
        this.leftInput = 0.0f;
        forceSave = false;
        this.horizontalInput = 0.0f;
        this.buttonSteer.depth = 0.0f;
        this.boardB.color = Color2.WHITE;
        this.boardA.color = Color2.WHITE;
        this.brakeButton.color = Color2.WHITE;
        this.buttonHorn.color = Color2.WHITE;
        this.buttonItem.color = Color2.WHITE;
        this.buttonNitro.color = Color2.WHITE;
        this.uploadDialog.caption.setText("Do you want to\nupload your ghost?");
        this.uploadDialog.getNoOption().batched = true;
        this.uploadDialog.getYesOption().batched = true;
        this.ghostTick = 0;
        this.ghostIndex = 0;
        this.isFinished = false;
        this.backdropA.close();
        this.uploadDialog.close();
        this.raceOver = false;
        this.hasNitroPickup = false;
        this.showStandings = false;
        this.finishedFlag = false;
        this.isCameraLocked = false;
        this.hasFocus = false;
        this.isFinalLap = false;
        this.showStats = false;
        this.centerBtn.batched = false;
        this.glowEffect1.elapsed = 0.0f;
        this.glowEffect1.resume();
        // Time trials hide the boost, mine and missile buttons.
        if (isReplay) {
            this.buttonHorn.batched = false;
            this.buttonItem.batched = false;
            this.buttonNitro.batched = false;
        } else {
            this.buttonHorn.batched = true;
            this.buttonNitro.batched = true;
            this.buttonItem.batched = true;
        }
        this.statsPanel.elapsed = 0.0f;
        this.statsPanel.pause();
        this.glowEffect3.elapsed = 0.0f;
        this.glowEffect3.pause();
        this.hudSpeedIcon.setText("/" + (aiLevel + 1));
        this.closeButton.setText("");
        this.closeButton.batched = false;
        this.elapsedTime2 = 0L;
        this.countdownTicks = 0L;
        this.raceStarted = false;
        this.countdownGo.batched = false;
        this.countdown1.bounds = this.gameTimer;
        this.countdown1.batched = false;
        this.countdown2.bounds = this.gameTimer;
        this.countdown2.batched = false;
        this.bottomBar.bounds = this.gameTimer;
        this.bottomBar.batched = false;
        this.hudLeftBar.elapsed = 0L;
        this.hudLeftBar.lastTime = 0L;
        this.hudLeftBar.startTime = 0L;
        // The HUD best line starts from the stored best total in a time trial and from the track's
        // best lap otherwise, split into minutes, seconds and hundredths.
        if (isReplay) {
            this.bestLapTime = this.raceStartTime;
        } else {
            this.bestLapTime = lapRecord.bestLapMs;
        }
        this.bestLapDisplay.elapsed = (long) (this.bestLapTime / 60000);
		long minutesMs = (long) (this.bestLapDisplay.elapsed * 60000);
        this.bestLapDisplay.lastTime = (long) ((this.bestLapTime - minutesMs) / 1000);
		long secondsMs = (long) (this.bestLapDisplay.lastTime * 1000);
        this.bestLapDisplay.startTime = (long) ((this.bestLapTime - secondsMs - minutesMs) / 10);
        if (this.bestLapDisplay.startTime < 0L) {
            this.bestLapDisplay.startTime = 0L;
        }
        for (int carIndex = 0; carIndex < 6; carIndex++) {
            // In a time trial only the player and the ghost are drawn; ghost playback shows slot 1
            // again.
            if (isReplay && carIndex > 0) {
                this.cars[carIndex].batched = false;
            }
            this.aiCars[carIndex].reset();
            // Career ammo and fuel limits come per slot; other races use 2 of each weapon and 3
            // fuel.
            if (career != null) {
                if (carIndex == 0) {
                    this.hudLapIcon.setText(this.countdownLabels[career.wear[0]]);
                    this.hudTimeIcon.setText(this.countdownLabels[career.grip[0]]);
                    this.hudPositionIcon.setText(this.countdownLabels[career.tyres[0]]);
                }
                this.cars[carIndex].maxMissileAmmo = career.wear[carIndex];
                this.cars[carIndex].maxBoostAmmo = career.grip[carIndex];
                this.cars[carIndex].maxMineAmmo = career.tyres[carIndex];
                this.cars[carIndex].maxFuel = career.aggression[carIndex];
            } else {
                if (carIndex == 0) {
                    this.hudLapIcon.setText(this.countdownLabels[2]);
                    this.hudTimeIcon.setText(this.countdownLabels[2]);
                    this.hudPositionIcon.setText(this.countdownLabels[2]);
                }
                this.cars[carIndex].maxMissileAmmo = 2;
                this.cars[carIndex].maxBoostAmmo = 2;
                this.cars[carIndex].maxMineAmmo = 2;
                this.cars[carIndex].maxFuel = 3;
            }
            this.cars[carIndex].setGroundLevel(lapRecord.curveOffset);
            this.cars[carIndex].reset();
            // Starting in the last sector makes the first forward crossing of its barrier wrap to
            // sector 0 and count as a lap.
            this.cars[carIndex].stun = this.barrierCount - 1;
            this.lapTimes[carIndex] = 0L;

            for (row = 0; row < 99; row++) {
                this.lapTimeTable[row][carIndex] = 0L;
            }
        }
        // car1 to car6 become the grid order and also the starting places: slots 4, 2, 0, 1, 3, 5,
        // so the player starts third; in a time trial 2, 1, 0, 3, 4, 5.
        if (!isReplay) {
            this.car1 = this.cars[4];
            this.car2 = this.cars[2];
            this.car3 = this.cars[0];
            this.car4 = this.cars[1];
            this.car5 = this.cars[3];
            this.car6 = this.cars[5];
        } else {
            this.car1 = this.cars[2];
            this.car2 = this.cars[1];
            this.car3 = this.cars[0];
            this.car4 = this.cars[3];
            this.car5 = this.cars[4];
            this.car6 = this.cars[5];
        }
        int startTileIndex = 0;
        // Grid slot k of the sorted spawn candidates takes the car in place k + 1; places without
        // a slot keep their reset position.
        for (Candidate candidate : this.checkpoints) {
            MaterialNode anchor = candidate.getAnchor();
            float x = anchor.offsetX;
            float y = anchor.offsetY;
            float z = anchor.offsetZ;
            float angle = lapRecord.startAngle;
            if (startTileIndex == 0) {
                this.car1.setPosition(x, y, z);
                this.car1.alpha = angle;
                this.car1.updateOrientation(0.0f);
            }
            if (startTileIndex == 1) {
                this.car2.setPosition(x, y, z);
                this.car2.alpha = angle;
                this.car2.updateOrientation(0.0f);
            }
            if (startTileIndex == 2) {
                this.car3.setPosition(x, y, z);
                this.car3.alpha = angle;
                this.car3.updateOrientation(0.0f);
            }
            if (startTileIndex == 3) {
                this.car4.setPosition(x, y, z);
                this.car4.alpha = angle;
                this.car4.updateOrientation(0.0f);
            }
            if (startTileIndex == 4) {
                this.car5.setPosition(x, y, z);
                this.car5.alpha = angle;
                this.car5.updateOrientation(0.0f);
            }
            if (startTileIndex == 5) {
                this.car6.setPosition(x, y, z);
                this.car6.alpha = angle;
                this.car6.updateOrientation(0.0f);
            }
            startTileIndex++;
        }
        this.cars[this.cameraIndex].resetHistory();
        // Then each car's height is set to the ground found under it.
        markHitZones();
        for (row = 0; row < this.cars.length; row++) {
            this.cars[row].posY = this.cars[row].recoverTimer;
        }
        this.cameraPanel.timestamp = this.cars[this.cameraIndex].hits + 1;
        this.accelIndicator.bounds = this.placeFirstTexture;
        // Control types 1 (tilt) and 3 (touch wheel) show the wheel instead of the two steering
        // boards. For 3 the wheel's touch area is the left half of the screen, from half a wheel
        // width above its top to one and a half widths below it. For 1 it is the wheel itself,
        // which opens calibration when touched.
        if (this.raceState.controlType != 1 && this.raceState.controlType != 3) {
            this.boardB.batched = true;
            this.boardA.batched = true;
            this.buttonSteer.batched = false;
            this.isPositionMode = false;
        } else {
            this.isPositionMode = true;
            this.boardB.batched = false;
            this.boardA.batched = false;
            this.buttonSteer.batched = true;
            if (this.raceState.controlType == 3) {
                this.playerCups = 0;
                this.playerRaces = (int) (GameConfig.screenWidth * 0.5f);
                this.shotsHit = (int) (this.buttonSteer.posY - this.buttonSteer.width * 0.5f);
                this.minesHit = (int) (this.buttonSteer.posY + this.buttonSteer.width * 1.5f);
            } else if (this.raceState.controlType == 1) {
                this.playerCups = (int) this.buttonSteer.posX;
                this.playerRaces = (int) (this.buttonSteer.posX + this.buttonSteer.width);
                this.shotsHit = (int) this.buttonSteer.posY;
                this.minesHit = (int) (this.buttonSteer.posY + this.buttonSteer.height);
            }
        }
        // Wheel centre used by updateTouchHeading.
        this.centerX = (int) (this.buttonSteer.posX + this.buttonSteer.width * 0.5f);
        this.centerY = (int) (this.buttonSteer.posY + this.buttonSteer.height * 0.5f);
        this.cameraRig.translateZ = 0.0f;
        this.cameraRig.alpha = 0.0f;
        this.cameraRig.depth = 0.0f;
        this.cameraRig.updateOrientation(0.0f);
        // The camera starts with a neutral orientation in its opening position.
        updateCamera();
        if (this.hasLabels) {
            this.glowEffect1.pause();
            this.statsPanel.resume();
        }
        // Time trials use hudPanelB and the best-time line. Other races use hud, the ammo counters
        // and the life icons, which stay hidden in the credits.
        if (isReplay) {
            this.hudPanelB.batched = true;
            this.hud.batched = false;
            this.bestLapDisplay.batched = true;
            this.hudLapIcon.batched = false;
            this.hudTimeIcon.batched = false;
            this.hudPositionIcon.batched = false;
            for (row = 0; row < this.labelSprites.length; row++) {
                this.labelSprites[row].batched = false;
            }
        } else {
            this.hud.batched = true;
            this.hudPanelB.batched = false;
            this.bestLapDisplay.batched = false;
            if (!this.hasLabels) {
                this.hudLapIcon.batched = true;
                this.hudTimeIcon.batched = true;
                this.hudPositionIcon.batched = true;
                for (row = 0; row < this.labelSprites.length; row++) {
                    if (row < this.cars[0].fuel) {
                        this.labelSprites[row].batched = true;
                    } else {
                        this.labelSprites[row].batched = false;
                    }
                }
            }
        }
        // Custom-car cups continue from the career's points.
        if (allowCustomCars && career != null) {
            for (int i = 0; i < lapTimes2.length; i++) {
                lapTimes2[i] = career.points[i];
            }
        }
    }

	/**
	 * Shows the upload progress.
	 * 
	 * @param progress
	 *            the upload progress in percent
	 */
	@Override
	public final void setVolume(float progress) {
		this.uploadDialog.caption.setText("Uploading... please wait\n" + (int) progress + "% complete");
	}

	/**
	 * On sensor.
	 * 
	 * @param event
	 *            the event
	 */
	@Override
	public final void onSensor(SensorEvent event) {
        // Only the tilt control type uses the sensors.
        if (this.raceState.controlType != 1) {
            return;
        }
		float oldTilt;
        // Type 1 is the accelerometer and type 2 the magnetic field; each reading is kept until
        // both exist.
        if (event.sensor.getType() == 1) {
            if (this.accelReading == null) {
                this.accelReading = new float[event.values.length];
            }
            System.arraycopy(event.values, 0, this.accelReading, 0, this.accelReading.length);
        }
        if (event.sensor.getType() == 2) {
            if (this.magneticReading == null) {
                this.magneticReading = new float[event.values.length];
            }
            System.arraycopy(event.values, 0, this.magneticReading, 0, this.magneticReading.length);
        }
        if ((event.sensor.getType() == 1 || event.sensor.getType() == 2)
                && this.accelReading != null && this.magneticReading != null) {

            SensorManager.getRotationMatrix(this.projectionMatrix, this.gravityReading, this.accelReading,
					this.magneticReading);
            // Axes are remapped with AXIS_X and AXIS_Z, and the roll (clearColor2[2]) is then
            // converted to degrees.
            SensorManager.remapCoordinateSystem(this.projectionMatrix, 1, 3, this.modelMatrix);
            SensorManager.getOrientation(this.modelMatrix, this.clearColor2);
            // virtualWidth holds the calibrated roll in degrees; 360 or more means no calibration
            // has been made yet.
            if (GameConfig.virtualWidth < 360.0f) {
                // Tilt is the calibrated roll minus the current one, clamped to ±89, with a dead
                // zone of ±speedStep. At sensitivity 2 (speedStep 3.5, speedFactor 0.02), 20
                // degrees give 0.4, tripled in cupMode to 1.2 and clamped to 1; 5 degrees give
                // 0.3, inside the ±0.4 band, so 0.
                oldTilt = -(this.clearColor2[2] * 57.295776f - GameConfig.virtualWidth);
                if (oldTilt < -89.0f) {
                    oldTilt = -89.0f;
                }
                if (oldTilt > 89.0f) {
                    oldTilt = 89.0f;
                }
                if (oldTilt < this.speedStep && oldTilt > -this.speedStep) {
                    oldTilt = 0.0f;
                }
                this.horizontalInput = oldTilt * this.speedFactor;
                if (cupMode) {
                    this.horizontalInput *= 3.0f;
                    if (this.horizontalInput > -0.4f && this.horizontalInput < 0.4f) {
                        this.horizontalInput = 0.0f;
                    }
                    if (this.horizontalInput > 1.0f) {
                        this.horizontalInput = 1.0f;
                    }
                    if (this.horizontalInput < -1.0f) {
                        this.horizontalInput = -1.0f;
                    }
                }
                // The wheel sprite turns by -150 per unit of input.
                this.buttonSteer.depth = -this.horizontalInput * 150.0f;
            }
        }
	}

	/**
	 * On key.
	 * 
	 * @param event
	 *            the event
	 */
	@Override
	public final void onKey(KeyEvent event) {
		// Keys work only while the wheel is hidden. Left and right set full steering, and the
		// centre or shift key sets actionA, which onShow turns into useBoost. Down or X build the
		// brake by 0.003 per key-down up to 0.08, so 27 presses reach the cap.
		int keyCode = event.getKeyCode();
		// Only key-down events are handled.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Left
			if (!this.buttonSteer.batched && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				this.leftInput = 1.0f;
				this.horizontalInput = 1.0f;
				this.rightInput = 0.0f;
			} else

			// Right
			if (!this.buttonSteer.batched && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				this.rightInput = 1.0f;
				this.horizontalInput = -1.0f;
				this.leftInput = 0.0f;
			} else

			// Horn
			if (!this.buttonSteer.batched && (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
				this.actionA = 1.0f;
			} else
			// Brake
			if (!this.buttonSteer.batched && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_BUTTON_X)) {
				this.brake = (float) (this.brake + 0.003);
				if (this.brake > 0.08f) {
					this.brake = 0.08f;
				}
			} else

			// Back Button
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// After the finish, back skips the running result timer to its end, and on the
				// last panel leaves through onRaceFinished. During the race it pauses every sound
				// and opens the exit dialog.
				if (this.hasNitroPickup && this.boostTimer > 50) {
					this.boostTimer = 250;
				}
				if (this.showStats && this.boostTimer > 50) {
					this.boostTimer = 250;
				}
				if (this.showStandings && this.boostTimer > 50) {
					this.boostTimer = 250;
				}
				if (this.isFinalLap) {
					onRaceFinished();
				}
				if (!this.raceOver) {
					this.engineLoop.pause();
					for (int carIndex = 0; carIndex < 6; carIndex++) {
						if (this.skidSounds[carIndex].isPlaying()) {
							this.skidSounds[carIndex].pause();
						}
					}
					this.isFinished = true;
					this.backdropA.open();
				}
			}
		}
	}

	/* MultiTouch mode */
	/**
	 * On touch.
	 * 
	 * @param event
	 *            the event
	 */
	@Override
	public final void onTouch(MotionEvent event) {
		// Touches are ignored until onCreate has finished.
		if (!this.initialized) {
			return;
		}

		if (!this.raceOver) {
			try {
				// The low byte is the action and the next byte the pointer index, as in
				// MotionEvent's masks.
				int maskedAction = event.getAction() & 0x000000FF;
				int pointerIndex = (event.getAction() >> 8) & 0x000000FF;
				int pointerId = event.getPointerId(pointerIndex);
				int touchX = (int) event.getX(pointerIndex);
				int touchY = (int) event.getY(pointerIndex);
				// MotionEvent.ACTION_DOWN / ACTION_POINTER_DOWN
				if (maskedAction == 0 || maskedAction == 5) {
					// The areas are checked in this order, and a touch takes the first one that
					// contains it. The boardB area sets input -1 and rightInput.
					if (touchY >= this.panelTop && touchY < this.panelBottom && touchX > this.panelLeft
							&& touchX < this.panelRight && !this.isPositionMode) {
						this.horizontalInput = -1.0f;
						this.rightInput = 1.0f;
						this.lastTrackIndex = pointerId;
						this.boardB.color = Color2.GRAY;
					} else if (touchY >= this.steerRightMinY && touchY < this.steerRightMaxY
							&& touchX > this.steerRightMinX && touchX < this.steerRightMaxX && !this.isPositionMode) {
						this.horizontalInput = 1.0f;
						this.leftInput = 1.0f;
						this.lastSectorIndex = pointerId;
						this.boardA.color = Color2.GRAY;
					} else if (touchY >= this.aaTop && touchY < this.aaBottom && touchX > this.aaLeft
							&& touchX < this.aaRight) {
						// Brake area: each touch down adds 0.003, up to 0.08.
						this.brake = (float) (this.brake + 0.003);
						if (this.brake > 0.08f) {
							this.brake = 0.08f;
						}
						this.lastWaypointIndex = pointerId;
						this.brakeButton.color = Color2.GRAY;
					} else if (touchY >= this.abTop && touchY < this.abBottom && touchX > this.abLeft
							&& touchX < this.abRight) {
						// Boost area, actionA.
						this.actionA = 1.0f;
						this.brakePointerId = pointerId;
						this.buttonHorn.color = Color2.GRAY;
					} else if (touchY >= this.azTopY && touchY < this.azBottomY && touchX > this.azLeftX
							&& touchX < this.azRightX) {
						// Mine area, actionB.
						this.downAnimId = pointerId;
						this.actionB = 1.0f;
						this.buttonItem.color = Color2.GRAY;
					} else if (touchY >= this.ayTop && touchY < this.ayBottomY && touchX > this.ayLeft
							&& touchX < this.ayRight) {
						// Missile area, actionC.
						this.lastTurboIndex = pointerId;
						this.actionC = 1.0f;
						this.buttonNitro.color = Color2.GRAY;
					} else if (touchX >= this.playerCups && touchX < this.playerRaces && touchY >= this.shotsHit
							&& touchY < this.minesHit) {
						// Wheel area. With tilt control a touch opens the calibration dialog and
						// stops the tick; with the touch wheel it steers.
						this.lastWallIndex = pointerId;
						this.scrollPos = touchX;
						this.scrollTarget = touchY;
						if (this.raceState.controlType == 1) {
							this.backdropC.batched = true;
							this.isFinished = true;
						}
						if (this.raceState.controlType == 3) {
							updateTouchHeading();
						}
					}
				}
				// MotionEvent.ACTION_UP / ACTION_CANCEL / ACTION_POINTER_UP
				if (maskedAction == 1 || maskedAction == 3 || maskedAction == 6) {
					// Any lift or cancel releases the control that pointer held.
					stopAnimation(pointerId);
				}
				// MotionEvent.ACTION_MOVE
				if (maskedAction == 2) {
					// A held pointer that slides out of its control's area releases it.
					if (pointerId == this.lastTrackIndex) {
						if (touchY < this.panelTop || touchY > this.panelBottom || touchX < this.panelLeft
								|| touchX > this.panelRight) {
							stopAnimation(pointerId);
						}
					} else if (pointerId == this.lastSectorIndex) {
						if (touchY < this.steerRightMinY || touchY > this.steerRightMaxY || touchX < this.steerRightMinX
								|| touchX > this.steerRightMaxX) {
							stopAnimation(pointerId);
						}
					} else if (pointerId == this.brakePointerId) {
						if (touchY < this.abTop || touchY > this.abBottom || touchX < this.abLeft || touchX > this.abRight) {
							stopAnimation(pointerId);
						}
					} else if (pointerId == this.lastWaypointIndex) {
						if (touchY < this.aaTop || touchY > this.aaBottom || touchX < this.aaLeft || touchX > this.aaRight) {
							stopAnimation(pointerId);
						}
					} else if (pointerId == this.lastWallIndex) {
						// The wheel pointer keeps steering while it stays inside the wheel area.
						if (touchX >= this.playerCups && touchX < this.playerRaces) {
							if (touchY >= this.shotsHit && touchY < this.minesHit) {
								this.scrollPos = touchX;
								this.scrollTarget = touchY;
								if (this.raceState.controlType == 3) {
									updateTouchHeading();
								}
							} else {
								stopAnimation(pointerId);
							}
						} else {
							stopAnimation(pointerId);
						}
					} else {
						// a pointer without a control slides onto a control
						if (touchY >= this.panelTop && touchY < this.panelBottom && touchX > this.panelLeft
								&& touchX < this.panelRight && !this.isPositionMode) {
							this.horizontalInput = -1.0f;
							this.rightInput = 1.0f;
							this.lastTrackIndex = pointerId;
							this.boardB.color = Color2.GRAY;
						} else if (touchY >= this.steerRightMinY && touchY < this.steerRightMaxY
								&& touchX > this.steerRightMinX && touchX < this.steerRightMaxX
								&& !this.isPositionMode) {
							this.horizontalInput = 1.0f;
							this.leftInput = 1.0f;
							this.lastSectorIndex = pointerId;
							this.boardA.color = Color2.GRAY;
						} else if (touchY >= this.aaTop && touchY < this.aaBottom && touchX > this.aaLeft
								&& touchX < this.aaRight) {
							this.brake = (float) (this.brake + 0.003);
							if (this.brake > 0.08f) {
								this.brake = 0.08f;
							}
							this.lastWaypointIndex = pointerId;
							this.brakeButton.color = Color2.GRAY;
						} else if (touchY >= this.abTop && touchY < this.abBottom && touchX > this.abLeft
								&& touchX < this.abRight) {
							this.actionA = 1.0f;
							this.brakePointerId = pointerId;
							this.buttonHorn.color = Color2.GRAY;
						} else if (touchY >= this.azTopY && touchY < this.azBottomY && touchX > this.azLeftX
								&& touchX < this.azRightX) {
							this.downAnimId = pointerId;
							this.actionB = 1.0f;
							this.buttonItem.color = Color2.GRAY;
						} else if (touchY >= this.ayTop && touchY < this.ayBottomY && touchX > this.ayLeft
								&& touchX < this.ayRight) {
							this.lastTurboIndex = pointerId;
							this.actionC = 1.0f;
							this.buttonNitro.color = Color2.GRAY;
						} else if (touchX >= this.playerCups && touchX < this.playerRaces && touchY >= this.shotsHit
								&& touchY < this.minesHit) {
							this.lastWallIndex = pointerId;
							this.scrollPos = touchX;
							this.scrollTarget = touchY;
							if (this.raceState.controlType == 3) {
								updateTouchHeading();
							}
						}
					}
				}
			} catch (Exception exception) {
				// Any exception is logged and the event is dropped.
				Log.e("OnTouch", "Error: " + exception);
			}
		} else {
			// Once the race is over only ACTION_UP counts. Lifting a finger skips a running
			// timer above 50 ahead to 250.
			int action = event.getAction();
			if (this.hasNitroPickup && action == MotionEvent.ACTION_UP && this.boostTimer > 50) {
				this.boostTimer = 250;
			}
			if (this.showStats && action == MotionEvent.ACTION_UP && this.boostTimer > 50) {
				this.boostTimer = 250;
			}
			if (this.showStandings && action == MotionEvent.ACTION_UP && this.boostTimer > 50) {
				this.boostTimer = 250;
			}
			if (this.isFinalLap && action == MotionEvent.ACTION_UP) {
				onRaceFinished();
			}
		}
	}

	/**
	 * Handles the reply to an upload.
	 * 
	 * @param text
	 *            the reply text
	 * @param index
	 *            the index
	 */
	@Override
	public final void play(String text, int index) {
		// The upload counts as accepted only for a non-null reply starting with "ok", in any case.
		// Any reply, a failure too, goes on to the results.
		if (text != null && text.toLowerCase().startsWith("ok")) {
			packetCodec.unlocked = true;
		}
		this.game.setNextScene("raceOver");
	}

	/**
	 * On entered.
	 * 
	 * @param widget
	 *            the widget
	 */
	@Override
	public final void onEntered(Widget widget) {
		// buttonYes is the upload dialog's no option: save and go to the results without
		// uploading.
		if (widget == this.buttonYes) {
			saveProgress();
			this.uploadDialog.close();
			this.game.setNextScene("raceOver");
		}
		// bottomDisplay is the upload dialog's yes option: save, then upload. The scene changes
		// here only when the upload could not start; otherwise play changes it on the reply.
		if (widget == this.bottomDisplay) {
			saveProgress();
			if (!uploadSave()) {
				this.game.setNextScene("raceOver");
			}
		}
		// buttonResume is the exit dialog's no option: the sounds resume, and clearing isFinished
		// lets onShow tick again.
		if (widget == this.buttonResume) {
			this.backdropA.close();
			this.engineLoop.resume();
			for (int carIndex = 0; carIndex < 6; carIndex++) {
				if (this.skidSounds[carIndex].isPlaying()) {
					this.skidSounds[carIndex].resume();
				}
			}
			this.isFinished = false;
		}

		// Use Accelerometer
		if (widget == this.buttonConfirm) {
			// The current roll becomes the zero point of tilt steering, and cameraMode 2 marks
			// this side as ready for a LAN start.
			GameConfig.virtualWidth = 57.295776f * this.clearColor2[2];
			this.backdropC.close();
			this.cameraMode = 2;
			this.isFinished = false;
		}

		// menu
		if (widget == this.buttonMenu) {
			// buttonMenu is the exit dialog's yes option. In a custom-car cup, leaving still
			// awards bonuses and shows the results.
			this.backdropA.close();
			if (allowCustomCars) {
				awardRaceBonuses();
				saveProgress();
				this.game.setNextScene("raceOver");
			} else {
				saveProgress();
				// A LAN race left for the menu ends LAN mode.
				lanRace = false;
				this.game.setNextScene("menu");
			}
			this.isFinished = false;
		}
	}

	/**
	 * On data.
	 * 
	 * @param data
	 *            the data
	 */
	@Override
	public final synchronized void onData(byte[] data) {
		// Handles messages only on the side without fastStart: {0, marker, 3} starts the race, and
		// full packets update aiCars.
		if (data[1] != PACKET_MARKER) {
			return;
		}
		if (fastStart) {
			return;
		}
		if (data[0] == 0 && data[2] == 3) {
			this.cameraMode = 3;
		}
		if (data[0] == PACKET_TAG && !fastStart) {
			try {
				applyRemoteFull(data);
			} catch (Exception exception) {
				exception.printStackTrace();
				exception.printStackTrace();
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Same handling as onData for packets arriving as datagrams.
	 */
	@Override
	public final synchronized void onDatagram(byte[] packet, InetAddress addr) {
		if(packet[1] != PACKET_MARKER || fastStart) {
			return;
		}
		if(packet[0] == 0) {
			if(packet[2] == 3) {
				cameraMode = 3;
			}
		}
		if(packet[0] == PACKET_TAG && !fastStart) {
			try {
				applyRemoteFull(packet);
			} catch(Exception ex) {
				ex.printStackTrace();
				ex.printStackTrace();
				ex.printStackTrace();
			}
		}
		if(packet[0] == PACKET_KIND_ACK && fastStart) {
			applyRemoteSingle(packet);
		}
	}
	
	/**
	 * Handled only on the fastStart side. {0, marker, 2}, or a single-car packet whose cameraMode
	 * byte is 2, marks that connection ready. Once all are ready, the start message {0, marker, 3}
	 * is broadcast and this side starts too.
	 */
	@Override
	public final synchronized void onPacket(byte[] packet, net.po.enceladus.core.transport.ServerConnection state) {
		if(packet[1] != PACKET_MARKER || !fastStart) {
			return;
		}
		if(packet[0] == 0) {
			if(packet[2] == 2) {
				state.state = 2;
				if(controlSettings.allConnected()) {
					outBuffer[0] = 0;
					outBuffer[1] = PACKET_MARKER;
					outBuffer[2] = 3;

					controlSettings.broadcast(outBuffer);
					cameraMode = 3;
				}
			}
		}
		if(packet[0] == PACKET_KIND_ACK && fastStart) {
			applyRemoteSingle(packet);
			if(packet[2] == 2) {
				state.state = 2;
				if(controlSettings.allConnected()) {
					outBuffer[0] = 0;
					outBuffer[1] = PACKET_MARKER;
					outBuffer[2] = 3;

					controlSettings.broadcast(outBuffer);
					cameraMode = 3;
				}
			}
		}
	}

	/**
	 * Converts the sensitivity into speed values and lays out every HUD node from the current screen
	 * size. Positions are fixed at call time, so a later change in screen size needs another call.
	 */
	@Override
	public final void onDispose() {
		// Map the sensitivity to a speed scale
		speedFactor = raceState.sensitivity;
		// Sensitivity 3, 2 and 1 map to 30, 50 and 80. Any other value maps to 100.
		if(speedFactor == 3) {
			speedFactor = 30;
		} else if(speedFactor == 2) {
			speedFactor = 50;
		} else if(speedFactor == 1) {
			speedFactor = 80;
		} else {
			speedFactor = 100;
		}
		
		// Loading overlay centred, with text a tenth of the screen height.
		finishOverlay.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.1f);
		finishOverlay.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.5f;
		finishOverlay.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.5f;
		finishOverlay.style = 2;
		
		finishLabel.width = net.po.enceladus.core.GameConfig.screenWidth;
		finishLabel.height = net.po.enceladus.core.GameConfig.screenHeight;
		finishLabel.widthScale = 0.6f;
		
		// speedStep must be taken before speedFactor is inverted on the next line. For sensitivity
		// 2, speedStep = 50 * 0.07 = 3.5 and speedFactor becomes 1/50 = 0.02.
		speedStep = speedFactor * 0.07f;
		speedFactor = 1 / speedFactor;

		// The opacity setting goes into each control sprite's widthScale.
		buttonHorn.widthScale = raceState.opacity;
		brakeButton.widthScale = raceState.opacity;
		buttonNitro.widthScale = raceState.opacity;
		buttonItem.widthScale = raceState.opacity;
		boardB.widthScale = raceState.opacity;
		boardA.widthScale = raceState.opacity;
		buttonSteer.widthScale = raceState.opacity;
		// configureControls places the six control sprites by layout slot; types 2 and 3 pass 2
		// and true, the others 1 and false.
		int slot = raceState.buttonConfig;
		boolean advancedPad = raceState.buttonsTogether == 1;
		if(raceState.controlType == 2 || raceState.controlType == 3) {
			GameSettings.configureControls(slot, 2, true, advancedPad, boardB, boardA, buttonHorn, brakeButton, buttonItem, buttonNitro, 0);
		} else {
			GameSettings.configureControls(slot, 1, false, advancedPad, boardB, boardA, buttonHorn, brakeButton, buttonItem, buttonNitro, 0);
		}
		
		
		// The boardA steering zone starts at 0 when the board is on the left half, otherwise at
		// the middle of the screen.
		steerRightMinX = boardA.posX;
		if(steerRightMinX < net.po.enceladus.core.GameConfig.screenWidth * 0.5f) {
			steerRightMinX = 0;
		} else {
			steerRightMinX = net.po.enceladus.core.GameConfig.screenWidth * 0.5f;
		}
		steerRightMaxX = steerRightMinX + boardA.width;
		
		steerRightMinY = boardA.posY;
		steerRightMaxY = steerRightMinY + boardA.height;
		float steerMidX = (steerRightMinX + steerRightMaxX) * 0.5f;
		
		panelLeft = boardB.posX;
		panelRight  = panelLeft + boardB.width;
		panelTop = boardB.posY;
		panelBottom = panelTop + boardB.height;		
		// The border between the two steering zones lies midway between the boardA zone's centre
		// and boardB's centre, and the boardB zone runs to the middle or the right edge. On an
		// 800-pixel screen with boards at 20 and 200, both 100 wide: zones 0 to 150 and 150 to
		// 400.
		panelLeft = (steerMidX + (panelLeft + panelRight) * 0.5f) * 0.5f;
		if(panelRight < net.po.enceladus.core.GameConfig.screenWidth * 0.5f) {
			panelRight = net.po.enceladus.core.GameConfig.screenWidth * 0.5f;
		} else {
			panelRight = net.po.enceladus.core.GameConfig.screenWidth;
		}
		steerRightMaxX = panelLeft;
		
		aaLeft = brakeButton.posX;
		aaRight = aaLeft + brakeButton.width;
		aaTop = brakeButton.posY;
		aaBottom = aaTop + brakeButton.height;
		
		abLeft = buttonHorn.posX;
		abRight = abLeft + buttonHorn.width;
		abTop = buttonHorn.posY;
		abBottom = abTop + buttonHorn.height;
		
		azLeftX = buttonItem.posX;
		azRightX = azLeftX + buttonItem.width;
		azTopY = buttonItem.posY;
		azBottomY = azTopY + buttonItem.height;
		
		ayLeft = buttonNitro.posX;
		ayRight = ayLeft + buttonNitro.width;
		ayTop = buttonNitro.posY;
		ayBottomY = ayTop + buttonNitro.height;

		// The wheel is a square a quarter of the screen height wide, 1.5 boardB heights above the
		// bottom; the touch wheel sits at a quarter of the width, the other types centre it.
		if(raceState.controlType == 3) {
			buttonSteer.width = net.po.enceladus.core.GameConfig.screenHeight * 0.25f;
			buttonSteer.height = net.po.enceladus.core.GameConfig.screenHeight * 0.25f;
			buttonSteer.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.25f - (buttonSteer.width * 0.5f);
			buttonSteer.posY = net.po.enceladus.core.GameConfig.screenHeight - (boardB.height * 1.5f);
		} else {
				buttonSteer.width = net.po.enceladus.core.GameConfig.screenHeight * 0.25f;
				buttonSteer.height = net.po.enceladus.core.GameConfig.screenHeight * 0.25f;
			buttonSteer.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.5f - (buttonSteer.width * 0.5f);
			buttonSteer.posY = net.po.enceladus.core.GameConfig.screenHeight - (boardB.height * 1.5f);
		}

		backdropA.width = net.po.enceladus.core.GameConfig.screenWidth;
		backdropA.height = net.po.enceladus.core.GameConfig.screenHeight;
		
		uploadDialog.width = net.po.enceladus.core.GameConfig.screenWidth;
		uploadDialog.height = net.po.enceladus.core.GameConfig.screenHeight;
		backdropC.width = net.po.enceladus.core.GameConfig.screenWidth;
		backdropC.height = net.po.enceladus.core.GameConfig.screenHeight;
		
		// Result rows start off screen to the right: names at 1.15 widths, time tickers at 1.65
		// and point rows at 1.75.
		slideSpeed = net.po.enceladus.core.GameConfig.screenWidth * 0.05f;
		carLabel1.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		carLabel4.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		boostText.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		ammoText.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		carLabel5.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		carLabel6.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		bandB1.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.65f;
		bandB2.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.65f;
		bandB3.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.65f;
		bandB4.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.65f;
		bandB5.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.65f;
		bandB6.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.65f;
		bandA1.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		bandA2.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		bandA3.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		bandA4.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		bandA5.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		bandA6.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		bandC1.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.75f;
		bandC2.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.75f;
		bandC3.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.75f;
		bandC4.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.75f;
		bandC5.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.75f;
		bandC6.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.75f;
		
		bandC1.frame = 2;
		bandC2.frame = 2;
		bandC3.frame = 2;
		bandC4.frame = 2;
		bandC5.frame = 2;
		bandC6.frame = 2;
		
		pageLeftBtn.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		cupStandingsLabel.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		
		pageLeftBtn.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.01f; 
		cupStandingsLabel.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.01f; 
		pageLeftBtn.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.12f);
		cupStandingsLabel.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.12f);
		
		centerBtn.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.5f;
		centerBtn.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.15f;
		centerBtn.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.1f);
		centerBtn.style = 2;
		
		// Credits: the six labels start below the screen, 0.2 heights apart, with the first six
		// credit lines.
		if(hasLabels) {
			carLabel1.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.15f;
			carLabel4.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.15f;
			boostText.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.15f;
			ammoText.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.15f;
			carLabel5.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.15f;
			carLabel6.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.15f;		
			
			carLabel1.posY = net.po.enceladus.core.GameConfig.screenHeight * 1f;
			boostText.posY = net.po.enceladus.core.GameConfig.screenHeight * 1.2f;
			ammoText.posY = net.po.enceladus.core.GameConfig.screenHeight * 1.4f;
			carLabel4.posY = net.po.enceladus.core.GameConfig.screenHeight * 1.6f;
			carLabel5.posY = net.po.enceladus.core.GameConfig.screenHeight * 1.8f;
			carLabel6.posY = net.po.enceladus.core.GameConfig.screenHeight * 2f;
			
			carLabel1.setText(creditTexts[0]);
			boostText.setText(creditTexts[1]);
			ammoText.setText(creditTexts[2]);
			carLabel4.setText(creditTexts[3]);
			carLabel5.setText(creditTexts[4]);
			carLabel6.setText(creditTexts[5]);
			
			carLabel1.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.07f);
			boostText.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.07f);
			ammoText.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.07f);
			carLabel4.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.07f);
			carLabel5.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.07f);
			carLabel6.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.07f);
			
			// The next credit line to show is index 6.
			currentLevel = 6;
			
		} else {
			carLabel1.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.16f;
			boostText.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.30f;
			ammoText.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.44f;
			carLabel4.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.58f;
			carLabel5.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.72f;
			carLabel6.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.86f;
			carLabel1.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
			boostText.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
			ammoText.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
			carLabel4.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
			carLabel5.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
			carLabel6.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		}
		
		bandB1.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.16f;
		bandB2.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.30f;
		bandB3.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.44f;
		bandB4.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.58f;
		bandB5.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.72f;
		bandB6.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.86f;
		
		bandA1.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.16f;
		bandA2.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.30f;
		bandA3.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.44f;
		bandA4.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.58f;
		bandA5.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.72f;
		bandA6.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.86f;
		
		bandC1.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.16f;
		bandC2.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.30f;
		bandC3.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.44f;
		bandC4.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.58f;
		bandC5.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.72f;
		bandC6.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.86f;
		
		bandB1.setValue(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandB2.setValue(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandB3.setValue(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandB4.setValue(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandB5.setValue(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandB6.setValue(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		
		bandA1.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandA2.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandA3.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandA4.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandA5.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandA6.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		
		bandC1.setLifetime(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandC2.setLifetime (net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandC3.setLifetime (net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandC4.setLifetime (net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandC5.setLifetime (net.po.enceladus.core.GameConfig.screenHeight * 0.09f);		
		bandC6.setLifetime (net.po.enceladus.core.GameConfig.screenHeight * 0.09f);		
				
		// Three countdown lights at 40%, 50% and 60% of the width, each a square a tenth of the
		// width wide.
		countdown1.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.4f - net.po.enceladus.core.GameConfig.screenWidth * 0.05f;
		countdown1.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.3f;
		countdown1.setSize(net.po.enceladus.core.GameConfig.screenWidth * 0.1f, net.po.enceladus.core.GameConfig.screenWidth * 0.1f);
		countdown2.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.5f - net.po.enceladus.core.GameConfig.screenWidth * 0.05f;
		countdown2.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.3f;
		countdown2.setSize(net.po.enceladus.core.GameConfig.screenWidth * 0.1f, net.po.enceladus.core.GameConfig.screenWidth * 0.1f);
		bottomBar.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.6f - net.po.enceladus.core.GameConfig.screenWidth * 0.05f;
		bottomBar.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.3f;
		bottomBar.setSize(net.po.enceladus.core.GameConfig.screenWidth * 0.1f, net.po.enceladus.core.GameConfig.screenWidth * 0.1f);
		countdownGo.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.5f - net.po.enceladus.core.GameConfig.screenWidth * 0.25f;
		countdownGo.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.2f;
		countdownGo.setSize(net.po.enceladus.core.GameConfig.screenWidth * 0.5f, net.po.enceladus.core.GameConfig.screenWidth * 0.25f);
		curveSign.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.47f;
		curveSign.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.1f; 
		curveSign.setSize(net.po.enceladus.core.GameConfig.screenWidth * 0.06f, net.po.enceladus.core.GameConfig.screenWidth * 0.06f);

		// HUD geometry: a row is 9% of the screen height and a panel five rows wide; 480 pixels
		// give rows of 43.2 and panels 216 wide.
		float labelRowHeight = net.po.enceladus.core.GameConfig.screenHeight * 0.09f;
		float columnPadding = net.po.enceladus.core.GameConfig.screenWidth * 0.06f;
		float edgeInset = net.po.enceladus.core.GameConfig.screenWidth * 0.032f;
		float yInset = net.po.enceladus.core.GameConfig.screenWidth * 0.064f;
		float slotDelta = 5 *  labelRowHeight; 
		bandLayerC.posX = net.po.enceladus.core.GameConfig.screenWidth  - (slotDelta + edgeInset);
		bandLayerC.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.01f;
		bandLayerC.width = slotDelta;
		bandLayerC.height = labelRowHeight;
		
		bandLayerA.posX = edgeInset;
		bandLayerA.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.01f;
		bandLayerA.width = slotDelta;
		bandLayerA.height = labelRowHeight;
		
		bandLayerB.posX = edgeInset;
		bandLayerB.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.01F + labelRowHeight * 1.7f;
		bandLayerB.width = slotDelta;
		bandLayerB.height = labelRowHeight;
		
		
		bandLayerD.posX = net.po.enceladus.core.GameConfig.screenWidth  - (slotDelta + edgeInset);
		bandLayerD.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.01f + labelRowHeight * 1.7f;
		bandLayerD.width = slotDelta;
		bandLayerD.height = labelRowHeight;
		
		bandLayerE.posX = net.po.enceladus.core.GameConfig.screenWidth  - (slotDelta + edgeInset);
		bandLayerE.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.01f + labelRowHeight * 1.7f;
		bandLayerE.width = slotDelta;
		bandLayerE.height = labelRowHeight;
		
		hudLeftBar.posX = net.po.enceladus.core.GameConfig.screenWidth - (slotDelta + edgeInset * 1.1f);
		hudLeftBar.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.03f + labelRowHeight * 0.4f;
		hudLeftBar.setValue(labelRowHeight * 0.7f);
		
		bestLapDisplay.posX = net.po.enceladus.core.GameConfig.screenWidth - (slotDelta + edgeInset * 1.1f);
		bestLapDisplay.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.03f + labelRowHeight * 2.1f;
		bestLapDisplay.setValue(labelRowHeight * 0.7f);
		
		cameraPanel.posX = columnPadding  + yInset;
		cameraPanel.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.03f + labelRowHeight * 0.2f;
		cameraPanel.setLifetime (labelRowHeight);
		
		hudTimeIcon.posX = columnPadding * 1.7f + yInset;
		hudTimeIcon.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.03f + labelRowHeight * 0.45f;
		hudTimeIcon.setFontSize(labelRowHeight * 0.7f);
		
		
		hudSpeedIcon.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.785f;
		hudSpeedIcon.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.01f + labelRowHeight * 2.1f;
		hudSpeedIcon.setFontSize(labelRowHeight * 0.7f);
		hudLapIcon.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.860f;
		hudLapIcon.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.01f + labelRowHeight * 2.1f;
		hudLapIcon.setFontSize(labelRowHeight * 0.7f);
		hudPositionIcon.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.935f;
		hudPositionIcon.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.01f + labelRowHeight * 2.1f;
		hudPositionIcon.setFontSize(labelRowHeight * 0.7f);

		// Lay the label sprites out in a row
		for(int i = 0; i < labelSprites.length; i++) {
			// Each icon is 2.5% of the width wide and 2.6% apart, starting at 75%, so the seventh
			// starts at 90.6%.
			Node sprite = labelSprites[i];
			sprite.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.75f + i * (net.po.enceladus.core.GameConfig.screenWidth * 0.026f);
			sprite.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.01f + 2.9f * labelRowHeight;
			sprite.setSize(net.po.enceladus.core.GameConfig.screenWidth * 0.025f, net.po.enceladus.core.GameConfig.screenHeight * 0.04f);
		}
		
		closeButton.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.5f;
		closeButton.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.03f;
		closeButton.setFontSize(labelRowHeight * 0.9f);
		closeButton.setBold();
		
		accelIndicator.posX = columnPadding + yInset;
		accelIndicator.posY = labelRowHeight * 1.8f + net.po.enceladus.core.GameConfig.screenHeight * 0.01f;
		accelIndicator.width = net.po.enceladus.core.GameConfig.screenWidth * 0.15f;
		accelIndicator.height = net.po.enceladus.core.GameConfig.screenWidth * 0.12f;
	}

	@Override
	public final void onKeyUnhandled(KeyEvent event) {
		// Key releases undo what onKey set; the brake drops straight to 0.
		int keyCode = event.getKeyCode();
		if(event.getAction() == KeyEvent.ACTION_UP) {
			if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				horizontalInput = 0;
				rightInput = 0;
			} else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				horizontalInput = 0;
				leftInput = 0;
			} else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_BUTTON_X) {
				brake = 0;
			} else if(keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				actionA = 0;
			}
		}
	}

	@Override
	public final void onExited(net.po.enceladus.c.choice.Widget widget) {
	}

    /**
     * One race tick. Order matters: sounds and messages, LAN exchange and clocks, camera,
     * countdown, player input, weapon hits, car updates under the aiCars lock, effects, physics,
     * place sorting, ghost playback and recording, shadows, place badge, then the result panels.
     */
    @Override
    public final void onShow() {
        // While a dialog has stopped the race nothing runs, except in a LAN race, which keeps
        // ticking.
        if (this.isFinished && !lanRace) {
            return;
        }

        // Hearing limits are 30 and 0 before tick 150 and after the finish, 90 and 60 during the
        // race.
        this.hearingRange = this.elapsedTime2 <= 150 || this.endCountdown != 0 ? 30.0f : 90.0f;
        this.minHearingRange = this.elapsedTime2 <= 150 || this.endCountdown != 0 ? 0.0f : 60.0f;
        // One queued message at a time, each shown for 120 ticks.
        if (!this.messages.isEmpty() && this.messageTimer <= 0) {
            this.closeButton.setText((String) this.messages.remove(0));
            this.closeButton.batched = true;
            this.messageTimer = 120;
        }
        this.frameCount++;
        // From tick 11 on, a LAN race sends its state every tick: the single car from the side
        // without fastStart, all six cars as a datagram from the other side.
        if (this.frameCount > 10) {
            if (lanRace) {
                if (!fastStart) {
                    this.buildSingleCarPacket();
                    controlSettings.client.sendBytes(this.smallPacket);
                } else {
                    this.buildFullPacket();
                    controlSettings.sendDatagram(this.largePacket);
                }
            }
            // wait for the network session to be in sync
            if (lanRace && this.cameraMode != 3) {
                return;
            }
            // Only a local race or the fastStart side advances its own clock; the other side takes
            // elapsedTime2 from full packets.
            if (!lanRace || fastStart) {
                this.elapsedTime2++;
            }
            this.countdownTicks++;
        }
        if (this.benchmarkMode) {
            this.hudSpeedIcon.setText("/" + (aiLevel + 1) + " FPS: " + GameEngine.internalFramesPerSecond + " BPS: " + GameEngine.externalFramesPerSecond);
        }
        // Tick 10 decides on tilt calibration. It is asked for only with tilt control, an
        // uncalibrated sensor and a race still running; otherwise this side is ready at once
        // (cameraMode 2).
        if (this.frameCount == 10) {
            if (this.raceOver || GameConfig.virtualWidth <= 360.0f || this.raceState.controlType != 1) {
                this.cameraMode = 2;
            } else {
                this.backdropC.batched = true;
                this.isFinished = true;
            }
        }
        if (this.hasLabels && this.raceStarted) {
            this.updateScrollText();
        }
        // Each car's camera distance goes to friction and the previous one to lastCameraDistance;
        // cars 2 to 5 are skipped in a time trial.
        float dx0 = this.cameraRig.posX - this.cars[0].posX;
        float dy0 = this.cameraRig.posY - this.cars[0].posY;
        float dz0 = this.cameraRig.posZ - this.cars[0].posZ;
        this.cars[0].lastCameraDistance = this.cars[0].friction;
        this.cars[0].friction = (float) Math.sqrt(dx0 * dx0 + dy0 * dy0 + dz0 * dz0);
        float dx1 = this.cameraRig.posX - this.cars[1].posX;
        float dy1 = this.cameraRig.posY - this.cars[1].posY;
        float dz1 = this.cameraRig.posZ - this.cars[1].posZ;
        this.cars[1].lastCameraDistance = this.cars[1].friction;
        this.cars[1].friction = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1 + dz1 * dz1);
        if (!isReplay) {
            float dx2 = this.cameraRig.posX - this.cars[2].posX;
            float dy2 = this.cameraRig.posY - this.cars[2].posY;
            float dz2 = this.cameraRig.posZ - this.cars[2].posZ;
            this.cars[2].lastCameraDistance = this.cars[2].friction;
            this.cars[2].friction = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2 + dz2 * dz2);
            float dx3 = this.cameraRig.posX - this.cars[3].posX;
            float dy3 = this.cameraRig.posY - this.cars[3].posY;
            float dz3 = this.cameraRig.posZ - this.cars[3].posZ;
            this.cars[3].lastCameraDistance = this.cars[3].friction;
            this.cars[3].friction = (float) Math.sqrt(dx3 * dx3 + dy3 * dy3 + dz3 * dz3);
            float dx4 = this.cameraRig.posX - this.cars[4].posX;
            float dy4 = this.cameraRig.posY - this.cars[4].posY;
            float dz4 = this.cameraRig.posZ - this.cars[4].posZ;
            this.cars[4].lastCameraDistance = this.cars[4].friction;
            this.cars[4].friction = (float) Math.sqrt(dx4 * dx4 + dy4 * dy4 + dz4 * dz4);
            float dx5 = this.cameraRig.posX - this.cars[5].posX;
            float dy5 = this.cameraRig.posY - this.cars[5].posY;
            float dz5 = this.cameraRig.posZ - this.cars[5].posZ;
            this.cars[5].lastCameraDistance = this.cars[5].friction;
            this.cars[5].friction = (float) Math.sqrt(dx5 * dx5 + dy5 * dy5 + dz5 * dz5);
        }
        if (this.engineLoop.isPlaying()) {
            Car listenedCar = this.cars[this.cameraIndex];
            if (this.hasLabels) {
                int demoIndex = (int) (this.elapsedTime2 / 600.0) % this.cars.length;
                listenedCar = demoIndex > 0 ? this.cars[5 - demoIndex] : this.cars[demoIndex];
            }
            // Engine pitch rises with speed and with the car closing in on the camera: speed 0.5
            // and approach 0.2 give 0.5 * 2.4 + 0.2 * 0.8 + 1 = 2.36.
            float approach = listenedCar.lastCameraDistance - listenedCar.friction;
            this.engineLoop.setRate(listenedCar.speed * 2.4f + approach * 0.8f + 1.0f);
            float nearness0 = this.hearingRange - this.cars[0].friction;
            float nearness1 = this.hearingRange - this.cars[1].friction;
            float nearness2 = this.hearingRange - this.cars[2].friction;
            float nearness3 = this.hearingRange - this.cars[3].friction;
            float nearness4 = this.hearingRange - this.cars[4].friction;
            float nearness5 = this.hearingRange - this.cars[5].friction;
            // Loudness sums how far each car is inside hearingRange, rivals at 40%. With range 90,
            // the player 5 away and one rival 80 away, it is 85 + 10 * 0.4 = 89, so a volume of
            // 0.089 during the race.
            float loudness = 0.0f;
            if (nearness1 > 0.0f) {
                loudness = 0.0f + nearness1;
            }
            if (nearness2 > 0.0f) {
                loudness += nearness2;
            }
            if (nearness3 > 0.0f) {
                loudness += nearness3;
            }
            if (nearness4 > 0.0f) {
                loudness += nearness4;
            }
            if (nearness5 > 0.0f) {
                loudness += nearness5;
            }
            loudness *= 0.4f;
            if (nearness0 > 0.0f) {
                loudness += nearness0;
            }
            if (this.elapsedTime2 > 150 && this.endCountdown == 0) {
                if (this.cars[this.cameraIndex].friction < 95.0f) {
                    this.engineLoop.setVolume(loudness * 0.001f);
                }
            } else if (this.cars[this.cameraIndex].friction < 30.0f) {
                this.engineLoop.setVolume(loudness * 0.005f);
            }
        }
        if (this.messageTimer > 0) {
            this.messageTimer--;
            if (this.messageTimer == 0) {
                this.closeButton.batched = false;
            }
        }
        this.updateCamera();
        // Countdown by ticks: banner and engine at 50, red lights at 150, 200 and 250, green
        // lights and the start at 300.
        if (!this.raceStarted) {
            if (this.countdownTicks == 50L) {
                this.countdownGo.bounds = this.getReadyBannerTexture;
                this.countdownGo.batched = true;
                if (!this.engineLoop.isPlaying()) {
                    this.engineLoop.setVolume(0.0f);
                    this.engineLoop.playLooped();
                    this.engineLoop.setRate(1.0f + this.cars[this.cameraIndex].speed * 2.0f);
                }
            }
            if (this.countdownTicks == 150L) {
                this.countdownGo.batched = false;
                this.countdownBeep.rate = 1.0f;
                this.countdownBeep.play();
                this.countdown1.batched = true;
            }
            if (this.countdownTicks == 200L) {
                this.countdownBeep.rate = 1.0f;
                this.countdownBeep.play();
                this.countdown2.batched = true;
            }
            if (this.countdownTicks == 250L) {
                this.countdownBeep.rate = 1.0f;
                this.countdownBeep.play();
                this.bottomBar.batched = true;
            }
            if (this.countdownTicks == 300L) {
                this.countdownBeep.rate = 1.3f;
                this.countdownBeep.play();
                this.countdown1.bounds = this.greenLightTexture;
                this.countdown2.bounds = this.greenLightTexture;
                this.bottomBar.bounds = this.greenLightTexture;
                this.raceStarted = true;
            }
        }
        if (this.raceStarted) {
            if (!this.engineLoop.isPlaying()) {
                this.engineLoop.setVolume(0.0f);
                this.engineLoop.playLooped();
                this.engineLoop.setRate(1.0f + this.cars[this.cameraIndex].speed * 2.0f);
            }
            if (!this.raceOver) {
                // Lap clocks: the player's stops at the finish, and each AI clock stops once its
                // lap passes aiLevel.
                this.lapTimes[0] += this.frameDuration;
            }
            if (!isReplay) {
                if (this.cars[1].lap <= aiLevel) {
                    this.lapTimes[1] += this.frameDuration;
                }
                if (this.cars[2].lap <= aiLevel) {
                    this.lapTimes[2] += this.frameDuration;
                }
                if (this.cars[3].lap <= aiLevel) {
                    this.lapTimes[3] += this.frameDuration;
                }
                if (this.cars[4].lap <= aiLevel) {
                    this.lapTimes[4] += this.frameDuration;
                }
                if (this.cars[5].lap <= aiLevel) {
                    this.lapTimes[5] += this.frameDuration;
                }
            }
            // HUD clock as minutes, seconds and hundredths of the player's current lap time.
            this.hudLeftBar.elapsed = this.lapTimes[0] / 60000L;
            this.hudLeftBar.lastTime = (this.lapTimes[0] - this.hudLeftBar.elapsed * 60000L) / 1000L;
            this.hudLeftBar.startTime = (this.lapTimes[0] - this.hudLeftBar.lastTime * 1000L - this.hudLeftBar.elapsed * 60000L) / 10L;
            Car playerCar = this.cars[this.cameraIndex];
            // Player input applies only while frozen is set and the car has fuel left.
            if (playerCar.frozen && playerCar.fuel > 0) {
                if (this.brake == 0.0f) {
                    playerCar.updateThrottle(true);
                } else {
                    playerCar.updateThrottle(false);
                }
                playerCar.slowOnImpact(this.brake);
                if (!isReplay) {
                    if (this.actionA > 0.0f) {
                        playerCar.useBoost();
                        this.hudTimeIcon.setText(this.countdownLabels[playerCar.boostAmmo]);
                    }
                    if (this.actionB > 0.0f) {
                        playerCar.dropMine();
                        this.hudPositionIcon.setText(this.countdownLabels[playerCar.mineAmmo]);
                    }
                    if (this.actionC > 0.0f) {
                        // aim at the nearest car that is not behind the player
                        Car target = null;
                        int maxCars = isReplay ? 1 : this.cars.length;
                        float nearest = Float.MAX_VALUE;
                        for (int i = 0; i < maxCars; i++) {
                            // A missile targets the nearest other car whose rankScore is not below
                            // the player's, so cars behind are skipped; when there is none,
                            // fireMissile gets null.
                            if (this.cameraIndex != i && !(this.cars[i].rankScore < playerCar.rankScore)) {
                                float dx = this.cars[i].posX - playerCar.posX;
                                float dy = this.cars[i].posY - playerCar.posY;
                                float dz = this.cars[i].posZ - playerCar.posZ;
                                float distance = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
                                if (distance < nearest) {
                                    nearest = distance;
                                    target = this.cars[i];
                                }
                            }
                        }
                        playerCar.fireMissile(target);
                        this.hudLapIcon.setText(this.countdownLabels[playerCar.missileAmmo]);
                    }
                }
                // Tilt sets the steering directly, the touch wheel goes through smoothSteer, and
                // the boards through applySteerInput.
                if (this.raceState.controlType == 1) {
                    playerCar.setSteer(this.horizontalInput);
                } else if (this.raceState.controlType == 3) {
                    playerCar.smoothSteer(this.horizontalInput);
                } else {
                    playerCar.applySteerInput(this.horizontalInput);
                }
            }
            // The lights vanish 50 ticks after the start.
            if (!this.raceOver && this.elapsedTime2 == 350L) {
                this.countdown1.batched = false;
                this.countdown2.batched = false;
                this.bottomBar.batched = false;
            }
        }
        VertexData pathNode = this.cars[this.cameraIndex].lastSurface;
        // Curve warning within 40 of the camera car's checkpoint, chosen by the surface flags: 1
        // and 2 use one arrow, 3 and 4 the other, with dirty set for 2 and 4.
        if (pathNode != null && !this.raceOver && !this.hasLabels && this.cars[this.cameraIndex].distToCheckpoint < 40.0f) {
            if (pathNode.flags == 1) {
                this.curveSign.bounds = this.arrowTexture;
                this.curveSign.batched = true;
                this.curveSign.dirty = false;
            } else if (pathNode.flags == 2) {
                this.curveSign.bounds = this.arrowTexture;
                this.curveSign.batched = true;
                this.curveSign.dirty = true;
            } else if (pathNode.flags == 3) {
                this.curveSign.bounds = this.arrowTextureAlt;
                this.curveSign.batched = true;
                this.curveSign.dirty = false;
            } else if (pathNode.flags == 4) {
                this.curveSign.bounds = this.arrowTextureAlt;
                this.curveSign.batched = true;
                this.curveSign.dirty = true;
            } else {
                this.curveSign.batched = false;
            }
        } else {
            this.curveSign.batched = false;
        }
        Car[] allCars = this.cars;
        for (int carIndex = 0; carIndex < allCars.length; carIndex++) {
            Car owner = allCars[carIndex];
            // Wrecked cars (fuel 0 or less) emit kind 5 every tick and kind 2 debris every 15 idle
            // ticks; a car with one fuel left emits kind 4.
            if (owner.fuel <= 0) {
                this.effectRenderer.emitWithVelocity(5, owner.posX, owner.posY, owner.posZ, 0.0f, 0.0f, 0.0f);
                if (owner.idleTicks % 15 == 0) {
                    this.effectRenderer.emitWithVelocity(2, owner.posX + (float) Math.random() * 0.3f, owner.posY + (float) Math.random() * 0.25f, owner.posZ + (float) Math.random() * 0.3f, owner.scaleZ, 0.3f, owner.rotationY);
                }
            } else if (owner.fuel <= 1) {
                this.effectRenderer.emitWithVelocity(4, owner.posX, owner.posY, owner.posZ, 0.0f, 0.0f, 0.0f);
            }
            Missile[] missiles = owner.missiles;
            for (int missileIndex = 0; missileIndex < missiles.length; missileIndex++) {
                Missile missile = missiles[missileIndex];
                if (missile.active) {
                    missile.updateAi();
                    if (missile.mode2 != 0) {
                        this.effectRenderer.emit(0, missile.posX, missile.posY, missile.posZ);
                    }
                    Car[] targets = this.cars;
                    for (int targetIndex = 0; targetIndex < targets.length; targetIndex++) {
                        Car target = targets[targetIndex];
                        if (owner != target) {
                            float dx = target.posX - missile.posX;
                            float dy = target.posY - missile.posY;
                            float dz = target.posZ - missile.posZ;
                            // A hit when the centres are closer than the target's radius plus 60%
                            // of the missile's.
                            if ((float) Math.sqrt(dx * dx + dy * dy + dz * dz) < target.pivotZ + missile.pivotZ * 0.6f) {
                                target.fuel--;
                                if (!this.raceOver) {
                                    // Fuel 0 counts a wreck for the owner (jumps) and a reset for
                                    // the target. Every hit counts crashes for the owner and
                                    // retries for the target. None of these count after the
                                    // finish.
                                    if (target.fuel == 0) {
                                        owner.jumps++;
                                        target.resets++;
                                        if (owner == this.cars[this.cameraIndex]) {
                                            this.messages.add("You've blown " + target.driverName + "!");
                                        }
                                    } else if (owner == this.cars[this.cameraIndex]) {
                                        this.messages.add("You've hit " + target.driverName + "!");
                                    }
                                    owner.crashes++;
                                    target.retries++;
                                }
                                if (target == this.cars[0] && !this.hasLabels) {
                                    for (int i = 0; i < this.labelSprites.length; i++) {
                                        this.labelSprites[i].batched = i < target.fuel;
                                    }
                                }
                                if (target.rotationX <= 0.05f) {
                                    target.rotationX += 0.05f;
                                }
                                target.throttle *= 0.9f;
                                missile.active = false;
                                missile.batched = false;
                                if (target.friction < this.hearingRange) {
                                    float volume = (this.hearingRange + 1.0f - (target.friction + 1.0f)) * 0.05f;
                                    if (volume > 0.0f) {
                                        this.explosionSound.volume = volume;
                                        this.explosionSound.play();
                                    }
                                }
                                this.effectRenderer.emitWithVelocity(2, missile.posX, missile.posY, missile.posZ, target.scaleZ * 0.9f, target.rotationX, target.rotationY * 0.9f);
                            }
                        }
                    }
                }
            }
            Mine[] mines = owner.mines;
            for (int mineIndex = 0; mineIndex < mines.length; mineIndex++) {
                Mine mine = mines[mineIndex];
                if (mine.active) {
                    mine.update();
                    if (mine.weaponKind == 1 && mine.age > 60) {
                        // three particles circling the mine
                        int phase = mine.age - 45;
                        // At age 61, phase is 16 and ring 2, so the three particles sit at 96, 216
                        // and 336 degrees, at half the mine's scale; the ring cycles through 1, 2
                        // and 3 tick by tick.
                        int ring = phase % 3 + 1;
                        float radius = mine.scale / ring;
                        TrigTables.rotateXYZ(0.0f, phase * 6.0f, 0.0f, radius, 0.0f, 0.0f, this.offsetBuffer);
                        this.effectRenderer.emitWithVelocity(7, mine.posX + this.offsetBuffer[0], mine.posY + this.offsetBuffer[1], mine.posZ + this.offsetBuffer[2], 0.0f, 0.0f, 0.0f);
                        TrigTables.rotateXYZ(0.0f, phase * 6.0f + 120.0f, 0.0f, radius, 0.0f, 0.0f, this.offsetBuffer);
                        this.effectRenderer.emitWithVelocity(7, mine.posX + this.offsetBuffer[0], mine.posY + this.offsetBuffer[1], mine.posZ + this.offsetBuffer[2], 0.0f, 0.0f, 0.0f);
                        TrigTables.rotateXYZ(0.0f, phase * 6.0f + 240.0f, 0.0f, radius, 0.0f, 0.0f, this.offsetBuffer);
                        this.effectRenderer.emitWithVelocity(7, mine.posX + this.offsetBuffer[0], mine.posY + this.offsetBuffer[1], mine.posZ + this.offsetBuffer[2], 0.0f, 0.0f, 0.0f);
                    }
                    // Armed mines hit any car, the owner included; a self-wreck counts selfKills
                    // instead of a wreck.
                    for (Car target : this.cars) {
                        if (mine.armed) {
                            float dx = target.posX - mine.posX;
                            float dy = target.posY - mine.posY;
                            float dz = target.posZ - mine.posZ;
                            if ((float) Math.sqrt(dx * dx + dy * dy + dz * dz) < target.pivotZ + mine.scale) {
                                target.fuel--;
                                if (!this.raceOver) {
                                    if (target.fuel == 0) {
                                        if (target == owner) {
                                            owner.selfKills++;
                                        } else {
                                            owner.jumps++;
                                            target.resets++;
                                            if (owner == this.cars[this.cameraIndex]) {
                                                this.messages.add("You've blown " + target.driverName);
                                            }
                                        }
                                    } else if (owner == this.cars[this.cameraIndex] && target != owner) {
                                        this.messages.add(target.driverName + " got your mine!");
                                    }
                                    // Every mine hit counts offTrackCount for the owner and spins
                                    // for the target.
                                    owner.offTrackCount++;
                                    target.spins++;
                                }
                                if (target == this.cars[0] && !this.hasLabels) {
                                    for (int i = 0; i < this.labelSprites.length; i++) {
                                        this.labelSprites[i].batched = i < target.fuel;
                                    }
                                }
                                if (target.rotationX <= 0.1f) {
                                    target.rotationX += 0.1f;
                                }
                                target.throttle *= 0.9f;
                                mine.active = false;
                                mine.armed = false;
                                mine.batched = false;
                                if (target.friction < this.hearingRange) {
                                    float volume = (this.hearingRange + 1.0f - (target.friction + 1.0f)) * 0.05f;
                                    if (volume > 0.0f) {
                                        this.explosionSound.volume = volume;
                                        this.explosionSound.play();
                                    }
                                }
                                this.effectRenderer.emitWithVelocity(2, mine.posX, mine.posY, mine.posZ, 0.0f, 0.0f, 0.0f);
                            }
                        }
                    }
                }
            }
        }
        // Locked against the packet parsers while the cars update. In a time trial only the
        // player's car is updated here.
        synchronized (this.aiCars) {
            for (int carIndex = 0; carIndex < 6; carIndex++) {
                if (!isReplay || carIndex <= 0) {
                    if (this.raceStarted) {
                        this.cars[carIndex].updateAi();
                    }
                    // A remote LAN car with fresh staged state. It is simulated locally only when
                    // it is the camera car, or on the fastStart side when no connection drives it,
                    // and then the staged state replaces it when that is newer.
                    if (lanRace && carIndex != controlSettings.sequence && this.aiCars[carIndex].inPit) {
                        if (carIndex == this.cameraIndex || fastStart && !this.cars[carIndex].spinningOut) {
                            this.cars[carIndex].update();
                        }
                        this.aiCars[carIndex].inPit = false;
                        // take over the newer state received from the network
                        if (this.cars[carIndex].penaltyFrames < this.aiCars[carIndex].penaltyFrames) {
                            this.cars[carIndex].penaltyFrames = this.aiCars[carIndex].penaltyFrames;
                            this.cars[carIndex].posX = this.aiCars[carIndex].posX;
                            this.cars[carIndex].posY = this.aiCars[carIndex].posY;
                            this.cars[carIndex].posZ = this.aiCars[carIndex].posZ;
                            this.cars[carIndex].scaleZ = this.aiCars[carIndex].scaleZ;
                            this.cars[carIndex].rotationX = this.aiCars[carIndex].rotationX;
                            this.cars[carIndex].rotationY = this.aiCars[carIndex].rotationY;
                            this.cars[carIndex].opacity = this.aiCars[carIndex].opacity;
                            this.cars[carIndex].scaleX = this.aiCars[carIndex].scaleX;
                            this.cars[carIndex].scaleY = this.aiCars[carIndex].scaleY;
                            this.cars[carIndex].translateZ = this.aiCars[carIndex].translateZ;
                            this.cars[carIndex].alpha = this.aiCars[carIndex].alpha;
                            this.cars[carIndex].depth = this.aiCars[carIndex].depth;
                            this.cars[carIndex].throttle = this.aiCars[carIndex].throttle;
                            this.cars[carIndex].steer = this.aiCars[carIndex].steer;
                            this.cars[carIndex].updateVisuals();
                        }
                    } else {
                        this.cars[carIndex].update();
                    }
                    float rearRightX = 0.0f;
                    float rearRightY = 0.0f;
                    float rearRightZ = 0.0f;
                    this.cars[carIndex].smokeTicks++;
                    float rearLeftX;
                    float rearLeftY;
                    float rearLeftZ;
                    boolean flamesPlaced;
                    // Boost flames from both rear wheels while boosting and touching the ground
                    // within the last tick.
                    if (this.cars[carIndex].boostTimer > 0 && this.cars[carIndex].ticks < 2) {
                        TrigTables.rotateXYZ(this.cars[carIndex].translateZ, this.cars[carIndex].alpha, this.cars[carIndex].depth, this.cars[carIndex].rearLeftWheel.centerX, this.cars[carIndex].rearLeftWheel.centerY, this.cars[carIndex].rearLeftWheel.centerZ, this.offsetBuffer);
                        rearLeftX = this.offsetBuffer[0] + this.cars[carIndex].posX;
                        rearLeftY = this.offsetBuffer[1] + this.cars[carIndex].posY;
                        rearLeftZ = this.offsetBuffer[2] + this.cars[carIndex].posZ;
                        this.effectRenderer.emit(6, rearLeftX, rearLeftY, rearLeftZ);
                        TrigTables.rotateXYZ(this.cars[carIndex].translateZ, this.cars[carIndex].alpha, this.cars[carIndex].depth, this.cars[carIndex].rearRightWheel.centerX, this.cars[carIndex].rearRightWheel.centerY, this.cars[carIndex].rearRightWheel.centerZ, this.offsetBuffer);
                        rearRightX = this.offsetBuffer[0] + this.cars[carIndex].posX;
                        rearRightY = this.offsetBuffer[1] + this.cars[carIndex].posY;
                        rearRightZ = this.offsetBuffer[2] + this.cars[carIndex].posZ;
                        this.effectRenderer.emit(6, rearRightX, rearRightY, rearRightZ);
                        flamesPlaced = true;
                    } else {
                        flamesPlaced = false;
                        rearLeftZ = 0.0f;
                        rearLeftY = 0.0f;
                        rearLeftX = 0.0f;
                    }
                    // Skid volume falls off linearly inside hearingRange and scales with
                    // slipSpeed; a car out of range keeps its loop playing at volume 0.
                    if (this.cars[carIndex].skidTimer > 0) {
                        if (!(this.cars[carIndex].friction > this.hearingRange) && !(this.cars[carIndex].friction < this.minHearingRange)) {
                            float skidVolume = (this.hearingRange - this.cars[carIndex].friction) * 0.006f;
                            this.skidSounds[carIndex].setVolume(skidVolume * this.cars[carIndex].slipSpeed);
                        } else {
                            this.skidSounds[carIndex].setVolume(0.0f);
                        }
                        if (!this.skidSounds[carIndex].isPlaying()) {
                            this.skidSounds[carIndex].playLooped();
                        }
                        if (this.raceState.detailLevel > 0) {
                            // Wheel positions already computed for the flames this tick are
                            // reused.
                            if (!flamesPlaced) {
                                TrigTables.rotateXYZ(this.cars[carIndex].translateZ, this.cars[carIndex].alpha, this.cars[carIndex].depth, this.cars[carIndex].rearLeftWheel.centerX, this.cars[carIndex].rearLeftWheel.centerY, this.cars[carIndex].rearLeftWheel.centerZ, this.offsetBuffer);
                                rearLeftX = this.offsetBuffer[0] + this.cars[carIndex].posX;
                                rearLeftY = this.offsetBuffer[1] + this.cars[carIndex].posY;
                                rearLeftZ = this.offsetBuffer[2] + this.cars[carIndex].posZ;
                            }
                            this.effectRenderer.emit(0, rearLeftX, rearLeftY, rearLeftZ);
                            if (!flamesPlaced) {
                                TrigTables.rotateXYZ(this.cars[carIndex].translateZ, this.cars[carIndex].alpha, this.cars[carIndex].depth, this.cars[carIndex].rearRightWheel.centerX, this.cars[carIndex].rearRightWheel.centerY, this.cars[carIndex].rearRightWheel.centerZ, this.offsetBuffer);
                                rearRightX = this.offsetBuffer[0] + this.cars[carIndex].posX;
                                rearRightY = this.offsetBuffer[1] + this.cars[carIndex].posY;
                                rearRightZ = this.offsetBuffer[2] + this.cars[carIndex].posZ;
                            }
                            this.effectRenderer.emit(0, rearRightX, rearRightY, rearRightZ);
                            this.cars[carIndex].smokeTicks = 0;
                        }
                    } else {
                        this.skidSounds[carIndex].stop();
                    }
                }
            }
        }
        if (this.raceState.detailLevel > 0) {
            this.effectRenderer.update(this.cameraRig);
        }
        // Physics runs after all cars have moved, and places are sorted once per tick after it.
        this.updateKartPhysics();
        this.sortCars();
        if (this.raceStarted && isReplay && !this.raceOver) {
            // ghost playback: interpolate between the saved frames, one frame every 5 ticks
            if (this.ghostIndex < 1799 && this.ghostFrames != null && this.ghostIndex < packetCodec.totalMoney) {
                // weightNext steps through 0, 0.2, 0.4, 0.6 and 0.8 across the five ticks between
                // saved frames. Playback ends at frame 1799 or at the saved frame count, which
                // hides the ghost and its shadow.
                float weightNext = this.ghostTick % 5 / 5.0f;
                float weightPrev = 1.0f - weightNext;
                // The ghost's speed is a tenth of the distance between its two current frames.
                float stepX = (this.ghostFrames[this.ghostIndex + 1].posX - this.ghostFrames[this.ghostIndex].posX) * 0.1f;
                float stepY = (this.ghostFrames[this.ghostIndex + 1].posY - this.ghostFrames[this.ghostIndex].posY) * 0.1f;
                float stepZ = (this.ghostFrames[this.ghostIndex + 1].posZ - this.ghostFrames[this.ghostIndex].posZ) * 0.1f;
                this.cars[1].speed = (float) Math.sqrt(stepX * stepX + stepZ * stepZ + stepY * stepY);
                this.cars[1].posX = this.ghostFrames[this.ghostIndex].posX * weightPrev + this.ghostFrames[this.ghostIndex + 1].posX * weightNext;
                this.cars[1].posY = this.ghostFrames[this.ghostIndex].posY * weightPrev + this.ghostFrames[this.ghostIndex + 1].posY * weightNext;
                this.cars[1].posZ = this.ghostFrames[this.ghostIndex].posZ * weightPrev + this.ghostFrames[this.ghostIndex + 1].posZ * weightNext;
                this.cars[1].translateZ = this.ghostFrames[this.ghostIndex].rotX * weightPrev + this.ghostFrames[this.ghostIndex + 1].rotX * weightNext;
                this.cars[1].alpha = this.ghostFrames[this.ghostIndex].rotY * weightPrev + this.ghostFrames[this.ghostIndex + 1].rotY * weightNext;
                this.cars[1].depth = this.ghostFrames[this.ghostIndex].rotZ * weightPrev + this.ghostFrames[this.ghostIndex + 1].rotZ * weightNext;
                this.cars[1].updateWheels();
                this.cars[1].widthScale = 0.5f;
                this.cars[1].translucent = true;
                this.cars[1].batched = true;
            } else {
                this.cars[1].batched = false;
                this.shadows[1].batched = false;
            }
            // record the player's run
            if (this.ghostTick % 5 == 0 && this.ghostIndex < 1800) {
                // Frames are written every 5 ticks, up to 1800, at the same ghostIndex that
                // playback reads.
                this.recordedFrames[this.ghostIndex].posX = this.cars[0].posX;
                this.recordedFrames[this.ghostIndex].posY = this.cars[0].posY;
                this.recordedFrames[this.ghostIndex].posZ = this.cars[0].posZ;
                this.recordedFrames[this.ghostIndex].rotX = this.cars[0].translateZ;
                this.recordedFrames[this.ghostIndex].rotY = this.cars[0].alpha;
                this.recordedFrames[this.ghostIndex].rotZ = this.cars[0].depth;
            }
            this.ghostTick++;
            if (this.ghostTick % 5 == 0) {
                this.ghostIndex++;
            }
        }
        // Shadows only above detail 0: for all six cars, or in a time trial for the player and the
        // ghost.
        if (this.raceState.detailLevel > 0) {
            for (int carIndex = 0; carIndex < 6; carIndex++) {
                if (!isReplay || carIndex <= 1) {
                    this.shadows[carIndex].translateZ = this.cars[carIndex].yawDamp;
                    this.shadows[carIndex].alpha = this.cars[carIndex].alpha;
                    this.shadows[carIndex].depth = this.cars[carIndex].pitchDamp;

                    // shadow quad under the car, projected along the light direction
                    float baseY = this.cars[carIndex].posY;
                    float topY = baseY + this.cars[carIndex].height;
                    float groundY = this.cars[carIndex].rollDamp;
                    if (!(baseY < groundY)) {
                        baseY = groundY;
                    }

                    float ax = this.shadows[carIndex].translateZ;
                    float ay = this.cars[carIndex].alpha;
                    float az = this.shadows[carIndex].depth;
                    float heightAboveGround = topY - baseY;
                    float cornerDrop = this.cars[carIndex].frontLeftWheel.centerY - baseY;

                    TrigTables.rotateXYZ(ax, ay, az, this.cars[carIndex].frontLeftWheel.centerX, this.cars[carIndex].frontLeftWheel.centerY,
                            this.cars[carIndex].frontLeftWheel.centerZ, this.frontLeftBuffer);
                    TrigTables.rotateXYZ(ax, ay, az, this.cars[carIndex].frontRightWheel.centerX, this.cars[carIndex].frontRightWheel.centerY,
                            this.cars[carIndex].frontRightWheel.centerZ, this.frontRightBuffer);
                    TrigTables.rotateXYZ(ax, ay, az, this.cars[carIndex].rearLeftWheel.centerX, this.cars[carIndex].rearLeftWheel.centerY,
                            this.cars[carIndex].rearLeftWheel.centerZ, this.rearLeftBuffer);
                    TrigTables.rotateXYZ(ax, ay, az, this.cars[carIndex].rearRightWheel.centerX, this.cars[carIndex].rearRightWheel.centerY,
                            this.cars[carIndex].rearRightWheel.centerZ, this.rearRightBuffer);

                    // Lift above the ground grows with tilt: 10 degrees in all give 0.01 + 0.04 =
                    // 0.05, and the cap of 20 gives 0.09.
                    float tilt = Math.abs(ax) + Math.abs(az);
                    if (tilt > 20.0f) {
                        tilt = 20.0f;
                    }
                    float liftAmount = 0.01f + tilt * 0.004f;

                    // Corners sit at 1.8 times the wheel offsets from the car centre, shifted
                    // along the light direction by the car's height above the ground.
                    float rearRightX = this.cars[carIndex].posX + this.rearRightBuffer[0] * 1.8f - SceneNode.lightDirection[0] * heightAboveGround;
                    float rearRightY = this.rearRightBuffer[1] - cornerDrop + liftAmount;
                    float rearRightZ = this.cars[carIndex].posZ + this.rearRightBuffer[2] * 1.8f + SceneNode.lightDirection[2] * heightAboveGround;
                    float rearLeftX = this.cars[carIndex].posX + this.rearLeftBuffer[0] * 1.8f - SceneNode.lightDirection[0] * heightAboveGround;
                    float rearLeftY = this.rearLeftBuffer[1] - cornerDrop + liftAmount;
                    float rearLeftZ = this.cars[carIndex].posZ + this.rearLeftBuffer[2] * 1.8f + SceneNode.lightDirection[2] * heightAboveGround;
                    float frontRightX = this.cars[carIndex].posX + this.frontRightBuffer[0] * 1.8f - SceneNode.lightDirection[0] * heightAboveGround;
                    float frontRightY = this.frontRightBuffer[1] - cornerDrop + liftAmount;
                    float frontRightZ = this.cars[carIndex].posZ + this.frontRightBuffer[2] * 1.8f + SceneNode.lightDirection[2] * heightAboveGround;
                    float frontLeftX = this.cars[carIndex].posX + this.frontLeftBuffer[0] * 1.8f - SceneNode.lightDirection[0] * heightAboveGround;
                    float frontLeftY = this.frontLeftBuffer[1] - cornerDrop + liftAmount;
                    float frontLeftZ = this.cars[carIndex].posZ + this.frontLeftBuffer[2] * 1.8f + SceneNode.lightDirection[2] * heightAboveGround;

                    // keep the shadow from rising above the car
                    float shift = (rearRightY + rearLeftY + frontRightY + frontLeftY) * 0.25f - topY;
                    if (shift > 0.0f) {
                        rearRightY -= shift;
                        rearLeftY -= shift;
                        frontRightY -= shift;
                        frontLeftY -= shift;
                    }

                    // Two triangles: rear right, rear left, front left, then rear right, front
                    // left, front right.
                    this.shadows[carIndex].vertices[0] = rearRightX;
                    this.shadows[carIndex].vertices[1] = rearRightY;
                    this.shadows[carIndex].vertices[2] = rearRightZ;
                    this.shadows[carIndex].vertices[3] = rearLeftX;
                    this.shadows[carIndex].vertices[4] = rearLeftY;
                    this.shadows[carIndex].vertices[5] = rearLeftZ;
                    this.shadows[carIndex].vertices[6] = frontLeftX;
                    this.shadows[carIndex].vertices[7] = frontLeftY;
                    this.shadows[carIndex].vertices[8] = frontLeftZ;
                    this.shadows[carIndex].vertices[9] = rearRightX;
                    this.shadows[carIndex].vertices[10] = rearRightY;
                    this.shadows[carIndex].vertices[11] = rearRightZ;
                    this.shadows[carIndex].vertices[12] = frontLeftX;
                    this.shadows[carIndex].vertices[13] = frontLeftY;
                    this.shadows[carIndex].vertices[14] = frontLeftZ;
                    this.shadows[carIndex].vertices[15] = frontRightX;
                    this.shadows[carIndex].vertices[16] = frontRightY;
                    this.shadows[carIndex].vertices[17] = frontRightZ;
                }
            }
        }
        // Place badge of the camera car, outside time trials and until the finish.
        if (!isReplay && !this.raceOver) {
            if (this.cars[this.cameraIndex] == this.car1) {
                this.accelIndicator.bounds = this.placeFirstTexture;
            } else if (this.cars[this.cameraIndex] == this.car2) {
                this.accelIndicator.bounds = this.placeSecondTexture;
            } else if (this.cars[this.cameraIndex] == this.car3) {
                this.accelIndicator.bounds = this.placeThirdTexture;
            } else if (this.cars[this.cameraIndex] == this.car4) {
                this.accelIndicator.bounds = this.placeFourthTexture;
            } else if (this.cars[this.cameraIndex] == this.car5) {
                this.accelIndicator.bounds = this.placeFifthTexture;
            } else if (this.cars[this.cameraIndex] == this.car6) {
                this.accelIndicator.bounds = this.placeSixthTexture;
            }
        }
        if (this.raceOver) {
            // Once the overlay has been visible for more than 10 ticks, setNextScene is called on
            // every tick after that.
            if (this.finishOverlay.batched && this.idleTicks > 10) {
                this.game.setNextScene("racing");
            } else if (this.finishOverlay.batched) {
                this.idleTicks++;
            }
            // step through the result panels every 250 ticks
            this.boostTimer++;
            // Each 250 ticks the sequence moves on: finish, race results (showStats), cup
            // standings when campaignMode or cupMode is set, then the last panel slides away. A
            // time trial goes from the finish straight to sliding the HUD away.
            if (this.boostTimer > 250) {
                if (!isReplay) {
                    if (this.hasNitroPickup) {
                        this.hasNitroPickup = false;
                        this.showStats = true;
                    } else if (this.showStats && (campaignMode || cupMode)) {
                        this.showStandings = true;
                        this.showStats = false;
                    } else if (this.showStats && !campaignMode && !cupMode) {
                        this.isFinalLap = true;
                        this.activePanel = this.statsPanel;
                        this.showStats = false;
                    } else if (this.showStandings) {
                        this.showStandings = false;
                        this.activePanel = this.glowEffect3;
                        this.isFinalLap = true;
                    }
                } else if (this.hasNitroPickup) {
                    this.activePanel = this.glowEffect1;
                    this.hasNitroPickup = false;
                    this.isFinalLap = true;
                }
                this.boostTimer = 0;
            }
            // Cup points are added once, when the standings first show.
            if (this.showStandings && !this.finishedFlag) {
                this.finishedFlag = true;
                this.updateRanking();
            }
            // The last panel slides left until it is two widths out, and the "Touch Screen to
            // Continue" hint then shows; touching or back calls onRaceFinished. At 40 pixels per
            // tick on an 800-pixel screen that takes 40 ticks.
            if (this.isFinalLap) {
                this.countdownGo.batched = false;
                if (this.activePanel != null && this.activePanel.elapsed > -GameConfig.screenWidth * 2.0f) {
                    this.activePanel.advance(-this.slideSpeed);
                } else {
                    this.centerBtn.batched = true;
                }
            }
            if (this.showStandings) {
                if (this.glowEffect1.running) {
                    this.glowEffect1.pause();
                }
                if (!this.glowEffect3.running) {
                    this.glowEffect3.resume();
                }
                if (this.statsPanel.elapsed > -GameConfig.screenWidth * 2.0f) {
                    this.statsPanel.advance(-this.slideSpeed);
                    this.glowEffect3.advance(-this.slideSpeed);
                }
            }
            if (this.showStats) {
                this.countdownGo.batched = false;
                if (!this.statsPanel.running) {
                    this.statsPanel.resume();
                }
                if (this.glowEffect1.elapsed > -GameConfig.screenWidth) {
                    this.glowEffect1.advance(-this.slideSpeed);
                    this.statsPanel.advance(-this.slideSpeed);
                }
                // Result rows are rewritten when first shown and whenever sorting has swapped
                // places since.
                if (!this.isCameraLocked || this.hasFocus) {
                    this.hasFocus = false;
                    this.isCameraLocked = true;
                    this.carLabel1.setText("1- " + this.car1.driverName);
                    this.boostText.setText("2- " + this.car2.driverName);
                    this.ammoText.setText("3- " + this.car3.driverName);
                    this.carLabel4.setText("4- " + this.car4.driverName);
                    this.carLabel5.setText("5- " + this.car5.driverName);
                    this.carLabel6.setText("6- " + this.car6.driverName);
                }
                this.bandB1.startTime = this.car1.timeOnTrack;
                this.bandB1.lastTime = this.car1.timeSpun;
                this.bandB1.elapsed = this.car1.timeCrashed;
                this.bandB2.startTime = this.car2.timeOnTrack;
                this.bandB2.lastTime = this.car2.timeSpun;
                this.bandB2.elapsed = this.car2.timeCrashed;
                this.bandB3.startTime = this.car3.timeOnTrack;
                this.bandB3.lastTime = this.car3.timeSpun;
                this.bandB3.elapsed = this.car3.timeCrashed;
                this.bandB4.startTime = this.car4.timeOnTrack;
                this.bandB4.lastTime = this.car4.timeSpun;
                this.bandB4.elapsed = this.car4.timeCrashed;
                this.bandB5.startTime = this.car5.timeOnTrack;
                this.bandB5.lastTime = this.car5.timeSpun;
                this.bandB5.elapsed = this.car5.timeCrashed;
                this.bandB6.startTime = this.car6.timeOnTrack;
                this.bandB6.lastTime = this.car6.timeSpun;
                this.bandB6.elapsed = this.car6.timeCrashed;
            }
        }
    }

    /**
     * Builds everything that does not depend on the track: both stages, the HUD groups and panels,
     * the three dialogs and the particle system, then registers both stages. It must run before
     * onResume, which adds cars and track to allocator.
     */
    @Override
    public final void onCreate()
    {
        int i = 0;

        // CREATE 2 STAGES, 1 FOR THE GAMESCENE (STAGE - MAIN) AND 1 FOR UI STUFF
        // (2D LAYER)
        Stage stage = new Stage(0);
        // allocator is the 3D stage and stage the 2D one; both become listeners at the end.
        allocator = new Stage(Stage.mode);

        // Orthographic extents: ±7 wide and ±7 times the aspect ratio high; 800 by 480 gives ±4.2.
        allocator.left = -7.0F;
        allocator.right = 7.0F;
        float verticalExtent = 7.0F * GameConfig.screenHeight
                / GameConfig.screenWidth;
        allocator.bottom = -verticalExtent;
        allocator.top = verticalExtent;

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
            checkpointMarkers[0] = new SceneNode();

            setSunLight(ambientColor, diffuseColor, pathZs);
            // Sky box loaded at scale 400 and lowered by 15.
            cameraNode = ResourceCache.loadObject(cameraNode,
                    "skybox.jet", null, 400.0F);

            cameraNode.makeAbsolute();
            cameraNode.resetPitch();
            cameraNode.setBlocked(false);
            cameraNode.setPosition(0.0F, -15.0F, 0.0F);
            batchB.loaded = true;
            batchC.loaded = true;
            batchD.loaded = true;
            batchF.loaded = true;
            batchE.loaded = true;

            for (i = 0; i < labelSprites.length; i++)
            {
                // All life icons share one texture.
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
            // A missing texture stops the screen with a runtime exception.
            throw new EnceladusRuntimeException("Resource not found: "
                    + e.getMessage());
        }

        // create exit, upload, and calibration dialogs
        backdropA = new ChoiceWidget(
                "Are you sure\n you want to exit?\n" + "(Tap back again to exit)");
        // In the exit dialog the no option resumes and the yes option leaves.
        buttonResume = backdropA.getNoOption();
        buttonMenu = backdropA.getYesOption();
        backdropA.addListener(this);

        buttonResume.setFontSize(GameConfig.screenHeight * 0.09F);
        buttonMenu.setFontSize(GameConfig.screenHeight * 0.09F);
        // Menu takes 80% of resume's height before resume's own height shrinks, so both end at 80%
        // of the original.
        buttonMenu.height = buttonResume.height * 0.8F;
        buttonResume.height = buttonResume.height * 0.8F;

        uploadDialog = new ChoiceWidget("Do you want to\n"
                + "upload your ghost?");
        // In the upload dialog the no option saves without uploading and the yes option uploads.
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

        buttonConfirm = backdropC.getNoOption();
        buttonConfirm.setText("OK");

        backdropC.choose();
        backdropC.addListener(this);

        // create particle systems
        effectSet = new RaceParticle(smokeTexture, explosionTexture, dirtTexture,
                mineBlastTexture, blastTexture, 0.0F, 0.0F, 0.0F);

        effectRenderer = new ParticleEmitter(effectSet);

        // register sprites on main stage (2D)
        stage.enableOrtho();

        // make groups for the "stage" scene (2D)
        GroupNode buttonGroup = new GroupNode(new Node[] { countdown1,
                countdown2, bottomBar, boardB, boardA, buttonHorn, brakeButton,
                buttonNitro, buttonItem, buttonSteer, countdownGo,
                accelIndicator });

        // The two HUD panel groups share bandLayerA, B and C; hudPanelB adds D for time trials,
        // hud adds E for other races, and onPause shows one of them.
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
        stage.addWidget(curveSign);

        // All text nodes go into one mesh; the speed, lap, position and time labels start visible.
        MeshNode meshNode = new MeshNode(new TextNode[] { closeButton,
                hudSpeedIcon, pageLeftBtn, hudTimeIcon, hudLapIcon,
                hudPositionIcon, cupStandingsLabel, centerBtn, carLabel1,
                boostText, ammoText, carLabel4, carLabel5, carLabel6, bandA1,
                bandA2, bandA3, bandA4, bandA5, bandA6 });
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

        statsPanel.sprites = new Node[] { pageLeftBtn, carLabel1, boostText,
                ammoText, carLabel4, carLabel5, carLabel6, bandB1, bandB2,
                bandB3, bandB4, bandB5, bandB6 };
        // glowEffect3 moves the cup standings, and glowEffect1 the whole race HUD with its
        // controls, so sliding glowEffect1 clears the screen for the results.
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
        // Wide-angle lens on the 3D camera; lighting on and orthographic view off for the 3D
        // stage.
        cameraRig.setWideAngle();
        allocator.enableLighting();
        allocator.disableOrtho();

        // add the scene nodes to the 3D stage
        allocator.addWidget(checkpointMarkers[0]);
        allocator.addWidget(cameraNode);

        // register listeners.
        addListener(0, allocator);
        addListener(1, stage);

        // onTouch ignores input until this point.
        initialized = true;
    }

    /**
     * Prepares a race on the track in lapRecord. It picks the mode and the lap count, loads
     * sounds, track, weapons, shadows and cars, builds the collision and camera arrays from the
     * registries, sets up LAN roles, driver names and opponent stats, then adds everything to the
     * 3D stage.
     */
    @Override
    public final void onResume()
    {
        // cupMode is set here and in onPause; the chase camera and tilt steering check it.
        RaceScreen.cupMode = true;
        // Credits run: creditTexts is filled from the career, which must be set. The percentages
        // are float divisions, so a zero count prints NaN or Infinity.
        if (RaceScreen.isPaused)
        {
            this.hasLabels = true;
            RaceScreen.isPaused = false;
            for (int i = 0; i < RaceScreen.creditLines.length; ++i)
            {
                String text = RaceScreen.creditLines[i];
                if (text.contains("$SCORE$"))
                {
                    text = text.replace("$SCORE$", "" + RaceScreen.career.money);
                }
                if (text.contains("$cups$"))
                {
                    // $cups$ becomes career.bestLapTime and $cupsWon$ career.totalTime, and the
                    // percentage is totalTime / bestLapTime * 100; 3 and 4 print 75.0.
                    text = text.replace("$cups$", "" + RaceScreen.career.bestLapTime).replace("$cupsWon$", "" + RaceScreen.career.totalTime).replace("$cupsPct$", "" + (float) RaceScreen.career.totalTime / RaceScreen.career.bestLapTime * 100.0f);
                }
                if (text.contains("$races$"))
                {
                    text = text.replace("$races$", "" + RaceScreen.career.wins).replace("$racesWon$", "" + RaceScreen.career.losses).replace("$racesPct$", "" + (float) RaceScreen.career.losses / RaceScreen.career.wins * 100.0f);
                }
                if (text.contains("$sHits$"))
                {
                    text = text.replace("$sHits$", "" + RaceScreen.career.topSpeed).replace("$stotal$", "" + RaceScreen.career.coins).replace("$shotsPct$", "" + (float) RaceScreen.career.topSpeed / RaceScreen.career.coins * 100.0f);
                }
                if (text.contains("$mHits$"))
                {
                    text = text.replace("$mHits$", "" + RaceScreen.career.fuelUsed).replace("$mtotal$", "" + RaceScreen.career.garageValue).replace("$minesPct$", "" + (float) RaceScreen.career.fuelUsed / RaceScreen.career.garageValue * 100.0f);
                }
                RaceScreen.creditTexts[i] = text;
            }
            this.saveProgress();
        }
        else
        {
            this.hasLabels = false;
        }
        this.benchmarkMode = "benchmarkme#".equals(this.raceState.label);
        // Menu textures are dropped before the race assets load.
        net.po.enceladus.core.ResourceCache.removeTexture("back.jpg");
        net.po.enceladus.core.ResourceCache.removeTexture("title.png");
        net.po.enceladus.core.ResourceCache.removeTexture("frame.jpg");
        System.gc();
        this.batchA.markDisposed();
        if (RaceScreen.profile == null)
        {
            RaceScreen.profile = GameSettings.presetB[0];
        }
        // Credits run on track part 5 as a practice race of 11 laps.
        if (this.hasLabels)
        {
            RaceScreen.lapRecord = this.raceState.parts[5];
            RaceScreen.allowCustomCars = false;
            RaceScreen.isReplay = false;
            RaceScreen.campaignMode = false;
            RaceScreen.practiceMode = true;
            RaceScreen.aiLevel = 10;
        }
        else if (RaceScreen.isReplay)
        {
            this.recordedFrames = new Checkpoint[1800];
            for (int i = 0; i < this.recordedFrames.length; ++i)
            {
                this.recordedFrames[i] = new Checkpoint();
            }
            this.canSave = false;
            this.raceStartTime = RaceScreen.lapRecord.totalTimeMs;
            try
            {
                // The ghost is reloaded when none is held or it belongs to another track; cupName
                // is compared as a reference.
                if (RaceScreen.packetCodec == null || RaceScreen.packetCodec.cupName != RaceScreen.lapRecord.ghostFile)
                {
                    this.canSave = true;
                    RaceScreen.packetCodec = (PlayerSave) net.po.enceladus.core.ResourceCache.loadSerialized(new StringBuilder(String.valueOf(RaceScreen.profile.classTier)).append("_").append(RaceScreen.lapRecord.ghostFile).toString(), "/Android/data/net.po.pequenosvelozes/files/", PlayerSave.class);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                RaceScreen.packetCodec = null;
            }
            if (RaceScreen.packetCodec == null)
            {
                // A fresh empty save stands in when loading fails or finds nothing. Later reads
                // of packetCodec fields therefore never see a null packetCodec.
                RaceScreen.packetCodec = new PlayerSave();
            }
            if (RaceScreen.packetCodec.checkpoints != null)
            {
                this.ghostFrames = RaceScreen.packetCodec.checkpoints;
            }
            // Time trials have 3 laps.
            RaceScreen.aiLevel = 2;
        }
        else if (RaceScreen.career != null)
        {
            // Career laps by difficulty: 4 for 0 and 1, 5 for 2 and 3, 6 for 4; any other value
            // keeps the previous aiLevel.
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
            // Other races have 4 laps.
            RaceScreen.aiLevel = 3;
        }
        try
        {
            this.arrowTexture = net.po.enceladus.core.ResourceCache.getTexture("tracks/arrow.jpg");
            this.arrowTextureAlt = net.po.enceladus.core.ResourceCache.getTexture("tracks/arrow2.jpg");
            this.curveSign.bounds = this.arrowTexture;
            this.engineLoop = net.po.enceladus.core.ResourceCache.loadModel("engine.ogg");
            this.explosionSound = net.po.enceladus.core.ResourceCache.loadModel("explosion.ogg");
            this.engineLoop.priority = 2;
            this.countdownBeep = net.po.enceladus.core.ResourceCache.loadModel("horn.ogg");
            this.bumpSound = net.po.enceladus.core.ResourceCache.loadModel("bump.ogg");
            this.groundSound = net.po.enceladus.core.ResourceCache.loadModel("ground.ogg");
            this.skidSounds[0] = net.po.enceladus.core.ResourceCache.loadModel("skid1.ogg");
            this.skidSounds[1] = net.po.enceladus.core.ResourceCache.loadModel("skid2.ogg");
            this.skidSounds[2] = net.po.enceladus.core.ResourceCache.loadModel("skid3.ogg");
            this.skidSounds[3] = net.po.enceladus.core.ResourceCache.loadModel("skid4.ogg");
            this.skidSounds[4] = net.po.enceladus.core.ResourceCache.loadModel("skid5.ogg");
            this.skidSounds[5] = net.po.enceladus.core.ResourceCache.loadModel("skid6.ogg");
            this.checkpointMarkers[0] = new SceneNode(0.0f, 0.0f, 0.0f);
            // Loading the track at scale 1.7 with meshRegistry fills the registries read further
            // down.
            this.checkpointMarkers[0] = net.po.enceladus.core.ResourceCache.loadObject(this.checkpointMarkers[0], RaceScreen.lapRecord.trackFile, this.meshRegistry, 1.7f);
            if (this.hasLabels)
            {
                // The slot whose car has the same name as the player's profile is skipped by
                // moving to the next index, stopping at the end. The skipped slot keeps its
                // earlier contents.
                for (int i = 0; i < RaceScreen.carPool.length; ++i)
                {
                    if (RaceScreen.profile.name.equals(GameSettings.presetB[i].name))
                    {
                        ++i;
                        if (i >= RaceScreen.carPool.length)
                        {
                            break;
                        }
                    }
                    RaceScreen.carPool[i] = GameSettings.presetB[i];
                }
            }
            else
            {
                // A time trial against a ghost races the ghost's own car, chosen by the saved
                // slotIndex.
                if (RaceScreen.isReplay && RaceScreen.packetCodec.checkpoints != null)
                {
                    RaceScreen.carPool[0] = GameSettings.presetB[RaceScreen.packetCodec.slotIndex];
                }
                else if (RaceScreen.carPool[0] == null)
                {
                    RaceScreen.carPool[0] = GameSettings.presetB[0];
                }
                if (RaceScreen.carPool[1] == null)
                {
                    RaceScreen.carPool[1] = GameSettings.presetB[0];
                }
                if (RaceScreen.carPool[2] == null)
                {
                    RaceScreen.carPool[2] = GameSettings.presetB[0];
                }
                if (RaceScreen.carPool[3] == null)
                {
                    RaceScreen.carPool[3] = GameSettings.presetB[0];
                }
                if (RaceScreen.carPool[4] == null)
                {
                    RaceScreen.carPool[4] = GameSettings.presetB[0];
                }
                // A career picks all five opponents from rankTable by difficulty.
                if (RaceScreen.career != null)
                {
                    for (int i = 0; i < RaceScreen.carPool.length; ++i)
                    {
                        RaceScreen.carPool[i] = GameSettings.presetB[RaceData.rankTable[RaceScreen.career.difficulty][i]];
                    }
                }
            }
            this.shotModel = (Missile) net.po.enceladus.core.ResourceCache.loadObject(this.shotModel, "shot.jet", null, 0.7f);
            this.shotModel2 = (Missile) net.po.enceladus.core.ResourceCache.loadObject(this.shotModel2, "shot2.jet", null, 0.5f);
            this.shotModel3 = (Missile) net.po.enceladus.core.ResourceCache.loadObject(this.shotModel3, "shot3.jet", null, 0.5f);
            // Weapons per slot: slot 0 uses the player's armorLevel, the others their spec's.
            // Levels 0, 1 and 2 clone the three missile models, only level 0 with additive
            // blending; any other level keeps a plain new Missile.
            for (int i = 0; i < this.shotSlots.length; ++i)
            {
                int weaponKind;
                if (i == 0)
                {
                    weaponKind = RaceScreen.profile.armorLevel;
                }
                else
                {
                    weaponKind = RaceScreen.carPool[i - 1].armorLevel;
                }
                for (int j = 0; j < this.shotSlots[i].length; ++j)
                {
                    this.shotSlots[i][j] = new Missile();
                    if (weaponKind == 0)
                    {
                        this.shotSlots[i][j] = (Missile) this.shotModel.clone();
                        this.shotSlots[i][j].additiveBlend = true;
                    }
                    else if (weaponKind == 1)
                    {
                        this.shotSlots[i][j] = (Missile) this.shotModel2.clone();
                        this.shotSlots[i][j].additiveBlend = false;
                    }
                    else if (weaponKind == 2)
                    {
                        this.shotSlots[i][j] = (Missile) this.shotModel3.clone();
                        this.shotSlots[i][j].additiveBlend = false;
                    }
                    this.shotSlots[i][j].posY = 1.0f;
                    this.shotSlots[i][j].batched = false;
                }
            }
            this.mineModel = (Mine) net.po.enceladus.core.ResourceCache.loadObject(this.mineModel, "mine.jet", null, 0.4f);
            this.mineModel2 = (Mine) net.po.enceladus.core.ResourceCache.loadObject(this.mineModel2, "mine2.jet", null, 0.4f);
            // Mines likewise, by shieldLevel 0 or 1.
            for (int i = 0; i < this.mineSlots.length; ++i)
            {
                int mineKind;
                if (i == 0)
                {
                    mineKind = RaceScreen.profile.shieldLevel;
                }
                else
                {
                    mineKind = RaceScreen.carPool[i - 1].shieldLevel;
                }
                for (int j = 0; j < this.mineSlots[i].length; ++j)
                {
                    this.mineSlots[i][j] = new Mine();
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
            this.shadows[0] = new QuadNode();
            this.shadows[0].paint = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.profile.shadowImage);
            this.shadows[1] = new QuadNode();
            this.shadows[1].paint = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.carPool[0].shadowImage);
            this.shadows[2] = new QuadNode();
            this.shadows[2].paint = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.carPool[1].shadowImage);
            this.shadows[3] = new QuadNode();
            this.shadows[3].paint = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.carPool[2].shadowImage);
            this.shadows[4] = new QuadNode();
            this.shadows[4].paint = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.carPool[3].shadowImage);
            this.shadows[5] = new QuadNode();
            this.shadows[5].paint = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.carPool[4].shadowImage);
            // Cars are loaded at scale 0.2 and each gets the whole cars array as rivals.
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
            this.cars[0].setRivals(this.cars);
            this.cars[1].setRivals(this.cars);
            this.cars[2].setRivals(this.cars);
            this.cars[3].setRivals(this.cars);
            this.cars[4].setRivals(this.cars);
            this.cars[5].setRivals(this.cars);
            final int skinIndex = RaceScreen.countdownTimer;
            // Opponents take their own slot's skin, or skin 0 when the player already uses that one
            RaceScreen.opponentSkins[0] = ((RaceScreen.countdownTimer == 1) ? 0 : 1);
            RaceScreen.opponentSkins[1] = ((RaceScreen.countdownTimer == 2) ? 0 : 2);
            RaceScreen.opponentSkins[2] = ((RaceScreen.countdownTimer == 3) ? 0 : 3);
            RaceScreen.opponentSkins[3] = ((RaceScreen.countdownTimer == 4) ? 0 : 4);
            RaceScreen.opponentSkins[4] = ((RaceScreen.countdownTimer == 5) ? 0 : 5);
            this.skinTextures[0] = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.profile.skinImages[skinIndex]);
            this.skinTextures[1] = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.carPool[0].skinImages[RaceScreen.opponentSkins[0]]);
            this.skinTextures[2] = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.carPool[1].skinImages[RaceScreen.opponentSkins[1]]);
            this.skinTextures[3] = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.carPool[2].skinImages[RaceScreen.opponentSkins[2]]);
            this.skinTextures[4] = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.carPool[3].skinImages[RaceScreen.opponentSkins[3]]);
            this.skinTextures[5] = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.carPool[4].skinImages[RaceScreen.opponentSkins[4]]);
            // Every sky box node and the 3D stage's render target use the track's sky texture.
            final VertexData[] nodes = this.cameraNode.getNodes();
            final int length = nodes.length;
            for (int j = 0; j < length; ++j)
            {
                nodes[j].material.primaryTexture = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.lapRecord.skyTexture);
            }
            this.allocator.renderTarget = net.po.enceladus.core.ResourceCache.getTexture(RaceScreen.lapRecord.skyTexture);
            this.setSunLight(this.ambientColor, this.diffuseColor, this.pathZs);
        }
        catch (Exception ex2)
        {
            // A load failure is printed and the setup goes on with what did load.
            ex2.printStackTrace();
        }
        this.bottomDisplay.setBuffers(RaceScreen.blendTableSix, RaceScreen.blendTableEight, RaceScreen.blendTableSeven, RaceScreen.blendTableNine);
        this.buttonYes.setBuffers(RaceScreen.blendTableSix, RaceScreen.blendTableEight, RaceScreen.blendTableSeven, RaceScreen.blendTableNine);
        // carList holds the six cars for the cup standings sort.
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
        // Ground pieces are sorted with ReverseNameComparator; markHitZones and the ground test
        // walk them in this order.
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
                final SpriteData sprite = candidate.getDetails().material;
                if (sprite != null)
                {
                    // Boost strips draw with the default shader and uvValues {0, 0.001}.
                    sprite.setShader(MainGame.defaultShader);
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
                // sall walls are numbered by their name, which must parse as an integer, or a
                // NumberFormatException leaves onResume.
                candidate.kind = Candidate.NUMBERED;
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
        // Walls: vall first, then wall, then sall.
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
        // barrierCount is the number of lap sectors.
        Collections.sort(list9);
        this.barrierMeshes = (Candidate[]) list9.toArray(new Candidate[0]);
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
                // Track cameras: "sta" in the name makes a fixed camera (mode 1), "dyn" a
                // following one (mode 0); other names keep their mode.
                final String text2 = candidate.getName();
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
        // Above detail 3 the track takes its nearest shadow map candidates filtered by the names
        // in ss, the cars without a filter.
        if (this.raceState.detailLevel > 3)
        {
            this.checkpointMarkers[0].assignNearestFiltered(this.spawnBounds, ss);
            for (int i = 0; i < this.cars.length; ++i)
            {
                if (this.cars[i] != null)
                {
                    this.cars[i].assignNearestFiltered(this.spawnBounds, null);
                }
            }
        }
        // LAN: this device drives car controlSettings.sequence, with the camera on it. Cars of
        // connected players and car 0 are marked spinningOut, so the fastStart side does not
        // simulate them in onShow.
        if (RaceScreen.lanRace && RaceScreen.controlSettings != null)
        {
            RaceScreen.fastStart = RaceScreen.controlSettings.running;
            this.cars[RaceScreen.controlSettings.sequence].frozen = true;
            this.cameraIndex = RaceScreen.controlSettings.sequence;
            for (int i = 0; i < RaceScreen.controlSettings.connections.length; ++i)
            {
                this.cars[i + 1].spinningOut = RaceScreen.controlSettings.connections[i].connected;
            }
            this.cars[0].spinningOut = true;
        }
        else
        {
            // Locally the player drives car 0, except in the credits, where no car is under the
            // player's control.
            this.cameraIndex = 0;
            RaceScreen.fastStart = false;
            this.cars[0].frozen = !this.hasLabels;
        }
        if (RaceScreen.career != null)
        {
            this.cars[this.cameraIndex].driverName = RaceScreen.career.playerName;
        }
        else
        {
            // An empty or missing label gives "Player".
            if (this.raceState.label == null || this.raceState.label.length() <= 0)
            {
                this.cars[this.cameraIndex].driverName = "Player";
            }
            else
            {
                this.cars[this.cameraIndex].driverName = this.raceState.label;
            }
        }
        // detailLevel starts from the difficulty; career, credits and time trials replace it
        // before it reaches applyScaledStats.
        int detailLevel = this.raceState.difficulty;
        float stepSize;
        float baseValue;
        if (RaceScreen.career != null)
        {
            detailLevel = 1;
            stepSize = this.raceState.controllers[RaceScreen.career.difficulty].qualifyRatio;
            baseValue = this.raceState.controllers[RaceScreen.career.difficulty].winRatio;
        }
        else
        {
            // Opponent j is scaled by baseValue - j * stepSize: difficulty 1 gives 0.94 - 0.03j,
            // so 0.91 for slot 1 and 0.79 for slot 5.
            stepSize = ((detailLevel == 0) ? 0.04f : ((detailLevel == 1) ? 0.03f : 0.02f));
            baseValue = ((detailLevel == 0) ? 0.86f : ((detailLevel == 1) ? 0.94f : 0.98f));
        }
        // Credits: all opponents at factor 1.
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
            // Each car gets its shadow and its five missiles and five mines.
            this.cars[j].modelObject = this.shadows[j];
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
                ++opponentIndex;
                if (RaceScreen.career != null)
                {
                    this.cars[j].driverName = RaceData.opponentNames[RaceScreen.career.difficulty][j];
                }
                else
                {
                    this.cars[j].driverName = RaceScreen.carPool[opponentIndex].opponentName(opponentIndex);
                }
                if (!RaceScreen.isReplay)
                {
                    // Opponents get a copy of the body material, so skins and shaders can differ
                    // per car.
                    final SpriteData bodySprite = this.cars[j].findNodeByName("body").material.clone();
                    this.cars[j].findObjectByName("body").tint = RaceScreen.carPool[opponentIndex].tints[RaceScreen.opponentSkins[opponentIndex]];
                    // Shader by detail level: above 3 metal, above 2 alpha, above 0 normal map,
                    // each only when the normal map shader exists; otherwise none.
                    if (net.po.enceladus.core.shaders.ShaderManager.normalMapShader != null && this.raceState.detailLevel > 3)
                    {
                        bodySprite.setShader(net.po.enceladus.core.shaders.ShaderManager.metal3TuShader);
                        bodySprite.uvValues = new float[]
                        {
                            0.75f, 1.08f
                        };
                    }
                    else if (net.po.enceladus.core.shaders.ShaderManager.normalMapShader != null && this.raceState.detailLevel > 2)
                    {
                        bodySprite.setShader(net.po.enceladus.core.shaders.ShaderManager.alphaShader);
                        bodySprite.uvValues = new float[]
                        {
                            0.75f, 1.08f
                        };
                    }
                    else if (net.po.enceladus.core.shaders.ShaderManager.normalMapShader != null && this.raceState.detailLevel > 0)
                    {
                        bodySprite.setShader(net.po.enceladus.core.shaders.ShaderManager.normalMapShader);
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
                    this.cars[j].findObjectByName("body").material = bodySprite;
                }
                RaceScreen.carPool[opponentIndex].applyScaledStats(this.cars[j], detailLevel, handlingLevel, brakingLevel, speedLevel, baseValue - j * stepSize);
            }
            else
            {
                // The player's car keeps its material and uses its chosen tint.
                final SpriteData bodySprite = this.cars[j].findNodeByName("body").material;
                bodySprite.primaryTexture = this.skinTextures[j];
                this.cars[j].findObjectByName("body").tint = RaceScreen.profile.tints[RaceScreen.countdownTimer];
                if (net.po.enceladus.core.shaders.ShaderManager.normalMapShader != null && this.raceState.detailLevel > 3)
                {
                    bodySprite.setShader(net.po.enceladus.core.shaders.ShaderManager.metal3TuShader);
                    bodySprite.uvValues = new float[]
                    {
                        0.75f, 1.08f
                    };
                }
                else if (net.po.enceladus.core.shaders.ShaderManager.normalMapShader != null && this.raceState.detailLevel > 2)
                {
                    bodySprite.setShader(net.po.enceladus.core.shaders.ShaderManager.alphaShader);
                    bodySprite.uvValues = new float[]
                    {
                        0.75f, 1.08f
                    };
                }
                else if (net.po.enceladus.core.shaders.ShaderManager.normalMapShader != null && this.raceState.detailLevel > 0)
                {
                    bodySprite.setShader(net.po.enceladus.core.shaders.ShaderManager.normalMapShader);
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
            // pitStops is the car's slot index; cup points and bonuses key on it.
            this.cars[j].pitStops = j;
            this.cars[j].setCheckpoints(this.effectArrayA);
            this.allocator.addWidget(this.cars[j]);
            this.cars[j].stopAnimation();
            this.shadows[j].stopAnimation();
            // Wheel, body and other groups are gathered by name prefix and attached to the car;
            // only the front wheels have their animations stopped and highlighted.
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
            if (this.carOthers != null)
            {
                this.carOthers.selectAll();
                this.carOthers.startAllAnimations();
                this.carOthers.highlightAll();
            }
            this.cars[j].setSteeringWheel(this.carBody);
            this.cars[j].setSteeringColumn(this.carOthers);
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
            // Collision sizes from the model bounds: pivotZ shrinks to 70% and bodyTilt is 70% of
            // the width. The body and tilt points sit mid-way in x and y, at a quarter and three
            // quarters along z, so z bounds -1 to 1 put them at -0.5 and 0.5.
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
        this.allocator.addWidget(this.checkpointMarkers[0]);
        this.updateCamera();
        for (int j = 0; j < this.shotSlots.length; ++j)
        {
            for (int i = 0; i < this.shotSlots[j].length; ++i)
            {
                this.allocator.addWidget(this.shotSlots[j][i]);
            }
        }
        for (int j = 0; j < this.mineSlots.length; ++j)
        {
            for (int i = 0; i < this.mineSlots[j].length; ++i)
            {
                this.allocator.addWidget(this.mineSlots[j][i]);
            }
        }
        // In a time trial only the player's shadow is added.
        if (this.raceState.detailLevel > 0)
        {
            this.allocator.addWidget(this.shadows[0]);
            if (!RaceScreen.isReplay)
            {
                this.allocator.addWidget(this.shadows[1]);
            }
            if (!RaceScreen.isReplay)
            {
                this.allocator.addWidget(this.shadows[2]);
                this.allocator.addWidget(this.shadows[3]);
                this.allocator.addWidget(this.shadows[4]);
                this.allocator.addWidget(this.shadows[5]);
            }
        }
        this.bandLayerA.uploadVertices(RaceScreen.blendTableOne);
        this.bandLayerC.uploadVertices(RaceScreen.blendTableThree);
        this.bandLayerD.uploadVertices(RaceScreen.blendTableFour);
        this.bandLayerE.uploadVertices(RaceScreen.blendTableFive);
        this.bandLayerB.uploadVertices(RaceScreen.blendTableTwo);
        this.allocator.addWidget(this.effectRenderer);
        this.initScene();
        this.initHud();
        // initScene made every node of the 3D stage visible, so the weapons are hidden again until
        // fired.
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

    /**
     * Expects at least six entries in cars, skidSounds and shadows, and every field set up
     * beforehand. Call it at most once: cars and checkpointMarkers[0] are nulled below, so a second call throws a
     * NullPointerException when it reads their textureNames.
     */
    @Override public final void onDestroy()
    {
        recordedFrames = null;
        
        // Sounds stop before they are unloaded.
        engineLoop.stop();
        skidSounds[0].stop();
        skidSounds[1].stop();
        skidSounds[2].stop();
        skidSounds[3].stop();
        skidSounds[4].stop();
        skidSounds[5].stop();
        
        ResourceCache.unloadModel(engineLoop); //sound
        ResourceCache.unloadModel(explosionSound); //sound
        ResourceCache.unloadModel(countdownBeep); //sound
        ResourceCache.unloadModel(bumpSound); //sound
        ResourceCache.unloadModel(groundSound); //sound
        for (int i = 0; i < skidSounds.length; i++)
            ResourceCache.unloadModel(skidSounds[i]); //sound
        
        // As in the other screens, objects are unloaded only under GL20.
        if (GameConfig.useGL20)
        {
            ResourceCache.unloadObject(shotModel);
            ResourceCache.unloadObject(shotModel2);
            ResourceCache.unloadObject(shotModel3);
            ResourceCache.unloadObject(mineModel);
            ResourceCache.unloadObject(mineModel2);
        }
        
        if (GameConfig.unloadModels)
        {
            ResourceCache.unloadObject(checkpointMarkers[0]);
            ResourceCache.unloadObject(cars[0]);
            ResourceCache.unloadObject(cars[1]);
            ResourceCache.unloadObject(cars[2]);
            ResourceCache.unloadObject(cars[3]);
            ResourceCache.unloadObject(cars[4]);
            ResourceCache.unloadObject(cars[5]);
        }
        
        // Weapons leave the 3D stage and their slots are cleared.
        for (int a = 0; a < shotSlots.length; a++)
            for (int b = 0; b < shotSlots[a].length; b++)
            {
                allocator.removeWidget(shotSlots[a][b]);
                shotSlots[a][b] = null;
            }

        for (int a = 0; a < mineSlots.length; a++)
            for (int b = 0; b < mineSlots[a].length; b++)
            {
                allocator.removeWidget(mineSlots[a][b]);
                mineSlots[a][b] = null;
            }
        allocator.removeWidget(checkpointMarkers[0]);
        allocator.removeWidget(effectRenderer);
        allocator.removeWidget(shadows[0]);
        allocator.removeWidget(shadows[1]);
        allocator.removeWidget(shadows[2]);
        allocator.removeWidget(shadows[3]);
        allocator.removeWidget(shadows[4]);
        allocator.removeWidget(shadows[5]);
        allocator.removeWidget(cars[0]);
        allocator.removeWidget(cars[1]);
        allocator.removeWidget(cars[2]);
        allocator.removeWidget(cars[3]);
        allocator.removeWidget(cars[4]);
        allocator.removeWidget(cars[5]);

        for (TextureSprite model : skinTextures)
            ResourceCache.unloadTexture(model);
        
        // Each car's texture names come from its tags.
        for (String _string : (HashSet<String>) cars[0].tags)
            ResourceCache.removeTexture(_string);
        
        for (String _string : (HashSet<String>) cars[1].tags)
            ResourceCache.removeTexture(_string);
        
        for (String _string : (HashSet<String>) cars[2].tags)
            ResourceCache.removeTexture(_string);
        
        for (String _string : (HashSet<String>) cars[3].tags)
            ResourceCache.removeTexture(_string);
        
        for (String _string : (HashSet<String>) cars[4].tags)
            ResourceCache.removeTexture(_string);
        
        for (String _string : (HashSet<String>) cars[5].tags)
            ResourceCache.removeTexture(_string);
        
        // Reads the layer's texture name before shadows is nulled below.
        ResourceCache.removeTexture(shadows[0].paint.textureName);
        
        cars[0] = null;
        cars[1] = null;
        cars[2] = null;
        cars[3] = null;
        cars[4] = null;
        cars[5] = null;

        shadows[0] = null;
        shadows[1] = null;
        shadows[2] = null;
        shadows[3] = null;
        shadows[4] = null;
        shadows[5] = null;
        
        // Empties carList in place.
        carList.removeAll(carList);
        
        // Must run before checkpointMarkers[0] is nulled, since the names come from that object.
        for (String _string : (HashSet<String>) checkpointMarkers[0].tags)
            ResourceCache.removeTexture(_string);
        
        ResourceCache.unloadTexture(allocator.renderTarget);
        
        checkpointMarkers[0] = null;

        dynamicList.clear();
        
        // Registries release what the track load gave them before the candidate arrays are nulled
        // below.
        batchB.releaseListeners();
        batchA.releaseListeners();
        batchC.releaseListeners();
        batchD.releaseListeners();
        batchF.releaseListeners();
        batchE.releaseListeners();
        barrierRegistry.releaseListeners();
        batchH.releaseListeners();
        batchI.releaseListeners();
        batchJ.releaseListeners();
        
        bandLayerA.release();
        bandLayerD.release();
        bandLayerE.release();
        bandLayerC.release();
        bandLayerB.release();

        buttonYes.release();
        bottomDisplay.release();
        System.gc();
        
        effectArrayA = null;
        effectArrayB = null;
        spawnBounds = null;
        dynamicMeshes = null;
        boostZones = null;
        effectArrayE = null;
        checkpoints = null;
    }

    /**
     * Marks the race as finished and pauses the engine without releasing anything. The exit
     * dialog is opened unless it is already open.
     */
    @Override
    public final void flush()
    {
        isFinished = true;
        engineLoop.pause();
        if (!backdropA.isActive()) backdropA.open();
    }

    // Batches every node of the 3D stage that is not shown yet, so the track, sky box, shadows and
    // effects are drawn.
    private void initScene() {
        allocator.batchVisible();
    }

    // Every HUD node was built in onCreate and laid out in onDispose, so nothing is left to set.
    private void initHud() {
    }
}
