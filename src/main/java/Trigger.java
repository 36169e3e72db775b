import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A punch bag that works as a switch: hit while the machine has power, it starts the machine.
 */
public class Trigger extends Entity {

	public Image image;
	public boolean enabled;

	public Trigger(int x, int y, int type) {
		super(x, y, type);
		image = GameWorld.images[type];
		width = image.getWidth();
		height = image.getHeight();
	}

	public void reset() {
		enabled = false;
	}

	public void trigger() {
		// Without power the hit does nothing and the bag stays off.
		if (!PoweredMachine.powered) return;
		enabled = true;
		// Nothing in this class clears running; reset clears only the bag's own flag.
		PoweredMachine.running = true;
		Config.sound = 3;
	}

	public void draw(Graphics g) {
		// the bag swings while it is switched on
		int swing = 0;
		// Steps through -1, 0, 1, two ticks each: ticks 0 and 1 give -1, 2 and 3 give 0, 4 and 5
		// give 1.
		if (enabled) swing = Clock.instance.ticks / 2 % 3 - 1;
		g.drawImage(image, posX + swing - Camera.instance.cameraX, posY - Camera.instance.cameraY, Graphics.BOTTOM | Graphics.HCENTER);
	}
}
