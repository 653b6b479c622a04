import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/*
 * Stand-in for the "More games" promotion overlay, an advertising service of the original release.
 * No promotion is available in this build: isEntryEnabled() and isOpen() answer false, so the main menu
 * leaves the "More games" entry out; should the screen be entered anyway, hasOption() answers true and
 * it is left at once. init, show, paint and setVisible do nothing.
 */
final class Dialog {

    private Dialog() {
    }

    // Called once while loading, with the MIDlet, the canvas and the screen size.
    static void init(MIDlet midlet, Canvas canvas, int width, int height) {
    }

    // Whether the main menu shows the "More games" entry.
    static boolean isEntryEnabled() {
        return false;
    }

    // Whether the promotion can be opened (the menus choose its screen only then).
    static boolean isOpen() {
        return false;
    }

    // Opens the overlay with its title and a start page.
    static void show(String title, int page) {
    }

    // Handles one key action code (21 up, 32 down, 23 left, 24 right, 25 select, 26 back, 0 none);
    // true when the user leaves the overlay.
    static boolean hasOption(int action) {
        return true;
    }

    static void paint(Graphics g) {
    }

    // The game is hidden (false) or shown again (true).
    static void setVisible(boolean visible) {
    }
}
