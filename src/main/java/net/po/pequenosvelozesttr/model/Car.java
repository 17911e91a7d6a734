/*
 * Simulates one race car per tick on a scene node and decides the moves of computer-driven cars.
 * update blends a target velocity, built from throttle, heading and top speed, into a velocity
 * kept in scaleZ, rotationY and rotationX, moves the car, turns the wheel nodes and respawns a
 * stalled car at a checkpoint. updateAi steers toward the checkpoint array given to
 * setCheckpoints, fires weapons at cars from setRivals and feeds applySteerInput and
 * updateThrottle, whose values update then uses. The wheel groups, steering wheel and modelObject
 * must be set before update, which reads them without null checks. Missiles and mines come from
 * fixed pools of five, gated by ammo counts and cooldowns that update raises each tick.
 */
package net.po.pequenosvelozesttr.model;

import java.util.Random;

import net.po.enceladus.render.VertexData;
import net.po.enceladus.scene.MaterialNode;
import net.po.enceladus.scene.NodeGroup;
import net.po.enceladus.scene.QuadNode;
import net.po.enceladus.scene.SceneNode;
import net.po.enceladus.render2.Candidate;
import net.po.enceladus.texture.TrigTables;
import net.po.pequenosvelozesttr.cars.CarSpec;
import net.po.pequenosvelozesttr.race.RaceScreen;

/**
 * Raw Comparable: compareTo casts its argument to Car, so comparing with any other type throws
 * ClassCastException.
 */
public final class Car extends SceneNode implements Comparable {
   /**
    * One generator shared by every car for the random weapon and boost choices in updateAi.
    */
   private static Random random = new Random();
   public int tier;
   public NodeGroup frontLeftWheel;
   public NodeGroup frontRightWheel;
   /**
    * Length of the full velocity vector, vertical part included, recomputed by update and
    * updateVisuals.
    */
   public float speed;
   public NodeGroup rearRightWheel;
   public NodeGroup rearLeftWheel;
   /**
    * Total of checkpoints passed; unlike checkpointIndex it never wraps, and it feeds rankScore.
    */
   public int checkpointCount;
   /**
    * lap * 100000 + checkpointCount * 1000 + (1000 - distToCheckpoint), so laps outweigh
    * checkpoints, which outweigh closeness.
    */
   public float rankScore;
   public float friction;
   public float drag;
   public float downforce;
   /**
    * Distance between target and actual velocity, capped at 0.5; above 0.3 it cuts throttle and
    * above 0.2 in mode 1 it starts skidTimer.
    */
   public float slipSpeed;
   public long timeStopped;
   public int pitStops;
   public float bodyTilt;
   public float bodyRoll;
   public float bodyPitch;
   public float bodyYaw;
   public float tiltRoll;
   public float tiltPitch;
   public float tiltYaw;
   /**
    * Slot in historyX and historyZ last written; it wraps at historyLength.
    */
   private int historyIndex;
   /**
    * Mode 2 uses sportSpeed and slideDrag, mode 1 allows skid marks; update forces 3 once ticks
    * passes 3.
    */
   private int driveMode;
   private NodeGroup steeringWheel;
   private NodeGroup steeringColumn;
   private Candidate[] checkpoints;
   private Car[] rivals;
   /**
    * Chooses the missile launch speed: lanes 0, 1 and 2 add 0.6, 0.5 and 0.4 to the car's speed.
    */
   public int lane;
   public int weaponKind;
   /**
    * Kept in 0..1 by updateThrottle; setThrottle may leave it above 1 until the next
    * updateThrottle.
    */
   public float throttle = 0.0F;
   /**
    * Kept in -1..1; positive values turn the front wheels and the yaw one way, negative the other.
    */
   public float steer = 0.0F;
   /**
    * Below 100 the car's batched flag alternates; reset sets 100 and a respawn sets 0.
    */
   public int spawnTimer = 0;
   /**
    * Rises while updateAi brakes for a sharp turn and drops to 0 as soon as it stops braking.
    */
   private float brakeRamp = 0.0F;
   /**
    * Calls to updateAi since the last checkpoint was reached.
    */
   private int stuckTime = 0;
   public VertexData lastSurface = null;
   public int checkpointIndex = 0;
   public float distToCheckpoint = 0.0F;
   private float minDist = Float.MAX_VALUE;
   /**
    * Distance to the checkpoint after the current one, measured in the previous updateAi call.
    */
   private float nextDist = 0.0F;
   private float steerError = 0.0F;
   public int hits = 0;
   /**
    * Starts at -1 and is reset to -1 by reset.
    */
   public int lap = -1;
   public int rank = 0;
   public int score = 0;
   public int bonus = 0;
   public int tieBreak = 0;
   /**
    * Long.MAX_VALUE marks that no time has been set.
    */
   public long bestTime = Long.MAX_VALUE;
   public long missilesFired = 0L;
   public long minesDropped = 0L;
   public long boostsUsed = 0L;
   public long crashes = 0L;
   public long offTrackCount = 0L;
   public long retries = 0L;
   public long spins = 0L;
   public long wallHits = 0L;
   public long jumps = 0L;
   public long resets = 0L;
   public long fallCount = 0L;
   public long contacts = 0L;
   public long pushes = 0L;
   public long overtakes = 0L;
   /**
    * Fixed pool; fireMissile only reuses inactive entries, so five missiles can be in flight at
    * most.
    */
   public Missile[] missiles = new Missile[5];
   public Mine[] mines = new Mine[5];
   /**
    * At 0 the car coasts, recenters steering and counts idleTicks toward a respawn; 1 and 2 cap
    * throttle at 0.9 and 0.95.
    */
   public int fuel = 0;
   public int maxFuel = 3;
   public int maxMissileAmmo = 1;
   public int maxMineAmmo = 1;
   public int maxBoostAmmo = 1;
   public int missileAmmo = 0;
   private int rechargeTicks = 0;
   public int mineAmmo = 0;
   public int boostAmmo = 0;
   private float mineCooldown = 0.0F;
   private float missileCooldown = 0.0F;
   private float boostCooldown = 0.0F;
   public float maxHealth = 1000.0F;
   public float health = 1000.0F;
   public float baseSpeed = 0.3F;
   public float sportSpeed = 0.3F;
   public float coastDrag = 0.05F;
   public float slideDrag = 0.04F;
   public float turnRate = 4.0F;
   public float throttleRate = 0.009F;
   public float crashSlow = 0.05F;
   public float steerRate = 0.095F;
   /**
    * Step by which applySteerInput pulls steer back toward zero, and the input band treated as no
    * input.
    */
   public float steerCenter = 0.1F;
   public boolean frozen = false;
   public boolean spinningOut = false;
   /**
    * Read by the field initialisers' successors in each constructor, where it is already 6 when
    * the history arrays are sized.
    */
   private int historyLength = 6;
   private float[] historyX;
   private float[] historyZ;
   public int stun;
   /**
    * Incremented once per update and not cleared by reset; several branches behave differently
    * once it passes 2 or 3.
    */
   public int ticks;
   /**
    * Counts ticks with no fuel; 65 triggers the respawn in update.
    */
   public int idleTicks;
   public boolean disqualified;
   public int coolDown;
   public int heat;
   public boolean recovering;
   public String driverName;
   public long timeOnTrack;
   public long timeSpun;
   public long timeCrashed;
   public int boostTimer;
   public float[] bodyAngles;
   public float[] suspensionAngles;
   public float energy;
   public int skidTimer;
   public int age;
   /**
    * Boost speed factor: while boostTimer runs the target velocity is throttle * speedLimit * 2
    * along the heading.
    */
   public float speedLimit;
   public int penaltyCount;
   public float gripCoefficient;
   public float recoverTimer;
   public float nudge;
   public float rollDamp;
   public float yawDamp;
   public float pitchDamp;
   public boolean inPit;
   public boolean warmup;
   /**
    * Heading change in degrees added to alpha each update, then damped.
    */
   private float yawVelocity;
   public int penaltyFrames;
   public QuadNode modelObject;
   /**
    * Floor for posY: update clamps the car 0.3 below it and treats reaching that point as a stall.
    */
   private float groundLevel;
   // Per-car values the race screen keeps for its camera, sounds and effects.
   public int lapTicks;
   public int motionState;
   public float shiftX;
   public float shiftZ;
   public float nearestCameraDistSq;
   public float viewCameraDistance;
   public float lastCameraDistance;
   public int smokeTicks;
   public long selfKills = 0L;
   public boolean translucent;

