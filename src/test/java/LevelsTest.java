/*
 * JUnit tests of each level's own behaviour, sharing one emulator that the class setup starts,
 * moves into level 0 and pauses, so the test thread alone steps the game through Emulator.tick and
 * ticks. Each check restarts a level with Emulator.level or Clock.startLevel, finds entities by
 * type code through find and moves the player with visit or placePlayer, then asserts on Hud,
 * Hints, Clock and the entities' own fields. Expected message text is taken from Config.strings
 * entries, so the checks follow the strings table rather than fixed wording.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each level's own code, its enemies and its pickups, from the level's data file, in a paused
 * game stepped by the test.
 */
public class LevelsTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.startToMenu();
		Emulator.playLevel(0);
		Emulator.pause();
	}

	static Entity find(int type) {
		return GameWorld.instance.findEntity(0, 0, type, -1);
	}

	static PlayerCharacter player() {
		return PlayerCharacter.instance;
	}

	/** Puts the player on the entity and runs a tick, with no message in the way. */
	static void visit(Entity e) {
		// Hints are cleared first and the player reset after the move, so the one tick sees the
		// player standing still on the entity with no message shown.
		Hints.instance.clear();
		player().setPosition(e.posX, e.posY);
		player().reset();
		Emulator.tick(1);
	}

	@Test
	public void pickupsFillTheHudAndTheCounters() {
		Emulator.level(1, 20);
		visit(find(8));
		// The pickups of types 8 and 9 set cheese flags 0 and 1.
		assertTrue(Hud.instance.cheeseFlags[0]);
		visit(find(9));
		assertTrue(Hud.instance.cheeseFlags[1]);

		Emulator.level(6, 20);
		visit(find(22));
		assertEquals(1, Hud.instance.partCount);
		// One part is counted and message 98 is shown with its %1 filled by "4".
		assertEquals(GameUtil.replaceAll(Config.strings[98], "%1", "4"), Hints.instance.text);

		Emulator.level(9, 20);
		for (int i = 0; i < 8; i++) {
			assertFalse(Clock.instance.levelOver());
			Entity cracker = null;
			for (int j = 0; j < GameWorld.instance.entities.length; j++) {
				Entity e = GameWorld.instance.entities[j];
				// Each round takes the last active cracker in the entity list, so the eighth visit
				// collects the last one.
				if (e.type == 32 && ((Pickup) e).active) cracker = e;
			}
			visit(cracker);
		}
		assertEquals(8, Hud.instance.crackerCount);
		// The level ends on the eighth cracker, not before, with message 182.
		assertTrue(Clock.instance.levelOver());
		assertEquals(Config.strings[182], Hints.instance.text);

		// the porridge falls, and another waits above while one is held
		Emulator.level(10, 300);
		Pickup porridge = (Pickup) find(38);
		// resetPosition starts the porridge from its start so its fall can be measured.
		porridge.resetPosition();
		int y = porridge.posY;
		Emulator.ticks(3);
		assertTrue(porridge.posY > y);
		visit(porridge);
		assertTrue(Hud.instance.cheeseFlags[6]);
		// Once taken, the porridge waits above the level at a negative y, and its y stays the same
		// over three ticks while one is held.
		assertTrue(porridge.posY < 0);
		y = porridge.posY;
		Emulator.ticks(3);
		assertEquals(y, porridge.posY);
	}

	@Test
	public void hazardsCostALifeAndASlideDestroysRatsAndDiggers() {
		Emulator.level(6, 20);
		Hud hud = Hud.instance;
		Digger rat = (Digger) find(17);
		visit(rat);
		// Lives start at 3, so touching the digger leaves 2.
		assertEquals(2, hud.lives);

		Emulator.level(6, 20);
		Bat bat = (Bat) find(3);
		// The bat is brought down to the ground row, where the player is put.
		bat.posY = Camera.instance.spawnY;
		visit(bat);
		assertEquals(2, hud.lives);

		Emulator.level(6, 20);
		Spider spider = (Spider) find(4);
		Emulator.placePlayer(spider.posX);
		// The spider gets up to 100 ticks to cost the life.
		for (int i = 0; i < 100 && hud.lives == 3; i++) Emulator.ticks(1);
		assertEquals(2, hud.lives);

		Emulator.level(6, 20);
		rat = (Digger) find(17);
		// Three tiles left of the rat and facing right, the ride runs into it; the rat is
		// destroyed and lives stay at 3.
		Emulator.placePlayer(rat.posX - Camera.tileSize * 3);
		player().facing = 1;
		player().startRide();
		for (int i = 0; i < 10 && !rat.isDone; i++) Emulator.ticks(1);
		assertTrue(rat.isDone);
		assertEquals(3, hud.lives);

		// a restart finds it back at its start, heading for the bound it picked, even where it was
		do {
			// Each reset starts from maxX and picks a bound anew, so the loop repeats until maxX
			// is picked; velocity 1 then follows.
			rat.posX = rat.maxX;
			rat.reset();
		} while (rat.targetX != rat.maxX);
		assertEquals(1, rat.velocity);

		// the wasps keep to their window
		Emulator.level(8, 20);
		Bat wasp = (Bat) find(3);
		assertTrue(wasp.isWasp);
		boolean flapped = false;
		for (int i = 0; i < 200; i++) {
			Emulator.ticks(1);
			// Over 200 ticks the wasp stays between minX and maxX, and its frame moves past 0 at
			// least once.
			assertTrue(wasp.posX >= wasp.minX && wasp.posX <= wasp.maxX);
			flapped |= wasp.frameIndex > 0;
		}
		assertTrue(flapped);
	}

	@Test
	public void aTrackPointStartsARideThatAWallStops() {
		Emulator.level(6, 150);
		PlayerCharacter player = player();
		player.moveDirection(1, 0, true);
		// Walking right reaches a track point that starts the slide within ten ticks.
		for (int i = 0; i < 10 && !player.sliding; i++) Emulator.ticks(1);
		assertTrue(player.sliding);
		// halt does not end the slide; the wall ends it with x one pixel left of tile 24, so 24 *
		// tileSize - 1.
		player.halt();
		for (int i = 0; i < 60 && player.sliding; i++) Emulator.ticks(1);
		assertFalse(player.sliding);
		assertEquals(24 * Camera.tileSize - 1, player.posX);

		// a fall while riding ends in a bounce
		Emulator.level(6, 150);
		player.startRide();
		// Lifting the riding player three tiles makes it fall; a bounce is still sliding while
		// moving upward.
		player.posY -= 3 * Camera.tileSize;
		boolean bounced = false;
		for (int i = 0; i < 30 && !bounced; i++) {
			Emulator.ticks(1);
			bounced = player.sliding && player.fallSpeed < 0;
		}
		assertTrue(bounced);
	}

	@Test
	public void levelOneOpensTheGateOnceTheLeverTheSwitchAndThePlateAreSet() {
		Emulator.level(1, 20);
		TickGadget gate = (TickGadget) find(11);
		visit(find(8));
		visit(find(9));
		visit(find(6));
		Emulator.act(5);
		// The lever of type 6 is pulled and the switch of type 7 activated, yet key 5 at the gate
		// leaves it shut.
		assertTrue(((Lever) find(6)).pulled);
		visit(find(7));
		Emulator.act(5);
		assertTrue(((Lever2) find(7)).activated);
		visit(gate);
		Emulator.act(5);
		assertFalse(gate.activated);

		Emulator.placePlayer(find(5).posX - Camera.tileSize * 3);
		Emulator.buy(2);
		// A generator bought three tiles left of the plate powers it.
		assertTrue(((ImageGadget) find(5)).active);
		// the first purchase sets off the alarm
		Emulator.tick(LevelLoader.alarmDuration + 1);
		// After alarmDuration + 1 ticks, message 227 is shown.
		assertEquals(Config.strings[227], Hints.instance.text);
		Hints.instance.clear();
		Emulator.tick(1);
		assertTrue(gate.ready);
		// ticks clears messages before each step, so the countdown's last tick is a plain tick and
		// message 180 is still there to check.
		Emulator.ticks(LevelLoader.countdownTicks - 2);
		Emulator.tick(1);
		assertEquals(Config.strings[180], Hints.instance.text);

		visit(gate);
		Emulator.act(5);
		// With everything set the gate opens, and the next tick ends the level.
		assertTrue(gate.activated);
		Emulator.tick(1);
		assertTrue(Clock.instance.levelOver());
	}

	@Test
	public void introLevelsAreCompleteOnceTheirIntroHasPlayed() {
		int[] levels = {2, 3, 8, 11, 13};
		for (int i = 0; i < levels.length; i++) {
			Clock.instance.startLevel(levels[i]);
			// These levels count as over at once while their intro is playing; after the intro and
			// a tick the state is WON.
			assertTrue(Clock.instance.levelOver());
			assertTrue(Camera.instance.introActive);
			Emulator.skipIntro();
			Emulator.tick(1);
			assertEquals(Clock.WON, Clock.instance.state);
		}

		// the lifts move while the intro shows them
		Clock.instance.startLevel(11);
		Hints.instance.clear();
		MovingPlatform lift = (MovingPlatform) find(12);
		int y = lift.posY;
		Emulator.tick(5);
		assertTrue(lift.posY != y);
		// The lift's wall line takes its y, so collisions move with the lift.
		assertEquals(lift.posY, Camera.instance.wallLines[lift.segment][1]);
	}

	@Test
	public void trapdoorsOpenAndShutWithTheirLines() {
		int[] levels = {7, 13};
		for (int i = 0; i < levels.length; i++) {
			// level 13 is complete after its intro, so its trapdoors are watched during the intro
			Clock.instance.startLevel(levels[i]);
			Trapdoor door = (Trapdoor) find(15);
			assertTrue(door.linked);
			boolean opened = false, shut = false;
			for (int t = 0; t < 4 * Config.unit; t++) {
				Hints.instance.clear();
				Emulator.tick(1);
				// On each of 4 * Config.unit ticks, the door's linked line is active exactly while
				// the door is open, and both states are seen.
				assertEquals(door.open, Camera.instance.lineActive[door.targetIndex]);
				opened |= door.open;
				shut |= !door.open;
			}
			assertTrue(opened && shut);
		}
	}

	@Test
	public void thePenguinShootsIsHurtBySlidesFallsAndEndsTheLevel() {
		Emulator.level(4, 200);
		Penguin penguin = Penguin.instance;
		// up on its patrol line it shoots at the player below
		penguin.posX = 240;
		penguin.posY = 10 * Camera.tileSize;
		penguin.reset();
		boolean fired = false;
		for (int i = 0; i < 300 && !fired; i++) {
			Emulator.ticks(1);
			// A live first bullet shows the penguin has fired.
			fired = penguin.bulletLife[0] > 0;
		}
		assertTrue(fired);
		// level with its middle, the player is aimed at on either side
		penguin.posY = player().posY - player().height / 2 + penguin.height / 2;
		penguin.posX = player().posX - Camera.tileSize * 3;
		assertEquals(4, penguin.getAimIndex());
		penguin.posX = player().posX + Camera.tileSize * 3;
		assertEquals(-4, penguin.getAimIndex());

		penguin.posX = player().posX + Camera.tileSize * 3;
		penguin.posY = player().posY;
		player().facing = 1;
		// Riding right into the penguin three tiles away costs it one life, 3 to 2.
		player().startRide();
		for (int i = 0; i < 20 && penguin.lives == 3; i++) Emulator.ticks(1);
		assertEquals(2, penguin.lives);
		for (int hit = 0; hit < 3; hit++) {
			// Waiting HIT_COOLDOWN before each hit keeps it from being ignored; three hits of 1
			// take 2 to -1.
			Emulator.ticks(Penguin.HIT_COOLDOWN);
			penguin.takeHit(1);
		}
		assertTrue(penguin.lives < 0);
		for (int i = 0; i < 300 && !penguin.dead; i++) Emulator.ticks(1);
		assertTrue(penguin.dead);
		// Once dead, the penguin shows message 181 and the next tick ends the level.
		assertEquals(Config.strings[181], Hints.instance.text);
		Emulator.ticks(1);
		assertTrue(Clock.instance.levelOver());
	}

	@Test
	public void fiveSheepCarriedToThePaddockCompleteLevelFive() {
		Emulator.level(5, 20);
		Counters sheep = (Counters) find(19);
		int x = sheep.posX;
		// The sheep moves on its own within 100 ticks.
		for (int i = 0; i < 100 && sheep.posX == x; i++) Emulator.ticks(1);
		assertTrue(sheep.posX != x);

		Counters paddock = Counters.paddock;
		for (int i = 0; i < 5; i++) {
			assertFalse(Clock.instance.levelOver());
			Counters next = null;
			for (int j = 0; j < GameWorld.instance.entities.length; j++) {
				Entity e = GameWorld.instance.entities[j];
				// Each round takes the last undelivered sheep that is not the paddock.
				if (e.type == 19 && e != paddock && !((Counters) e).delivered) next = (Counters) e;
			}
			visit(next);
			Emulator.act(5);
			// a sheep wandering by may be the one picked up
			Counters carried = (Counters) player().attachedObject;
			assertTrue(carried.isHeld);
			player().setPosition(paddock.posX, paddock.posY);
			Emulator.tick(1);
			// After a tick at the paddock, key 5 puts the carried sheep down and marks it
			// delivered.
			Emulator.act(5);
			assertTrue(carried.delivered);
		}
		Emulator.tick(1);
		assertTrue(Clock.instance.levelOver());
		// The fifth delivery ends the level with message 100.
		assertEquals(Config.strings[100], Hints.instance.text);
	}

	@Test
	public void theRunnerWaitsForTheCannonAndItsTrackShowsWhileSliding() {
		Emulator.level(7, 20);
		Enemy runner = (Enemy) find(23);
		int x = runner.posX;
		Emulator.ticks(10);
		assertEquals(x, runner.posX);
		// Sprites 23 and 26 stay hidden and the runner stays put until the player rides; one tick
		// of riding shows them.
		assertTrue(Camera.instance.spriteHidden[23] && Camera.instance.spriteHidden[26]);
		player().startRide();
		Emulator.ticks(1);
		assertFalse(Camera.instance.spriteHidden[23] || Camera.instance.spriteHidden[26]);

		// The runner put half its width past the level's right edge finishes it with message 101.
		runner.posX = Camera.levelWidth + runner.width / 2;
		Emulator.tick(1);
		assertTrue(Clock.instance.levelOver());
		assertEquals(Config.strings[101], Hints.instance.text);
	}

	@Test
	public void theRobotDropsThingsLosesSheepAndHisFallToPorridgeWins() {
		Emulator.level(10, 300);
		Hud hud = Hud.instance;
		Preston robot = Preston.instance;
		Counters sheep = (Counters) find(19);
		for (int i = 0; i < 400 && !sheep.fellOff; i++) Emulator.ticks(1);
		assertTrue(sheep.fellOff);
		assertTrue(hud.damageCount > 0);
		// Each damage point costs one life from the starting 3.
		assertEquals(3 - hud.damageCount, hud.lives);

		// things fall once he has come up
		hud.lives = 5;
		for (int i = 0; i < 300 && robot.itemY[1] > 0; i++) Emulator.ticks(1);
		Emulator.placePlayer(robot.itemX[1]);
		int lives = hud.lives;
		// kept under it, as the belt carries him off
		for (int i = 0; i < 200 && hud.lives == lives; i++) {
			player().posX = robot.itemX[1];
			Emulator.ticks(1);
		}
		assertTrue(hud.lives < lives);

		for (int hit = 0; hit < 5; hit++) {
			Emulator.ticks(Preston.flashDuration);
			// Each round gives the cheese of flag 6, and key 5 at the robot uses it up; after five
			// rounds its lives are below 0.
			hud.unlockCheese(6);
			visit(robot);
			Emulator.act(5);
			assertFalse(hud.cheeseFlags[6]);
		}
		assertTrue(robot.lives < 0);
		for (int i = 0; i < 400 && !Clock.instance.levelOver(); i++) Emulator.tick(1);
		assertEquals(Config.strings[183], Hints.instance.text);
		Hints.instance.clear();
		Emulator.tick(1);
		// Message 183 ends the level and, once cleared, a tick sets the state to WON.
		assertEquals(Clock.WON, Clock.instance.state);
	}

	@Test
	public void thePieThrowerIsHitByHerOwnPieBringsBackADiggerAndFalls() {
		Emulator.level(14, 200);
		Effects2 thrower = Effects2.instance;
		Pickup pie = Pickup.activeInstance;
		Digger digger = (Digger) find(41);
		// The digger of type 41 starts destroyed.
		assertTrue(digger.isDone);
		boolean pins = false;
		for (int i = 0; i < 600 && !(pins && pie.active); i++) {
			Emulator.ticks(1);
			pins |= thrower.shotTimers[0] > 0;
		}
		// The loop waits until the thrower has shot and the pie is active, then until the pie
		// stops moving.
		assertTrue(pins);
		assertTrue(pie.active);
		for (int i = 0; i < 60 && pie.posY != pie.prevY; i++) Emulator.ticks(1);

		// pick up the pie and throw it back from a little way off
		visit(pie);
		Emulator.act(5);
		assertSame(pie, player().attachedObject);
		thrower.speedX = 0;
		// The thrower is stopped and stunned for two units, and the player stands 57 pixels to her
		// left facing her before throwing.
		thrower.stunTimer = 2 * Config.unit;
		player().posX = thrower.posX - 57;
		player().facing = 1;
		Emulator.act(5);
		for (int i = 0; i < 30 && thrower.health == 5; i++) Emulator.ticks(1);
		// The thrown pie takes her health from 5 to 4.
		assertEquals(4, thrower.health);
		Emulator.ticks(Effects2.HIT_DELAY + 2);
		// HIT_DELAY + 2 ticks later, at least one of the two diggers is back.
		assertFalse(digger.isDone && ((Digger) GameWorld.instance.entities[GameWorld.instance.entities.length - 2]).isDone);

		// out of her reach meanwhile
		player().invincibleTimer = 100 * Config.unit;
		for (int hit = 0; hit < 5; hit++) {
			Emulator.ticks(Effects2.HIT_DELAY + 1);
			// Five hits, each after HIT_DELAY + 1 ticks, take health from 4 to -1.
			thrower.takeHit();
		}
		assertTrue(thrower.health < 0);
		for (int i = 0; i < 400 && !Clock.instance.levelOver(); i++) Emulator.ticks(1);
		// She ends in state 6 as the level ends.
		assertEquals(6, thrower.state);
		assertTrue(Clock.instance.levelOver());
	}
}
