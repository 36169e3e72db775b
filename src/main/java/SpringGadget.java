/*
 * A spring gadget that throws the player upward. Its three animation images are shared statically,
 * loaded on the first construction and cleared by release. bounce checks whether the player
 * dropped through the spring's contact line during the last step. If so, it snaps the player onto
 * that line, sets an upward fall speed and starts the animation, which draw then advances frame by
 * frame. Each construction sets bounceSpeed to 29, replacing the value the static initializer
 * derives from gravity.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpringGadget extends Entity
{
    public static int bounceSpeed;
    public static Image[] springImages;
    public int animFrame;
    public int frameTimer;

    static {
    	bounceSpeed=PlayerCharacter.gravity * 14;
        springImages = new Image[3];
    }
    
    public SpringGadget(int posX, int posY, int type) {
        super(posX, posY, type);
        bounceSpeed = 29;
        for (int i = 0; i < 3; i++)
        {
            if (springImages[i] == null)
            {
                String springFile = "/gadget_spring_" + i + ".png";
                springImages[i] = GameUtil.loadImage(springFile);
            }
        }
        width = springImages[0].getWidth();
        height = springImages[0].getHeight();
        // Shifts the spring down by a sixteenth of its width, for example 2 pixels for a 32-pixel
        // image.
        int springShift = width / 16;
        this.posY += springShift;
    }
    
    public void reset() {
        animFrame = 0;
    }

    public void release() {
        for (int i = 0; i < 3; i++)
        {
            springImages[i] = null;
        }
    }
    
    public boolean canPass(int type)
    {
        return false;
    }

    /**
     * The contact line is two thirds of the height above the base: for height 30 it is 20 pixels
     * up. The player must have been at or above it last step, be at or below it now, and be within
     * half the width of posX.
     */
    public void bounce()
    {
        PlayerCharacter jumper = PlayerCharacter.instance;
        int touchHeight = (height * 2) / 3;
        int touchY = posY - touchHeight;
        if (jumper.posY < touchY)
            return;
        if (jumper.prevY > touchY)
            return;
        if (jumper.posX < posX - width / 2)
            return;
        if (jumper.posX > posX + width / 2)
        {
            return;
        }
        else
        {
            jumper.posY = touchY;
            jumper.fallSpeed = -bounceSpeed;
            jumper.setOnGround();
            jumper.bouncing = false;
            animFrame = 1;
            frameTimer = 1;
            return;
        }
    }
    
    public void draw(Graphics g)
    {
        Camera camera = Camera.instance;
        // Frame 0 is idle. After bounce sets frame 1 with timer 1, every second draw advances the
        // frame: 1, then 2, then back to 0. The animation speed therefore follows the draw rate.
        if (animFrame > 0){
        	frameTimer--;
        	if(frameTimer < 0){
        		frameTimer = 1;
        		animFrame++;
        		if(animFrame >= 3)
        		{
        			animFrame = 0;
        		}
        	}
        }
        int drawX = posX - camera.cameraX;
        int drawY = posY - camera.cameraY;
        // The anchor is the bottom centre, so posX, posY is the base centre.
        g.drawImage(springImages[animFrame], drawX, drawY, Graphics.HCENTER | Graphics.BOTTOM);
    }
    
    public void trigger()
    {
    }

    public void update()
    {
    }


    public boolean isTouchingPlayer()
    {
        return GadgetManager.instance.isWithinRange(posX, posY, width, height);
    }
}
