import javax.microedition.lcdui.Image;

/**
 * Static state of the screens, soft keys, saves and platform requests.
 */
public class Globals {

	/** Height of the soft-key bar, set by Renderer. */
	public static int softKeyHeight;
	/** Screen height above the soft-key bar. */
	public static int playHeight;
	public static boolean fullRepaint;
	public static boolean inputLocked;
	public static String statusText;
	public static String blankLabel = "";
	public static Image[] backgroundTiles;

	public static int[] settings;
	public static boolean soundOn;
	public static boolean menuMusic;
	/**
	 * Set by MainMenu.suspend so the next start keeps the chosen row. start clears it again.
	 */
	public static boolean resumeMenu;
	/**
	 * Counts main menu updates.
	 */
	public static int menuTimer;
	public static int timer;
	public static int lastLanguageIndex;

	/** Saved progress; slot 0 holds one byte per level, 1 once it is completed. */
	public static byte[][] saveSlots;

	// Soft-key sets built by GameManager once the labels are loaded.
	public static SoftKeyPair selectBackKeys;
	/**
	 * Renderer.setKeys reads these fields, so each set must be built before a screen passes it.
	 * MainMenu uses selectExitKeys; Clock uses confirmKeys, retryKeys and continueBackKeys.
	 */
	public static SoftKeyPair selectExitKeys;
	public static SoftKeyPair backKeys;
	public static SoftKeyPair startExitKeys;
	public static SoftKeyPair continueBackKeys;
	public static SoftKeyPair confirmKeys;
	public static SoftKeyPair startBackKeys;
	public static SoftKeyPair confirmOnlyKeys;
	public static SoftKeyPair noKeys;
	public static SoftKeyPair selectMenuKeys;
	public static SoftKeyPair selectOnlyKeys;
	public static SoftKeyPair resumeMenuKeys;
	public static SoftKeyPair resumeOnlyKeys;
	public static SoftKeyPair menuOnlyKeys;
	public static SoftKeyPair optionKeys;
	public static SoftKeyPair aboutKeys;
	public static SoftKeyPair saveKeys;
	public static SoftKeyPair retryKeys;
	public static SoftKeyPair skipKeys;
	public static SoftKeyPair nameEntryKeys;
	public static SoftKeyPair highScoreKeys;

	// A link handed to the platform by GameManager.update.
	public static boolean requestPending;
	public static boolean requestEnabled;
	public static String requestUrl;
	public static int requestMode;
}
