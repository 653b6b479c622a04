import static org.junit.Assert.*;

import java.lang.reflect.Method;
import javax.microedition.rms.RecordStore;

// Helpers of the career tests (states 19-29, 10-14, 16 and the record "Real_Driving_Career"): the game's fields read
// by name, the record as saved, and the player's ways through the hub.
class Career {

    /**
     * The MIDP key code of '*'.
     */
    static final int STAR = 42;

    static int num(String name) throws Exception {
        return (Integer) Play.get(name);
    }

    static int money() throws Exception {
        return num("careerMoney");
    }

    static boolean owned(int car) throws Exception {
        // Car n is owned when bit n of ownedCars is set.
        return (num("ownedCars") & 1 << car) != 0;
    }

    // The text of the message box (state 16).
    static int message() throws Exception {
        return ((int[]) Play.get("messageBoxTextIds"))[0];
    }

    static int stat(int car, int kind) throws Exception {
        Method m = GameScreen.class.getDeclaredMethod("sumUpgradePercents", int.class, int.class, int.class, int.class);
        m.setAccessible(true);
        // A null receiver: the method is static.
        return (Integer) m.invoke(null, car, kind, -1, -1);
    }

    // The record as saved: ..., active car (byte), money (int), owned cars (int), ints little-endian.
    static int[] record() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("Real_Driving_Career", false);
        byte[] d = rs.getRecord(1);
        rs.closeRecordStore();
        int n = d.length;
        // Fields are counted from the record's end: the car byte at n - 9 (signed), money at n -
        // 8, owned cars at n - 4.
        return new int[] {d[n - 9], readInt(d, n - 8), readInt(d, n - 4)};
    }

    static int readInt(byte[] d, int at) {
        // Little-endian: bytes 0x3F, 0x42, 0x0F, 0x00 give 0x000F423F = 999999.
        return (d[at] & 0xff) | (d[at + 1] & 0xff) << 8 | (d[at + 2] & 0xff) << 16 | (d[at + 3] & 0xff) << 24;
    }

    // Main menu → career hub (item 1); with cheat, the cheat sequence first and '*' in the hub (money 999999).
    static void toHub(boolean cheat) throws Exception {
        // With the cheat on, the money is set as well.
        toHub(cheat, cheat);
    }

    // The same, with the cheat sequence on the main menu and, with money, '*' in the hub.
    static void toHub(boolean cheat, boolean money) throws Exception {
        Play.toMainMenu();
        if (cheat) {
            Play.cheatCode();
        }
        // DOWN then FIRE picks item 1 of the main menu.
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.until(19, 20);
        if (money) {
            Play.press(STAR);
        }
    }

    // From the hub: back to the main menu, the cheat sequence there, the hub again and '*': money 999999.
    static void cheat() {
        Play.press(Play.SOFT_RIGHT);
        Play.until(6, 10);
        Play.cheatCode();
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.until(19, 20);
        Play.press(STAR);
    }

    // Hub icon (0 garage, 1 championships, 2 dealer, 3 test tracks, 4 career series, 5 tuning) opened from the hub.
    static void open(int icon) {
        // LEFT, UP, UP bring the cursor to icon 0 wherever it was, so the moves below start from
        // there.
        Play.press(Play.LEFT);
        Play.press(Play.UP);
        Play.press(Play.UP);
        int[][] moves = {{}, {Play.DOWN}, {Play.DOWN, Play.DOWN}, {Play.RIGHT}, {Play.RIGHT, Play.DOWN},
                {Play.DOWN, Play.DOWN, Play.RIGHT}};
        for (int k : moves[icon]) {
            Play.press(k);
        }
        Play.press(Play.FIRE);
    }

    // In the dealer (24): buys the car shown, answers "use this car now?" (11), back in the dealer.
    static void buyShownCar(boolean use) {
        Play.press(Play.FIRE);
        // The state must change on the same press, without waiting frames.
        assertEquals("buy confirm", 12, Play.state());
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        assertEquals("use this car now?", 11, Play.state());
        if (use) {
            // With use, RIGHT moves to the other answer before FIRE.
            Play.press(Play.RIGHT);
        }
        Play.press(Play.FIRE);
        Play.until(24, 10);
        Play.frames(10);
    }

    static int priceOf(int car) throws Exception {
        Method m = GameScreen.class.getDeclaredMethod("getCarField", int.class, int.class);
        m.setAccessible(true);
        // Field 9 of a car is taken as its price.
        return (Integer) m.invoke(null, car, 9);
    }

    // From the hub to the stage list (26) of the first series.
    static void toStages() {
        open(4);
        Play.until(25, 10);
        Play.press(Play.FIRE);
        Play.until(26, 100);
    }

    // Moves the stage cursor down, waiting for each row's slide.
    static void row(int steps) {
        for (int i = 0; i < steps; i++) {
            Play.press(Play.DOWN);
            // Each move waits for the row's slide, or the next press could be lost.
            Play.frames(20);
        }
    }
}
