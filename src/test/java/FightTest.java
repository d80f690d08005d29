import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The fight, pause and options back, and the ways a fish is lost. */
public class FightTest {
    @BeforeClass
    public static void start() {
        Game.start();
        Fishing.firstPlay = false;
        TournamentTest.startTournament();
    }

    /**
     * The hour is set to 7 before the cast and strike.
     */
    static FightScene hook() {
        FishingScreen fs = Game.casting();
        Game.onCanvas(() -> SessionClock.getInstance().hour = 7);
        return Game.castAndStrike(fs);
    }

    static void waitFighting(FightScene f) {
        // Up to ten right soft key presses clear the popups that open before the fight.
        for (int i = 0; i < 10 && f.popup.shown; i++) {
            Game.rightSoft();
            Game.sleep(400);
        }
        Game.waitFor("fighting", () -> !f.popup.shown && !FightScene.finished && !LureController.finished);
    }

    @Test
    public void steeringReelingJumpsAndPause() {
        FightScene f = hook();
        waitFighting(f);
        // steering: the line top follows LEFT and RIGHT, each direction sets the pull direction
        int lineX = f.boat.lineX;
        Game.key(Game.LEFT);
        assertEquals(1, SessionClock.mode);
        assertTrue(f.boat.lineX < lineX);
        Game.key(Game.UP);
        assertEquals(4, SessionClock.mode);
        Game.key(512);
        assertEquals(6, SessionClock.mode);
        // reeling: FIRE inside the ring lowers the angle, outside it raises it
        int[] angles = new int[2];
        Game.onCanvas(() -> {
            // finished holds the fight still while values are set; it is false only around the
            // single update call.
            LureController.finished = true;
            angles[0] = LureController.angle = 200;
            // Positions are kept in thousandths, so this puts the fish on the target, inside the
            // ring.
            LureController.posX = LureController.targetX * 1000;
            LureController.posY = LureController.targetY * 1000;
            SessionClock.getInstance().markFinished();
            LureController.finished = false;
            f.fightLogic.update();
            angles[1] = LureController.angle;
            LureController.finished = true;
        });
        assertTrue(angles[1] + " after " + angles[0], angles[1] < angles[0]);
        Game.onCanvas(() -> {
            angles[0] = LureController.angle = 200;
            // tension + 40 from the target puts the fish outside the ring.
            LureController.posX = (LureController.targetX + LureController.tension + 40) * 1000;
            LureController.posY = LureController.targetY * 1000;
            SessionClock.getInstance().markFinished();
            LureController.finished = false;
            f.fightLogic.update();
            angles[1] = LureController.angle;
        });
        assertTrue(angles[1] + " after " + angles[0], angles[1] > angles[0]);
        // a jump keyed in right gives tension, one let run out takes it
        Game.onCanvas(() -> {
            LureController.angle = 200;
            LureController.tension = 30;
            LureController.maxTension = 70;
            f.toggleFight(0);
        });
        assertEquals(0, f.specialMove.state);
        assertTrue(f.specialMove.sequence.length >= 3 && f.specialMove.sequence.length <= 8);
        // the keys count once the jump has been shown for a moment
        Game.sleep(1200);
        while (LureController.finished && Game.currentKey(f.specialMove) >= 0) {
            Game.key(f.specialMove.sequence[Game.currentKey(f.specialMove)]);
        }
        Game.waitFor("jump over", () -> !LureController.finished);
        // 30 plus 3 for a jump keyed in right; the timed-out jump below takes 2.
        assertEquals(33, LureController.tension);
        Game.onCanvas(() -> {
            LureController.angle = 200;
            f.toggleFight(0);
        });
        Game.waitFor("jump timed out", () -> !LureController.finished);
        assertEquals(31, LureController.tension);
        // pause: the menu opens and the fight stands still; options and back, then resume
        Game.leftSoft();
        WidgetSideMenu pause = f.pauseMenu;
        Game.waitFor("pause menu", () -> pause.shown && !pause.busy);
        assertEquals(2, pause.menuId);
        // finished is true while the pause menu is open, so the angle stays the same.
        assertTrue(FightScene.finished);
        int angle = LureController.angle;
        Game.sleep(500);
        assertEquals(angle, LureController.angle);
        pause.setSelected(1);
        Game.key(Game.FIRE);
        Game.waitFor("options", () -> pause.menuId == 1 && !pause.busy && !pause.navRequested);
        // Item 4 of the options menu goes back to the pause menu.
        pause.setSelected(4);
        Game.key(Game.FIRE);
        Game.waitFor("pause menu again", () -> pause.menuId == 2 && !pause.busy && !pause.navRequested);
        pause.setSelected(2);
        assertEquals(kor.getString(64), pause.menuItems[2].getLabel());
        Game.key(Game.FIRE);
        Game.waitFor("resumed", () -> !pause.shown && !FightScene.finished);
        // a scroll cut short at the top moves the travel band only as far as the background
        int[] moved = new int[1];
        Game.onCanvas(() -> {
            FightScreen.bgOffsetY = 2;
            int minY = f.boat.minY;
            f.boat.scrollBackground(0, -10);
            moved[0] = f.boat.minY - minY;
        });
        // With bgOffsetY at 2, a scroll of -10 moves the band by only 2.
        assertEquals(2, moved[0]);
        Game.fight(f);
    }

