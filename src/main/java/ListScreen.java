/*
 * Lets the player pick a ColorTable entry from a list. On entry, buildLayout paints a backdrop
 * into the screen buffer and adds a header, ticker, filter box, list and info panel. Movement keys
 * go to the list, after which the info panel and filter box are refilled from the newly selected
 * id. Confirming writes that id into ColorTable and leaves the screen. Ticks drive the ticker and
 * the list scroll. Teardown drops every child reference, so the screen must be re-entered before
 * it handles further keys.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListScreen extends ContainerScreen {

    public HeaderBar headerBar;
    public TickerBar statusBar;
    public FilterBox filterBox;
    public ListBox listBox;
    public InfoPanel infoBox;

    /*** Handles ticks, list keys (confirm stores the selected id in
         ColorTable and goes back; moves refresh the info and filter boxes),
         back, setup on entry and teardown.  Always returns true. ***/
    public final boolean handleMessage(int msg, int param, Object data) {
        switch(msg) {
        // The ticker and list scroll move only when Fishing.advanceTick reports that enough time
        // has passed.
        case 1024:
            long elapsed = Fishing.elapsedMillis();
            if (Fishing.advanceTick(elapsed)) {
                statusBar.advance();
                listBox.updateScroll();
            }
            return true;
        case 2048:
            switch(param) {
            // Keys 1, 32 and 2048 all confirm the current selection.
            case 1:
            case 32:
            case 2048:
                // If the fishing tip dialog flag is set, it is swapped for the no-bait flag and
                // the casting screen's round is reset before the choice is stored.
                if (FishingScreen.fishingTipDialog) {
                    FishingScreen.fishingTipDialog = false;
                    FishingScreen.noBaitDialog = true;
                    ((FishingScreen) kor.getScreen("casting")).resetRound();
                }
                ColorTable.getInstance().currentIndex = listBox.getSelectedId();
                if (Fishing.gameMode == 2)
                    Fishing.saveData(false, false, true);
                FightState.updateSlotValues();
                kor.goBack();
                return true;
            // Keys 4096, 8, 16 and 1024 move the selection. Each move redraws the list and
            // refreshes both side panels so that they describe the new id.
            case 4096:
            case 8:
            case 16:
            case 1024:
                listBox.handleKey(param);
                listBox.refreshLayer();
                infoBox.setTitle(ColorTable.getLabel(listBox.getSelectedId()), "defaultfont");
                infoBox.setBody(ColorTable.getAltLabel(listBox.getSelectedId()), "defaultfont");
                infoBox.refreshLayer();
                filterBox.refreshLabels(listBox.getSelectedId());
                filterBox.refreshLayer();
                return true;
            default:
                return true;
            }
        case 2050:
            kor.goBack();
            return true;
        // Message 2051 reuses the confirm path by re-entering with key 32.
        case 2051:
            handleMessage(2048, 32, null);
            return true;
        case 4096:
            // The entry data is cast to Cursor, so a null or other argument fails here.
            buildLayout((Cursor) data);
            return true;
        case 4098:
            Fishing.lastTickMillis = System.currentTimeMillis();
            Fishing.tickAccumulator = 0L;
            return true;
        case 4100:
            infoBox = null;
            listBox = null;
            filterBox = null;
            statusBar = null;
            headerBar = null;
            return true;
        }
        return true;
    }

    /**
     * Sizes the screen and builds its buffer. Into that buffer it paints the cursor's world view,
     * the left 84 columns of the cached menuCropped image and a corner image, then adds the five
     * children and sets both softkeys.
     */
    private void buildLayout(Cursor cursor) {
        setSize(kor.getScreenWidth(), kor.getUsableHeight() - 18);
        createBuffer();
        Graphics bufferG = background.getGraphics();
        cursor.paintWorld(bufferG, width, height);
        Image cropped = ImageArchive.getCachedImage("menuCropped");
        // The clip keeps the cropped menu to the first 84 columns. It is widened again before the
        // corner image, which is anchored by its bottom-left corner at x 84 and the buffer's
        // bottom edge.
        bufferG.setClip(0, 0, 84, height);
        bufferG.drawImage(cropped, 0, 0, Graphics.LEFT | Graphics.TOP);
        bufferG.setClip(0, 0, width, height);
        bufferG.drawImage(LureController.cornerImageAlt, 84, height, Graphics.BOTTOM | Graphics.LEFT);

        headerBar = new HeaderBar(0, 4, kor.getString(195), null);
        addChild(headerBar, "espn");
        statusBar = new TickerBar();
        statusBar.setText(TickerBar.labelFor(FightState.spotIndex));
        addChild(statusBar, "status");
        filterBox = new FilterBox(134, 133);
        addChild(filterBox, "filter");
        listBox = new ListBox(45, 1);
        addChild(listBox, "list");
        infoBox = new InfoPanel(0, 120, 125, 145);
        addChild(infoBox, "infoBox");
        // Fills the info panel from the initial selection, so it shows text before any key is
        // pressed.
        infoBox.setTitle(ColorTable.getLabel(listBox.getSelectedId()), "defaultfont");
        infoBox.setBody(ColorTable.getAltLabel(listBox.getSelectedId()), "defaultfont");
        rightSoftkey = kor.getString(178);
        leftSoftkey = kor.getString(208);
    }
}
