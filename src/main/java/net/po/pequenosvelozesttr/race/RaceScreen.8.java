package net.po.pequenosvelozesttr.race;
import java.util.ArrayList;

import net.po.enceladus.assets.PathNode;
import net.po.enceladus.assets.Texture;
import net.po.enceladus.core.Display;
import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.Screen;
import net.po.enceladus.core.sound.SoundInstance;
import net.po.enceladus.core.callback.SoundControl;
import net.po.enceladus.core.transport.Server;
import net.po.enceladus.texture.TrigTables;
import net.po.enceladus.scene.Camera;
import net.po.enceladus.scene.Lighting;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.ParticleEmitter;
import net.po.enceladus.scene.TextLabel;
import net.po.enceladus.scene.TimeDisplay;
import net.po.enceladus.scene.panel.SlidePanel;
import net.po.enceladus.c.choice.ChoiceWidget;
import net.po.enceladus.c.choice.WidgetListener;
import net.po.pequenosvelozesttr.model.Car;
import net.po.pequenosvelozesttr.model.Mine;
import net.po.pequenosvelozesttr.model.Missile;
import net.po.pequenosvelozesttr.model.tracks.Checkpoint;
import net.po.pequenosvelozesttr.model.tracks.PlayerSave;
import net.po.pequenosvelozesttr.cars.CarSpec;

public final class RaceScreen extends Screen implements WidgetListener, SoundControl {
    public static boolean campaignMode;
    public static boolean timeTrial;
    public static boolean cupMode;
    public static String playerName;
    public static int points;
    public static Server controlSettings;
    protected static PlayerSave playerSave = new PlayerSave();
    public static boolean isPaused = false;
    public static boolean multiplayer = false;
    private static boolean isHost = false;
    public static int countdownTimer = 0;
    private static int lastLap = 3;
    public static final CarSpec[] carPool = new CarSpec[5];
    public static String currentPlayerName = null;
    public static final int[] raceResults = new int[6];
    private Checkpoint[] recordedFrames;
    private ChoiceWidget menuWidget;
    private ChoiceWidget hintWidget;
    private SlidePanel activePanel;
    private Car car5;
    private Car car6;
    private float slideSpeed;
    private Texture carIcon1;
    private Texture carIcon2;
    private Texture carIcon3;
    private Texture carIcon4;
    private Texture carIcon5;
    private Texture carIcon6;
    private Texture greenLightTexture;
    private Texture getReadyBannerTexture;
    private Texture arrowTexture;
    private Texture arrowTextureAlt;
    private Car car1;
    private Car car2;
    private Car car3;
    private Car car4;
    private float horizontalInput;
    private float throttleInput;
    private float boostInput;
    private float mineInput;
    private float missileInput;
    private boolean raceOver;
    private ParticleEmitter effectRenderer;
    private boolean raceStarted;
    private SoundInstance explosionSound;
    private SoundInstance engineLoop;
    private SoundInstance countdownBeep;
    private Camera cameraRig;
    private boolean benchmarkMode = false;
    private String[] digitLabels = {"0", "1", "2", "3", "4", "5", "6", "7"};
    private byte[] carPacket = new byte[42];
    private byte[] statePacket = new byte[350];
    private float hearingRange = 30.0f;
    private float minHearingRange = 0.0f;
    private Checkpoint[] ghostFrames = null;
    private float[] offsetBuffer = new float[17];
    private float[] frontRightBuffer = new float[17];
    private float[] rearRightBuffer = new float[17];
    private float[] frontLeftBuffer = new float[17];
    private float[] rearLeftBuffer = new float[17];
    private Node[] healthIcons = {new Node(), new Node(), new Node(), new Node(), new Node(), new Node(), new Node()};
    private TimeDisplay raceTimeDisplay;
    private Node playerCarIcon;
    private TextLabel continueLabel;
    private TextLabel resultName1;
    private TextLabel resultName2;
    private TextLabel resultName3;
    private TextLabel resultName4;
    private TextLabel resultName5;
    private TextLabel resultName6;
    private TimeDisplay resultTime1;
    private TimeDisplay resultTime2;
    private TimeDisplay resultTime3;
    private TimeDisplay resultTime4;
    private TimeDisplay resultTime5;
    private TimeDisplay resultTime6;
    private SlidePanel finishPanel;
    private SlidePanel statsPanel;
    private SlidePanel standingsPanel;
    private TextLabel finishOverlay;
    private int overlayTicks;
    private Node countdownLight1;
    private Node countdownLight2;
    private Node countdownLight3;
    private Node getReadyBanner;
    private Node curveSign;
    private ArrayList messages;
    private TextLabel fpsLabel;
    private TextLabel missileLabel;
    private TextLabel mineLabel;
    private TextLabel boostLabel;
    private TextLabel messageLabel;
    private int messageTimer;
    private Car[] cars;
    private Car[] remoteCars;
    private long[] raceTimes;
    private float frameDuration;
    private boolean showFinish;
    private boolean showStats;
    private int resultsTimer;

