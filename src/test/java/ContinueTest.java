/*
 * Checks that the lure and rod chosen in a career's tackle box are kept and saved, then that the
 * career comes back after its state in memory is overwritten and reloaded. tackle opens the tackle
 * box (menu 7) from the casting menu and picks a row, dirtyMask reads the screen's private repaint
 * mask by reflection, and standings returns the sorted scores so that lists in different row
 * orders compare equal. The single test chooses lure 2 and rod 2, casts, quits, resets the state,
 * reloads the settings and continues the career.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The tackle box in a career, then continuing that career after a restart. */
public class ContinueTest {
    @BeforeClass
    public static void start() {
        Game.start();
        Fishing.firstPlay = false;
        Fishing.unlockedLake = 0;
    }

    static void tackle(FishingScreen fs, int labelId, String scene) {
        Game.dismissPopups(fs);
        if (!fs.menuPanel.shown) {
            Game.leftSoft();
        }
        Game.waitFor("casting menu", () -> fs.menuPanel.shown && !fs.menuPanel.busy);
        // From casting menu 3, row 41 leads to the tackle box first; another open menu is waited
        // on as it stands.
        if (fs.menuPanel.menuId == 3) {
            Game.choose("casting", 41);
        }
        Game.waitFor("tackle box", () -> fs.menuPanel.menuId == 7 && !fs.menuPanel.busy && !fs.menuPanel.navRequested);
        Game.choose("casting", labelId);
        Game.waitFor(scene, () -> Game.onTop(scene));
        Game.sleep(300);
    }

    static int dirtyMask(ContainerScreen screen) {
        try {
            // Reflection, because the field is private; a failed lookup becomes an AssertionError
            // and fails the test.
            Field mask = ContainerScreen.class.getDeclaredField("dirtyMask");
            mask.setAccessible(true);
            return mask.getInt(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int[] standings() {
        DayResult[] entries = GameState2.getInstance().entries;
        int[] scores = new int[entries.length];
        for (int i = 0; i < entries.length; i++) {
            scores[i] = entries[i].score;
        }
        Arrays.sort(scores);
        return scores;
    }

    @Test
    public void tackleIsSavedAndTheCareerContinuesAfterARestart() throws Exception {
        FishingScreen fs = CareerTest.startCareer();
        // lures: eight, each with its name and description; the left soft key cancels
        tackle(fs, 75, "lureSelection");
        ListScreen lures = (ListScreen) Game.top();
        assertEquals(0, lures.listBox.getSelectedId());
        assertEquals(8, lures.listBox.itemCount);
        Game.key(Game.RIGHT);
        Game.waitFor("next lure", () -> lures.listBox.getSelectedId() == 1);
        assertEquals(ColorTable.getLabel(1), lures.infoBox.title);
        assertEquals(ColorTable.getAltLabel(1), Game.body(lures.infoBox).trim());
        // Leaving with the left soft key keeps lure 0, as the check after casting shows.
        Game.leftSoft();
        FishingScreen back = Game.casting();
        assertEquals(0, ColorTable.getInstance().currentIndex);
        tackle(back, 75, "lureSelection");
        ListScreen lures2 = (ListScreen) Game.top();
        Game.key(Game.RIGHT);
        Game.key(Game.RIGHT);
        Game.waitFor("third lure", () -> lures2.listBox.getSelectedId() == 2);
        Game.key(Game.FIRE);
        FishingScreen fs2 = Game.casting();
        assertEquals(2, ColorTable.getInstance().currentIndex);
        // Byte 0 of record 3 holds the chosen lure.
        assertEquals(2, OptionsTest.record(3)[0]);
        // rods: four from the rod table; left soft key back, right soft key applies
        tackle(fs2, 76, "rodSelection");
        MenuScreen rods = (MenuScreen) Game.top();
        assertEquals(kor.getString(208), rods.leftSoftkey);
        assertEquals(kor.getString(178), rods.rightSoftkey);
        assertEquals(Settings.defaultIndex, rods.list.getSelectedId());
        assertEquals(4, rods.list.itemCount);
        // the move marks the info box for repaint, so the new rod is drawn
        int[] dirty = new int[1];
        Game.onCanvas(() -> {
            // Dispatching the press and release directly on the canvas thread, instead of posting
            // them as Game.key does, lets the mask be read right after the move.
            kor.dispatchMessage(null, 2048, Game.RIGHT, null);
            kor.dispatchMessage(null, 2049, Game.RIGHT, null);
            dirty[0] = dirtyMask(rods);
        });
        assertEquals(2, rods.list.getSelectedId());
        // The info box's depth bit must be set in the mask, or the box would still show the old
        // rod.
        assertTrue("info box redrawn", (dirty[0] & rods.infoBox.depth) != 0);
        assertEquals(kor.getString(Settings.labelKeys[2]), rods.infoBox.title);
        assertEquals(Settings.bodyFor(2), Game.body(rods.infoBox).trim());
        Game.rightSoft();
        FishingScreen fs3 = Game.casting();
        assertEquals(2, Settings.savedIndex);
        assertEquals(2, OptionsTest.record(3)[1]);
        // the next cast goes out with them, and the career is saved with it
        Game.dismissPopups(fs3);
        // Up to four left soft key presses step back out of the nested menus until the menu is
        // closed.
        for (int i = 0; i < 4 && fs3.menuPanel.shown; i++) {
            Game.leftSoft();
            Game.waitFor("menu step", () -> !fs3.menuPanel.busy && !fs3.menuPanel.navRequested);
        }
        // This FIRE casts, and the cast takes lure 2 and the rod's reel level.
        Game.key(Game.FIRE);
        assertEquals(2, fs3.savedBaitId);
        assertEquals(Settings.reelLevel, fs3.savedRoundId);
        SessionClock clock = SessionClock.getInstance();
        int lake = FightState.spotIndex;
        int spot = FightState.moveIndex;
        int day = clock.day;
        int time = TournamentTest.minutes();
        // 6 * 60 + 15 = 375 minutes, that is, 6:15.
        assertEquals(6 * 60 + 15, time);
        int[] standings = standings();
        // The cast ends either without a bite or in a fight, which is then played out so the quit
        // starts from casting.
        Game.waitFor("cast over", () -> fs3.biteHandler.state == -1 && !fs3.castHandler.castActive || Game.onTop("fight"));
        if (Game.onTop("fight")) {
            Game.fight((FightScene) Game.top());
        }
        Game.quit(Game.casting());
        // a restart: the state in memory is gone, the settings are read back
        Game.onCanvas(() -> {
            ColorTable.getInstance().currentIndex = 0;
            Settings.applySelection(1);
            FightState.setPosition(2, 5);
            clock.startDay(3);
            Fishing.careerSaved = false;
            Fishing.loadSettings();
        });
        assertTrue(Fishing.careerSaved);
        Game.playMode(70);
        WidgetSideMenu m = Game.menu("mainMenu");
        // Menu 12 asks whether to continue; its second row continues the saved career.
        Game.waitFor("continue?", () -> m.menuId == 12 && !m.busy && !m.navRequested);
        m.setSelected(1);
        Game.key(Game.FIRE);
        Game.casting();
        assertEquals(2, Fishing.gameMode);
        assertEquals(lake, FightState.spotIndex);
        assertEquals(spot, FightState.moveIndex);
        assertEquals(day, clock.day);
        assertEquals(time, TournamentTest.minutes());
        assertEquals(2, ColorTable.getInstance().currentIndex);
        assertEquals(2, Settings.reelLevel);
        // The sorted scores match, so the standings were restored as they were.
        assertArrayEquals(standings, standings());
    }
}
