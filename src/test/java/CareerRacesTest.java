import static org.junit.Assert.*;

import org.junit.Test;

// A career event of two races, driven as the player drives it.
public class CareerRacesTest {

    // The loading screen (4) done, its key pressed: the fly-over (45), the countdown (46), then the race (47).
    static void loadToRace() {
        Play.until(4, 20);
        Play.frames(250);
        Play.tap(Play.FIRE);
        Play.until(45, 50);
        Play.press(Play.FIRE);
        Play.until(46, 800);
        Play.until(47, 800);
    }

    @Test
    public void theSecondRaceOfAnEventLoadsWithItsOwnTrackLabels() throws Exception {
        Career.toHub(true);
        Career.open(4);
        Play.until(25, 10);
        Play.press('#');
        Play.press(Play.FIRE);
        Play.until(26, 100);
        // the second stage's third event: a drift on Desert Run, then a sprint on Harbor Loop
        Career.row(1);
        Play.press(Play.FIRE);
        Play.until(27, 100);
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.until(14, 10);
        Play.press(Play.FIRE);
        loadToRace();
        assertEquals("the first race's location", "Red Canyon", Play.get("infoLabelB"));
        Play.press('#');
        Play.press('1');
        // the result screens, each left with its key, to the next race's loading screen
        for (int i = 0; i < 200 && Play.state() != 4; i++) {
            Play.press(Play.FIRE);
        }
        Play.until(4, 20);
        assertEquals("the second race", 1, GameScreen.currentIndex);
        assertEquals("its track's location", "Port Marlin", Play.get("infoLabelB"));
        assertEquals("its surface", "Asphalt", Play.get("infoLabelD"));
        assertEquals("its turns", "8", Play.get("infoLabelF"));
    }
}
