/*
 * Opens each of the six hub icons in turn and checks the state reached after 30 frames. The right
 * soft key then returns to the hub (state 19) before the next icon.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CareerHubTest {

    @Test
    public void hubIconsOpenTheirScreens() throws Exception {
        Career.toHub(false);
        int[] states = {20, 21, 24, 23, 25, 28};
        for (int icon = 0; icon < 6; icon++) {
            Career.open(icon);
            Play.frames(30);
            assertEquals("icon " + icon, states[icon], Play.state());
            Play.press(Play.SOFT_RIGHT);
            Play.until(19, 10);
        }
    }
}
