/*
 * A one-time switch: triggering it while cheese flag 0 is set marks it pulled and locks that
 * cheese, and draw then overlays the tick sprite. Every trigger shows one of two captions, chosen
 * by the pulled state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Lever extends Entity
{
	public static Image image;
	
	public boolean pulled;
	

	public Lever(int x, int y, int type)
	{
		super(x, y, type);
		
		// shared sprite
		if (Lever.image == null)
			Lever.image = GameWorld.images[6];
		
		this.width = Lever.image.getWidth();
		this.height = Lever.image.getHeight();
	}


	public void reset()
	{
		this.pulled = false;
	}
	

	public void release()
	{
		
	}

	
	public void draw(Graphics g)
	{
		g.drawImage(Lever.image, this.posX - Camera.instance.cameraX, this.posY - Camera.instance.cameraY, Graphics.BOTTOM | Graphics.HCENTER);
		if (!this.pulled) { return; }
		
		// draw tick mark
		g.drawImage(TickGadget.tickImage, this.posX - Camera.instance.cameraX, this.posY - Camera.instance.cameraY
				, Graphics.BOTTOM | Graphics.HCENTER);
	}
	

	public void update()
	{
		
	}
	

	public boolean isTouchingPlayer()
	{
		// Uses isWithinRange with both width and height rather than isWithinReach.
		return GadgetManager.instance.isWithinRange(this.posX, this.posY, this.width, this.height);
	}
	

	public void trigger()
	{
		// use tick gadget
		if (!this.pulled && Hud.instance.cheeseFlags[0])
		{
			this.pulled = true;
			Hud.instance.lockCheese(0);
		}
		
		// show appropriate caption(s)
		if (this.pulled)
		{
			Hints.instance.show(Config.strings[96]);
		}
		else
		{
			Hints.instance.show(Config.strings[97]);
		}
	}
	

	public boolean handleKey(int event)
	{
		return false;
	}
}
