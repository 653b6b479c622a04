/*
 * Drives one race from the keys through Play and checks the player's car, an AI car and the
 * ranking, then the barrier and grass, then the alternate key layout. Progress is compared as lap
 * times trackLength plus tile, so a lap change makes a car count as further on. Both tests boot
 * their own game through RaceTest's helpers.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// The race driven by the keys, against AI cars (its own JVM: a fresh game).
public class RaceDrivingTest {

    @Test
    public void throttleDrivesThePlayerRoundTheLapWhileTheAiCarsDriveOnTheirOwn() throws Exception {
        RaceTest.toRace();
        Kart player = GameScreen.player;
        Kart ai = GameScreen.cars[0];
        assertNotSame(player, ai);
        // The AI car's distance at the start, compared after the player has driven, to show it
        // moved without any keys.
        int aiStart = ai.lap * GameScreen.trackLength + ai.tile;
        int lap = player.lap;
        Play.game.keyPressed(Play.UP);
        // Frames until the lap counter changes, capped at 200 so a car that never crosses the line
        // fails the assertion below instead of looping.
        for (int i = 0; i < 200 && player.lap == lap; i++) {
            Play.frames(1);
        }
        assertTrue("moving", player.speed > 0);
        assertEquals("the start line crossed: the lap counter advances", lap + 1, player.lap);
        int segment = player.tile;
        Play.frames(100);
        assertTrue("further along the track", player.tile > segment);
        int x = player.xPos;
        Play.game.keyPressed(Play.LEFT);
        Play.frames(10);
        Play.game.keyReleased(Play.LEFT);
        assertTrue("steered left", player.xPos < x);
        Play.game.keyReleased(Play.UP);
        int speed = player.speed;
        Play.game.keyPressed(Play.DOWN);
        Play.frames(10);
        Play.game.keyReleased(Play.DOWN);
        assertTrue("braked", player.speed < speed);
        assertTrue("an AI car has driven on its own", ai.lap * GameScreen.trackLength + ai.tile > aiStart);
        Play.frames(1);
        // One flag per place, so every place being set with as many places as cars means no two
        // cars share a place.
        boolean[] places = new boolean[GameScreen.cars.length];
        for (Kart a : GameScreen.cars) {
            places[a.racePosition] = true;
            for (Kart b : GameScreen.cars) {
                if (a.racePosition < b.racePosition) {
                    // The minus 1 lets a car ranked ahead be up to one tile behind in this
                    // measure.
                    assertTrue("ranked by the distance driven", a.lap * GameScreen.trackLength + a.tile
                            >= b.lap * GameScreen.trackLength + b.tile - 1);
                }
            }
        }
        for (boolean taken : places) {
            assertTrue("every place taken once", taken);
        }

        // steered into the barrier beyond the grass, the car stops against it; the throttle gets it going again
        Play.game.keyPressed(Play.UP);
        Play.game.keyPressed(Play.LEFT);
        // Surface 2 is the barrier and 1 the grass, per the assertion messages.
        for (int i = 0; i < 200 && player.surface != 2; i++) {
            Play.frames(1);
        }
        Play.game.keyReleased(Play.LEFT);
        Play.game.keyReleased(Play.UP);
        assertEquals("against the barrier", 2, player.surface);
        Play.game.keyPressed(Play.DOWN);
        // The brake is held until the car stops, capped at 300 frames.
        for (int i = 0; i < 300 && player.speed > 0; i++) {
            Play.frames(1);
        }
        Play.game.keyReleased(Play.DOWN);
        assertEquals("stopped on the grass", 0, player.speed);
        assertEquals(1, player.surface);
        Play.game.keyPressed(Play.UP);
        Play.frames(50);
        // 5 << 12 is a speed of 5.0 in the 12-bit fixed point.
        assertTrue("moving again", player.speed > 5 << 12);
        Play.game.keyReleased(Play.UP);

        // the option "Gas/brake on 2/8" off: gas on 3, and 2 no longer accelerates
        Kart.altKeyLayout = true;
        int before = player.speed;
        Play.game.keyPressed('3');
        Play.frames(20);
        Play.game.keyReleased('3');
        assertTrue("gas on 3", player.speed > before);
        before = player.speed;
        Play.game.keyPressed('2');
        Play.frames(20);
        Play.game.keyReleased('2');
        assertTrue("2 is no gas", player.speed < before);
        // The layout flag is static, so it is set back for any later code in this JVM.
        Kart.altKeyLayout = false;
    }

    // Throttle pressed half a second before the end of "GO" (46, phase 6): the perfect start and its boost.
    @Test
    public void throttleInTheStartWindowGivesThePerfectStartBoost() throws Exception {
        RaceTest.toRace46();
        // Polls the countdown until step 6 has 500 ms or less left, capped at 400 frames.
        for (int i = 0; i < 400 && !((Integer) Play.get("countdownStep") == 6
                && (Integer) Play.get("countdownStepTimeLeft") <= 500); i++) {
            Play.frames(1);
        }
        assertEquals(0, GameScreen.nitro);
        Play.game.keyPressed(Play.UP);
        Play.until(47, 40);
        assertTrue("perfect start", (Boolean) Play.get("perfectStart"));
        // A full nitro charge is 4096, and the boost goes above it.
        assertTrue("boost above a full charge", GameScreen.nitro > 4096);
    }
}
