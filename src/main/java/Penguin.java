import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// enemy penguin that patrols the platform lines and shoots at the player
public class Penguin extends Entity {
  /**
   * Sixteen aim directions around a circle, scaled by 100; index 0 points straight down (sin 0,
   * cos 100) and index 8 straight up.
   */
  public static final int[] SIN_TABLE = {0, 38, 70, 92, 100, 92, 70, 38, 0, -38, -70, -92, -100, -92, -70, -38};
  public static final int[] COS_TABLE = {100, 92, 70, 38, 0, -38, -70, -92, -100, -92, -70, -38, 0, 38, 70, 92};

  // penguin state machine
  public static final int IDLE = 0, SHOOTING = 1, WALKING = 2, JUMPING = 3, WAITING = 4;
  public int state;

  public static int walkSpeed = Camera.tileSize / 6;
  public static int upGravity = 2;
  public static int downGravity = 3;
  public static int jumpTicks = 7;
  public static int bounceTicks = 4;

  // hit cooldown
  public static final int HIT_COOLDOWN = Config.unit * 3;
  public int cooldown;

  // hurt/death timer
  public static final int HURT_TIME = Config.unit * 2;
  public int hurtTimer;
  public int lives;

  public Image[] walkImages;
  public Image[] aimImages;
  public Image[] dieImages;

  public int lockTicks;

  public int aimFrame;
  public int prevX;
  public int prevY;
  public int moveDir;
  public int fallSpeed;
  public int velX;
  public int velY;
  public int frictionX;
  public int frictionY;
  public int jumpTimer;
  public int facing;
  // true = standing on a floor, false = airborne
  private boolean onGround;

  // jump was requested while airborne
  public boolean jumpQueued;
  public int animFrame;
  public int animTimer;
  public int airTime;
  public int groundY;

  public static final int HALF_SIZE = Config.unit / 2;
  // when set, the next landing only counts on the last patrol line
  public boolean pendingDrop;

  // set once the death fall has left the level
  public boolean dead;
  public static Penguin instance;

  /*** Enemy AI ***/
  // segment indices for the four patrol lines
  public int[] patrolLines;
  // y-position of each patrol line (for nearest-line navigation)
  public int[] patrolLineY;
  // wait frames between state decisions
  public static final int WAIT_DELAY = Config.unit * 2;
  // shorter delay used when re-aiming off-screen
  public static final int QUICK_DELAY = WAIT_DELAY / 3;
  // countdown before the next state decision
  public int delay;

  // bullet pool — penguin fires one bullet at a time
  public int[] bulletX;
  public int[] bulletY;
  // frame index at fire time, indexes into SIN/COS/BULLET tables
  public int[] bulletFrame;
  public int[] bulletLife;
  public static final int BULLET_LIFE = Config.unit * 4;
  public int burstLeft;
  // frames between consecutive burst bullets
  public static final int BURST_GAP = Config.unit / 4;
  public int burstTimer;

  // per-frame bullet step for each aim direction
  public static final int[] BULLET_DX = {0, 1, 2, 2, 2, 2, 2, 1, 0, -1, -2, -2, -2, -2, -2, -1};
  public static final int[] BULLET_DY = {2, 2, 2, 1, 0, -1, -2, -2, -2, -2, -2, -1, 0, 1, 2, 2};
  public int bulletSpeed;
  // horizontal walk range, taken from the patrol line in reset()
  public int minX;
  public int maxX;
  public int prevState;
  public Image bulletImage;

  public Penguin(int x, int y, int type) {
    super(x, y, type);

    // These assignments overwrite the shared static tuning every time a penguin is built, so the
    // static initial values above only hold until then.
    walkSpeed = 2;
    upGravity = 2;
    downGravity = 3;
    jumpTicks = 5;
    bounceTicks = 2;
    walkImages = new Image[4];
    aimImages = new Image[9];
    dieImages = new Image[3];
    patrolLines = new int[]{3, 2, 1, 0};
    patrolLineY = new int[patrolLines.length];

    // The bullet arrays have length 1, which matches the hard-coded loop bound of 1 in the bullet
    // loops.
    bulletX = new int[1];
    bulletY = new int[1];
    bulletFrame = new int[1];
    bulletLife = new int[1];
    loadImages();
    bulletSpeed = Camera.tileSize / 6;
    instance = this;
  }

