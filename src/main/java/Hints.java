import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The message box shown over the level. Messages given while one shows wait their turn; play
 * waits while a message shows, and the action key hides it.
 */
public class Hints {

	public static Hints instance;
	/** Hints that have been shown once and are not shown again. */
	public static boolean[] shown = new boolean[10];

	public boolean visible;
	public String text;
	/** The text wrapped to the box, made when it is first drawn. */
	private String[] lines;
	private Vector waiting = new Vector();

	public Hints() {
		instance = this;
	}

	/**
	 * index must be 0 to 9, the size of shown.
	 */
	public static void markShown(int index) {
		shown[index] = true;
	}

	public void show(String message) {
		if (visible) {
			// Waiting messages are shown in the order they were given.
			waiting.addElement(message);
			return;
		}
		text = message;
		// Cleared so paint wraps the new text again.
		lines = null;
		visible = true;
	}

	/** Hides the message, or moves on to the next waiting one. */
	public void hide() {
		if (waiting.size() > 0) {
			text = (String) waiting.elementAt(0);
			lines = null;
			waiting.removeElementAt(0);
			return;
		}
		visible = false;
	}

	public void clear() {
		// Waiting messages are dropped as well as the one showing.
		waiting.removeAllElements();
		visible = false;
	}

	public void paint(Graphics g) {
		if (!visible) return;
		Font2 font = Config.font;
		int boxWidth = Config.screenWidth - 8;
		// The text is wrapped 8 pixels narrower than the box, leaving 4 pixels at each side.
		if (lines == null) lines = GameUtil.wrapText(font.font, text, boxWidth - 8);
		int boxHeight = lines.length * font.lineHeight + 8;
		// The box sits 4 pixels above the soft-key bar. Three lines of 14 pixels make a box 50
		// high.
		int boxY = Globals.playHeight - boxHeight - 4;

		GameUtil.instance.setClipToScreen(g);
		GameUtil.instance.drawFramedBox(g, 4, boxY, boxWidth, boxHeight);
		g.setColor(0);
		for (int i = 0; i < lines.length; i++) {
			font.drawString(g, lines[i], Config.centerX, boxY + 4 + i * font.lineHeight, Graphics.HCENTER | Graphics.TOP);
		}
	}
}
