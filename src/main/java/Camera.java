/*
 * Loads a level's layers and images through the level loader, follows a focus entity with a
 * vertically smoothed and clamped camera, and draws the background, tiles, decorations, tracks,
 * world entities and gadgets in that order. loadLevel must finish (levelReady true) before update
 * or render do anything. restartLevel then places the camera on the player and starts any intro
 * camera markers. Each update moves the camera, recomputes a view rectangle with a margin, and
 * passes it to the gadget, track and world updates. The static instance lets other classes read
 * the wall lines, level size and camera position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Controls the scrolling and drawing of the level.
 * Also manages most of the gadgets.
 */
public class Camera {

  /**
   * Set by the constructor, so it holds the most recently built camera.
   */
  public static Camera instance;

  public int cameraX;
  public int cameraY;
  
  /**
   * Static and overwritten with 12 by the constructor; scrollStep, levelWidth, levelHeight and
   * tile drawing all derive from it.
   */
  public static int tileSize = 24;
  /**
   * Pixels the smoothed Y moves per frame when following the player, tileSize / 4, so 3 at tile
   * size 12.
   */
  public static int scrollStep;

  public static int levelWidth;
  public static int levelHeight;

  /**
   * Height of the drawn area, screen height plus Config.extraHeight; vertical centring, clamping
   * and culling use it, while isOnScreen uses screenHeight.
   */
  public int drawHeight;
  
  public static int tileColumns;
  public static int tileRows;

  /**
   * Indexed [row][column]; each value is a cell index into tileSheet, read left to right then top
   * to bottom.
   */
  public short[][] tileMap;
  /**
   * Each entry is a flat list of x,y pairs forming a polyline; lineActive and lineTypes hold one
   * value per entry.
   */
  public short[][] wallLines;
  public boolean[] lineActive;
  /**
   * Each item is x, y (bottom-centre anchor) and a 1-based index into the decoration image arrays.
   */
  public short[][] decorations;
  public short[][] spawnPoints;
  public short[][] trackPoints;
  public short[] lineTypes;
  
  /**
   * One slot per name in LevelLoader.objectSpriteNames; only types used by the current level get
   * an image, the rest stay null.
   */
  public Image[] decorImages;
  public short[] decorHalfWidths;
  public short[] decorWidths;
  public short[] decorHeights;
  
  public Image tileSheet;
  public Image backgroundImage;

  public GameWorld spriteManager;
  public TrackManager trackManager;
  public GadgetManager gadgetManager;

  public boolean showDebugLines = false;

  /** The level's player start, set when the spawns load. */
  public int spawnX;
  public int spawnY;
  /** One flag per world entity; a hidden entity is not drawn. */
  public boolean[] spriteHidden;

  /**
   * View rectangle in level pixels: the drawn area widened by edgeMargin on every side and shifted
   * by the camera.
   */
  public int viewLeft;
  public int viewRight;
  public int viewTop;
  public int viewBottom;
  public int edgeMargin;
  
  public LevelLoader levelData;

  /**
   * Fill colour per level number, as 0xRRGGBB ints; drawBackground paints it behind the background
   * image.
   */
  public static final int[] bgColors = new int[] {
      16777215, 16777215, 16777215, 0, 0, 10407673, 0, 0, 10407673, 9619689, 10407673, 1120540, 1120540, 1120540, 0};

  /**
   * Background image per level number; null leaves only the colour fill.
   */
  public static final String[] bgImagePaths = new String[] {
      null, null, null, null, null, 
      "/back_01.png", null, null, "/back_01.png", 
      "/street_bg.png", "/back_01.png", "/moon_bg.png", "/moon_bg.png", null, null};

  /**
   * Frames a deferred follow holds its target before resetFocus returns to focusTarget: three
   * times Config.unit here, two for the slow variant.
   */
  public static final int quickSnapDelay = Config.unit * 3;
  public static final int slowSnapDelay = Config.unit * 2;
  