  public void prepareShot() {
    if (Camera.instance.introActive) return;

    aimFrame = getAimIndex();
    // A negative aim index wraps into the table, so -2 becomes 14.
    if (aimFrame < 0) aimFrame = SIN_TABLE.length + aimFrame;
    if (lives > 0) burstLeft = 1; else burstLeft = 1;
  }

  public void loadImages() {
    for (int i = 0; i < 4; i++) if (walkImages[i] == null) walkImages[i] = GameUtil.loadImage("/penguin_walk_" + i + ".png");
    width = walkImages[0].getWidth();
    height = walkImages[0].getHeight();

    for (int i = 0; i < 9; i++) if (aimImages[i] == null) aimImages[i] = GameUtil.loadImage("/penguin_aim_" + i + ".png");
    // The first death frame reuses aim frame 7, so it follows whatever image aimImages[7] holds.
    dieImages[0] = aimImages[7];

    if (dieImages[1] == null) dieImages[1] = GameUtil.loadImage("/penguin_die_1.png");
    if (dieImages[2] == null) dieImages[2] = GameUtil.loadImage("/penguin_die_2.png");
    if (bulletImage == null) bulletImage = GameUtil.loadImage("/bullet.png");
  }

  public void reset() {
    hurtTimer = 0;
    dead = false;
    lives = 3;
    pendingDrop = false;
    jumpQueued = false;
    cooldown = 0;
    airTime = 0;
    facing = 1;
    jumpTimer = 0;
    onGround = false;
    resetAnim();
    moveDir = 0;
    fallSpeed = 0;
    groundY = posY;
    resetMotion();
    // Each patrol line's y is read from the second value (index 1) of its segment, so
    // nearestPatrolLine compares against the line's first point.
    for (int i = 0; i < patrolLineY.length; i++) patrolLineY[i] = Camera.instance.wallLines[patrolLines[i]][1];

    // walk range comes from the patrol line at index 1
    // walk range is clamped to the segment endpoints so the penguin cannot slide off the edges
    minX = Camera.instance.wallLines[patrolLines[1]][0] + width;
    // With a segment from x 0 to 200 and width 20, the walk range is 20 to 180.
    maxX = Camera.instance.wallLines[patrolLines[1]][2] - width;
    resetToIdle();
  }

  public void resetMotion() {
    velX = 0;
    velY = 0;
    frictionX = 0;
    frictionY = 0;
  }

  public int screenSide() {
    if (posX - width < Camera.instance.cameraX) return -1;
    if (posX + width > Camera.instance.cameraX + Config.screenWidth) return 1;
    return 0;
  }

  public boolean isOnScreen() {
    // moveDir is set as a side effect, pointing back toward the visible area when the penguin is
    // off screen.
    moveDir = -screenSide();
    return moveDir == 0;
  }

  public void updateState() {
    // No decision is made while airborne or hurt, and the delay countdown also pauses then.
    if (!onGround) return;
    if (hurtTimer > 0) return;

    if (delay > 0) {
      delay--;
      return;
    }

    if (state == WAITING) {
      decideAction();
      return;
    }

    switch (state) {
      case IDLE:
        // The penguin stays idle until it is fully on screen, and only then fires.
        if (!isOnScreen()) return;
        state = SHOOTING;
        prepareShot();
        break;

      case SHOOTING:
        if (burstLeft > 0) return;
        enterWait();
        break;

      case WALKING:
        walkToEdge();
        break;

      case JUMPING:
        moveToPlayerLine();
        enterWait();
        break;
    }
  }

  public void resetDelay() {
    if (screenSide() != 0) {
      delay = QUICK_DELAY;
    } else {
      delay = WAIT_DELAY;
    }
  }

  public void enterWait() {
    prevState = state;
    state = WAITING;
  }

  public void resetToIdle() {
    moveDir = 0;
    state = IDLE;
    resetDelay();
  }

  // walk until reaching the clamped minX/maxX boundary, then wait
  public void walkToEdge() {
    if (moveDir == 0) {
      resetToIdle();
      return;
    }
    if (moveDir < 0) {
      if (posX <= minX) {
        moveDir = 0;
        enterWait();
      }
      return;
    }
    if (moveDir > 0) {
      if (posX >= maxX) {
        moveDir = 0;
        enterWait();
      }
      return;
    }
  }

