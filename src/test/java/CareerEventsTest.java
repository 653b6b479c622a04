import static org.junit.Assert.*;

import org.junit.Test;

public class CareerEventsTest {

    @Test
    public void careerClassesOpenInOrderEventsCheckTheCarAndConfirmingLoadsTheEvent() throws Exception {
        Career.toHub(true);
        // a class C car (Falco Turbo, car 3), made the active one
        Career.open(2);
        Play.until(24, 10);
        // Two steps right have to land on car 3; the assertion guards the dealer's order.
        Play.press(Play.RIGHT);
        Play.frames(10);
        Play.press(Play.RIGHT);
        Play.frames(10);
        assertEquals(3, Career.num("shownCar"));
        // Bought as the active car, so the class checks below test this class C car.
        Career.buyShownCar(true);
        Play.press(Play.SOFT_RIGHT);
        Play.until(19, 10);

        Career.toStages();
        // Row 2 is the class C stage. It stays locked until class D is complete, so it shows
        // message 380, and FIRE goes back to the stage list (26).
        Career.row(2);
        Play.press(Play.FIRE);
        assertEquals("a class C stage is locked", 16, Play.state());
        assertEquals(380, Career.message());
        Play.press(Play.FIRE);
        Play.until(26, 10);

        // back on the first stage (class D)
        Play.press(Play.FIRE);
        Play.until(27, 100);
        Play.press(Play.FIRE);
        // The event refuses the class C car. Message 376 says an owned car would fit, not that
        // none does.
        assertEquals("the active car is not class D", 16, Play.state());
        assertEquals("another owned car fits", 376, Career.message());
        Play.press(Play.FIRE);
        Play.until(27, 10);

        // the cheat '#' in the series list wins every event but the very first: class C of the first series stays
        // shut, that of the second (class D complete there) opens, and its event (rating 38 or more) takes the Falco
        Play.press(Play.SOFT_RIGHT);
        Play.until(26, 10);
        Play.press(Play.SOFT_RIGHT);
        Play.until(25, 10);
        // The series cheat marks the events won in the series under the cursor, here the first
        // one.
        Play.press('#');
        Play.press(Play.FIRE);
        Play.until(26, 100);
        Career.row(2);
        Play.press(Play.FIRE);
        // Still locked, because the first series' very first event is left unwon.
        assertEquals(16, Play.state());
        Play.press(Play.FIRE);
        Play.until(26, 10);
        Play.press(Play.SOFT_RIGHT);
        Play.until(25, 10);
        // Selects the second series. With its class D stage complete, its class C row opens.
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.until(26, 100);
        Career.row(2);
        Play.press(Play.FIRE);
        Play.until(27, 100);
        // The second event needs a rating of 38 or more. Refused here with 375, because no owned
        // car meets it.
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        assertEquals("rating 40 or more: no owned car", 16, Play.state());
        assertEquals(375, Career.message());
        Play.press(Play.FIRE);
        Play.until(27, 10);
        Play.press(Play.FIRE);
        assertEquals("start the event?", 14, Play.state());
        // yes (the default): the event's level is loaded, then the fly-over
        Play.game.keyPressed(Play.FIRE);
        Play.game.step(40);
        assertEquals(4, Play.state());
        assertEquals("a race level is loaded", 2, Career.num("loadFlags"));
        assertEquals("then the fly-over", 45, Career.num("stateAfterLoad"));
    }
}
