import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

// The start as the host runs it: org.microemu.app.Headless starts GloftREDR, whose startApp runs the game's own
// loop in real time.
public class StartTest {

    // Waits for the state and for two frames after it (the state is entered in the frame after it is set);
    // fails after the given seconds.
    static void until(int state, int seconds) throws InterruptedException {
        // Polls every 50 ms, 20 times a second.
        for (int i = 0; i < seconds * 20 && Play.state() != state; i++) {
            Thread.sleep(50);
        }
        assertEquals(state, Play.state());
        for (int frame = GameCanvas.frameTick; GameCanvas.frameTick < frame + 2; ) {
            Thread.sleep(10);
        }
    }

    // A key held long enough for a frame of the game's loop to see it.
    static void press(int keyCode) throws InterruptedException {
        Play.game.keyPressed(keyCode);
        Thread.sleep(150);
        Play.game.keyReleased(keyCode);
        Thread.sleep(150);
    }

    @Test
    public void gloftredrBootsThroughLogoNoticeSoundPromptAndLoadingToTheMainMenu() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "GloftREDR", "--propertiesjad",
            FrontEndTest.MANIFEST});
        // The sound prompt, where right then fire chooses yes, as the assertion below checks.
        until(3, 60);
        // press sends keys to Play.game, so it is taken from the display before the first press.
        Play.game = (GameScreen) Display.getDisplay(GloftREDR.instance).getCurrent();
        press(Play.RIGHT);
        press(Play.FIRE);
        until(4, 5);
        assertTrue("right chose yes: sound on", (Boolean) Play.get("soundOn"));
        // the loading screen waits for a key once it has loaded
        for (int i = 0; i < 200 && Play.state() == 4; i++) {
            press(Play.FIRE);
        }
        until(5, 5);
        press(Play.FIRE);
        until(6, 10);
    }
}