  // move toward the player in the same y row
  public void chasePlayer() {
    state = WALKING;
    moveDir = GameUtil.sign(PlayerCharacter.instance.posX - posX);
    // if the player is at the same x, head toward the middle of the level
    if (moveDir == 0) {
      // At equal x, this turns toward the level's middle so the walk has a direction.
      if (posX >= Camera.levelWidth / 2) moveDir = -1; else moveDir = 1;
    }
  }

  public void decideAction() {
    // while a decoy exists, go back to idle
    if (Decoy.instance != null) {
      resetToIdle();
      return;
    }
    // same row as player — just walk toward them
    if (nearestPatrolLine(PlayerCharacter.instance.posY) == nearestPatrolLine(posY)) {
      // only walk if player is within the penguin's own horizontal patrol segment
      // otherwise the penguin would walk off its segment edge
      if (PlayerCharacter.instance.posX >= minX && PlayerCharacter.instance.posX <= maxX) {
        chasePlayer();
      } else {
        resetToIdle();
      }
      return;
    }
    // after shooting, change line toward the player
    if (prevState == SHOOTING) {
      enterJumpState();
    } else {
      resetToIdle();
    }
  }

  public void enterJumpState() {
    state = JUMPING;
    resetDelay();
    moveDir = 0;
  }

  // move toward the player's patrol line: a short hop with a pending drop, or a long jump
  public void moveToPlayerLine() {
    // Line indices follow patrolLines order, so a positive delta means the player's line comes later
    // in that array.
    int myLine = nearestPatrolLine(posY);
    int target = nearestPatrolLine(PlayerCharacter.instance.posY);
    int delta = target - myLine;
    if (delta == 0) {
      chasePlayer();
      return;
    }
    if (delta > 0) {
      jump(false);
      // The short hop is set to pass through every line until it reaches the last patrol line.
      pendingDrop = true;
      return;
    }
    boolean longJump = true;
    jump(longJump);
  }

  public void updateBurst() {
    if (burstLeft <= 0) return;
    if (burstTimer > 0) {
      burstTimer--;
      return;
    }
    fireBullet();
    burstLeft--;

    if (burstLeft > 0) burstTimer = BURST_GAP;
  }

  public void fireBullet() {
    int i = findFreeBulletSlot();
    if (i < 0) return;
    int reach;

    bulletLife[i] = BULLET_LIFE;
    bulletFrame[i] = aimFrame;
    if (lockTicks > 0) lockTicks--;
    reach = height * 3 / 4;
    bulletX[i] = posX;
    // The bullet starts three quarters of the penguin's height away along the aim direction. For
    // height 40 and aim 4, x grows by 30.
    bulletX[i] += reach * SIN_TABLE[aimFrame] / 100;
    bulletY[i] = posY - height / 2;
    bulletY[i] += reach * COS_TABLE[aimFrame] / 100;
  }

  public int findFreeBulletSlot() {
    for (int i = 0; i < 1; i++) if (bulletLife[i] <= 0) return i;
    return -1;
  }

  public void updateBullets() {
    updateBurst();
    for (int i = 0; i < 1; i++) {
      if (bulletLife[i] <= 0) continue;
      int stepX = BULLET_DX[bulletFrame[i]] * bulletSpeed;
      bulletX[i] += stepX;
      bulletY[i] += BULLET_DY[bulletFrame[i]] * bulletSpeed;

      // Life is decremented before the hit tests, so a bullet still hits on its final frame.
      bulletLife[i]--;
      // a decoy in the way takes the bullet
      Entity hit = findHitDecoy(i);
      if (hit != null) {
        bulletLife[i] = 0;
        removeDecoy(hit);
        continue;
      }
      // belly-slide makes the player unreachable
      if (!PlayerCharacter.instance.sliding && bulletHits(i, PlayerCharacter.instance)) {
        bulletLife[i] = 0;
        PlayerCharacter.instance.hurtFrom(stepX);
      }
    }
  }

  public Entity findHitDecoy(int bulletIdx) {
    // scan the gadget slots for a decoy hit by the bullet
    for (int i = 0; i < GadgetManager.instance.gadgets.length; i++) {
      Entity gadget = GadgetManager.instance.gadgets[i];
      if (gadget == null || gadget.type != 11) continue;
      if (bulletHits(bulletIdx, gadget)) return gadget;
    }
    return null;
  }

