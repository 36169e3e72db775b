import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A conveyor belt: whatever rests on its top, posY, is carried along by moveX each tick; type 34
 * runs left and type 35 right.
 */
public class Block extends Entity {

	public Image image;
	public int moveX;

	public Block(int x, int y, int type) {
		super(x, y, type);
		image = GameWorld.images[type];
		width = image.getWidth();
		height = image.getHeight();
		// Every type other than 34 runs right. The step uses integer division: a tileSize of 24
		// gives 4 pixels per tick.
		if (type == 34) {
			moveX = -Camera.tileSize / 6;
		} else {
			moveX = Camera.tileSize / 6;
		}
	}

	public void draw(Graphics g) {
		g.drawImage(image, posX - Camera.instance.cameraX, posY - Camera.instance.cameraY, Graphics.TOP | Graphics.HCENTER);
	}
}
