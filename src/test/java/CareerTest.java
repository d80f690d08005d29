/*
 * Drives a career through the running game with the Game helpers. startCareer picks the mode row
 * from Play and hands over to pickLakeAndSpot, which shows that a neighbouring lake refuses FIRE
 * before confirming the unlocked one and a spot. endDay closes a day through the casting menu and
 * its confirm, ending on the score board. The first test plays four days to first place and the
 * next lake; the second checks GameState2's day bonus and opening page directly; the third forces
 * the last day without catches. Tests share static game state such as Fishing.unlockedLake, so
 * each one sets what it relies on first.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/** A career: the unlocked lake only, four days against the anglers, the standings, the next lake. */
public class CareerTest {
    @BeforeClass
    public static void start() {
        // Game.start launches the MIDlet only once per JVM and otherwise just waits for the main
        // menu, so every test class can call it.
        Game.start();
        Fishing.firstPlay = false;
    }

    /** Play, Career, then the lake map (only the unlocked lake confirms) and a spot. */
    static FishingScreen startCareer() {
        Game.playMode(70);
        return pickLakeAndSpot();
    }

    /**
     * Lake map, then spot map, then the casting scene; the map must open with the unlocked lake
     * selected.
     */
    static FishingScreen pickLakeAndSpot() {
        Game.waitFor("lake map", () -> Game.onTop("lakeSelection"));
        MapScreen lakes = (MapScreen) Game.top();
        assertEquals(2, Fishing.gameMode);
        assertEquals(Fishing.unlockedLake, lakes.mapView.selectedSlot);
        // Keys are only sent once the slide has reached the slot width, that is, once the lake is
        // fully drawn.
        Game.waitFor("lake drawn", () -> lakes.mapView.slideX == lakes.mapView.slotWidth);
        // another lake is locked
        int other = Fishing.unlockedLake == 0 ? Game.RIGHT : Game.LEFT;
        Game.key(other);
        Game.waitFor("moved", () -> lakes.mapView.selectedSlot != Fishing.unlockedLake);
        Game.sleep(1500);
        Game.key(Game.FIRE);
        Game.sleep(500);
        // Still on the lake map after FIRE: the neighbour did not confirm.
        assertTrue(Game.onTop("lakeSelection"));
        Game.key(other == Game.RIGHT ? Game.LEFT : Game.RIGHT);
        // Both slide sizes must reach the slot size before FIRE, or the confirm could land while
        // the map is still drawing.
        Game.waitFor("lake drawn", () -> lakes.mapView.selectedSlot == Fishing.unlockedLake
                && lakes.mapView.slideX == lakes.mapView.slotWidth && lakes.mapView.slideY == lakes.mapView.slotHeight);
        Game.key(Game.FIRE);
        Game.spotMap();
        Game.key(Game.FIRE);
        return Game.casting();
    }

    /**
     * Picks row 65 of the casting menu, waits for confirm menu 8 to settle, and picks its second
     * row.
     */
    static void endDay(FishingScreen fs) {
        Game.castingMenu(fs);
        Game.choose("casting", 65);
        Game.waitFor("end day confirm", () -> fs.menuPanel.menuId == 8 && !fs.menuPanel.busy && !fs.menuPanel.navRequested);
        fs.menuPanel.setSelected(1);
        Game.key(Game.FIRE);
        Game.waitFor("score board", () -> Game.onTop("scoreBoard"));
    }

    @Test
    public void fourDaysToTheTrophyAndTheNextLake() throws Exception {
        // Starting on lake 0 makes the locked neighbour the one to the right.
        Fishing.unlockedLake = 0;
        FishingScreen fs = startCareer();
        assertEquals(0, FightState.spotIndex);
        // 32 entries on lake 0, against 16 on lake 1 below.
        assertEquals(32, GameState2.getInstance().entries.length);
        assertEquals(kor.getString(177), Game.body(fs.popupPanel).trim());
        SessionClock clock = SessionClock.getInstance();
        for (int day = 1; day <= 4; day++) {
            assertEquals(day, clock.day);
            assertEquals(6, clock.hour);
            if (day == 4) {
                // a heavy last day: the player's catches as the live well holds them
                Game.onCanvas(() -> {
                    for (int i = 0; i < 5; i++) {
                        clock.addEntry(0, 4000);
                    }
                });
            }
            endDay(fs);
            ScoreBoardScreen board = (ScoreBoardScreen) Game.top();
            if (day < 4) {
                assertEquals(0, board.stage);
                assertEquals(kor.getString(170), board.rightSoftkey);
                assertEquals(4, board.scoreBoard.seasonTile);
                // the standings open on the page with the player's row, ten rows a page
                int page = board.scoreBoard.pageStart;
                // activeCount is the player's place, so with ten rows a page it gives the page:
                // place 10 gives (9 / 10) + 1 = 1, place 11 gives 2.
                assertEquals((GameState2.activeCount - 1) / 10 + 1, page);
                // From page 1 the move is RIGHT to page 2, from a later page LEFT to the page
                // before; the opposite key must then return to the player's page.
                Game.key(page > 1 ? Game.LEFT : Game.RIGHT);
                Game.waitFor("other page", () -> board.scoreBoard.pageStart == (page > 1 ? page - 1 : 2));
                Game.key(page > 1 ? Game.RIGHT : Game.LEFT);
                Game.waitFor("back", () -> board.scoreBoard.pageStart == page);
                assertTrue(TickerBar.text.startsWith(kor.getString(167) + " "));
                assertTrue(TickerBar.text.endsWith(kor.getString(169) + " " + day));
                // The right soft key leads to the spot map for the next day, which starts again at
                // 6 o'clock.
                Game.rightSoft();
                Game.spotMap();
                Game.key(Game.FIRE);
                fs = Game.casting();
            }
        }
        // first place: the trophy, then qualified for the next lake, then the standings
        ScoreBoardScreen board = (ScoreBoardScreen) Game.top();
        // Place 1 after the heavy day opens stage 2, the trophy; each right soft key then steps
        // down through stage 1 and stage 0 to the lake map.
        assertEquals(1, GameState2.activeCount);
        assertEquals(2, board.stage);
        assertTrue(Game.body(board.text).startsWith("1st " + kor.getString(266)));
        Game.rightSoft();
        Game.waitFor("qualified", () -> board.stage == 1);
        assertTrue(Game.body(board.text).startsWith(kor.getString(2)));
        assertTrue(Game.body(board.text).contains(kor.getString(220)));
        Game.rightSoft();
        Game.waitFor("standings", () -> board.stage == 0);
        Game.rightSoft();
        Game.waitFor("lake map", () -> Game.onTop("lakeSelection"));
        assertEquals(1, Fishing.unlockedLake);
        // savedIds holds 15 ids, one fewer than the 16 entries of the next lake.
        assertEquals(16, GameState2.savedIds.length + 1);
        // the next lake: 15 anglers, and the unlocked lake is saved
        FishingScreen next = pickLakeAndSpot();
        assertEquals(1, FightState.spotIndex);
        assertEquals(16, GameState2.getInstance().entries.length);
        assertEquals(1, OptionsTest.record(1)[1]);
        Game.quit(next);
    }

