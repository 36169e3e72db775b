import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameManager switches to on Config.nextScreen.
 */
public interface Screen {

	public void start();

	public void update();

	public void paint(Graphics g);

	public void handleKey(int key);

	public void onKeyReleased(int keyCode);
}