  /**
   * Registers the shared instance, sets the tile size to 12 and creates the world, track and
   * gadget managers and the level loader; no level is loaded yet, so levelReady is false.
   */
  public Camera() {
    tileSize = 12;
    stillFrames = 0;
    instance = this;

    GameUtil.log("Creating Landscape module:");

    tileSize = 12;

    GameUtil.log("Tile Size: " + tileSize);

    spriteManager = new GameWorld();
    trackManager = new TrackManager();
    gadgetManager = new GadgetManager();

    drawHeight = Config.screenHeight + Config.extraHeight;
    
    levelReady = false;

    levelData = new LevelLoader();
    
    GameUtil.log("~Landscape");
  }

  public void reset() {
    this.restartLevel();
    dirty = false;
  }

  /**
   * Steps run in order: the loader reads the level, the layers and images are taken from it, sizes
   * are derived, the managers are reset and filled, and the level start hook runs. Any exception
   * is logged and levelReady stays false, so update and render skip the level.
   */
  public void loadLevel(int levelNumber) {
    GameUtil.log("Landscape: Load Level: " + levelNumber);

    levelReady = false;
    showDebugLines = false;
    introActive = false;
    CameraMarker.introCount = 0;

    try {
      levelData.loadLevel(levelNumber);

      // Load background image.
      if (Camera.bgImagePaths[levelNumber] != null)
        backgroundImage = GameUtil.loadImage(Camera.bgImagePaths[levelNumber]);
      
      // An image 2 pixels tall or less is dropped so drawBackground falls back to the plain
      // colour.
      if (backgroundImage != null && backgroundImage.getHeight() <= 2)
        backgroundImage = null;

      tileMap = levelData.tileLayer;
      
      wallLines = levelData.lineLayer;
      // One flag per wall line, all starting active.
      lineActive = new boolean[wallLines.length];
      enableAllLines();
      
      decorations = levelData.decorationLayer;
      spawnPoints = levelData.spawnLayer;
      trackPoints = levelData.triggerLayer;
      lineTypes = levelData.lineTypes;
      
      tileSheet = GameUtil.loadImage(levelData.tilesetPath);
      // Throwing here jumps to the catch below, leaving levelReady false.
      if (tileSheet == null)
        throw new Exception("Could not load level tile graphics.");

      // Must run before the loop below, which loads images only for the types flagged here.
      markUsedImages();

      String[] names = LevelLoader.objectSpriteNames;      
      int count = names.length;

      decorImages = new Image[count];
      decorWidths = new short[count];
      decorHalfWidths = new short[count];
      decorHeights = new short[count];

      // A used type with a name gets its image and sizes, e.g. width 31 gives half width 15; other
      // types keep null and zero, and drawDecorations skips null images.
      for (int i = 0; i < count; ++i) {
        if (levelData.objectFlags[i]) {
          if (names[i] != null) {
            decorImages[i] = GameUtil.loadImage("/" + names[i] + ".png");
            decorWidths[i] = (short) decorImages[i].getWidth();
            decorHalfWidths[i] = (short)(decorWidths[i] / 2);
            decorHeights[i] = (short) decorImages[i].getHeight();
          }
        }
      }

      // Columns come from the first row, so the tile map needs at least one row.
      tileRows = tileMap.length;
      tileColumns = tileMap[0].length;

      scrollStep = tileSize / 4;

      // For example 40 columns at tile size 12 give a level 480 pixels wide.
      levelWidth = tileColumns * tileSize;
      levelHeight = tileRows * tileSize;

      // 40 percent of the screen width, e.g. 96 on a 240-pixel screen.
      snapZoneWidth = Config.screenWidth * 4 / 10;

      // The static manager state is cleared before the new spawn and track points are loaded into
      // them.
      GameWorld.reset();
      TrackManager.reset();
      spriteManager.loadSpawns(spawnPoints);
      trackManager.load(trackPoints);
      gadgetManager.init();
      gadgetManager.clearAll();

      levelData.runLevelStart();

      this.levelReady = true;
    } catch (Exception e) {
      GameUtil.log("EEK! ERROR LOADING LEVEL!");
      GameUtil.logException(e);
    }
    GameUtil.log("~Load Level");
  }

