/*
 * Runs an upgrade shop screen for the selected car. It lists seven upgrade stats split across two
 * tabs, showing a price and a seven-icon level bar for each, and it sells one level at a time
 * after a confirmation prompt. onCreate loads textures, places the widgets on a back stage and a
 * front stage, and registers this screen as listener of every button. onPause picks the car's cost
 * table, refreshes the credit text, fills the weapons tab and then lays everything out through
 * onDispose. Taps arrive in onEntered, which opens or closes the prompt, applies a purchase to the
 * shared static profile, or swaps tabs; each node's batched flag is the on/off switch used
 * throughout.
 */
package net.po.pequenosvelozesttr.race;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.Screen;
import net.po.enceladus.exceptions.EnceladusRuntimeException;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.TextNode;
import net.po.enceladus.c.choice.Quad;
import net.po.enceladus.c.choice.Stage;
import net.po.enceladus.c.choice.TextLabel;
import net.po.enceladus.c.choice.Widget;
import net.po.enceladus.c.choice.WidgetListener;
import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.MainGame;
import net.po.pequenosvelozesttr.R;
import net.po.pequenosvelozesttr.model.RaceData;
import net.po.pequenosvelozesttr.cars.CarSpec;

/**
 * Acts both as the screen and as the single WidgetListener for all eleven of its buttons, so every
 * tap funnels into onEntered.
 */
public final class UpgradeScreen extends Screen implements WidgetListener {
  /**
   * Shared progress record. Upgrade levels sit in element 0 of the handling, wear, speed, tyres,
   * braking, aggression and grip arrays, each kept within 0..7. The credit balance shown on screen
   * is cupTimes[0]. This class reads and changes the record but never assigns the reference, so it
   * must already be set when onPause runs.
   */
  public static RaceData profile;
  /**
   * Cost table of the selected car, replaced in onPause from GameSettings.presetB by
   * profile.selectedCar. upgradeCosts[k][level] is the price of raising stat k from level to
   * level+1, so each of the seven rows needs at least seven entries. Because it is static, every
   * read in onEntered and in the show methods uses whichever car onPause chose last.
   */
  private static CarSpec upgradeTable;
  /**
   * Buy button whose prompt is open; the yes branch compares against it to pick the stat to raise.
   * It is only assigned when that stat is below level 7.
   */
  private Widget pressedButton;
  private Stage backLayer;
  private Stage frontLayer;
  /**
   * Texture for a bought level in the icon bars; lifeEmptyTexture marks a level not yet bought.
   */
  private TextureSprite lifeTexture;
  private TextureSprite lifeEmptyTexture;
  private Node background = new Node(null, 0.0F, 0.0F);
  private TextLabel backButton = new TextLabel(GameConfig.getStringResource(R.string.gen_back), 200.0F, 30.0F);
  /**
   * Tab titles. The tab button's text always equals one of these and names the view on show, and
   * onEntered compares against it to decide which view to draw next.
   */
  private String performanceTitle = "Performance Upgrades";
  private String weaponsTitle = "Weapons Upgrades";
  /**
   * Starts with the weapons title, matching showWeapons, which onPause calls before the screen is
   * used.
   */
  private TextLabel tabButton = new TextLabel(this.weaponsTitle, 200.0F, 30.0F);
  private TextNode healthLabel = new TextNode("", 0.0F, 0.0F, (byte) 0);
  private TextNode creditsText = new TextNode("", 0.0F, 0.0F, (byte) 0);
  private TextNode levelLabel = new TextNode("", 0.0F, 0.0F, (byte) 0);
  private Node panelFrame = new Node();
  private TextLabel yesButton = new TextLabel(GameConfig.getStringResource(R.string.gen_yes), 200.0F, 30.0F);
  private TextLabel cancelButton = new TextLabel(GameConfig.getStringResource(R.string.gen_cancel), 200.0F, 30.0F);
  private Node confirmFrame = new Node();
  private String costPrefix = "The upgrade costs ";
  private String costSuffix = " Cr.\nAre you sure?";
  /**
   * Prompt text is built as costPrefix + cost + costSuffix. For example, a cost of 1500 gives "The
   * upgrade costs 1500 Cr." followed by a new line and "Are you sure?". The starting 1000 is
   * replaced when a buy button opens the prompt for a stat below 7.
   */
  private TextNode confirmText = new TextNode(this.costPrefix + 1000 + this.costSuffix, 0.0F, 0.0F, (byte) 0);
  private Quad confirmBox = new Quad();
  private TextNode accelerationLabel = new TextNode("Acceleration", 0.0F, 0.0F, (byte) 0);
  private TextNode shotsLabel = new TextNode("Shots", 0.0F, 0.0F, (byte) 0);
  private TextNode handlingLabel = new TextNode("Handling", 0.0F, 0.0F, (byte) 0);
  private TextNode minesLabel = new TextNode("Mines", 0.0F, 0.0F, (byte) 0);
  private TextNode speedLabel = new TextNode("Speed", 0.0F, 0.0F, (byte) 0);
  private TextNode energyLabel = new TextNode("Energy", 0.0F, 0.0F, (byte) 0);
  private TextNode turbosLabel = new TextNode("Turbos", 0.0F, 0.0F, (byte) 0);
  /**
   * One price label per stat index 0..6. The show methods write either the next level's cost with
   * " Cr" appended or "Maxed out!".
   */
  private TextNode priceLabel0 = new TextNode("10000 Cr", 0.0F, 0.0F, (byte) 0);
  private TextNode priceLabel1 = new TextNode("10000 Cr", 0.0F, 0.0F, (byte) 0);
  private TextNode priceLabel2 = new TextNode("10000 Cr", 0.0F, 0.0F, (byte) 0);
  private TextNode priceLabel3 = new TextNode("10000 Cr", 0.0F, 0.0F, (byte) 0);
  private TextNode priceLabel4 = new TextNode("10000 Cr", 0.0F, 0.0F, (byte) 0);
  private TextNode priceLabel5 = new TextNode("10000 Cr", 0.0F, 0.0F, (byte) 0);
  private TextNode priceLabel6 = new TextNode("10000 Cr", 0.0F, 0.0F, (byte) 0);
  /**
   * One buy button per stat index; buyButtonN, priceLabelN and upgradeCosts[N] always refer to the
   * same stat.
   */
  private TextLabel buyButton0 = new TextLabel("+", 200.0F, 30.0F);
  private TextLabel buyButton1 = new TextLabel("+", 200.0F, 30.0F);
  private TextLabel buyButton2 = new TextLabel("+", 200.0F, 30.0F);
  private TextLabel buyButton3 = new TextLabel("+", 200.0F, 30.0F);
  private TextLabel buyButton4 = new TextLabel("+", 200.0F, 30.0F);
  private TextLabel buyButton5 = new TextLabel("+", 200.0F, 30.0F);
  private TextLabel buyButton6 = new TextLabel("+", 200.0F, 30.0F);
  /**
   * Row panels: the four weapons rows hold stats 0, 2, 4 and 6 in that order, and the three
   * performance rows hold stats 1, 3 and 5.
   */
  private Node weaponsRowOne = new Node();
  private Node performanceRowOne = new Node();
  private Node weaponsRowTwo = new Node();
  private Node performanceRowTwo = new Node();
  private Node weaponsRowThree = new Node();
  private Node performanceRowThree = new Node();
  private Node weaponsRowFour = new Node();
  private Node rowFrame = new Node();
  // seven level indicators for each of the four upgrade rows
  private Node[] slotIcons = new Node[28];

