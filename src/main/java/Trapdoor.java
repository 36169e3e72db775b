import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Trapdoor extends Entity
{
	public static Image[] images = new Image[4];
	
	/*** trapdoors driven per level ***/
	public static final int[][] doorTable = new int[][]
	{
		// level, ID, target index
		{ 7,  0, 74 },
		{ 7,  1, 73 },
		{ 7,  2, 72 },
		{ 7,  3, 71 },
		
		{ 13, 0, 29 },
		{ 13, 1, 28 },
		{ 13, 2, 27 },
		{ 13, 3, 26 },
		
		{ 13, 5, 35 },
		{ 13, 6, 36 },
		{ 13, 7, 37 },
		{ 13, 8, 38 },
	};
	
	public static int count;
	public int id;
	public boolean linked;
	public int targetIndex;
	
	public int frame;
	public boolean open;
	public boolean dirty;
	
	
	public Trapdoor(int x, int y, int type)
	{
		super(x, y, type);
		
		// Every construction resets the shared counter, so all trapdoors must be built before any
		// init hands out ids in order.
		Trapdoor.count = 0;
		
		if (Trapdoor.images[0] == null)
		{
			Trapdoor.images[0] = GameUtil.loadImage("/obj_trapdoor_0.png");
		}
		// Slots 1 and 2 reuse the two loaded images, so the frames 0 to 3 animation has only two
		// distinct looks.
		Trapdoor.images[1] = Trapdoor.images[0];
		if (Trapdoor.images[3] == null)
		{
			Trapdoor.images[3] = GameUtil.loadImage("/obj_trapdoor_3.png");
		}
		Trapdoor.images[2] = Trapdoor.images[3];
		
		this.width = Trapdoor.images[0].getWidth();
		this.height = Trapdoor.images[0].getHeight();
	}

	
	public void reset()
	{
		// get id
		this.id = Trapdoor.count++;
		
		// initial state
		this.setOpen(false, true);
		this.dirty = true;
		
		// link to level table
		this.linkToTable();
	}
	

	public void linkToTable()
	{
		// look for matching entry
		for (int i = 0; i < Trapdoor.doorTable.length; i++)
		{
			// look for current level
			if (Trapdoor.doorTable[i][0] != LevelLoader.levelNumber) { continue; }
			
			// look for our id
			if (Trapdoor.doorTable[i][1] != this.id) { continue; }
			
			// got a match
			this.linked = true;
			this.targetIndex = Trapdoor.doorTable[i][2];
			break;
		}
	}
	
	
	public void release()
	{
	}
	

	public void updateFrame()
	{
		if (!this.dirty) { return; }
		
		// update image
		if (this.open) { this.frame = 0; }
		else           { this.frame = 3; }
		
		this.dirty = false;
	}
	
	
	public void draw(Graphics g)
	{
		updateFrame();
		g.drawImage(Trapdoor.images[this.frame], this.posX - Camera.instance.cameraX, this.posY - Camera.instance.cameraY, Graphics.BOTTOM | Graphics.HCENTER);
		
		if (Camera.instance.showDebugLines)
		{
			g.setColor(0xffffff);
			g.drawString("" + (0 + this.id), this.posX - Camera.instance.cameraX, this.posY - Camera.instance.cameraY, Graphics.TOP | Graphics.LEFT);
		}
	}

	
	public void update()
	{
		// get open state
		if (this.linked)
		{
			// check pattern
			int group = (Clock.instance.ticks / Config.unit) + this.id;
			int pattern = group % 4;
			if (pattern <= 1)
			{
				this.open = false;
			}
			else
			{
				this.open = true;
			}
			
			// save state
			Camera.instance.lineActive[this.targetIndex] = this.open;
		}
		
		// Moves one frame per tick toward 0 when open and toward 3 when closed.
		if (this.open && this.frame > 0)
		{
			this.frame--;
		}
		else if (!this.open && this.frame < 3)
		{
			this.frame++;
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
	
	
	public void setOpen(boolean open, boolean instant)
	{
		// set open state
		this.open = open;
		
		// update state
		if (instant)
		{
			if (this.open) { this.frame = 0; }
			else           { this.frame = 3; }
		}
		
		// propagate to near trapdoors on floor
		for (int i = 0; i < GameWorld.instance.entities.length; i++)
		{
			// get entity
			Entity e = GameWorld.instance.entities[i];
			// Entities are not null-checked here, so every slot must be filled when setOpen runs.
			if (e.type != 15) { continue; }	// trapdoor
			
			// test vertical offset
			if (e.posY != this.posY) { continue; }
			
			// test horizontal offset
			int dist = e.posX - this.posX;
			// A zero distance is this door itself and is skipped.
			if (dist == 0) { continue; }
			if (Math.abs(dist) > this.width * 3) { continue; }
			// if dist is huge, then it is two separate sections of
			// floor
			
			// got a match
			((Trapdoor)e).open = this.open;
		}
	}
}
