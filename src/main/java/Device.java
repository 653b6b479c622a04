/*
 * The phone's vibrator (MIDP 2.0 Display.vibrate).
 * Boot (state 1) calls setEnabled(false) then reset(): this build leaves the vibrator off and makes sure
 * none is running. The player's "vibration" option (vibrationOn, state 30) is the game's own setting;
 * it does not pass through here.
 */
final class Device {

    private Device() {
    }

    // Allows or forbids the vibrator; forbidding it stops a running vibration.
    static void setEnabled(boolean on) {
        if (!on) {
            reset();
        }
    }

    // Stops any running vibration.
    static void reset() {
        if (GameCanvas.display != null) {
            GameCanvas.display.vibrate(0);
        }
    }
}