   /**
    * Field initialisers have run, so historyLength is 6 here when the history arrays are created.
    */
   public Car() {
      super(0.0F, 0.0F, 0.0F);
      this.historyX = new float[this.historyLength];
      this.historyZ = new float[this.historyLength];
      this.stun = 0;
      this.ticks = 0;
      this.idleTicks = 0;
      this.disqualified = false;
      this.coolDown = 0;
      this.heat = 0;
      this.recovering = false;
      this.driverName = "Driver";
      this.timeOnTrack = 0L;
      this.timeSpun = 0L;
      this.timeCrashed = 0L;
      this.boostTimer = 0;
      this.bodyAngles = new float[]{0.0F, 0.0F, 0.0F};
      this.suspensionAngles = new float[]{0.0F, 0.0F, 0.0F};
      this.energy = 0.0F;
      this.skidTimer = 0;
      this.age = 100;
      this.speedLimit = this.baseSpeed;
      this.penaltyCount = 0;
      this.gripCoefficient = 0.7F;
      this.recoverTimer = 0.0F;
      this.nudge = 0.0F;
      this.rollDamp = 0.0F;
      this.yawDamp = 0.0F;
      this.pitchDamp = 0.0F;
      this.inPit = false;
      this.warmup = true;
      this.yawVelocity = 0.0F;
      this.penaltyFrames = 0;
      this.modelObject = null;
      this.groundLevel = 0.0F;
   }

