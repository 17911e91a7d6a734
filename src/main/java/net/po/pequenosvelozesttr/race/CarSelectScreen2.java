/*
 * Runs a car-selection screen that shows one 3D car at a time on a turning platform. A carousel
 * steps through a list of car specs, a colour grid picks a paint skin, and the player either
 * starts a race or, in career mode, buys the car. onCreate builds the three stages and the 2D
 * widgets, and onResume picks the car list and loads every car model. onPause resets the overlays
 * and then reruns the layout in onDispose and the panel refresh in onExited, so onCreate must run
 * before onResume, and onResume before the others, which read carousel, camera, platform and
 * carModels[0]. onShow turns the models, counts the loading delay and rebuilds the shadow quad
 * under the visible car. The chosen spec, skin and opponents leave through static fields of
 * RaceScreen and the career record, and onDestroy removes what onResume added.
 */
package net.po.pequenosvelozesttr.race;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Iterator;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.core.SceneListener;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.Screen;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.exceptions.EnceladusRuntimeException;
import net.po.enceladus.texture.TrigTables;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Camera;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.MaterialNode;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.NodeGroup;
import net.po.enceladus.scene.QuadNode;
import net.po.enceladus.scene.SceneNode;
import net.po.enceladus.scene.TextNode;
import net.po.enceladus.render2.SpriteData;
import net.po.enceladus.c.choice.OptionSelector;
import net.po.enceladus.c.choice.Quad;
import net.po.enceladus.c.choice.Stage;
import net.po.enceladus.c.choice.TextLabel;
import net.po.enceladus.c.choice.Widget;
import net.po.enceladus.c.choice.WidgetListener;
import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.MainGame;
import net.po.pequenosvelozesttr.R;
import net.po.pequenosvelozesttr.model.Car;
import net.po.pequenosvelozesttr.model.RaceData;
import net.po.pequenosvelozesttr.cars.CarSpec;

/**
 * WidgetListener delivers button and carousel events to onEntered and onExited; SceneListener's
 * onSceneResult receives a car index with a texture, the same per-car index onTouch passes to
 * ResourceCache.queueDeferredLoad.
 */
public final class CarSelectScreen2 extends Screen implements WidgetListener, SceneListener {
   /**
    * Each of these four arrays holds six (u, v) pairs, two triangles covering one horizontal band
    * of the button texture; assetSheet, buttonTexCoordsA and buttonTexCoordsB all span v from 0.75
    * to 1, the top quarter, and fill the first three slots of setBuffers in onResume.
    */
   private static      float[]                assetSheet       = new float[] {
                                                                       0, 1, 1, 1, 1, 0.75f, 0, 1, 1, 0.75f, 0, 0.75f
                                                               };
   private static      float[]                buttonTexCoordsB = {
                                                                       0, 1, 1, 1, 1, 0.75f, 0, 1, 1, 0.75f, 0, 0.75f
                                                               };
   /**
    * Spans v from 0.5 to 0.75, the band just below the other three, and fills the fourth slot of
    * setBuffers.
    */
   private static      float[]                buttonTexCoordsD = {
                                                                       0, 0.75f, 1, 0.75f, 1, 0.5f, 0, 0.75f, 1, 0.5f, 0, 0.5f
                                                               };

   private static      float[]                buttonTexCoordsA = {
                                                                       0, 1, 1, 1, 1, 0.75f, 0, 1, 1, 0.75f, 0, 0.75f
                                                               };
   /**
    * When non-null the screen runs in career mode: the car list comes from the career difficulty,
    * prices and balance are shown, accept becomes Buy, and a purchase updates this record.
    */
   public static                   RaceData   career;
   /**
    * Picks the preset list outside career mode in onResume: 0 to 3 select presetG, F, E and D, and
    * any other value selects presetC.
    */
   public static                   int        carClass         = 0;
   /**
    * Scene name navigateBack goes to; a null value is replaced by menu there.
    */
   public static                   String     pendingScreen;

   static {
      new DecimalFormat("00");
   }

   /**
    * Created in onResume, reshaped every onShow under the visible car, and set to null in
    * onDestroy.
    */
   private                         QuadNode   shadow;

   /**
    * Plain nodes drawn as textured rectangles; onResume gives them their textures and onDispose
    * their size and position.
    */
   private                         Node       backdrop         = new Node(null, 0, 0);
   private                         SceneNode  carPanelRight    = new SceneNode();
   private                         Node       colorPanel       = new Node(null, 0, 0);
   private                         Node       statsPanel       = new Node(null, 0, 0);
   /**
    * Stat bars for speed, brake, handling and boost in that order; onExited sets each width to one
    * tenth of 0.21 of the screen width per stat point.
    */
   private                         Node       boostBar1        = new Node(null, 0, 0);
   private                         Node       boostBar2        = new Node(null, 0, 0);
   private                         Node       boostBar3        = new Node(null, 0, 0);
   private                         Node       boostBar4        = new Node(null, 0, 0);

   /**
    * Length of carInfos, set in onResume; every per-car loop runs up to it, so carModels is built
    * with this same length.
    */
   private                         int        carCount;
   private                         Car[]      carModels;
   private                         CarSpec[]  carInfos;
   /**
    * Scratch holders for one car's wheel, body and other groups while onResume wires that car;
    * after the loop they refer to the last car only.
    */
   private                         NodeGroup  rightBackWheel;
   private                         NodeGroup  leftBackWheel;
   private                         NodeGroup  rightFrontWheel;
   private                         NodeGroup  leftFrontWheel;
   private                         NodeGroup  bodyNode;
   private                         NodeGroup  othersNode;
   private                         Camera     camera;
   private                         SceneNode  platform;
   /**
    * Sub-object of the platform that onShow turns at the same rate as the cars.
    */
   private                         MaterialNode   internalNode;
   private                         Stage      backLayer;

   private                         Stage      uiLayer;
   /**
    * 3D stage holding the light, the cars, the platform and the shadow; created in onCreate with
    * Stage.mode.
    */
   private                         Stage      scene            = null;
   /**
    * Created in onResume with one entry per car; its selectedIndex is the car onExited shows and
    * the car accept buys or races with.
    */
   private                         OptionSelector carousel;
   private                         TextNode   topText          = new TextNode("", 0, 0, (byte) 0);
   private                         TextNode   priceText        = new TextNode("", 0, 0, (byte) 0);
   private                         TextNode   moneyText        = new TextNode("", 0, 0, (byte) 0);
   private                         TextNode   thirdStatText    = new TextNode("", 0, 0, (byte) 0);
   private                         TextNode   firstStatText    = new TextNode("", 0, 0, (byte) 0);
   private                         TextNode   secondStatText   = new TextNode("", 0, 0, (byte) 0);
   private                         SceneNode  carPanelLeft     = new SceneNode();

   private                         TextLabel  backButton       = new TextLabel("Back", 200, 30);
   private                         TextLabel  acceptButton     = new TextLabel("Accept", 200, 30);
   private                         TextLabel  yesButton        = new TextLabel(GameConfig.getStringResource(R.string.gen_yes), 200, 30);
   private                         TextLabel  cancelButton     = new TextLabel(GameConfig.getStringResource(R.string.gen_cancel), 200, 30);
   private                         SceneNode  dialogPanel      = new SceneNode();
   /**
    * Shown by the accept button in career mode when a car is already owned.
    */
   private                         TextNode   loseWarningText  = new TextNode("You will lose your old car \nand all its upgrades.\nDo you want to continue?", 0, 0, (byte) 0);
   /**
    * Shown by navigateBack in career mode when no car is owned yet; its yes button buys the car
    * under the carousel.
    */
   private                         TextNode   buyWarningText   = new TextNode("Buy the current car and go\nto the career main menu?", 0, 0, (byte) 0);

