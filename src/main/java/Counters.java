import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An instance is either a wandering sheep or, when of type 19, the paddock, which findPaddock
 * marks with inPen.
 */
public class Counters extends Entity {
  
  
  public Counters(short x, short y, int type) {
    super(x, y, type);
    
    // Every construction clears the shared paddock and spawn numbering; findPaddock and respawn
    // set them again.
    paddock = null;
    
    Counters.spawnCount = 0;
    
    this.loadImages();
    // Reads Camera.instance.wallLines, so the level's lines must be loaded before construction.
    this.computeLimits();
  }
  
  /**
   * Uses the first horizontal segment of a type-0 line at exactly this y that spans x, inset by
   * half the width. Example: segment 100..300 with width 20 gives 110..290. With no such segment,
   * minX = maxX = x.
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
        
        if(y1 != y) {
          continue;
        }
        
        int lowX = Math.min(x1, x2);
        int highX = Math.max(x1, x2);
        
        if(x < lowX) {
          continue;
        }
        
        if(x > highX) {
          continue;
        }
        
        minX = lowX + width / 2;
        maxX = highX - width / 2;
        return;
        
      }

    }
    

    
    minX = x;
    maxX = x;
  }

  public static Image[] frames = new Image[1];
  public static Image idleImage;
  public static Image paddockImage;

  /**
   * The images are static and shared, loaded once; every instance takes its size from frame 0, and
   * findPaddock overrides the paddock's size.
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

  public void findPaddock() {
    // Searches from the end, so the last type-19 entity becomes the paddock; the cast assumes it
    // is a Counters.
    for (int i = GameWorld.objects.entities.length - 1; i >= 0; --i) {
      Entity e = GameWorld.objects.entities[i];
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
  public int prevX, prevY;
  public int direction;
  public int stepCounter;
  public int speed;
  public int frameIndex;
  public int frameTimer;
  public int minX, maxX;

  public boolean isHeld;

  public static final int pauseFrames = Config.unit * 1;
  public int pauseTimer;

  public boolean delivered;
  public boolean fellOff;

  public static int sheepCount;

  public void deliverToPen() {
    delivered = true;
    isHeld = false;

    if (PlayerCharacter.instance.currentPlatform == this) {
      PlayerCharacter.instance.currentPlatform = null;
    }

    x = PlayerCharacter.instance.x;
    y = paddock.y;
    // Walking limits become the paddock inset by half the sheep width. Example: paddock at 400,
    // width 100, sheep width 20 gives 360..440.
    minX = paddock.x - paddock.width / 2 + width / 2;
    maxX = paddock.x + paddock.width / 2 - width / 2;
    clampPosition();

    Config.nextScreen = 13;

    Counters.sheepCount++;
  }

  public void pickNewTarget() {
    targetX = minX + GameUtil.randomInt(maxX - minX);
  }

  public void updateSheep() {
    if (fellOff) {
      return;
    }

    if (inPen) {
      return;
    }

    prevX = x;
    prevY = y;
    
    if (isHeld) {
      x = PlayerCharacter.instance.x;
      y = PlayerCharacter.instance.y;
      return;
    }

    if (spawnDelay > 0) {
      spawnDelay--;
      return;
    }

    // In level 10 an undelivered sheep falls; once below the level it costs one life, and fellOff
    // stops later updates.
    if (delivered == false && LevelLoader.levelNumber == 10) {
      GadgetManager.instance.moveGadget(this, true);
      if (y > Camera.levelHeight) {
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
      chooseDirection();
    }

    // Moves 1 pixel per frame toward targetX; speed shares direction's sign and goes to
    // drawImageAt.
    direction = GameUtil.sign(targetX - x);
    speed = GameUtil.sign(direction);

    x += direction * 1;

    if (x >= maxX) {
      x = maxX;
      pickNewTarget();
    } else if (x <= minX) {
      x = minX;
      pickNewTarget();
    }

    if (direction != 0) {
      frameTimer--;
      // With one frame, frameIndex always returns to 0.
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

    // Positions are ints, so this means the target was reached; a pause of at least pauseFrames
    // follows.
    if (Math.abs(targetX - x) < 1) {
      resetPauseTimer();
    }

    avoidFences();

    clampPosition();
  }

  public void resetPauseTimer() {
    pauseTimer = Counters.pauseFrames + GameUtil.randomInt(Counters.pauseFrames);
  }

  public void chooseDirection() {
    targetX = GameUtil.randomInt(maxX - minX) + minX;
    if (targetX < x) {
      direction = -1;
    } else if (targetX > x) {
      direction = 1;
    }

    speed = GameUtil.sign(direction);
  }

  /**
   * The level bounds apply first, so the walking limits win when they differ.
   */
  public void clampPosition() {
    int rightLimit = Camera.levelWidth - width / 2;
    if (x < width / 2) {
      x = width / 2;
    } else if (x > rightLimit) {
      x = rightLimit;
    }
    if (x < minX) {
      x = minX;
    } else if (x > maxX) {
      x = maxX;
    }
  }

