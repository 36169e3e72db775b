/*
 * Runs a boss that walks between two limits, throws volleys of two rolling pins followed by a pie,
 * reacts to hits and, once its health falls below zero, tumbles off the level and completes it.
 * Each update first advances an optional camera pan, then moves the pins, the pie, the state
 * machine, the walk animation and the position, in that order; draw paints the body and then the
 * pins. The pie is the shared Pickup.activeInstance, whose motion this class drives, and hits,
 * defeat and pie blasts switch Digger entities (type 41) in GameWorld on or off. Images are static
 * and loaded only while null, and release clears them so a later instance reloads them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Effects2 extends Entity {
    public static final int HIT_DELAY = Config.unit * 3;
    public static Effects2 instance;
    public static final int STUN_DELAY = Config.unit * 3;
    public static final int HURT_DELAY = STUN_DELAY / 3;
    public static Image idleImage;
    public static Image pieThrowImage0;
    public static Image pieThrowImage1;
    public static Image rollThrowImage0;
    public static Image rollThrowImage1;
    public static Image hitImage;
    public static Image[] walkFrames = new Image[4];
    public static Image[] pieImages = new Image[2];
    public static Image[] pinImages = new Image[3];
    public static final int SHOT_LIFE = Config.unit * 4;
    public static final int THROW_INTERVAL = Config.unit * 1;
    public static final int PAN_FRAMES = Config.unit * 2;
    public int pieWidth, pieHeight;
    /**
     * Values 0 to 6 as handled in updateState; updatePosition skips all motion in state 6.
     */
    public int state;
    /**
     * While positive, updateState does nothing else, takeHit ignores further hits and drawBody
     * shows the hit flicker.
     */
    public int actionDelay;
    public int health;
    public int speedX, speedY;
    public int frameIndex, frameTimer;
    public int throwTimer;
    public boolean throwingPie;
    public int minX, maxX;
    public int[] shotX = new int[2];
    public int[] shotY = new int[2];
    public int[] shotVX = new int[2];
    public int[] shotVY = new int[2];
    public int throwCount;
    /**
     * Any value at or below zero marks a free slot: reset writes -1, while expiry, a hit on the
     * player or clearShots leave 0.
     */
    public int[] shotTimers = new int[2];
    /**
     * Set in reset; while alive, updatePosition clamps the boss to these x values.
     */
    public int leftLimit, rightLimit;
    /**
     * Pixels moved per unit of speedX each tick; static, and recomputed in reset.
     */
    public static int dashSpeed = Camera.tileSize / 6;
    public int throwCooldown;
    public int panTimer;
    public int stunTimer;
    public int throwDirection;
    /**
     * True until the first digger revival after reset; only that revival starts the camera pan.
     */
    public boolean firstHit;
    public int panX, panY;
    public int pieVX, pieVY;
    public boolean highThrow;
    /**
     * Set when the player throws the pie; while true the pie has no burst countdown and
     * checkPieHits also tests the boss.
     */
    public boolean ballistic;
    public static final int PIE_LIFE = Config.unit * 11;
    /**
     * While positive, tickThrow skips the pie at the end of a volley.
     */
    public int pieTimer;

    public Effects2(int posX, int posY, int type) {
        super(posX, posY, type);
        loadImages();
        instance = this;
    }

    /**
     * Each static slot is loaded only if still null; the boss size comes from the front image and
     * the pie size from the first pie frame.
     */
    public void loadImages() {
        for (int i = 0; i < 4; i++)
            if (walkFrames[i] == null) walkFrames[i] = GameUtil.loadImage("/piella_walk_" + i + ".png");
        if (idleImage == null) idleImage = GameUtil.loadImage("/piella_front.png");
        if (pieThrowImage0 == null) pieThrowImage0 = GameUtil.loadImage("/piella_throw_pie_0.png");
        if (pieThrowImage1 == null) pieThrowImage1 = GameUtil.loadImage("/piella_throw_pie_1.png");
        if (rollThrowImage0 == null) rollThrowImage0 = GameUtil.loadImage("/piella_throw_rolling_0.png");
        if (rollThrowImage1 == null) rollThrowImage1 = GameUtil.loadImage("/piella_throw_rolling_1.png");
        if (hitImage == null) hitImage = GameUtil.loadImage("/piella_hit.png");
        width = idleImage.getWidth();
        height = idleImage.getHeight();

        for (int i = 0; i < 3; i++)
            if (pinImages[i] == null) pinImages[i] = GameUtil.loadImage("/obj_rollingpin" + i + ".png");
        for (int i = 0; i < 2; i++)
            if (pieImages[i] == null) pieImages[i] = GameUtil.loadImage("/obj_pie" + i + ".png");
        pieWidth = pieImages[0].getWidth();
        pieHeight = pieImages[0].getHeight();

        // Keeps the pie's center half a pie width inside the level, so a 16-pixel pie in a
        // 640-pixel level is held between 8 and 632.
        minX = pieWidth / 2;
        maxX = Camera.levelWidth - pieWidth / 2;
    }

    public void reset() {
        // Both walk limits sit one body width plus one tile inside the x values read from
        // Camera.instance.wallLines[1], so the camera must already exist.
        leftLimit = Camera.instance.wallLines[1][0] + (width + Camera.tileSize);
        rightLimit = Camera.instance.wallLines[1][2] - (width + Camera.tileSize);

        dashSpeed = Camera.tileSize / 6;
        throwingPie = false;
        throwTimer = 0;
        firstHit = true;
        throwDirection = 1;
        health = 5;
        actionDelay = 0;
        resetFrames();
        speedY = 0;

        // -1 frees both pin slots without the burst effect that clearShots spawns.
        for (int i = 0; i < 2; i++) shotTimers[i] = -1;
        // The cooldown is primed, but with throwCount at 0 nothing is thrown until
        // startThrowVolley, which also zeroes the cooldown.
        throwCooldown = THROW_INTERVAL;
        throwCount = 0;

        if (Pickup.activeInstance != null) Pickup.activeInstance.active = false;
    }

    /**
     * Moves each live pin by its velocity and counts down its life; a pin whose life reaches 0 is
     * no longer updated or drawn.
     */
    public void updateShots() {
        for (int i = 0; i < 2; i++) {
            if (shotTimers[i] <= 0) continue;
            shotTimers[i]--;
            shotX[i] += shotVX[i];
            shotY[i] += shotVY[i];

            // The middle spin frame gives the pin's box; on contact the pin is spent and an effect
            // spawns whether or not the player was hurt.
            if (GadgetManager.instance.isWithinRange(shotX[i], shotY[i], pinImages[1].getWidth(),
                    pinImages[1].getHeight())) {
                // The argument is the player x minus the pin x, positive when the pin is to the
                // player's left.
                if (!PlayerCharacter.instance.sliding)
                    PlayerCharacter.instance.hurtFrom(PlayerCharacter.instance.posX - shotX[i]);
                Effects.instance.spawn(shotX[i], shotY[i], 0);
                shotTimers[i] = 0;
            }
        }
    }

    public void update() {
        // While the pan runs, the camera is frozen and eased toward the stored point. On its
        // last frame the camera is released and a hint is shown.
        if (panTimer > 0) {
            panTimer--;
            if (panTimer == 0) {
                Camera.instance.frozen = false;
                Hints.instance.show(Config.strings[234]);
            } else {
                Camera.instance.frozen = true;
                Camera.instance.cameraX =
                        Camera.instance.approach(Camera.instance.cameraX, panX - Config.centerX, 1, 3);
                Camera.instance.cameraY = Camera.instance.approach(Camera.instance.cameraY,
                        panY - Camera.instance.drawHeight / 2, 1, 3);
                Camera.instance.clampCamera();
            }
        }

        // The state machine runs before advanceFrame and updatePosition, so a speedX chosen this
        // tick moves the boss and picks its frame in the same tick.
        updateShots();
        updatePie();
        updateState();
        advanceFrame();
        updatePosition();
    }

    /**
     * frameTimer goes from 1 to 0 on one call and is reset to 1 as frameIndex steps on the next,
     * so the four walk frames cycle every eight calls.
     */
    public void advanceFrame() {
        if (frameTimer > 0) {
            frameTimer--;
            return;
        }
        frameTimer = 1;
        if (++frameIndex >= 4) frameIndex = 0;
    }

    /**
     * A volley is three throws. The first two launch rolling pins into the two shot slots, and the
     * third (throwCount reaching 0) launches the pie via launchPie. While throwTimer runs, it
     * only counts down on odd ticks values, so each throw pose holds for about two frames.
     */
    public void tickThrow() {
        if (throwTimer > 0) {
            if (Clock.instance.ticks % 2 == 0) return;
            if (--throwTimer == 0) {
                throwShot(throwCount == 0);
            }
            return;
        }

        // No new throw starts during the camera pan or once the volley's throws are used up.
        if (panTimer > 0) return;
        if (throwCount <= 0) return;

        if (throwCooldown > 0) {
            throwCooldown--;
            return;
        }

        // The count drops before the pie checks, so a pie skipped because one is still live or the
        // player holds a type 40 object still ends the volley at 0.
        throwCount--;
        if (throwCount == 0) {
            if (pieTimer > 0) return;
            if (PlayerCharacter.instance.attachedObject != null
                    && PlayerCharacter.instance.attachedObject.type == 40) return;
        }
        // drawBody shows the first throw pose at 2 and the second at 1. If successive calls see
        // ticks 10 to 13, the timer set at 10 drops to 1 at 11 and fires at 13.
        throwTimer = 2;
        throwingPie = (throwCount == 0);
        // Later pins wait THROW_INTERVAL; the first waits none because startThrowVolley zeroes the
        // cooldown.
        if (throwCount > 0) throwCooldown = THROW_INTERVAL;
    }

    /**
     * tickThrow runs before the switch in every state, so a throw pose already counting finishes
     * even after state leaves 1.
     */
    public void updateState() {
        if (actionDelay > 0) {
            actionDelay--;
            return;
        }
        if (stunTimer > 0) {
            stunTimer--;
            return;
        }

        tickThrow();

        switch (state) {
            case 0: // move back into view
                // aimDash leaves speedX at 0 only when the body is fully inside the camera view,
                // so volleys start only on screen.
                aimDash();
                if (speedX == 0) {
                    startThrowVolley();
                    state = 1;
                }
                break;
            case 1: { // throw volley in progress
                // Walks alternate: after a volley with throwDirection 1 the boss walks right and
                // the next volley sends it left.
                if (throwCount == 0) {
                    if (throwDirection > 0) {
                        throwDirection = -1;
                        state = 3; // walk right
                    } else {
                        throwDirection = 1;
                        state = 2; // walk left
                    }
                }
                break;
            }
            case 2: // walk left
                speedX = -1;
                if (posX <= leftLimit) {
                    state = 0;
                }
                break;
            case 3: // walk right
                speedX = 1;
                if (posX >= rightLimit) {
                    state = 0;
                }
                break;
            case 4: // hit reaction
                // One switched-off digger is revived, then the boss walks toward the half of the
                // level away from the player.
                switchDiggers(false);
                if (PlayerCharacter.instance.posX >= Camera.levelWidth / 2)
                    state = 2;
                else
                    state = 3;
                break;
            case 5: // defeated
                break;
            case 6: // fallen off screen
                Clock.instance.completeLevel();
                break;
        }
    }

    /**
     * Returns the lowest free slot, or -1 when both pins are in flight.
     */
    public int findFreeShot() {
        for (int i = 0; i < 2; i++) {
            if (shotTimers[i] <= 0) return i;
        }
        return -1;
    }

    public void startThrowVolley() {
        throwCooldown = 0;
        throwCount = 3;
    }

    /**
     * The final throw goes to launchPie; a pin throw is dropped when no slot is free.
     */
    public void throwShot(boolean finalShot) {
        if (finalShot) {
            launchPie();
            return;
        }
        int slot = findFreeShot();
        if (slot < 0) return;

        int targetX = PlayerCharacter.instance.posX;
        int targetY = PlayerCharacter.instance.posY - PlayerCharacter.instance.height / 2;
        // During the camera intro the aim point is raised by one more player height.
        if (Camera.instance.introActive) targetY -= PlayerCharacter.instance.height;

        int startX = posX;
        int startY = posY - height / 2;
        int dx = targetX - startX;
        int dy = targetY - startY;
        // The offset is scaled to a length of a third of a tile with integer division. With
        // tileSize 24 (speed 8), dx 30, dy 40 and a distance of 50 give vx 4 and vy 6.
        int dist = GameUtil.instance.approxHypot(dx, dy);
        int speed = Camera.tileSize / 3;
        int vx = (dx * speed) / dist;
        int vy = (dy * speed) / dist;

        shotX[slot] = startX;
        shotY[slot] = startY;
        shotVX[slot] = vx;
        shotVY[slot] = vy;
        shotTimers[slot] = SHOT_LIFE;
    }

    public void updatePosition() {
        if (state == 6) return;

        // Each tick adds an eighth of a tile of gravity, capped at one tile. With tileSize 24,
        // startDefeat's speedY of -24 moves the boss up by 24, 21, 18 and so on, reaching 0 after
        // eight ticks.
        if (health < 0) {
            if (Clock.instance.ticks % 8 == 0)
                Effects.instance.addEffect(posX, posY, PlayerCharacter.instance.height, 3);
            posX += speedX;
            posY += speedY;
            speedY += Camera.tileSize / 8;
            if (speedY > Camera.tileSize) speedY = Camera.tileSize;
            // The boss must drop ten body heights below the level's bottom before the hint and
            // state 6.
            if (posY - height * 10 > Camera.levelHeight) {
                Hints.instance.show(Config.strings[184]);
                state = 6;
            }
            return;
        }

        // This clamp is what lets states 2 and 3 see posX reach their limit.
        posX += speedX * dashSpeed;
        if (posX < leftLimit) posX = leftLimit;
        else if (posX > rightLimit) posX = rightLimit;
    }

    /**
     * 1 when the body sticks out left of the view, -1 when out to the right, 0 when fully inside.
     */
    public void aimDash() {
        speedX = -screenSide(posX, width);
    }

    // -1 when left of the camera view, 1 when right of it, 0 when inside
    public int screenSide(int x, int halfWidth) {
        if (x - halfWidth < Camera.instance.cameraX) return -1;
        if (x + halfWidth > Camera.instance.cameraX + Config.screenWidth) return 1;
        return 0;
    }

    public void onIdle() {
    }

    /**
     * Replaces state 4 with 5, makes the camera follow and shake, and flings the boss upward by a
     * tile and away from the player by an eighth of a tile, 3 for tileSize 24.
     */
    public void startDefeat() {
        state = 5;
        stunTimer = STUN_DELAY;
        Camera.instance.focusTarget = this;
        Camera.instance.cameraSnapping = true;
        Camera.instance.shakeFrames = 10;
        Config.sound = 12;

        speedX = GameUtil.sign(posX - PlayerCharacter.instance.posX) * Camera.tileSize / 8;
        speedY = -Camera.tileSize;
    }

    /**
     * Always reports false.
     */
    public boolean isInvulnerable(int friendly) {
        return false;
    }

    public boolean isDefeated() {
        return false;
    }

    public void drawShots(Graphics graphics) {
        GameUtil.instance.setClipToScreen(graphics);
        for (int i = 0; i < 2; i++) {
            if (shotTimers[i] <= 0) continue;
            // The slot index offsets the frame, so two pins spin out of phase. The anchor centers
            // the image on the shot.
            int frame = (Clock.instance.ticks + i) % 3;
            graphics.drawImage(pinImages[frame], shotX[i] - Camera.instance.cameraX,
                    shotY[i] - Camera.instance.cameraY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Pins are drawn after the body, so they appear in front of it.
     */
    public void draw(Graphics graphics) {
        drawBody(graphics);
        drawShots(graphics);
    }

    /**
     * Hit flicker takes priority, then a throw pose, then idle or a walk frame with speedX passed
     * as the direction argument.
     */
    public void drawBody(Graphics graphics) {
        if (actionDelay > 0 || health < 0) {
            actionDelay--;
            // Cycles every 16 ticks through hit, idle, hit with -1 as the last argument, and idle,
            // each held for four ticks.
            switch ((Clock.instance.ticks / 4) % 4) {
                case 0:
                    GadgetManager.instance.drawImageAt(graphics, hitImage, posX, posY, 1);
                    break;
                case 1:
                case 3:
                    GadgetManager.instance.drawImageAt(graphics, idleImage, posX, posY, 1);
                    break;
                case 2:
                    GadgetManager.instance.drawImageAt(graphics, hitImage, posX, posY, -1);
                    break;
            }
            return;
        }

        if (throwTimer > 0) {
            Image image;
            if (throwingPie) {
                if (throwTimer == 2) image = pieThrowImage0;
                else if (throwTimer == 1) image = pieThrowImage1;
                else image = idleImage;
            } else {
                if (throwTimer == 2) image = rollThrowImage0;
                else if (throwTimer == 1) image = rollThrowImage1;
                else image = idleImage;
            }
            GadgetManager.instance.drawImageAt(graphics, image, posX, posY, 1);
            return;
        }

        if (speedX == 0) {
            GadgetManager.instance.drawImageAt(graphics, idleImage, posX, posY, 1);
        } else {
            GadgetManager.instance.drawImageAt(graphics, walkFrames[frameIndex], posX, posY, speedX);
        }
    }

    /**
     * Each counted hit stops the boss, cancels the volley and pops live pins.
     */
    public void takeHit() {
        if (actionDelay > 0) return;
        speedX = 0;
        actionDelay = HIT_DELAY;
        state = 4;
        stunTimer = 0;
        clearShots();

        // Health starts at 5 in reset, so the sixth hit reaches -1 and defeats the boss; earlier
        // hits only select sound 14.
        health--;

        if (health < 0) {
            startDefeat();
            // startDefeat has already replaced state 4 with 5, so no digger is revived for this
            // hit.
            switchDiggers(true);
        } else {
            Config.sound = 14;
        }
    }

    public void switchDiggers(boolean allOff) {
        for (int i = 0; i < GameWorld.instance.entities.length; i++) {
            if (GameWorld.instance.entities[i].type != 41) continue;
            Digger digger = (Digger) GameWorld.instance.entities[i];
            if (allOff) {
                // Only diggers still on are switched off, so each gets one burst effect.
                if (!digger.isDone) {
                    digger.isDone = true;
                    Effects.instance.spawn(digger.posX, digger.posY, 0);
                }
            } else {
                // Only the first switched-off digger is revived per call. It re-enters from the
                // side away from the player and heads for the far limit. The camera pan runs
                // only on the first revival after reset.
                if (!digger.isDone) continue;
                digger.isDone = false;
                if (PlayerCharacter.instance.posX <= Camera.levelWidth / 2) {
                    digger.posX = Camera.levelWidth + digger.width * 2;
                    digger.targetX = digger.minX;
                } else {
                    digger.posX = -digger.width * 2;
                    digger.targetX = digger.maxX;
                }
                if (firstHit) {
                    panX = digger.posX;
                    panY = digger.posY;
                    panTimer = PAN_FRAMES;
                }
                firstHit = false;
                digger.faceTarget();
                return;
            }
        }
    }

    public void release() {
        for (int i = 0; i < 4; i++) walkFrames[i] = null;
        idleImage = null;
        pieThrowImage0 = null;
        pieThrowImage1 = null;
        rollThrowImage0 = null;
        rollThrowImage1 = null;
        hitImage = null;

        for (int i = 0; i < pinImages.length; i++) pinImages[i] = null;
        for (int i = 0; i < pieImages.length; i++) pieImages[i] = null;
    }

    /**
     * Starts from mid-body with an eighth of the horizontal gap per tick: a player 160 pixels to
     * the right gives pieVX 20. With tileSize 24 the upward speed is -24, or -32 when the player
     * stands higher; nothing happens without a pickup.
     */
    public void launchPie() {
        Pickup pickup = Pickup.activeInstance;
        if (pickup == null) return;
        pickup.active = true;
        pickup.posX = posX;
        pickup.posY = posY - height / 2;
        int dx = PlayerCharacter.instance.posX - posX;
        highThrow = PlayerCharacter.instance.posY < posY;
        pieVX = dx / 8;
        pieVY = -Camera.tileSize;
        if (highThrow) pieVY = (pieVY * 4) / 3;
        pieTimer = PIE_LIFE;
        ballistic = false;
    }

    /**
     * Launches from the player at half a tile per tick in the facing direction and a tile upward,
     * detaching the pie first if it is carried.
     */
    public void throwPie() {
        Pickup pickup = Pickup.activeInstance;
        if (pickup == null) return;
        pickup.active = true;
        if (PlayerCharacter.instance.attachedObject == pickup)
            PlayerCharacter.instance.attachedObject = null;
        pickup.posX = PlayerCharacter.instance.posX;
        pickup.posY = PlayerCharacter.instance.posY - (PlayerCharacter.instance.height / 3);
        pieVX = (PlayerCharacter.instance.facing * Camera.tileSize) / 2;
        pieVY = -Camera.tileSize;
        highThrow = true;
        ballistic = true;
    }

    /**
     * An effect marks where the pie was, the pickup is hidden, the timer cleared and the player
     * lets go of it.
     */
    public void releasePie() {
        Pickup pickup = Pickup.activeInstance;
        if (pickup == null) return;
        Effects.instance.addEffect(pickup.posX, pickup.posY, PlayerCharacter.instance.height, 3);
        pickup.active = false;
        pieTimer = 0;
        if (PlayerCharacter.instance.attachedObject == pickup)
            PlayerCharacter.instance.attachedObject = null;
    }

    /**
     * Uses a reach of two tiles by approxHypot: the boss is hit when ballistic, the player is hurt
     * unless sliding, and every digger inside is marked done. updatePie calls it right after
     * releasePie, so the pickup is hidden but its position still marks where the pie ended.
     */
    public void checkPieHits() {
        Pickup pickup = Pickup.activeInstance;
        if (pickup == null) return;
        if (ballistic) {
            int dx = pickup.posX - posX;
            int dy = pickup.posY - posY;
            if (GameUtil.instance.approxHypot(dx, dy) < Camera.tileSize * 2) takeHit();
        }

        int dx = pickup.posX - PlayerCharacter.instance.posX;
        int dy = pickup.posY - PlayerCharacter.instance.posY;
        if (GameUtil.instance.approxHypot(dx, dy) < Camera.tileSize * 2 && !PlayerCharacter.instance.sliding)
            PlayerCharacter.instance.hurtFrom(PlayerCharacter.instance.posX - pickup.posX);

        int reach = Camera.tileSize * 2;
        for (int i = 0; i < GameWorld.instance.entities.length; i++) {
            if (GameWorld.instance.entities[i].type != 41) continue;
            Digger digger = (Digger) GameWorld.instance.entities[i];
            int diggerDx = pickup.posX - digger.posX;
            int diggerDy = pickup.posY - digger.posY;
            if (GameUtil.instance.approxHypot(diggerDx, diggerDy) < reach) {
                digger.isDone = true;
            }
        }
    }

    public void updatePie() {
        Pickup pickup = Pickup.activeInstance;
        if (pickup == null) return;
        // Only boss-thrown pies count down; on expiry the pie bursts and this tick's motion is
        // skipped.
        if (!ballistic && pieTimer > 0) {
            pieTimer--;
            if (pieTimer == 0) {
                releasePie();
                checkPieHits();
                return;
            }
        }

        // The previous position is saved on every call, even while the pickup is inactive.
        pickup.prevX = pickup.posX;
        pickup.prevY = pickup.posY;
        if (!pickup.active) return;

        pickup.posX += pieVX;
        pickup.posY += pieVY;
        // A contact reported by landOnFloor stops horizontal motion and reverses 30% of a
        // downward speed of at least a quarter tile, for example 20 becoming -6. A smaller or
        // upward speed becomes 0. Without contact, gravity adds a quarter tile per frame.
        if (pickup.landOnFloor(highThrow, ballistic)) {
            pieVX = 0;
            if (pieVY < Camera.tileSize / 4) pieVY = 0;
            else pieVY = -(pieVY * 3) / 10;
        } else {
            pieVY += Camera.tileSize / 4;
        }

        // A level edge clamps the pie and sends it back at a quarter of its speed, so 20 becomes
        // -5.
        if (pickup.posX < minX) {
            pickup.posX = minX;
            pieVX = -pieVX / 4;
        } else if (pickup.posX > maxX) {
            pickup.posX = maxX;
            pieVX = -pieVX / 4;
        }
    }

    public void resetFrames() {
        frameIndex = 0;
        frameTimer = 1;
    }

    /**
     * Ends the volley and spends each live pin with a burst effect; free slots keep their value.
     */
    public void clearShots() {
        throwCount = 0;
        for (int i = 0; i < 2; i++) {
            if (shotTimers[i] <= 0) continue;
            shotTimers[i] = 0;
            Effects.instance.spawn(shotX[i], shotY[i], 0);
        }
    }
}