   private                         GameSettings gameData;
   /**
    * Filled by TrigTables.rotateXYZ in onShow with a rotated wheel centre, x, y and z at indices 0
    * to 2; A takes the rear-left, B the front-right, C the front-left and D the rear-right wheel.
    */
   private                         float[]    cornersA         = new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
   private                         float[]    cornersB         = new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
   private                         float[]    cornersC         = new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
   private                         float[]    cornersD         = new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
   private                         TextNode   headingText      = new TextNode("Car Selection", 0, 0, (byte) 0);
   /**
    * Full-screen quad shown behind the dialogs and behind the loading text; onPause resets its
    * colour to black.
    */
   private                         Quad   carInfoBar          = new Quad();
   /**
    * While shown, onShow counts loadingTicks and then switches to the racing scene.
    */
   private                         TextNode   loadingText      = new TextNode("Loading...\nPlease wait", 0, 0, (byte) 0);

   private                         TextureSprite   rightArrowImage  = null;

   private                         TextureSprite   leftArrowImage   = null;

   /**
    * Placeholder strings that onExited replaces with the class grade and the three note lines of
    * the selected spec.
    */
   private                         TextNode   classText        = new TextNode("1", 0, 0, (byte) 0);
   private                         TextNode   modelText        = new TextNode("2", 0, 0, (byte) 0);
   private                         TextNode   extraText        = new TextNode("3", 0, 0, (byte) 0);
   private                         TextNode   descText         = new TextNode("4", 0, 0, (byte) 0);

   private                         SceneNode  framePanel       = new SceneNode();
   /**
    * Calls of onShow since the loading text appeared; onPause sets it back to zero.
    */
   private                         int        loadingTicks     = 0;

   /**
    * Its emissive array is used as a light position, from which onResume derives
    * SceneNode.lightDirection for the shadow.
    */
   private                         SceneNode  light            = new SceneNode();

   public CarSelectScreen2(final SceneManager game) {
      super(game);
      // The SceneManager must be a MainGame, because its settings supply the label, the detail
      // level and the career car lists.
      this.gameData = ((MainGame)game).getSettings();
   }
   
   /**
    * Leaves for pendingScreen, with menu as the default. The one exception is career mode heading
    * to career with no car owned (selectedCar below 0): then the buy dialog opens instead, and its
    * yes button reaches the purchase branch of onEntered.
    */
   private void navigateBack() {
      if(CarSelectScreen2.pendingScreen == null) {
         CarSelectScreen2.pendingScreen = "menu";
      }
      if((CarSelectScreen2.career != null) && "career".equals(CarSelectScreen2.pendingScreen)) {
         if(CarSelectScreen2.career.selectedCar < 0) {
            this.dialogPanel.batched = true;
            this.buyWarningText.batched = true;
            this.loseWarningText.batched = false;
            this.carInfoBar.batched = true;
            this.yesButton.batched = true;
            this.cancelButton.batched = true;
         } else {
            this.game.setNextScene(CarSelectScreen2.pendingScreen);
         }
      } else {
         this.game.setNextScene(CarSelectScreen2.pendingScreen);
      }
   }

   /**
    * Returns the screen to its first state: it hides the dialogs and the loading overlay, selects
    * car 0 and skin 0, and sets the Buy or Accept controls for career or free mode. It then redoes
    * the layout and the stat panel for car 0.
    */
   @Override
   public final void onPause() {
      this.loadingTicks = 0;
      this.loadingText.batched = false;
      this.carInfoBar.batched = false;
      this.carInfoBar.color = Color2.BLACK;
      this.dialogPanel.batched = false;
      this.loseWarningText.batched = false;
      this.buyWarningText.batched = false;
      this.yesButton.batched = false;
      this.cancelButton.batched = false;
      this.carousel.setSelectedIndex(0);
      // onResume shows every car in skin 0, so a skin left from an earlier race must not be raced.
      RaceScreen.countdownTimer = 0;
      if(CarSelectScreen2.career != null) {
         // career.cupTimes[0] serves as the credit balance, shown here and reduced by each
         // purchase in onEntered.
         this.moneyText.setText(CarSelectScreen2.career.cupTimes[0] + " Cr");
         this.acceptButton.setText("Buy");
         this.carPanelLeft.batched = true;
         this.priceText.batched = true;
         TextLabel backNode = this.backButton;
         // Back is offered only once a car is owned; until then the only way on is buying one.
         boolean enabled = CarSelectScreen2.career.selectedCar >= 0;
         backNode.batched = enabled;
      } else {
         this.acceptButton.setText("Accept");
         this.carPanelLeft.batched = false;
         this.priceText.batched = false;
         this.backButton.batched = true;
      }
      // onExited with the carousel also hides every car model but the selected one, so only car 0
      // stays visible after this.
      this.onDispose();
      this.onExited(this.carousel);
   }

   /**
    * Applies a loaded skin to one car. It sets the body tint for the skin index in
    * RaceScreen.countdownTimer, and only when the texture name differs from the current one does
    * it swap the texture in and remove the old one from ResourceCache by name. A result with the
    * same name leaves the texture in use untouched.
    */
   @Override
   public final void onSceneResult(final int index, final TextureSprite textureSprite) {
      final SpriteData bodySprite = this.carModels[index].findNodeByName("body").material;
      this.carModels[index].findObjectByName("body").tint = this.carInfos[index].tints[RaceScreen.countdownTimer];
      final TextureSprite oldTexture = bodySprite.primaryTexture;
      if((oldTexture.textureName == null) || !oldTexture.textureName.equals(textureSprite.textureName)) {
         bodySprite.primaryTexture = textureSprite;
         ResourceCache.removeTexture(oldTexture.textureName);
      }
   }

   /**
    * Only the back key is handled. Unlike the back button in onEntered, it calls navigateBack even
    * in career mode with no car owned, where navigateBack opens the buy dialog if pendingScreen is
    * career and leaves otherwise.
    */
   @Override
   public final void onKey(final KeyEvent keyEvent) {
      switch(keyEvent.getKeyCode()) {
         case KeyEvent.KEYCODE_BACK: {
            navigateBack();
            break;
         }
      }
   }

