/*
 * Robolectric tests of the options screen, reached from a licensed menu by atOptions. Selectors
 * are stepped with GameDriver.next and read back through OptionSelector.currentLabel. Besides the
 * main page, the screen has controls and display sub-pages, each with its own selectors. The tests
 * check that the chosen values reach GameSettings, the engine's sensorsEnabled flag and the
 * SoundManager, and that they are written when options is left for the menu. Settings are also
 * reloaded from ResourceCache to prove they were saved, not only held in memory.
 */
package net.po.pequenosvelozesttr.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.po.enceladus.c.choice.OptionSelector;
import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.core.audio.SoundManager;
import net.po.enceladus.render2.SpriteAnimator;
import net.po.enceladus.scene.Node;
import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.MainGame;

@RunWith(RobolectricTestRunner.class)
public class OptionsScreenTest {

	/**
	 * Asserts that the tap reached the "options" scene, then runs two ticks before the caller
	 * steps any selector.
	 */
	private static GameDriver atOptions() throws Exception {
		GameDriver d = GameDriver.licensed("bob");
		d.tap("optionsButton");
		assertEquals("options", d.scene());
		d.ticks(2);
		return d;
	}

	/**
	 * Returns the text the selector shows now, such as "Normal", "Sensor" or "30%".
	 */
	private static String shown(GameDriver d, String selector) throws Exception {
		return ((OptionSelector) d.field(selector)).currentLabel();
	}

	@Test
	public void everySelectorAndBothPagesThenBackSaves() throws Exception {
		GameDriver d = atOptions();
		// One step of difficulty shows "Normal" and stores 1. One step of sound stores 0, which
		// leaves the SoundManager disabled after saving.
		d.next("difficultySelector");
		d.next("soundSelector");
		assertEquals("Normal", shown(d, "difficultySelector"));

		// The controls button switches pages by starting controlsGroup's animator.
		d.tap("controlsButton");
		assertTrue(((SpriteAnimator) d.field("controlsGroup")).running);
		// Sensor shows the sensitivity selector and hides buttons-together. VirtualJoy shows
		// buttons-together.
		d.next("controlSelector");
		assertEquals("Sensor", shown(d, "controlSelector"));
		assertTrue(((Node) d.field("sensitivitySelector")).batched);
		assertFalse(((Node) d.field("buttonsTogetherSelector")).batched);
		d.next("sensitivitySelector");
		d.next("controlSelector");
		assertEquals("VirtualJoy", shown(d, "controlSelector"));
		assertTrue(((Node) d.field("buttonsTogetherSelector")).batched);
		d.next("buttonsTogetherSelector");
		// From VirtualJoy, three more steps pass VirtualWheel and VirtualPad and come back to
		// Sensor, so the saved controlType is 1 again.
		for (int i = 0; i < 3; i++) {
			d.next("controlSelector");
		}
		d.next("opacitySelector");
		d.next("buttonConfigSelector");
		// The turbo button preview already reflects the page's choices before anything is saved.
		assertEquals(0.3f, ((Node) d.field("turboButtonImage")).widthScale, 0.001f);
		// Back on a sub-page returns to the main page, restarting mainGroup's animator, but stays
		// inside options.
		d.tap("backButton");
		assertEquals("options", d.scene());
		assertTrue(((SpriteAnimator) d.field("mainGroup")).running);

		d.tap("displayButton");
		d.next("detailSelector");
		d.tap("backButton");
		// The second back leaves options for the menu; this is the exit that saves.
		d.tap("backButton");
		assertEquals("menu", d.scene());

		GameSettings s = d.game.getSettings();
		assertEquals(1, s.difficulty);
		assertEquals(0, s.soundEnabled);
		assertEquals(1, s.controlType);
		assertEquals(1, s.sensitivity);
		assertEquals(1, s.buttonsTogether);
		assertEquals(0.3f, s.opacity, 0.001f);
		assertEquals(1, s.buttonConfig);
		assertEquals(1, s.detailLevel);
		// Saving also sets engine state: debugLevel 1, sensorsEnabled true because control type 1
		// is Sensor, and SoundManager enabled false because sound is 0.
		assertEquals(1, GameConfig.debugLevel);
		assertTrue((Boolean) GameDriver.get(d.engine, "sensorsEnabled"));
		assertFalse((Boolean) GameDriver.get(SoundManager.getInstance(), "enabled"));
		GameSettings saved = (GameSettings) ResourceCache.loadSerialized(MainGame.getConfigKey(), null, GameSettings.class);
		assertEquals(1, saved.controlType);
		assertEquals(0.3f, saved.opacity, 0.001f);
	}

	@Test
	public void subPageBackDoesNotSaveButTheBackKeyDoesFromAnyPage() throws Exception {
		GameDriver d = atOptions();
		d.tap("displayButton");
		d.next("detailSelector");
		// The sub-page back alone leaves detailLevel at 0 in the settings.
		d.tap("backButton");
		assertEquals("options", d.scene());
		assertEquals(0, d.game.getSettings().detailLevel);

		d.tap("displayButton");
		// The Back key on the display sub-page leaves options entirely, and it saves the pending
		// detail step. The scene is checked after one tick.
		d.key(KeyEvent.KEYCODE_BACK);
		d.tick();
		assertEquals("menu", d.scene());
		assertEquals(1, d.game.getSettings().detailLevel);
	}

	@Test
	public void eachOpacityAndControlTypeIsSavedAndShownAgain() throws Exception {
		GameDriver d = atOptions();
		// types lists the labels in selector order, and typeValues the controlType stored for
		// each. The first pass steps from the initial type to Sensor, and each later pass steps
		// once from the previously saved type, hence index i % 4.
		String[] types = { "Sensor", "VirtualJoy", "VirtualWheel", "VirtualPad" };
		int[] typeValues = { 1, 2, 3, 0 };
		for (int i = 0; i < 8; i++) {
			d.tap("controlsButton");
			d.next("opacitySelector");
			d.next("controlSelector");
			d.key(KeyEvent.KEYCODE_BACK);
			d.tick();
			GameSettings s = d.game.getSettings();
			// Each pass adds one opacity step, so after pass i the opacity is (30 + 10i)%. That
			// gives 0.3 on the first pass and 1.0 on the eighth.
			assertEquals((30 + 10 * i) / 100f, s.opacity, 0.001f);
			assertEquals(typeValues[i % 4], s.controlType);
			// sensorsEnabled follows the control type: it is true only for Sensor, which is 1.
			assertEquals(s.controlType == 1, GameDriver.get(d.engine, "sensorsEnabled"));

			// Reopening options from the menu shows the saved opacity and type again, so the
			// selectors start from the settings.
			d.ticks(11);
			d.tap("optionsButton");
			d.tap("controlsButton");
			assertEquals((30 + 10 * i) + "%", shown(d, "opacitySelector"));
			assertEquals(types[i % 4], shown(d, "controlSelector"));
			d.tap("backButton");
		}
	}
}
