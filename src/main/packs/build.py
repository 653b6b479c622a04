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


def math_tables():
    quarter = FULL_CIRCLE // 4
    sine = [round(math.sin(i * math.pi / 2 / quarter) * 4096) for i in range(quarter + 1)]
    tan = [min(round(math.tan(i * math.pi / 2 / quarter) * 4096), 0x7FFFFFFF) if i < quarter else 0x7FFFFFFF
           for i in range(quarter + 1)]
    return [(3, ints(sine)), (3, ints(tan))]


if __name__ == "__main__":
    os.makedirs(OUT, exist_ok=True)
    pack("1", math_tables())
