/*
 * Pauses and resumes the game by calling the midlet's pauseApp and startApp and checks the app
 * state, the open menus and the animation timer, reading private canvas fields by reflection. The
 * game is started once and a tournament begun; the fight test plays its fight out to leave the
 * game at casting again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/** Pause and resume by the phone: menus open, input and timers stop, timers shift on resume. */
public class PauseTest {
    @BeforeClass
    public static void start() {
        Game.start();
        // With firstPlay cleared, Play leads to the mode menu that startTournament walks instead
        // of the tutorial.
        Fishing.firstPlay = false;
        TournamentTest.startTournament();
    }

    static Object canvas() throws Exception {
        // The field is static, so get takes null.
        Field field = kor.class.getDeclaredField("canvas");
        field.setAccessible(true);
        return field.get(null);
    }

    /** When the 10 ms timer that drives the animations is next due. */
    static long due() throws Exception {
        Object canvas = canvas();
        Object[] timers = (Object[]) canvas.getClass().getField("timers").get(canvas);
        Object timer = timers[Fishing.tickTimer];
        return timer.getClass().getField("due").getLong(timer);
    }

    /** The due time read on the canvas thread, right after the events before it. */
    static long dueOnCanvas() {
        // A one-element array carries the value out, since the lambda can only capture an
        // effectively final local; checked exceptions are rethrown as AssertionError.
        long[] due = new long[1];
        Game.onCanvas(() -> {
            try {
                due[0] = due();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return due[0];
    }

    static int pauseCount() throws Exception {
        Object canvas = canvas();
        return canvas.getClass().getField("pauseCount").getInt(canvas);
    }

    @Test
    public void pauseOpensTheCastingMenuAndResumeShiftsTheTimers() throws Exception {
        FishingScreen fs = Game.casting();
        Game.dismissPopups(fs);
        kor midlet = (kor) kor.midlet;
        midlet.pauseApp();
        long paused = dueOnCanvas();
        assertEquals(2, kor.appState);
        assertTrue(pauseCount() > 0);
        Game.waitFor("casting menu", () -> fs.menuPanel.shown);
        Game.sleep(1000);
        // While paused the due time is frozen: after 1000 ms asleep it is unchanged.
        assertEquals(paused, due());
        midlet.startApp();
        long resumed = dueOnCanvas();
        assertEquals(1, kor.appState);
        assertEquals(0, pauseCount());
        // On resume the due time moves later by the paused span: about 1000 ms of sleep, so the
        // shift must be at least 1000 and under 2000.
        assertTrue(resumed - paused + " ms", resumed - paused >= 1000 && resumed - paused < 2000);
        Game.waitFor("menu open", () -> !fs.menuPanel.busy);
        Game.leftSoft();
        Game.waitFor("closed", () -> !fs.menuPanel.shown);
    }

    @Test
    public void pauseInAFightOpensThePauseMenu() throws Exception {
        FightScene f = FightTest.hook();
        FightTest.waitFighting(f);
        kor midlet = (kor) kor.midlet;
        midlet.pauseApp();
        Game.waitFor("pause menu", () -> f.pauseMenu.shown);
        assertTrue(FightScene.finished);
        midlet.startApp();
        Game.waitFor("resumed", () -> kor.appState == 1);
        WidgetSideMenu pause = f.pauseMenu;
        Game.waitFor("menu open", () -> !pause.busy);
        // Row 2 of the pause menu clears finished again and resumes the fight.
        pause.setSelected(2);
        Game.key(Game.FIRE);
        Game.waitFor("fighting again", () -> !pause.shown && !FightScene.finished);
        // The fight is played out and the game brought back to the casting screen.
        Game.fight(f);
        Game.casting();
    }

    @Test
    public void aDeviceMarkedSuspendedPausesThroughHideAndShowNotify() throws Exception {
        Field suspended = kor.class.getDeclaredField("suspended");
        suspended.setAccessible(true);
        // With the static suspended flag set, pauseApp and startApp alone leave the state
        // unchanged; only hideNotify and showNotify pause and resume.
        suspended.setBoolean(null, true);
        try {
            FishingScreen fs = Game.casting();
            Game.dismissPopups(fs);
            kor midlet = (kor) kor.midlet;
            midlet.pauseApp();
            Game.sleep(300);
            assertEquals(1, kor.appState);
            canvas().getClass().getMethod("hideNotify").invoke(canvas());
            Game.waitFor("paused", () -> kor.appState == 2);
            midlet.startApp();
            Game.sleep(300);
            assertEquals(2, kor.appState);
            canvas().getClass().getMethod("showNotify").invoke(canvas());
            Game.waitFor("resumed", () -> kor.appState == 1);
            assertFalse(pauseCount() > 0);
            Game.waitFor("menu open", () -> fs.menuPanel.shown && !fs.menuPanel.busy);
            Game.leftSoft();
            Game.waitFor("closed", () -> !fs.menuPanel.shown);
        } finally {
            // The flag is reset in finally so later tests pause the normal way even if this one
            // fails.
            suspended.setBoolean(null, false);
        }
    }
}