  public void removeDecoy(Entity t) {
    GadgetManager.instance.removeGadget(t);
    Decoy.instance = null;
  }

  public boolean bulletHits(int i, Entity t) {
    if (t == null) return false;
    if (bulletX[i] < t.posX - t.width / 2) return false;
    if (bulletX[i] > t.posX + t.width / 2) return false;
    if (bulletY[i] < t.posY - t.height) return false;
    if (bulletY[i] > t.posY) return false;
    return true;
  }

  public void tryHitPlayer() {
    if (cooldown > 0) return;
    // The contact box is widened by the player's width, so the two sprites count as touching when
    // their edges meet.
    if (!GadgetManager.instance.isWithinRange(posX, posY, width + PlayerCharacter.instance.width, height)) return;
    if (!PlayerCharacter.instance.sliding) {
      // walking penguin blocks the player — same rule as bullets
      PlayerCharacter.instance.hurtFrom(moveDir);
      return;
    }
    // belly-slide hurts the penguin on contact
    takeHit(PlayerCharacter.instance.facing);
    PlayerCharacter.instance.recoil();
  }

  public void updateDeath() {
    posX += moveDir;
    posY += fallSpeed;
    fallSpeed += Camera.tileSize / 8;
    if (fallSpeed > Camera.tileSize) fallSpeed = Camera.tileSize;

    // Death only ends once the penguin has fallen ten heights below the bottom of the level.
    if (posY - height * 10 > Camera.levelHeight) {
      // death fall finished
      Hints.instance.show(Config.strings[181]);
      dead = true;
    }
  }

  public void update() {
    if (cooldown > 0) cooldown--;
    if (hurtTimer > 0) hurtTimer--;

    if (dead) {
      // Once dead, every update stops the clock, and nothing else runs.
      Clock.instance.completeLevel();
      return;
    }

    if (lives < 0) {
      updateDeath();
      return;
    }

    tryHitPlayer();
    updateBullets();
    updateState();
    applyMotion();
  }

  public void applyMotion() {
    prevX = posX;
    prevY = posY;

    // jumpTimer keeps dropping below zero, and only a value above zero means upward push.
    jumpTimer--;

    posX += moveDir * walkSpeed;
    posX += velX;
    posY += velY;
    // The friction values are percentages: 80 keeps 80 percent of velX each frame until integer
    // division reaches zero.
    velX = velX * frictionX / 100;
    velY = velY * frictionY / 100;

    if (moveDir == 0 && hurtTimer <= 0) {
      animFrame = 0;
    } else {
      animTimer--;
      if (animTimer < 0) {
        if (hurtTimer > 0) animTimer = 3; else animTimer = 1;
        animFrame++;

        // Walk frames cycle 0 to 3, while hurt frames stop at the third die frame.
        if (hurtTimer == 0) {
          if (animFrame >= 4) animFrame = 0;
        } else {
          if (animFrame > 2) animFrame = 2;
        }
      }
    }

    if (jumpTimer > 0) {
      fallSpeed -= upGravity;
      posY += fallSpeed;
    } else {
      fallSpeed += downGravity;
      posY += fallSpeed;
    }

    // onGround stays false unless collideGround finds a floor this frame.
    onGround = false;
    collideGround();
    clampX();

    if (!onGround) airTime++; else {
      airTime = 0;
      groundY = posY;
    }

    if (posX > prevX) facing = 1; else if (posX < prevX) facing = -1;
  }

  // keep posX within the patrol bounds
  public void clampX() {
    if (posX < minX) posX = minX;
    else if (posX > maxX) posX = maxX;
  }

