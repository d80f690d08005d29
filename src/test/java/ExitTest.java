/*
 * Chooses main-menu row 52, picks the second row of confirm menu 6, and waits for kor.appState 3
 * with no screens left registered.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Exit: the confirm's Yes ends the MIDlet through kor's exit. */
public class ExitTest {
    @Test
    public void yesOnTheExitConfirmEndsTheMidlet() {
        Game.start();
        WidgetSideMenu m = Game.waitMenu("mainMenu");
        Game.choose("mainMenu", 52);
        Game.waitFor("exit confirm", () -> m.menuId == 6 && !m.busy);
        m.setSelected(1);
        Game.key(Game.FIRE);
        Game.waitFor("exit", () -> kor.appState == 3);
        assertEquals(0, kor.getScreens().size());
    }
}
