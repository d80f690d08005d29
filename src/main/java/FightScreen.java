/*
 * Draws and steers the fishing fight screen, with its layer sized between an 18-pixel and a
 * 22-pixel strip of the screen. The constructor crops a background into the layer's content image
 * and sets the line and clamp geometry. handleMessage turns key messages into SessionClock modes
 * and lineX nudges, and sends paint messages to paintFight. paintFight reads LureController state
 * on each frame and also changes it, moving defaultTension and the arrow counter, so each paint
 * advances the animation. loadFrames must run before the constructor, because the constructor
 * reads frames[0][0].
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FightScreen extends Layer {

   /**
    * Chooses the anchor that getSlotOffset returns for the sprites outside frames row 0.
    */
   public int slot;

   public Image background;

   /**
    * Vertical scroll of the background into the layer; it is shared by every instance and used as
    * the top reference for line ends.
    */
   public static int bgOffsetX;

   public static int bgOffsetY;

   /**
    * Nine pairs of lure sprites filled by loadFrames; it stays null until then.
    */
   public static Image[][] frames = (Image[][]) null;

   /**
    * Vertical band in layer coordinates, set from background rows 50 and 270 minus bgOffsetY, so
    * it follows the background as it scrolls.
    */
   public int minY;

   public int maxY;

   /**
    * The x-coordinate where the line meets the top of the screen
    */
   public int lineX;

   /**
    * The x-coordinate of the tension rings' center
    */
   public int centerX;

   /**
    * The y-coordinate of the tension rings' center
    */
   public int centerY;

   /**
    * Whether the hook is reeling
    */
   public boolean reeling;

   /**
    * The minimum value of lineX
    */
   public static int clampMinX;

   /**
    * The maximum value of lineX
    */
   public static int clampMaxX;

   /**
    * The color of the hook's crosshair
    */
   public static int aimColor;

   /**
    * The x-coordinate of the current reeling line's starting point
    */
   public static int lineStartX;

   /**
    * The y-coordinate of the current reeling line's starting point
    */
   public static int lineStartY;

   /**
    * The sprite currently drawn at the lure's position
    */
   public static Image currentImage;

   /**
    * When true, and hints are on and the hook is not reeling, paintFight draws an arrow hint for
    * activeKey.
    */
   public boolean hasTarget = false;

   /**
    * Key code of the hint; handleMessage clears the hint when the pressed key equals it.
    */
   public int activeKey;

   /**
    * Arrow animation counter, cycled 0 to 4 by paintFight.
    */
   public int arrowStep = 0;

   public BitmapFont arrowFont;

   /**
    * Reads frames[0][0], so loadFrames must already have run or this throws a
    * NullPointerException.
    */
   public FightScreen() {
      this.setSize(kor.getScreenWidth(), kor.getScreenHeight() - 18 - 22);
      int layerHeight = super.height;
      this.background = ImageArchive.getCachedImage("fightbg");
      Image content = Image.createImage(super.width, layerHeight);
      bgOffsetX = 0;
      // Centers the background vertically: a 320-pixel background in a 200-pixel layer gives
      // bgOffsetY 60, so minY becomes -10 and maxY 210.
      bgOffsetY = this.background.getHeight() - layerHeight >> 1;
      this.minY = 50 - bgOffsetY;
      this.maxY = 270 - bgOffsetY;
      content.getGraphics().drawImage(this.background, -bgOffsetX, -bgOffsetY, 20);
      this.setContent(3, content);
      // The tension rings center on the layer, and lineX may range from the center to 25 pixels
      // short of the right edge; at width 240 that is 120 to 215, with lineX starting at 180.
      this.centerX = super.width >> 1;
      this.centerY = layerHeight >> 1;
      clampMinX = this.centerX;
      clampMaxX = super.width - 25;
      this.lineX = clampMaxX - 35;
      currentImage = frames[0][0];
      // Each HUD image is loaded in turn; a failure prints the stack and leaves that image and the
      // ones after it null.
      super.tag = 131006;
      this.arrowFont = BitmapFont.getFont("arrowsfont");

      try {
         boatImage = Image.createImage("/boat-3.png");
         topLifebar = Image.createImage("/top_lifebar.png");
         bottomWidget = Image.createImage("/bttm_fight_widget-3.png");
         widget = Image.createImage("/widget.png");
         radarFish = Image.createImage("/radarfish.png");
         radarFish2 = Image.createImage("/radarfish2.png");
         rightLifebar = Image.createImage("/right_lifebar.png");
      } catch (Exception error) {
         error.printStackTrace();
      }
   }

   /**
    * Maps the key codes 1, 2, 4, 5, 6, 8, 9 and 10 to 5, 1, 7, 6, 8, 3, 4 and 2; any other key
    * gives 0.
    */
   public static final int keyToIndex(int key) {
      byte index = 0;
      switch (key) {
         case 1:
            index = 5;
            break;
         case 2:
            index = 1;
            break;
         case 4:
            index = 7;
            break;
         case 5:
            index = 6;
            break;
         case 6:
            index = 8;
            break;
         case 8:
            index = 3;
            break;
         case 9:
            index = 4;
            break;
         case 10:
            index = 2;
      }

      return index;
   }

   /**
    * Turns slot into a Graphics anchor combination for drawImage, for example 20 as TOP|LEFT or 40
    * as BOTTOM|RIGHT; unlisted slots use 3, HCENTER|VCENTER.
    */
   public final int getSlotOffset() {
      byte offset = 3;
      switch (this.slot) {
         case 1:
            offset = 6;
            break;
         case 2:
            offset = 10;
            break;
         case 4:
            offset = 17;
            break;
         case 5:
            offset = 20;
            break;
         case 6:
            offset = 24;
            break;
         case 8:
            offset = 33;
            break;
         case 9:
            offset = 36;
            break;
         case 10:
            offset = 40;
            break;
         default:
            offset = 3;
      }

      return offset;
   }

   /**
    * Always returns true. Message 2048 carries a key code, and message 8196 carries the Graphics
    * in extra.
    */
   public final boolean handleMessage(int message, int key, Object extra) {
      switch (message) {
         case 2048:
            // Once the fight has finished or the fish is caught, keys are ignored and the layer is
            // not refreshed.
            if (FightScene.finished) {
               return true;
            }

            if (FightScene.caught) {
               return true;
            }

            // While the status is shown, keys do nothing.
            if (!FightScene.statusShown) {
               SessionClock clock = SessionClock.getInstance();
               // Keys go in pairs per case. Each case sets a SessionClock mode, and some also step
               // lineX within clampMinX to clampMaxX.
               switch (key) {
                  case 1:
                  case 32:
                  case 2048:
                     clock.markFinished();
                     break;
                  case 2:
                  case 256:
                     clock.setMode(4);
                     // The hint ends only when the key pressed is exactly activeKey.
                     if (this.hasTarget && key == this.activeKey) {
                        this.hasTarget = false;
                        this.activeKey = -1;
                     }
                     break;
                  case 4:
                  case 16384:
                     clock.setMode(8);
                     if (this.hasTarget && key == this.activeKey) {
                        this.hasTarget = false;
                        this.activeKey = -1;
                     }
                     break;
                  case 8:
                  case 1024:
                     clock.setMode(1);
                     this.lineX = LureController.clamp(this.lineX, -5, clampMinX, clampMaxX);
                     if (this.hasTarget && key == this.activeKey) {
                        this.hasTarget = false;
                        this.activeKey = -1;
                     }
                     break;
                  case 16:
                  case 4096:
                     clock.setMode(2);
                     this.lineX = LureController.clamp(this.lineX, 5, clampMinX, clampMaxX);
                     if (this.hasTarget && key == this.activeKey) {
                        this.hasTarget = false;
                        this.activeKey = -1;
                     }
                     break;
                  // These four keys move lineX by -3 or +2 but leave the hint alone.
                  case 128:
                     clock.setMode(5);
                     this.lineX = LureController.clamp(this.lineX, -3, clampMinX, clampMaxX);
                     break;
                  case 512:
                     clock.setMode(6);
                     this.lineX = LureController.clamp(this.lineX, 2, clampMinX, clampMaxX);
                     break;
                  case 8192:
                     clock.setMode(9);
                     this.lineX = LureController.clamp(this.lineX, -3, clampMinX, clampMaxX);
                     break;
                  case 32768:
                     clock.setMode(10);
                     this.lineX = LureController.clamp(this.lineX, 2, clampMinX, clampMaxX);
                     break;
               }

               this.refreshLayer();
            }
            break;
         case 8196:
            this.paintFight((Graphics) extra);
      }

      return true;
   }

   /**
    * Marks the hook as reeling and forwards the mode, unless the mode is 2,
    * which sends a different message instead.
    * @param mode the reel mode
    */
   public final void setReeling(int mode) {
      if (mode != 2) {
         this.reeling = true;
         sendMessage(1073741825, mode, null);
      } else {
         sendMessage(1073741828, 0, null);
      }
   }

   public final void paintFight(Graphics g) {
      // angleLeft drives the depth gauge below; the saved clip is restored at the end.
      int angleLeft = 360 - LureController.angle;
      long savedClip = Layer.packClip(g);
      g.setClip(0, 0, super.width, super.height);
      // LureController keeps positions in thousandths of a pixel.
      int hookX = LureController.posX / 1000;
      int hookY = LureController.posY / 1000;
      int tension = LureController.tension;
      int defaultTension = LureController.defaultTension;

      // Both frames of row 0 are drawn centered; other sprites use the anchor chosen by slot.
      if (currentImage == frames[0][0] || currentImage == frames[0][1]) {
         g.drawImage(currentImage, hookX, hookY, 3);
      } else {
         g.drawImage(currentImage, hookX, hookY, this.getSlotOffset());
      }

      g.setColor(13169151);
      if (this.reeling) {
         // While reeling, the line starts at lineStart and runs to lineX at background row 20.
         // Each frame that start moves 1 right and 48 up, clamped to the layer, so from a y of 100
         // it goes to 52, then 4, then 0, and drawing stops once it touches an edge.
         if ((lineStartX > 0 && lineStartX < super.width) && (lineStartY > 0 && lineStartY < super.height)) {
            g.drawLine(lineStartX, lineStartY, this.lineX, -bgOffsetY + 20);
            lineStartX = LureController.clamp(lineStartX, 1, 0, super.width);
            lineStartY = LureController.clamp(lineStartY, -48, 0, super.height);
         }

         // A hook more than 30 pixels off either side sends message 2048 with key 32, the key
         // handleMessage uses to mark the clock finished.
         if (hookX > kor.getScreenWidth() + 30) {
            this.sendMessage(2048, 32, null);
         }

         if (hookX < -30) {
            this.sendMessage(2048, 32, null);
         }
      } else {
         // When not reeling, the line goes from the hook, with a crosshair of radius 2 and 4-pixel
         // arms.
         g.drawLine(hookX, hookY, this.lineX, -bgOffsetY + 20);
         g.setColor(aimColor);
         g.drawArc(hookX - 2, hookY - 2, 4, 4, 0, 360);
         g.drawLine(hookX, hookY - 4, hookX, hookY + 4);
         g.drawLine(hookX - 4, hookY, hookX + 4, hookY);
      }

      g.setColor(6659746);
      // The main ring has radius tension around the layer center.
      g.drawArc(this.centerX - tension, this.centerY - tension, tension << 1, tension << 1, 0, 360);
      // Draws up to three rings 3 pixels apart, starting at defaultTension, each darker by
      // colorStep. With defaultTension 20 and tension 12, the gap of 8 gives rings at 20, 23 and
      // 26.
      if (defaultTension != tension) {
         int radius = defaultTension;
         int diameter = defaultTension << 1;
         int gap = defaultTension - tension;
         int step = 3;
         if (gap < 0) {
            step = -3;
            gap = -gap;
         }

         int ringColor = 6697881;
         int colorStep = 1118481;

         // Up to three fading rings between the default and the current tension
         for (byte ringsLeft = 3; gap > 0 && ringsLeft > 0; --ringsLeft) {
            g.setColor(ringColor);
            g.drawArc(this.centerX - radius, this.centerY - radius, diameter, diameter, 0, 360);
            gap -= 3;
            radius += step;
            diameter = radius << 1;
            ringColor -= colorStep;
         }

         // Each paint moves defaultTension one step toward tension, so the extra rings die away
         // over frames.
         if (LureController.defaultTension > LureController.tension) {
            --LureController.defaultTension;
         } else {
            ++LureController.defaultTension;
         }
      }

      int panelWidth = super.width;
      // The gauge splits 90 pixels between an upper box of 90 - bossDepth and a lower fill of
      // bossDepth. At angle 200, angleLeft is 160 and bossDepth 40, so the split is 50 and 40;
      // angles of 360 or more give bossDepth 0.
      int bossDepth = angleLeft / 4;
      if (bossDepth <= 0) {
         bossDepth = 0;
      }

      panelWidth -= 2;

      g.drawImage(widget, panelWidth, 2, 24);
      g.drawImage(boatImage, panelWidth - 2, 4, 24);
      // Centers the lifebar under the widget, which is drawn right-anchored at panelWidth.
      int x = panelWidth - (widget.getWidth() + topLifebar.getWidth() >> 1);
      int y = 2 + (widget.getHeight() + 3);
      g.drawImage(topLifebar, x, y, 20);
      int width = topLifebar.getWidth() - 1;
      int height = topLifebar.getHeight();
      y += height;
      int boxHeight = 90 - bossDepth;
      int boxLimit = y + boxHeight;

      g.setColor(471017);
      g.fillRect(x, y, width, boxHeight + 1);
      g.setColor(8104959);
      g.drawLine(x + width, y, x + width, boxLimit);
      g.drawLine(x, y, x, boxLimit);
      g.setColor(6400767);
      g.drawLine(x + 2, y + 2, x + 2, boxLimit);
      g.setColor(1343743);
      g.drawLine(x + 3, y + 2, x + 3, boxLimit);
      g.setColor(537339);
      g.drawLine(x + 4, y + 2, x + 4, boxLimit);
      g.setColor(506345);
      g.fillRect(x, boxLimit, width, bossDepth + 1);
      g.setColor(8125695);
      g.drawLine(x + width, boxLimit, x + width, boxLimit + bossDepth);
      g.drawLine(x, boxLimit, x, boxLimit + bossDepth);
      g.setColor(6422527);
      g.drawLine(x + 2, boxLimit, x + 2, boxLimit + bossDepth - 2);
      g.setColor(1376255);
      g.drawLine(x + 3, boxLimit, x + 3, boxLimit + bossDepth - 2);
      g.setColor(575483);
      g.drawLine(x + 4, boxLimit, x + 4, boxLimit + bossDepth - 2);
      g.drawImage(bottomWidget, x, boxLimit + bossDepth, 20);
      // There are 17 ticks 5 pixels apart, 80 pixels in all, from the top of the gauge.
      int tickY = y + 2;
      int i = 0;

      for (g.setColor(12566463); i < 17; tickY += 5) {
         g.drawLine(x + 2, tickY, x + 4, tickY);
         ++i;
      }

      // The fish markers sit on the split line, so they move with bossDepth.
      g.drawImage(radarFish2, x - 2, boxLimit, 3);
      g.drawImage(radarFish, x - 3, boxLimit, 3);

      // Animated arrow hint for the direction in activeKey
      if (Fishing.hintsOn && this.hasTarget && !this.reeling) {
         String glyph = "";
         int glyphX = 0;
         int glyphY = 0;
         int lineEnd = 0;
         int directionX = 1;
         int directionY = 1;
         int lineStart = 0;
         // Each direction puts a 30-pixel glyph 12 pixels beyond the ring edge and sets the
         // chevron direction. An activeKey outside these four cases leaves an empty glyph at 0, 0.
         switch (this.activeKey) {
            case 2:
               glyph = "F";
               glyphX = super.width - 30 >> 1;
               glyphY = this.clampY(this.centerY - tension - 12 - 30);
               directionY = -1;
               lineEnd = glyphY + 4;
               lineStart = glyphY;
               break;
            case 4:
               glyph = "G";
               glyphX = super.width - 30 >> 1;
               glyphY = this.clampY(this.centerY + tension + 12);
               lineEnd = glyphY + 30 - 4;
               lineStart = glyphY + 30;
               break;
            case 8:
               glyph = "H";
               glyphX = this.clampX(this.centerX - tension - 12 - 30);
               glyphY = super.height - 30 >> 1;
               directionX = -1;
               lineEnd = glyphX + 4;
               lineStart = glyphX;
               break;
            case 16:
               glyph = "I";
               glyphX = this.clampX(this.centerX + tension + 12);
               glyphY = super.height - 30 >> 1;
               lineEnd = glyphX + 30 - 4;
               lineStart = glyphX + 30;
         }

         // At step 0 nothing is drawn and at step 1 only the glyph. Steps 2 to 4 add 1 to 3
         // chevron pairs, each spread 2, 4 or 8 pixels past the glyph, starting 12 and ending 8
         // pixels further out per ring.
         if (this.arrowStep > 0) {
            if (this.arrowStep >= 1) {
               this.arrowFont.drawString(g, glyphX, glyphY, glyph);
            }

            if (this.activeKey != 8 && this.activeKey != 16) {
               int startStep = 12 * directionY;
               int endStep = 8 * directionY;
               g.setColor(2087188);

               for (int ring = 1; ring < this.arrowStep; ++ring) {
                  lineStart += startStep;
                  g.drawLine(glyphX + 15, lineStart, glyphX - (1 << ring), lineEnd);
                  g.drawLine(glyphX + 15, lineStart, glyphX + 30 + (1 << ring), lineEnd);
                  lineEnd += endStep;
               }
            } else {
               int startStep = 12 * directionX;
               int endStep = 8 * directionX;
               g.setColor(2087188);

               for (int ring = 1; ring < this.arrowStep; ++ring) {
                  lineStart += startStep;
                  g.drawLine(lineStart, glyphY + 15, lineEnd, glyphY - (1 << ring));
                  g.drawLine(lineStart, glyphY + 15, lineEnd, glyphY + 30 + (1 << ring));
                  lineEnd += endStep;
               }
            }
         }

         // The counter freezes once the fight has finished.
         if (!FightScene.finished) {
            ++this.arrowStep;
            if (this.arrowStep > 4) {
               this.arrowStep = 0;
            }
         }
      }

      // The header text shows only while fightDuration is odd, so it blinks as that index advances.
      if (LureController.fightDuration > 0 && (LureController.fightDuration & 1) == 1 && Fishing.gameMode != 0 && !this.reeling) {
         BitmapFont.getFont("headerfont").drawStringAligned(g, this.centerX, this.centerY - 7, kor.getString(32), 1);
      }

      Layer.applyClip(g, savedClip);
   }

   /**
    * Only dy is used. The offset stays within 0 to 320 minus the layer height: at height 200, an
    * offset of 60 with dy 20 becomes 80, and minY and maxY drop by 20.
    */
   public final void scrollBackground(int dx, int dy) {
      int maxOffset = 320 - super.height;
      int oldOffset = bgOffsetY;
      bgOffsetY = LureController.clamp(bgOffsetY, dy, 0, maxOffset);
      // minY and maxY move by the real change of the offset, so they keep matching the
      // background after a clamped scroll.
      if (oldOffset != bgOffsetY) {
         this.minY -= bgOffsetY - oldOffset;
         this.maxY -= bgOffsetY - oldOffset;
      }

      ((Image) super.content).getGraphics().drawImage(this.background, -bgOffsetX, -bgOffsetY, 20);
      // The content image is redrawn from the background at the new offset before the refresh.
      this.refreshLayer();
   }

   /**
    * Keeps a 30-pixel glyph at least 36 pixels from each edge; at width 240 the range is 36 to
    * 174.
    */
   private int clampX(int value) {
      int maxX = 0;
      maxX = super.width - 30;
      int limit = maxX - 36;
      if (value < 36) {
         value = 36;
      } else if (value > limit) {
         value = limit;
      }

      return value;
   }

   private int clampY(int value) {
      int maxY = 0;
      maxY = super.height - 30;
      int limit = maxY - 36;
      if (value < 36) {
         value = 36;
      } else if (value > limit) {
         value = limit;
      }

      return value;
   }

   /**
    * Eighteen image keys for loadFrames, passed as given to ImageArchive.loadImages with "res6".
    */
   public static final long[] resourceKeys = {368L, 1580547965290L, 3135326126591L, 5330054414829L, 7447473291717L,
           9393093476820L, 11403138171488L, 14014478287548L, 17020955394771L, 20126216749641L, 22638772618041L,
           26182120637079L, 29029683954349L, 31971736552187L, 35248796598946L, 38143604556517L, 41326175322832L,
           44418551775833L};

   public static Image boatImage;

   public static Image bottomWidget;

   public static Image topLifebar;

   public static Image widget;

   public static Image radarFish;

   public static Image radarFish2;

   public static Image rightLifebar;

   /**
    * Loads only once; later calls keep the frames already loaded.
    */
   public static final void loadFrames() {
      if (frames == null) {
         Image[] images = ImageArchive.loadImages(resourceKeys, "res6");
         frames = new Image[9][];

         for (int i = 0; i < 9; ++i) {
            frames[i] = new Image[2];
         }

         // Each row takes two adjacent archive images, but the rows are not in archive order; row
         // 0 is the pair drawn centered by paintFight.
         frames[0][0] = images[0];
         frames[0][1] = images[1];
         frames[1][0] = images[6];
         frames[1][1] = images[7];
         frames[2][0] = images[12];
         frames[2][1] = images[13];
         frames[3][0] = images[2];
         frames[3][1] = images[3];
         frames[4][0] = images[10];
         frames[4][1] = images[11];
         frames[5][0] = images[8];
         frames[5][1] = images[9];
         frames[6][0] = images[16];
         frames[6][1] = images[17];
         frames[7][0] = images[4];
         frames[7][1] = images[5];
         frames[8][0] = images[14];
         frames[8][1] = images[15];
      }
   }
}
