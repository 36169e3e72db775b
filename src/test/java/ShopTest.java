/*
 * Before each test, returns to the menu, plays level 9 and dismisses its intro. The tests then
 * work the GadgetShop through keys and direct calls, checking the selection, coins, phase and hint
 * texts as gadgets are bought, refused and taken back, and paint the screen to find the lightbulb
 * over the player.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ShopTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.startToMenu();
	}

	@Before
	public void play() throws Exception {
		Emulator.backToMenu();
		Emulator.playLevel(9);
		Emulator.dismissIntro();
	}

	@Test
	public void theShopBrowsesBuysAndRefusesWhenThePartsAreShort() throws Exception {
		GadgetShop shop = GadgetShop.instance;
		Emulator.press(Emulator.LEFT_SOFT);
		assertTrue(shop.active);
		// The shop opens on 3; RIGHT gives 4, and two LEFTs give 3 and then 0, passing over 1 and
		// 2.
		assertEquals(3, shop.selected);
		Emulator.press(Emulator.RIGHT);
		assertEquals(4, shop.selected);
		Emulator.press(Emulator.LEFT);
		Emulator.press(Emulator.LEFT);
		// the locked gadgets are passed over
		assertEquals(0, shop.selected);
		Emulator.press(Emulator.RIGHT);

		int coins = shop.coins;
		Emulator.press(Emulator.FIRE);
		assertFalse(shop.active);
		// Buying closes the shop, places gadget type 3, takes its cost and goes back to phase 0.
		Emulator.waitFor("the catapult", () -> GadgetManager.instance.gadgetsByType[3] != null);
		assertEquals(coins - shop.gadgetCosts[3], shop.coins);
		Emulator.waitFor("the hook", () -> shop.phase == 0);

		// With only 2 coins the purchase is refused with its message, and phase and coins stay as
		// they were.
		shop.coins = 2;
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.FIRE);
		assertFalse(shop.active);
		assertEquals(Config.strings[82], Hints.instance.text);
		assertEquals(0, shop.phase);
		assertEquals(2, shop.coins);
		Emulator.press(Emulator.FIRE);

		// and when no spot is free
		shop.coins = 5;
		// Entities of type 0 are Spots; with all of them taken, even 5 coins can't buy, and a
		// different message shows.
		for (Entity e : GameWorld.instance.entities) if (e.type == 0) ((Spot) e).available = false;
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.press(Emulator.FIRE);
		assertEquals(Config.strings[83], Hints.instance.text);
		assertEquals(0, shop.phase);
		assertEquals(5, shop.coins);
		Emulator.press(Emulator.FIRE);

		// the shop key closes it again
		Emulator.press(Emulator.LEFT_SOFT);
		assertTrue(shop.active);
		Emulator.press(Emulator.LEFT_SOFT);
		assertFalse(shop.active);
	}

	@Test
	public void theLightbulbShowsWhenTheActionKeyWouldActAndStarTakesAGadgetBack() throws Exception {
		Emulator.pause();
		GadgetShop shop = GadgetShop.instance;
		Emulator.placePlayer(150);
		// The purchase is started straight through the shop; each tick clears the hints so no
		// message holds the game, for up to 200 ticks until the catapult exists and the phase is
		// back to 0.
		shop.open();
		shop.onKey(5);
		for (int i = 0; i < 200 && (GadgetManager.instance.gadgetsByType[3] == null || shop.phase != 0); i++) {
			Hints.instance.clear();
			Emulator.tick(1);
		}
		Catapult catapult = (Catapult) GadgetManager.instance.gadgetsByType[3];

		// One catapult width away the bulb is not drawn and key 5 does nothing; at the catapult's
		// x it shows and key 5 mounts.
		Emulator.placePlayer(catapult.posX + catapult.width);
		assertFalse(lightbulb());
		Clock.instance.handleKey(5);
		assertFalse(catapult.riding);

		Emulator.placePlayer(catapult.posX);
		assertTrue(lightbulb());
		Hints.instance.clear();
		Clock.instance.handleKey(5);
		assertTrue(catapult.riding);

		// Key 5 again, then a unit of ticks; back at the catapult, key 28 empties gadget slot 0,
		// frees the player and refunds the cost.
		Clock.instance.handleKey(5);
		Emulator.tick(Config.unit);
		Emulator.placePlayer(catapult.posX);
		int coins = shop.coins;
		Clock.instance.handleKey(28);
		assertNull(GadgetManager.instance.gadgets[0]);
		assertNull(PlayerCharacter.instance.attachedObject);
		assertEquals(coins + shop.gadgetCosts[3], shop.coins);
	}

	/** Paints the game screen and looks for the lightbulb over the player's head. */
	static boolean lightbulb() {
		// Paints a full frame and reads an 8 by 10 block centred on the player's x, starting 10
		// pixels above its top, in screen coordinates; more than half of the 80 pixels (41 or
		// more) must be 0xFFFF40.
		Image image = Image.createImage(Config.screenWidth, Config.screenHeight);
		Clock.instance.paint(image.getGraphics());
		PlayerCharacter player = PlayerCharacter.instance;
		int[] pixels = new int[8 * 10];
		image.getRGB(pixels, 0, 8, player.posX - 4 - Camera.instance.cameraX,
				player.posY - player.height - 10 - Camera.instance.cameraY, 8, 10);
		int count = 0;
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] & 0xFFFFFF) == 0xFFFF40) count++;
		}
		return count > pixels.length / 2;
	}
}
