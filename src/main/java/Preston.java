/*
 * A boss entity that periodically rises, sends a wave of six falling objects that hurt the player
 * on contact, and falls off screen once its lives drop below zero, which completes the level. Each
 * update first moves the falling objects in dropItems, then advances the state machine in
 * updateState: idle countdown (0), wait for the camera (1), rise (2), settle (3), then back to
 * idle with a fresh wave. A hit arrives through trigger and hurt; the fifth hit starts the fall
 * (5), which ends in the finished state (6). The images are static, so every instance shares them;
 * loadImages loads each one only while it is null, and release clears them all.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Preston extends Entity {
    public int state;
    /**
     * Frames spent idle between waves; it is computed from Config.unit when the class loads, so a
     * unit of 15 gives 300.
     */
    public static final int waveDelay = Config.unit * 20;
    public static final int halfWaveDelay = waveDelay / 2;
    public int stateTimer;
    public static int speed = Camera.tileSize / 12;
    /**
     * Length in frames of the hit flash, during which hurt ignores further hits.
     */
    public static final int flashDuration = Config.unit * 2;
    public int hitFlash;
    public int lives;
    public int driftSpeed;
    public int fallSpeed;
    public int swayX;
    public int swayY;
    public static Preston instance;
    public static final int cellSize = Config.unit * 2;
    public static final int cellStep = cellSize / 3;
    public static Image bodyImage;
    public static Image headImage;
    public static Image blinkHeadImage;
    public static Image hurtHeadImage;
    public static Image ruinedImage;
    public static final String[] imagePaths = {
        "/obj_anvil.png", "/obj_flowerpot.png", "/obj_weight.png"
    };
    public static Image[] itemImages = new Image[3];
    /**
     * Six falling-object slots; an itemY of twice the screen height parks a slot below the screen
     * so dropItems skips it.
     */
    public int[] itemX = new int[6];
    public int[] itemY = new int[6];
    public int[] itemImageIndex = new int[6];
    public int[] itemSpin = new int[6];
    public int[] itemPhase = new int[6];

    public Preston(int x, int y, int type) {
        super(x, y, type);
        loadImages();
        instance = this;
    }

    public void loadImages() {
        if (bodyImage == null)
            bodyImage = GameUtil.loadImage("/preston_body0.png");
        if (headImage == null)
            headImage = GameUtil.loadImage("/preston_head0.png");
        if (blinkHeadImage == null)
            blinkHeadImage = GameUtil.loadImage("/preston_head1.png");
        if (hurtHeadImage == null)
            hurtHeadImage = GameUtil.loadImage("/preston_head2.png");
        if (ruinedImage == null)
            ruinedImage = GameUtil.loadImage("/preston_porridged.png");
        width = bodyImage.getWidth();
        height = bodyImage.getHeight() + headImage.getHeight();
        for (int i = 0; i < 3; i++) {
            if (itemImages[i] == null)
                itemImages[i] = GameUtil.loadImage(imagePaths[i]);
        }
        // Parks every slot until resetItems launches the first wave.
        for (int i = 0; i < 6; i++) {
            itemY[i] = Config.screenHeight * 2;
        }
    }

    public void resetItems() {
        for (int i = 0; i < 6; i++) {
            // Spreads the slots evenly in sevenths of the width, e.g. a width of 128 puts slot 0
            // at 18 and slot 5 at 109.
            itemX[i] = (Config.screenWidth * (i + 1)) / 7;
            // Starts each object a random distance above the top, up to twelve tiles, so the wave
            // arrives staggered.
            itemY[i] = -GameUtil.randomInt(Camera.tileSize * 3 * 4);
            itemImageIndex[i] = GameUtil.randomInt(3);
        }
    }

    public void reset() {
        speed = Camera.tileSize / 12;
        // hurt decrements before it tests for below zero, so 4 lives take five hits (3, 2, 1, 0,
        // -1) before the fall.
        lives = 4;
        hitFlash = 0;
        resetMotion();
        driftSpeed = 0;
        fallSpeed = 0;
        stateTimer = waveDelay;
    }

    public void dropItems() {
        int dropDist = Camera.tileSize / 4;
        for (int i = 0; i < 6; i++) {
            int imgH = itemImages[itemImageIndex[i]].getHeight();
            // Objects are drawn bottom-anchored, so one keeps falling, a quarter tile per frame,
            // until its top has passed the bottom of the screen.
            if (itemY[i] - imgH <= Config.screenHeight) {
                itemY[i] += dropDist;
                if (GadgetManager.instance.isWithinRange(itemX[i], itemY[i], itemImages[itemImageIndex[i]].getWidth(), imgH)) {
                    // The player is pushed by the horizontal offset from the object to the player.
                    PlayerCharacter.instance.hurtFrom(
                        PlayerCharacter.instance.posX - itemX[i]);
                }
            }
        }
    }

    public void update() {
        if (Camera.instance.introActive) return;
        dropItems();
        updateState();
    }

    public void updateState() {
        // Starts the fall if lives are below zero in any state before 5, so it starts at most
        // once.
        if (lives < 0 && state < 5) {
            beginFall();
        }
        switch (state) {
        case 0: // IDLE
            if (stateTimer > 0) {
                stateTimer--;
                if (stateTimer == 0) {
                    state = 1;
                    Camera.instance.focusTarget = this;
                    Camera.instance.cameraSnapping = true;
                }
            }
            break;
        case 1: // WAIT FOR CAMERA
            // Waits until the camera has held still for more than Config.unit frames.
            if (Camera.instance.stillFrames > Config.unit) {
                state = 2;
                stateTimer = 4;
            }
            break;
        case 2: // RISE
            // Four quarter-tile steps lift him one tile; SETTLE then lowers him by the same
            // amount.
            if (stateTimer > 0) {
                posY -= Camera.tileSize / 4;
                stateTimer--;
            } else {
                stateTimer = 4;
                state = 3;
            }
            break;
        case 3: // SETTLE
            if (stateTimer > 0) {
                posY += Camera.tileSize / 4;
                stateTimer--;
            } else {
                stateTimer = waveDelay;
                state = 0;
                // Returns the camera to the player and launches a new wave, so objects fall after
                // each rise.
                Camera.instance.focusTarget = PlayerCharacter.instance;
                Camera.instance.cameraSnapping = false;
                Camera.instance.snapDelay = 10;
                resetItems();
            }
            break;
        case 5: // FALLING
            updateFalling();
            break;
        case 6: // FINISHED
            Clock.instance.completeLevel();
            break;
        default:
            break;
        }
    }

    public void updateFalling() {
        posX += driftSpeed;
        posY += fallSpeed;
        // fallSpeed starts at minus one tile, a hop upward; with a 16-pixel tile it gains 2 per
        // frame, passes zero after 8 frames and is capped at 16.
        fallSpeed += Camera.tileSize / 8;
        if (fallSpeed > Camera.tileSize) {
            fallSpeed = Camera.tileSize;
        }
        // Finishes only once he is ten of his own heights below the screen bottom.
        if (posY - height * 10 > Config.screenHeight) {
            Clock.instance.completeLevel();
            Hints.instance.show(Config.strings[183]);
            state = 6;
        }
    }

    public void beginFall() {
        state = 5;
        Camera.instance.focusTarget = this;
        Camera.instance.cameraSnapping = true;
        Camera.instance.frozen = false;
        Camera.instance.focusTarget = this;
        Camera.instance.cameraSnapping = true;
        Camera.instance.snapDelay = 10;
        driftSpeed = -Camera.tileSize / 8;
        fallSpeed = -Camera.tileSize;
        Config.sound = 12;
        // Parks every falling object so none can hit the player during the fall.
        for (int i = 0; i < 6; i++) {
            itemY[i] = Config.screenHeight * 2;
        }
    }

    public void renderItems(Graphics g) {
        GameUtil.instance.setClipToScreen(g);
        for (int i = 0; i < 6; i++) {
            g.drawImage(itemImages[itemImageIndex[i]],
                itemX[i] - Camera.instance.cameraX,
                itemY[i] - Camera.instance.cameraY,
                Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    public void draw(Graphics g) {
        renderCharacter(g);
        renderItems(g);
    }

    public void renderCharacter(Graphics g) {
        // hitFlash counts down here in drawing, not in update; once below half its length, the
        // camera is unfrozen.
        if (hitFlash > 0 && lives >= 0) {
            hitFlash--;
            if (hitFlash < flashDuration / 2) {
                Camera.instance.frozen = false;
            }
            // Blinks in pairs of frames: with a duration of 30, values 29 and 28 hide him and 27
            // and 26 show him.
            if ((hitFlash / 2) % 2 == 0) return;
        }
        GameUtil.instance.setClipToScreen(g);
        int drawY = posY;
        // During the visible flash frames and after the last life, the ruined image replaces body
        // and head.
        if (hitFlash <= 0 && lives >= 0) {
            g.drawImage(bodyImage, posX - Camera.instance.cameraX,
                drawY - Camera.instance.cameraY,
                Graphics.HCENTER | Graphics.BOTTOM);
            drawY -= bodyImage.getHeight();
            Image head;
            if (state == 0) {
                // While idle he blinks on about one frame in twenty; in any other state the hurt
                // head shows.
                if (GameUtil.randomInt(20) == 0) {
                    head = blinkHeadImage;
                } else {
                    head = headImage;
                }
            } else {
                head = hurtHeadImage;
            }
            g.drawImage(head, posX - Camera.instance.cameraX,
                drawY - Camera.instance.cameraY,
                Graphics.HCENTER | Graphics.BOTTOM);
        } else {
            g.drawImage(ruinedImage, posX - Camera.instance.cameraX,
                drawY - Camera.instance.cameraY,
                Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    public void release() {
        bodyImage = null;
        headImage = null;
        blinkHeadImage = null;
        hurtHeadImage = null;
        ruinedImage = null;
        for (int i = 0; i < 3; i++) {
            itemImages[i] = null;
        }
    }

    public void idle() {
    }

    public boolean isDone() {
        return false;
    }

    public boolean isBlocked(int dir) {
        return false;
    }

    public void resetMotion() {
        swayX = 0;
        swayY = 0;
    }

    /** With the porridge in hand, the action key throws it at him. */
    public boolean isTouchingPlayer() {
        // Needs the item in cheese slot 6, and checks a range twice his width.
        return Hud.instance.cheeseFlags[6] && GadgetManager.instance.isWithinRange(posX, posY, width * 2, height);
    }

    public void trigger() {
        // Locks slot 6 so the item is spent, then spawns an effect at half his height before the
        // hit.
        Hud.instance.lockCheese(6);
        Effects.instance.spawn(posX, posY - height / 2, 1);
        hurt();
    }

    public void hurt() {
        // Hits during a running flash are ignored, so one flash costs at most one life.
        if (hitFlash > 0) return;
        hitFlash = flashDuration;
        lives--;
        if (lives < 0) {
            beginFall();
        } else {
            Config.sound = 14;
        }
    }
}