  /**
   * These four arrays are handed to setBuffers for every text button in onResume; the first three
   * hold identical values.
   */
  private static float[] uvPlainTop = { 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.75F, 0.0F, 1.0F, 1.0F, 0.75F, 0.0F, 0.75F };
  private static float[] uvPlainBottom = { 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.75F, 0.0F, 1.0F, 1.0F, 0.75F, 0.0F, 0.75F };
  private static float[] uvPlainMiddle = { 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.75F, 0.0F, 1.0F, 1.0F, 0.75F, 0.0F, 0.75F };
  private static float[] uvShortHalf = { 0.0F, 0.75F, 1.0F, 0.75F, 1.0F, 0.5F, 0.0F, 0.75F, 1.0F, 0.5F, 0.0F, 0.5F };
  /**
   * Settings taken from the scene manager; only its label field is read here, into healthLabel.
   */
  private GameSettings gameData;

  static {
    float[] uvTopHalf = { 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.5F, 0.0F, 1.0F, 1.0F, 0.5F, 0.0F, 0.5F };
    float[] uvBottomHalf = { 0.0F, 0.5F, 1.0F, 0.5F, 1.0F, 0.0F, 0.0F, 0.5F, 1.0F, 0.0F, 0.0F, 0.0F };
  }

  /**
   * The scene manager must be a MainGame, or the cast throws ClassCastException. Its settings are
   * cached for onResume.
   */
  public UpgradeScreen(SceneManager sceneManager) {
    super(sceneManager);
    this.gameData = ((MainGame)sceneManager).getSettings();
  }

  @Override
  public final void onShow() {
  }

  @Override
  public final void onResume() {
    // Each resume refreshes the header text and reapplies the same four buffers to all eleven
    // buttons.
    this.healthLabel.setText(this.gameData.label);
    this.levelLabel.setText("Lvl " + 0);
    this.backButton.setBuffers(uvPlainTop, uvPlainMiddle, uvPlainBottom, uvShortHalf);
    this.tabButton.setBuffers(uvPlainTop, uvPlainMiddle, uvPlainBottom, uvShortHalf);
    this.cancelButton.setBuffers(uvPlainTop, uvPlainMiddle, uvPlainBottom, uvShortHalf);
    this.yesButton.setBuffers(uvPlainTop, uvPlainMiddle, uvPlainBottom, uvShortHalf);
    this.buyButton0.setBuffers(uvPlainTop, uvPlainMiddle, uvPlainBottom, uvShortHalf);
    this.buyButton1.setBuffers(uvPlainTop, uvPlainMiddle, uvPlainBottom, uvShortHalf);
    this.buyButton2.setBuffers(uvPlainTop, uvPlainMiddle, uvPlainBottom, uvShortHalf);
    this.buyButton3.setBuffers(uvPlainTop, uvPlainMiddle, uvPlainBottom, uvShortHalf);
    this.buyButton4.setBuffers(uvPlainTop, uvPlainMiddle, uvPlainBottom, uvShortHalf);
    this.buyButton5.setBuffers(uvPlainTop, uvPlainMiddle, uvPlainBottom, uvShortHalf);
    this.buyButton6.setBuffers(uvPlainTop, uvPlainMiddle, uvPlainBottom, uvShortHalf);
    // Reloads the three frame textures. A failure stops the remaining assignments but is
    // swallowed, so a resume never aborts on a missing file; compare onCreate, where a failure is
    // fatal.
    try {
      this.background.bounds = ResourceCache.getTexture("back.jpg");
      this.panelFrame.bounds = ResourceCache.getTexture("cpanel.png");
      this.confirmFrame.bounds = ResourceCache.getTexture("frame.jpg");
    } catch (Exception ex) {
    }
    markDirty();
  }

  @Override
  public final void onKey(KeyEvent event) {
    // The hardware back key leads to the same career scene as the on-screen back button.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
      goBack();
  }

  @Override
  public final void onTouch(MotionEvent event) {
  }