   /**
    * Acts only on ACTION_UP inside colorPanel, and does nothing while ResourceCache still has
    * deferred loads, so a new skin cannot be queued before the previous one has arrived.
    */
   @Override
   public final void onTouch(final MotionEvent motionEvent) {
      final int touchEvent = motionEvent.getAction();
      final float touchX = motionEvent.getX();
      final float touchY = motionEvent.getY();
      if(!ResourceCache.hasPendingLoads()) {
         switch(touchEvent) {
            case MotionEvent.ACTION_UP: {
               // Bounds are strict, so a tap exactly on an edge is ignored.
               if((touchX > this.colorPanel.posX) && (touchY > this.colorPanel.posY) && (touchX < (this.colorPanel.posX + this.colorPanel.width)) && (touchY < (this.colorPanel.posY + this.colorPanel.height))) {
                  final float relativeX = touchX - this.colorPanel.posX;
                  final float relativeY = touchY - this.colorPanel.posY;

                  // the colour panel is a grid of two columns and three rows
                  final float columnWidth = this.colorPanel.width / 2;
                  final float rowHeight = this.colorPanel.height / 3;
                  // Example: a panel 300 by 210 split into cells of 150 by 70; a tap at (200, 100)
                  // inside it gives col 1 and row 1, which selects skin 3.
                  final int col = (int)(relativeX / columnWidth);
                  final int row = (int)(relativeY / rowHeight);

                  // Cells map to skins as left column 0, 1, 4 and right column 2, 3, 5 from top to
                  // bottom. Each cell queues that skin for every car, not just the visible one,
                  // and stores the skin index in RaceScreen.countdownTimer for the body tint and
                  // for the race.
                  if((col == 0) && (row == 0)) {
                     for(int i = 0; i < this.carCount; i++) {
                        ResourceCache.queueDeferredLoad(this, i, this.carInfos[i].skinImages[0]);
                     }
                     RaceScreen.countdownTimer = 0;
                  }
                  if((col == 1) && (row == 0)) {
                     for(int i = 0; i < this.carCount; i++) {
                        ResourceCache.queueDeferredLoad(this, i, this.carInfos[i].skinImages[2]);
                     }
                     RaceScreen.countdownTimer = 2;
                  }
                  if((col == 0) && (row == 1)) {
                     for(int i = 0; i < this.carCount; i++) {
                        ResourceCache.queueDeferredLoad(this, i, this.carInfos[i].skinImages[1]);
                     }
                     RaceScreen.countdownTimer = 1;
                  }
                  if((col == 1) && (row == 1)) {
                     for(int i = 0; i < this.carCount; i++) {
                        ResourceCache.queueDeferredLoad(this, i, this.carInfos[i].skinImages[3]);
                     }
                     RaceScreen.countdownTimer = 3;
                  }
                  if((col == 0) && (row == 2)) {
                     for(int i = 0; i < this.carCount; i++) {
                        ResourceCache.queueDeferredLoad(this, i, this.carInfos[i].skinImages[4]);
                     }
                     RaceScreen.countdownTimer = 4;
                  }
                  if((col == 1) && (row == 2)) {
                     for(int i = 0; i < this.carCount; i++) {
                        ResourceCache.queueDeferredLoad(this, i, this.carInfos[i].skinImages[5]);
                     }
                     RaceScreen.countdownTimer = 5;
                  }
               }
               break;
            }
         }
      }
      // Runs whether or not the tap was used, so loads queued just above trigger markDirty at
      // once.
      if(ResourceCache.hasPendingLoads()) {
         markDirty();
      }
   }

   /**
    * Dispatches the four buttons: back leaves, cancel closes the dialog, accept opens the lose-car
    * warning or starts the purchase, and yes always starts the purchase.
    */
   @Override
   public final void onEntered(final Widget widget) {
      // In career mode back does nothing until a car is owned.
      if((widget == this.backButton) && ((CarSelectScreen2.career == null) || ((CarSelectScreen2.career != null) && (CarSelectScreen2.career.selectedCar >= 0)))) {
         navigateBack();
      }
      // Cancel hides the whole dialog group, whichever of the two warnings was shown.
      if(widget == this.cancelButton) {
         this.dialogPanel.batched = false;
         this.loseWarningText.batched = false;
         this.buyWarningText.batched = false;
         this.carInfoBar.batched = false;
         this.yesButton.batched = false;
         this.cancelButton.batched = false;
      }
      // In career mode with a car already owned, accept does not buy at once but opens the warning
      // that the old car and its upgrades are lost; only that dialog's yes button then reaches the
      // branch below.
      if((CarSelectScreen2.career != null) && (CarSelectScreen2.career.selectedCar >= 0) && (widget == this.acceptButton)) {
         this.dialogPanel.batched = true;
         this.loseWarningText.batched = true;
         this.buyWarningText.batched = false;
         this.carInfoBar.batched = true;
         this.yesButton.batched = true;
         this.cancelButton.batched = true;
      }
      else if((widget == this.acceptButton) || (widget == this.yesButton)) {
         final int xx = this.carousel.selectedIndex;
         RaceScreen.profile = this.carInfos[xx];

         // points gets the last matching index in presetB, matched by reference. If the profile is
         // not in presetB, points keeps its previous value.
         for(int i = 0; i < GameSettings.presetB.length; i++) {
            if(RaceScreen.profile == GameSettings.presetB[i]) {
               RaceScreen.points = i;
            }
         }
         // Five opponents are drawn independently from the shown list, so repeats and the player's
         // own spec can appear.
         final CarSpec[] momoList = this.carInfos;
         final int momos = momoList.length;
         if((momoList == null) || (momoList.length <= 0)) {
            RaceScreen.carPool[0] = this.carInfos[xx];
            RaceScreen.carPool[1] = this.carInfos[xx];
            RaceScreen.carPool[2] = this.carInfos[xx];
            RaceScreen.carPool[3] = this.carInfos[xx];
            RaceScreen.carPool[4] = this.carInfos[xx];
         }
         else {
            // Casting the random number to float can round a value just under 1 up to 1.0f, which
            // would give k == momos; the clamp turns that into the last index, for example 5 into
            // 4.
            int k = (int)((float)Math.random() * momos);
            if(k >= momos) {
               k = momos - 1;
            }
            RaceScreen.carPool[0] = momoList[k];
            k = (int)((float)Math.random() * momos);
            if(k >= momos) {
               k = momos - 1;
            }
            RaceScreen.carPool[1] = momoList[k];
            k = (int)((float)Math.random() * momos);
            if(k >= momos) {
               k = momos - 1;
            }
            RaceScreen.carPool[2] = momoList[k];
            k = (int)((float)Math.random() * momos);
            if(k >= momos) {
               k = momos - 1;
            }
            RaceScreen.carPool[3] = momoList[k];
            k = (int)((float)Math.random() * momos);
            if(k >= momos) {
               k = momos - 1;
            }
            RaceScreen.carPool[4] = momoList[k];
         }

         // The career purchase stores the spec, takes the price from the balance and returns to
         // the career scene; the race-start steps at the end are skipped.
         if(CarSelectScreen2.career != null) {
            for(int i = 0; i < GameSettings.presetB.length; i++) {
               // selectedCar is the first presetB index with an equal name, while points above
               // took the last index with the same reference; the two match when names are unique
               // and the spec objects come from presetB.
               if(GameSettings.presetB[i].name.equals(RaceScreen.profile.name)) {
                  CarSelectScreen2.career.selectedCar = i;
                  break;
               }
            }
            // Example: a balance of 5000 and a price of 3000 leave 2000; the skin index is then
            // kept as selectedTrack before resetFirstRace.
            CarSelectScreen2.career.cupTimes[0] = CarSelectScreen2.career.cupTimes[0] - RaceScreen.profile.price;
            CarSelectScreen2.career.selectedTrack = RaceScreen.countdownTimer;
            CarSelectScreen2.career.resetFirstRace();
            this.game.setNextScene("career");
            return;
         } else if(RaceScreen.isReplay) {
            this.game.setNextScene("ghostMenu");
            return;
         }
         // Shows the loading overlay; onShow switches to racing once loadingTicks has passed 10.
         this.loadingText.batched = true;
         this.carInfoBar.batched = true;
      }
   }

