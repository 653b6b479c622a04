import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The race rules of every event (the frozen order after the finish, the camera of stages 4 and 5, the guide
// line option), driven on a quick race as the player starts it, with EventRulesTest's helpers.
public class RaceRulesTest {

    @BeforeClass
    public static void boot() throws Exception {
        RaceTest.toRace46();
        EventRulesTest.start();
    }

    // The race started again: from the pause menu, or the after-race prompt once it is over.
    @Before
    public void restart() throws Exception {
        // A race that is over has no pause menu, so it is run again from the after-race prompt.
        if (EventRulesTest.over()) {
            EventRulesTest.retry();
        } else {
            RacePauseTest.choose(1);
            Play.until(9, 10);
            Play.press(Play.RIGHT);
            Play.tap(Play.FIRE);
            EventRulesTest.start();
        }
    }

    @Test
    public void theOrderOfTheCarsStandsOnceTheRaceIsOver() throws Exception {
        int laps = (Integer) Play.get("lapCount");
        EventRulesTest.at(0, laps + 1, 30);
        EventRulesTest.frames(2);
        assertTrue(EventRulesTest.over());
        assertSame(EventRulesTest.player, GameScreen.cars[0]);
        Kart other = GameScreen.cars[1];
        // The other car now has more laps and less time, and would rank first if the order still
        // moved.
        other.lap = laps + 2;
        GameScreen.raceTimes[EventRulesTest.player.slot] = 5000;
        GameScreen.raceTimes[other.slot] = 4000; // finished, in less time
        EventRulesTest.frames(2);
        assertSame("no overtaking after the finish", EventRulesTest.player, GameScreen.cars[0]);
    }

    @Test
    public void onStagesFourAndFiveTheCameraFollowsTheWayTheCarGoes() throws Exception {
        int[] goal = new int[2];
        for (int special = 0; special < 2; special++) {
            // Each pass starts on a fresh race.
            restart();
            Play.set("specialStage", special == 1);
            EventRulesTest.at(6, 0, 20);
            // Only the body heading is set, so the two camera goals differ by exactly that 100.
            EventRulesTest.player.bodyHeading = 100;
            EventRulesTest.frames(1);
            goal[special] = (Integer) Play.get("cameraGoal");
        }
        Play.set("specialStage", false);
        assertEquals("the body's heading, else the travel's", 100, goal[0] - goal[1]);
    }

    @Test
    public void theGuideShownFollowsTheRacingLine() throws Exception {
        for (int on = 0; on < 2; on++) {
            restart();
            RacePauseTest.choose(2); // pause, options: the racing line (on at the start) switched
            Play.until(34, 10);
            // Row 1 is the racing line. The option holds across restarts: the first pass turns it
            // off and the second turns it back on, matching on = 0 and 1.
            RacePauseTest.pick(1);
            Play.press(Play.SOFT_RIGHT);
            Play.until(33, 10);
            RacePauseTest.pick(0);
            Play.until(47, 10);
            // Reset so that any move to point 1 comes from this frame.
            Play.set("racingLinePoint", 0);
            GameScreen.cameraTile = 30; // the racing line's second point is at tile 28
            EventRulesTest.frames(1);
            assertEquals("shown " + on, on, Play.get("racingLinePoint"));
        }
    }
}
