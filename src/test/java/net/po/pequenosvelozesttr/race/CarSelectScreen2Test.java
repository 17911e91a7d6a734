/*
 * Checks the car menu in its two modes, set through CarSelectScreen2's statics before the scene
 * opens. With a career set, the accept button buys a car, and the cost is taken from the balance
 * in cupTimes[0]. Back and accept then return to pendingScreen, and the slots are saved. With no
 * career, it races a free car of carClass and Back returns to the class menu. press and pending
 * leave the next scene unentered, and waitForNext runs the screen's per-tick work until a scene is
 * asked for.
 */
package net.po.pequenosvelozesttr.race;

import static net.po.pequenosvelozesttr.race.CareerScreensSupport.open;
import static net.po.pequenosvelozesttr.race.CareerScreensSupport.owned;
import static net.po.pequenosvelozesttr.race.CareerScreensSupport.pending;
import static net.po.pequenosvelozesttr.race.CareerScreensSupport.press;
import static net.po.pequenosvelozesttr.race.CareerScreensSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.c.choice.TextLabel;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.TextNode;
import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.cars.CarSpec;
import net.po.pequenosvelozesttr.model.Car;
import net.po.pequenosvelozesttr.model.RaceData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarSelectScreen2Test {
	private GameDriver d;

	@Before
	public void start() throws Exception {
		d = CareerScreensSupport.start();
		// RaceScreen's statics persist between tests, so replay mode left by an earlier test is
		// cleared.
		RaceScreen.isReplay = false;
	}

	@Test
	public void buyingTheFirstCarPaysForItAndTheCareerKeepsItsCarAndSkin() throws Exception {
		// This is a career as Create leaves it, with no car bought yet. It is placed in slot 1 and
		// in both screens' statics.
		RaceData career = new RaceData();
		d.game.getGameData().frontSensor = career;
		CareerCupScreen.careerData = career;
		CarSelectScreen2.career = career;
		CarSelectScreen2.pendingScreen = "career";
		open(d, "carMenu");
		// This is the carousel's second car, the one the single carousel step below selects.
		CarSpec second = d.game.getSettings().controllers[0].cars[1];
		assertEquals("Buy", ((TextLabel) d.field("acceptButton")).getText());
		d.next("carousel");
		// the top right cell of the colour grid is skin 2; the renderer applies it to every car
		Node colors = (Node) d.field("colorPanel");
		d.tap(colors.posX + colors.width * 0.75f, colors.posY + colors.height / 6);

		// no car yet: no Back button, and the Back key offers the purchase instead of leaving
		assertFalse(((TextLabel) d.field("backButton")).batched);
		d.key(KeyEvent.KEYCODE_BACK);
		assertTrue(((TextNode) d.field("buyWarningText")).batched);
		// Nothing is pending, so the Back key did not leave the screen.
		assertNull(pending(d));
		d.tap("cancelButton");

		// Every GL10 call on this proxy returns null, so the resources reload with no real GL
		// context before the model's tint is read.
		ResourceCache.reloadGlResources((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class[] { GL10.class }, (proxy, method, args) -> null));
		assertSame(second.tints[2], ((Car[]) d.field("carModels"))[1].findObjectByName("body").tint);

		d.tap("acceptButton");
		assertEquals("career", d.scene());
		assertSame(second, GameSettings.presetB[career.selectedCar]);
		// The skin picked from the colour grid, 2, is kept in selectedTrack.
		assertEquals(2, career.selectedTrack);
		// The balance lives in cupTimes[0]. A new career's 25000 drops by the price, so a car
		// priced 4000 would leave 21000.
		assertEquals(25000 - second.price, career.cupTimes[0]);
		assertEquals(career.selectedCar, CareerScreensSupport.savedSlots().frontSensor.selectedCar);
	}

	@Test
	public void inACareerOnlyACarTheBalanceCoversCanBeBought() throws Exception {
		RaceData career = owned();
		// With a balance of 0 no car can be paid for, so accept is hidden and Back leaves for the
		// career.
		career.cupTimes[0] = 0;
		CarSelectScreen2.career = career;
		CarSelectScreen2.pendingScreen = "career";
		open(d, "carMenu");
		assertFalse(((TextLabel) d.field("acceptButton")).batched);
		d.key(KeyEvent.KEYCODE_BACK);
		assertEquals("career", pending(d));
	}

	@Test
	public void aNewCarReplacesTheOldOneOnlyAfterTheWarning() throws Exception {
		RaceData career = owned();
		CarSelectScreen2.career = career;
		CarSelectScreen2.pendingScreen = "career";
		open(d, "carMenu");
		d.next("carousel");
		d.tap("acceptButton");
		assertTrue(((TextNode) d.field("loseWarningText")).batched);
		// The first accept only shows the warning, so the career still holds car 0.
		assertEquals(0, career.selectedCar);

		press(d, "yesButton");
		assertEquals(1, career.selectedCar);
		// The old car brings no refund here: the balance is 25000 less the new car's price.
		assertEquals(25000 - GameSettings.presetB[1].price, career.cupTimes[0]);
		assertEquals("career", pending(d));
	}

	@Test
	public void aFreeRaceCarIsRacedAndBackReturnsToTheClassMenu() throws Exception {
		CarSelectScreen2.career = null;
		CarSelectScreen2.carClass = 0;
		CarSelectScreen2.pendingScreen = "classMenu";
		// the cars are shown in skin 0, so a skin left from an earlier race is not raced
		RaceScreen.countdownTimer = 3;
		open(d, "carMenu");
		// Opening the car menu reset this to 0.
		assertEquals(0, RaceScreen.countdownTimer);
		d.key(KeyEvent.KEYCODE_BACK);
		assertEquals("classMenu", pending(d));

		open(d, "carMenu");
		press(d, "acceptButton");
		// With no career, class 0's first car (presetG[0]) becomes the raced profile.
		assertSame(GameSettings.presetG[0], RaceScreen.profile);
		// press does not tick, so waitForNext repeats the race start's per-tick work, up to 20
		// times, until "racing" is asked for.
		assertEquals("racing", waitForNext(d));
	}
}
