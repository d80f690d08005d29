import java.util.Hashtable;

public final class AudioController extends EventQueue {
	public static AudioController instance;

	/** Whether sound effects are enabled. */
	public static boolean soundEnabled;

	/** Whether background music is enabled. */
	public static boolean musicEnabled;

	/** Whether vibration feedback is enabled. */
	public static boolean vibrationEnabled;

	/** Registry of loaded Sound objects keyed by name. */
	public static Hashtable sounds;

	/** The Sound object currently playing, or null if none. */
	public static Sound currentSound;

	/** Creates the controller and registers it as the shared instance. */
	public AudioController() {
		instance = this;
		sounds = new Hashtable();
		start();
	}

	/**
	 * Calls stop() on the queue. The currently playing sound is left alone, unlike pauseAudio.
	 */
	public final void resumeAudio() {
		stop();
	}

	public final void pauseAudio() {
		if (currentSound != null) {
			currentSound.stop();
		}
		pause();
	}

	/**
	 * Creates a sound from the given resource and type, queues it for loading
	 * and registers it under name. isMusic routes through the music toggle.
	 */
	public static final void loadSound(String name, String filename, String format, boolean isMusic) {
		Sound sound = new Sound(filename, format, isMusic);
		// Loading runs on the queue thread, so the sound is registered before it has finished
		// loading.
		instance.post(5, sound, null);
		sounds.put(name, sound);
	}

	/** Starts playback of a previously loaded sound by name. */
	public static final void playSound(String name) {
		Sound sound;
		if ((sound = (Sound) sounds.get(name)) != null
				&& (sound.looping ? musicEnabled : soundEnabled)) {
			instance.post(3, sound, null);
		}
	}

	/** Stops the currently playing sound. */
	public static final void stopSound() {
		instance.post(4, null, null);
	}

	public static final void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
	}

	public static final boolean isSoundEnabled() {
		return soundEnabled;
	}

	public static final void setMusicEnabled(boolean enabled) {
		musicEnabled = enabled;
	}

	public static final void setVibrationEnabled(boolean enabled) {
		vibrationEnabled = enabled;
	}

	public static final boolean isVibrationEnabled() {
		return vibrationEnabled;
	}

	/** Triggers vibration for the given duration in ms (ignored when disabled). */
	public static final void vibrate(int duration) {
		if (vibrationEnabled) {
			// Posted through the queue, so it runs on the queue thread and not on the caller's.
			instance.post(10, new Integer(duration), null);
		}
	}

	public final void dispatch(int type, Object obj, Object extra) {
		switch (type) {
			case 1:
				((Sound) obj).acquire();
				break;
			case 2:
				((Sound) obj).releaseRef();
				break;
			case 3:
				((Sound) obj).play();
				break;
			case 4:
				if (currentSound != null) {
					currentSound.stop();
				}
				break;
			case 10:
				kor.display.vibrate(((Integer) obj).intValue());
				break;
			// A reload of the sound that is current stops it first, so it is never playing while
			// it reloads.
			case 5:
			case 6:
				Sound sound;
				if ((sound = (Sound) obj) == currentSound) {
					currentSound.stop();
				}
				sound.acquire();
		}
	}
}