  /**
   * Clears every flag, then flags each type a decoration uses; the types are 1-based, so type 1
   * sets flag 0.
   */
  public void markUsedImages() {
    for (int i = 0; i < levelData.objectFlags.length; ++i) {
      levelData.objectFlags[i] = false;
    }
    for (int i = 0; i < decorations.length; ++i) {
      short[] item = decorations[i];
      levelData.objectFlags[item[2] - 1] = true;
    }
  }

  /**
   * Frees the camera, points it at the player, recentres the smoothed Y, jumps straight there with
   * a snapped update, and then starts the intro if the level has camera markers. View bounds are
   * refreshed last so they match the new position.
   */
  public void restartLevel() {
    frozen = false;
    cameraSnapping = false;
    introTimer = 0;
    
    focusTarget = PlayerCharacter.instance;

    smoothedY = cameraY;
    
    resetFocus();

    updateCamera(true);

    stillFrames = 0;

    GameUtil.log("HEIGHT_PIXELS: " + levelHeight + " Global.canvasHeight: " + Config.screenHeight + " drawHeight: " + drawHeight);

    if (CameraMarker.introCount > 0) {
      introActive = true;
      // Starting at -1 makes the marker search begin at entity 0.
      introCamIndex = -1;
      nextIntroCamera();
    }

    updateViewBounds();
  }

  public boolean introActive;
  public int introCamIndex;
  public static final int introTimerStart = 3 * Config.unit;
  /**
   * The dialog shows halfway through each marker's hold; with a unit of 20 the timer starts at 60
   * and the dialog appears at 30.
   */
  public static final int dialogTriggerTime = introTimerStart / 2;
  public int introTimer;

  /**
   * Scans the world entities after the current marker for the next type 2 entity, makes it the
   * focus with snapping on and restarts the hold timer. When none is left the intro ends and focus
   * goes back to the player.
   */
  public void nextIntroCamera() {
    for (int i = introCamIndex + 1; i < GameWorld.instance.entities.length; ++i) {
      Entity e = GameWorld.instance.entities[i];
      // Type 2 marks an intro camera.
      if (e.type != 2) {
        continue;
      }
      introCamIndex = i;
      focusTarget = e;
      cameraSnapping = true;
      introTimer = introTimerStart;

      // The marker's order also selects its dialog line; marker 0 snaps at once, and the others
      // glide there.
      if (((CameraMarker) focusTarget).order == 0)
        this.updateCamera(true);

      GameUtil.log("Snapping to intro cam: " + introCamIndex);
      return;
    }
    GameUtil.log("No more intro cams.");
    endIntro();
  }

  /**
   * Hides any hint, returns focus to the player and recentres the smoothed Y on it so following
   * resumes from the player's height.
   */
  public void endIntro() {
    if (Hints.instance.visible)
      Hints.instance.hide();
    introActive = false;
    introTimer = 0;
    cameraSnapping = false;
    focusTarget = PlayerCharacter.instance;
    smoothedY = focusTarget.posY - drawHeight / 2;
  }

  /**
   * Shows the hint text for the focused intro marker; it does nothing unless the focus is a type 2
   * entity.
   */
  public void playIntroDialog() {
    if (focusTarget == null) {
      return;
    }

    if (focusTarget.type != 2) {
      return;
    }

    // The marker's order is an index into this level's introTexts row; missing or null entries show
    // nothing.
    int dialogIndex = ((CameraMarker) focusTarget).order;

    // For level 13 in any language but "en", only marker 0 shows strings[130].
    if (LevelLoader.levelNumber == 13 && Config.language.compareTo("en") != 0) {
      if(dialogIndex == 0)
        Hints.instance.show(Config.strings[130]);
      return;
    }

    if (dialogIndex >= LevelLoader.introTexts[LevelLoader.levelNumber].length) {
      return;
    }

    if (LevelLoader.introTexts[LevelLoader.levelNumber][dialogIndex] == null) {
      return;
    }

    Hints.instance.show(LevelLoader.introTexts[LevelLoader.levelNumber][dialogIndex]);
  }

