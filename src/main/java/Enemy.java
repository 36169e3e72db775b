import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The runner of levels 6 and 7. It heads right at a walk, and runs while a cannon fires at it
 * (attacker).
 */
public class Enemy extends Entity {

	public Image image;
	public Entity attacker;
	public int speed = Camera.tileSize / 12;
	public int runSpeed = Camera.tileSize / 4;

	public Enemy(int x, int y, int type) {
		super(x, y, type);
		image = GameWorld.images[type];
		width = image.getWidth();
		height = image.getHeight();
	}

	public void reset() {
		attacker = null;
	}

	public void update() {
		if (attacker != null) {
			posX += runSpeed;
		} else {
			posX += speed;
		}
	}

	public void draw(Graphics g) {
		GadgetManager.instance.drawImageAt(g, image, posX, posY, 1);
	}
}
