/*
 * Draws one of two overlay widgets, chosen by kind. Kind 0 is a box at the top right with a
 * condition icon chosen from FightState.ratingOffset and the time on a 12-hour clock; game mode 2
 * adds a day counter below it. Kind 2 is a radar panel near the bottom left that draws up to three
 * icons in each of two rows, counted from FightState.buffer. The radar slides when setExpanded is
 * followed by repeated redraw calls, and animating reports whether the slide is still running. Any
 * other kind loads no widget image and draws nothing.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InfoWidget extends Layer {
  private int kind;
  private BitmapFont defaultFont;
  private BitmapFont blackFont;
  private Image widgetImage;
  private Image conditionIcon;
  private Image blackDiamond;
  private Image whiteDiamond;
  private int offsetX;
  private int offsetY;
  public boolean collapsing;
  public boolean animating;

  public InfoWidget(int kind) {
    this.kind = kind;
    this.defaultFont = BitmapFont.getFont("defaultfont");
    this.blackFont = BitmapFont.getFont("blackfont");
    this.collapsing = false;
    this.animating = false;
    this.offsetX = 0;
    this.offsetY = 0;
    try {
      // A failed diamond load is ignored and leaves that field null.
      blackDiamond = Image.createImage("/diamondblack.png");
      whiteDiamond = Image.createImage("/diamondwhite.png");
    } catch (IOException ioe) {
    }
    switch (this.kind) {
    case 2:
      widgetImage = ImageArchive.getCachedImage("popRadar");
      conditionIcon = ImageArchive.getCachedImage("radarFish");
      setSize(62, widgetImage.getHeight());
      // The radar sits at x=1, with its bottom edge 40 px above the screen bottom.
      setPosition(1, kor.getScreenHeight() - 40 - widgetImage.getHeight());
      break;
    case 0:
      // This position is replaced below once the size, and so the right-aligned x, is known.
      setPosition(0, 6);

      widgetImage = ImageArchive.getCachedImage("widget");
      String weatherIconName = "iclear";
      // ratingOffset 0, or any value not listed, keeps "iclear"; 1 and 2 share "icloud".
      switch (FightState.ratingOffset) {
      case 1:
      case 2:
        weatherIconName = "icloud";
        break;
      case 3:
        weatherIconName = "irain";
        break;
      }
      conditionIcon = ImageArchive.getCachedImage(weatherIconName);
      // The extra 55 px to the left of the image holds the black and white text boxes that
      // paintWidget draws.
      setSize(widgetImage.getWidth() + 55, widgetImage.getHeight());
      setPosition(kor.getScreenWidth() - this.width - 2, 2);
      break;
    }
  }

  public final boolean handleMessage(int msg, int param, Object ref) {
    boolean handled = true;
    switch (msg) {
    case 8196:
      paintWidget((Graphics)ref);
      break;
    default:
      handled = false;
    }
    return handled;
  }

  public final void setExpanded(boolean expanded) {
    if (expanded) {
      switch (this.kind) {
      case 2:
        // Expanding starts the radar fully offset by its height, and redraw then brings it in 30
        // pixels per call.
        this.offsetY = this.height;
        break;
      }
    }
  }

  public final void redraw() {
    // animating is set on every call and cleared only when offsetY reaches an end. Collapsing
    // moves offsetY toward 0. Otherwise it moves toward height and the widget hides on arrival.
    // With height 70 starting from 0, the offset goes 30, then 60, then 90, which is clamped to 70
    // and hides the widget without a refresh.
    animating = true;
    if (this.collapsing) {
      switch (this.kind) {
      case 2:
        this.offsetY -= 30;
        if (this.offsetY <= 0) {
          this.offsetY = 0;
          animating = false;
        }
        refreshLayer();
        break;
      }
    } else {
      switch (this.kind) {
      case 2:
        this.offsetY += 30;
        if (this.offsetY >= this.height) {
          animating = false;
          this.offsetY = this.height;
          hide();
          break;
        }
        refreshLayer();
      }
    }
  }

  public final String formatTime(SessionClock clock) {
    // Hours 12 to 23 choose string 28, and 0 to 11 choose string 29. Hour 0 shows as 12 and hours
    // 13 to 23 drop by 12, so 15:05 becomes "3:05 " followed by that string.
    int suffixId = !(clock.hour < 12) ? 28 : 29;
    StringBuffer text = new StringBuffer();
    int hour12 = clock.hour;
    if (clock.hour == 0) {
      hour12 = 12;
    }
    else if (clock.hour > 12) {
      hour12 -= 12;
    }
    if (clock.minute < 10) {
      text.append(hour12).append(":0").append(clock.minute).append(' ').append(kor.getString(suffixId));
    }
    else {
      text.append(hour12).append(":").append(clock.minute).append(' ').append(kor.getString(suffixId));
    }
    return text.toString();
  }

  private void paintWidget(Graphics g) {
    int w = this.width;
    int h = this.height;
    switch (this.kind) {
    case 0:
      // Anchor 24 is right|top, so the image's right edge sits on the widget's right edge.
      g.drawImage(widgetImage, w, 0, 24);
      g.drawImage(conditionIcon, w - 1, 1, 24);
      String timeText = formatTime(SessionClock.getInstance());
      long clip = Layer.packClip(g);
      int textY = 3;
      // In game mode 2 a white box under the time shows string 30 and the day number, and the time
      // moves to y=3; otherwise the time is drawn at y=2.
      if (Fishing.gameMode == 2) {
        int day = SessionClock.getInstance().day;
        g.setColor(0);
        g.fillRect(5, 2, 50, 11);
        g.fillRect(0, 2, 5, 6);
        g.setClip(0, 8, 5, 5);
        g.drawImage(blackDiamond, 5, 13, 33);
        Layer.applyClip(g, clip);
        g.setColor(16777215);
        // boxX puts the white box 40 px left of the widget image's left edge.
        int boxX = w - widgetImage.getWidth() - 40;
        g.fillRect(5 + boxX, 13, 35, 11);
        g.fillRect(boxX, 13, 5, 6);
        g.setClip(boxX, 19, 5, 5);
        g.drawImage(whiteDiamond, 20, 24, 33);
        this.blackFont.drawStringAnchored(g, w - widgetImage.getWidth() - 1, 14, new StringBuffer().append(kor.getString(30)).append(" ").append(day).toString(), 2, 1);
      }
      else {
        g.setColor(0);
        textY = 2;
        g.fillRect(5, 2, 50, 11);
        g.fillRect(0, 2, 5, 6);
        g.setClip(0, 8, 5, 5);
        g.drawImage(blackDiamond, 5, 13, 33);
      }
      Layer.applyClip(g, clip);
      this.defaultFont.drawStringAnchored(g, w - widgetImage.getWidth() - 1, textY, timeText, 2, 1);
      break;
    case 2:
      long radarClip = Layer.packClip(g);
      g.setColor(0);
      g.fillRect(0, 0, w - 4, h);
      g.fillRect(w - 4, 0, 4, h - 4);
      g.setClip(w - 4, h - 4, 4, 4);
      g.drawImage(blackDiamond, w - 4, h, 33);
      g.setClip(0, 0, w, h);
      // Images are drawn at offsetX/offsetY inside a clip of the widget bounds, so they slide out
      // of view as offsetY grows.
      g.drawImage(widgetImage, this.offsetX, this.offsetY, 20);
      int lowerCount = 0;
      int upperCount = 0;
      // A slot counts if its entry is non-negative and its getSlot value for mask 61440 is not
      // 8192. The mask 983040 value then puts it in the upper row when it is 0 and in the lower
      // row otherwise.
      for (int slot = 0; slot < 8; ++slot) {
        int entry;
        if (((entry = FightState.buffer[slot]) >= 0) && (FightState.getSlot(entry, 61440) != 8192)) {
          if (FightState.getSlot(entry, 983040) == 0) {
            ++upperCount;
          }
          else
            ++lowerCount;
        }
      }
      int lowerX = 8;
      int lowerY = 21;
      // Each row shows at most three icons, 25 px apart from x=8. When the next x reaches w-10,
      // the row wraps to x=20 and 8 px lower. With w=62 the icons go to x=8 and x=33; the next x,
      // 58, is at least 52, so the third icon goes to x=20, 8 px down.
      int lowerShown = lowerCount > 3 ? 3 : lowerCount;
      for (int n = 0; n < lowerShown; ++n) {
        g.drawImage(this.conditionIcon, this.offsetX + lowerX, this.offsetY + lowerY, 20);
        lowerX += 25;
        if (lowerX < w - 10) {
          continue;
        }
        lowerX = 20;
        lowerY += 8;
      }
      int upperShown = upperCount > 3 ? 3 : upperCount;
      // with no fish on the radar, still show one when a catch is possible
      if (lowerShown + upperShown == 0 && FishingScreen.canCatchFish()) {
        upperShown++;
      }
      int upperX = 8;
      int upperY = 1;
      for (int n = 0; n < upperShown; ++n) {
        g.drawImage(this.conditionIcon, this.offsetX + upperX, this.offsetY + upperY, 20);
        upperX += 25;
        if (upperX < w - 10) {
          continue;
        }
        upperX = 20;
        upperY += 8;
      }
      Layer.applyClip(g, radarClip);
      break;
    }
  }
}
