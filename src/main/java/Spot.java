/**
 * A place where the shop's hook can set down a gadget.
 */
public class Spot extends Entity {

	public boolean available;

	public Spot(int x, int y, int type) {
		super(x, y, type);
	}

	public void reset() {
		// A reset frees the spot for the hook again.
		available = true;
	}
}
