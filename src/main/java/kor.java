/*
 * Runs the MIDlet's runtime: a stack of ContainerScreen scenes, a registry of named message
 * handlers, localized strings, device key settings and up to eight timers, all driven by one event
 * thread inside the nested GameCanvas. Public calls such as pushScene, goBack, postMessage and
 * pauseApp only place events in the canvas's 16-slot ring queue. GameCanvas.run takes them out one
 * at a time, carries out stack changes and lifecycle steps itself for codes below 256, and routes
 * higher codes through dispatchMessage. Input pausing and event locking are counters that each
 * scene operation raises and lowers in pairs. startApp must run before any method that touches
 * canvas.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class kor extends MIDlet {
	/**
	 * Set only when the korRoot class loads and is a Fishing; otherwise it stays null.
	 */
	public static Fishing game;

	public static MIDlet midlet;
	public static Display display;
	/**
	 * Timer slots; timers[k] being active sets bit k of timerMask, so this count must stay within
	 * the bits of an int.
	 */
	private static final byte TIMER_COUNT = 8;
	/**
	 * Must be a power of two, because enqueue and run wrap indices with & (EVENT_QUEUE_SIZE - 1).
	 * One slot always stays empty, so at most 15 events wait at once.
	 */
	private static final byte EVENT_QUEUE_SIZE = 16;
	/**
	 * Start value for findEarliestTimer's search; any due time below it can win.
	 */
	private static final long A_GOOD_LONG_TIME = 1152921504606846975L; // 2^60 - 1

	

	/**
	 * The constructor replaces this with MIDlet-Version from the manifest or jad.props, and it
	 * becomes null when neither has it.
	 */
	public static String version = "1.0.0";
	private static String locale;
	/**
	 * Maps Integer string ids to text read from a locale's .lcs file; each scene load trims it to
	 * that scene's ids.
	 */
	private static Hashtable strings;
	/**
	 * Table size after the first full load, or -1 before it; loadStrings compares it with
	 * strings.size() to skip rereading when nothing was trimmed.
	 */
	private static int stringCount;
	private static int leftKeyCode;
	private static int rightKeyCode;
	private static int extraKeyCode;
	/**
	 * Read from device.cfg; when true translateKey reports the left soft key as SOFTRIGHT and the
	 * right one as SOFTLEFT.
	 */
	public static boolean swapSoftKeys;
	/**
	 * Read from device.cfg. When true, pause and resume events come from hideNotify and showNotify
	 * instead of pauseApp and startApp.
	 */
	private static boolean suspended;

	public static int appState;

	/**
	 * Set by requestRepaint and cleared by repaintNow; run repaints after a dispatched message
	 * only while it is still set.
	 */
	public static boolean repaintPending;


	/**
	 * Event type for timer firings, with the timer id as intArg, which clearTimerEvents matches
	 * on. It lacks the SYSTEM_EVENT bit, so pauseInput keeps pending firings.
	 */
	private static final int TIMER_EVENT = 1024;
	private static AudioController audio;

	

	public kor() {
		appState = RUNNING;
		midlet = this;
		scenes = new Vector();
		strings = new Hashtable();
		listeners = new Hashtable();
		screens = new Hashtable();
		repaintPending = false;
		stringCount = 0;

		try {
			String s;
			// The manifest is tried first, then the bundled jad.props. A missing or non-Fishing
			// class only logs a message and leaves game null.
			if ((s = this.getAppProperty("korRoot")) == null) {
				s = readJadProperty("korRoot");
			}
			try {
				game = (Fishing) Class.forName(s).newInstance();
				// Registered under both the fixed name and the class name, so either id reaches
				// the same handler, which therefore receives message 512 twice.
				registerScreen("korRoot", game);
				registerScreen(s, game);
			} catch (Exception e) {
				System.out.println("korRoot failed to instantiate!");
			}
		} catch (Exception e) {
			System.out.println("korRoot property not defined!");
		}


		// version
		version = (version = this.getAppProperty("MIDlet-Version")) == null
				? readJadProperty("MIDlet-Version")
				: version;
	}

	public final void startApp() throws MIDletStateChangeException {
		// First call: build the canvas and start its event thread, keeping input paused until the
		// thread runs so early keys are ignored. Later calls only queue event 9, which resumes a
		// paused app, unless suspended leaves that to showNotify.
		if (canvas == null) {
			display = Display.getDisplay(this);
			canvas = new GameCanvas();
			canvas.pauseInput();
			display.setCurrent(canvas);
			canvas.setFullScreenMode(true);

			Thread thread = new Thread(canvas);
			thread.start();
			canvas.resumeInput();
			audio = new AudioController();
			canvas.enqueue(null, 11, 0, null);//push startup scene
		} else if (!suspended)
			canvas.enqueue(null, 9, 0, null);
	}

	public final void pauseApp() {
		// Event 8 becomes a pause only while appState is RUNNING; with suspended set, hideNotify
		// queues it instead.
		if (!suspended)
			canvas.enqueue(null, 8, 0, null);
	}

	public final void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		// The queue is first in, first out, so korRoot receives 33009 before event 12 shuts the
		// runtime down. Either event is dropped without notice if the queue is full.
		canvas.enqueue("korRoot", 33009, 0, null);
		canvas.enqueue(null, 12, 0, null);
	}

	/**
	 * Index 0 of scenes is the top of the stack; an empty stack gives null.
	 */
	public static final ContainerScreen currentScene() {
		try {
			return (ContainerScreen) scenes.firstElement();
		} catch (NoSuchElementException e) {
			return null;
		}
	}

	public static final boolean isActive(String id) {
		try {
			// True only when the handler registered under id is the top scene; an unknown id or an
			// empty stack gives false.
			if (screens.get(id) == scenes.firstElement())
				return true;
		} catch (NoSuchElementException e) {
		}
		return false;
	}

	/**
	 * A second registration under the same id replaces the earlier handler without sending it 513.
	 * ContainerScreen instances take the id as their name, which keyPressed uses to address
	 * soft-key events.
	 */
	public static final void registerScreen(String id, MessageHandler screen) {
		screens.put(id, screen);
		if (screen instanceof ContainerScreen) {
			((ContainerScreen) screen).name = id;
		}

		screen.handleMessage(512, 0, null); //register message
	}

	public static final void unregisterScreen(String id) {
		MessageHandler receiver;
		// Unknown ids are ignored. The handler is removed before it gets 513, so it can no longer
		// be reached by id while it handles that message.
		if ((receiver = (MessageHandler) screens.get(id)) != null) {
			screens.remove(id);
			receiver.handleMessage(513, 0, null); //unregister message
			System.gc();
		}
	}

	public static final MessageHandler getScreen(String id) {
		return (MessageHandler) screens.get(id);
	}

	/**
	 * Only queues the push. Input stays paused from here until insertScene calls resumeInput, so
	 * keys pressed in between are dropped.
	 */
	public static final void pushScene(String id, Object data) {
		canvas.pauseInput();
		canvas.enqueue(id, PUSH, 0, data);
	}

	/**
	 * Runs on the event thread. The old top gets 4099; the new scene gets 4096 with data, loads
	 * its strings, gets 4097, goes on top, is painted at once, then gets 4098, and a true answer
	 * to 4104 gives it its own thread. An unregistered id pushes nothing but still releases the
	 * lock and the input pause.
	 */
	private static void insertScene(String id, Object data) {
		canvas.lockEvents();
		try {
			// Throws NoSuchElementException on an empty stack, which the catch ignores.
			ContainerScreen screen = (ContainerScreen) scenes.firstElement();
			screen.dispatchEvent(4099, 0, null);
		} catch (Exception collectionEx) {
		}

		ContainerScreen nextScreen;
		if ((nextScreen = (ContainerScreen) screens.get(id)) != null) {
			nextScreen.dispatchEvent(4096, 0, data);
			loadStrings(
					getLocale(), nextScreen.stringIds);
			nextScreen.dispatchEvent(4097, 0, null);
			scenes.insertElementAt(nextScreen, 0);
			// Recomputed before painting so paint() skips scenes the new top now covers.
			updateOcclusion();
			requestRepaint();
			repaintNow();
			nextScreen.dispatchEvent(4098, 0, null);
			if (nextScreen.dispatchEvent(4104, 0, null)) {
				nextScreen.thread = new Thread(nextScreen);
				nextScreen.thread.start();
			}
		}
		canvas.unlockEvents();
		canvas.resumeInput();
	}

	public static final void goBack() {
		canvas.pauseInput();
		canvas.enqueue(null, POP, 0, null);
	}

	/**
	 * The scene beneath reloads its strings because the popped scene's load trimmed the table to
	 * its own ids. If the pop empties the stack, firstElement throws and the resume steps are
	 * skipped.
	 */
	private static void popTop() {
		canvas.lockEvents();
		try {
			ContainerScreen screen = (ContainerScreen) scenes.firstElement();
			scenes.removeElement(screen);
			screen.dispatchEvent(4099, 0, null);
			screen.dispatchEvent(4100, 0, null);
			System.gc();

			// Resume previous scene
			ContainerScreen previousScreen;
			previousScreen = (ContainerScreen) scenes.firstElement();
			loadStrings(
					getLocale(), previousScreen.stringIds);
			previousScreen.dispatchEvent(4097, 0, null);
			updateOcclusion();
			requestRepaint();
			repaintNow();
			previousScreen.dispatchEvent(4098, 0, null);
		} catch (Exception e) {
		}
		canvas.unlockEvents();
		canvas.resumeInput();
	}

	public static final void replaceScene(String id, Object data) {
		canvas.pauseInput();
		canvas.enqueue(id, REPLACE, 0, data);
	}

	/**
	 * Works like popTop followed by insertScene, except that the scene beneath never receives 4097
	 * or 4098 and its strings are not reloaded.
	 */
	private static void replaceTop(String id, Object data) {
		canvas.lockEvents();
		try {
			ContainerScreen screen = (ContainerScreen) scenes.firstElement();
			scenes.removeElement(screen);
			screen.dispatchEvent(4099, 0, null);
			screen.dispatchEvent(4100, 0, null);
			System.gc();
		} catch (Exception e) {
		}

		ContainerScreen nextScreen;
		if ((nextScreen = (ContainerScreen) screens.get(id)) != null) {
			nextScreen.dispatchEvent(4096, 0, data);
			loadStrings(
					getLocale(), nextScreen.stringIds);
			nextScreen.dispatchEvent(4097, 0, null);
			scenes.insertElementAt(nextScreen, 0);
			updateOcclusion();
			requestRepaint();
			repaintNow();
			nextScreen.dispatchEvent(4098, 0, null);
			if (nextScreen.dispatchEvent(4104, 0, null)) {
				nextScreen.thread = new Thread(nextScreen);
				nextScreen.thread.start();
			}
		}
		canvas.unlockEvents();
		canvas.resumeInput();
	}

	public static final void resetScenes(String id, Object data) {
		canvas.pauseInput();
		canvas.enqueue(id, RESET, 0, data);
	}

	/**
	 * Unwinds top-first, each scene getting 4099 then 4100. A null or unknown id leaves the stack
	 * empty, which is how the exit event uses it.
	 */
	private static void resetStack(String id, Object data) {
		canvas.lockEvents();

		//Unset all current scenes
		try {
			while (scenes.size() > 0) {
				ContainerScreen screen = (ContainerScreen) scenes.firstElement();
				scenes.removeElement(screen);
				screen.dispatchEvent(4099, 0, null);

				screen.dispatchEvent(4100, 0, null);
			}
			System.gc();
		} catch (Exception e) {
		}

		//Push the new scene
		ContainerScreen nextScreen;
		if (id != null && (nextScreen = (ContainerScreen) screens.get(id)) != null) {
			nextScreen.dispatchEvent(4096, 0, data);
			loadStrings(
					getLocale(), nextScreen.stringIds);
			nextScreen.dispatchEvent(4097, 0, null);
			scenes.insertElementAt(nextScreen, 0);
			updateOcclusion();
			requestRepaint();
			repaintNow();
			nextScreen.dispatchEvent(4098, 0, null);
			if (nextScreen.dispatchEvent(4104, 0, null)) {
				nextScreen.thread = new Thread(nextScreen);
				nextScreen.thread.start();
			}
		}
		canvas.unlockEvents();
		canvas.resumeInput();
	}

	public static final void requestExit() {
		canvas.enqueue(null, 12, 0, null);
	}

	/**
	 * Digits, '*' and '#' give single-bit codes, arrows and fire give smaller bits, soft keys give
	 * negative values, and anything else gives 0. Soft-key codes are checked before getGameAction,
	 * so they never become game actions.
	 */
	private static int translateKey(int keyCode) {
		int action = 0;
		switch (keyCode) {
			case '#':
				action = KEY_POUND;
				break;
			case '*':
				action = KEY_STAR;
				break;
			case '0':
				action = KEY_NUM0;
				break;
			case '1':
				action = KEY_NUM1;
				break;
			case '2':
				action = KEY_NUM2;
				break;
			case '3':
				action = KEY_NUM3;
				break;
			case '4':
				action = KEY_NUM4;
				break;
			case '5':
				action = KEY_NUM5;
				break;
			case '6':
				action = KEY_NUM6;
				break;
			case '7':
				action = KEY_NUM7;
				break;
			case '8':
				action = KEY_NUM8;
				break;
			case '9':
				action = KEY_NUM9;
				break;
			default:
				if (keyCode == leftKeyCode) {
					return swapSoftKeys ? SOFTRIGHT : SOFTLEFT;
				}
				if (keyCode == rightKeyCode) {
					return swapSoftKeys ? SOFTLEFT : SOFTRIGHT;
				}
				// extraKeyCode 0 means no extra key, so a key code of 0 cannot match here. The
				// extra key reports as the right soft key, or the left when swapped.
				if (keyCode == extraKeyCode && extraKeyCode != 0) {
					return swapSoftKeys ? SOFTLEFT : SOFTRIGHT;
				}
				// getGameAction throws IllegalArgumentException for an invalid key code, which
				// leaves the result at 0.
				try {
					int ga = canvas.getGameAction(keyCode);
					switch (ga) {
						case Canvas.DOWN:
							action = KEY_DOWN;
							break;
						case Canvas.UP:
							action = KEY_UP;
							break;
						case Canvas.RIGHT:
							action = KEY_RIGHT;
							break;
						case Canvas.LEFT:
							action = KEY_LEFT;
							break;
						case Canvas.FIRE:
							action = KEY_FIRE;
							break;
						default:
							break;
					}
				} catch (Exception e) {
				}
		}

		return action;
	}


	/**
	 * Marks the next paint as a full repaint of every visible scene; drawing waits for repaintNow
	 * or the event loop.
	 */
	public static final void requestRepaint() {

		canvas.needsFullPaint = true;
		repaintPending = true;
	}

	/**
	 * Setting painting makes paint() draw immediately instead of re-queueing. serviceRepaints
	 * blocks until that paint has finished.
	 */
	public static final void repaintNow() {
		// Skipped while the canvas is hidden, which leaves repaintPending set for a later attempt.
		if (canvas.isShown()) {
			repaintPending = false;
			canvas.painting = true;
			canvas.repaint();
			canvas.serviceRepaints();
			canvas.painting = false;
		}
	}

	/**
	 * Scenes index 0 is the top of the stack. A scene is compared only against scenes at lower
	 * indices, which sit above it. The result lands in occluded, which paint() uses to skip that
	 * scene entirely.
	 */
	public static final void updateOcclusion() {
		// Check each scene against the scenes stacked above it
		for (int s = scenes.size() - 1; s >= 0; s--) {
			ContainerScreen scene = (ContainerScreen) scenes.elementAt(s);
			long p1 = scene.packBounds();
			boolean occluded = false;
			for (int u = s - 1; u >= 0; u--) {
				ContainerScreen above = (ContainerScreen) scenes.elementAt(u);
				// A hidden scene above cannot cover anything.
				if (above.shown) {
					long p2 = above.packBounds();
					// test if the p2 bounds enclose the p1 bounds
					if ((p1 & 0xffff000000000000L) >= (p2 & 0xffff000000000000L)
							&& (p1 & 0x0000ffff00000000L) >= (p2 & 0x0000ffff00000000L)
							&& (p1 & 0x00000000ffff0000L) <= (p2 & 0x00000000ffff0000L)
							&& (p1 & 0x000000000000ffffL) <= (p2 & 0x000000000000ffffL)) {
						// Each 16-bit field is compared on its own: the lower scene's two high
						// fields must be at least the upper scene's, and its two low fields at
						// most.
						occluded = true;
						break;
					}
				}
			}
			// The top scene has nothing above it, so it is never marked occluded.
			scene.occluded = occluded;
		}
	}

	public static final int getScreenWidth() {
		return canvas.getWidth();
	}

	public static final int getScreenHeight() {
		return canvas.getHeight();
	}

	/**
	 * Example: a 320-pixel canvas with a 40-pixel footer bar gives 280; with no current footer the
	 * full height is returned.
	 */
	public static final int getUsableHeight() {
		Button footer = Button.current();
		int h = canvas.getHeight();
		if (null != footer) {
			h -= footer.barHeight;
		}
		return h;
	}

	/**
	 * Delivery happens later on the event thread through dispatchMessage; the call returns at once
	 * and the message is dropped if the queue is full. Codes below 256 are run as runtime commands
	 * instead.
	 */
	public static final void postMessage(String id, int event, int intArg,
										 Object objArg) {

		canvas.enqueue(id, event, intArg, objArg);
	}

	/**
	 * A named handler gets the message directly and its answer is returned. Otherwise listeners
	 * under that id are tried in order until one returns true, and false is returned. A null id
	 * walks the scenes from the top down, stopping at the first that consumes it, and also returns
	 * false.
	 */
	public static final boolean dispatchMessage(String id, int event,
												int intArg, Object objArg) {
		if (id != null) {
			MessageHandler receiver;
			if ((receiver = (MessageHandler) screens.get(id)) != null) {
				if (receiver instanceof ContainerScreen)
					return ((ContainerScreen) receiver).dispatchEvent(event,
							intArg,
							objArg);
				else return receiver.handleMessage(event, intArg, objArg);
			}

			Vector l;
			if ((l = (Vector) listeners.get(id)) != null) {
				for (int h = 0, i = l.size() ; h < i ; h++) {
					if (((MessageHandler) l.elementAt(h)).handleMessage(event,
							intArg, objArg))
						break;
				}
			}

			return false;
		} else {
			for (int h = 0, i = scenes.size() ; h < i ; h++) {
				if (((ContainerScreen) scenes.elementAt(h)).dispatchEvent(
						event,
						intArg, objArg))
					break;
			}
		}
		return false;
	}

	public static final int addTimer(String targetID, Object data) {
		return canvas.addTimer(targetID, data);
	}

	public static final void cancelTimer(int timerID) {
		canvas.cancelTimer(timerID);
	}

	public static final void startTimer(int timerID, long delay, long interval) {
		canvas.startTimer(timerID, delay, interval);
	}

	public static final void stopTimer(int timerID) {
		canvas.stopTimer(timerID);
	}

	public static final String getLocale() {
		return locale;
	}

	/**
	 * Missing ids, including ones a scene's load trimmed away, read as an empty string.
	 */
	public static final String getString(int id) {
		String str;
		if ((str = (String) strings.get(new Integer(id))) == null)
			return "";
		else
			return str;
	}

	/**
	 * Force-Locale overrides the platform's microedition.locale, and only the first two characters
	 * are kept, lower-cased, so en-US becomes en. Without that locale's file English is tried, and
	 * locale ends null when neither exists. A locale shorter than two characters makes substring
	 * throw, which falls back to English.
	 */
	public static final void initLocale() {
		// -1 tells loadStrings to record the table size after this first full load.
		stringCount = -1;
		try {
			String appLocale = midlet.getAppProperty("Force-Locale");
			String str = appLocale == null
					? System.getProperty("microedition.locale")
					: appLocale;
			// Keep only the two-letter language code
			str = (str == null) ? "en" : str.substring(0, 2).toLowerCase();
			locale = loadStrings(str, null)
					? str
					: (loadStrings("en", null) ? "en" : null);
		} catch (Exception e) {
			locale = "en";
			loadStrings("en", null);
		}
	}

	/**
	 * Reads the file as repeated pairs of a short id and a modified-UTF-8 string, ending at id 0.
	 * With an id list only listed strings are kept and every other id read is removed; with null
	 * all are kept. Returns false only for a null locale or a missing file; a read error stops
	 * early, keeping what was read, and still returns true.
	 */
	private static boolean loadStrings(String locale, int[] stringIDs) {
		if (locale == null)
			return false;
		boolean loadAll = (stringIDs == null);
		if (loadAll) {
			// Assume all strings are already loaded if we've done this before
			if (stringCount == strings.size())
				return true;
			// Empty ID list; every string is loaded
			stringIDs = new int[0];
		}
		InputStream in;
		if ((in = openResource(locale + ".lcs")) == null)
			return false;
		DataInputStream dataIn = new DataInputStream(in);
		try {
			short id;
			while ((id = dataIn.readShort()) != 0) {
				boolean load = loadAll;
				// Example with stringIDs {3, 7}: id 7 sets load on the second pass and breaks,
				// while id 5 ends with load false and is removed.
				for (int s = 0 ; s < stringIDs.length ; s++) {
					load = false;
					if (stringIDs[s] == id) {
						load = true;
						break;
					}
				}

				if (load)
					strings.put(new Integer(id), dataIn.readUTF());
				else {
					// Skip past unneeded strings
					dataIn.readUTF();
					// Remove unneeded strings from the table
					strings.remove(new Integer(id));
				}
			}
			dataIn.close();
			in.close();
		} catch (Exception e) {
		}
		// Only the first full load records the size; later full loads return early until a scene
		// load changes the table size.
		if ((stringCount == -1) && loadAll)
			stringCount = strings.size();
		return true;
	}

	/**
	 * Expects one skipped int, three key-code ints for left, right and extra, then five bytes for
	 * sound, music, vibration, suspended and swapSoftKeys, where only 1 means true. A missing file
	 * or short read throws into the empty catch, and fields assigned before the failure keep their
	 * new values.
	 */
	public static final void loadDeviceConfig() {
		try {
			InputStream f = openResource(DEVICE_CFG);
			DataInputStream dataIn = new DataInputStream(f);
			// Skip the leading int
			dataIn.readInt();
			leftKeyCode = dataIn.readInt();
			rightKeyCode = dataIn.readInt();
			extraKeyCode = dataIn.readInt();
			boolean sound = dataIn.readByte() == 1;
			AudioController.setSoundEnabled(sound);
			boolean music = dataIn.readByte() == 1;
			AudioController.setMusicEnabled(music);
			boolean vibrate = dataIn.readByte() == 1;
			AudioController.setVibrationEnabled(vibrate);
			suspended = (dataIn.readByte() == 1);
			swapSoftKeys = (dataIn.readByte() == 1);
			dataIn.close();
			f.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the first occurrence of key anywhere in the text, starting the value two characters
	 * past it to skip the separator: for the line Key: abc, start is index + 3 + 2, landing on a.
	 * The value ends at the first carriage return, else the first newline, else the end. Returns
	 * null when the key or the file is absent.
	 */
	public static final String readJadProperty(String key) {
		try {
			InputStream fis = openResource(JAD_PROPS);
			InputStreamReader isr = new InputStreamReader(fis);
			StringBuffer sb = new StringBuffer();
			String jad;
			String value = null;
			int index = -1;
			try {
				int c;
				while ((c = isr.read()) != -1) {
					sb.append((char) c);
				}
				jad = sb.toString();
				if ((index = jad.indexOf(key)) != -1) {
					int start = index + key.length() + 2;
					int end;
					if ((end = jad.indexOf("\r", start)) == -1 &&
							(end = jad.indexOf("\n",
									start)) == -1)
						value = jad.substring(start);
					else
						value = jad.substring(start, end);
				}
			} catch (Exception ioe) {
				ioe.printStackTrace();
			} finally {
				isr.close();
				fis.close();
			}
			return value;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The array is sized from available() and filled by a single read call. Returns null when the
	 * resource does not exist or available() fails.
	 */
	public static final byte[] loadBytes(String URI) {
		byte[] bytes = null;
		ChunkedInputStream data;
		if ((data = openResource(URI)) != null) {
			try {
				int length = data.available();
				bytes = new byte[length];
				data.read(bytes);
			} catch (IOException e) {
			} finally {
				// Close the file
				try {
					data.close();
				} catch (IOException e) {
					System.out.println("korImage.loadFile, IOException closing "
							+ URI);
				}
			}
		}
		return bytes;
	}

	/**
	 * The leading slash resolves URI from the root of the application's resources; a missing
	 * resource gives null rather than an exception.
	 */
	public static final ChunkedInputStream openResource(String URI) {
		InputStream data;
		if ((data = midlet.getClass().getResourceAsStream("/" + URI)) == null)
			return null;
		return new ChunkedInputStream(data);
	}

	public static final boolean isSuspended() {
		return suspended;
	}

	/**
	 * Returns the live stack, not a copy, so changes affect painting and dispatch.
	 */
	public static final Vector getScenes() {
		return scenes;
	}

	public static final int mapKey(int keyCode) {
		return translateKey(keyCode);
	}

	public static final AudioController getAudio() {
		return audio;
	}

	public static final AudioController setAudio(AudioController audio) {
		kor.audio = audio;
		return kor.audio;
	}

	public static final Hashtable getScreens() {
		return screens;
	}

	private static final String DEVICE_CFG = "device.cfg";
	private static final String JAD_PROPS = "jad.props";

	private static Vector scenes;
	private static Hashtable listeners;
	private static Hashtable screens;
	private static GameCanvas canvas;

	private final static int RUNNING = 1;
	private final static int PAUSED = 2;
	private final static int EXIT = 3;

	/**
	 * Digit, star and pound codes are distinct single bits above the arrow and fire bits, so no
	 * two overlap.
	 */
	private static final int KEY_NUM0 = 64;
	private static final int KEY_NUM1 = 128;
	private static final int KEY_NUM2 = 256;
	private static final int KEY_NUM3 = 512;
	private static final int KEY_NUM4 = 1024;
	private static final int KEY_NUM5 = 2048;
	private static final int KEY_NUM6 = 4096;
	private static final int KEY_NUM7 = 8192;
	private static final int KEY_NUM8 = 16384;
	private static final int KEY_NUM9 = 32768;
	private static final int KEY_STAR = 65536;
	private static final int KEY_POUND = 131072;
	private static final int KEY_UP = 2;
	private static final int KEY_DOWN = 4;
	private static final int KEY_LEFT = 8;
	private static final int KEY_RIGHT = 16;
	private static final int KEY_FIRE = 32;
	/**
	 * Negative so keyPressed's > 0 test sends soft keys to the soft-key branch instead of the
	 * ordinary key event.
	 */
	private final static int SOFTLEFT = -1;
	private final static int SOFTRIGHT = -2;

	/**
	 * Bit tested by clearTransientEvents; key events 2048 to 2051 all carry it, so pausing input
	 * discards them.
	 */
	private static final int SYSTEM_EVENT = 2048;

	/**
	 * Broadcast to scenes on pause and resume; the resume message carries the paused time as a
	 * Long.
	 */
	private static final int SUSPEND_APP = 256;
	private static final int RESUME_APP = 257;

	/**
	 * Queued by paint() when the platform asks for a repaint outside repaintNow.
	 */
	private static final int PAINT = 10;

	/**
	 * Stack commands below 256, run by the event loop itself instead of being dispatched.
	 */
	private static final int POP = 3;
	private static final int PUSH = 2;
	private static final int REPLACE = 4;
	private static final int RESET = 5;

	/**
	 * Owns the event queue, the timers and painting. Its run loop is where queued events are
	 * carried out, and the synchronized methods guard queue and timer state shared with platform
	 * callback threads.
	 */
	final class GameCanvas extends Canvas implements Runnable {
		private final kor owner;
		public boolean painting; // True while repaintNow is painting

		public boolean needsFullPaint;
		/**
		 * A counter, not a flag: each pauseInput needs a matching resumeInput. While above 0, keys
		 * are ignored and timers do not fire.
		 */
		public int pauseCount; // Input disabled
		/**
		 * While above 0, run takes no events from the queue.
		 */
		public int lockDepth;
		/**
		 * Next slot to fill; when it equals readIndex the queue is empty.
		 */
		public int writeIndex;
		public int readIndex;
		public String[] eventNames;
		public int[] eventTypes;
		public int[] eventIntArgs;
		public Object[] eventObjects;
		public TimerEntry[] timers;
		/**
		 * Bit k is set while timers[k] is active.
		 */
		public int timerMask;
		public int nextTimer; // Index of next one to be serviced
		public long gameTime;
		public long lastTick;

		public GameCanvas() {
			owner = kor.this;
			timers = new TimerEntry[TIMER_COUNT];
			painting = false;
			eventNames = new String[EVENT_QUEUE_SIZE];
			eventTypes = new int[EVENT_QUEUE_SIZE];
			eventIntArgs = new int[EVENT_QUEUE_SIZE];
			eventObjects = new Object[EVENT_QUEUE_SIZE];
			nextTimer = -1;
			updateClock();
			// The first updateClock call adds the whole current time because lastTick starts at 0,
			// so gameTime is zeroed after it.
			gameTime = 0L;
		}

		/**
		 * Also blanks every queued key event, so keys pressed before a scene change are not
		 * delivered after it.
		 */
		public final synchronized void pauseInput() {
			pauseCount++;
			clearTransientEvents();

		}

		public final synchronized void resumeInput() {
			if (pauseCount > 0) {
				pauseCount--;
			}
		}

		public final synchronized void lockEvents() {
			lockDepth++;
		}

		/**
		 * Wakes run when the last lock is released; extra unlocks at depth 0 are ignored.
		 */
		public final synchronized void unlockEvents() {
			if (lockDepth > 0) {
				if (--lockDepth <= 0)
					notify();
			}
		}

		/**
		 * Used only when suspended is set; otherwise startApp and pauseApp queue these events.
		 */
		public final void showNotify() {
			if (isSuspended()) {
				enqueue(null, 9, 0, null);
			}
		}

		public final void hideNotify() {
			if (isSuspended()) {
				enqueue(null, 8, 0, null);
			}
		}

		/**
		 * Called by the platform. Outside repaintNow it only queues one PAINT event, skipping that
		 * when one is already unread, since run zeroes each slot's type as it reads it. Drawing
		 * happens only when repaintNow sets painting.
		 */
		public final void paint(Graphics g) {
			if (!painting) {
				for (int index = 0; index < EVENT_QUEUE_SIZE; index++) {
					if (eventTypes[index] == PAINT) {
						return;
					}
				}
				enqueue(null, PAINT, 0, null);
			} else {
				try {
					if (needsFullPaint) {
						// Iterate through the scenes in bottom-up order
						for (int s = getScenes().size() - 1 ; s >= 0 ; s--) {
							ContainerScreen scene = (ContainerScreen) getScenes().elementAt(
									s);
							if (!scene.occluded) {
								scene.invalidate();
								scene.paint(g);
							}
						}
						Button footer;
						if ((footer = Button.current()) != null) {
							footer.paint(g);
						}
						needsFullPaint = false;
					} else {
						// Walks bottom-up: the first visible scene that needs repainting draws,
						// then every visible scene above it is invalidated and redrawn to keep
						// layering. With three scenes where only the middle needs it, the bottom
						// is skipped, the middle draws, and the top is invalidated and drawn.
						int statY;
						Button footer = Button.current();
						boolean first = true;

						// Scenes painting below this line overlap the footer
						statY = footer != null
								&&
								currentScene().hasContent()
								? (kor.getScreenHeight() -
								footer.barHeight)
								: kor.getScreenHeight();
						boolean drawWidget = false;
						for (int s = getScenes().size() - 1 ;
							 s >= 0 ; s--) {
							ContainerScreen scene = (ContainerScreen)
									getScenes().elementAt(s);
							if ((scene.needsRepaint() || !first)
									&& !(scene.occluded)) {
								if (!first)
									scene.invalidate();

								// repaint the footer if this scene drew over it
								if (scene.paint(g) > statY)
									drawWidget = true;
								first = false;
							}
						}
						// The footer is redrawn only when a scene reported painting below statY.
						if (drawWidget && footer != null) {
							footer.paint(g);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		/**
		 * A result of 0 or below goes to the soft-key switch. Code 0 matches no case. A soft key
		 * does nothing when the current scene's leftSoftkey or rightSoftkey is null.
		 */
		public final void keyPressed(int keyCode) {
			int key;
			if (pauseCount == 0) {
				if ((key = mapKey(keyCode)) > 0) {
					// Ordinary keys go to every scene from the top down as event 2048 with the key
					// bits.
					enqueue(null, 2048, key, null);
				} else {
					ContainerScreen screen;
					screen = currentScene();
					switch (key) {
						case SOFTRIGHT:
							if (screen.rightSoftkey != null) {
								// Soft keys go by name to the current scene only: 2051 for right,
								// 2050 for left, followed by a 2048 key event with the scene's
								// extra key when it is nonzero.
								enqueue(screen.name, 2051, 0, null);
								if (screen.rightExtraKey != 0) {
									enqueue(screen.name, 2048, screen.rightExtraKey, null);
								}
							}
							break;
						case SOFTLEFT:
							if (screen.leftSoftkey != null) {
								enqueue(screen.name, 2050, 0, null);
								if (screen.leftExtraKey != 0) {
									enqueue(screen.name, 2048, screen.leftExtraKey, null);
								}
							}

							break;
					}

				}

			}
		}

		public final void keyReleased(int keyCode) {
			int key;
			if (pauseCount == 0 && (key = mapKey(keyCode)) > 0) {
				enqueue(null, 2049, key, null);
			}
		}

		/**
		 * Ring buffer over four parallel arrays. Example: readIndex 3 and writeIndex 2 give next
		 * index 3, equal to readIndex, so the queue is full and the event is dropped without
		 * notice. notify wakes run if it is waiting.
		 */
		public final synchronized void enqueue(String id, int event,
											   int intArg, Object objArg) {
			int index;
			if ((index = (writeIndex + 1) & (EVENT_QUEUE_SIZE - 1)) == readIndex) {
				return;
			}

			eventNames[writeIndex] = id;
			eventTypes[writeIndex] = event;
			eventIntArgs[writeIndex] = intArg;
			eventObjects[writeIndex] = objArg;
			writeIndex = index;
			notify();
		}

		/**
		 * Takes the lowest free slot and returns its id, or -1 when all eight are taken. The timer
		 * stays inactive until startTimer.
		 */
		public final synchronized int addTimer(String targetID, Object data) {
			int timerID;
			for (timerID = 0 ; timerID < TIMER_COUNT ; timerID++) {
				if (timers[timerID] == null) {
					timers[timerID] = new TimerEntry(targetID, data);
					return timerID;
				}
			}
			return -1;
		}

		/**
		 * Frees the slot for reuse by addTimer; timerID must be a slot index from 0 to 7.
		 */
		public final synchronized void cancelTimer(int timerID) {
			stopTimer(timerID);
			timers[timerID] = null;
		}

		/**
		 * Restarts from now even if already running. Queued firings of this id are blanked so an
		 * old one is not delivered, and notify wakes run so it waits on the new earliest deadline.
		 * An empty slot is ignored.
		 */
		public final synchronized void startTimer(int timerID, long delay,
												  long interval) {
			TimerEntry timer;
			if ((timer = timers[timerID]) != null) {
				// Reinitialize timer
				timers[timerID].schedule(delay, interval);
				timers[timerID].active = true;
				clearTimerEvents(timerID);

				// Enable timer
				timerMask |= (1 << timerID);

				// Interrupt thread
				nextTimer = findEarliestTimer();
				notify();
			}
		}

		public final synchronized void stopTimer(int timerID) {
			TimerEntry timer;
			if ((timer = timers[timerID]) != null && timer.active) {
				timers[timerID].active = false;
				timerMask &= ~(1 << timerID);
				clearTimerEvents(timerID);
				if (nextTimer == timerID)
					nextTimer = findEarliestTimer();
			}
		}

		/**
		 * Shifts every active timer's deadline by the given time, so after a pause each keeps the
		 * delay it had left. Example: paused at 5000 and resumed at 8000, a timer due at 5200
		 * moves to 8200.
		 */
		public final synchronized void advanceTimers(
				final long milliSeconds) {
			int mask;
			if ((mask = timerMask) > 0) {
				for (int k = 0 ; k < TIMER_COUNT ; k++) {
					if ((mask & 0x01) == 1) {
						timers[k].due += milliSeconds;
					}
					mask >>>= 1;
				}
			}
		}

		/**
		 * Ties keep the lower slot because the test is strictly less than. Returns -1 when no
		 * timer is active. Every caller here holds the canvas lock.
		 */
		public final int findEarliestTimer() {
			long milliSeconds = A_GOOD_LONG_TIME;
			int timerID = -1;
			int mask;
			if ((mask = timerMask) > 0) {
				for (int k = 0 ; k < TIMER_COUNT ; k++) {
					TimerEntry timer;
					if ((mask & 0x01) == 1
							&& (timer = timers[k]).due < milliSeconds) {
						milliSeconds = timer.due;
						timerID = k;
					}
					mask >>>= 1;
				}
			}

			return timerID;
		}

		/**
		 * Blanked slots stay in the queue with type 0; run later reads them and does nothing,
		 * since 0 falls to the default case.
		 */
		public final void clearTimerEvents(int timerID) {
			for (int index = 0 ; index < EVENT_QUEUE_SIZE ; index++) {
				if (eventTypes[index] == TIMER_EVENT
						&& eventIntArgs[index] == timerID) {
					eventNames[index] = null;
					eventTypes[index] = 0;
					eventObjects[index] = null;
				}
			}
		}

		/**
		 * Events whose type has the SYSTEM_EVENT bit are blanked the same way.
		 */
		public final void clearTransientEvents() {
			for (int index = 0 ; index < EVENT_QUEUE_SIZE ; index++) {
				int type;
				if (((type = eventTypes[index]) & SYSTEM_EVENT)
						== SYSTEM_EVENT) {
					eventNames[index] = null;
					eventTypes[index] = 0;
					eventObjects[index] = null;
				}
			}
		}

		public final void updateClock() {
			long curTime = System.currentTimeMillis();
			gameTime += curTime - lastTick;
			lastTick = curTime;
		}

		public final void run() {

			while (true) {
				String id;
				int event;
				int intArg;
				Object objArg;

				try {
					// The short sleep before each event gives other threads time to run.
					Thread.sleep(10L);
				} catch (Exception e) {
				}
				// Waits while nothing can be read or events are locked. With input not paused and
				// a timer pending, the wait lasts until its due time; an overdue timer skips
				// waiting, and otherwise wait(0) blocks until notify.
				while ((readIndex == writeIndex) || (lockDepth > 0)) {
					try {
						long waitTime = 0;
						if (pauseCount == 0 && nextTimer >= 0
								&& (waitTime = (timers[nextTimer].due)
								- System.currentTimeMillis()) < 1)
							waitTime = -1;
						if (waitTime >= 0) {
							synchronized (this) {
								wait(waitTime);
							}
						}
					} catch (Exception e) {
					}
					// A repeating timer moves forward by its interval from the old due time, not
					// from now: due 1000 with interval 250, firing at 1003, becomes due 1250. A
					// one-shot timer is deactivated but keeps its slot.
					if (pauseCount == 0 && nextTimer >= 0) {
						TimerEntry timer = timers[nextTimer];
						long curTime = System.currentTimeMillis();
						if (curTime >= timer.due) {
							enqueue(timer.name, kor.TIMER_EVENT,
									nextTimer, timer.data);
							synchronized (this) {
								if (timer.interval > 0) {
									timer.due += timer.interval;
								} else {
									timer.active = false;
									timerMask &= ~(1 << nextTimer);
								}
								nextTimer = findEarliestTimer();
							}
						}
					}
				}

				// Clearing each slot as it is read is what lets paint() find a pending PAINT by
				// scanning types.
				synchronized (this) {
					id = eventNames[readIndex];
					eventNames[readIndex] = null;
					event = eventTypes[readIndex];
					eventTypes[readIndex] = 0;
					intArg = eventIntArgs[readIndex];
					objArg = eventObjects[readIndex];
					eventObjects[readIndex] = null;
					readIndex = (readIndex + 1) & (EVENT_QUEUE_SIZE - 1);
				}

				if (event < 256) {
					switch (event) {
						case PUSH:
							handlePush(id, objArg);
							break;
						case POP:
							handlePop();
							break;
						case REPLACE:
							handleReplace(id, objArg);
							break;
						case RESET:
							handleReset(id, objArg);
							break;
						// Resumes only from PAUSED: timers move back by the time since the pause,
						// scenes get RESUME_APP with that time, and the input pause taken by event
						// 8 is released.
						case 9: {
							if (appState == kor.PAUSED) {
								long curTime, dt;
								curTime = System.currentTimeMillis();
								dt = curTime - lastTick;
								lastTick = curTime;
								advanceTimers(dt);
								dispatchMessage(null, kor.RESUME_APP, 0,
										new Long(dt));
								resumeInput();
								getAudio().resume();
								requestRepaint();
								appState = kor.RUNNING;
							}
						}
						break;
						// Pauses only from RUNNING, storing the time in lastTick for the resume
						// step.
						case 8: {
							if (appState == kor.RUNNING) {
								updateClock();
								pauseInput();
								getAudio().pauseAudio();
								dispatchMessage(null, kor.SUSPEND_APP, 0,
										null);
								appState = kor.PAUSED;
							}
						}
						break;
						case PAINT:
							requestRepaint();
							repaintNow();
							break;
						// Registers a StartupScreen and queues its push behind any events already
						// waiting.
						case 11:
							registerScreen("KORSTARTUP",
									new StartupScreen());
							pushScene("KORSTARTUP", null);
							break;
						case 12: {
							// The thread returns at the end of this case, so nothing queued
							// afterwards runs.
							pauseInput();
							lockEvents();
							// Run at once: a queued reset would never be read once this thread returns.
							handleReset(null, null);
							getAudio().resumeAudio();
							setAudio(null);

							appState = EXIT;

							// Every registered handler, scene or not, receives 513 before the
							// table is cleared.
							Enumeration e =
									getScreens().elements();

							while (e.hasMoreElements()) {
								((MessageHandler) e.nextElement())
										.handleMessage(513, 0, null);
							}
							getScreens().clear();
							midlet.notifyDestroyed();
							Display.getDisplay(midlet).setCurrent(null);
							return;
						}
						default:
							break;
					}
				} else {
					// Codes of 256 and above are messages; a repaint requested while handling one
					// is drawn right after it.
					dispatchMessage(id, event, intArg, objArg);
					if (repaintPending) {
						repaintNow();
					}
				}
			}
		}

		/**
		 * due is an absolute time from System.currentTimeMillis(); an interval of 0 means the
		 * timer fires once.
		 */
		final class TimerEntry {
			public long due; // Scheduled event time
			public long interval; // Repeat interval
			public String name;
			public Object data;
			public boolean active;

			TimerEntry(String name, Object data) {
				this.name = name;
				this.data = data;
			}

			/**
			 * A negative delay or interval counts as 0, so a delay of -5 makes the timer due at
			 * once.
			 */
			public final void schedule(long delay, long interval) {
				if (delay < 0L)
					delay = 0L;
				this.due = System.currentTimeMillis() + delay;
				if (interval < 0L)
					interval = 0L;
				this.interval = interval;
			}
		}
	}

	/**
	 * Entry points the event thread calls for the queued stack commands.
	 */
	public static final void handlePush(String id, Object data) {
		insertScene(id, data);

	}

	public static final void handlePop() {

		popTop();
	}

	public static final void handleReplace(String id, Object data) {
		replaceTop(id, data);

	}

	public static final void handleReset(String id, Object data) {
		resetStack(id, data);
	}
}
