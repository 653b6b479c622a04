/*
 * Checks GameCanvas's static helpers one group per test: fixed-point trig and arithmetic with 12
 * fraction bits (4096 is 1.0), segment crossing with the point left in hitX/hitY, packs read by
 * entry and by typed reads, texts by id, saved records, per-frame key state and the translucent
 * fill. setUp boots the emulator host once for the class and builds one engine whose renderFrame
 * only counts frames, so step can run without drawing. It also loads the math tables the trig test
 * reads. The key tests share that engine's static key state, so each releases its key before it
 * ends.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameCanvasTest {

    static int frames;
    static GameCanvas engine;

    @BeforeClass
    public static void setUp() throws Exception {
        Display display = Display.getDisplay(Host.start());
        engine = new GameCanvas(Host.started, display) {
            void renderFrame() {
                frames++;
            }
        };
        GameCanvas.loadMathTables("/1", 0, 1);
    }

    @Test
    public void sinCosTanAtZeroQuarterAndHalf() {
        assertEquals(0, GameCanvas.sin(0));
        // A quarter turn gives exactly 1.0, and a negative angle gives the mirrored value, so
        // angles below zero need no wrapping by the caller.
        assertEquals(4096, GameCanvas.sin(GameCanvas.quarterAngle));
        assertEquals(0, GameCanvas.sin(GameCanvas.fullCircle / 2));
        assertEquals(-4096, GameCanvas.sin(-GameCanvas.quarterAngle));
        assertEquals(4096, GameCanvas.cos(0));
        assertEquals(-4096, GameCanvas.cos(GameCanvas.fullCircle / 2));
        assertEquals(0, GameCanvas.tan(0));
        // An eighth of a circle is 45 degrees, where the tangent is 1.0, which is 4096.
        assertEquals(4096, GameCanvas.tan(GameCanvas.fullCircle / 8));
        assertEquals(-4096, GameCanvas.tan(-GameCanvas.fullCircle / 8));
        assertEquals(0, GameCanvas.tan(GameCanvas.fullCircle / 2));
    }

    @Test
    public void fixedMulAndDiv() {
        assertEquals(6 << 12, GameCanvas.fixedMul(3 << 12, 2 << 12));
        // A negative product keeps its sign: -3.0 times 0.5 is -1.5, which is -(3 << 11).
        assertEquals(-(3 << 11), GameCanvas.fixedMul(-(3 << 12), 1 << 11));
        assertEquals(3 << 11, GameCanvas.fixedDiv(3 << 12, 2 << 12));
        // The fraction is dropped, not rounded: 2 plus 4095/4096 still gives 2.
        assertEquals(2, GameCanvas.fixedToInt((2 << 12) + 4095));
    }

    @Test
    public void segmentsCrossAtTheirCommonPoint() {
        // The two diagonals of the 10 by 10 square cross at (5, 5), and the result -1 or 1 depends
        // on the direction of the first segment, as the reversed call at the next check shows.
        assertEquals(-1, GameCanvas.intersectSegments(0, 0, 10, 10, 0, 10, 10, 0));
        assertEquals(5, GameCanvas.hitX);
        assertEquals(5, GameCanvas.hitY);
        assertEquals(1, GameCanvas.intersectSegments(10, 10, 0, 0, 0, 10, 10, 0));
        // The short segment from (0,0) to (1,1) stops before the other diagonal, so 0 means no
        // crossing.
        assertEquals(0, GameCanvas.intersectSegments(0, 0, 1, 1, 0, 10, 10, 0));
    }

    @Test
    public void packEntriesAreReadBackWithTheirTypes() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The entry count comes first, then one type byte and one int per entry, and the ints 3, 7
        // and 4 match the sizes of the blocks written after the table: three raw bytes, a byte
        // plus a short plus an int, then two shorts.
        out.writeShort(3);
        out.writeByte(0);
        out.writeInt(3);
        out.writeByte(3);
        out.writeInt(7);
        out.writeByte(3);
        out.writeInt(4);
        out.write(new byte[] {1, 2, 3});
        out.writeByte(200);
        out.writeShort(0xFFFE);
        out.writeInt(-5);
        out.writeShort(-2);
        out.writeShort(300);
        writePack("t", bytes.toByteArray());
        GameCanvas.openPack("/t");
        assertArrayEquals(new byte[] {1, 2, 3}, GameCanvas.readEntry(0));
        assertEquals(0, GameCanvas.entryType);
        GameCanvas.seekEntry(1);
        assertEquals(3, GameCanvas.entryType);
        // The byte 200 comes back as 200 and 0xFFFE as 65534, so readByte and readShort return
        // unsigned values while readInt keeps its sign.
        assertEquals(200, GameCanvas.readByte());
        assertEquals(0xFFFE, GameCanvas.readShort());
        assertEquals(-5, GameCanvas.readInt());
        assertArrayEquals(new short[] {-2, 300}, (short[]) GameCanvas.loadData(2));
        GameCanvas.closePack();
    }

    // test-classes is on the class path, where packs are looked up
    static void writePack(String name, byte[] data) throws Exception {
        FileOutputStream file = new FileOutputStream("target/test-classes/" + name);
        file.write(data);
        file.close();
    }

    @Test
    public void textsAreLookedUpById() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(2);
        out.writeByte(3);
        out.writeInt(4);
        out.writeByte(3);
        // The second entry's size adds two shorts (4), "Oui" as a length short plus 3 bytes, and
        // the six Cyrillic letters as a length short plus 12 bytes, for 23.
        out.writeInt(4 + 2 + 3 + 2 + 12);
        out.writeShort(0);
        out.writeShort(0);
        // Entry 1 starts with the first id, 10, and a count of 2, so its two strings are looked up
        // as ids 10 and 11.
        out.writeShort(10);
        out.writeShort(2);
        out.writeUTF("Oui");
        out.writeUTF("Играть");
        writePack("texts", bytes.toByteArray());
        GameCanvas.loadTexts("/texts", 1);
        assertEquals("Oui", GameCanvas.getString(10));
        assertEquals("Играть", GameCanvas.getString(11));
        GameCanvas.clearTexts();
    }

    @Test
    public void recordIsSavedAndReadBack() {
        // No record exists before the first save, and the second save replaces the first rather
        // than adding to it.
        assertNull(GameCanvas.loadRecord("engine_test"));
        GameCanvas.saveRecord("engine_test", new byte[] {4, 5});
        GameCanvas.saveRecord("engine_test", new byte[] {6, 7, 8});
        assertArrayEquals(new byte[] {6, 7, 8}, GameCanvas.loadRecord("engine_test"));
    }

    @Test
    public void keyIsPressedOnceAndHeldWhileDown() {
        engine.keyPressed(Canvas.KEY_NUM1);
        engine.step(40);
        // The press becomes an action only once step runs, it is reported by getKeyAction and
        // isKeyPress for that one frame, and isKeyDown stays true until a step after the release.
        assertEquals(7, GameCanvas.getKeyAction());
        assertTrue(GameCanvas.isKeyPress(7));
        assertTrue(GameCanvas.isKeyDown(7));
        engine.step(40);
        assertEquals(-1, GameCanvas.getKeyAction());
        assertFalse(GameCanvas.isKeyPress(7));
        assertTrue(GameCanvas.isKeyDown(7));
        engine.keyReleased(Canvas.KEY_NUM1);
        engine.step(40);
        assertFalse(GameCanvas.isKeyDown(7));
    }

    @Test
    public void remappedKeyGivesItsNewNumber() {
        GameCanvas.setKeyBinding(false, Canvas.KEY_NUM2, 1);
        engine.keyPressed(Canvas.KEY_NUM2);
        engine.step(40);
        engine.keyReleased(Canvas.KEY_NUM2);
        // Rebinding after the press has been stepped leaves the pending action at 1, so the action
        // is fixed when the press is taken in.
        GameCanvas.setKeyBinding(false, Canvas.KEY_NUM2, 8);
        assertEquals(1, GameCanvas.getKeyAction());
        engine.keyPressed(Canvas.KEY_NUM2);
        engine.step(40);
        engine.keyReleased(Canvas.KEY_NUM2);
        assertEquals(8, GameCanvas.getKeyAction());
    }

    @Test
    public void translucentFillIsBlendedWithTheScreen() throws Exception {
        GameCanvas.graphics.setColor(0xFFFFFF);
        GameCanvas.fillRect(0, 0, 4, 4);
        GameCanvas.setFillColor(0x80000000);
        // The rectangle starts two pixels left of the screen with width 3, so only pixel 0 is
        // covered and pixel 1 must stay white.
        GameCanvas.fillAlphaRect(GameCanvas.graphics, -2, 0, 3, 1);
        // The blended pixels are read back from the private screen image through reflection.
        java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("screenImage");
        f.setAccessible(true);
        int[] px = new int[2];
        ((javax.microedition.lcdui.Image) f.get(null)).getRGB(px, 0, 2, 0, 0, 2, 1);
        // White under half-alpha black comes out as 0x7F in each channel.
        assertEquals(0x7F7F7F, px[0] & 0xFFFFFF);
        assertEquals(0xFFFFFF, px[1] & 0xFFFFFF);
    }
}
