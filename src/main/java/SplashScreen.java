/*
 * Shows a sequence of logos, one per index, then hands over to screen 1. start picks the first
 * index and loads its image. update counts ticks and, once the timer passes that index's duration,
 * loads the next image or, after the last one, sets Config.nextScreen and finished. Any key pushes
 * the timer past the current duration.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen implements Screen
{

	private final int centerY = Config.screenHeight / 2;
	private final int logoDuration = 3 * Config.unit / 2;

	private final int[] backgrounds =
	{ 0, 0, 0x10205A, 0x272669 };

	private final int[] yPositions =
	{ centerY, centerY, centerY, centerY };

	/**
	 * Durations are in ticks derived from Config.unit: with a unit of 10 they are 50, 15, 15 and
	 * 30.
	 */
	private final int[] durations =
	{ 5 * Config.unit, logoDuration, logoDuration, Config.unit * 3 };

	private final String[] logoPaths =
	{ "/gmg.png", "/logo-playerx.png", "/logo-shs.png",
			"/SplashScreen.png" };

	private boolean showLogo = false;
	private Image currentImage;
	private Image copyrightImage;
	private int timer;
	private int index;
	private boolean active;
	public boolean finished = false;

	public void start()
	{
		// Operator mode 3 shows the operator's logo at index 0; any other mode starts at index 1.
		if (Config.operatorMode == 3)
		{
			this.index = 0;
			this.logoPaths[this.index] = "/" + Config.operatorLogo;
		}
		else
		{
			this.index = 1;
		}
		this.currentImage = GameUtil.loadImage(this.logoPaths[this.index]);
		
		// check if it works
		if (Config.operatorMode == 3 &&
				this.currentImage.getHeight() == 1)
		{
			this.index = 1;
			this.currentImage = GameUtil.loadImage(this.logoPaths[this.index]);
		}
		
		this.active = true;
		Renderer.setText(Config.splashText, (byte) 0, Config.splashText, (byte) 0);
		// The last path is replaced before update loads it.
		this.logoPaths[this.logoPaths.length - 1] = "/SplashScreen-en.png";
	}

	public void handleKey(int key)
	{
		// skip current logo
		if (this.index < this.logoPaths.length)
		{
			// The next update sees the timer above the duration and advances at once.
			this.timer = this.durations[this.index] + 1;
		}
	}

	public void update()
	{
		if (this.timer > this.durations[this.index])
		{
			if (this.index == this.logoPaths.length - 1)
			{
				
				this.currentImage = null;

				Config.nextScreen = 1;
				this.active = false;

				// free copyright
				if (this.copyrightImage != null)
				{
					this.copyrightImage = null;
				}
				this.finished = true;
			}
			else
			{
				// next image
				this.currentImage = null;
				this.index++;
				
				this.currentImage = GameUtil.loadImage(this.logoPaths[this.index]);
				
				this.timer = 0;
				
				if (this.index == this.logoPaths.length - 1)
				{
					
					this.copyrightImage = GameUtil.loadImage("/logo-copyright.png");
				}
			}
		}
		else
		{
			this.timer++;
		}
	}

	public void paint(Graphics g)
	{
		if (!this.active) { return; }

		// draw background
		g.setColor(this.backgrounds[this.index]);
		g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);

		// draw logo
		if (this.currentImage != null)
		{
			// showLogo is never set true in this class, so index 3 is always top-aligned.
			if (this.index == 3 && !this.showLogo)
			{
				g.drawImage(this.currentImage, Config.screenWidth >> 1, 0,
						Graphics.HCENTER | Graphics.TOP);
			}
			else
			{
				g.drawImage(this.currentImage, Config.screenWidth >> 1, this.yPositions[this.index],
						Graphics.VCENTER | Graphics.HCENTER);
			}

		}

		// draw copyright
		if (this.copyrightImage != null)
		{
			
			// Screens 130 pixels tall or less get a 2-pixel bottom margin, others 4.
			if (Config.screenHeight <= 130)
			{
				g.drawImage(this.copyrightImage, Config.screenWidth >> 1,
						Config.screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
			}
			else
			{
				g.drawImage(this.copyrightImage, Config.screenWidth >> 1,
						Config.screenHeight - 4, Graphics.BOTTOM | Graphics.HCENTER);

			}
		}
	}

	public void onKeyReleased(int keyCode)
	{

	}
}
