/**
 * The rod table, the counterpart of ColorTable for lures: four rods, their name and description
 * string ids, and the values the fight and the bite meter take from the rod in use.
 */
public final class Settings
{
	/**
	 * Indexed by rod, 0 to 3, like bodyKeys.
	 */
	public static final int[] labelKeys = { 132, 133, 134, 135 };
	private static final int[] bodyKeys = { 125, 126, 127, 128 };

	// The rod in use, saved as byte 1 of record 3, and the row the rod list opens on.
	public static int savedIndex;
	public static int defaultIndex;

	// Values of the rod in use; speed scales the bite meter and must stay above 0.
	public static int reelLevel;
	public static int difficulty;
	public static int level;
	public static int speed = 1;

	/**
	 * The game starts with rod 1.
	 */
	public static final void init() {
		setDifficulty(1);
	}

	/**
	 * The index must be 0 to 3, or the array access throws.
	 */
	public static final String bodyFor(final int index) {
		return kor.getString(Settings.bodyKeys[index]);
	}

	/**
	 * Puts rod index (0..3) in use.
	 */
	public static final void applySelection(final int index) {
		Settings.savedIndex = index;
		Settings.defaultIndex = index;
		Settings.reelLevel = index;
		Settings.difficulty = index;
		Settings.level = index;
		// speed is index + 1, so it stays at least 1 for any valid rod.
		Settings.speed = index + 1;
	}

	/**
	 * Returns to rod index, as a new game starts with it.
	 */
	public static final void setDifficulty(final int index) {
		applySelection(index);
	}
}
