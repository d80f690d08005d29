/*
 * Builds a result screen when it receives message 4096. The current cast's world is drawn first,
 * then three images from archive "res7" and one overlay from "res9", with the images and overlay
 * position chosen by CastingState.strength. The result value comes from
 * LureController.overrideValue when that is positive, otherwise from the hooked slot in
 * FightState. It is recorded through SessionClock.addEntry, whose answer picks the ticker text.
 * Message 2051 clears the cast and either resets to the score board or pushes the loading scene.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OutcomeScreen extends ContainerScreen {
    public InfoPanel boxPanel;
    public HeaderBar bannerView;
    public TickerBar statusLabel;

    /**
     * Row index is variant; variants 1 and 2 both place the overlay at width - 65, height - 166.
     */
    public final int[][] offsets = {{61, 166}, {65, 166}, {65, 166}};

    public int variant;
    public boolean qualified;

    private void buildOutcome() {
        // Any exception while loading or drawing images is printed, and the text panel below is
        // still built.
        try {
            int screenW = kor.getScreenWidth();
            int screenH = kor.getUsableHeight() - 18;
            setSize(screenW, screenH);
            long[] ids = new long[3];
            ids[0] = 6745L;
            ids[2] = 28969554414476L;
            long imageId = 0L;
            // Above 112 and 65–112 share the overlay and variant 1 and differ only in the middle
            // image; 64 or less uses the other overlay and variant 2.
            if (CastingState.strength > 112) {
                ids[1] = 45758581572077L;
                imageId = 2542620640248L;
                this.variant = 1;
            } else if (CastingState.strength > 64) {
                ids[1] = 43692702302689L;
                imageId = 2542620640248L;
                this.variant = 1;
            } else {
                ids[1] = 41665477738968L;
                imageId = 592L;
                this.variant = 2;
            }
            Image overlay = ImageArchive.loadImage(imageId, "res9");
            Image[] images = ImageArchive.loadImages(ids, "res7");
            this.createBuffer();
            Graphics g = this.background.getGraphics();
            Cursor cast = FishingScreen.currentCast;
            int width = this.width;
            int height = this.height;
            cast.paintWorld(g, width, height);
            int w3 = this.width;
            int h3 = this.height;
            // Anchor 40 is BOTTOM | RIGHT, so each image's bottom-right corner sits at the given
            // point; the overlay uses 24, TOP | RIGHT.
            g.drawImage(images[0], w3, h3, 40);
            int w4 = this.width - 41;
            int h4 = this.height - 16;
            g.drawImage(images[2], w4, h4, 40);
            int w5 = this.width - 77;
            int h5 = this.height - 176;
            g.drawImage(images[1], w5, h5, 40);
            int w6 = this.width - this.offsets[this.variant][0];
            int h6 = this.height - this.offsets[this.variant][1];
            g.drawImage(overlay, w6, h6, 24);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("destOutcome Exception: ").append(e.getMessage()).toString());
        }

        // Fixed placement: y 220, width 225, height 56.
        this.boxPanel = new InfoPanel(0, 200 + 20, 226 - 1, 44 + 12);
        int overridden = LureController.overrideValue > 0 ? 1 : 0;
        int slot = FightState.hookedSlot;
        // Mask 61440 covers the top four of sixteen bits and 4095 the low twelve; an override
        // forces category 0.
        int category = overridden != 0 ? 0 : FightState.getSlot(slot, 61440);
        // high nibble and low nibble of the result are shown as two separate numbers
        int outcome = overridden != 0 ? LureController.overrideValue : 0 + FightState.getSlot(slot, 4095);

        String outcomeText = kor.getString(189);
        // Title string 189 for results up to 48, 190 for 49–100, and 191 above 100.
        if (outcome > 48) {
            outcomeText = kor.getString(190);
            if (outcome > 100) {
                outcomeText = kor.getString(191);
            }
        }
        this.boxPanel.setTitle(outcomeText, "headerfont");
        int unitId = category == 0 ? 130 : 131;
        this.bannerView = new HeaderBar(0, 4, kor.getString(185), null);
        this.addChild(this.bannerView, "espn");
        this.bannerView.show();
        // Must run before the ticker text is chosen, since qualified selects string 192 or 124.
        this.qualified = SessionClock.getInstance().addEntry(category, outcome);

        StringBuffer bufA = new StringBuffer();
        StringBuffer bufB = bufA.append(kor.getString(187));
        StringBuffer bufC = bufB.append(" ");
        // A result of 83 shows 5 before string 188 and 3 before string 85.
        StringBuffer bufD = bufC.append(outcome >> 4);
        StringBuffer bufE = bufD.append(" ");
        StringBuffer bufF = bufE.append(kor.getString(188));
        StringBuffer bufG = bufF.append(". ");
        StringBuffer bufH = bufG.append(outcome & 15);
        StringBuffer bufI = bufH.append(" ");
        StringBuffer bufJ = bufI.append(kor.getString(85));
        StringBuffer bufK = bufJ.append(" ");
        String str2 = kor.getString(unitId);
        StringBuffer bufL = bufK.append(str2);
        StringBuffer bufM = bufL.append(".");
        String str3 = bufM.toString();

        this.boxPanel.setBody(str3, "defaultfont");
        this.addChild(this.boxPanel, "box");
        this.boxPanel.show();
        this.statusLabel = new TickerBar();
        String statusStr = this.qualified ? kor.getString(192) : kor.getString(124);

        this.statusLabel.setText(statusStr);
        this.addChild(this.statusLabel, "status");
        this.statusLabel.show();
        // A slot result writes 8192 into the slot's 61440 bits; an overridden result sets
        // baitCount to -1 instead.
        if (overridden == 0) {
            FightState.setSlot(slot, 61440, 8192);
        } else {
            FishingScreen.baitCount = -1;
        }

        AudioController.playSound("winner");
        this.rightSoftkey = kor.getString(170);
        this.leftSoftkey = null;
    }

    public final boolean handleMessage(int message, int param, Object data) {
        switch(message) {
        case 1024:
            long elapsed = Fishing.elapsedMillis();
            if (Fishing.advanceTick(elapsed)) {
                this.statusLabel.advance();
            }

            return true;
        case 2051:
            // The cast is cleared before either scene change.
            FishingScreen.currentCast = null;
            // When the session is over, the scene stack is reset to "scoreBoard" instead of
            // pushing the loading scene.
            if (SessionClock.getInstance().isOver()) {
                kor.resetScenes("scoreBoard", null);
            } else {
                // The dialog flags are set only in the tutorial (game mode 0); the loading scene
                // is pushed in either case.
                if (Fishing.gameMode == 0) {
                    if (FishingScreen.levelUpDialog) {
                        FishingScreen.levelUpDialog = false;
                        FishingScreen.mainMenuDialog = true;
                    } else {
                        FishingScreen.exitDialog = true;
                    }
                }

                kor.pushScene("load", "casting");
            }

            return true;
        case 4096:
            this.buildOutcome();
            return true;
        case 4098:
            long now = System.currentTimeMillis();
            Fishing.lastTickMillis = now;
            Fishing.tickAccumulator = 0L;
            return true;
        case 4100:
            this.statusLabel = null;
            this.boxPanel = null;
            this.bannerView = null;
            return true;
        default:
            return false;
        }
    }
}
