/*
 * Covers the pause menu (state 33) during a race: the race held still, the pause on hiding, the
 * options toggles, the controls screen, the exit and restart confirmations and the way back to the
 * main menu. choose and pick are also used by RaceRulesTest and KartRulesTest, and each assumes
 * the race (47) or the pause menu is on screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// The pause menu (its own JVM: a fresh game).
public class RacePauseTest {

    // Pause menu items: 0 resume, 1 restart, 2 options, 3 controls, 4 main menu, 5 exit.
    static void choose(int item) {
        // The left soft key opens the pause menu, and until waits for it to be entered before the
        // cursor moves.
        Play.press(Play.SOFT_LEFT);
        Play.until(33, 10);
        pick(item);
    }

    // The item of the pause menu on screen.
    static void pick(int item) {
        // The cursor starts on the first item, so item n is n presses down.
        for (int i = 0; i < item; i++) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
    }

    @Test
    public void pauseFromTheKeyOrWhenHiddenThenResumeOptionsHelpRestartAndQuit() throws Exception {
        RaceTest.toRace();
        Kart player = GameScreen.player;
        Play.game.keyPressed(Play.UP);
        Play.frames(60);
        Play.game.keyReleased(Play.UP);
        Play.press(Play.SOFT_LEFT);
        Play.until(33, 10);
        int segment = player.tile;
        int offset = player.tileOffset;
        Play.frames(50);
        assertEquals("the race stands still while paused", segment, player.tile);
        assertEquals(offset, player.tileOffset);
        Play.press(Play.FIRE);
        Play.until(47, 10);

        // hideNotify pauses the race here with running set true, and running goes back to false
        // before the frames are stepped by hand.
        GameCanvas.running = true;
        Play.game.hideNotify();
        Play.game.showNotify();
        GameCanvas.running = false;
        Play.until(33, 10);
        Play.press(Play.FIRE);
        Play.until(47, 10);

        choose(2);
        Play.until(34, 10);
        String[] options = {"soundOn", "racingLineOn", "effectsOn"};
        for (String option : options) {
            boolean was = (Boolean) Play.get(option);
            Play.press(Play.FIRE);
            assertEquals(option + " toggled", !was, Play.get(option));
            Play.press(Play.DOWN);
        }
        // Three toggles then one more press down bring the cursor back to 0.
        assertEquals("down from the last option wraps to the first", 0, Play.get("menuCursor"));
        Play.press(Play.SOFT_RIGHT);
        Play.until(33, 10);
        pick(3);
        Play.until(35, 10);
        Play.press(Play.SOFT_RIGHT);
        Play.until(33, 10);
        Play.press(Play.SOFT_LEFT);
        Play.until(47, 10);

        // Exit asks first (state 7), and fire there goes back to the pause menu, not out of the
        // game.
        choose(5);
        Play.until(7, 10);
        Play.press(Play.FIRE);
        Play.until(33, 10);
        Play.press(Play.SOFT_LEFT);
        Play.until(47, 10);

        // Restart asks in state 9, where right then fire confirms and the fly-over (45) starts
        // again with the lap at 0.
        choose(1);
        Play.until(9, 10);
        Play.press(Play.RIGHT);
        Play.tap(Play.FIRE);
        Play.until(45, 10);
        assertEquals("restarted on the grid", 0, player.lap);
        Play.until(46, 400);
        Play.until(47, 400);

        quit();
    }

    // Pause, main menu, yes: the loading screen and its key, to the main menu (6).
    static void quit() {
        // Main menu asks in state 8 and is confirmed the same way as restart.
        choose(4);
        Play.until(8, 10);
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        Play.until(4, 10);
        // Frames for the loading, like the quick race's own loading, before the key that leaves
        // it.
        Play.frames(200);
        Play.press(Play.FIRE);
        Play.until(6, 100);
    }
}
