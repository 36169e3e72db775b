import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A gadget that draws the penguin's fire. The player can pick it up (attached) and set it down
 * again with the action key.
 */
public class Decoy extends Entity {

	public static Decoy instance;

	public Image image;
	public boolean attached;

	public Decoy(int x, int y, int type) {
		super(x, y, type);
		image = GameUtil.loadImage("/" + GadgetShop.gadgetImageNames[type] + ".png");
		width = image.getWidth();
		height = image.getHeight();
	}

	public void onSpawn() {
		attached = false;
		// The most recently spawned Decoy becomes instance.
		instance = this;
	}

	public void update() {
		if (!attached) return;
		// carried in front of the player
		PlayerCharacter player = PlayerCharacter.instance;
		// facing times width is computed before the halving; Java division truncates toward zero.
		// With facing -1 and width 21 the decoy sits 10 pixels behind the centre.
		posX = player.posX + player.facing * player.width / 2;
		posY = player.posY;
	}

	public void draw(Graphics g) {
		GadgetManager.instance.drawImageAt(g, image, posX, posY, 1);
	}

	public boolean isTouchingPlayer() {
		// A carried decoy never counts as touching. The action key then reaches handleKey, which
		// sets it down, instead of trigger.
		if (attached) return false;
		return GadgetManager.instance.isWithinReach(posX, posY, width);
	}

	public void trigger() {
		attached = true;
		PlayerCharacter.instance.attachedObject = this;
	}

	public boolean handleKey(int key) {
		// Any key other than 5 returns false and passes through to other handlers.
		if (key != 5) return false;
		// set it down
		attached = false;
		PlayerCharacter.instance.attachedObject = null;
		return true;
	}
}
