/*
 * Draws a bar whose background comes from the pop4.png archive, with a title centred in a
 * right-hand region and an optional subtitle near its lower edge. The constructor loads the image
 * and both fonts, then sizes the layer from the image height and the screen width. Message 8196
 * routes to paint, which draws the background and then each string whose text and font are both
 * present.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*** Header bar drawn from pop4.png with a title and an optional
     subtitle. ***/
public final class HeaderBar extends Layer {

    public Image background;

    public BitmapFont subtitleFont;
    public BitmapFont titleFont;
    public String subtitle;
    public String title;

    public HeaderBar(int x, int y, String title, String subtitle) {
    	if (background == null)
    		background = new ImageArchive("pop4.png").createImage();
        this.titleFont = BitmapFont.getFont("defaultfont");
        this.subtitleFont = BitmapFont.getFont("defaultfont");
        this.title = title;
        this.subtitle = subtitle;

        // Without a subtitle the bar is 11 pixels shorter than the image, so a 40-pixel image
        // gives a 29-pixel bar; paint clips the image to that height.
        int height;
        if (this.subtitle == null)
            height = this.background.getHeight() - 11;
        else
            height = this.background.getHeight();
        // The title and subtitle offsets in paint are measured back from this width, which is the
        // screen width less 10.
        setSize(kor.getScreenWidth() - 10, height);
        setPosition(x, y);
    }

    /*** Paints the bar on message 8196; any other message is ignored.
         Always returns true. ***/
    public final boolean handleMessage(int msg, int param, Object data) {
        switch(msg) {
        case 8196:
            paint((Graphics) data);
            break;
        }
        return true;
    }

    public final void paint(Graphics g) {
        if (background != null) {
            // The clip taken here is reapplied after the background draw, so the narrowed clip
            // does not cut off the text drawn after it.
            long clip = Layer.packClip(g);
            if (subtitle == null)
                g.setClip(0, 0, width, height);
            g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
            Layer.applyClip(g, clip);
        }

        if (title != null && titleFont != null) {
            // Centres the title in the rightmost 140 pixels, less an 8-pixel margin: with width
            // 230 and a 60-pixel title, x = 90 + (140 - 60 - 8) / 2 = 126.
            int textX = width - 140 + (140 - titleFont.measureString(title) - 8) / 2;
            int textY = 0 + 3;
            titleFont.drawStringAnchored(g, textX, textY, title, 0, 1);
        }

        if (subtitle != null && subtitleFont != null) {
            // Centres the subtitle in the rightmost 66 pixels, with its glyphs ending 3 pixels
            // above the bottom edge.
            int textX = width - 66 + (66 - subtitleFont.measureString(subtitle)) / 2;
            int textY = height - subtitleFont.glyphHeight - 3;
            subtitleFont.drawString(g, textX, textY, subtitle);
        }
    }
}
