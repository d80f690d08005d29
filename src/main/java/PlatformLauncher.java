/**
 * Asks the MIDlet platform to open a URL, then requests exit; any exception is swallowed.
 */
public final class PlatformLauncher {
	public static final void launch(String url) {
		try {
			kor.midlet.platformRequest(url);
			kor.requestExit();
			return;
		} catch (Exception e) {
			return;
		}
	}
}