  @Override
  public final void onEntered(Widget widget) {
    // These checks are independent ifs rather than else-ifs, but a widget matches at most one
    // group, so only one branch does work per tap.
    if (widget == this.backButton)
      goBack();
    if (widget == this.cancelButton) {
      // Cancel only hides the five prompt nodes. pressedButton, the levels and the credits stay as
      // they were.
      this.confirmFrame.batched = false;
      this.confirmText.batched = false;
      this.confirmBox.batched = false;
      this.yesButton.batched = false;
      this.cancelButton.batched = false;
    }
    if (widget == this.yesButton) {
      // Yes first hides the prompt and then applies the purchase for pressedButton.
      this.confirmFrame.batched = false;
      this.confirmText.batched = false;
      this.confirmBox.batched = false;
      this.yesButton.batched = false;
      this.cancelButton.batched = false;
      // cost stays 0 when pressedButton's stat is already at 7, so nothing is deducted and no
      // level changes. Otherwise the price is read at the current level before the increment. For
      // example, at level 2 the charge is upgradeCosts[k][2] and the level becomes 3.
      long cost = 0L;
      if ((this.pressedButton == this.buyButton0) && (profile.handling[0] < 7)) {
        cost = upgradeTable.upgradeCosts[0][profile.handling[0]];
        profile.handling[0] += 1;
      }
      if ((this.pressedButton == this.buyButton1) && (profile.wear[0] < 7)) {
        cost = upgradeTable.upgradeCosts[1][profile.wear[0]];
        profile.wear[0] += 1;
      }
      if ((this.pressedButton == this.buyButton2) && (profile.speed[0] < 7)) {
        cost = upgradeTable.upgradeCosts[2][profile.speed[0]];
        profile.speed[0] += 1;
      }
      if ((this.pressedButton == this.buyButton3) && (profile.tyres[0] < 7)) {
        cost = upgradeTable.upgradeCosts[3][profile.tyres[0]];
        profile.tyres[0] += 1;
      }
      if ((this.pressedButton == this.buyButton4) && (profile.braking[0] < 7)) {
        cost = upgradeTable.upgradeCosts[4][profile.braking[0]];
        profile.braking[0] += 1;
      }
      if ((this.pressedButton == this.buyButton5) && (profile.aggression[0] < 7)) {
        cost = upgradeTable.upgradeCosts[5][profile.aggression[0]];
        profile.aggression[0] += 1;
      }
      if ((this.pressedButton == this.buyButton6) && (profile.grip[0] < 7)) {
        cost = upgradeTable.upgradeCosts[6][profile.grip[0]];
        profile.grip[0] += 1;
      }
      // Affordability was settled when a show method made the buy button visible, using cost <=
      // cupTimes[0]. For example, 5000 Cr minus a 1200 Cr upgrade leaves 3800, shown as "3800 Cr".
      profile.cupTimes[0] -= cost;
      this.creditsText.setText(new StringBuilder().append(profile.cupTimes[0]).append(" Cr").toString());
      // Redraws the tab now on show, so prices, buy-button visibility and filled icons reflect the
      // new level and balance.
      if (this.weaponsTitle.equals(this.tabButton.getText())) showWeapons(); else
        showPerformance();
    }
    // A buy tap stores the button, writes the current price into the prompt and shows the five
    // prompt nodes. Spending waits for the yes button.
    if ((widget == this.buyButton0) || (widget == this.buyButton1) || (widget == this.buyButton2) || (widget == this.buyButton3) || (widget == this.buyButton4) || (widget == this.buyButton5) || (widget == this.buyButton6)) {
      if ((widget == this.buyButton0) && (profile.handling[0] < 7)) {
        this.pressedButton = this.buyButton0;
        this.confirmText.setText(this.costPrefix + upgradeTable.upgradeCosts[0][profile.handling[0]] + this.costSuffix);
      }
      if ((widget == this.buyButton1) && (profile.wear[0] < 7)) {
        this.pressedButton = this.buyButton1;
        this.confirmText.setText(this.costPrefix + upgradeTable.upgradeCosts[1][profile.wear[0]] + this.costSuffix);
      }
      if ((widget == this.buyButton2) && (profile.speed[0] < 7)) {
        this.pressedButton = this.buyButton2;
        this.confirmText.setText(this.costPrefix + upgradeTable.upgradeCosts[2][profile.speed[0]] + this.costSuffix);
      }
      if ((widget == this.buyButton3) && (profile.tyres[0] < 7)) {
        this.pressedButton = this.buyButton3;
        this.confirmText.setText(this.costPrefix + upgradeTable.upgradeCosts[3][profile.tyres[0]] + this.costSuffix);
      }
      if ((widget == this.buyButton4) && (profile.braking[0] < 7)) {
        this.pressedButton = this.buyButton4;
        this.confirmText.setText(this.costPrefix + upgradeTable.upgradeCosts[4][profile.braking[0]] + this.costSuffix);
      }
      if ((widget == this.buyButton5) && (profile.aggression[0] < 7)) {
        this.pressedButton = this.buyButton5;
        this.confirmText.setText(this.costPrefix + upgradeTable.upgradeCosts[5][profile.aggression[0]] + this.costSuffix);
      }
      if ((widget == this.buyButton6) && (profile.grip[0] < 7)) {
        this.pressedButton = this.buyButton6;
        this.confirmText.setText(this.costPrefix + upgradeTable.upgradeCosts[6][profile.grip[0]] + this.costSuffix);
      }
      this.confirmFrame.batched = true;
      this.confirmText.batched = true;
      this.confirmBox.batched = true;
      this.yesButton.batched = true;
      this.cancelButton.batched = true;
    }
    // The tab text names the view on show, so a tap swaps to the other view; the chosen show
    // method then writes its own title back into the tab.
    if (widget == this.tabButton)
    {
      if (this.weaponsTitle.equals(this.tabButton.getText())) {
        showPerformance();
      }
      else if (this.performanceTitle.equals(this.tabButton.getText())) {
        showWeapons();
      }
    }
  }

  @Override
  public final void onExited(Widget widget) {
  }

