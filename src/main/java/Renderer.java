import javax.microedition.lcdui.Graphics;

/**
 * The soft-key bar: the labels of the two soft keys at the bottom of the screen and the action
 * each key sends.
 */
public class Renderer {

	/**
	 * The labels are static, so setKeys works without an instance and the last labels set hold for
	 * every screen.
	 */
	private static String leftText = "";
	private static String rightText = "";
	private static byte leftAction;
	private static byte rightAction;
	/** While cleared the soft keys send no action; the labels are still shown. */
	private static boolean enabled = true;

	private String savedLeftText;
	private String savedRightText;
	private byte savedLeftAction;
	private byte savedRightAction;

	private int width;
	private int height;

	public Renderer(GameScreen canvas, int w, int h) {
		width = w;
		height = h;
		// Config.font must be loaded before a Renderer is made.
		Globals.softKeyHeight = Config.font.lineHeight + 2;
	}

	public static void setText(String left, byte leftAction, String right, byte rightAction) {
		Renderer.leftText = left;
		Renderer.leftAction = leftAction;
		Renderer.rightText = right;
		Renderer.rightAction = rightAction;
	}

	public static void setKeys(SoftKeyPair keys) {
		setText(keys.leftText, keys.leftAction, keys.rightText, keys.rightAction);
	}

	public static void setEnabled(boolean enabled) {
		Renderer.enabled = enabled;
	}

	/**
	 * Returns the action of the left (-1) or right (-2) soft key, or 0 for none.
	 */
	public int onSoftKey(int key) {
		// While disabled both soft keys send 0.
		if (!enabled) return 0;
		if (key == -1) return leftAction;
		// Every key other than -1 gets the right action.
		return rightAction;
	}

	public void init() {
		setText("", (byte) 0, "", (byte) 0);
		enabled = true;
	}

	public void update() {
		// The labels change only through setText; there is nothing to animate.
	}

	public void render(Graphics g) {
		g.setClip(0, 0, width, height);
		Font2 font = Config.font;
		// The labels sit one line up from the bottom with 1 pixel to spare: a height of 208 and
		// lineHeight 14 give y 193.
		int y = height - 1 - font.lineHeight;
		drawLabel(g, font, leftText, 2, y, Graphics.TOP | Graphics.LEFT);
		drawLabel(g, font, rightText, width - 2, y, Graphics.TOP | Graphics.RIGHT);
	}

	private void drawLabel(Graphics g, Font2 font, String text, int x, int y, int anchor) {
		if (text == null || text.length() == 0) return;
		// A dark outline keeps the label readable on any background.
		g.setColor(0);
		font.drawString(g, text, x + 1, y + 1, anchor);
		g.setColor(0xFFFFFF);
		font.drawString(g, text, x, y, anchor);
	}

	/** Keeps the labels while the pause screen shows its own. */
	public void pause() {
		// A second pause before resume overwrites what the first one kept.
		savedLeftText = leftText;
		savedLeftAction = leftAction;
		savedRightText = rightText;
		savedRightAction = rightAction;
	}

	/** Brings back the labels kept by pause. */
	public void resume() {
		// Before any pause there is nothing to bring back. The kept labels stay, so a later resume
		// restores them again.
		if (savedLeftText == null) return;
		setText(savedLeftText, savedLeftAction, savedRightText, savedRightAction);
	}
}
