/*
 * Builds sprite entries byte by byte, loads them into Sprite and checks text measuring and
 * wrapping, animation timing through Animator, frame drawing with offsets and mirroring, palette
 * fallback once source data is freed, and startLine scrolling. The sprite helpers write the same
 * layout the loader reads. Tests then check Sprite's static lastTextWidth and lastTextHeight,
 * Animator's private frame index, or pixels of a drawn Image.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // Runs once, before any test creates an Image or a sprite.
        Host.start();
    }

    // A sprite entry: one palette {colours}, frames of {x, y, w, h, then x, y, w, h, colour, style per part}
    // (an empty part list for font cells), and animations of {frame, ticks, ...}.
    static Sprite sprite(int[] colours, int spacing, int[][] frames, int[][] animations) throws Exception {
        return sprite(1, colours, spacing, frames, animations);
    }

    // The same with `palettes` palettes, colours holding each palette's colours in turn.
    static Sprite sprite(int palettes, int[] colours, int spacing, int[][] frames, int[][] animations)
            throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Palette count, colours per palette, then each colour as a 4-byte int; colours.length /
        // palettes truncates, so colours must hold whole palettes.
        out.writeByte(palettes);
        out.writeByte(colours.length / palettes);
        for (int c : colours) {
            out.writeInt(c);
        }
        out.writeByte(spacing);
        // After the spacing byte, frames follow as a short count; each frame has four shorts, a
        // part count byte, and per part four shorts, a colour byte and a style byte.
        out.writeShort(frames.length);
        for (int[] f : frames) {
            for (int i = 0; i < 4; i++) {
                out.writeShort(f[i]);
            }
            // Six ints per part, so the 16-int outlined frame used below writes (16 - 4) / 6 = 2
            // parts.
            out.writeByte((f.length - 4) / 6);
            for (int i = 4; i < f.length; i += 6) {
                for (int j = 0; j < 4; j++) {
                    out.writeShort(f[i + j]);
                }
                out.writeByte(f[i + 4]);
                out.writeByte(f[i + 5]);
            }
        }
        out.writeShort(animations.length);
        for (int[] a : animations) {
            // Pairs of frame and ticks, so {0, 1, 1, 2, 2, 1} writes 3 steps.
            out.writeByte(a.length / 2);
            for (int i = 0; i < a.length; i += 2) {
                out.writeShort(a[i]);
                out.writeByte(a[i + 1]);
            }
        }
        // The entry starts 3 bytes in, with those bytes left zero, so load is exercised at a
        // non-zero offset.
        byte[] entry = new byte[3 + bytes.size()];
        System.arraycopy(bytes.toByteArray(), 0, entry, 3, bytes.size());
        Sprite sprite = new Sprite();
        sprite.load(entry, 3);
        return sprite;
    }

    @Test
    public void textIsMeasuredAndWrappedAtSpaces() throws Exception {
        // cells 30 wide (wider than any device glyph): a b c d e f and space all map to cell 0
        Sprite font = sprite(new int[] {0xFFFFFFFF}, 2, new int[][] {{0, 0, 30, 12}}, new int[0][]);
        short[] map = new short['g'];
        for (int i = 0; i < map.length; i++) {
            // indexOf treats i as a character, so only these seven characters map to cell 0; '\n'
            // and every other code below 'g' map to -1.
            map[i] = (short) ("abcdef ".indexOf(i) < 0 ? -1 : 0);
        }
        font.setMapping(map);
        font.measureText("ab cd", null);
        // Five cells of 30 give 150, so spacing 2 does not widen a line; it only appears between
        // lines.
        assertEquals(150, Sprite.lastTextWidth);
        assertEquals(font.getLineHeight(), Sprite.lastTextHeight);
        short[] lines = font.wrapText("ab cd ef\nabcdef", 100);
        // Line count 5, then each line's end offset: "ab" ends at 2, "cd" at 5 and "ef" at the
        // newline at 8; "abcdef" has no space, so it is cut after three 30-wide cells at 12 and
        // ends at 15.
        assertArrayEquals(new short[] {5, 2, 5, 8, 12, 15}, lines);
        assertEquals("ab\ncd\nef\nabc\ndef", font.wrapString("ab cd ef\nabcdef", 100));
        font.measureText("ab cd ef\nabcdef", lines);
        assertEquals(90, Sprite.lastTextWidth);
        // The widest line is three cells, 90; the height is five lines plus four gaps of 2.
        assertEquals(5 * font.getLineHeight() + 4 * 2, Sprite.lastTextHeight);
    }

    @Test
    public void animationAdvancesAndLoopsThroughAnimator() throws Exception {
        Sprite s = sprite(new int[] {0xFFFF0000}, 0, new int[][] {{0, 0, 4, 4}, {0, 0, 5, 5}, {0, 0, 6, 6}},
                new int[][] {{0, 1, 1, 2, 2, 1}});
        Animator animator = new Animator(s, 0, 0);
        animator.playSequence(0, 2);
        Field frame = Animator.class.getDeclaredField("frameIndex");
        frame.setAccessible(true);
        // Each tick takes 40 here: frame 0 holds for 40, frame 1 for 80 and frame 2 for 40, then
        // the sequence loops; after the second pass, a final 40 finishes it.
        int[] steps = {40, 80, 40, 40, 80};
        int[] frames = {1, 2, 0, 1, 2};
        for (int i = 0; i < steps.length; i++) {
            animator.advance(steps[i]);
            assertEquals(frames[i], frame.getInt(animator));
        }
        assertFalse(animator.isFinished());
        animator.advance(40);
        assertTrue(animator.isFinished());
    }

    @Test
    public void frameIsDrawnAtItsOffsetAndMirrored() throws Exception {
        // a 3x4 red box whose top-left is 1, 2 from the drawing point, a green outline around it
        Sprite s = sprite(new int[] {0xFFFF0000, 0xFF00FF00}, 0,
                new int[][] {{0, 1, 5, 6, 1, 2, 3, 4, 0, 0, 0, 1, 5, 6, 1, 1}}, new int[0][]);
        Image image = Image.createImage(30, 30);
        s.drawFrame(image.getGraphics(), 0, 10, 10, 0, 0, 0);
        // Flag 2 mirrors across the drawing point, so offset x lands at 19 - x: the red part's
        // 1..3 becomes 18..16, and the outline's 0 and 4 become 19 and 15.
        s.drawFrame(image.getGraphics(), 0, 20, 10, 2, 0, 0);
        int[] row = new int[30];
        image.getRGB(row, 0, 30, 0, 13, 30, 1);
        for (int x = 0; x < 30; x++) {
            // Row 13 is 3 below the drawing point, inside the red box's rows 12..15 and across the
            // outline's sides, so green shows only at the outline's left and right columns.
            boolean red = x >= 11 && x <= 13 || x >= 16 && x <= 18;
            boolean green = x == 10 || x == 14 || x == 15 || x == 19;
            // Alpha is masked off; untouched pixels keep the white of a new mutable Image.
            assertEquals("x " + x, red ? 0xFF0000 : green ? 0x00FF00 : 0xFFFFFF, row[x] & 0xFFFFFF);
        }
    }

    @Test
    public void frameOfAPaletteNotBuiltBeforeFreeDataDrawsPaletteZero() throws Exception {
        Sprite s = sprite(2, new int[] {0xFFFF0000, 0xFF0000FF}, 0, new int[][] {{0, 0, 4, 4, 0, 0, 4, 4, 0, 0}},
                new int[0][]);
        // Only palette 0 is cached before freeData, so palette 1, blue, can't be built afterwards
        // and the frame draws in palette 0's red.
        s.buildCache(0, 0, -1, -1);
        s.freeData();
        s.setPalette(1);
        Image image = Image.createImage(10, 10);
        s.drawFrame(image.getGraphics(), 0, 2, 2, 0, 0, 0);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 3, 3, 1, 1);
        assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void startLineScrollsWrappedTextOnly() throws Exception {
        Sprite font = sprite(new int[] {0xFF000000}, 0, new int[][] {{0, 0, 30, 20}}, new int[0][]);
        // drawText ignores startLine, while drawWrapped begins at that line, so "ab" is skipped
        // and "cd" takes the first line's rows.
        font.startLine = 1;
        int line = font.getLineHeight();
        Image image = Image.createImage(100, 2 * line);
        font.drawText(image.getGraphics(), "ab", 0, 0, 0, false);
        assertTrue(inked(image, 0, line));
        image = Image.createImage(100, 2 * line);
        font.drawWrapped(image.getGraphics(), "ab\ncd", null, 0, 0, 0, -1, 0, -1);
        assertTrue(inked(image, 0, line));
        assertFalse(inked(image, line, 2 * line));
    }

    // Whether anything is drawn on rows top .. bottom - 1 of a blank image.
    private static boolean inked(Image image, int top, int bottom) {
        int[] rgb = new int[image.getWidth() * (bottom - top)];
        image.getRGB(rgb, 0, image.getWidth(), 0, top, image.getWidth(), bottom - top);
        return !ExitTest.plain(rgb);
    }
}
