/*
 * Draws a vertically centred menu of rows. start builds uppercase labels through
 * Config.menuItemIds, sets the default selection and caption, and computes the row layout that
 * paint uses. handleKey moves the selection with wraparound and refreshes the caption; activation
 * requests screen 71 plus the selected index through Config.nextScreen. start must run before
 * paint or handleKey, since they read what it fills.
 */
import javax.microedition.lcdui.Graphics;

public class MenuScreen implements Screen
{

	public int timeout = 1000;

	private int selected;
	private int count;

	private String[] labels;

	private Font2 font;
	private int textWidth;
	private int rowHeight;
	private int startX;
	private int rowSpacing;
	private int startY;
	private String rightText = "";

	private int[][] rowBounds;
	private int savedIndex;

	public MenuScreen(GameScreen parent)
	{
	}

	public void start()
	{
		// count items
		this.count = Config.menuItemIds.length;

		// copy labels
		this.labels = new String[this.count];
		int unused = 0;
		for (int i = 0; i < this.count; ++i)
		{
			int id = Config.menuItemIds[i];
			// menuItemIds maps each row to an entry in menuNames and menuDescriptions.
			this.labels[i] = Config.menuNames[id].toUpperCase();
		}

		// set starting state
		this.selected = Config.defaultMenuItem;

		// set caption
		Renderer.setEnabled(true);

		int itemId = Config.menuItemIds[this.selected];
		Renderer.setText(Config.menuDescriptions[itemId],
				(byte) 6, this.rightText, (byte) 0);

		this.savedIndex = Config.menuStartIndex;

		// adjust UI if needed
		this.font = Config.font;
		int pad = Config.screenHeight / 50;
		// Row width is the width of nine W characters in the configured font.
		this.textWidth = this.font.stringWidth("WWWWWWWWW");
		this.rowHeight = Config.screenHeight / 11;
		this.startX = (Config.screenWidth - this.textWidth) / 2;
		this.rowSpacing = (this.rowHeight + pad);
		// The block of rows is centred: with screenHeight 220 and 4 rows, pad is 4, rowHeight 20,
		// rowSpacing 24 and startY (220 - 96) / 2 = 62.
		this.startY = (Config.screenHeight - (this.rowSpacing * this.count)) / 2;

		// apply UI parameters
		this.layoutRows();
	}

	public void update()
	{
	}

	public void paint(Graphics g)
	{
		// paint background
		g.setColor(0x888888);
		g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
		int centerX = Config.screenWidth / 2;

		// Row i is centred at startY + rowHeight / 2 + i * rowSpacing, which is 72, 96 and 120 in
		// that example; the selection box spans rowHeight around that centre.
		int y = this.startY + this.rowHeight / 2;
		int textHeight = this.rowHeight / 2;

		// go through menu items
		int len = this.labels.length;
		for (int i = 0; i < len; i++)
		{
			// choose color
			g.setColor(0xffffff);

			// paint menu box
			if (this.selected == i)
			{
				g.drawRect(
						centerX - this.textWidth / 2,
						y + i * this.rowSpacing - this.rowHeight / 2,
						this.textWidth,
						this.rowHeight);
			}

			// paint menu label
			this.font
					.drawString(
							g,
							this.labels[i],
							centerX,
							y + i * this.rowSpacing,
							Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	public void handleKey(int key)
	{
		// previous item
		if (key == 3)
		{
			this.selected--;
			// Wraps from the first row to the last; key 4 wraps the other way.
			if (this.selected < 0) { this.selected = this.count - 1; }
			this.refreshText();
		}

		// next item
		else if (key == 4)
		{
			this.selected++;
			if (this.selected >= this.count) { this.selected = 0; }
			this.refreshText();
		}

		// activate item
		else if (key == 6 || key == 5)
		{
			Config.nextScreen = 71 + this.selected;
		}
	}

	private void refreshText()
	{
		int itemId = Config.menuItemIds[this.selected];
		Renderer.setText(Config.menuDescriptions[itemId],
				(byte) 6, this.rightText, (byte) 0);
	}

	private void layoutRows()
	{
		// prepare rows
		int len = this.labels.length;
		int y = this.startY;
		// Stores x, y, width and height for each row, stepping y by rowSpacing.
		this.rowBounds = new int[len][4];
		for (int i = 0; i < len; i++)
		{
			this.rowBounds[i][0] = this.startX;
			this.rowBounds[i][1] = y;
			this.rowBounds[i][2] = this.textWidth;
			this.rowBounds[i][3] = this.rowHeight;
			y += this.rowSpacing;
		}
	}
	
	public void onKeyReleased(int keyCode)
	{

	}
}
