import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashScreensLeadToTheMenuAndAKeySkipsOne() throws Exception {
		Emulator.start();
		Emulator.waitFor("the game screen", () -> Emulator.screen() != null);
		// Waiting past 12 frames makes sure the splash is showing before any key.
		Emulator.waitFor("the first splash", () -> Config.lastState == 0 && Config.frameCount > 12);
		int started = Config.frameCount;
		// One press for each of the three splashes.
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		// three splashes skipped: the menu comes long before the splashes would run out
		Emulator.waitFor("the main menu", () -> Config.lastState == 1);
		// Three units is less time than the splashes would take on their own.
		assertTrue(Config.frameCount - started < 3 * Config.unit);
		// the menu's soft keys: select plays the chosen level
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitFor("the game screen", () -> Config.lastState == 84);
	}
}
