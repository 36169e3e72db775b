/*
 * A trampoline gadget whose bouncePlayer reverses the player's fall when the player crosses two
 * thirds of its height, measured up from its base, in one frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Trampoline extends Entity
{

	public Image trampolineImage;
	
	public static int bounceStrength = 95;
	
		public Trampoline(int x, int y, int gadgetType) {
			super(x,y,gadgetType);
			
			// Each construction sets the shared static to 97, so the initial 95 holds only until
			// the first trampoline is built.
			bounceStrength = 97;
			
		if (trampolineImage == null) {
			trampolineImage = GameUtil.loadImage("/gadget_trampoline.png");
		}
		
		width = trampolineImage.getWidth();
		height = trampolineImage.getHeight();
		
		// Moves the base down by a sixteenth of the width: 2 pixels for a 32-pixel-wide image.
		int yOff = width/16;
		this.posY = this.posY + yOff;
		}
	
	public void reset() {
	}
	
	public void release() {
		trampolineImage = null;
	}

	public void draw(Graphics g) {
		g.drawImage(trampolineImage, posX-Camera.instance.cameraX, posY-Camera.instance.cameraY, Graphics.HCENTER | Graphics.BOTTOM);
	}
	
	public void onTouch() {
		
	}
	
	public boolean isTouchingPlayer() {
		return GadgetManager.instance.isWithinRange(this.posX, this.posY, this.width, this.height);
	}
	
	public void trigger() {
	}


	
	
	
	@Override
	public boolean blocksDirection(int dirNumber) {
		return false;
	}

	public void bouncePlayer() {
		PlayerCharacter p = PlayerCharacter.instance;

		// With posY 200 and height 30 the line is at 180; a bounce needs prevY at or above 180,
		// posY at or below it, and posX within half the width of the centre.
		int checkY = posY - ((height * 2)/3);
		if (p.posY < checkY) return;
		if (p.prevY > checkY) return;
		if (p.posX < (posX - (width/2))) return;
		if (p.posX > (posX + (width/2))) return;
		
		// bounce player
		p.posY = checkY;

		// Reverses and damps the speed with integer division: a fallSpeed of 20 becomes -19, and 1
		// becomes 0.
		p.fallSpeed = -(p.fallSpeed * bounceStrength) / 100;

		p.landedOnce = true;
		
		// The queued jump is read before setOnGround runs, and the jump is made after the landing
		// state is set.
		boolean wantsJump = p.jumpQueued;
		p.setOnGround();

		if (p.landQueued) {
			p.bouncing = true;
			p.landQueued = false;
		}
		
		if (wantsJump) p.jump();
		
		// Once the speed has decayed to zero, as when a fallSpeed of 1 becomes 0, bouncing ends.
		if (Math.abs(p.fallSpeed)==0)p.bouncing = false;
		
	}
}
