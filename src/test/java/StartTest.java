/*
 * Checks the main menu that startup leaves on top, and that ChunkedInputStream returns a stream of
 * over 64 KiB in one read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startupEndsInTheMainMenu() {
        Game.start();
        MainScreen main = (MainScreen) Game.top();
        assertEquals("mainMenu", main.name);
        assertEquals(0, main.mainMenu.menuId);
        assertTrue(main.mainMenu.shown);
        assertEquals(kor.getString(194), TickerBar.text);
        assertEquals(kor.getString(20), main.leftSoftkey);
        assertEquals(kor.getString(178), main.rightSoftkey);
        assertEquals("Exit", main.leftSoftkey);
    }

    @Test
    public void aResourceOf64KiBOrMoreIsBufferedWhole() throws Exception {
        byte[] data = new byte[70000];
        // 70000 exceeds 65536; the marker in the last byte shows that the tail arrived too.
        data[69999] = 7;
        ChunkedInputStream in = new ChunkedInputStream(new java.io.ByteArrayInputStream(data));
        // The buffer is sized by available, so that must report all 70000 bytes.
        byte[] read = new byte[in.available()];
        assertEquals(70000, in.read(read));
        assertEquals(7, read[69999]);
    }
}
