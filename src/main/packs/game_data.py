"""The game's tables: cars, paints, tuning, tracks and their events, championships, career series.

build.py encodes them into the packs "/4" (car physics), "/8" (menu tables), "/17" (track outlines) and "/18"
(track names and events), laid out the way GameScreen reads them (updateLoadingScreen state 4 step 1, loadTables).
Every text id named here is a line of texts_ru.txt, part 2 (the menu part) unless said otherwise.

Indices used across tables:
  car      global car index 0..11 (the order of CARS; /8 groups them by class, /4 row = car, /12 sprite 43 + car,
           /11 sprite 2 frame 53 + car, bit `car` of the quick-race and career ownership sets)
  class    0..3 (D, C, B, A): the car groups of /8, the championships, the stage groups of every series;
           texts 361 + class (class name), 357 + class (trophy), 600 + class (car group name)
  record   0..12, a track of the quick-race list (/8 records): 0..8 quick race, 9 demo, 10..12 test tracks (state 23);
           /11 sprite 2 frame 38 + record is its icon, /6 sprite 30 frame `preview` its preview
  event    index into a track's EVENTS (trackEventData rows, "raceEvents"); event 0 is the quick-race event
"""

# Paint colours: /11 sprite 2 frame 8 + index is the swatch; a car's sprite has one palette per paint it offers.
PAINTS = [
    0xC0202A,  # 0 red
    0x2050C0,  # 1 blue
    0xE8C020,  # 2 yellow
    0x202020,  # 3 black
    0xF0F0F0,  # 4 white
    0xA8B0B8,  # 5 silver
    0x2A8A3A,  # 6 green
    0xE07020,  # 7 orange
    0x6A3A9A,  # 8 purple
    0x18305A,  # 9 midnight blue
    0x90D030,  # 10 lime
    0x9A6A3A,  # 11 bronze
]

CLASSES = ["Class D", "Class C", "Class B", "Class A"]          # texts 361..364
TROPHIES = ["Bronze Trophy", "Silver Trophy", "Gold Trophy", "Platinum Trophy"]  # texts 357..360

# Drivetrain (car column 3), origin (column 4), body (column 5), engine (column 6), make (column 7):
# the values event requirements compare with (event requirement slots 1, 5, 6, 7, 3).
FWD, RWD, AWD = 0, 1, 2
JAPAN, EUROPE, USA = 0, 1, 2
HATCH, COUPE, SEDAN, ROADSTER = 0, 1, 2, 3
NATURAL, TURBO = 0, 1
MAKES = ["Vento", "Kappa", "Orion", "Falco", "Strada", "Ryu", "Aquila", "Mistral", "Kaizen", "Tempesta", "Vortex",
         "Kronos"]

