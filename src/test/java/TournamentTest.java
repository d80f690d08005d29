/*
 * Plays a tournament day through the screens: startTournament, also used by PauseTest, goes from
 * Play through the lake and spot maps to casting. The test aims and casts, catches a fish, checks
 * the outcome, moves the clock late so the next cast ends the day, and checks the bests saved in
 * record 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** A tournament day: lake and spot, cast, bite, strike, fight, outcome, score board. */
public class TournamentTest {
    @BeforeClass
    public static void start() {
        Game.start();
        Fishing.firstPlay = false;
    }

    static int minutes() {
        SessionClock clock = SessionClock.getInstance();
        return clock.hour * 60 + clock.minute;
    }

    /** Play, Tournament, then the lake and spot maps, confirmed once each has drawn in. */
    static FishingScreen startTournament() {
        // Relies on firstPlay being false, so Play opens the mode menu where string 68 starts the
        // tournament.
        Game.playMode(68);
        Game.waitFor("lake map", () -> Game.onTop("lakeSelection"));
        MapScreen lakes = (MapScreen) Game.top();
        // The map has drawn in when both slide offsets have reached the slot size.
        Game.waitFor("lake drawn", () -> lakes.mapView.slideX == lakes.mapView.slotWidth && lakes.mapView.slideY == lakes.mapView.slotHeight);
        assertEquals(kor.getString(219 + lakes.mapView.selectedSlot), lakes.lakeInfo.title);
        int lake = lakes.mapView.selectedSlot;
        Game.key(Game.FIRE);
        LakeSelectScreen spots = Game.spotMap();
        // One DOWN moves off the preselected spot; the selection is read back rather than assumed.
        Game.key(Game.DOWN);
        int spot = spots.mapList.selected;
        assertEquals(FightState.spots[lake].entries[spot].name, spots.descriptionBox.title);
        Game.key(Game.FIRE);
        FishingScreen fs = Game.casting();
        assertEquals(1, Fishing.gameMode);
        assertEquals(lake, FightState.spotIndex);
        assertEquals(spot, FightState.moveIndex);
        return fs;
    }

    @Test
    public void aDayFromTheLakeMapToTheScoreBoard() throws Exception {
        FishingScreen fs = startTournament();
        assertEquals(6 * 60, minutes());
        Game.dismissPopups(fs);
        // aim, then cast: 15 minutes pass
        int viewBefore = fs.castHandler.viewAngle;
        // Each RIGHT waits for the previous turn to end, so all seven presses register and the
        // target index reaches 7.
        for (int i = 0; i < 7; i++) {
            Game.waitFor("turned", () -> !fs.castHandler.rotating);
            Game.key(Game.RIGHT);
        }
        Game.waitFor("view turned", () -> fs.castHandler.viewAngle > viewBefore && !fs.castHandler.rotating);
        assertEquals(7, Cursor.targetIndex);
        Game.key(Game.FIRE);
        // Starting at 6:00, 360 minutes, the cast adds 15: 375.
        assertEquals(6 * 60 + 15, minutes());
        Game.waitFor("cast over", () -> !fs.biteHandler.isHolding() && fs.biteHandler.state == -1 || Game.onTop("fight"));
        // catch a fish and look at the outcome
        int wellBefore = SessionClock.getInstance().entryCount;
        Game.catchFish();
        OutcomeScreen outcome = (OutcomeScreen) Game.top();
        SessionClock clock = SessionClock.getInstance();
        assertEquals(wellBefore + 1, clock.entryCount);
        int weight = clock.bestRecorded;
        // Weight picks the title string: over 100 is 191, 49 to 100 is 190, up to 48 is 189, so 60
        // gives 190.
        int size = weight > 100 ? 191 : weight > 48 ? 190 : 189;
        assertTrue(clock.entryScores[0] > 0);
        assertEquals(kor.getString(outcome.qualified ? 192 : 124), TickerBar.text);
        assertTrue(Game.body(outcome.boxPanel).startsWith(kor.getString(187)));
        assertEquals(kor.getString(170), outcome.rightSoftkey);
        int best = 0;
        for (int i = 0; i < clock.entryCount; i++) {
            best = Math.max(best, clock.entryScores[i]);
        }
        assertEquals(best, weight);
        assertEquals(kor.getString(size), outcome.boxPanel.title);
        Game.rightSoft();
        FishingScreen again = Game.casting();
        // late in the day: the cast that reaches 15:00 ends it on the score board
        Game.onCanvas(() -> {
            clock.hour = 14;
            clock.minute = 45;
        });
        Game.dismissPopups(again);
        Game.key(Game.FIRE);
        assertTrue(clock.isOver());
        Game.waitFor("score board", () -> Game.onTop("scoreBoard"));
        ScoreBoardScreen board = (ScoreBoardScreen) Game.top();
        assertEquals(kor.getString(171), board.leftSoftkey);
        int total = clock.totalScore();
        assertTrue(total >= best);
        Game.leftSoft();
        Game.waitMenu("mainMenu");
        // Each lake has 9 bytes in record 2, best at +5..6 and total at +7..8, high byte first;
        // lake 2 puts the best at bytes 23 and 24.
        int group = FightState.spotIndex * 9;
        byte[] records = OptionsTest.record(2);
        assertEquals(best, (records[group + 5] << 8) | (records[group + 6] & 0xff));
        assertEquals(total, (records[group + 7] << 8) | (records[group + 8] & 0xff));
    }
}
