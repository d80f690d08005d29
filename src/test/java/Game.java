import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet once per JVM in MicroEmulator's headless host, as the phone
 * would, and drives it through kor's own event queue.
 */
final class Game {
    /**
     * Each key code is a separate bit: 2, 4, 8, 16 and 32.
     */
    static final int UP = 2, DOWN = 4, LEFT = 8, RIGHT = 16, FIRE = 32;
    /**
     * Set on the first start call, so the host runs only once per JVM.
     */
    private static boolean started;

    private Game() {
    }

    /** Starts the game (extra arguments go to the host before the MIDlet name) and waits for the main menu. */
    static synchronized void start(String... extra) {
        // Only the first call in a JVM passes its extra arguments to the host; later calls skip
        // this block and just wait for the main menu.
        if (!started) {
            started = true;
            // Three fixed options go before the extras and three after. With two extras the array
            // has 8 slots and "--resizableDevice" lands at index 5.
            String[] args = new String[extra.length + 6];
            args[0] = "--usesystemclassloader";
            args[1] = "--rms";
            args[2] = "memory";
            System.arraycopy(extra, 0, args, 3, extra.length);
            args[extra.length + 3] = "--resizableDevice";
            args[extra.length + 4] = "240";
            args[extra.length + 5] = "320";
            // The MIDlet name must come last, after every host option.
            String[] all = new String[args.length + 1];
            System.arraycopy(args, 0, all, 0, args.length);
            all[args.length] = "kor";
            Headless.main(all);
        }
        waitMenu("mainMenu");
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Each wait gives up after 30 s and polls every 20 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; top scene "
                        + (kor.currentScene() == null ? null : kor.currentScene().name));
            }
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test instead of cutting the wait short.
            throw new AssertionError(e);
        }
    }

    static ContainerScreen top() {
        return kor.currentScene();
    }

    static boolean onTop(String scene) {
        ContainerScreen top = kor.currentScene();
        return top != null && scene.equals(top.name);
    }

    /** The side menu of a scene that has one (main menu, casting, fight). */
    static WidgetSideMenu menu(String scene) {
        Object screen = kor.getScreen(scene);
        if (screen instanceof MainScreen) {
            return ((MainScreen) screen).mainMenu;
        }
        if (screen instanceof FishingScreen) {
            return ((FishingScreen) screen).menuPanel;
        }
        // Any scene that is neither the main menu nor casting is cast to FightScene and throws if
        // it is something else.
        return ((FightScene) screen).pauseMenu;
    }

    /** Waits until scene is on top and its side menu has finished sliding in. */
    static WidgetSideMenu waitMenu(String scene) {
        waitFor(scene, () -> onTop(scene));
        waitFor("menu of " + scene, () -> {
            WidgetSideMenu m = menu(scene);
            // The menu counts as ready only when it is shown, not busy, has no pending navigation
            // and is not animating.
            return m != null && m.shown && !m.busy && !m.navRequested && !m.isAnimating();
        });
        sleep(50);
        return menu(scene);
    }

    static void key(int key) {
        // One key stroke is two messages, 2048 then 2049, with no target scene. The 60 ms pause
        // gives the canvas thread time to handle them.
        kor.postMessage(null, 2048, key, null);
        kor.postMessage(null, 2049, key, null);
        sleep(60);
    }

    static void leftSoft() {
        // The soft keys go to the top scene by name, so a scene must be on top or this throws.
        kor.postMessage(top().name, 2050, 0, null);
        sleep(60);
    }

    static void rightSoft() {
        kor.postMessage(top().name, 2051, 0, null);
        sleep(60);
    }

    /** The text of an info panel's body, lines joined with spaces. */
    static String body(InfoPanel panel) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < panel.lines.length; i++) {
            // Every line is followed by a space, including the last one.
            text.append(panel.lines[i]).append(' ');
        }
        return text.toString();
    }

    /** The labels of the rows of a side menu, in row order. */
    static String rows(WidgetSideMenu m) {
        StringBuffer text = new StringBuffer();
        // A null row array gives an empty string. Null rows are skipped, and each label ends with
        // '|'.
        for (int i = 0; m.menuItems != null && i < m.menuItems.length; i++) {
            if (m.menuItems[i] != null) {
                text.append(m.menuItems[i].getLabel()).append('|');
            }
        }
        return text.toString();
    }

    /** Runs code on the canvas thread, between two of kor's events. */
    static void onCanvas(final Runnable code) {
        // A one-element array lets the lambda report back that it has run.
        final boolean[] done = new boolean[1];
        // The handler runs the code only for message 777 and returns true for every message.
        kor.registerScreen("test", (message, param, data) -> {
            if (message == 777) {
                code.run();
                done[0] = true;
            }
            return true;
        });
        // Posted through kor's queue, so the code runs after every event posted before it.
        kor.postMessage("test", 777, 0, null);
        waitFor("canvas", () -> done[0]);
    }

    /** Waits for the casting scene and dismisses its popups with the right soft key. */
    static FishingScreen casting() {
        // a scene change empties the stack for a moment, as when a landed fish opens its outcome
        waitFor("a scene", () -> top() != null);
        // At most 20 presses, 300 ms apart, to clear a pile of outcome popups.
        for (int i = 0; i < 20 && onTop("outcome"); i++) {
            rightSoft();
            sleep(300);
        }
        waitFor("casting", () -> onTop("casting"));
        FishingScreen fs = (FishingScreen) top();
        // menuPanel can still be null while the scene is being built.
        waitFor("casting idle", () -> fs.menuPanel != null && !fs.menuPanel.busy && !fs.menuPanel.navRequested);
        sleep(300);
        return fs;
    }

    static void dismissPopups(FishingScreen fs) {
        for (int i = 0; i < 6 && fs.popupPanel.shown; i++) {
            rightSoft();
            sleep(300);
        }
    }

    /** Casts, waits for a real bite with the meter in the zone, as a player watches it, and strikes. */
    static FightScene castAndStrike(FishingScreen fs) {
        // Up to 10 casts, each waiting at most 15 s for a bite.
        for (int tries = 0; tries < 10 && !onTop("fight"); tries++) {
            dismissPopups(fs);
            aimAtFish(fs);
            key(FIRE);
            long end = System.currentTimeMillis() + 15000;
            while (onTop("casting") && System.currentTimeMillis() < end) {
                // Strike only while the bite is held, the cursor is set and the cell under it is
                // not 6.
                if (fs.biteHandler.isHolding() && GameState.cursor >= 0 && GameState.cellAtCursor() != 6) {
                    key(FIRE);
                    sleep(300);
                    break;
                }
                sleep(10);
            }
            // A cast is over when a fight or the score board opens, or when the bite is let go.
            waitFor("cast over", () -> onTop("fight") || onTop("scoreBoard") || !fs.biteHandler.isHolding());
            sleep(200);
        }
        waitFor("fight", () -> onTop("fight"));
        FightScene fight = (FightScene) top();
        waitFor("fight built", () -> fight.popup != null && fight.specialMove != null);
        return fight;
    }

    /** Moves the cast target to the slot where the radar shows the likeliest fish. */
    static void aimAtFish(FishingScreen fs) {
        // Starts from the current target. A buffer entry of -1 is an empty slot, and on equal
        // values the earlier slot wins.
        int best = Cursor.targetIndex;
        for (int i = 0; i < fs.castHandler.slotX.length; i++) {
            int slot = FightState.buffer[i];
            if (slot != -1 && (FightState.buffer[best] == -1 || FightState.slotValues[slot] > FightState.slotValues[FightState.buffer[best]])) {
                best = i;
            }
        }
        // At most 16 presses; each one waits for the previous turn of the view to finish.
        for (int i = 0; i < 16 && Cursor.targetIndex != best; i++) {
            waitFor("view turned", () -> !fs.castHandler.rotating);
            key(Cursor.targetIndex < best ? RIGHT : LEFT);
        }
        waitFor("view turned", () -> !fs.castHandler.rotating);
    }

    /** The index of the key the landing or jump sequence asks for now, as drawn, or -1. */
    static int currentKey(SpecialMove move) {
        char[] labels = move.buildLabels(move.sequence.length);
        for (int k = 0; k < labels.length; k++) {
            // The first label below 'K' is the key being asked for.
            if (labels[k] < 'K') {
                return k;
            }
        }
        return -1;
    }

    /** Plays a fight as a player: dismiss popups, follow the hint arrow, reel, key in sequences. */
    static void fight(FightScene f) {
        long end = System.currentTimeMillis() + 60000;
        while (onTop("fight") && System.currentTimeMillis() < end) {
            // A null popup means the fight scene is not built yet.
            if (f.popup == null) {
                sleep(20);
            } else if (f.popup.shown) {
                rightSoft();
                sleep(400);
            } else if (f.specialMove.shown && f.specialMove.sequence != null && currentKey(f.specialMove) >= 0) {
                key(f.specialMove.sequence[currentKey(f.specialMove)]);
                sleep(80);
            } else if (FightScreen.aimColor == 0xff2222) {
                // the red crosshair: outside the ring, steer as the hint arrow shows
                if (f.boat.hasTarget) {
                    key(f.boat.activeKey);
                } else {
                    sleep(40);
                }
            } else {
                // Inside the ring, FIRE reels in.
                key(FIRE);
            }
        }
    }

    /** Casts and fights until a fish is landed, as a player tries again after losing one. */
    static void catchFish() {
        // Six attempts. The outcome scene means a fish was landed; casting or the score board
        // means it got away.
        for (int i = 0; i < 6; i++) {
            FishingScreen fs = casting();
            fight(castAndStrike(fs));
            waitFor("fight over", () -> onTop("outcome") || onTop("casting") || onTop("scoreBoard"));
            if (onTop("outcome")) {
                return;
            }
        }
        throw new AssertionError("no fish landed");
    }

    /** Dismisses the popups and opens the casting menu (menu 3) with the left soft key. */
    static FishingScreen castingMenu(FishingScreen fs) {
        dismissPopups(fs);
        // The left soft key is pressed only while the menu is closed.
        if (!fs.menuPanel.shown) {
            leftSoft();
        }
        waitFor("casting menu", () -> fs.menuPanel.shown && !fs.menuPanel.busy && fs.menuPanel.menuId == 3);
        return fs;
    }

    /** Casting menu, Quit, Yes: back to the main menu. */
    static void quit(FishingScreen fs) {
        castingMenu(fs);
        choose("casting", 67);
        waitFor("quit confirm", () -> fs.menuPanel.menuId == 5 && !fs.menuPanel.busy && !fs.menuPanel.navRequested);
        // Row 1 of the quit confirm is Yes.
        fs.menuPanel.setSelected(1);
        key(FIRE);
        waitMenu("mainMenu");
    }

    /** Waits for the spot map and for it to draw in. */
    static LakeSelectScreen spotMap() {
        waitFor("spot map", () -> onTop("spotSelection"));
        LakeSelectScreen spots = (LakeSelectScreen) top();
        // The map is fully drawn once revealHeight reaches boxHeight.
        waitFor("map drawn", () -> spots.mapList.revealHeight == spots.mapList.boxHeight);
        return spots;
    }

    /** Moves the spot map's selection off the current spot. */
    static void otherSpot(LakeSelectScreen spots) {
        int[] keys = {RIGHT, LEFT, UP, DOWN};
        // Tries right, left, up, then down. If all four leave the selection on the current spot,
        // the index runs past the array and throws.
        for (int i = 0; spots.mapList.selected == FightState.moveIndex; i++) {
            key(keys[i]);
        }
    }

    /** Play, then a row of the mode menu. */
    static void playMode(int labelId) {
        choose("mainMenu", 45);
        WidgetSideMenu m = waitMenu("mainMenu");
        // Menu 4 is the mode menu that Play opens.
        waitFor("mode menu", () -> m.menuId == 4 && !m.busy);
        choose("mainMenu", labelId);
    }

    /** Moves the side menu of scene to the row labelled with string id and selects it. */
    static void choose(String scene, int labelId) {
        WidgetSideMenu m = waitMenu(scene);
        String label = kor.getString(labelId);
        // Up to 12 DOWN presses. The match uses startsWith, so a row whose label has a value
        // appended, such as a sound toggle, still matches its base string.
        for (int i = 0; i < 12 && !m.menuItems[m.getSelectedItem()].getLabel().startsWith(label); i++) {
            key(DOWN);
        }
        if (!m.menuItems[m.getSelectedItem()].getLabel().startsWith(label)) {
            throw new AssertionError("no row " + label + " in menu " + m.menuId);
        }
        key(FIRE);
    }
}
