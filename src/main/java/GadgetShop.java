/*
 * Runs an in-game shop where the player picks an unlocked gadget, pays coins and has it lowered
 * into the world on a hook. Key codes from onKey either move the selection across unlocked entries
 * or confirm it. confirm checks the price and calls deployHook, which starts a phase machine that
 * update drives through animateHook: descend, hold, then purchase, then climb back out. purchase
 * takes the coins and either starts a player action or asks GadgetManager to spawn the gadget.
 * paint draws the hook whenever a phase is running and the panel only while active, and reset must
 * run before use because it sets the first selection.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GadgetShop {
    /**
     * Set by the constructor, so it holds the most recently built shop; drawCursor and drawMessage
     * draw through it.
     */
    public static GadgetShop instance;
    public boolean active = false;
    public boolean paused;
    public static final int panelWidth = Config.unit * 3 / 2;
    /**
     * Counted down by update only while the panel is open, unpaused and no hint is visible;
     * reaching zero pauses the panel.
     */
    public int timer;
    /**
     * Indexed by gadget type code, in step with gadgetImageNames and gadgetCosts; entry 0 is
     * always unlocked, costs nothing and confirm treats it as no purchase.
     */
    public static final String[] gadgetLabels = {
            Config.strings[50],
            Config.strings[51],
            Config.strings[52],
            Config.strings[54],
            Config.strings[53],
            Config.strings[60],
            Config.strings[58],
            Config.strings[59],
            Config.strings[61],
            Config.strings[55],
            Config.strings[56],
            Config.strings[57],
    };
    public static String[] gadgetImageNames = {
            "no_sign",
            "gadget_muffler",
            "gadget_generator",
            "gadget_catapult_0",
            "gadget_pogo_0",
            "gadget_trampoline",
            "gadget_balloons",
            "gadget_fan_0",
            "gadget_spring_0",
            "gadget_boxing_glove_3",
            "icon_teleport",
            "icon_boot",
    };
    /**
     * Price per type code; affordable accepts equality, so 3 coins buy a cost-3 gadget but 4 coins
     * cannot buy a cost-5 one.
     */
    public final int[] gadgetCosts = {0, 3, 2, 3, 5, 3, 2, 2, 3, 3, 5, 5}; // default gadget costs

    public Image iconImage;
    public Image arrowImage;
    public static final String[] frameImageNames = {
            "frame_left",
            "frame_right",
            "frame_top",
            "frame_bottom",
            "corner_top_left",
            "corner_top_right",
            "corner_bottom_left",
            "corner_bottom_right",
    };
    public Image[] frameImages = new Image[8];
    public Image[] frameImagesHighlight = new Image[8];
    public Image[] frameImagesDim = new Image[8];
    /**
     * Both slots end up holding the same loaded image; draw alternates between index 0 and 1.
     */
    public Image[] hammerImages = new Image[2];
    public Image[] winchImages = new Image[3];
    public Image ropeImage;

    /**
     * 0 is idle, 1 descends to targetY, 2 holds for countdown updates, 3 climbs back above the
     * view.
     */
    public int phase;
    public int targetY;
    public int posX;
    public int posY;
    public int originX;

    public static final int swingFrames = Config.unit * 3 / 2; // number of frames to hang in the hook
    public int countdown;
    public int swingOffset;

    public int coins = 0; // currently collected coins
    public int coinsEarned = 0; // total coins earned in this game
    public int spareCounter = 0;

    public Font2 font;

    public int selected; // selected index (corresponding to gadget type code)
    /**
     * -1 means no icon is cached, which forces paint to load one.
     */
    public int loadedImageIndex;

    public boolean firstPurchase;
    public boolean[] unlocked = new boolean[12]; // unlocked array
    public boolean[] used = new boolean[12];	// used array
    public int unlockedCount; // number of 'true' in unlocked array
    public int usedCount; // number of 'true' in used array
    public boolean firstRun; // initially 'yes'

    public int panelX;
    public int panelY; // top-left of panel
    public int panelW;
    public int panelH;

    public GadgetShop() {
        instance = this;
        font = Config.font;
    }

    /**
     * selected is set to -1 before moveSelection(1) so the search starts at index 0; resetUnlocks
     * runs first, so entry 0 is unlocked and becomes the selection.
     */
    public void reset() {
        active = false;
        loadedImageIndex = -1;
        computeLayout();
        // Starts the panel in selection mode, where onKey moves and confirms.
        pause();
        unlockedCount = 0;
        usedCount = 0;
        firstPurchase = false;
        phase = 0;
        firstRun = true;
        resetUnlocks();
        coins = 0;
        coinsEarned = 0;
        selected = -1;
        moveSelection(1);
    }

    public void loadImages() {
        arrowImage = GameUtil.loadImage("/arrow1.png");
        // Only the first frame of each animation is loaded; the loops fill later slots with that
        // same image.
        for (int i = 0; i < 2; ++i)
            if (i == 0)
                hammerImages[i] = GameUtil.loadImage("/gromit_hammer_1.png");
            else
                hammerImages[i] = hammerImages[0];
        for (int i = 0; i < 3; ++i)
            if (i == 0)
                winchImages[i] = GameUtil.loadImage("/gromit_winch_0.png");
            else
                winchImages[i] = winchImages[0];
        ropeImage = GameUtil.loadImage("/rope.png");
    }

    public void resetUnlocks() {
        // Keeping entry 0 unlocked guarantees moveSelection always finds at least one entry.
        unlocked[0] = true;
        for (int i = 1; i < 12; ++i) {
            unlocked[i] = false;
            used[i] = false;
        }
    }

    /**
     * Ignored while a delivery is in flight or the panel is already open; the first-run hint
     * appears once, tracked by Hints slot 3.
     */
    public void open() {
        if (phase != 0)
            return;
        if (active)
            return;
        active = true;
        if (firstRun && !Hints.shown[3]) {
            Hints.instance.show(Config.strings[148]);
            Hints.markShown(3);
        }
    }

    /**
     * Steps with wraparound for at most 12 tries, so every index is checked. Example: selected 3,
     * only 0 and 3 unlocked, step 1: 4 to 11 fail, 0 succeeds. If nothing qualifies, selected is
     * left unchanged.
     */
    public void moveSelection(int step) {
        int index = selected;
        for (int i = 0; i < 12; ++i) {
            index += step;
            if (index >= 12)
                index = 0;
            if (index < 0)
                index = 11;
            if (unlocked[index]) {
                selected = index;
                return;
            }
        }
    }

    public void pause() {
        paused = true;
    }

    public void update() {
        // The hook keeps animating even after the panel has closed.
        if (phase != 0)
            animateHook();
        if (!active)
            return;
        if (paused)
            return;
        if (Hints.instance.visible)
            return;
        if (timer > 0) {
            --timer;
            if (timer == 0)
                paused = true;
        }
    }

    /**
     * Only runs after confirm() has checked affordability. The hook starts just above the top of
     * the view and drops to the chosen spawn point. Type 1 uses findEntity, and every other type
     * uses the nearest spot; with none, the purchase is refused.
     */
    public void deployHook() {
        Entity found;
        if (selected == 1)
            found = GameWorld.instance.findEntity(0, 0, 10, -1);
        else
            found = GameWorld.instance.nearestSpot();
        if (found == null) { // nothing here can take it
            Hints.instance.show(Config.strings[83]);
            return;
        }
        // The hook lands on the found entity's position, and the player's x is kept in originX.
        targetY = found.posY;
        posX = found.posX;
        // Starts one winch-height above the camera top, the same line at which phase 3 finishes.
        posY = Camera.instance.cameraY - winchImages[0].getHeight();
        originX = PlayerCharacter.instance.posX;
        swingOffset = 0;
        phase = 1;
        // Types 4 and 6 move the player, so the player stays locked until the hold in phase 2
        // ends.
        if (selected == 4 || selected == 6)
            PlayerCharacter.instance.locked = true;
        Config.sound = 7;
    }

    public void animateHook() {
        // Half a tile per update; with a tile size of 16 the hook moves 8 pixels each update.
        int speed = Camera.tileSize / 2;
        switch (phase) {
            case 0:
                return;
            case 1: // fly to target
                posY += speed;
                if (posY > targetY) {
                    // Clamped so the hook rests exactly on the target even when the step
                    // overshoots.
                    posY = targetY;
                    phase = 2;
                    Config.sound = 8;
                    countdown = swingFrames;
                }
                return;
            case 2: // let hook stay down
                if (countdown > 0) {
                    --countdown;
                    return;
                }
                // Coins are taken here, after the hold, not when the player confirms.
                purchase(selected);
                PlayerCharacter.instance.locked = false;
                phase = 3;
                return;
            case 3: // fly out
                posY -= speed;
                if (posY < Camera.instance.cameraY - winchImages[0].getHeight())
                    phase = 0;
                return;
            default:
                return;
        }
    }

    public void spawnSpark() {
        int particleX = posX;
        // The spark's x offset is randomInt(2 × width) minus width, spreading sparks on both sides
        // of the hook.
        int offsetX = GameUtil.randomInt(PlayerCharacter.instance.width * 2) - PlayerCharacter.instance.width;
        particleX += offsetX;
        int particleY = posY;
        // Lifted by a random amount within the player's height so sparks appear above the hook's
        // base.
        particleY -= GameUtil.randomInt(PlayerCharacter.instance.height);
        Effects.instance.spawn(particleX, particleY, 0);
    }

    public void drawRope(Graphics g, int x, int y) {
        GameUtil.instance.setClipToScreen(g);
        // Tiles bottom-anchored rope images upward from y until they pass the top of the screen.
        while (y > 0) {
            g.drawImage(ropeImage, x, y, Graphics.HCENTER | Graphics.BOTTOM);
            y -= ropeImage.getHeight();
        }
    }

    public void draw(Graphics g) {
        GameUtil.instance.setClipToScreen(g);
        int screenX = posX - Camera.instance.cameraX;
        int screenY = posY - Camera.instance.cameraY;
        if (phase == 2) {
            // Hammer frame flips every two ticks while the hook rests.
            int frame = Clock.instance.ticks / 2 % 2;
            g.drawImage(hammerImages[frame], screenX, screenY, Graphics.HCENTER | Graphics.BOTTOM);
            // The rope starts half a hammer height above the hammer's bottom edge.
            drawRope(g, screenX, screenY-hammerImages[0].getHeight() / 2);
            if (Clock.instance.ticks % 4 == 0)
                spawnSpark();
        } else {
            // The winch cycles through three frames, changing every two ticks.
            int frame = Clock.instance.ticks / 2 % 3;
            g.drawImage(winchImages[frame], screenX, screenY, Graphics.HCENTER | Graphics.VCENTER);
            drawRope(g, screenX, screenY);
        }
    }

    public void computeLayout() {
        // Screens up to 132 pixels tall use the whole screen. Larger ones get a centred square
        // three quarters of the shorter side: at 240×320 with centre x 120, panelW is 180 and
        // panelX is 30.
        if (Config.screenHeight <= 132) {
            panelW = Config.screenWidth;
            panelH = Config.screenHeight;
            panelX = 0;
            panelY = 0;
        } else { // large display
            panelX = Config.centerX;
            panelY = Config.centerY;
            panelW = Math.min(Config.screenWidth, Config.screenHeight);
            panelW = panelW * 3 / 4;
            panelH = panelW;
            panelX -= panelW / 2;
            panelY -= panelH / 2;
        }
    }

    public void paint(Graphics g) {
        if (phase != 0)
            draw(g);
        if (!active)
            return;
        // While unpaused, only an empty dim frame is shown.
        if (!paused) {
            drawDimPanel(g, panelX, panelY, panelW, panelH);
            return;
        }
        drawHighlightPanel(g, panelX, panelY, panelW, panelH);
        int textX = Config.centerX, textY = panelY + font.lineHeight / 2;
        font.drawString(g, Config.strings[235], textX, textY, Graphics.TOP | Graphics.HCENTER);
        textY += font.lineHeight;
        font.drawString(g, gadgetLabels[selected], textX, textY, Graphics.TOP | Graphics.HCENTER); // name of selected item
        int imageY = panelY + panelH / 2;
        // The icon is reloaded only when the selection changed or close or clearIcon dropped it.
        if (iconImage == null || loadedImageIndex != selected) {
            iconImage = GameUtil.loadImage("/" + gadgetImageNames[selected] + ".png");
            loadedImageIndex = selected;
        }
        // An icon 2 pixels tall or less is not drawn.
        if (iconImage != null && iconImage.getHeight() > 2)
            g.drawImage(iconImage, textX, imageY, Graphics.HCENTER | Graphics.VCENTER);
        textX = Config.centerX;
        // Two text lines are placed so they end half a line above the panel's bottom edge.
        textY = panelY + panelH;
        textY -= font.lineHeight / 2;
        textY -= font.lineHeight * 2;
        // On the first run, the two instruction lines replace the cost line, the coin line and the
        // arrows.
        if (firstRun) {
            font.drawString(g, Config.strings[236], textX, textY, Graphics.TOP | Graphics.HCENTER);
            textY += font.lineHeight;
            font.drawString(g, Config.strings[237], textX, textY, Graphics.TOP | Graphics.HCENTER);
            return;
        } else { // show info
            font.drawString(g, new StringBuffer().append(Config.strings[238]).append(": ").append(gadgetCosts[selected]).toString(), textX, textY, Graphics.TOP | Graphics.HCENTER);
            textY += font.lineHeight;
            font.drawString(g, new StringBuffer().append(Config.strings[239]).append(": ").append(coins).toString(), textX, textY, Graphics.TOP | Graphics.HCENTER);
        }
        int arrowWidth = arrowImage.getWidth();
        int arrowY = Config.centerY;
        // Both arrows sit two arrow widths inside the panel edges at screen-centre height, the
        // left one right-anchored and the right one left-anchored.
        int arrowX = Config.centerX - panelW / 2;
        arrowX += arrowWidth * 2;
        g.setColor(0xFF0000);
        GameUtil.instance.drawImageRegion(g, arrowImage, arrowX, arrowY, Graphics.VCENTER | Graphics.RIGHT);
        arrowX = Config.centerX + panelW / 2;
        arrowX -= arrowWidth * 2;
        g.drawImage(arrowImage, arrowX, arrowY, Graphics.VCENTER | Graphics.LEFT);
        GameUtil.instance.setClipToScreen(g);
    }

    // x,y - object coordinates
    // w,h - dimension of cursor
    public void drawCursor(Graphics g, int x, int y, int w, int h) {
        // Blink: the cursor is hidden for the first unit/8 ticks of every unit/2 ticks.
        if (Clock.instance.ticks % (Config.unit / 2) < Config.unit / 8)
            return;
        // The left arrow is kept at least one arrow width from the screen's left edge, and the
        // right arrow is held one arrow width inside the right edge.
        int pointX;
        pointX = x;
        pointX -= w / 2;
        pointX -= Camera.instance.cameraX;
        if (pointX < arrowImage.getWidth())
            pointX = arrowImage.getWidth();
        int endX = pointX + w;
        if (endX > Config.screenWidth - arrowImage.getWidth())
            endX = Config.screenWidth - arrowImage.getWidth();
        // Arrows are drawn at the top edge of the object, y minus half its height, in screen
        // space.
        int pointY = y - h / 2;
        pointY -= Camera.instance.cameraY;
        GameUtil.instance.drawImageRegion(g, instance.arrowImage, pointX, pointY, Graphics.VCENTER | Graphics.RIGHT);
        g.drawImage(instance.arrowImage, endX, pointY, Graphics.VCENTER | Graphics.LEFT);
    }

    public void clearIcon() {
        iconImage = null;
    }

    /**
     * While unpaused, only code 5 has an effect, returning the panel to selection mode; when
     * paused, 1 and 2 move the selection and 5 confirms.
     */
    public void onKey(int code) {
        if (!paused) {
            if (code == 5)
                paused = true;
            return;
        }
        switch (code) {
            case 1: // move cursor left
                moveSelection(-1);
                break;
            case 2: // move cursor right
                moveSelection(1);
                break;
            case 5: // process selected item
                confirm();
                break;
            default:
                break;
        }
    }

    public boolean affordable(int index) {
        if (coins >= gadgetCosts[index])
            return true;
        return false;
    }

    /**
     * The panel closes on every path, including refusal; no coins change here.
     */
    public void confirm() {
        if (selected != 0) {
            if (affordable(selected))
                deployHook();
            else
                showNotEnough();
        }
        close();
    }

    public void showNotEnough() {
        Hints.instance.show(Config.strings[82]);
    }

    /**
     * Clamped so the balance never goes negative.
     */
    public void spend(int cost) {
        coins -= cost;
        if (coins < 0)
            coins = 0;
    }

    public void purchase(int index) {
        spend(gadgetCosts[index]);
        // The alarm on level 1 is reset only at the first purchase, which the firstPurchase flag
        // records.
        if (!firstPurchase && LevelLoader.levelNumber == 1)
            LevelLoader.resetAlarm();
        firstPurchase = true;
        // usedCount counts each type code once, however often it is bought.
        if (!used[index]) {
            ++usedCount;
            used[index] = true;
        }
        switch (index) {
            case 4: // pogo
                PlayerCharacter.instance.startClimb();
                break;
            case 6: // balloons
                // The player jumps to the nearest spot if there is one, then hovers; types 4 and 6
                // spawn no gadget.
                Spot nearest = GameWorld.instance.nearestSpot();
                if (nearest != null) {
                    PlayerCharacter.instance.posX = nearest.posX;
                    PlayerCharacter.instance.posY = nearest.posY;
                }
                PlayerCharacter.instance.startHover();
                break;
            default:
                GadgetManager.instance.spawnGadget(index);
                break;
        }
    }

    public void close() {
        active = false;
        iconImage = null;
    }

    /**
     * Raises both the spendable balance and the running total; the coin hint is shown once,
     * tracked by Hints slot 0.
     */
    public void earn(int worth) {
        coins += worth;
        coinsEarned += worth;
        if (!Hints.shown[0]) {
            Hints.instance.show(Config.strings[149]);
            Hints.markShown(0);
        }
    }

    public void drawMessage(Graphics g, String message, int y) {
        Font2 f = Config.font;
        // The box is twice the text width and two lines tall, centred on y. Text 50 wide with
        // 10-pixel lines gives a 100×20 box whose top is at y − 10.
        int width = f.stringWidth(message) * 2;
        int height = f.lineHeight * 2;
        int panelX = (Config.screenWidth - width) / 2;
        int panelY = y - height / 2;
        instance.drawUnlockedPanel(g, panelX, panelY, width, height);
        f.drawString(g, message, Config.centerX, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    public void unlock(int gadget) {
        unlocked[gadget] = true;
        ++unlockedCount;
        // Clearing firstRun switches paint from the instruction lines to the cost and coin lines.
        firstRun = false;
        // When the no-purchase entry is selected, the selection moves to the lowest-numbered
        // unlocked entry above it.
        if (selected == 0)
            moveSelection(1);
        // The muffler has its own hint; other types use a template with %1 replaced by the
        // gadget's label.
        if (gadget == 1) // muffler
            Hints.instance.show(Config.strings[140]);
        else
            Hints.instance.show(GameUtil.replaceAll(Config.strings[80], "%1", gadgetLabels[gadget]));
        clearTransient();
    }

    public void clearTransient() {
        for (int i = 0; i < 12; ++i) {
        }
    }

    public void refund(int gadget) {
        // Returns the full listed price; the hint with %1 as the label and %2 as the new balance
        // is shown once, tracked by Hints slot 2.
        coins += gadgetCosts[gadget];
        if (!Hints.shown[2]) {
            String message = GameUtil.replaceAll(Config.strings[81], "%1", gadgetLabels[gadget]);
            message = GameUtil.replaceAll(message, "%2", new StringBuffer().append("").append(coins).toString());
            Hints.instance.show(message);
            Hints.markShown(2);
        }
    }

    public void drawUnlockedPanel(Graphics g, int x, int y, int width, int height) {
        drawFrame(g, frameImages, 0xFFFFFF, false, x, y, width, height);
    }

    public void drawDimPanel(Graphics g, int x, int y, int width, int height) {
        drawFrame(g, frameImagesDim, 0x140B72, false, x, y, width, height);
    }

    public void drawHighlightPanel(Graphics g, int x, int y, int width, int height) {
        drawFrame(g, frameImagesHighlight, 0xFFFFFF, true, x, y, width, height);
    }

    public void drawFrame(Graphics g, Image[] images, int color, boolean highlight, int x, int y, int width, int height) {
        // Each of the three panel styles comes here; it clips to the screen and then draws the box
        // through GameUtil.drawFramedBox at the given position and size.
        GameUtil.instance.setClipToScreen(g);
        GameUtil.instance.drawFramedBox(g, x, y, width, height);
    }

    public void unlockAll() {
        // Marks every type code unlocked and adds 50 coins, leaving unlockedCount and firstRun as
        // they were.
        for (int i = 0; i < unlocked.length; ++i)
            unlocked[i] = true;
        coins += 50;
    }
}
