import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * A sprite: frames of placeholder art in several palettes, the animations that step through them,
 * and, for a font sprite, text drawn with the device font.
 *
 * Sprite entry (a pack entry, big-endian; src/main/packs/build.py sprite_entry / font_entry write it):
 *   u8 palette count, u8 colours per palette, then every palette's colours as u32 ARGB (alpha 0 is
 *      transparent; the data writes it as 0x00F800F8)
 *   u8 line spacing in pixels (fonts; 0 elsewhere)
 *   u16 frame count, then per frame:
 *      s16 x, s16 y, u16 w, u16 h: the frame's box, relative to the point it is drawn at
 *      u8 part count, then per part: s16 x, s16 y, u16 w, u16 h (relative to that point too),
 *         u8 colour index, u8 style (0 filled, 1 outlined, 2 not painted: a place for text or another frame)
 *   u16 animation count, then per animation: u8 step count, then per step: u16 frame, u8 duration in ticks
 * A font sprite's frames are its character cells (unpainted, one box per cell); its character map is a separate
 * array entry (setMapping): entry c is the cell of character code c, or -1. Colour 0 of a palette is its text colour.
 *
 * Transforms are the codes of javax.microedition.lcdui.game.Sprite (0 none, 1 vertical flip, 2 mirror, 3 half turn,
 * 4..7 the quarter turns). Anchors of text are Graphics anchors (0 is TOP | LEFT).
 * Text markup: '\n' starts a line, a backslash and a digit d switch the text to palette d.
 */
final class Sprite {

    // A scratch ARGB buffer of 16 screen rows for the game (Sprite does not write it).
    static int[] pixelBuffer = new int[GameCanvas.screenWidth * 16];

    // Size of the last text measured (measureText).
    static int lastTextWidth;
    static int lastTextHeight;

    // The palettes' colours, paletteColours[palette][colour]; null once the frames are built (freeData).
    int[][] paletteColours;
    int variantCount;

    // frames[frame] = {x, y, w, h, then per part x, y, w, h, colour, style}.
    short[][] frames;

    // The first line drawWrapped draws, added to its own first line.
    int startLine;

    private short[][] animations;
    private Image[][] images;
    /**
     * Colour 0 of each palette is kept here, apart from paletteColours, which freeData clears.
     */
    private int[] inks;
    private int spacing;
    /**
     * palette is the one in use and may be switched by text markup. basePalette is the one restore
     * goes back to.
     */
    private int palette;
    private int basePalette;
    private short[] mapping;
    private Font font;

    /**
     * No text reaches this width, so wrapText with it breaks only at '\n'. As a character limit it
     * means no limit.
     */
    private static final int MAX_WIDTH = 0x7FFFFFF;
    /**
     * A scratch box shared by every sprite; drawFrame overwrites it on each call.
     */
    private static int[] rect = new int[4];
    private static byte[] data;
    private static int position;

    void load(byte[] entry, int offset) {
        data = entry;
        position = offset;
        variantCount = readByte();
        int colours = readByte();
        paletteColours = new int[variantCount][colours];
        inks = new int[variantCount];
        for (int p = 0; p < variantCount; p++) {
            for (int c = 0; c < colours; c++) {
                // readShort sign-extends, so the low half is masked; without the mask a low half
                // of 0x8000 or more would set every bit of the high half. Bytes 00 F8 00 F8 give
                // 0x00F800F8.
                paletteColours[p][c] = readShort() << 16 | readShort() & 0xFFFF;
            }
            // Colour 0 is also kept in inks, so text keeps its colour after freeData drops
            // paletteColours. A palette with no colours gets ink 0.
            inks[p] = colours > 0 ? paletteColours[p][0] : 0;
        }
        spacing = readByte();
        // The count is masked so that a count above 32767 is not read as negative.
        frames = new short[readShort() & 0xFFFF][];
        for (int f = 0; f < frames.length; f++) {
            // The box is read first because the part count that sizes the frame's array comes
            // after it.
            short[] frame = new short[4];
            for (int i = 0; i < 4; i++) {
                frame[i] = readShort();
            }
            int parts = readByte();
            frames[f] = new short[4 + parts * 6];
            System.arraycopy(frame, 0, frames[f], 0, 4);
            for (int i = 4; i < frames[f].length; i += 6) {
                for (int j = 0; j < 4; j++) {
                    frames[f][i + j] = readShort();
                }
                frames[f][i + 4] = (short) readByte();
                frames[f][i + 5] = (short) readByte();
            }
        }
        animations = new short[readShort() & 0xFFFF][];
        for (int a = 0; a < animations.length; a++) {
            // Each step takes two shorts: its frame, then its duration.
            short[] steps = new short[readByte() * 2];
            for (int i = 0; i < steps.length; i += 2) {
                steps[i] = readShort();
                steps[i + 1] = (short) readByte();
            }
            animations[a] = steps;
        }
        // Images start empty and are built on demand (image, getImage) or up front (buildCache).
        images = new Image[variantCount][frames.length];
        // The reader state is static and shared, so only one load may run at a time.
        data = null;
    }

