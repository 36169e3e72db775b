/*
 * Drives the whole application: screen sizing, an optional language choice, step-wise loading,
 * screen switching, pause, saving and key mapping. start either shows the language menu or begins
 * loading. update then advances loading one step per frame until the screens exist. After that,
 * screens are switched whenever Config.nextScreen differs from Config.lastState. paint and the key
 * handlers follow the same three phases (language choice, loading, running), so the flags
 * choosingLanguage and loading decide where each event goes. save and load write and read the save
 * slots in a framed integer format.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameManager {

	public GameMIDlet midlet;
	public GameScreen canvas;
	private MainMenu menuScreen;
	private MenuScreen languageScreen;
	public static Clock gameScreen;
	private SplashScreen titleScreen;
	
	/**
	 * Receives update, paint and key events once loading is done. Replaced in update on each
	 * screen transition.
	 */
	private Screen currentScreen;
	public static boolean paused;
	
	private String labels[];

	public boolean loading;
	
	/**
	 * Increases by one per update while loading. paint compares it with loadStepCount to size the
	 * progress bar.
	 */
	private int loadStep = 0;
	private int loadStepCount = 8;
	
	private Font font;
	private boolean unusedFlag;
	
	private boolean choosingLanguage;
	/**
	 * These English labels serve until load step 1 replaces them with strings 25 and 36 from the
	 * table.
	 */
	private String resumeLabel = "Resume";
	private String pausedLabel = "Paused";
	/**
	 * Written first in every save and restored first on load. initSaveSlots sets it from
	 * GameUtil.randomInt(99).
	 */
	public int saveVersion;

	/**
	 * lastState and nextScreen start equal, so no screen transition fires until something changes
	 * nextScreen.
	 */
	public GameManager(GameScreen canvas, GameMIDlet midlet, int w, int h) {
		this.canvas = canvas;
		this.midlet = midlet;
		
		Config.lastState = -3;
		Config.nextScreen = -3;
		Config.screenWidth = w;
		Config.screenHeight = h;
		// The play area is the screen height minus the soft-key bar.
		Globals.playHeight = h - Globals.softKeyHeight;
		Config.viewWidth = w;
		Config.centerX = w / 2;
		Config.centerY = h / 2;
		Config.viewHeight = Config.screenHeight;
		Globals.fullRepaint = false;
		
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		saveVersion = 0;
		unusedFlag = false;
	}

	/**
	 * The soft-key bar switches to the resume label. Only the game screen gets its own pause call,
	 * and only when it is the current screen.
	 */
	public void pause() {
		Renderer.setText("", (byte) 0, resumeLabel, (byte) 16);
		paused = true;
		
		if (gameScreen != null && currentScreen == gameScreen) {
			gameScreen.pause();
		}
	}	

	public void resume() {
		paused = false;
	}	
	
	public boolean isPausable() {
		return true;
	}	
	
	/**
	 * canvas.loadGame runs before the global settings are reset.
	 */
	public void start() {
		canvas.loadGame();
		
		Globals.settings = new int[] { 0, 100 };
		Globals.soundOn = true;
		Globals.menuMusic = true;
		Globals.menuTimer = 0;
		Globals.timer = 0;
		Config.frameCount = 0;
		
		initLoading();
		// With more than one language available, the player picks one first
		choosingLanguage = (Config.languageIndex.length > 1);
		
		if (choosingLanguage) {
			languageScreen = new MenuScreen(canvas);
			currentScreen = languageScreen;
			currentScreen.start();
			// Both states are set to 70 together, so no transition is pending. The language screen
			// reports a choice by setting nextScreen to 71..76.
			Config.lastState = 70;
			Config.nextScreen = 70;
		} else {
			startLoading();
		}
	}		
	
	/**
	 * Loads the string table for the current language code. Each SoftKeyPair pairs a left label
	 * and command byte with a right one. This must run before any screen uses Config.strings or
	 * the Globals key pairs.
	 */
	private void loadLabels() {
		Config.strings = GameUtil.readStringTable(new String("labels_" + Config.language + ".dat"), this);
		labels = Config.strings;
		
		Globals.selectBackKeys = new SoftKeyPair(labels[16], (byte) 6, labels[18], (byte) 8);
		Globals.selectExitKeys = new SoftKeyPair(labels[16], (byte) 6, labels[5], (byte) 9);
		Globals.backKeys = new SoftKeyPair("", (byte) 0, labels[18], (byte) 8);
		Globals.startExitKeys = new SoftKeyPair(labels[20], (byte) 11, labels[5], (byte) 9);
		
		Globals.continueBackKeys = new SoftKeyPair(labels[19], (byte) 13, labels[18], (byte) 8);
		Globals.confirmKeys = new SoftKeyPair(labels[27], (byte) 15, labels[26], (byte) 30);
		Globals.startBackKeys = new SoftKeyPair(labels[20], (byte) 11, labels[18], (byte) 8);
		Globals.confirmOnlyKeys = new SoftKeyPair("", (byte) 0, labels[27], (byte) 15);
		
		Globals.noKeys = new SoftKeyPair("", (byte) 0, "", (byte) 0);
		Globals.selectMenuKeys = new SoftKeyPair(labels[16], (byte) 6, labels[22], (byte) 10);
		Globals.selectOnlyKeys = new SoftKeyPair(labels[16], (byte) 6, "", (byte) 0);
		Globals.resumeMenuKeys = new SoftKeyPair(labels[21], (byte) 12, labels[22], (byte) 10);
		Globals.resumeOnlyKeys = new SoftKeyPair(labels[21], (byte) 12, "", (byte) 0);
		Globals.menuOnlyKeys = new SoftKeyPair("", (byte) 0, labels[22], (byte) 10);
		
		Globals.optionKeys = new SoftKeyPair(labels[17], (byte) 58, labels[22], (byte) 10);
		Globals.aboutKeys = new SoftKeyPair(labels[220], (byte) 62, labels[22], (byte) 10);
		Globals.saveKeys = new SoftKeyPair(labels[1], (byte) 59, labels[18], (byte) 8);
		Globals.retryKeys = new SoftKeyPair(labels[19], (byte) 60, labels[22], (byte) 10);
		Globals.skipKeys = new SoftKeyPair("", (byte) 0, labels[6], (byte) 31);

		Globals.nameEntryKeys = new SoftKeyPair(labels[14], (byte) 53, labels[15], (byte) 54);
		Globals.highScoreKeys = new SoftKeyPair(labels[23], (byte) 54, labels[22], (byte) 10);
	}
	
	private void initLoading() {
		int first = 1;
		int second = 1;
	}
	
	/**
	 * Blanks and disables the soft-key bar, then leaves the rest of the work to the step-wise
	 * loader in update.
	 */
	private void startLoading() {
		Renderer.setText(Globals.blankLabel, (byte) 0, Globals.blankLabel, (byte) 0);
		Renderer.setEnabled(false);
		loading = true;
	}
	
	public void initSaveSlots() {
		saveVersion = GameUtil.randomInt(99);
		Globals.saveSlots = new byte[2][];
	}
	
	/**
	 * Reads, in order: version, a start marker, a slot count, then a length and its bytes for each
	 * slot, and finally an end marker. This is the same order save writes.
	 */
	public void load(DataInputStream dis) throws Exception {
		int slots = 0;
		int len = 0;

		saveVersion = dis.readInt();		
		dis.readInt(); // start marker
		slots = dis.readInt();
		
		// A count of zero leaves Globals.saveSlots as it was.
		if (slots > 0) {
			Globals.saveSlots = new byte[2][];
			
			for (int i = 0; i < slots; i++) {
				len = dis.readInt();
				// A zero length stands for a slot that was null when saved, so that slot stays
				// null.
				if (len > 0) {
					Globals.saveSlots[i] = new byte[len];
					dis.read(Globals.saveSlots[i], 0, len);
				}
			}
		}
		
		dis.readInt(); // end marker
	}
	
	public void save(DataOutputStream dos) throws Exception {
		dos.writeInt(saveVersion);
		// This start marker is read and skipped by load. The end marker 70 is written last.
		dos.writeInt(69);
		
		if (Globals.saveSlots != null) {
			int numRecords = Globals.saveSlots.length;
			int length;
			dos.writeInt(numRecords);
			
			for (int i = 0; i < numRecords; i++) {
				length = 0;
				
				if (Globals.saveSlots[i] == null) {
					dos.writeInt(0);
				} else {
					length = Globals.saveSlots[i].length;
					dos.writeInt(length);
					dos.write(Globals.saveSlots[i], 0, length);
				}
				
				GameUtil.log("Wrote save slot " + i + ": " + length + " bytes.");
			}
		} else {
			dos.writeInt(0);
		}
		
		// Mark save as completed
		dos.writeInt(70);		
	}
	
	/**
	 * The language choice, loading and running phases exclude each other. Only the running phase
	 * handles screen transitions, but a pending platform request is serviced after the loading and
	 * running phases.
	 */
	public void update() { 
		if (choosingLanguage) {
			if (Config.lastState != Config.nextScreen) {
				switch(Config.nextScreen) {
					case 71:
					case 72:
					case 73:
					case 74:
					case 75:
					case 76:
						// A language was picked
						Config.currentLanguage = Config.languageIndex[Config.nextScreen - 71];
						Config.language = Config.languageCodes[Config.currentLanguage];
						
						if (Globals.lastLanguageIndex != Config.currentLanguage) {
						}
						
						choosingLanguage = false;
						startLoading();
						break;								
				}
			}
			
			currentScreen.update();
			return; 
		}
		
		if (loading) {
			// Only steps 1, 3 and 7 do work, and the steps in between only add frames to the bar.
			// Step 3 needs menuScreen from step 1.
			switch (loadStep) {
				case 0:
				case 2: 
				case 4:
				case 5:
				case 6:
					break;
					
				case 1:
					loadLabels();
					pausedLabel = labels[36];
					resumeLabel = labels[25];
					
					menuScreen = new MainMenu(canvas);
					break;
					
				case 3:
					gameScreen = new Clock(canvas, menuScreen);
					break;
					
				case 7: 
					titleScreen = new SplashScreen();
					break;
					
				// At step 8 loading ends. nextScreen 0 now differs from lastState, so the next
				// update runs the transition that starts the title screen.
				default:
					loading = false;
					Config.nextScreen = 0;
					currentScreen = titleScreen;
					Globals.menuMusic = false;
					break;
			}
			
			loadStep++;
		} else {
			// Proceed with game update
			if (Config.lastState != Config.nextScreen) {
				// Each transition resets repaint, input lock and status text before the new screen
				// starts.
				Globals.fullRepaint = false;
				Globals.inputLocked = false;
				Globals.statusText = "";
				
				switch (Config.nextScreen) {
					case 0: 
						currentScreen = titleScreen; 
						Globals.menuMusic = false; 
						break;	
						
					case 1: 
						currentScreen = menuScreen; 
						
						if (!Globals.resumeMenu) {
							Globals.menuMusic = true;
							Globals.menuTimer = 0;
						}
						break;	
						
					case 21: 
						break;
						
					// The menu is suspended before the game screen takes over.
					case 84: 
						menuScreen.suspend();
						currentScreen = gameScreen; 
						Globals.menuMusic = false; 
						break;	
						
					default:
						currentScreen = menuScreen; 
						break;		
				}
				
				// Screen 21 starts no screen. currentScreen stays as it was while the canvas shows
				// its external display.
				if (Config.nextScreen == 21) {
					Globals.menuMusic = false;
					canvas.showExternal();
				} else {
					currentScreen.start();
				}
				
				// Recording the state stops the transition from running again on the next frame.
				Config.lastState = Config.nextScreen;
			}
			
			currentScreen.update();
		}
		
		// The flag is cleared before the attempt, so a request that throws is dropped rather than
		// retried every frame. The exception is swallowed.
		if (Globals.requestPending) {
			Globals.requestPending = false;
			
			try {
				if (Globals.requestEnabled) {
					midlet.platformRequest(Globals.requestUrl);			
					
					// Mode 1 also stops the canvas after passing the request to the platform.
					if (Globals.requestMode == 1) {
						canvas.stop();
					}
				} 
			} catch (Exception e) {}
		}		
	}	
	
	/**
	 * Follows the same phase order as update. Pause takes priority over normal drawing in every
	 * phase.
	 */
	public void paint(Graphics g) {
		if (choosingLanguage) {
			g.setColor(1056858);
			g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
			g.setColor(16777215);
			if (paused) {
				g.drawString("Paused", Config.screenWidth / 2, Globals.playHeight / 2, Graphics.HCENTER | Graphics.TOP);
			} else {
				currentScreen.paint(g);
			}
			
			return;
		}
		
		if (loading) {
			int h = canvas.getHeight();
			int w = canvas.getWidth();
			
			g.setColor(0);
			g.fillRect(0, 0, w, h);
			
			if (paused) {
				paintPauseScreen(g);
			} else {
				// The string table exists only after load step 1, so earlier frames show the bar
				// without a caption.
				if (Config.strings != null) {
					g.setColor(0xFFFFFF);
					g.setColor(0xFFFFFF);
					g.drawString(Config.strings[35], Config.centerX, Config.centerY, Graphics.HCENTER | Graphics.TOP);
				}

				// Show progress bar
				int barHeight = h / 20;
				// The bar covers the middle half of the width. With w 240, barWidth is 120 and
				// barX is 60.
				int barWidth = w / 2;
				int barX = barWidth / 2;
				// The bar sits two bar heights above the soft-key area.
				int barY = h - (barHeight * 2) - Globals.softKeyHeight;
				
				g.setColor(0xFFFFFF);
				g.drawRect(barX, barY, barWidth, barHeight);
				// Clipping to the bar's interior keeps the fill from covering the outline.
				g.setClip(barX + 1, barY + 1, barWidth - 1, barHeight - 1);
				// The fill width is the share of the steps done, barWidth * loadStep / 8; at step 4
				// that is half the bar less 2.
				g.fillRect(barX + 1, barY + 1, (barWidth * loadStep / loadStepCount) - 2, barHeight - 1);
				g.setClip(0, 0, w, h);
			}
			
			return;
		}
		
		if (paused) {
			paintPauseScreen(g);
		} else {			
			currentScreen.paint(g);
		}
	}
	
	/**
	 * Fills the screen and tiles the background when a real tile set is loaded (first tile not 1
	 * pixel high). Then it centres the paused label.
	 */
	private void paintPauseScreen(Graphics g) {
		int midx = Config.screenWidth / 2;
		int midy = Globals.playHeight / 2;
		
		g.setColor(51);
		g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
		g.setColor(0x3D82BD);
		g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
		
		if (Globals.backgroundTiles != null && Globals.backgroundTiles[0].getHeight() != 1) {
			GameUtil.drawTiledRow(g, Globals.backgroundTiles, Config.screenWidth, Config.screenHeight);
		}
		
		g.setColor(0xFFFFFF);
		g.drawString(pausedLabel, Config.centerX, Config.centerY, Graphics.HCENTER | Graphics.TOP);
	}	

	/**
	 * Keys 48 to 57 are the MIDP number keys '0' to '9', and each maps to a fixed action. For
	 * example, '4' (52) gives 1, the same action as LEFT.
	 */
	public int mapKeyCode(int keyCode, int gameAction) {
		int action = 0;
		
		switch (keyCode) {
			case 49: 
				action = 18;
				break;
			case 51: 
				action = 20;
				break;	
			case 55: 
				action = 24;
				break;
			case 57: 
				action = 26;
				break;	
			case 48: 
				action = 27;
				break;
				
			case 52: 
				action = 1; // left arrow
				break;
			case 54: 
				action = 2; // right arrow
				break;
			case 50:
				action = 3;	 // up arrow
				break;
			case 53: 
				action = 5; // center
				break;		
			case 56: 
				action = 4; // down arrow
				break;	
		}
		
		// Star (42) and pound (35) get their own actions.
		switch (keyCode) {
			case 42: 
				action = 28;
				break;
			case 35: 
				action = 29;
				break;	
		}		
		
		// A matched number or star/pound key wins over the device's game action.
		if (action != 0) {
			return action;
		} 
		
		switch (gameAction) {
			case Canvas.UP: 
				action = 3; 
				break;
			case Canvas.DOWN: 
				action = 4; 
				break;
			case Canvas.LEFT: 
				action = 1; 
				break;
			case Canvas.RIGHT: 
				action = 2; 
				break;
			case Canvas.FIRE: 
				action = 5; 
				break;
			// Anything not recognised becomes action 7.
			default: 
				action = 7; 
				break;
		}
		
		return action;
	}

	/**
	 * Releases use only the game action, so number keys arrive here as whatever action the device
	 * assigns them, or 7.
	 */
	public int mapReleasedKey(int keyCode, int gameAction) {
		int action = 0;
		
		switch (gameAction) {
			case Canvas.UP: 
				action = 3; 
				break;
			case Canvas.DOWN: 
				action = 4; 
				break;
			case Canvas.LEFT: 
				action = 1; 
				break;
			case Canvas.RIGHT: 
				action = 2; 
				break;
			case Canvas.FIRE: 
				action = 5; 
				break;
			default: 
				action = 7; 
				break;
		}
		
		return action;
	}
	
	/**
	 * Keys are dropped while loading. During the language choice loading is false, so keys reach
	 * the language screen.
	 */
	public void keyPressed(int keyCode) {
		if (!loading) {
			currentScreen.handleKey(keyCode);
		}
	}

	public void keyReleased(int keyCode) {
		if (!loading) {
			currentScreen.onKeyReleased(keyCode);
		}
	}
}
