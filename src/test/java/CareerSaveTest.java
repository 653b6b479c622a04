import static org.junit.Assert.*;

import org.junit.Test;

public class CareerSaveTest {

    @Test
    public void careerIsThereAfterARestartAndTheResetClearsIt() throws Exception {
        Career.toHub(true);
        Career.open(2);
        Play.until(24, 10);
        int car = Career.num("shownCar");
        Career.buyShownCar(true);
        int left = Career.money();
        // progress: every event won (the cheat '#' in the series list), saved as it is marked
        Play.press(Play.SOFT_RIGHT);
        Play.until(19, 10);
        Career.open(4);
        Play.until(25, 10);
        Play.press('#');
        // A copy, so later writes to the game's array can't change the expected value.
        byte[] progress = ((byte[]) Play.get("completionBits")).clone();

        // a new start (Play.start), without what only this VM still has: the career loaded and the owned cars
        Play.set("completionBits", null);
        Play.set("rewardPaidFlags", null);
        Play.set("ownedCars", 0);
        Play.toMainMenu();
        assertEquals(left, Career.money());
        assertTrue(Career.owned(car));
        assertEquals(car, Career.num("activeCar"));
        assertArrayEquals(progress, (byte[]) Play.get("completionBits"));

        // options (main menu item 3, the promotion item 2 is left out), "reset career" (6th item), yes
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.until(30, 10);
        // Five steps down from the first options entry reach the sixth, "reset career".
        for (int i = 0; i < 5; i++) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
        assertEquals("reset career?", 10, Play.state());
        // RIGHT selects yes.
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        assertEquals(16, Play.state());
        assertEquals(588, Career.message());
        assertEquals(0, Career.money());
        assertFalse(Career.owned(car));
        // The record is {active car, money, owned mask}. After the reset that is car 0, no money,
        // and only car 0 owned (mask 1).
        assertArrayEquals("the record is cleared", new int[] {0, 0, 1}, Career.record());
        assertArrayEquals(new byte[progress.length], (byte[]) Play.get("completionBits"));
        Play.press(Play.FIRE);
        Play.until(30, 10);
        // UP from the top wraps to the last entry.
        Play.press(Play.UP);
        assertEquals("without progress reset career is left out: the last entry is the control layout", 4,
            Career.num("menuCursor"));
    }
}