  public int padding;
  /**
   * While set, the smoothed Y jumps straight to its target instead of stepping by scrollStep.
   */
  public boolean cameraSnapping;

  public Entity focusTarget;
  /**
   * When not null, the camera looks at this entity instead of focusTarget until snapDelay runs
   * out.
   */
  public Entity pendingTarget;
  public int snapDelay;
  /**
   * Remaining shake frames; each one offsets cameraY by one tile size, alternating up and down.
   */
  public int shakeFrames;
  public int counter;
  /**
   * Vertical goal used while following the player; it trails the player in scrollStep steps.
   */
  public int smoothedY;

  /**
   * While set, updateCamera returns at once and the camera stays put.
   */
  public boolean frozen;

  public boolean dirty;
  
  public boolean levelReady;

  /**
   * Count of consecutive updates in which the camera did not move; any move resets it to 0.
   */
  public int stillFrames;

  public static int defaultTileSize = 24;

  /**
   * Treats posX as the entity's horizontal centre and posY as its bottom, and returns true only if
   * the whole box lies inside the screen.
   */
  public boolean isOnScreen(Entity e) {    
    if (e.posX - e.width / 2 < cameraX)
      return false;
    if (e.posX + e.width / 2 > cameraX + Config.screenWidth)
      return false;
    if (e.posY - e.height < cameraY)
      return false;
    if (e.posY > cameraY + Config.screenHeight)
      return false;
    return true;
  }

  public void followSlowly(Entity e) {
    deferFollow(e, slowSnapDelay);
  }

  public void followQuickly(Entity e) {
    deferFollow(e, quickSnapDelay);
  }

  /**
   * A target that is already fully visible is ignored; otherwise the camera looks at it for delay
   * frames, after which resetFocus hands the view back to focusTarget.
   */
  public void deferFollow(Entity target, int delay) {
    if(isOnScreen(target))
      return;
    
    cameraSnapping = true;
    snapDelay = delay;
    pendingTarget = target;
  }

  /**
   * Drops any pending target and snapping, and recentres the smoothed Y on the focus target.
   */
  public void resetFocus() {
    snapDelay = 0;
    pendingTarget = null;
    cameraSnapping = false;
    
    if(focusTarget != null)
      smoothedY = focusTarget.posY - drawHeight / 2;
  }

  public static int snapZoneWidth;

