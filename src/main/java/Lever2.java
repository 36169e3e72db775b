/*
 * A lever that activates only while cheese flag 1 is set in Hud, clearing that flag as it does,
 * and then draws a tick over itself. LevelLoader.updateCountdown reads activated as one of the
 * level 1 gate conditions.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Lever2 extends Entity
{

	public boolean activated;
	

	public static Image leverImage;

		public Lever2(int x, int y, int gadgetType) {
			super(x,y,gadgetType);
			// The static image comes from GameWorld.images[7] on the first lever built, and later
			// levers reuse it.
			if (leverImage == null) {
				leverImage = GameWorld.images[7];
			}
			width = leverImage.getWidth();
			height = leverImage.getHeight();
		}

		
		public void reset() {
			activated = false;
			
		}
	
	public void release() {
	}

	public void draw(Graphics g) {
		g.drawImage(leverImage, posX-Camera.instance.cameraX, posY-Camera.instance.cameraY, Graphics.HCENTER | Graphics.BOTTOM);
		
		if (activated) {
			g.drawImage(TickGadget.tickImage, posX-Camera.instance.cameraX, posY-Camera.instance.cameraY, Graphics.HCENTER | Graphics.BOTTOM);
		}
	}
	
	public void onTouch() {
		
	}
	
	public boolean isTouchingPlayer() {
		return GadgetManager.instance.isWithinRange(this.posX, this.posY, this.width, this.height);
	}
	
	public void trigger() {
		
		if (!activated) {
			
			// Activating clears cheese flag 1 through lockCheese, which also removes that icon
			// from the HUD.
			if (Hud.instance.cheeseFlags[1]) {
				activated = true;
				Hud.instance.lockCheese(1);
			}
			
		}
		// Once activated, every further trigger repeats the success hint rather than the other
		// one.
		if (activated) {
			
			Hints.instance.show(Config.strings[90]);
		}
		else {
			
			Hints.instance.show(Config.strings[91]);
		}
		
	}


	
	
	@Override
	public boolean blocksDirection(int dirNumber) {
		return false;
	}

		
}
