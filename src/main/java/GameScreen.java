import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * The main game canvas that handles rendering, input, and the game loop.
 */
public class GameScreen extends GameCanvas implements Runnable {
	/** Game action to be executed on the next frame. */
	public int pendingAction;
	/** Release action to be executed on the next frame. */
	public int pendingReleaseAction;

	/** The parent MIDlet instance. */
	private GameMIDlet midlet;
	/** The current game manager/scene. */
	private GameManager scene;
	/** The soft-key bar. */
	private Renderer softKeyBar;
	/** The sound manager. */
	private Sound sound;
	/** The main game loop thread. */
	private Thread gameThread;
	/** Flag indicating if the game loop is running. */
	private boolean running;
	/** Flag indicating if the game has started. */
	private boolean started;
	/** When set during a pause, the sound is paused on the next update. */
	private boolean soundPausePending;
	/** Flag indicating if the app is hidden by the system. */
	private boolean hidden;
	/** Flag indicating if the game is paused by the player. */
	private boolean paused;
	/** Cleared on initialization. */
	private boolean pendingFlag;
	/** Flag indicating if paint-while-paused is enabled. */
	private boolean pwpEnabled;
	/** Flag indicating if game state has been loaded. */
	private boolean stateLoaded;
	/** Delay timer before starting the first scene. */
	private int startDelay;
	/** Target frame delay in milliseconds. */
	private int frameDelayMs;
	/** Key code for the left soft key. */
	private int leftSoftKey;
	/** Key code for the right soft key. */
	private int rightSoftKey;
	/** Key code assigned to the Menu soft key. */
	private int menuKey;
	/** Flag indicating if the game resources are fully loaded. */
	private boolean ready;
	/** Flag indicating if the canvas fits the screen orientation. */
	private boolean fitsScreen;
	/** Lines of the message shown when the screen orientation does not fit. */
	private String[] messageLines;
	/** Font used for the orientation message. */
	private Font messageFont;
	/** The RMS record store for persistence. */
	private RecordStore recordStore = null;
	/** The graphics context for the canvas. */
	private Graphics screenGraphics = getGraphics();
	/** Simple key input debounce counter. */
	private int keyCooldown;
	/** Flag indicating a pause request from the system. */
	private boolean pauseRequested;

	/**
	 * Constructor for GameScreen.
	 *
	 * @param midlet The parent MIDlet instance.
	 */
	public GameScreen(GameMIDlet midlet) {
		// Passing false keeps keyPressed and keyReleased events delivered, since input is buffered
		// from those callbacks rather than polled alone.
		super(false);
		this.setFullScreenMode(true);
		this.midlet = midlet;
		// Initialization must run before the thread starts, because the loop reads frameDelayMs,
		// startDelay and the flags set there.
		initialize();
		startThread();
	}