   /**
    * Places and sizes every 2D widget as a fraction of the screen and puts the camera behind
    * carModels[0]. It reads camera, platform, carousel and carModels[0], so it can run only after
    * onCreate and onResume.
    */
   @Override
   public final void onDispose() {
      this.backdrop.setSize(GameConfig.screenWidth, GameConfig.screenHeight);
      this.backdrop.posX = 0;
      this.backdrop.posY = 0;

      this.platform.batched = true;

      this.carPanelRight.setSize(GameConfig.screenWidth * 0.36f, GameConfig.screenHeight * 0.45f);
      this.carPanelRight.posX = GameConfig.screenWidth * 0.7f;
      this.carPanelRight.posY = -GameConfig.screenHeight * 0.225f;

      this.carPanelLeft.setSize(GameConfig.screenWidth * 0.36f, GameConfig.screenHeight * 0.5f);
      this.carPanelLeft.posX = GameConfig.screenWidth * 0.32f;
      this.carPanelLeft.posY = GameConfig.screenHeight * 0.8f;

      this.topText.setFontSize(GameConfig.screenHeight * 0.08f);
      this.topText.posX = GameConfig.screenWidth * 0.85f;
      if(CarSelectScreen2.career != null) {
         this.topText.posY = GameConfig.screenHeight * 0.05f;
      }
      else {
         this.topText.posY = GameConfig.screenHeight * 0.1f;
      }
      this.topText.style = 2;

      this.priceText.setFontSize(GameConfig.screenHeight * 0.1f);
      this.priceText.posX = GameConfig.screenWidth * 0.5f;
      this.priceText.posY = GameConfig.screenHeight * 0.92f;
      this.priceText.style = 2;

      this.moneyText.setFontSize(GameConfig.screenHeight * 0.07f);
      this.moneyText.posX = GameConfig.screenWidth * 0.85f;
      this.moneyText.posY = GameConfig.screenHeight * 0.13f;
      this.moneyText.style = 2;

      // The camera copies the first car's position, faces -Z, rises 0.4 and then moves 1.8 units
      // back from there.
      this.camera.copyPosition(this.carModels[0]);
      this.camera.setDirection(0, 0, -1);
      this.camera.moveSideways(0);
      this.camera.moveUp(0.4f);
      this.camera.moveForward(-1.8f);

      this.headingText.setFontSize(GameConfig.screenHeight * 0.12f);
      this.headingText.posX = GameConfig.screenWidth * 0.35f;
      // The heading sits one font height down, and stageTop below adds one more, giving 0.24 of
      // the screen height.
      this.headingText.posY = this.headingText.getFontSize();
      this.headingText.style = 2;

      this.loadingText.setFontSize(GameConfig.screenHeight * 0.12f);
      this.loadingText.posX = GameConfig.screenWidth * 0.5f;
      this.loadingText.posY = GameConfig.screenHeight * 0.5f;
      this.loadingText.style = 2;

      this.carInfoBar.width = GameConfig.screenWidth;
      this.carInfoBar.height = GameConfig.screenHeight;
      this.carInfoBar.widthScale = 0.6f;

      // Example: with a screen height of 480, stageTop is 115.2 and blockHeight is (480 - 115.2) /
      // 8 = 45.6; most widgets below are placed in these eight rows.
      final float stageTop = this.headingText.posY + this.headingText.getFontSize();
      final float blockHeight = (GameConfig.screenHeight - stageTop) / 8.0f;

      this.thirdStatText.setFontSize(GameConfig.screenHeight * 0.07f);
      this.thirdStatText.posX = GameConfig.screenWidth * 0.68f;
      this.thirdStatText.posY = stageTop * 1.05f;

      this.secondStatText.setFontSize(GameConfig.screenHeight * 0.07f);
      this.secondStatText.posX = GameConfig.screenWidth * 0.68f;
      this.secondStatText.posY = stageTop * 1.05f + (GameConfig.screenHeight * 0.075f);

      this.firstStatText.setFontSize(GameConfig.screenHeight * 0.07f);
      this.firstStatText.posX = GameConfig.screenWidth * 0.68f;
      this.firstStatText.posY = stageTop * 1.05f + (GameConfig.screenHeight * 0.15f);

      // The colour grid ends at 0.95 of the width; in the 480 example it starts at 229.2 and is
      // 159.6 tall, so each of its three rows in onTouch is 53.2 high.
      this.colorPanel.posX = GameConfig.screenWidth - (GameConfig.screenWidth * 0.35f);
      this.colorPanel.posY = (blockHeight * 2.5f) + stageTop;
      this.colorPanel.setSize(GameConfig.screenWidth * 0.3f, blockHeight * 3.5f);

      this.statsPanel.posX = GameConfig.screenWidth * 0.05f;
      this.statsPanel.posY = (blockHeight * 2.0f) + stageTop;
      this.statsPanel.setSize(GameConfig.screenWidth * 0.25f, blockHeight * 4.0f);

      // k is the stats panel height; the bars sit 8, 34, 60 and 86 percent of the way down it and
      // are each 5 percent of it tall.
      float k = blockHeight * 4.0f;
      this.boostBar1.posX = GameConfig.screenWidth * 0.07f;
      this.boostBar1.posY = ((blockHeight * 2.0f) + stageTop) + (0.08f * k);
      // 0.21 of the screen width is the full bar length, which onExited scales per stat.
      this.boostBar1.setSize(GameConfig.screenWidth * 0.21f, k * 0.05f);

      this.boostBar2.posX = GameConfig.screenWidth * 0.07f;
      this.boostBar2.posY = ((blockHeight * 2.0f) + stageTop) + (0.34f * k);
      this.boostBar2.setSize(GameConfig.screenWidth * 0.21f, k * 0.05f);

      this.boostBar3.posX = GameConfig.screenWidth * 0.07f;
      this.boostBar3.posY = ((blockHeight * 2.0f) + stageTop) + (0.6f * k);
      this.boostBar3.setSize(GameConfig.screenWidth * 0.21f, k * 0.05f);

      this.boostBar4.posX = GameConfig.screenWidth * 0.07f;
      this.boostBar4.posY = ((blockHeight * 2.0f) + stageTop) + (0.86f * k);
      this.boostBar4.setSize(GameConfig.screenWidth * 0.21f, k * 0.05f);

      this.framePanel.posX = 0.0f;
      this.framePanel.posY = stageTop - (GameConfig.screenHeight * 0.05f);
      this.framePanel.width = GameConfig.screenWidth;
      this.framePanel.height = (GameConfig.screenHeight - stageTop) + (GameConfig.screenHeight * 0.05f);

      this.dialogPanel.posX = GameConfig.screenWidth * 0.03f;
      this.dialogPanel.posY = GameConfig.screenHeight * 0.4f;
      this.dialogPanel.width = GameConfig.screenWidth * 0.94f;
      this.dialogPanel.height = GameConfig.screenHeight * 0.45f;


      this.loseWarningText.posX = GameConfig.screenWidth * 0.5f;
      this.loseWarningText.posY = GameConfig.screenHeight * 0.54f;
      this.loseWarningText.setFontSize(blockHeight * 0.85f);
      this.loseWarningText.style = 2;

      this.buyWarningText.posX = GameConfig.screenWidth * 0.5f;
      this.buyWarningText.posY = GameConfig.screenHeight * 0.54f;
      this.buyWarningText.setFontSize(blockHeight * 0.85f);
      this.buyWarningText.style = 2;

      // The carousel fills the first row under the heading across 65 percent of the width.
      this.carousel.posX = 0;
      this.carousel.posY = stageTop;
      this.carousel.height = blockHeight * 0.9f;
      this.carousel.width = GameConfig.screenWidth * 0.65f;
      this.carousel.batched = true;

      this.classText.posX = GameConfig.screenWidth * 0.4f;
      this.classText.posY = (blockHeight * 2.0f) + stageTop;
      this.classText.setFontSize(blockHeight * 0.65f);

      this.modelText.posX = GameConfig.screenWidth * 0.4f;
      this.modelText.posY = (blockHeight * 3.0f) + stageTop;
      this.modelText.setFontSize(blockHeight * 0.65f);

      this.extraText.posX = GameConfig.screenWidth * 0.4f;
      // k equals four blocks, so this text lands on row four between the model and description
      // rows.
      this.extraText.posY = k + stageTop;
      this.extraText.setFontSize(blockHeight * 0.65f);

      this.descText.posX = GameConfig.screenWidth * 0.4f;
      this.descText.posY = stageTop + (blockHeight * 5.0f);
      this.descText.setFontSize(blockHeight * 0.65f);

      this.backButton.posX = GameConfig.screenWidth * 0.02f;
      // Back and accept share the bottom strip, 0.15 of the height from the bottom edge.
      this.backButton.posY = GameConfig.screenHeight - (GameConfig.screenHeight * 0.15f);
      this.backButton.height = GameConfig.screenHeight * 0.12f;
      this.backButton.width = GameConfig.screenWidth * 0.3f;
      this.backButton.setFontSize(GameConfig.screenHeight * 0.07f);

      this.acceptButton.posX = GameConfig.screenWidth * 0.68f;
      this.acceptButton.posY = GameConfig.screenHeight - (GameConfig.screenHeight * 0.15f);
      this.acceptButton.height = GameConfig.screenHeight * 0.12f;
      this.acceptButton.width = GameConfig.screenWidth * 0.3f;
      this.acceptButton.setFontSize(GameConfig.screenHeight * 0.07f);

      this.yesButton.posX = GameConfig.screenWidth * 0.2f;
      this.yesButton.posY = GameConfig.screenHeight * 0.7f;
      this.yesButton.height = GameConfig.screenHeight * 0.12f;
      this.yesButton.width = GameConfig.screenWidth * 0.25f;
      this.yesButton.setFontSize(GameConfig.screenHeight * 0.07f);

      this.cancelButton.posX = GameConfig.screenWidth * 0.55f;
      this.cancelButton.posY = GameConfig.screenHeight * 0.7f;
      this.cancelButton.height = GameConfig.screenHeight * 0.12f;
      this.cancelButton.width = GameConfig.screenWidth * 0.25f;
      this.cancelButton.setFontSize(GameConfig.screenHeight * 0.07f);

      // Style 2 matches the centred text nodes above; the buttons' inner text needs it set
      // separately.
      this.backButton.getTextObject().style = 2;
      this.acceptButton.getTextObject().style = 2;
      this.cancelButton.getTextObject().style = 2;
      this.yesButton.getTextObject().style = 2;
   }