    @Test
    public void theTopThreeAnglersGetTheDayBonusAndATenthPlaceOpensOnPageOne() {
        // Works on GameState2 directly, without playing; gameMode is saved and restored in finally
        // because the other tests depend on it.
        GameState2.initialize();
        GameState2 anglers = GameState2.getInstance();
        int counter = Fishing.gameMode;
        try {
            // the player (not caught) second in the list: 36, 24 and 12 go to the first three anglers
            anglers.entries = new DayResult[8];
            for (int i = 0; i < 8; i++) {
                // The second argument is false only for index 1, the player.
                anglers.entries[i] = new DayResult(97, i != 1);
            }
            anglers.simulate(1, 5L, false);
            // A Random with the same seed 5 replays the rolls simulate drew, one rollScore per
            // angler in row order and none for the player, so subtracting them leaves only the day
            // bonus.
            Random rolls = new Random(5L);
            int[] bonus = new int[8];
            for (int i = 0; i < 8; i++) {
                bonus[i] = anglers.entries[i].score - (i == 1 ? 0 : anglers.rollScore(anglers.power, rolls));
            }
            assertArrayEquals(new int[] {36, 0, 24, 12, 0, 0, 0, 0}, bonus);
            // the player tenth of 32: the standings open on the first page, which holds the row
            Fishing.gameMode = 2;
            // Fishing.gameMode is set to 2 and then setMode(0); the loop below writes indexes up
            // to 31, so 32 entries are needed.
            anglers.setMode(0);
            anglers.entries[0].score = 90;
            for (int i = 1; i < 32; i++) {
                anglers.entries[i] = new DayResult(97, true);
                // Rows 1 to 9 score 99 down to 91, above the player's 90, and rows 10 to 31 score
                // 40 down to 19, so the player is tenth.
                anglers.entries[i].score = i < 10 ? 100 - i : 50 - i;
            }
            // Building the panel works out the player's place and the page it opens on.
            ResultsPanel standings = new ResultsPanel();
            assertEquals(10, GameState2.activeCount);
            assertEquals(1, standings.pageStart);
        } finally {
            Fishing.gameMode = counter;
        }
    }

    @Test
    public void lastPlaceEndsTheCareer() throws Exception {
        // careerSaved starts false, so the checks at the end show that this career did not save
        // one.
        Fishing.unlockedLake = 0;
        Fishing.careerSaved = false;
        Game.waitMenu("mainMenu");
        FishingScreen fs = startCareer();
        SessionClock clock = SessionClock.getInstance();
        // Day 4 with no catches: the first day's end is the last and the player finishes last.
        Game.onCanvas(() -> clock.day = 4);
        endDay(fs);
        ScoreBoardScreen board = (ScoreBoardScreen) Game.top();
        assertEquals(3, board.stage);
        assertEquals(kor.getString(276), board.text.title);
        assertEquals(kor.getString(277), Game.body(board.text).trim());
        Game.rightSoft();
        Game.waitFor("standings", () -> board.stage == 0);
        // No right soft key on the standings: the career cannot go on, and the left soft key goes
        // to the main menu.
        assertEquals(null, board.rightSoftkey);
        Game.leftSoft();
        Game.waitMenu("mainMenu");
        assertFalse(Fishing.careerSaved);
        // The bit tested with mask 8 in byte 0 of record 1 stays clear.
        assertEquals(0, OptionsTest.record(1)[0] & 8);
    }
}
