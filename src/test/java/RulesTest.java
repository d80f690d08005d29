/*
 * Calls the rule objects directly, with no menu: the SessionClock live well and day clock, the
 * bite meter drawing and the lake record. Tests that use the shared clock set gameMode and call
 * startDay first.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that play rests on: the live well, the day's end, the records. */
public class RulesTest {
    @BeforeClass
    public static void start() {
        Game.start();
    }

    @Test
    public void theLiveWellKeepsTheFiveHeaviest() {
        Fishing.gameMode = 1;
        SessionClock clock = SessionClock.getInstance();
        clock.startDay(1);
        int[] catches = {30, 10, 50, 20, 40};
        for (int i = 0; i < catches.length; i++) {
            // Each addEntry returns true while the well has room; the scores are then kept in
            // ascending order.
            assertTrue(clock.addEntry(0, catches[i]));
        }
        assertArrayEquals(new int[] {10, 20, 30, 40, 50}, clock.entryScores);
        // A full well refuses 10, no heavier than its lightest; 35 pushes 10 out and lands at
        // index 2, so the total is 175.
        assertFalse(clock.addEntry(0, 10));
        assertTrue(clock.addEntry(4096, 35));
        assertArrayEquals(new int[] {20, 30, 35, 40, 50}, clock.entryScores);
        assertEquals(4096, clock.entryIds[2]);
        assertEquals(175, clock.totalScore());
        assertEquals(50, clock.bestRecorded);
    }

    @Test
    public void theDayEndsAt15AndTheTutorialClockStopsAt14() {
        Fishing.gameMode = 1;
        SessionClock clock = SessionClock.getInstance();
        clock.startDay(1);
        assertEquals(6, clock.hour);
        clock.hour = 14;
        clock.minute = 30;
        // 14:30 plus 15 is 14:45, not yet over; another 15 reaches 15:00 and ends the day.
        clock.advanceTime(15);
        assertFalse(clock.isOver());
        clock.advanceTime(15);
        assertEquals(15, clock.hour);
        assertEquals(0, clock.minute);
        assertTrue(clock.isOver());
        Fishing.gameMode = 0;
        clock.hour = 14;
        clock.minute = 0;
        // In tutorial mode 14:00 plus 15 leaves the minute at 0: the clock does not move.
        clock.advanceTime(15);
        assertEquals(0, clock.minute);
    }

    @Test
    public void theBiteMeterIsDrawnInsideItsLayer() {
        GameState meter = new GameState();
        Image image = Image.createImage(meter.width, 40);
        Graphics g = image.getGraphics();
        // The image is 40 rows tall and the origin moves down so the meter owns the bottom rows;
        // every pixel above must stay white.
        g.translate(0, 40 - meter.height);
        meter.handleMessage(8196, 0, g);
        int[] above = new int[meter.width * (40 - meter.height)];
        image.getRGB(above, 0, meter.width, 0, 0, meter.width, 40 - meter.height);
        for (int i = 0; i < above.length; i++) {
            assertEquals("pixel " + i, 0xffffff, above[i] & 0xffffff);
        }
    }

    @Test
    public void aHeavierFishIsSavedAsTheLakeRecord() throws Exception {
        Fishing.gameMode = 1;
        FightState.spotIndex = 2;
        Fishing.scoreTable[13] = 40;
        SessionClock clock = SessionClock.getInstance();
        clock.startDay(1);
        clock.addEntry(0, 30);
        // 30 is below the record 40 of lake 2 and leaves it; 45 replaces it and is saved high byte
        // first at bytes 23 and 24.
        assertEquals(40, Fishing.scoreTable[13]);
        clock.addEntry(0, 45);
        assertEquals(45, Fishing.scoreTable[13]);
        byte[] records = OptionsTest.record(2);
        assertEquals(45, (records[23] << 8) | (records[24] & 0xff));
        // the tutorial keeps no records
        Fishing.gameMode = 0;
        clock.startDay(1);
        clock.addEntry(0, 60);
        assertEquals(45, Fishing.scoreTable[13]);
    }
}