	/** Performs one-time game initialization steps. */
	public void initialize() {
		// Disable the cheat button by default.
		Config.cheatEnabled = false;
		// Enable the cheat button when found JAD option "SHS-CHEAT=true".
		String value = midlet.getAppProperty("SHS-CHEAT");
		if (value != null && value.equals("true")) Config.cheatEnabled = true;

		Config.unit = 15;
		frameDelayMs = 66;
		stateLoaded = false;
		paused = false;
		pendingFlag = false;
		pauseRequested = false;
		started = false;
		hidden = false;
		startDelay = 2;
		soundPausePending = false;
		pendingAction = 0;
		pendingReleaseAction = 0;

		// Get version string (use "9.9.9" as the default).
		Config.versionString = GameUtil.orDefault(midlet.getAppProperty("MIDlet-Version"), "9.9.9");

		// Display version string when found JAD option "Show-Version=1".
		if (GameUtil.orDefault(midlet.getAppProperty("Show-Version"), "0").equals("1")) Config.showVersion = true;
		else Config.showVersion = false;
		Config.splashText = Config.showVersion ? Config.versionString : "";

		// Clear the store content description.
		Config.infoText = "";

		// Extra content flag.
		Config.extraFlag = false;

		// Get language selection.
		Config.language = GameUtil.orDefault(midlet.getAppProperty("Default-Language"), "en");

		// The language list is always built from "en", so only the index for "en" is filled and
		// the Default-Language property only picks the current language when it equals an entry of
		// that list.
		String languageString = null;
		String[] languages = null;
		languageString = "en".toLowerCase();

		// If language string is "EFIGS", convert it to "en_fr_it_de_es".
		if (languageString.equals("efigs")) {
			languages = new String[] {"en","fr","it","de","es"};
		}
		// If language string is "EFIGSP", convert it to "en_fr_it_de_es_pt".
		else if (languageString.equals("efigsp")) {
			languages = new String[] {"en","fr","it","de","es","pt"};
		}
		// Otherwise, separate each language with "_".
		else {
			languages = GameUtil.split(languageString,"_");
		}

		// Entries with no match in Config.languageCodes keep index 0, and currentLanguage keeps
		// its prior value when no entry equals Config.language.
		int count = languages.length;
		Config.languageIndex = new int[count];
		int languageCount = Config.languageCodes.length;
		for (int i=0; i<count; i++) {
			for (int j=0; j<languageCount; j++) {
				if (languages[i].equals(Config.languageCodes[j])) {
					Config.languageIndex[i] = j;
					if (Config.language.equals(languages[i])) Config.currentLanguage = j;
					break;
				}
			}
		}

		// Detect and remap soft keys.
		leftSoftKey = -6;
		rightSoftKey = -7;
		menuKey = -8;
		// Both soft key properties must be present to remap either key; a non-numeric value throws
		// NumberFormatException out of the constructor.
		String leftSoftKey = midlet.getAppProperty("SHS-LSK");
		String rightSoftKey = midlet.getAppProperty("SHS-RSK");
		if (leftSoftKey != null && rightSoftKey != null) {
			this.leftSoftKey = Integer.parseInt(leftSoftKey);
			this.rightSoftKey = Integer.parseInt(rightSoftKey);
		}

		// Set paint-while-paused flag when found JAD option "SHS-PWP=Yes".
		pwpEnabled = true;
		String paintPause = midlet.getAppProperty("SHS-PWP");
		if (paintPause != null) {
			if (paintPause.toUpperCase().equals("YES")) pwpEnabled = true;
			else pwpEnabled = false;
		}

		// Set flags and default options for the device.
		Config.storeEnabled = true;

		// Set up operator mode from the JAD options.
		String operatorMode = midlet.getAppProperty("Operator-Mode");
		// A missing or "0" Operator-Mode leaves operator mode off; any other value must parse as
		// an integer or the constructor throws.
		if (operatorMode != null && !operatorMode.equals("0")) {
			Config.operatorMode = Integer.parseInt(operatorMode);
			Config.operatorMenu = GameUtil.unescapeUnicode(GameUtil.orDefault(midlet.getAppProperty("Operator-Menu"), ""));
			Config.operatorUrl = GameUtil.orDefault(midlet.getAppProperty("Operator-URL"), "");
			Config.operatorPrompt = GameUtil.unescapeUnicode(GameUtil.orDefault(midlet.getAppProperty("Operator-Prompt"), ""));
			Config.operatorMessage = GameUtil.unescapeUnicode(GameUtil.orDefault(midlet.getAppProperty("Operator-Message"), ""));
			Config.operatorLogo = GameUtil.orDefault(midlet.getAppProperty("Operator-Logo"), "");
			Config.operatorIcon = null;
		}
		else Config.operatorMode = 0;

		// Load the default font and set the current font to default font.
		Config.defaultFont = Font2.load("/fnt-default.shf", Font.STYLE_PLAIN);
		Config.font = Config.defaultFont;

		// Mark the game as not being loaded yet.
		ready = false;

		// Set the canvas size flag to true.
		fitsScreen = true;

		// Prepare the message shown when the screen orientation does not fit.
		messageFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_LARGE);
		String message = Config.uprightMessages[Config.currentLanguage];
		// The message is wrapped to 85% of the canvas width, e.g. 128 pixels gives 108.
		int msgWidth = (getWidth()*85)/100;
		messageLines = GameUtil.wrapText(messageFont,message,msgWidth);