  public void collideGround() {
    short[][] segments = Camera.instance.wallLines;
    int segMinX, segMaxX, segMinY, segMaxY;
    int x1, y1, x2, y2;

    // Raising prevY by 2 makes the swept line start just above a floor the penguin stands on, so
    // it is found again each frame.
    prevY -= 2;
    if (posX < prevX) {
      segMinX = posX;
      segMaxX = prevX;
    }
    else {
      segMinX = prevX;
      segMaxX = posX;
    }

    if (posY < prevY) {
      segMinY = posY;
      segMaxY = prevY;
    }
    else {
      segMinY = prevY;
      segMaxY = posY;
    }

    for (int i = 0; i < segments.length; i++) {
      if (!Camera.instance.lineActive[i]) continue;
      short[] seg = segments[i];

      for (int j = 0; j < seg.length - 2; j += 2) {
        x1 = seg[j];
        y1 = seg[j + 1];
        x2 = seg[j + 2];
        y2 = seg[j + 3];

        // While moving up, only vertical walls are tested, so the penguin can jump up through
        // floors.
        if (posY < prevY && x1 != x2) continue;
        if (!GameUtil.instance.boxesOverlap(segMinX, segMinY, segMaxX, segMaxY, x1, y1, x2, y2)) continue;
        if (!GameUtil.instance.segmentsCross(prevX, prevY, posX, posY, x1, y1, x2, y2)) continue;

        int dx = x2 - x1;

        if (dx == 0) {
          // vertical wall — push posX back out of it
          if (posX > prevX) posX = x1 - 1;
          else if (posX < prevX) posX = x1 + 1;
          continue;
        }

        // a pending drop only lands on the last patrol line
        if (pendingDrop) {
          // A landing on any other line cancels the pending drop, and this frame finds no floor.
          if (y1 != patrolLineY[patrolLineY.length - 1]) {
            pendingDrop = false;
            return;
          }
          pendingDrop = false;
        }

        // This interpolates the floor y at posX and places the penguin one pixel above it.
        posY = y1 + (y2 - y1) * (posX - x1) / dx - 1;
        land();
        return;
      }
    }
  }

  public void land() {
    fallSpeed = 0;
    onGround = true;
    jumpQueued = false;
    // There is no check here for jumpQueued, so a queued jump is dropped on landing.
    jumpQueued = false;
  }

  public void paintBullets(Graphics g) {
    for (int i = 0; i < 1; i++) {
      if (bulletLife[i] > 0) g.drawImage(bulletImage, bulletX[i] - Camera.instance.cameraX, bulletY[i] - Camera.instance.cameraY, Graphics.VCENTER | Graphics.HCENTER);
    }
  }

  public void draw(Graphics g) {
    paintBullets(g);

    if (hurtTimer > 0 || lives < 0) {
      if (lives >= 0) {
        // While hurt, the sprite is skipped on alternate pairs of cooldown frames, which makes it
        // blink.
        if (cooldown / 2 % 2 == 0) return;
      }
      GadgetManager.instance.drawImageAt(g, dieImages[animFrame], posX, posY + 1, -facing);
      return;
    }

    GameUtil.instance.setClipToScreen(g);
    if (moveDir == 0) {
      paintAim(g);
      return;
    }

    Image img = walkImages[animFrame];
    GadgetManager.instance.drawImageAt(g, img, posX, posY + 1, facing);
  }

  public void paintAim(Graphics g) {
    if (PlayerCharacter.instance.posX >= posX) {
      facing = 1;
    } else {
      facing = -1;
    }

    int frame;
    if (burstLeft > 0) {
      frame = aimFrame;
    } else {
      // A negative aim index is drawn with its mirror frame and then clamped to the nine aim
      // images.
      frame = Math.abs(getAimIndex());
    }
    if (frame > aimImages.length - 1) frame = aimImages.length - 1;
    Image img = aimImages[frame];

    GadgetManager.instance.drawImageAt(g, img, posX, posY + 1, facing);
  }

  public int getAimIndex() {
    int dx, dy;

    if (Decoy.instance != null && lockTicks > 0) {
      dx = Decoy.instance.posX;
      dy = Decoy.instance.posY;
    } else {
      dx = PlayerCharacter.instance.posX;
      dy = PlayerCharacter.instance.posY;
    }
    // The aim targets the middle of the player's height and starts from the penguin's middle.
    dy -= PlayerCharacter.instance.height / 2;
    dy -= (posY - height / 2);
    dx -= posX;
    // Level targets get index 4, or -4 to the left, which also keeps the angle math away from dy 0.
    if (dy == 0) return dx < 0 ? -4 : 4;
    if (Math.abs(dx) < Camera.tileSize / 2) {
      if (dy >= 0) return 0; else if (dy < 0) return 8;
    }
    // The angle is in degrees and maps to 16 steps of 22.5 degrees, so 90 degrees gives index 4.
    return angleOf(dx, dy) * 16 / 360;
  }

