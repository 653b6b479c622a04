/*
 * The MIDlet's lifecycle drives the game screen: it is built on the first start, shown on each
 * start, told when hidden, and stopped on destroy.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet the host starts.
public class GloftREDR extends MIDlet {

    static GloftREDR instance;
    static MIDlet midlet;
    private GameScreen game;

    public GloftREDR() {
        instance = this;
        midlet = this;
    }

    protected void startApp() {
        // Startup can run again after a pause: the same screen is reused, and start() launches no
        // second loop thread while one runs.
        if (game == null) {
            game = new GameScreen(this, Display.getDisplay(this));
        }
        Display.getDisplay(this).setCurrent(game);
        game.start();
    }

    protected void pauseApp() {
        if (game != null) {
            game.onHidden();
        }
    }

    protected void destroyApp(boolean unconditional) {
        // Ends the loop in GameCanvas.run, which then calls notifyDestroyed.
        GameCanvas.appState = -1;
    }
}
