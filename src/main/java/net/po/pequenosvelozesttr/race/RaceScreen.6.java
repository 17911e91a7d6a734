package net.po.pequenosvelozesttr.race;

import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.Screen;
import net.po.enceladus.core.callback.SoundControl;
import net.po.enceladus.core.sound.SoundInstance;
import net.po.enceladus.core.transport.Server;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Camera;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.GroupNode;
import net.po.enceladus.scene.MaterialNode;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.ParticleNode;
import net.po.enceladus.scene.TextNode;
import net.po.enceladus.scene.Ticker;
import net.po.enceladus.c.choice.ChoiceWidget;
import net.po.enceladus.c.choice.Quad;
import net.po.enceladus.c.choice.TextLabel;
import net.po.enceladus.c.choice.Widget;
import net.po.enceladus.c.choice.WidgetListener;
import net.po.enceladus.render2.Candidate;
import net.po.enceladus.render2.SpriteAnimator;
import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.model.Car;
import net.po.pequenosvelozesttr.model.RaceData;
import net.po.pequenosvelozesttr.model.tracks.PlayerSave;
import net.po.pequenosvelozesttr.model.tracks.Track;

/**
 * Tela principal de corrida.
 */
public final class RaceScreen extends Screen implements WidgetListener, SoundControl {

	/** The lap record. */
	public static Track lapRecord;
	
	/** The is replay. */
	public static boolean isReplay;
	
	/** The allow custom cars. */
	public static boolean allowCustomCars;

	/** The career. */
	public static RaceData career;
	
	/** The player name. */
	public static String playerName;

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

	/** The packet codec. */
	protected static PlayerSave packetCodec = new PlayerSave();

	/** The force save. */
	public static boolean forceSave = false;

	/** The is paused. */
	public static boolean isPaused = false;

	/** The is paused2. */
	public static boolean isPaused2 = false;

	/** The fast start. */
	private static boolean fastStart = false;
	
    /** The ai level. */
    private static int aiLevel = 3;
	
	/** The lap times2. */
	public static final int lapTimes2[] = new int[6];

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
	
	/** The countdown labels. */
	private String countdownLabels[] = { "0", "1", "2", "3", "4", "5", "6", "7" };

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
	
	/** The glow effect2. */
	private SpriteAnimator glowEffect2;
	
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
	
	/** The lap time table. */
	private long lapTimeTable[][];
	
	/** The barrier count. */
	private int barrierCount;
	
	/** The has nitro pickup. */
	private boolean hasNitroPickup;
	
	/** The has item pickup. */
	private boolean hasItemPickup;
	
	/** The cup shown. */
	private boolean cupShown;
	
	/** The finished flag. */
	private boolean finishedFlag;
	
	/** The is final lap. */
	private boolean isFinalLap;
	
	/** The boost timer. */
	private int boostTimer;
	
	/** The best score. */
	private int bestScore;
	
	/** The finish count. */
	private int finishCount;
	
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
	
	/** The crash sfx enabled. */
	private boolean crashSfxEnabled;
	
	/** The is position mode. */
	private boolean isPositionMode;
	
	/** The end countdown. */
	private int endCountdown;
	
	/** The elapsed time2. */
	private long elapsedTime2;
	
	/** The first frame time. */
	private long firstFrameTime;
	
	/** The is finished. */
	private boolean isFinished;
	
