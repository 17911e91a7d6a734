/*
 * Robolectric tests that drive the main menu through GameDriver. Each test builds a driver, either
 * at the menu via atMenu or licensed with a given stored nickname. It then taps nodes looked up by
 * field name, sends key events and advances ticks. A node's batched flag serves as the sign that
 * it is on screen. Nickname checks read both the live GameSettings and the copy ResourceCache
 * reloads under MainGame.getConfigKey(), so they prove the value is written and not only held in
 * memory. The last test reads RaceScreen static fields that the menu buttons set for the race that
 * follows.
 */
package net.po.pequenosvelozesttr.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.po.enceladus.c.choice.ChoiceWidget;
import net.po.enceladus.c.choice.SoftKeyboard;
import net.po.enceladus.c.choice.TextLabel;
import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.scene.TextNode;
import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.MainGame;
import net.po.pequenosvelozesttr.R;

@RunWith(RobolectricTestRunner.class)
public class MenuScreenTest {

	@Test
	public void refusedLicenceShowsTheFailureAndExitAsksBeforeQuitting() throws Exception {
		// Eleven ticks after atMenu, the authentication text holds the menu_authFailed string. The
		// exit button is shown while the free race button stays hidden, so leaving is the only
		// choice offered.
		GameDriver d = GameDriver.atMenu();
		d.ticks(11);
		TextNode message = (TextNode) d.field("authenticatingText");
		assertEquals(GameConfig.getStringResource(R.string.menu_authFailed), message.getText());
		assertTrue(message.batched);
		TextLabel exit = (TextLabel) d.field("exitButton");
		assertTrue(exit.batched);
		assertFalse(((TextLabel) d.field("freeRaceButton")).batched);
		// With no nickname yet the keyboard is open over the menu; its Back key closes it.
		d.key(KeyEvent.KEYCODE_BACK);
		assertFalse(((SoftKeyboard) d.field("nicknameInput")).batched);

		// Exit opens a yes/no dialog. No closes it and the game keeps running; only a second Exit
		// followed by Yes stops it.
		d.tap(exit);
		ChoiceWidget dialog = (ChoiceWidget) d.field("exitDialog");
		assertTrue(dialog.batched);
		d.tap(dialog.getNoOption());
		assertFalse(dialog.batched);
		assertFalse(d.stopped());

		d.tap(exit);
		d.tap(dialog.getYesOption());
		assertTrue(d.stopped());
	}

	@Test
	public void nicknameTypedOnTheKeyboardIsSavedAndShownOnTheMenus() throws Exception {
		// licensed(null) starts with no stored nickname, which is why the keyboard is already
		// batched before anything is typed.
		GameDriver d = GameDriver.licensed(null);
		SoftKeyboard keyboard = (SoftKeyboard) d.field("nicknameInput");
		// No nickname yet: the keyboard is open.
		assertTrue(keyboard.batched);
		d.type(keyboard, "bob");
		// The key labelled "Go!" confirms the entry. It stores the label in the settings, closes
		// the keyboard and saves, which the reload below confirms.
		d.tap(GameDriver.key(keyboard, "Go!"));

		GameSettings settings = d.game.getSettings();
		assertEquals("bob", settings.label);
		assertFalse(keyboard.batched);
		GameSettings saved = (GameSettings) ResourceCache.loadSerialized(MainGame.getConfigKey(), null, GameSettings.class);
		assertEquals("bob", saved.label);

		// After reveal, the free race menu gets eleven ticks before its cup button is tapped. The
		// cup menu's status label then shows the saved nickname.
		d.reveal();
		d.tap("freeRaceButton");
		d.ticks(11);
		d.tap("cupButton");
		assertEquals("cupMenu", d.scene());
		assertEquals("bob", ((TextNode) d.field("statusLabel")).getText());
	}

	@Test
	public void emptyEntryGivesTheDefaultNameAndKeyboardBackKeepsAName() throws Exception {
		GameDriver d = GameDriver.licensed(null);
		SoftKeyboard keyboard = (SoftKeyboard) d.field("nicknameInput");
		// Confirming with nothing typed stores the menu_thePlayer string as the label instead of
		// an empty name.
		d.tap(GameDriver.key(keyboard, "Go!"));
		String player = GameConfig.getStringResource(R.string.menu_thePlayer);
		assertEquals(player, d.game.getSettings().label);

		// With a name already set, the nickname button reopens the keyboard. Back closes it and
		// leaves "ann" unchanged.
		d.game.getSettings().label = "ann";
		d.reveal();
		d.tap("nicknameButton");
		assertTrue(keyboard.batched);
		d.key(KeyEvent.KEYCODE_BACK);
		assertFalse(keyboard.batched);
		assertEquals("ann", d.game.getSettings().label);
	}

	@Test
	public void withoutANicknameOnlyExitWorks() throws Exception {
		// A nickname of a single space starts with the keyboard closed. Options still keeps the
		// scene on "menu" and reopens the keyboard instead. Enter closes it, and exit alone still
		// brings up its dialog.
		GameDriver d = GameDriver.licensed(" ");
		SoftKeyboard keyboard = (SoftKeyboard) d.field("nicknameInput");
		assertFalse(keyboard.batched);
		d.tap("optionsButton");
		assertEquals("menu", d.scene());
		assertTrue(keyboard.batched);

		d.key(KeyEvent.KEYCODE_ENTER);
		assertFalse(keyboard.batched);
		d.tap("exitButton");
		assertTrue(((ChoiceWidget) d.field("exitDialog")).batched);
	}

	@Test
	public void menuButtonsSetWhereTheRaceReturnsAndClearCareerFlags() throws Exception {
		GameDriver d = GameDriver.licensed("bob");

		// campaignMode is set to true first so the test can see the career button clear it.
		RaceScreen.campaignMode = true;
		// The career button stores "careerMenu" as the scene the race returns to, allows custom
		// cars and turns campaign mode off.
		d.tap("careerButton");
		assertEquals("careerMenu", d.scene());
		assertEquals("careerMenu", RaceScreen.currentPlayerName);
		assertTrue(RaceScreen.allowCustomCars);
		assertFalse(RaceScreen.campaignMode);

		// Back plus one tick returns to the menu. The time trial path then stores "menu" as the
		// return scene, forbids custom cars and clears RaceScreen.career.
		d.key(KeyEvent.KEYCODE_BACK);
		d.tick();
		assertEquals("menu", d.scene());
		d.reveal();
		d.tap("freeRaceButton");
		d.ticks(11);
		d.tap("timeTrialButton");
		assertEquals("cupMenu", d.scene());
		assertEquals("menu", RaceScreen.currentPlayerName);
		assertFalse(RaceScreen.allowCustomCars);
		assertNull(RaceScreen.career);
	}
}
