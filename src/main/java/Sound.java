import javax.microedition.media.Manager;

/**
 * Plays the pending sound effect, Config.sound, as a tone of the device. The sound files are
 * missing, so each effect code is a note of its own.
 */
public class Sound {

	public void update() {
		int effect = Config.sound;
		// Zero means no effect is pending.
		if (effect == 0) return;
		// Cleared before the sound check, so a muted game drops the effect instead of playing it
		// later.
		Config.sound = 0;
		if (!Globals.soundOn) return;
		try {
			// Effect 3, for instance, plays note 66 for 120 ms at volume 80.
			Manager.playTone(60 + effect * 2, 120, 80);
		}
		catch (Exception e) {
			// a device without a tone generator stays silent
		}
	}

	/** Drops the pending effect, so nothing plays while the game is paused. */
	public void pause() {
		Config.sound = 0;
	}

	public void stop() {
		pause();
	}
}
