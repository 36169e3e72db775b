import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A machine that a generator powers and a switch starts; once it runs, its level is complete.
 */
public class PoweredMachine extends Entity {

	/**
	 * Static, so every machine shares one state, and a reset of any machine clears both flags.
	 */
	public static boolean powered;
	public static boolean running;

	public Image image;

	public PoweredMachine(int x, int y, int type) {
		super(x, y, type);
		image = GameWorld.images[type];
		width = image.getWidth();
		height = image.getHeight();
	}

	public void reset() {
		powered = false;
		running = false;
	}

	public void update() {
		if (running) {
			// Called every tick while running, which is harmless because completeLevel only sets a
			// flag.
			Clock.instance.completeLevel();
		}
	}

	public void draw(Graphics g) {
		// a running machine shakes
		int shake = 0;
		// Alternates between 0 and 1 each tick, so the image is drawn 1 pixel higher on odd ticks.
		if (running) shake = Clock.instance.ticks % 2;
		g.drawImage(image, posX - Camera.instance.cameraX, posY - shake - Camera.instance.cameraY, Graphics.BOTTOM | Graphics.HCENTER);
	}
}