  /**
   * Called each frame to update scrolling position.
   */
  public void updateCamera(boolean snapToDestination) {
    if (frozen) {
      return;
    }

    // Are we waiting to look at something?
    if (introTimer > 0) {
      --introTimer;

      if (introTimer == dialogTriggerTime) {
        playIntroDialog();
      }

      if (introTimer == 0) {
        nextIntroCamera();
      }
    }

    // When the hold on a deferred target runs out, the view returns to the focus target.
    if (snapDelay > 0) {
      --snapDelay;
      if(snapDelay == 0)
        resetFocus();
    }

    int oldCameraX = cameraX;
    int oldCameraY = cameraY;

    Entity theTarget;

    if (pendingTarget != null) {
      theTarget = pendingTarget;
    } else {
      theTarget = focusTarget;
    }

    // Where you want to be in screen-centered coords.
    int targetX = theTarget.posX - Config.screenWidth / 2;
    int targetY = theTarget.posY - drawHeight / 2;

    // Following the player uses a dead zone: smoothedY only steps when the target is at least
    // drawHeight / 8 away. With drawHeight 320 the zone is 40, so a target 50 pixels lower moves
    // smoothedY down 3 per frame at tile size 12.
    if (focusTarget == PlayerCharacter.instance) {
      int yDifference = targetY - smoothedY;
      
      if(cameraSnapping || snapToDestination) {
        smoothedY = targetY;
      }
      
      // too close?
      int deadZone = drawHeight / 8;

      if(Math.abs(yDifference) >= deadZone) {      
        if(yDifference > 0) {
          smoothedY += scrollStep;
        }
        else {
          smoothedY -= scrollStep;          
        }
      }
      
      targetY = smoothedY;
    }

    // Lerp.
    if (snapToDestination) {
      // A snap jumps straight to the target and syncs the smoothed Y with it.
      cameraX = targetX;
      cameraY = targetY;
      smoothedY = targetY;
    } else {
      // Each frame covers a third of the remaining distance: from 0 toward 30 the camera goes to
      // 10, then 16, then 20.
      int followDivisor = 3;
      cameraX = approach(cameraX, targetX, 1, followDivisor);
      cameraY = approach(cameraY, targetY, 1, followDivisor);
    }

    if(focusTarget == PlayerCharacter.instance) {

      // Keeps the player no lower than three quarters of the drawn height: with drawHeight 320 the
      // limit is 240, so a player at y 500 with cameraY 200 pulls cameraY to 260.
      int occupiedBottom = drawHeight - drawHeight / 4;
      
      if(focusTarget.posY > cameraY + occupiedBottom) {
        cameraY = focusTarget.posY - occupiedBottom;
      }
    }

    // Clamping and shake run after every move, so the level edges hold even during a snap.
    clampCamera();

    // Did our position change?
    if (oldCameraX == cameraX && oldCameraY == cameraY) {
      ++stillFrames;
    } else {
      stillFrames = 0;
    }
  }

  /**
   * Moves value by difference * lerp / lerpDivisor, which integer division truncates toward zero;
   * when that rounds to 0 but the gap is not 0, it steps by 1 so the destination is always
   * reached. From 10 toward 12 with divisor 3 the delta is 0, so it goes to 11 and then 12.
   */
  public int approach(int value, int destination, int lerp, int lerpDivisor) {
    int difference = destination - value;
    int delta = difference * lerp / lerpDivisor;
    if (difference != 0) {
      if (delta != 0) {
        value += delta;
      } else {
        if (difference > 0) {
          value += 1;
        } else {
          value -= 1;
        }
      }
    }
    return value;
  }

  /**
   * Decrements the count, then shifts cameraY up one tile on an even remainder and down on an odd
   * one; from 3 the count goes to 2 and cameraY drops by 12. The shift stays in cameraY, so the
   * next frame's approach starts from the shaken position.
   */
  public void applyShake() {
    if(shakeFrames <= 0)
      return;
    
    if (shakeFrames > 0) {
      shakeFrames -= 1;
    }
    if (shakeFrames % 2 == 0)
      cameraY -= tileSize;
    else
      cameraY += tileSize;
  }

  /**
   * A level narrower than the screen gets a negative cameraX that centres it: a 200-pixel level on
   * a 240 screen gives -20. Otherwise the camera is held between 0 and levelWidth minus the screen
   * width. Height works the same way against drawHeight.
   */
  public void clampCamera() {
    if (levelWidth < Config.screenWidth) {
      cameraX = (levelWidth - Config.screenWidth) / 2;
    } else {
      if (cameraX < 0) {
        cameraX = 0;
      } else if (cameraX > levelWidth - Config.screenWidth) {
        cameraX = levelWidth - Config.screenWidth;
      }
    }

    if (levelHeight < drawHeight) {
      cameraY = (levelHeight - drawHeight) / 2;
      smoothedY = cameraY;
      applyShake();
    } else {
      // Shake runs before the bounds check here, so it can never push the view past a level edge.
      applyShake();

      if (cameraY < 0) {
        cameraY = 0;
      } else if (cameraY > levelHeight - drawHeight) {
        cameraY = levelHeight - drawHeight;
      }
    }
  }

  public void destroyLevel() {
    GameUtil.log("Landscape:destroyLevel");
    destroyObjects();
    backgroundImage = null;
  }

