import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet headless in MicroEmulator, in the test's own JVM, and presses its keys.
 * Tests that drive the game objects directly first pause the game, so that the game loop leaves
 * them alone, and step it with tick().
 */
public class Emulator {

	/**
	 * Key codes as the emulated device sends them for the soft keys, the menu key and the
	 * directions.
	 */
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, MENU = -8;
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	/** Starts GameMIDlet with the given JAD lines, e.g. "Show-Version: 1". */
	public static void start(String... jadLines) throws IOException {
		File jad = File.createTempFile("game", ".jad");
		jad.deleteOnExit();
		FileWriter out = new FileWriter(jad);
		out.write("MIDlet-1: Game,,GameMIDlet\nMIDlet-Name: Game\nMIDlet-Vendor: Game\n");
		boolean version = false;
		for (String line : jadLines) {
			out.write(line + "\n");
			// Remembers whether the caller gave a version, so the default below is written only
			// when none was given.
			version |= line.startsWith("MIDlet-Version:");
		}
		if (!version) out.write("MIDlet-Version: 1.0.0\n");
		out.close();
		// as an earlier start in this JVM left it
		Config.lastState = -1;
		// The record store is kept in memory unless emulator.rms says otherwise; the system class
		// loader makes the statics the tests read the MIDlet's own.
		Headless.main(new String[] {"--rms", System.getProperty("emulator.rms", "memory"),
				"--usesystemclassloader", "--propertiesjad", jad.getPath(), "GameMIDlet"});
	}

	/** Starts the game and waits for the main menu, hurrying through the splash screens. */
	public static void startToMenu(String... jadLines) throws Exception {
		start(jadLines);
		// Turbo hurries the splash screens, and is cleared once the menu shows so play runs at its
		// normal speed.
		Config.turbo = true;
		waitFor("the main menu", () -> Config.lastState == 1);
		Config.turbo = false;
		// Two frames past the switch before any key is sent.
		frames(2);
	}

	public static GameScreen screen() {
		// Null before the MIDlet starts, after it ends, or while another displayable is current.
		if (MIDletBridge.getCurrentMIDlet() == null) return null;
		Object current = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		return current instanceof GameScreen ? (GameScreen) current : null;
	}

	public interface Condition {
		boolean holds();
	}

	public static void waitFor(String what, Condition condition) throws InterruptedException {
		// Polls every 10 ms and gives up after 30 seconds with an AssertionError naming what was
		// awaited.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(10);
		}
	}

	/** Waits for the game loop to run the given number of frames. */
	public static void frames(int count) throws InterruptedException {
		// Counted from the frame count now: at 100 with count 2 it waits for 102.
		int target = Config.frameCount + count;
		waitFor(count + " frames", () -> Config.frameCount >= target);
	}

	/** Presses and lets go of a key as the device sends it, past the key cooldown. */
	public static void press(int keyCode) throws InterruptedException {
		// A frame before, two between and three after keep the press and the release in separate
		// frames and wait out the key cooldown.
		frames(1);
		screen().keyPressed(keyCode);
		frames(2);
		screen().keyReleased(keyCode);
		frames(3);
	}

	/** Chooses a level in the main menu and waits until it is played. */
	public static void playLevel(int level) throws InterruptedException {
		// Each DOWN moves one row from the first, so level n is n rows down.
		for (int i = 0; i < level; i++) press(DOWN);
		press(LEFT_SOFT);
		// Waits until the chosen level is loaded and ready, not only until the screen has
		// switched.
		waitFor("level " + level, () -> Config.lastState == 84 && Camera.instance.levelReady
				&& LevelLoader.levelNumber == level);
	}

	/** Leaves a level for the main menu, with its first row chosen. */
	public static void backToMenu() throws InterruptedException {
		// A paused game is resumed first, with the right soft key.
		if (GameManager.paused) {
			press(RIGHT_SOFT);
			waitFor("the resume", () -> !GameManager.paused);
		}
		// Cleared so that the menu opens at its first row.
		Globals.resumeMenu = false;
		Config.nextScreen = 1;
		waitFor("the main menu", () -> Config.lastState == 1);
		frames(2);
	}

	/** Presses fire through the level's messages and intro, hurrying the game meanwhile. */
	public static void dismissIntro() throws InterruptedException {
		Config.turbo = true;
		while (Hints.instance.visible || Camera.instance.introActive) press(FIRE);
		Config.turbo = false;
	}

	/** Pauses the game through the menu key, so that the test thread can step it. */
	public static void pause() throws InterruptedException {
		press(MENU);
		waitFor("the pause", () -> GameManager.paused);
		// From here the game loop leaves the game objects alone, so tick() can step them from the
		// test thread.
		frames(2);
	}

	private static Image frame;

	/** Runs the game screen for the given number of frames on the test thread, painting each. */
	public static void tick(int count) {
		// One image of screen size, made once and painted into on every tick.
		if (frame == null) frame = Image.createImage(Config.screenWidth, Config.screenHeight);
		for (int i = 0; i < count; i++) {
			// Update, then paint, so the drawing code runs as well.
			Clock.instance.update();
			Clock.instance.paint(frame.getGraphics());
		}
	}

	/** Plays the level from a paused game: hides the messages and runs out the intro. */
	public static void skipIntro() {
		// At most 2000 frames, so an intro that never ends cannot hang the test.
		for (int i = 0; i < 2000 && (Hints.instance.visible || Camera.instance.introActive); i++) {
			if (Hints.instance.visible) Hints.instance.hide();
			tick(1);
		}
	}

	/** Puts the player on the ground at x, standing still. */
	public static void placePlayer(int x) {
		PlayerCharacter player = PlayerCharacter.instance;
		// Placed at the level's spawn height; two ticks let the game react to the new place.
		player.setPosition(x, Camera.instance.spawnY);
		player.reset();
		tick(2);
	}

	/** Starts a level with every gadget unlocked and parts to spare, the player at x. */
	public static void level(int level, int x) {
		Clock.instance.startLevel(level);
		skipIntro();
		GadgetShop.instance.unlockAll();
		placePlayer(x);
	}

	/** Buys a gadget and lets the hook set it down at the free spot nearest the player. */
	public static Entity buy(int gadget) {
		// A shop that is not in phase 0 gets 100 ticks to finish first.
		ticks(GadgetShop.instance.phase == 0 ? 0 : 100);
		GadgetShop.instance.open();
		Hints.instance.clear();
		GadgetShop.instance.selected = gadget;
		GadgetShop.instance.onKey(5);
		// until the hook has set the gadget down
		for (int i = 0; i < 300 && GadgetShop.instance.phase != 3; i++) {
			Hints.instance.clear();
			tick(1);
		}
		Hints.instance.clear();
		// Looked up by type, also when the loop above ran out before phase 3.
		return GadgetManager.instance.gadgetsByType[gadget];
	}

	/** A key as the game screen takes it, with any message it brings hidden. */
	public static void act(int key) {
		Clock.instance.handleKey(key);
		Hints.instance.clear();
	}

	/** Runs the game screen for the given number of ticks, hiding any message meanwhile. */
	public static void ticks(int count) {
		for (int i = 0; i < count; i++) {
			Hints.instance.clear();
			tick(1);
		}
	}
}