   public Car(byte flag) {
      super(0.0F, 0.0F, 0.0F);
      this.historyX = new float[this.historyLength];
      this.historyZ = new float[this.historyLength];
      this.stun = 0;
      this.ticks = 0;
      this.idleTicks = 0;
      this.disqualified = false;
      this.coolDown = 0;
      this.heat = 0;
      this.recovering = false;
      this.driverName = "Driver";
      this.timeOnTrack = 0L;
      this.timeSpun = 0L;
      this.timeCrashed = 0L;
      this.boostTimer = 0;
      this.bodyAngles = new float[]{0.0F, 0.0F, 0.0F};
      this.suspensionAngles = new float[]{0.0F, 0.0F, 0.0F};
      this.energy = 0.0F;
      this.skidTimer = 0;
      this.age = 100;
      this.speedLimit = this.baseSpeed;
      this.penaltyCount = 0;
      this.gripCoefficient = 0.7F;
      this.recoverTimer = 0.0F;
      this.nudge = 0.0F;
      this.rollDamp = 0.0F;
      this.yawDamp = 0.0F;
      this.pitchDamp = 0.0F;
      this.inPit = false;
      this.warmup = true;
      this.yawVelocity = 0.0F;
      this.penaltyFrames = 0;
      this.modelObject = null;
      this.groundLevel = 0.0F;
   }

   /**
    * Restores per-race state: statistics, health and cooldowns are cleared and fuel and ammo are
    * refilled to their maxima; position, ticks and checkpoints are left as they are.
    */
   public final void reset() {
      this.mineCooldown = 0.0F;
      this.missileCooldown = 0.0F;
      this.boostCooldown = 0.0F;
      // 100 ends the alternating batched state at once.
      this.spawnTimer = 100;
      // From now on weapon and boost use is counted in the statistics.
      this.warmup = false;
      this.bestTime = Long.MAX_VALUE;
      this.missilesFired = 0L;
      this.minesDropped = 0L;
      this.boostsUsed = 0L;
      this.retries = 0L;
      this.spins = 0L;
      this.crashes = 0L;
      this.offTrackCount = 0L;
      this.jumps = 0L;
      this.resets = 0L;
      this.wallHits = 0L;
      this.fallCount = 0L;
      this.contacts = 0L;
      this.pushes = 0L;
      this.overtakes = 0L;
      this.health = this.maxHealth;
      this.penaltyFrames = 0;
      this.throttle = 0.0F;
      this.recoverTimer = 0.0F;
      this.rollDamp = 0.0F;
      this.hits = 0;
      this.missileAmmo = 0;
      this.resetHistory();
      this.age = 100;
      this.energy = 0.0F;
      this.boostTimer = 0;
      this.timeStopped = 0L;
      this.timeOnTrack = 0L;
      this.timeSpun = 0L;
      this.timeCrashed = 0L;
      this.recovering = false;
      this.lap = -1;
      this.checkpointIndex = 0;
      this.nextDist = 0.0F;
      this.distToCheckpoint = 0.0F;
      this.stun = 0;
      this.fuel = this.maxFuel;
      this.missileAmmo = this.maxMissileAmmo;
      this.mineAmmo = this.maxMineAmmo;
      this.boostAmmo = this.maxBoostAmmo;
   }

   /**
    * Scales the current horizontal velocity by 1 - crashSlow * amount, only for amounts in (0, 1]
    * and only while ticks is below 2; crashSlow 0.05 and amount 0.4 give a factor of 0.98.
    */
   public final void slowOnImpact(float amount) {
      if (amount > 0.0F && amount <= 1.0F && this.ticks < 2) {
         this.scaleZ *= 1.0F - this.crashSlow * amount;
         this.rotationY *= 1.0F - this.crashSlow * amount;
      }

   }

   public final void setMode(int mode) {
      this.driveMode = mode;
   }

   public final void setSteeringWheel(NodeGroup wheel) {
      this.steeringWheel = wheel;
   }

   /**
    * Launches the first inactive missile from the pool when at least 15 ticks have passed since
    * the last launch and ammo remains; with all five active, nothing is launched and no ammo is
    * spent.
    */
   public final void fireMissile(Car target) {
      if (!(this.missileCooldown < 15.0F) && this.missileAmmo > 0) {
         Missile[] pool;
         int count = (pool = this.missiles).length;

         for(int i = 0; i < count; ++i) {
            Missile missile;
            if (!(missile = pool[i]).active) {
               --this.missileAmmo;
               if (!this.warmup) {
                  ++this.missilesFired;
               }

               int missileLane = this.lane;
               missile.active = true;
               missile.batched = true;
               missile.mode2 = missileLane;
               missile.dirX = this.dirX;
               missile.dirY = this.dirY;
               missile.dirZ = this.dirZ;
               // Lanes other than 0, 1 and 2 keep whatever smoothing the missile had.
               if (missileLane == 0) {
                  missile.smoothing = this.speed + 0.6F;
               } else if (missileLane == 1) {
                  missile.smoothing = this.speed + 0.5F;
               } else if (missileLane == 2) {
                  missile.smoothing = this.speed + 0.4F;
               }

               missile.target = null;
               missile.translateZ = this.translateZ;
               missile.alpha = this.alpha;
               missile.depth = this.depth;
               missile.posX = this.posX;
               // Starts the missile above the car by 1.5 times offsetY.
               missile.posY = this.posY + this.offsetY * 1.5F;
               missile.posZ = this.posZ;
               missile.rotationX = 0.0F;
               missile.opponent = this;
               missile.target = target;
               missile.activeFrames = 0;
               this.missileCooldown = 0.0F;
               break;
            }
         }
      }

   }

