package net.po.pequenosvelozesttr.race;
import java.util.ArrayList;
import java.util.Collections;
import net.po.pequenosvelozesttr.model.tracks.PlayerSave;

public final class RaceScreen extends net.po.enceladus.core.Screen implements net.po.enceladus.c.choice.WidgetListener, net.po.enceladus.core.callback.SoundControl {
   
   public static net.po.pequenosvelozesttr.model.tracks.Track lapRecord;
   public static boolean isPaused2 = false;
   protected static PlayerSave packetCodec = new PlayerSave();
   public static boolean campaignMode;
   public static boolean allowCustomCars;
   public static String playerName;
   public static String currentPlayerName = null;
   public static boolean cupMode;
   public static boolean isPaused = false;
   public static final int[] lapTimes2 = new int[6];
   private static int[] firstPlaceCounts = new int[6];
   private static int[] rankBuffer = new int[6];
   private static int[] lapBuffer = new int[6];
   private ArrayList carList;
   private net.po.pequenosvelozesttr.model.Car car1;
   private net.po.pequenosvelozesttr.model.Car car2;
   private net.po.pequenosvelozesttr.model.Car car3;
   private net.po.pequenosvelozesttr.model.Car car4;
   private net.po.pequenosvelozesttr.model.Car car5;
   private net.po.pequenosvelozesttr.model.Car car6;
   private net.po.pequenosvelozesttr.model.Car rankedFirst;
   private net.po.pequenosvelozesttr.model.Car rankedSecond;
   private net.po.pequenosvelozesttr.model.Car rankedThird;
   private net.po.pequenosvelozesttr.model.Car rankedFourth;
   private net.po.pequenosvelozesttr.model.Car rankedFifth;

   private boolean raceOver;
   private net.po.enceladus.render2.Candidate[] dynamicMeshes;

   private int lastFrame;

   private boolean crashSfxEnabled;
   private net.po.enceladus.scene.Camera cameraRig;
   private net.po.enceladus.scene.TextNode bandA1;
   private net.po.enceladus.scene.TextNode bandA2;
   private net.po.enceladus.scene.TextNode bandA3;
   private net.po.enceladus.scene.TextNode bandA4;
   private net.po.enceladus.scene.TextNode bandA5;
   private net.po.enceladus.scene.TextNode bandA6;
   private net.po.enceladus.scene.ParticleNode bandC1;
   private net.po.enceladus.scene.ParticleNode bandC2;
   private net.po.enceladus.scene.ParticleNode bandC3;
   private net.po.enceladus.scene.ParticleNode bandC4;
   private net.po.enceladus.scene.ParticleNode bandC5;
   private net.po.enceladus.scene.ParticleNode bandC6;
   private net.po.pequenosvelozesttr.model.Car[] cars;
   private int endCountdown;

   private long elapsedTime2;
  
   private float smoothX;
   private float smoothY;
   private float brakeInput;
   private boolean hasFocus;
   private int cameraIndex;
   private boolean hasLabels;
   public static net.po.enceladus.core.transport.Server controlSettings;
   
