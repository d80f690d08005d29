/**
 * Reads the MoreGames_Impl and MoreGames_WAP_URI application properties once, caches the outcome
 * as a mode and opens the WAP link through PlatformLauncher when that mode allows it.
 */
public final class MoreGamesLink {
	/**
	 * -1 means not read yet; isEnabled and hasWapLink both load it lazily.
	 */
	private static int mode = -1;
	private static String wapUri = "";

	public static final boolean isEnabled() {
		if (mode < 0) {
			mode = readMode();
		}
		if (mode != 0) {
			return true;
		}
		return false;
	}

	public static final boolean open() {
		if (hasWapLink()) {
			// A URI of one character or less falls back to the built-in portal address.
			PlatformLauncher.launch(wapUri.length() > 1 ? wapUri : "http://portal.example/prodmgr2/moregames.jsp");
			return true;
		}
		return false;
	}

	// 0 = off, 1 = static only, 2 = WAP only, 3 = WAP and static
	private static int readMode() {
		String impl = "";
		try {
			impl = kor.midlet.getAppProperty("MoreGames_Impl").toLowerCase();
			wapUri = kor.midlet.getAppProperty("MoreGames_WAP_URI");
		} catch (Exception e) {}
		if (impl == null) {
			return 0;
		}
		// A missing Impl property throws inside the try, leaving impl empty, which this check
		// turns into 0.
		if (!impl.equals("static") && !impl.equals("wap") && !impl.equals("wapstatic")) {
			return 0;
		}
		// Without a URI, "wap" turns off and "wapstatic" drops to static only.
		if (wapUri == null || wapUri.trim().equals("")) {
			if (impl.equals("wap")) {
				return 0;
			}
			if (impl.equals("wapstatic")) {
				return 1;
			}
		}
		if (impl.equals("wap")) {
			return 2;
		}
		if (impl.equals("static")) {
			return 1;
		}
		return 3;
	}

	public static final boolean hasWapLink() {
		if (mode < 0) {
			mode = readMode();
		}
		if (mode != 0 && mode != 1) {
			return true;
		}
		return false;
	}
}