  public int angleOf(int dx, int dy) {
    int deg = 0;
    int tmp;

    // This integer atan2 rotates the vector by 180, 90, 45, 27, 14 and 7 degrees in turn, then
    // adds a linear remainder.
    if ((dy | dx) == 0) return 0;
    if (dx < 0) {
      deg -= 180;
      dx = -dx;
      dy = -dy;
    }
    if (dy < 0) {
      deg += 90;
      tmp = dx;
      dx = -dy;
      dy = tmp;
    }
    if (dx > dy) {
      deg += 45;
      tmp = dx;
      dx -= dy;
      dy += tmp;
    }
    if (2 * dx > dy) {
      deg += 27;
      tmp = dx;
      dx = 2 * dx - dy;
      dy = 2 * dy + tmp;
    }
    if (4 * dx > dy) {
      deg += 14;
      tmp = dx;
      dx = 4 * dx - dy;
      dy = 4 * dy + tmp;
    }
    if (8 * dx > dy) {
      deg += 7;
      tmp = dx;
      dx = 8 * dx - dy;
      dy = 8 * dy + tmp;
    }
    // After the rotations, dx/dy is small, and 56 times that ratio estimates the remaining angle
    // in degrees.
    return deg + 56 * dx / dy;
  }

  public void release() {
    for (int i = 0; i < 4; i++) walkImages[i] = null;
    for (int i = 0; i < 9; i++) aimImages[i] = null;
    for (int i = 0; i < 3; i++) dieImages[i] = null;
    bulletImage = null;
  }

  // longJump pushes upward for jumpTicks, otherwise for bounceTicks; queued while airborne
  public void jump(boolean longJump) {
    if (!onGround) {
      jumpQueued = true;
      return;
    }
    jumpQueued = false;

    if (longJump) jumpTimer = jumpTicks; else jumpTimer = bounceTicks;
    // The upward speed starts at twice upGravity and shrinks by upGravity each frame while
    // jumpTimer is positive.
    fallSpeed = upGravity * -2;
    onGround = false;
  }

  public boolean handleKey(int keyCode) {
    return false;
  }

  public void resetAnim() {
    animFrame = 0;
    animTimer = 1;
  }

  public void die() {
    // hand the death over to the level and start the fall
    Config.sound = 12;
    Camera.instance.focusTarget = this;
    Camera.instance.cameraSnapping = true;
    Camera.instance.shakeFrames = 10;
    for (int i = 0; i < 1; i++) bulletLife[i] = -1;
    animFrame = 2;
    // The death fall drifts away from the facing side and starts upward at one full scale unit.
    moveDir = -facing * Camera.tileSize / 8;
    fallSpeed = -Camera.tileSize;
  }

  public void takeHit(int dir) {
    // The cooldown and hurt checks stop one contact from taking several lives.
    if (cooldown > 0) return;
    if (hurtTimer > 0) return;

    cooldown = HIT_COOLDOWN;
    hurtTimer = HURT_TIME;
    lockTicks = 2;
    animFrame = 0;
    animTimer = 3;

    // cancel pending walk and reset AI to a safe state
    moveDir = 0;
    state = IDLE;
    delay = 0;

    // The penguin dies when lives go below zero, so lives 3 allows four hits.
    lives--;
    if (lives < 0) {
      die();
      return;
    }

    Config.sound = 14;

    int dirSign;
    if (dir == 0) {
      // A hit with no direction sends the knockback either way at random.
      if (GameUtil.randomInt(10) >= 5) dirSign = 1; else dirSign = -1;
    } else if (dir > 0) {
      dirSign = 1;
    } else {
      dirSign = -1;
    }

    velX += dirSign * walkSpeed * 4;
    velY = 0;
    frictionX = 80;
    frictionY = 75;
  }

  // Entity interface implementations
  public void trigger() {}

  public boolean isTouchingPlayer() { return false; }

  public int nearestPatrolLine(int y) {
    int nearest = -1;
    int dist = 100000;
    for (int i = 0; i < patrolLineY.length; i++) {
      int delta = Math.abs(patrolLineY[i] - y);
      // On a tie, the earlier index wins, and -1 is returned only when there are no lines.
      if (nearest == -1 || delta < dist) {
        nearest = i;
        dist = delta;
      }
    }

    return nearest;
  }
}