	/** The buffer array. */
	private SoundInstance bufferArray[];
	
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
	 * Mark hit zones.
	 */
	private void markHitZones() {

		// Each car is checked against the zone's bounding box before the exact hitTest. Once a car
		// is marked, it is skipped by later zones, so the first zone that hits a car decides its
		// value.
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
					// Slot 0 of the hit result is kept in recoverTimer. onPause copies it into
					// posY after placing the cars.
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
        // Disposal runs first, so the reset below starts from released resources.
        onDispose();
        this.idleTicks = 0;
		this.finishOverlay.batched = false;
        this.finishLabel.batched = false;
        this.finishLabel.color = Color2.BLACK;
        this.endCountdown = 0;
        cupMode = true;
        this.currentLevel = 6;
        this.brake = 0.0f;
        this.actionA = 0.0f;
        this.actionB = 0.0f;
        this.actionC = 0.0f;
        this.rightInput = 0.0f;
        this.leftInput = 0.0f;
        forceSave = false;
        this.horizontalInput = 0.0f;
        this.buttonSteer.z = 0.0f;
        this.boardB.color = Color2.WHITE;
        this.boardA.color = Color2.WHITE;
        this.brakeButton.color = Color2.WHITE;
        this.buttonHorn.color = Color2.WHITE;
        this.buttonItem.color = Color2.WHITE;
        this.buttonNitro.color = Color2.WHITE;
        this.uploadDialog.caption.setText("Do you want to\nupload your ghost?");
        this.uploadDialog.getNoOption().batched = true;
        this.uploadDialog.getYesOption().batched = true;
        this.finishCount = 0;
        this.bestScore = 0;
        this.isFinished = false;
        this.backdropA.close();
        this.uploadDialog.close();
        this.raceOver = false;
        this.hasNitroPickup = false;
        this.cupShown = false;
        this.finishedFlag = false;
        this.isCameraLocked = false;
        this.hasFocus = false;
        this.isFinalLap = false;
        this.hasItemPickup = false;
        this.centerBtn.batched = false;
        this.glowEffect1.elapsed = 0.0f;
        this.glowEffect1.resume();
        if (isReplay) {
            this.buttonHorn.batched = false;
            this.buttonItem.batched = false;
            this.buttonNitro.batched = false;
        } else {
            this.buttonHorn.batched = true;
            this.buttonNitro.batched = true;
            this.buttonItem.batched = true;
        }
        this.glowEffect2.elapsed = 0.0f;
        this.glowEffect2.pause();
        this.glowEffect3.elapsed = 0.0f;
        this.glowEffect3.pause();
        this.hudSpeedIcon.setText("/" + (aiLevel + 1));
        this.closeButton.setText("");
        this.closeButton.batched = false;
        this.elapsedTime2 = 0L;
        this.firstFrameTime = 0L;
        this.crashSfxEnabled = false;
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
        if (isReplay) {
            this.bestLapTime = this.raceStartTime;
        } else {
            this.bestLapTime = lapRecord.bestLapMs;
        }
        // This splits the lap time in ms into minutes, seconds and hundredths. For example, 83456
        // ms gives 1 min, 23 s and (83456 - 23000 - 60000) / 10 = 45.
        this.bestLapDisplay.elapsed = (long) (this.bestLapTime / 60000);
		long minutesMs = (long) (this.bestLapDisplay.elapsed * 60000);
        this.bestLapDisplay.lastTime = (long) ((this.bestLapTime - minutesMs) / 1000);
		long secondsMs = (long) (this.bestLapDisplay.lastTime * 1000);
        this.bestLapDisplay.startTime = (long) ((this.bestLapTime - secondsMs - minutesMs) / 10);
        // A negative remainder is shown as 0 hundredths.
        if (this.bestLapDisplay.startTime < 0L) {
            this.bestLapDisplay.startTime = 0L;
        }
        // Six cars are assumed here. cars, aiCars and lapTimes need at least six entries, and
        // lapTimeTable needs 99 rows of six.
        for (int carIndex = 0; carIndex < 6; carIndex++) {
            // In replay, cars 1 to 5 are set to unbatched and only car 0 keeps its flag.
            if (isReplay && carIndex > 0) {
                this.cars[carIndex].batched = false;
            }
            this.aiCars[carIndex].reset();
            if (career != null) {
                if (carIndex == 0) {
                    // Career values index countdownLabels, so steering, grip and tyres must stay
                    // within 0 to 7.
                    this.hudLapIcon.setText(this.countdownLabels[career.steering[0]]);
                    this.hudTimeIcon.setText(this.countdownLabels[career.grip[0]]);
                    this.hudPositionIcon.setText(this.countdownLabels[career.tyres[0]]);
                }
                this.cars[carIndex].maxMissileAmmo = career.steering[carIndex];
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
            // The ground level is set before reset, which runs with the track's curve offset
            // already in place.
            this.cars[carIndex].setGroundLevel(lapRecord.curveOffset);
            this.cars[carIndex].reset();
            // This gives a stun of barrierCount - 1 for every car at the start.
            this.cars[carIndex].stun = this.barrierCount - 1;
            this.lapTimes[carIndex] = 0L;

            for (row = 0; row < 99; row++) {
                this.lapTimeTable[row][carIndex] = 0L;
            }
        }
        // Start slots map to cars as 4, 2, 0, 1, 3, 5 in a race and 2, 1, 0, 3, 4, 5 in a replay.
        // Car 0 always starts from the third slot.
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
        // Only the first six checkpoints place cars. With fewer checkpoints, the remaining cars
        // keep the position that reset gave them.
        for (Candidate candidate : this.checkpoints) {
            MaterialNode anchor = candidate.getAnchor();
            float x = anchor.offsetX;
            float y = anchor.offsetY;
            float z = anchor.offsetZ;
            float angle = lapRecord.startAngle;
            if (startTileIndex == 0) {
                this.car1.setPosition(x, y, z);
                this.car1.y = angle;
                this.car1.updateOrientation(0.0f);
            }
            if (startTileIndex == 1) {
                this.car2.setPosition(x, y, z);
                this.car2.y = angle;
                this.car2.updateOrientation(0.0f);
            }
            if (startTileIndex == 2) {
                this.car3.setPosition(x, y, z);
                this.car3.y = angle;
                this.car3.updateOrientation(0.0f);
            }
            if (startTileIndex == 3) {
                this.car4.setPosition(x, y, z);
                this.car4.y = angle;
                this.car4.updateOrientation(0.0f);
            }
            if (startTileIndex == 4) {
                this.car5.setPosition(x, y, z);
                this.car5.y = angle;
                this.car5.updateOrientation(0.0f);
            }
            if (startTileIndex == 5) {
                this.car6.setPosition(x, y, z);
                this.car6.y = angle;
                this.car6.updateOrientation(0.0f);
            }
            startTileIndex++;
        }
        // Only the car the camera follows has its history cleared.
        this.cars[this.cameraIndex].resetHistory();
        // Hit zones are marked after all cars stand on the grid, because the test reads each car's
        // start position.
        markHitZones();
        for (row = 0; row < this.cars.length; row++) {
            this.cars[row].posY = this.cars[row].recoverTimer;
        }
        this.cameraPanel.timestamp = this.cars[this.cameraIndex].hits + 1;
        this.accelIndicator.bounds = this.placeFirstTexture;
        // Modes 1 and 3 are position modes. They hide the left and right boards and steer from the
        // steering pad area instead.
        if (this.raceState.mode != 1 && this.raceState.mode != 3) {
            this.boardB.batched = true;
            this.boardA.batched = true;
            this.buttonSteer.batched = false;
            this.isPositionMode = false;
        } else {
            this.isPositionMode = true;
            this.boardB.batched = false;
            this.boardA.batched = false;
            this.buttonSteer.batched = true;
            if (this.raceState.mode == 3) {
                this.playerCups = 0;
                // Mode 3 uses the left half of the screen. Its height runs from half a pad width
                // above the pad to 1.5 widths below its top, so it is two pad widths tall.
                this.playerRaces = (int) (GameConfig.screenWidth * 0.5f);
                this.shotsHit = (int) (this.buttonSteer.posY - this.buttonSteer.width * 0.5f);
                this.minesHit = (int) (this.buttonSteer.posY + this.buttonSteer.width * 1.5f);
            } else if (this.raceState.mode == 1) {
                // Mode 1 uses the steering pad's own rectangle.
                this.playerCups = (int) this.buttonSteer.posX;
                this.playerRaces = (int) (this.buttonSteer.posX + this.buttonSteer.width);
                this.shotsHit = (int) this.buttonSteer.posY;
                this.minesHit = (int) (this.buttonSteer.posY + this.buttonSteer.height);
            }
        }
        this.centerX = (int) (this.buttonSteer.posX + this.buttonSteer.width * 0.5f);
        this.centerY = (int) (this.buttonSteer.posY + this.buttonSteer.height * 0.5f);
        this.cameraRig.x = 0.0f;
        this.cameraRig.y = 0.0f;
        this.cameraRig.z = 0.0f;
        this.cameraRig.updateOrientation(0.0f);
        updateCamera();
        if (this.hasLabels) {
            this.glowEffect1.pause();
            this.glowEffect2.resume();
        }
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
                    // One label sprite is batched for each unit of fuel the player's car holds.
                    if (row < this.cars[0].fuel) {
                        this.labelSprites[row].batched = true;
                    } else {
                        this.labelSprites[row].batched = false;
                    }
                }
            }
        }
        // Career points are copied over the first six entries of the shared lapTimes2 table.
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
		// The percentage is truncated, so 42.9 shows as 42.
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
        // Tilt input applies only in mode 1.
        if (this.raceState.mode != 1) {
            return;
        }
		float oldTilt;
        // Sensor type 1 is the accelerometer and type 2 is the magnetic field. Each buffer is
        // sized from the first event of its type.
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
        // A rotation matrix needs both a gravity and a magnetic reading, so nothing is computed
        // until both sensors have reported once.
        if ((event.sensor.getType() == 1 || event.sensor.getType() == 2)
                && this.accelReading != null && this.magneticReading != null) {

            SensorManager.getRotationMatrix(this.projectionMatrix, this.gravityReading, this.accelReading,
					this.magneticReading);
            // The X and Z axes are remapped before the orientation is read, so the roll below is
            // measured for the device's playing pose.
            SensorManager.remapCoordinateSystem(this.projectionMatrix, 1, 3, this.modelMatrix);
            // getOrientation fills azimuth, pitch and roll in radians. Only index 2, the roll, is
            // used.
            SensorManager.getOrientation(this.modelMatrix, this.clearColor2);
            // Tilt steering only runs while the stored zero angle is below 360. At or above it,
            // sensor events leave the steering input alone.
            if (GameConfig.virtualWidth < 360.0f) {
                // Here 57.295776 is 180/π, so the roll is turned from radians to degrees and the
                // calibrated zero angle is taken off. For example, a roll of 20° against a zero of
                // 5° gives a tilt of -15°.
                oldTilt = -(this.clearColor2[2] * 57.295776f - GameConfig.virtualWidth);
                // Tilt is clamped to ±89°, and anything inside ±speedStep counts as level.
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
                // In cup mode the input is tripled, values within ±0.4 are dropped, and the result
                // is clamped to ±1. For example, 0.1 becomes 0.3 and is zeroed, while 0.5 becomes
                // 1.5 and is capped at 1.0.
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
                // The on-screen wheel turns up to 150 units either way, against the sign of the
                // input.
                this.buttonSteer.z = -this.horizontalInput * 150.0f;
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
		int keyCode = event.getKeyCode();
		// Only key-down events (action 0) are handled.
		if (event.getAction() == 0) {
			// Left
			if (!this.buttonSteer.batched && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				this.leftInput = 1.0f;
				// Left gives +1 and right gives -1, the same signs the touch panels use.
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
				// Each press adds 0.003 to the brake up to a cap of 0.08, so the cap is reached
				// after 27 presses.
				this.brake = (float) (this.brake + 0.003);
				if (this.brake > 0.08f) {
					this.brake = 0.08f;
				}
			} else

			// Back Button
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back skips a running timer above 50 ahead to 250 for any of the three result
				// panels.
				if (this.hasNitroPickup && this.boostTimer > 50) {
					this.boostTimer = 250;
				}
				if (this.hasItemPickup && this.boostTimer > 50) {
					this.boostTimer = 250;
				}
				if (this.cupShown && this.boostTimer > 50) {
					this.boostTimer = 250;
				}
				if (this.isFinalLap) {
					onRaceFinished();
				}
				// Pausing stops the engine loop and only the car sounds that are playing, so that
				// resume can restart the same set.
				if (!this.raceOver) {
					this.engineLoop.pause();
					for (int carIndex = 0; carIndex < 6; carIndex++) {
						if (this.bufferArray[carIndex].isPlaying()) {
							this.bufferArray[carIndex].pause();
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
		if (!this.initialized) {
			return;
		}

		if (!this.raceOver) {
			try {
				// The low byte of the action holds the action code and bits 8 to 15 hold the
				// pointer index, so a second finger going down arrives as 5 with its index in the
				// high byte.
				int maskedAction = event.getAction() & 0x000000FF;
				// For example, an action of 0x0105 is pointer-down (5) for pointer index 1.
				int pointerIndex = (event.getAction() >> 8) & 0x000000FF;
				// Controls remember pointer ids rather than indices, because indices shift when
				// other fingers lift while ids stay fixed for the whole gesture.
				int pointerId = event.getPointerId(pointerIndex);
				int touchX = (int) event.getX(pointerIndex);
				int touchY = (int) event.getY(pointerIndex);
				// MotionEvent.ACTION_DOWN / ACTION_POINTER_DOWN
				if (maskedAction == 0 || maskedAction == 5) {
					// The regions are tested in this order and only the first match takes the
					// touch. The steer panels are skipped in position mode. Left edges use a
					// strict comparison and top edges an inclusive one.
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
						if (this.raceState.mode == 1) {
							this.backdropC.batched = true;
							this.isFinished = true;
						}
						if (this.raceState.mode == 3) {
							updateTouchHeading();
						}
					}
				}
				// MotionEvent.ACTION_UP / ACTION_CANCEL / ACTION_POINTER_UP
				if (maskedAction == 1 || maskedAction == 3 || maskedAction == 6) {
					// Release is keyed by pointer id, so lifting one finger leaves the controls
					// held by other fingers pressed.
					stopAnimation(pointerId);
				}
				// MotionEvent.ACTION_MOVE
				if (maskedAction == 2) {
					// A tracked finger that moves outside its own control releases that control.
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
						if (touchX >= this.playerCups && touchX < this.playerRaces) {
							if (touchY >= this.shotsHit && touchY < this.minesHit) {
								this.scrollPos = touchX;
								this.scrollTarget = touchY;
								if (this.raceState.mode == 3) {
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
							if (this.raceState.mode == 3) {
								updateTouchHeading();
							}
						}
					}
				}
			} catch (Exception exception) {
				Log.e("OnTouch", "Error: " + exception);
			}
		} else {
			// Once the race is over only ACTION_UP (1) counts. Lifting a finger skips a running
			// timer above 50 ahead to 250.
			int action = event.getAction();
			if (this.hasNitroPickup && action == 1 && this.boostTimer > 50) {
				this.boostTimer = 250;
			}
			if (this.hasItemPickup && action == 1 && this.boostTimer > 50) {
				this.boostTimer = 250;
			}
			if (this.cupShown && action == 1 && this.boostTimer > 50) {
				this.boostTimer = 250;
			}
			if (this.isFinalLap && action == 1) {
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
		// Any other reply keeps the player on this screen.
		if (text != null && text.toLowerCase().startsWith("ok")) {
			packetCodec.unlocked = true;
			this.game.showScreen("raceOver");
		}
	}

	/**
	 * On entered.
	 * 
	 * @param widget
	 *            the widget
	 */
	@Override
	public final void onEntered(Widget widget) {
		if (widget == this.buttonYes) {
			saveProgress();
			this.uploadDialog.close();
			this.game.showScreen("raceOver");
		}
		if (widget == this.bottomDisplay) {
			saveProgress();
			// When uploadSave returns true, leaving the screen waits for the reply that arrives in
			// play.
			if (!uploadSave()) {
				this.game.showScreen("raceOver");
			}
		}
		if (widget == this.buttonResume) {
			this.backdropA.close();
			this.engineLoop.resume();
			// Only sounds that report playing are resumed.
			for (int carIndex = 0; carIndex < 6; carIndex++) {
				if (this.bufferArray[carIndex].isPlaying()) {
					this.bufferArray[carIndex].resume();
				}
			}
			this.isFinished = false;
		}

		// Use Accelerometer
		if (widget == this.buttonConfirm) {
			// The current roll in degrees becomes the new zero angle, so whatever pose the player
			// holds at this moment reads as straight ahead.
			GameConfig.virtualWidth = 57.295776f * this.clearColor2[2];
			this.backdropC.close();
			this.cameraMode = 2;
			this.isFinished = false;
		}

		// menu
		if (widget == this.buttonMenu) {
			this.backdropA.close();
			// With custom cars allowed, the menu button awards bonuses and goes to the results
			// screen instead of the main menu.
			if (allowCustomCars) {
				awardRaceBonuses();
				saveProgress();
				this.game.showScreen("raceOver");
			} else {
				saveProgress();
				this.game.showScreen("menu");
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
		// data must hold at least two bytes, and three when data[0] is 0. Packets without marker
		// 58 in byte 1 are ignored.
		if (data[1] != PACKET_MARKER) {
			return;
		}
		// While fastStart is set, every packet is dropped.
		if (fastStart) {
			return;
		}
		if (data[0] == 0 && data[2] == 3) {
			this.cameraMode = 3;
		}
		// The method is synchronized, so a full remote update is never applied while another
		// packet is being handled. Failures are printed and the packet is skipped.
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
}
