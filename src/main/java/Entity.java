import javax.microedition.lcdui.Graphics;

/**
 * Base of every game object. posX is the centre and posY the bottom of the object.
 */
public class Entity {

	public int posX;
	public int posY;
	public int width;
	public int height;
	public int type;

	public Entity(int x, int y, int type) {
		this.posX = x;
		this.posY = y;
		this.type = type;
	}

	public void draw(Graphics g) {
	}

	public void update() {
	}

	/** Puts a world object back to its state at the start of the level. */
	public void reset() {
	}

	/** Called when a shop gadget has been placed. */
	public void onSpawn() {
	}

	/**
	 * Only subclasses that override this can be picked by activateNearby.
	 */
	public boolean isTouchingPlayer() {
		return false;
	}

	/** Uses the object; the action key calls it on the object touching the player. */
	public void trigger() {
	}

	/** Takes a key while the player holds or rides the object; true when it was used. */
	public boolean handleKey(int key) {
		return false;
	}

	public void release() {
	}

	/**
	 * By default nothing blocks movement in any direction.
	 */
	public boolean blocksDirection(int dir) {
		return false;
	}
}
