#!/usr/bin/env python3
"""Builds the game's resource packs in src/main/resources from the sources in this folder.

Run from the project root: python3 src/main/packs/build.py
Pack container (see GameCanvas): u16 entry count, per entry u8 type and u32 length, then the entries' bytes.
Entry types: 0 wav, 1 midi, 2 amr, 3 data.

Sources beside this file: texts_ru.txt (the text pack "/RU"), game_data.py (cars, tracks, events, championships,
career series, tuning), art.py (placeholder sprites and fonts). What each pack holds:
  /1   math tables (sine, tangent)
  /3   race scenery sprite slots 0..40 (placeholders; 40 the animated sign of track 8)
  /4   one entry per car: its physics row (GameScreen.loadTables) in Kart's units (gear top speeds, gear times,
       braking, grip, steering rate, mass)
  /9   one entry per track: the route drawn on the race loading screen's map (segment, x, y)
  /15  the scenery models' sprites (none: the tracks place no models)
  /16  entry 0: the colour rows of the road sides (grass stripes, kerb), one per surface
  /5   fonts: entries 0..3 the font sprites, 4..7 their character maps (entry 4 + n for font n)
  /6   sprites 7 (stage cards), 8 (series rows), 29 (loading bar), 30 (track previews), 14 (fly-over panels),
       23 (race HUD: countdown, boxes, name tags), 24 (speedometer); the rest placeholders
  /8   entry 0: the menu tables (car groups, paints, tracks, championships, career series, tuning)
  /10  16 sounds, short silent WAV files (0..4 race music, 5 menu music, 6 win, 7 lose, 8..13 effects,
       14 select, 15 move)
  /11  menu sprites 0..13 (entry n is sprites[n])
  /12  car sprites (entries 43..54) and race effect slots (64, 65, 67); the rest placeholders
  /13  entry 0: the "new" badge (PNG) of the main menu; entry 1: the road texture (PNG) of every track
  /17  one entry per track: its 36-point outline (the head that loadTrackData skips), then the race part that
       loadTrackData reads: colours, camera distance, road width and lanes, wall type, the loop of segments (turn
       and climb of each), curve warnings with advised speeds, walls, the fly-over camera path, the AI lines
  /18  one entry per track: its names and its events (trackEventData)
  /RU  the texts, parts 0..3
"""
import math, os, struct, sys, zlib

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import art  # noqa: E402
import game_data as gd  # noqa: E402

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



# ------------------------------------------------------------------------------------------------ encoding helpers

def u8(v):
    assert 0 <= v <= 0xFF, v
    return struct.pack(">B", v)


def s8(v):
    assert -0x80 <= v <= 0x7F, v
    return struct.pack(">b", v)


def u16(v):
    assert 0 <= v <= 0xFFFF, v
    return struct.pack(">H", v)


def s16(v):
    assert -0x8000 <= v <= 0x7FFF, v
    return struct.pack(">h", v)


def u32(v):
    return struct.pack(">I", v & 0xFFFFFFFF)


def sprite(spec):
    return sprite_entry(spec["frames"], spec["palettes"], spec.get("animations", ()))


# ------------------------------------------------------------------------------------------------------- texts

# Ids of the texts made from game_data.py (part 2).
TRACK_NAME, TRACK_LOCATION, SURFACE = 270, 283, 296
TUNING_NAME, CAR_GROUP_NAME, CHAMPIONSHIP_NAME, SERIES_NAME = 590, 600, 610, 620
STAGE_NAME, EVENT_TEXT = 640, 680
CAR_NAME, CAR_DESCRIPTION, CAR_SPECS = 760, 780, 800


def stage_list():
    """Every career stage in order: (series, stage in series, class, stage)."""
    out = []
    for s, series in enumerate(gd.SERIES):
        n = 0
        for c, stages in enumerate(series["stages"]):
            for st in stages:
                out.append((s, n, c, st))
                n += 1
    return out


def event_list():
    return [e for _, _, _, st in stage_list() for e in st["events"]]


