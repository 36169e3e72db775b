/*
 * Draws the in-game heads-up display and holds the counters it shows: lives, cheese, crackers,
 * parts, switches, damage and score. loadImages must run after LevelLoader.levelNumber is set.
 * Each level-only icon is loaded just for the level whose branch in drawLevelCounters draws it,
 * and loadImages also sets the static partHeight that every row offset uses. drawHud is the
 * per-frame entry: it draws the clock, then the left-hand counters, then the level's right-hand
 * counter. Other classes reach the display through the static instance and change its state
 * through the add, on, lock and unlock methods.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hud
{

	public Image fontImage;
	/**
	 * Width of one glyph cell in the font strip, which holds twelve cells: the digits 0 to 9, then
	 * '/' and ':'.
	 */
	public int digitWidth;
	public int digitSpacing;
	public int digitHeight;

	public Image lightbulbImage;
	public Image decompileImage;
	
	
	
	public Image heartImage;
	public Image heartBlueImage;
	
	public Image partsImage;
	public Image cheeseImage;
	
	public Image switchImage;
	public Image crackerImage;
	
	public Image rocketPartsImage;
	
	public Image sheepImage;
	public Image sheepDeadImage;
	public int crackerCount;

	
	// HUD STATES:
	public int damageFlashTicks;
	public int damageCount;
	public int switchCount;

	public int score;
	
	public int cheeseTarget;
	/**
	 * Shown as "collected/target" by drawCheeseCount; resetState sets both back to zero.
	 */
	public int cheeseCollected = 0;
	/**
	 * Used as the height of every HUD row and as the horizontal step from an icon to its number;
	 * it stays zero until loadImages has run.
	 */
	public static int partHeight;

	public static final String[] cheeseIconNames = {
		"icon_toast",
		"icon_teabag",
		"icon_cheese_cheshire",
		"icon_cheese_emmental",
		"icon_cheese_edam",
		"icon_cheese_stilton",
		"icon_porridge",
	};

	public Image[] cheeseIcons = new Image[cheeseIconNames.length];
	/**
	 * One flag per entry of cheeseIconNames, in the same order; a set flag makes drawCheeseIcons
	 * show that icon, and Lever2 checks index 1.
	 */
	public boolean[] cheeseFlags = new boolean[cheeseIcons.length];

	/**
	 * Set by the constructor, so it refers to the most recently built Hud.
	 */
	public static Hud instance;
	
	public int lives;
	
	public Hud() {
		instance = this;
	}
	
	
