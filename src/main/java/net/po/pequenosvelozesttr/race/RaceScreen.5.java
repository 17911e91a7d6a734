package net.po.pequenosvelozesttr.race;
import java.util.ArrayList;

import net.po.enceladus.core.Screen;
import net.po.enceladus.core.callback.SoundControl;
import net.po.enceladus.core.sound.SoundInstance;
import net.po.enceladus.graphics.Bounds;
import net.po.enceladus.graphics.Triangle;
import net.po.enceladus.math.MathUtil;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.ParticleEmitter;
import net.po.enceladus.scene.ParticleNode;
import net.po.enceladus.scene.TextNode;
import net.po.enceladus.scene.Ticker;
import net.po.enceladus.render2.Candidate;
import net.po.enceladus.c.choice.WidgetListener;
import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.model.AiRacer;
import net.po.pequenosvelozesttr.model.Car;
import net.po.pequenosvelozesttr.model.Mine;
import net.po.pequenosvelozesttr.model.RaceData;
import net.po.pequenosvelozesttr.model.tracks.PlayerSave;
import net.po.pequenosvelozesttr.model.tracks.Track;

public final class RaceScreen extends Screen implements WidgetListener, SoundControl {
  public static long finalRaceTime;
  public static Track lapRecord;
  public static boolean isReplay;
  public static String playerName;
  private static final String[] FINAL_LAP_MESSAGES = {"Final Lap!"};
  protected static PlayerSave packetCodec = new PlayerSave();
  public static boolean forceSave = false;
  public static boolean isPaused = false;
  public static boolean isPaused2 = false;
  private static int aiLevel = 3;
  private long bestLapTime;
  private Bounds finishBanner;
  private boolean raceOver;
  private Candidate[] effectArrayB;
  private Candidate[] spawnBounds;
  private Candidate[] boostZones;
  private Candidate[] effectArrayE;
  private Candidate[] barrierMeshes;
  private ParticleEmitter effectRenderer;
  private boolean crashSfxEnabled;
  private SoundInstance bumpSound;
  private SoundInstance groundSound;
  private String[] countdownLabels = {"0", "1", "2", "3", "4", "5", "6", "7"};
  private float gameSpeed = 30.0F;
  private float elapsedTime = 0.0F;
  private float[] eulerTemp = {0.0F, 0.0F, 0.0F};
  private float[] hitResult = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
      0.0F, 0.0F};
  private float[] offsetBuffer = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
      0.0F, 0.0F};
  private float[] contactNormal = {0.0F, 0.0F};
  private float[] relVelA = {0.0F, 0.0F};
  private float[] relVelB = {0.0F, 0.0F};
  private Node[] labelSprites = {new Node(), new Node(), new Node(), new Node(), new Node(), new Node(), new Node()};
  private Ticker bestLapClock;
  private ParticleNode cameraPanel;
  private ParticleNode controlMap;
  private Node countdownGo;
  private ArrayList messages;
  private TextNode hudLapIcon;
  private TextNode hudPositionIcon;
  private TextNode hudTimeIcon;
  private Car[] cars;
  private long[] lapTimes;
  private float frameDuration;
  private long[][] lapTimeTable;
  private int barrierCount;
  private boolean hasNitroPickup;
  private long raceStartTime;
  private ArrayList dynamicList;
  private int endCountdown;
  private int cameraIndex;
  private boolean hasLabels;
  private AiRacer[][] carSlots;
  private Mine[][] carPhysics;
  private GameSettings raceState;
  private RaceData model;

  /**
   * Contacts are resolved in a fixed order: car-car, cars-ground, mines, missiles, boost zones,
   * walls, then checkpoints. In replay, only the first car takes part in car-car and ground
   * contact. Boost zones, walls and checkpoints still loop over every car.
   */
  private void updateKartPhysics() {
    int numCars;
    if (isReplay) {
      numCars = 1;
    } else {
      numCars = this.cars.length;
    }

    // car-to-car collisions
    for (int i = 0; i < numCars; i++) {
      // These per-frame values are reset before any contact runs. Later passes rely on heat
      // starting at 0 and nudge starting below any ground height.
      this.cars[i].disqualified = false;
      this.cars[i].coolDown = 0;
      this.cars[i].heat = 0;
      this.cars[i].nudge = -10.0F;
      if (raceState.difficulty > 3) {
        this.cars[i].applySpawnBounds(spawnBounds);
      }
      Car kart = this.cars[i];
      if (kart.spawnTimer >= 100) {
        for (int j = 0; j < numCars; j++) {
          // Taking only j < i visits each unordered pair once and never pairs a car with itself.
          if (i > j) {
            Car car1 = this.cars[j];
            if (car1.spawnTimer >= 100) {
              float addedRadius = kart.radius + car1.radius;
              float halfRadius = 0.5F * addedRadius;
              float x = kart.posX - car1.posX;
              float z = kart.posZ - car1.posZ;
              float y = kart.posY - car1.posY;
              // A cheap box check runs before the square root. The vertical window is half the
              // combined radius.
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
                float closeRange = kart.bodyTilt + car1.bodyTilt;

                // The push-out uses the smallest of the four point-to-point distances. For
                // example, closeRange 2 and smallest distance 1.5 give bounce 0.2. Each car moves
                // 0.2 in opposite directions, so the gap grows by 0.4.
                if (dist1 < closeRange || dist2 < closeRange || dist3 < closeRange || dist4 < closeRange) {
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

                  contactNormal[0] = kart.posX - car1.posX;
                  contactNormal[1] = kart.posZ - car1.posZ;
                  MathUtil.normalize(contactNormal);

                  kart.posX += contactNormal[0] * bounce;
                  kart.posZ += contactNormal[1] * bounce;
                  car1.posX -= contactNormal[0] * bounce;
                  car1.posZ -= bounce * contactNormal[1];

                  relVelA[0] = kart.velX;
                  relVelA[1] = kart.velZ;
                  relVelB[0] = car1.velX;
                  relVelB[1] = car1.velZ;

                  // exchange momentum along the contact normal, weighted by mass
                  float pe = (MathUtil.dot(relVelA, contactNormal) - MathUtil.dot(relVelB, contactNormal))
                      * 2.0F / (kart.health + car1.health);
                  float impulseA = car1.health * pe;
                  relVelA[0] = relVelA[0] - contactNormal[0] * impulseA;
                  relVelA[1] = relVelA[1] - impulseA * contactNormal[1];
                  float impulseB = pe * kart.health;
                  relVelB[0] = relVelB[0] + contactNormal[0] * impulseB;
                  relVelB[1] = impulseB * contactNormal[1] + relVelB[1];

                  car1.velX = relVelB[0];
                  car1.velZ = relVelB[1];
                  kart.velX = relVelA[0];
                  kart.velZ = relVelA[1];

                  // Throttle is reset from each car's new planar speed.
                  float tt1 = (float) Math.sqrt(kart.velX * kart.velX + kart.velZ * kart.velZ);
                  float tt2 = (float) Math.sqrt(car1.velX * car1.velX + car1.velZ * car1.velZ);
                  kart.setThrottle(tt1);
                  car1.setThrottle(tt2);

                  // Contact statistics stop counting once the race is over.
                  if (!raceOver) {
                    kart.overtakes += 1L;
                    car1.overtakes += 1L;
                  }

                  // age limits how often the bump sound repeats, and friction must lie between
                  // elapsedTime and gameSpeed. For example, gameSpeed 30, friction 9 and speed
                  // equal to baseSpeed give a volume of 0.2.
                  if (kart.age > 50 && kart.friction < gameSpeed && kart.friction > elapsedTime) {
                    kart.age = 0;
                    bumpSound.volume = (gameSpeed - (kart.friction + 1.0F)) * 0.01F * (kart.speed / kart.baseSpeed);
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
      Candidate terrain = effectArrayB[i];
      for (int j = 0; j < numCars; j++) {
        Car kart = this.cars[j];
        float x = kart.posX;
        float z = kart.posZ;
        float y = kart.posY;
        if (x >= terrain.minX && x <= terrain.maxX && z >= terrain.minZ && z <= terrain.maxZ) {
          // The probe depth is at least 0.5 and grows with downward speed. This lets a
          // fast-falling object still meet the surface it passes through in one frame.
          float velLen = 0.5F;
          if (kart.velY < 0.0F && -kart.velY > 0.5F) {
            velLen = -kart.velY;
          }
          Triangle boxTriIsect = terrain.intersect(x, y, z, velLen, hitResult);
          if (boxTriIsect != null) {
            // The surface orientation is taken only from a hit above nudge. nudge starts at -10
            // each frame.
            if (hitResult[0] > kart.nudge) {
              kart.rollDamp = hitResult[0];
              MathUtil.rotateY(-kart.yaw, hitResult[1], hitResult[2], hitResult[3], eulerTemp);
              kart.yawDamp = MathUtil.atan2Degrees(-eulerTemp[2], eulerTemp[1]) - 90.0F;
              kart.pitchDamp = MathUtil.atan2Degrees(eulerTemp[0], eulerTemp[1]) - 90.0F;
            }
            int boo = boxTriIsect.handle;
            float groundBoxHt = kart.posY - hitResult[0];
            // Snapping happens only when the object is at or below the surface by less than the
            // probe depth.
            if (groundBoxHt <= 0.0F && groundBoxHt > -velLen) {
              String tileTag = boxTriIsect.tag;
              // A w1 tag can only lower checkpointIndex and a w2 tag can only raise it, each to
              // the triangle's flags.
              if (tileTag.startsWith("w1") && kart.checkpointIndex > boxTriIsect.flags) {
                kart.checkpointIndex = boxTriIsect.flags;
              }
              if (tileTag.startsWith("w2") && kart.checkpointIndex < boxTriIsect.flags) {
                kart.checkpointIndex = boxTriIsect.flags;
              }
              kart.posY = hitResult[0];
              if (kart.velY < -0.2F && crashSfxEnabled && kart.age > 15) {
                kart.age = 0;
                if (kart.friction < gameSpeed && kart.friction > elapsedTime) {
                  groundSound.volume = (gameSpeed + 1.0F - (kart.friction + 1.0F)) * 0.005F * (-kart.velY / 0.1F);
                  groundSound.rate = 1.0F;
                  groundSound.play();
                }
              }
              // Vertical speed is recomputed from the height change and capped at 0.3 upward.
              kart.velY = kart.posY - kart.groundHeight;
              if (kart.velY > 0.3F) {
                kart.velY = 0.3F;
              }
              kart.ticks = 0;
              int nudge1 = 0;
              // A handle of 2 sets mode 2. A handle of 1 sets mode 0 and decays throttle by 5%
              // while it is above gripCoefficient. A handle of 0 sets mode 1. Any other handle
              // sets mode 0. Dust and random hops happen only for handles 1 and 2.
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
                if (kart.speed > 0.1F && raceState.difficulty > 0) {
                  MathUtil.rotateXYZ(kart.pitch, kart.yaw, kart.roll, kart.rearRightWheel.x, kart.rearRightWheel.y,
                      kart.rearRightWheel.z, offsetBuffer);
                  float rightX = offsetBuffer[0] + kart.posX;
                  float rightY = offsetBuffer[1] + kart.posY;
                  float rightZ = offsetBuffer[2] + kart.posZ;
                  effectRenderer.emit(1, rightX, rightY, rightZ);
                  MathUtil.rotateXYZ(kart.pitch, kart.yaw, kart.roll, kart.rearLeftWheel.x, kart.rearLeftWheel.y,
                      kart.rearLeftWheel.z, offsetBuffer);
                  float leftX = offsetBuffer[0] + kart.posX;
                  float leftY = offsetBuffer[1] + kart.posY;
                  float leftZ = offsetBuffer[2] + kart.posZ;
                  effectRenderer.emit(1, leftX, leftY, leftZ);
                }
                // This happens on about 15% of ground frames.
                if (Math.random() > 0.85F) {
                  kart.velY = (float) (kart.velY + kart.throttle * 0.03 * Math.random());
                }
              }
              if (boo == 0) {
                nudge1 = 1;
              }
              kart.setMode(nudge1);

              // tilt the car towards the ground slope
              MathUtil.rotateY(-kart.yaw, hitResult[1], hitResult[2], hitResult[3], eulerTemp);
              float nudge3OverRad = MathUtil.atan2Degrees(-eulerTemp[2], eulerTemp[1]) - 90.0F;
              float nudge1GivenRot = MathUtil.atan2Degrees(eulerTemp[0], eulerTemp[1]) - 90.0F;
              // Each frame the car moves 20% of the way toward the slope angle, which smooths tilt
              // changes.
              kart.pitch = nudge3OverRad * 0.2F + kart.pitch * 0.8F;
              kart.roll = 0.2F * nudge1GivenRot + kart.roll * 0.8F;
              // coolDown grows by 2 on a frame where the car snaps to the ground, and by 1 when
              // the ground is hit outside the snap window.
              kart.coolDown += 2;
            } else {
              kart.coolDown++;
            }
          }
        }
      }
    }

    // mines against the ground
    for (int k = 0; k < carPhysics.length; k++) {
      // landed is never cleared here, so a landed mine is not tested again.
      for (Mine shot : carPhysics[k]) {
        if (shot.active && !shot.landed) {
          float x = shot.posX;
          float z = shot.posZ;
          float y = shot.posY;
          for (int i = 0; i < effectArrayB.length; i++) {
            Candidate terrain = effectArrayB[i];
            if (x >= terrain.minX && x <= terrain.maxX && z >= terrain.minZ && z <= terrain.maxZ) {
              float velLen = 0.5F;
              if (shot.velY < 0.0F && -shot.velY > 0.5F) {
                velLen = -shot.velY;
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
    for (int i = 0; i < carSlots.length; i++) {
      AiRacer[] arr$2 = carSlots[i];
      int len$2 = arr$2.length;
      for (int j = 0; j < len$2; j++) {
        AiRacer bot = arr$2[j];
        if (bot.active) {
          float x = bot.posX;
          float z = bot.posZ;
          float y = bot.posY;
          for (int k = 0; k < effectArrayB.length; k++) {
            Candidate terrain = effectArrayB[k];
            if (x >= terrain.minX && x <= terrain.maxX && z >= terrain.minZ && z <= terrain.maxZ) {
              float velLen = 0.5F;
              if (bot.velY < 0.0F && -bot.velY > 0.5F) {
                velLen = -bot.velY;
              }
              if (terrain.intersect(x, y, z, velLen, hitResult) != null) {
                float groundBoxHt = y - hitResult[0];
                // guided ones keep a hovering height above the ground
                if (bot.mode2 != 0) {
                  if (groundBoxHt < bot.opponent.offsetY * 1.5F) {
                    bot.posY += 0.4F;
                    groundBoxHt += 0.4F;
                  } else {
                    bot.posY -= 0.2F;
                  }
                }
                if (groundBoxHt <= 0.0F && groundBoxHt > -velLen) {
                  bot.active = false;
                  bot.inRace = false;
                  // The impact effect is placed at the position taken before the snap.
                  effectRenderer.emitWithVelocity(2, x, y, z, 0.0F, 0.0F, 0.0F);
                  bot.posY = hitResult[0];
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
          // The boost is refreshed on every frame the car is inside the zone, so the 40-tick timer
          // runs only after the car leaves it.
          kart.boostTimer = 40;
          kart.throttle = 1.0F;
        }
      }
    }

    // walls
    for (int i = 0; i < effectArrayE.length; i++) {
      Candidate terrain = effectArrayE[i];
      for (Car kart : this.cars) {
        // heat is 0 at the start of the frame and is raised on a hit, so each car answers at most
        // one wall per frame. Walls of ANY_KIND apply only when their id matches the car's current
        // sector (stun).
        if (kart.heat <= 0 && (terrain.kind != Candidate.ANY_KIND || terrain.id == kart.stun)) {
          float x = kart.posX - kart.prevX;
          float y = kart.posY - kart.prevY;
          float z = kart.posZ - kart.prevZ;
          float frontX = kart.bodyAngles[0] + x;
          float frontZ = kart.bodyAngles[2] + z;
          float stepX = kart.prevX;
          float stepY = kart.prevY;
          float stepZ = kart.prevZ;
          float velLen = kart.radius * 0.5F;
          if (!(x + velLen < terrain.minX) && !(x - velLen > terrain.maxX) && !(0.6F * velLen + y < terrain.minY)
              && !(y - 0.6F * velLen > terrain.maxY) && !(z + velLen < terrain.minZ) && !(z - velLen > terrain.maxZ)) {
            // The front probe, at bodyTilt * 0.9, is tried first. The body probe, at half the
            // radius, runs only if the front one misses.
            boolean hit = terrain.hitMoving(frontX, y, frontZ, stepX, stepY, stepZ, kart.bodyTilt * 0.9F, hitResult);
            if (!hit) {
              hit = terrain.hitMoving(x, y, z, stepX, stepY, stepZ, velLen, hitResult);
            }
            if (hit) {
              if (!raceOver) {
                kart.fallCount += 1L;
                kart.contacts += 1L;
              }
              // The car is pushed out along the hit normal (hitResult[4..6]) by the penetration
              // depth (hitResult[3]).
              float pushX = hitResult[4] * hitResult[3];
              float pushY = hitResult[5] * hitResult[3];
              float pushZ = hitResult[6] * hitResult[3];
              kart.posX = pushX + kart.posX;
              kart.posY += pushY;
              kart.posZ += pushZ;

              // reflect the velocity off the wall and damp it
              float constraintSpeed = hitResult[4] * -kart.velX + hitResult[5] * -kart.velY + hitResult[6] * -kart.velZ;
              float reflectX = hitResult[4] * constraintSpeed;
              float reflectZ = constraintSpeed * hitResult[6];
              kart.velX = (reflectX * 2.0F + kart.velX) * 0.9F;
              kart.velZ = (reflectZ * 2.0F + kart.velZ) * 0.9F;
              float velX = kart.velX;
              float velZ = kart.velZ;
              kart.setThrottle((float) Math.sqrt(velX * velX + velZ * velZ));
              kart.heat++;
              if (kart.age > 10) {
                kart.age = 0;
                if (kart.friction < gameSpeed && kart.friction > elapsedTime) {
                  bumpSound.volume = (gameSpeed + 1.0F - (kart.friction + 1.0F)) * 0.01F * (kart.speed / kart.baseSpeed);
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
      int stun = k.stun;
      int prevSector = stun - 1;
      int nextSector = stun + 1;
      // Sector indices wrap around. With barrierCount 8, stun 0 steps back to 7 and stun 7 steps
      // forward to 0.
      int backSector = prevSector < 0 ? barrierCount - 1 : prevSector;
      if (nextSector >= barrierCount) {
        nextSector = 0;
      }
      // Both directions test the current sector's gate. The sign of hitResult[7] tells a forward
      // crossing (advance) from a backward one (step back).
      Candidate passedNext = barrierMeshes[stun];
      Candidate passedPrev = barrierMeshes[stun];
      float x = k.posX;
      float y = k.posY;
      float z = k.posZ;
      float stepX = k.prevX;
      float stepY = k.prevY;
      float stepZ = k.prevZ;
      float radius = k.radius;

      if ((x >= passedNext.minX - 1.0F && x <= passedNext.maxX + 1.0F && z >= passedNext.minZ - 1.0F
          && z <= passedNext.maxZ + 1.0F || x - stepX >= passedNext.minX - 1.0F && x - stepX <= passedNext.maxX + 1.0F
          && z - stepZ >= passedNext.minZ - 1.0F && z - stepZ <= passedNext.maxZ + 1.0F)
          && passedNext.hitSwept(x, y, z, stepX, stepY, stepZ, radius, hitResult)) {
        if (hitResult[7] > 0.0F) {
          k.stun = nextSector;
          // Only the camera car changes mesh visibility, showing just the dynamic meshes whose id
          // is the sector now entered.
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
        if (nextSector == 0) {
          k.lap++;
          k.checkpointIndex = 0;
          // Each lap adds 0.3 energy, capped at 1.
          k.energy += 0.3F;
          if (k.energy > 1.0F) {
            k.energy = 1.0F;
          }
          k.lapTicks = 0;
          // hits counts laps already recorded and lap counts line crossings. The guard stops a lap
          // that was undone by reversing and then re-crossed from being recorded twice. isect is
          // the zero-based index of the lap just finished.
          if (k.hits < k.lap) {
            int isect = k.hits;
            k.hits++;
            if (k.contacts == 0L && !raceOver) {
              k.pushes += 1L;
              if (carIndex == cameraIndex) {
                messages.add("Clean lap!!");
              }
            }
            k.contacts = 0L;
            k.recharge();
            if (k == this.cars[0] && !hasLabels && !isReplay) {
              for (int i = 0; i < labelSprites.length; i++) {
                labelSprites[i].batched = i < k.fuel;
              }
            }
            if (carIndex == cameraIndex) {
              // The ammo counts index countdownLabels, so they must stay within 0 to 7.
              hudTimeIcon.setText(countdownLabels[this.cars[cameraIndex].boostAmmo]);
              hudPositionIcon.setText(countdownLabels[this.cars[cameraIndex].mineAmmo]);
              hudLapIcon.setText(countdownLabels[this.cars[cameraIndex].missileAmmo]);
            }
            if (k.hits >= 100) {
              k.hits = 0;
            }
            // time spent beyond the line during this frame
            long temp3 = (long) (frameDuration * (hitResult[3] / k.speed));
            lapTimes[carIndex] -= temp3;
            if (!isReplay) {
              // Laps are zero-based, so the final-lap message fires when the second-to-last lap is
              // finished.
              if (carIndex == cameraIndex && isect == aiLevel - 1 && !k.recovering) {
                messages.add(FINAL_LAP_MESSAGES[0]);
              }
              lapTimeTable[isect][carIndex] = lapTimes[carIndex];
              if (!raceOver && k.bestTime > lapTimes[carIndex]) {
                k.bestTime = lapTimes[carIndex];
                // The time is split into minutes, seconds and hundredths. For example, 83456 ms
                // gives 1:23:45. Seconds are not zero-padded, so 61005 shows as 1:1:0.
                long splitThenMins = k.bestTime / 60000L;
                long minuteMillis = 60000L * splitThenMins;
                long splitThenSecs = (k.bestTime - minuteMillis) / 1000L;
                long splitThenMs = (k.bestTime - 1000L * splitThenSecs - minuteMillis) / 10L;
                if (carIndex == cameraIndex) {
                  messages.add("New best lap! " + splitThenMins + ":" + splitThenSecs + ":" + splitThenMs);
                }
              }
              lapTimes[carIndex] = 0L;
              if ((lapTimeTable[isect][carIndex] < bestLapTime || bestLapTime == 0L) && !raceOver
                  && carIndex == cameraIndex) {
                bestLapTime = lapTimeTable[isect][carIndex];
                bestLapClock.minutes = bestLapTime / 60000L;
                long minuteMillis = bestLapClock.minutes * 60000L;
                bestLapClock.seconds = (bestLapTime - minuteMillis) / 1000L;
                long secondMillis = bestLapClock.seconds * 1000L;
                bestLapClock.hundredths = (bestLapTime - secondMillis - minuteMillis) / 10L;
                // This keeps hundredths from going negative.
                if (bestLapClock.hundredths < 0L) {
                  bestLapClock.hundredths = 0L;
                }
                lapRecord.bestLapTime = bestLapTime;
              }
              // isect == aiLevel is the last recorded lap, so a race runs aiLevel + 1 laps (4 with
              // the default 3). The car's total is split into minutes (timeCrashed), seconds
              // (timeSpun) and hundredths (timeOnTrack).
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
                // Only the camera car's last lap ends the race. After that, raceOver stops
                // best-lap and statistic updates.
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
                  // A stored time of 0 means no record exists yet.
                  if (lapRecord.bestRaceTime > temp || lapRecord.bestRaceTime == 0L) {
                    lapRecord.bestRaceTime = temp;
                  }
                  endCountdown = 5;
                  this.cars[cameraIndex].frozen = false;
                }
              }
            } else if (carIndex == cameraIndex) {
              if (isect == aiLevel - 1 && !k.recovering) {
                messages.add(FINAL_LAP_MESSAGES[0]);
              }
              if (k.hits <= aiLevel) {
                cameraPanel.timestamp = k.hits + 1;
              }
              if (isect == aiLevel && !raceOver) {
                finalRaceTime = lapTimes[carIndex];
                raceOver = true;
                hasNitroPickup = true;
                countdownGo.bounds = finishBanner;
                countdownGo.batched = true;
                // A run is saved when it is lower than raceStartTime or when raceStartTime is 0.
                if (raceStartTime > finalRaceTime || raceStartTime == 0L) {
                  forceSave = true;
                  packetCodec.lastPlayed = finalRaceTime;
                  lapRecord.bestTrialTime = finalRaceTime;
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
        // Reversing out of sector 0 takes the lap back. hits is left alone, so crossing again does
        // not record a new lap time.
        if (k.stun == 0) {
          k.lap--;
        }
        k.stun = backSector;
      }
      index++;
      carIndex++;
    }
  }
}
