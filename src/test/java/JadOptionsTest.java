/*
 * JUnit tests of the JAD attributes the game reads. Each test starts GameMIDlet in MicroEmulator
 * with its own JAD lines, drives it by keys or direct calls, and checks game state, painted pixels
 * or what MicroEmulator reports. The static listener gathers every message MicroEmulator shows,
 * which is how start errors and links handed to the phone are seen. After each test quit stops the
 * game screen and waits until ended finds neither the MIDlet nor a GameScreen.run frame, so the
 * next start never meets an old game loop.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** Each test starts the MIDlet with its own JAD and quits it again. */
public class JadOptionsTest {

	/** What MicroEmulator tells the user: platform requests and start errors. */
	static final List<String> messages = new Vector<>();
	static {
		// The listener is added once for the class, so messages keeps growing across tests; each
		// check looks for text only its own JAD brings in.
		Message.addListener((level, title, text, error) -> messages.add(text + (error != null ? " " + error : "")));
	}

	@After
	public void quit() throws Exception {
		// as the menu's exit key does
		if (Emulator.screen() != null) Emulator.screen().stop();
		Emulator.waitFor("the game to end", JadOptionsTest::ended);
	}

	@Test
	public void theCheatKeyUnlocksTheShopTogglesFlyingAndTheDebugLinesOnlyWithTheOption() throws Exception {
		GadgetShop shop = playLevel0();
		int coins = shop.coins;
		// The '#' character is sent as the key code.
		Emulator.press('#');
		// Without SHS-CHEAT the key changes nothing: no unlock, no coins, no flying, no debug
		// lines.
		assertFalse(shop.unlocked[11]);
		assertEquals(coins, shop.coins);
		assertFalse(PlayerCharacter.instance.flying);
		assertFalse(Camera.instance.showDebugLines);
		// Quitting mid-test lets the same test start the MIDlet again with another JAD.
		quit();

		shop = playLevel0("SHS-CHEAT: true");
		coins = shop.coins;
		Emulator.press('#');
		for (boolean unlocked : shop.unlocked) assertTrue(unlocked);
		// With the option every gadget unlocks and exactly 50 coins are added.
		assertEquals(coins + 50, shop.coins);
		assertTrue(PlayerCharacter.instance.flying);
		assertTrue(Camera.instance.showDebugLines);
	}

	@Test
	public void theSoftKeysAreRemappedAndNothingIsPaintedWhilePaused() throws Exception {
		// SHS-LSK and SHS-RSK give the soft keys the codes -21 and -22; with SHS-PWP set to No the
		// test expects nothing painted while paused.
		menu("SHS-LSK: -21", "SHS-RSK: -22", "SHS-PWP: No");
		Emulator.press(Emulator.LEFT_SOFT);
		// The default left soft code no longer starts anything, so the menu stays at state 1.
		assertEquals(1, Config.lastState);
		Emulator.press(-21);
		Emulator.waitFor("level 0", () -> Config.lastState == 84 && Camera.instance.levelReady);

		Emulator.press(-22);
		Emulator.waitFor("the pause", () -> GameManager.paused);
		Emulator.frames(1);
		Image image = Image.createImage(Config.screenWidth, Config.screenHeight);
		Graphics graphics = image.getGraphics();
		// The magenta fill is a marker: any frame the loop paints over it changes the centre
		// pixel.
		graphics.setColor(0xFF00FF);
		graphics.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
		// the game loop draws into the image from now on
		Field loopGraphics = GameScreen.class.getDeclaredField("screenGraphics");
		loopGraphics.setAccessible(true);
		loopGraphics.set(Emulator.screen(), graphics);
		Emulator.frames(5);
		// After five frames in the pause the centre is still magenta, so nothing was painted.
		assertEquals(0xFF00FF, pixel(image, Config.centerX, Config.centerY));

		Emulator.press(-22);
		Emulator.waitFor("the resume", () -> !GameManager.paused);
		// Once play resumes the loop paints over the marker.
		Emulator.waitFor("a painted frame", () -> pixel(image, Config.centerX, Config.centerY) != 0xFF00FF);
	}

	@Test
	public void aSoftKeyThatIsNotANumberStopsTheStart() throws Exception {
		Emulator.start("SHS-LSK: -21", "SHS-RSK: soft");
		assertNull(Emulator.screen());
		// The unparsable right soft key ends the start with a NumberFormatException, and no game
		// screen appears.
		assertTrue(messages.toString().contains("java.lang.NumberFormatException: For input string: \"soft\""));
	}

	@Test
	public void theSplashShowsTheVersionOnTheSoftKeys() throws Exception {
		splash("Show-Version: 1", "MIDlet-Version: 1.2.3");
		Image shown = paint();
		// the version as the soft-key bar draws it, white on the black of the splash
		Image expected = Image.createImage(Config.screenWidth, Config.screenHeight);
		Graphics g = expected.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
		g.setColor(0xFFFFFF);
		// The version text starts one font line above the bottom row, on both the left and the
		// right edge.
		int y = Config.screenHeight - 1 - Config.font.lineHeight;
		Config.font.drawString(g, "1.2.3", 2, y, Graphics.TOP | Graphics.LEFT);
		Config.font.drawString(g, "1.2.3", Config.screenWidth - 2, y, Graphics.TOP | Graphics.RIGHT);
		for (int x = 0; x < Config.screenWidth; x++) {
			// Only rows from centerY + 8 down are compared, and only as white or not white, so the
			// upper part of the splash is ignored.
			for (y = Config.centerY + 8; y < Config.screenHeight; y++) {
				assertEquals(x + "," + y, pixel(expected, x, y) == 0xFFFFFF, pixel(shown, x, y) == 0xFFFFFF);
			}
		}
	}

