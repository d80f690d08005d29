/**
 * Runs the fight screen. Message 4096 builds the child layers, handleMessage reacts to key, timer
 * and cast-result messages, and message 4100 drops the layers. Static flags such as finished,
 * caught, pendingSpecial, loaded, scoreLoaded and tickPending are shared with other classes and
 * decide which branch each message takes. While finished is set the fight is frozen and only the
 * status bar and pause menu animate. Timer message 1024 steps the LureController in 80 ms units,
 * and toggleFight swaps between the boat view and the special-move view. refreshPopup picks at
 * most one popup by priority, and updateStatusText then sets the softkey labels to match.
 */
public final class FightScene extends ContainerScreen {
    public TickerBar statusBar;
    public FightScreen boat;
    public TextPanel messageText;
    public SpecialMove specialMove;
    public WidgetSideMenu pauseMenu;
    public InfoPanel popup;
    public LureController fightLogic;
    public static boolean finished;
    public long popupStart;
    public static boolean caught = false;
    public static boolean pendingSpecial = false;
    public boolean gameOver = false, retry = false;
    public static int failCount;
    public static boolean loaded, scoreLoaded, statusShown;
    public long lastStatusTime = 0;
    public static long accumulatedMs;
    public static boolean tickPending;
    public boolean waitingForStatus = false;

