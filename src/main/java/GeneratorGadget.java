/*
 * Places a generator gadget that powers or unpowers the nearest machine when it is placed or
 * picked up. onSpawn and GadgetManager.onRemove both call setActive. It looks for the closest
 * entity of the types in searchTypes and switches either that ImageGadget's own flag or the shared
 * PoweredMachine state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GeneratorGadget extends Entity {

	public Image image;
	
	// Array which contains types to search for when turning generator on/off
	public static final int[] searchTypes = { 5, 30 };

	public GeneratorGadget(int x, int y, int type) {
		super(x, y, type);
		
		if (image == null) {
			image = GameUtil.loadImage("/gadget_generator.png");
		}
		
		width = image.getWidth();
		height = image.getHeight();
	}	
	
	public void onSpawn() {
		setActive(true);
	}
	
	public void release() {
		image = null;
	}
	
	/**
	 * The search radius is 4 tiles on level 1 and 10 tiles elsewhere. With a tileSize of 16 that
	 * is 64 or 160. Hints appear only when switching on.
	 */
	public void setActive(boolean active) {
		int radius;
		
		if (LevelLoader.levelNumber == 1) {
			radius = Camera.tileSize * 4;
		} else { 
			radius = Camera.tileSize * 10;
		}
		
		Entity closestEntity = GameWorld.instance.findNearest(posX, posY, searchTypes, radius);
		if (closestEntity == null) {
			return;
		}
		
		if (closestEntity instanceof ImageGadget) {
			if (active) {
				Hints.instance.show(Config.strings[225]);
			}
			
			((ImageGadget) closestEntity).active = active;
		}
		
		if (closestEntity instanceof PoweredMachine) {
			if (active) {
				Hints.instance.show(Config.strings[226]);
			}
			
			// powered is static, so this switches every PoweredMachine, not just the one found.
			PoweredMachine.powered = active;
			
			if (!PoweredMachine.powered) {			
				PoweredMachine.running = false;
				
				// When powered off, the trigger found by findEntity(0, 0, 13, -1) is also
				// disabled.
				Trigger trigger = (Trigger) GameWorld.instance.findEntity(0, 0, 13, -1);
				if (trigger != null) {
					trigger.enabled = false;
				}
			}		
		}
	}	
	
	public void draw(Graphics g) { 
		g.drawImage(image, posX - Camera.instance.cameraX, posY - Camera.instance.cameraY, Graphics.BOTTOM | Graphics.HCENTER);
	}
	
	public void update() {

	}	
	
	/**
	 * The player must be on the generator's level and within half its width.
	 */
	public boolean isTouchingPlayer() {
		return GadgetManager.instance.isWithinReach(posX, posY, width);
	}	
	
	public void trigger() {
		
	}	
	
	public boolean acceptsHit(int type) {
		return false;
	}
}
