import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Panel implements LayerParent, Runnable {
	public String name;
	public Thread thread;
	private int x;
	private int y;
	public int width;
	public int height;
	public boolean enabled;
	public boolean busy;
	public Image background;
	public boolean shown;
	private boolean fullRepaint;
	private LayerPlaceholder[] children = new LayerPlaceholder[32];
	private int dirtyMask;
	private int childCount;
	public String leftSoftkey;
	public String rightSoftkey;
	public int offsetX = 0;
	public int offsetY = 0;
	public int[] data;

	public void run() {}

	public final boolean dispatch(int event, int param, Object data) {
		switch (event) {
			case 2048:
			case 2049:
				{
					// only children visible before the event started receive it
					boolean[] wasVisible = new boolean[childCount];
					// The snapshot keeps children that are shown while the event is being handled
					// from getting that same event.
					for (int index = 0; index < childCount; index++) {
						wasVisible[index] = children[index].visible;
					}
					for (int index = 0; index < childCount; index++) {
						// A child gets the key only if its keyMask has every bit of param set.
						if ((children[index].keyMask & param) == param && wasVisible[index]) {
							children[index].handleEvent(event, param, data);
						}
					}
					break;
				}
			case 4098:
				// No break: showing also forwards the event to every child, as 4099 does.
				shown = true;
			case 4099:
				for (int index = 0; index < childCount; index++) {
					children[index].handleEvent(event, param, data);
				}
				break;
			case 4100:
				shown = false;
				background = null;
				for (int index = 0; index < childCount; index++) {
					kor.unregister(children[index].name);
					// Each child is unregistered and sent 8193 to release its resources before the
					// slot is cleared.
					children[index].handleEvent(8193, 0, null);
					children[index] = null;
				}
				childCount = 0;
				break;
			default:
				break;
		}
		return onEvent(event, param, data);
	}

	public final void add(LayerPlaceholder child, String childName) {
		// The array holds 32 children, matching the 32 bits of the dirty mask; a 33rd add
		// overflows it.
		children[childCount] = child;
		String fullName = new StringBuffer().append(name).append(".").append(childName).toString();
		// A child's dirty bit is its index at the time of adding.
		child.attach(this, fullName, 1 << childCount);
		childCount++;
		kor.register(fullName, child);
		child.handleEvent(8192, 0, null);
		child.activate();
		if (shown) {
			repaintAll();
		}
	}

	public final boolean hasSoftkeys() {
		if (rightSoftkey == null && leftSoftkey == null) {
			return false;
		}
		return true;
	}

	public final void repaintAll() {
		fullRepaint = true;
		kor.repaintRequested = true;
	}

	public final boolean needsRepaint() {
		if (!fullRepaint && dirtyMask == 0) {
			return false;
		}
		return true;
	}

	public final void markDirty(int mask) {
		dirtyMask |= mask;
		kor.repaintRequested = true;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		if (shown) {
			kor.invalidateLayout();
			kor.requestRepaint();
		}
	}

	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		if (this.background != null) {
			Image old = this.background;
			// The old background is copied into a new image of the new size, keeping its top-left
			// contents.
			this.background = Image.createImage(this.width, this.height);
			Graphics graphics;
			(graphics = this.background.getGraphics()).drawImage(old, 0, 0, 20);
		}
		if (shown) {
			kor.invalidateLayout();
			kor.requestRepaint();
		}
	}

	// Packs left, top, right and bottom into 16 bits each.
	public final long getBounds() {
		long bounds = 0L;
		if (x > 0) {
			// Negative coordinates leave the left and top fields as zero.
			bounds = 0L | (long) x << 48 & ~0xffffffffffffL;
		}
		if (y > 0) {
			bounds |= (long) y << 32 & 0xffff00000000L;
		}
		return bounds | (long) (x + width) << 16 & 0xffff0000L | y + height & 0xffffL;
	}

	// Draws everything, or only the dirty children, and returns the lowest painted edge.
	public final int paint(Graphics graphics) {
		int bottom = 0;
		graphics.translate(x, y);
		if (fullRepaint) {
			onEvent(4102, 0, graphics);
			if (background != null) {
				graphics.drawImage(background, 0, 0, 20);
				int edge;
				// Only the part of the background below the top edge counts towards the returned
				// bottom.
				if ((edge = y + background.getHeight()) > 0) {
					bottom = edge;
				}
			}
			for (int index = 0; index < childCount; index++) {
				LayerPlaceholder child;
				if ((child = children[index]).visible) {
					// Draw modes 2 and above fill their own background before drawing.
					if (child.drawMode >= 2) {
						child.fillBackground(graphics);
					}
					child.draw(graphics);
					int edge;
					if ((edge = y + child.y + child.height) > bottom) {
						bottom = edge;
					}
				}
			}
			fullRepaint = false;
			this.dirtyMask = 0;
			onEvent(4103, 0, graphics);
		} else {
			int mask;
			if ((mask = this.dirtyMask) != 0) {
				onEvent(4102, 0, graphics);
				int clipX = graphics.getClipX();
				int clipY = graphics.getClipY();
				int clipWidth = graphics.getClipWidth();
				int clipHeight = graphics.getClipHeight();
				for (int index = 0; index < childCount; index++) {
					LayerPlaceholder child;
					if ((mask & 1) != 0 && (child = children[index]).visible) {
						switch (child.drawMode) {
							case 1:
								// Mode 1 children are cleaned by redrawing the panel background
								// clipped to their bounds, then the clip is put back.
								if (background != null) {
									child.clipToBounds(graphics);
									graphics.drawImage(background, 0, 0, 20);
									graphics.setClip(clipX, clipY, clipWidth, clipHeight);
								}
								break;
							case 2:
							case 3:
								child.fillBackground(graphics);
								break;
							default:
								break;
						}
						child.draw(graphics);
						int edge;
						if ((edge = y + child.y + child.height) > bottom) {
							bottom = edge;
						}
					}
					// The mask is shifted alongside the index, so bit n always refers to child n.
					mask >>>= 1;
				}
				this.dirtyMask = 0;
				onEvent(4103, 0, graphics);
			}
		}
		graphics.translate(-x, -y);
		return bottom;
	}

	public final void createBackground() {
		background = Image.createImage(width, height);
	}

	public final void linkGroup(LayerPlaceholder[] layers) {
		int group = 0;
		int length = layers.length;
		for (int index = 0; index < length; index++) {
			group |= layers[index].groupMask;
		}
		for (int index = 0; index < length; index++) {
			layers[index].groupMask = group;
		}
	}

	public abstract boolean onEvent(int event, int param, Object data);
}
