import static org.junit.Assert.*;

import org.junit.Test;

public class RaceTest {

    @Test
    public void explore() throws Exception {
        Play.toMainMenu();
        Play.press(Play.FIRE);
        Play.until(17, 20);
        Play.press(Play.FIRE);
        Play.until(18, 20);
        Play.press(Play.FIRE);
        Play.until(4, 20);
        Play.frames(200);
        Play.press(Play.FIRE);
        int last = -1;
        for (int i = 0; i < 800; i++) {
            if (Play.state() == 47) Play.game.keyPressed(Play.UP);
            Play.frames(1);
            if (Play.state() != last || i % 50 == 0) {
                last = Play.state();
                System.out.println("frame " + i + " state " + Play.state() + (GameScreen.player != null ? " seg " + GameScreen.player.segment + " lap " + GameScreen.player.lap + " speed " + GameScreen.player.speed : ""));
            }
        }
    }
}
