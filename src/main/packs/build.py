#!/usr/bin/env python3
"""Builds the game's resource packs in src/main/resources from the sources in this folder.

Run from the project root: python3 src/main/packs/build.py
Pack container (see GameCanvas): u16 entry count, per entry u8 type and u32 length, then the entries' bytes.
Entry types: 0 wav, 1 midi, 2 amr, 3 data.
"""
import math, os, struct

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, "..", "resources")
FULL_CIRCLE = 2048


def pack(name, entries):
    """entries: list of (type, bytes)."""
    head = struct.pack(">H", len(entries))
    for kind, data in entries:
        head += struct.pack(">BI", kind, len(data))
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(head + b"".join(data for _, data in entries))


def ints(values):
    return b"".join(struct.pack(">i", v) for v in values)


TRANSPARENT = 0x00F800F8
FILL, OUTLINE, HIDDEN = 0, 1, 2


def sprite_entry(frames, palettes=((0xFFFFFF,),), animations=(), spacing=0):
    """A sprite entry in the format described at the top of Sprite.java.

    frames: each (w, h): a w x h box from the drawing point, outlined in colour 0; or (x, y, w, h, parts):
    the box relative to the drawing point and its parts, each (x, y, w, h, colour index, FILL/OUTLINE/HIDDEN).
    palettes: lists of the same length of colours 0xRRGGBB (opaque), 0xAARRGGBB, or None (transparent).
    animations: lists of (frame, duration in ticks). spacing: pixels between the lines of a font.
    """
    colours = len(palettes[0])
    out = struct.pack(">BB", len(palettes), colours)
    for palette in palettes:
        assert len(palette) == colours
        for c in palette:
            out += struct.pack(">I", TRANSPARENT if c is None else c if c > 0xFFFFFF else 0xFF000000 | c)
    out += struct.pack(">BH", spacing, len(frames))
    for frame in frames:
        if len(frame) == 2:
            frame = (0, 0, frame[0], frame[1], [(0, 0, frame[0], frame[1], 0, OUTLINE)])
        x, y, w, h, parts = frame
        out += struct.pack(">hhHHB", x, y, w, h, len(parts))
        for part in parts:
            out += struct.pack(">hhHHBB", *part)
    out += struct.pack(">H", len(animations))
    for steps in animations:
        out += struct.pack(">B", len(steps)) + b"".join(struct.pack(">HB", f, t) for f, t in steps)
    return out


def font_entry(chars, height, colours=(0xFFFFFF,), widths=None, spacing=1):
    """A font: (sprite entry, character map array entry) for the characters of `chars`.

    Each character gets a cell `height` high and widths[char] (default height // 2) wide; the device font that fits
    the height draws the glyphs, a cell never narrower than its glyph. colours: the text colour of each palette.
    """
    widths = widths or {}
    cells = [(0, 0, widths.get(c, height // 2), height, []) for c in chars]
    table = [-1] * (max(map(ord, chars)) + 1)
    for i, c in enumerate(chars):
        table[ord(c)] = i
    return (sprite_entry(cells, [(c,) for c in colours], spacing=spacing),
            b"".join(struct.pack(">h", v) for v in table))


def math_tables():
    quarter = FULL_CIRCLE // 4
    sine = [round(math.sin(i * math.pi / 2 / quarter) * 4096) for i in range(quarter + 1)]
    tan = [min(round(math.tan(i * math.pi / 2 / quarter) * 4096), 0x7FFFFFFF) if i < quarter else 0x7FFFFFFF
           for i in range(quarter + 1)]
    return [(3, ints(sine)), (3, ints(tan))]


if __name__ == "__main__":
    os.makedirs(OUT, exist_ok=True)
    pack("1", math_tables())
