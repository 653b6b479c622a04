import javax.microedition.midlet.MIDlet;

// Sets the emulator up the way org.microemu.app.Headless does (memory record stores, no window).
public class Host extends MIDlet {

    static MIDlet started;

    static synchronized MIDlet start() throws Exception {
        if (started == null) {
            // The emulator boots only once per VM; startApp then sets started.
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "Host"});
            // Waits up to 100 × 50 ms, 5 s, and returns null if startApp never ran.
            for (int i = 0; i < 100 && started == null; i++) {
                Thread.sleep(50);
            }
        }
        return started;
    }

    protected void startApp() {
        started = this;
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