  /**
   * levelReady is cleared first so update and render stop using the level; then the decoration and
   * tile images are dropped and the loader unloads.
   */
  public void destroyObjects() {
    GameUtil.log("Landscape:destroyObjects");

    levelReady = false;

    decorations = null;
    tileSheet = null;
   
    levelData.unloadLevel();

    decorImages = null;
    
      decorWidths = null;
      decorHalfWidths = null;
      decorHeights = null;
  }

  public void enableAllLines() {
    for (int i = 0; i < lineActive.length; ++i)
      lineActive[i] = true;
  }

  /**
   * Colours each wall line by type: type 2 cyan, type 1 green, other types red when active and
   * blue when disabled. The line index is drawn at its first point.
   */
  public void drawDebugLines(Graphics g) {
    if (wallLines == null) {
      return;
    }

    GameUtil.instance.setClipToScreen(g);
    GameUtil.instance.setClipToScreen(g);

    for (int i = 0; i < wallLines.length; ++i) {
      short[] line = wallLines[i];

      if (lineTypes[i] == 2) {
        g.setColor(0xffff);
      } else if (lineTypes[i] == 1) {
        g.setColor(0xff00);
      } else {

        if (lineActive[i]) {
          g.setColor(0xff0000);
        } else {
          g.setColor(0x00ff);
        }
      }

      // Pass j draws from point j-1 to point j: for j = 1 it reads line[0], line[1] and then
      // line[2], line[3], so a line of three points gives two segments.
      for (int j = 1; j < line.length / 2; ++j) {
        int xIndex = (j - 1) * 2;
        int yIndex = xIndex + 1;
        int x1 = line[xIndex++];
        int y1 = line[yIndex] - cameraY;
        x1 -= cameraX;

        
        if (j == 1)
          g.drawString("" + i, x1, y1, Graphics.TOP | Graphics.LEFT);

        xIndex++;
        yIndex += 2;
        
        int x2 = line[xIndex++];
        int y2 = line[yIndex] - cameraY;
        x2 -= cameraX;
        g.drawLine(x1, y1, x2, y2);
       
      }
    }
  }

  /**
   * Draws background.
   */
  public void drawBackground(Graphics g) {
    GameUtil.instance.setClipToScreen(g);
    // Clears the whole screen to black, then fills the level's area with the level colour before
    // any image is drawn.
    GameUtil.instance.fillScreen(g, 0);

    int clipX = 0, clipY = 0, clipW = 0, clipH = 0;

    g.setColor(Camera.bgColors[LevelLoader.levelNumber]);
    int mapW = Math.min(levelWidth, Config.screenWidth);
    int mapH = Math.min(levelHeight, drawHeight);
    g.fillRect(0, 0, mapW, mapH);

    if (backgroundImage == null) {
      return;
    }

    int bgw = backgroundImage.getWidth();
    int bgh = backgroundImage.getHeight();
    int bgx = 0;
    int bgy = 0;

    int targetMaxX;

    if (levelWidth < Config.screenWidth) {
      bgx = (Config.screenWidth - levelWidth) / 2;
      clipX = bgx;
      clipW = levelWidth;
      targetMaxX = bgx + levelWidth;
    } else {
      // Wide levels scroll the background at half camera speed, wrapped by the image width:
      // cameraX 300 with a 128-pixel image gives -150 % 128 = -22.
      bgx = (-cameraX / 2) % bgw;
      clipX = 0;
      clipW = Config.screenWidth;
      targetMaxX = Config.screenWidth;
    }

    int targetMaxY;

    if (levelHeight < drawHeight) {
      bgy = (drawHeight - levelHeight) / 2;
      clipY = bgy;
      if (bgh < levelHeight) {
        bgy += levelHeight - bgh;
      }
      targetMaxY = clipY + levelHeight;
      clipH = levelHeight;
    } else {
      // The image is bottom-aligned to the drawn area; a taller image is also shifted by half the
      // scroll left below the camera, capped at 0 so its top never drops below the screen top.
      bgy = drawHeight - bgh;
      targetMaxY = drawHeight;
      clipH = drawHeight;

      if (bgh > drawHeight) {
        bgy += (levelHeight - drawHeight - cameraY) / 2;

        if (bgy > 0) {
          bgy = 0;
        }
      }
    }

    g.setClip(clipX, clipY, clipW, clipH);

    // Draws copies to the right until bgx passes targetMaxX; after that each further pass also
    // moves bgy down one image height, and the loop ends once bgy passes targetMaxY.
    for (;;) {
      g.drawImage(backgroundImage, bgx, bgy, Graphics.TOP | Graphics.LEFT);
      bgx += bgw;

      if (bgx > targetMaxX) {
        bgy += bgh;

        if (bgy > targetMaxY) {
          break;
        }
      }
    }
  }

