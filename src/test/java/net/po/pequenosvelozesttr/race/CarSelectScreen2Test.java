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

import net.po.enceladus.c.choice.TextLabel;
import net.po.enceladus.scene.TextNode;
import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.cars.CarSpec;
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
		RaceScreen.isReplay = false;
	}

	@Test
	public void buyingTheFirstCarPaysForItAndTheCareerKeepsIt() throws Exception {
		RaceData career = new RaceData();
		d.game.getGameData().frontSensor = career;
		CareerCupScreen.careerData = career;
		CarSelectScreen2.career = career;
		CarSelectScreen2.pendingScreen = "career";
		open(d, "carMenu");
		CarSpec first = d.game.getSettings().controllers[0].cars[0];
		assertEquals("Buy", ((TextLabel) d.field("acceptButton")).getText());
		// no car yet: no Back button, and the Back key offers the purchase instead of leaving
		assertFalse(((TextLabel) d.field("backButton")).batched);
		d.key(KeyEvent.KEYCODE_BACK);
		assertTrue(((TextNode) d.field("buyWarningText")).batched);
		assertNull(pending(d));
		d.tap("cancelButton");

		d.tap("acceptButton");
		assertEquals("career", d.scene());
		assertSame(first, GameSettings.presetB[career.selectedCar]);
		assertEquals(25000 - first.price, career.cupTimes[0]);
		assertEquals(career.selectedCar, CareerScreensSupport.savedSlots().frontSensor.selectedCar);
	}

	@Test
	public void inACareerOnlyACarTheBalanceCoversCanBeBought() throws Exception {
		RaceData career = owned();
		career.cupTimes[0] = 0;
		CarSelectScreen2.career = career;
		CarSelectScreen2.pendingScreen = "career";
		open(d, "carMenu");
		assertFalse(((TextLabel) d.field("acceptButton")).batched);
		d.key(KeyEvent.KEYCODE_BACK);
		assertEquals("career", pending(d));
	}

	@Test
	public void aFreeRaceCarIsRacedOrGhostedAndBackReturns() throws Exception {
		CarSelectScreen2.career = null;
		CarSelectScreen2.carClass = 0;
		CarSelectScreen2.pendingScreen = null;
		open(d, "carMenu");
		press(d, "acceptButton");
		assertSame(GameSettings.presetG[0], RaceScreen.profile);
		assertEquals("racing", waitForNext(d));

		RaceScreen.isReplay = true;
		open(d, "carMenu");
		press(d, "acceptButton");
		assertEquals("ghostMenu", pending(d));

		open(d, "carMenu");
		d.key(KeyEvent.KEYCODE_BACK);
		assertEquals("menu", pending(d));
	}
}