   public final void setCheckpoints(Candidate[] checkpoints) {
      this.checkpoints = checkpoints;
   }

   public final void setRivals(Car[] rivals) {
      this.rivals = rivals;
   }

   /**
    * Turns a steering input, usually -1, 0 or 1, into gradual wheel movement: reversing direction
    * doubles the input, and small or opposing input also pulls steer toward zero by steerCenter.
    */
   public final void applySteerInput(float input) {
      if (input > 0.0F && this.steer < 0.0F || input < 0.0F && this.steer > 0.0F) {
         input *= 2.0F;
      }

      this.steer += this.steerRate * input;
      // Example with steer 0.3 and input -1: the input becomes -2, steer drops to 0.11, then this
      // branch subtracts 0.1, leaving 0.01.
      if (-this.steerCenter < input && input < this.steerCenter || this.steer > 0.0F && input < 0.0F || this.steer < 0.0F && input > 0.0F) {
         // Values inside the steerCenter band snap to zero instead of crossing over.
         if (this.steer < this.steerCenter && this.steer > 0.0F) {
            this.steer = 0.0F;
         } else if (this.steer > -this.steerCenter && this.steer < 0.0F) {
            this.steer = 0.0F;
         } else if (this.steer > 0.0F) {
            this.steer -= this.steerCenter;
         } else if (this.steer < 0.0F) {
            this.steer += this.steerCenter;
         }
      }

      if (this.steer > 1.0F) {
         this.steer = 1.0F;
      }

      if (this.steer < -1.0F) {
         this.steer = -1.0F;
      }

   }

   public final void setSteeringColumn(NodeGroup column) {
      this.steeringColumn = column;
   }

   /**
    * With fuel and accelerate, throttle rises by throttleRate (0.009, about 112 ticks from 0 to
    * 1); otherwise it falls by 0.01 per call.
    */
   public final void updateThrottle(boolean accelerate) {
      if (this.fuel > 0 && accelerate) {
         this.throttle += this.throttleRate;
      } else {
         this.throttle = (float)(this.throttle - 0.01D);
      }

      if (this.throttle > 1.0F) {
         this.throttle = 1.0F;
      }

      if (this.throttle < 0.0F) {
         this.throttle = 0.0F;
      }

   }