  /**
   * Draws everything, oh yes.
   */
  public void render(Graphics g) {
    // Draws back to front: background, tiles, all decorations, tracks, entities, gadgets, then the
    // letterbox over anything outside the level.
    if (!levelReady)
      return;

    drawBackground(g);

    drawTiles(g);

    drawDecorations(g, -1);

    trackManager.draw(g, viewLeft, viewRight, viewTop, viewBottom);

    spriteManager.draw(g, viewLeft, viewRight, viewTop, viewBottom);

    gadgetManager.drawGadgets(g);

    // On level 10 decoration type 44 is drawn a second time, above the entities and gadgets.
    if (LevelLoader.levelNumber == 10) {
      drawDecorations(g, 44);
    }

    if (showDebugLines) {
      drawDebugLines(g);
    }   

    drawLetterbox(g);
  }
  
  /**
   * Draws black bars on top, bottom, and sides if the level is smaller than
   * the screen.
   */
  public void drawLetterbox(Graphics g) {
    g.setClip(0, 0, Config.screenWidth, drawHeight);

    if (levelHeight < drawHeight) {
      // A 200-pixel-tall level in a 240-pixel area gets a 20-pixel bar at the top and at the
      // bottom.
      int borderH = (drawHeight - levelHeight) / 2;
      g.setColor(0);
      g.fillRect(0, 0, Config.screenWidth, borderH);
      g.fillRect(0, drawHeight - borderH, Config.screenWidth, borderH);
    }

    if (levelWidth < Config.screenWidth) {
      int borderW = (Config.screenWidth - levelWidth) / 2;
      g.setColor(0);
      g.fillRect(0, 0, borderW, drawHeight);
      g.fillRect(Config.screenWidth - borderW, 0, borderW, drawHeight);
    }
  }

  /**
   * A filter of -1 draws every decoration; any other value draws only decorations of that 0-based
   * type. Each image is anchored at its bottom centre and skipped when it lies wholly outside the
   * drawn area.
   */
  public void drawDecorations(Graphics g, int filter) {
    GameUtil.instance.setClipToScreen(g);

    for (int i = 0; i < decorations.length; ++i) {
      int type;
      Image image;
      short[] item = decorations[i];

      type = item[2] - 1;

      if(filter >= 0 && type != filter) {
        continue;
      }
      
      image = decorImages[type];

      if (image == null) {
        continue;
      }
      
      short hwidth = decorHalfWidths[type];
      
      int x = item[0] - cameraX;
      int y = item[1] - cameraY;

      if(x - hwidth > Config.screenWidth) {
        continue; // offscreen
      }
      
      if(x + hwidth < 0) {
        continue; // offscreen        
      }

      // Compares the bottom edge, so a decoration whose bottom is above the screen top is skipped.
      if(y < 0) {
        continue; // offscreen
      }
      
      // Skipped when its top edge is below the drawn area.
      if(y - decorHeights[type] > drawHeight) {
        continue; // offscreen        
      }
      
      if (image == null) {
        GameUtil.log("gfxObject:" + type + " = null");
      }

      int anchor = Graphics.BOTTOM | Graphics.HCENTER;

      g.drawImage(image, x, y, anchor);
    }
  }

