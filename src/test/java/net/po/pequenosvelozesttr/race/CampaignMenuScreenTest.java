/*
 * Checks the career menu's three save slots by driving the real screens through GameDriver. Each
 * test starts licensed and keeps the game data's slot holder, then opens "careerMenu" and taps
 * named fields. The three slot buttons map to frontSensor, leftSensor and rightSensor in that
 * order. The chosen career reaches the next screen through static fields on CareerCupScreen and
 * CarSelectScreen2, so the tests read those statics after the scene change.
 */
package net.po.pequenosvelozesttr.race;

import static net.po.pequenosvelozesttr.race.CareerScreensSupport.open;
import static net.po.pequenosvelozesttr.race.CareerScreensSupport.owned;
import static net.po.pequenosvelozesttr.race.CareerScreensSupport.pending;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import net.po.enceladus.c.choice.TextLabel;
import net.po.pequenosvelozesttr.model.RaceData;
import net.po.pequenosvelozesttr.model.SensorRig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CampaignMenuScreenTest {
	private GameDriver d;
	/**
	 * This is the game data object the screens write into, so the assertions see each slot change
	 * without reloading it.
	 */
	private SensorRig slots;

	@Before
	public void start() throws Exception {
		d = CareerScreensSupport.start();
		slots = d.game.getGameData();
	}

	@Test
	public void createOnAnEmptySlotGoesToBuyingTheFirstCar() throws Exception {
		open(d, "careerMenu");
		d.tap("carSlot1Button");
		assertEquals("Create", ((TextLabel) d.field("loadButton")).getText());
		// An empty slot has nothing to delete, so its delete button is not batched.
		assertFalse(((TextLabel) d.field("deleteButton")).batched);

		d.tap("loadButton");
		assertEquals("carMenu", d.scene());
		// Create fills the empty slot with a new career before leaving for the car menu.
		assertNotNull(slots.frontSensor);
		assertSame(slots.frontSensor, CareerCupScreen.careerData);
		assertSame(slots.frontSensor, CarSelectScreen2.career);
		// With "career" pending, the car screen returns to the career once the first car is
		// bought.
		assertEquals("career", CarSelectScreen2.pendingScreen);
	}

	@Test
	public void loadOpensTheCareerOfTheSlot() throws Exception {
		RaceData career = owned();
		slots.leftSensor = career;
		open(d, "careerMenu");
		d.tap("carSlot2Button");
		assertEquals("Load", ((TextLabel) d.field("loadButton")).getText());

		d.tap("loadButton");
		assertEquals("career", d.scene());
		assertSame(career, CareerCupScreen.careerData);
		// The career screen's exit uses nextMenuName, so it leads back to this menu.
		assertEquals("careerMenu", CareerCupScreen.nextMenuName);
	}

	@Test
	public void deleteAsksFirstThenEmptiesTheSlotForTheNextStart() throws Exception {
		slots.rightSensor = owned();
		open(d, "careerMenu");
		d.tap("carSlot3Button");
		d.tap("deleteButton");
		assertTrue(((TextLabel) d.field("yesButton")).batched);
		// Cancel only closes the question, so the slot must still hold its career.
		d.tap("cancelButton");
		assertNotNull(slots.rightSensor);

		d.tap("carSlot3Button");
		d.tap("deleteButton");
		d.tap("yesButton");
		assertNull(slots.rightSensor);
		// Reloading the stored slots shows the deletion was saved as well as made in memory.
		assertNull(CareerScreensSupport.savedSlots().rightSensor);
	}

	@Test
	public void backLeadsToTheMenu() throws Exception {
		open(d, "careerMenu");
		d.key(KeyEvent.KEYCODE_BACK);
		// The Back key only asks for the change, and no tick follows, so the pending name is
		// checked instead of the scene.
		assertEquals("menu", pending(d));
	}
}