    private static int readByte() {
        return data[position++] & 0xFF;
    }

    private static short readShort() {
        // Big-endian and signed: bytes 0x12, 0x34 give 0x1234, and bytes 0xFF, 0xFE give -2.
        return (short) (readByte() << 8 | readByte());
    }

    // Palettes and the frames' images

    void setPalette(int palette) {
        this.palette = palette;
        basePalette = palette;
    }

    // The palette chosen with setPalette again, after text markup switched it.
    void restore() {
        palette = basePalette;
    }

    // Colour index of the current palette becomes argb (frames built after this use it; colour 0 is the text's).
    void setColor(int index, int argb) {
        // paletteColours must still be there: call this before freeData or freePaletteColours.
        paletteColours[palette][index] = argb;
        if (index == 0) {
            inks[palette] = argb;
        }
    }

    // The character map of a font: entry c is the cell of character code c, or -1.
    void setMapping(short[] map) {
        mapping = map;
    }

    // Builds the images of frames first .. last (last < 0: to the end) in a palette, or, with from >= 0,
    // takes that palette's images for them.
    void buildCache(int palette, int first, int last, int from) {
        if (last < 0) {
            last = frames.length - 1;
        }
        for (int f = first; f <= last; f++) {
            if (from >= 0) {
                // This shares the Image object itself. If palette `from` has not built this frame
                // yet, null is copied.
                images[palette][f] = images[from][f];
            } else {
                buildImage(palette, f);
            }
        }
    }

    // Builds the image of one frame in a palette.
    void buildFrameImage(int palette, int frame) {
        buildCache(palette, frame, frame, -1);
    }

    // The images are built: the colours are no longer needed (a frame not built by now draws palette 0's image,
    // if that one is built).
    void freeData() {
        paletteColours = null;
    }

    // The images of a palette are built: its colours are no longer needed.
    void freePaletteColours(int palette) {
        if (paletteColours != null && palette < variantCount) {
            paletteColours[palette] = null;
        }
    }

    /**
     * After this, the frame, animation and drawing methods cannot be used until load runs again.
     */
    void release() {
        paletteColours = null;
        images = null;
        frames = null;
        animations = null;
        variantCount = 0;
    }

    private void buildImage(int p, int f) {
        short[] frame = frames[f];
        int w = frame[2], h = frame[3];
        // A frame is left without an image when its colours are freed or its box is empty; drawing
        // then falls back to palette 0.
        if (paletteColours == null || paletteColours[p] == null || w <= 0 || h <= 0) {
            return;
        }
        int[] argb = new int[w * h];
        for (int i = 4; i < frame.length; i += 6) {
            int style = frame[i + 5];
            if (style == 2) {
                continue;
            }
            int colour = paletteColours[p][frame[i + 4]];
            // Part positions are relative to the drawing point, so they are moved to the box's
            // corner. With box x -8 and part x -6, the part starts at column 2.
            int x0 = frame[i] - frame[0], y0 = frame[i + 1] - frame[1], pw = frame[i + 2], ph = frame[i + 3];
            for (int y = 0; y < ph; y++) {
                boolean edge = style == 0 || y == 0 || y == ph - 1;
                // Outlined rows other than the top and bottom paint only columns 0 and pw-1 (pw 5:
                // x = 0, 4). For pw below 2 the step stays 1, since a step of pw-1 = 0 would never
                // end.
                for (int x = 0; x < pw; x += edge || pw < 2 ? 1 : pw - 1) {
                    int px = x0 + x, py = y0 + y;
                    // Pixels outside the frame's box are dropped. Later parts overwrite earlier
                    // ones.
                    if (px >= 0 && py >= 0 && px < w && py < h) {
                        argb[py * w + px] = colour;
                    }
                }
            }
        }
        // Alpha is processed, so colours with alpha 0 stay transparent.
        images[p][f] = Image.createRGBImage(argb, w, h, true);
    }

