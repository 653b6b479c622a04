/*
 * Drives the tuning shop (hub icon 5, state 28) and its item screen (state 29). With no money,
 * choosing the second paint colour opens message 374. After Career.cheat, paint and then a first
 * upgrade are each bought through a confirm (state 13) answered with RIGHT then FIRE. Results are
 * read from the first car's tuning bytes, the money and the car's stats.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CareerTuningTest {

    @Test
    public void tuningShopSellsPaintAndUpgradesThatChangeTheCarsStats() throws Exception {
        Career.toHub(false);
        Career.open(5);
        Play.until(28, 10);
        Play.press(Play.FIRE);
        Play.until(29, 10);
        // The paint list holds one entry per colour of the car, four here.
        assertEquals("paint: every colour of the car", 4, Career.num("menuItemCount"));
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        assertEquals("too little money", 16, Play.state());
        assertEquals(374, Career.message());
        Play.press(Play.FIRE);
        Play.until(29, 10);
        Play.press(Play.SOFT_RIGHT);
        Play.until(28, 10);
        Play.press(Play.SOFT_RIGHT);
        Play.until(19, 10);
        Career.cheat();
        Career.open(5);
        Play.until(28, 10);
        Play.press(Play.FIRE);
        Play.until(29, 10);
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        assertEquals(13, Play.state());
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        Play.until(29, 10);
        // This array is read again after the upgrade at the end, so it must be the live one: byte
        // 0 is the colour index and byte 1 the upgrade.
        byte[] car = ((byte[][]) Play.get("carTuningBits"))[0];
        assertEquals("painted in the second colour", 1, car[0]);
        int afterPaint = Career.money();
        assertTrue(afterPaint < 999999);

        Play.press(Play.SOFT_RIGHT);
        Play.until(28, 10);
        // RIGHT on the shop screen moves to the entry after paint, whose purchase changes byte 1
        // and the stats.
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        Play.until(29, 10);
        // Stats 0 and 3 are kept from before the purchase, because both must be higher afterwards.
        int weight = Career.stat(0, 0), power = Career.stat(0, 3);
        Play.press(Play.FIRE);
        assertEquals(13, Play.state());
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        Play.until(29, 10);
        // 0x11 has a 1 in each nibble, which the message reads as level 1 bought and level 1
        // fitted.
        assertEquals("level 1 bought and fitted", 0x11, car[1]);
        assertTrue("paid", Career.money() < afterPaint);
        assertTrue("stats changed", Career.stat(0, 0) > weight && Career.stat(0, 3) > power);
    }
}
