/*
 * Drives the started game by key presses through the main menu, its options, help, about, records
 * and exit confirm, and checks word wrapping. The game is started once for the class, so tests
 * that leave the main menu return to it, letting the next begin at menu 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Main menu, help, about and records, with no more-games property. */
public class MenuTest {
    @BeforeClass
    public static void start() {
        Game.start();
    }

    @Test
    public void movesWithWrapAndHasNoMoreGamesRow() {
        WidgetSideMenu m = Game.waitMenu("mainMenu");
        // From row 0, UP wraps to the last row, whose label is string 52, and the next DOWN wraps
        // back to row 0 (string 45).
        m.setSelected(0);
        Game.key(Game.UP);
        assertEquals(kor.getString(52), m.menuItems[m.getSelectedItem()].getLabel());
        Game.key(Game.DOWN);
        assertEquals(kor.getString(45), m.menuItems[m.getSelectedItem()].getLabel());
        Game.key(Game.DOWN);
        assertEquals(kor.getString(46), m.menuItems[m.getSelectedItem()].getLabel());
        // Six DOWN steps check the rows from the second on: without the property, none is labelled
        // with string 49.
        for (int i = 0; i < 6; i++) {
            assertFalse(kor.getString(49).equals(m.menuItems[m.getSelectedItem()].getLabel()));
            Game.key(Game.DOWN);
        }
    }

    @Test
    public void selectsAndGoesBackWithTheSoftKeys() {
        Game.choose("mainMenu", 47);
        WidgetSideMenu m = Game.waitMenu("mainMenu");
        assertEquals(1, m.menuId);
        assertEquals(kor.getString(208), Game.top().leftSoftkey);
        Game.leftSoft();
        Game.waitFor("menu 0", () -> m.menuId == 0 && !m.busy);
        assertEquals(kor.getString(20), Game.top().leftSoftkey);
        // the right soft key selects the row under the cursor
        Game.waitMenu("mainMenu");
        // Row 3 opens a text screen, here reached with the right soft key instead of FIRE.
        while (m.getSelectedItem() != 3) {
            Game.key(Game.DOWN);
        }
        Game.rightSoft();
        Game.waitFor("help", () -> Game.onTop("text"));
        Game.leftSoft();
        Game.waitMenu("mainMenu");
    }

    @Test
    public void keysWhileTheMenuSlidesAreIgnored() {
        WidgetSideMenu m = Game.waitMenu("mainMenu");
        while (m.getSelectedItem() != 2) {
            Game.key(Game.DOWN);
        }
        // FIRE is posted straight to the queue as message 2048, so the DOWN after it arrives while
        // the slide still runs.
        kor.postMessage(null, 2048, Game.FIRE, null);
        Game.waitFor("slide", () -> m.navRequested || m.busy);
        kor.postMessage(null, 2048, Game.DOWN, null);
        Game.waitFor("options", () -> m.menuId == 1 && !m.busy);
        // Selection 0 proves that the DOWN posted during the slide was dropped; had it been
        // handled, row 1 would be selected.
        assertEquals(0, m.selected);
        Game.leftSoft();
        Game.waitFor("menu 0", () -> m.menuId == 0 && !m.busy);
    }

    @Test
    public void helpScrollsAndGoesBack() {
        Game.choose("mainMenu", 48);
        Game.waitFor("help", () -> Game.onTop("text"));
        InfoScreen help = (InfoScreen) Game.top();
        assertEquals(kor.getString(161), help.headerBox.title);
        assertTrue(new String(help.textBox.lines[0]).startsWith("HOW TO PLAY"));
        assertTrue(help.textBox.maxScroll > 0);
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        // Each key moves the cursor one line: two DOWN give 2, one UP brings it back to 1.
        Game.waitFor("scroll", () -> help.textBox.cursor == 2);
        Game.key(Game.UP);
        Game.waitFor("scroll back", () -> help.textBox.cursor == 1);
        Game.leftSoft();
        Game.waitMenu("mainMenu");
    }

