"""Placeholder art: the sprites of the packs "/11", "/6", "/12" and the fonts of "/5".

Every frame is a box of the size the drawing code needs, outlined or filled so that it shows. A frame is
(x, y, w, h, parts) relative to the point the game draws it at; parts are (x, y, w, h, colour index, style)
with style FILL, OUTLINE or HIDDEN (a place the code reads with getRect, not painted). The sizes come from the
code that draws each frame (GameScreen: drawMenu, drawHeaderPanel, drawInfoPanel, drawSelectionPanel, ...).
"""
from game_data import PAINTS, TRACKS, CARS, CHAMPIONSHIPS

FILL, OUTLINE, HIDDEN = 0, 1, 2

# The UI palette shared by the menu sprites (colour indices below).
WHITE, DARK, ACCENT, GREY, LIGHT, RED, GREEN, BLUE, BLACK, ORANGE, BRONZE, SILVER, GOLD, PANEL = range(14)
UI = [0xFFFFFF, 0x1E2A38, 0xF0C020, 0x6A7480, 0xC8CED4, 0xC03030, 0x30A040, 0x3070C0, 0x000000, 0xE08020,
      0xB07040, 0xB8C0C8, 0xE8C030, 0x2E4058]
# Sprite 2 (menu icons) has the UI colours followed by the paint colours (its swatch frames).
PAINT0 = len(UI)


def box(x, y, w, h, line=WHITE, fill=None, extra=()):
    """A frame whose box is x, y, w, h: filled with `fill` (if any), outlined with `line` (if any), plus parts."""
    parts = []
    if fill is not None:
        parts.append((x, y, w, h, fill, FILL))
    if line is not None:
        parts.append((x, y, w, h, line, OUTLINE))
    return (x, y, w, h, parts + list(extra))


def point(x, y, w=0, h=0):
    """A hidden part: a place the code reads (getRect), not painted."""
    return (x, y, w, h, 0, HIDDEN)


def hidden_first(frame, *places):
    """A frame whose first parts are the hidden places, then its painted parts (getRect reads parts by number)."""
    x, y, w, h, parts = frame
    return (x, y, w, h, [point(*p) if len(p) <= 4 else p for p in places] + parts)


# ---------------------------------------------------------------------------------------------------------- /11

def logo():
    # sprites[0]: drawn centred on the white boot screen.
    return dict(frames=[box(0, 0, 160, 80, line=DARK, fill=RED, extra=[(10, 10, 140, 60, WHITE, OUTLINE),
                                                                       (20, 30, 120, 20, DARK, FILL)])],
                palettes=[UI])


def title_background():
    # sprites[1] frame 0: the whole screen behind the title (state 5) and the main menu.
    return dict(frames=[box(0, 0, 240, 320, line=None, fill=DARK, extra=[
        (0, 0, 240, 40, PANEL, FILL), (0, 250, 240, 70, PANEL, FILL), (10, 8, 220, 24, ACCENT, OUTLINE),
        (20, 120, 200, 4, GREY, FILL), (20, 180, 200, 4, GREY, FILL)])], palettes=[UI])


