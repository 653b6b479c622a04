/*
 * Boots the emulator once with the project's manifest, then walks the main menu by key presses,
 * checking the states reached and the fields behind them. It covers the entries and the cursor
 * wrap, and option toggles saved to the "Real_Driving" record and reloaded at a new start. It also
 * covers the help topics' texts, the about screen's version and scrolling, and the cheat code.
 * Each test leaves the menu through the right soft key, which brings back state 6 with the cursor
 * at the top.
 */
import static org.junit.Assert.*;

import java.io.FileInputStream;
import java.util.jar.Manifest;

import org.junit.BeforeClass;
import org.junit.Test;

// The front end's jobs from the main menu: the menu itself, options, help, about and the cheat code.
// The game boots once; each test starts and ends on the main menu.
public class FrontEndTest {

    // The MIDlet's properties: the project's manifest, as the run passes it (--propertiesjad).
    static final String MANIFEST = "target/classes/META-INF/MANIFEST.MF";

    // The emulator started as Headless does, given the manifest.
    @BeforeClass
    public static void startWithProperties() throws Exception {
        // Host is the MIDlet class to run, and the properties come from the manifest, not a JAD.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "Host", "--propertiesjad", MANIFEST});
        // The test polls up to 100 times at 50 ms, about 5 s, for the MIDlet to report that it has
        // started.
        for (int i = 0; i < 100 && Host.started == null; i++) {
            Thread.sleep(50);
        }
        Play.toMainMenu();
    }

    /**
     * Presses each key code in turn, one press per code.
     */
    static void keys(int... codes) {
        for (int c : codes) {
            Play.press(c);
        }
    }

    @Test
    public void mainMenuEntriesLeadToTheirStatesAndMoreGamesIsLeftOut() throws Exception {
        // down from the top: quick race, career, (more games left out) options, help, about
        int[] targets = {17, 19, 30, 31, 32};
        // Entry k is reached with k DOWN presses, because each return to state 6 puts the cursor
        // back on the top entry.
        for (int k = 0; k < targets.length; k++) {
            for (int i = 0; i < k; i++) {
                Play.press(Play.DOWN);
            }
            Play.press(Play.FIRE);
            Play.until(targets[k], 5);
            Play.press(Play.SOFT_RIGHT);
            Play.until(6, 5);
        }
        // UP from the top wraps to exit (cursor 6), and the DOWN afterwards puts the cursor back
        // at the top for the next test.
        Play.press(Play.UP);
        assertEquals("up from the top wraps to exit", 6, Play.get("menuCursor"));
        Play.press(Play.DOWN);
    }

    @Test
    public void optionsToggleAreSavedAndRestoredAtTheNextStart() throws Exception {
        // Two DOWN presses reach options, the third entry once more games is left out.
        keys(Play.DOWN, Play.DOWN);
        Play.press(Play.FIRE);
        Play.until(30, 5);
        boolean sound = (Boolean) Play.get("soundOn");
        boolean vibration = (Boolean) Play.get("racingLineOn"), effects = (Boolean) Play.get("effectsOn");
        boolean assist = Kart.easyAssist, layout = Kart.altKeyLayout;
        // FIRE toggles the item under the cursor and DOWN moves on, flipping each of the five
        // items once.
        for (int item = 0; item < 5; item++) {
            Play.press(Play.FIRE);
            Play.press(Play.DOWN);
        }
        assertEquals(!sound, Play.get("soundOn"));
        assertEquals(!vibration, Play.get("racingLineOn"));
        assertEquals(!effects, Play.get("effectsOn"));
        assertEquals(!assist, Kart.easyAssist);
        // One item switches easyAssist and autoSteer together.
        assertEquals(!assist, Kart.autoSteer);
        assertEquals(!layout, Kart.altKeyLayout);
        Play.press(Play.SOFT_RIGHT);
        Play.until(6, 5);
        // Record bytes 2 to 5 hold the four saved toggles, 1 meaning on; sound is not among them.
        byte[] saved = GameCanvas.loadRecord("Real_Driving");
        assertArrayEquals(new byte[] {(byte) (vibration ? 0 : 1), (byte) (effects ? 0 : 1), (byte) (assist ? 0 : 1),
            (byte) (layout ? 0 : 1)}, java.util.Arrays.copyOfRange(saved, 2, 6));

        // A new start reloads the toggles from the record, while sound is off until asked again.
        Play.toMainMenu();
        assertEquals(!vibration, Play.get("racingLineOn"));
        assertEquals(!effects, Play.get("effectsOn"));
        assertEquals(!assist, Kart.easyAssist);
        assertEquals(!layout, Kart.altKeyLayout);
        assertEquals("sound is asked at each start", false, Play.get("soundOn"));
    }

    @Test
    public void helpPagesThroughItsEighteenTopicsBothWays() throws Exception {
        keys(Play.DOWN, Play.DOWN, Play.DOWN);
        Play.press(Play.FIRE);
        Play.until(31, 5);
        // Topic n takes its title from text 381 + n and its page from 399 + n, so 18 topics use
        // 381–398 and 399–416. RIGHT past the last topic wraps to 0 and LEFT from 0 to 17.
        for (int topic = 0; topic < 18; topic++) {
            assertEquals(topic, Play.get("menuCursor"));
            assertTrue("title of topic " + topic, GameCanvas.getString(381 + topic).length() > 0);
            assertTrue("page of topic " + topic, GameCanvas.getString(399 + topic).length() > 20);
            Play.press(Play.RIGHT);
        }
        assertEquals("wraps to the first topic", 0, Play.get("menuCursor"));
        Play.press(Play.LEFT);
        assertEquals(17, Play.get("menuCursor"));
        Play.press(Play.SOFT_RIGHT);
        Play.until(6, 5);
    }

    @Test
    public void aboutScrollsTheCreditsWithTheMidletVersion() throws Exception {
        for (int i = 0; i < 4; i++) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
        Play.until(32, 5);
        // The version shown must match the manifest's MIDlet-Version.
        try (FileInputStream in = new FileInputStream(MANIFEST)) {
            assertEquals(new Manifest(in).getMainAttributes().getValue("MIDlet-Version"), Play.get("appVersion"));
        }
        // With no key, scrollY falls over 10 frames. DOWN held then speeds the scroll until, after
        // 400 frames, scrollRow is past 419.
        int y = (Integer) Play.get("scrollY");
        Play.frames(10);
        assertTrue("scrolls up by itself", (Integer) Play.get("scrollY") < y);
        Play.press(Play.DOWN); // held, it scrolls faster
        Play.frames(400);
        assertTrue("the first lines have scrolled out", (Integer) Play.get("scrollRow") > 419);
        Play.press(Play.SOFT_RIGHT);
        Play.until(6, 5);
    }

    @Test
    public void cheatCodeOnTheMainMenuTogglesAndAWrongKeyRestartsIt() throws Exception {
        // effectsOn is set first so the final check shows that entering the code leaves the
        // options alone.
        Play.set("effectsOn", true);
        // The sequence is 1, 3, 7, 9, *. The stray '0' breaks it, so the following five keys must
        // be a full new sequence, and typing it again switches the cheat off.
        keys('1', '3', '0', '7', '9', '*');
        assertEquals("a wrong key in the middle", false, Play.get("cheatActive"));
        keys('1', '3', '7', '9', '*');
        assertEquals(true, Play.get("cheatActive"));
        assertEquals("the options are left as they were", true, Play.get("effectsOn"));
        assertEquals(6, Play.state());
        keys('1', '3', '7', '9', '*');
        assertEquals("typed again, it is switched off", false, Play.get("cheatActive"));
    }
}
