/**
 * A menu item's data.
 */
public final class MenuItemData {

	public int cost;

	public int level;

	public int slots;

	/** Name of the item. */
	public String name;

	/** Entries of this item. */
	public AimPoint[] entries;

	public static final int[] iconIds = {
		158, 159, 160
	};

	/** Creates an item; the last argument is not stored. */
	public MenuItemData(String name, int cost, int level, int slots, int quantity) {
		this.name = name;
		this.cost = cost;
		this.level = level;
		this.slots = slots;
	}
}
