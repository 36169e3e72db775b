/*
 * Runs the game's MIDlet lifecycle: the first start builds the game screen, each start shows it if
 * hidden, and pause and destroy are passed on to that screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet {
  private GameScreen canvas;
  private boolean firstStart = true;

  public void startApp() throws MIDletStateChangeException {
    // startApp is called again on each resume, so the flag keeps the existing screen and its
    // state.
    if (firstStart) {
      canvas = new GameScreen(this);
      firstStart = false;
    }
    if (!canvas.isShown()) Display.getDisplay(this).setCurrent(canvas);
  }

  public void pauseApp() {
    GameUtil.log("pauseApp()");
    canvas.requestPause();
    notifyPaused();
  }

  public void quit() {
    try {
      notifyDestroyed();
    } catch (Exception ignored) {}
  }

  public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    canvas.onDestroy();
  }
}
