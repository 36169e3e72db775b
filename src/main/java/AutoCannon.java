/*
 * Finds the nearest type-23 runner when placed and becomes that runner's attacker, which sets it
 * moving right; from then on it fires a kind-0 puff at the runner every fireDelay + 1 updates.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A gadget that fires at the level's runner (Enemy) for as long as it stands.
 */
public class AutoCannon extends Entity {

	public static final int fireDelay = Config.unit;

	public Image image;
	public Enemy target;
	public int fireTimer;

	public AutoCannon(int x, int y, int type) {
		super(x, y, type);
		image = GameUtil.loadImage("/" + GadgetShop.gadgetImageNames[type] + ".png");
		width = image.getWidth();
		height = image.getHeight();
	}

	public void onSpawn() {
		fireTimer = 0;
		// Radius -1 searches the whole level; with no runner the cannon stays idle.
		target = (Enemy) GameWorld.instance.findEntity(posX, posY, 23, -1);
		if (target != null) {
			target.attacker = this;
		}
	}

	public void update() {
		if (target == null) return;
		// The timer starts at 0, so the first shot comes on the first update; with unit 15, shots
		// follow every 16 updates.
		if (fireTimer > 0) {
			fireTimer--;
			return;
		}
		// a shot lands at the runner's heels
		fireTimer = fireDelay;
		Effects.instance.spawn(target.posX - target.width / 2, target.posY, 0);
		Config.sound = 9;
	}

	public void draw(Graphics g) {
		int facing = 1;
		if (target != null && target.posX < posX) facing = -1;
		GadgetManager.instance.drawImageAt(g, image, posX, posY, facing);
	}

	public boolean isTouchingPlayer() {
		return GadgetManager.instance.isWithinReach(posX, posY, width);
	}
}