   /**
    * One simulation tick: target velocity, blending, slip, yaw, wheel nodes, movement, ground
    * clamp, respawn, body angles and direction history, in that order.
    */
   public final void update() {
      // These counters must reach 15 before fireMissile, dropMine or useBoost act again.
      ++this.mineCooldown;
      ++this.missileCooldown;
      ++this.boostCooldown;
      ++this.spawnTimer;
      // The flag is true for spawnTimer 0–14, false for 15–29, and so on, on both the car and
      // modelObject.
      if (this.spawnTimer < 100) {
         this.batched = this.spawnTimer / 15 % 2 == 0;
         this.modelObject.batched = this.batched;
      } else {
         this.batched = true;
         this.modelObject.batched = true;
      }

      if (this.fuel == 0) {
         this.throttle *= 0.97F;
         this.applySteerInput(0.0F);
      } else if (this.fuel <= 1) {
         this.throttle = Math.min(this.throttle, 0.9F);
      } else if (this.fuel <= 2) {
         this.throttle = Math.min(this.throttle, 0.95F);
      }

      // rotationX is the vertical velocity here, so climbing or falling changes the top speed.
      float topSpeed = this.baseSpeed + this.rotationX;
      float blend;
      if (this.driveMode == 2) {
         blend = 1.2F * this.slideDrag;
         topSpeed = this.sportSpeed;
      } else {
         // Full throttle gives 0.05 + 0 = 0.05, no throttle gives 0.25, so a released car loses
         // speed faster than it gains it.
         blend = (1.0F - this.throttle) * 0.2F + this.coastDrag;
      }

      if (this.boostTimer > 0) {
         // rotationZ and translateY hold the target velocity along the heading for the blend
         // below.
         this.rotationZ = this.dirX * this.throttle * this.speedLimit * 2.0F;
         this.translateY = this.dirZ * this.throttle * this.speedLimit * 2.0F;
         --this.boostTimer;
      } else {
         this.rotationZ = this.dirX * this.throttle * topSpeed;
         this.translateY = topSpeed * (this.dirZ * this.throttle);
      }

      // Energy refills by 0.001 per tick, 1000 ticks from empty to full.
      this.energy = (float)(this.energy + 0.001D);
      if (this.energy <= 0.0F) {
         this.energy = 0.0F;
      }

      if (this.energy > 1.0F) {
         this.energy = 1.0F;
      }

      ++this.age;
      float keep = 1.0F - blend;
      // After the third tick the velocity is no longer pulled toward the target.
      if (this.ticks > 3) {
         keep = 1.0F;
         blend = 0.0F;
      }

      // Moves each velocity part a share blend of the way to its target; blend 0.05, velocity 0
      // and target 0.3 give 0.015.
      this.scaleZ = keep * this.scaleZ + blend * this.rotationZ;
      this.rotationY = keep * this.rotationY + blend * this.translateY;
      float slipX = this.rotationZ - this.scaleZ;
      float slipZ = this.translateY - this.rotationY;
      this.slipSpeed = (float)Math.sqrt(slipX * slipX + slipZ * slipZ);
      if (this.slipSpeed > 0.5F) {
         this.slipSpeed = 0.5F;
      }

      // At the 0.5 cap the throttle loses 3% per tick.
      if (this.slipSpeed > 0.3F) {
         this.throttle *= 1.0F - this.slipSpeed * 0.06F;
      }

      if (this.slipSpeed > 0.2F && this.driveMode == 1) {
         this.skidTimer = 2;
      } else {
         // Outside a skid the timer keeps counting down below zero.
         --this.skidTimer;
      }

      TrigTables.atan2Degrees(this.scaleZ, -this.rotationY);
      // Speed includes the vertical part, so falling spins the wheels too.
      this.speed = (float)Math.sqrt(this.scaleZ * this.scaleZ + this.rotationY * this.rotationY + this.rotationX * this.rotationX);
      // Saves the position before the move; the differences are taken after moving.
      this.opacity = this.posX;
      this.scaleX = this.posY;
      this.scaleY = this.posZ;
      // With turnRate 4 and full steer the target is 4.8 degrees per tick.
      float yawTarget = this.turnRate * (this.steer * 1.2F);
      if (this.ticks < 3) {
         // While ticks is below 3, the yaw rate takes the target unless it already turns further
         // the same way.
         if (yawTarget > 0.0F) {
            if (this.yawVelocity > yawTarget) {
               yawTarget = this.yawVelocity;
            }
         } else if (this.yawVelocity < yawTarget) {
            yawTarget = this.yawVelocity;
         }

         this.yawVelocity = yawTarget;
      }

      this.alpha += this.yawVelocity;
      // In cup mode the yaw is applied once and then cleared; otherwise faster turns decay more
      // slowly early on, and 3% per tick later.
      if (RaceScreen.cupMode) {
         this.yawVelocity = 0.0F;
      } else if (this.ticks < 3) {
         if (this.yawVelocity < 1.5D && this.yawVelocity > -1.5D) {
            this.yawVelocity *= 0.91F;
         } else {
            this.yawVelocity *= 0.94F;
         }
      } else {
         this.yawVelocity *= 0.97F;
      }

      ++this.ticks;
      // Front wheels turn by steer * 40, and all four spin by speed * 150 from the first
      // front-left object's translateZ.
      float wheelTurn = this.steer * 40.0F;
      this.frontLeftWheel.setAllY(wheelTurn);
      this.frontRightWheel.setAllY(wheelTurn);
      float wheelSpin = this.frontLeftWheel.objects[0].translateZ - this.speed * 150.0F;
      this.frontLeftWheel.setAllX(wheelSpin);
      this.frontRightWheel.setAllX(wheelSpin);
      this.rearLeftWheel.setAllX(wheelSpin);
      this.rearRightWheel.setAllX(wheelSpin);
      this.steeringWheel.setAllZ(this.steer * -4.0F);
      if (this.steeringColumn != null) {
         this.steeringColumn.setAllZ(this.steer * -4.0F);
      }

      this.posX += this.scaleZ;
      this.posZ += this.rotationY;
      this.posY += this.rotationX;
      // Falling this far stops the car, counts a wall hit and empties the fuel, which starts the
      // idle count toward the respawn.
      if (this.posY < this.groundLevel - 0.3F) {
         this.scaleZ = 0.0F;
         this.rotationX = 0.0F;
         this.rotationY = 0.0F;
         ++this.wallHits;
         this.fuel = 0;
         this.posY = this.groundLevel - 0.3F;
      }

      if (this.fuel <= 0) {
         ++this.idleTicks;
      }

      // after a long stall, respawn at the previous checkpoint facing the current one
      if (this.idleTicks >= 65) {
         // Takes the checkpoint before the current one, wrapping to the last; with checkpointIndex
         // 0 and eight checkpoints the car lands on 7 facing 0.
         int index = this.checkpointIndex - 1;
         if (index < 0) {
            index = this.checkpoints.length - 1;
         }

         Candidate previous = this.checkpoints[index];
         // Adding one again gives back checkpointIndex, wrapped.
         ++index;
         if (index >= this.checkpoints.length) {
            index = 0;
         }

         Candidate following = this.checkpoints[index];
         MaterialNode from = previous.getNode();
         MaterialNode to = following.getNode();
         // Points the car from the previous checkpoint toward the current one; the -90 offsets the
         // angle convention of atan2Degrees.
         this.alpha = TrigTables.atan2Degrees(to.offsetX - from.offsetX, -(to.offsetZ - from.offsetZ)) - 90.0F;
         this.posX = from.offsetX;
         this.posY = from.offsetY;
         this.posZ = from.offsetZ;
         this.scaleZ = 0.0F;
         this.rotationX = 0.0F;
         this.rotationY = 0.0F;
         // Restarting spawnTimer brings back the alternating batched state.
         this.spawnTimer = 0;
         this.throttle = 0.0F;
         this.idleTicks = 0;
         this.health = this.maxHealth;
         this.fuel = this.maxFuel;
      }

      if (this.ticks > 3) {
         this.driveMode = 3;
         // translateZ drops by 1.2 per tick down to -75.
         this.translateZ -= 1.2F;
         if (this.translateZ < -75.0F) {
            this.translateZ = -75.0F;
         }
      }

      TrigTables.rotateZYX(this.translateZ, this.alpha, this.depth, this.bodyRoll, this.bodyPitch, this.bodyYaw, this.bodyAngles);
      TrigTables.rotateZYX(this.translateZ, this.alpha, this.depth, this.tiltRoll, this.tiltPitch, this.tiltYaw, this.suspensionAngles);
      // These now hold previous minus current position, the movement of this tick with its sign
      // reversed.
      this.rotationZ = this.opacity - this.posX;
      this.translateX = this.scaleX - this.posY;
      this.translateY = this.scaleY - this.posZ;
      // Gravity: vertical velocity loses 0.018 each tick, used by the next move.
      this.rotationX = (float)(this.rotationX - 0.018D);
      // Ring buffer of the last six heading directions.
      ++this.historyIndex;
      if (this.historyIndex >= this.historyLength) {
         this.historyIndex = 0;
      }

      this.historyX[this.historyIndex] = this.dirX;
      this.historyZ[this.historyIndex] = this.dirZ;
      this.updateOrientation(0.0F);
   }