// DRAWING
	
	public void loadImages() {

		fontImage = GameUtil.loadImage("/fnt-hud.png");
		digitWidth = fontImage.getWidth()/12;
		digitSpacing = (digitWidth/5) * 4;
		digitHeight = fontImage.getHeight();

		lightbulbImage = GameUtil.loadImage("/HUD_lightbulb.png");
		decompileImage = GameUtil.loadImage("/HUD_decompile.png");
		
		
		
		heartImage = GameUtil.loadImage("/HUD_heart.png");
		heartBlueImage = GameUtil.loadImage("/HUD_heart_blue.png");
		
		partsImage = GameUtil.loadImage("/HUD_parts.png");
		partHeight = partsImage.getHeight();

		cheeseImage = GameUtil.loadImage("/HUD_cheese.png");
		
		if (LevelLoader.levelNumber == 9) {
			crackerImage = GameUtil.loadImage("/HUD_cracker.png");	
		}
		
		if (LevelLoader.levelNumber == 6) {
			rocketPartsImage = GameUtil.loadImage("/HUD_rocket_parts.png");	
		}
		
		if (LevelLoader.levelNumber == 5) {
			sheepImage = GameUtil.loadImage("/HUD_sheep.png");
		}
		if (LevelLoader.levelNumber == 10) {
			sheepDeadImage = GameUtil.loadImage("/HUD_sheep_dead.png");
		}
		if (LevelLoader.levelNumber == 7) {
			switchImage = GameUtil.loadImage("/HUD_switch.png");
		}

		// Each name becomes a root resource path, such as "/icon_toast.png" for index 0.
		for (int i = 0; i < cheeseIcons.length; i++) {
			cheeseIcons[i] = GameUtil.loadImage("/"+cheeseIconNames[i]+".png");
		}
		
		
	}
	
	public void resetState() {
		switchCount = 0;
		damageFlashTicks = 0;
		damageCount = 0;
		cheeseTarget = 0;
		cheeseCollected = 0;
		crackerCount = 0;
		hurtFlash = 0;
		clearCheeseFlags();
		// Play starts with three lives, and addLife caps them at five.
		lives = 3;
		partCount = 0;
		
		score = 0;
		
	}
	
	public void addScore(int points) {
		score += points;
	}
	
	public void clearCheeseFlags() {
		for (int i = 0; i < cheeseFlags.length; i++) cheeseFlags[i] = false;
	}
	
	public void drawCheeseIcons(Graphics g) {
		// Icons are placed right to left from two pixels inside the right edge, each 2 pixels left
		// of the previous one, so index order reads right to left and unflagged icons leave no
		// gap.
		int cheeseX = Config.viewWidth - 2; 
		int cheeseY = 2;
		// On level 10 the row moves down two rows of partHeight+2, below the blue hearts and below
		// the counter that drawIconCount moves one row down.
		if (LevelLoader.levelNumber == 10) cheeseY = cheeseY + ((partHeight+2)*2);
		
		GameUtil.instance.setClipToScreen(g);
		
		for (int i = 0; i < cheeseFlags.length; i++) {
			
			// draw the cheese and move x along if this cheese is flagged
			if (cheeseFlags[i]) {
				g.drawImage(cheeseIcons[i], cheeseX, cheeseY, Graphics.TOP | Graphics.RIGHT);
				cheeseX -= cheeseIcons[i].getWidth();
				cheeseX -= 2;
			}
			
		}
		
		
	}
	
	public void onHit() {
		damageCount++;
		// The level 10 branch of drawLevelCounters counts damageFlashTicks down once per drawn
		// frame.
		damageFlashTicks = flashDuration;
	}
	
	public static final int flashDuration = Config.unit * 2;
	public int hurtFlash;

	public void drawLives(Graphics g) {		
		if (hurtFlash>0) {
			hurtFlash--;
			// hurtFlash is decremented before the test, so the hearts are hidden while the
			// remaining value is 0, 1, 4, 5 and so on, flashing in pairs of frames; they are drawn
			// again on the frame after it reaches 0.
			if (hurtFlash/2%2==0) return;
		}
		
		int hudX = 2;
		int hudY = 2;
		
		
		for (int i = 0; i < lives; i++) {
			g.drawImage(heartImage, hudX, hudY, Graphics.TOP | Graphics.LEFT);
			hudX += heartImage.getWidth() + 2;
		}
	}

	/**
	 * Unlike drawLives, this never decrements the counter it is given, so the caller's own
	 * countdown drives the flashing; hearts are placed right to left from the right edge.
	 */
	public void drawBlueHearts(Graphics g, int hurtFlash, int lives) {
		if (hurtFlash>0) {
			if (hurtFlash/2%2==0) return;
		}
		
		int hudX = Config.viewWidth - 2;
		int hudY = 2;
		
		
		for (int i = 0; i < lives; i++) {
			g.drawImage(heartBlueImage, hudX, hudY, Graphics.TOP | Graphics.RIGHT);
			hudX -= heartBlueImage.getWidth() + 2;
		}
	}
	
	public void drawLightbulb(Graphics g) {
		
		if (Camera.instance.introActive) return;
		
		if (lives<0) return;
		
		if (!PlayerCharacter.instance.isIdle()) return;
		
		boolean canInteract = false;
		// The gadget manager is asked only if the world found nothing to activate.
		if (!canInteract) canInteract = GameWorld.instance.activateNearby(false);
		if (!canInteract) canInteract = GadgetManager.instance.interactNearby(false);
		
		if (!canInteract) return;
		
		// the first time the bulb shows from level 1 on, explain it
		if (LevelLoader.levelNumber >= 1 && !Hints.shown[7]) {
			Hints.shown[7] = true;
			Hints.instance.show(Config.strings[141]);
		}
		
		int x = PlayerCharacter.instance.posX - Camera.instance.cameraX;
		// Screen position is the player's world position minus the camera offset; subtracting the
		// player height places the bottom-anchored bulb above the player.
		int y = PlayerCharacter.instance.posY - PlayerCharacter.instance.height - Camera.instance.cameraY;
				
		g.drawImage(lightbulbImage, x, y, Graphics.HCENTER | Graphics.BOTTOM);
	}
	
	public void drawCoins(Graphics g) {
		int hudX = 2;
		// Coins use the third left-hand row: lives sit at y 2, the cheese count one row of
		// partHeight+2 lower, coins two rows lower.
		int hudY = 2+partHeight+2+partHeight+2;
		
		g.drawImage(partsImage, hudX, hudY, Graphics.TOP | Graphics.LEFT);
		
		hudX += (partHeight+2);
		// The text is vertically centred on the icon and starts partHeight plus 2 pixels to its
		// right.
		hudY += (partHeight/2);
		
		String coinString = ""+GadgetShop.instance.coins;
		
		drawNumberString(g, coinString, hudX, hudY, Graphics.VCENTER | Graphics.LEFT);

	}

	public void drawCheeseCount(Graphics g) {
		int hudX = 2;
		int hudY = 2+partHeight+2;
		
		g.drawImage(cheeseImage, hudX, hudY, Graphics.TOP | Graphics.LEFT);
		
		hudX += (partHeight+2);
		hudY += (partHeight/2);
		
		// With 3 of 7 collected this gives "3/7", which uses the '/' glyph of the font strip.
		String cheeseString = ""+cheeseCollected+"/"+cheeseTarget;
		
		drawNumberString(g, cheeseString, hudX, hudY, Graphics.VCENTER | Graphics.LEFT);

	}
	
	public void drawIconCount(Graphics g, Image img, int cur, int tgt) {
		int hudX = Config.viewWidth - 2;
		int hudY = 2;
		// On level 10 the counter moves one row down to clear the blue hearts drawn at the top
		// right.
		if (LevelLoader.levelNumber == 10) hudY+=(partHeight+2);
		
		
		g.drawImage(img, hudX, hudY, Graphics.TOP | Graphics.RIGHT);
		
		hudX -= (partHeight+2);
		hudY += (partHeight/2);
		
		String countString = ""+cur;
		// A target of zero or less shows the bare count; level 10 passes -1 for the damage
		// counter.
		if (tgt>0) countString+="/"+tgt;
		
		drawNumberString(g, countString, hudX, hudY, Graphics.VCENTER | Graphics.RIGHT);

	}

	
	public void addLife() {
		
		lives++;
		if (lives>5) lives = 5;
	}
	
	public void drawHud(Graphics g) {
			
		if (Camera.instance.introActive) return;
		
			// The clock is drawn before the shop check, so it stays visible while the gadget shop
			// is open and the other counters are hidden.
			drawTime(g);
	
			if (GadgetShop.instance.active) return;
				
			drawCheeseIcons(g);

			drawLivesAndCounts(g);
			
			drawLevelCounters(g);
	}
	
	public void drawTime(Graphics g) {
		
		String timeText = GameUtil.instance.formatTime(Clock.instance.time);
		
		drawNumberString(g, timeText, Config.centerX, Camera.instance.drawHeight, Graphics.HCENTER | Graphics.BOTTOM);

		
	}
	
	

	public void drawNumberString(Graphics g, String str, int x, int y, int anchor) {
		
		
		
		// Every character takes one full cell, so a string is its length times digitWidth wide;
		// "12:05" with 8-pixel cells is 40 wide, and HCENTER shifts x left by 20.
		int strW = str.length() * digitWidth;
		int strH = digitHeight;
		if ((anchor&Graphics.HCENTER) != 0) {
			x -= strW/2;
		}
		else
		if ((anchor&Graphics.RIGHT) != 0) {
			x -= strW;
		}
		
		if ((anchor&Graphics.BOTTOM) != 0) {
			y -= strH;
		}
		else
		if ((anchor&Graphics.VCENTER) != 0) {
			y -= strH/2;
		}
		
		
		// draw each char of the string
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// The clip limits drawing to one cell, and the whole strip is drawn shifted left so
			// the wanted glyph lands in it; digit '7' shifts the strip by seven cells.
			g.setClip(x,y,digitWidth,digitHeight);
			
			// '/' and ':' sit after the ten digits in the font strip
			if (c == '/') {
				g.drawImage(fontImage, x-(digitWidth*10), y, Graphics.TOP | Graphics.LEFT);
			}
			else
			if (c == ':') {
				g.drawImage(fontImage, x-(digitWidth*11), y, Graphics.TOP | Graphics.LEFT);
			}
			else {
				g.drawImage(fontImage, x-(digitWidth*(c - 48)), 
						y, Graphics.TOP | Graphics.LEFT);
				
			}
			
			x+=digitWidth;
		}
		
		
		// Restores a full-screen clip so later drawing is not cut to the last glyph cell.
		g.setClip(0,0,Config.screenWidth, Config.screenHeight);
		
	}
	
	public void drawLivesAndCounts(Graphics g) {
		drawLives(g);		
		drawCoins(g);
		drawCheeseCount(g);
	}
	
	public void drawLevelCounters(Graphics g) {
		GameUtil.instance.setClipToScreen(g);
		
		if (LevelLoader.levelNumber==5) {
			drawIconCount(g, sheepImage, Counters.sheepCount, 5);
		}
		

		if (LevelLoader.levelNumber==6) {
			drawIconCount(g, rocketPartsImage, 
					partCount,
					5);
		}
		
		if (LevelLoader.levelNumber==7) {
			// The count shown is switchCount minus 4 against a target of 4; with switchCount 6 it
			// reads "2/4".
			drawIconCount(g, switchImage, switchCount-4, 4);
		}

		if (LevelLoader.levelNumber==9) {
			drawIconCount(g, crackerImage, crackerCount, 8);
		}
		
		if (LevelLoader.levelNumber==4) {
			drawBlueHearts(g, Penguin.instance.cooldown, Penguin.instance.lives);
		}
		
		if (LevelLoader.levelNumber==10) {
			drawBlueHearts(g, Preston.instance.hitFlash, Preston.instance.lives);
			
			// The damage icon and count appear only once damage has been taken.
			if (damageCount > 0) {
				
				if (damageFlashTicks>0) damageFlashTicks--;
				// While damageFlashTicks counts down, the icon is hidden on alternate pairs of
				// frames.
				if (damageFlashTicks/2%2!=0) {
					// flash!
				}
				else {
					drawIconCount(g, sheepDeadImage, damageCount, -1);
				}
			}
			
		}
		
		if (LevelLoader.levelNumber==14) {
			drawBlueHearts(g, Effects2.instance.actionDelay, Effects2.instance.health);
			
		}
		
		
	}
	
	public void addCheese() {
		cheeseCollected++;
	}
	
	public void onCrackerCollected() {
		crackerCount++;
	}
	
	public void startFlash() {
		hurtFlash = flashDuration;
	}
	
	public int partCount;
	
	public void onPartCollected() {
		partCount++;
		// Below five, "%1" in the hint is replaced by the number still needed, so the third part
		// shows 2; the fifth part shows a different hint and later parts show none.
		if (partCount < 5) {
			Hints.instance.show(
				GameUtil.replaceAll(Config.strings[98], 
				"%1", ""+(5-partCount)));
		}
		else
		if (partCount == 5) {
			Hints.instance.show(Config.strings[99]);
		}
	}
	
	public void showAllCheese() {
		for (int i = 0; i < cheeseFlags.length; i++) {
			cheeseFlags[i] = true;
		}
	}


	/**
	 * cheeseNum indexes cheeseFlags in cheeseIconNames order; an index outside 0 to 6 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void unlockCheese(int cheeseNum) {
		if (cheeseFlags[cheeseNum]) {
		}
		cheeseFlags[cheeseNum] = true;
	}

	/**
	 * Clearing a flag also removes its icon from drawCheeseIcons; Lever2 uses this to use up
	 * cheese 1.
	 */
	public void lockCheese(int cheeseNum) {
		if (!cheeseFlags[cheeseNum]) {
		}
		cheeseFlags[cheeseNum] = false;
	}

	public void onDispose() {
	}



}