  /**
   * The sweep from the previous position is tested against active, type-0 vertical segments only;
   * a crossing puts the sheep one pixel back on the side it came from.
   */
  public void avoidFences() {
    short[][] walls = Camera.instance.wallLines;

    int lowX, highX, lowY, highY;
    
    if(x < prevX) {
      lowX = x;
      highX = prevX; 
    }
    else {
      lowX = prevX;
      highX = x;  
    }

    if(y < prevY) {
      lowY = y;
      highY = prevY; 
    }
    else {
      lowY = prevY;
      highY = y;  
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
        
        if(GameUtil.instance.segmentsCross(prevX, prevY - 1, x, y, x1, y1, x2, y2) == false) {
          continue;
        }
        
        if(x2 - x1 == 0) {
          if(x > prevX) {
            x  = x1 - 1;
          }
          else if(x < prevX) {
            x = x1 + 1;          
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

    // In level 10, a sheep whose y increased this frame is drawn with idleImage.
    if (inPen == false && LevelLoader.levelNumber == 10 && prevY < y) {
      GadgetManager.instance.drawImageAt(g, idleImage, x, y, speed);
      return;
    }

    else if (inPen) {
      image = paddockImage;
    } else if (pauseTimer > 0) {
      image = frames[0];
    } else {
      image = frames[frameIndex];
    }

    GadgetManager.instance.drawImageAt(g, image, x,  y, speed);
  }

  public void releaseImages() {
    for (int i = 0; i < frames.length; ++i) {
      frames[i] = null;
    }
    idleImage = null;
    paddockImage = null;
  }

  /**
   * Only event type 5 counts; a held sheep within reach of the paddock is delivered.
   */
  public boolean onFire(int eventType) {
    if (eventType != 5) {
      return false;
    }

    if (isHeld && GadgetManager.instance.isWithinReach(paddock.x, paddock.y, paddock.width)) {
      deliverToPen();
      return true;
    }
    return false;
  }

  public void tryPickUp() {
    if (Camera.instance.introActive) {
      return;
    }

    if (delivered) {
      return;
    }

    if (inPen) {
      // On the paddock, messages[145] appears when the player holds nothing.
      if (PlayerCharacter.instance.currentPlatform == null) {
        Hints.instance.show(Config.messages[145]);
        return;
      }

      if (PlayerCharacter.instance.currentPlatform.type != 19) {
        return;
      }

      ((Counters) PlayerCharacter.instance.currentPlatform).deliverToPen();

      return;
    }

    if (PlayerCharacter.instance.currentPlatform != null) {
      return;
    }

    isHeld = true;
    PlayerCharacter.instance.currentPlatform = this;
  }

  public boolean isOverPaddock() {
    if (isHeld) {
      return false;
    }

    return GadgetManager.instance.isWithinReach(x, y, width);
  }

  public int spawnDelay;
  public static int spawnCount;
  public int spawnIndex;
  
  public void respawn() {
    spawnIndex = Counters.spawnCount++;

    delivered = false;
    fellOff = false;
    isHeld = false;
    // Every respawn clears the delivered count.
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
    speed = GameUtil.sign(direction);

    targetX = x;

    resetPauseTimer();

    if (inPen == false && LevelLoader.levelNumber == 10) {
      // In level 10 each sheep starts above the top, and drops are staggered by spawn order.
      // Example: with unit 20, delays are 55, 255, 455 and so on.
      y = -height;
      spawnDelay = (int)(Config.unit * 3) - Config.unit / 4 + spawnIndex * Config.unit * 10;      
    }
  }

  public void resetFrame() {
    frameIndex = 0;
    frameTimer = 1;
  }

 
}
