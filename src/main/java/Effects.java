import javax.microedition.lcdui.Graphics;

/**
 * Short puffs of dust and smoke that grow and fade where something happened.
 */
public class Effects {

	public static Effects instance;

	public static final int count = 8;
	/**
	 * Fixed when the class loads: 15 / 2 gives 7 ticks. A later change to Config.unit does not
	 * change it.
	 */
	public static final int duration = Config.unit / 2;
	/** Colours of the kinds: 0 burst, 1 pickup, 2 and 3 smoke, 4 dust. */
	public static final int[] colors = {0xFFFFFF, 0xFFE040, 0xC0C0C0, 0x808080, 0xD0B080};

	public int[] effectX = new int[count];
	public int[] effectY = new int[count];
	public int[] effectSize = new int[count];
	public int[] effectKind = new int[count];
	public int[] effectTimer = new int[count];

	public Effects() {
		instance = this;
	}

	public void spawn(int x, int y, int kind) {
		addEffect(x, y, Camera.tileSize, kind);
	}

	/**
	 * Starts a puff centred half a height above the bottom point x, y. When all slots are busy,
	 * the oldest puff makes way.
	 */
	public void addEffect(int x, int y, int height, int kind) {
		// Picks the slot with the least time left, which is a free slot (timer 0) if there is one.
		// Ties go to the lowest index.
		int slot = 0;
		for (int i = 0; i < count; i++) {
			if (effectTimer[i] < effectTimer[slot]) slot = i;
		}
		effectX[slot] = x;
		effectY[slot] = y - height / 2;
		effectSize[slot] = height;
		// The kind wraps around the five colours, so kind 5 draws like kind 0.
		effectKind[slot] = kind % colors.length;
		effectTimer[slot] = duration;
	}

	public void clear() {
		for (int i = 0; i < count; i++) effectTimer[i] = 0;
	}

	public void update() {
		for (int i = 0; i < count; i++) {
			if (effectTimer[i] > 0) effectTimer[i]--;
		}
	}

	public void draw(Graphics g) {
		GameUtil.instance.setClipToScreen(g);
		for (int i = 0; i < count; i++) {
			if (effectTimer[i] <= 0) continue;
			// the puff grows from half its size to its full size as the timer runs out
			int size = effectSize[i] / 2 + effectSize[i] * (duration - effectTimer[i]) / (duration * 2);
			g.setColor(colors[effectKind[i]]);
			g.drawArc(effectX[i] - size / 2 - Camera.instance.cameraX, effectY[i] - size / 2 - Camera.instance.cameraY, size, size, 0, 360);
		}
	}
}