    @Test
    public void aLineBreakLosesTheFish() {
        FightScene f = hook();
        waitFighting(f);
        // no steering and no reeling: the fish pulls the line to breaking
        TextPanel message = f.messageText;
        // At angle 330, with no steering or reeling, the line breaks.
        Game.onCanvas(() -> LureController.angle = 330);
        Game.waitFor("line broke", () -> message.lines != null && new String(message.lines[0]).trim().equals(kor.getString(203)));
        // FIRE goes back to casting, or the retry popup's OK after a second lost fish
        for (int i = 0; i < 30 && Game.onTop("fight"); i++) {
            if (f.popup != null && f.popup.shown) {
                assertEquals(kor.getString(209), Game.body(f.popup).trim());
                Game.rightSoft();
            } else {
                Game.key(Game.FIRE);
            }
            Game.sleep(300);
        }
        Game.casting();
    }

    @Test
    public void aLandingLeftToTimeOutLosesTheFish() {
        FightScene f = hook();
        waitFighting(f);
        Game.onCanvas(() -> {
            // Angle 0 makes the toggle start a landing (state 1) instead of a jump (state 0).
            LureController.angle = 0;
            f.toggleFight(0);
        });
        assertEquals(1, f.specialMove.state);
        Game.waitFor("lost", () -> f.popup != null && f.popup.shown && kor.getString(137).equals(f.popup.title));
        assertEquals(kor.getString(35), Game.body(f.popup).trim());
        // a jump toggle that comes after the end of the fight finds no boat to switch
        Game.onCanvas(() -> f.toggleFight(0));
        assertTrue(f.popup.shown);
        Game.rightSoft();
        Game.casting();
    }

    @Test
    public void aStrikeOutsideTheZoneMisses() {
        FishingScreen fs = Game.casting();
        Game.onCanvas(() -> SessionClock.getInstance().hour = 7);
        boolean[] struck = new boolean[1];
        // Up to ten casts, since a cast may end without a bite.
        for (int tries = 0; tries < 10 && !struck[0]; tries++) {
            Game.dismissPopups(fs);
            Game.aimAtFish(fs);
            Game.key(Game.FIRE);
            Game.waitFor("bite", () -> fs.biteHandler.isHolding() || fs.biteHandler.state == -1 && GameState.cursor == 0 && !fs.castHandler.castActive);
            // with the bite on, the cursor at a cell outside the marked zone, then FIRE as kor hands it on
            Game.onCanvas(() -> {
                for (int pos = 0; fs.biteHandler.isHolding() && pos < 99 && !struck[0]; pos += 2) {
                    GameState.cursor = pos;
                    if (GameState.cellAtCursor() == 6) {
                        // The key is sent in the same canvas call, so the cursor cannot move
                        // before the strike.
                        fs.dispatchEvent(2048, Game.FIRE, null);
                        struck[0] = true;
                    }
                }
            });
            Game.sleep(300);
        }
        assertTrue(struck[0]);
        Game.sleep(500);
        assertTrue(Game.onTop("casting"));
        assertFalse(fs.biteHandler.isHolding());
    }
}
