import javax.microedition.lcdui.Graphics;

/**
 * The game screen: plays the level chosen in the main menu, then shows the level won or the
 * retry screen.
 */
public class Clock implements Screen {

	public static Clock instance;

	public static final int PLAYING = 0, WON = 1, RETRY = 2;

	/** The gadgets each level's goal needs, unlocked in the shop when the level starts. */
	public static final int[][] levelGadgets = {
		{9}, {2, 1}, {}, {}, {9, 11}, {}, {10}, {10}, {}, {3, 4, 5, 6, 7, 8}, {}, {}, {2, 9}, {}, {},
	};
	/** The parts given at the start of each level, enough to buy those gadgets. */
	public static final int[] levelParts = {3, 5, 0, 0, 8, 0, 5, 5, 0, 12, 0, 0, 5, 0, 0};

	public int ticks;
	/** Play time of the level in milliseconds, shown by the HUD. */
	public long time;
	public int state;
	public int level;

	private boolean completed;

	private GameScreen canvas;
	private MainMenu menu;

	public Clock(GameScreen canvas, MainMenu menu) {
		// instance is set first, so code reached from the constructor can already find
		// Clock.instance.
		instance = this;
		this.canvas = canvas;
		this.menu = menu;

		// These objects are made before the loadImages calls below, which reach them through their
		// static instances.
		new GameUtil();
		new Camera();
		new PlayerCharacter();
		new Hud();
		new GadgetShop();
		new Effects();
		new Hints();

		PlayerCharacter.instance.loadImages();
		GadgetShop.instance.loadImages();
	}

	public void start() {
		startLevel(menu.level);
	}

	/**
	 * number must be 0 to 14. It indexes levelGadgets, levelParts, LevelLoader.infoStringIds and
	 * strings[102 + number].
	 */
	public void startLevel(int number) {
		level = number;
		state = PLAYING;
		// cleared before loading, since some levels are complete as soon as they start
		completed = false;
		ticks = 0;
		time = 0;
		Hints.instance.clear();
		Effects.instance.clear();
		Hud.instance.resetState();
		GadgetShop.instance.reset();

		Camera.instance.loadLevel(number);
		Hud.instance.loadImages();

		PlayerCharacter player = PlayerCharacter.instance;
		player.setPosition(Camera.instance.spawnX, Camera.instance.spawnY);
		player.reset();

		// the level's name and info lines come first
		String title = Config.strings[102 + number];
		// There is one line per info id of the level. Null lines are left out rather than joined
		// as text.
		for (int i = 0; i < LevelLoader.infoStringIds[number].length; i++) {
			String line = LevelLoader.getLevelString(i);
			if (line != null) title += "\n" + line;
		}
		Hints.instance.show(title);

		for (int i = 0; i < levelGadgets[number].length; i++) {
			GadgetShop.instance.unlock(levelGadgets[number][i]);
		}
		// Levels with no parts give nothing, so earn is only called with a positive count.
		if (levelParts[number] > 0) GadgetShop.instance.earn(levelParts[number]);

		Camera.instance.reset();
		Renderer.setKeys(Globals.confirmKeys);
	}

	/** The level is won; later calls change nothing. */
	public void completeLevel() {
		completed = true;
	}

	public boolean levelOver() {
		return completed;
	}

	/** After the last life: the retry screen. */
	public void advance() {
		state = RETRY;
		Renderer.setKeys(Globals.retryKeys);
	}

	/** The game is paused; the player stops, as the keys held may be let go meanwhile. */
	public void pause() {
		PlayerCharacter.instance.halt();
	}

