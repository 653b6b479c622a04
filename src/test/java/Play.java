import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

// Drives the game as the MIDlet's loop does: key events into GameCanvas, then one renderFrame per 40 ms frame.
class Play {

    // The emulator's key codes for the arrows, fire and the soft keys.
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * Set by start. Every helper drives this instance.
     */
    static GameScreen game;

    // A new game on the emulator (Host), booted through states 1-5 to the main menu (6).
    static GameScreen toMainMenu() throws Exception {
        start();
        // 400 frames is 16 s of game time for the boot to reach state 3.
        until(3, 400);
        press(FIRE);
        until(4, 10);
        // 200 frames for the loading screen (4) before its key is taken.
        frames(200);
        press(FIRE);
        until(5, 10);
        press(FIRE);
        until(6, 100);
        return game;
    }

    static GameScreen start() throws Exception {
        Host.start();
        GloftREDR.midlet = Host.started;
        // a start after another in this VM: no soft-key labels yet (boot makes new, empty fonts), as in a new VM
        for (String label : new String[] {"leftSoftKeyLabel", "rightSoftKeyLabel"}) {
            java.lang.reflect.Field f = GameScreen.class.getDeclaredField(label);
            f.setAccessible(true);
            f.setInt(null, -1);
        }
        set("stackDepth", 0); // and an empty state stack
        game = new GameScreen(Host.started, Display.getDisplay(Host.started));
        return game;
    }

    static int state() {
        return GameScreen.currentState;
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // 40 ms per step, 25 frames per second of game time.
            game.step(40);
        }
    }

    // Runs frames until the state is reached and has been entered; fails after max frames.
    static void until(int state, int max) {
        for (int i = 0; i < max && state() != state; i++) {
            game.step(40);
        }
        if (state() != state) {
            throw new AssertionError("state " + state() + ", not " + state);
        }
        // One frame more, since a state is entered on the frame after it is set.
        game.step(40);
    }

    // A key press and release, each seen by a frame, then a few frames for the game to act.
    static void press(int keyCode) {
        game.keyPressed(keyCode);
        // The frame runs while the key is down, so the key is seen held. tap releases it before
        // any frame.
        game.step(40);
        game.keyReleased(keyCode);
        frames(3);
    }

    // The cheat code, typed on the main menu.
    static void cheatCode() {
        for (int k : new int[] {'1', '3', '7', '9', '*'}) {
            press(k);
        }
    }

    // A key pressed and released within one frame.
    static void tap(int keyCode) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
        frames(1);
    }

    // From the main menu: the first track, the first car, its load and the fly-over, to the countdown (46).
    static void toCountdown() {
        press(FIRE);
        until(17, 20);
        press(FIRE);
        until(18, 20);
        press(FIRE);
        until(4, 20);
        frames(200);
        tap(FIRE);
        until(45, 50);
        press(FIRE);
        // Up to 800 frames for the fly-over and grid to reach the countdown.
        until(46, 800);
    }

    // The game's fields and methods, by name.
    static Object get(String name) throws Exception {
        Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        // Static fields only: get(null) has no instance.
        return f.get(null);
    }

    static void set(String name, Object value) throws Exception {
        Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static Object call(String name, Object... args) throws Exception {
        for (Method m : GameScreen.class.getDeclaredMethods()) {
            // Methods are matched by name and argument count alone, and the first match is
            // invoked.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                try {
                    // A null receiver: only static methods can be called.
                    return m.invoke(null, args);
                } catch (InvocationTargetException e) {
                    // The game's own exception reaches the test, not the reflection wrapper.
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
