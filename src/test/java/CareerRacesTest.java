import static org.junit.Assert.*;

import org.junit.Test;

// A career event of two races, driven as the player drives it.
public class CareerRacesTest {

    @Test
    public void theSecondRaceOfAnEventLoadsWithItsOwnTrackLabels() throws Exception {
        // the second stage's third event: a drift on Desert Run, then a sprint on Harbor Loop
        EventRulesTest.load(0, 1, 2, 0);
        assertEquals("the first race's location", "Red Canyon", Play.get("trackLocation"));
        // The in-race cheat wins the race on the spot.
        Play.press('#');
        Play.press('1');
        // the result screens, each left with its key, to the next race's loading screen
        for (int i = 0; i < 200 && Play.state() != 4; i++) {
            Play.press(Play.FIRE);
        }
        Play.until(4, 20);
        // currentRace counts from 0, so 1 is the second race.
        assertEquals("the second race", 1, GameScreen.currentRace);
        assertEquals("its track's location", "Port Marlin", Play.get("trackLocation"));
        assertEquals("its surface", "Asphalt", Play.get("trackSurface"));
        assertEquals("its turns", "8", Play.get("trackTurnsText"));
    }
}