   /**
    * Only the carousel is handled: this shows the selected car, hides the others, sets whether
    * accept is offered, and fills the stat bars and texts for that spec.
    */
   @Override
   public final void onExited(final Widget widget) {
      if(widget == this.carousel) {
         final int xx = this.carousel.selectedIndex;
         for(int i = 0; i < this.carInfos.length; i++) {
            if(this.carModels[i] != null) {
               this.carModels[i].batched = i == xx;
            }
         }

         // Maxima start at 0 and minima at Float.MAX_VALUE, so the first spec in presetB sets
         // both.
         float maxBoost = 0;
         float maxHandling = 0;
         float maxBrake = 0;
         float maxSpeed = 0;

         float minBoost = Float.MAX_VALUE;
         float minHandling = Float.MAX_VALUE;
         float minBrake = Float.MAX_VALUE;
         float minSpeed = Float.MAX_VALUE;

         // The range is taken over all of GameSettings.presetB, not over carInfos, so bar lengths stay
         // comparable whichever list is shown.
         for(int i = 0; i < GameSettings.presetB.length; i++) {
            // Minima come from index 0 of each stat curve and maxima from index 7, so the scale
            // runs from the lowest value at index 0 to the highest at index 7 across all specs.
            if(minSpeed > GameSettings.presetB[i].speedAt((byte)0)) {
               minSpeed = GameSettings.presetB[i].speedAt((byte)0);
            }
            if(minBrake > GameSettings.presetB[i].brakeAt((byte)0)) {
               minBrake = GameSettings.presetB[i].brakeAt((byte)0);
            }
            if(minHandling > GameSettings.presetB[i].handlingAt((byte)0)) {
               minHandling = GameSettings.presetB[i].handlingAt((byte)0);
            }
            // Boost uses one base value, padded by 0.05 each way. Example: if every boostBase is
            // 1.0 the range is 0.95 to 1.05, the difference 0.1, and each car gets int(0.5 * 9) +
            // 1 = 5.
            if(minBoost > (GameSettings.presetB[i].boostBase - 0.05f)) {
               minBoost = GameSettings.presetB[i].boostBase - 0.05f;
            }

            if(maxSpeed < GameSettings.presetB[i].speedAt((byte)7)) {
               maxSpeed = GameSettings.presetB[i].speedAt((byte)7);
            }
            if(maxBrake < GameSettings.presetB[i].brakeAt((byte)7)) {
               maxBrake = GameSettings.presetB[i].brakeAt((byte)7);
            }
            if(maxHandling < GameSettings.presetB[i].handlingAt((byte)7)) {
               maxHandling = GameSettings.presetB[i].handlingAt((byte)7);
            }
            if(maxBoost < (GameSettings.presetB[i].boostBase + 0.05f)) {
               maxBoost = GameSettings.presetB[i].boostBase + 0.05f;
            }
         }

         final float maxSpeedDiff = maxSpeed - minSpeed;
         final float maxBrakeDiff = maxBrake - minBrake;
         final float maxHandlingDiff = maxHandling - minHandling;
         final float maxBoostDiff = maxBoost - minBoost;

         final CarSpec dd = this.carInfos[xx];
         if(CarSelectScreen2.career != null) {
            // In career mode accept is offered only when the price is within the balance.
            this.acceptButton.batched = dd.price <= CarSelectScreen2.career.cupTimes[0];
         }
         else {
            this.acceptButton.batched = true;
         }
         final String frameTilt = dd.notesOne;
         final String frameRoll = dd.notesTwo;
         final String harmonicScale = dd.notesThree;
         final String stats2 = dd.classGrade;
         // Each stat becomes 1 to 10. Example: minSpeed 10, maxSpeed 30, a car at 20 gives int(0.5
         // * 9) + 1 = 5, so its bar is half of the full 0.21 width; the lowest car gets 1.
         final int speedVal = (int)(((dd.speedAt((byte)0) - minSpeed) / maxSpeedDiff) * 9) + 1;
         final int brakeVal = (int)(((dd.brakeAt((byte)0) - minBrake) / maxBrakeDiff) * 9) + 1;
         final int handlingVal = (int)(((dd.handlingAt((byte)0) - minHandling) / maxHandlingDiff) * 9) + 1;
         final int boostVal = (int)(((dd.boostBase - minBoost) / maxBoostDiff) * 9) + 1;

         this.priceText.setText(dd.price + " Cr");
         // armorLevel, shieldLevel and startLevel index the name tables, so each must fall within
         // its table's length.
         this.firstStatText.setText(CarSpec.weaponNames[dd.armorLevel]);
         this.thirdStatText.setText(CarSpec.boosterNames[dd.startLevel]);
         this.secondStatText.setText(CarSpec.mineNames[dd.shieldLevel]);


         this.boostBar1.width = (((float)speedVal / 10.0f)) * (GameConfig.screenWidth * 0.21f);
         this.boostBar2.width = (((float)brakeVal / 10.0f)) * (GameConfig.screenWidth * 0.21f);
         this.boostBar3.width = (((float)handlingVal / 10.0f)) * (GameConfig.screenWidth * 0.21f);
         this.boostBar4.width = (((float)boostVal / 10.0f)) * (GameConfig.screenWidth * 0.21f);

         this.classText.setText("Class:" + stats2);
         this.modelText.setText(frameTilt);
         this.extraText.setText(frameRoll);
         this.descText.setText(harmonicScale);
      }
   }

