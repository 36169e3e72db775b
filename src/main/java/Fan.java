/*
 * A placeable fan that blows a hovering player away from it. trigger attaches it so that handleKey
 * can turn it or, on event 5, set it down. update runs every tick whether or not the fan is held,
 * and draw alternates two frames by tick parity.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Fan extends Entity
{
	public static Image frame0;
	public static Image frame1;
	
	public int dir;
	public boolean active;

	
	public Fan(int x, int y, int type)
	{
		super(x, y, type);
		
		if (GadgetShop.instance.originX >= 0)
		{
			this.dir = 1;
		}
		else
		{
			this.dir = -1;
		}
		
		if (Fan.frame0 == null)
		{
			Fan.frame0 = GameUtil.loadImage("/gadget_fan_0.png");
		}
		if (Fan.frame1 == null)
		{
			Fan.frame1 = GameUtil.loadImage("/gadget_fan_1.png");
		}
		
		this.width = Fan.frame1.getWidth();
		this.height = Fan.frame1.getHeight();
	}

	
	public void release()
	{
		Fan.frame0 = null;
		Fan.frame1 = null;
	}
	

	public void draw(Graphics g)
	{
		// choose animation frame
		Image frame;
		if (Clock.instance.ticks % 2 == 0)
		{
			frame = Fan.frame0;
		}
		else
		{
			frame = Fan.frame1;
		}
		
		// draw gadget
		GadgetManager.instance.drawImageAt(g, frame, this.posX, this.posY, this.dir);
		if (!this.active) { return; }
		
		// draw cursor
		GadgetShop.instance.drawCursor(g, this.posX, this.posY, this.width * 3 / 2, this.height);
	}

	
	public void onSpawn()
	{
	}
	

	public void update()
	{
		// push range
		int range = Camera.tileSize * 12;

		// get player
		PlayerCharacter player = PlayerCharacter.instance;
		// Only a hovering player whose vertical span overlaps the fan's is pushed.
		if (!PlayerCharacter.instance.hovering) { return; }	// only push hovering player
		
		// check altitude
		if (player.posY < this.posY - this.height) { return; }	// above
		if (player.posY - player.height > this.posY) { return; }	// below
			
		// push player
		player.pushFrictionX = 0;
		player.pushFrictionY = 0;
		
		// pushing left
		if (!(this.dir > 0))
		{
			// check relative side
			if (player.posX >= this.posX - this.width / 2) { return; }
			
			// check range
			int dist = Math.abs(this.posX - player.posX);
			if (dist > range) { return; }
			
			// push left
			player.pushVelX -= PlayerCharacter.walkSpeed / 2;
		}
		
		// pushing right
		if (this.dir > 0)
		{
			// check relative side
			if (player.posX <= this.posX + this.width / 2) { return; }
			
			// check range
			int dist = Math.abs(this.posX - player.posX);
			if (dist > range) { return; }
			
			// push right
			player.pushVelX += PlayerCharacter.walkSpeed / 2;
		}
	}
	

	public boolean isTouchingPlayer()
	{
		return GadgetManager.instance.isWithinReach(this.posX, this.posY, this.width);
	}
	

	public void trigger()
	{
		this.active = true;
		PlayerCharacter.instance.attachedObject = this;
	}
	

	public boolean handleKey(int event)
	{
		switch (event)
		{
		case 1:
			this.dir = -1;
			// Unlike the boxing glove, turning does not move the player.
			PlayerCharacter.instance.facing = this.dir;
			return true;
		
		case 2:
			this.dir = 1;
			PlayerCharacter.instance.facing = this.dir;
			return true;
		
		case 5:
			this.active = false;
			PlayerCharacter.instance.attachedObject = null;
			return true;
		}
		
		return true;
	}
}
