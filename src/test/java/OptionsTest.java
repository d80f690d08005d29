/*
 * Checks the options menu against the record store: toggles as bits of record 1, byte 0, the reset
 * of record 2 and the back row. The helpers read a record, open options only when needed, and fire
 * a row.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The options menu: toggles saved in record 1, reset records, back. */
public class OptionsTest {
    @BeforeClass
    public static void start() {
        Game.start();
    }

    static byte[] record(int id) throws Exception {
        // Opens the first store listed, so the game must have created one; the store is closed in
        // finally even when getRecord throws.
        RecordStore rs = RecordStore.openRecordStore(RecordStore.listRecordStores()[0], false);
        try {
            return rs.getRecord(id);
        } finally {
            rs.closeRecordStore();
        }
    }

    static WidgetSideMenu options() {
        WidgetSideMenu m = Game.waitMenu("mainMenu");
        // Skips the choose when menu 1 is already up, so a test can call this again while still in
        // options.
        if (m.menuId != 1) {
            Game.choose("mainMenu", 47);
            Game.waitFor("options", () -> m.menuId == 1 && !m.busy);
        }
        return m;
    }

    static void toggle(WidgetSideMenu m, int row) {
        m.setSelected(row);
        Game.key(Game.FIRE);
    }

    @Test
    public void togglesAreSavedAndReadBackAfterARestart() throws Exception {
        WidgetSideMenu m = options();
        assertFalse(AudioController.isSoundEnabled());
        assertTrue(Fishing.hintsOn);
        toggle(m, 0);
        assertTrue(AudioController.isSoundEnabled());
        assertEquals(kor.getString(55) + " " + kor.getString(53), m.menuItems[0].getLabel());
        // Bit 1 is sound, bit 2 vibration, bit 4 hints; hints start on, so toggling row 2 clears
        // bit 4.
        assertEquals(1, record(1)[0] & 1);
        toggle(m, 1);
        assertTrue(AudioController.isVibrationEnabled());
        assertEquals(2, record(1)[0] & 2);
        toggle(m, 2);
        assertFalse(Fishing.hintsOn);
        assertEquals(0, record(1)[0] & 4);
        // a restart reads record 1 back
        AudioController.setSoundEnabled(false);
        AudioController.setVibrationEnabled(false);
        Fishing.hintsOn = true;
        Fishing.loadSettings();
        assertTrue(AudioController.isSoundEnabled());
        assertTrue(AudioController.isVibrationEnabled());
        assertFalse(Fishing.hintsOn);
        // and the rows show the saved values when the menu is built again
        Game.leftSoft();
        Game.waitFor("menu 0", () -> m.menuId == 0 && !m.busy);
        options();
        // Row 2 now reads string 57 and string 54, built from the hints value just loaded.
        assertEquals(kor.getString(57) + " " + kor.getString(54), m.menuItems[2].getLabel());
        toggle(m, 0);
        toggle(m, 1);
        toggle(m, 2);
        // Flipping all three again gives sound off, vibration off, hints on: only bit 4 is set, so
        // the low three bits equal 4.
        assertEquals(4, record(1)[0] & 7);
        Game.leftSoft();
        Game.waitFor("menu 0", () -> m.menuId == 0 && !m.busy);
    }

    @Test
    public void resetRecordsClearsOnYesAndKeepsOnNo() throws Exception {
        Fishing.scoreTable[0] = 5 << 4;
        Fishing.scoreTable[2] = 1;
        Fishing.saveData(false, true, false);
        WidgetSideMenu m = options();
        m.setSelected(3);
        Game.key(Game.FIRE);
        Game.waitFor("reset confirm", () -> m.menuId == 11 && !m.busy);
        // FIRE on the confirm's preselected row keeps the records: 5 << 4, that is 80, stays in
        // memory and in byte 1 of record 2.
        Game.key(Game.FIRE);
        Game.waitFor("options", () -> m.menuId == 1 && !m.busy);
        assertEquals(5 << 4, Fishing.scoreTable[0]);
        assertEquals(5 << 4, record(2)[1] & 0xff);
        m.setSelected(3);
        Game.key(Game.FIRE);
        Game.waitFor("reset confirm", () -> m.menuId == 11 && !m.busy);
        // Row 1 resets: index 0 becomes 0 and index 2 becomes 99, in memory and in bytes 1 and 4
        // of record 2.
        m.setSelected(1);
        Game.key(Game.FIRE);
        Game.waitFor("options", () -> m.menuId == 1 && !m.busy);
        assertEquals(0, Fishing.scoreTable[0]);
        assertEquals(99, Fishing.scoreTable[2]);
        assertEquals(0, record(2)[1]);
        assertEquals(99, record(2)[4]);
        Game.leftSoft();
        Game.waitFor("menu 0", () -> m.menuId == 0 && !m.busy);
    }

    @Test
    public void backRowReturnsToTheMainMenu() {
        WidgetSideMenu m = options();
        m.setSelected(4);
        Game.key(Game.FIRE);
        Game.waitFor("menu 0", () -> m.menuId == 0 && !m.busy);
        assertEquals(kor.getString(20), Game.top().leftSoftkey);
    }
}