def ui_icons():
    """sprites[2]: icons of the menus (frame numbers as the code uses them)."""
    f = [None] * 100
    colours = [RED, BLUE, ORANGE, GREEN, GREEN, GREY, LIGHT, RED]
    for i in range(8):                      # 0..7 main menu icons (item 0..2 -> 0..2, items 3..6 -> 4..7)
        f[i] = box(0, 0, 26, 26, line=WHITE, fill=colours[i])
    for c in range(29):                     # 8..36 paint swatches (colour index c of PAINTS)
        f[8 + c] = box(0, 0, 12, 12, line=WHITE, fill=PAINT0 + c if c < len(PAINTS) else GREY)
    f[37] = box(-2, -2, 16, 16, line=ACCENT)  # the chosen swatch
    for r in range(13):                     # 38..50 track icons in the track panel
        f[38 + r] = box(0, 0, 40, 40, line=WHITE, fill=PANEL, extra=[(6, 6 + r * 2, 28, 4, ACCENT, FILL)])
    f[51] = box(-4, 0, 4, 18, line=None, fill=ACCENT)  # left edge of the car name label (its height is the label's)
    f[52] = box(0, 0, 4, 18, line=None, fill=ACCENT)   # the same for a second line
    for c in range(21):                     # 53..73 car badges (53 + car)
        f[53 + c] = box(0, 0, 40, 24, line=WHITE, fill=BLUE if c % 2 else RED, extra=[(4, 8, 32, 8, WHITE, FILL)])
    f[74] = box(0, 0, 14, 12, line=WHITE, fill=GREEN)  # price tag
    f[75] = box(0, 0, 12, 12, line=WHITE, fill=GOLD)   # coin (money)
    # 76: the track panel; part 0 its box, part 1 the box of its text lines (the code fills it)
    f[76] = hidden_first(box(0, 0, 220, 212, line=LIGHT), (0, 0, 220, 212), (8, 122, 204, 88))
    # 77: the options panel, drawn at (120, 140): part 0 the box of the items
    f[77] = hidden_first(box(-112, -70, 224, 140, line=LIGHT), (-112, -70, 224, 140))
    f[78] = box(0, 0, 30, 14, line=WHITE, fill=GREY, extra=[(11, 3, 8, 8, WHITE, FILL)])  # the * key
    f[79] = box(0, 0, 220, 48, line=GREY, fill=PANEL)  # championship row
    f[80] = box(0, 0, 220, 48, line=ACCENT)            # the chosen championship row
    for i in range(4):                                  # 81..84 championship emblems
        f[81 + i] = box(0, 0, 40, 40, line=WHITE, fill=[BRONZE, SILVER, GOLD, LIGHT][i])
    f[85] = box(0, 0, 20, 20, line=GREY, fill=DARK)     # medal slot
    f[86] = box(0, 0, 12, 12, line=WHITE, fill=GOLD)    # gold, silver, bronze medals
    f[87] = box(0, 0, 12, 12, line=WHITE, fill=SILVER)
    f[88] = box(0, 0, 12, 12, line=WHITE, fill=BRONZE)
    f[89] = box(-15, -18, 30, 36, line=WHITE, fill=GREY, extra=[(-8, -10, 16, 8, WHITE, OUTLINE)])  # lock
    f[90] = box(0, 0, 12, 12, line=WHITE, fill=GREEN)   # upgrade fitted
    f[91] = box(0, 0, 190, 60, line=LIGHT, fill=PANEL)  # the event panel
    f[92] = box(0, 0, 8, 8, line=None, fill=ACCENT)     # bullet
    f[93] = box(0, 0, 28, 20, line=WHITE, fill=ACCENT)  # race number tab, chosen
    f[94] = box(0, 0, 28, 20, line=GREY, fill=PANEL)    # race number tab
    f[95] = box(0, 0, 8, 8, line=None, fill=ACCENT)     # footer blink, on
    f[96] = box(0, 0, 8, 8, line=GREY)                  # footer blink, off
    f[97] = box(0, 0, 224, 52, line=GOLD)               # banners of the reward screens
    f[98] = box(0, 0, 224, 52, line=LIGHT)
    f[99] = box(0, 0, 224, 52, line=ACCENT)
    return dict(frames=f, palettes=[UI + PAINTS + [GREY] * (29 - len(PAINTS))],
                animations=[[(95, 5), (96, 5)]])


def garage_floor():
    # sprites[3] frame 0: drawn at (0, 0) under the car in the garage and tuning shop (the car stands at 140, 130).
    return dict(frames=[box(60, 132, 160, 10, line=GREY, fill=PANEL)], palettes=[UI])