# One row per car, in class order. rating: performance index (event requirement slot 0 is a minimum of it).
# price: dealer price (a signed short, at most 32767). paints: indices into PAINTS (the garage and dealer swatches).
# Physics (/4): top speed km/h, 0-100 km/h in tenths of a second, power hp, gear top speeds km/h (6 gears),
# steering lock in degrees, turn rate (1000..3000), grip (8.8 fixed point).
# Texts: name 760 + car, description 780 + car, drivetrain / engine / gearbox 800 + 3 car (+1, +2).
CARS = [
    # class D
    dict(name="Vento 1.6 GTi", cls=0, tier=1, rating=20, drive=FWD, origin=EUROPE, body=HATCH, engine=NATURAL,
         make=0, price=0, paints=[0, 4, 1, 3], top=190, accel=92, hp=118, steer=36, turn=2600, grip=240,
         desc="A light hatchback that forgives every mistake. The car every driver starts in.",
         specs=("FWD", "1.6 l I4", "5-sp manual")),
    dict(name="Kappa 1.8 Sport", cls=0, tier=2, rating=26, drive=FWD, origin=JAPAN, body=COUPE, engine=NATURAL,
         make=1, price=4000, paints=[2, 4, 0, 5], top=200, accel=86, hp=140, steer=35, turn=2500, grip=248,
         desc="A small coupe with a high-revving engine and a short gearbox.",
         specs=("FWD", "1.8 l I4", "5-sp manual")),
    dict(name="Orion 2.0 RS", cls=0, tier=3, rating=31, drive=RWD, origin=USA, body=SEDAN, engine=NATURAL,
         make=2, price=6000, paints=[1, 3, 5, 6], top=205, accel=81, hp=150, steer=34, turn=2400, grip=244,
         desc="A rear-wheel drive sedan: slower out of the corners, but it loves to slide.",
         specs=("RWD", "2.0 l I4", "5-sp manual")),
    # class C
    dict(name="Falco Turbo", cls=1, tier=1, rating=38, drive=FWD, origin=EUROPE, body=HATCH, engine=TURBO,
         make=3, price=9000, paints=[0, 2, 3, 4, 10], top=220, accel=72, hp=190, steer=34, turn=2300, grip=256,
         desc="A hot hatch with a big turbo. Keep the revs up and it flies.",
         specs=("FWD", "2.0 l turbo", "6-sp manual")),
    dict(name="Strada 2.5 V6", cls=1, tier=2, rating=42, drive=RWD, origin=EUROPE, body=COUPE, engine=NATURAL,
         make=4, price=11000, paints=[1, 5, 0, 9], top=228, accel=68, hp=210, steer=33, turn=2200, grip=256,
         desc="A smooth grand tourer with a sweet V6 and a balanced chassis.",
         specs=("RWD", "2.5 l V6", "6-sp manual")),
    dict(name="Ryu SR-20", cls=1, tier=3, rating=46, drive=RWD, origin=JAPAN, body=COUPE, engine=TURBO,
         make=5, price=13000, paints=[4, 3, 7, 8], top=235, accel=64, hp=230, steer=36, turn=2300, grip=252,
         desc="The drifters' favourite: light, turbocharged and rear-wheel drive.",
         specs=("RWD", "2.0 l turbo", "6-sp manual")),
    # class B
    dict(name="Aquila GT-R", cls=2, tier=1, rating=55, drive=AWD, origin=JAPAN, body=COUPE, engine=TURBO,
         make=6, price=16000, paints=[5, 3, 1, 4], top=255, accel=52, hp=300, steer=32, turn=2000, grip=272,
         desc="Four-wheel drive and twin turbos: it grips where others slide.",
         specs=("AWD", "2.6 l biturbo", "6-sp manual")),
    dict(name="Mistral V8", cls=2, tier=2, rating=58, drive=RWD, origin=USA, body=COUPE, engine=NATURAL,
         make=7, price=19000, paints=[0, 3, 9, 2], top=260, accel=50, hp=340, steer=31, turn=1900, grip=260,
         desc="A big V8 muscle car. Unbeatable on the straights, a handful in the bends.",
         specs=("RWD", "5.0 l V8", "6-sp manual")),
    dict(name="Kaizen RX", cls=2, tier=3, rating=61, drive=RWD, origin=JAPAN, body=ROADSTER, engine=TURBO,
         make=8, price=22000, paints=[7, 0, 4, 10], top=262, accel=49, hp=320, steer=35, turn=2200, grip=268,
         desc="A light rotary-engined roadster that turns in like a go-kart.",
         specs=("RWD", "1.3 l rotary", "6-sp manual")),
    # class A
    dict(name="Tempesta V12", cls=3, tier=1, rating=72, drive=RWD, origin=EUROPE, body=COUPE, engine=NATURAL,
         make=9, price=26000, paints=[0, 2, 3, 11], top=310, accel=40, hp=540, steer=30, turn=1600, grip=280,
         desc="An Italian supercar with a screaming V12. Pure speed.",
         specs=("RWD", "6.0 l V12", "6-sp sequential")),
    dict(name="Vortex GT1", cls=3, tier=2, rating=76, drive=AWD, origin=EUROPE, body=COUPE, engine=TURBO,
         make=10, price=29000, paints=[5, 3, 8, 4], top=320, accel=36, hp=580, steer=30, turn=1500, grip=288,
         desc="A road-legal racer with all-wheel drive and a huge wing.",
         specs=("AWD", "4.0 l V8 biturbo", "7-sp sequential")),
    dict(name="Kronos R", cls=3, tier=3, rating=80, drive=RWD, origin=USA, body=ROADSTER, engine=NATURAL,
         make=11, price=32000, paints=[6, 4, 0, 9, 7], top=330, accel=34, hp=620, steer=31, turn=1400, grip=284,
         desc="The fastest car money can buy. Only for the best drivers.",
         specs=("RWD", "7.0 l V8", "6-sp manual")),
]