   private void updateRanking() {

      int lap;

      // Scoring runs only in campaign or custom-car mode. lapTimes2 and the place counters are
      // static, so totals build up across races.
      if (campaignMode || allowCustomCars) {
         // Award 8, 5, 3, 2, 1 and 0 points by finishing order
         for(lap = 0; lap < 6; ++lap) {
            int i  =0;
            // car1 to car6 are the current places set by sortCars, and lapTimes2 is indexed by
            // slot.
            if (car1.slot == lap) {
                i=lap;
              lapTimes2[i] += 8;
             }

            if (car2.slot == lap) {
                i=lap;
                lapTimes2[i] += 5;
            }

            if (car3.slot == lap) {
                i=lap;
              lapTimes2[i] += 3;
            }

            if (car4.slot == lap) {
                i=lap;
              lapTimes2[i] += 2;
            }

            if (car5.slot == lap) {
                i=lap;
              ++lapTimes2[i];
            }

            if (car6.slot == lap) {
                i=lap;
              int[] car6LapCount = lapTimes2;
              car6LapCount[i] = car6LapCount[i];
            }
         }

         cars[0].rank = lapTimes2[0];
         cars[1].rank = lapTimes2[1];
         cars[2].rank = lapTimes2[2];
         cars[3].rank = lapTimes2[3];
         cars[4].rank = lapTimes2[4];
         cars[5].rank = lapTimes2[5];
         // The place counts are copied before this race's top three are counted further down, so
         // they show totals from earlier races.
         cars[0].firstPlaces = firstPlaceCounts[0];
         cars[1].firstPlaces = firstPlaceCounts[1];
         cars[2].firstPlaces = firstPlaceCounts[2];
         cars[3].firstPlaces = firstPlaceCounts[3];
         cars[4].firstPlaces = firstPlaceCounts[4];
         cars[5].firstPlaces = firstPlaceCounts[5];
         cars[0].secondPlaces = rankBuffer[0];
         cars[1].secondPlaces = rankBuffer[1];
         cars[2].secondPlaces = rankBuffer[2];
         cars[3].secondPlaces = rankBuffer[3];
         cars[4].secondPlaces = rankBuffer[4];
         cars[5].secondPlaces = rankBuffer[5];
         cars[0].thirdPlaces = lapBuffer[0];
         cars[1].thirdPlaces = lapBuffer[1];
         cars[2].thirdPlaces = lapBuffer[2];
         cars[3].thirdPlaces = lapBuffer[3];
         cars[4].thirdPlaces = lapBuffer[4];
         cars[5].thirdPlaces = lapBuffer[5];
         // Uses Car's natural ordering. carList must hold at least six cars, or get(5) throws.
         Collections.sort(carList);
         this.rankedFirst = (net.po.pequenosvelozesttr.model.Car)carList.get(0);
         this.rankedSecond = (net.po.pequenosvelozesttr.model.Car)carList.get(1);
         this.rankedThird = (net.po.pequenosvelozesttr.model.Car)carList.get(2);
         this.rankedFourth = (net.po.pequenosvelozesttr.model.Car)carList.get(3);
         this.rankedFifth = (net.po.pequenosvelozesttr.model.Car)carList.get(4);
         carList.get(5);
         this.bandA1.setText("1- " + ((net.po.pequenosvelozesttr.model.Car)carList.get(0)).driverName);
         // First, second and third place counters are indexed by slot of the sorted winners.
         ++firstPlaceCounts[((net.po.pequenosvelozesttr.model.Car)carList.get(0)).slot];
         this.bandA2.setText("2- " + ((net.po.pequenosvelozesttr.model.Car)carList.get(1)).driverName);
         ++rankBuffer[((net.po.pequenosvelozesttr.model.Car)carList.get(1)).slot];
         this.bandA3.setText("3- " + ((net.po.pequenosvelozesttr.model.Car)carList.get(2)).driverName);
         ++lapBuffer[((net.po.pequenosvelozesttr.model.Car)carList.get(2)).slot];
         this.bandA4.setText("4- " + ((net.po.pequenosvelozesttr.model.Car)carList.get(3)).driverName);
         this.bandA5.setText("5- " + ((net.po.pequenosvelozesttr.model.Car)carList.get(4)).driverName);
         this.bandA6.setText("6- " + ((net.po.pequenosvelozesttr.model.Car)carList.get(5)).driverName);
         this.bandC1.value = ((net.po.pequenosvelozesttr.model.Car)carList.get(0)).rank;
         this.bandC2.value = ((net.po.pequenosvelozesttr.model.Car)carList.get(1)).rank;
         this.bandC3.value = ((net.po.pequenosvelozesttr.model.Car)carList.get(2)).rank;
         this.bandC4.value = ((net.po.pequenosvelozesttr.model.Car)carList.get(3)).rank;
         this.bandC5.value = ((net.po.pequenosvelozesttr.model.Car)carList.get(4)).rank;
         this.bandC6.value = ((net.po.pequenosvelozesttr.model.Car)carList.get(5)).rank;
      }

   }

