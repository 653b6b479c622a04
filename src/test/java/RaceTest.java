/*
 * Walks the quick race from the main menu to the race; toRace and toRace46 are the routes the
 * other race tests start from, each booting a new game. The test checks that a locked track and a
 * locked car give a message box (state 16) whose first text id is 378 or 379, that fire returns to
 * the selection, and that the loading bar moves. It then checks which track and race kind were
 * loaded and goes through the grid (44) and countdown (46) to the race (47).
 */
import static org.junit.Assert.*;

import org.junit.Test;

// The race flow: quick race, the race itself, pause.
public class RaceTest {

    // Main menu → track (17) → car (18) → loading (4) → fly-over (45) → grid (44) → countdown (46) → race (47).
    static void toRace() throws Exception {
        // until on 47 allows 400 frames for the countdown to end.
        toRace46();
        Play.until(47, 400);
    }

    // To the countdown (46).
    static void toRace46() throws Exception {
        Play.toMainMenu();
        Play.toCountdown();
    }

    @Test
    public void quickRaceRefusesLockedTracksAndCarsThenLoadsTheTrackAndReachesTheRace() throws Exception {
        Play.toMainMenu();
        Play.press(Play.FIRE);
        Play.until(17, 20);
        Play.press(Play.RIGHT);
        Play.frames(10);
        Play.press(Play.FIRE);
        // The message box is entered at once, so the state is read without waiting.
        assertEquals("a locked track is refused", 16, Play.state());
        assertEquals(378, ((int[]) Play.get("messageBoxTextIds"))[0]);
        Play.press(Play.FIRE);
        Play.until(17, 20);
        Play.press(Play.LEFT);
        Play.frames(10);
        Play.press(Play.FIRE);
        Play.until(18, 20);
        Play.press(Play.RIGHT);
        Play.frames(20);
        Play.press(Play.FIRE);
        assertEquals("a locked car is refused", 16, Play.state());
        assertEquals(379, ((int[]) Play.get("messageBoxTextIds"))[0]);
        Play.press(Play.FIRE);
        Play.until(18, 20);
        Play.press(Play.LEFT);
        Play.frames(20);
        Play.press(Play.FIRE);
        Play.until(4, 20);
        int progress = 0;
        // Frames until loadProgressTicks is above zero, capped at 200.
        for (int i = 0; i < 200 && progress == 0; i++) {
            Play.frames(1);
            progress = (Integer) Play.get("loadProgressTicks");
        }
        assertTrue("the loading bar advances", progress > 0);
        Play.frames(200);
        Play.tap(Play.FIRE);
        Play.until(45, 50);
        // currentRace indexes both the track and the race kind arrays, and 0 in each is the first
        // track and its lap race.
        assertEquals("the first track", 0, ((byte[]) Play.get("raceTracks"))[GameScreen.currentRace]);
        assertEquals("its lap race", 0, ((byte[]) Play.get("raceKinds"))[GameScreen.currentRace]);
        Play.press(Play.FIRE);
        Play.until(44, 50);
        Play.until(46, 400);
        Play.until(47, 400);
    }
}