def panels():
    """sprites[4]: dialog panels (drawn at the screen centre), race panels, the selector."""
    f = [None] * 20
    # 0: the standings table at (23, 10): part 0 the 10 rows (the code writes a row every 24 pixels from y 39),
    # part 1 its background
    f[0] = hidden_first(box(0, 0, 194, 268, line=LIGHT), (0, 26, 194, 240), (0, 0, 194, 268))
    # 1: the pause menu: part 0 the items (6 rows), part 1 where the title is centred
    f[1] = hidden_first(box(-100, -100, 200, 200, line=LIGHT), (-90, -70, 180, 150), (0, -94))
    # 2, 3: two-choice dialog, the first or the second choice chosen. part 0 of frame 2: the first choice's
    # centre and (w) the step to the next; part 1 the title; part 2 of each: where the selector goes.
    # The title band is dark (titles are drawn in a light palette), the choices' band light (dark palette).
    for i in range(2):
        f[2 + i] = hidden_first(box(-100, -50, 200, 100, line=WHITE, fill=LIGHT, extra=[
            (-100, -50, 200, 34, PANEL, FILL), (-80 + 80 * i, 8, 80, 24, ACCENT, FILL)]),
                                (-40, 20, 80, 0), (0, -42), (-40 + 80 * i + 36, 30))
    # 4: message box: part 0 the text, part 1 the title
    f[4] = hidden_first(box(-105, -80, 210, 160, line=LIGHT), (-100, -50, 200, 110), (0, -74), (0, 0))
    # 5: the race options panel: part 0 the 3 items, part 1 the title
    f[5] = hidden_first(box(-100, -60, 200, 120, line=LIGHT), (-90, -30, 180, 84), (0, -54))
    # 6, 7, 8: first, second, third place; 9: any other place (results, drawn at 120, 140)
    for i, c in enumerate([GOLD, SILVER, BRONZE, GREY]):
        f[6 + i] = box(-40, -30, 80, 60, line=WHITE, fill=c)
    # 10, 11: the championship strip on the race loading screen (drawn at 120, 20), 6 or 4 races
    f[10] = box(-100, 0, 200, 30, line=LIGHT, fill=PANEL)
    f[11] = box(-68, 0, 136, 30, line=LIGHT, fill=PANEL)
    # 12..17: the current race of the championship strip: race k at x = -80 + 32 k
    for k in range(6):
        f[12 + k] = box(-94 + 32 * k, 2, 28, 26, line=ACCENT)
    f[18] = box(-12, -12, 12, 12, line=BLACK, fill=ACCENT)   # the selector (its point at the bottom right)
    f[19] = box(0, 0, 10, 10, line=WHITE, fill=GREEN)       # race won
    return dict(frames=f, palettes=[UI])


def screens():
    """sprites[5]: 0 the menu backdrop, 1 the title bar, 2..4 the bottom bar of the menus, 5 the race panels' strip."""
    f = [box(0, 0, 240, 320, line=None, fill=DARK, extra=[(0, 150, 240, 2, PANEL, FILL)]),
         box(0, 0, 240, 32, line=ACCENT, fill=PANEL)]
    for i in range(3):
        f.append(box(0, 286, 240, 18, line=GREY, fill=PANEL, extra=[(4 + 2 * i, 289, 4, 12, ACCENT, FILL)]))
    f.append(box(0, 304, 240, 16, line=None, fill=BLACK))
    return dict(frames=f, palettes=[UI])


# The career hub (sprites[6], drawn at 0, 26): six places in two columns; parts 0..5 the icons' points (the icon,
# frame 7, stands above its point, the label below), parts 6..11 where the selector goes.
HUB = [(40, 70), (40, 145), (40, 220), (150, 70), (150, 145), (150, 220)]


def hub():
    frame0 = hidden_first(box(0, 0, 240, 240, line=PANEL, extra=[(115, 10, 10, 230, PANEL, FILL)]),
                          *([(x, y) for x, y in HUB] + [(x + 74, y - 8) for x, y in HUB]))
    f = [frame0]
    for x, y in HUB:                        # 1..6: the chosen icon's highlight (palette 1)
        f.append(box(x - 3, y - 45, 76, 48, line=ACCENT))
    f.append(box(0, -40, 70, 40, line=WHITE, fill=BLUE))   # 7: an icon
    highlight = list(UI)
    highlight[ACCENT] = 0x60FF60
    return dict(frames=f, palettes=[UI, highlight])