   private void updateCamera() {
      net.po.pequenosvelozesttr.model.Car car = this.cars[this.cameraIndex];


      int remainder = 0;

      // Cycle through the cars, showing each for 600 ticks
      if (this.hasLabels) {
         // With hasLabels the shown car changes every 600 ticks. For example, elapsedTime2 = 1900
         // gives window 3 and remainder 100, so cars[2] is shown. With six cars the order is
         // cars[0], cars[4], cars[3], cars[2], cars[1]. 5 - timeWindow stays in range only while
         // cars.length is at most 6.
         int timeWindow = (int)((double)this.elapsedTime2 / 600.0D);
         remainder = (int)(this.elapsedTime2 % 600L);
         timeWindow %= this.cars.length;
         if (timeWindow > 0) {
            car = this.cars[5 - timeWindow];
         } else {
            car = this.cars[timeWindow];
         }
      }

      // Opening chase view for the first 150 ticks unless crashSfxEnabled. Zoom rises from 0.5 to
      // 1.0 at tick 150 (0.5 + 150 / 300).
      if (!this.crashSfxEnabled && this.elapsedTime2 < 150L) {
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
         // A car with motionState at or below zero gets no lead offset, so the camera settles on
         // the car itself.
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
            this.smoothX += (targetX - this.smoothX) / 30.0F;
            this.smoothY += (targetY - this.smoothY) / 30.0F;
            this.brakeInput += (targetZ - this.brakeInput) / 30.0F;
         }

         // The smoothed offset is added to the position that follow() left, and Y is lowered by 1.
         this.cameraRig.setPosition(this.cameraRig.posX + this.smoothX, this.cameraRig.posY + this.smoothY - 1.0F, this.cameraRig.posZ + this.brakeInput);
      } else if (this.hasLabels && remainder < 500) {
         this.cameraRig.setPosition(car.posX + car.bodyOffset.x + car.shiftX, car.posY + car.bodyOffset.y, car.posZ + car.bodyOffset.z + car.shiftZ);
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
         // Starts at Float.MAX_VALUE, so the first mesh always wins unless a nearer one follows.
         // Distance is measured in X and Z only; height is ignored.
         float bestDistSq = 3.4028235E38F;
         for(; index < this.dynamicMeshes.length; ++index) {
             net.po.enceladus.render2.Candidate mesh = this.dynamicMeshes[index];
             net.po.enceladus.scene.MaterialNode loader = mesh.getNode();
            float xDiff = dx - loader.worldX;
            float zDiff = dz - loader.worldZ;
            distSq = xDiff * xDiff + zDiff * zDiff;
            if (distSq < bestDistSq) {
               nearestIndex = index;
               bestDistSq = distSq;
            }
         }

         car.nearestCameraDistSq = bestDistSq;
         net.po.enceladus.render2.Candidate nearestMesh = this.dynamicMeshes[nearestIndex];
         net.po.enceladus.scene.MaterialNode loader = nearestMesh.getNode();
         this.cameraRig.setPosition(loader.worldX, loader.worldY, loader.worldZ);
         this.cameraRig.setTracking(true);
         this.cameraRig.lookAt(car);
         if (nearestMesh.type == 1) {
            this.cameraRig.setDistance(4.0F);
         } else {
            this.cameraRig.follow(car);
            // Pulls the camera back as the car gets farther from this track camera. For example,
            // distSq 100 gives -1.0 + 100 * -0.006 = -1.6.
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

      // Keeps every camera mode at or above the track's ground level.
      if (this.cameraRig.posY < lapRecord.groundLevel) {
         this.cameraRig.posY = lapRecord.groundLevel;
      }

      this.lastFrame = this.endCountdown;
      float deltaX = this.cameraRig.posX - car.posX;
      float deltaY = this.cameraRig.posY - car.posY;
      float deltaZ = this.cameraRig.posZ - car.posZ;
      car.cameraDistance = (float)Math.sqrt((double)(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ));
      // When hasLabels picks another car, this reads the value stored on cars[cameraIndex] by an
      // earlier call, not the distance just computed.
      car.viewCameraDistance = this.cars[this.cameraIndex].cameraDistance;
   }

   // Swaps neighbouring places that are out of order
   private void sortCars() {

      if (!this.car1.finished && this.car1.progress < this.car2.progress) {
         net.po.pequenosvelozesttr.model.Car swap = this.car1;
         this.car1 = this.car2;
         this.car2 = swap;
         this.hasFocus = true;
      }

      if (this.car1.finished && this.car2.finished && this.car1.finishOrder > this.car2.finishOrder) {
         net.po.pequenosvelozesttr.model.Car swap = this.car1;
         this.car1 = this.car2;
         this.car2 = swap;
         this.hasFocus = true;
      }

      if (!this.car2.finished && this.car2.progress < this.car3.progress) {
         net.po.pequenosvelozesttr.model.Car swap = this.car2;
         this.car2 = this.car3;
         this.car3 = swap;
         this.hasFocus = true;
      }

      if (this.car2.finished && this.car3.finished && this.car2.finishOrder > this.car3.finishOrder) {
         net.po.pequenosvelozesttr.model.Car swap = this.car2;
         this.car2 = this.car3;
         this.car3 = swap;
         this.hasFocus = true;
      }

      if (!this.car3.finished && this.car3.progress < this.car4.progress) {
         net.po.pequenosvelozesttr.model.Car swap = this.car3;
         this.car3 = this.car4;
         this.car4 = swap;
         this.hasFocus = true;
      }

      if (this.car3.finished && this.car4.finished && this.car3.finishOrder > this.car4.finishOrder) {
         net.po.pequenosvelozesttr.model.Car swap = this.car3;
         this.car3 = this.car4;
         this.car4 = swap;
         this.hasFocus = true;
      }

      if (!this.car4.finished && this.car4.progress < this.car5.progress) {
         net.po.pequenosvelozesttr.model.Car swap = this.car4;
         this.car4 = this.car5;
         this.car5 = swap;
         this.hasFocus = true;
      }

      if (this.car4.finished && this.car5.finished && this.car4.finishOrder > this.car5.finishOrder) {
         net.po.pequenosvelozesttr.model.Car swap = this.car4;
         this.car4 = this.car5;
         this.car5 = swap;
         this.hasFocus = true;
      }

      if (!this.car5.finished && this.car5.progress < this.car6.progress) {
         net.po.pequenosvelozesttr.model.Car swap = this.car5;
         this.car5 = this.car6;
         this.car6 = swap;
         this.hasFocus = true;
      }

      if (this.car5.finished && this.car6.finished && this.car5.finishOrder > this.car6.finishOrder) {
         net.po.pequenosvelozesttr.model.Car swap = this.car5;
         this.car5 = this.car6;
         this.car6 = swap;
         this.hasFocus = true;
      }

   }
}
