/*
 * Buys a car without making it active. It then opens the garage (hub icon 0, state 20), steps
 * RIGHT to that car and confirms the prompt (state 11). Both the active car and the first field of
 * the saved record must change to it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CareerGarageTest {

    @Test
    public void garageChangesTheActiveCar() throws Exception {
        Career.toHub(true);
        Career.open(2);
        Play.until(24, 10);
        int bought = Career.num("shownCar");
        Career.buyShownCar(false);
        assertEquals(0, Career.num("activeCar"));
        Play.press(Play.SOFT_RIGHT);
        Play.until(19, 10);
        Career.open(0);
        Play.until(20, 10);
        Play.press(Play.RIGHT);
        Play.frames(10);
        Play.press(Play.FIRE);
        assertEquals("use this car now?", 11, Play.state());
        // RIGHT then FIRE answers yes, which the changed active car proves.
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        Play.until(20, 10);
        assertEquals(bought, Career.num("activeCar"));
        assertEquals("saved", bought, Career.record()[0]);
    }
}