   /**
    * Called once per frame: it turns the cars and the platform interior, handles the delayed
    * switch to racing, and rebuilds the shadow under the shown car.
    */
   @Override
   public final void onShow() {
      if(this.carModels[0] != null) {
         for(int i = 0; i < this.carCount; i++) {
            // The rotation angle is kept in alpha; adding 0.5 per call makes one full 360 turn
            // take 720 calls before it wraps to 0.
            this.carModels[i].alpha = this.carModels[i].alpha + (360 / 720.0f);
            if(this.carModels[i].alpha >= 360) {
               this.carModels[i].alpha = 0;
            }
         }
      }
      if(this.internalNode != null) {
         this.internalNode.alpha = this.internalNode.alpha + (360 / 720.0f);
      }
      // The racing scene starts on the call after loadingTicks passes 10, so the loading text
      // stays up for eleven counted calls first.
      if(this.loadingText.batched && (this.loadingTicks > 10)) {
         this.game.setNextScene("racing");
      }
      else if(this.loadingText.batched) {
         this.loadingTicks++;
      }
      // Shadow and graphics updater
      for(int i = 0; i < this.carCount; i++) {
         // Only the shown car gets a shadow; onResume and onExited leave at most one car with
         // batched set.
         if(this.carModels[i].batched) {
            this.shadow.batched = true;
            // The shadow copies the car's three angles, so its corners are rotated the same way as
            // the wheels below.
            this.shadow.translateZ = this.carModels[i].yawDamp;
            this.shadow.alpha = this.carModels[i].alpha;
            this.shadow.depth = this.carModels[i].pitchDamp;
            float y0 = 0.0f;
            final float posY = this.carModels[i].posY;
            final float carY = posY + this.carModels[i].offsetY;
            final float rampY = this.carModels[i].rollDamp;
            // The ground height y0 is the lower of posY and rollDamp; diff is how far the car's
            // offset point sits above it.
            y0 = posY < rampY ? posY : rampY;
            final float xAngle = this.shadow.translateZ;
            final float yAngle = this.carModels[i].alpha;
            final float zAngle = this.shadow.depth;
            final float diff = carY - y0;
            final float rel = this.carModels[i].frontLeftWheel.centerY - y0;
            final float scaleFactor = 1.8f;
            // Each wheel centre is rotated by the car's angles into its corner array; these four
            // points become the shadow's corners.
            TrigTables.rotateXYZ(xAngle, yAngle, zAngle, this.carModels[i].frontLeftWheel.centerX, this.carModels[i].frontLeftWheel.centerY, this.carModels[i].frontLeftWheel.centerZ, this.cornersC);
            TrigTables.rotateXYZ(xAngle, yAngle, zAngle, this.carModels[i].frontRightWheel.centerX, this.carModels[i].frontRightWheel.centerY, this.carModels[i].frontRightWheel.centerZ, this.cornersB);
            TrigTables.rotateXYZ(xAngle, yAngle, zAngle, this.carModels[i].rearRightWheel.centerX, this.carModels[i].rearRightWheel.centerY, this.carModels[i].rearRightWheel.centerZ, this.cornersD);
            TrigTables.rotateXYZ(xAngle, yAngle, zAngle, this.carModels[i].rearLeftWheel.centerX, this.carModels[i].rearLeftWheel.centerY, this.carModels[i].rearLeftWheel.centerZ, this.cornersA);
            float dvm = Math.abs(xAngle) + Math.abs(zAngle);
            if(dvm > 20.0f) {
               dvm = 20.0f;
            }
            // The lift above the ground grows with tilt. Example: angles 5 and -10 give dvm 15 and
            // hmm 0.005 + 0.06 = 0.065; any tilt past 20 stays at 0.085.
            float hmm = 0.005f + (dvm * 0.004f);
            // Corners are scaled by 1.8 and shifted against the light by the car's height. With
            // the light direction near (-0.55, 0.83, -0.09) and diff 0.1, x moves by +0.055 and z
            // by -0.009.
            float x0 = this.carModels[i].posX + (this.cornersA[0] * scaleFactor) - (SceneNode.lightDirection[0] * diff);
            // Subtracting rel makes each corner's height relative to the front-left wheel centre
            // above the ground.
            float y0edit = this.cornersA[1] - rel + hmm;
            float z0 = this.carModels[i].posZ + (this.cornersA[2] * scaleFactor) + (SceneNode.lightDirection[2] * diff);
            float x3 = this.carModels[i].posX + (this.cornersD[0] * scaleFactor) - (SceneNode.lightDirection[0] * diff);
            float y3 = this.cornersD[1] - rel + hmm;
            float z3 = this.carModels[i].posZ + (this.cornersD[2] * scaleFactor) + (SceneNode.lightDirection[2] * diff);
            
            float x1 = this.carModels[i].posX + (this.cornersB[0] * scaleFactor) - (SceneNode.lightDirection[0] * diff);
            float y1 = this.cornersB[1] - rel + hmm;
            float z1 = this.carModels[i].posZ + (this.cornersB[2] * scaleFactor) + (SceneNode.lightDirection[2] * diff);
            
            float x2 = this.carModels[i].posX + (this.cornersC[0] * scaleFactor) - (SceneNode.lightDirection[0] * diff);
            float y2 = (this.cornersC[1] - rel) + hmm;
            float z2 = this.carModels[i].posZ + (this.cornersC[2] * scaleFactor) + (SceneNode.lightDirection[2] * diff);

            // keep the average corner height of the shadow below the car
            final float final2 = (y0edit + y3 + y1 + y2) * 0.25f;
            // Example: a corner average of 0.3 with carY 0.2 gives final3 0.1, so all four corners
            // drop by 0.1 and keep their shape.
            final float final3 = final2 - carY;
            if(final3 > 0) {
               y0edit = y0edit - final3;
               y3 = y3 - final3;
               y1 = y1 - final3;
               y2 = y2 - final3;
            }

            // Two triangles, A-D-C and A-C-B, share the A-C diagonal and cover the four corners.
            this.shadow.vertices[0] = x0;
            this.shadow.vertices[1] = y0edit;
            this.shadow.vertices[2] = z0;
            this.shadow.vertices[3] = x3;
            this.shadow.vertices[4] = y3;
            this.shadow.vertices[5] = z3;
            this.shadow.vertices[6] = x2;
            this.shadow.vertices[7] = y2;
            this.shadow.vertices[8] = z2;

            this.shadow.vertices[9] = x0;
            this.shadow.vertices[10] = y0edit;
            this.shadow.vertices[11] = z0;
            this.shadow.vertices[12] = x2;
            this.shadow.vertices[13] = y2;
            this.shadow.vertices[14] = z2;
            this.shadow.vertices[15] = x1;
            this.shadow.vertices[16] = y1;
            this.shadow.vertices[17] = z1;
         }
      }
   }