  /**
   * Starts at the column holding cameraX, drawn at a negative offset: cameraX 30 at tile size 12
   * gives column 2 drawn at -6. Every row is visited, with no vertical culling.
   */
  public void drawTiles(Graphics g) {
    
    int tilePosX = cameraX / tileSize;
    int drawPosX = tilePosX * tileSize - cameraX;
    int drawPosY = -cameraY;

    int columns = tileMap[0].length;
    
    int sheetColumns = 0;
    int tileDrawCount = 0;

    // A sheet under 10 pixels wide is taken as not loaded and nothing is drawn.
    if (tileSheet.getWidth() < 10) {
      GameUtil.log("Didn't get level tiles.");
      return;
    }
    sheetColumns = tileSheet.getWidth() / tileSize;

    boolean skipBlank = false;

    // Tilesets 2, 4 and 5 leave value 0 cells undrawn so the background shows through.
    if (LevelLoader.tilesetIndex[LevelLoader.levelNumber] == 2) {
      skipBlank = true;
    }

    if (LevelLoader.tilesetIndex[LevelLoader.levelNumber] == 4) {
      skipBlank = true;
    }

    if (LevelLoader.tilesetIndex[LevelLoader.levelNumber] == 5) {
      skipBlank = true;
    }
    
    int debugBlank = 0;
    
    for (int y = 0; y < tileRows; ++y) {
      int tileX = tilePosX;
      int drawX = drawPosX;

      while (drawX < Config.screenWidth && tileX < columns) {
        // cameraX is negative on narrow levels, e.g. -20 / 12 gives column -1 drawn at 8, so
        // negative columns are skipped.
        if (tileX >= 0) {
          int value = tileMap[y][tileX % tileMap[y].length];

          if (value == 0 && skipBlank) {
            ++debugBlank;
          } else {          
            // A 96-pixel-wide sheet has 8 columns at tile size 12, so value 19 is column 3, row 2,
            // read from sheet pixel (36, 24).
            int gfxX = value % sheetColumns;
            int gfxY = value / sheetColumns;      
            int spriteW = tileSize;
            int spriteH = tileSize;
            int spriteX = gfxX * tileSize;
            int spriteY = gfxY * tileSize;

            // The clip limits drawing to one cell, and the whole sheet is drawn offset so only the
            // wanted tile shows.
            g.setClip(drawX, drawPosY, spriteW, spriteH);
            g.drawImage(tileSheet, drawX - spriteX, drawPosY - spriteY, Graphics.TOP | Graphics.LEFT);
            
            ++tileDrawCount;
          }
        }
        drawX += tileSize;
        ++tileX;
      }
      drawPosY += tileSize;
    }
  }

  /**
   * The margin is the smaller of Config.centerX and Config.centerY: with margin 120, cameraX 300
   * and a 240 screen, viewLeft is 180 and viewRight is 660.
   */
  public void updateViewBounds() {
    edgeMargin = Math.min(Config.centerX, Config.centerY);

    viewLeft = -edgeMargin;
    viewRight = Config.screenWidth + edgeMargin;
    viewTop = -edgeMargin;
    viewBottom = Camera.instance.drawHeight + edgeMargin;

    viewLeft += Camera.instance.cameraX;
    viewRight += Camera.instance.cameraX;
    viewTop += Camera.instance.cameraY;
    viewBottom += Camera.instance.cameraY;
  }

  public void update() {
    if (!levelReady) {
      GameUtil.log("Landscape:update: Level not ready.");
      return;      
    }
    
    // The camera moves first so the view bounds, and the culling the managers do with them, match
    // this frame's position.
    updateCamera(false);

    updateViewBounds();

    gadgetManager.updateGadgets();

    trackManager.update(viewLeft, viewRight, viewTop, viewBottom);

    spriteManager.update(viewLeft, viewRight, viewTop, viewBottom);
    
    levelData.updateLevel();
    
  }
}
