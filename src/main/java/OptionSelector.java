/**
 * One selectable option. Holds a current value that cycles between bounds and
 * is shown after a separator in the option's label, and exposes cycle/step
 * helpers used by the screen's input handler.
 */
public final class OptionSelector {

	/** Inclusive lower bound for option values. */
	public int minValue;

	/** Inclusive upper bound. */
	public int maxValue;

	/** Current selected value. */
	public int value;

	/** Identifier of this option. */
	public int id;

	/** Index into the {@link kor} string tables for this option's label. */
	public int labelKey;

	/** Text placed between the label and the current value's text. */
	public String suffix;

	/** String key per selectable value. */
	public int[] valueKeys;

	/** Greater than zero when the option has a selectable value. */
	public int suffixLength;

	/**
	 * Creates a selector with the given ID, value flag, label key, separator text,
	 * and value-key array.
	 */
	public OptionSelector(int id, int suffixLength, int labelKey, String suffix, int[] valueKeys) {
		this.id = id;
		this.suffixLength = suffixLength;
		this.labelKey = labelKey;
		// Options with a value default to the range 0..1. Otherwise both bounds stay 0.
		if (this.suffixLength > 0) {
			this.minValue = 0;
			this.maxValue = 1;
		}
		this.suffix = suffix;
		this.valueKeys = valueKeys;
	}

	/** Sets the current value when it lies in range. */
	public final void setValue(int value) {
		if (value <= this.maxValue && value >= this.minValue) {
			this.value = value;
		}
	}

	/** Steps the current value by delta, wrapping to the opposite bound. */
	public final void shift(int delta) {
		int newValue;
		if ((newValue = this.value + delta) > this.maxValue) {
			newValue = this.minValue;
		}
		if (newValue < this.minValue) {
			newValue = this.maxValue;
		}
		this.value = newValue;
	}

	/** Returns the display label, including the current value's text when applicable. */
	public final String getLabel() {
		String label = kor.getString(this.labelKey);
		if (this.suffixLength > 0) {
			// value indexes valueKeys, so valueKeys must have an entry for every value in the
			// range.
			label = new StringBuffer().append(label).append(this.suffix).append(kor.getString(this.valueKeys[this.value])).toString();
		}
		return label;
	}
}
