/*
 * A static prop that shows a hint when triggered: caption 84 once detached and 85 while attached,
 * with reset making it attached. draw picks between two shared sprites on a tick cycle and, when
 * detached, draws the muffler sprite above it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Muffler extends Entity
{

	public static Image image;
	public static Image altImage;
	public static Image attachedImage;

	public boolean attached;

	public Muffler(int x, int y, int type)
	{
		super(x, y, type);

		// load images
		if (Muffler.image == null)
		{
			Muffler.image = GameWorld.images[10];
		}
		// altImage is set to image again on every construction.
		Muffler.altImage = Muffler.image;

		if (Muffler.attachedImage == null)
		{
			Muffler.attachedImage = GameUtil.loadImage("/gadget_muffler.png");
		}

		// Size is taken after loading so both images exist. A null images[10] would fail here.
		this.width = Muffler.altImage.getWidth();
		this.height = Muffler.altImage.getHeight();
	}

	public void reset()
	{
		this.attached = true;
	}

	public void release()
	{
		Muffler.image = null;
		Muffler.altImage = null;
		Muffler.attachedImage = null;
	}

	public void draw(Graphics g)
	{
		Image img;
		// Uses image for the first quarter-unit of each half-unit cycle, and always once detached;
		// otherwise altImage.
		if (Clock.instance.ticks % (Config.unit / 2) < Config.unit / 4 || !this.attached)
		{
			img = Muffler.image;
		}
		else
		{
			img = Muffler.altImage;
		}
		g.drawImage(img, this.posX - Camera.instance.cameraX, this.posY - Camera.instance.cameraY, Graphics.BOTTOM | Graphics.HCENTER);

		if (!this.attached)
		{
			// The overlay's top sits one sprite height above posY, directly on top of the base
			// sprite.
			g.drawImage(Muffler.attachedImage, this.posX - Camera.instance.cameraX, this.posY - Camera.instance.cameraY - this.height,
					Graphics.HCENTER | Graphics.TOP);
		}
	}

	public void update()
	{

	}

	public boolean isTouchingPlayer()
	{
		return GadgetManager.instance.isWithinReach(this.posX, this.posY, this.width);
	}

	public void trigger()
	{
		if (!this.attached)
		{
			Hints.instance.show(Config.strings[84]);
		}
		else
		{
			Hints.instance.show(Config.strings[85]);
		}
	}

	public boolean handleKey(int event)
	{
		return false;
	}
}