    private Image image(int f) {
        if (images[palette][f] == null) {
            buildImage(palette, f);
        }
        // This may still be null when palette 0's image is not built either.
        return images[palette][f] != null ? images[palette][f] : images[0][f];
    }

    // Frames

    int getFrameX(int frame) {
        return frames[frame][0];
    }

    int getFrameY(int frame) {
        return frames[frame][1];
    }

    int getFrameWidth(int frame) {
        return frames[frame][2];
    }

    int getFrameHeight(int frame) {
        return frames[frame][3];
    }

    // The box of part `part` of a frame (the frame's own box if it has no such part), turned by a transform.
    void getRect(int frame, int part, int[] out, int transform) {
        short[] f = frames[frame];
        // Part -1, or a part past the last one, gives the frame's box at index 0.
        int i = part >= 0 && 4 + part * 6 < f.length ? 4 + part * 6 : 0;
        for (int j = 0; j < 4; j++) {
            out[j] = f[i + j];
        }
        turn(out, transform);
    }

    // The box of a frame drawn at x, y with a transform.
    void getBounds(int[] out, int frame, int x, int y, int transform) {
        getRect(frame, -1, out, transform);
        out[0] += x;
        out[1] += y;
    }

    // Turns a box x, y, w, h (relative to the drawing point) by a transform.
    private static void turn(int[] r, int transform) {
        int x = r[0], y = r[1], w = r[2], h = r[3];
        // Bit 1 mirrors x and bit 0 flips y. Mirroring box x -4, w 16 gives x = 4 - 16 = -12, so
        // -4..12 becomes -12..4.
        boolean flipX = (transform & 2) != 0, flipY = (transform & 1) != 0;
        // Codes 4..7 swap x with y and w with h, and the two flips are swapped along with the
        // axes.
        if (transform >= 4) {
            x = r[1];
            y = r[0];
            w = r[3];
            h = r[2];
            boolean flip = flipX;
            flipX = flipY;
            flipY = flip;
        }
        r[0] = flipX ? -x - w : x;
        r[1] = flipY ? -y - h : y;
        r[2] = w;
        r[3] = h;
    }

