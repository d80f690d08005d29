/*
 * Collects the emulator's message texts, starts the game from a jad written by
 * MoreGamesTest.startWith with wap properties, picks the more-games row, answers row 1 of confirm
 * menu 13 and expects app state 3 and a message ending in the configured address.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** More games in wap mode: Yes on the confirm asks the phone to open the page, then exits. */
public class MoreGamesWapTest {
    @Test
    public void yesRequestsThePageAndExits() throws Exception {
        final Vector shown = new Vector();
        // The listener is added before the start so a message raised during the exit is not
        // missed.
        Message.addListener((level, title, text, error) -> shown.addElement(text));
        MoreGamesTest.startWith("MoreGames_Impl: wap\nMoreGames_WAP_URI: http://127.0.0.1/moregames\n");
        WidgetSideMenu m = Game.waitMenu("mainMenu");
        Game.choose("mainMenu", 49);
        Game.waitFor("confirm", () -> m.menuId == 13 && !m.busy);
        assertEquals(kor.getString(49), kor.getString(m.titleKeys[m.menuId]));
        m.setSelected(1);
        Game.key(Game.FIRE);
        Game.waitFor("exit", () -> kor.appState == 3);
        Game.waitFor("request", () -> shown.size() > 0);
        assertTrue(shown.toString(), shown.elementAt(0).toString().endsWith("http://127.0.0.1/moregames"));
    }
}
