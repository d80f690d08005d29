/*
 * Drives the casting menu of a tournament session that start() opens once for the class.
 * changeSpot picks row 63 and returns the spot map once it is drawn. The tests check that Options
 * backs out to menu 3, that changing spot costs time only for another spot, and that Quit's Yes
 * ends at the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The casting menu: options and back, change spot, quit. */
public class CastingMenuTest {
    @BeforeClass
    public static void start() {
        Game.start();
        Fishing.firstPlay = false;
        TournamentTest.startTournament();
    }

    static LakeSelectScreen changeSpot(FishingScreen fs) {
        Game.castingMenu(fs);
        Game.choose("casting", 63);
        return Game.spotMap();
    }

    @Test
    public void optionsBackReturnsToTheCastingMenu() {
        FishingScreen fs = Game.castingMenu(Game.casting());
        Game.choose("casting", 47);
        Game.waitFor("options", () -> fs.menuPanel.menuId == 1 && !fs.menuPanel.busy && !fs.menuPanel.navRequested);
        Game.leftSoft();
        Game.waitFor("casting menu", () -> fs.menuPanel.menuId == 3 && !fs.menuPanel.busy && !fs.menuPanel.navRequested);
        Game.leftSoft();
        Game.waitFor("closed", () -> !fs.menuPanel.shown);
    }

    @Test
    public void changeSpotCostsTimeOnlyForAnotherSpotAndBackReturnsWithTheMenu() {
        // Spot and tournament minutes are read before any change, to compare against afterwards.
        int spot = FightState.moveIndex;
        int time = TournamentTest.minutes();
        LakeSelectScreen spots = changeSpot(Game.casting());
        assertEquals(spot, spots.mapList.selected);
        assertEquals(kor.getString(208), spots.leftSoftkey);
        // The left soft key, labelled with string 208, leaves the map and returns to casting with
        // menu 3 still open, at no cost in time.
        Game.leftSoft();
        FishingScreen back = Game.casting();
        Game.waitFor("menu open", () -> back.menuPanel.shown && back.menuPanel.menuId == 3);
        assertEquals(time, TournamentTest.minutes());
        // the same spot again: no time passes
        changeSpot(back);
        Game.key(Game.FIRE);
        FishingScreen same = Game.casting();
        assertEquals(spot, FightState.moveIndex);
        assertEquals(time, TournamentTest.minutes());
        // another spot: 15 minutes
        LakeSelectScreen other = changeSpot(same);
        Game.otherSpot(other);
        int target = other.mapList.selected;
        // A different spot advances the clock by 15 minutes.
        Game.key(Game.FIRE);
        Game.casting();
        assertEquals(target, FightState.moveIndex);
        assertEquals(time + 15, TournamentTest.minutes());
    }

    @Test
    public void quitYesReturnsToTheMainMenu() {
        Game.quit(Game.casting());
        assertTrue(Game.onTop("mainMenu"));
        // A new tournament is started so that a test run after this one still finds a casting
        // scene.
        TournamentTest.startTournament();
    }
}