    /**
     * Returns true when the message is consumed. Ids 2050 and 2051 return false while the pause
     * menu is opening or closing, which leaves the key unhandled here. Most branches fall through
     * to the shared return true at the end.
     */
    public final boolean handleMessage(int id, int key, Object param) {
        switch (id) {
            case 256:
                // The menu opens only if it is hidden and kor.isActive reports this scene's name.
                // Setting finished stops fight ticks in the 1024 branch.
                if (!pauseMenu.shown && kor.isActive(name)) {
                    pauseMenu.startOpening();
                    pauseMenu.show();
                    finished = true;
                    updateStatusText();
                    refreshPopup();
                }
                return true;
            case 257:
                return true;
            case 4096:
                // The child layers are built before any other branch uses them. If a catch is
                // already flagged, tickPending stays false, so the fight waits until 2051
                // dismisses the caught popup. popupStart marks the time for the one-second guard
                // there.
                create(param);
                if (!caught) {
                    tickPending = true;
                } else {
                    tickPending = false;
                }
                popupStart = System.currentTimeMillis();
                break;
            case 4098:
                // Both frame clocks are reset so that time spent elsewhere is not applied as one
                // large step on the next 1024 tick.
                Fishing.lastTickMillis = System.currentTimeMillis();
                Fishing.tickAccumulator = 0;
                accumulatedMs = 0;
                // A cell value of 4 at GameState's cursor sets angle 120 and shows message 205.
                // Otherwise the angle becomes 240 with message 206, but only while the pause menu
                // is hidden. A positive angle later makes toggleFight open stage 0 of the special
                // view.
                if (GameState.cellAtCursor() == 4) {
                    LureController.angle = 120;
                    showMessage(kor.getString(205));
                } else if (!pauseMenu.shown) {
                    LureController.angle = 240;
                    showMessage(kor.getString(206));
                }
                GameState.cursor = 0;
                waitingForStatus = false;
                if (pauseMenu.shown) {
                    pauseMenu.startOpening();
                }
                refreshPopup();
                updateStatusText();
                // If the special view is at state 1 and no popup is up, the status bar shows
                // string 214, the same text toggleFight uses.
                if (!popup.shown && specialMove.shown && specialMove.state == 1) {
                    statusBar.setText(kor.getString(214));
                    statusBar.refreshLayer();
                }
                break;
            case 4100:
                // After this, branches that read these fields without a null check would throw a
                // NullPointerException. refreshPopup checks popup and pauseMenu for null.
                pauseMenu = null;
                popup = null;
                specialMove = null;
                messageText = null;
                boat = null;
                statusBar = null;
                break;

            case 1073741827:
                toggleFight(key);
                break;
            case 1073741829:
                // With pause menu 2 and key -1, navigation is cancelled and the fight resumes
                // because finished is cleared. Any other combination only records 2 as
                // LureController's return menu.
                if (pauseMenu.menuId == 2 && key == -1) {
                    pauseMenu.navRequested = false;
                    finished = false;
                    refreshPopup();
                } else {
                    LureController.returnMenu = 2;
                }
                updateStatusText();
                return true;
            case 1073741830:
                // Clearing boat first makes later toggleFight calls return at once. endFight then
                // sets gameOver and shows its popup.
                boat = null;
                endFight();
                break;
            case 1073741825:
                // Key is the cast result. Results 0 and 2 only set a message, and 2 also clears
                // the failure streak. Result 1 drops the current cast and counts a failure.
                if (key == 0) {
                    messageText.setText(kor.getString(202));
                } else if (key == 1) {
                    FishingScreen.currentCast = null;
                    messageText.setText(kor.getString(203));
                    failCount++;
                    // After two failures in a row, a retry popup is forced if hints are on,
                    // gameMode is nonzero and the rod difficulty is not 3. The counter is then reset.
                    if (Fishing.hintsOn && Fishing.gameMode != 0 && failCount >= 2 && Settings.difficulty != 3) {
                        // Setting both finished flags freezes the fight and the lure, and clearing
                        // tickPending stops fight steps. The retry popup then waits for 2051 to
                        // reload the casting scene.
                        retry = true;
                        LureController.finished = true;
                        finished = true;
                        tickPending = false;
                        refreshPopup();
                        updateStatusText();
                        failCount = 0;
                    }
                } else if (key == 2) {
                    messageText.setText(kor.getString(204));
                    failCount = 0;
                }
                messageText.show();

                // After any result the fish goes to state 1 and the line start is taken from the
                // lure position divided by 1000, so a posX of 56000 gives 56. loaded then lets key
                // 32 under 2048 leave the scene.
                fightLogic.fish.state = 1;
                FightScreen.lineStartX = LureController.posX / 1000;
                FightScreen.lineStartY = LureController.posY / 1000;
                loaded = true;
                break;
            case 2048:
                // Keys are ignored while the fight is frozen or a popup is up. Only key 32, after
                // a result, acts.
                if (finished) {
                    return true;
                }
                if (popup.shown) {
                    return true;
                }

                if (loaded) {
                    if (key == 32) {
                        // When the session clock is over, the scene stack is reset to the score
                        // board. Otherwise casting is loaded once, and scoreLoaded guards against
                        // repeated presses.
                        if (SessionClock.getInstance().isOver()) {
                            kor.resetScenes("scoreBoard", null);
                        } else if (!scoreLoaded) {
                            FishingScreen.currentCast = null;
                            kor.pushScene("load", "casting");
                            scoreLoaded = true;
                        }
                    }
                }
                break;
            case 2050:
                // The first press opens the pause menu. Later presses activate a fixed item per
                // menu id: item 0 for menus 5 and 11, item 4 for menu 1 and item 2 for menu 2.
                // Other ids activate nothing.
                if (!pauseMenu.shown) {
                    pauseMenu.startOpening();
                    pauseMenu.show();
                    finished = true;
                } else {
                    if (!pauseMenu.busy && !pauseMenu.navRequested) {
                        switch (pauseMenu.menuId) {
                            case 5:
                            case 11:
                                pauseMenu.activateItem(0);
                                break;
                            case 1:
                                pauseMenu.activateItem(4);
                                break;
                            case 2:
                                pauseMenu.activateItem(2);
                                break;
                        }
                    } else {
                        return false;
                    }
                }
                updateStatusText();
                refreshPopup();
                return true;
            case 2051:
                // Dismissal follows a fixed priority. An open pause menu gets key 32 forwarded.
                // Next comes a caught popup at least 1000 ms old, then a pending special move,
                // then game over or retry, which reload casting and return without a refresh. A
                // caught popup under a second old falls through, and refreshPopup shows it again
                // because caught is still set.
                if (!pauseMenu.busy && !pauseMenu.navRequested) {
                    if (pauseMenu.shown) {
                        pauseMenu.handleMessage(2048, 32, null);
                        return true;
                    }
                    if (caught && System.currentTimeMillis() - 1000 >= popupStart) {
                        tickPending = true;
                        caught = false;
                    } else if (pendingSpecial && specialMove.shown && specialMove.state == 1) {
                        pendingSpecial = false;
                        specialMove.stop();
                        statusBar.setText(kor.getString(214));
                        statusBar.refreshLayer();
                    } else if (gameOver) {
                        gameOver = false;
                        FishingScreen.currentCast = null;
                        kor.pushScene("load", "casting");
                        popup.hide();
                        return true;
                    } else if (retry) {
                        retry = false;
                        FishingScreen.currentCast = null;
                        kor.pushScene("load", "casting");
                        popup.hide();
                        return true;
                    }
                    popup.hide();
                    refreshPopup();
                    updateStatusText();
                } else {
                    return false;
                }
                return true;
            case 1024:
                // While finished, only the status bar and pause menu animations advance. Otherwise
                // the fight logic steps whenever advanceTimer reports a whole 80 ms unit.
                long now = Fishing.elapsedMillis();
                if (finished) {
                    if (Fishing.advanceTick(now)) {
                        statusBar.advance();
                        if (pauseMenu.busy) {
                            pauseMenu.stepOpen();
                        }
                        if (pauseMenu.navRequested) {
                            pauseMenu.stepClose();
                        }
                        if (pauseMenu.isAnimating()) {
                            invalidate();
                        }
                    }
                } else {
                    if (tickPending && advanceTimer(now)) {
                        fightLogic.update();
                        // The message is hidden once 1000 ms have passed since showMessage stamped
                        // lastStatusTime. This check runs only on ticks where the fight steps.
                        if (messageText.shown && System.currentTimeMillis() - lastStatusTime >= 1000) {
                            messageText.hide();
                        }
                    }
                    if (Fishing.advanceTick(now)) {
                        statusBar.advance();
                    }
                    if (specialMove.shown) {
                        specialMove.update(now);
                    }
                    // A status queued by queueStatus waits until the special view is closed and a
                    // second has passed. It then zeroes the angle and calls toggleFight(0), which
                    // opens stage 1 when LureController.finished is false.
                    if (waitingForStatus && !specialMove.shown && System.currentTimeMillis() - lastStatusTime >= 1000) {
                        messageText.hide();
                        LureController.angle = 0;
                        waitingForStatus = false;
                        toggleFight(0);
                    }
                }
                break;

        }
        return true;
    }
    /**
     * Shows string 31 at once and arms the 1024 branch to switch views after it has been up for a
     * second.
     */
    public final void queueStatus() {
        waitingForStatus = true;
        showMessage(kor.getString(31));
    }
    public final void create(Object param) {
        setSize(kor.getScreenWidth(), kor.getScreenHeight());

        // Only these per-fight flags are reset here. caught, pendingSpecial and failCount keep
        // their values between fights.
        finished = loaded = scoreLoaded = gameOver = retry = false;
        try {
            boat = new FightScreen();
            specialMove = new SpecialMove();
            addChild(boat, "boat");
            addChild(specialMove, "specialMove");
            boat.show();
            specialMove.hide();
        } catch (Exception e) {
            System.out.println("destFight.destCreate: bad cast or null pointer?");
        }
        fightLogic = new LureController(this);
        statusShown = false;
        statusBar = new TickerBar();
        addChild(statusBar, "status");
        statusBar.setText("");
        statusBar.show();
        // The popup starts at y 190 with width 230 and height 80. fitHeight adjusts the height
        // whenever text is set.
        popup = new InfoPanel(0, 190, 230, 80);
        addChild(popup, "popup");
        messageText = new TextPanel("headerfont", 1, 1);
        messageText.placeAt(25, 1);
        // The message is anchored at the screen centre, using half the width and height via >> 1.
        messageText.setAnchoredPosition(kor.getScreenWidth() >> 1,
                kor.getScreenHeight() >> 1, 0x11);
        addChild(messageText, "debug_text");
        messageText.hide();
        pauseMenu = new WidgetSideMenu(true);
        pauseMenu.setMenuType(2);
        addChild(pauseMenu, "pause");
        pauseMenu.hide();
        syncFlags(new Layer[]{boat, statusBar, messageText, popup, pauseMenu, specialMove});
    }
    /**
     * LureController.finished records which view is shown, and each call switches to the other
     * one. Closing the special view passes whether key is 1 to adjustReel.
     */
    public final void toggleFight(int key) {
        // The end-fight message drops the boat, so a toggle that comes later has nothing to switch.
        if (boat == null) {
            return;
        }
        if (LureController.finished) {
            LureController.finished = false;
            specialMove.hide();
            boat.show();
            statusShown = false;
            fightLogic.adjustReel(key == 1);
        } else {
            // When gameMode is zero, the special view cannot open while the angle is positive.
            if (Fishing.gameMode == 0 && LureController.angle > 0) {
                return;
            }
            LureController.finished = true;
            specialMove.show();
            boat.hide();
            specialMove.restart();
            statusShown = true;

            // A non-positive angle opens stage 1. If a special is pending, its popup is shown.
            // Otherwise the move is stopped at once and string 214 appears. A positive angle opens
            // stage 0, already stopped.
            if (LureController.angle <= 0) {
                specialMove.setStage(1);
                if (pendingSpecial) {
                    refreshPopup();
                    updateStatusText();
                    invalidate();
                } else {
                    specialMove.stop();
                    statusBar.setText(kor.getString(214));
                    statusBar.refreshLayer();
                }
            } else {
                specialMove.setStage(0);
                specialMove.stop();
            }
        }
        // Restamping the tick clock keeps the switch itself from counting as elapsed fight time.
        Fishing.lastTickMillis = System.currentTimeMillis();
    }
    public final void showMessage(String s) {
        messageText.setText(s);
        messageText.show();
        // The 1024 branch uses this stamp for its one-second hide.
        lastStatusTime = System.currentTimeMillis();
    }