    @Override
    public final void update() {
        // While the hint widget is up in single player the whole tick is skipped, so the race
        // stays frozen. In multiplayer the tick goes on so packets keep flowing.
        if (this.hintShown && !multiplayer) {
            return;
        }

        // During the first 150 race ticks and once endCountdown is set, sounds carry 30 units with
        // no lower limit. During the race they carry 90 units, but skids closer than 60 are muted
        // (see the skid volume below).
        this.hearingRange = this.raceTicks <= 150 || this.endCountdown != 0 ? 30.0f : 90.0f;
        this.minHearingRange = this.raceTicks <= 150 || this.endCountdown != 0 ? 0.0f : 60.0f;
        // Messages show one at a time for 120 ticks each. The next one is taken only after the
        // timer reaches 0.
        if (!this.messages.isEmpty() && this.messageTimer <= 0) {
            this.messageLabel.setText((String) this.messages.remove(0));
            this.messageLabel.visible = true;
            this.messageTimer = 120;
        }
        this.frameCount++;
        // From frame 11 on, a client sends its own car in 42 bytes and the host broadcasts the
        // full 350-byte state, every tick.
        if (this.frameCount > 10) {
            if (multiplayer) {
                if (!isHost) {
                    this.buildSingleCarPacket();
                    controlSettings.client.send(this.carPacket);
                } else {
                    this.buildFullPacket();
                    controlSettings.sendDatagram(this.statePacket);
                }
            }
            // wait for the network session to be in sync
            if (multiplayer && this.syncState != 3) {
                return;
            }
            // Only the host or a single-player game advances raceTicks here. countdownTicks
            // advances on every peer.
            if (!multiplayer || isHost) {
                this.raceTicks++;
            }
            this.countdownTicks++;
        }
        if (this.benchmarkMode) {
            this.fpsLabel.setText("/" + (lastLap + 1) + " FPS: " + GameEngine.framesPerSecond + " BPS: " + GameEngine.updatesPerSecond);
        }
        // This runs on frame 10, before any packet is sent or tick counted. The hint is skipped
        // when the race is already over, the display is 360 virtual units wide or less, or the
        // mode is not 1; in that case syncState is set to 2. Showing it sets hintShown, which
        // freezes single-player updates.
        if (this.frameCount == 10) {
            if (this.raceOver || Display.virtualWidth <= 360.0f || this.raceState.mode != 1) {
                this.syncState = 2;
            } else {
                this.hintWidget.visible = true;
                this.hintShown = true;
            }
        }
        if (this.demoMode && this.raceStarted) {
            this.updateScrollText();
        }
        // The previous distance is kept so the next engine-pitch step can use the change as the
        // approach speed. In time trial only cars 0 and 1 are measured.
        float dx0 = this.cameraRig.posX - this.cars[0].posX;
        float dy0 = this.cameraRig.posY - this.cars[0].posY;
        float dz0 = this.cameraRig.posZ - this.cars[0].posZ;
        this.cars[0].lastCameraDistance = this.cars[0].cameraDistance;
        this.cars[0].cameraDistance = (float) Math.sqrt(dx0 * dx0 + dy0 * dy0 + dz0 * dz0);
        float dx1 = this.cameraRig.posX - this.cars[1].posX;
        float dy1 = this.cameraRig.posY - this.cars[1].posY;
        float dz1 = this.cameraRig.posZ - this.cars[1].posZ;
        this.cars[1].lastCameraDistance = this.cars[1].cameraDistance;
        this.cars[1].cameraDistance = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1 + dz1 * dz1);
        if (!timeTrial) {
            float dx2 = this.cameraRig.posX - this.cars[2].posX;
            float dy2 = this.cameraRig.posY - this.cars[2].posY;
            float dz2 = this.cameraRig.posZ - this.cars[2].posZ;
            this.cars[2].lastCameraDistance = this.cars[2].cameraDistance;
            this.cars[2].cameraDistance = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2 + dz2 * dz2);
            float dx3 = this.cameraRig.posX - this.cars[3].posX;
            float dy3 = this.cameraRig.posY - this.cars[3].posY;
            float dz3 = this.cameraRig.posZ - this.cars[3].posZ;
            this.cars[3].lastCameraDistance = this.cars[3].cameraDistance;
            this.cars[3].cameraDistance = (float) Math.sqrt(dx3 * dx3 + dy3 * dy3 + dz3 * dz3);
            float dx4 = this.cameraRig.posX - this.cars[4].posX;
            float dy4 = this.cameraRig.posY - this.cars[4].posY;
            float dz4 = this.cameraRig.posZ - this.cars[4].posZ;
            this.cars[4].lastCameraDistance = this.cars[4].cameraDistance;
            this.cars[4].cameraDistance = (float) Math.sqrt(dx4 * dx4 + dy4 * dy4 + dz4 * dz4);
            float dx5 = this.cameraRig.posX - this.cars[5].posX;
            float dy5 = this.cameraRig.posY - this.cars[5].posY;
            float dz5 = this.cameraRig.posZ - this.cars[5].posZ;
            this.cars[5].lastCameraDistance = this.cars[5].cameraDistance;
            this.cars[5].cameraDistance = (float) Math.sqrt(dx5 * dx5 + dy5 * dy5 + dz5 * dz5);
        }
        if (this.engineLoop.isPlaying()) {
            Car listenedCar = this.cars[this.cameraIndex];
            if (this.demoMode) {
                // In demo mode the listened car changes every 600 ticks. Index 0 maps to cars[0]
                // and index k>0 to cars[5-k]; with six cars 0,1,2,3,4,5 give cars 0,4,3,2,1,0. For
                // example, raceTicks 1200 gives index 2, which is cars[3].
                int demoIndex = (int) ((double) this.raceTicks / 600.0) % this.cars.length;
                listenedCar = demoIndex > 0 ? this.cars[5 - demoIndex] : this.cars[demoIndex];
            }
            float approach = listenedCar.lastCameraDistance - listenedCar.cameraDistance;
            // The pitch rises with speed and with how fast the car closes on the camera. For
            // example, speed 0.5 closing 0.25 per tick gives 1.2 + 0.2 + 1 = 2.4.
            this.engineLoop.setRate(listenedCar.speed * 2.4f + approach * 0.8f + 1.0f);
            // Only cars inside hearingRange add to loudness. Cars 1–5 are summed and then weighted
            // by 0.4; cars[0] is added afterwards at full weight.
            float nearness0 = this.hearingRange - this.cars[0].cameraDistance;
            float nearness1 = this.hearingRange - this.cars[1].cameraDistance;
            float nearness2 = this.hearingRange - this.cars[2].cameraDistance;
            float nearness3 = this.hearingRange - this.cars[3].cameraDistance;
            float nearness4 = this.hearingRange - this.cars[4].cameraDistance;
            float nearness5 = this.hearingRange - this.cars[5].cameraDistance;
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
            // If the listened car is out of range, the volume is left at its last value rather
            // than zeroed. For example, with range 90 and only cars[0] at distance 40, loudness is
            // 50 and the volume is 0.05.
            if (this.raceTicks > 150 && this.endCountdown == 0) {
                if (this.cars[this.cameraIndex].cameraDistance < 95.0f) {
                    this.engineLoop.setVolume(loudness * 0.001f);
                }
            } else if (this.cars[this.cameraIndex].cameraDistance < 30.0f) {
                this.engineLoop.setVolume(loudness * 0.005f);
            }
        }
        if (this.messageTimer > 0) {
            this.messageTimer--;
            if (this.messageTimer == 0) {
                this.messageLabel.visible = false;
            }
        }
        this.updateCamera();
        if (!this.raceStarted) {
            // Each cue compares against one exact tick, so countdownTicks must rise by one per
            // tick. The banner shows at 50 and the engine loop starts silent. Beeps and lights
            // come at 150, 200 and 250. At 300 a higher-pitched beep and green lights start the
            // race.
            if (this.countdownTicks == 50L) {
                this.getReadyBanner.texture = this.getReadyBannerTexture;
                this.getReadyBanner.visible = true;
                if (!this.engineLoop.isPlaying()) {
                    this.engineLoop.setVolume(0.0f);
                    this.engineLoop.playLooped();
                    this.engineLoop.setRate(1.0f + this.cars[this.cameraIndex].speed * 2.0f);
                }
            }
            if (this.countdownTicks == 150L) {
                this.getReadyBanner.visible = false;
                this.countdownBeep.rate = 1.0f;
                this.countdownBeep.play();
                this.countdownLight1.visible = true;
            }
            if (this.countdownTicks == 200L) {
                this.countdownBeep.rate = 1.0f;
                this.countdownBeep.play();
                this.countdownLight2.visible = true;
            }
            if (this.countdownTicks == 250L) {
                this.countdownBeep.rate = 1.0f;
                this.countdownBeep.play();
                this.countdownLight3.visible = true;
            }
            if (this.countdownTicks == 300L) {
                this.countdownBeep.rate = 1.3f;
                this.countdownBeep.play();
                this.countdownLight1.texture = this.greenLightTexture;
                this.countdownLight2.texture = this.greenLightTexture;
                this.countdownLight3.texture = this.greenLightTexture;
                this.raceStarted = true;
            }
        }
        if (this.raceStarted) {
            // The engine loop is restarted if it stopped, so it is playing for the whole race.
            if (!this.engineLoop.isPlaying()) {
                this.engineLoop.setVolume(0.0f);
                this.engineLoop.playLooped();
                this.engineLoop.setRate(1.0f + this.cars[this.cameraIndex].speed * 2.0f);
            }
            if (!this.raceOver) {
                // Player time stops when the race is over. Each opponent stops once its lap passes
                // lastLap.
                this.raceTimes[0] += this.frameDuration;
            }
            if (!timeTrial) {
                if (this.cars[1].lap <= lastLap) {
                    this.raceTimes[1] += this.frameDuration;
                }
                if (this.cars[2].lap <= lastLap) {
                    this.raceTimes[2] += this.frameDuration;
                }
                if (this.cars[3].lap <= lastLap) {
                    this.raceTimes[3] += this.frameDuration;
                }
                if (this.cars[4].lap <= lastLap) {
                    this.raceTimes[4] += this.frameDuration;
                }
                if (this.cars[5].lap <= lastLap) {
                    this.raceTimes[5] += this.frameDuration;
                }
            }
            // Milliseconds become minutes, seconds and hundredths. For example, 83456 gives
            // 1:23.45.
            this.raceTimeDisplay.minutes = this.raceTimes[0] / 60000L;
            this.raceTimeDisplay.seconds = (this.raceTimes[0] - this.raceTimeDisplay.minutes * 60000L) / 1000L;
            this.raceTimeDisplay.hundredths = (this.raceTimes[0] - this.raceTimeDisplay.seconds * 1000L - this.raceTimeDisplay.minutes * 60000L) / 10L;
            Car playerCar = this.cars[this.cameraIndex];
            // Input is applied only to a controllable car with health left.
            if (playerCar.controllable && playerCar.health > 0) {
                if (this.throttleInput == 0.0f) {
                    playerCar.setCoasting(true);
                } else {
                    playerCar.setCoasting(false);
                }
                playerCar.setThrottle(this.throttleInput);
                if (!timeTrial) {
                    if (this.boostInput > 0.0f) {
                        playerCar.useBoost();
                        // digitLabels has entries 0–7, so ammo counts must stay in that range.
                        this.boostLabel.setText(this.digitLabels[playerCar.boostAmmo]);
                    }
                    if (this.mineInput > 0.0f) {
                        playerCar.dropMine();
                        this.mineLabel.setText(this.digitLabels[playerCar.mineAmmo]);
                    }
                    if (this.missileInput > 0.0f) {
                        // aim at the nearest car that is not behind the player
                        Car target = null;
                        int maxCars = timeTrial ? 1 : this.cars.length;
                        float nearest = Float.MAX_VALUE;
                        for (int i = 0; i < maxCars; i++) {
                            if (this.cameraIndex != i && !(this.cars[i].progress < playerCar.progress)) {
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
                        this.missileLabel.setText(this.digitLabels[playerCar.missileAmmo]);
                    }
                }
                // Mode 1 steers directly, mode 3 smooths the input, and any other mode uses
                // applySteerInput.
                if (this.raceState.mode == 1) {
                    playerCar.setSteer(this.horizontalInput);
                } else if (this.raceState.mode == 3) {
                    playerCar.smoothSteer(this.horizontalInput);
                } else {
                    playerCar.applySteerInput(this.horizontalInput);
                }
            }
            // The start lights are hidden at raceTicks 350.
            if (!this.raceOver && this.raceTicks == 350L) {
                this.countdownLight1.visible = false;
                this.countdownLight2.visible = false;
                this.countdownLight3.visible = false;
            }
        }
        PathNode pathNode = this.cars[this.cameraIndex].pathNode;
        // The curve sign shows only within 40 units of the node, outside demo mode and before the
        // race ends. Types 1/2 use the arrow, plain and mirrored, and types 3/4 use the alternate
        // arrow.
        if (pathNode != null && !this.raceOver && !this.demoMode && this.cars[this.cameraIndex].distanceToNode < 40.0f) {
            if (pathNode.curveType == 1) {
                this.curveSign.texture = this.arrowTexture;
                this.curveSign.visible = true;
                this.curveSign.mirrored = false;
            } else if (pathNode.curveType == 2) {
                this.curveSign.texture = this.arrowTexture;
                this.curveSign.visible = true;
                this.curveSign.mirrored = true;
            } else if (pathNode.curveType == 3) {
                this.curveSign.texture = this.arrowTextureAlt;
                this.curveSign.visible = true;
                this.curveSign.mirrored = false;
            } else if (pathNode.curveType == 4) {
                this.curveSign.texture = this.arrowTextureAlt;
                this.curveSign.visible = true;
                this.curveSign.mirrored = true;
            } else {
                this.curveSign.visible = false;
            }
        } else {
            this.curveSign.visible = false;
        }
        Car[] allCars = this.cars;
        for (int carIndex = 0; carIndex < allCars.length; carIndex++) {
            Car owner = allCars[carIndex];
            // A wrecked car emits effect 5 every tick and effect 2 every 15th frame. A car on 1
            // health emits effect 4.
            if (owner.health <= 0) {
                this.effectRenderer.emit(5, owner.posX, owner.posY, owner.posZ, 0.0f, 0.0f, 0.0f);
                if (owner.frameCounter % 15 == 0) {
                    this.effectRenderer.emit(2, owner.posX + (float) Math.random() * 0.3f, owner.posY + (float) Math.random() * 0.25f, owner.posZ + (float) Math.random() * 0.3f, owner.velX, 0.3f, owner.velZ);
                }
            } else if (owner.health <= 1) {
                this.effectRenderer.emit(4, owner.posX, owner.posY, owner.posZ, 0.0f, 0.0f, 0.0f);
            }
            Missile[] missiles = owner.missiles;
            for (int missileIndex = 0; missileIndex < missiles.length; missileIndex++) {
                Missile missile = missiles[missileIndex];
                if (missile.active) {
                    missile.update();
                    if (missile.smokeTrail != 0) {
                        this.effectRenderer.emitPoint(0, missile.posX, missile.posY, missile.posZ);
                    }
                    Car[] targets = this.cars;
                    for (int targetIndex = 0; targetIndex < targets.length; targetIndex++) {
                        Car target = targets[targetIndex];
                        if (owner != target) {
                            float dx = target.posX - missile.posX;
                            float dy = target.posY - missile.posY;
                            float dz = target.posZ - missile.posZ;
                            if ((float) Math.sqrt(dx * dx + dy * dy + dz * dz) < target.radius + missile.radius * 0.6f) {
                                target.health--;
                                if (!this.raceOver) {
                                    // A kill is credited only when health falls to exactly 0, so
                                    // further hits on a wrecked car add no kill. Health still
                                    // drops after the race is over, but no stats or messages are
                                    // recorded then.
                                    if (target.health == 0) {
                                        owner.kills++;
                                        target.deaths++;
                                        if (owner == this.cars[this.cameraIndex]) {
                                            this.messages.add("You've blown " + target.driverName + "!");
                                        }
                                    } else if (owner == this.cars[this.cameraIndex]) {
                                        this.messages.add("You've hit " + target.driverName + "!");
                                    }
                                    owner.missileHits++;
                                    target.missileHitsTaken++;
                                }
                                // The health icons mirror cars[0] only. With seven icons, up to 7
                                // health points can be shown.
                                if (target == this.cars[0] && !this.demoMode) {
                                    for (int i = 0; i < this.healthIcons.length; i++) {
                                        this.healthIcons[i].visible = i < target.health;
                                    }
                                }
                                // The upward kick is added only when the car is not already rising
                                // faster than the kick. That keeps repeated hits from stacking
                                // launches; mines use 0.1 instead of 0.05.
                                if (target.velY <= 0.05f) {
                                    target.velY += 0.05f;
                                }
                                target.throttle *= 0.9f;
                                missile.active = false;
                                missile.visible = false;
                                if (target.cameraDistance < this.hearingRange) {
                                    // The +1 terms cancel, so volume is (range − distance) × 0.05.
                                    // For example, range 90 and distance 70 gives 1.0.
                                    float volume = (this.hearingRange + 1.0f - (target.cameraDistance + 1.0f)) * 0.05f;
                                    if (volume > 0.0f) {
                                        this.explosionSound.volume = volume;
                                        this.explosionSound.play();
                                    }
                                }
                                this.effectRenderer.emit(2, missile.posX, missile.posY, missile.posZ, target.velX * 0.9f, target.velY, target.velZ * 0.9f);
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
                    // Kind-1 mines older than 60 ticks get three particles 120° apart, turning 6°
                    // per tick. The radius cycles through blastRadius, /2 and /3. For example, age
                    // 61 gives phase 16, ring 2, half the radius and an angle of 96°.
                    if (mine.kind == 1 && mine.age > 60) {
                        // three particles circling the mine
                        int phase = mine.age - 45;
                        int ring = phase % 3 + 1;
                        float radius = mine.blastRadius / ring;
                        TrigTables.rotateXYZ(0.0f, phase * 6.0f, 0.0f, radius, 0.0f, 0.0f, this.offsetBuffer);
                        this.effectRenderer.emit(7, mine.posX + this.offsetBuffer[0], mine.posY + this.offsetBuffer[1], mine.posZ + this.offsetBuffer[2], 0.0f, 0.0f, 0.0f);
                        TrigTables.rotateXYZ(0.0f, phase * 6.0f + 120.0f, 0.0f, radius, 0.0f, 0.0f, this.offsetBuffer);
                        this.effectRenderer.emit(7, mine.posX + this.offsetBuffer[0], mine.posY + this.offsetBuffer[1], mine.posZ + this.offsetBuffer[2], 0.0f, 0.0f, 0.0f);
                        TrigTables.rotateXYZ(0.0f, phase * 6.0f + 240.0f, 0.0f, radius, 0.0f, 0.0f, this.offsetBuffer);
                        this.effectRenderer.emit(7, mine.posX + this.offsetBuffer[0], mine.posY + this.offsetBuffer[1], mine.posZ + this.offsetBuffer[2], 0.0f, 0.0f, 0.0f);
                    }
                    for (Car target : this.cars) {
                        // armed is cleared on the first hit, so each mine damages at most one car.
                        // The owner can be hit by their own mine, which counts as a self kill with
                        // no death.
                        if (mine.armed) {
                            float dx = target.posX - mine.posX;
                            float dy = target.posY - mine.posY;
                            float dz = target.posZ - mine.posZ;
                            if ((float) Math.sqrt(dx * dx + dy * dy + dz * dz) < target.radius + mine.blastRadius) {
                                target.health--;
                                if (!this.raceOver) {
                                    if (target.health == 0) {
                                        if (target == owner) {
                                            owner.selfKills++;
                                        } else {
                                            owner.kills++;
                                            target.deaths++;
                                            if (owner == this.cars[this.cameraIndex]) {
                                                this.messages.add("You've blown " + target.driverName);
                                            }
                                        }
                                    } else if (owner == this.cars[this.cameraIndex] && target != owner) {
                                        this.messages.add(target.driverName + " got your mine!");
                                    }
                                    owner.mineHits++;
                                    target.mineHitsTaken++;
                                }
                                if (target == this.cars[0] && !this.demoMode) {
                                    for (int i = 0; i < this.healthIcons.length; i++) {
                                        this.healthIcons[i].visible = i < target.health;
                                    }
                                }
                                if (target.velY <= 0.1f) {
                                    target.velY += 0.1f;
                                }
                                target.throttle *= 0.9f;
                                mine.active = false;
                                mine.armed = false;
                                mine.visible = false;
                                if (target.cameraDistance < this.hearingRange) {
                                    float volume = (this.hearingRange + 1.0f - (target.cameraDistance + 1.0f)) * 0.05f;
                                    if (volume > 0.0f) {
                                        this.explosionSound.volume = volume;
                                        this.explosionSound.play();
                                    }
                                }
                                this.effectRenderer.emit(2, mine.posX, mine.posY, mine.posZ, 0.0f, 0.0f, 0.0f);
                            }
                        }
                    }
                }
            }
        }
        // remoteCars is locked while hasUpdate and the copied fields are read and cleared. Any
        // other code that locks the same array then sees each car's state as one set.
        synchronized (this.remoteCars) {
            for (int carIndex = 0; carIndex < 6; carIndex++) {
                // In time trial only car 0 is simulated here. Car 1 is the ghost and is placed by
                // playback below.
                if (!timeTrial || carIndex <= 0) {
                    if (this.raceStarted) {
                        this.cars[carIndex].updateAi();
                    }
                    if (multiplayer && carIndex != controlSettings.playerIndex && this.remoteCars[carIndex].hasUpdate) {
                        // A remote car is still simulated locally when it is the camera car, or on
                        // the host when no human drives it. Other remote cars move only by the
                        // copied state.
                        if (carIndex == this.cameraIndex || isHost && !this.cars[carIndex].humanDriven) {
                            this.cars[carIndex].update();
                        }
                        this.remoteCars[carIndex].hasUpdate = false;
                        // take over the newer state received from the network
                        if (this.cars[carIndex].packetSequence < this.remoteCars[carIndex].packetSequence) {
                            this.cars[carIndex].packetSequence = this.remoteCars[carIndex].packetSequence;
                            this.cars[carIndex].posX = this.remoteCars[carIndex].posX;
                            this.cars[carIndex].posY = this.remoteCars[carIndex].posY;
                            this.cars[carIndex].posZ = this.remoteCars[carIndex].posZ;
                            this.cars[carIndex].velX = this.remoteCars[carIndex].velX;
                            this.cars[carIndex].velY = this.remoteCars[carIndex].velY;
                            this.cars[carIndex].velZ = this.remoteCars[carIndex].velZ;
                            this.cars[carIndex].spinX = this.remoteCars[carIndex].spinX;
                            this.cars[carIndex].spinY = this.remoteCars[carIndex].spinY;
                            this.cars[carIndex].spinZ = this.remoteCars[carIndex].spinZ;
                            this.cars[carIndex].x = this.remoteCars[carIndex].x;
                            this.cars[carIndex].y = this.remoteCars[carIndex].y;
                            this.cars[carIndex].z = this.remoteCars[carIndex].z;
                            this.cars[carIndex].throttle = this.remoteCars[carIndex].throttle;
                            this.cars[carIndex].steer = this.remoteCars[carIndex].steer;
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
                    // Boost flames are placed at both rear wheels. Their positions are kept so the
                    // skid smoke below can reuse them instead of rotating the offsets again.
                    if (this.cars[carIndex].boostTimer > 0 && this.cars[carIndex].boostPhase < 2) {
                        TrigTables.rotateXYZ(this.cars[carIndex].x, this.cars[carIndex].y, this.cars[carIndex].z, this.cars[carIndex].rearLeft.offsetX, this.cars[carIndex].rearLeft.offsetY, this.cars[carIndex].rearLeft.offsetZ, this.offsetBuffer);
                        rearLeftX = this.offsetBuffer[0] + this.cars[carIndex].posX;
                        rearLeftY = this.offsetBuffer[1] + this.cars[carIndex].posY;
                        rearLeftZ = this.offsetBuffer[2] + this.cars[carIndex].posZ;
                        this.effectRenderer.emitPoint(6, rearLeftX, rearLeftY, rearLeftZ);
                        TrigTables.rotateXYZ(this.cars[carIndex].x, this.cars[carIndex].y, this.cars[carIndex].z, this.cars[carIndex].rearRight.offsetX, this.cars[carIndex].rearRight.offsetY, this.cars[carIndex].rearRight.offsetZ, this.offsetBuffer);
                        rearRightX = this.offsetBuffer[0] + this.cars[carIndex].posX;
                        rearRightY = this.offsetBuffer[1] + this.cars[carIndex].posY;
                        rearRightZ = this.offsetBuffer[2] + this.cars[carIndex].posZ;
                        this.effectRenderer.emitPoint(6, rearRightX, rearRightY, rearRightZ);
                        flamesPlaced = true;
                    } else {
                        flamesPlaced = false;
                        rearLeftZ = 0.0f;
                        rearLeftY = 0.0f;
                        rearLeftX = 0.0f;
                    }
                    if (this.cars[carIndex].skidTimer > 0) {
                        if (!(this.cars[carIndex].cameraDistance > this.hearingRange) && !(this.cars[carIndex].cameraDistance < this.minHearingRange)) {
                            // For example, with range 90 and a car at 80, the volume is 0.06 ×
                            // slipSpeed. During the race a car nearer than 60 is muted.
                            float skidVolume = (this.hearingRange - this.cars[carIndex].cameraDistance) * 0.006f;
                            this.skidSounds[carIndex].setVolume(skidVolume * this.cars[carIndex].slipSpeed);
                        } else {
                            this.skidSounds[carIndex].setVolume(0.0f);
                        }
                        if (!this.skidSounds[carIndex].isPlaying()) {
                            this.skidSounds[carIndex].playLooped();
                        }
                        // Smoke is emitted only when effects are on. The wheel positions are
                        // computed only if the boost step above did not already do so this tick.
                        if (this.raceState.effectsLevel > 0) {
                            if (!flamesPlaced) {
                                TrigTables.rotateXYZ(this.cars[carIndex].x, this.cars[carIndex].y, this.cars[carIndex].z, this.cars[carIndex].rearLeft.offsetX, this.cars[carIndex].rearLeft.offsetY, this.cars[carIndex].rearLeft.offsetZ, this.offsetBuffer);
                                rearLeftX = this.offsetBuffer[0] + this.cars[carIndex].posX;
                                rearLeftY = this.offsetBuffer[1] + this.cars[carIndex].posY;
                                rearLeftZ = this.offsetBuffer[2] + this.cars[carIndex].posZ;
                            }
                            this.effectRenderer.emitPoint(0, rearLeftX, rearLeftY, rearLeftZ);
                            if (!flamesPlaced) {
                                TrigTables.rotateXYZ(this.cars[carIndex].x, this.cars[carIndex].y, this.cars[carIndex].z, this.cars[carIndex].rearRight.offsetX, this.cars[carIndex].rearRight.offsetY, this.cars[carIndex].rearRight.offsetZ, this.offsetBuffer);
                                rearRightX = this.offsetBuffer[0] + this.cars[carIndex].posX;
                                rearRightY = this.offsetBuffer[1] + this.cars[carIndex].posY;
                                rearRightZ = this.offsetBuffer[2] + this.cars[carIndex].posZ;
                            }
                            this.effectRenderer.emitPoint(0, rearRightX, rearRightY, rearRightZ);
                            this.cars[carIndex].smokeTicks = 0;
                        }
                    } else {
                        this.skidSounds[carIndex].stop();
                    }
                }
            }
        }
        if (this.raceState.effectsLevel > 0) {
            this.effectRenderer.update(this.cameraRig);
        }
        this.updateKartPhysics();
        this.sortCars();
        if (this.raceStarted && timeTrial && !this.raceOver) {
            // ghost playback: interpolate between the saved frames, one frame every 5 ticks
            if (this.ghostIndex < 1799 && this.ghostFrames != null && this.ghostIndex < playerSave.ghostFrameCount) {
                float weightNext = this.ghostTick % 5 / 5.0f;
                float weightPrev = 1.0f - weightNext;
                float stepX = (this.ghostFrames[this.ghostIndex + 1].posX - this.ghostFrames[this.ghostIndex].posX) * 0.1f;
                float stepY = (this.ghostFrames[this.ghostIndex + 1].posY - this.ghostFrames[this.ghostIndex].posY) * 0.1f;
                float stepZ = (this.ghostFrames[this.ghostIndex + 1].posZ - this.ghostFrames[this.ghostIndex].posZ) * 0.1f;
                // The ghost's speed comes from the gap between the two frames scaled by 0.1. For
                // example, 10 units between frames gives a speed of 1.0.
                this.cars[1].speed = (float) Math.sqrt(stepX * stepX + stepZ * stepZ + stepY * stepY);
                this.cars[1].posX = this.ghostFrames[this.ghostIndex].posX * weightPrev + this.ghostFrames[this.ghostIndex + 1].posX * weightNext;
                this.cars[1].posY = this.ghostFrames[this.ghostIndex].posY * weightPrev + this.ghostFrames[this.ghostIndex + 1].posY * weightNext;
                this.cars[1].posZ = this.ghostFrames[this.ghostIndex].posZ * weightPrev + this.ghostFrames[this.ghostIndex + 1].posZ * weightNext;
                this.cars[1].x = this.ghostFrames[this.ghostIndex].rotX * weightPrev + this.ghostFrames[this.ghostIndex + 1].rotX * weightNext;
                this.cars[1].y = this.ghostFrames[this.ghostIndex].rotY * weightPrev + this.ghostFrames[this.ghostIndex + 1].rotY * weightNext;
                this.cars[1].z = this.ghostFrames[this.ghostIndex].rotZ * weightPrev + this.ghostFrames[this.ghostIndex + 1].rotZ * weightNext;
                this.cars[1].updateWheels();
                this.cars[1].alpha = 0.5f;
                this.cars[1].translucent = true;
                this.cars[1].visible = true;
            } else {
                // With no ghost, or past its last frame, both the ghost car and its shadow are
                // hidden.
                this.cars[1].visible = false;
                this.shadows[1].visible = false;
            }
            // record the player's run
            if (this.ghostTick % 5 == 0 && this.ghostIndex < 1800) {
                this.recordedFrames[this.ghostIndex].posX = this.cars[0].posX;
                this.recordedFrames[this.ghostIndex].posY = this.cars[0].posY;
                this.recordedFrames[this.ghostIndex].posZ = this.cars[0].posZ;
                this.recordedFrames[this.ghostIndex].rotX = this.cars[0].x;
                this.recordedFrames[this.ghostIndex].rotY = this.cars[0].y;
                this.recordedFrames[this.ghostIndex].rotZ = this.cars[0].z;
            }
            this.ghostTick++;
            if (this.ghostTick % 5 == 0) {
                this.ghostIndex++;
            }
        }
        if (this.raceState.effectsLevel > 0) {
            for (int carIndex = 0; carIndex < 6; carIndex++) {
                if (!timeTrial || carIndex <= 1) {
                    // The shadow is oriented by ground pitch and roll with the car's yaw, so it
                    // follows the terrain rather than the car body.
                    this.shadows[carIndex].x = this.cars[carIndex].groundPitch;
                    this.shadows[carIndex].y = this.cars[carIndex].y;
                    this.shadows[carIndex].z = this.cars[carIndex].groundRoll;

                    // shadow quad under the car, projected along the light direction
                    float baseY = this.cars[carIndex].posY;
                    float topY = baseY + this.cars[carIndex].height;
                    float groundY = this.cars[carIndex].groundY;
                    // baseY becomes the lower of the car's height and the ground height. Height
                    // above ground is measured from there to the car's top.
                    if (!(baseY < groundY)) {
                        baseY = groundY;
                    }

                    float ax = this.shadows[carIndex].x;
                    float ay = this.cars[carIndex].y;
                    float az = this.shadows[carIndex].z;
                    float heightAboveGround = topY - baseY;
                    float cornerDrop = this.cars[carIndex].frontLeft.offsetY - baseY;

                    TrigTables.rotateXYZ(ax, ay, az, this.cars[carIndex].frontLeft.offsetX, this.cars[carIndex].frontLeft.offsetY,
                            this.cars[carIndex].frontLeft.offsetZ, this.frontLeftBuffer);
                    TrigTables.rotateXYZ(ax, ay, az, this.cars[carIndex].frontRight.offsetX, this.cars[carIndex].frontRight.offsetY,
                            this.cars[carIndex].frontRight.offsetZ, this.frontRightBuffer);
                    TrigTables.rotateXYZ(ax, ay, az, this.cars[carIndex].rearLeft.offsetX, this.cars[carIndex].rearLeft.offsetY,
                            this.cars[carIndex].rearLeft.offsetZ, this.rearLeftBuffer);
                    TrigTables.rotateXYZ(ax, ay, az, this.cars[carIndex].rearRight.offsetX, this.cars[carIndex].rearRight.offsetY,
                            this.cars[carIndex].rearRight.offsetZ, this.rearRightBuffer);

                    // Tilt is capped at 20, so the lift runs from 0.01 on flat ground to 0.09 at
                    // 20 or more.
                    float tilt = Math.abs(ax) + Math.abs(az);
                    if (tilt > 20.0f) {
                        tilt = 20.0f;
                    }
                    float liftAmount = 0.01f + tilt * 0.004f;

                    // Each corner is the wheel offset scaled by 1.8, pushed along the light
                    // direction in proportion to the height above ground.
                    float rearRightX = this.cars[carIndex].posX + this.rearRightBuffer[0] * 1.8f - Lighting.lightDirection[0] * heightAboveGround;
                    float rearRightY = this.rearRightBuffer[1] - cornerDrop + liftAmount;
                    float rearRightZ = this.cars[carIndex].posZ + this.rearRightBuffer[2] * 1.8f + Lighting.lightDirection[2] * heightAboveGround;
                    float rearLeftX = this.cars[carIndex].posX + this.rearLeftBuffer[0] * 1.8f - Lighting.lightDirection[0] * heightAboveGround;
                    float rearLeftY = this.rearLeftBuffer[1] - cornerDrop + liftAmount;
                    float rearLeftZ = this.cars[carIndex].posZ + this.rearLeftBuffer[2] * 1.8f + Lighting.lightDirection[2] * heightAboveGround;
                    float frontRightX = this.cars[carIndex].posX + this.frontRightBuffer[0] * 1.8f - Lighting.lightDirection[0] * heightAboveGround;
                    float frontRightY = this.frontRightBuffer[1] - cornerDrop + liftAmount;
                    float frontRightZ = this.cars[carIndex].posZ + this.frontRightBuffer[2] * 1.8f + Lighting.lightDirection[2] * heightAboveGround;
                    float frontLeftX = this.cars[carIndex].posX + this.frontLeftBuffer[0] * 1.8f - Lighting.lightDirection[0] * heightAboveGround;
                    float frontLeftY = this.frontLeftBuffer[1] - cornerDrop + liftAmount;
                    float frontLeftZ = this.cars[carIndex].posZ + this.frontLeftBuffer[2] * 1.8f + Lighting.lightDirection[2] * heightAboveGround;

                    // keep the shadow from rising above the car
                    float shift = (rearRightY + rearLeftY + frontRightY + frontRightY) * 0.25f - topY;
                    if (shift > 0.0f) {
                        rearRightY -= shift;
                        rearLeftY -= shift;
                        frontRightY -= shift;
                        frontLeftY -= shift;
                    }

                    // Two triangles, (RR, RL, FL) and (RR, FL, FR), fill 18 floats.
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
        if (!timeTrial && !this.raceOver) {
            // The icon is chosen by which car object the camera follows.
            if (this.cars[this.cameraIndex] == this.car1) {
                this.playerCarIcon.texture = this.carIcon1;
            } else if (this.cars[this.cameraIndex] == this.car2) {
                this.playerCarIcon.texture = this.carIcon2;
            } else if (this.cars[this.cameraIndex] == this.car3) {
                this.playerCarIcon.texture = this.carIcon3;
            } else if (this.cars[this.cameraIndex] == this.car4) {
                this.playerCarIcon.texture = this.carIcon4;
            } else if (this.cars[this.cameraIndex] == this.car5) {
                this.playerCarIcon.texture = this.carIcon5;
            } else if (this.cars[this.cameraIndex] == this.car6) {
                this.playerCarIcon.texture = this.carIcon6;
            }
        }
        if (this.raceOver) {
            // Once the overlay has been visible for more than 10 ticks, playMusic is called on
            // every tick after that.
            if (this.finishOverlay.visible && this.overlayTicks > 10) {
                this.game.playMusic("racing");
            } else if (this.finishOverlay.visible) {
                this.overlayTicks++;
            }
            // step through the result panels every 250 ticks
            this.resultsTimer++;
            // Panels advance every 250 ticks. In a normal race the order is finish, then stats,
            // then standings in campaign or cup mode, then leaving. In time trial it goes straight
            // from finish to leaving.
            if (this.resultsTimer > 250) {
                if (!timeTrial) {
                    if (this.showFinish) {
                        this.showFinish = false;
                        this.showStats = true;
                    } else if (this.showStats && (campaignMode || cupMode)) {
                        this.showStandings = true;
                        this.showStats = false;
                    } else if (this.showStats && !campaignMode && !cupMode) {
                        this.leavingResults = true;
                        this.activePanel = this.statsPanel;
                        this.showStats = false;
                    } else if (this.showStandings) {
                        this.showStandings = false;
                        this.activePanel = this.standingsPanel;
                        this.leavingResults = true;
                    }
                } else if (this.showFinish) {
                    this.activePanel = this.finishPanel;
                    this.showFinish = false;
                    this.leavingResults = true;
                }
                this.resultsTimer = 0;
            }
            // The ranking is computed once, when standings first appear.
            if (this.showStandings && !this.standingsLoaded) {
                this.standingsLoaded = true;
                this.updateRanking();
            }
            if (this.leavingResults) {
                this.getReadyBanner.visible = false;
                // The active panel slides left until it is two screen widths off, and then the
                // continue prompt shows.
                if (this.activePanel != null && this.activePanel.x > -Display.screenWidth * 2.0f) {
                    this.activePanel.scroll(-this.slideSpeed);
                } else {
                    this.continueLabel.visible = true;
                }
            }
            if (this.showStandings) {
                if (this.finishPanel.shown) {
                    this.finishPanel.hide();
                }
                if (!this.standingsPanel.shown) {
                    this.standingsPanel.show();
                }
                // Stats and standings slide together until stats is two screens off.
                if (this.statsPanel.x > -Display.screenWidth * 2.0f) {
                    this.statsPanel.scroll(-this.slideSpeed);
                    this.standingsPanel.scroll(-this.slideSpeed);
                }
            }
            if (this.showStats) {
                this.getReadyBanner.visible = false;
                if (!this.statsPanel.shown) {
                    this.statsPanel.show();
                }
                // Finish and stats slide together until finish is one screen off.
                if (this.finishPanel.x > -Display.screenWidth) {
                    this.finishPanel.scroll(-this.slideSpeed);
                    this.statsPanel.scroll(-this.slideSpeed);
                }
                // Names are rebuilt only on first show or when marked dirty. Times are copied
                // every tick.
                if (!this.resultsShown || this.resultsDirty) {
                    this.resultsDirty = false;
                    this.resultsShown = true;
                    this.resultName1.setText("1- " + this.car1.driverName);
                    this.resultName2.setText("2- " + this.car2.driverName);
                    this.resultName3.setText("3- " + this.car3.driverName);
                    this.resultName4.setText("4- " + this.car4.driverName);
                    this.resultName5.setText("5- " + this.car5.driverName);
                    this.resultName6.setText("6- " + this.car6.driverName);
                }
                this.resultTime1.hundredths = this.car1.finishHundredths;
                this.resultTime1.seconds = this.car1.finishSeconds;
                this.resultTime1.minutes = this.car1.finishMinutes;
                this.resultTime2.hundredths = this.car2.finishHundredths;
                this.resultTime2.seconds = this.car2.finishSeconds;
                this.resultTime2.minutes = this.car2.finishMinutes;
                this.resultTime3.hundredths = this.car3.finishHundredths;
                this.resultTime3.seconds = this.car3.finishSeconds;
                this.resultTime3.minutes = this.car3.finishMinutes;
                this.resultTime4.hundredths = this.car4.finishHundredths;
                this.resultTime4.seconds = this.car4.finishSeconds;
                this.resultTime4.minutes = this.car4.finishMinutes;
                this.resultTime5.hundredths = this.car5.finishHundredths;
                this.resultTime5.seconds = this.car5.finishSeconds;
                this.resultTime5.minutes = this.car5.finishMinutes;
                this.resultTime6.hundredths = this.car6.finishHundredths;
                this.resultTime6.seconds = this.car6.finishSeconds;
                this.resultTime6.minutes = this.car6.finishMinutes;
            }
        }
    }
}
