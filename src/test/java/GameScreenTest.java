import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules the screens rest on: the state stack, leaving and entering states, the two records.
public class GameScreenTest {

    @BeforeClass
    public static void boot() throws Exception {
        Play.toMainMenu();
    }

    static Object call(String name, Object... args) throws Exception {
        for (Method m : GameScreen.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Field field(String name) throws Exception {
        Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static int depth() throws Exception {
        return field("selectedIndex").getInt(null);
    }

    @Test
    public void stackPushesPopsAndUnwindsToAStateOnIt() throws Exception {
        int menu = depth();
        assertEquals(6, GameScreen.peekAt(menu));
        call("push", 31);
        Play.frames(1);
        assertEquals(31, Play.state());
        assertEquals(6, GameScreen.peekAt(menu));
        assertEquals(31, GameScreen.peekAt(menu + 1));
        call("pop");
        Play.frames(1);
        assertEquals(6, Play.state());
        assertEquals(menu, depth());
        call("push", 30);
        Play.frames(1);
        call("push", 31);
        Play.frames(1);
        call("pushUnique", 6);
        Play.frames(1);
        assertEquals(6, Play.state());
        assertEquals(menu, depth());
        call("pushUnique", 32);
        Play.frames(1);
        assertEquals(32, Play.state());
        assertEquals(menu + 1, depth());
        call("pop");
        Play.frames(2);
    }

    @Test
    public void aStateChangeLeavesTheOldStateThenEntersTheNew() throws Exception {
        field("cursor2").setInt(null, 3);
        call("push", 31);
        Play.frames(1);
        assertEquals(3, ((short[]) field("savedCursors").get(null))[6]);
        assertEquals(6, field("lastState").getInt(null));
        assertEquals(6, field("previousState").getInt(null));
        Play.frames(1);
        assertEquals(GameCanvas.getString(59), field("messageText").get(null));
        call("pop");
        Play.frames(2);
    }

    @Test
    public void settingsAreWrittenAndReadBack() throws Exception {
        field("effectsOn").setBoolean(null, false);
        Kart.hardMode = true;
        field("bestScore").setInt(null, 0x12345);
        call("saveSettings");
        field("effectsOn").setBoolean(null, true);
        Kart.hardMode = false;
        field("bestScore").setInt(null, 0);
        assertEquals(Boolean.TRUE, call("loadSettings"));
        assertFalse(field("effectsOn").getBoolean(null));
        assertTrue(Kart.hardMode);
        assertEquals(0x12345, field("bestScore").getInt(null));
    }

    @Test
    public void careerIsWrittenAndRestored() throws Exception {
        field("careerTime").setInt(null, 54321);
        field("careerLevel").setInt(null, 2);
        ((byte[]) field("profileBytes").get(null))[1] = 5;
        call("saveCareer");
        field("careerTime").setInt(null, 0);
        field("careerLevel").setInt(null, 0);
        ((byte[]) field("profileBytes").get(null))[1] = 0;
        assertEquals(Boolean.TRUE, call("restoreCareer"));
        assertEquals(54321, field("careerTime").getInt(null));
        assertEquals(2, field("careerLevel").getInt(null));
        assertEquals(5, ((byte[]) field("profileBytes").get(null))[1]);
    }
}
