/*
 * Drives the game through the Emulator helper, by key presses and by running frames or ticks, and
 * checks the shared singletons (PlayerCharacter, Camera, Hints, Clock, Hud) after each step. The
 * game is started to the menu once for the class and brought back to the menu after every test, so
 * each test begins with a fresh Emulator.playLevel. Tests that call Emulator.pause then step the
 * game themselves with Emulator.tick; the others let frames run and use waitFor for the state they
 * expect.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {

	/**
	 * Runs once, so every test in the class shares one running game.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Emulator.startToMenu();
	}

	/**
	 * Returning to the menu after each test lets the next playLevel start from the same menu
	 * state.
	 */
	@After
	public void leave() throws Exception {
		Emulator.backToMenu();
	}

	@Test
	public void aLevelStartsWithItsNameThenThePlayerWalksAndJumps() throws Exception {
		Emulator.playLevel(0);
		PlayerCharacter player = PlayerCharacter.instance;
		assertEquals(Camera.instance.spawnX, player.posX);
		// The opening message must begin with these two texts joined by a newline; FIRE is then
		// pressed until it closes.
		assertTrue(Hints.instance.text.startsWith(Config.strings[102] + "\n" + Config.strings[132]));
		while (Hints.instance.visible) Emulator.press(Emulator.FIRE);
		// a message's lines keep to the box, where the text ends and in a word longer than a line
		Font font = Config.font.font;
		int a = font.charWidth('a');
		// The box is one pixel wider than a space plus seven letters, so the nine characters of
		// "aaaa aaaa" don't fit on one line; the break comes after the space, which stays on the
		// first line.
		assertArrayEquals(new String[] {"aaaa ", "aaaa"}, GameUtil.wrapText(font, "aaaa aaaa", font.charWidth(' ') + 7 * a + 1));
		// A box of 4 letters plus 1 pixel holds four letters but not five, so the eight-letter
		// word is cut into two lines of four.
		assertArrayEquals(new String[] {"aaaa", "aaaa"}, GameUtil.wrapText(font, "aaaaaaaa", 4 * a + 1));

		int startX = player.posX;
		long startTime = Clock.instance.time;
		Emulator.screen().keyPressed(Emulator.RIGHT);
		// Holding RIGHT for 6 frames must move the player more than 8 pixels, and 3 frames after
		// the release it must have stopped, because the next 3 frames leave it in place.
		Emulator.frames(6);
		Emulator.screen().keyReleased(Emulator.RIGHT);
		Emulator.frames(3);
		int stoppedX = player.posX;
		assertTrue(stoppedX > startX + 8);
		Emulator.frames(3);
		assertEquals(stoppedX, player.posX);
		assertTrue(Clock.instance.time > startTime);

		int groundY = player.posY;
		Emulator.press(Emulator.UP);
		// The jump must rise more than one tile above the ground, and the landing must come back
		// to exactly the starting y.
		Emulator.waitFor("the jump", () -> player.posY < groundY - Camera.tileSize);
		Emulator.waitFor("the landing", () -> player.posY == groundY);
	}

	@Test
	public void theIntroCameraVisitsTheMarkersWithTheirLines() throws Exception {
		Emulator.playLevel(2);
		Emulator.pause();
		Hints.instance.hide();
		Camera camera = Camera.instance;
		assertTrue(camera.introActive);
		// For each of the four texts in turn, up to 200 ticks are run until a message shows; it
		// must be that text, with the camera on a type 2 target, before it is hidden to let the
		// intro go on.
		for (int line = 185; line <= 188; line++) {
			for (int i = 0; i < 200 && !Hints.instance.visible; i++) Emulator.tick(1);
			assertEquals(Config.strings[line], Hints.instance.text);
			assertEquals(2, camera.focusTarget.type);
			Hints.instance.hide();
		}
		// Three units after the last text the intro is over and the camera follows the player
		// again.
		Emulator.tick(3 * Config.unit);
		assertFalse(camera.introActive);
		assertSame(PlayerCharacter.instance, camera.focusTarget);
	}

	@Test
	public void theActionKeyUsesTheObjectTouchingThePlayer() throws Exception {
		Emulator.playLevel(1);
		Emulator.pause();
		Emulator.skipIntro();
		Entity lever = GameWorld.instance.findEntity(0, 0, 6, -1);
		Emulator.placePlayer(lever.posX);
		// With the player at the entity's x, activateNearby(false) must report something in reach.
		assertTrue(GameWorld.instance.activateNearby(false));
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitFor("the resume", () -> !GameManager.paused);
		// the first lightbulb explains itself
		Emulator.waitFor("the lightbulb's message", () -> Hints.instance.visible);
		assertEquals(Config.strings[141], Hints.instance.text);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("the lever's message", () -> Hints.instance.visible);
		assertEquals(Config.strings[97], Hints.instance.text);
	}

	@Test
	public void hurtsAndFallsCostLivesAndTheLastOneEndsInTheRetryScreen() throws Exception {
		Emulator.playLevel(0);
		Emulator.pause();
		Emulator.skipIntro();
		PlayerCharacter player = PlayerCharacter.instance;
		Hud hud = Hud.instance;

		// The first hurt takes a life (3 to 2) and starts the flash; a second hurt during the
		// flash takes none.
		player.hurtFrom(1);
		assertEquals(2, hud.lives);
		assertTrue(hud.hurtFlash > 0);
		// still flashing: no second hurt
		player.hurtFrom(1);
		assertEquals(2, hud.lives);

		// a long fall
		Emulator.tick(PlayerCharacter.invulnFrames + Config.unit * 2);
		player.setPosition(player.posX, Camera.instance.spawnY - Camera.tileSize * 8);
		player.groundY = player.posY;
		for (int i = 0; i < 40 && hud.lives == 2; i++) Emulator.tick(1);
		assertEquals(1, hud.lives);
		assertEquals(Config.strings[137], Hints.instance.text);
		Hints.instance.hide();

		// falling out of the level puts the player back
		player.posY = Camera.levelHeight + player.height + 1;
		Emulator.tick(1);
		assertTrue(player.posY < Camera.levelHeight);

		// Each hurt is let through by waiting out invulnerability first: 1 life goes to 0, then to
		// -1, which starts the death.
		Emulator.tick(PlayerCharacter.invulnFrames + 2);
		player.hurtFrom(-1);
		Emulator.tick(PlayerCharacter.invulnFrames + 2);
		player.hurtFrom(-1);
		assertEquals(-1, hud.lives);
		assertTrue(player.dying);

		// the death runs, then the retry screen
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitFor("the retry screen", () -> Clock.instance.state == Clock.RETRY);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitFor("the level again", () -> Clock.instance.state == Clock.PLAYING);
		assertEquals(3, hud.lives);
	}

	@Test
	public void aWonLevelIsSavedAndTheGameGoesOnToTheNext() throws Exception {
		Emulator.playLevel(3);
		Emulator.pause();
		// Level 3 already counts as over at its start, so one tick after the intro gives WON and
		// saves level 3 as completed, but not level 4.
		assertTrue(Clock.instance.levelOver());
		Emulator.skipIntro();
		Emulator.tick(1);
		assertEquals(Clock.WON, Clock.instance.state);
		assertTrue(MainMenu.isCompleted(3));
		assertFalse(MainMenu.isCompleted(4));

		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitFor("the resume", () -> !GameManager.paused);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("the next level", () -> LevelLoader.levelNumber == 4 && Clock.instance.state == Clock.PLAYING);
	}

	@Test
	public void theSoftKeyTheMenuKeyAndTheSystemPauseTheGame() throws Exception {
		Emulator.playLevel(0);
		// A 0 in this list stands for the system hiding the screen (hideNotify) in place of a key.
		int[] keys = {Emulator.RIGHT_SOFT, Emulator.MENU, 0};
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] != 0) {
				Emulator.press(keys[i]);
			} else {
				Emulator.screen().hideNotify();
			}
			Emulator.waitFor("the pause", () -> GameManager.paused);
			// While paused, five frames must leave the tick count unchanged; after the resume,
			// either the ticks move on or a message shows.
			int ticks = Clock.instance.ticks;
			Emulator.frames(5);
			assertEquals(ticks, Clock.instance.ticks);
			Emulator.press(Emulator.RIGHT_SOFT);
			Emulator.waitFor("the resume", () -> !GameManager.paused);
			Emulator.waitFor("play", () -> Clock.instance.ticks > ticks || Hints.instance.visible);
		}
		// the level's soft keys are back
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitFor("the shop", () -> GadgetShop.instance.active || Hints.instance.visible);
	}

	@Test
	public void everyLevelLoads() throws Exception {
		Emulator.playLevel(0);
		Emulator.pause();
		// Each level is started in turn, must report itself ready, and then runs for a unit of
		// ticks once its intro is skipped.
		for (int level = 0; level < MainMenu.levelCount; level++) {
			Clock.instance.startLevel(level);
			assertTrue("level " + level, Camera.instance.levelReady);
			Emulator.skipIntro();
			Emulator.tick(Config.unit);
		}
	}

	@Test
	public void theMenuMarksCompletedLevelsAndWrapsAround() throws Exception {
		// Fresh save data: slot 0 holds one byte per level, with only level 0 marked.
		Globals.saveSlots = new byte[2][];
		Globals.saveSlots[0] = new byte[MainMenu.levelCount];
		Globals.saveSlots[0][0] = 1;
		Image image = Image.createImage(Config.screenWidth, Config.screenHeight);
		MainMenu menu = new MainMenu(Emulator.screen());
		menu.start();
		menu.paint(image.getGraphics());
		// Each row is a text line plus 2 pixels high; the pixel at x 8, half a row plus 2 into the
		// row that starts at 4 + rowHeight, must be green, while the same spot one row lower must
		// not be.
		int rowHeight = Config.font.lineHeight + 2;
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 8, 4 + rowHeight + rowHeight / 2 + 2, 1, 1);
		assertEquals(0x40FF40, pixel[0] & 0xFFFFFF);
		image.getRGB(pixel, 0, 1, 8, 4 + 2 * rowHeight + rowHeight / 2 + 2, 1, 1);
		assertNotEquals(0x40FF40, pixel[0] & 0xFFFFFF);

		// up from the first row chooses the last level
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("the last level", () -> Config.lastState == 84 && LevelLoader.levelNumber == 14);
	}
}