   /**
    * Moves steer 20% of the way toward target each call: from 0 toward 1 it goes 0.2, 0.36, 0.488.
    */
   public final void smoothSteer(float target) {
      this.steer = this.steer * 0.8F + 0.2F * target;
      if (this.steer > 1.0F) {
         this.steer = 1.0F;
      }

      if (this.steer < -1.0F) {
         this.steer = -1.0F;
      }

   }

   public final void setFrontLeftWheel(NodeGroup wheel) {
      this.frontLeftWheel = wheel;
   }

   // orders by rank, then score, bonus and tie break, higher values first
   @Override
   public final int compareTo(Object other) {
      // A larger rank sorts first; the result is 0 only when rank, score, bonus and tieBreak all
      // match.
      if (this.rank <= ((Car)other).rank) {
         if (this.rank == ((Car)other).rank) {
            if (this.score > ((Car)other).score) {
               return -1;
            }

            if (this.score == ((Car)other).score) {
               if (this.bonus > ((Car)other).bonus) {
                  return -1;
               }

               if (this.bonus == ((Car)other).bonus) {
                  if (this.tieBreak > ((Car)other).tieBreak) {
                     return -1;
                  }

                  return this.tieBreak < ((Car)other).tieBreak ? 1 : 0;
               }

               if (this.bonus < ((Car)other).bonus) {
                  return 1;
               }
            }

            if (this.score < ((Car)other).score) {
               return 1;
            }
         }

         return 1;
      } else {
         return -1;
      }
   }

