import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Flier that moves sideways at a fixed speed and turns back at active vertical walls. On level 8
 * it uses the wasp sprites and stays within a fixed window around its spawn point.
 */
public class Bat extends Entity {
	
	public static Image[] frames;
	
	public static int frameCount;
	public int frameIndex;
	
	public int frameTimer;
	
	public static final int range;
	public int startX;
	public int startY;
	public int prevX;
	public int prevY;
	public int direction;
	public int pauseTicks;
	public int phase;
	
	public boolean isWasp;
	public static int instanceCount;
	public int spawnIndex;
	
	public int minX;
	public int maxX;
	
	public static int speed;
	
	static {
	    // Integer quarter of a tile per tick. With tileSize 16 that is 4 pixels, and with tileSize
	    // 10 it is 2.
	    Bat.speed = Camera.tileSize / 4;
	    Bat.frameCount = 4;
	    range = Config.unit * 4;
	    Bat.frames = new Image[4];
	}
	
	public Bat(final short x, final short y, final int type) {
		super(x, y, type);
		Bat.instanceCount = 0;
		this.startX = x;
		this.startY = y;
		if (LevelLoader.levelNumber == 8) {
		    this.isWasp = true;
		    Bat.frameCount = 2;
		}
		else {
		    this.isWasp = false;
		    Bat.frameCount = 4;
		}
		if (this.isWasp) {
		    // Wasp window reaches 5 tiles each side of the spawn x. With tileSize 16 and x 100
		    // that is 20..180.
		    this.minX = this.posX - Camera.tileSize * 5;
		    this.maxX = this.posX + Camera.tileSize * 5;
		}
		this.loadFrames();
	}
	
	/**
	 * y is the sprite bottom for both bodies. The test needs horizontal centres within half the
	 * player width and overlapping vertical spans.
	 */
	public boolean playerOverlaps() {
		if (Math.abs(this.posX - PlayerCharacter.instance.posX) > PlayerCharacter.instance.width / 2) {
			return false;
		}
		if (this.posY < PlayerCharacter.instance.posY - PlayerCharacter.instance.height) {
			return false;
		}
		if (this.posY - this.height > PlayerCharacter.instance.posY) {
			return false;
		}
		return true;
	}
	
	public void loadFrames() {
        String prefix;
        if (this.isWasp) {
            prefix = "wasp";
        }
        else {
            prefix = "bat";
        }
        // Frames are shared by every bat, so only empty slots below frameCount get loaded. Frame 0
        // must load because the size is read from it.
        for (int i = 0; i < Bat.frameCount; ++i) {
            if (Bat.frames[i] == null) {
                Bat.frames[i] = GameUtil.loadImage(new StringBuffer().append("/").append(prefix).append("_").append(i).append(".png").toString());
            }
        }
        this.width = Bat.frames[0].getWidth();
        this.height = Bat.frames[0].getHeight();
    }
	
	public void onReset() {}
	
	public boolean isDeadly() {
		return false;
	}
	
	public void reset() {
		Bat.speed = Camera.tileSize / 4;
		this.frameIndex = 0;
		this.spawnIndex = Bat.instanceCount++;
		this.pauseTicks = 0;
		this.resetAnimation();
		// Random start direction, right when randomInt(10) returns 5 or more.
		if (GameUtil.randomInt(10) >= 5) {
		    this.direction = 1;
		}
		else {
		    this.direction = -1;
		}
		this.phase = 0;
		this.posX = this.startX;
	}

	/**
	 * A zero direction, left by a pause, becomes 1 here.
	 */
	public void reverse() {
		if (this.direction > 0) {
		    this.direction = -1;
		}
		else {
		    this.direction = 1;
		}
	}
	
	public void update() {
		// Saved before any move so checkTileCollision can test this tick's swept path.
		this.prevX = this.posX;
		this.prevY = this.posY;
		if (this.pauseTicks > 0) {
		    --this.pauseTicks;
		    this.direction = 0;
		    return;
		}
		if (this.playerOverlaps()) {
		    // The player is pushed along the bat's own direction.
		    PlayerCharacter.instance.hurtFrom(this.direction);
		}
		this.posX += this.direction * Bat.speed;
		--this.frameTimer;
		if (this.frameTimer < 0) {
		    this.frameTimer = 0;
		    ++this.frameIndex;
		    if (this.frameIndex >= Bat.frameCount) {
		        this.frameIndex = 0;
		    }
		}
		if (this.isWasp) {
			if(posX > maxX) {
				posX = maxX;
				this.reverse();
			} else if (posX < minX) {
				posX = minX;
				this.reverse();
			}
		}
		this.checkTileCollision();
	}
	
	// Turns around when the movement since the last tick crosses an active vertical wall segment
	public void checkTileCollision() {
		final short[][] wallLines = Camera.instance.wallLines;
		int left;
		int right;
		if (this.posX < this.prevX) {
		    left = this.posX;
		    right = this.prevX;
		}
		else {
		    left = this.prevX;
		    right = this.posX;
		}
		int top;
		int bottom;
		if (this.posY < this.prevY) {
		    top = this.posY;
		    bottom = this.prevY;
		}
		else {
		    top = this.prevY;
		    bottom = this.posY;
		}
		// Each line is a polyline of x,y pairs, and consecutive pairs form segments. Only active
		// type-0 lines block the bat.
		for (int j = 0; j < wallLines.length; ++j) {
		    if (Camera.instance.lineTypes[j] == 0) {
		        if (Camera.instance.lineActive[j]) {
		            final short[] line = wallLines[j];
		            int k = 0;
		            while (k < line.length - 2) {
		                final short x0 = line[k];
		                final short y0 = line[k + 1];
		                final short x1 = line[k + 2];
		                final short y1 = line[k + 3];
		                // Only vertical segments count. The box test is a cheap filter before the
		                // exact crossing test.
		                if (x0 == x1 && GameUtil.instance.boxesOverlap(left, top, right, bottom, x0, y0, x1, y1) && GameUtil.instance.segmentsCross(this.prevX, this.prevY - 1, this.posX, this.posY, x0, y0, x1, y1)) {
		                	if (x1 - x0 == 0) {
		                		if (this.posX > this.prevX) {
		                    		// Step one pixel back to the side it came from, so the next
		                    		// tick does not cross the same wall again.
		                    		this.posX = x0 - 1;
		                    	} else if (this.posX < this.prevX) {
		                    		this.posX = x0 + 1;
		                    	}
		                	}
		                    this.reverse();
		                    return;
		                }
		                k += 2;
		            }
		        }
		    }
		}
	}

	public void draw(final Graphics graphics) {
		GameUtil.instance.setClipToScreen(graphics);
		GadgetManager.instance.drawImageAt(graphics, Bat.frames[this.frameIndex], this.posX, this.posY, this.direction);
	}
	
	/**
	 * Clears images shared by all bats, so the next loadFrames call reloads them.
	 */
	public void release() {
	    for (int i = 0; i < Bat.frames.length; ++i) {
	        Bat.frames[i] = null;
	    }
	}
	
	public boolean canAttack(int n) {
		return false;
	}
	
	public void resetAnimation() {
		this.frameIndex = 0;
		this.frameTimer = 0;
	}
}
