import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// pickup/key/collectible entity
public class Pickup extends Entity {
  // falling/collectible state
  public boolean active = true;
  // preloaded sprite from GameWorld.images[type]
  public Image image;
  // spawn position
  public int originX;
  public int originY;
  // previous position for swept collision
  public int prevX;
  public int prevY;
  // most recently created type-40 pickup
  public static Pickup activeInstance;

  public Pickup(int x, int y, int type) {
    super(x, y, type);
    image = GameWorld.images[this.type];

    originX = posX;
    originY = posY;
    width = image.getWidth();
    height = image.getHeight();

    // Only the most recently built type-40 pickup is kept; earlier ones are replaced.
    if (this.type == 40) activeInstance = this;
  }

  public void reset() {
    active = true;
    if (type == 38) resetPosition();
  }

  public void update() {
    if (!active) return;

    if (type == 38) {
      // While cheese flag 6 is set, a type-38 pickup above the level waits and does not fall.
      if (posY < 0 && Hud.instance.cheeseFlags[6]) return;
      GadgetManager.instance.moveGadget(this, true);
      // A type-38 pickup that drops out of the level respawns above it, so it keeps falling again.
      if (posY > Camera.levelHeight + height) resetPosition();
    }

    // type 40 is collected through trigger()
    if (type == 40) return;
    // Other types are collected as soon as they are on screen, with no contact check.
    if (!isOnScreen()) return;

    collect();
  }

  public void resetPosition() {
    if (GameUtil.randomInt(10) >= 5) {
      posX = Camera.tileSize * 13 / 2;
    } else {
      posX = Camera.tileSize * 21 / 2;
    }
    posY = -image.getHeight();
    // The respawn height is 60 to 119 scale units above the top, so the wait before it appears
    // varies.
    posY -= (60 + GameUtil.randomInt(60)) * Camera.tileSize;
    active = true;
  }

  public void draw(Graphics g) {
    if (!active) return;

    int screenX = posX - Camera.instance.cameraX;
    int screenY = posY - Camera.instance.cameraY;
    // platform uses a two-frame animation; all other types draw their own static sprite
    Image sprite;
    if (type == 40) {
      sprite = Effects2.pieImages[Clock.instance.ticks % 2];
      paintCount(g, posX, posY);
    } else {
      sprite = image;
    }
    g.drawImage(sprite, screenX, screenY, Graphics.BOTTOM | Graphics.HCENTER);
  }

  public static void paintCount(Graphics g, int x, int y) {
    x -= Camera.instance.cameraX;
    y -= Camera.instance.cameraY;
    // The count is shown in whole tiles, rounded down by integer division.
    String text = "" + Effects2.instance.pieTimer / Config.unit;
    // The game font draws in the current colour; the count shows white on the dark level.
    g.setColor(0xffffff);
    Config.font.drawString(g, text, x, y - Camera.tileSize / 2, Graphics.BOTTOM | Graphics.HCENTER);
  }

  public boolean isOnScreen() {
    return GadgetManager.instance.isWithinRange(posX, posY, width, height);
  }

  // Entity interface implementations
  public void release() {
  }

  public void collect() {
    active = false;
    Effects.instance.spawn(posX, posY, 1);
    switch (type) {
      case 8:
        Hud.instance.unlockCheese(0);
        Config.sound = 3;
        Hints.instance.show(Config.strings[142]);
        break;
      case 9:
        Config.sound = 3;
        Hud.instance.unlockCheese(1);
        Hints.instance.show(Config.strings[143]);
        break;
      case 22:
        Config.sound = 3;
        Hud.instance.onPartCollected();
        break;
      case 32:
        Config.sound = 3;
        Hud.instance.onCrackerCollected();
        break;
      case 38:
        Config.sound = 3;
        Hud.instance.unlockCheese(6);
        resetPosition();
        break;
      case 40:
        Config.sound = 3;
        // board the platform
        PlayerCharacter.instance.attachedObject = this;
        // This marks the platform inactive, so update and paint skip it while it is boarded.
        active = false;
        break;
    }
  }

  public boolean isTouchingPlayer() {
    // only type 40 reports contact here; other pickups are collected in update()
    if (type == 40) return isOnScreen();
    return false;
  }

  public void trigger() {
    if (type == 40) { collect(); return; }
  }

  public boolean handleKey(int keyCode) {
    if (type == 40) {
      if (keyCode == 5) { Effects2.instance.throwPie(); return true; }
      return false;
    }
    return false;
  }

  // moves down onto the enabled level segments; returns true on landing
  public boolean landOnFloor(boolean highThrow, boolean thrownByPlayer) {
    int sweepMinX, sweepMaxX, sweepMinY, sweepMaxY;
    int x1, y1, x2, y2;
    int dx;
    short[][] segments = Camera.instance.wallLines;

    // x is clamped to the level bounds before the sweep box is built.
    if (posX < 0) posX = 0;
    if (posX > Camera.levelWidth) posX = Camera.levelWidth;

    if (posX < prevX) {
      sweepMinX = posX;
      sweepMaxX = prevX;
    }
    else {
      sweepMinX = prevX;
      sweepMaxX = posX;
    }
    if (posY < prevY) {
      sweepMinY = posY;
      sweepMaxY = prevY;
    }
    else {
      sweepMinY = prevY;
      sweepMaxY = posY;
    }

    for (int i = 0; i < segments.length; i++) {
      if (thrownByPlayer) {
        // When thrown by the player, segment 6 is skipped; when not a high throw, segments 1 and
        // 6 are also skipped.
        if (i == 6) continue;
      } else if (!(highThrow)) {
        if (i == 1 || i == 6) continue;
      }
      if (!Camera.instance.lineActive[i]) continue;
      short[] seg = segments[i];

      for (int j = 0; j < seg.length - 2; j += 2) {
        x1 = seg[j];
        y1 = seg[j + 1];
        x2 = seg[j + 2];
        y2 = seg[j + 3];

        // Only downward movement can land, so a rising pickup passes through floors.
        if (posY < prevY) continue;
        if (!GameUtil.instance.boxesOverlap(sweepMinX, sweepMinY, sweepMaxX, sweepMaxY, x1, y1, x2, y2)) continue;
        if (!GameUtil.instance.segmentsCross(prevX, prevY, posX, posY, x1, y1, x2, y2)) continue;

        dx = x2 - x1;
        if (dx == 0) continue;

        // The floor y is interpolated at posX, with no one-pixel lift, unlike
        // Penguin.collideGround.
        posY = y1 + (y2 - y1) * (posX - x1) / dx;

        // landed after the player's throw
        if (thrownByPlayer) {
          Effects2.instance.releasePie();
          Effects2.instance.checkPieHits();
        }
        return true;
      }
    }
    return false;
  }
}