   /**
    * Runs the computer driver for one tick; does nothing until setCheckpoints has been called, and
    * needs rivals set when missiles remain.
    */
   public final void updateAi() {
      if (this.checkpoints != null) {
         // checkpointIndex must already lie inside the array; the advance below keeps it there.
         Candidate current = this.checkpoints[this.checkpointIndex];
         MaterialNode currentNode = current.getNode();
         this.lastSurface = current.getVertexData();
         int nextIndex = this.checkpointIndex + 1;
         if (nextIndex >= this.checkpoints.length) {
            nextIndex = 0;
         }

         MaterialNode nextNode = this.checkpoints[nextIndex].getNode();
         float currentX = currentNode.offsetX;
         float currentZ = currentNode.offsetZ;
         float nextX = nextNode.offsetX;
         float nextZ = nextNode.offsetZ;
         float heading = TrigTables.atan2Degrees(this.dirX, -this.dirZ);
         float currentAngle = TrigTables.atan2Degrees(currentX - this.posX, -currentZ + this.posZ);
         float nextAngle = TrigTables.atan2Degrees(nextX - this.posX, -nextZ + this.posZ);
         // Shifts the angle by 360 into -180..180; 190 becomes -170.
         if (currentAngle > 180.0F) {
            currentAngle -= 180.0F;
            currentAngle += -180.0F;
         }

         if (currentAngle < -180.0F) {
            currentAngle += 180.0F;
            currentAngle += 180.0F;
         }

         this.steerError = TrigTables.angleDifference(heading, currentAngle);
         float turn = TrigTables.angleDifference(heading, nextAngle);
         // Uses nextDist from the previous call; steerError 30, nextDist 10 and speed 0.5 give 20
         // ticks, an error rate of 1.5, above the limit 0.6 for turnRate 4, so the car brakes.
         float timeToNext = this.nextDist / this.speed;
         float currentError = this.steerError / timeToNext;
         float nextError = turn / timeToNext;
         float errorLimit = this.turnRate * 0.15F;
         float absCurrentError = currentError < 0.0F ? -currentError : currentError;
         if (nextError < 0.0F) {
            nextError = -nextError;
         }

         // Frozen, spinning or empty cars skip steering and weapons but still track checkpoints
         // below.
         if (!this.frozen && !this.spinningOut && this.fuel > 0) {
            // aim at the following checkpoint only when both are close and the turn is sharp
            if (!(this.nextDist + this.distToCheckpoint < 40.0F) || !(nextError > errorLimit)) {
               turn = this.steerError;
            }

            // About one tick in 250 drops a mine while the throttle is above half.
            if (this.mineAmmo > 0 && this.throttle > 0.5F && random.nextFloat() > 0.996F) {
               this.dropMine();
            }

            if (this.missileAmmo > 0) {
               // Picks the nearest other car by straight-line distance; if none is found the
               // missile launches with a null target.
               int count = this.rivals.length;
               Car nearest = null;
               float nearestDist = Float.MAX_VALUE;

               for(int i = 0; i < count; ++i) {
                  if (this != this.rivals[i]) {
                     Car rival = this.rivals[i];
                     float dx = rival.posX - this.posX;
                     float dy = rival.posY - this.posY;
                     float dz = rival.posZ - this.posZ;
                     float dist = (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
                     if (dist < nearestDist) {
                        nearestDist = dist;
                        nearest = rival;
                     }
                  }
               }

               if (random.nextFloat() > 0.997F) {
                  this.fireMissile(nearest);
               }
            }

            // Turns within ±2 degrees count as straight; a positive angle steers with input -1.
            if (turn > 2.0F) {
               this.applySteerInput(-1.0F);
            } else if (turn < -2.0F) {
               this.applySteerInput(1.0F);
            } else {
               this.applySteerInput(0.0F);
               // On straights, with the next checkpoint over 20 away and energy above 0.4, a boost
               // is tried one tick in 50.
               if (this.nextDist > 20.0F && this.energy > 0.4D && this.boostTimer <= 0 && random.nextFloat() > 0.98F) {
                  this.useBoost();
               }
            }

            if (this.throttle > 0.2F && absCurrentError > errorLimit) {
               // Braking strength grows by 0.005 per tick up to 0.4 after 80 ticks.
               this.brakeRamp = (float)(this.brakeRamp + 0.005D);
               if (this.brakeRamp > 0.4F) {
                  this.brakeRamp = 0.4F;
               }

               this.slowOnImpact(this.brakeRamp);
               this.updateThrottle(false);
            } else {
               this.brakeRamp = 0.0F;
               this.updateThrottle(true);
            }
         }

         // Distances use only X and Z, so height differences are ignored.
         float dxCurrent = this.posX - currentX;
         float dzCurrent = this.posZ - currentZ;
         float dxNext = this.posX - nextX;
         float dzNext = this.posZ - nextZ;
         this.distToCheckpoint = (float)Math.sqrt(dxCurrent * dxCurrent + dzCurrent * dzCurrent);
         this.nextDist = (float)Math.sqrt(dxNext * dxNext + dzNext * dzNext);
         // Lap 2, 12 checkpoints and 30 units away give 200000 + 12000 + 970 = 212970.
         this.rankScore = (float)(this.lap * 100000 + this.checkpointCount * 1000) + (1000.0F - this.distToCheckpoint);
         // Capture radius grows with throttle: baseSpeed 0.3 at full throttle gives 6, never below
         // 5.
         float reach = this.baseSpeed * this.throttle * 2.0F * 10.0F;
         if (reach < 5.0F) {
            reach = 5.0F;
         }

         // Reaching either the current or the next checkpoint advances by one only.
         if (!(this.distToCheckpoint < reach) && !(this.nextDist < reach)) {
            ++this.stuckTime;
            this.minDist = this.distToCheckpoint < this.minDist ? this.distToCheckpoint : this.minDist;
         } else {
            ++this.checkpointIndex;
            ++this.checkpointCount;
            this.minDist = Float.MAX_VALUE;
            this.stuckTime = 0;
            if (this.checkpointIndex >= this.checkpoints.length) {
               this.checkpointIndex = 0;
            }
         }

         // Beyond 450 ticks without progress the counter gains an extra tick per call.
         if (this.stuckTime > 450 && !this.frozen) {
            ++this.stuckTime;
         }
      }

   }

   /**
    * Sets steer directly, clamped to -1..1, with no smoothing.
    */
   public final void setSteer(float value) {
      this.steer = value;
      if (this.steer > 1.0F) {
         this.steer = 1.0F;
      }

      if (this.steer < -1.0F) {
         this.steer = -1.0F;
      }

   }

   public final void setFrontRightWheel(NodeGroup wheel) {
      this.frontRightWheel = wheel;
   }

   /**
    * Fills every history slot with the current direction so no old heading remains.
    */
   public final void resetHistory() {
      for(int i = 0; i < this.historyZ.length; ++i) {
         this.historyZ[i] = this.dirZ;
         this.historyX[i] = this.dirX;
      }

   }

   /**
    * Converts a wanted speed into throttle; 0.45 with baseSpeed 0.3 gives 1.5, only the lower
    * bound is clamped here.
    */
   public final void setThrottle(float targetSpeed) {
      this.throttle = targetSpeed / this.baseSpeed;
      if (this.throttle < 0.0F) {
         this.throttle = 0.0F;
      }

   }

   public final void setRearLeftWheel(NodeGroup wheel) {
      this.rearLeftWheel = wheel;
   }

   /**
    * Spins the four wheels from the current speed without moving the car.
    */
   public final void updateWheels() {
      float wheelSpin = this.frontLeftWheel.objects[0].translateZ - this.speed * 150.0F;
      this.frontLeftWheel.setAllX(wheelSpin);
      this.frontRightWheel.setAllX(wheelSpin);
      this.rearLeftWheel.setAllX(wheelSpin);
      this.rearRightWheel.setAllX(wheelSpin);
   }

   public final void setGroundLevel(float level) {
      this.groundLevel = level;
   }

   public final void setRearRightWheel(NodeGroup wheel) {
      this.rearRightWheel = wheel;
   }

   /**
    * Adds three of each weapon, capped at the maxima; fuel rises by one only if not empty, so a
    * stalled car stays stalled.
    */
   public final void recharge() {
      this.missileAmmo += 3;
      this.rechargeTicks += 3;
      this.mineAmmo += 3;
      this.boostAmmo += 3;
      if (this.fuel > 0) {
         ++this.fuel;
      }

      if (this.fuel > this.maxFuel) {
         this.fuel = this.maxFuel;
      }

      if (this.missileAmmo > this.maxMissileAmmo) {
         this.missileAmmo = this.maxMissileAmmo;
      }

      if (this.mineAmmo > this.maxMineAmmo) {
         this.mineAmmo = this.maxMineAmmo;
      }

      if (this.boostAmmo > this.maxBoostAmmo) {
         this.boostAmmo = this.maxBoostAmmo;
      }

   }

   /**
    * Starts a boost when 15 ticks have passed since the last one and boost ammo remains: 40 ticks
    * at tier 0, 50 at CarSpec.baseLevel; at other tiers ammo is spent but boostTimer is left as it
    * was.
    */
   public final void useBoost() {
      if (!(this.boostCooldown < 15.0F) && this.boostAmmo > 0) {
         if (this.tier == 0) {
            this.boostTimer = 40;
         } else if (this.tier == CarSpec.baseLevel) {
            this.boostTimer = 50;
         }

         if (!this.warmup) {
            ++this.boostsUsed;
         }

         --this.boostAmmo;
         this.boostCooldown = 0.0F;
      }

   }

   /**
    * Launches the first inactive mine; when all five are active, the one with the highest age is
    * launched again.
    */
   public final void dropMine() {
      if (!(this.mineCooldown < 15.0F) && this.mineAmmo > 0) {
         Mine[] pool = this.mines;
         // oldest mine, reused when none is free
         Mine oldest = null;

         for(Mine mine : pool) {
            if (oldest == null) {
               oldest = mine;
            } else if (mine.age > oldest.age) {
               oldest = mine;
            }

            if (!mine.active) {
               --this.mineAmmo;
               if (!this.warmup) {
                  ++this.minesDropped;
               }

               mine.launch(this, this.weaponKind);
               this.mineCooldown = 0.0F;
               return;
            }
         }

         if (oldest != null) {
            --this.mineAmmo;
            if (!this.warmup) {
               ++this.minesDropped;
            }

            oldest.launch(this, this.weaponKind);
            this.mineCooldown = 0.0F;
         }

      }
   }

   /**
    * Recomputes displacement, speed and wheel spin from the stored state without moving the car.
    */
   public final void updateVisuals() {
      this.rotationZ = this.opacity - this.posX;
      this.translateX = this.scaleX - this.posY;
      this.translateY = this.scaleY - this.posZ;
      this.speed = (float)Math.sqrt(this.scaleZ * this.scaleZ + this.rotationY * this.rotationY + this.rotationX * this.rotationX);
      float wheelSpin = this.frontLeftWheel.objects[0].translateZ - this.speed * 150.0F;
      this.frontLeftWheel.setAllX(wheelSpin);
      this.frontRightWheel.setAllX(wheelSpin);
      this.rearLeftWheel.setAllX(wheelSpin);
      this.rearRightWheel.setAllX(wheelSpin);
   }
}
