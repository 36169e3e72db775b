import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The objects of the level, made from its spawn rows (x, y, type).
 */
public class GameWorld {

	public static GameWorld instance;

	/**
	 * Image of each world type, indexed by type; null where the type draws images of its own.
	 */
	public static final String[] imageNames = {
			null,
			null,
			null,
			null,
			null,
			"obj_plate",
			"obj_lever",
			"obj_switch",
			"icon_toast",
			"icon_teabag",
			"obj_muffler",
			"obj_gate",
			null,
			"obj_punchbag",
			null,
			null,
			null,
			null,
			"obj_target",
			null,
			null,
			null,
			"obj_part",
			"obj_runner",
			null,
			null,
			null,
			null,
			null,
			null,
			"obj_machine",
			null,
			"obj_cracker",
			null,
			"obj_conveyor",
			"obj_conveyor",
			null,
			null,
			"icon_porridge",
			null,
			"obj_pie0",
			null,
	};

	/**
	 * Parallel to imageNames and filled by reset. Entries stay null where the name is null, so
	 * types that read images[type] (23, 30, 34, 35) need a name in the table.
	 */
	public static Image[] images = new Image[imageNames.length];

	public Entity[] entities = new Entity[0];

	public GameWorld() {
		instance = this;
	}

	/** Loads the images of the world types, once. */
	public static void reset() {
		// Only images not yet loaded are fetched, so calling this for every level loads each image
		// once.
		for (int i = 0; i < imageNames.length; i++) {
			if (imageNames[i] != null && images[i] == null) {
				images[i] = GameUtil.loadImage("/" + imageNames[i] + ".png");
			}
		}
	}

	/**
	 * Makes an entity for every spawn row, then resets them all, since some look at the others
	 * when they reset.
	 */
	public void loadSpawns(short[][] rows) {
		entities = new Entity[rows.length];
		// Same length as entities: draw reads spriteHidden[i] for entities[i].
		Camera.instance.spriteHidden = new boolean[rows.length];
		for (int i = 0; i < rows.length; i++) {
			// Each row needs at least x, y and type. Type 1 records the spawn point and still
			// yields a plain Entity, so every row gives one entity and the indices line up.
			entities[i] = createEntity(rows[i][0], rows[i][1], rows[i][2]);
		}
		for (int i = 0; i < entities.length; i++) {
			// Resets run only after every entity exists, so a reset can look up the others.
			entities[i].reset();
		}
	}

	public Entity createEntity(short x, short y, int type) {
		switch (type) {
			case 0:
				return new Spot(x, y, type);
			case 1: // player start
				Camera.instance.spawnX = x;
				Camera.instance.spawnY = y;
				break;
			case 2:
				return new CameraMarker(x, y, type);
			case 3:
				return new Bat(x, y, type);
			case 4:
				return new Spider(x, y, type);
			case 5:
				return new ImageGadget(x, y, type);
			case 6:
				return new Lever(x, y, type);
			case 7:
				return new Lever2(x, y, type);
			case 8:
			case 9:
			case 22:
			case 32:
			case 38:
			case 40:
				return new Pickup(x, y, type);
			case 10:
				return new Muffler(x, y, type);
			case 11:
				return new TickGadget(x, y, type);
			case 12:
				return new MovingPlatform(x, y, type);
			case 13:
				return new Trigger(x, y, type);
			case 14:
				return new Preston(x, y, type);
			case 15:
				return new Trapdoor(x, y, type);
			case 16:
				return new Effects2(x, y, type);
			case 17: // rat
				return new Digger(x, y, type, false);
			case 18:
				return new Target(x, y, type);
			case 19: // sheep, and the last one is the paddock
				return new Counters(x, y, type);
			case 23:
				return new Enemy(x, y, type);
			case 30:
				return new PoweredMachine(x, y, type);
			case 31:
				return new Penguin(x, y, type);
			case 34:
			case 35:
				return new Block(x, y, type);
			case 41:
				return new Digger(x, y, type, true);
		}
		// Type 1 and types without a case (20, 21, 24 and more) become plain Entity objects that
		// do nothing.
		return new Entity(x, y, type);
	}

	/** Draws the entities within the given area, but for the hidden ones. */
	public void draw(Graphics g, int left, int right, int top, int bottom) {
		for (int i = 0; i < entities.length; i++) {
			Entity e = entities[i];
			if (Camera.instance.spriteHidden[i]) continue;
			// posX is the centre, so the horizontal test uses half the width on each side. posY is
			// the bottom, so the object spans posY - height to posY.
			if (e.posX + e.width / 2 < left || e.posX - e.width / 2 > right) continue;
			if (e.posY < top || e.posY - e.height > bottom) continue;
			e.draw(g);
		}
	}

	/**
	 * Updates every entity; objects off the view keep going, since a runner or a returning
	 * digger works off screen.
	 */
	public void update(int left, int right, int top, int bottom) {
		for (int i = 0; i < entities.length; i++) {
			entities[i].update();
		}
	}

	/**
	 * Returns the entity of the type nearest to x, y within radius, or at any distance when
	 * radius is -1; null when there is none.
	 */
	public Entity findEntity(int x, int y, int type, int radius) {
		// Any negative radius means no limit, since the range test runs only for radius 0 or more.
		return findNearest(x, y, new int[] {type}, radius);
	}

	public Entity findNearest(int x, int y, int[] types, int radius) {
		Entity nearest = null;
		int nearestDistance = 0;
		for (int i = 0; i < entities.length; i++) {
			Entity e = entities[i];
			for (int j = 0; j < types.length; j++) {
				if (e.type != types[j]) continue;
				int distance = GameUtil.instance.approxHypot(e.posX - x, e.posY - y);
				if (radius >= 0 && distance > radius) continue;
				// The comparison is strict, so on equal distances the entity that comes first in
				// spawn order wins.
				if (nearest == null || distance < nearestDistance) {
					nearest = e;
					nearestDistance = distance;
				}
			}
		}
		return nearest;
	}

	/** Returns the available Spot nearest to the player, or null. */
	public Spot nearestSpot() {
		Spot nearest = null;
		int nearestDistance = 0;
		PlayerCharacter player = PlayerCharacter.instance;
		for (int i = 0; i < entities.length; i++) {
			if (entities[i].type != 0) continue;
			// createEntity makes type 0 only as Spot, so the cast holds.
			Spot spot = (Spot) entities[i];
			if (!spot.available) continue;
			int distance = GameUtil.instance.approxHypot(spot.posX - player.posX, spot.posY - player.posY);
			if (nearest == null || distance < nearestDistance) {
				nearest = spot;
				nearestDistance = distance;
			}
		}
		return nearest;
	}

	/**
	 * Acts on the first entity touching the player, when click is set; true when there is one.
	 */
	public boolean activateNearby(boolean click) {
		// Only the first touching entity in spawn order counts. With click false this only tests
		// for one without using it.
		for (int i = 0; i < entities.length; i++) {
			if (entities[i].isTouchingPlayer()) {
				if (click) {
					entities[i].trigger();
				}
				return true;
			}
		}
		return false;
	}

	/** Runs one update of every entity, so a change made to one reaches the others at once. */
	public void refresh() {
		update(0, 0, 0, 0);
	}
}
