/*
 * A placeable punching gadget that the player grabs, aims left or right and fires. trigger
 * attaches it to the player, and handleKey turns it or starts the punch. update then steps a state
 * machine once per tick: state 1 waits out a cooldown, state 2 raises the arm one frame per tick
 * until frame 3 calls punch, state 3 extends the hand, and state 4 winds the frames back to 0 and
 * idle. punch pushes the player and triggers bags, targets and penguins that the extended hand
 * reaches.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BoxingGlove extends Entity
{
	/**
	 * Frames are static and shared by every glove; release clears them for all instances, and the
	 * next constructor reloads any slot still null.
	 */
	public static Image[] frames = new Image[4];
	
	public static final int maxCooldown = Config.unit / 2;
	public int cooldown;
	
	public int state;
	public int frameIndex;
	public int stateTimer;
	
	public int dir;
	public boolean active;

	
	public BoxingGlove(int x, int y, int type)
	{
		super(x, y, type);
		
		// The starting facing follows the sign of the shop's originX: zero or more faces right.
		if (GadgetShop.instance.originX >= 0)
		{
			this.dir = 1;
		}
		else
		{
			this.dir = -1;
		}
		
		for (int i = 0; i < 4; i++)
		{
			if (BoxingGlove.frames[i] == null)
			{
				BoxingGlove.frames[i] = GameUtil.loadImage("/gadget_boxing_glove_" + i + ".png");
			}
		}
		
		this.width = BoxingGlove.frames[0].getWidth();
		this.height = BoxingGlove.frames[0].getHeight();
	}

	
	public void release()
	{
		for (int i = 0; i < BoxingGlove.frames.length; i++)
		{
			BoxingGlove.frames[i] = null;
		}
	}
	

	public void draw(Graphics g)
	{
		// get animation frame
		if (this.frameIndex >= BoxingGlove.frames.length)
		{
			// Clamps frameIndex in place, which matters because state 3 advances it to 4, past the
			// last frame; a draw between states 3 and 4 makes state 4 count down from 3.
			this.frameIndex = BoxingGlove.frames.length - 1;
		}
		Image image = BoxingGlove.frames[this.frameIndex];
		
		// draw gadget
		if (this.dir >= 0)
		{
			g.drawImage(image, this.posX - Camera.instance.cameraX, this.posY - Camera.instance.cameraY, Graphics.LEFT | Graphics.BOTTOM);
		}
		else
		{
			// Facing left, the anchor switches to RIGHT so the sprite sits on the other side of
			// posX.
			GameUtil.instance.drawImageRegion(g, image,
					this.posX - Camera.instance.cameraX,
					this.posY - Camera.instance.cameraY,
					Graphics.RIGHT | Graphics.BOTTOM);
		}
		if (!this.active) { return; }
		
		// draw cursor
		GadgetShop.instance.drawCursor(g, this.posX, this.posY, this.width * 2, this.height);
	}
	

	public void onSpawn()
	{
		this.state = 0;
		this.cooldown = 0;
		this.stateTimer = 0;
		this.frameIndex = 0;
	}
	

	public void update()
	{
		// punch animation
		switch (this.state)
		{
		case 0:
			return;
		case 1:
			// cooldown starts at maxCooldown (Config.unit / 2) from handleKey, so the delay lasts
			// that many ticks.
			this.cooldown--;
			if (this.cooldown <= 0)
			{
				this.cooldown = 0;
				this.state = 2;
			}
			return;
			
		case 2:
			// stateTimer is reset to 0 after every step, so the decrement takes it to -1 and the
			// frame advances each tick; a positive stateTimer would hold a frame that many extra
			// ticks.
			this.stateTimer--;
			if (this.stateTimer >= 0) { return; }
			
			// raise arm
			this.frameIndex++;
			this.stateTimer = 0;
			// Frames go 0, 1, 2, 3 over three ticks; reaching 3 fires the punch and moves to state
			// 3.
			if (this.frameIndex == 3)
			{
				this.punch();
			}
			return;
			
		case 3:
			// move hand
			this.stateTimer--;
			if (this.stateTimer >= 0) { return; }
			
			this.frameIndex++;
			this.stateTimer = 0;
			this.state = 4;
			return;

		case 4:
			this.stateTimer--;
			if (this.stateTimer >= 0) { return; }
			
			this.frameIndex--;
			this.stateTimer = 0;
			// From 4 the hand returns through 3, 2 and 1 to 0 over four ticks, and only then can
			// the glove be picked up again.
			if (this.frameIndex == 0)
			{
				this.state = 0;
			}
			return;
		}
	}
	

	public void punch()
	{
		// punch out
		this.state = 3;
		
		// hit targets and entities
		this.hitPlayer();
		this.hitTargets();
	}
	
	
	public void hitTargets()
	{
		// determine horizontal extent
		int left;
		int right;
		// The hit span starts at posX and extends one extended-hand frame width in the facing
		// direction; for posX 100, width 30 and dir -1 it covers 70 to 100.
		if (this.dir > 0)
		{
			left = this.posX;
			right = left + BoxingGlove.frames[3].getWidth();
		}
		else
		{
			right = this.posX;
			left = right - BoxingGlove.frames[3].getWidth();
		}
		
		// find collisions
		for (int i = 0; i < GameWorld.instance.entities.length; i++)
		{
			// check entity
			Entity e = GameWorld.instance.entities[i];
			if (e == null) { continue; }
			
			// check type
			switch (e.type)
			{
			case 0x0d:	// bag
				if (!this.overlaps(left, right, e)) { continue; }
				
				// hit bag
				e.trigger();
				break;

			case 0x12:
				if (!this.overlaps(left, right, e)) { continue; }
				
				// hit target
				((Target)e).trigger();
				break;

			case 0x1f:	// Penguin
				if (!this.overlaps(left, right, e)) { continue; }
				
				// get hit
				((Penguin)e).takeHit(this.dir);
				break;
			}
		}
	}
	
	
	/**
	 * The entity is centred on its posX, and both sprites reach up from their posY, which is their
	 * bottom; touching edges count as overlap because only strict comparisons reject.
	 */
	public boolean overlaps(int left, int right, Entity e)
	{
		if (e.posX - e.width / 2 > right) { return false; }
		if (e.posX + e.width / 2 < left)  { return false; }
		if (this.posY < e.posY - e.height)       { return false; }
		if (this.posY - this.height > e.posY)     { return false; }
		return true;
	}
	
	
	public void hitPlayer()
	{
		// check altitude
		PlayerCharacter player = PlayerCharacter.instance;
		if (player.posY < this.posY - this.height) { return; }	// above
		if (player.posY - player.height > this.posY) { return; }	// below
			
		// check horizontal range
		int playerLeft = PlayerCharacter.instance.posX - PlayerCharacter.instance.width / 2;
		int playerRight = PlayerCharacter.instance.posX + PlayerCharacter.instance.width / 2;
		
		// Unlike hitTargets, only the single point at the hand's tip is tested against the
		// player's horizontal span.
		int hand;
		if (!(this.dir > 0))
		{
			hand = this.posX - BoxingGlove.frames[3].getWidth();
		}
		else
		{
			hand = this.posX + BoxingGlove.frames[3].getWidth();
		}
		if (hand < playerLeft) { return; }
		if (hand > playerRight) { return; }
		
		// push player
		PlayerCharacter.instance.pushVelX = this.dir * PlayerCharacter.walkSpeed * 3;
		PlayerCharacter.instance.pushFrictionX = 90;
	}
	

	public boolean isTouchingPlayer()
	{
		// The reach centre sits half a frame width ahead of posX in the facing direction, and the
		// reach width is twice the frame width.
		return GadgetManager.instance.isWithinReach(
				this.posX + this.dir * BoxingGlove.frames[0].getWidth() / 2,
				this.posY, BoxingGlove.frames[0].getWidth() * 2);
	}
	

	public void trigger()
	{
		// start animation
		if (this.state != 0) { return; }	// must be reloaded
		
		// pick up
		this.active = true;
		PlayerCharacter.instance.attachedObject = this;
		this.placePlayer();
	}
	

	public boolean handleKey(int event)
	{
		switch (event)
		{
		case 1:
			this.dir = -1;
			this.placePlayer();
			return true;
		
		case 2:
			this.dir = 1;
			this.placePlayer();
			return true;
		
		case 5:
			// punch out
			this.state = 1;
			this.cooldown = BoxingGlove.maxCooldown;
			this.active = false;
			PlayerCharacter.instance.attachedObject = null;
			return true;
		}
		
		// Every event, handled or not, reports true.
		return true;
	}
	
	
	public void placePlayer()
	{
		PlayerCharacter.instance.facing = this.dir;
		// Puts the player half the glove width behind posX: width 20 and dir 1 give posX - 10.
		PlayerCharacter.instance.posX = this.posX - this.width / 2 * this.dir;
	}
}
