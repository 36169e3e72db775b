/*
 * Shuttles a platform back and forth along one wall segment. The constructor finds the collision
 * segment that starts or ends at its position and measures it. reset numbers the platform and sets
 * its starting progress, using a table to give some level 11 lifts a fractional head start. update
 * moves progress by speed each tick, rewrites that segment in Camera.wallLines to follow the
 * platform, and carries the player by the same step when they stand on it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MovingPlatform extends Entity
{
	public Image image;
	
	public int segment;
	public int segmentOffset;
	public int direction;
	public int[] xs = new int[2];
	public int[] ys = new int[2];
	
	public int progress;
	public int length;
	public int dx;
	public int dy;
	
	
	/*** level 11 lift tables ***/
	public static final int[][] pathTable = new int[][]
	{
		// level, ID, numerator, denominator
		{ 11, 0, 1, 6 },
		{ 11, 3, 0, 3 },
		{ 11, 4, 1, 3 },
		{ 11, 5, 2, 3 },
	};
	
	public static int count;
	public int id;
	
	public static int speed = Camera.tileSize / 6;
	
	
	public MovingPlatform(int x, int y, int type)
	{
		super(x, y, type);
		
		// image is an instance field, so every new platform loads the sprite.
		if (this.image == null)
		{
			this.image = GameUtil.loadImage("/obj_moving_platform.png");
		}
		
		this.width = this.image.getWidth();
		this.height = this.image.getHeight();
		
		// Each construction resets the counter, so ids are handed out from 0 in reset order after
		// the last platform is built.
		MovingPlatform.count = 0;
		
		this.findSegment();
		
		// If no segment matched, both endpoints equal the position and dx and dy are 0.
		this.dx = this.xs[1] - this.xs[0];
		this.dy = this.ys[1] - this.ys[0];
		this.length = GameUtil.instance.approxHypot(this.dx, this.dy);
	}


	public void reset()
	{
		MovingPlatform.speed = Camera.tileSize / 6;
		
		this.id = MovingPlatform.count++;
		this.direction = 1;
		this.progress = 0;
		
		// level 11 lifts
		for (int i = 0; i < MovingPlatform.pathTable.length; i++)
		{
			// look for current level
			if (MovingPlatform.pathTable[i][0] != LevelLoader.levelNumber) { continue; }
			
			// look for our id
			if (MovingPlatform.pathTable[i][1] != this.id) { continue; }
			
			// got a match
			int num = MovingPlatform.pathTable[i][2];
			int den = MovingPlatform.pathTable[i][3];
			// Progress starts at that fraction of the path: length 120 with entry {11, 4, 1, 3}
			// gives 40.
			this.progress = this.length * num / den;
		}
	}

	
	public void release()
	{
	}
	

	public void draw(Graphics g)
	{
		g.drawImage(this.image, this.posX - Camera.instance.cameraX, this.posY - Camera.instance.cameraY, Graphics.TOP | Graphics.HCENTER);
		
		if (Camera.instance.showDebugLines)
		{
			g.setColor(0xffffff);
			g.drawString("" + (0 + this.id), this.posX - Camera.instance.cameraX, this.posY - Camera.instance.cameraY, Graphics.TOP | Graphics.LEFT);
		}
	}

	
	public void update()
	{
		// A zero-length path never moves and never touches wallLines.
		if (this.length == 0) { return; }
		
		// move along line
		if (this.direction == 1)
		{
			this.progress += MovingPlatform.speed;
			// At either end progress is clamped and the direction flips, so the platform rests on
			// the endpoint for that tick.
			if (this.progress > this.length)
			{
				this.progress = this.length;
				this.direction = 0;
			}
		}
		else
		{
			this.progress -= MovingPlatform.speed;
			if (this.progress < 0)
			{
				this.progress = 0;
				this.direction = 1;
			}
		}
		int oldX = this.posX;
		int oldY = this.posY;
		// Linear interpolation: start 100, dx 60, progress 40 and length 120 put posX at 120.
		this.posX = this.xs[0] + this.dx * this.progress / this.length;
		this.posY = this.ys[0] + this.dy * this.progress / this.length;
		
		// update collision line
		Camera.instance.wallLines[this.segment][this.segmentOffset + 0] = (short)(this.posX - this.width / 2);
		Camera.instance.wallLines[this.segment][this.segmentOffset + 1] = (short)(this.posY);
		Camera.instance.wallLines[this.segment][this.segmentOffset + 2] = (short)(this.posX + this.width / 2);
		Camera.instance.wallLines[this.segment][this.segmentOffset + 3] = (short)(this.posY);
		
		// move player when standing on moving platform
		if (PlayerCharacter.instance.platformIndex == this.segment)
		{
			PlayerCharacter.instance.posX += this.posX - oldX;
			PlayerCharacter.instance.posY += this.posY - oldY;
		}
	}
	

	public boolean isTouchingPlayer()
	{
		return false;
	}
	

	public void trigger()
	{
	}
	

	public boolean handleKey(int event)
	{
		return false;
	}

	
	public void findSegment()
	{
		// look for line containing our start point
		short[][] segments = Camera.instance.wallLines;
		for (int i = 0; i < segments.length; i++)
		{
			// get line points
			short[] line = segments[i];
			// Each pair of shorts in a line is a point, and each two consecutive points form a
			// segment tested here.
			for (int j = 0; j < line.length - 2; j += 2)
			{
				// get start and end points
				short x0 = line[j + 0];
				short y0 = line[j + 1];
				short x1 = line[j + 2];
				short y1 = line[j + 3];
				
				// test if either end is at our position
				if (x0 == this.posX && y0 == this.posY)
				{
					// got a match
					this.xs[0] = x0;
					this.ys[0] = y0;
					this.xs[1] = x1;
					this.ys[1] = y1;
					
					// found it
					this.segment = i;
					this.segmentOffset = j;
					return;
				}
				// When the match is the far end, the points are swapped so that xs[0], ys[0] is
				// always the platform's own position.
				if (x1 == this.posX && y1 == this.posY)
				{
					// got a match
					this.xs[1] = x0;
					this.ys[1] = y0;
					this.xs[0] = x1;
					this.ys[0] = y1;
					
					// found it
					this.segment = i;
					this.segmentOffset = j;
					return;
				}
			}
		}
		
		this.xs[0] = this.posX;
		this.ys[0] = this.posY;
		this.xs[1] = this.posX;
		this.ys[1] = this.posY;
	}
}
