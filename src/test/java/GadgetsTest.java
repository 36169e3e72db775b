/*
 * JUnit tests of the gadgets: each test restarts a level through Emulator.level, which also
 * unlocks every gadget, buys one with Emulator.buy and steps the game with act, ticks and
 * placePlayer before checking coins, the player and the level's entities. The class setup starts
 * one emulator for all tests, plays level 9 and pauses it, so the game loop leaves the objects
 * alone and only the test thread advances them. Coins are read before each purchase and compared
 * after, so the checks hold whatever the shared shop held before.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each gadget, bought in the shop and set down by the hook, in a paused game stepped by the test.
 */
public class GadgetsTest {


	@BeforeClass
	public static void start() throws Exception {
		Emulator.startToMenu();
		Emulator.playLevel(9);
		// Without the pause the game loop would step the same objects as the test thread and the
		// counts below would race.
		Emulator.pause();
	}

	@Test
	public void theGeneratorPowersThePlateUntilItIsTakenBack() {
		Emulator.level(1, 340);
		// The entity of type 5 is the one whose active flag shows whether the generator powers it.
		ImageGadget plate = (ImageGadget) GameWorld.instance.findEntity(0, 0, 5, -1);
		int coins = GadgetShop.instance.coins;
		Entity generator = Emulator.buy(2);
		assertEquals(coins - GadgetShop.instance.gadgetCosts[2], GadgetShop.instance.coins);
		assertTrue(plate.active);
		Emulator.placePlayer(generator.posX);
		// Key 28 with the player at the generator is expected to take it back: the plate goes
		// dark, the full price returns and slot 0 of the placed gadgets is empty.
		Emulator.act(28);
		assertFalse(plate.active);
		assertEquals(coins, GadgetShop.instance.coins);
		assertNull(GadgetManager.instance.gadgets[0]);
	}

	@Test
	public void theGeneratorAndTheSwitchRunTheMachine() {
		Emulator.level(12, 290);
		Emulator.buy(2);
		assertTrue(PoweredMachine.powered);
		Emulator.placePlayer(160);
		BoxingGlove glove = (BoxingGlove) Emulator.buy(9);
		// The bag of type 13 is a Trigger, whose enabled flag is set only while
		// PoweredMachine.powered holds.
		Trigger bag = (Trigger) GameWorld.instance.findEntity(0, 0, 13, -1);
		punch(glove, glove.posX);
		assertTrue(bag.enabled);
		assertTrue(PoweredMachine.running);
		Emulator.ticks(1);
		// One tick after the machine starts running, the level counts as over.
		assertTrue(Clock.instance.levelOver());
	}

	/** Takes the glove, lets it punch, and stands the player where given meanwhile. */
	static void punch(BoxingGlove glove, int playerX) {
		// Standing at the glove's middle lets the first key 5 take it as the attached object; the
		// second key 5 sets it punching.
		Emulator.placePlayer(glove.posX + glove.width / 2);
		Emulator.act(5);
		assertSame(glove, PlayerCharacter.instance.attachedObject);
		Emulator.act(5);
		Emulator.placePlayer(playerX);
		// The player is moved away first so Config.unit ticks let the punch play out with the
		// player where the caller wants.
		Emulator.ticks(Config.unit);
	}

	@Test
	public void theCatapultTurnsAndLaunchesItsRider() {
		Emulator.level(9, 150);
		Catapult catapult = (Catapult) Emulator.buy(3);
		Emulator.placePlayer(catapult.posX);
		// Key 5 mounts the catapult, key 1 turns it to dir -1 and the next key 5 launches; three
		// ticks later the rider has left it.
		Emulator.act(5);
		assertTrue(catapult.riding);
		Emulator.act(1);
		assertEquals(-1, catapult.dir);
		Emulator.act(5);
		Emulator.ticks(3);
		assertFalse(catapult.riding);
		assertNull(PlayerCharacter.instance.attachedObject);
		int x = PlayerCharacter.instance.posX;
		Emulator.ticks(5);
		// Moving more than a tile to the left in five ticks shows the launch follows dir -1.
		assertTrue(PlayerCharacter.instance.posX < x - Camera.tileSize);
	}

	@Test
	public void thePogoClimbsHigherWithAJumpAndStoppingRefundsIt() {
		Emulator.level(9, 150);
		int coins = GadgetShop.instance.coins;
		Emulator.buy(4);
		assertTrue(PlayerCharacter.instance.climbing);
		int ground = PlayerCharacter.instance.posY;
		int top = ground;
		// Screen y grows downward, so the smallest y seen over 30 ticks is the highest point of
		// the climb.
		for (int i = 0; i < 30; i++) {
			Emulator.ticks(1);
			top = Math.min(top, PlayerCharacter.instance.posY);
		}
		// Key 3 during the climb must lift the next 30 ticks' peak above the first one.
		Emulator.act(3);
		int jumpTop = ground;
		for (int i = 0; i < 30; i++) {
			Emulator.ticks(1);
			jumpTop = Math.min(jumpTop, PlayerCharacter.instance.posY);
		}
		assertTrue(top < ground);
		assertTrue(jumpTop < top);
		Emulator.act(5);
		assertFalse(PlayerCharacter.instance.climbing);
		// Stopping with key 5 ends the climb and gives back the whole price.
		assertEquals(coins, GadgetShop.instance.coins);

		// the next climb lifts off at once, as the first one did
		Emulator.buy(4);
		Emulator.ticks(1);
		assertTrue(PlayerCharacter.instance.posY < ground);
	}