    public final void endFight() {
        gameOver = true;
        refreshPopup();
        updateStatusText();
    }

    /**
     * Adds the argument to the accumulator and removes whole 80 ms units, reporting whether at
     * least one was removed. Several units in one call still give a single true: 30 kept plus 150
     * gives 180, two units are removed, 20 is kept and the result is true.
     */
    private boolean advanceTimer(long delta) {
        boolean stepped = false;
        accumulatedMs += delta;
        while (accumulatedMs >= 80) {
            accumulatedMs -= 80;
            stepped = true;
        }
        return stepped;
    }

    /**
     * Hides the popup, then shows the first match in this order: caught, a pending special while
     * the special view is shown, gameOver, retry. An open pause menu suppresses all of them. After
     * message 4100 the null check makes this return early.
     */
    private void refreshPopup() {
        if (popup == null) return;
        popup.hide();
        if (pauseMenu != null && pauseMenu.shown) return;
        if (caught) {
            popup.setTitle(kor.getString(273), "headerfont");
            popup.setBody(kor.getString(211), "defaultfont");
            popup.fitHeight();
            popup.show();
            return;
        }
        if (pendingSpecial && specialMove.shown) {
            popup.setTitle(kor.getString(212), "headerfont");
            popup.setBody(kor.getString(213), "defaultfont");
            popup.fitHeight();
            popup.show();
            return;
        }
        if (gameOver) {
            popup.setTitle(kor.getString(137), "headerfont");
            popup.setBody(kor.getString(35), "defaultfont");
            popup.fitHeight();
            popup.show();
            // Game over also clears the status bar text.
            statusBar.setText("");
            statusBar.refreshLayer();
            return;
        }
        if (retry) {
            popup.setTitle(kor.getString(212), "headerfont");
            popup.setBody(kor.getString(209), "defaultfont");
            popup.fitHeight();
            popup.show();
        }
    }

    /**
     * The softkeys follow the same priority. An open pause menu gives strings 178 and 208, a shown
     * popup gives 170 and 207, and otherwise only the left label 207 is set.
     */
    private void updateStatusText() {
        if (pauseMenu.shown) {
            rightSoftkey = kor.getString(178);
            leftSoftkey = kor.getString(208);
        } else if (popup != null && popup.shown) {
            rightSoftkey = kor.getString(170);
            leftSoftkey = kor.getString(207);
        } else {
            rightSoftkey = null;
            leftSoftkey = kor.getString(207);
        }
        kor.requestRepaint();
    }
}
