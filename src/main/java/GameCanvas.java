import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/*
 * The engine: a full-screen canvas with the game loop, keys, timing, fixed-point math,
 * resource packs, texts and record stores. The game class extends it.
 *
 * Pack container (a classpath resource such as "/5"):
 *   u16 entry count, then for each entry: u8 type, u32 length (big-endian), then the entries' bytes in order.
 *   Entry types: 0 wav, 1 midi, 2 amr, 3 data (no sound).
 * Array entries (loadData) hold big-endian signed 16-bit values.
 * A text pack part (loadTexts) is one entry: u16 first id, u16 count, then count strings as u16 length + UTF-8 bytes.
 * Pack "/1" holds the math tables: entry 0 the sine of 0 .. a quarter circle, entry 1 the tangent, each
 * (fullCircle / 4 + 1) values as u32 20.12 fixed point.
 */
public abstract class GameCanvas extends Canvas implements Runnable {

    static Canvas canvas;
    static MIDlet midlet;
    static Display display;
    static Graphics graphics;
    private static Image screenImage;

    // -1 ends the loop and the MIDlet.
    static int appState;
    // Set once the loop runs.
    static boolean running;
    // Everything must be repainted (after an interruption).
    static boolean forceRedraw;
    static boolean pointerDown;
    static boolean enabled;

    static int screenWidth = 240;
    static int screenHeight = 320;
    static final int halfSpan = 120;

    // ms of the last frame, frame number, ms since the start.
    static int frameTime;
    static int frameTick;
    static int clockMs;
    private static final int frameMs = 40;
    private static long loadEnd;

    // 20.12 fixed point, angles in fullCircle units.
    static final int fixedOne = 1 << 12;
    static final int fullCircle = 2048;
    static final int quarterAngle = fullCircle >> 2;
    // The heading the race camera is carried from the player's car to its place: straight back along the track.
    static final int baseAngle = fullCircle >> 1;
    private static int[] sinTable;
    private static int[] tanTable;
    static int hitX, hitY;
    // The darkest a shaded line gets, 20.12.
    static int minBrightness = fixedOne / 4;
    private static java.util.Random random = new java.util.Random();

    // Keys: game key numbers 1-4 up/down/left/right, 5 fire, 6-15 the digits 0-9, 16 '*', 17 '#', 18/19 soft keys.
    private static int[] boundCodes = new int[32];
    private static int[] boundKeys = new int[32];
    private static int boundCount;
    private static int[] actionKeys = {0, 1, 2, 3, 4, 5};
    private static int held, pressed, pressedPending, lastPending = -1, lastKey = -1;

    // The open pack.
    private static byte[] pack;
    private static int[] entryOffsets;
    private static int[] entryTypes;
    private static int position;
    static int entryType;

    private static String[] texts = new String[0];
    static String encoding = "UTF-8";

    GameCanvas(Object midlet, Object display) {
        setFullScreenMode(true);
        canvas = this;
        GameCanvas.midlet = (MIDlet) midlet;
        GameCanvas.display = (Display) display;
        // All drawing goes to this off-screen image; paint only copies it to the screen.
        screenImage = Image.createImage(screenWidth, screenHeight);
        graphics = screenImage.getGraphics();
    }

    abstract void renderFrame();

    // Sent when the game is shown again (phase 5).
    public void onShown() {
        forceRedraw = true;
    }

    // Sent when the game is hidden (phase 4).
    public void onHidden() {
    }

    protected void showNotify() {
        onShown();
    }

    protected void hideNotify() {
        onHidden();
    }

