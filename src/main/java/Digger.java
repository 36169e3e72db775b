import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Ground walker, either digger or rat by flag, that patrols between minX and maxX on its floor
 * segment. A sliding player destroys it, and any other contact knocks the player back.
 */
public class Digger extends Entity {
	
	public static Image[] diggerFrames;
	
	public static Image[] ratFrames;
	
	public static Image[] extraFrames;
	
	public int frameIndex;
	
	public int frameTimer;
	
	public static final int size;
	public int startX;
	public int startY;
	public int prevX;
	public int prevY;
	public int velocity;
	public int carry;
	public int pauseTicks;
	
	public int targetX;
	public int minX;
	public int maxX;
	
	public int velocityX;
	public int velocityY;
	public int dampingX;
	public int dampingY;
	
	public boolean isDigger;
	public boolean isDone;
	public static int instanceCount;
	public int index;
	
	public static int speed;
	
	static {
	    Digger.speed = Camera.tileSize / 6;
	    Digger.diggerFrames = new Image[1];
	    Digger.ratFrames = new Image[2];
	    Digger.extraFrames = new Image[1];
	    size = Config.unit * 1;
	}
	
	public Digger(final short x, final short y, final int type, final boolean isDigger) {
		super(x, y, type);
		this.startX = x;
		this.startY = y;
		this.isDigger = isDigger;
		// 75 percent damping drops a quarter of the push velocity each tick with integer
		// truncation, for example 40, 30, 22.
		this.dampingX = 75;
		this.dampingY = 75;
		Digger.instanceCount = 0;
		this.loadFrames();
		// Must follow loadFrames, because the bounds are inset by width.
		this.computeBounds();
	}
	