	public void update() {
		if (state != PLAYING) return;
		// play waits while a message shows
		if (Hints.instance.visible) return;

		// Completion is checked only while no message shows and after the intro ends. A level
		// complete at start still shows its title and intro first.
		if (completed && !Camera.instance.introActive) {
			winLevel();
			return;
		}

		// the game waits while the shop is open
		if (GadgetShop.instance.active) return;

		Camera.instance.update();
		PlayerCharacter.instance.update();
		GadgetShop.instance.update();
		Effects.instance.update();

		ticks++;
		// This is integer division: with unit 15 each tick adds 66 ms, so 15 ticks count as 990
		// ms.
		time += 1000 / Config.unit;
	}

	public void winLevel() {
		state = WON;
		// The save slots are made on the first win: two slots, and slot 0 holds one byte per
		// level, all starting at 0. The won level is set to 1 before saving.
		if (Globals.saveSlots == null) Globals.saveSlots = new byte[2][];
		if (Globals.saveSlots[0] == null) Globals.saveSlots[0] = new byte[MainMenu.levelCount];
		Globals.saveSlots[0][level] = 1;
		canvas.saveGame();
		Renderer.setKeys(Globals.continueBackKeys);
	}

	public void paint(Graphics g) {
		if (state == WON) {
			GameUtil.instance.drawMessageScreen(g, Config.strings[28]);
			return;
		}
		if (state == RETRY) {
			GameUtil.instance.drawMessageScreen(g, Config.strings[29]);
			return;
		}

		Camera.instance.render(g);
		PlayerCharacter.instance.paintPlayer(g);
		Effects.instance.draw(g);
		GadgetShop.instance.paint(g);
		Hud.instance.drawHud(g);
		Hints.instance.paint(g);
	}

	public void handleKey(int key) {
		if (state == WON) {
			if (key == 13 || key == 5) {
				// After the last level there is no next one, so the game switches screens instead.
				if (level + 1 < MainMenu.levelCount) {
					startLevel(level + 1);
				} else {
					Config.nextScreen = 1;
				}
			} else if (key == 8) {
				Config.nextScreen = 1;
			}
			return;
		}
		if (state == RETRY) {
			if (key == 60 || key == 5) {
				startLevel(level);
			} else if (key == 10) {
				Config.nextScreen = 1;
			}
			return;
		}

		// the pause soft key and the menu key
		if (key == 30) {
			// This is tested before the message and intro checks, so pausing works at any moment
			// of play.
			canvas.requestPause();
			return;
		}
		if (Hints.instance.visible) {
			if (key == 5) Hints.instance.hide();
			return;
		}
		// During the intro every key but pause is ignored.
		if (Camera.instance.introActive) return;

		GadgetShop shop = GadgetShop.instance;
		if (shop.active) {
			// Key 15 toggles the shop: it closes the shop here and opens it in the switch below.
			if (key == 15) {
				shop.close();
			} else {
				shop.onKey(key);
			}
			return;
		}

		PlayerCharacter player = PlayerCharacter.instance;
		switch (key) {
			case 15:
				shop.open();
				return;
			case 28:
				// takes back the gadget touching the player
				GadgetManager.instance.interactNearby(true);
				return;
			case 29:
				if (Config.cheatEnabled) {
					shop.unlockAll();
					player.toggleFlying();
					Camera.instance.showDebugLines = !Camera.instance.showDebugLines;
				}
				return;
			case 5:
				// the action key uses what the lightbulb shows
				if (player.isIdle() && Hud.instance.lives >= 0) {
					if (GameWorld.instance.activateNearby(true)) return;
					if (GadgetManager.instance.activateNearby(true)) return;
				}
				// Cases that return never reach player.onKey. Key 5 reaches it only when nothing
				// was activated.
				break;
		}
		player.onKey(key);
	}

	public void onKeyReleased(int key) {
		if (state != PLAYING) return;
		PlayerCharacter player = PlayerCharacter.instance;
		// A release halts the player only when it matches the current direction: key 1 with
		// moveDir below 0, or key 2 with moveDir above 0. Letting go of the other key leaves the
		// move running.
		if ((key == 1 && player.moveDir < 0) || (key == 2 && player.moveDir > 0)) {
			player.halt();
		}
	}
}
