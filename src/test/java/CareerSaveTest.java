import static org.junit.Assert.*;

import org.junit.Test;

public class CareerSaveTest {

    @Test
    public void careerIsThereAfterARestartAndTheResetClearsIt() throws Exception {
        Career.toHub(true);
        Career.open(2);
        Play.until(24, 10);
        int car = Career.num("curIndex");
        Career.buyShownCar(true);
        int left = Career.money();

        // a new start, without what only this VM has: the soft key labels, the career loaded, the owned cars
        Career.set("leftMessage", -1);
        Career.set("bottomMessage", -1);
        Career.set("profileBytes", null);
        Career.set("careerBytes", null);
        Career.set("bitsB", 0);
        Play.toMainMenu();
        assertEquals(left, Career.money());
        assertTrue(Career.owned(car));
        assertEquals(car, Career.num("careerLevel"));

        // options (main menu item 3, the promotion item 2 is left out), "reset career" (6th item), yes
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.until(30, 10);
        for (int i = 0; i < 5; i++) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
        assertEquals("reset career?", 10, Play.state());
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        assertEquals(16, Play.state());
        assertEquals(588, Career.message());
        assertEquals(0, Career.money());
        assertFalse(Career.owned(car));
        assertArrayEquals("the record is cleared", new int[] {0, 0, 1}, Career.record());
        Play.press(Play.FIRE);
        Play.until(30, 10);
    }
}