# Tuning shop groups (/8 lobby table; group names are texts 590 + group, upgrade levels texts 370..372).
# Each item: (accel time %, power %, handling %, top speed %, price): the percentages sumUpgradePercents adds (fields
# 0..3 of an item; unsigned bytes). Group 0 holds the price of a new paint job (its fields are 0).
TUNING = [
    ("Paint", [(0, 0, 0, 0, 500)]),
    ("Engine", [(3, 4, 0, 2, 2500), (6, 8, 0, 4, 5000), (9, 12, 0, 6, 9000)]),
    ("Turbo", [(4, 6, 0, 1, 3000), (7, 10, 0, 2, 6000), (10, 14, 0, 3, 10000)]),
    ("Exhaust", [(1, 2, 0, 1, 1000), (2, 4, 0, 2, 2000), (3, 6, 0, 3, 3500)]),
    ("Gearbox", [(3, 0, 0, 3, 2000), (5, 0, 0, 5, 4000), (8, 0, 0, 7, 7000)]),
    ("Tyres", [(2, 0, 4, 0, 1500), (3, 0, 8, 0, 3000), (4, 0, 12, 0, 5000)]),
    ("Suspension", [(0, 0, 5, 1, 1500), (0, 0, 10, 2, 3000), (1, 0, 15, 3, 5500)]),
]

# Event types (trackEventData[..][0]); texts 227 + type (name) and 237 + type (description).
LAP_RACE, DUEL, STOP_ZONE, SPRINT, TIME_TRIAL, DRIFT, CLEAN_RUN, PURSUIT, POINT_TO_POINT, SPEED_ZONE = range(10)


def event(kind, targets, laps=1, zone=(0, 0), cars=1, assist=0):
    """One event of a track (a trackEventData row).

    targets: the three medal targets (gold, silver, bronze): times in ms, a drift score for DRIFT, the duel's time in
    seconds (first value only: each driver's half of it runs down while he is behind) for DUEL. zone: the event's
    zone start and length in track sections (-1: the whole track); the cars start in its first section. cars: cars
    in the race, the player included. assist: bit 0-1 forces driving assist (1 on, 2 off), bit 2 the race state flag
    Kart.raceState.
    """
    return dict(kind=kind, targets=targets, laps=laps, zone=zone, cars=cars, assist=assist)


