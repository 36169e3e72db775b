import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The runner of levels 6 and 7. It waits, and runs off to the right while a cannon fires at it
 * (attacker).
 */
public class Enemy extends Entity {

	public Image image;
	public Entity attacker;
	public int runSpeed = Camera.tileSize / 4;

	public Enemy(int x, int y, int type) {
		super(x, y, type);
		image = GameWorld.images[type];
		width = image.getWidth();
		height = image.getHeight();
	}

	public void reset() {
		// The runner stands still until an AutoCannon spawns and sets attacker.
		attacker = null;
	}

	public void update() {
		if (attacker != null) {
			// Moves tileSize / 4 pixels right every tick while attacked, with no end point.
			posX += runSpeed;
		}
	}

	public void draw(Graphics g) {
		GadgetManager.instance.drawImageAt(g, image, posX, posY, 1);
	}
}