def data_texts():
    """The part 2 texts that game_data.py names."""
    t = {}
    for r, track in enumerate(gd.TRACKS):
        t[TRACK_NAME + r] = track["name"]
        t[TRACK_LOCATION + r] = track["location"]
    for i, name in enumerate(gd.SURFACES):
        t[SURFACE + i] = name
    for g, (name, _) in enumerate(gd.TUNING):
        t[TUNING_NAME + g] = name
    for c, name in enumerate(gd.CLASSES):
        t[CAR_GROUP_NAME + c] = name + " cars"
    for i, ch in enumerate(gd.CHAMPIONSHIPS):
        t[CHAMPIONSHIP_NAME + i] = ch["name"]
    for s, series in enumerate(gd.SERIES):
        t[SERIES_NAME + s] = series["name"]
    for i, (_, _, _, st) in enumerate(stage_list()):
        t[STAGE_NAME + i] = st["name"]
    for i, e in enumerate(event_list()):
        t[EVENT_TEXT + i] = e["text"]
    for i, car in enumerate(gd.CARS):
        t[CAR_NAME + i] = car["name"]
        t[CAR_DESCRIPTION + i] = car["desc"]
        for k in range(3):
            t[CAR_SPECS + 3 * i + k] = car["specs"][k]
    assert len(gd.TRACKS) <= SURFACE - TRACK_LOCATION and TRACK_LOCATION - TRACK_NAME >= len(gd.TRACKS)
    assert len(stage_list()) <= EVENT_TEXT - STAGE_NAME and len(event_list()) <= CAR_NAME - EVENT_TEXT
    assert len(gd.CARS) <= 20
    return t


def read_texts():
    """texts_ru.txt as {part: {id: text}}."""
    parts, part = {}, None
    with open(os.path.join(HERE, "texts_ru.txt"), encoding="utf-8") as f:
        for number, line in enumerate(f, 1):
            line = line.rstrip("\n")
            if not line or line.startswith("#"):
                continue
            if line.startswith("[part "):
                part = parts.setdefault(int(line[6:-1]), {})
                continue
            key, _, text = line.partition("\t")
            assert part is not None and key.isdigit() and _, "texts_ru.txt line %d" % number
            assert int(key) not in part, "texts_ru.txt line %d: id %s twice" % (number, key)
            part[int(key)] = text.replace("\\n", "\n")
    for key, text in data_texts().items():
        assert key not in parts[2], "id %d is made from game_data.py" % key
        parts[2][key] = text
    return parts


def text_entry(texts):
    """A text part: u16 first id, u16 count, then count strings (u16 length, UTF-8); missing ids are empty."""
    first, last = min(texts), max(texts)
    out = u16(first) + u16(last - first + 1)
    for i in range(first, last + 1):
        data = texts.get(i, "").encode("utf-8")
        out += u16(len(data)) + data
    return out


# -------------------------------------------------------------------------------------------------------- fonts

def fonts():
    sprites, maps = [], []
    for height, colours in art.FONTS:
        # cells 1 pixel wide: the device glyph's own width sets the spacing (Sprite.charWidth takes the larger)
        entry, table = font_entry(art.CHARSET, height, colours, widths={c: 1 for c in art.CHARSET})
        sprites.append((3, entry))
        maps.append((3, table))
    return sprites + maps


# ---------------------------------------------------------------------------------------------------- car table /4

def gear_times(gears, to_100):
    """Milliseconds each gear takes at full throttle from the top of the one below to its own top (Kart's
    gearWeights): the pull fades as the square of the speed over the top speed, and 0-100 km/h takes to_100 s."""
    top = gears[-1]

    def seconds(v0, v1, a0):
        t, v, dv = 0.0, v0, 0.5
        while v < v1:
            step = min(dv, v1 - v)
            t += step / 3.6 / (a0 * max(0.05, 1 - ((v + step / 2) / (top * 1.02)) ** 2))
            v += step
        return t

    a0 = seconds(0, 100, 1.0) / to_100
    out, low = [], 0
    for g in gears:
        out.append(round(seconds(low, g, a0) * 1000))
        low = g
    return out


