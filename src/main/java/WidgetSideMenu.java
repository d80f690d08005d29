/*
 * Animates and runs a sliding side menu on top of ItemList. setMenuType fills the list with
 * OptionSelector rows for one of fourteen menu types. startOpening and repeated stepOpen calls
 * then slide in the widget, the banner, the header bar and the rows. handleMessage takes key
 * message 2048, with shortcuts between highlighted rows; it also draws the header and each row's
 * pieces, and hands activation messages to activateItem. That method either acts at once or
 * records a next menu or scene, which stepClose carries out after animating everything out.
 * Per-menu selections persist in the static savedPositions array. Many choices read or set static
 * flags in Fishing and FishingScreen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WidgetSideMenu extends ItemList {

    /**
     * Indexed by item id, which is what activateItem and the row-drawing message cases receive as
     * x. Depending on the menu type, some slots stay null or are built but never added as rows.
     */
    public OptionSelector[] menuItems;
    /**
     * String ids passed to kor.getString for the header title, one per menu type 0 to 13 and
     * indexed by menuId in drawHeader. Types 2 and 3 share the same id.
     */
    public int[] titleKeys = new int[]{37, 47, 38, 38, 39, 40, 52, 41, 42, 43, 66, 44, 70, 49};
    /**
     * Left edge of the black header bar drawn by drawHeader. It starts at screen width plus 84,
     * fully off the right edge. stepOpen brings it down to 84, and stepClose pushes it back out to
     * screen width plus 84 and beyond.
     */
    public int slideX;
    /**
     * Fixed y used by every row-drawing message case. The constructor puts it 20 pixels below the
     * banner image height, so a 30-pixel banner gives 50.
     */
    public int contentY;
    /**
     * Screen height minus 40. It is used as the widget height, as the argument to ensureVisible,
     * and as the bottom edge of the corner image drawn in drawHeader.
     */
    public int bottomY;
    /**
     * Current menu type, 0 to 13. It indexes titleKeys and savedPositions, so a value outside that
     * range fails with an array index exception.
     */
    public int menuId;
    /**
     * The constructor sets it to 133. It is the full sideways offset of a row that is not yet
     * shown; the row that is half-way in uses half of it.
     */
    public int menuWidth;
    /**
     * Top y of the banner image. While opening it runs from minus the image height (hidden above
     * the screen) down to 5, and while closing it runs back.
     */
    public int bannerY;
    /**
     * Chooses between the two label x positions in the 8209 case. The 8211 case draws its bar only
     * when this is true.
     */
    public boolean alignLeft = true;
    /**
     * Wrapped subtitle lines for the confirmation menu types. When non-null, drawHeader draws them
     * in place of the banner image.
     */
    public char[][] subtitleLines;
    /**
     * True from startOpening until stepOpen has revealed the last row. While it is set,
     * handleMessage refuses key messages.
     */
    public boolean busy;
    /**
     * Menu type that stepClose builds next when switchMode is set. The value -1 makes stepClose
     * hide the widget instead.
     */
    public int nextState;
    /**
     * Picks what stepClose does at the end of the close. True rebuilds this widget as menu
     * nextState; false changes scene to navTarget.
     */
    public boolean switchMode;
    /**
     * Scene name and argument that stepClose hands to kor.pushScene or kor.replaceScene when
     * switchMode is false.
     */
    public String navTarget;
    public Object navArg;
    /**
     * Set once an item has chosen somewhere to go, and key messages are refused while it is true.
     * startOpening clears it, and so does stepClose just before a scene change.
     */
    public boolean navRequested;
    /**
     * In the scene branch of stepClose, true pushes navTarget and false replaces the current scene
     * with it.
     */
    public boolean pushNav;
    public BitmapFont defaultFont;
    public BitmapFont redFont;
    /**
     * Number of rows let in so far during opening. Rows drawn earlier in a frame than this count
     * sit fully in place, and the row drawn at position visibleCount minus 1 sits half in.
     */
    public int visibleCount;
    /**
     * Every menu type sets this to its added row count plus 2, and stepOpen ends the row phase
     * when visibleCount reaches it. For example, menu 2 has four rows and itemTotal 6, so it
     * spends seven steps in the row phase.
     */
    public int itemTotal;
    /**
     * When true, items record their destination for stepClose instead of calling kor at once.
     * startOpening is the only code here that sets it.
     */
    public boolean navDeferred;
    /**
     * Opening phase flags, cleared by stepOpen in this order: topPending (widget sliding in from
     * the left), bannerPending (banner dropping), sidePending (header bar sliding in), then
     * rowsPending (rows revealed one by one).
     */
    public boolean topPending;
    public boolean bannerPending;
    public boolean sidePending;
    public boolean rowsPending;
    /**
     * Counts the rows drawn in the current frame. stepOpen resets it to 0, and each 8209 draw adds
     * one while rowsPending is set, so it gives each row its place in draw order.
     */
    public int slideStep;
    /**
     * Static, so the last selection of each of the 14 menu types is shared by every instance and
     * survives rebuilding. stepClose writes it and setMenuType reads it back.
     */
    public static final int[] savedPositions = new int[14];
    /**
     * Item ids drawn in redFont and used by tryKeyShortcut. updateHighlights sets it, and null
     * turns off both the red text and the shortcuts.
     */
    public int[] highlightedIndices;

    /**
     * With visible true, the widget starts 84 pixels left of the screen so that stepOpen slides it
     * in. With false it starts at x 0, and stepOpen ends that first phase on its first call.
     */
    public WidgetSideMenu(boolean visible) {
        try {
            // The widget leaves the bottom 40 pixels of the screen free. The corner image is later
            // drawn with its bottom edge on this line.
            this.bottomY = kor.getScreenHeight() - 40;
            this.setSize(kor.getScreenWidth(), this.bottomY);
            int ox = visible ? -84 : 0;
            this.setPosition(ox, 0);
            // The three row-end images live in static fields of Fishing, so they are loaded once
            // and shared by all instances. A load failure is only printed, and it leaves that
            // image and any later ones in the block null.
            if (Fishing.headerImage == null) {
                try {
                    Fishing.headerImage = Image.createImage("/unselected_left_end.png");
                    Fishing.hudImage = Image.createImage("/unselected_right_end.png");
                    Fishing.scoreImage = Image.createImage("/selected_right_end.png");
                }
                catch (Exception ex) {
                    System.out.println(new StringBuffer().append("widgetSideMenu Exception: ").append(ex.getMessage()).toString());
                    ex.printStackTrace();
                }
            }
            // defaultFont is always null on a new instance, so this branch always runs and
            // menuWidth is always 133.
            if (this.defaultFont == null) {
                this.defaultFont = BitmapFont.getFont("defaultfont");
                this.menuWidth = 133;
            }
            if (this.redFont == null) {
                this.redFont = BitmapFont.getFont("redfont");
            }
            // Banner and corner images are kept in static fields of LureController, so they are
            // loaded only by the first instance that finds them missing.
            if (LureController.cornerImage == null) {
                try {
                    LureController.cornerImage = Image.createImage("/menu_banner.png");
                    LureController.cornerImageAlt = Image.createImage("/menu_corner.png");
                }
                catch (Exception ex) {
                    System.out.println(new StringBuffer().append("widgetSideMenu Exception1: ").append(ex.getMessage()).toString());
                    ex.printStackTrace();
                }
            }
            // These lines need cornerImage. If it failed to load, getHeight throws and the outer
            // catch prints the error; contentY, bannerY and slideX then keep their zero defaults,
            // and setContent is skipped.
            this.contentY = 5 + LureController.cornerImage.getHeight() + 15;
            // Starts the banner exactly its own height above the top, so it stays hidden until
            // stepOpen drops it to y 5.
            this.bannerY = -LureController.cornerImage.getHeight();
            // Screen width plus 84 matches the starting x of -84, because stepOpen keeps slideX
            // equal to screen width minus posX. On a 176-wide screen that gives 260.
            this.slideX = kor.getScreenWidth() + 84;
            this.setContent(3, ImageArchive.getCachedImage("menuCropped"));
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("Exception in widgetSideMenu(): ").append(exception.getMessage()).toString());
            exception.printStackTrace();
        }
    }

    /**
     * Rebuilds the list for one menu type, sets itemTotal, and resets visibleCount for the next
     * opening. It then restores that type's saved selection. startOpening has to follow to animate
     * the menu in. menuType must be 0 to 13, because savedPositions and titleKeys have 14 entries.
     */
    public final void setMenuType(int menuType) {
        this.menuId = menuType;
        // Clearing the rows and the subtitle first means only the confirmation types 5, 6 and 8 to
        // 13 end up with a subtitle.
        this.clear();
        this.subtitleLines = null;
        switch (menuType) {
            case 0: {
                boolean moreGames = MoreGamesLink.isEnabled();
                // Rows are built for all 8 slots, but menuItems[6] is never added, and menuItems[4] is
                // added only when the extra row is enabled. An item's own index, not its row
                // position, is what activateItem later receives.
                this.menuItems = new OptionSelector[8];
                // Title ids are consecutive, one per slot, so slot 0 gets 45 and slot 7 gets 52
                // whether or not that slot is added.
                int nextId = 45;
                this.menuItems[0] = new OptionSelector(0, 0, nextId++, null, null);
                this.menuItems[1] = new OptionSelector(1, 0, nextId++, null, null);
                this.menuItems[2] = new OptionSelector(2, 0, nextId++, null, null);
                this.menuItems[3] = new OptionSelector(3, 0, nextId++, null, null);
                this.menuItems[4] = new OptionSelector(4, 0, nextId++, null, null);
                this.menuItems[5] = new OptionSelector(5, 0, nextId++, null, null);
                this.menuItems[6] = new OptionSelector(6, 0, nextId++, null, null);
                this.menuItems[7] = new OptionSelector(7, 0, nextId++, null, null);
                this.addItem(this.menuItems[0]);
                this.addItem(this.menuItems[1]);
                this.addItem(this.menuItems[2]);
                this.addItem(this.menuItems[3]);
                if (moreGames) {
                    this.addItem(this.menuItems[4]);
                }
                this.addItem(this.menuItems[5]);
                this.addItem(this.menuItems[7]);
                // The rows added come to 6, plus 1 when moreGames is true; like every other type,
                // itemTotal is that count plus 2.
                this.itemTotal = 6 + (moreGames ? 1 : 0) + 2;
                this.visibleCount = 0;
                break;
            }
            case 1: {
                this.menuItems = new OptionSelector[5];
                // Every toggle row shares this two-entry option table. setValue stores 1 when the
                // setting is on, and activateItem later reads a non-zero value as on.
                int[] toggleOptions = new int[]{54, 53};
                this.menuItems[0] = new OptionSelector(0, 1, 55, " ", toggleOptions);
                this.menuItems[0].setValue(AudioController.isSoundEnabled() ? 1 : 0);
                this.menuItems[1] = new OptionSelector(1, 1, 56, " ", toggleOptions);
                this.menuItems[1].setValue(AudioController.isVibrationEnabled() ? 1 : 0);
                this.menuItems[2] = new OptionSelector(2, 1, 57, " ", toggleOptions);
                this.menuItems[2].setValue(Fishing.hintsOn ? 1 : 0);
                // The last two rows are plain entries. In activateItem they lead to menu 11 and to
                // the menu named by LureController.returnMenu.
                this.menuItems[3] = new OptionSelector(3, 0, 44, null, null);
                this.menuItems[4] = new OptionSelector(4, 0, 61, null, null);
                this.addItem(this.menuItems[0]);
                this.addItem(this.menuItems[1]);
                this.addItem(this.menuItems[2]);
                this.addItem(this.menuItems[3]);
                this.addItem(this.menuItems[4]);
                // Five rows plus 2.
                this.itemTotal = 7;
                this.visibleCount = 0;
                break;
            }
            case 2: {
                this.menuItems = new OptionSelector[4];
                this.menuItems[0] = new OptionSelector(0, 0, 48, null, null);
                this.menuItems[1] = new OptionSelector(1, 0, 47, null, null);
                this.menuItems[2] = new OptionSelector(2, 0, 64, null, null);
                this.menuItems[3] = new OptionSelector(3, 0, 67, null, null);
                this.addItem(this.menuItems[0]);
                this.addItem(this.menuItems[1]);
                this.addItem(this.menuItems[2]);
                this.addItem(this.menuItems[3]);
                this.itemTotal = 6;
                this.visibleCount = 0;
                break;
            }
            case 3: {
                boolean expertAddon = Fishing.gameMode == 2 || Fishing.gameMode == 0;
                // expertAddon is true when gameMode is 2 or 0. Exactly one of menuItems[7] or
                // menuItems[5] is then added below, so totalItems matches the rows added.
                int totalItems = 6 + (expertAddon ? 1 : 0);
                this.menuItems = new OptionSelector[8];
                this.menuItems[0] = new OptionSelector(0, 0, 41, null, null);
                this.menuItems[2] = new OptionSelector(2, 0, 63, null, null);
                this.menuItems[4] = new OptionSelector(4, 0, 48, null, null);
                this.menuItems[3] = new OptionSelector(3, 0, 47, null, null);
                this.menuItems[1] = new OptionSelector(1, 0, 64, null, null);
                this.menuItems[7] = new OptionSelector(7, 0, 65, null, null);
                this.menuItems[5] = new OptionSelector(5, 0, 66, null, null);
                this.menuItems[6] = new OptionSelector(6, 0, 67, null, null);
                // Slots are filled out of order, but the rows are added by id: 0 to 4, then 7 or
                // 5, then 6. After the fifth row, row position and item id no longer match.
                this.addItem(this.menuItems[0]);
                this.addItem(this.menuItems[1]);
                this.addItem(this.menuItems[2]);
                this.addItem(this.menuItems[3]);
                this.addItem(this.menuItems[4]);
                // Any other gameMode, such as 1, adds neither slot 7 nor slot 5, which leaves six
                // rows.
                if (Fishing.gameMode == 2) {
                    this.addItem(this.menuItems[7]);
                }
                if (Fishing.gameMode == 0) {
                    this.addItem(this.menuItems[5]);
                }
                this.addItem(this.menuItems[6]);
                this.itemTotal = totalItems + 2;
                this.visibleCount = 0;
                break;
            }
            case 4: {
                // The array has five slots, but only four rows are filled and added, so menuItems[4]
                // stays null here.
                this.menuItems = new OptionSelector[5];
                // These four rows reach activateItem as idx 0 to 3 of menu 4. Those values are
                // also what applyMode receives.
                this.menuItems[0] = new OptionSelector(0, 0, 68, null, null);
                this.menuItems[1] = new OptionSelector(1, 0, 70, null, null);
                this.menuItems[2] = new OptionSelector(2, 0, 71, null, null);
                this.menuItems[3] = new OptionSelector(3, 0, 61, null, null);
                this.addItem(this.menuItems[0]);
                this.addItem(this.menuItems[1]);
                this.addItem(this.menuItems[2]);
                this.addItem(this.menuItems[3]);
                this.itemTotal = 6;
                this.visibleCount = 0;
                break;
            }
            default: {
                switch (menuType) {
                    case 5: 
                    case 6: 
                    case 8: 
                    case 9: 
                    case 10: 
                    case 11: 
                    case 12: 
                    case 13: {
                        // All these confirmation types share the same two rows; only the subtitle
                        // text differs.
                        this.menuItems = new OptionSelector[2];
                        this.menuItems[0] = new OptionSelector(0, 0, 73, null, null);
                        this.menuItems[1] = new OptionSelector(1, 0, 74, null, null);
                        this.addItem(this.menuItems[0]);
                        this.addItem(this.menuItems[1]);
                        this.itemTotal = 4;
                        this.visibleCount = 0;
                        // The index passed is 0, and setSubtitleForMenu does not read it.
                        this.setSubtitleForMenu(menuType, 0);
                        break;
                    }
                    case 7: {
                        // The menu type reached as nextState 7 from menu 3: three rows whose first
                        // two push lure and rod selection.
                        this.menuItems = new OptionSelector[3];
                        this.menuItems[0] = new OptionSelector(0, 0, 75, null, null);
                        this.menuItems[1] = new OptionSelector(1, 0, 76, null, null);
                        this.menuItems[2] = new OptionSelector(2, 0, 61, null, null);
                        this.addItem(this.menuItems[0]);
                        this.addItem(this.menuItems[1]);
                        this.addItem(this.menuItems[2]);
                        this.itemTotal = 5;
                        this.visibleCount = 0;
                    }
                }
            }
        }
        // This common list geometry is applied after any type's rows are added. At most 8 rows are
        // visible, and ensureVisible receives the widget's bottom edge.
        this.setGeometry(84, 16, 16);
        this.visibleRows = 8;
        this.ensureVisible(this.bottomY);
        // restore the scroll position last used in this menu
        this.selected = savedPositions[menuType];
    }

    /**
     * Maps a confirmation menu type to a string id and wraps that string into subtitleLines. Any
     * other type, including 4 and 7, leaves subtitleLines as it is. The index argument is not
     * read.
     */
    public final void setSubtitleForMenu(int menuId, int index) {
        switch (menuId) {
            case 5: {
                this.wrapSubtitle(kor.getString(77));
                break;
            }
            case 6: {
                this.wrapSubtitle(kor.getString(78));
                break;
            }
            case 8: {
                this.wrapSubtitle(kor.getString(79));
                break;
            }
            case 9: {
                this.wrapSubtitle(kor.getString(80));
                break;
            }
            case 10: {
                this.wrapSubtitle(kor.getString(81));
                break;
            }
            case 11: {
                this.wrapSubtitle(kor.getString(82));
                break;
            }
            case 12: {
                this.wrapSubtitle(kor.getString(280));
                return;
            }
            case 13: {
                this.wrapSubtitle(kor.getString(33));
                return;
            }
        }
    }

    public final void wrapSubtitle(String text) {
        this.subtitleLines = this.defaultFont.wrapText(text, kor.getScreenWidth() - 10);
    }

    /**
     * Arms all four opening phases and blocks key input; stepOpen must then be called once per
     * frame until it returns true. It also turns on navDeferred, so choices made from now on are
     * carried out by stepClose rather than at once.
     */
    public final void startOpening() {
        this.navDeferred = true;
        this.topPending = true;
        this.bannerPending = true;
        this.sidePending = true;
        this.rowsPending = true;
        this.visibleCount = 0;
        this.busy = true;
        this.navRequested = false;
    }

    /**
     * Routes messages by type. 2048 is key input. 8192 and 8196 pass to ItemList, with 8196
     * drawing the header first. 8213 to 8215 activate item x, and 8209 to 8212 draw pieces of item
     * x with a Graphics passed as data. Only the 2048 case can return true; every other case ends
     * by returning false.
     */
    public final boolean handleMessage(int messageType, int x, Object data) {
        switch (messageType) {
            case 2048: {
                // Key messages get no handling while the menu is still opening, or once a choice
                // is waiting for stepClose, so no second choice can be made by keys in the
                // meantime.
                if (!this.busy && !this.navRequested) {
                    // Shortcuts apply only when gameMode is 0, and a shortcut key never
                    // reaches the list's normal handling.
                    if (Fishing.gameMode == 0 && this.tryKeyShortcut(x)) {
                        return true;
                    }
                    boolean handled = super.handleMessage(messageType, x, data);
                    // After the list has handled these four keys, menu 4 resets its subtitle for
                    // the newly selected row and redraws.
                    if ((x == 256 || x == 2 || x == 4 || x == 0x4000) && this.menuId == 4) {
                        this.setSubtitleForMenu(4, this.getSelectedItem());
                        this.refreshLayer();
                    }
                    return handled;
                }
                return false;
            }
            case 8192: {
                super.handleMessage(messageType, x, data);
                break;
            }
            case 8196: {
                // The header is drawn before ItemList handles 8196, so the list's own drawing
                // lands on top of it.
                this.drawHeader((Graphics) data);
                super.handleMessage(messageType, x, data);
                break;
            }
            case 8213: {
                // x is the item id (menuItems index), not the row position. Activation messages
                // are not blocked by busy or navRequested.
                this.activateItem(x);
                break;
            }
            case 8214: {
                this.activateItem(x);
                break;
            }
            case 8215: {
                this.activateItem(x);
                break;
            }
            case 8209: {
                Graphics g2 = (Graphics)data;
                int ly = this.contentY;
                // Slide offset for this row. Rows drawn earlier than visibleCount minus 1 sit at
                // 0, the row at visibleCount minus 1 sits at half menuWidth, and later rows sit a
                // full menuWidth out. With menuWidth 133 and visibleCount 3, the first two rows
                // get 0, the third gets 66 and the rest get 133.
                int slide = this.menuWidth;
                if (this.slideStep < this.visibleCount) {
                    slide = 0;
                }
                if (this.slideStep == this.visibleCount - 1) {
                    slide = this.menuWidth >> 1;
                }
                // Only this case advances slideStep, so it relies on one 8209 call per row, in
                // draw order, each frame. The 8210, 8211 and 8212 cases read the same counter
                // without moving it. Once rowsPending is cleared, every row gets slide 0.
                if (this.rowsPending) {
                    ++this.slideStep;
                } else {
                    slide = 0;
                }
                BitmapFont drawFont = this.defaultFont;
                // Red text marks highlighted items only in gameMode 0. In menu 3 it applies while
                // neither the tip nor the no-bait dialog flag is set; in menu 7 it applies while
                // the tip dialog flag is set.
                if (Fishing.gameMode == 0 && this.highlightedIndices != null) {
                    if (this.menuId == 3 && !FishingScreen.fishingTipDialog && !FishingScreen.noBaitDialog) {
                        for (int idx = 0; idx < this.highlightedIndices.length; ++idx) {
                            if (x != this.highlightedIndices[idx]) continue;
                            drawFont = this.redFont;
                        }
                    }
                    if (this.menuId == 7 && FishingScreen.fishingTipDialog) {
                        for (int idx = 0; idx < this.highlightedIndices.length; ++idx) {
                            if (x != this.highlightedIndices[idx]) continue;
                            drawFont = this.redFont;
                        }
                    }
                }
                if (this.alignLeft) {
                    // The label anchor x is menuWidth minus 5 minus the slide, which is 128 once
                    // the row is in place.
                    drawFont.drawStringAligned(g2, this.menuWidth - 5 - slide, ly, this.menuItems[x].getLabel(), 2);
                    break;
                }
                // Without left alignment, the anchor x is fixed at 82 minus the slide.
                drawFont.drawStringAligned(g2, 82 - slide, ly, this.menuItems[x].getLabel(), 2);
                break;
            }
            case 8210: {
                Graphics g3 = (Graphics)data;
                int ly2 = this.contentY;
                // Same three-step slide with its own distances: 160 while hidden, 80 when half in,
                // 0 in place. The label anchor is 158 minus the slide.
                int slide = 160;
                if (this.slideStep < this.visibleCount) {
                    slide = 0;
                }
                if (this.slideStep == this.visibleCount - 1) {
                    slide = 80;
                }
                if (!this.rowsPending) {
                    slide = 0;
                }
                this.defaultFont.drawStringAligned(g3, 158 - slide, ly2, this.menuItems[x].getLabel(), 2);
                break;
            }
            case 8212: {
                Graphics g4 = (Graphics)data;
                int ly3 = this.contentY;
                // Hidden offset 167, half-in offset 80. It outlines a 160-wide box one pixel left
                // of the slide position and fills it black one pixel inside. scoreImage goes at
                // the box's right end with TOP|LEFT anchoring (20).
                int slide = 167;
                if (this.slideStep < this.visibleCount) {
                    slide = 0;
                }
                if (this.slideStep == this.visibleCount - 1) {
                    slide = 80;
                }
                if (!this.rowsPending) {
                    slide = 0;
                }
                g4.setColor(0xFFFFFF);
                g4.drawRect(-slide - 1, ly3 - 10, 160, Fishing.scoreImage.getHeight());
                g4.setColor(0);
                g4.fillRect(-slide, ly3 - 9, 160, Fishing.scoreImage.getHeight() - 1);
                g4.drawImage(Fishing.scoreImage, 160 - slide, ly3 - 10, 20);
                break;
            }
            case 8211: {
                Graphics g5 = (Graphics)data;
                // The bar starts 10 pixels above contentY and is 16 pixels tall.
                int ly4 = this.contentY - 10;
                int slide = this.menuWidth;
                if (this.slideStep < this.visibleCount) {
                    slide = 0;
                }
                if (this.slideStep == this.visibleCount - 1) {
                    slide = this.menuWidth >> 1;
                }
                if (!this.rowsPending) {
                    slide = 0;
                }
                if (this.alignLeft) {
                    // Three nested fills give a white edge, a black line and a coloured 12-pixel
                    // core. All of them start at x 23 and shrink as the slide grows. The end
                    // images sit at -slide with TOP|LEFT (20) and at menuWidth-slide-1 with
                    // TOP|RIGHT (24); at rest they span x 0 to 132.
                    int w = 103 - slide;
                    g5.setColor(0xFFFFFF);
                    g5.fillRect(23, ly4, w, 16);
                    g5.setColor(0);
                    g5.fillRect(23, ly4 + 1, w, 14);
                    g5.setColor(8781824);
                    g5.fillRect(23, ly4 + 2, w, 12);
                    g5.drawImage(Fishing.headerImage, -slide, ly4, 20);
                    g5.drawImage(Fishing.hudImage, this.menuWidth - slide - 1, ly4, 24);
                    break;
                }
                // When alignLeft is false, this case draws nothing.
                break;
            }
        }
        return false;
    }

    /**
     * Carries out item idx of the current menu, with three recurring outcomes. nextState with
     * switchMode true makes stepClose rebuild the widget as that menu, or hide it for -1.
     * navTarget, navArg and pushNav with switchMode false make stepClose push or replace a scene.
     * When navDeferred is false, some items call kor at once. Ids matching no case only trigger
     * the final redraw.
     */
    public final void activateItem(int idx) {
        switch (this.menuId) {
            case 0: {
                switch (idx) {
                    case 0: {
                        // On first play the mode choice is skipped: dialog flags are set as for
                        // mode 2, a day is started, and play begins directly. Otherwise menu 4
                        // opens so the player can choose a mode.
                        if (Fishing.firstPlay) {
                            WidgetSideMenu.applyMode(2);
                            LureController.resetFishing();
                            SessionClock.getInstance().startDay(1);
                            this.startCasting();
                            break;
                        }
                        this.nextState = 4;
                        this.switchMode = true;
                        this.navRequested = true;
                        break;
                    }
                    case 1: {
                        // This is the deferred-or-immediate pattern used throughout. With
                        // navDeferred set, the push waits for the close animation; otherwise it
                        // happens at once.
                        if (this.navDeferred) {
                            this.navTarget = "records";
                            this.navArg = null;
                            this.navRequested = true;
                            this.switchMode = false;
                            this.pushNav = true;
                            break;
                        }
                        kor.pushScene("records", null);
                        break;
                    }
                    case 2: {
                        this.nextState = 1;
                        this.switchMode = true;
                        this.navRequested = true;
                        break;
                    }
                    case 3: {
                        if (this.navDeferred) {
                            this.navTarget = "text";
                            this.navArg = new Integer(0);
                            this.navRequested = true;
                            this.switchMode = false;
                            this.pushNav = true;
                            break;
                        }
                        kor.pushScene("text", new Integer(0));
                        break;
                    }
                    case 4: {
                        // With a WAP link, the confirmation menu 13 opens, whose second row opens
                        // the link. Without one, the text scene is shown with argument 2.
                        if (MoreGamesLink.hasWapLink()) {
                            this.nextState = 13;
                            this.switchMode = true;
                            this.navRequested = true;
                            break;
                        }
                        if (this.navDeferred) {
                            this.navTarget = "text";
                            this.navArg = new Integer(2);
                            this.navRequested = true;
                            this.switchMode = false;
                            this.pushNav = true;
                            break;
                        }
                        kor.pushScene("text", new Integer(2));
                        break;
                    }
                    case 5: {
                        if (this.navDeferred) {
                            this.navTarget = "text";
                            this.navArg = new Integer(1);
                            this.navRequested = true;
                            this.switchMode = false;
                            this.pushNav = true;
                            break;
                        }
                        kor.pushScene("text", new Integer(1));
                        break;
                    }
                    case 7: {
                        this.nextState = 6;
                        this.switchMode = true;
                        this.navRequested = true;
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (idx) {
                    case 0: {
                        // The toggle row has already changed its value before activation arrives,
                        // and this copies the value into the setting. If sound is now on, the
                        // theme plays when the main menu scene is active, and a toggle sound plays
                        // otherwise.
                        AudioController.setSoundEnabled(this.menuItems[0].value != 0);
                        if (AudioController.isSoundEnabled()) {
                            if (kor.isActive("mainMenu")) {
                                AudioController.playSound("theme");
                            } else {
                                AudioController.playSound("togglesound");
                            }
                        } else {
                            AudioController.stopSound();
                        }
                        break;
                    }
                    case 1: {
                        AudioController.setVibrationEnabled(this.menuItems[1].value != 0);
                        // vibrate is called right after storing the new setting, whichever value
                        // it took.
                        AudioController.vibrate(150);
                        break;
                    }
                    case 2: {
                        Fishing.hintsOn = this.menuItems[2].value != 0;
                        break;
                    }
                    case 3: {
                        this.nextState = 11;
                        this.switchMode = true;
                        this.navRequested = true;
                        break;
                    }
                    case 4: {
                        // Back returns to whichever menu LureController.returnMenu names.
                        this.nextState = LureController.returnMenu;
                        this.switchMode = true;
                        this.navRequested = true;
                    }
                }
                // Runs after every menu 1 choice, the navigation rows included, so a changed
                // setting is saved straight away.
                Fishing.saveData(true, false, false);
                break;
            }
            case 2: {
                switch (idx) {
                    case 0: {
                        if (this.navDeferred) {
                            this.navTarget = "text";
                            this.navArg = new Integer(0);
                            this.navRequested = true;
                            this.switchMode = false;
                            this.pushNav = true;
                            break;
                        }
                        kor.pushScene("text", new Integer(0));
                        break;
                    }
                    case 1: {
                        this.nextState = 1;
                        this.switchMode = true;
                        this.navRequested = true;
                        break;
                    }
                    case 2: {
                        this.navRequested = true;
                        this.switchMode = true;
                        // nextState -1 makes stepClose hide the widget instead of building another
                        // menu.
                        this.nextState = -1;
                        break;
                    }
                    case 3: {
                        this.nextState = 5;
                        this.switchMode = true;
                        this.navRequested = true;
                    }
                }
                break;
            }
            case 3: {
                switch (idx) {
                    case 0: {
                        this.nextState = 7;
                        this.switchMode = true;
                        this.navRequested = true;
                        break;
                    }
                    case 1: {
                        ((FishingScreen)kor.getScreen("casting")).refreshIfChanged();
                        this.navRequested = true;
                        this.switchMode = true;
                        this.nextState = -1;
                        break;
                    }
                    case 2: {
                        // Sets the static flags read by the lake and map screens, and always
                        // defers whatever navDeferred holds. After the close, spot selection
                        // replaces the current scene, with the current spot index as its argument.
                        LakeSelectScreen.fromCasting = true;
                        LakeSelectScreen.ready = true;
                        MapScreen.skipIntro = false;
                        this.navTarget = "spotSelection";
                        this.navArg = new Integer(FightState.spotIndex);
                        this.switchMode = false;
                        this.navRequested = true;
                        this.pushNav = false;
                        break;
                    }
                    case 3: {
                        this.nextState = 1;
                        this.switchMode = true;
                        this.navRequested = true;
                        break;
                    }
                    case 4: {
                        if (this.navDeferred) {
                            this.navTarget = "text";
                            this.navArg = new Integer(0);
                            this.navRequested = true;
                            this.switchMode = false;
                            this.pushNav = true;
                            break;
                        }
                        kor.pushScene("text", new Integer(0));
                        break;
                    }
                    case 5: {
                        this.nextState = 10;
                        this.switchMode = true;
                        this.navRequested = true;
                        break;
                    }
                    case 6: {
                        this.nextState = 5;
                        this.switchMode = true;
                        this.navRequested = true;
                        // introDialog is cleared if set; the switch to menu 5 happens either way.
                        if (FishingScreen.introDialog) {
                            FishingScreen.introDialog = false;
                            break;
                        }
                        break;
                    }
                    case 7: {
                        this.nextState = 8;
                        this.switchMode = true;
                        this.navRequested = true;
                    }
                }
                break;
            }
            case 4: {
                // Dialog flags are reset for the chosen index before the switch runs. Only index 2
                // turns confirmDialog and the two FightScene flags on.
                WidgetSideMenu.applyMode(idx);
                switch (idx) {
                    case 0: {
                        // Mode 1 start: bait count 7, a fight position, and a ratingOffset taken
                        // from Fishing.randomInt(4), then lake selection. Only the deferred path
                        // also starts day 1.
                        Fishing.gameMode = 1;
                        LureController.resetFishing();
                        FishingScreen.baitCount = 7;
                        Fishing.randomInt(134217727);
                        FightState.setPosition(1, 3);
                        FightState.ratingOffset = Fishing.randomInt(4);
                        if (this.navDeferred) {
                            this.navTarget = "lakeSelection";
                            this.navArg = this.navTarget;
                            this.navRequested = true;
                            this.switchMode = false;
                            this.pushNav = false;
                            SessionClock.getInstance().startDay(1);
                            break;
                        }
                        kor.replaceScene("lakeSelection", null);
                        break;
                    }
                    case 1: {
                        // With a saved career, the player is asked first in menu 12. Otherwise a
                        // new mode 2 career starts from lake 0.
                        if (Fishing.careerSaved) {
                            this.nextState = 12;
                            this.switchMode = true;
                            this.navRequested = true;
                            break;
                        }
                        Fishing.gameMode = 2;
                        FishingScreen.baitCount = 7;
                        LureController.resetFishing();
                        Fishing.unlockedLake = 0;
                        if (this.navDeferred) {
                            this.navTarget = "lakeSelection";
                            this.navArg = this.navTarget;
                            this.navRequested = true;
                            this.switchMode = false;
                            this.pushNav = false;
                            break;
                        }
                        kor.replaceScene("lakeSelection", null);
                        break;
                    }
                    case 2: {
                        // applyMode(2) has already run above; this then starts the same casting
                        // flow as first play.
                        LureController.resetFishing();
                        SessionClock.getInstance().startDay(1);
                        this.startCasting();
                        break;
                    }
                    case 3: {
                        this.nextState = 0;
                        this.switchMode = true;
                        this.navRequested = true;
                    }
                }
                break;
            }
            case 7: {
                switch (idx) {
                    case 0: {
                        // Menu 7 always defers. Lure and rod selection are pushed over the current
                        // scene with the current cast as argument, and the third row returns to
                        // menu 3.
                        this.navTarget = "lureSelection";
                        this.navArg = FishingScreen.currentCast;
                        this.switchMode = false;
                        this.navRequested = true;
                        this.pushNav = true;
                        break;
                    }
                    case 1: {
                        this.navTarget = "rodSelection";
                        this.navArg = FishingScreen.currentCast;
                        this.switchMode = false;
                        this.navRequested = true;
                        this.pushNav = true;
                        break;
                    }
                    case 2: {
                        this.navRequested = true;
                        this.switchMode = true;
                        this.nextState = 3;
                    }
                }
                break;
            }
            case 5: {
                switch (idx) {
                    case 0: {
                        this.nextState = LureController.returnMenu;
                        this.switchMode = true;
                        this.navRequested = true;
                        break;
                    }
                    case 1: {
                        if (this.navDeferred) {
                            this.navTarget = "mainMenu";
                            this.navArg = null;
                            this.navRequested = true;
                            this.switchMode = false;
                            this.pushNav = false;
                            break;
                        }
                        // Without deferral, the main menu replaces the current scene at once, with
                        // no close animation.
                        kor.replaceScene("mainMenu", null);
                    }
                }
                break;
            }
            case 6: {
                switch (idx) {
                    case 0: {
                        this.nextState = 0;
                        this.switchMode = true;
                        this.navRequested = true;
                        break;
                    }
                    case 1: {
                        // Exit is requested immediately, without the close animation.
                        kor.requestExit();
                    }
                }
                break;
            }
            case 8: {
                switch (idx) {
                    case 0: {
                        this.nextState = 3;
                        this.switchMode = true;
                        this.navRequested = true;
                        break;
                    }
                    case 1: {
                        // kor.resetScenes is called with the score board at once; the menu does
                        // not animate out.
                        kor.resetScenes("scoreBoard", null);
                    }
                }
                break;
            }
            case 9: {
                switch (idx) {
                    case 0: {
                        this.nextState = 12;
                        this.switchMode = true;
                        this.navRequested = true;
                        break;
                    }
                    case 1: {
                        Fishing.gameMode = 2;
                        LureController.resetFishing();
                        Fishing.unlockedLake = 0;
                        FishingScreen.baitCount = 7;
                        if (this.navDeferred) {
                            this.navTarget = "lakeSelection";
                            this.navArg = this.navTarget;
                            this.navRequested = true;
                            this.switchMode = false;
                            this.pushNav = false;
                            break;
                        }
                        kor.replaceScene("lakeSelection", null);
                    }
                }
                break;
            }
            case 10: {
                switch (idx) {
                    case 0: {
                        this.nextState = 3;
                        this.switchMode = true;
                        this.navRequested = true;
                        break;
                    }
                    case 1: {
                        ((FishingScreen)kor.getScreen("casting")).endTutorial();
                        if (this.navDeferred) {
                            this.navTarget = "mainMenu";
                            this.navArg = null;
                            this.navRequested = true;
                            this.switchMode = false;
                            this.pushNav = false;
                            break;
                        }
                        kor.replaceScene("mainMenu", null);
                    }
                }
                break;
            }
            case 11: {
                switch (idx) {
                    case 0: {
                        this.nextState = 1;
                        this.switchMode = true;
                        this.navRequested = true;
                        break;
                    }
                    case 1: {
                        // After resetting, the options menu comes back. setMenuType rebuilds its
                        // toggles from the current settings, so they show the reset values.
                        Fishing.resetSettings(true);
                        this.nextState = 1;
                        this.switchMode = true;
                        this.navRequested = true;
                        break;
                    }
                }
                break;
            }
            case 12: {
                switch (idx) {
                    case 0: {
                        this.nextState = 9;
                        this.switchMode = true;
                        this.navRequested = true;
                        break;
                    }
                    case 1: {
                        Fishing.gameMode = 2;
                        // Continuing a saved career sets the bait count to 0. When deferred,
                        // loadGameState runs now, before the load scene is pushed after the close.
                        FishingScreen.baitCount = 0;
                        if (this.navDeferred) {
                            this.navTarget = "load";
                            this.navArg = "casting";
                            this.navRequested = true;
                            this.switchMode = false;
                            this.pushNav = true;
                            Fishing.loadGameState();
                            break;
                        }
                        kor.pushScene("load", "casting");
                        break;
                    }
                    case 2: {
                        this.nextState = 4;
                        this.switchMode = true;
                        this.navRequested = true;
                    }
                }
                break;
            }
            case 13: {
                switch (idx) {
                    case 0: {
                        this.nextState = 0;
                        this.switchMode = true;
                        this.navRequested = true;
                        break;
                    }
                    case 1: {
                        // Opens the link directly; the menu stays as it is.
                        MoreGamesLink.open();
                    }
                }
                break;
            }
        }
        // Every activation ends with a redraw, including ids that matched no case.
        this.refreshLayer();
    }

    /**
     * gameMode 0 marks this play mode. menuId 3 and tryKeyShortcut rely on it to turn on
     * shortcuts and red highlights.
     */
    private void startCasting() {
        // gameMode and the fishing reset are set on both paths. The deferred path also fixes the
        // fight position and a zero rating offset, and the load scene receives "casting" as its
        // argument.
        Fishing.gameMode = 0;
        LureController.resetFishing();
        if (this.navDeferred) {
            Fishing.randomInt(134217727);
            FightState.setPosition(0, 1);
            FightState.ratingOffset = 0;
            this.navTarget = "load";
            this.navArg = "casting";
            this.navRequested = true;
            this.switchMode = false;
            this.pushNav = true;
            return;
        }
        kor.pushScene("load", "casting");
    }

    /**
     * Checks the dialog flags in a fixed order, and the last match wins. Confirm or exit gives
     * items 0 and 2, trophy gives 0, tip gives 1, and rodDialog clears the array. If no flag is
     * set, the previous array is kept. For example, with trophyDialog and fishingTipDialog both
     * set, the result is {1}.
     */
    public final void updateHighlights() {
        if (FishingScreen.confirmDialog || FishingScreen.exitDialog) {
            this.highlightedIndices = new int[2];
            this.highlightedIndices[0] = 0;
            this.highlightedIndices[1] = 2;
        }
        if (FishingScreen.trophyDialog) {
            this.highlightedIndices = new int[1];
            this.highlightedIndices[0] = 0;
        }
        if (FishingScreen.fishingTipDialog) {
            this.highlightedIndices = new int[1];
            this.highlightedIndices[0] = 1;
        }
        if (FishingScreen.rodDialog) {
            this.highlightedIndices = null;
        }
    }

    // moves the selection straight between highlighted entries
    private boolean tryKeyShortcut(int key) {
        // Selections here are row positions passed to setSelected. With two highlights in menu 3,
        // keys 2 and 256 move row 3 to 1 and row 1 to 6, while keys 4 and 0x4000 move row 6 to 1
        // and row 1 to 3. Any other starting row returns false, so the list handles the key
        // normally.
        if (this.highlightedIndices != null) {
            int selectedIdx = this.getSelectedItem();
            if (this.menuId == 3 && this.highlightedIndices.length == 2) {
                switch (key) {
                    case 2: 
                    case 256: {
                        if (selectedIdx == 1) {
                            this.setSelected(6);
                            return true;
                        }
                        if (selectedIdx != 3) break;
                        this.setSelected(1);
                        return true;
                    }
                    case 4: 
                    case 0x4000: {
                        if (selectedIdx == 1) {
                            this.setSelected(3);
                            return true;
                        }
                        if (selectedIdx != 6) break;
                        this.setSelected(1);
                        return true;
                    }
                }
            }
            // A single highlight of item 0 in menu 3 keeps only the jump between rows 1 and 6.
            if (this.menuId == 3 && this.highlightedIndices.length == 1 && this.highlightedIndices[0] == 0) {
                switch (key) {
                    case 2: 
                    case 256: {
                        if (selectedIdx != 1) break;
                        this.setSelected(6);
                        return true;
                    }
                    case 4: 
                    case 0x4000: {
                        if (selectedIdx != 6) break;
                        this.setSelected(1);
                        return true;
                    }
                }
            }
            // In menu 7 while the tip dialog is up, any of the four keys toggles between rows 2
            // and 0; from row 1 it goes to row 2.
            if (this.menuId == 7 && FishingScreen.fishingTipDialog) {
                switch (key) {
                    case 2: 
                    case 4: 
                    case 256: 
                    case 0x4000: {
                        if (selectedIdx == 2) {
                            this.setSelected(0);
                        } else {
                            this.setSelected(2);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Draws the black title bar starting at slideX, with the title for the current menuId at its
     * right end. Next come the subtitle lines, or the banner image when there is no subtitle.
     * Last, the corner image is drawn with its bottom-left corner at (84, bottomY), using
     * BOTTOM|LEFT (36).
     */
    public final void drawHeader(Graphics g) {
        g.setColor(0);
        g.fillRect(this.slideX, 24, kor.getScreenWidth(), 16);
        // The title anchor is slideX plus screen width minus 89. With slideX resting at 84 that is
        // screen width minus 5, or 171 on a 176-wide screen.
        this.defaultFont.drawStringAnchored(g, this.slideX + (kor.getScreenWidth() - 84) - 5, 27, kor.getString(this.titleKeys[this.menuId]), 2, 1);
        if (this.subtitleLines != null) {
            // Subtitles appear only after the widget and the banner phases are done. Before that
            // the area stays empty, because the banner is not drawn when a subtitle exists.
            if (!this.bannerPending && !this.topPending) {
                // The black backing widens as slideX falls. Its width, screen width plus 84 minus
                // slideX, equals the screen width once the bar is in place, and its height is 16
                // per line.
                g.fillRect(0, 44, kor.getScreenWidth() + 84 - this.slideX, 16 * this.subtitleLines.length);
                this.defaultFont.drawLines(g, this.slideX + (kor.getScreenWidth() - 84) - 5, 48, this.subtitleLines, 2, 0, this.subtitleLines.length);
            }
        } else {
            g.drawImage(LureController.cornerImage, 5, this.bannerY, 20);
        }
        g.drawImage(LureController.cornerImageAlt, 84, this.bottomY, 36);
    }

    /**
     * True while any opening phase flag is set. stepClose does not touch these flags.
     */
    public final boolean isAnimating() {
        return this.topPending | this.bannerPending | this.sidePending | this.rowsPending;
    }

    // one frame of the opening animation; true once everything is in place
    public final boolean stepOpen() {
        // Each call clears the flags of every finished phase and advances the first unfinished
        // one. The order is: widget x up to 0 (with slideX kept at screen width minus x), banner y
        // down to 5, slideX down to 84, then one more row per call.
        int x = this.posX;
        if (x < 0) {
            x = LureController.clamp(x, 64, -84, 0);
            this.setPosition(x, this.posY);
            this.slideX = kor.getScreenWidth() - x;
        } else {
            this.topPending = false;
            if (this.bannerY < 5) {
                this.bannerY = LureController.clamp(this.bannerY, 40, this.bannerY, 5);
            } else {
                this.bannerPending = false;
                if (this.slideX <= 84) {
                    this.sidePending = false;
                    // The check comes before the increment, so the row phase ends on the call that
                    // finds visibleCount equal to itemTotal, leaving visibleCount at itemTotal
                    // plus 1. busy clears at the same time, which lets keys through again.
                    if (this.visibleCount == this.itemTotal) {
                        this.busy = false;
                        this.rowsPending = false;
                    }
                    ++this.visibleCount;
                    // Resets the per-frame draw counter so the next frame's 8209 draws start from
                    // the first row.
                    this.slideStep = 0;
                } else {
                    this.slideX = LureController.clamp(this.slideX, -80, 84, this.slideX);
                }
            }
        }
        this.refreshLayer();
        return !this.isAnimating();
    }

    // one frame of the closing animation; switches menu or scene when it ends
    public final boolean stepClose() {
        // Reverses the opening one phase per call: header bar out to screen width plus 84, banner
        // up to minus its height, then the widget left to -168 while slideX moves further right.
        // It always returns false. The end is marked instead by the menu switch with
        // sendMessage(1073741829, nextState), or by the scene change, on the call that finds x at
        // or below -168.
        int x = this.posX;
        int maxSide = kor.getScreenWidth() + 84;
        if (this.slideX >= maxSide) {
            int minBanner = -LureController.cornerImage.getHeight();
            if (this.bannerY > minBanner) {
                this.bannerY = LureController.clamp(this.bannerY, -40, minBanner, 5);
            } else {
                if (x > -168) {
                    this.setPosition(LureController.clamp(x, -64, -168, 0), this.posY);
                    this.slideX = LureController.clamp(this.slideX, 64, maxSide, maxSide + 168);
                    return false;
                }
                // Saved before setMenuType replaces menuId, so the selection is stored under the
                // menu being closed.
                savedPositions[this.menuId] = this.selected;
                if (this.switchMode) {
                    if (this.nextState == -1) {
                        // Hiding leaves navRequested set, and nothing here clears it until
                        // startOpening runs again.
                        this.hide();
                    } else {
                        // setMenuType resets visibleCount and the row list, and startOpening sets
                        // every phase flag again, so stepOpen then animates the new menu in from
                        // where the close left the widget.
                        this.setMenuType(this.nextState);
                        this.startOpening();
                        this.show();
                    }
                    // Sent in both outcomes, including -1.
                    this.sendMessage(1073741829, this.nextState, null);
                } else {
                    // Cleared before the scene change. With switchMode false, activateItem has
                    // already set navTarget, navArg and pushNav.
                    this.navRequested = false;
                    if (this.pushNav) {
                        kor.pushScene(this.navTarget, this.navArg);
                    } else {
                        kor.replaceScene(this.navTarget, this.navArg);
                    }
                }
            }
        } else {
            this.slideX = LureController.clamp(this.slideX, 80, 84, maxSide);
        }
        return false;
    }

    /**
     * Sets every listed FishingScreen dialog flag to false, except confirmDialog, which is true
     * only when p is 2. FightScene.caught and pendingSpecial are set to whether p is 2.
     * closeOpeningDialog is false in both branches.
     */
    public static final void applyMode(int p) {
        if (p == 2) {
            FishingScreen.confirmDialog = true;
            FishingScreen.closeOpeningDialog = false;
            FishingScreen.exitDialog = false;
            FishingScreen.rodDialog = false;
            FishingScreen.trophyDialog = false;
            FishingScreen.fishingTipDialog = false;
            FishingScreen.noBaitDialog = false;
            FishingScreen.levelUpDialog = false;
            FishingScreen.mainMenuDialog = false;
            FightScene.caught = true;
            FightScene.pendingSpecial = true;
        } else {
            FishingScreen.confirmDialog = false;
            FishingScreen.closeOpeningDialog = false;
            FishingScreen.exitDialog = false;
            FishingScreen.rodDialog = false;
            FishingScreen.trophyDialog = false;
            FishingScreen.fishingTipDialog = false;
            FishingScreen.noBaitDialog = false;
            FishingScreen.levelUpDialog = false;
            FishingScreen.mainMenuDialog = false;
            FightScene.caught = false;
            FightScene.pendingSpecial = false;
        }
    }
}
