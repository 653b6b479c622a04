import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * The sprite-slot helper: keeps the images of chosen frames of a sprite slot, so that they can still be
 * drawn, mirrored and scaled, after the game has released the slot's Sprite (GameScreen.releaseSlot,
 * loading step 27 clears actorSlots). Two tables of slots: GameScreen.sprites (70 slots, the default)
 * and, where a member takes `actors` = true, GameScreen.actorSlots (180 roadside objects).
 *
 * Per slot it holds every frame's box (x, y, w, h relative to the point it is drawn at, as in Sprite),
 * the frame numbers of the animations loaded, and the images of the frames loaded in each palette.
 * A slot is drawn in its palette: the one loaded last with an explicit palette list, or chosen with
 * selectPalette. drawInChosenPalette draws in the palette chosen with setChosenPalette.
 *
 * Flags of the drawing members: bit 0 mirrors the frame left to right (about the point it is drawn at).
 * Scales are 20.12 fixed point (GameCanvas.fixedOne draws at the frame's own size).
 * The load members take an int `mode` (every caller passes 5) that they do not use.
 */
final class Effects {

    /**
     * Indices into entries: the first dimension picks the Sprite table.
     */
    private static final int SPRITES = 0;
    private static final int ACTORS = 1;
    // javax.microedition.lcdui.game.Sprite.TRANS_MIRROR
    private static final int TRANS_MIRROR = 2;

    // entries[table][slot]
    private static final Entry[][] entries = new Entry[2][];
    private static int chosenPalette;
    // Scratch ARGB rows for scaled drawing.
    private static int[] scaled = new int[0];

    private Effects() {
    }

    private static final class Entry {
        // The Sprite the boxes were taken from.
        Sprite source;
        /**
         * boxes[frame] = {x, y, w, h}, copied from the Sprite the first time prepare sees it.
         */
        short[][] boxes;
        // steps[animation] = the frames of its steps; null where not loaded.
        short[][] steps;
        // images[palette][frame], argb[palette][frame] (argb: taken from the image on the first scaled draw).
        Image[][] images;
        int[][][] argb;
        /**
         * The palette drawFrame and drawAnimated use: 0 until a palette list or selectPalette sets
         * it.
         */
        int palette;

        Entry(int palettes, int frames) {
            boxes = new short[frames][];
            // Starts empty; loadAnimation grows it to hold the highest animation number loaded.
            steps = new short[0][];
            images = new Image[palettes][frames];
            argb = new int[palettes][frames][];
        }
    }

    // Loading

    // The frames of animation `anim` of a slot of GameScreen.sprites, in every palette.
    static void loadAnimation(int slot, int anim, int mode) {
        loadAnimation(slot, anim, null, mode, false);
    }

    // The frames of animation `anim` of a slot, in the palettes listed (null: every palette).
    static void loadAnimation(int slot, int anim, int[] palettes, int mode, boolean actors) {
        // Read before prepare, but only used once prepare has returned an entry, which means the
        // slot holds a loaded Sprite.
        Sprite sprite = table(actors)[slot];
        Entry e = prepare(slot, actors);
        if (e == null) {
            return;
        }
        int count = sprite.getFrameCount(anim);
        short[] frames = new short[count];
        for (int step = 0; step < count; step++) {
            frames[step] = (short) sprite.getAnimFrame(anim, step);
            cache(e, sprite, frames[step], palettes);
        }
        // Grows the table so that index anim fits and keeps the animations loaded before. Example:
        // length 2, anim 4 gives length 5 with entries 2 and 3 null.
        if (anim >= e.steps.length) {
            short[][] grown = new short[anim + 1][];
            System.arraycopy(e.steps, 0, grown, 0, e.steps.length);
            e.steps = grown;
        }
        e.steps[anim] = frames;
    }

    // One frame of a slot, in the palettes listed (null: every palette): a car's frames in its paint.
    static void loadFrame(int slot, int frame, int[] palettes, int mode, boolean actors) {
        Sprite sprite = table(actors)[slot];
        Entry e = prepare(slot, actors);
        if (e != null) {
            cache(e, sprite, frame, palettes);
        }
    }

    // The entry of a slot for the Sprite it holds now: the boxes are taken again from a Sprite not seen before,
    // and the images kept are dropped when its shape (palette and frame counts) differs from theirs
    // (a car model loaded again keeps the paints of the cars before). Null when the slot holds no Sprite.
    private static Entry prepare(int slot, boolean actors) {
        Sprite sprite = table(actors)[slot];
        if (sprite == null || sprite.frames == null) {
            return null;
        }
        Entry[] slots = entries(actors);
        Entry e = slots[slot];
        int frames = sprite.frames.length;
        // A Sprite with other palette or frame counts cannot use the kept tables, so every kept
        // image of the slot is dropped.
        if (e == null || e.images.length != sprite.variantCount || e.boxes.length != frames) {
            e = slots[slot] = new Entry(sprite.variantCount, frames);
        }
        // The boxes are taken again only for a new Sprite; loading from the same Sprite keeps both
        // them and the images.
        if (e.source != sprite) {
            e.source = sprite;
            for (int f = 0; f < frames; f++) {
                e.boxes[f] = new short[] {(short) sprite.getFrameX(f), (short) sprite.getFrameY(f),
                        (short) sprite.getFrameWidth(f), (short) sprite.getFrameHeight(f)};
            }
        }
        return e;
    }

    private static void cache(Entry e, Sprite sprite, int frame, int[] palettes) {
        if (palettes == null) {
            for (int p = 0; p < e.images.length; p++) {
                keep(e, sprite, p, frame);
            }
            return;
        }
        for (int i = 0; i < palettes.length; i++) {
            keep(e, sprite, palettes[i], frame);
        }
        // The first palette listed becomes the slot's palette; an empty list leaves the palette as
        // it was.
        if (palettes.length > 0) {
            e.palette = palettes[0];
        }
    }

    private static void keep(Entry e, Sprite sprite, int palette, int frame) {
        // A palette outside the slot's palettes is skipped without error.
        if (palette < 0 || palette >= e.images.length) {
            return;
        }
        Image image = sprite.getImage(palette, frame);
        // When the Sprite gives no image, the image kept before stays in place.
        if (image != null) {
            e.images[palette][frame] = image;
            // The ARGB copy belongs to the replaced image; clearing it makes the next scaled draw
            // read the new one.
            e.argb[palette][frame] = null;
        }
    }

    // Releasing and choosing

    // Drops the images of a frame of a slot of GameScreen.sprites; the slot's entry goes with its last image.
    static void releaseFrame(int slot, int frame) {
        Entry[] slots = entries(false);
        Entry e = slots[slot];
        // Only slots of GameScreen.sprites; a frame outside the slot's frames is ignored.
        if (e == null || frame < 0 || frame >= e.boxes.length) {
            return;
        }
        for (int p = 0; p < e.images.length; p++) {
            e.images[p][frame] = null;
            e.argb[p][frame] = null;
        }
        // The entry is dropped only once no palette holds an image of any frame.
        for (int p = 0; p < e.images.length; p++) {
            for (int f = 0; f < e.boxes.length; f++) {
                if (e.images[p][f] != null) {
                    return;
                }
            }
        }
        slots[slot] = null;
    }

    // The palette a slot of GameScreen.sprites is drawn in.
    static void selectPalette(int slot, int palette) {
        Entry e = entry(slot, false);
        if (e != null) {
            e.palette = palette;
        }
    }

    // The palette drawInChosenPalette draws in (a car's paint in the showroom).
    static void setChosenPalette(int palette) {
        chosenPalette = palette;
    }

    // Drawing

    // Width (axis 0) or height (axis 1) of a frame of a slot at a scale, at least 1 (callers divide by it).
    static int frameSize(int slot, int frame, int axis, int scale, boolean actors) {
        Entry e = entry(slot, actors);
        // boxes index 2 is the width and 3 the height. Example: width 40 at scale 2048 (one half)
        // gives 20. The slot must hold a Sprite or a kept entry.
        int size = e.boxes[frame][axis == 0 ? 2 : 3] * scale >> 12;
        return size > 0 ? size : 1;
    }

    // A frame of a slot of GameScreen.sprites in the effect palette, its point at x, y.
    static void drawInChosenPalette(int slot, int frame, int scale, int x, int y, int flags) {
        Entry e = entry(slot, false);
        if (e == null) {
            return;
        }
        Sprite sprite = GameScreen.sprites[slot];
        // Fetched only while the entry still belongs to the Sprite in the slot, so a released or
        // replaced slot is never read.
        if (sprite == e.source && sprite.frames != null && chosenPalette >= 0 && chosenPalette < e.images.length
                && frame >= 0 && frame < e.boxes.length && e.images[chosenPalette][frame] == null) {
            // not kept yet: taken from the slot's Sprite while that is loaded
            keep(e, sprite, chosenPalette, frame);
        }
        // If the chosen palette has no image of the frame, image() falls back to the first palette
        // that has one.
        draw(e, frame, chosenPalette, scale, x, y, flags);
    }

    // A frame of a slot in the slot's palette, its point at x, y.
    static void drawFrame(int slot, int frame, int scale, int x, int y, int flags, boolean actors) {
        Entry e = entry(slot, actors);
        if (e != null) {
            draw(e, frame, e.palette, scale, x, y, flags);
        }
    }

    // The step of animation `anim` that `time` reaches in a cycle of `period` (0 <= time < period).
    static void drawAnimated(int slot, int anim, int scale, int x, int y, int flags, int time, int period,
            boolean actors) {
        Entry e = entry(slot, actors);
        // The animation is fetched only while the entry matches the slot's loaded Sprite;
        // otherwise only the kept steps can be drawn.
        if (e != null && (anim >= e.steps.length || e.steps[anim] == null) && e.source == table(actors)[slot]
                && e.source.frames != null) {
            // not kept yet: taken from the slot's Sprite while that is loaded
            loadAnimation(slot, anim, null, 0, actors);
        }
        if (e == null || anim >= e.steps.length || e.steps[anim] == null) {
            return;
        }
        short[] frames = e.steps[anim];
        if (frames.length == 0 || period <= 0) {
            return;
        }
        // Example: time 300, period 1000 and 4 steps give step 1; the clamp covers a time outside
        // 0 .. period - 1.
        int step = time * frames.length / period;
        step = step < 0 ? 0 : step >= frames.length ? frames.length - 1 : step;
        draw(e, frames[step], e.palette, scale, x, y, flags);
    }

    // The entry of a slot, brought up to the slot's Sprite while one is loaded there (prepare).
    private static Entry entry(int slot, boolean actors) {
        Sprite sprite = table(actors)[slot];
        Entry e = entries(actors)[slot];
        // prepare runs only while a loaded Sprite sits in the slot and differs from the entry's
        // source; after the Sprite is released, the kept entry is returned unchanged.
        return sprite != null && sprite.frames != null && (e == null || e.source != sprite) ? prepare(slot, actors) : e;
    }

    // The image of a frame in a palette, else in the first palette that has it.
    private static Image image(Entry e, int palette, int frame) {
        if (palette >= 0 && palette < e.images.length && e.images[palette][frame] != null) {
            return e.images[palette][frame];
        }
        for (int p = 0; p < e.images.length; p++) {
            if (e.images[p][frame] != null) {
                return e.images[p][frame];
            }
        }
        return null;
    }

    private static void draw(Entry e, int frame, int palette, int scale, int x, int y, int flags) {
        Image image = image(e, palette, frame);
        Graphics g = GameCanvas.graphics;
        short[] box = e.boxes[frame];
        boolean mirror = (flags & 1) != 0;
        int w = image.getWidth();
        int h = image.getHeight();
        // At scale one the image is drawn as it is. Mirroring puts the box's right edge at the
        // point: box x -10 and width 30 span x - 10 .. x + 20 plain, and x - 20 .. x + 10
        // mirrored.
        if (scale == GameCanvas.fixedOne) {
            g.drawRegion(image, 0, 0, w, h, mirror ? TRANS_MIRROR : 0, mirror ? x - box[0] - box[2] : x + box[0],
                    y + box[1], Graphics.TOP | Graphics.LEFT);
            return;
        }
        // the box at the scale, mirrored about x
        int left = x + (box[0] * scale >> 12);
        int right = x + ((box[0] + box[2]) * scale >> 12);
        int top = y + (box[1] * scale >> 12);
        int bottom = y + ((box[1] + box[3]) * scale >> 12);
        if (mirror) {
            // Reflects both edges about x and swaps them, so left stays below right.
            int l = 2 * x - right;
            right = 2 * x - left;
            left = l;
        }
        int dw = right - left;
        int dh = bottom - top;
        // only the part inside the clip is drawn
        int x0 = Math.max(left, g.getClipX());
        int y0 = Math.max(top, g.getClipY());
        int x1 = Math.min(right, g.getClipX() + g.getClipWidth());
        int y1 = Math.min(bottom, g.getClipY() + g.getClipHeight());
        // Nothing is drawn when the scaled box is empty or lies wholly outside the clip.
        if (dw <= 0 || dh <= 0 || x0 >= x1 || y0 >= y1) {
            return;
        }
        int[] src = pixels(e, frame, image);
        int cw = x1 - x0;
        int ch = y1 - y0;
        // The scratch buffer only grows and is shared by every scaled draw.
        if (scaled.length < cw * ch) {
            scaled = new int[cw * ch];
        }
        int i = 0;
        for (int dy = y0; dy < y1; dy++) {
            // Nearest-neighbour source row. Example: h 20 and dh 40 map screen row 10 below top to
            // image row 5.
            int row = (dy - top) * h / dh * w;
            for (int dx = x0; dx < x1; dx++) {
                int sx = (dx - left) * w / dw;
                // Mirrored rows are read from the right end of the source row.
                scaled[i++] = src[row + (mirror ? w - 1 - sx : sx)];
            }
        }
        // processAlpha true lets transparent pixels of the frame show the background.
        g.drawRGB(scaled, 0, cw, x0, y0, cw, ch, true);
    }

    // The ARGB pixels of a kept image (of the palette it was found in), taken on first use.
    private static int[] pixels(Entry e, int frame, Image image) {
        // The ARGB copy is kept in the palette that holds this image, because image() may have
        // fallen back to another palette.
        for (int p = 0; p < e.images.length; p++) {
            if (e.images[p][frame] == image) {
                if (e.argb[p][frame] == null) {
                    int w = image.getWidth();
                    int h = image.getHeight();
                    e.argb[p][frame] = new int[w * h];
                    image.getRGB(e.argb[p][frame], 0, w, 0, 0, w, h);
                }
                return e.argb[p][frame];
            }
        }
        return null;
    }

    // Tables

    private static Sprite[] table(boolean actors) {
        return actors ? GameScreen.actorSlots : GameScreen.sprites;
    }

    private static Entry[] entries(boolean actors) {
        int t = actors ? ACTORS : SPRITES;
        // Each table of entries is created on first use with the length of its Sprite table.
        if (entries[t] == null) {
            entries[t] = new Entry[table(actors).length];
        }
        return entries[t];
    }
}