	// Limits the walk range to the floor segment the entity stands on
	public void computeBounds() {
		final short[][] wallLines = Camera.instance.wallLines;
		for (int i = 0; i < wallLines.length; ++i) {
			if (Camera.instance.lineTypes[i] == 0) {
		        final short[] line = wallLines[i];
		        for (int j = 0; j < line.length - 2; j += 2) {
		            final short x0 = line[j];
		            final short y0 = line[j + 1];
		            final short x1 = line[j + 2];
		            final short y1 = line[j + 3];
		            // Only horizontal segments at exactly the entity's y can be its floor.
		            if (y0 == y1 && y0 == this.posY) {
		                int min = Math.min(x0, x1);
		                int max = Math.max(x0, x1);
		                if (this.posX >= min && this.posX <= max) {
		                    // Inset by the full width at both ends. A segment 0..160 with width 16
		                    // gives 16..144.
		                    this.minX = min + this.width;
		                    this.maxX = max - this.width;
		                    return;
		                }
		            }
		        }		        
		    }
		}
		// No floor found, so the range collapses to the current x and clampPosition pins it there.
		this.minX = this.posX;
		this.maxX = this.posX;
	}
	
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
		if (this.isDigger) {
			for (int i = 0; i < 1; ++i) {
				if (Digger.diggerFrames[i] == null) {
			        Digger.diggerFrames[i] = GameUtil.loadImage(new StringBuffer().append("/digger_").append(i).append(".png").toString());
				}
			}
			this.width = Digger.diggerFrames[0].getWidth();
			this.height = Digger.diggerFrames[0].getHeight();
		} else {
		    // Rat slots 0 and 1 hold rat_0 and rat_3.
		    if (Digger.ratFrames[0] == null) {
		        Digger.ratFrames[0] = GameUtil.loadImage("/rat_0.png");
		    }
		    if (Digger.ratFrames[1] == null) {
		        Digger.ratFrames[1] = GameUtil.loadImage("/rat_3.png");
		    }
		    this.width = Digger.ratFrames[0].getWidth();
		    this.height = Digger.ratFrames[0].getHeight();
		}
	}
	
	public void onReset() {
	}
	
	public boolean isDeadly() {
		return false;
	}
	
	public void reset() {
		Digger.speed = Camera.tileSize / 6;
		this.index = Digger.instanceCount++;
		// On level 14 every digger starts done, so it neither updates nor draws.
		if (LevelLoader.levelNumber == 14) {
		    this.isDone = true;
		}
		else {
		    this.isDone = false;
		}
		this.pauseTicks = 0;
		this.resetState();
		if (GameUtil.randomInt(10) >= 5) {
		    this.targetX = this.maxX;
		}
		else {
		    this.targetX = this.minX;
		}
		this.posX = this.startX;
		this.faceTarget();
		this.carry = 0;
		this.velocityX = 0;
		this.velocityY = 0;
	}
	
	/**
	 * When already at targetX, velocity keeps its previous sign instead of dropping to zero.
	 */
	public void faceTarget() {
		final int dir = GameUtil.sign(this.targetX - this.posX);
		if (dir == 0) {
		    return;
		}
		this.velocity = dir;
	}
	
	public void checkPlayerContact() {
		if (this.playerOverlaps()) {
		    // A slide kills it with an effect and makes the player recoil. Otherwise the player is
		    // pushed along velocity.
		    if (PlayerCharacter.instance.sliding) {
		        this.isDone = true;
		        Effects.instance.spawn(this.posX, this.posY, 0);
		        PlayerCharacter.instance.recoil();
		    }
		    else {
		        PlayerCharacter.instance.hurtFrom(this.velocity);
		    }
		}
	}
	
	public void flipTarget() {
		if (this.targetX == this.minX) {
		    this.targetX = this.maxX;
		}
		else {
		    this.targetX = this.minX;
		}
		this.faceTarget();
	}
	
	public void update() {
		if (this.isDone) {
		    return;
		}
		// Diggers freeze while the camera intro runs, but rats keep moving.
		if (!this.isDigger || !Camera.instance.introActive) {
		    this.prevX = this.posX;
		    this.prevY = this.posY;
		    // Contact is checked before the pause returns, so a paused walker still interacts with
		    // the player.
		    this.checkPlayerContact();
		    if (this.pauseTicks > 0) {
		        --this.pauseTicks;
		        return;
		    }
		    // Patrol step plus any push velocity, which is then damped.
		    this.posX += this.velocity * Digger.speed;
		    this.posX += this.velocityX;
		    this.posY += this.velocityY;
		    this.velocityX = this.velocityX * this.dampingX / 100;
		    this.velocityY = this.velocityY * this.dampingY / 100;
		    if (this.posX >= this.maxX) {
		        if (LevelLoader.levelNumber != 14) {
		            this.posX = this.maxX;
		        }
		        // Flip only when not already heading back, so staying past a bound for several
		        // ticks does not toggle the target every tick.
		        if (this.targetX != this.minX) {
		            this.flipTarget();
		        }
		    }
		    else if (this.posX <= this.minX) {
		        if (LevelLoader.levelNumber != 14) {
		            this.posX = this.minX;
		        }
		        if (this.targetX != this.maxX) {
		            this.flipTarget();
		        }
		    }
		    if (this.velocity != 0) {
		        --this.frameTimer;
			    if (this.frameTimer < 0) {
			        // Timer 1 means the frame advances on every second moving tick.
			        this.frameTimer = 1;
			        ++this.frameIndex;
			        if (this.isDigger) {
			            if (this.frameIndex >= 2) {
			                this.frameIndex = 0;
			            }
			        }
			        else if (this.frameIndex >= 2) {
			            this.frameIndex = 0;
			        }
			    }
		    }
		    else {
		        // Standing still shows frame 0.
		        this.frameIndex = 0;
		    }
		    // Walls are checked before clamping. Level edges keep half the width inside, so
		    // levelWidth 320 and width 16 allow 8..312, and the patrol bounds then apply.
		    this.checkTileCollision();
		    this.clampPosition();
		}
	}
	
	public void clampPosition() {
		final int rightLimit = Camera.levelWidth - this.width / 2;
		if (this.posX < this.width / 2) {
		    this.posX = this.width / 2;
		}
		else if (this.posX > rightLimit) {
		    this.posX = rightLimit;
		}
		if (this.posX < this.minX) {
		    this.posX = this.minX;
		}
		else if (this.posX > this.maxX) {
		    this.posX = this.maxX;
		}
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
		                if (x0 == x1 && GameUtil.instance.boxesOverlap(left, top, right, bottom, x0, y0, x1, y1) && GameUtil.instance.segmentsCross(this.prevX, this.prevY - 1, this.posX, this.posY, x0, y0, x1, y1)) {
		                	if (x1 - x0 == 0) {
			                	if (this.posX > this.prevX) {
			                   		this.posX = x0 - 1;
			                   	} else if (this.posX < this.prevX) {
			                   		this.posX = x0 + 1;
			                   	}
		                	}
		                    // Hitting a wall sends it toward the other bound.
		                    this.flipTarget();
		                    return;
		                }
		                k += 2;
		            }
		        }
		    }
		}
	}
	
	public void draw(final Graphics graphics) {
		if (this.isDone) {
		    return;
		}
		if (this.isDigger) {
		    this.renderDigger(graphics);
		    return;
		}
		GadgetManager.instance.drawImageAt(graphics, Digger.ratFrames[this.frameIndex], this.posX, this.posY, this.velocity);
	}
	
	public void renderDigger(final Graphics graphics) {
		// The digger always draws its single frame, mirrored by velocity.
		GadgetManager.instance.drawImageAt(graphics, Digger.diggerFrames[0], this.posX, this.posY, this.velocity);
	}

	/**
	 * Clears all three shared arrays, affecting every instance.
	 */
	public void release() {
		for (int i = 0; i < Digger.ratFrames.length; ++i) {
			Digger.ratFrames[i] = null;
		}
		for (int i = 0; i < Digger.extraFrames.length; ++i) {
		    Digger.extraFrames[i] = null;
		}
		for (int i = 0; i < Digger.diggerFrames.length; ++i) {
		    Digger.diggerFrames[i] = null;
		}
	}
	
	public boolean canAttack(final int n) {
		return false;
	}
	
	public void resetState() {
		this.frameIndex = 0;
		this.frameTimer = 1;
	}
}