   /**
    * Builds the background, 3D and UI stages, loads the fixed 2D textures and button art, sets up
    * the camera and the light, and registers the stages.
    */
   @Override
   protected final void onCreate() {
      this.backLayer = new Stage(0);
      this.uiLayer = new Stage(0);
      this.scene = new Stage(Stage.mode);

      TextureSprite buttonTexture;
      // A missing texture is rethrown as EnceladusRuntimeException, so the screen cannot be
      // created without these images.
      try {
         this.rightArrowImage  = ResourceCache.getTexture("right.png");
         this.leftArrowImage  = ResourceCache.getTexture("left.png");

         this.backdrop.bounds = ResourceCache.getTexture("back.jpg");
         this.framePanel.bounds = ResourceCache.getTexture("frame.jpg");
         this.dialogPanel.bounds = ResourceCache.getTexture("frame.jpg");

         buttonTexture  = ResourceCache.getTexture("bts.png");
      } catch (final IOException ex) {
         ex.printStackTrace();
         throw new EnceladusRuntimeException(ex);
      }

      // The background stage holds the full-screen backdrop and the frame; the carousel joins it
      // in onResume.
      this.backLayer.addWidget(this.backdrop);
      this.backLayer.addWidget(this.framePanel);

      this.uiLayer.addWidget(this.carPanelRight);
      this.uiLayer.addWidget(this.carPanelLeft);
      this.uiLayer.addWidget(this.headingText);
      this.uiLayer.addWidget(this.topText);
      this.uiLayer.addWidget(this.priceText);
      this.uiLayer.addWidget(this.thirdStatText);
      this.uiLayer.addWidget(this.firstStatText);
      this.uiLayer.addWidget(this.secondStatText);
      this.uiLayer.addWidget(this.moneyText);
      this.uiLayer.addWidget(this.backButton);
      this.uiLayer.addWidget(this.acceptButton);
      this.uiLayer.addWidget(this.colorPanel);
      this.uiLayer.addWidget(this.statsPanel);
      this.uiLayer.addWidget(this.boostBar1);
      this.uiLayer.addWidget(this.boostBar2);
      this.uiLayer.addWidget(this.boostBar3);
      this.uiLayer.addWidget(this.boostBar4);
      // carInfoBar is added before the dialog panel, warning texts, dialog buttons and loading
      // text, which are listed last.
      this.uiLayer.addWidget(this.carInfoBar);
      this.uiLayer.addWidget(this.dialogPanel);
      this.uiLayer.addWidget(this.loseWarningText);
      this.uiLayer.addWidget(this.buyWarningText);
      this.uiLayer.addWidget(this.cancelButton);
      this.uiLayer.addWidget(this.yesButton);
      this.uiLayer.addWidget(this.loadingText);

      // The four buttons share bts.png; their bands of it are set in onResume by setBuffers.
      this.backButton.click(buttonTexture);
      this.acceptButton.click(buttonTexture);
      this.cancelButton.click(buttonTexture);
      this.yesButton.click(buttonTexture);

      this.backButton.addListener(this);
      this.acceptButton.addListener(this);
      this.yesButton.addListener(this);
      this.cancelButton.addListener(this);

      // The 3D stage uses a wide-angle, lit, perspective camera.
      this.camera = this.scene.getCamera();
      this.camera.setWideAngle();
      this.scene.enableLighting();
      this.scene.disableOrtho();

      // Only the first three values are read later, in onResume, to form the light direction.
      this.light.emissive = new float[] {
              -3.0f, 4.5f, -0.5f, 0.0f
      };
      this.light.diffuse = new float[] { 1.0f, 1.0f, 0.95f, 1.0f };
      this.light.ambient = new float[] { 1.0f, 1.0f, 0.95f, 1.0f };

      this.scene.addWidget(this.light);

      // The stages are registered under indices 0, 1 and 2 as background, 3D scene and UI.
      this.addListener(0, this.backLayer);
      this.addListener(1, this.scene);
      this.addListener(2, this.uiLayer);
      this.update();
      this.markDirty(); 
   }