def car_physics(i, car):
    """A row of loadTables: sprite slot, its second sprite, 2 spare bytes, name, description and specs text ids,
    0-100 km/h in tenths, power, top speed, gear speeds (km/h) and pulls (1/1000), power scale, grip (8.8),
    steering lock (degrees), turn rate, a spare byte, 11 body sizes, and a last byte (times 10)."""
    top = car["top"]
    gears = [top * k // 6 for k in range(1, 7)]
    pulls = gear_times(gears, car["accel"] / 10)
    out = u8(art.CAR_SLOT0 + i) + u8(0) + u8(0) + u8(0)
    out += u16(CAR_NAME + i) + u16(CAR_DESCRIPTION + i) + u16(CAR_SPECS + 3 * i)
    out += u16(car["accel"]) + u16(car["hp"]) + u16(top)
    out += u8(len(gears)) + b"".join(u16(g) for g in gears)
    out += u8(len(pulls)) + b"".join(u16(p) for p in pulls)
    # Kart's units: braking deceleration m/s², grip 8.8 (1.0 a normal car), steering degrees per second, mass kg
    out += u16(9 + car["cls"]) + u16(car["grip"]) + u8(2 * car["steer"] + 10) + u16(car["turn"]) + u8(0)
    out += bytes([40, 22, 18, 10, 12, 6, 6, 4, 4, 2, 2])  # width, length, height, wheel base ... (race sizes)
    out += u8(10)
    return out


# ----------------------------------------------------------------------------------------------- menu tables /8

def triple(money, car, other):
    return u16(money) + s8(car) + u16(other)


def menu_tables():
    """Pack "/8" entry 0, in the order of updateLoadingScreen (state 4, step 1)."""
    classes = len(gd.CLASSES)
    groups = [[(i, c) for i, c in enumerate(gd.CARS) if c["cls"] == k] for k in range(classes)]
    order = [i for g in groups for i, _ in g]
    assert order == list(range(len(gd.CARS))), "CARS must be listed in class order"
    out = u8(classes) + b"".join(u16(CAR_GROUP_NAME + k) for k in range(classes))
    for g in groups:
        out += u8(len(g))
        for i, c in g:
            # type (the /4 row), tier, rating, drive, origin, body, engine, make, class, price
            out += bytes([i, c["tier"], c["rating"], c["drive"], c["origin"], c["body"], c["engine"], c["make"],
                          c["cls"]]) + s16(c["price"])
    for g in groups:
        for _, c in g:
            out += u8(len(c["paints"])) + bytes(c["paints"])
    # tracks: 8 signed bytes each: track, names/events entry, flags, preview frame, music, map frame, 0, class
    out += u8(len(gd.TRACKS))
    for r, t in enumerate(gd.TRACKS):
        out += b"".join(s8(v) for v in (r, r, 0, r, t["music"], r, 0, -1))
    # championships (one per class): names, class rewards, races (track, event, car)
    out += u8(len(gd.CHAMPIONSHIPS))
    out += b"".join(u16(CHAMPIONSHIP_NAME + i) for i in range(len(gd.CHAMPIONSHIPS)))
    out += b"".join(triple(*r) for r in gd.CLASS_REWARDS)
    for ch in gd.CHAMPIONSHIPS:
        assert len(ch["races"]) <= 6
        out += u8(len(ch["races"])) + b"".join(bytes(r) for r in ch["races"])
    # career series
    series = gd.SERIES
    stages = stage_list()
    out += u8(len(series)) + b"".join(u16(SERIES_NAME + s) for s in range(len(series)))
    for s in series:                                    # stage groups: where each class's stages start
        bounds = [0]
        for c in s["stages"]:
            bounds.append(bounds[-1] + len(c))
        assert len(bounds) == len(gd.CHAMPIONSHIPS) + 1
        out += bytes(bounds)
    counts = [sum(len(c) for c in s["stages"]) for s in series]
    out += bytes(counts)
    for n, (s, i, c, st) in enumerate(stages):          # stage names
        out += u16(STAGE_NAME + n)
    out += b"".join(triple(*s["completion"]) for s in series)
    for s in series:
        out += b"".join(triple(*r) for r in s["rewards"])
    for _, _, _, st in stages:
        out += triple(st["bonus"], -1, 0)
    out += bytes(st["difficulty"] for _, _, _, st in stages)
    out += bytes(st["card"] for _, _, _, st in stages)
    number = 0
    for _, _, _, st in stages:
        assert len(st["events"]) <= 8
        out += u8(len(st["events"]))
        for e in st["events"]:
            races = e["races"]
            assert 1 <= len(races) <= 6
            tracks = len(races) << 24
            kinds = 0
            for k, (record, kind) in enumerate(races):
                assert record < 16 and kind < 16 and kind < len(gd.TRACKS[record]["events"])
                tracks |= record << 4 * k
                kinds |= kind << 4 * k
            out += b"".join(s8(v) for v in e["req"]) + u16(EVENT_TEXT + number) + u16(e["prize"])
            out += u32(tracks) + u32(kinds)
            number += 1
    # tuning groups: name, then items (4 percentages, price)
    out += u8(len(gd.TUNING)) + b"".join(u16(TUNING_NAME + g) for g in range(len(gd.TUNING)))
    for _, items in gd.TUNING:
        out += u8(len(items)) + b"".join(bytes(it[:4]) + u16(it[4]) for it in items)
    return out


# ------------------------------------------------------------------------------------------- tracks /17 and /18

def track_outline(track):
    """/17 head: the track's outline as 36 points around its centre, each (u16 angle in 1/2048 turns, s8 distance
    0..127, s8 height): the spinning outline of the track panel (trackOutlines; 127 is the largest distance)."""
    shape = track["outline"]
    out = b""
    for k in range(36):
        a = 2 * math.pi * k / 36
        if shape == "figure8":
            x, y = math.sin(2 * a) * 0.5, math.sin(a)
        elif shape == "square":
            x, y = max(-1, min(1, 1.4 * math.cos(a))), max(-1, min(1, 1.4 * math.sin(a)))
        elif shape == "kidney":
            x, y = math.cos(a), math.sin(a) * (0.6 + 0.3 * math.cos(a))
        elif shape == "line":
            x, y = math.cos(a), 0.2 * math.sin(3 * a)
        else:
            x, y = math.cos(a), 0.6 * math.sin(a)
        angle = round(math.atan2(x, y) / (2 * math.pi) * 2048) % 2048
        distance = min(127, round(math.hypot(x, y) * 40))
        height = round(8 * math.sin(3 * a))
        out += u16(angle) + s8(distance) + s8(height)
    return out


SLIP = [0, 1, 2, 1]  # how much each surface adds to a track's difficulty (asphalt, wet asphalt, gravel, concrete)


def track_stats(track):
    """The fly-over panel's figures of a track (state 45): steepest climb and descent in degrees (texts 46, 47), its
    difficulty (a byte: the badge frame 8 + n of sprites[14] in the high nibble, n 0..3 easy to expert, the rating
    1..5 in the low nibble), its length in metres (segments of 8 m, text 49) and its turns (text 50)."""
    segs = track_segments(track)
    slowest = min(row[3] for row in track_curves(segs))
    hill = gd.HILLS[track["outline"]]
    rating = 1 + min(4, (track["turns"] + 3 * SLIP[track["surface"]] + 2 * hill + (150 - slowest) // 30) // 5)
    badge = (rating - 1) * 4 // 5
    return (s8(max(c for _, c in segs)) + s8(min(c for _, c in segs)) + u8(badge << 4 | rating)
            + u16(8 * len(segs)) + u8(track["turns"]))


def track_entry(r, track):
    """/18: u8 layouts, each (name, location, surface text ids, turns, record time ms, the fly-over panel's figures);
    u8 events, each a trackEventData row followed by its (empty) lists of curves, edges, animations, objects and data."""
    out = u8(1)
    out += u16(TRACK_NAME + r) + u16(TRACK_LOCATION + r) + u16(SURFACE + track["surface"]) + u8(track["turns"])
    out += u32(track["record"]) + track_stats(track)
    out += u8(len(track["events"]))
    for e in track["events"]:
        targets = list(e["targets"])
        out += u8(e["kind"]) + b"".join(u32(v) for v in targets)
        start, length = e["zone"]
        if e["kind"] == gd.SPEED_ZONE and length != -1:
            length = start + length  # initLevel reads a speed zone's end section
        out += u8(0) + u8(e["laps"]) + s16(start) + s16(length)
        out += s8(0) * 4 + u16(0) + s8(0) + s8(0) + u8(0) + u8(e["assist"]) + u8(e["cars"])
        out += u8(0) + u8(0) + u8(0) + u8(0) + s16(0)
    return out


def rgb(c):
    return bytes([c >> 16 & 255, c >> 8 & 255, c & 255])


def track_segments(track):
    """The loop of a track: per segment (degrees turned, degrees climbed)."""
    segs = []
    for n, turn in gd.LAYOUTS[track["outline"]]:
        segs += [turn] * n
    hill = gd.HILLS[track["outline"]]
    length = len(segs)
    return [(turn, round(hill * math.sin(4 * math.pi * i / length))) for i, turn in enumerate(segs)]


def track_curves(segs):
    """The curve warnings (loadTrackData curveWarnings, 6 shorts each): curve start, warning start (3 segments before),
    curve end, advised speed and second speed (km/h), the turn sign's first animation (-1 none)."""
    rows, i, n = [], 0, len(segs)
    while i < n:
        if segs[i][0] == 0:
            i += 1
            continue
        j = i
        while j < n and segs[j][0] != 0 and (segs[j][0] > 0) == (segs[i][0] > 0):
            j += 1
        total = abs(sum(t for t, _ in segs[i:j]))
        speed = max(60, 240 - total)
        rows.append((i, max(0, i - 3), j - 1, speed, speed - 10, -1))
        i = j
    return rows


def track_race(r, track):
    """/17 after the 144-byte outline: the race part of the track, in the order of GameScreen.loadTrackData."""
    c = gd.SURFACE_COLOURS[track["surface"]]
    segs = track_segments(track)
    n = len(segs)
    out = rgb(c["ground"]) + rgb(0x8090A0) + rgb(0x8090A0)      # trackParams 5..7
    out += rgb(0xA8C0D8)                                         # horizon: the fog colour of the road
    out += rgb(c["ground"]) + rgb(c["ground"]) + rgb(c["ground"]) + rgb(c["ground"])  # 8 (ground) .. 11
    out += u16(450)                                              # start offset: the camera this far behind a car
    out += u8(1) + u8(1)                                         # imageIds: the road texture, /13 entry 1
    out += u16(64) + u16(100) + u16(800)                         # trackParams 2..4
    out += u16(480) + u16(6000)                                  # half road width, fog start depth
    out += u8(3 << 4)                                            # 3 lanes
    out += rgb(0) + rgb(0x9098A0) + rgb(0) + rgb(0)              # -, wall fog, trackParams 12, 13
    out += u8(0) * 3 + u8(1) + u8(2) + u8(0)                     # -, image cols/rows, trackParams 14
    out += u16(0)                                                # scenery models
    # wall types (wallOffsets: distance beyond the road edge; wallSides: sides; two colours)
    out += u16(1) + u16(200) + u8(3) + rgb(c["wall"][0]) + rgb(c["wall"][1])
    out += u16(0)                                                # node weights
    out += u16(n) + s8(-1) + s16(0) + u8(0) * 3
    for turn, climb in segs:                                     # flags: grass shoulders left and right (kind 2)
        out += s8(turn) + u16((climb & 31) << 7 | 2 << 2 | 2 << 4)
    out += u16(0) * 5 + u8(0)
    curves = track_curves(segs)
    out += s16(6 * len(curves)) + b"".join(s16(v) for row in curves for v in row)
    out += u16(0) + u16(0)                                       # valueTable, columnLengths
    for i in range(n):                                           # colour rows: left (grass), right (grass)
        out += u8(0) + u8(0)
    out += u16(160)                                              # the shoulders' width beyond the road
    out += b"\x00" * n                                           # node flags
    out += u16(0) + u16(0)
    out += b"\x00\x00" * n                                       # pair bytes
    out += u8(1) + b"\x00" * n                                   # objects per segment: none placed
    out += bytes([0x40] * n)                                     # walls on both sides (wall type 0)
    out += b"\x00" * n
    # the fly-over (flyoverSections, state 45): sections of camera points (segment, camera height, heading in
    # degrees from the track's, speed in 360ths of 1 km/h... read as degrees)
    flyover = [(4, 700, 40, 20), (min(14, n - 12), 400, 15, 20), (min(24, n - 4), 260, 0, 20)]
    out += u8(1) + u8(len(flyover)) + b"".join(s16(v) for point in flyover for v in point)
    # the AI lines (racingLines): line 0 the middle of the road, line 1 the racing line through the curves
    lines = [[(0, 128, 0), (n // 2, 128, 0)], []]
    for start, _, end, _, _, _ in curves:
        inside = 60 if segs[start][0] > 0 else 196
        lines[1] += [(max(0, start - 2), 256 - inside, 0), ((start + end) // 2, inside, 0)]
    if not lines[1]:
        lines[1] = lines[0]
    out += u8(len(lines))
    for line in lines:
        out += u16(len(line)) + b"".join(u16(s) + u8(v) + u8(k) for s, v, k in line)
    out += s8(-1) + u8(0) + s16(0)                               # no side sprite
    out += s16(0) + s16(0)                                       # bounds tables
    return out


def track_colours():
    """/16 entry 0: the colour rows of the road sides: u8 count, each 3 colours (stripe 0, stripe 1, cap) and
    6 bytes. Row 4 * surface + 0 is the grass."""
    out = u8(4 * len(gd.SURFACE_COLOURS))
    for c in gd.SURFACE_COLOURS:
        for k in range(4):
            out += rgb(c["grass"][0]) + rgb(c["grass"][1]) + rgb(c["kerb"]) + b"\x00" * 6
    return out


def track_route(track):
    """/9: the route drawn on the loading screen map (sprites[10], a 110 x 110 box at -55, -55): u16 count,
    each (s16 segment, s8 x, s8 y) from the frame's corner."""
    segs = track_segments(track)
    x = y = 0.0
    a = 0.0
    pts = []
    for i, (turn, _) in enumerate(segs):
        pts.append((i, x, y))
        a += math.radians(turn)
        x += math.sin(a)
        y -= math.cos(a)
    xs, ys = [p[1] for p in pts], [p[2] for p in pts]
    scale = 90 / max(max(xs) - min(xs), max(ys) - min(ys), 1)
    out = u16(len(pts))
    for i, px, py in pts:
        out += s16(i) + s8(round(10 + (px - min(xs)) * scale)) + s8(round(10 + (py - min(ys)) * scale))
    return out


# ----------------------------------------------------------------------------------------------- sounds, images

def silent_wav(ms=250, rate=8000):
    samples = rate * ms // 1000
    data = b"\x80" * samples
    fmt = struct.pack("<HHIIHH", 1, 1, rate, rate, 1, 8)
    return (b"RIFF" + struct.pack("<I", 36 + len(data)) + b"WAVE" + b"fmt " + struct.pack("<I", 16) + fmt
            + b"data" + struct.pack("<I", len(data)) + data)


def png(width, height, pixel):
    """An RGBA PNG; pixel(x, y) gives (r, g, b, a)."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)
    rows = b"".join(b"\x00" + b"".join(bytes(pixel(x, y)) for x in range(width)) for y in range(height))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def road_texture(x, y):
    """/13 entry 1: the road seen from above, 64 x 64, repeated along the track: asphalt, white edge lines, dashed
    lines between the 3 lanes (the road's width is the image's width)."""
    if x in (2, 3, 60, 61) or (x in (21, 22, 42, 43) and y < 32):
        return (235, 235, 235, 255)
    shade = 100 + (x * 7 + y * 13) % 5
    return (shade, shade, shade + 4, 255)


def new_badge(x, y):
    # The "new" badge beside "More games" (drawn with its top right corner at 239, y): red, white border.
    edge = x in (0, 23) or y in (0, 11)
    letters = 3 <= y <= 8 and x in (4, 7, 9, 13, 15, 19) or (y in (3, 8) and 10 <= x <= 12) or (
        y == 8 and 15 <= x <= 19) or (x - 4 == y - 3 + 0 and 4 <= x <= 7 and 3 <= y <= 8)
    return (255, 255, 255, 255) if edge or letters else (200, 30, 40, 255)


SOUNDS = 16


def build():
    os.makedirs(OUT, exist_ok=True)
    pack("1", math_tables())
    pack("4", [(3, car_physics(i, c)) for i, c in enumerate(gd.CARS)])
    pack("5", fonts())
    pack("6", [(3, sprite(s)) for s in art.pack6(len(stage_list()))])
    pack("8", [(3, menu_tables())])
    pack("10", [(0, silent_wav()) for _ in range(SOUNDS)])
    pack("11", [(3, sprite(s)) for s in art.pack11()])
    pack("12", [(3, sprite(s)) for s in art.pack12()])
    pack("13", [(3, png(24, 12, new_badge)), (3, png(64, 64, road_texture))])
    pack("17", [(3, track_outline(t) + track_race(r, t)) for r, t in enumerate(gd.TRACKS)])
    pack("9", [(3, track_route(t)) for t in gd.TRACKS])
    pack("16", [(3, track_colours())])
    pack("3", [(3, sprite(s)) for s in art.pack3()])
    pack("15", [])
    pack("18", [(3, track_entry(r, t)) for r, t in enumerate(gd.TRACKS)])
    texts = read_texts()
    pack("RU", [(3, text_entry(texts[p])) for p in sorted(texts)])


if __name__ == "__main__":
    build()
