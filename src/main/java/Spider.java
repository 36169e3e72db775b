import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Hangs from an anchor at topY and moves up and down on a thread, turning at the anchor and at
 * floors.
 */
public class Spider extends Entity {
	
	public static Image[] frames;
	
	public int frameIndex;
	
	public int frameTimer;
	
	public static final int range;
	public int prevY;
	public int direction;
	public int pauseTicks;
	public int delayTicks;
	public int topY;
	
	public static int instanceCount;
	public int spawnIndex;
	
	public static int speed;
	
	static {
	    // Integer sixth of a tile per tick. With tileSize 12 that is 2 pixels.
	    Spider.speed = Camera.tileSize / 6;
	    Spider.frames = new Image[1];
	    range = Config.unit * 4;
	}
	
	public Spider(final short x, final short topY, final int type) {
		super(x, topY, type);
		Spider.instanceCount = 0;
		this.topY = topY;
		this.loadFrames();
	}
	
	 public boolean touchesPlayer() {
		return GadgetManager.instance.isWithinRange(this.posX, this.posY, this.width, this.height);
	}
	
	 public void loadFrames() {
		for (int i = 0; i < 1; ++i) {
			if (Spider.frames[i] == null) {
				Spider.frames[i] = GameUtil.loadImage(new StringBuffer().append("/spider_").append(i).append(".png").toString());
			}
		}
		this.width = Spider.frames[0].getWidth();
		this.height = Spider.frames[0].getHeight();
	}
	
	 public void onReset() {
	}
	
	 public boolean isDeadly() {
		return false;
	}
	
	 public void reset() {
		Spider.speed = Camera.tileSize / 6;
		this.spawnIndex = Spider.instanceCount++;
		this.pauseTicks = 0;
		// Spiders start one after another. At 20 ticks per second, the spider with spawnIndex 2
		// waits 40 ticks.
		this.delayTicks = Config.unit * this.spawnIndex;
		this.frameIndex = 0;
		this.frameTimer = 0;
		this.direction = 1;
	}

	 public void reverse() {
		if (this.direction > 0) {
		    this.direction = -1;
		}
		else {
		    this.direction = 1;
		}
	}
	
	 public void update() {
		// While delayed, nothing moves and prevY is not refreshed.
		if (this.delayTicks > 0) {
		    --this.delayTicks;
		    return;
		}
		this.prevY = this.posY;
		if (this.pauseTicks > 0) {
		    --this.pauseTicks;
		    this.direction = -1;
		    return;
		}
		if (this.touchesPlayer()) {
		    // Passes the horizontal offset from spider to player as the push argument.
		    PlayerCharacter.instance.hurtFrom(PlayerCharacter.instance.posX - this.posX);
		}
		this.posY += this.direction * Spider.speed;
		// topY is the upper limit, and reaching it sends the spider down again.
		if (this.posY < this.topY) {
		    this.posY = this.topY;
		    this.reverse();
		}
		--this.frameTimer;
		if (this.frameTimer < 0) {
		    this.frameTimer = 0;
		    ++this.frameIndex;
		    if (this.frameIndex >= 1) {
		        this.frameIndex = 0;
		    }
		}
		this.checkTileCollision();
	}
	
	 // Climbs back up when the drop crosses a horizontal floor segment other than the anchor line
	 public void checkTileCollision() {
		final short[][] wallLines = Camera.instance.wallLines;
		int minY;
		int maxY;
		if (this.posY < this.prevY) {
		    minY = this.posY;
		    maxY = this.prevY;
		}
		else {
		    minY = this.prevY;
		    maxY = this.posY;
		}
		for (int j = 0; j < wallLines.length; ++j) {
		    if (Camera.instance.lineTypes[j] == 0) {
		        final short[] points = wallLines[j];
		        for (int k = 0; k < points.length - 2; k += 2) {
		            final short x1 = points[k];
		            final short y1 = points[k + 1];
		            final short x2 = points[k + 2];
		            final short y2 = points[k + 3];
		            // Only horizontal segments count, and every type-0 line is checked whether
		            // active or not. The anchor height is skipped so the spider does not bounce
		            // off the line it hangs from.
		            if (y1 == y2 && y1 != this.topY && GameUtil.instance.boxesOverlap(this.posX, minY, this.posX, maxY, x1, y1, x2, y2) && GameUtil.instance.segmentsCross(this.posX, this.prevY - 1, this.posX, this.posY, x1, y1, x2, y2)) {
		                // Stop one pixel above the floor before climbing back.
		                this.posY = y1 - 1;
		                this.reverse();
		                return;
		            }
		        }
		    }
		}
	}
	
	 public void draw(final Graphics graphics) {
		GameUtil.instance.setClipToScreen(graphics);
		final Image img = Spider.frames[this.frameIndex];
		// Thread runs from the anchor to the top of the sprite. Both ends subtract height because
		// y marks the sprite bottom.
		GadgetManager.drawLine(graphics, 12434877, this.posX, this.topY - this.height, this.posX, this.posY - this.height);
		// Always drawn facing direction 1, never mirrored.
		GadgetManager.instance.drawImageAt(graphics, img, this.posX, this.posY, 1);
	}
	
	 public void release() {
	    for (int i = 0; i < Spider.frames.length; ++i) {
	        Spider.frames[i] = null;
	    }
	}
	
	 public boolean canAttack(final int n) {
		return false;
	}
}
