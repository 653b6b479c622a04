import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// The race rules whose fields were split or had no writer (pursuit, the frozen order after
// the finish, the camera of stages 4 and 5, the guide line option), driven on a loaded quick race with
// EventRulesTest's helpers.
public class RaceRulesTest {

    @BeforeClass
    public static void boot() throws Exception {
        EventRulesTest.boot();
    }

    @Test
    public void pursuitIsWonByGettingAheadOfTheTargetAndLostWhenItHasDrivenItsLaps() throws Exception {
        EventRulesTest.event(7, 60000, 66000, 72000, 0, 1, -1, -1);
        EventRulesTest.player.active = true;
        EventRulesTest.at(5, GameScreen.cars[0].lap + 1, 0);
        EventRulesTest.frames(3);
        assertTrue("caught", EventRulesTest.over() && EventRulesTest.won());
        assertEquals("in the gold time", 0, EventRulesTest.player.rank);
        EventRulesTest.event(7, 60000, 66000, 72000, 0, 1, -1, -1);
        EventRulesTest.player.active = true;
        GameScreen.cars[0].lap = 2;
        EventRulesTest.frames(2);
        assertTrue(EventRulesTest.over());
        assertFalse("the target got away", EventRulesTest.won());
        assertEquals(129, Play.get("checkPointOffsetFps"));
    }

    @Test
    public void theOrderOfTheCarsStandsOnceTheRaceIsOver() throws Exception {
        EventRulesTest.event(0, 0, 0, 0, 0, 1, -1, -1);
        EventRulesTest.at(0, 2, 30);
        EventRulesTest.frames(2);
        assertTrue(EventRulesTest.over());
        assertSame(EventRulesTest.player, GameScreen.cars[0]);
        Kart other = GameScreen.cars[1];
        other.lap = 3;
        GameScreen.entityOrder[EventRulesTest.player.slot] = 5000;
        GameScreen.entityOrder[other.slot] = 4000; // finished, in less time
        EventRulesTest.frames(2);
        assertSame("no overtaking after the finish", EventRulesTest.player, GameScreen.cars[0]);
    }

    @Test
    public void onStagesFourAndFiveTheCameraFollowsTheWayTheCarGoes() throws Exception {
        int[] goal = new int[2];
        for (int special = 0; special < 2; special++) {
            EventRulesTest.event(2, 30000, 40000, 50000, 0, 1, 4, 10);
            Play.set("specialStage", special == 1);
            EventRulesTest.at(6, 0, 20);
            EventRulesTest.player.lateral = 100;
            EventRulesTest.frames(1);
            goal[special] = (Integer) Play.get("cameraGoal");
        }
        Play.set("specialStage", false);
        assertEquals("the body's heading, else the travel's", 100, goal[0] - goal[1]);
    }

    @Test
    public void theGuideShownFollowsTheRacingLine() throws Exception {
        for (int on = 0; on < 2; on++) {
            EventRulesTest.event(2, 30000, 40000, 50000, 0, 1, 4, 10);
            RacePauseTest.choose(2); // pause, options: the racing line (on at the start) switched
            Play.until(34, 10);
            RacePauseTest.pick(1);
            Play.press(Play.SOFT_RIGHT);
            Play.until(33, 10);
            RacePauseTest.pick(0);
            Play.until(47, 10);
            Play.set("nextIndex", 0);
            GameScreen.carX = 30; // the racing line's second point is at tile 28
            EventRulesTest.frames(1);
            assertEquals("shown " + on, on, Play.get("nextIndex"));
        }
    }
}