  @Override
  protected final void onCreate() {
    // Both stages are later registered by index: backLayer at 0 and frontLayer at 1.
    this.backLayer = new Stage(0);
    this.frontLayer = new Stage(0);
    // Declared outside the try. The catch always throws, so the compiler treats it as assigned
    // where the click calls below use it.
    TextureSprite btsTexture;
    try {
      this.background.bounds = ResourceCache.getTexture("back.jpg");
      // These two are loaded into ResourceCache without keeping the returned sprite.
      ResourceCache.getTexture("right.png");
      ResourceCache.getTexture("left.png");
      this.weaponsRowOne.bounds = ResourceCache.getTexture("upgradePanel.png");
      this.performanceRowOne.bounds = ResourceCache.getTexture("upgradePanel.png");
      this.weaponsRowTwo.bounds = ResourceCache.getTexture("upgradePanel.png");
      this.performanceRowTwo.bounds = ResourceCache.getTexture("upgradePanel.png");
      this.weaponsRowThree.bounds = ResourceCache.getTexture("upgradePanel.png");
      this.performanceRowThree.bounds = ResourceCache.getTexture("upgradePanel.png");
      this.weaponsRowFour.bounds = ResourceCache.getTexture("upgradePanel.png");
      this.rowFrame.bounds = ResourceCache.getTexture("upgradePanel.png");
      this.lifeEmptyTexture = ResourceCache.getTexture("life_e.png");
      this.lifeTexture = ResourceCache.getTexture("life.png");
      btsTexture = ResourceCache.getTexture("bts.png");
      // All 28 icons start with the empty texture; the show methods switch bought levels to
      // lifeTexture.
      for (int i = 0; i < this.slotIcons.length; i++) {
        this.slotIcons[i] = new Node();
        this.slotIcons[i].bounds = this.lifeEmptyTexture;
      }
    } catch (IOException ex) {
      ex.printStackTrace();
      throw new EnceladusRuntimeException(ex);
    }
    // The back stage takes the backdrop, the seven row panels, the seven stat names and the seven
    // price labels.
    this.backLayer.addWidget(this.background);
    this.backLayer.addWidget(this.weaponsRowOne);
    this.backLayer.addWidget(this.performanceRowOne);
    this.backLayer.addWidget(this.weaponsRowTwo);
    this.backLayer.addWidget(this.performanceRowTwo);
    this.backLayer.addWidget(this.weaponsRowThree);
    this.backLayer.addWidget(this.performanceRowThree);
    this.backLayer.addWidget(this.weaponsRowFour);
    this.backLayer.addWidget(this.accelerationLabel);
    this.backLayer.addWidget(this.shotsLabel);
    this.backLayer.addWidget(this.handlingLabel);
    this.backLayer.addWidget(this.minesLabel);
    this.backLayer.addWidget(this.speedLabel);
    this.backLayer.addWidget(this.energyLabel);
    this.backLayer.addWidget(this.turbosLabel);
    this.backLayer.addWidget(this.priceLabel0);
    this.backLayer.addWidget(this.priceLabel1);
    this.backLayer.addWidget(this.priceLabel2);
    this.backLayer.addWidget(this.priceLabel3);
    this.backLayer.addWidget(this.priceLabel4);
    this.backLayer.addWidget(this.priceLabel5);
    this.backLayer.addWidget(this.priceLabel6);
    // The front stage takes the header frame and texts, the 28 icons and the buttons, followed
    // last by the five prompt nodes.
    this.frontLayer.addWidget(this.panelFrame);
    this.frontLayer.addWidget(this.healthLabel);
    this.frontLayer.addWidget(this.creditsText);
    for (int i = 0; i < this.slotIcons.length; i++)
      this.frontLayer.addWidget(this.slotIcons[i]);
    this.frontLayer.addWidget(this.backButton);
    this.frontLayer.addWidget(this.buyButton0);
    this.frontLayer.addWidget(this.buyButton1);
    this.frontLayer.addWidget(this.buyButton2);
    this.frontLayer.addWidget(this.buyButton3);
    this.frontLayer.addWidget(this.buyButton4);
    this.frontLayer.addWidget(this.buyButton5);
    this.frontLayer.addWidget(this.buyButton6);
    this.frontLayer.addWidget(this.tabButton);
    this.frontLayer.addWidget(this.confirmBox);
    this.frontLayer.addWidget(this.confirmFrame);
    this.frontLayer.addWidget(this.confirmText);
    this.frontLayer.addWidget(this.cancelButton);
    this.frontLayer.addWidget(this.yesButton);
    // Every button receives the same bts.png texture through click.
    this.yesButton.click(btsTexture);
    this.cancelButton.click(btsTexture);
    this.backButton.click(btsTexture);
    this.buyButton0.click(btsTexture);
    this.buyButton1.click(btsTexture);
    this.buyButton2.click(btsTexture);
    this.buyButton3.click(btsTexture);
    this.buyButton4.click(btsTexture);
    this.buyButton5.click(btsTexture);
    this.buyButton6.click(btsTexture);
    this.tabButton.click(btsTexture);
    // This screen listens to all eleven buttons, and onEntered tells them apart by reference
    // equality.
    this.cancelButton.addListener(this);
    this.yesButton.addListener(this);
    this.backButton.addListener(this);
    this.tabButton.addListener(this);
    this.buyButton0.addListener(this);
    this.buyButton1.addListener(this);
    this.buyButton2.addListener(this);
    this.buyButton3.addListener(this);
    this.buyButton4.addListener(this);
    this.buyButton5.addListener(this);
    this.buyButton6.addListener(this);
    addListener(0, this.backLayer);
    addListener(1, this.frontLayer);
    update();
    markDirty();
  }

  @Override
  public final void onPause() {
    // Hides the prompt, so the screen reopens with no purchase pending; pressedButton keeps its
    // old value.
    this.confirmBox.batched = false;
    this.confirmBox.color = Color2.BLACK;
    this.confirmFrame.batched = false;
    this.confirmText.batched = false;
    this.yesButton.batched = false;
    this.cancelButton.batched = false;
    this.creditsText.setText(new StringBuilder().append(profile.cupTimes[0]).append(" Cr").toString());
    // upgradeTable must be chosen before showWeapons reads its costs, and profile.selectedCar must
    // be a valid index into GameSettings.presetB.
    upgradeTable = (GameSettings.presetB[profile.selectedCar]);
    // The screen always reopens on the weapons tab. onDispose then sizes and positions every node,
    // including the icons just placed by showWeapons.
    showWeapons();
    onDispose();
  }

