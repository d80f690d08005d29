/*
 * Walks the tutorial from Play to its last tip and also ends it through the exit-tutorial row,
 * checking both times that firstPlay is cleared in memory and in bit 16 of record 1. The helpers
 * wait until the menu has stopped moving before the next key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The tutorial: the guided chain to its end, then Play opens the mode menu. */
public class TutorialTest {
    @BeforeClass
    public static void start() {
        Game.start();
    }

    static void open(FishingScreen fs) {
        Game.leftSoft();
        Game.waitFor("casting menu", () -> fs.menuPanel.shown && !fs.menuPanel.busy);
    }

    static void fire(WidgetSideMenu m) {
        Game.key(Game.FIRE);
        // Waiting on navRequested as well as busy covers the moment after FIRE before the slide
        // has begun.
        Game.waitFor("menu switch", () -> !m.navRequested && !m.busy);
    }

    @Test
    public void theGuidedChainRunsToItsEnd() throws Exception {
        // With firstPlay set, the Play row starts the tutorial at once, in game mode 0, with no
        // mode menu.
        Fishing.firstPlay = true;
        Game.choose("mainMenu", 45);
        FishingScreen fs = Game.casting();
        assertEquals(0, Fishing.gameMode);
        assertEquals(kor.getString(198), Game.body(fs.popupPanel).trim());
        Game.rightSoft();
        Game.waitFor("second tip", () -> Game.body(fs.popupPanel).trim().equals(kor.getString(264)));
        // first catch
        Game.catchFish();
        Game.rightSoft();
        FishingScreen fs2 = Game.casting();
        assertEquals(kor.getString(270), Game.body(fs2.popupPanel).trim());
        Game.rightSoft();
        Game.waitFor("trophy", () -> fs2.popupPanel.shown && kor.getString(259).equals(fs2.popupPanel.title));
        // change spot, on the row the tutorial marks
        open(fs2);
        // The test expects the tutorial to have preselected row 2 of menu 3, so FIRE alone picks
        // it.
        assertEquals(3, fs2.menuPanel.menuId);
        assertEquals(2, fs2.menuPanel.getSelectedItem());
        Game.key(Game.FIRE);
        Game.otherSpot(Game.spotMap());
        Game.key(Game.FIRE);
        FishingScreen fs3 = Game.casting();
        assertEquals(kor.getString(260), Game.body(fs3.popupPanel).trim());
        // lures
        open(fs3);
        assertEquals(0, fs3.menuPanel.getSelectedItem());
        // Row 0 leads to submenu 7, whose first FIRE opens lure selection; RIGHT picks another
        // lure.
        fire(fs3.menuPanel);
        assertEquals(7, fs3.menuPanel.menuId);
        Game.key(Game.FIRE);
        Game.waitFor("lures", () -> Game.onTop("lureSelection"));
        Game.key(Game.RIGHT);
        Game.key(Game.FIRE);
        FishingScreen fs4 = Game.casting();
        Game.waitFor("no-bait tip", () -> Game.body(fs4.popupPanel).trim().equals(kor.getString(261)));
        // rods
        open(fs4);
        fire(fs4.menuPanel);
        // On the same submenu row 1 is preselected this time and opens the rods.
        assertEquals(1, fs4.menuPanel.getSelectedItem());
        Game.key(Game.FIRE);
        Game.waitFor("rods", () -> Game.onTop("rodSelection"));
        Game.key(Game.FIRE);
        FishingScreen fs5 = Game.casting();
        Game.waitFor("rod tip", () -> Game.body(fs5.popupPanel).trim().equals(kor.getString(265)));
        Game.rightSoft();
        // second catch
        Game.catchFish();
        Game.rightSoft();
        FishingScreen fs6 = Game.casting();
        Game.waitFor("last tip", () -> Game.body(fs6.popupPanel).trim().equals(kor.getString(262)));
        // The last tip turns the left soft key into string 171, which ends the tutorial and
        // returns to the main menu.
        assertEquals(kor.getString(171), fs6.leftSoftkey);
        Game.leftSoft();
        Game.waitMenu("mainMenu");
        // the first-play flag is cleared and saved, so Play opens the mode menu, also after a restart
        assertFalse(Fishing.firstPlay);
        assertEquals(0, OptionsTest.record(1)[0] & 16);
        // Setting firstPlay in memory and then loading shows the cleared flag was saved, not just
        // held.
        Fishing.firstPlay = true;
        Fishing.loadSettings();
        assertFalse(Fishing.firstPlay);
        Game.choose("mainMenu", 45);
        WidgetSideMenu m = Game.waitMenu("mainMenu");
        Game.waitFor("mode menu", () -> m.menuId == 4 && !m.busy);
        Game.leftSoft();
        Game.waitFor("menu 0", () -> m.menuId == 0 && !m.busy);
    }

    @Test
    public void exitTutorialYesEndsItTheSameWay() throws Exception {
        Fishing.firstPlay = true;
        // Saves settings with firstPlay set so the record starts with bit 16 on and the check
        // below is meaningful.
        Fishing.saveData(true, false, false);
        Game.choose("mainMenu", 45);
        FishingScreen fs = Game.casting();
        Game.dismissPopups(fs);
        open(fs);
        fs.menuPanel.setSelected(5);
        // Row 5 is the exit-tutorial row labelled string 66; it opens confirm menu 10, where row 1
        // ends the tutorial.
        assertEquals(kor.getString(66), fs.menuPanel.menuItems[5].getLabel());
        fire(fs.menuPanel);
        assertEquals(10, fs.menuPanel.menuId);
        fs.menuPanel.setSelected(1);
        Game.key(Game.FIRE);
        Game.waitMenu("mainMenu");
        assertFalse(Fishing.firstPlay);
        assertEquals(0, OptionsTest.record(1)[0] & 16);
    }
}
