import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// Exit (7) from the main menu: the confirm, no returns, yes ends the MIDlet. Its own VM: the MIDlet ends.
public class ExitTest {

    // The screen's pixels in a rectangle, as the window shows them.
    static int[] pixels(int x, int y, int w, int h) {
        // The canvas is drawn at its full 240 × 320.
        Image screen = Image.createImage(240, 320);
        Play.game.paint(screen.getGraphics());
        int[] rgb = new int[w * h];
        screen.getRGB(rgb, 0, w, x, y, w, h);
        return rgb;
    }

    /**
     * True when every pixel is the colour of the first one, that is, nothing was drawn there.
     */
    static boolean plain(int[] rgb) {
        for (int c : rgb) {
            if (c != rgb[0]) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void exitConfirmNoReturnsYesEndsTheMidlet() throws Exception {
        Play.toMainMenu();
        Play.press(Play.UP);
        Play.press(Play.FIRE);
        Play.until(7, 5);
        assertFalse("the left soft key is labelled", plain(pixels(0, 305, 60, 15)));
        // the title band shows the dialog's question, text 46: it changes with that text
        int[] title = pixels(20, 110, 200, 34);
        // The strings table is private, so the dialog's text is swapped by reflection and put back
        // before the dialog is left.
        java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("texts");
        f.setAccessible(true);
        String[] texts = (String[]) f.get(null);
        String question = texts[46];
        texts[46] = "Quit?";
        Play.frames(1);
        assertFalse("the title is the question", java.util.Arrays.equals(title, pixels(20, 110, 200, 34)));
        texts[46] = question;
        // FIRE is "no" and returns to the main menu (6).
        Play.press(Play.FIRE);
        Play.until(6, 5);

        Play.press(Play.UP);
        Play.press(Play.FIRE);
        Play.until(7, 5);
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        // Yes sets appState to -1.
        Play.until(-1, 5);
        assertEquals(-1, GameCanvas.appState);
        // the MIDlet's loop ends and tells the emulator, which destroys the MIDlet
        Play.game.run();
        assertFalse(GameCanvas.running);
        // Ended, the emulator no longer holds the started MIDlet.
        assertNotSame(Host.started, org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}