	@Test
	public void theTrampolineAndTheSpringBounceAFallingPlayer() {
		Emulator.level(9, 150);
		int[] gadgets = {5, 8};
		for (int i = 0; i < gadgets.length; i++) {
			Entity gadget = Emulator.buy(gadgets[i]);
			// The player is dropped from four tiles above the gadget, with groundY moved to that
			// height too.
			PlayerCharacter.instance.setPosition(gadget.posX, gadget.posY - Camera.tileSize * 4);
			PlayerCharacter.instance.groundY = PlayerCharacter.instance.posY;
			int lowest = 0;
			boolean bounced = false;
			for (int t = 0; t < 30 && !bounced; t++) {
				Emulator.ticks(1);
				// A bounce is moving upward (negative fallSpeed) while more than 2 pixels above
				// the gadget's y.
				bounced = PlayerCharacter.instance.fallSpeed < 0 && PlayerCharacter.instance.posY < gadget.posY - 2;
			}
			assertTrue("gadget " + gadgets[i], bounced);
			Emulator.placePlayer(gadget.posX);
			Emulator.act(28);
			Emulator.placePlayer(150);
		}
	}

	@Test
	public void balloonsHoverThePlayerAtTheSpotAndAFanPushesThem() {
		Emulator.level(9, 500);
		Fan fan = (Fan) Emulator.buy(7);
		Emulator.placePlayer(560);
		int coins = GadgetShop.instance.coins;
		Emulator.buy(6);
		assertTrue(PlayerCharacter.instance.hovering);
		// With the fan bought at x 500 and the player at 560, the balloons place the player at x
		// 552.
		assertEquals(552, PlayerCharacter.instance.posX);
		Emulator.ticks(3);
		assertTrue(PlayerCharacter.instance.posY < Camera.instance.spawnY - 1);
		// Three ticks later the player has risen above spawnY and drifted right of 552.
		assertTrue(PlayerCharacter.instance.posX > 552);
		Emulator.act(5);
		assertFalse(PlayerCharacter.instance.hovering);
		// Stopping the hover with key 5 refunds the balloons' cost.
		assertEquals(coins, GadgetShop.instance.coins);
	}

	@Test
	public void theFanIsHeldAndTurned() {
		Emulator.level(9, 150);
		Fan fan = (Fan) Emulator.buy(7);
		Emulator.placePlayer(fan.posX);
		// Key 5 takes the fan, making it active; key 1 turns it to dir -1 and the next key 5 lets
		// go of it.
		Emulator.act(5);
		assertTrue(fan.active);
		Emulator.act(1);
		assertEquals(-1, fan.dir);
		Emulator.act(5);
		assertFalse(fan.active);
		assertNull(PlayerCharacter.instance.attachedObject);
	}

	@Test
	public void theBoxingGlovePunchesThePlayerTargetsAndThePenguin() {
		Emulator.level(0, 130);
		BoxingGlove glove = (BoxingGlove) Emulator.buy(9);
		// The tip is the glove's x plus the width of its frame 3; the player stands there to be
		// punched.
		int tip = glove.posX + BoxingGlove.frames[3].getWidth();
		punch(glove, tip);
		assertTrue(PlayerCharacter.instance.posX > tip);
		// The punch sends the player past the tip, and the level ends after it.
		assertTrue(Clock.instance.levelOver());

		Emulator.level(4, 190);
		Penguin penguin = Penguin.instance;
		glove = (BoxingGlove) Emulator.buy(9);
		// The penguin is put 18 pixels right of the glove at its height, and the player 20 pixels
		// left of the glove.
		penguin.posX = glove.posX + 18;
		penguin.posY = glove.posY;
		int lives = penguin.lives;
		punch(glove, glove.posX - 20);
		assertEquals(lives - 1, penguin.lives);
	}

	@Test
	public void theAutoCannonDrivesTheRunnerOff() {
		Emulator.level(6, 130);
		Enemy runner = (Enemy) GameWorld.instance.findEntity(0, 0, 23, -1);
		int x = runner.posX;
		AutoCannon cannon = (AutoCannon) Emulator.buy(10);
		assertSame(runner, cannon.target);
		Emulator.ticks(Config.unit);
		assertTrue(runner.posX > x);
		// Up to 2000 ticks allow the cannon to drive the runner off and end the level.
		for (int i = 0; i < 2000 && !Clock.instance.levelOver(); i++) Emulator.ticks(1);
		assertTrue(Clock.instance.levelOver());
	}

	@Test
	public void thePenguinAimsAtAndShootsTheDecoy() {
		Emulator.level(4, 80);
		Decoy decoy = (Decoy) Emulator.buy(11);
		assertSame(decoy, Decoy.instance);
		Penguin penguin = Penguin.instance;
		// The decoy stands 30 pixels beside the penguin on its row; shooting it clears
		// Decoy.instance and returns its price.
		penguin.lockTicks = 2;
		decoy.posX = penguin.posX + 30;
		decoy.posY = penguin.posY;
		int coins = GadgetShop.instance.coins;
		for (int i = 0; i < 600 && Decoy.instance != null; i++) Emulator.ticks(1);
		assertNull(Decoy.instance);
		assertEquals(coins + GadgetShop.instance.gadgetCosts[11], GadgetShop.instance.coins);
	}

	@Test
	public void theMufflerIsFittedToTheNoisyMachine() {
		Emulator.level(1, 470);
		Muffler muffler = (Muffler) GameWorld.instance.findEntity(0, 0, 10, -1);
		// The muffler starts attached, and buying gadget 1 detaches it.
		assertTrue(muffler.attached);
		Emulator.buy(1);
		assertFalse(muffler.attached);
	}
}
