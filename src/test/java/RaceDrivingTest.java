import static org.junit.Assert.*;

import org.junit.Test;

// Issue 7 job 2: the race driven by the keys, against AI cars (its own JVM: a fresh game).
public class RaceDrivingTest {

    @Test
    public void throttleDrivesThePlayerRoundTheLapWhileTheAiCarsDriveOnTheirOwn() throws Exception {
        RaceTest.toRace();
        Kart player = GameScreen.player;
        Kart ai = GameScreen.cars[0];
        assertNotSame(player, ai);
        int aiStart = ai.lap * GameScreen.trackLength + ai.segment;
        int lap = player.lap;
        Play.game.keyPressed(Play.UP);
        for (int i = 0; i < 200 && player.lap == lap; i++) {
            Play.frames(1);
        }
        assertTrue("moving", player.speed > 0);
        assertEquals("the start line crossed: the lap counter advances", lap + 1, player.lap);
        int segment = player.segment;
        Play.frames(100);
        assertTrue("further along the track", player.segment > segment);
        Play.game.keyReleased(Play.UP);
        assertTrue("an AI car has driven on its own", ai.lap * GameScreen.trackLength + ai.segment > aiStart);
    }
}
