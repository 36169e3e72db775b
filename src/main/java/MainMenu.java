import javax.microedition.lcdui.Graphics;

/**
 * The main menu: the levels by name, the completed ones marked, and the operator's item when
 * the JAD turns it on. Selecting a level plays it; the exit soft key quits.
 */
public class MainMenu implements Screen {

	public static final int levelCount = 15;

	private GameScreen canvas;
	/** The chosen row; rows past the levels hold the operator's item. */
	public int selected;
	/** The level the game screen plays. */
	public int level;
	private int count;
	private int firstRow;

	public MainMenu(GameScreen canvas) {
		this.canvas = canvas;
	}

	public void start() {
		count = levelCount;
		// The operator's item is row 15, after the levels, only when operatorMode is not 0.
		if (Config.operatorMode != 0) count++;
		if (!Globals.resumeMenu) selected = 0;
		Globals.resumeMenu = false;
		Renderer.setEnabled(true);
		Renderer.setKeys(Globals.selectExitKeys);
	}

	/** The menu is left for the game; coming back keeps the chosen row. */
	public void suspend() {
		Globals.resumeMenu = true;
	}

	public static boolean isCompleted(int level) {
		// Returns false before any save exists. level must be below the length of slot 0.
		return Globals.saveSlots != null && Globals.saveSlots[0] != null && Globals.saveSlots[0][level] != 0;
	}

	public void update() {
		Globals.menuTimer++;
	}

	public void paint(Graphics g) {
		Font2 font = Config.font;
		int rowHeight = font.lineHeight + 2;
		g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
		g.setColor(0x10205A);
		g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);

		g.setColor(0xFFE040);
		font.drawString(g, Config.strings[2], Config.centerX, 2, Graphics.HCENTER | Graphics.TOP);

		// as many rows as fit between the title and the soft keys, scrolled to keep the chosen one
		int top = 4 + rowHeight;
		// With playHeight 180 and lineHeight 14: rowHeight is 16, top is 20, and 160 / 16 gives 10
		// rows.
		int rows = (Globals.playHeight - top) / rowHeight;
		// Scrolls only as far as needed to bring the chosen row into view, from above or below.
		if (selected < firstRow) firstRow = selected;
		if (selected >= firstRow + rows) firstRow = selected - rows + 1;

		for (int i = firstRow; i < count && i < firstRow + rows; i++) {
			int y = top + (i - firstRow) * rowHeight;
			String label;
			if (i < levelCount) {
				label = Config.strings[102 + i];
			} else {
				label = Config.operatorMenu;
			}
			if (i == selected) {
				g.setColor(0x3D82BD);
				g.fillRect(4, y, Config.screenWidth - 8, rowHeight);
			}
			g.setColor(0xFFFFFF);
			font.drawString(g, label, 14, y + 1, Graphics.LEFT | Graphics.TOP);
			if (i < levelCount && isCompleted(i)) {
				// a tick before a completed level
				g.setColor(0x40FF40);
				int tickY = y + rowHeight / 2;
				g.drawLine(6, tickY, 8, tickY + 2);
				g.drawLine(8, tickY + 2, 12, tickY - 3);
			}
		}
	}

	public void handleKey(int key) {
		switch (key) {
			case 3:
				selected--;
				// Moving past either end wraps to the other.
				if (selected < 0) selected = count - 1;
				break;
			case 4:
				selected++;
				if (selected >= count) selected = 0;
				break;
			case 5:
			case 6:
				if (selected < levelCount) {
					// Set before the switch, since Clock.start reads menu.level.
					level = selected;
					Config.nextScreen = 84;
				} else {
					Config.nextScreen = 21;
				}
				break;
			case 9:
				canvas.stop();
				break;
		}
	}

	public void onKeyReleased(int keyCode) {
	}
}
