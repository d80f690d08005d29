/*
 * Builds and paints a black text panel with a title strip, an accent bar, an optional icon and a
 * word-wrapped body. Callers set the title and icon first, then the body, which is wrapped to the
 * width left after the margins and the icon. fitHeight can then size the panel to its line count.
 * Painting happens only when message 8196 arrives with a Graphics in ref, and it draws from the
 * fields those setters filled.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InfoPanel extends Layer {
  public String[] lines;
  public int alignment;
  public String title = null;
  public Image cornerImage;
  public Image icon;
  public Image accentImage;
  public int iconMode;
  public BitmapFont bodyFont;
  public BitmapFont titleFont;

  public InfoPanel(int x, int y, int w, int h) {
    if (cornerImage == null) {
      cornerImage = new ImageArchive("diamondblack.png").createImage();
    }
    setSize(w, h);
    setPosition(x, y);
    // The gradient is 45 px wide, and paintPanel starts the solid accent fill at x=45, where this
    // image ends.
    accentImage = GradientImages.createGradientImage(45, 8, 8127240, 4524550, false);
    this.alignment = 0;
  }

  public final void setTitle(String text, String fontName) {
    this.title = text;
    this.titleFont = BitmapFont.getFont(fontName);
  }

  public final void setBody(String text, String fontName) {
    this.bodyFont = BitmapFont.getFont(fontName);
    // Width is reduced by the margins and by the icon width with its 10 px gap, so setIcon must
    // come before setBody for the icon to be taken into account.
    int available = this.width - 16;
    int iconWidth = this.icon != null ? this.icon.getWidth() + 10 : 0;
    // A further 16 px comes off the wrap width. With width 230 and a 20 px icon, text wraps at
    // 230-16-30-16 = 168 px.
    char[][] wrapped = this.bodyFont.wrapText(text, available - iconWidth - 16);
    this.lines = new String[wrapped.length];
    for (int k = 0; k < this.lines.length; k++) {
      this.lines[k] = new String(wrapped[k]);
    }
  }

  public final void setBodyAligned(String text, String fontName, int align) {
    this.alignment = align;
    setBody(text, fontName);
  }

  public final void fitHeight() {
    // Height is 30 px for the header, plus 3 px and then glyph height + 3 px per line when a body
    // exists, plus a 3 px bottom margin. Three lines of a 10 px font give 30+3+39+3 = 75.
    int total = 30;
    if ((this.lines != null) && (this.bodyFont != null)) {
      total += 3 + (this.bodyFont.glyphHeight + 3) * this.lines.length;
    }
    total += 3;
    setSize(this.width, total);
  }

  public final void setIcon(long key, String name, int mode) {
    this.icon = ImageArchive.loadImage(key, name);
    this.iconMode = mode;
  }

  public final boolean handleMessage(int msg, int param, Object ref) {
    switch (msg) {
    case 8196:
      paintPanel((Graphics)ref);
    default:
    }
    return true;
  }

  public final void paintPanel(Graphics g) {
    // The current clip is saved because the two corner draws narrow it, and it must be restored
    // before the accent, title and body are drawn.
    long clip = Layer.packClip(g);
    int w = width;
    int h = height;
    int x = 0;
    int y = 0;
    int innerWidth = w - 16;
    int x1 = 0;
    int y1 = 0;
    int x2 = 0;
    g.setColor(0);
    g.fillRect(0, 0, w - 5, 26);
    g.fillRect(16, 5, innerWidth, h - 5 - 10);
    g.fillRect(26, h - 10, innerWidth - 10, 10);
    // Each clip limits the diamond image to the corner square that the three black rectangles
    // leave unfilled.
    g.setClip(16, h - 10, 10, 10);
    g.drawImage(this.cornerImage, 16, h - 10, 6);
    g.setClip(w - 5, 0, 5, 5);
    g.drawImage(this.cornerImage, w - 5, 0, 17);
    Layer.applyClip(g, clip);
    g.drawImage(this.accentImage, 0, 16, 20);
    g.setColor(5243136);
    g.fillRect(45, 16, w - 45, 3);
    g.setColor(7426899);
    g.drawLine(47, 17, w - 1, 17);
    g.setColor(16777215);
    g.drawLine(46, 18, w - 1, 18);
    if ((this.title != null) && (this.titleFont != null)) {
      this.titleFont.drawStringAnchored(g, 3, 3, title, 0, 1);
    }
    if (this.icon != null) {
      int iconX = 0;
      int iconY = 0;
      // Only mode 0 places the icon; any other mode leaves it drawn at the panel origin 0,0.
      switch (this.iconMode) {
      case 0:
        iconX = 26;
        iconY = 25;
      }
      g.drawImage(this.icon, iconX, iconY, 20);
    }
    if ((this.lines != null) && (this.bodyFont != null)) {
      int textX = 26;
      int textY = 30;
      // The body moves right past the icon and its 10 px gap only in mode 0, which matches the
      // width setBody reserved.
      if ((this.icon != null) && (this.iconMode == 0)) {
        textX = 26 + (this.icon.getWidth() + 10);
      }
      // Centring moves textX to the midpoint of the space between the text start and the right
      // edge. With width 230 and textX 26, it becomes 26 + 203/2 = 127.
      if (this.alignment == 1) {
        textX += (this.width - textX - 1) / 2;
      }
      else if (this.alignment == 2) {
        // For right alignment textX is the panel's right edge, and the anchor pulls the text back.
        textX = this.width - 1;
      }
      int lineStep = this.bodyFont.glyphHeight;
      lineStep += 3;
      for (int n = 0; n < this.lines.length; n++) {
        this.bodyFont.drawStringAnchored(g, textX, textY, this.lines[n], this.alignment, 2);
        textY += lineStep;
      }
    }
  }
}