   /**
    * Chooses the car list, loads the panel textures, the platform and every car model with its
    * shader and wheel groups, then builds the carousel and selects car 0. Each widget added to the
    * scene and to the background stage here is removed again in onDestroy.
    */
   @Override
   public final void onResume() {
      if(CarSelectScreen2.career != null) {
         // The career list depends on the career difficulty, which indexes gameData.controllers.
         this.carInfos = this.gameData.controllers[CarSelectScreen2.career.difficulty].cars;
      }
      else if(CarSelectScreen2.carClass == 0) {
         this.carInfos = GameSettings.presetG;
      }
      else if(CarSelectScreen2.carClass == 1) {
         this.carInfos = GameSettings.presetF;
      }
      else if(CarSelectScreen2.carClass == 2) {
         this.carInfos = GameSettings.presetE;
      }
      else if(CarSelectScreen2.carClass == 3) {
         this.carInfos = GameSettings.presetD;
      }
      else {
         this.carInfos = GameSettings.presetC;
      }

      this.carCount = this.carInfos.length;

      this.topText.setText(this.gameData.label);

      try {
         this.backdrop.bounds = ResourceCache.getTexture("back.jpg");
         this.framePanel.bounds =  ResourceCache.getTexture("frame.jpg");
         this.dialogPanel.bounds =  ResourceCache.getTexture("frame.jpg");
         this.carPanelRight.bounds =  ResourceCache.getTexture("cpanel.png");
         this.carPanelLeft.bounds =  ResourceCache.getTexture("cpanel.png");
         this.colorPanel.bounds =  ResourceCache.getTexture("colors.png");
         this.statsPanel.bounds = ResourceCache.getTexture("stats.png");
         this.scene.renderTarget = ResourceCache.getTexture("sky01.jpg");
         this.boostBar1.bounds = ResourceCache.getTexture("boost.jpg");
         this.boostBar2.bounds = ResourceCache.getTexture("boost.jpg");
         this.boostBar3.bounds = ResourceCache.getTexture("boost.jpg");
         this.boostBar4.bounds = ResourceCache.getTexture("boost.jpg");

         // The platform model is loaded at a scale of 0.24, and the car models at 0.2.
         final float terrainScale = 0.24f;
         this.platform = ResourceCache.loadObject(this.platform, "platform.jet", null, terrainScale);

         // The platform model must contain an object named internal, which onShow then turns.
         this.internalNode = this.platform.findObjectByName("internal");
         this.internalNode.selected = true;
         this.internalNode.enabled3 = true;

         this.shadow = new QuadNode();
         this.shadow.paint = ResourceCache.getTexture("shadow.png");

         this.carModels = new Car[this.carCount];
         for(int i = 0; i < this.carCount; i++) {
            this.carModels[i] = new Car((byte) 0);
            this.carModels[i] = (Car) ResourceCache.loadObject(this.carModels[i], this.carInfos[i].jetFile, null, 0.2f);

            final SpriteData bodySprite = this.carModels[i].findNodeByName("body").material;
            // Every car starts with the tint of skin 0, which onSceneResult later replaces per
            // skin.
            this.carModels[i].findObjectByName("body").tint = this.carInfos[i].tints[0];
            // Detail above 2 uses alphaShader and detail 1 or 2 uses normalMapShader, both only
            // when a normal-map shader exists; otherwise the body has no shader.
            if((ShaderManager.normalMapShader != null) && (this.gameData.detailLevel > 2)) {
               bodySprite.setShader(ShaderManager.alphaShader);
               bodySprite.uvValues = new float[] { 0.75f, 1.08f };
            }
            else if((ShaderManager.normalMapShader != null) && (this.gameData.detailLevel > 0)) {
               bodySprite.setShader(ShaderManager.normalMapShader);
               bodySprite.uvValues = new float[] { 0.75f, 1.08f };
            }
            else {
               bodySprite.setShader((ShaderProgram)null);
            }
            this.carModels[i].stopAnimation();

            // The wheel groups are found by name prefix and handed to the car below; their
            // computed bounds supply the wheel centres onShow uses for the shadow.
            this.rightFrontWheel = this.carModels[i].collectByPrefix("RFWheel");
            this.rightFrontWheel.selectAll();
            this.rightFrontWheel.computeBounds();
            this.rightFrontWheel.stopAllAnimations();
            this.rightFrontWheel.highlightAll();

            this.leftFrontWheel = this.carModels[i].collectByPrefix("LFWheel");
            this.leftFrontWheel.selectAll();
            this.leftFrontWheel.computeBounds();
            this.leftFrontWheel.stopAllAnimations();
            this.leftFrontWheel.highlightAll();

            this.leftBackWheel = this.carModels[i].collectByPrefix("LBWheel");
            this.leftBackWheel.selectAll();
            this.leftBackWheel.computeBounds();
            this.rightBackWheel = this.carModels[i].collectByPrefix("RBWheel");
            this.rightBackWheel.selectAll();
            this.rightBackWheel.computeBounds();

            this.bodyNode = this.carModels[i].collectByPrefix("body");
            this.bodyNode.selectAll();
            this.bodyNode.startAllAnimations();
            this.bodyNode.highlightAll();

            this.othersNode = this.carModels[i].collectByPrefix("others");

            if(this.othersNode != null) {
               this.othersNode.selectAll();
               this.othersNode.startAllAnimations();
               this.othersNode.highlightAll();
            }

            // The body and others groups go to the car's steering hooks, and others may be null
            // when the model has none.
            this.carModels[i].setSteeringWheel(this.bodyNode);
            this.carModels[i].setSteeringColumn(this.othersNode);

            this.carModels[i].setFrontLeftWheel(this.rightFrontWheel);
            this.carModels[i].setFrontRightWheel(this.leftFrontWheel);
            this.carModels[i].setRearLeftWheel(this.leftBackWheel);
            this.carModels[i].setRearRightWheel(this.rightBackWheel);

            // Pivots come from the car's bounds. Example: x from -1 to 1 and z from -2 to 2 give
            // bodyTilt 1.4, bodyRoll 0, bodyYaw -1 (a quarter along z) and tiltYaw 1 (three
            // quarters along z).
            final float tweenX = this.carModels[i].minX;
            final float maxX = this.carModels[i].maxX;
            final float tweenZ = this.carModels[i].minZ;
            final float maxZ = this.carModels[i].maxZ;
            final float tweenY = this.carModels[i].minY;
            final float maxY = this.carModels[i].maxY;
            this.carModels[i].pivotZ = this.carModels[i].pivotZ * 0.7f;
            this.carModels[i].bodyTilt = (maxX - tweenX) * 0.7f;
            this.carModels[i].bodyRoll = tweenX + ((maxX - tweenX) * 0.5f);
            this.carModels[i].bodyPitch = tweenY + ((maxY - tweenY) * 0.5f);
            this.carModels[i].bodyYaw = tweenZ + ((maxZ - tweenZ) * 0.25f);
            this.carModels[i].tiltRoll = tweenX + ((maxX - tweenX) * 0.5f);
            this.carModels[i].tiltPitch = tweenY + ((maxY - tweenY) * 0.5f);
            this.carModels[i].tiltYaw = tweenZ + ((maxZ - tweenZ) * 0.75f);

            // Every car starts hidden; onExited shows only the selected one.
            this.carModels[i].batched = false;
            this.scene.addWidget(this.carModels[i]);
         }
      } catch (final Exception ex) {
         ex.printStackTrace();
      }
      this.shadow.stopAnimation();

      // The carousel gets one label per car, with the index as its default text.
      this.carousel = new OptionSelector(this.carCount);
      this.carousel.addListener(this);
      this.carousel.setLeftLabel(this.leftArrowImage);
      this.carousel.setRightLabel(this.rightArrowImage);
      this.carousel.itemWidth = GameConfig.screenWidth * 0.1f;
      for(int i = 0; i < this.carCount; i++) {
         this.carousel.setLabelWithDefault(i, this.carInfos[i].name, "" + i);
      }
      if(CarSelectScreen2.career != null) {
         // Car 0 is preselected, so accept is offered only if its price fits the balance.
         this.acceptButton.batched = this.carInfos[0].price <= CarSelectScreen2.career.cupTimes[0];
      }
      else {
         this.acceptButton.batched = true;
      }
      this.carousel.setSelectedIndex(0);
      // onExited syncs the visible car, the stat bars and the texts with the new selection.
      this.onExited(this.carousel);
      this.carousel.spacing = GameConfig.screenWidth * 0.06f;
      this.scene.addWidget(this.platform);
      this.backLayer.addWidget(this.carousel);
      this.scene.addWidget(this.shadow);

      // Three slots get the top band of bts.png and the fourth slot gets the band below it.
      this.backButton.setBuffers(buttonTexCoordsA, assetSheet, buttonTexCoordsB, buttonTexCoordsD);
      this.acceptButton.setBuffers(buttonTexCoordsA, assetSheet, buttonTexCoordsB, buttonTexCoordsD);
      this.cancelButton.setBuffers(buttonTexCoordsA, assetSheet, buttonTexCoordsB, buttonTexCoordsD);
      this.yesButton.setBuffers(buttonTexCoordsA, assetSheet, buttonTexCoordsB, buttonTexCoordsD);

      // The light's emissive array is normalised into SceneNode.lightDirection, a shared static
      // the shadow in onShow reads. (-3, 4.5, -0.5) has length sqrt(29.5), about 5.43, giving
      // roughly (-0.55, 0.83, -0.09).
      final float lightX = this.light.emissive[0];
      final float lightY = this.light.emissive[1];
      final float lightZ = this.light.emissive[2];
      final float lightVector = (float)Math.sqrt((lightX * lightX) + (lightY * lightY) + (lightZ * lightZ));
      SceneNode.lightDirection = new float[] {
              lightX / lightVector, lightY / lightVector, lightZ / lightVector
      };
      this.markDirty();
   }

   /**
    * Releases what onResume loaded: models, platform and car textures, panel textures, the shadow
    * and the button resources, then removes the scene widgets and clears carModels.
    */
   @Override
   public final void onDestroy() {
      if(GameConfig.useGL20) {
         for(int i = 0; i < this.carCount; i++) {
            ResourceCache.unloadObject(this.carModels[i]);
         }
         ResourceCache.unloadObject(this.platform);
      }
      // The platform's tags are read as texture names and each is removed from the cache.
      Iterator<String> iter = ((HashSet<String>) this.platform.tags).iterator();
      while(iter.hasNext()) {
         ResourceCache.removeTexture(iter.next());
      }
      ResourceCache.unloadTexture(this.scene.renderTarget);
      ResourceCache.unloadTexture((TextureSprite) this.statsPanel.bounds);
      ResourceCache.unloadTexture((TextureSprite) this.colorPanel.bounds);

      for(int i = 0; i < this.carCount; i++) {
         iter = ((HashSet<String>) this.carModels[i].tags).iterator();
         while(iter.hasNext()) {
            ResourceCache.removeTexture(iter.next());
         }
      }

      // On a replay, back.jpg, cpanel.png and frame.jpg stay in the cache.
      if(!RaceScreen.isReplay) {
         ResourceCache.removeTexture("back.jpg");
         ResourceCache.removeTexture("cpanel.png");
         ResourceCache.removeTexture("frame.jpg");
      }
      for(int i = 0; i < this.carCount; i++) {
         this.scene.removeWidget(this.carModels[i]);
         final SpriteData bodySprite = this.carModels[i].findNodeByName("body").material;
         if(bodySprite != null) {
            ResourceCache.unloadTexture(bodySprite.primaryTexture);
         }
         // Entries are cleared here, so onShow and onDispose need a fresh onResume before they can
         // run again.
         this.carModels[i] = null;
      }
      this.scene.removeWidget(this.shadow);
      ResourceCache.removeTexture(this.shadow.paint.textureName);
      ResourceCache.removeTexture("stats.png");
      ResourceCache.removeTexture("colors.png");
      // The shadow is dropped after its texture is removed; onResume creates a new one.
      this.shadow = null;
      this.scene.removeWidget(this.platform);
      this.backLayer.removeWidget(this.carousel);
      this.backButton.release();
      this.acceptButton.release();
      this.yesButton.release();
      this.cancelButton.release();
   }
}
