import static org.junit.Assert.*;

import org.junit.Test;

// Issue 7 job 4: the pause menu (its own JVM: a fresh game).
public class RacePauseTest {

    @Test
    public void pauseKeyOpensThePauseMenuAndResumeGoesBackToTheRace() throws Exception {
        RaceTest.toRace();
        Play.press(Play.SOFT_LEFT);
        Play.until(33, 10);
        Kart player = GameScreen.player;
        int segment = player.segment;
        int offset = player.offset;
        Play.frames(50);
        assertEquals("the race stands still while paused", segment, player.segment);
        assertEquals(offset, player.offset);
        Play.press(Play.FIRE);
        Play.until(47, 10);
    }
}
