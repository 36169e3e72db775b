/*
 * Runs the game with MicroEmulator's file record stores under a fresh temporary home, so saved
 * progress outlives a restart within this JVM. A won level must still count as completed after a
 * restart with the same MIDlet-Version, but not after a restart with a different one.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ProgressTest {

	static {
		// MicroEmulator keeps its file record stores under the user's home
		try {
			System.setProperty("user.home", Files.createTempDirectory("home").toString());
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty("emulator.rms", "file");
	}

	@Test
	public void progressSurvivesARestartButNotAnotherVersion() throws Exception {
		Emulator.startToMenu("MIDlet-Version: 1.0.0");
		assertFalse(MainMenu.isCompleted(2));
		Emulator.playLevel(2);
		Emulator.pause();
		Emulator.skipIntro();
		Emulator.tick(1);
		assertEquals(Clock.WON, Clock.instance.state);
		quit();

		// Dropping the slots held in memory makes the next start read its progress back from the
		// record store.
		Globals.saveSlots = null;
		Emulator.startToMenu("MIDlet-Version: 1.0.0");
		assertTrue(MainMenu.isCompleted(2));
		quit();

		Emulator.startToMenu("MIDlet-Version: 1.0.1");
		assertFalse(MainMenu.isCompleted(2));
	}

	/** Leaves the main menu with the exit soft key, which ends the MIDlet. */
	static void quit() throws Exception {
		Emulator.backToMenu();
		Emulator.frames(1);
		Emulator.screen().keyPressed(Emulator.RIGHT_SOFT);
		// The frame count must not move over 300 ms, which shows the game loop has stopped.
		Thread.sleep(300);
		int frame = Config.frameCount;
		Thread.sleep(300);
		assertEquals(frame, Config.frameCount);
	}
}