  /**
   * Switches to the performance tab. For stats 1, 3 and 5 it writes the next price or "Maxed out!"
   * and shows a buy button only when the price fits the balance. It then hides every weapons node,
   * fills icons 0-20 from those three levels and hides icons 21-27.
   */
  private void showPerformance()
  {
    if (profile.wear[0] < 7) {
      long cost = upgradeTable.upgradeCosts[1][profile.wear[0]];
      this.priceLabel1.setText(new StringBuilder().append(cost).append(" Cr").toString());
      // For example, with a balance of 3000, a cost of 2500 shows the button and a cost of 3500
      // hides it.
      this.buyButton1.batched = (cost <= profile.cupTimes[0]);
    } else {
      // Level 7 is the cap, so upgradeCosts is only indexed at levels 0 to 6.
      this.priceLabel1.setText("Maxed out!");
      this.buyButton1.batched = false;
    }
    if (profile.tyres[0] < 7) {
      long cost = upgradeTable.upgradeCosts[3][profile.tyres[0]];
      this.priceLabel3.setText(new StringBuilder().append(cost).append(" Cr").toString());
      this.buyButton3.batched = (cost <= profile.cupTimes[0]);
    } else {
      this.priceLabel3.setText("Maxed out!");
      this.buyButton3.batched = false;
    }
    if (profile.aggression[0] < 7) {
      long cost = upgradeTable.upgradeCosts[5][profile.aggression[0]];
      this.priceLabel5.setText(new StringBuilder().append(cost).append(" Cr").toString());
      this.buyButton5.batched = (cost <= profile.cupTimes[0]);
    } else {
      this.priceLabel5.setText("Maxed out!");
      this.buyButton5.batched = false;
    }
    // The tab text now names this view, which onEntered checks on the next tab or yes tap.
    this.tabButton.setText(this.performanceTitle);
    this.performanceRowOne.batched = true;
    this.performanceRowTwo.batched = true;
    this.performanceRowThree.batched = true;
    this.shotsLabel.batched = true;
    this.minesLabel.batched = true;
    this.energyLabel.batched = true;
    this.priceLabel1.batched = true;
    this.priceLabel3.batched = true;
    this.priceLabel5.batched = true;
    this.weaponsRowOne.batched = false;
    this.weaponsRowTwo.batched = false;
    this.weaponsRowThree.batched = false;
    this.weaponsRowFour.batched = false;
    this.accelerationLabel.batched = false;
    this.handlingLabel.batched = false;
    this.speedLabel.batched = false;
    this.turbosLabel.batched = false;
    this.priceLabel0.batched = false;
    this.priceLabel2.batched = false;
    this.priceLabel4.batched = false;
    this.priceLabel6.batched = false;
    // Weapons buy buttons are hidden here regardless of the affordability showWeapons last set.
    this.buyButton0.batched = false;
    this.buyButton2.batched = false;
    this.buyButton4.batched = false;
    this.buyButton6.batched = false;
    // i counts icons 1..7 within a row. Icon i sits i steps of screenWidth*0.0331 right of its row
    // panel, so an 800 px wide screen gives 26.48 px steps. An icon is filled while i-1 is below
    // the level, so level 3 fills icons 1 to 3 and leaves 4 to 7 empty.
    int i = 1;
    for (int j = 0; j < 7; j++) {
      this.slotIcons[j].posX = (this.performanceRowOne.posX + i * GameConfig.screenWidth * 0.0331F);
      this.slotIcons[j].posY = (this.performanceRowOne.posY + GameConfig.screenHeight * 0.096F);
      this.slotIcons[j].setSize(GameConfig.screenWidth * 0.03F, GameConfig.screenHeight * 0.09F);

      if (i - 1 < profile.wear[0])
        this.slotIcons[j].bounds = this.lifeTexture; else {
        this.slotIcons[j].bounds = this.lifeEmptyTexture;
      }
      i++;
    }

    i = 1;
    for (int j = 7; j < 14; j++) {
      this.slotIcons[j].posX = (this.performanceRowTwo.posX + i * GameConfig.screenWidth * 0.0331F);
      this.slotIcons[j].posY = (this.performanceRowTwo.posY + GameConfig.screenHeight * 0.096F);
      this.slotIcons[j].setSize(GameConfig.screenWidth * 0.03F, GameConfig.screenHeight * 0.09F);

      if (i - 1 < profile.tyres[0])
        this.slotIcons[j].bounds = this.lifeTexture; else {
        this.slotIcons[j].bounds = this.lifeEmptyTexture;
      }
      i++;
    }

    i = 1;
    for (int j = 14; j < 21; j++) {
      this.slotIcons[j].posX = (this.performanceRowThree.posX + i * GameConfig.screenWidth * 0.0331F);
      this.slotIcons[j].posY = (this.performanceRowThree.posY + GameConfig.screenHeight * 0.096F);
      this.slotIcons[j].setSize(GameConfig.screenWidth * 0.03F, GameConfig.screenHeight * 0.09F);

      if (i - 1 < profile.aggression[0])
        this.slotIcons[j].bounds = this.lifeTexture; else {
        this.slotIcons[j].bounds = this.lifeEmptyTexture;
      }
      i++;
    }

    // This tab has only three rows, so the fourth row's seven icons are switched off; showWeapons
    // turns them back on.
    for (int j = 21; j < 28; j++)
      this.slotIcons[j].batched = false;
  }

