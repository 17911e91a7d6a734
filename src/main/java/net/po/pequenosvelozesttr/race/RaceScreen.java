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
import net.po.pequenosvelozesttr.Car;

/**
 * The race gameplay screen.
 */
public final class RaceScreen extends net.po.enceladus.core.Screen implements net.po.enceladus.c.choice.WidgetListener, net.po.enceladus.core.callback.SoundControl {
   /**
    * Every static field belongs to the class rather than to a screen instance. Its value therefore
    * carries over when a new RaceScreen is created and has to be reset explicitly if a race should
    * start from defaults.
    */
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
   public static net.po.pequenosvelozesttr.model.tracks.Track currentTrack;
   public static net.po.pequenosvelozesttr.cars.CarSpec currentCarSpec;
   public static int activeIndex;
   public static net.po.enceladus.core.config.Settings settings;
   /**
    * Per-class byte values kept as mutable statics, so a change made by any instance affects all
    * instances.
    */
   private static byte markerOne = 1;
   private static byte markerTwo = 2;
   private static byte separatorByte = 58;
   /**
    * Holds one entry, so only index 0 is valid.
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
    * Sized from creditLines, so there is exactly one slot per credit line. Static fields
    * initialise in textual order, so this declaration must stay below creditLines. Moved above it,
    * the qualified reference would read null and class initialisation would fail with a
    * NullPointerException.
    */
   private static String[] creditTexts = new String[RaceScreen.creditLines.length];
   /**
    * Each blend table holds twelve floats in one shared layout. Entries 0, 6 and 10 are 0.0, and
    * entries 2, 4 and 8 are 1.0. Entries 1, 3 and 7 share one value, and entries 5, 9 and 11 share
    * another; in this first table those are 0.19 and 0.001. Across tables one to five the first
    * shared value rises in steps of 0.2, from 0.19 to 0.99. Tables six, seven and eight have
    * identical contents.
    */
   private static float[] blendTableOne = { 0.0F, 0.19F, 1.0F, 0.19F, 1.0F, 0.001F, 0.0F, 0.19F, 1.0F, 0.001F, 0.0F, 0.001F };
   private static float[] blendTableTwo = { 0.0F, 0.39F, 1.0F, 0.39F, 1.0F, 0.201F, 0.0F, 0.39F, 1.0F, 0.201F, 0.0F, 0.201F };
   private static float[] blendTableThree = { 0.0F, 0.59F, 1.0F, 0.59F, 1.0F, 0.41F, 0.0F, 0.59F, 1.0F, 0.41F, 0.0F, 0.41F };
   private static float[] blendTableFour = { 0.0F, 0.79F, 1.0F, 0.79F, 1.0F, 0.61F, 0.0F, 0.79F, 1.0F, 0.61F, 0.0F, 0.61F };
   private static float[] blendTableFive = { 0.0F, 0.99F, 1.0F, 0.99F, 1.0F, 0.8F, 0.0F, 0.99F, 1.0F, 0.8F, 0.0F, 0.8F };
   private static float[] blendTableSix = { 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.75F, 0.0F, 1.0F, 1.0F, 0.75F, 0.0F, 0.75F };
   private static float[] blendTableSeven = { 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.75F, 0.0F, 1.0F, 1.0F, 0.75F, 0.0F, 0.75F };
   private static float[] blendTableEight = { 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.75F, 0.0F, 1.0F, 1.0F, 0.75F, 0.0F, 0.75F };
   private static float[] blendTableNine = { 0.0F, 0.75F, 1.0F, 0.75F, 1.0F, 0.5F, 0.0F, 0.75F, 1.0F, 0.5F, 0.0F, 0.5F };
   /**
    * Two separate PlayerSave objects; being static, every RaceScreen shares this same pair.
    */
   protected static PlayerSave packetCodec = new PlayerSave();
   private static PlayerSave defaultState = new PlayerSave();
   public static boolean forceSave = false;
   public static boolean isPaused = false;
   public static boolean isPaused2 = false;
   private static boolean fastStart = false;
   public static int countdownTimer = 0;
   private static int aiLevel = 3;
   /**
    * raceTimes and carPool hold five entries, indexes 0 to 4, while the per-slot arrays further
    * down hold six. An index of 5 is valid for one group but throws ArrayIndexOutOfBoundsException
    * for the other.
    */
   private static int[] raceTimes = new int[5];
   /**
    * final fixes only the array reference; the five CarSpec slots start null and stay
    * reassignable.
    */
   public static final net.po.pequenosvelozesttr.cars.CarSpec[] carPool = new net.po.pequenosvelozesttr.cars.CarSpec[5];
   public static String currentPlayerName = null;
   /**
    * final array with mutable contents: six entries, indexes 0 to 5, all starting at zero.
    */
   public static final int[] lapTimes2 = new int[6];
   private static int[] firstPlaceCounts = new int[6];
   private static int[] rankBuffer = new int[6];
   private static int[] lapBuffer = new int[6];
   private net.po.enceladus.scene.Mesh mesh1;
   private net.po.enceladus.scene.Mesh mesh2;
   private Checkpoint[] checkpoints;
   private float boundsValue1;
   private float boundsValue2;
   private float boundsValue3;
   private float boundsValue4;
   private float boundsValue5;
   /**
    * Raw ArrayList, so elements come back as Object and need a cast at each use; the same holds
    * for activeItems, extraItems and the raw HashMap lookupTable.
    */
   private ArrayList pendingItems;
   private net.po.enceladus.scene.ui.Button button1;
   private net.po.enceladus.scene.ui.Button button2;
   private net.po.enceladus.scene.ui.Panel panel1;
   private net.po.enceladus.scene.ui.Panel panel2;
   private net.po.enceladus.scene.ui.Panel panel3;
   private net.po.enceladus.scene.ui.Panel panel4;
   private net.po.enceladus.scene.ui.Button button3;
   private net.po.enceladus.scene.ui.Panel panel5;
   private net.po.enceladus.scene.gfx.Texture texture1;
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
   private net.po.pequenosvelozesttr.model.Driver driver5;
   private net.po.pequenosvelozesttr.model.Driver driver6;
   private net.po.pequenosvelozesttr.model.Driver driver7;
   private net.po.pequenosvelozesttr.model.Driver driver8;
   private net.po.pequenosvelozesttr.model.Driver driver9;
   private net.po.pequenosvelozesttr.model.Driver driver10;
   private net.po.pequenosvelozesttr.model.Driver driver11;
   private long timestamp1;
   private NodeGroup nodeGroup1;
   private NodeGroup nodeGroup2;
   private NodeGroup nodeGroup3;
   private NodeGroup nodeGroup4;
   private NodeGroup nodeGroup5;
   private NodeGroup nodeGroup6;
   private float fadeValue;
   private boolean raceFlag1;
   private net.po.enceladus.media.Resource resource1;
   private net.po.enceladus.media.Resource resource2;
   private net.po.enceladus.media.Resource resource3;
   private net.po.enceladus.media.Resource resource4;
   private net.po.enceladus.media.Resource resource5;
   private net.po.enceladus.media.Resource resource6;
   private net.po.enceladus.media.Resource resource7;
   private net.po.enceladus.media.Resource resource8;
   private net.po.enceladus.media.Resource resource9;
   private net.po.enceladus.media.Resource resource10;
   private net.po.enceladus.media.Resource resource11;
   private net.po.enceladus.media.Resource resource12;
   private net.po.pequenosvelozesttr.model.Driver driver1;
   private net.po.pequenosvelozesttr.model.Driver driver2;
   private net.po.pequenosvelozesttr.model.Driver driver3;
   private net.po.pequenosvelozesttr.model.Driver driver4;
   private net.po.enceladus.scene.gfx.QuadBatch[] quadBatches1;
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
   private net.po.enceladus.scene.gfx.QuadBatch[] quadBatches2;
   private net.po.enceladus.scene.gfx.QuadBatch[] quadBatches3;
   private net.po.enceladus.scene.gfx.QuadBatch[] quadBatches4;
   private net.po.enceladus.scene.gfx.QuadBatch[] quadBatches5;
   private net.po.enceladus.scene.gfx.QuadBatch[] quadBatches6;
   private net.po.enceladus.scene.gfx.QuadBatch[] quadBatches7;
   private net.po.enceladus.scene.gfx.QuadBatch[] quadBatches8;
   private float edgeValue1;
   private float edgeValue2;
   private int counter5;
   private net.po.enceladus.media.Resource resource13;
   private net.po.enceladus.media.Resource resource14;
   private net.po.enceladus.media.Resource resource15;
   private net.po.enceladus.media.Resource resource16;
   private net.po.enceladus.media.Resource resource17;
   private net.po.pequenosvelozesttr.model.RaceHud raceHud;
   private net.po.enceladus.scene.Camera camera;
   private boolean raceFlag3;
   private net.po.enceladus.core.anim.Tween tween1;
   private net.po.enceladus.core.anim.Tween tween2;
   private net.po.enceladus.core.anim.Tween tween3;
   private net.po.enceladus.core.anim.Tween tween4;
   private net.po.enceladus.core.anim.Tween tween5;
   private net.po.enceladus.scene.Path path;
   /**
    * Starts false on every new instance, independent of the static flags above.
    */
   private boolean benchmarkMode = false;
   /**
    * Index i yields the text of digit i, so only 0 to 7 are valid. Any index of 8 or more, or
    * below zero, throws ArrayIndexOutOfBoundsException.
    */
   private String[] countdownLabels = { "0", "1", "2", "3", "4", "5", "6", "7" };
   private net.po.enceladus.c.choice.Stage allocator = null;
   /**
    * These lengths fix the packet limits: 3 header bytes, 42 for the small packet and 350 for the
    * large one. The ByteBuffer views below hard-code the same lengths, so shrinking an array
    * without changing its wrap call makes construction throw IndexOutOfBoundsException.
    */
   private byte[] headerBytes = new byte[3];
   private byte[] smallPacket = new byte[42];
   private byte[] largePacket = new byte[350];
   /**
    * Starts at 30.0 on every new instance; offsetValue starts at zero.
    */
   private float limitValue = 30.0F;
   private float offsetValue = 0.0F;
   /**
    * largeBuffer and largeBufferCopy wrap the same 350-byte array, so bytes written through one
    * are visible through the other, while each keeps its own position and limit. Instance fields
    * initialise in textual order, so largePacket must be declared above these views or the wrap
    * call would receive null. Writing past byte 350 throws BufferOverflowException instead of
    * growing the array.
    */
   private ByteBuffer largeBuffer = ByteBuffer.wrap(largePacket, 0, 350);
   private ByteBuffer largeBufferCopy = ByteBuffer.wrap(largePacket, 0, 350);
   /**
    * Same sharing as the large pair: both views cover the single 42-byte smallPacket with
    * independent positions.
    */
   private ByteBuffer smallBuffer = ByteBuffer.wrap(smallPacket, 0, 42);
   private ByteBuffer smallBufferCopy = ByteBuffer.wrap(smallPacket, 0, 42);
   private Checkpoint[] checkpointCache = null;
   /**
    * Three components, all zero until written.
    */
   private float[] vector3 = { 0.0F, 0.0F, 0.0F };
   /**
    * Scratch arrays of seventeen floats, zeroed at construction and owned by this instance;
    * tempValues2 through tempValues6 have the same length.
    */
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
   /**
    * pair1 to pair3 each hold two floats, indexes 0 and 1 only.
    */
   private float[] pair1 = { 0.0F, 0.0F };
   private float[] pair2 = { 0.0F, 0.0F };
   private float[] pair3 = { 0.0F, 0.0F };
   private int counter6 = 0;
   /**
    * Seven Nodes are built with each screen instance, so every slot is non-null from construction.
    */
   private Node[] nodePool = { new Node(), new Node(), new Node(), new Node(), new Node(), new Node(), new Node() };
   private Ticker ticker1;
   private Ticker ticker2;
   private net.po.enceladus.scene.Layer layer1;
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
   private net.po.enceladus.scene.Layer layer2;
   private net.po.enceladus.scene.Layer layer3;
   private net.po.enceladus.scene.Layer layer4;
   private net.po.enceladus.scene.Layer layer5;
   private net.po.enceladus.scene.Layer layer6;
   private net.po.enceladus.scene.Layer layer7;
   private net.po.enceladus.scene.gfx.Texture texture2;
   private net.po.enceladus.scene.gfx.Texture texture3;
   private net.po.enceladus.scene.gfx.Texture texture4;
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
   private net.po.pequenosvelozesttr.model.Driver[] drivers;
   private net.po.pequenosvelozesttr.model.Driver[] driverSlots;
   private long[] timeRecords;
   private float progressValue;
   /**
    * Two-dimensional table of long values; each row is its own array and may differ in length.
    */
   private long[][] timeTable;
   private int counter9;
   private net.po.enceladus.scene.Sprite[] sprites1;
   private boolean raceFlag4;
   private boolean raceFlag5;
   private boolean raceFlag6;
   private boolean raceFlag7;
   private boolean raceFlag8;
   private int counter10;
   private int counter11;
   private int counter12;
   private long timestamp2;
   private net.po.enceladus.scene.gfx.Material material1;
   private net.po.enceladus.scene.gfx.Material material2;
   private net.po.enceladus.scene.gfx.Material material3;
   private net.po.enceladus.scene.gfx.Material material4;
   private net.po.enceladus.scene.gfx.Material material5;
   private net.po.enceladus.scene.gfx.Material material6;
   private net.po.enceladus.scene.gfx.Material material7;
   private net.po.enceladus.scene.gfx.Material material8;
   private net.po.enceladus.scene.gfx.Material material9;
   private net.po.enceladus.scene.gfx.Material material10;
   private HashMap lookupTable;
   private net.po.enceladus.scene.Sprite[] sprites2;
   private net.po.enceladus.scene.Sprite sprite;
   private net.po.enceladus.media.Resource[] resources;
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
   private net.po.enceladus.core.anim.Tween[] tweens;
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
   private net.po.pequenosvelozesttr.model.Item[][] itemGrid;
   private net.po.pequenosvelozesttr.model.Segment[][] segmentGrid;
   private net.po.pequenosvelozesttr.model.Item item1;
   private net.po.pequenosvelozesttr.model.Item item2;
   private net.po.pequenosvelozesttr.model.Item item3;
   private net.po.pequenosvelozesttr.model.Segment segment1;
   private net.po.pequenosvelozesttr.model.Segment segment2;
   private net.po.enceladus.scene.Emitter[] emitters;
   private float[] floatData1;
   private float[] floatData2;
   private float[] floatData3;
   private float[] floatData4;
   private float[] floatData5;
   private float[] floatData6;
   private Car car;
   private net.po.pequenosvelozesttr.GameState gameState;
   private net.po.pequenosvelozesttr.model.RaceSettings raceSettings;
}
