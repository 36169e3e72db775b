/*
 * A level goal drawn bottom-centred at its position with its own image. The first trigger marks it
 * hit, queues sound code 3, spawns effect 1 there and completes the level through Clock; reset
 * clears the flag for a replay.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A target; hitting it is the goal of its level.
 */
public class Target extends Entity {

	public Image image;
	public boolean hit;

	public Target(int x, int y, int type) {
		super(x, y, type);
		image = GameWorld.images[type];
		width = image.getWidth();
		height = image.getHeight();
	}

	public void reset() {
		hit = false;
	}

	public void trigger() {
		// The hit flag makes triggering one-shot, so repeated contact never completes the level
		// twice.
		if (hit) return;
		hit = true;
		Config.sound = 3;
		Effects.instance.spawn(posX, posY, 1);
		Clock.instance.completeLevel();
	}

	public void draw(Graphics g) {
		g.drawImage(image, posX - Camera.instance.cameraX, posY - Camera.instance.cameraY, Graphics.BOTTOM | Graphics.HCENTER);
		// The tick overlay uses the target's anchor so it sits over it, and is skipped until
		// TickGadget has an image.
		if (hit && TickGadget.tickImage != null) {
			g.drawImage(TickGadget.tickImage, posX - Camera.instance.cameraX, posY - Camera.instance.cameraY, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
}
