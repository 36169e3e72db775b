/*
 * Draws a machine icon with a tick overlay while its active flag is set. A GeneratorGadget sets
 * that flag. trigger shows one of two hints depending on the flag, and reset clears it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageGadget extends Entity {

	public boolean active;		
	/**
	 * Shared by all instances and loaded from GameWorld.images[5] by the first constructor that
	 * finds it null.
	 */
	public static Image icon;
	
	public void reset() {
		active = false;
	}
	
	public void release() {
	}
	
	public ImageGadget(int x, int y, int type) {
		super(x, y, type);
		
		if (icon == null) {
			icon = GameWorld.images[5];
		}
		
		width = icon.getWidth();
		height = icon.getHeight();
	}
	
	public void draw(Graphics g) {
		g.drawImage(icon, posX - Camera.instance.cameraX, posY - Camera.instance.cameraY, Graphics.BOTTOM | Graphics.HCENTER);
		
		if (!active) {
			return;
		}
		
		g.drawImage(TickGadget.tickImage, posX - Camera.instance.cameraX, posY - Camera.instance.cameraY, Graphics.BOTTOM | Graphics.HCENTER);
	}
	
	public void update() {
		
	}
	
	public boolean acceptsHit(int type) {
		return false;
	}
	
	public boolean isTouchingPlayer() {
		return GadgetManager.instance.isWithinReach(posX, posY, width);
	}

	/**
	 * Only shows a hint; the active state itself is not changed here.
	 */
	public void trigger() {
		if (this.active) {
			Hints.instance.show(Config.strings[88]);
		} else {
			Hints.instance.show(Config.strings[89]);
		}		
	}
}
