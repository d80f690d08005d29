/**
 * Lazily created singleton holding eight parallel slots, each with an int mask and a long, plus
 * static label and alternate-label ids that getLabel and getAltLabel resolve through
 * kor.getString. currentIndex selects the slot whose mask hasFlag tests.
 */
public final class ColorTable
{
	public int[] masks;
	public long[] packIds;
	public int currentIndex;

	// Filled in by the constructor, so ensureInstance() must run before the labels are read.
	public static final int[] labelIds = new int[8];
	public static final int[] altLabelIds = new int[8];
	private static ColorTable instance;

	/**
	 * getInstance returns null until this has run; later calls keep the first instance.
	 */
	public static final void ensureInstance() {
		if (ColorTable.instance == null) {
			ColorTable.instance = new ColorTable();
		}
	}

	/**
	 * index must be 0 to 7, the size of both id arrays.
	 */
	public static final String getLabel(final int index) {
		return kor.getString(ColorTable.labelIds[index]);
	}

	public static final String getAltLabel(final int index) {
		return kor.getString(ColorTable.altLabelIds[index]);
	}

	private ColorTable() {
		this.masks = new int[8];
		this.packIds = new long[8];
		ColorTable.labelIds[0] = 150;
		ColorTable.labelIds[1] = 151;
		ColorTable.labelIds[2] = 152;
		ColorTable.labelIds[3] = 153;
		ColorTable.labelIds[4] = 154;
		ColorTable.labelIds[5] = 155;
		ColorTable.labelIds[6] = 156;
		ColorTable.labelIds[7] = 157;
		ColorTable.altLabelIds[0] = 142;
		ColorTable.altLabelIds[1] = 143;
		ColorTable.altLabelIds[2] = 144;
		ColorTable.altLabelIds[3] = 145;
		ColorTable.altLabelIds[4] = 146;
		ColorTable.altLabelIds[5] = 147;
		ColorTable.altLabelIds[6] = 148;
		ColorTable.altLabelIds[7] = 149;
		this.masks[0] = 233;
		this.masks[1] = 277;
		this.masks[2] = 341;
		this.masks[3] = 169;
		this.masks[4] = 282;
		this.masks[5] = 346;
		this.masks[6] = 234;
		this.masks[7] = 166;
		this.packIds[0] = 19795504267758L;
		this.packIds[1] = 611L;
		this.packIds[2] = 12446815224492L;
		this.packIds[3] = 9285719294688L;
		this.packIds[4] = 15384572854738L;
		this.packIds[5] = 17386027614769L;
		this.packIds[6] = 5411658793862L;
		this.packIds[7] = 2624225018505L;
		this.currentIndex = 0;
	}

	public static final ColorTable getInstance() {
		return ColorTable.instance;
	}
    
	public final boolean hasFlag(final int flag) {
        // Tests the mask of the slot chosen by currentIndex, which must stay within 0 to 7; any
        // shared bit gives true.
        return (this.masks[this.currentIndex] & flag) != 0x0;
    }
	
	public final boolean hasBits(final int value, final int bits) {
        // Uses no instance state: hasBits(6, 4) is true, hasBits(6, 8) is false.
        return (value & bits) != 0x0;
    }
}
