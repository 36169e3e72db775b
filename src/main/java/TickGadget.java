/*
 * A gadget that can be switched on once. trigger activates it only when ready was already true,
 * and in both cases shows one of two hint strings depending on the result. Each constructor
 * publishes itself as instance. The base image is shared from GameWorld.images[11], and the tick
 * overlay is loaded once. draw adds the tick only while the gadget is activated. reset clears both
 * flags.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TickGadget extends Entity
{
    public static TickGadget instance;
    public boolean ready;
    public boolean activated;
    public static Image image;
    public static Image tickImage;
    
    public TickGadget(int x, int y, int type) {
        super(x, y, type);
        instance = this;

        if (image == null)
            image = GameWorld.images[11];
        if (tickImage == null)
            tickImage = GameUtil.loadImage("/tick.png");
        width = image.getWidth();
        height = image.getHeight();
    }
    
    public void reset() {
        activated = false;
        ready = false;
    }
    
    /**
     * Only the tick image is cleared. The base image, taken from GameWorld, stays.
     */
    public void release() {
        tickImage = null;
    }
    
    public boolean canPass(int paramC)
    {
        return false;
    }

    public void trigger()
    {
        // Once activated, the gadget stays activated until reset, whatever ready becomes.
        if(!activated && ready)
            activated = true;
        if(activated)
            Hints.instance.show(Config.strings[86]);
        else
            Hints.instance.show(Config.strings[87]);
    }
    
    public void update()
    {
    }
    public boolean isTouchingPlayer()
    {
        return GadgetManager.instance.isWithinReach(posX, posY, width / 2);
    }

    public void draw(javax.microedition.lcdui.Graphics g)
    {
        Camera camera = Camera.instance;
        int x = posX - camera.cameraX;
        int y = posY - camera.cameraY;
        g.drawImage(image, x, y, Graphics.HCENTER | Graphics.BOTTOM);
        if(!activated)
            return;
        // This local shadows the height field. The tick's bottom is placed at the vertical middle
        // of the base image.
        int height = TickGadget.image.getHeight();
        y = (posY - height / 2) - camera.cameraY;
        g.drawImage(tickImage, x, y, Graphics.HCENTER | Graphics.BOTTOM);
    }
}