    @Test
    public void aWordWiderThanTheLineIsWrappedWhole() {
        BitmapFont font = BitmapFont.getFont("defaultfont");
        char[][] lines = font.wrapText("abcdefghij kl", font.measureString("abc"));
        assertEquals(2, lines.length);
        assertEquals("abcdefghij", new String(lines[0]).trim());
        assertEquals("kl", new String(lines[1]).trim());
    }

    @Test
    public void aboutShowsTheVersion() {
        Game.choose("mainMenu", 50);
        Game.waitFor("about", () -> Game.onTop("text"));
        InfoScreen about = (InfoScreen) Game.top();
        assertEquals(kor.getString(162), about.headerBox.title);
        StringBuffer text = new StringBuffer();
        // The lines are joined so the search spans every line, and the joined text doubles as the
        // failure message.
        for (int i = 0; i < about.textBox.lines.length; i++) {
            text.append(new String(about.textBox.lines[i])).append('\n');
        }
        assertTrue(text.toString(), text.toString().contains("VERSION 1.0.0"));
        Game.leftSoft();
        Game.waitMenu("mainMenu");
    }

    @Test
    public void recordsShowTheSavedBestsOfEachLake() {
        // bests as a played game saves them: lake 1 career 3rd, totals and biggest fish in lb << 4 | oz
        Fishing.scoreTable[5] = 2 << 4 | 3;
        // 11 << 4 | 5 is 181, to be shown as 11 lbs 5 oz; index 7 holds the plain place 3, shown
        // as 3rd.
        Fishing.scoreTable[6] = 11 << 4 | 5;
        Fishing.scoreTable[7] = 3;
        Fishing.scoreTable[8] = 4 << 4 | 1;
        Fishing.scoreTable[9] = 9 << 4;
        Fishing.saveData(false, true, false);
        // Index 6 is cleared after the save, so the page can show 11 lbs 5 oz only if loadSettings
        // read it back.
        Fishing.scoreTable[6] = 0;
        Fishing.loadSettings();
        Game.choose("mainMenu", 46);
        Game.waitFor("records", () -> Game.onTop("records"));
        InfoScreen2 records = (InfoScreen2) Game.top();
        assertEquals(kor.getString(219), records.boxPanel.title);
        assertTrue(Game.body(records.boxPanel).contains("-  -"));
        assertFalse(records.leftArrow.visible);
        Game.key(Game.RIGHT);
        Game.waitFor("page 2", () -> records.page == 1);
        assertEquals(kor.getString(220), records.boxPanel.title);
        String body = Game.body(records.boxPanel);
        // Strings 136 and 181 appear twice: 11 lbs 5 oz pairs with 2 lbs 3 oz, and 9 lbs 0 oz with
        // 4 lbs 1 oz.
        assertTrue(body, body.contains(kor.getString(179) + " 3rd"));
        assertTrue(body, body.contains(kor.getString(136) + " 11 lbs 5 oz"));
        assertTrue(body, body.contains(kor.getString(181) + " 2 lbs 3 oz"));
        assertTrue(body, body.contains(kor.getString(136) + " 9 lbs 0 oz"));
        assertTrue(body, body.contains(kor.getString(181) + " 4 lbs 1 oz"));
        Game.key(Game.RIGHT);
        Game.key(Game.RIGHT);
        Game.waitFor("page 3", () -> records.page == 2);
        assertEquals(kor.getString(221), records.boxPanel.title);
        assertFalse(records.rightArrow.visible);
        Game.leftSoft();
        Game.waitMenu("mainMenu");
    }

    @Test
    public void exitConfirmNoStaysInTheMenu() {
        WidgetSideMenu m = Game.waitMenu("mainMenu");
        Game.leftSoft();
        // On menu 0 the left soft key opens confirm menu 6 with row 0 preselected; FIRE there
        // returns to menu 0 and appState stays 1.
        Game.waitFor("exit confirm", () -> m.menuId == 6 && !m.busy);
        assertEquals(0, m.selected);
        Game.key(Game.FIRE);
        Game.waitFor("menu 0", () -> m.menuId == 0 && !m.busy);
        assertEquals(1, kor.appState);
    }
}
