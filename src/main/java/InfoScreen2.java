/*
 * Shows a three-page screen of per-page values. Each page takes its title from FightState.spots
 * and its body from five consecutive Fishing.scoreTable entries. buildScreen creates the backdrop,
 * banner, text panel, ticker and two arrow buttons and then renders page 0. Key messages step the
 * page and call refreshPage, which rewrites the panel and shows each arrow only when a further
 * page lies in its direction. handleMessage dispatches the tick, key, back, build, resume and
 * release messages by number.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InfoScreen2 extends ContainerScreen {
    public InfoPanel boxPanel;
    public HeaderBar bannerView;
    public TickerBar statusLabel;

    public ArrowButton leftArrow;
    public ArrowButton rightArrow;

    public int page;

    /**
     * Entries base+2, base+1 and base+0 fill the section under string 70, and base+4 and base+3
     * fill the one under string 68. Each packed entry prints value >> 4 before string 84 and value
     * & 15 before string 85. A packed 83 prints 5 and 3.
     */
    public static final String describePage(int pageIdx) {
        StringBuffer sb = new StringBuffer();
        int base = pageIdx * 5;

        sb.append('\n');
        sb.append(kor.getString(70));
        sb.append('\n');
        sb.append(' ');
        sb.append(' ');
        sb.append(' ');
        sb.append(kor.getString(179));
        sb.append(' ');
        sb.append(formatOrdinal(Fishing.scoreTable[base + 2]));
        sb.append('\n');
        sb.append(' ');
        sb.append(' ');
        sb.append(' ');
        sb.append(kor.getString(136));
        int packed1 = Fishing.scoreTable[base + 1];
        int lows = packed1 & 15;
        int highs = packed1 >> 4;
        sb.append(' ');
        sb.append(highs);
        sb.append(' ');
        sb.append(kor.getString(84));
        sb.append(' ');
        sb.append(lows);
        sb.append(' ');
        sb.append(kor.getString(85));
        sb.append('\n');
        sb.append(' ');
        sb.append(' ');
        sb.append(' ');
        sb.append(kor.getString(181));
        int packed0 = Fishing.scoreTable[base + 0];
        lows = packed0 & 15;
        highs = packed0 >> 4;
        sb.append(' ');
        sb.append(highs);
        sb.append(' ');
        sb.append(kor.getString(84));
        sb.append(' ');
        sb.append(lows);
        sb.append(' ');
        sb.append(kor.getString(85));
        sb.append('\n');
        sb.append('\n');
        sb.append('\n');

        // Recomputed to the same value as before.
        base = pageIdx * 5;
        sb.append(kor.getString(68));
        sb.append('\n');
        sb.append(' ');
        sb.append(' ');
        sb.append(' ');
        sb.append(kor.getString(136));
        int packed4 = Fishing.scoreTable[base + 4];
        lows = packed4 & 15;
        highs = packed4 >> 4;
        sb.append(' ');
        sb.append(highs);
        sb.append(' ');
        sb.append(kor.getString(84));
        sb.append(' ');
        sb.append(lows);
        sb.append(' ');
        sb.append(kor.getString(85));
        sb.append('\n');
        sb.append(' ');
        sb.append(' ');
        sb.append(' ');
        sb.append(kor.getString(181));
        int packed3 = Fishing.scoreTable[base + 3];
        lows = packed3 & 15;
        highs = packed3 >> 4;
        sb.append(' ');
        sb.append(highs);
        sb.append(' ');
        sb.append(kor.getString(84));
        sb.append(' ');
        sb.append(lows);
        sb.append(' ');
        sb.append(kor.getString(85));
        return sb.toString();
    }

    /**
     * 99 returns a fixed dash text. Otherwise the last digit picks suffix string 183, 184 or 275
     * for 1, 2 or 3, except when the last two digits are 11, 12 or 13. Those and all other cases
     * use string 182, so 21 gets 183 while 112 gets 182.
     */
    public static final String formatOrdinal(int value) {
        String suffix;
        if (value == 99) {
            return "-  -";
        } else {
            int mod = value % 10;
            suffix = kor.getString(182);
            if (mod == 1) {
                int mod100 = value % 100;
                if (mod100 != 11) {
                    suffix = kor.getString(183);
                }
            }

            if (mod == 2) {
                int mod100 = value % 100;
                if (mod100 != 12) {
                    suffix = kor.getString(184);
                }
            }

            if (mod == 3) {
                int mod100 = value % 100;
                if (mod100 != 13) {
                    suffix = kor.getString(275);
                }
            }

            return (new StringBuffer()).append(value).append(suffix).toString();
        }
    }

    /**
     * page must be 0–2 to index spots. The left arrow shows only above page 0 and the right arrow
     * only below page 2.
     */
    public final void refreshPage() {
        boxPanel.setTitle(FightState.spots[page].name, "headerfont");
        boxPanel.setBody(describePage(page), "defaultfont");
        if (page > 0) {
            leftArrow.visible = true;
        } else {
            leftArrow.visible = false;
        }

        if (page < 2) {
            rightArrow.visible = true;
        } else {
            rightArrow.visible = false;
        }
    }

    private void buildScreen() {
        int screenW = kor.getScreenWidth();
        // The backdrop leaves 18 pixels off the usable height, matching the panel height
        // calculation below.
        int screenH = kor.getUsableHeight() - 18;
        Image image = Image.createImage(screenW, screenH);
        Graphics g = image.getGraphics();
        Fishing.drawBackdrop(g, image.getWidth(), image.getHeight());
        background = image;
        bannerView = new HeaderBar(0, 4, kor.getString(46), null);
        addChild(bannerView, "espn");
        bannerView.show();
        page = 0;
        // The panel starts 10 pixels under the banner. Its height takes the banner and a further
        // 20 pixels out of the same reduced height.
        int boxY = bannerView.posY + ((Layer)bannerView).height + 10;
        int boxH = kor.getUsableHeight() - 18 - bannerView.posY - ((Layer)bannerView).height - 20;
        boxPanel = new InfoPanel(0, boxY, kor.getScreenWidth() - 10, boxH);
        addChild(boxPanel, "toho_box");
        boxPanel.show();
        statusLabel = new TickerBar();
        addChild(statusLabel, "status");
        statusLabel.show();
        // Both arrows share one Y, 10 pixels above the panel's bottom edge.
        int arrowY = boxPanel.posY + ((Layer)boxPanel).height - ArrowButton.frameSize - 10;
        int arrowHalf = 0;
        leftArrow = new ArrowButton(13 + 13, arrowY, arrowHalf);
        leftArrow.setContent(2, new Integer(arrowHalf));
        addChild(leftArrow, "leftArrow");
        leftArrow.show();
        int rightX = kor.getScreenWidth() - 20 - ArrowButton.frameSize;
        int rightArrowHalf = 1;
        rightArrow = new ArrowButton(rightX, arrowY, rightArrowHalf);
        rightArrow.setContent(2, new Integer(0));
        addChild(rightArrow, "rightArrow");
        rightArrow.show();
        String statusStr = kor.getString(216);
        statusLabel.setText(statusStr);
        // The panel and arrow fields must exist before refreshPage runs, so it is called last.
        refreshPage();
        String titleStr = kor.getString(208);
        leftSoftkey = titleStr;
    }

    public final boolean handleMessage(int message, int param, Object data) {
        switch(message) {
        case 1024:
            long elapsed = Fishing.elapsedMillis();
            // Each widget is repainted only when its own timer reports a step.
            if (Fishing.advanceTick(elapsed)) {
                this.statusLabel.advance();
                this.statusLabel.refreshLayer();
            }

            if (ArrowButton.tick(elapsed)) {
                this.leftArrow.refreshLayer();
                this.rightArrow.refreshLayer();
            }

            return true;
        case 2048:
            if (param == 1024 || param == 8) {
                // Passes a step of -1 and the bounds 0 and 2 to LureController.clamp, then redraws
                // the panel for the new page.
                this.page = LureController.clamp(this.page, -1, 0, 2);
                this.refreshPage();
                this.invalidate();
            }

            if (param == 4096 || param == 16) {
                this.page = LureController.clamp(this.page, 1, 0, 2);
                this.refreshPage();
                this.invalidate();
            }

            // Runs for every key, so any key press repaints the screen.
            this.invalidate();
            return true;
        case 2050:
            kor.goBack();
            return true;
        case 4096:
            this.buildScreen();
            return true;
        case 4098:
            // Moves the tick baseline to now and clears both accumulators, so the next tick starts
            // counting from this message.
            long now = System.currentTimeMillis();
            Fishing.lastTickMillis = now;
            long cleared = 0L;
            Fishing.tickAccumulator = cleared;
            ArrowButton.elapsed = cleared;
            return true;
        // After dropping its references this case falls through to default and returns false.
        case 4100:
            this.boxPanel = null;
            this.bannerView = null;
            this.leftArrow = null;
            this.rightArrow = null;
            this.statusLabel = null;
        default:
            return false;
        }
    }
}
