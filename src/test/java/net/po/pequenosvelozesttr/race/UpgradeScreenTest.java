/*
 * Tests the upgrade menu of career mode on a career from CareerScreensSupport.owned(). Buying goes
 * through a confirmation: the buy button shows the yes button, and only the yes button changes the
 * career's levels and money. The other tab sells shots, and a maxed or unaffordable upgrade shows
 * no buy button.
 */
package net.po.pequenosvelozesttr.race;

import static net.po.pequenosvelozesttr.race.CareerScreensSupport.open;
import static net.po.pequenosvelozesttr.race.CareerScreensSupport.pending;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import net.po.enceladus.c.choice.TextLabel;
import net.po.enceladus.scene.TextNode;
import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.model.RaceData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeScreenTest {
	private GameDriver d;
	private RaceData career;

	@Before
	public void start() throws Exception {
		d = CareerScreensSupport.start();
		career = CareerScreensSupport.owned();
		// The screens read the career through these static fields, so both are set before any menu
		// opens.
		UpgradeScreen.profile = career;
		CareerCupScreen.careerData = career;
	}

	@Test
	public void anUpgradeIsBoughtAfterConfirmingItsPrice() throws Exception {
		// The price of the first level of upgrade row 0 for the first car in presetB, used below
		// to check the deducted balance.
		long cost = GameSettings.presetB[0].upgradeCosts[0][0];
		open(d, "upgradeMenu");
		d.tap("buyButton0");
		assertTrue(((TextLabel) d.field("yesButton")).batched);
		// Until yes is tapped the handling level stays 0, and the money is not touched.
		assertEquals(0, career.handling[0]);

		d.tap("yesButton");
		assertEquals(1, career.handling[0]);
		// The assertion takes cupTimes[0] as the career's money, starting at 25000.
		assertEquals(25000 - cost, career.cupTimes[0]);

		d.tap("backButton");
		assertEquals("career", d.scene());
	}

	@Test
	public void theOtherTabSellsShots() throws Exception {
		open(d, "upgradeMenu");
		d.tap("tabButton");
		d.tap("buyButton1");
		d.tap("yesButton");
		assertEquals(2, career.wear[0]);
	}

	@Test
	public void aMaxedOrUnaffordableUpgradeHasNoBuyButton() throws Exception {
		// Handling at level 7 is expected to show "Maxed out!" for row 0.
		career.handling[0] = 7;
		// One less than the row-2 price leaves that upgrade unaffordable, so its buy button must
		// not be batched.
		career.cupTimes[0] = GameSettings.presetB[0].upgradeCosts[2][0] - 1;
		open(d, "upgradeMenu");
		assertEquals("Maxed out!", ((TextNode) d.field("priceLabel0")).getText());
		assertFalse(((TextLabel) d.field("buyButton0")).batched);
		assertFalse(((TextLabel) d.field("buyButton2")).batched);
		d.key(KeyEvent.KEYCODE_BACK);
		// After the back key the menu has only queued "career" as the pending scene, so pending is
		// read instead of the current scene.
		assertEquals("career", pending(d));
	}
}