	@Test
	public void theOperatorLogoShowsFirstAndTheMenuItemHandsTheLinkToThePhone() throws Exception {
		splash("Operator-Mode: 3", "Operator-Menu: More games", "Operator-URL: http://localhost/3",
				"Operator-Logo: tick.png");
		// tick.png is green
		assertEquals(0x40E040, pixel(paint(), Config.centerX, Config.centerY));
		toMenu();
		// the item is the row after the levels
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		// A link handed to the platform shows up in MicroEmulator's messages.
		Emulator.waitFor("the link", () -> messages.toString().contains("http://localhost/3"));
		// With mode 3 the game stays in the main menu and keeps its screen.
		assertEquals(1, Config.lastState);
		assertNotNull(Emulator.screen());
		quit();

		// mode 1 quits after handing off the link
		menu("Operator-Mode: 1", "Operator-URL: http://localhost/1");
		Emulator.press(Emulator.UP);
		// Only the press is sent, since after the link the game may be gone and press would send
		// the release through a null screen().
		Emulator.screen().keyPressed(Emulator.FIRE);
		Emulator.waitFor("the link", () -> messages.toString().contains("http://localhost/1"));
		Emulator.waitFor("the game to end", JadOptionsTest::ended);
	}

	@Test
	public void aSidewaysScreenAsksForTheUprightPhoneAndFreezesPlay() throws Exception {
		playLevel0();
		GameScreen screen = Emulator.screen();
		// Swapping width and height makes the screen sideways.
		screen.sizeChanged(Config.screenHeight, Config.screenWidth);
		int ticks = Clock.instance.ticks;
		int x = PlayerCharacter.instance.posX;
		Emulator.press(Emulator.RIGHT);
		Emulator.frames(5);
		// Neither the clock nor the player moves, even with RIGHT held, so play is frozen.
		assertEquals(ticks, Clock.instance.ticks);
		assertEquals(x, PlayerCharacter.instance.posX);
		// white lines on black
		Image shown = paint();
		int[] pixels = new int[Config.screenWidth * Config.screenHeight];
		shown.getRGB(pixels, 0, Config.screenWidth, 0, 0, Config.screenWidth, Config.screenHeight);
		// The top-left pixel is black and at least one white pixel exists, as the white-on-black
		// message draws.
		assertEquals(0, pixels[0] & 0xFFFFFF);
		boolean text = false;
		for (int pixel : pixels) text |= (pixel & 0xFFFFFF) == 0xFFFFFF;
		assertTrue(text);

		screen.sizeChanged(Config.screenWidth, Config.screenHeight);
		// Turning the screen back upright lets the clock tick again and the corner is painted with
		// the game.
		Emulator.waitFor("play", () -> Clock.instance.ticks > ticks);
		assertNotEquals(0, pixel(paint(), 0, 0));
	}

	/** Starts the game and waits for its splash screens. */
	static void splash(String... jadLines) throws Exception {
		Emulator.start(jadLines);
		// State 0 is the splash.
		Emulator.waitFor("the splash", () -> Config.lastState == 0);
	}

	/** Hurries through the splash screens to the main menu. */
	static void toMenu() throws Exception {
		// Turbo hurries the splash screens, and is cleared so later frames run at their normal
		// pace.
		Config.turbo = true;
		Emulator.waitFor("the main menu", () -> Config.lastState == 1);
		Config.turbo = false;
		Emulator.frames(2);
	}

	static void menu(String... jadLines) throws Exception {
		splash(jadLines);
		toMenu();
	}

	/** Starts level 0 and hides its messages; returns the shop. */
	static GadgetShop playLevel0(String... jadLines) throws Exception {
		menu(jadLines);
		Emulator.playLevel(0);
		Emulator.dismissIntro();
		return GadgetShop.instance;
	}

	static Image paint() {
		Image image = Image.createImage(Config.screenWidth, Config.screenHeight);
		// The screen's paint is called directly on the test thread into a fresh image.
		Emulator.screen().paint(image.getGraphics());
		return image;
	}

	static int pixel(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		// The alpha byte is masked off so results compare with plain 0xRRGGBB colours.
		return pixel[0] & 0xFFFFFF;
	}

	/** The MIDlet is gone and its game loop has ended (MicroEmulator warns of a thread left running). */
	static boolean ended() {
		if (MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet) return false;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				// A GameScreen.run frame on any thread means the game loop is still running.
				if (frame.getClassName().equals("GameScreen") && frame.getMethodName().equals("run")) return false;
			}
		}
		return true;
	}
}
