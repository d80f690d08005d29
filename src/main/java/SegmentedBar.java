/*
 * Draws a vertical scroll bar as 9-pixel segments, each a 2-pixel edge band over a 6-pixel body,
 * using thumb colours for segments inside the visible range. Messages 8224, 8225 and 8226 set the
 * hidden count, visible count and position, then refresh the layer. Nothing is drawn while
 * hiddenCount is zero.
 */
import javax.microedition.lcdui.Graphics;

public final class SegmentedBar extends Layer {
	private int segmentCount;
	private int hiddenCount;
	private int visibleCount;
	private int position;
	private int thumbEdgeColor;
	private int thumbColor;
	private int trackEdgeColor;
	private int trackColor;

	public SegmentedBar(int x, int y, int width, int height, int thumbEdgeColor, int thumbColor, int trackEdgeColor, int trackColor) {
		setSize(width, height);
		setPosition(x, y);
		this.thumbEdgeColor = thumbEdgeColor;
		this.thumbColor = thumbColor;
		this.trackEdgeColor = trackEdgeColor;
		this.trackColor = trackColor;
		// one 9-pixel segment per started block of height
		segmentCount = height / 9 + (height % 9 > 0 ? 1 : 0);
	}

	public final boolean handleMessage(int event, int param, Object data) {
		switch (event) {
			case 8193:
				return true;
			case 8196:
				paint((Graphics) data);
				return true;
			case 8224:
				this.hiddenCount = param;
				refreshLayer();
				return true;
			case 8225:
				visibleCount = param;
				refreshLayer();
				return true;
			case 8226:
				position = param;
				refreshLayer();
				return true;
			default:
				// Unhandled events return false, unlike the handled ones.
				return false;
		}
	}

	public final void paint(Graphics graphics) {
		int width = this.width;
		if (this.hiddenCount > 0) {
			int total = this.hiddenCount + visibleCount;
			// Thumb start and length scale position and visibleCount to segments, rounding the
			// length up; e.g. 10 segments with 15 hidden, 5 visible and position 10 give thumb
			// segments 5 to 7.
			int firstThumb = position * segmentCount / total;
			int thumbCount = visibleCount * segmentCount / total + (visibleCount * segmentCount % total != 0 ? 1 : 0);
			for (int segment = 0; segment < segmentCount; segment++) {
				// Bands cover 8 of the 9 rows, leaving a one-pixel gap below each segment.
				int top = 9 * segment;
				if (segment >= firstThumb && segment < firstThumb + thumbCount) {
					graphics.setColor(thumbEdgeColor);
					graphics.fillRect(0, top, width, 2);
					graphics.setColor(thumbColor);
					graphics.fillRect(0, top + 2, width, 6);
				} else {
					graphics.setColor(trackEdgeColor);
					graphics.fillRect(0, top, width, 2);
					graphics.setColor(trackColor);
					graphics.fillRect(0, top + 2, width, 6);
				}
			}
		}
	}
}
