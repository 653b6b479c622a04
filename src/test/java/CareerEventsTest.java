import static org.junit.Assert.*;

import org.junit.Test;

public class CareerEventsTest {

    @Test
    public void careerStagesOpenInOrderEventsCheckTheCarAndConfirmingLoadsTheEvent() throws Exception {
        Career.toHub(true);
        // a class C car (Falco Turbo, car 3), made the active one
        Career.open(2);
        Play.until(24, 10);
        Play.press(Play.RIGHT);
        Play.frames(10);
        Play.press(Play.RIGHT);
        Play.frames(10);
        assertEquals(3, Career.num("curIndex"));
        Career.buyShownCar(true);
        Play.press(Play.SOFT_RIGHT);
        Play.until(19, 10);

        Career.toStages();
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
        assertEquals("the active car is not class D", 16, Play.state());
        assertEquals("another owned car fits", 376, Career.message());
        Play.press(Play.FIRE);
        Play.until(27, 10);
        Play.press(Career.STAR);
        Play.until(20, 10);
        Play.press(Play.LEFT);
        Play.frames(10);
        Play.press(Play.FIRE);
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        Play.until(20, 10);
        assertEquals(0, Career.num("careerLevel"));
        Play.press(Play.SOFT_RIGHT);
        Play.until(27, 10);

        Play.press(Play.FIRE);
        assertEquals("start the event?", 14, Play.state());
        // yes (the default): the event's level is loaded, then the fly-over; the race issue plays it from there
        Play.game.keyPressed(Play.FIRE);
        Play.game.step(40);
        assertEquals(4, Play.state());
        assertEquals("a race level is loaded", 2, Career.num("stateFlags"));
        assertEquals("then the fly-over", 45, Career.num("pendingCode"));
    }
}