    // Draws a frame so that its point anchorX, anchorY (0, 0: its origin) lands on x, y.
    void drawFrame(Graphics g, int frame, int x, int y, int transform, int anchorX, int anchorY) {
        Image image = image(frame);
        if (image == null) {
            return;
        }
        // The anchor is turned as a zero-size box, so the same point of the art lands on x, y
        // under any transform. Anchor (5, 0) mirrored gives -5, moving x right by 5.
        rect[0] = anchorX;
        rect[1] = anchorY;
        rect[2] = 0;
        rect[3] = 0;
        turn(rect, transform);
        x -= rect[0];
        y -= rect[1];
        getRect(frame, -1, rect, transform);
        // drawRegion applies the same transform. TOP | LEFT puts the turned image's corner at the
        // turned box's corner.
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x + rect[0], y + rect[1],
                Graphics.TOP | Graphics.LEFT);
    }

    // Animations

    // The frame shown at a step of an animation.
    int getAnimFrame(int animation, int step) {
        return animations[animation][step * 2];
    }

    // A frame's image in a palette, built when missing; null when there is none.
    Image getImage(int palette, int frame) {
        // Only indices that are too large return null; negative ones are not checked.
        if (images == null || palette >= images.length || frame >= frames.length) {
            return null;
        }
        if (images[palette][frame] == null) {
            buildImage(palette, frame);
        }
        return images[palette][frame];
    }

    int getFrameCount(int animation) {
        // Two shorts per step.
        return animations[animation].length >> 1;
    }

    // In ticks.
    int getFrameDuration(int animation, int step) {
        return animations[animation][step * 2 + 1];
    }

    void drawAnimFrame(Graphics g, int animation, int step, int x, int y, int transform, int anchorX, int anchorY) {
        drawFrame(g, getAnimFrame(animation, step), x, y, transform, anchorX, anchorY);
    }

    // Text

    int getLineHeight() {
        // The cell height or the device font's height, whichever is taller. If even the small font
        // is taller than the cells, it sets the height.
        return Math.max(frames.length > 0 ? frames[0][3] : 0, font().getHeight());
    }

    int getLineSpacing() {
        return spacing;
    }

    // The largest device font that fits the cells' height.
    private Font font() {
        // The font is chosen once. With no frames the cell height is 0, no size fits, and the loop
        // ends on SIZE_SMALL.
        if (font == null) {
            int height = frames.length > 0 ? frames[0][3] : 0;
            int[] sizes = {Font.SIZE_LARGE, Font.SIZE_MEDIUM, Font.SIZE_SMALL};
            for (int i = 0; i < sizes.length; i++) {
                font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, sizes[i]);
                if (font.getHeight() <= height) {
                    break;
                }
            }
        }
        return font;
    }

    // The width of a character: its cell's, but never less than the device glyph's.
    private int charWidth(char c) {
        int width = font().charWidth(c);
        // Characters past the map, cells of -1 and cells past the last frame use only the device
        // glyph width.
        if (mapping != null && c < mapping.length && mapping[c] >= 0 && mapping[c] < frames.length) {
            width = Math.max(width, frames[mapping[c]][2]);
        }
        return width;
    }

    private static boolean isCode(String s, int i, int end) {
        // A backslash that is the last character before end is drawn as an ordinary character.
        return s.charAt(i) == '\\' && i + 1 < end && Character.isDigit(s.charAt(i + 1));
    }

    private int textWidth(String s, int start, int end) {
        int width = 0;
        for (int i = start; i < end; i++) {
            if (isCode(s, i, end)) {
                i++;
            } else {
                width += charWidth(s.charAt(i));
            }
        }
        return width;
    }

    // Line breaks of a text for a width: {line count, end of line 0, end of line 1, ...}. A line ends at a
    // '\n', or at the last space (else the last character) that fits; the next one starts after that space or '\n'.
    short[] wrapText(String s, int width) {
        int length = s.length();
        // One slot per character, plus one for the count and one for the final end.
        short[] ends = new short[length + 2];
        int n = 0, start = 0, space = -1, used = 0;
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            if (c == '\n') {
                ends[++n] = (short) i;
                start = i + 1;
                space = -1;
                used = 0;
            } else if (isCode(s, i, length)) {
                i++;
            } else {
                if (c == ' ') {
                    space = i;
                }
                used += charWidth(c);
                // Because of i > start, every line holds at least one character, even one wider
                // than width.
                if (used > width && i > start) {
                    // A break at a space leaves that space out of both lines. Without a space,
                    // character i starts the next line.
                    int end = space > start ? space : i;
                    ends[++n] = (short) end;
                    start = end == space ? end + 1 : end;
                    space = -1;
                    // Width of the characters carried onto the new line. At width 30 with 10-pixel
                    // characters, "ab cd" breaks at the space, and "c" is carried with used 10.
                    used = textWidth(s, start, i + 1);
                }
            }
        }
        // The last line always ends at the text's end, so "" gives {1, 0}: one empty line.
        ends[++n] = (short) length;
        ends[0] = (short) n;
        short[] lines = new short[n + 1];
        System.arraycopy(ends, 0, lines, 0, n + 1);
        return lines;
    }

    // The text with a '\n' at each line break for a width.
    String wrapString(String s, int width) {
        short[] lines = wrapText(s, width);
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < lines[0]; i++) {
            if (i > 0) {
                out.append('\n');
            }
            out.append(s.substring(lineStart(s, lines, i), lines[i + 1]));
        }
        return out.toString();
    }

    private static int lineStart(String s, short[] lines, int line) {
        if (line == 0) {
            return 0;
        }
        int end = lines[line];
        // A line after a break at a space or '\n' starts past it. A line after a break inside a
        // word starts on that character.
        return end < s.length() && (s.charAt(end) == ' ' || s.charAt(end) == '\n') ? end + 1 : end;
    }

    // Measures a text broken at lines (null: at its '\n') into lastTextWidth, lastTextHeight.
    void measureText(String s, short[] lines) {
        lastTextWidth = 0;
        lastTextHeight = 0;
        if (s == null) {
            return;
        }
        if (lines == null) {
            lines = wrapText(s, MAX_WIDTH);
        }
        for (int i = 0; i < lines[0]; i++) {
            lastTextWidth = Math.max(lastTextWidth, textWidth(s, lineStart(s, lines, i), lines[i + 1]));
        }
        // There is no spacing after the last line. For 3 lines of height 12 and spacing 2: 3 * 14
        // - 2 = 40.
        lastTextHeight = lines[0] * (getLineHeight() + spacing) - spacing;
    }

    // One line of text (or several, at its '\n'). keepPalette: a palette that markup switches to stays selected
    // after the text (restore() goes back), else the text ends in the palette it started with.
    void drawText(Graphics g, String s, int x, int y, int anchor, boolean keepPalette) {
        draw(g, s, null, x, y, 0, -1, anchor, -1, keepPalette);
    }

    // Lines first .. first + count - 1 (count < 0: to the end) of a text broken by wrapText, as a block anchored at
    // x, y, each line aligned by the anchor; at most maxChars characters (maxChars < 0: all). A palette that
    // markup switches to stays selected (restore() goes back).
    void drawWrapped(Graphics g, String s, short[] lines, int x, int y, int first, int count, int anchor, int maxChars) {
        // startLine shifts the first line shown, so callers can scroll without changing first.
        draw(g, s, lines, x, y, first + startLine, count, anchor, maxChars, true);
    }

    private void draw(Graphics g, String s, short[] lines, int x, int y, int first, int count, int anchor,
            int maxChars, boolean keepPalette) {
        if (s == null) {
            return;
        }
        int started = palette;
        if (lines == null) {
            lines = wrapText(s, MAX_WIDTH);
        }
        // count is cut to the lines that exist after first.
        if (count < 0 || first + count > lines[0]) {
            count = lines[0] - first;
        }
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        int lineHeight = getLineHeight();
        int height = count * (lineHeight + spacing) - spacing;
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height >> 1;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            // BASELINE is treated like BOTTOM.
            y -= height;
        }
        Font device = font();
        g.setFont(device);
        int left = maxChars < 0 ? MAX_WIDTH : maxChars;
        // Every line is walked, including hidden ones, so markup in lines before first still sets
        // the palette.
        for (int line = 0; line < lines[0]; line++) {
            int start = lineStart(s, lines, line), end = lines[line + 1];
            boolean shown = line >= first && line < first + count;
            int penX = x;
            if ((anchor & Graphics.HCENTER) != 0) {
                penX -= textWidth(s, start, end) >> 1;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                penX -= textWidth(s, start, end);
            }
            // The glyph is centred vertically in the line: (lineHeight - glyph height) >> 1.
            int penY = y + (line - first) * (lineHeight + spacing) + (lineHeight - device.getHeight() >> 1);
            for (int i = start; i < end; i++) {
                char c = s.charAt(i);
                if (isCode(s, i, end)) {
                    // The digit is taken as the palette with no range check. The ink lookup below
                    // falls back to 0 when it is out of range.
                    palette = s.charAt(++i) - '0';
                    continue;
                }
                int width = charWidth(c);
                // Only characters that are drawn count against maxChars; markup does not.
                if (shown && left > 0) {
                    left--;
                    g.setColor(inks != null && palette < inks.length ? inks[palette] : 0);
                    // The device glyph is centred in the cell's width, which can be wider than the
                    // glyph.
                    g.drawChar(c, penX + (width - device.charWidth(c) >> 1), penY, Graphics.TOP | Graphics.LEFT);
                }
                penX += width;
            }
        }
        if (!keepPalette) {
            palette = started;
        }
    }
}
