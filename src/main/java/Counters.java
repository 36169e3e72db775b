/*
 * An entity, drawn with the sheep images, that walks back and forth along the horizontal type 0
 * wall it stands on, pausing at random, turning at its limits and at active vertical walls. The
 * player can pick one up and carry it, and then drop it into the paddock, which is the last type
 * 19 entity found and is another instance with inPen set. Images, the paddock and the delivered
 * count are static and shared by all instances. On level 10 the instances instead drop in from
 * above one after another, and one that falls past the level bottom costs the player a life.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Counters extends Entity {
  
  
  /**
   * Clears the shared paddock so the next reset searches for it again, and loads images before
   * computeLimits because the limits use the width.
   */
  public Counters(short x, short y, int type) {
    super(x, y, type);
    
    paddock = null;
    
    Counters.spawnCount = 0;
    
    this.loadImages();
    this.computeLimits();
  }
  
  /**
   * Looks for a type 0 wall segment that is horizontal, lies exactly at posY and spans posX; the
   * limits are its ends inset by half the width, so a segment from 100 to 300 with width 20 gives
   * 110 to 290. With no such segment both limits are posX and it cannot walk.
   */
  public void computeLimits() {
    short[][] walls = Camera.instance.wallLines;
    
    for(int i = 0; i < walls.length; ++i) {
      
      if(Camera.instance.lineTypes[i] != 0) {
        continue;
      }
      
      short[] wallLine = walls[i];

      for(int j = 0; j < wallLine.length - 2; j+= 2) {
        int x1 = wallLine[j];
        int y1 = wallLine[j + 1];
        int x2 = wallLine[j + 2];
        int y2 = wallLine[j + 3];
        
        if(y1 != y2) {
          continue;      
        }
        
        if(y1 != posY) {
          continue;
        }
        
        int lowX = Math.min(x1, x2);
        int highX = Math.max(x1, x2);
        
        if(posX < lowX) {
          continue;
        }
        
        if(posX > highX) {
          continue;
        }
        
        minX = lowX + width / 2;
        maxX = highX - width / 2;
        return;
        
      }

    }
    

    
    minX = posX;
    maxX = posX;
  }

  public static Image[] frames = new Image[1];
  public static Image idleImage;
  public static Image paddockImage;

  /**
   * Loads only frames that are still missing, so instances share one copy; the size comes from
   * frame 0.
   */
  public void loadImages() {
    for (int i = 0; i < frames.length; ++i) {
      if (frames[i] == null) {
        frames[i] = GameUtil.loadImage("/sheep_" + i + ".png");
      }
    }
    idleImage = frames[0];
    if (paddockImage == null) {
      paddockImage = GameUtil.loadImage("/sheep_paddock.png");
    }
    width = frames[0].getWidth();
    height = frames[0].getHeight();
  }

  public boolean inPen = false;

  public static Counters paddock;

  /**
   * Searches from the end of the entity list, so the last type 19 entity becomes the paddock; it
   * is cast to this class and resized to the paddock image.
   */
  public void findPaddock() {
    for (int i = GameWorld.instance.entities.length - 1; i >= 0; --i) {
      Entity e = GameWorld.instance.entities[i];
      // Type 19 marks the paddock.
      if (e.type != 19) {
        continue;
      }
      paddock = (Counters) e;
      paddock.inPen = true;
      paddock.width = paddockImage.getWidth();
      paddock.height = paddockImage.getHeight();
      break;
    }
  }

  public int targetX;
  /**
   * Position before this frame's move, used for fence crossing tests and for the falling check in
   * draw.
   */
  public int prevX, prevY;
  public int direction;
  public int stepCounter;
  public int facing;
  public int frameIndex;
  public int frameTimer;
  public int minX, maxX;

  public boolean isHeld;

  public static final int pauseFrames = Config.unit * 1;
  public int pauseTimer;

  public boolean delivered;
  public boolean fellOff;

  public static int sheepCount;

  /**
   * Detaches it from the player, puts it at the player's x on the paddock's y, and narrows its
   * limits to the paddock's width inset by half its own width, so it then walks inside the pen.
   */
  public void deliverToPen() {
    delivered = true;
    isHeld = false;

    if (PlayerCharacter.instance.attachedObject == this) {
      PlayerCharacter.instance.attachedObject = null;
    }

    posX = PlayerCharacter.instance.posX;
    posY = paddock.posY;
    minX = paddock.posX - paddock.width / 2 + width / 2;
    maxX = paddock.posX + paddock.width / 2 - width / 2;
    clampPosition();

    Config.sound = 13;

    Counters.sheepCount++;
  }

  public void pickNewTarget() {
    targetX = minX + GameUtil.randomInt(maxX - minX);
  }

  /**
   * Paddock and fallen instances do nothing; a held one follows the player; on level 10 an
   * undelivered one waits out its spawn delay and then falls under gadget movement; otherwise it
   * pauses or walks.
   */
  public void update() {
    if (fellOff) {
      return;
    }

    if (inPen) {
      return;
    }

    prevX = posX;
    prevY = posY;
    
    if (isHeld) {
      posX = PlayerCharacter.instance.posX;
      posY = PlayerCharacter.instance.posY;
      return;
    }

    if (spawnDelay > 0) {
      spawnDelay--;
      return;
    }

    if (delivered == false && LevelLoader.levelNumber == 10) {
      GadgetManager.instance.moveGadget(this, true);
      // Falling past the level bottom reports a hit, costs a life, and sets fellOff so later
      // updates stop.
      if (posY > Camera.levelHeight) {
        Hud.instance.onHit();
        PlayerCharacter.instance.loseLife(false);
        fellOff = true;
      }
      return;
    }

    if (pauseTimer > 0) {
      --pauseTimer;
      if (pauseTimer != 0) {
        return;
      }
      // A pause that has just run out picks a fresh target.
      chooseDirection();
    }

    // Moves 1 pixel per frame toward targetX; facing shares direction's sign and goes to
    // drawImageAt.
    direction = GameUtil.sign(targetX - posX);
    facing = GameUtil.sign(direction);

    posX += direction * 1;

    // Reaching either limit clamps it there and picks a new target.
    if (posX >= maxX) {
      posX = maxX;
      pickNewTarget();
    } else if (posX <= minX) {
      posX = minX;
      pickNewTarget();
    }

    if (direction != 0) {
      frameTimer--;
      // With one frame the index always goes back to 0.
      int frameCount = 1;      
      
      if (frameTimer < 0) {
        frameTimer = 1;
        ++frameIndex;
        if (frameIndex >= frameCount) {
          frameIndex = 0;
        }
      }
    } else {
      frameIndex = 0;
    }

    // Arriving at the target starts a new pause.
    if (Math.abs(targetX - posX) < 1) {
      resetPauseTimer();
    }

    avoidFences();

    clampPosition();
  }

  public void resetPauseTimer() {
    // A pause lasts pauseFrames plus a random extra of up to pauseFrames.
    pauseTimer = Counters.pauseFrames + GameUtil.randomInt(Counters.pauseFrames);
  }

  /**
   * Leaves direction as it was when the new target equals posX.
   */
  public void chooseDirection() {
    targetX = GameUtil.randomInt(maxX - minX) + minX;
    if (targetX < posX) {
      direction = -1;
    } else if (targetX > posX) {
      direction = 1;
    }

    facing = GameUtil.sign(direction);
  }

  /**
   * The level edges are applied first and the walk limits second, so the limits decide when both
   * apply.
   */
  public void clampPosition() {
    int rightLimit = Camera.levelWidth - width / 2;
    if (posX < width / 2) {
      posX = width / 2;
    } else if (posX > rightLimit) {
      posX = rightLimit;
    }
    if (posX < minX) {
      posX = minX;
    } else if (posX > maxX) {
      posX = maxX;
    }
  }

  /**
   * Tests this frame's move against active type 0 walls, and only their vertical segments: a cheap
   * bounding box check first, then an exact crossing test. On the first hit it puts the position
   * one pixel back on the side it came from, e.g. moving right onto a wall at x 200 ends at 199,
   * and picks a new target.
   */
  public void avoidFences() {
    short[][] walls = Camera.instance.wallLines;

    int lowX, highX, lowY, highY;
    
    if(posX < prevX) {
      lowX = posX;
      highX = prevX; 
    }
    else {
      lowX = prevX;
      highX = posX;  
    }

    if(posY < prevY) {
      lowY = posY;
      highY = prevY; 
    }
    else {
      lowY = prevY;
      highY = posY;  
    }

    
    for (int i = 0; i < walls.length; ++i) {
      
      if(Camera.instance.lineTypes[i] != 0) {
        continue;
      }

      
      if (Camera.instance.lineActive[i] == false) {
        continue;
      }

      
      short[] wallLine = walls[i];

      for(int j = 0; j < wallLine.length - 2; j+= 2) {
        int x1 = wallLine[j];
        int y1 = wallLine[j + 1];
        int x2 = wallLine[j + 2];
        int y2 = wallLine[j + 3];
        
        if(x1 != x2) {
          continue; // only vertical lines block.
        }

        if(GameUtil.instance.boxesOverlap(lowX, lowY, highX, highY, x1, y1, x2, y2) == false) {
          continue;
        }
        
        if(GameUtil.instance.segmentsCross(prevX, prevY - 1, posX, posY, x1, y1, x2, y2) == false) {
          continue;
        }
        
        if(x2 - x1 == 0) {
          if(posX > prevX) {
            posX  = x1 - 1;
          }
          else if(posX < prevX) {
            posX = x1 + 1;          
          }
        }
        
        pickNewTarget();
        return;
      }            
    }
  }

  public void draw(Graphics g) {
    if (isHeld) {
      return;
    }

    Image image;

    // On level 10 an undelivered instance that moved down this frame is drawn with the idle image.
    if (inPen == false && LevelLoader.levelNumber == 10 && prevY < posY) {
      GadgetManager.instance.drawImageAt(g, idleImage, posX, posY, facing);
      return;
    }

    else if (inPen) {
      image = paddockImage;
    } else if (pauseTimer > 0) {
      image = frames[0];
    } else {
      image = frames[frameIndex];
    }

    GadgetManager.instance.drawImageAt(g, image, posX,  posY, facing);
  }

  /**
   * Clears the shared images; the next loadImages call loads them again.
   */
  public void release() {
    for (int i = 0; i < frames.length; ++i) {
      frames[i] = null;
    }
    idleImage = null;
    paddockImage = null;
  }

  /**
   * Only event type 5 counts; while held within reach of the paddock it is delivered and the event
   * is consumed.
   */
  public boolean handleKey(int eventType) {
    if (eventType != 5) {
      return false;
    }

    if (isHeld && GadgetManager.instance.isWithinReach(paddock.posX, paddock.posY, paddock.width)) {
      deliverToPen();
      return true;
    }
    return false;
  }

  /**
   * Ignored during the intro and after delivery. On the paddock it delivers whatever the player
   * carries when that object's type is 19; on any other instance it is picked up only when the
   * player carries nothing.
   */
  public void trigger() {
    if (Camera.instance.introActive) {
      return;
    }

    if (delivered) {
      return;
    }

    if (inPen) {
      // On the paddock, strings[145] appears when the player holds nothing.
      if (PlayerCharacter.instance.attachedObject == null) {
        Hints.instance.show(Config.strings[145]);
        return;
      }

      if (PlayerCharacter.instance.attachedObject.type != 19) {
        return;
      }

      ((Counters) PlayerCharacter.instance.attachedObject).deliverToPen();

      return;
    }

    if (PlayerCharacter.instance.attachedObject != null) {
      return;
    }

    isHeld = true;
    PlayerCharacter.instance.attachedObject = this;
  }

  public boolean isTouchingPlayer() {
    if (isHeld) {
      return false;
    }

    return GadgetManager.instance.isWithinReach(posX, posY, width);
  }

  public int spawnDelay;
  /**
   * Static counter giving each reset a sequence number; the constructor sets it back to 0.
   */
  public static int spawnCount;
  public int spawnIndex;
  
  /**
   * Every reset also zeroes the shared delivered count. The random direction target is then
   * replaced by posX, so it stands still until the first pause ends and chooseDirection picks a
   * target.
   */
  public void reset() {
    spawnIndex = Counters.spawnCount++;

    delivered = false;
    fellOff = false;
    isHeld = false;
    Counters.sheepCount = 0;

    pauseTimer = 0;
    resetFrame();

    if (paddock == null) {
      this.findPaddock();
    }
    
    // this isn't the paddock:
    if(paddock != this) {
      // randomly set direction:
      if (GameUtil.randomInt(10) >= 5) {
        direction = 1;
        targetX = this.maxX;
      } else {
        direction = -1;
        targetX = this.minX;
      }
    }
    else {
      direction = 1;
    }

    stepCounter = 0;
    facing = GameUtil.sign(direction);

    targetX = posX;

    resetPauseTimer();

    // Level 10 instances start just above the level and wait 3 units minus a quarter, plus 10
    // units per earlier spawn: with a unit of 20 that is 55 frames for the first and 255 for the
    // second.
    if (inPen == false && LevelLoader.levelNumber == 10) {
      posY = -height;
      spawnDelay = Config.unit * 3 - Config.unit / 4 + spawnIndex * Config.unit * 10;      
    }
  }

  public void resetFrame() {
    frameIndex = 0;
    frameTimer = 1;
  }

 
}
