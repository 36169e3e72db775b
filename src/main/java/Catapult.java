/*
 * A seat gadget that flings the player. trigger seats and attaches the player, and handleKey turns
 * the catapult or starts the animation. update advances one frame per tick from 0, calling launch
 * when the frame reaches 2 and going idle (-1) after frame 4. launch gives the player a push
 * velocity and friction and detaches them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Catapult extends Entity
{
	public static Image[] frames = new Image[5];
	
	public int dir;
	public int frame;
	public boolean riding;
	
	public static int frictionX = 94;
	public static int frictionY = 95;
	
	/**
	 * Launch speeds come from walkSpeed: 4x horizontally and 6x vertically, the vertical one
	 * applied negated.
	 */
	public static int kickX = PlayerCharacter.walkSpeed * 4;
	public static int kickY = PlayerCharacter.walkSpeed * 6;
	
	
	public Catapult(int x, int y, int type)
	{
		super(x, y, type);
		
		// Every new Catapult overwrites the shared static frictions set above, so launch always uses
		// 92 for both axes once any catapult exists.
		frictionX = 92;
		frictionY = 92;
		
		if (GadgetShop.instance.originX >= 0)
		{
			this.dir = 1;
		}
		else
		{
			this.dir = -1;
		}
		
		// Frames are shared by all catapults and load only while null, so after release the
		// next catapult reloads them.
		for (int i = 0; i < Catapult.frames.length; i++)
		{
			if (Catapult.frames[i] == null)
			{
				Catapult.frames[i] = GameUtil.loadImage("/gadget_catapult_" + i + ".png");
			}
		}
		
		this.width = Catapult.frames[0].getWidth();
		this.height = Catapult.frames[0].getHeight();
	}


	public void release()
	{
		for (int i = 0; i < Catapult.frames.length; i++)
		{
			Catapult.frames[i] = null;
		}
	}
	
	
	public void draw(Graphics g)
	{
		// draw catapult
		Image frame = Catapult.frames[Math.max(this.frame, 0)];
		GadgetManager.instance.drawImageAt(g, frame, this.posX, this.posY, this.dir);
		if (!this.riding) { return; }
		
		// draw cursor
		GadgetShop.instance.drawCursor(g, this.posX, this.posY, this.width, this.height);
	}
	

	public void onSpawn()
	{
		this.frame = -1;
	}
	
	
	public void update()
	{
		if (this.frame < 0) { return; }
		
		this.frame++;
		// Starting from frame 0, the launch happens on the second tick; frames 3 and 4 then play
		// with the player already free.
		if (this.frame == 2)
		{
			this.launch();
		}
		// Frame 5 is reset within the same update, so it is never used as an index into the five
		// frames.
		if (this.frame >= 5)
		{
			this.frame = -1;
		}
	}
	

	public boolean isTouchingPlayer()
	{
		return GadgetManager.instance.isWithinReach(this.posX, this.posY, this.width);
	}
	

	public void trigger()
	{
		this.riding = true;
		PlayerCharacter.instance.attachedObject = this;
		if (this.dir >= 0)
		{
			PlayerCharacter.instance.facing = 1;
		}
		else
		{
			PlayerCharacter.instance.facing = -1;
		}
		PlayerCharacter.instance.setAnimation(PlayerCharacter.walkFrameMap, PlayerCharacter.instance.sitImages);
		this.updatePosition();
	}
	

	public void updatePosition()
	{
		// The player sits a third of their width toward the facing side and a seventh of their
		// height above posY; width 30 and dir -1 give posX - 10.
		PlayerCharacter.instance.posX = this.posX + this.dir * PlayerCharacter.instance.width / 3;
		PlayerCharacter.instance.posY = this.posY - PlayerCharacter.instance.height / 7;
	}
	

	public boolean handleKey(int event)
	{
		switch (event)
		{
			case 1:
				// change facing
				this.dir = -1;
				PlayerCharacter.instance.facing = this.dir;
				this.updatePosition();
				return true;
			
			case 2:
				// change facing
				this.dir = 1;
				PlayerCharacter.instance.facing = this.dir;
				this.updatePosition();
				return true;
			
			case 5:
				// start animation (launches player)
				this.frame = 0;
				return true;
		}
		
		return true;
	}
	
	
	public void launch()
	{
		// launch player
		PlayerCharacter.instance.onWall = true;
		PlayerCharacter.instance.moveDir = 0;
		PlayerCharacter.instance.fallSpeed = 0;
		PlayerCharacter.instance.pushVelX = this.dir * Catapult.kickX;
		PlayerCharacter.instance.pushVelY = -Catapult.kickY;
		PlayerCharacter.instance.pushFrictionX = Catapult.frictionX;
		PlayerCharacter.instance.pushFrictionY = Catapult.frictionY;
		
		// free player
		PlayerCharacter.instance.attachedObject = null;
		this.riding = false;
	}
}