    void start() {
        if (!running) {
            running = true;
            new Thread(this).start();
        }
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (appState != -1) {
            long start = System.currentTimeMillis();
            // Time spent loading before loadEnd is left out. Example: last 1000, loadEnd 1500 and
            // start 1540 give a frame of 40 ms.
            step((int) (start - Math.max(last, loadEnd)));
            last = start;
            repaint();
            serviceRepaints();
            long wait = frameMs - (System.currentTimeMillis() - start);
            try {
                // At least 1 ms of sleep, so the event thread gets time even when a frame runs
                // over frameMs (40 ms, 25 frames a second).
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
        running = false;
        // The loop ends only when appState is -1; the MIDlet is then destroyed from this thread.
        midlet.notifyDestroyed();
    }

    // One frame of ms milliseconds: timing, keys, the game's frame.
    final void step(int ms) {
        // Taken before the frame: a redraw requested while the frame runs survives into the next
        // frame, unless one was already pending.
        boolean redraw = forceRedraw;
        frameTime = ms;
        clockMs += ms;
        frameTick++;
        // Key handlers run on the event thread; this lock makes one frame see every press made
        // since the last frame, and each press only once.
        synchronized (boundCodes) {
            pressed = pressedPending;
            pressedPending = 0;
            lastKey = lastPending;
            lastPending = -1;
        }
        renderFrame();
        if (redraw) {
            forceRedraw = false;
        }
    }

    protected void paint(Graphics g) {
        g.drawImage(screenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    // Keys

    private int toKey(int keyCode) {
        // Explicit bindings take precedence over the digit, soft-key and game-action mappings.
        for (int i = 0; i < boundCount; i++) {
            if (boundCodes[i] == keyCode) {
                return boundKeys[i];
            }
        }
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            // Example: KEY_NUM5 gives key 11.
            return 6 + keyCode - KEY_NUM0;
        }
        switch (keyCode) {
            case KEY_STAR:
                return 16;
            case KEY_POUND:
                return 17;
            case -6:
                return 18;
            case -7:
                return 19;
        }
        int action = 0;
        // getGameAction throws IllegalArgumentException for a code that is not a valid key code;
        // such a key maps to nothing.
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {
        }
        switch (action) {
            case UP:
                return actionKeys[1];
            case DOWN:
                return actionKeys[2];
            case LEFT:
                return actionKeys[3];
            case RIGHT:
                return actionKeys[4];
            case FIRE:
                return actionKeys[5];
        }
        return -1;
    }

    protected void keyPressed(int keyCode) {
        int key = toKey(keyCode);
        // Key numbers are bits of an int: 0 and -1 are ignored, and a usable key number is at most
        // 31.
        if (key > 0) {
            synchronized (boundCodes) {
                held |= 1 << key;
                pressedPending |= 1 << key;
                lastPending = key;
            }
        }
    }

    protected void keyReleased(int keyCode) {
        int key = toKey(keyCode);
        if (key > 0) {
            synchronized (boundCodes) {
                held &= ~(1 << key);
            }
        }
    }

    protected void pointerPressed(int x, int y) {
        pointerDown = true;
    }

    protected void pointerReleased(int x, int y) {
        pointerDown = false;
    }

    // The key pressed this frame, or -1.
    static int getKeyAction() {
        return lastKey;
    }

    static boolean isKeyDown(int key) {
        // A key pressed and released within one frame still counts as down for that frame.
        return ((held | pressed) & (1 << key)) != 0;
    }

    static boolean isKeyPress(int key) {
        return (pressed & (1 << key)) != 0;
    }

    // Maps a key code (or, with gameAction, a game action 1-5) to a game key number.
    static void setKeyBinding(boolean gameAction, int keyCode, int key) {
        if (gameAction) {
            // Here keyCode is an index of actionKeys, 0 .. 5.
            actionKeys[keyCode] = key;
            return;
        }
        int i = 0;
        // Binding a code again replaces its key; at most 32 different codes can be bound.
        while (i < boundCount && boundCodes[i] != keyCode) {
            i++;
        }
        boundCodes[i] = keyCode;
        boundKeys[i] = key;
        if (i == boundCount) {
            boundCount++;
        }
    }

    // A new scene starts: keys pressed before it are dropped.
    static void clearKeys() {
        synchronized (boundCodes) {
            held = 0;
            pressed = 0;
            pressedPending = 0;
            lastKey = -1;
            lastPending = -1;
        }
    }

    // Lets the device rest after a long load.
    static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    // A long load ended: it does not count as frame time.
    static void finishLoading() {
        loadEnd = System.currentTimeMillis();
    }

    // Drawing

    static void fillRect(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h);
    }

    private static int fillColor;

    static void setFillColor(int argb) {
        fillColor = argb;
    }

    // Fills with the colour of setFillColor, blended by its alpha, on the screen buffer.
    static void fillAlphaRect(Graphics g, int x, int y, int w, int h) {
        // drawRGB here refuses pixels off the screen, where a phone clips them: clip first
        if (x < 0) {
            // Shrinks the rectangle to the screen; w and h may drop to 0 or below, and then
            // nothing is drawn.
            w += x;
            x = 0;
        }
        if (y < 0) {
            h += y;
            y = 0;
        }
        w = Math.min(w, screenWidth - x);
        h = Math.min(h, screenHeight - y);
        if (w <= 0 || h <= 0) {
            return;
        }
        // An opaque colour needs no blending.
        if ((fillColor >>> 24) == 0xFF) {
            g.setColor(fillColor);
            g.fillRect(x, y, w, h);
            return;
        }
        // the host's drawRGB writes the alpha instead of blending: blend with the screen buffer here
        int a = fillColor >>> 24;
        int[] row = new int[w];
        for (int j = 0; j < h; j++) {
            screenImage.getRGB(row, 0, w, x, y + j, w, 1);
            for (int i = 0; i < w; i++) {
                int p = row[i];
                // Example: alpha 128 over screen red 0 with fill red 255 gives 128.
                int r = ((p >> 16 & 0xFF) * (255 - a) + (fillColor >> 16 & 0xFF) * a) / 255;
                int gr = ((p >> 8 & 0xFF) * (255 - a) + (fillColor >> 8 & 0xFF) * a) / 255;
                int b = ((p & 0xFF) * (255 - a) + (fillColor & 0xFF) * a) / 255;
                row[i] = 0xFF000000 | r << 16 | gr << 8 | b;
            }
            // The row is already blended and opaque, so alpha is not processed.
            g.drawRGB(row, 0, w, x, y + j, w, 1, false);
        }
    }

    static void setClipRect(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    static void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    static void setColor(int r, int g, int b) {
        graphics.setColor(r, g, b);
    }

    static void drawRegion(Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        graphics.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
    }

    // Fixed-point math

    static int fixedToInt(int value) {
        return value >> 12;
    }

    static int fixedMul(int a, int b) {
        // Multiplied in long so the 24-bit-fraction product does not overflow. Example: 2.0 × 3.0
        // = (2 << 12) × (3 << 12) >> 12 = 6 << 12.
        return (int) ((long) a * b >> 12);
    }

    static int fixedDiv(int a, int b) {
        // A divisor of 0 throws ArithmeticException.
        return (int) (((long) a << 12) / b);
    }

    static int add(int a, int b) {
        return a + b;
    }

    static int sub(int a, int b) {
        return a - b;
    }

    static int sin(int angle) {
        // fullCircle is a power of two, so the mask wraps any angle, negative ones included: -1
        // becomes 2047.
        angle &= fullCircle - 1;
        int half = fullCircle >> 1;
        int sign = angle >= half ? -1 : 1;
        // Folds the angle into the first quarter. Example: 1536 (three quarters) has sign -1 and
        // folds to 512, so the result is -sinTable[512].
        angle %= half;
        if (angle > quarterAngle) {
            angle = half - angle;
        }
        return sign * sinTable[angle];
    }

    static int cos(int angle) {
        return sin(angle + quarterAngle);
    }

    static int tan(int angle) {
        // Tangent repeats every half circle.
        angle &= (fullCircle >> 1) - 1;
        if (angle > quarterAngle) {
            // tan(a) = -tan(half - a) for an angle past the quarter.
            return -tanTable[(fullCircle >> 1) - angle];
        }
        return tanTable[angle];
    }

    // Where segment 1-2 crosses segment 3-4: 0 if it does not, else the side (1 or -1) point 1 lies on;
    // the crossing point goes to hitX, hitY.
    static int intersectSegments(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        long dx = x2 - x1, dy = y2 - y1, ex = x4 - x3, ey = y4 - y3;
        // A zero cross product means parallel or collinear segments, which count as not crossing.
        long den = dx * ey - dy * ex;
        if (den == 0) {
            return 0;
        }
        long t = (x3 - x1) * ey - (y3 - y1) * ex;
        long u = (x3 - x1) * dy - (y3 - y1) * dx;
        if (den < 0) {
            den = -den;
            t = -t;
            u = -u;
        }
        // Both parameters must lie in [0, den]: the segments cross, end points included.
        if (t < 0 || t > den || u < 0 || u > den) {
            return 0;
        }
        hitX = (int) (x1 + dx * t / den);
        hitY = (int) (y1 + dy * t / den);
        // The sign of the cross product says which side of segment 3-4 point 1 lies on; a point on
        // the line counts as 1.
        long side = ex * (y1 - y3) - ey * (x1 - x3);
        return side >= 0 ? 1 : -1;
    }

    // A random number in [min, max).
    static int randomRange(int min, int max) {
        // The sign bit is masked off so the remainder is never negative; max must be greater than
        // min.
        return min + (random.nextInt() & 0x7FFFFFFF) % (max - min);
    }

    // Loads the math tables, entries first .. last of a pack (sine, tangent).
    static void loadMathTables(String name, int first, int last) {
        openPack(name);
        int[][] tables = new int[last - first + 1][];
        for (int n = first; n <= last; n++) {
            seekEntry(n);
            // Each table holds quarterAngle + 1 values: angles 0 .. quarter, both included.
            int[] table = new int[quarterAngle + 1];
            for (int i = 0; i < table.length; i++) {
                table[i] = readInt();
            }
            tables[n - first] = table;
        }
        closePack();
        // With first == last both tables are the same entry.
        sinTable = tables[0];
        tanTable = tables[tables.length - 1];
    }

    // Packs

    static void openPack(String name) {
        try {
            InputStream in = GameCanvas.class.getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                out.write(chunk, 0, n);
            }
            in.close();
            pack = out.toByteArray();
        } catch (Exception e) {
            // Any failure, a resource not found included, becomes an unchecked exception naming
            // the pack.
            throw new RuntimeException("pack " + name);
        }
        position = 0;
        int count = readShort();
        entryTypes = new int[count];
        entryOffsets = new int[count + 1];
        // Data starts after the u16 count and 5 header bytes per entry. Example: 3 entries start
        // at byte 17.
        int offset = 2 + count * 5;
        for (int i = 0; i < count; i++) {
            entryTypes[i] = readByte();
            entryOffsets[i] = offset;
            offset += readInt();
        }
        // An extra end offset, so seekEntry can give the length of the last entry too.
        entryOffsets[count] = offset;
    }

    static void closePack() {
        pack = null;
        entryOffsets = null;
        entryTypes = null;
    }

    static int seekEntry(int n) {
        position = entryOffsets[n];
        entryType = entryTypes[n];
        // Returns the entry's length in bytes and leaves the read position at its start.
        return entryOffsets[n + 1] - position;
    }

    static byte[] readEntry(int n) {
        byte[] data = new byte[seekEntry(n)];
        System.arraycopy(pack, position, data, 0, data.length);
        position += data.length;
        return data;
    }

    static int readByte() {
        return pack[position++] & 0xFF;
    }

    static int readShort() {
        return readByte() << 8 | readByte();
    }

    static int readInt() {
        // Two unsigned 16-bit halves; a value of 2^31 or more comes out negative.
        return readShort() << 16 | readShort();
    }

    static void skip(int n) {
        position += n;
    }

    // An array entry, as short[].
    static Object loadData(int n) {
        // Two bytes per value; an odd last byte is not read.
        short[] values = new short[seekEntry(n) >> 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = (short) readShort();
        }
        return values;
    }

    // Texts

    static void loadTexts(String name, int part) {
        openPack(name);
        seekEntry(part);
        int first = readShort();
        int count = readShort();
        // Grown to fit the part's ids; texts loaded from other parts keep their places.
        if (texts.length < first + count) {
            String[] grown = new String[first + count];
            System.arraycopy(texts, 0, grown, 0, texts.length);
            texts = grown;
        }
        for (int i = 0; i < count; i++) {
            int length = readShort();
            try {
                texts[first + i] = new String(pack, position, length, encoding);
            } catch (Exception e) {
                // Falls back to the platform's default encoding when decoding with `encoding`
                // fails.
                texts[first + i] = new String(pack, position, length);
            }
            position += length;
        }
        closePack();
    }

    static void clearTexts() {
        texts = new String[0];
    }

    static String getString(int id) {
        return texts[id];
    }

    // Record stores

    static byte[] loadRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            // Only record 1 of a store is used; a store with no records reads as null.
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    static void saveRecord(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                if (store.getNumRecords() > 0) {
                    // Record 1 is overwritten, so a store never holds more than one record.
                    store.setRecord(1, data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
