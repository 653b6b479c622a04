/*
 * Runs GameScreen's state stack through Play's reflective get, set and call helpers on one game
 * booted to the main menu (state 6). A push, pop or pushUnique takes effect only on the next
 * frame, so every call is followed by frames. Each test pops back to the menu so the next one
 * starts from the same stack.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules the screens rest on: the state stack, leaving and entering states.
public class GameScreenTest {

    @BeforeClass
    public static void boot() throws Exception {
        Play.toMainMenu();
    }

    static int depth() throws Exception {
        return (Integer) Play.get("stackDepth");
    }

    @Test
    public void stackPushesPopsAndUnwindsToAStateOnIt() throws Exception {
        // The menu's stack index, read back later to show that the pops and unwinds return to it.
        int menu = depth();
        assertEquals(6, GameScreen.peekAt(menu));
        Play.call("push", 31);
        Play.frames(1);
        assertEquals(31, Play.state());
        assertEquals(6, GameScreen.peekAt(menu));
        assertEquals(31, GameScreen.peekAt(menu + 1));
        Play.call("pop");
        Play.frames(1);
        assertEquals(6, Play.state());
        assertEquals(menu, depth());
        Play.call("push", 30);
        Play.frames(1);
        Play.call("push", 31);
        Play.frames(1);
        // pushUnique to a state already on the stack unwinds to it instead of pushing a second
        // copy, and for state 32, which is not on the stack, it pushes.
        Play.call("pushUnique", 6);
        Play.frames(1);
        assertEquals(6, Play.state());
        assertEquals(menu, depth());
        Play.call("pushUnique", 32);
        Play.frames(1);
        assertEquals(32, Play.state());
        assertEquals(menu + 1, depth());
        Play.call("pop");
        Play.frames(2);
    }

    @Test
    public void aStateChangeLeavesTheOldStateThenEntersTheNew() throws Exception {
        Play.set("menuCursor", 3);
        Play.call("push", 31);
        Play.frames(1);
        // Leaving the menu stores its cursor under its state number and records the menu as the
        // state returned to.
        assertEquals(3, ((short[]) Play.get("savedCursors"))[6]);
        assertEquals(6, (int) (Integer) Play.get("raceReturnState"));
        assertEquals(6, (int) (Integer) Play.get("previousState"));
        Play.frames(1);
        // The title is set one frame later than the change of state.
        assertEquals(GameCanvas.getString(59), Play.get("titleText"));
        Play.call("pop");
        Play.frames(2);
    }
}
