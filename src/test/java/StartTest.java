import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void bootsThroughLogoNoticeSoundPromptAndLoadingToTheMainMenu() throws Exception {
        Play.start();
        Play.until(2, 5);
        Play.until(52, 400);
        Play.until(3, 400);
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        Play.until(4, 10);
        java.lang.reflect.Field sound = GameScreen.class.getDeclaredField("soundOn");
        sound.setAccessible(true);
        assertTrue("right chose yes: sound on", sound.getBoolean(null));
        Play.frames(200);
        assertEquals("loaded, the loading screen waits for a key", 4, Play.state());
        Play.press(Play.FIRE);
        Play.until(5, 10);
        Play.press(Play.FIRE);
        Play.until(6, 100);
    }
}
