/*
 * Draws an 18 px bar just above the bottom 22 px of the screen, with one line of text scrolling
 * across it and an image at its right end. The text, its width and the scroll offset are static,
 * so every TickerBar shares one message. setText resets the scroll, and advance moves it 3 px per
 * call. labelFor picks a random label from six string ids, and for a given i it can also pick a
 * fixed label.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TickerBar extends Layer {
  private static final int SCROLL_SPEED = 3;

  public static String text = "";
  public static int scrollOffset = 0;
  public static int textWidth = 0;
  public static BitmapFont font;

  public static int[] menuCodes;

  public TickerBar() {
    setPosition(0, kor.getScreenHeight() - 18 - 22);
    setSize(kor.getScreenWidth(), 18);
    if (menuCodes == null) {
      menuCodes = new int[6];
      menuCodes[0] = 21;
      menuCodes[1] = 22;
      menuCodes[2] = 23;
      menuCodes[3] = 24;
      menuCodes[4] = 26;
      menuCodes[5] = 27;
    }
    try {
      if (Fishing.tickerImage == null) {
        Fishing.tickerImage = Image.createImage("/tickerespn.png");
      }
    } catch (IOException e) {
      System.out.println("missing tickerespn.png");
    }
    font = BitmapFont.getFont("defaultfont");
    // The 20 px of padding is the gap between repeated copies of the text.
    textWidth = font.measureString(text) + 20;
  }

  public static final String labelFor(int i) {
    // With i = -1 the pick covers only the six codes; any other i adds a seventh choice that
    // returns fixedLabel(i), which is a single space when i is outside 0 to 2.
    int count = menuCodes.length;
    if (i != -1) {
      count++;
    }
    int pick = Fishing.randomInt(count);
    if (pick == menuCodes.length) {
      return fixedLabel(i);
    } else {
      return kor.getString(menuCodes[pick]);
    }
  }

  public static final String fixedLabel(int i) {
    String r = " ";
    switch (i) {
    case 0:
      r = kor.getString(272);
      break;
    case 2:
      r = kor.getString(274);
      break;
    case 1:
      r = kor.getString(25);
      break;
    }
    return r;
  }

  public final boolean handleMessage(int msg, int param, Object ref) {
    switch (msg) {
    case 8196:
      drawBar((Graphics)ref);
      break;
    }
    return true;
  }

  public final void drawBar(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, kor.getScreenWidth(), 18);
    g.setColor(11602184);
    g.drawLine(0, 0, kor.getScreenWidth(), 0);
    g.drawLine(0, 18, kor.getScreenWidth(), 18);
    // Three copies drawn textWidth apart keep the bar filled while it scrolls. When the offset
    // wraps to 0, the second copy has reached the first copy's place, so the text does not jump.
    font.drawString(g, -scrollOffset, 4, text);
    font.drawString(g, textWidth - scrollOffset, 4, text);
    font.drawString(g, 2 * textWidth - scrollOffset, 4, text);
    // Anchor 24 is right|top, so the image's right edge meets the bar's right edge.
    g.drawImage(Fishing.tickerImage, width, 0, 24);
  }

  public final void advance() {
    scrollOffset += SCROLL_SPEED;
    if (scrollOffset >= textWidth) {
      scrollOffset = 0;
    }
    refreshLayer();
  }

  public final void setText(String value) {
    text = value;
    textWidth = BitmapFont.getFont("defaultfont").measureString(text) + 20;
    scrollOffset = 0;
  }
}
