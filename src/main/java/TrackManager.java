import javax.microedition.lcdui.Graphics;

/**
 * The trigger layer: each row (x, y) is a point where the player starts a ride.
 */
public class TrackManager {

	public static short[][] points = new short[0][];
	/** Set while the player is at the point, so a ride starts only on arrival. */
	public static boolean[] reached = new boolean[0];

	public static void reset() {
		points = new short[0][];
		reached = new boolean[0];
	}

	public void load(short[][] rows) {
		points = rows;
		// One flag per point, all false, so a player already idle at a point when the rows load
		// starts a ride on the next update.
		reached = new boolean[rows.length];
	}

	public void update(int left, int right, int top, int bottom) {
		PlayerCharacter player = PlayerCharacter.instance;
		// Within half a tile on both axes; with 16-pixel tiles the reach is 8.
		int reach = Camera.tileSize / 2;
		for (int i = 0; i < points.length; i++) {
			boolean atPoint = Math.abs(player.posX - points[i][0]) <= reach
					&& Math.abs(player.posY - points[i][1]) <= reach;
			// A ride starts only on the update the player arrives, and only while idle; staying on
			// the point does not start another.
			if (atPoint && !reached[i] && player.isIdle()) {
				player.startRide();
			}
			// Updated whether or not a ride started, so a player who arrives busy and then idles
			// on the point gets no ride.
			reached[i] = atPoint;
		}
	}

	/** The points are only drawn with the debug lines. */
	public void draw(Graphics g, int left, int right, int top, int bottom) {
		if (!Camera.instance.showDebugLines) return;
		g.setColor(0xFFFF00);
		for (int i = 0; i < points.length; i++) {
			if (points[i][0] < left || points[i][0] > right || points[i][1] < top || points[i][1] > bottom) continue;
			int x = points[i][0] - Camera.instance.cameraX;
			int y = points[i][1] - Camera.instance.cameraY;
			// A plus sign 7 pixels across, in screen coordinates.
			g.drawLine(x - 3, y, x + 3, y);
			g.drawLine(x, y - 3, x, y + 3);
		}
	}
}