		// Apply the current canvas size.
		sizeChanged(getWidth(),getHeight());
	}

	/** Starts the game thread. */
	public void startThread() {
		running = true;
		gameThread = new Thread(this);
		gameThread.start();
	}

	/** Stops the game loop and sound. */
	public void stop() {
		// Stop all sounds; there are none before the first scene.
		if (sound != null) sound.stop();

		// Stop the game thread by setting this flag to false.
		running = false;
	}

	/** Handles the hide notification from the system. */
	public void hideNotify() {
		hidden = true;
		// Hiding only flags a pause; the loop thread performs pauseGame so scene state is changed
		// on one thread.
		requestPause();
	}

	/** Handles the show notification from the system. */
	public void showNotify() {
		hidden = false;
	}

	/** Requests the game to be paused. */
	public void requestPause() {
		pauseRequested = true;

		// Sound is paused at once because the loop may not reach pauseGame before the app is
		// hidden.
		if (!paused && ready) {
			sound.pause();
		}
	}

	/** Pauses the game. */
	public void pauseGame() {
		if (!paused && ready) {
			paused = true;
			// paused is set even for a scene that refuses to pause, so input is still blocked
			// while the soft-key bar and scene keep running.
			if (!scene.isPausable()) return;
			
			if (softKeyBar != null) softKeyBar.pause();
			if (scene != null) scene.pause();
		}
	}

	/** Resumes the paused game. */
	public void resumeGame() {
		// Calling this before the scenes exist throws, since softKeyBar and scene are null until
		// createScenes.
		softKeyBar.resume();
		scene.resume();
		paused = false;
	}

	/** Hands the operator link to the platform, which GameManager.update requests. */
	public void showExternal() {
		Globals.requestUrl = Config.operatorUrl;
		Globals.requestMode = Config.operatorMode;
		Globals.requestEnabled = true;
		Globals.requestPending = true;
		// the menu stays current and the item can be chosen again
		Config.nextScreen = 1;
	}

	/** Empty hook. */
	public void onDestroy() {

	}

	/**
	 * Handles size changes of the canvas.
	 *
	 * @param width The new width.
	 * @param height The new height.
	 */
	public void sizeChanged(int width, int height) {
		// This branch always runs; each size change recomputes fitsScreen from scratch.
		if (true) {
			fitsScreen = true;
			
			// Rebuild the message lines.
			int msgWidth = (width*85)/100;
			messageLines = GameUtil.wrapText(messageFont,Config.uprightMessages[Config.currentLanguage],msgWidth);

			// Current screen size string (not used).
			new StringBuffer().append(getWidth()).append("x").append(getHeight()).toString();

			// The expected size is portrait (width 128, height 160), so with matchWidth false the
			// canvas only fits while it is at least as tall as it is wide.
			String[] sizes = GameUtil.split("128x160","x");
			int expectedHeight = Integer.parseInt(sizes[1]);
			int expectedWidth = Integer.parseInt(sizes[0]);
			boolean matchWidth = false;
			
			if (matchWidth) {
				if (expectedWidth != this.getWidth()) fitsScreen = false;
			}
			else {
				if (expectedHeight > expectedWidth) {
					if (width > height) fitsScreen = false;
				}
				else if (expectedWidth > expectedHeight) {
					if (height > width) fitsScreen = false;
				}
			}

			// sound is null until createScenes runs, so the pause is skipped before the first
			// scene exists.
			if (!fitsScreen && sound != null) sound.pause();
			if (started) {
				// Scenes are created only once; after that this call does nothing because scene is
				// no longer null.
				createScenes();
			}
		}
	}

	/** The main game loop. */
	public void run() {
		long startTime;

		while (running) {
			// Start the first scene if there is no delay left.
			if (!started && startDelay-- <= 0) {
				createScenes();

				// Mark the game as started.
				started = true;
			}

			startTime = System.currentTimeMillis();

			// Handle actions buffered by the key events.
			if (pendingAction != 0) {
				int action = pendingAction;
				// Actions are cleared before handling, so a key pressed meanwhile is kept for the
				// next frame, and a key pressed twice within one frame runs only once.
				pendingAction = 0;
				handleAction(action);
			}

			if (pendingReleaseAction != 0) {
				int action = pendingReleaseAction;
				pendingReleaseAction = 0;
				handleRelease(action);
			}

			// Update the current game state and read input.
			Config.keyStates = getKeyStates();
			if (pauseRequested) {
				pauseRequested = false;
				pauseGame();
			}

			this.update();

			if (keyCooldown > 0) keyCooldown--;

			// With paint-while-paused enabled the screen is redrawn even while paused or hidden.
			if (pwpEnabled || (!paused && !hidden)) {
				// Draw the scene and flush offscreen graphics to the actual one. 
				if (Config.canDraw) {
					this.paint(screenGraphics);
					flushGraphics();
				}
			}

			long elapsed = System.currentTimeMillis() - startTime;

			// Sleep for the remaining time set for each frame.
			try {
				// In turbo mode the loop never waits the full frame; it only yields for 1 ms every
				// unit*3 frames, e.g. every 45 frames when unit is 15.
				if (elapsed < frameDelayMs) {
					if (Config.turbo) {
						// Take a short rest every unit*3 frames.
						if (Config.frameCount%(Config.unit*3) == 0) Thread.sleep(1);
					}
					else Thread.sleep(frameDelayMs-(int)elapsed);
				}
			}
			catch (Exception e) {}
		}

		// Leaving the loop always quits the MIDlet, so stop() ends the application.
		midlet.quit();
	}

	/** Initializes the game scenes once the canvas size is known. */
	private void createScenes() {
		
		if (scene == null && fitsScreen) {
			int width = getWidth();
			int height = getHeight();
			
			// Create the soft-key bar.
			softKeyBar = new Renderer(this,width,height);

			// Create game scene.
			scene = new GameManager(this,midlet,width,height);

			// Initialize the sound player.
			sound = new Sound();

			// Initialize the soft-key bar.
			softKeyBar.init();

			// ready is set before scene.start so the scene can already load or save state while
			// starting.
			ready = true;

			scene.start();
		}
	}

	/** Updates the game state each tick. */
	public void update() {
		Config.frameCount++;

		// frameCount still advances before the game starts, which the turbo sleep interval uses.
		if (!started|| !ready) return;

		if (paused) {
			// soundPausePending is never set in this class, so the sound pause here depends on
			// outside code.
			if (soundPausePending) {
				sound.pause();
				soundPausePending = false;
			}

			if (scene != null && scene.loading) scene.update();

			if (Config.strings != null) Renderer.setText("",(byte) 0,Config.strings[25],(byte) 16);
			else Renderer.setText("",(byte) 0,"OK",(byte) 16);
			softKeyBar.update();
		}
		else {
			// Updates stop while the orientation does not fit, freezing play until the canvas fits
			// again.
			if (fitsScreen && ready) {
				scene.update();
				sound.update();
				softKeyBar.update();
			}
		}
	}

	/**
	 * Renders the game screen.
	 *
	 * @param graphics The graphics to draw onto.
	 */
	public void paint(Graphics graphics) {
		if (!started) return;

		if (!fitsScreen) {
			graphics.setColor(0x000000);
			graphics.fillRect(0,0,getWidth(),getHeight());

			graphics.setColor(0xFFFFFF);
			graphics.setFont(messageFont);
			int height = messageFont.getHeight();
			int count = messageLines.length;
			// Lines are centred vertically as a block, e.g. 3 lines of 16 pixels on a 160-pixel
			// screen start at 56.
			int top = (getHeight()/2)-(count*height/2);
			int centerX = getWidth()/2;
			for (int i=0; i<count; i++) {
				graphics.drawString(messageLines[i],centerX,top+(height*i),Graphics.HCENTER|Graphics.TOP);
			}
		}
		else if (!ready) {
			// Display a black area during loading.
			graphics.setColor(0x000000);
			graphics.fillRect(0,0,this.getWidth(),this.getHeight());
		}
		else if (ready) {
			scene.paint(graphics);
			softKeyBar.render(graphics);
		}
	}

	/**
	 * Handles key presses.
	 *
	 * @param keyCode The key code of the pressed key.
	 */
	public void keyPressed(int keyCode) {
		// Debounce key presses
		if (keyCooldown > 0) return;

		// The key cooldown in frames scales with the game unit.
		int cooldownDiv = 5;
		// The cooldown is set even when the key is then ignored; with unit 15 it lasts 3 frames.
		if (Config.unit < 10) keyCooldown = 2;
		else keyCooldown = Config.unit / cooldownDiv;

		// Ignore key presses if the game is not ready.
		if (!ready) return;

		// Soft keys are handled by the soft-key bar, also while paused.
		if (keyCode == leftSoftKey || keyCode == -leftSoftKey) {
			// Both signs of the soft key code match, since devices report these keys as negative
			// or positive values.
			pendingAction = softKeyBar.onSoftKey(-1);
			return;
		}
		else if (keyCode == rightSoftKey || keyCode == -rightSoftKey) {
			pendingAction = softKeyBar.onSoftKey(-2);
			return;
		}

		// Ignore key presses if the game is paused.
		if (paused) return;

		// Check for menu key.
		if (keyCode == menuKey) {
			// The menu key always queues action 30, ahead of the scene key mapping.
			pendingAction = 30;
			return;
		}

		// Map the key code and its game action to a scene action.
		int gameAction = 0;
		// Exceptions from unmapped keys are swallowed so a bad key code cannot break input.
		try {
			gameAction = getGameAction(keyCode);
			pendingAction = scene.mapKeyCode(keyCode,gameAction);
		} catch (Exception e) {
        }
	}

	public void keyReleased(int keyCode) {
		// Ignore key releases if the game is not ready.
		if (!ready) return;

		// Ignore key releases if the game is paused.
		if (paused) return;

		// Soft key releases are not sent to the scene, matching presses that go to the HUD.
		if (keyCode != leftSoftKey && keyCode != -leftSoftKey
				&& keyCode != rightSoftKey && keyCode != -rightSoftKey) {
			try {
				int gameAction = getGameAction(keyCode);
				pendingReleaseAction = scene.mapReleasedKey(keyCode,gameAction);
			} catch (Exception e) {
            }
		}
	}

	/**
	 * Handles the pending action performed by the player.
	 *
	 * @param action Action code.
	 */
	public void handleAction(int action) {
		// Action 16 resumes even while paused; every other action is dropped while paused.
		if (action == 16) {
			resumeGame();
		}
		else {
			if (paused) return;
			scene.keyPressed(action);
		}
	}

	/**
	 * Handles the release input performed by the player.
	 *
	 * @param releaseAction : Action code.
	 */
	public void handleRelease(int releaseAction) {
		if (paused) return;
		scene.keyReleased(releaseAction);
	}

	/** Loads the game state from storage. */
	public void loadGame() {
		// Loading needs a scene; without one stateLoaded stays false and saveGame will skip.
		if (scene == null) return;

		// Mark the game as loaded.
		stateLoaded = true;

		openStore();
		try {
			// Get the record.
			byte[] data = readRecord(1);
			ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
			DataInputStream stream = new DataInputStream(inputStream);

			// Read the versionString field.
			String savedVersion = stream.readUTF();

			// Load the game data when the saved string and versionString
			// string match.
			if (savedVersion.equals(Config.versionString)) {
				// The saved version must match exactly, so any version change discards the old
				// save and sets up fresh slots.
				scene.load(stream);
			}
			else scene.initSaveSlots();
		}
		catch (Exception e) {
			// A missing record makes readRecord return null and the stream constructor throw,
			// which lands here and starts fresh slots.
			scene.initSaveSlots();
		}
		finally {
			closeStore();
		}
	}

	/** Saves the game state to storage. */
	public void saveGame() {
		// Saving is blocked until a load has happened, so an unread save is not overwritten by
		// default state.
		if (!ready) return;

		// Skip saving if loadGame() has not been called.
		if (!stateLoaded) return;

		openStore();
		try {
			// Used for storing data in the byte array.
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// Used to write the data into the byte array.
			DataOutputStream stream = new DataOutputStream(outputStream);

			// Write the versionString field.
			stream.writeUTF(Config.versionString);

			// Write the data into the stream.
			scene.save(stream);

			// Write the stream to RMS.
			writeRecord(outputStream.toByteArray(),1);
		}
		catch (Exception e) {
		}
		finally {
			closeStore();
		}
	}

	/** Opens the RMS store. */
	public void openStore() {
		try {
			recordStore = RecordStore.openRecordStore("test_db",true);
		}
		catch (Exception e) {
		}
	}

	/** Closes the RMS store. */
	public void closeStore() {
		try {
			recordStore.closeRecordStore();
		}
		catch (Exception e) {
		}
	}

	/**
	 * Writes a record to the RMS store.
	 *
	 * @param record Data to write.
	 * @param index Record index to write to.
	 */
	public void writeRecord(byte[] record, int index) {
		try {
			// Write the record to RMS or add it.
			if (recordStore.getNumRecords() < index) {
				recordStore.addRecord(record,0,record.length);
			}
			else {
				recordStore.setRecord(index,record,0,record.length);
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Reads a record from the RMS store.
	 *
	 * @param index The record index to read from.
	 * @return The data read, or null on failure.
	 */
	public byte[] readRecord(int index) {
		try {
			// A 5-byte buffer is used for small records; the array is only the record's size when
			// larger, so short records leave trailing zero bytes.
			byte[] record = new byte[5];
			int size = recordStore.getRecordSize(index);
			if (size > record.length) {
				record = new byte[size];
			}

			recordStore.getRecord(index,record,0);
			return record;
		}
		catch (Exception e) {
		}

		return null;
	}
}