def pause_icon():
    # sprites[9] frame 0: drawn at the bottom left corner (2, 319) during a race (left soft key: pause).
    return dict(frames=[box(0, -16, 16, 16, line=WHITE, extra=[(4, -12, 3, 8, WHITE, FILL), (9, -12, 3, 8, WHITE, FILL)])],
                palettes=[UI])


def outline_parts(shape, size, colour):
    """Boxes that sketch a track's outline inside a square of the given size centred on the point."""
    s = size // 2
    if shape == "oval":
        return [(-s, -s // 2, size, s, colour, OUTLINE)]
    if shape == "square":
        return [(-s, -s, size, size, colour, OUTLINE)]
    if shape == "figure8":
        return [(-s, -s, s, s, colour, OUTLINE), (0, 0, s, s, colour, OUTLINE)]
    if shape == "kidney":
        return [(-s, -s, size, s, colour, OUTLINE), (-s, 0, s, s, colour, OUTLINE)]
    return [(-s, -2, size, 4, colour, FILL)]


def track_maps():
    # sprites[10] frame per record: the map beside the race loading screen (drawn at 170, 120).
    return dict(frames=[box(-55, -55, 110, 110, line=GREY, extra=outline_parts(t["outline"], 90, ACCENT))
                        for t in TRACKS], palettes=[UI])


def arrows():
    """sprites[11]: animated arrows. Animations: 0 left, 1 right, 2 up, 3 down (large), 4..7 the same again,
    8 left, 9 right, 10 up, 11 down (small). Each is two steps: the arrow and the arrow moved 2 pixels."""
    boxes = [(0, -10, 12, 20), (-12, -10, 12, 20), (-10, 0, 20, 12), (-10, -12, 20, 12),
             (0, -6, 8, 12), (-8, -6, 8, 12), (0, 0, 12, 8), (0, 0, 12, 8)]
    moves = [(-2, 0), (2, 0), (0, -2), (0, 2)] * 2
    f = []
    for (x, y, w, h), (dx, dy) in zip(boxes, moves):
        f.append(box(x, y, w, h, line=BLACK, fill=ACCENT))
        f.append(box(x + dx, y + dy, w, h, line=BLACK, fill=ACCENT))
    big = [[(2 * i, 4), (2 * i + 1, 4)] for i in range(4)]
    small = [[(8 + 2 * i, 4), (9 + 2 * i, 4)] for i in range(4)]
    return dict(frames=f, palettes=[UI], animations=big + big + small)


def tuning_icons():
    """sprites[12]: 0..17 upgrade (group - 1) * 3 + stage, large; 18..35 the same, small; 36..42 tuning groups,
    large; 43..49 tuning groups, small."""
    f = []
    for g in range(6):
        for s in range(3):
            f.append(box(0, 0, 60, 36, line=WHITE, fill=PANEL, extra=[(4, 26, 16 * (s + 1), 6, ACCENT, FILL)]))
    for g in range(6):
        for s in range(3):
            f.append(box(0, 0, 36, 24, line=GREY, fill=PANEL, extra=[(3, 17, 10 * (s + 1), 4, ACCENT, FILL)]))
    for g in range(7):
        f.append(box(0, 0, 34, 34, line=WHITE, fill=[RED, ORANGE, BLUE, GREY, GREEN, LIGHT, BRONZE][g]))
    for g in range(7):
        f.append(box(0, 0, 20, 20, line=GREY, fill=[RED, ORANGE, BLUE, GREY, GREEN, LIGHT, BRONZE][g]))
    return dict(frames=f, palettes=[UI])


WHITE_RGB = 0xFFFFFF


def trophy():
    # sprites[13] frame 0 at (69, 148), one palette per championship (bronze, silver, gold, platinum).
    parts = [(30, 60, 40, 30, 1, FILL), (44, 40, 12, 20, 1, FILL), (20, 0, 60, 40, 1, FILL), (20, 0, 60, 40, 0, OUTLINE)]
    return dict(frames=[(0, 0, 100, 96, parts)],
                palettes=[[WHITE_RGB, c] for c in (0xB07040, 0xB8C0C8, 0xE8C030, 0xE0E8F0)][:len(CHAMPIONSHIPS)])


def blank():
    """An entry no front-end code draws (a slot the race fills from another pack): one visible 8 x 8 frame."""
    return dict(frames=[box(0, 0, 8, 8)], palettes=[UI])


def race_blank():
    """A race sprite slot (HUD, scenery): 80 small frames and 8 two-step animations, so that any frame or animation
    the race code names exists."""
    return dict(frames=[box(-4, -4, 8, 8, line=GREY) for _ in range(80)], palettes=[UI, UI],
                animations=[[(2 * a, 3), (2 * a + 1, 3)] for a in range(8)])


SEGMENTS = {"a": (0, 0, 6, 2), "b": (4, 0, 2, 5), "c": (4, 5, 2, 5), "d": (0, 8, 6, 2), "e": (0, 5, 2, 5),
            "f": (0, 0, 2, 5), "g": (0, 4, 6, 2)}
DIGITS = ["abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"]


def digit(d, colour=WHITE, x=0, y=0):
    """A 6 x 10 seven-segment digit (d 0..9, or "N")."""
    segs = "abcef" if d == "N" else DIGITS[d]
    return (x, y, 6, 10, [(x + sx, y + sy, w, h, colour, FILL) for sx, sy, w, h in (SEGMENTS[c] for c in segs)])


def speedometer():
    """/6 entry 24, the speedometer (paintHud, drawn at 167, 250): frame 0 the dial (the needle turns about
    31, 32), 1 + gear the gear (gear 0 neutral), 10 + d the digits of the speed (drawn at 36 - 7 k, 27)."""
    f = race_blank()["frames"]
    f[0] = box(0, 0, 64, 64, line=LIGHT, fill=PANEL)
    for g in range(8):
        f[1 + g] = digit("N" if g == 0 else min(g, 9), ACCENT)
    for d in range(10):
        f[10 + d] = digit(d)
    return dict(frames=f, palettes=[UI, UI])


def big_digit(segs, x, colour, k=4):
    """A seven-segment glyph k times the 6 x 10 digit, at x (of a 6k x 10k cell centred on the drawing point)."""
    return [((x + sx) * k - 3 * k, sy * k - 5 * k, w * k, h * k, colour, FILL)
            for sx, sy, w, h in (SEGMENTS[c] for c in segs)]


def race_hud():
    """/6 entry 23, the race HUD (paintHud, drawCountdown, the grid's name tags): frames 40..43 the countdown
    3, 2, 1 and GO (centred at 120, 140), 44 the lap and position boxes (part 0 the box, at 180, 6 and 180, 47),
    45 the time box (at 8, 6), 46 the result box (at 37, 60: the title centred on the frame's own width and
    height from that point, the value in part 0, a speed zone's two more lines in parts 1 and 2), 62..64 a name
    tag's left end, right end and middle (part 2 where the name goes)."""
    f = race_blank()["frames"]
    for i, d in enumerate((3, 2, 1)):
        f[40 + i] = (-12, -20, 24, 40, big_digit(DIGITS[d], 0, ACCENT))
    f[43] = (-28, -20, 56, 40, big_digit("acdef", -4, GREEN) + [(-14, -12, 4, 12, GREEN, FILL),
                                                                    (-18, -4, 8, 4, GREEN, FILL)]
             + big_digit("abcdef", 4, GREEN))
    f[44] = (0, 0, 52, 38, [point(0, 0, 52, 38)])
    f[45] = (0, 0, 72, 72, [point(0, 0, 72, 72)])
    f[46] = (0, 20, 166, 100, [point(6, 62, 154, 26), point(6, 90, 154, 13), point(6, 105, 154, 13),
                               (0, 20, 166, 100, PANEL, FILL), (0, 20, 166, 100, LIGHT, OUTLINE)])
    f[62] = (-3, -18, 3, 18, [(-3, -18, 3, 18, LIGHT, FILL)])
    f[63] = (0, -18, 3, 18, [(0, -18, 3, 18, LIGHT, FILL)])
    f[64] = (-20, -18, 40, 18, [point(-20, -18, 40, 18), point(-20, -17, 40, 16), point(0, -2)])
    return dict(frames=f, palettes=[UI, UI])


def flyover_panel():
    """/6 entry 14, the fly-over's panels (updateTrackFlyover, state 45): frame 0 the stats panel sliding in from the right
    edge above the prompt at y 280 (part 0 its box, part 1 where the difficulty icon goes, part 2 the difficulty
    rating), frame 1 its two stat lines (parts 1, 2: label at the left, value centred on the right end), frame 2 the
    track name panel at the top left (part 0 its box, part 1 where the name goes, the subtitle one box height lower),
    frame 3 the difficulty icon, frames 8..11 its badge (drawn at the icon's bottom right corner), easy to expert."""
    f = race_blank()["frames"]
    f[0] = (-120, 226, 120, 44, [point(-120, 226, 120, 44), point(-112, 236, 24, 24), point(-70, 240)])
    f[1] = (-120, 226, 120, 44, [point(-120, 226, 120, 44), point(-114, 230, 90, 18), point(-114, 248, 90, 18)])
    f[2] = (0, 16, 12, 40, [point(0, 16, 12, 40), point(6, 18, 6, 18)])
    f[3] = box(0, 0, 24, 24, line=WHITE, fill=PANEL, extra=[(3, 15, 4, 5, WHITE, FILL), (10, 10, 4, 10, WHITE, FILL),
                                                          (17, 5, 4, 15, WHITE, FILL)])
    for n, colour in enumerate([GREEN, ACCENT, ORANGE, RED]):
        f[8 + n] = box(-10, -10, 10, 10, line=WHITE, fill=colour)
    return dict(frames=f, palettes=[UI, UI])


def pack11():
    """Pack "/11" entries 0..13 (entry n is loaded into sprites[n])."""
    return [logo(), title_background(), ui_icons(), garage_floor(), panels(), screens(), hub(), blank(), blank(),
            pause_icon(), track_maps(), arrows(), tuning_icons(), trophy()]


# ----------------------------------------------------------------------------------------------------------- /6

def stage_cards(stage_count):
    """sprites[7]: 0..35 stage cards (the stage's card number), 36 the cursor, 37..40 class icons; drawn at
    (61, y) and (11, y), 70 pixels apart."""
    shades = [PANEL, BLUE, GREY, DARK]
    f = [box(0, 0, 150, 64, line=LIGHT, fill=shades[i % 4], extra=[(6, 24, 10 + 3 * i, 4, ACCENT, FILL)])
         for i in range(36)]
    f.append(box(0, 0, 150, 64, line=ACCENT))
    for c, colour in enumerate([BRONZE, SILVER, GOLD, LIGHT]):
        f.append(box(0, 10, 44, 44, line=WHITE, fill=colour))
    return dict(frames=f, palettes=[UI])


def series_rows():
    # sprites[8]: 0..2 the rows of the three series (at 22, 44 + 67 i), 3 the chosen row's highlight.
    f = [box(0, 0, 200, 62, line=LIGHT, fill=c) for c in (PANEL, BLUE, GREY)]
    f.append(box(0, 0, 200, 62, line=ACCENT))
    return dict(frames=f, palettes=[UI])


def progress_bar():
    # sprites[29]: 0 a piece of the loading bar (repeated), 1 its end; 12 high, drawn at y 287.
    return dict(frames=[box(0, 0, 6, 12, line=None, fill=ACCENT), box(0, 0, 6, 12, line=None, fill=WHITE)],
                palettes=[UI])


def track_previews():
    # sprites[30]: one frame per record (its `preview`), drawn at (40, 85) and at (170, y) in the track panel.
    return dict(frames=[box(0, 0, 44, 44, line=WHITE, fill=PANEL, extra=[
        (x + 22, y + 22, w, h, c, s) for x, y, w, h, c, s in outline_parts(t["outline"], 36, ACCENT)])
        for t in TRACKS], palettes=[UI])


def pack6(stage_count):
    """Pack "/6" entries 0..30: 7, 8, 29, 30 for the menus; the others are the race's (placeholders)."""
    entries = [race_blank() for _ in range(31)]
    entries[7] = stage_cards(stage_count)
    entries[8] = series_rows()
    entries[29] = progress_bar()
    entries[30] = track_previews()
    entries[24] = speedometer()
    entries[14] = flyover_panel()
    entries[23] = race_hud()
    return entries


# ---------------------------------------------------------------------------------------------------------- /12

CAR_SLOT0 = 43   # cars are sprite slots 43.., the same entry numbers of "/12"


def car_sprite(car):
    """A car: one palette per paint it offers (colour 0 the paint). Frames 0..31 the car seen from behind as it
    turns (the race), frame 32 the car seen from the side (garage, dealer, rewards: drawn at 140, 130)."""
    frames = []
    for i in range(32):
        # 2.5 times the 40 x 22 box: the car as wide (230 track units) as the road draws it at the camera's distance
        lean = (i - 16) // 4
        parts = [(-20 + lean, -20, 40, 14, 0, FILL), (-14 + lean, -22, 28, 8, 2, FILL), (-20, -6, 8, 6, 1, FILL),
                 (12, -6, 8, 6, 1, FILL), (-20, -22, 40, 22, 3, OUTLINE)]
        frames.append((-50, -55, 100, 55, [(x * 5 // 2, y * 5 // 2, w * 5 // 2, h * 5 // 2, c, st)
                                           for x, y, w, h, c, st in parts]))
    frames.append((-60, -40, 120, 44, [(-60, -28, 120, 20, 0, FILL), (-34, -40, 56, 14, 0, FILL),
                                       (-28, -38, 44, 10, 2, FILL), (-46, -12, 18, 16, 1, FILL),
                                       (28, -12, 18, 16, 1, FILL), (-60, -40, 120, 44, 3, OUTLINE)]))
    palettes = [[PAINTS[p], 0x181818, 0x8CB4DC, 0xFFFFFF] for p in car["paints"]]
    return dict(frames=frames, palettes=palettes)


def effect_sprite(animations):
    """Race effect slots (64, 65, 67): placeholders with the animations the race loads."""
    return dict(frames=[box(-4, -4, 8, 8, line=WHITE, fill=GREY), box(-6, -6, 12, 12, line=WHITE)],
                palettes=[UI], animations=[[(0, 3), (1, 3)] for _ in range(animations)])


def pack3():
    """Pack "/3" entries 0..40 (entry n is sprite slot n): the track scenery; 40 the animated sign of track 8."""
    entries = [race_blank() for _ in range(41)]
    return entries


def pack12():
    """Pack "/12" entries 0..69 (entry n is sprite slot n): cars at 43.., race effects at 64..69."""
    entries = [blank() for _ in range(70)]
    for i, car in enumerate(CARS):
        entries[CAR_SLOT0 + i] = car_sprite(car)
    entries[64] = effect_sprite(2)
    entries[65] = effect_sprite(6)
    entries[67] = effect_sprite(2)
    return entries


# ----------------------------------------------------------------------------------------------------------- /5

# Characters the fonts have: printable ASCII and Latin-1.
CHARSET = "".join(chr(c) for c in range(32, 127)) + "".join(chr(c) for c in range(160, 256))

# (cell height, text colour of each palette). Palette 1 of font 1 is drawn both on white (the career hub's labels)
# and on the dark menus (the car stats' labels), so it is a middle orange. fontSprites[0]: titles; [1]: menu text (0 white, 1 dark on white,
# 2 dark on the grey loading screen, 3 highlight, 4 panel titles); [2]: small text (0, 1 light, 2 better,
# 3 worse); [3]: race numbers.
FONTS = [
    (18, [0xF0C020, 0xFFFFFF]),
    (15, [0xFFFFFF, 0xC06A10, 0x1A2430, 0xF0C020, 0xFFE080]),
    (13, [0xFFFFFF, 0xE0E6EC, 0x60D060, 0xE06060]),
    (22, [0xFFFFFF]),
]
