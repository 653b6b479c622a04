/*
 * The phone's vibrator (MIDP 2.0 Display.vibrate).
 * Boot (state 1) calls setEnabled(false) then reset(): the vibrator stays off and none is left running. No option
 * of the game vibrates: option 1 of the options (racingLineOn, state 30) shows the racing line.
 */
final class Device {

    private Device() {
    }

    // Allows or forbids the vibrator; forbidding it stops a running vibration.
    static void setEnabled(boolean on) {
        // Only forbidding has an effect here; setEnabled(true) does nothing.
        if (!on) {
            reset();
        }
    }

    // Stops any running vibration.
    static void reset() {
        if (GameCanvas.display != null) {
            // In MIDP a duration of 0 turns the vibrator off; with no display set yet there is
            // nothing to stop.
            GameCanvas.display.vibrate(0);
        }
    }
}
