/*
 * Keeps every gadget the player has placed in a fixed pool of 32 slots, runs them each frame, and
 * handles placing, removing and player contact. spawnGadget finds the Spot near the shop, takes
 * the first free slot and builds the gadget for the requested type. It then records the owning
 * Spot and marks it unavailable. removeGadget reverses that: it refunds the type, runs
 * type-specific cleanup, empties the slot and frees the Spot. gadgets, gadgetOwners and
 * gadgetsByType are shared state that the spawn and removal paths must keep in step. Gadgets reach
 * this manager through the static instance for their touch checks.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// This class helps managing gadgets
public class GadgetManager {

	/**
	 * A null entry is a free slot. Several loops here use the literal 32 rather than the array
	 * length, so both must agree.
	 */
	public Entity[] gadgets;
	/**
	 * Parallel to gadgets: index i holds the Spot the gadget in slot i stands on, so removal can
	 * make that Spot available again.
	 */
	public Spot[] gadgetOwners;

	/**
	 * Indexed by gadget type. Each spawn overwrites its type's entry, so this holds only the most
	 * recent gadget of each type.
	 */
	public Entity[] gadgetsByType;
	public static GadgetManager instance;

	/**
	 * The constructor also publishes this object as the shared instance that gadgets call for
	 * reach checks.
	 */
	public GadgetManager() {
		gadgets = new Entity[32];
		gadgetOwners = new Spot[32];
		
		gadgetsByType = new Entity[12];
		
		instance = this;
	}
	
	public void init() {
		// nothing to do
	}
	
	/**
	 * Only the gadgets and the type index are emptied. gadgetOwners and their Spots' available
	 * flags are left as they are.
	 */
	public void clearAll() {
		for (int i = 0; i < 32; i++) { 
			gadgets[i] = null; 
		}
		
		for (int i = 0; i < gadgetsByType.length; i++) {
			gadgetsByType[i] = null;
		}
	}
	
	public void updateGadgets() {
		for (int i = 0; i < 32; i++) { 
			if (gadgets[i] != null) {
				gadgets[i].update();
			}
		}
	}
	
	public void drawGadgets(Graphics g) {
		for (int i = 0; i < 32; i++) {
			if (gadgets[i] != null) {
				gadgets[i].draw(g);
			}
		} 
	}	

	/**
	 * release runs only on the gadget each type entry points to, which is the latest one spawned
	 * of that type.
	 */
	public void clearTypedGadgets() {
		for (int i = 0; i < gadgetsByType.length; i++) {
			if (gadgetsByType[i] != null) {
				// Type specific cleanup:
				gadgetsByType[i].release();
				
				gadgetsByType[i] = null;
			}
		}
	}
	
	/**
	 * Without a Spot from GameWorld.findEntity around the shop position, nothing is built.
	 */
	public void spawnGadget(int type) {
		Spot spot = (Spot) GameWorld.instance.findEntity(GadgetShop.instance.posX, GadgetShop.instance.posY, 0, Camera.tileSize * 4);
		if (spot == null) {
			return;
		}

		int x = spot.posX;
		int y = spot.posY;
		
		// The free slot is checked before the type, so even type 1, which builds nothing, is
		// refused when all 32 slots are taken.
		int freeIndex = findFreeSlot();
		if (freeIndex < 0) {
			return;
		}
		
		switch (type) {
			case 1:
				// Type 1 acts on a Muffler at the spot and returns before the spawn effect and the
				// bookkeeping below.
				interactAt(x, y);
				return;
				
			case 2:
				gadgets[freeIndex] = new GeneratorGadget(x, y, type);
				break;
			case 3:
				gadgets[freeIndex] = new Catapult(x, y, type);
				break;
			case 5:
				gadgets[freeIndex] = new Trampoline(x, y, type);

				// The hint flag is set before the hint is shown, so the hint appears only for the
				// first trampoline ever placed.
				if (!Hints.shown[9]) {
					Hints.shown[9] = true;
					Hints.instance.show(Config.strings[70]);
				}
				break;				
			case 7:
				gadgets[freeIndex] = new Fan(x, y, type);
				break;	
			case 8:
				gadgets[freeIndex] = new SpringGadget(x, y, type);
				break;	
			case 9:
				gadgets[freeIndex] = new BoxingGlove(x, y, type);
				
				if (!Hints.shown[8]) {
					Hints.shown[8] = true;
					Hints.instance.show(Config.strings[144]);
				}
				break;
			case 10:
				gadgets[freeIndex] = new AutoCannon(x, y, type);
				break;	
			case 11:
				gadgets[freeIndex] = new Decoy(x, y, type);
				break;	
			// Unknown types return and leave the slot empty.
			default:
				return;
		}
		
		Effects.instance.addEffect(gadgets[freeIndex].posX, gadgets[freeIndex].posY, gadgets[freeIndex].height, 4);
		
		gadgets[freeIndex].type = type;
		// onSpawn runs once the gadget sits in its slot. For a GeneratorGadget it switches the
		// nearest machine on.
		gadgets[freeIndex].onSpawn();
		gadgetOwners[freeIndex] = spot;
		spot.available = false;

		gadgetsByType[type] = gadgets[freeIndex];
	}	
	
	/**
	 * Returns the lowest empty index, or -1 when all 32 slots are full.
	 */
	public int findFreeSlot() {
		for (int i = 0; i < 32; i++) { 
			if (gadgets[i] == null) { 
				return i; 
			}
		} 
		
		return -1;
	}	
	
	/**
	 * Only the first touching gadget in slot order counts. With click false it just reports
	 * whether one is in reach, without triggering it.
	 */
	public boolean activateNearby(boolean click) {
		for (int i = 0; i < gadgets.length; i++) {
			if (gadgets[i] != null) {
				if (gadgets[i].isTouchingPlayer()) {
					if (click) {
						gadgets[i].trigger();
					}
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * The refund for the entity's type is granted before the slot search. The matching slot is
	 * then cleaned up, emptied, and its owner Spot made available.
	 */
	public void removeGadget(Entity entity) {
		GadgetShop.instance.refund(entity.type);
		
		if (entity.type == 0) {
			GameUtil.log("EEK! Gadget has type NONE!");
		}
		
		for (int i = 0; i < gadgets.length; i++) {
			if (gadgets[i] == entity) {
				Entity gadget = gadgets[i];
				
				// Handles type-specific cleanup
				onRemove(gadget);
				
				Effects.instance.addEffect(gadget.posX, gadget.posY, gadgets[i].height, 4);
				
				// Drops the player's hold so no link to the removed gadget remains.
				if (PlayerCharacter.instance.attachedObject == gadget) {
					PlayerCharacter.instance.attachedObject = null;
				}			
				
				gadgets[i] = null;
				gadgetOwners[i].available = true;
				break;
			}
		}
	}	
	
	/**
	 * AutoCannon releases its target's attacker link. A Decoy clears the static Decoy.instance
	 * only if it is that decoy. A generator switches off what it powered.
	 */
	public void onRemove(Entity gadget) {
		switch (gadget.type) {
		
			case 10: 
				AutoCannon autoCannon = (AutoCannon) gadget;
				if (autoCannon != null && autoCannon.target != null) {
					autoCannon.target.attacker = null;
				}
				break;
				
			case 11: // release decoy	
				if (gadget == Decoy.instance) {
					Decoy.instance = null;
				}	
				break;
				
			case 2:
				((GeneratorGadget) gadget).setActive(false);
				break;
		}		
	}	

	/**
	 * The horizontal distance must be at most half the width. The player's box, from posY minus
	 * its height up to posY, must overlap the span from posY - height to posY. For example, with
	 * width 20, dx 10 passes and dx 11 fails.
	 */
	public boolean isWithinRange(int posX, int posY, int width, int height) {
		if (Math.abs(posX - PlayerCharacter.instance.posX) > width / 2) {
			return false;
		}
		
		if (PlayerCharacter.instance.posY < posY - height) {
			return false;
		}
		
		if (PlayerCharacter.instance.posY - PlayerCharacter.instance.height > posY) {
			return false;
		}
		
		return true;
	}	

	/**
	 * The player must stand within 1 unit of the same posY and within half the width horizontally.
	 * For width 16, dx 8 passes and dx 9 fails.
	 */
	public boolean isWithinReach(int posX, int posY, int width) {
		if (Math.abs(PlayerCharacter.instance.posY - posY) > 1) {
			return false;
		}
		
		if (Math.abs(posX - PlayerCharacter.instance.posX) > width / 2) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Climbing and hovering take priority: a click ends them and no gadget is touched. Otherwise a
	 * click picks up the first touching gadget.
	 */
	public boolean interactNearby(boolean click) {
		if (PlayerCharacter.instance.climbing) {
			if (click) {
				PlayerCharacter.instance.stopClimb();
			}
			return true;
		}

		if (PlayerCharacter.instance.hovering) {
			if (click) {
				PlayerCharacter.instance.stopHover();
			}
			return true;
		}	
		
		for (int i = 0; i < 32; i++) { 
			if (gadgets[i] != null) {
				if (gadgets[i].isTouchingPlayer()) {
					if (click) {
						this.removeGadget(gadgets[i]);
					}
					return true;
				}
			}
		} 

		return false;
	}	

	public void interactAt(int x, int y) {
		Muffler muffler = (Muffler) GameWorld.instance.findEntity(x, y, 10, -1);

		if (muffler == null) {
			return;
		}
		
		muffler.attached = false;
		
		Hints.instance.show(Config.strings[78]);
		LevelLoader.resetAlarm();
		
		GameWorld.instance.refresh();
	}
	
	// Updates special abilities of gadgets
	public void updateSpecial() {
		for (int i = 0; i < 32; i++) {
			if (gadgets[i] == null) {
				continue;
			}
			
			// Only trampolines (5) and springs (8) check for bounces each frame. Other types pass
			// through.
			switch (gadgets[i].type) {
				case 5:
					((Trampoline) gadgets[i]).bouncePlayer();
					break;
					
				case 8:
					((SpringGadget) gadgets[i]).bounce();
					break;
			}
		}
	}	
	
	// These methods are basically duplicates of matching Entity methods...but it's neater this way
	
	public void drawImageAt(Graphics g, Image image, int x, int y, int facing) {
		GameUtil.instance.setClipToScreen(g);
		
		// World coordinates become screen coordinates by subtracting the camera offset.
		int drawX = x - Camera.instance.cameraX;
		int drawY = y - Camera.instance.cameraY;

		// A positive facing draws the image directly. Any other facing goes through
		// GameUtil.drawImageRegion. Both are anchored at the bottom centre.
		if (facing > 0) {
			g.drawImage(image, drawX, drawY, Graphics.BOTTOM | Graphics.HCENTER);
		} else {
			GameUtil.instance.drawImageRegion(g, image, drawX, drawY, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
	
	/**
	 * Converts both end points from world to screen coordinates the same way drawImageAt does.
	 */
	public static void drawLine(Graphics g, int color, int x1, int y1, int x2, int y2) {
		GameUtil.instance.setClipToScreen(g);
		
		int drawX1 = x1 - Camera.instance.cameraX;
		int drawY1 = y1 - Camera.instance.cameraY;
		int drawX2 = x2 - Camera.instance.cameraX;
		int drawY2 = y2 - Camera.instance.cameraY;
		
		g.setColor(color);		
		g.drawLine(drawX1, drawY1, drawX2, drawY2);
	}

	/**
	 * With testFall the entity first drops half a tile. If no platform is found, it stays lowered.
	 * If one is found, it rides the block's moveX and snaps onto the block's posY.
	 */
	public void moveGadget(Entity entity, boolean testFall) {
		if (testFall) {
			entity.posY += Camera.tileSize / 2;
		}
		
		Block block = this.findPlatformBelow(entity, false);
		if (block == null) {
			return;
		}
		
		entity.posX += block.moveX;
		entity.posY = block.posY;
	}
	
	/**
	 * Returns the last matching block in GameWorld.entities, or null. useTileHeight measures the
	 * entity as one tile tall instead of its own height.
	 */
	public Block findPlatformBelow(Entity entity, boolean useTileHeight) {
		int height = entity.height;
		
		if (useTileHeight) {
			height = Camera.tileSize;
		}

		// Iterate backwards
		for (int i = GameWorld.instance.entities.length - 1; i >= 0; i--) {
			// Only entities of type 34 or 35 are cast to Block. Scanning from the end means the
			// highest-indexed match wins.
			if (GameWorld.instance.entities[i].type == 35 || GameWorld.instance.entities[i].type == 34) {
				Block block = (Block) GameWorld.instance.entities[i];
				
				if (entity.posX >= block.posX - block.width / 2 && entity.posX <= block.posX + block.width / 2) {
					// The entity's bottom must be at or below the block's top, and its top must be
					// no lower than the block's bottom.
					if (entity.posY >= block.posY && entity.posY - height <= block.posY + block.height) {
						return block;
					}
				}
			}
		}
		
		return null;
	}
}