  /**
   * Switches to the weapons tab with the same steps as showPerformance, applied to stats 0, 2, 4
   * and 6 across four icon rows. The performance prices and buy buttons are hidden.
   */
  private void showWeapons()
  {
    if (profile.handling[0] < 7) {
      long cost = upgradeTable.upgradeCosts[0][profile.handling[0]];
      this.priceLabel0.setText(new StringBuilder().append(cost).append(" Cr").toString());
      this.buyButton0.batched = (cost <= profile.cupTimes[0]);
    } else {
      this.priceLabel0.setText("Maxed out!");
      this.buyButton0.batched = false;
    }
    if (profile.speed[0] < 7) {
      long cost = upgradeTable.upgradeCosts[2][profile.speed[0]];
      this.priceLabel2.setText(new StringBuilder().append(cost).append(" Cr").toString());
      this.buyButton2.batched = (cost <= profile.cupTimes[0]);
    } else {
      this.priceLabel2.setText("Maxed out!");
      this.buyButton2.batched = false;
    }
    if (profile.braking[0] < 7) {
      long cost = upgradeTable.upgradeCosts[4][profile.braking[0]];
      this.priceLabel4.setText(new StringBuilder().append(cost).append(" Cr").toString());
      this.buyButton4.batched = (cost <= profile.cupTimes[0]);
    } else {
      this.priceLabel4.setText("Maxed out!");
      this.buyButton4.batched = false;
    }
    if (profile.grip[0] < 7) {
      long cost = upgradeTable.upgradeCosts[6][profile.grip[0]];
      this.priceLabel6.setText(new StringBuilder().append(cost).append(" Cr").toString());
      this.buyButton6.batched = (cost <= profile.cupTimes[0]);
    } else {
      this.priceLabel6.setText("Maxed out!");
      this.buyButton6.batched = false;
    }
    // The tab text now names the weapons view.
    this.tabButton.setText(this.weaponsTitle);
    this.performanceRowOne.batched = false;
    this.performanceRowTwo.batched = false;
    this.performanceRowThree.batched = false;
    this.shotsLabel.batched = false;
    this.minesLabel.batched = false;
    this.energyLabel.batched = false;
    this.priceLabel1.batched = false;
    this.priceLabel3.batched = false;
    this.priceLabel5.batched = false;
    // Performance buy buttons are hidden whatever their affordability.
    this.buyButton1.batched = false;
    this.buyButton3.batched = false;
    this.buyButton5.batched = false;
    this.weaponsRowOne.batched = true;
    this.weaponsRowTwo.batched = true;
    this.weaponsRowThree.batched = true;
    this.weaponsRowFour.batched = true;
    this.accelerationLabel.batched = true;
    this.handlingLabel.batched = true;
    this.speedLabel.batched = true;
    this.turbosLabel.batched = true;
    this.priceLabel0.batched = true;
    this.priceLabel2.batched = true;
    this.priceLabel4.batched = true;
    this.priceLabel6.batched = true;
    // Icons 0-20 are shared by both tabs; only their position, size and texture change here, and
    // their batched flag is left alone.
    int i = 1;
    for (int j = 0; j < 7; j++) {
      this.slotIcons[j].posX = (this.weaponsRowOne.posX + i * GameConfig.screenWidth * 0.0331F);
      this.slotIcons[j].posY = (this.weaponsRowOne.posY + GameConfig.screenHeight * 0.096F);
      this.slotIcons[j].setSize(GameConfig.screenWidth * 0.03F, GameConfig.screenHeight * 0.09F);

      if (i - 1 < profile.handling[0])
        this.slotIcons[j].bounds = this.lifeTexture; else {
        this.slotIcons[j].bounds = this.lifeEmptyTexture;
      }
      i++;
    }

    i = 1;
    for (int j = 7; j < 14; j++) {
      this.slotIcons[j].posX = (this.weaponsRowTwo.posX + i * GameConfig.screenWidth * 0.0331F);
      this.slotIcons[j].posY = (this.weaponsRowTwo.posY + GameConfig.screenHeight * 0.096F);
      this.slotIcons[j].setSize(GameConfig.screenWidth * 0.03F, GameConfig.screenHeight * 0.09F);

      if (i - 1 < profile.speed[0])
        this.slotIcons[j].bounds = this.lifeTexture; else {
        this.slotIcons[j].bounds = this.lifeEmptyTexture;
      }
      i++;
    }

    i = 1;
    for (int j = 14; j < 21; j++) {
      this.slotIcons[j].posX = (this.weaponsRowThree.posX + i * GameConfig.screenWidth * 0.0331F);
      this.slotIcons[j].posY = (this.weaponsRowThree.posY + GameConfig.screenHeight * 0.096F);
      this.slotIcons[j].setSize(GameConfig.screenWidth * 0.03F, GameConfig.screenHeight * 0.09F);

      if (i - 1 < profile.braking[0])
        this.slotIcons[j].bounds = this.lifeTexture; else {
        this.slotIcons[j].bounds = this.lifeEmptyTexture;
      }
      i++;
    }

    i = 1;
    for (int j = 21; j < 28; j++) {
      this.slotIcons[j].posX = (this.weaponsRowFour.posX + i * GameConfig.screenWidth * 0.0331F);
      this.slotIcons[j].posY = (this.weaponsRowFour.posY + GameConfig.screenHeight * 0.096F);
      this.slotIcons[j].setSize(GameConfig.screenWidth * 0.03F, GameConfig.screenHeight * 0.09F);
      // Re-shows the fourth row's icons that showPerformance hid.
      this.slotIcons[j].batched = true;

      if (i - 1 < profile.grip[0])
        this.slotIcons[j].bounds = this.lifeTexture; else {
        this.slotIcons[j].bounds = this.lifeEmptyTexture;
      }
      i++;
    }
  }

  /**
   * Requests the scene named career from the game, for both the back key and the back button.
   */
  private void goBack() {
    this.game.setNextScene("career");
  }

  @Override
  public final void onDestroy() {
    // Releases the eleven text buttons and removes modes.png from the texture cache.
    this.backButton.release();
    this.tabButton.release();
    this.cancelButton.release();
    this.yesButton.release();
    this.buyButton0.release();
    this.buyButton1.release();
    this.buyButton2.release();
    this.buyButton3.release();
    this.buyButton4.release();
    this.buyButton5.release();
    this.buyButton6.release();
    ResourceCache.removeTexture("modes.png");
  }

