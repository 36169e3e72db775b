/**
 * A point the intro camera looks at. The markers count up in the order they load, and the
 * count, order, picks the marker's line of dialog.
 */
public class CameraMarker extends Entity {

	public static int introCount;
	public int order;

	public CameraMarker(int x, int y, int type) {
		super(x, y, type);
		// introCount is static and carries over between levels. order starts at 0 only if
		// introCount is 0 before the level loads.
		order = introCount++;
	}
}
