/*
 * Draws a small arrow that bobs in one of four directions, using one 18-pixel frame per direction
 * from a shared strip image. The image and the frame counter are static, so every arrow shares
 * them and bobs in step. The static tick must be fed elapsed time to move the frame on, and
 * painting happens through message 8196.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ArrowButton extends Layer {
	public static int frameSize = 18;
	public static Image image;
	private int direction;
	public boolean visible;
	private static int frame;
	public static long elapsed;

	public ArrowButton(int x, int y, int direction) {
		if (image == null) {
			image = new ImageArchive("more.png").createImage();
		}
		visible = true;
		this.direction = direction;
		// Resets the shared frame, so creating any arrow restarts the bob of all of them.
		frame = 0;
		int left = x;
		int top = y;
		int width = frameSize;
		int height = frameSize;
		// leave room for the arrow to bob in its direction
		switch (direction) {
			case 0:
				width += 4;
				break;
			case 1:
				width += 4;
				left -= 4;
				break;
			case 2:
				height += 4;
				break;
			case 3:
				height += 4;
				top -= 4;
				break;
			default:
				break;
		}
		setPosition(left, top);
		setSize(width, height);
		setContent(1, null);
	}

	public final boolean handleMessage(int event, int param, Object data) {
		switch (event) {
			case 8193:
				image = null;
				break;
			case 8196:
				paint((Graphics) data);
				break;
			default:
				break;
		}
		return true;
	}

	public final void paint(Graphics graphics) {
		// Frames sit side by side in direction order, so direction 2 reads from x=36.
		int srcX = this.direction * frameSize;
		int offsetX = 0;
		int offsetY = 0;
		switch (this.direction) {
			case 0:
				// As frame goes 0, 1, 2 the offset runs 4, 2, 0; directions 1 and 3 mirror it to
				// 0, 2, 4, which is why those cases shifted left or top by 4 in the constructor.
				offsetX = (2 - frame) * 2;
				break;
			case 1:
				offsetX = 4 - (2 - frame) * 2;
				break;
			case 2:
				offsetY = (2 - frame) * 2;
				break;
			case 3:
				offsetY = 4 - (2 - frame) * 2;
				break;
			default:
				break;
		}
		if (visible) {
			long clip = Layer.packClip(graphics);
			graphics.setClip(offsetX, offsetY, frameSize, frameSize);
			// Shifting by -srcX lets the 18x18 clip show only this direction's frame; anchor 20 is
			// TOP|LEFT.
			graphics.drawImage(image, offsetX - srcX, offsetY, 20);
			Layer.applyClip(graphics, clip);
		}
	}

	// Advances the shared animation by one frame every 150 ms.
	public static final boolean tick(long delta) {
		boolean advanced = false;
		elapsed += delta;
		// Drains every whole 150 ms step but advances at most one frame, so a long stall skips no
		// extra frames.
		while (elapsed >= 150L) {
			elapsed -= 150L;
			advanced = true;
		}
		if (advanced) {
			frame++;
			if (frame >= 3) {
				frame = 0;
			}
		}
		return advanced;
	}
}