  /**
   * Lays out every node as fractions of GameConfig.screenWidth and screenHeight, so the layout
   * follows the screen size. onPause calls it after showWeapons.
   */
  @Override
  public final void onDispose() {
    this.background.setSize(GameConfig.screenWidth, GameConfig.screenHeight);
    this.background.posX = 0.0F;
    this.background.posY = 0.0F;
    // panelFrame hangs half its height above the top edge. With a 480 px tall screen it is 216 px
    // tall and starts at y = -108.
    this.panelFrame.setSize(GameConfig.screenWidth * 0.36F, GameConfig.screenHeight * 0.45F);
    this.panelFrame.posX = (GameConfig.screenWidth * 0.7F);
    this.panelFrame.posY = (-GameConfig.screenHeight * 0.225F);
    this.healthLabel.setFontSize(GameConfig.screenHeight * 0.08F);
    this.healthLabel.posX = (GameConfig.screenWidth * 0.85F);
    this.healthLabel.posY = (GameConfig.screenHeight * 0.05F);
    this.healthLabel.style = 2;
    // confirmBox is sized to the full screen with a 0.6 width scale; onPause paints it black.
    this.confirmBox.width = GameConfig.screenWidth;
    this.confirmBox.height = GameConfig.screenHeight;
    this.confirmBox.widthScale = 0.6F;
    this.confirmFrame.posX = (GameConfig.screenWidth * 0.03F);
    this.confirmFrame.posY = (GameConfig.screenHeight * 0.4F);
    this.confirmFrame.width = (GameConfig.screenWidth * 0.94F);
    this.confirmFrame.height = (GameConfig.screenHeight * 0.45F);
    this.confirmText.posX = (GameConfig.screenWidth * 0.5F);
    this.confirmText.posY = (GameConfig.screenHeight * 0.54F);
    this.confirmText.setFontSize(GameConfig.screenHeight * 0.08F);
    this.confirmText.style = 2;
    this.creditsText.setFontSize(GameConfig.screenHeight * 0.07F);
    this.creditsText.posX = (GameConfig.screenWidth * 0.85F);
    this.creditsText.posY = (GameConfig.screenHeight * 0.13F);
    this.creditsText.style = 2;
    // Buy buttons share spots in pairs across the tabs: 0 and 1 at x 0.28, and 2 and 3 at x 0.68,
    // on the upper line. Buttons 4, 5 and 6 sit on the lower line at 0.2, 0.45 and 0.6. Only one
    // button of each spot is shown at a time.
    this.buyButton0.setSize(GameConfig.screenWidth * 0.09F, GameConfig.screenHeight * 0.09F);
    this.buyButton0.posX = (GameConfig.screenWidth * 0.28F);
    this.buyButton0.posY = (GameConfig.screenHeight * 0.47F);
    this.buyButton0.setFontSize(GameConfig.screenHeight * 0.07F);
    this.buyButton1.setSize(GameConfig.screenWidth * 0.09F, GameConfig.screenHeight * 0.09F);
    this.buyButton1.posX = (GameConfig.screenWidth * 0.28F);
    this.buyButton1.posY = (GameConfig.screenHeight * 0.47F);
    this.buyButton1.setFontSize(GameConfig.screenHeight * 0.07F);
    this.buyButton2.setSize(GameConfig.screenWidth * 0.09F, GameConfig.screenHeight * 0.09F);
    this.buyButton2.posX = (GameConfig.screenWidth * 0.68F);
    this.buyButton2.posY = (GameConfig.screenHeight * 0.47F);
    this.buyButton2.setFontSize(GameConfig.screenHeight * 0.07F);
    this.buyButton3.setSize(GameConfig.screenWidth * 0.09F, GameConfig.screenHeight * 0.09F);
    this.buyButton3.posX = (GameConfig.screenWidth * 0.68F);
    this.buyButton3.posY = (GameConfig.screenHeight * 0.47F);
    this.buyButton3.setFontSize(GameConfig.screenHeight * 0.07F);
    this.buyButton4.setSize(GameConfig.screenWidth * 0.09F, GameConfig.screenHeight * 0.09F);
    this.buyButton4.posX = (GameConfig.screenWidth * 0.2F);
    this.buyButton4.posY = (GameConfig.screenHeight * 0.87F);
    this.buyButton4.setFontSize(GameConfig.screenHeight * 0.07F);
    this.buyButton5.setSize(GameConfig.screenWidth * 0.09F, GameConfig.screenHeight * 0.09F);
    this.buyButton5.posX = (GameConfig.screenWidth * 0.45F);
    this.buyButton5.posY = (GameConfig.screenHeight * 0.87F);
    this.buyButton5.setFontSize(GameConfig.screenHeight * 0.07F);
    this.buyButton6.setSize(GameConfig.screenWidth * 0.09F, GameConfig.screenHeight * 0.09F);
    this.buyButton6.posX = (GameConfig.screenWidth * 0.6F);
    this.buyButton6.posY = (GameConfig.screenHeight * 0.87F);
    this.buyButton6.setFontSize(GameConfig.screenHeight * 0.07F);
    // Weapons and performance rows one and two overlap exactly. On the lower line, weapons row
    // three sits at x 0.02 and row four at x 0.42, while performance row three sits at x 0.27.
    this.weaponsRowOne.setSize(GameConfig.screenWidth * 0.3F, GameConfig.screenHeight * 0.35F);
    this.weaponsRowOne.posX = (GameConfig.screenWidth * 0.1F);
    this.weaponsRowOne.posY = (GameConfig.screenHeight * 0.25F);
    this.performanceRowOne.setSize(GameConfig.screenWidth * 0.3F, GameConfig.screenHeight * 0.35F);
    this.performanceRowOne.posX = (GameConfig.screenWidth * 0.1F);
    this.performanceRowOne.posY = (GameConfig.screenHeight * 0.25F);
    this.weaponsRowTwo.setSize(GameConfig.screenWidth * 0.3F, GameConfig.screenHeight * 0.35F);
    this.weaponsRowTwo.posX = (GameConfig.screenWidth * 0.5F);
    this.weaponsRowTwo.posY = (GameConfig.screenHeight * 0.25F);
    this.performanceRowTwo.setSize(GameConfig.screenWidth * 0.3F, GameConfig.screenHeight * 0.35F);
    this.performanceRowTwo.posX = (GameConfig.screenWidth * 0.5F);
    this.performanceRowTwo.posY = (GameConfig.screenHeight * 0.25F);
    this.weaponsRowThree.setSize(GameConfig.screenWidth * 0.3F, GameConfig.screenHeight * 0.35F);
    this.weaponsRowThree.posX = (GameConfig.screenWidth * 0.02F);
    this.weaponsRowThree.posY = (GameConfig.screenHeight * 0.65F);
    this.performanceRowThree.setSize(GameConfig.screenWidth * 0.3F, GameConfig.screenHeight * 0.35F);
    this.performanceRowThree.posX = (GameConfig.screenWidth * 0.27F);
    this.performanceRowThree.posY = (GameConfig.screenHeight * 0.65F);
    this.weaponsRowFour.setSize(GameConfig.screenWidth * 0.3F, GameConfig.screenHeight * 0.35F);
    this.weaponsRowFour.posX = (GameConfig.screenWidth * 0.42F);
    this.weaponsRowFour.posY = (GameConfig.screenHeight * 0.65F);
    // Places icons with a step of screenWidth*0.034, whereas the show methods use 0.0331. In
    // onPause this runs after showWeapons, so this step holds until the next tab or yes tap
    // reapplies 0.0331.
    int i = 1;
    for (int j = 0; j < 7; j++) {
      this.slotIcons[j].posX = (this.weaponsRowOne.posX + i * GameConfig.screenWidth * 0.034F);
      this.slotIcons[j].posY = (this.weaponsRowOne.posY + GameConfig.screenHeight * 0.096F);
      this.slotIcons[j].setSize(GameConfig.screenWidth * 0.03F, GameConfig.screenHeight * 0.09F);
      i++;
    }

    i = 1;
    for (int j = 7; j < 14; j++) {
      this.slotIcons[j].posX = (this.weaponsRowTwo.posX + i * GameConfig.screenWidth * 0.034F);
      this.slotIcons[j].posY = (this.weaponsRowTwo.posY + GameConfig.screenHeight * 0.096F);
      this.slotIcons[j].setSize(GameConfig.screenWidth * 0.03F, GameConfig.screenHeight * 0.09F);
      i++;
    }

    i = 1;
    for (int j = 14; j < 21; j++) {
      this.slotIcons[j].posX = (this.weaponsRowThree.posX + i * GameConfig.screenWidth * 0.034F);
      this.slotIcons[j].posY = (this.weaponsRowThree.posY + GameConfig.screenHeight * 0.096F);
      this.slotIcons[j].setSize(GameConfig.screenWidth * 0.03F, GameConfig.screenHeight * 0.09F);
      i++;
    }

    i = 1;
    for (int j = 21; j < 28; j++) {
      this.slotIcons[j].posX = (this.weaponsRowFour.posX + i * GameConfig.screenWidth * 0.034F);
      this.slotIcons[j].posY = (this.weaponsRowFour.posY + GameConfig.screenHeight * 0.096F);
      this.slotIcons[j].setSize(GameConfig.screenWidth * 0.03F, GameConfig.screenHeight * 0.09F);
      i++;
    }

    // Stat names and prices of the two tabs share positions in the same pattern as the buy
    // buttons, and only the active tab's set is switched on.
    this.accelerationLabel.setFontSize(GameConfig.screenHeight * 0.08F);
    this.accelerationLabel.posX = (GameConfig.screenWidth * 0.13F);
    this.accelerationLabel.posY = (GameConfig.screenHeight * 0.26F);
    this.shotsLabel.setFontSize(GameConfig.screenHeight * 0.08F);
    this.shotsLabel.posX = (GameConfig.screenWidth * 0.13F);
    this.shotsLabel.posY = (GameConfig.screenHeight * 0.26F);
    this.handlingLabel.setFontSize(GameConfig.screenHeight * 0.08F);
    this.handlingLabel.posX = (GameConfig.screenWidth * 0.53F);
    this.handlingLabel.posY = (GameConfig.screenHeight * 0.26F);
    this.minesLabel.setFontSize(GameConfig.screenHeight * 0.08F);
    this.minesLabel.posX = (GameConfig.screenWidth * 0.53F);
    this.minesLabel.posY = (GameConfig.screenHeight * 0.26F);
    this.speedLabel.setFontSize(GameConfig.screenHeight * 0.08F);
    this.speedLabel.posX = (GameConfig.screenWidth * 0.05F);
    this.speedLabel.posY = (GameConfig.screenHeight * 0.66F);
    this.energyLabel.setFontSize(GameConfig.screenHeight * 0.08F);
    this.energyLabel.posX = (GameConfig.screenWidth * 0.3F);
    this.energyLabel.posY = (GameConfig.screenHeight * 0.66F);
    this.turbosLabel.setFontSize(GameConfig.screenHeight * 0.08F);
    this.turbosLabel.posX = (GameConfig.screenWidth * 0.45F);
    this.turbosLabel.posY = (GameConfig.screenHeight * 0.66F);
    this.priceLabel0.setFontSize(GameConfig.screenHeight * 0.07F);
    this.priceLabel0.posX = (GameConfig.screenWidth * 0.13F);
    this.priceLabel0.posY = (GameConfig.screenHeight * 0.47F);
    this.priceLabel1.setFontSize(GameConfig.screenHeight * 0.07F);
    this.priceLabel1.posX = (GameConfig.screenWidth * 0.13F);
    this.priceLabel1.posY = (GameConfig.screenHeight * 0.47F);
    this.priceLabel2.setFontSize(GameConfig.screenHeight * 0.07F);
    this.priceLabel2.posX = (GameConfig.screenWidth * 0.53F);
    this.priceLabel2.posY = (GameConfig.screenHeight * 0.47F);
    this.priceLabel3.setFontSize(GameConfig.screenHeight * 0.07F);
    this.priceLabel3.posX = (GameConfig.screenWidth * 0.53F);
    this.priceLabel3.posY = (GameConfig.screenHeight * 0.47F);
    this.priceLabel4.setFontSize(GameConfig.screenHeight * 0.07F);
    this.priceLabel4.posX = (GameConfig.screenWidth * 0.05F);
    this.priceLabel4.posY = (GameConfig.screenHeight * 0.87F);
    this.priceLabel5.setFontSize(GameConfig.screenHeight * 0.07F);
    this.priceLabel5.posX = (GameConfig.screenWidth * 0.3F);
    this.priceLabel5.posY = (GameConfig.screenHeight * 0.87F);
    this.priceLabel6.setFontSize(GameConfig.screenHeight * 0.07F);
    this.priceLabel6.posX = (GameConfig.screenWidth * 0.45F);
    this.priceLabel6.posY = (GameConfig.screenHeight * 0.87F);
    this.levelLabel.setFontSize(GameConfig.screenHeight * 0.06F);
    this.levelLabel.posX = (GameConfig.screenWidth * 0.5F);
    this.levelLabel.posY = (GameConfig.screenHeight * 0.85F);
    this.levelLabel.style = 2;
    // The tab button sits near the top left and spans 45% of the width; the remaining buttons are
    // sized through their width and height fields in the same way.
    this.tabButton.posX = (GameConfig.screenWidth * 0.13F);
    this.tabButton.posY = (GameConfig.screenHeight * 0.07F);
    this.tabButton.height = (GameConfig.screenHeight * 0.12F);
    this.tabButton.width = (GameConfig.screenWidth * 0.45F);
    this.tabButton.setFontSize(GameConfig.screenHeight * 0.07F);
    this.backButton.posX = (GameConfig.screenWidth * 0.75F);
    this.backButton.posY = (GameConfig.screenHeight * 0.85F);
    this.backButton.height = (GameConfig.screenHeight * 0.12F);
    this.backButton.width = (GameConfig.screenWidth * 0.25F);
    this.backButton.setFontSize(GameConfig.screenHeight * 0.07F);
    this.yesButton.posX = (GameConfig.screenWidth * 0.2F);
    this.yesButton.posY = (GameConfig.screenHeight * 0.7F);
    this.yesButton.height = (GameConfig.screenHeight * 0.12F);
    this.yesButton.width = (GameConfig.screenWidth * 0.25F);
    this.yesButton.setFontSize(GameConfig.screenHeight * 0.07F);
    this.cancelButton.posX = (GameConfig.screenWidth * 0.55F);
    this.cancelButton.posY = (GameConfig.screenHeight * 0.7F);
    this.cancelButton.height = (GameConfig.screenHeight * 0.12F);
    this.cancelButton.width = (GameConfig.screenWidth * 0.25F);
    this.cancelButton.setFontSize(GameConfig.screenHeight * 0.07F);
    // Style 2, already used for the header and prompt text nodes, is applied to the text inside
    // all eleven buttons.
    this.cancelButton.getTextObject().style = 2;
    this.yesButton.getTextObject().style = 2;
    this.backButton.getTextObject().style = 2;
    this.tabButton.getTextObject().style = 2;
    this.buyButton0.getTextObject().style = 2;
    this.buyButton1.getTextObject().style = 2;
    this.buyButton2.getTextObject().style = 2;
    this.buyButton3.getTextObject().style = 2;
    this.buyButton4.getTextObject().style = 2;
    this.buyButton5.getTextObject().style = 2;
    this.buyButton6.getTextObject().style = 2;
  }
}
