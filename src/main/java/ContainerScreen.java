/*
 * Base for a screen that owns up to 32 child layers, routes events to them and repaints them. Each
 * child gets a one-bit mask from its insertion order. markDirty collects those bits so paint can
 * redraw only the marked children, while invalidate forces a full redraw with the background. The
 * subclass's handleMessage is called last by dispatchEvent for every event; paint calls it with
 * 4102 before drawing and 4103 after. Event 4100 unregisters and clears all children.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ContainerScreen implements UpdateListener, Runnable {
	public String name;
	public Thread thread;
	private int x;
	private int y;
	public int width;
	public int height;
	public boolean enabled;
	public boolean occluded;
	public Image background;
	public boolean shown;
	private boolean fullRepaint;
	/**
	 * Capacity 32 matches one dirty bit per child in the int mask.
	 */
	private Layer[] children = new Layer[32];
	private int dirtyMask;
	private int childCount;
	public String leftSoftkey;
	public String rightSoftkey;
	public int leftExtraKey = 0;
	public int rightExtraKey = 0;
	public int[] stringIds;

	public void run() {}

	public final boolean dispatchEvent(int event, int param, Object data) {
		switch (event) {
			case 2048:
			case 2049:
				{
					// only children visible before the event started receive it
					boolean[] wasVisible = new boolean[childCount];
					for (int index = 0; index < childCount; index++) {
						wasVisible[index] = children[index].shown;
					}
					for (int index = 0; index < childCount; index++) {
						// A child gets the event only when every bit of param is set in its tag.
						if ((children[index].tag & param) == param && wasVisible[index]) {
							children[index].handleMessage(event, param, data);
						}
					}
					break;
				}
			case 4098:
				// Falls through, so 4098 also forwards to every child like 4099.
				shown = true;
			case 4099:
				for (int index = 0; index < childCount; index++) {
					children[index].handleMessage(event, param, data);
				}
				break;
			case 4100:
				shown = false;
				background = null;
				for (int index = 0; index < childCount; index++) {
					kor.unregisterScreen(children[index].name);
					// Each child gets 8193 before its slot is cleared; ArrowButton drops its
					// shared image on it.
					children[index].handleMessage(8193, 0, null);
					children[index] = null;
				}
				childCount = 0;
				break;
			default:
				break;
		}
		return handleMessage(event, param, data);
	}

	public final void addChild(Layer child, String childName) {
		children[childCount] = child;
		String fullName = new StringBuffer().append(name).append(".").append(childName).toString();
		// The bit 1 << childCount is what markDirty uses for this child, so the order of addition
		// fixes its bit.
		child.init(this, fullName, 1 << childCount);
		childCount++;
		kor.registerScreen(fullName, child);
		// The child receives 8192 before show().
		child.handleMessage(8192, 0, null);
		child.show();
		if (shown) {
			invalidate();
		}
	}

	public final boolean hasContent() {
		if (rightSoftkey == null && leftSoftkey == null) {
			return false;
		}
		return true;
	}

	public final void invalidate() {
		fullRepaint = true;
		kor.repaintPending = true;
	}

	public final boolean needsRepaint() {
		if (!fullRepaint && dirtyMask == 0) {
			return false;
		}
		return true;
	}

	public final void markDirty(int mask) {
		dirtyMask |= mask;
		kor.repaintPending = true;
	}

	public final void setOffset(int x, int y) {
		this.x = x;
		this.y = y;
		if (shown) {
			kor.updateOcclusion();
			kor.requestRepaint();
		}
	}

	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		// An existing buffer is replaced by one of the new size, with the old content copied at
		// the top-left.
		if (this.background != null) {
			Image old = this.background;
			this.background = Image.createImage(this.width, this.height);
			Graphics graphics;
			(graphics = this.background.getGraphics()).drawImage(old, 0, 0, 20);
		}
		if (shown) {
			kor.updateOcclusion();
			kor.requestRepaint();
		}
	}

	// Packs left, top, right and bottom into 16 bits each.
	public final long packBounds() {
		long bounds = 0L;
		if (x > 0) {
			// Negative x or y leaves its field 0, and every field is masked to 16 bits; e.g. x=10,
			// y=20, width 100, height 50 packs 10, 20, 110, 70.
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
			handleMessage(4102, 0, graphics);
			if (background != null) {
				graphics.drawImage(background, 0, 0, 20);
				int edge;
				if ((edge = y + background.getHeight()) > 0) {
					bottom = edge;
				}
			}
			for (int index = 0; index < childCount; index++) {
				Layer child;
				if ((child = children[index]).shown) {
					// Children of type 2 or more draw their own content before render.
					if (child.type >= 2) {
						child.drawContent(graphics);
					}
					child.render(graphics);
					int edge;
					if ((edge = y + child.posY + child.height) > bottom) {
						bottom = edge;
					}
				}
			}
			fullRepaint = false;
			this.dirtyMask = 0;
			handleMessage(4103, 0, graphics);
		} else {
			int mask;
			if ((mask = this.dirtyMask) != 0) {
				handleMessage(4102, 0, graphics);
				int clipX = graphics.getClipX();
				int clipY = graphics.getClipY();
				int clipWidth = graphics.getClipWidth();
				int clipHeight = graphics.getClipHeight();
				for (int index = 0; index < childCount; index++) {
					Layer child;
					if ((mask & 1) != 0 && (child = children[index]).shown) {
						switch (child.type) {
							case 1:
								// A type-1 child is repainted by redrawing the background clipped
								// to its bounds, then the saved clip is restored.
								if (background != null) {
									child.clipToBounds(graphics);
									graphics.drawImage(background, 0, 0, 20);
									graphics.setClip(clipX, clipY, clipWidth, clipHeight);
								}
								break;
							case 2:
							case 3:
								child.drawContent(graphics);
								break;
							default:
								break;
						}
						child.render(graphics);
						int edge;
						if ((edge = y + child.posY + child.height) > bottom) {
							bottom = edge;
						}
					}
					// Shifts once per child so bit 0 always belongs to the current index.
					mask >>>= 1;
				}
				this.dirtyMask = 0;
				handleMessage(4103, 0, graphics);
			}
		}
		graphics.translate(-x, -y);
		return bottom;
	}

	public final void createBuffer() {
		background = Image.createImage(width, height);
	}

	public final void syncFlags(Layer[] layers) {
		int group = 0;
		int length = layers.length;
		for (int index = 0; index < length; index++) {
			// ORs the depth bits of all given layers, then writes that union back to each of them.
			group |= layers[index].depth;
		}
		for (int index = 0; index < length; index++) {
			layers[index].depth = group;
		}
	}

	public abstract boolean handleMessage(int event, int param, Object data);
}
