/**
 * Static settings and state shared by every part of the game.
 */
public class Config {

	/** Game ticks per second; most timers are multiples of it. */
	public static int unit = 15;
	/** Counts every pass of the game loop. */
	public static int frameCount;
	/** Key states polled from the canvas each frame. */
	public static int keyStates;
	/** When cleared, the game loop skips painting. */
	public static boolean canDraw = true;
	/** In turbo mode the loop does not wait out each frame. */
	public static boolean turbo;

	// Screen layout, set by GameManager from the canvas size.
	public static int screenWidth;
	public static int screenHeight;
	public static int viewWidth;
	public static int viewHeight;
	public static int centerX;
	public static int centerY;
	/** Added to the screen height for the level view. */
	public static int extraHeight;
	/** Added to the screen height for full-screen clips and fills. */
	public static int barHeight;

	// Screen switching: GameManager enters nextScreen when it differs from lastState.
	public static int nextScreen;
	public static int lastState;

	/** Pending sound effect code, played and cleared by Sound. */
	public static int sound;

	/** Text table loaded from labels_<language>.dat. */
	public static String[] strings;

	/**
	 * Hints, MainMenu and Renderer draw with font and read its lineHeight. Renderer reads it in
	 * its constructor, so font must be loaded first.
	 */
	public static Font2 defaultFont;
	public static Font2 font;

	// Languages: the codes the game has, the message shown on a sideways screen in each, and
	// the language menu (MenuScreen).
	public static String[] languageCodes = {"en"};
	/**
	 * This runs parallel to languageCodes: entry i is the message in language i.
	 */
	public static String[] uprightMessages = {"Please hold the phone upright."};
	public static int[] languageIndex;
	public static int currentLanguage;
	public static String language = "en";
	/**
	 * menuItemIds, menuNames and menuDescriptions hold one entry per menu row and must stay the
	 * same length.
	 */
	public static int[] menuItemIds = {0};
	public static String[] menuNames = {"English"};
	public static String[] menuDescriptions = {"Select"};
	public static int defaultMenuItem;
	public static int menuStartIndex;

	// JAD options, read by GameScreen.initialize.
	public static boolean cheatEnabled;
	public static String versionString;
	public static boolean showVersion;
	/** Soft-key text on the splash screens: the version when Show-Version is 1. */
	public static String splashText = "";
	public static String infoText;
	public static boolean extraFlag;
	public static boolean storeEnabled;
	public static int operatorMode;
	public static String operatorMenu;
	public static String operatorUrl;
	public static String operatorPrompt;
	public static String operatorMessage;
	public static String operatorLogo;
	public static javax.microedition.lcdui.Image operatorIcon;
}
