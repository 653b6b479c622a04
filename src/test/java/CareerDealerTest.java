/*
 * Drives the car dealer (hub icon 2, state 24) through key presses and checks money, ownership and
 * the saved record. With no money, FIRE opens message 374 (state 16) and buys nothing. After
 * Career.cheat has set the money to 999999, a purchase takes the price, makes the car active and
 * saves it. The test then buys until every car is owned, and FIRE changes nothing.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CareerDealerTest {

    @Test
    public void dealerSellsWithEnoughMoneyOnlyAndSaysWhenAllAreOwned() throws Exception {
        Career.toHub(false);
        Career.open(2);
        Play.until(24, 10);
        // The car on show is read before any key press, so every later ownership check is about
        // this same car.
        int car = Career.num("shownCar");
        Play.press(Play.FIRE);
        assertEquals("too little money: the message box", 16, Play.state());
        assertEquals(374, Career.message());
        Play.press(Play.FIRE);
        Play.until(24, 10);
        assertFalse(Career.owned(car));
        assertEquals(0, Career.money());

        Play.press(Play.SOFT_RIGHT);
        Play.until(19, 10);
        Career.cheat();
        Career.open(2);
        Play.until(24, 10);
        Play.frames(10);
        int price = Career.priceOf(car);
        Career.buyShownCar(true);
        assertTrue(Career.owned(car));
        assertEquals("the price is taken", 999999 - price, Career.money());
        assertEquals("and the car is the active one", car, Career.num("activeCar"));
        // Career.record is compared as active car, money and owned-car bits, in that order.
        assertArrayEquals("saved", new int[] {car, 999999 - price, Career.num("ownedCars")}, Career.record());

        while (!(Boolean) Play.get("allOwned")) {
            Career.buyShownCar(false);
        }
        // The owned cars are a bit mask, so 0xfff means the low twelve bits are set.
        assertEquals(0xfff, Career.num("ownedCars"));
        int left = Career.money();
        // With every car owned, FIRE leaves the screen at state 24 and opens no message box.
        Play.press(Play.FIRE);
        assertEquals("nothing more to buy", 24, Play.state());
        assertEquals(left, Career.money());
    }
}
