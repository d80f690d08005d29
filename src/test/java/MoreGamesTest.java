import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/** More games with the MoreGames_Impl property set to static: the row opens a text page. */
public class MoreGamesTest {
    /** Starts the game with a jad file that holds these properties. */
    static void startWith(String properties) throws IOException {
        File jad = File.createTempFile("fishing", ".jad");
        // The jad file is deleted when the JVM exits.
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write(properties);
        out.close();
        // The properties only take effect if this is the first start in the JVM.
        Game.start("--propertiesjad", jad.getPath());
    }

    @BeforeClass
    public static void start() throws IOException {
        startWith("MoreGames_Impl: static\n");
    }

    @Test
    public void theRowOpensTheMoreGamesPage() {
        WidgetSideMenu m = Game.waitMenu("mainMenu");
        assertTrue(Game.rows(m).contains(kor.getString(49)));
        Game.choose("mainMenu", 49);
        Game.waitFor("more games", () -> Game.onTop("text"));
        InfoScreen page = (InfoScreen) Game.top();
        assertEquals(kor.getString(49), page.headerBox.title);
        // The first line of the page is string 166 in upper case.
        assertEquals(kor.getString(166).toUpperCase(), new String(page.textBox.lines[0]).trim());
        Game.leftSoft();
        Game.waitMenu("mainMenu");
    }
}