def lap_race(par, laps=3):
    return event(LAP_RACE, (par, par * 11 // 10, par * 12 // 10), laps=laps, cars=10)


# Tracks, one per record. name/location/surface: texts (track names 270 + record, locations 283 + record,
# surfaces 296..299); turns: the number shown beside text 264; record: the default best lap in ms (text 265).
# outline: the shape of the track map (/17 head, /11 sprite 10): "oval", "square", "figure8", "kidney", "line".
SURFACES = ["Asphalt", "Wet asphalt", "Gravel", "Concrete"]
TRACKS = [
    dict(name="Harbor Loop", location="Port Marlin", surface=0, turns=8, record=23000, music=0, outline="oval",
         events=[lap_race(72000), event(TIME_TRIAL, (30000, 33000, 36000), zone=(-1, -1)),
                 event(SPRINT, (21000, 23500, 26000), zone=(0, 40))]),
    dict(name="Pine Ridge", location="Green Valley", surface=0, turns=11, record=33500, music=1, outline="kidney",
         events=[lap_race(104000), event(DUEL, (100, 0, 0), cars=2, assist=4),
                 event(STOP_ZONE, (15000, 17000, 19000), zone=(60, 20))]),
    dict(name="Desert Run", location="Red Canyon", surface=2, turns=6, record=38000, music=2, outline="line",
         events=[lap_race(118000), event(POINT_TO_POINT, (0, 0, 0), zone=(0, 40), cars=2),
                 event(DRIFT, (3000, 2000, 1000), zone=(10, 30))]),
    dict(name="Coastal Highway", location="Blue Bay", surface=0, turns=6, record=38000, music=3, outline="line",
         events=[lap_race(118000), event(SPEED_ZONE, (40000, 44000, 48000), zone=(2, 106)),
                 event(CLEAN_RUN, (25000, 27500, 30000), zone=(0, 50))]),
    dict(name="Old Town", location="Saint Alba", surface=3, turns=14, record=29000, music=4, outline="square",
         events=[lap_race(90000), event(PURSUIT, (60000, 66000, 72000), cars=2),
                 event(TIME_TRIAL, (34000, 37000, 40000), zone=(-1, -1))]),
    dict(name="Mountain Pass", location="High Peaks", surface=1, turns=16, record=31500, music=0, outline="figure8",
         events=[lap_race(98000), event(DRIFT, (4000, 3000, 2000), zone=(5, 40)),
                 event(DUEL, (150, 0, 0), cars=2)]),
    dict(name="Industrial Zone", location="Iron Docks", surface=3, turns=10, record=29000, music=1, outline="square",
         events=[lap_race(90000), event(STOP_ZONE, (12500, 14000, 15500), zone=(50, 20)),
                 event(SPRINT, (20000, 22500, 25000), zone=(0, 45))]),
    dict(name="Airport Circuit", location="Skyport", surface=0, turns=6, record=38000, music=2, outline="line",
         events=[lap_race(118000), event(SPEED_ZONE, (36000, 40000, 44000), zone=(2, 106)),
                 event(POINT_TO_POINT, (0, 0, 0), zone=(0, 40), cars=2)]),
    dict(name="Night City", location="Neon Heights", surface=1, turns=12, record=33500, music=3, outline="kidney",
         events=[lap_race(104000), event(PURSUIT, (62000, 68000, 74000), cars=2),
                 event(CLEAN_RUN, (25000, 27500, 30000), zone=(0, 60))]),
    dict(name="Demo Ring", location="Port Marlin", surface=0, turns=4, record=23000, music=4, outline="oval",
         events=[lap_race(49000, laps=2)]),
    dict(name="North Test Track", location="Test Centre", surface=3, turns=6, record=38000, music=0,
         outline="line", events=[event(SPEED_ZONE, (0, 0, 0), laps=3, zone=(-1, -1))]),
    dict(name="South Test Track", location="Test Centre", surface=2, turns=6, record=38000, music=1,
         outline="line", events=[event(SPEED_ZONE, (0, 0, 0), laps=3, zone=(-1, -1))]),
    dict(name="Skid Pad", location="Test Centre", surface=1, turns=6, record=38000, music=2, outline="line",
         events=[event(SPEED_ZONE, (30000, 34000, 38000), zone=(2, 106))]),
]
QUICK_RACE_TRACKS = 9   # records 0..8; the game shows getRecordCount() - 4 tracks; 10..12 are the test tracks

# Championships, one per class (championshipRaces rows). races: (record, event, car the race is driven in).
# At most 6 races (the loading screen has 6 highlight frames). Names: texts 610 + row.
CHAMPIONSHIPS = [
    dict(name="Rookie Cup", races=[(0, 0, 0), (1, 0, 1), (2, 0, 2), (3, 0, 0)]),
    dict(name="Street Masters", races=[(3, 0, 3), (4, 0, 4), (5, 0, 5), (6, 0, 3), (0, 0, 4)]),
    dict(name="Pro Challenge", races=[(6, 0, 6), (7, 0, 7), (8, 0, 8), (1, 0, 6), (2, 0, 7)]),
    dict(name="Grand Prix", races=[(7, 0, 9), (8, 0, 10), (4, 0, 11), (5, 0, 9), (0, 0, 10), (3, 0, 11)]),
]
# Reward for completing a class in every series (the /8 "costs" rows, one per class): (money, car, money instead
# when the car is owned already). The class's screen (39) always offers a car.
CLASS_REWARDS = [(8000, 1, 8000), (12000, 4, 12000), (16000, 7, 16000), (20000, 11, 20000)]


def req(rating=-1, drive=-1, tuned=-1, make=-1, cls=-1, origin=-1, body=-1, engine=-1, car=-1):
    """Car requirements of a career event: -1 is no requirement.

    Slots in the record: 0 minimum rating, 1 drivetrain, 2 any upgrade fitted (0: required), 3 make, 4 class,
    5 origin, 6 body, 7 engine, 8 the one car allowed (in the third series: the car the team lends)."""
    return (rating, drive, tuned, make, cls, origin, body, engine, car)


def ev(text, races, prize, requirement):
    """A career event: text shown as its requirement line, races as (record, event) pairs (1..6), the prize money
    for first place (second and third get 80 % and 60 %)."""
    return dict(text=text, races=races, prize=prize, req=requirement)


# Career series (the /8 block tables). Each series has stages grouped by class (`stages` lists the stages of
# class D, C, B, A in turn); a stage: name, bonus money when all its events are won, AI difficulty 0..3, card frame
# (/6 sprite 7 frame), events (at most 8). rewards[class]: (money, car or -1, money instead when owned) for
# completing the stages of a class. completion: the same triple for the whole series.
# Series names: texts 620 + series; descriptions: texts 548 + series. The third series lends the car (seriesLendsCar).
def stage(name, bonus, difficulty, card, events):
    return dict(name=name, bonus=bonus, difficulty=difficulty, card=card, events=events)


SERIES = [
    dict(name="Street Series", completion=(15000, -1, 0),
         rewards=[(0, 2, 4000), (0, 5, 8000), (0, 8, 12000), (0, 11, 20000)],
         stages=[
             [stage("First Steps", 1000, 0, 0, [
                 ev("Class D cars", [(0, 0)], 800, req(cls=0)),
                 ev("Class D cars", [(0, 1)], 900, req(cls=0)),
                 ev("Class D cars", [(1, 0)], 1000, req(cls=0))]),
              stage("Back Streets", 1500, 1, 1, [
                  ev("Front-wheel drive, class D", [(1, 2)], 1000, req(cls=0, drive=FWD)),
                  ev("Class D cars", [(2, 0)], 1100, req(cls=0)),
                  ev("Class D cars", [(2, 2), (0, 2)], 1400, req(cls=0))])],
             [stage("City Lights", 2000, 1, 2, [
                 ev("Class C cars", [(3, 0)], 1500, req(cls=1)),
                 ev("Class C cars", [(3, 1)], 1600, req(cls=1)),
                 ev("Turbo engines, class C", [(4, 1)], 1800, req(cls=1, engine=TURBO))]),
              stage("Harbor Nights", 2500, 2, 3, [
                  ev("Class C cars", [(4, 0)], 1800, req(cls=1)),
                  ev("Rear-wheel drive, class C", [(2, 2)], 1900, req(cls=1, drive=RWD)),
                  ev("Class C cars", [(3, 2), (4, 2)], 2400, req(cls=1))])],
             [stage("Fast Lane", 3000, 2, 4, [
                 ev("Class B cars", [(5, 0)], 2500, req(cls=2)),
                 ev("Class B cars", [(5, 2)], 2600, req(cls=2)),
                 ev("Tuned class B cars", [(6, 1)], 2800, req(cls=2, tuned=0))]),
              stage("Underground", 3500, 2, 5, [
                  ev("Class B cars", [(6, 0)], 2800, req(cls=2)),
                  ev("Japanese cars, class B", [(6, 2)], 3000, req(cls=2, origin=JAPAN)),
                  ev("Class B cars", [(5, 1), (6, 2)], 3500, req(cls=2))])],
             [stage("Kings of the Road", 4000, 3, 6, [
                 ev("Class A cars", [(7, 0)], 3500, req(cls=3)),
                 ev("Class A cars", [(7, 1)], 3600, req(cls=3)),
                 ev("Class A cars", [(8, 1)], 3800, req(cls=3))]),
              stage("Street Legend", 5000, 3, 7, [
                  ev("Class A cars", [(8, 0)], 4000, req(cls=3)),
                  ev("European cars, class A", [(8, 2)], 4200, req(cls=3, origin=EUROPE)),
                  ev("Class A cars", [(7, 2), (8, 2), (4, 2)], 5000, req(cls=3))])],
         ]),
    dict(name="Pro Series", completion=(20000, -1, 0),
         rewards=[(5000, -1, 0), (8000, -1, 0), (11000, -1, 0), (15000, -1, 0)],
         stages=[
             [stage("Club Day", 1200, 1, 8, [
                 ev("Rating 20 or more", [(0, 0)], 1000, req(rating=20)),
                 ev("Rating 25 or more", [(1, 1)], 1100, req(rating=25)),
                 ev("Rating 25 or more", [(2, 1)], 1200, req(rating=25))]),
              stage("Regional Round", 1600, 1, 9, [
                  ev("Rating 28 or more", [(1, 0)], 1200, req(rating=28)),
                  ev("Rating 30 or more", [(0, 1)], 1300, req(rating=30)),
                  ev("Rear-wheel drive", [(2, 2)], 1500, req(drive=RWD))])],
             [stage("National Heat", 2200, 2, 10, [
                 ev("Rating 38 or more", [(3, 0)], 1700, req(rating=38)),
                 ev("Rating 40 or more", [(4, 2)], 1800, req(rating=40)),
                 ev("Coupes only", [(3, 2)], 2000, req(body=COUPE))]),
              stage("National Final", 2800, 2, 11, [
                  ev("Rating 42 or more", [(4, 0)], 2000, req(rating=42)),
                  ev("Rating 44 or more", [(6, 2)], 2200, req(rating=44)),
                  ev("Rating 45 or more", [(3, 1), (4, 1)], 2800, req(rating=45))])],
             [stage("Continental Cup", 3200, 2, 12, [
                 ev("Rating 52 or more", [(5, 0)], 2800, req(rating=52)),
                 ev("All-wheel drive", [(5, 1)], 3000, req(drive=AWD)),
                 ev("Rating 55 or more", [(7, 2)], 3200, req(rating=55))]),
              stage("Continental Final", 3800, 3, 13, [
                  ev("Rating 58 or more", [(6, 0)], 3200, req(rating=58)),
                  ev("Rating 58 or more", [(6, 1)], 3300, req(rating=58)),
                  ev("Rating 60 or more", [(5, 2), (6, 0)], 3800, req(rating=60))])],
             [stage("World Tour", 4500, 3, 14, [
                 ev("Rating 70 or more", [(7, 0)], 4000, req(rating=70)),
                 ev("Rating 72 or more", [(8, 2)], 4200, req(rating=72)),
                 ev("Rating 74 or more", [(7, 1)], 4400, req(rating=74))]),
              stage("World Final", 6000, 3, 15, [
                  ev("Rating 76 or more", [(8, 0)], 4800, req(rating=76)),
                  ev("Rating 78 or more", [(8, 1)], 5000, req(rating=78)),
                  ev("Rating 80", [(7, 0), (8, 0), (5, 0)], 6500, req(rating=80))])],
         ]),
    dict(name="Factory Team", completion=(25000, -1, 0),
         rewards=[(0, 1, 4000), (0, 4, 8000), (0, 7, 12000), (0, 10, 20000)],
         stages=[
             [stage("Team Trials", 2000, 1, 16, [
                 ev("Team car: Kappa 1.8 Sport", [(1, 0)], 1500, req(car=1)),
                 ev("Team car: Orion 2.0 RS", [(2, 2)], 1600, req(car=2))])],
             [stage("Team Debut", 3000, 2, 17, [
                 ev("Team car: Falco Turbo", [(3, 1)], 2200, req(car=3)),
                 ev("Team car: Ryu SR-20", [(4, 2)], 2400, req(car=5))])],
             [stage("Team Contender", 4000, 2, 18, [
                 ev("Team car: Aquila GT-R", [(5, 0)], 3200, req(car=6)),
                 ev("Team car: Kaizen RX", [(6, 1)], 3400, req(car=8))])],
             [stage("Team Champion", 6000, 3, 19, [
                 ev("Team car: Tempesta V12", [(7, 0)], 4500, req(car=9)),
                 ev("Team car: Kronos R", [(8, 0), (7, 1)], 6000, req(car=11))])],
         ]),
]


# ------------------------------------------------------------------------------------------------ race tracks
# The race part of each track (pack "/17" after the outline, "/9" the route on the loading screen map): a closed loop
# of segments 1024 units (8 m) long. LAYOUTS[outline] lists the runs of the loop: (segments, degrees each segment
# turns, right positive; hill: degrees the road climbs). The turns of a loop add up to 360 degrees.
LAYOUTS = {
    "oval": [(16, 0), (12, 15), (16, 0), (12, 15)],
    "kidney": [(14, 0), (8, 15), (6, 0), (6, -10), (6, 0), (8, 15), (12, 0), (8, 15), (6, 0), (6, 10), (4, 0)],
    "square": [(12, 0), (6, 15), (12, 0), (6, 15), (12, 0), (6, 15), (12, 0), (6, 15)],
    "figure8": [(10, 0), (10, 18), (8, 0), (6, -15), (8, 0), (10, 18), (10, 0), (6, 15)],
    "line": [(20, 0), (8, 10), (6, -10), (14, 0), (8, 10), (6, 10), (20, 0), (12, 15), (6, 0), (4, 5), (6, 0)],
}
HILLS = {"oval": 0, "kidney": 2, "square": 0, "figure8": 3, "line": 1}   # degrees of the gentle hills
# Colours of each surface: ground, road fog, wall fog, sky horizon, grass (two stripes), road, kerb, wall colours.
SURFACE_COLOURS = [
    dict(ground=0x2E7D32, grass=(0x3A8F3E, 0x2F7A33), road=(0x6A6A6A, 0x646464), kerb=0xE0E0E0, wall=(0xB0B0B0, 0xC03030)),
    dict(ground=0x245A2A, grass=(0x2C6A32, 0x25602B), road=(0x4A4E55, 0x464A51), kerb=0xC8C8C8, wall=(0x909090, 0xA02828)),
    dict(ground=0xB08040, grass=(0xC09050, 0xB48648), road=(0x9A7A50, 0x947448), kerb=0xE0D0B0, wall=(0xA08060, 0xC03030)),
    dict(ground=0x707070, grass=(0x7A7A7A, 0x747474), road=(0x8A8A8A, 0x848484), kerb=0xF0F0F0, wall=(0xC0C0C0, 0x3050C0)),
]
