import javax.microedition.lcdui.Graphics;

/*
 * A car in a race: the player's (mode 0) or an AI driver's (mode 1).
 *
 * Units: speeds in m/s and times in seconds, 20.12 fixed point; the track is GameScreen's run of segments
 * (tiles), each 1024 units long, with 128 units to the metre; xPos is the sideways position from the
 * centre line (right is positive), tileOffset the distance into the tile. Headings (bodyHeading, travelHeading)
 * are fullCircle angles relative to the direction of the car's own tile, right positive: entering a tile
 * adds its angleTable entry, the way GameScreen's camera counts it. The start line is the start of tile 0:
 * the grid stands behind it in lap 0, and every crossing of it counts a lap.
 *
 * The car data comes from GameScreen.loadCarPhysics:
 *   gearSteps[g]   speed at the top of gear g (gearSteps[0] = 0, the last one is the top speed)
 *   gearWeights[g] seconds the car takes at full throttle from gearSteps[g - 1] to gearSteps[g]
 *   brakeDecel     braking deceleration (m/s²)
 *   tyreGrip       tyre grip, 1.0 = a normal car
 *   steerRate      steering: how fast the car can turn, in angle units per second
 *   carMass        mass in kg, for the pushes between cars
 */
final class Kart {

    // Options and race settings the menus and the race set.
    // Driving assist in force in this race (the option autoSteer, or what the event forces).
    static boolean easyAssist;
    // The "driving assist" option as the player set it.
    static boolean autoSteer;
    // Second key layout: accelerate on '3' and brake on '9' instead of '2' and '8'.
    static boolean altKeyLayout;
    // Strength of the AI drivers: 0 easy, 1 normal, 2 hard.
    static int difficulty;
    // 1: this race is driven with a manual gearbox.
    static int manualGearbox;
    // Added to the player's direction frame (the view of the car from the side on some tracks).
    static int turnBias;

    // The player's steering this frame: -1 left, 0, 1 right.
    static int steerDir;
    // The player's acceleration step: the index of gearSteps/gearWeights his speed is in (1 or more).
    static int playerSpeedStep = 1;
    // Frames the player's car has been animated for (its spin frames follow it).
    static int frameCount;
    // Time left of the player's spin (s); time he has spent in a deep slide (s); time left of the blink after a hit (s).
    static int spinTimer;
    static int deepSlideTime;
    static int flashTimer;
    // The player before his last update: its time step, tile, heading and offset into the tile.
    static int lastStep;
    static int lastSegment;
    static int lastBodyHeading;
    static int lastProgress;

    // The player's car frames (GameScreen builds them), the effect frames under his car (smoke, dust,
    // sparks: frames 0-1, 2-3, 4-5), and the animator GameScreen keeps for his car (Kart does not play it).
    static Sprite playerCarSprite;
    static Sprite effectSprites;
    static Animator playerAnimator;

    // Tyre wear (health, 20.12) and body damage (energy); the divisors, by car class, say how much
    // of the advised speed a worn or damaged car loses (GameScreen's speed guide).
    static final int maxHealth = 100 << 12;
    static final int maxEnergy = 100;
    static final int[] healthDivisors = {400, 400, 400, 400, 400, 400, 400, 400};
    static final int[] energyDivisors = {400, 400, 400, 400, 400, 400, 400, 400};

    // The effect shown under the player's car (one of the EFFECT_ values) and for how long (s).
    private static int shownEffect;
    private static int effectTime;
    private static int spinSide;

    // Who drives: 0 the player, 1 the AI.
    int mode;
    // Car type (a row of the car table); the driver's number in the race (cars[] index at the start, the
    // index of the race's time tables).
    int typeId;
    int slot;
    // Place in the race (0 first), kept in cars[] order; rank is the place, or the medal once the race is over.
    int racePosition;
    int rank;
    // The car's column in the car list, its sprite slot and alternative slot, its row in the player's sprite,
    // its palette.
    int startColumn;
    int carSprite;
    int carSpriteAlt;
    int spriteRow;
    int carPalette;
    String label;
    String name;
    boolean active;

    // Car data (see above). dims (the rest of the car's table row) and gearRatio / topSpeed (which
    // loadCarPhysics derives from the mass with the Tuning constants) are kept for GameScreen; the driving
    // model does not read them.
    int[] gearSteps;
    int[] gearWeights;
    int[] dims;
    int brakeDecel;
    int tyreGrip;
    int steerRate;
    int carMass;
    int gearRatio;
    int topSpeed;

    // Where it is: tile, sideways position, distance into the tile; heading of the body and of the travel.
    int tile;
    int xPos;
    int tileOffset;
    int bodyHeading;
    int travelHeading;
    int lap;
    int lastLap;
    int speed;
    int lastSpeed;
    int gear;
    // 0 road, 1 off the road, 2 against the barrier, 3 kerb; surfaceSide is the side (1 left, 2 right).
    int surface;
    int surfaceSide;
    // -1 / 1 while the car slides with its nose left / right of where it goes, else 0.
    int slide;
    // One of the STATE_ values.
    int state;
    // The engine stalled (manual gearbox, in too high a gear for the speed); it starts again in first gear.
    boolean stalled;
    // How far the body is lifted by a kerb or a hit; the camera follows it.
    int bodyLift;
    int health;
    int energy;
    // The controls this frame (the CONTROL_ bits).
    int controlInput;

    // On screen: the road row it stands in, where it is drawn and how many pixels a track unit is there (20.12).
    int row = -1;
    int screenX;
    int screenY;
    int screenScale;

    // AI: share of the top speed it drives at (20.12), and the lane it keeps (-1 left, 0 middle, 1 right).
    private int skill = ONE;
    private int lane;
    // The steering comes from the AI or the assist, which never ask the tyres for more than they give.
    private boolean gentle;
    // Assist: the sideways position the player last steered to, which it keeps.
    private int holdX;
    // The furthest tile reached in the race (lap * trackLength + tile), for the split times.
    private int reached;

    private static final int CONTROL_THROTTLE = 1;
    private static final int CONTROL_BRAKE = 2;
    private static final int CONTROL_LEFT = 4;
    private static final int CONTROL_RIGHT = 8;
    private static final int CONTROL_SHIFT_UP = 16;
    private static final int CONTROL_SHIFT_DOWN = 32;

    private static final int STATE_DRIVING = 0;
    private static final int STATE_BRAKING = 1;
    private static final int STATE_OFF_ROAD = 2;
    private static final int STATE_SLIDING_LEFT = 3;
    private static final int STATE_SLIDING_RIGHT = 4;
    private static final int STATE_WALL = 5;
    private static final int STATE_SPINNING_LEFT = 12;
    private static final int STATE_SPINNING_RIGHT = 13;

    private static final int EFFECT_NONE = 0;
    private static final int EFFECT_SMOKE = 1;
    private static final int EFFECT_DUST = 2;
    private static final int EFFECT_SPARKS = 3;

    // The angle moveTrackPoint takes for "straight along the tile" (dx = cos(angle - quarter), dy = cos(angle));
    // the camera goes the other way (GameCanvas.baseAngle).
    private static final int FORWARD = 0;
    // Track units per metre (a shift).
    private static final int UNIT_SHIFT = 7;
    private static final int CAR_LENGTH = 560;
    private static final int CAR_WIDTH = 230;
    private static final int HALF_WIDTH = CAR_WIDTH / 2;
    // The grid: the first row this far behind the start line, the rows this far apart.
    private static final int GRID_FRONT = 400;
    private static final int GRID_ROW = 1024;
    // Nearest depth drawn (as GameScreen.drawRoad).
    private static final int NEAR = 200;

    private static final int ONE = GameCanvas.fixedOne;
    // Sideways grip of a normal car (m/s²).
    private static final int GRIP = 11 << 12;
    private static final int COAST = 1 << 12;
    private static final int OFF_ROAD_DRAG = 6 << 12;
    private static final int KERB_DRAG = 1 << 12;
    private static final int WALL_SCRAPE = 4 << 12;
    private static final int SPIN_DRAG = 7 << 12;
    private static final int ENGINE_BRAKE = 3 << 12;
    // Below this speed the car cannot turn at its full rate.
    private static final int LOW_TURN_SPEED = 6 << 12;
    /**
     * deg(6) = 34 units (6 × 2048 / 360, rounded down).
     */
    private static final int SLIDE_MIN = deg(6);
    private static final int MAX_SLIP = deg(50);
    private static final int SPIN_SLIP = deg(28);
    private static final int SLIP_RATE = deg(120);
    private static final int MAX_TRAVEL = deg(75);
    private static final int SPIN_RATE = deg(540);
    /**
     * 20.12 seconds: a spin lasts 1.25 s, starts after 0.6 s of deep slide, and the blink after a
     * hit lasts 0.4 s.
     */
    private static final int SPIN_TIME = 5 * ONE / 4;
    private static final int SPIN_AFTER = 3 * ONE / 5;
    private static final int FLASH_TIME = 2 * ONE / 5;
    // Radians to angle units.
    private static final int UNITS_PER_RADIAN = 326;

    // AI share of the top speed by difficulty.
    private static final int[] SKILLS = {3440, 3770, 4010, 4100};

    Kart() {
        mode = 1;
        active = true;
    }

    // A car for the given driver (0: the player, who drives the last place of cars[]).
    Kart(int mode) {
        this.mode = mode;
        active = true;
        if (mode == 0) {
            // The player takes the last slot of the race.
            slot = GameScreen.cars.length - 1;
        }
    }

    private static int deg(int degrees) {
        return degrees * GameCanvas.fullCircle / 360;
    }

    private static int clamp(int value, int low, int high) {
        return value < low ? low : value > high ? high : value;
    }

    // Track units covered at a speed in a time.
    static int scaleSpeed(int speed, int step) {
        // speed (20.12) × step (20.12) carries 24 fraction bits; shifting by 24 - 7 leaves 128
        // units a metre. Example: 10 m/s for 0.5 s = 640 units, 5 m.
        return (int) ((long) speed * step >> (24 - UNIT_SHIFT));
    }

    // Metres in a distance of track units.
    static int toMetres(int distance) {
        return distance >> UNIT_SHIFT;
    }

    // Where the field is across the road: the player's sideways position.
    static int centerX() {
        return GameScreen.player.xPos;
    }

    // Puts every car of the race on the grid, two abreast behind the start line, in cars[] order.
    static void placeAll() {
        Kart[] all = GameScreen.cars;
        // The two columns of the grid stand half the road's half width each side of the centre
        // line.
        int side = GameScreen.roadHalfWidth >> 1;
        int n = GameScreen.trackLength;
        // The run of a stop, sprint, time trial, drift, clean run, point-to-point or speed-zone event starts at
        // the start tile initLevel reads from the event (its targets count from there): the front row stands in
        // it, as it stands in the last tile before the line for the other events.
        int front = n - 1;
        switch (GameScreen.getRaceType(GameScreen.currentRace)) {
            case 2: front = GameScreen.stopStartTile; break;
            case 3: front = GameScreen.sprintStartTile; break;
            case 4: front = GameScreen.timeTrialStartTile; break;
            case 5: front = GameScreen.driftStartTile; break;
            case 6: front = GameScreen.cleanRunStartTile; break;
            case 8: front = GameScreen.pointToPointStartTile; break;
            case 9: if (GameScreen.zoneStart > 0) front = GameScreen.zoneStart; break; // a zone from the line: the grid
        }
        for (int i = 0; i < all.length; i++) {
            Kart kart = all[i];
            // Rows of two cars each. Example: cars 0-1 stand 400 units behind the line, cars 2-3
            // 1424 units.
            int behind = GRID_FRONT + (i >> 1) * GRID_ROW;
            // Tiles back, rounded up: 400 gives 1, 1424 gives 2; both rows stand 624 units into
            // their tile.
            int back = (behind + 1023) >> 10;
            int tile = front + 1 - back;
            // The double modulo brings a negative tile back into 0 .. n - 1.
            kart.place(n > 0 ? (tile % n + n) % n : 0, (back << 10) - behind, (i & 1) == 0 ? -side : side, 0, 0);
            // Must come after place, which sets the lap to 0.
            if (tile < 0) {
                // behind the line: it counts its first lap on crossing it
                kart.lap = kart.lastLap = -1;
            }
            kart.racePosition = i;
            kart.rank = i;
            kart.active = true;
            if (kart.name == null) {
                kart.name = kart.label;
            }
            if (kart.label == null) {
                kart.label = kart.name;
            }
        }
        GameScreen.pursuitState = 0;
        steerDir = 0;
        playerSpeedStep = 1;
        frameCount = 0;
        spinTimer = 0;
        deepSlideTime = 0;
        Kart player = GameScreen.player;
        if (player != null) {
            lastStep = 0;
            // The player's previous step restarts from the grid, so the first traceMove does not
            // see a jump across the track.
            lastSegment = player.tile;
            lastBodyHeading = player.bodyHeading;
            lastProgress = player.tileOffset;
        }
    }

    // No effect under the player's car.
    static void clearEffect() {
        shownEffect = EFFECT_NONE;
    }

    // The effect animation starts again.
    static void resetEffects() {
        effectTime = 0;
        spinSide = 0;
    }

    // Puts the car at a place of the track, standing (or at a speed), pointing at a heading, with the
    // race state cleared.
    void place(int tile, int tileOffset, int xPos, int heading, int speed) {
        this.tile = tile;
        this.tileOffset = tileOffset;
        this.xPos = xPos;
        bodyHeading = heading;
        travelHeading = heading;
        this.speed = speed;
        lastSpeed = speed;
        lap = 0;
        lastLap = 0;
        gear = 1;
        surface = 0;
        surfaceSide = 0;
        slide = 0;
        state = STATE_DRIVING;
        stalled = false;
        bodyLift = 0;
        health = maxHealth;
        energy = maxEnergy;
        controlInput = 0;
        holdX = xPos;
        // One track length below the start tile, the same as lap -1.
        reached = tile - GameScreen.trackLength;
        row = -1;
    }

    // The AI driver of the index-th car: its car's data, how fast it drives and which lane it keeps.
    void initAi(int index) {
        mode = 1;
        GameScreen.loadCarPhysics(GameScreen.getCarField(startColumn, 0), this);
        int level = clamp(difficulty, 0, SKILLS.length - 1);
        // Cars next to each other differ in pace. Example: difficulty 1 and index 5 give 3770 - 60
        // = 3710.
        skill = SKILLS[level] - (index % 4) * 60;
        // Index 0, 1 and 2 keep left, the middle and right, repeating.
        lane = index % 3 - 1;
    }

    private int lastGear() {
        return gearSteps.length - 1;
    }

    // The acceleration step a speed is in: the first g >= 1 with speed < gearSteps[g].
    private int stepOf(int v) {
        int g = 1;
        // Never past the last gear. Example: gearSteps {0, 10, 20, 30} m/s give step 2 for 15 and
        // step 3 for 35.
        while (g < lastGear() && v >= gearSteps[g]) {
            g++;
        }
        return g;
    }

    // Full-throttle acceleration in step g.
    private int accelOf(int g) {
        // Speed gained over the seconds taken. Example: 10 m/s in 2.0 s gives 5 m/s².
        return GameCanvas.fixedDiv(gearSteps[g] - gearSteps[g - 1], gearWeights[g]);
    }

    // Top speed, less what body damage costs (up to 15 %).
    int getMaxSpeed() {
        int top = gearSteps[lastGear()];
        // Example: energy 0 costs 3/20 = 15 % of the top speed, energy 50 costs 7.5 %.
        return top - (int) ((long) top * (maxEnergy - energy) * 3 / (20L * maxEnergy));
    }

    // The speeds between which shifting up from gear g is best: from (low) and to (not low).
    int shiftSpeedBound(int g, boolean low) {
        g = clamp(g, 1, lastGear());
        int top = gearSteps[g];
        int span = top - gearSteps[g - 1];
        // Example: a gear from 10 to 20 m/s is best left between 18 and 19.6 m/s.
        return low ? top - span / 5 : top - span / 25;
    }

    // Sideways grip (m/s²): the tyres, how worn they are, what they stand on.
    private int grip() {
        int g = GameCanvas.fixedMul(GRIP, tyreGrip);
        // Worn-out tyres keep 70 % of the grip, new ones 100 %.
        g = g * 7 / 10 + (int) ((long) g * 3 * health / (10L * maxHealth));
        if (surface == 1) {
            // Grass keeps 55 % of the grip, a kerb 85 %.
            g = g * 11 / 20;
        } else if (surface == 3) {
            g = g * 17 / 20;
        }
        return g;
    }

    // Race distance ahead of another car (negative: behind).
    int distanceTo(Kart other) {
        int n = GameScreen.trackLength;
        // The shift binds looser than + and -: the whole tile difference is turned into units
        // (1024 a tile) before the offsets are added.
        return ((lap - other.lap) * n + tile - other.tile << 10) + tileOffset - other.tileOffset;
    }

    // Distance along the track to another car the short way round (negative: behind it).
    private int gapTo(int otherTile, int otherOffset) {
        int n = GameScreen.trackLength;
        int tiles = tile - otherTile;
        // The tile difference is folded into about ±n/2, the short way round the lap.
        if (tiles > n >> 1) {
            tiles -= n;
        } else if (tiles < -(n >> 1)) {
            tiles += n;
        }
        return (tiles << 10) + tileOffset - otherOffset;
    }

    // The player's controls from the keys.
    private static int readKeys() {
        int controls = 0;
        // Key numbers: 1-4 are up/down/left/right, 5 fire, and digit d is key d + 6, so 8 is '2'
        // and 14 is '8'.
        if (GameCanvas.isKeyDown(1) || GameCanvas.isKeyDown(altKeyLayout ? 9 : 8)) {
            controls |= CONTROL_THROTTLE;
        }
        if (GameCanvas.isKeyDown(2) || GameCanvas.isKeyDown(altKeyLayout ? 15 : 14)) {
            controls |= CONTROL_BRAKE;
        }
        if (GameCanvas.isKeyDown(3) || GameCanvas.isKeyDown(10)) {
            controls |= CONTROL_LEFT;
        }
        if (GameCanvas.isKeyDown(4) || GameCanvas.isKeyDown(12)) {
            controls |= CONTROL_RIGHT;
        }
        // Shifting reads presses, not held keys: one gear a press.
        if (GameCanvas.isKeyPress(5) || GameCanvas.isKeyPress(11)) {
            controls |= CONTROL_SHIFT_UP;
        }
        if (GameCanvas.isKeyPress(7)) {
            controls |= CONTROL_SHIFT_DOWN;
        }
        return controls;
    }

    // Sum of the bends of the next few tiles; positive turns left.
    private int bendAhead() {
        int bend = 0;
        int t = tile;
        for (int k = 0; k < 4; k++) {
            t = GameScreen.nextIndex(t);
            // The car's own tile is not counted, only the four after it.
            bend += GameScreen.angleTable[t];
        }
        return bend;
    }

    // The fastest the car may go now and still, braking, take every bend of the next tiles at the speed
    // its grip holds it on that curve (v² = grip / curvature, each bend taken over two tiles).
    private int cornerSpeed() {
        int top = getMaxSpeed();
        long best = top;
        long grip = grip();
        long brake = brakeDecel * 3L / 4;
        // Looks further ahead the faster the car goes. Example: at 30 m/s tiles 0 .. 11 ahead are
        // checked.
        int look = 6 + (speed >> 12) / 6;
        int t = tile;
        for (int k = 0; k <= look; k++) {
            int next = GameScreen.nextIndex(t);
            // A bend is measured over two tiles, so one spread across a tile boundary counts in
            // full.
            int sharp = Math.abs(GameScreen.angleTable[t] + GameScreen.angleTable[next]);
            // Under 4 angle units over two tiles the road counts as straight.
            if (sharp >= 4) {
                // Two tiles are 2048 units, 16 m, so the curvature is sharp / (326 × 16) per metre
                // and v² = grip × 16 × 326 / sharp, in m²/s² (20.12).
                long square = grip * (2048 >> UNIT_SHIFT) * UNITS_PER_RADIAN / sharp;
                // Metres from the car to the start of the bend; a bend already entered counts as 0
                // m away.
                int metres = Math.max(0, (k << 10) - tileOffset) >> UNIT_SHIFT;
                // v² + 2 × brake × distance, shifted to 24 fraction bits so the root comes out in
                // 20.12.
                long v = squareRoot(square + 2 * brake * metres << 12);
                if (v < best) {
                    best = v;
                }
            }
            t = next;
        }
        return (int) best;
    }

    private static long squareRoot(long value) {
        if (value <= 0) {
            return 0;
        }
        long root = value;
        // Integer Newton steps from the value itself, converging downward to the floor of the
        // root.
        long next = (root + 1) >> 1;
        while (next < root) {
            root = next;
            next = (root + value / root) >> 1;
        }
        return root;
    }

    // How fast the grip lets the direction of travel turn (angle units per second).
    private int maxTurn() {
        // Turn rate = grip / speed in rad/s, then converted to units. Example: 11 m/s² at 22 m/s
        // gives 0.5 rad/s, 163 units/s.
        return speed > ONE ? (int) ((long) grip() * UNITS_PER_RADIAN / speed) : steerRate;
    }

    // Steering bits that bring the car to a sideways position, kept inside the road.
    private int steerTo(int wantX, int step) {
        // The aim point is kept a car width inside both edges of the tile.
        wantX = clamp(wantX, GameScreen.lowerEdge(tile) + CAR_WIDTH, GameScreen.upperEdge(tile) - CAR_WIDTH);
        // One angle unit of heading for every 3 units off the aim, capped at ±12° (68 units).
        // Example: 300 units off gives 100, capped to 68.
        int heading = clamp((wantX - xPos) / 3, -deg(12), deg(12));
        // Dead band of half the turn possible this step, at least 1°, so the steering does not
        // swing from side to side.
        int dead = Math.max(deg(1), (int) ((long) Math.min(steerRate, maxTurn()) * step >> 13));
        if (travelHeading < heading - dead) {
            return CONTROL_RIGHT;
        }
        if (travelHeading > heading + dead) {
            return CONTROL_LEFT;
        }
        return 0;
    }

    // The nearest slower car in the way ahead, or null.
    private Kart carAhead() {
        Kart[] all = GameScreen.cars;
        Kart found = null;
        // as far as it covers in a second and a half
        int best = Math.max(3 * CAR_LENGTH, (int) ((long) speed * (3 << UNIT_SHIFT) >> 13));
        for (int i = 0; i < all.length; i++) {
            Kart other = all[i];
            if (other == this || !other.active) {
                continue;
            }
            // gapTo is measured from the other car, so a positive gap here means it is ahead.
            int gap = -gapTo(other.tile, other.tileOffset);
            if (gap > 0 && gap < best && Math.abs(other.xPos - xPos) < CAR_WIDTH * 4 / 3 && other.speed < speed) {
                best = gap;
                found = other;
            }
        }
        return found;
    }

    // A sideways position that keeps clear of the cars alongside: never across one of them.
    private int keepClear(int wantX) {
        Kart[] all = GameScreen.cars;
        for (int i = 0; i < all.length; i++) {
            Kart other = all[i];
            if (other == this || !other.active) {
                continue;
            }
            int gap = gapTo(other.tile, other.tileOffset);
            if (gap < CAR_LENGTH && gap > -CAR_LENGTH && Math.abs(other.xPos - xPos) < CAR_WIDTH * 2) {
                // Cars at the same sideways position are parted by slot, so the two never pick the
                // same side.
                if (other.xPos > xPos || other.xPos == xPos && slot < other.slot) {
                    wantX = Math.min(wantX, other.xPos - CAR_WIDTH * 5 / 4);
                } else {
                    wantX = Math.max(wantX, other.xPos + CAR_WIDTH * 5 / 4);
                }
            }
        }
        return wantX;
    }

    // The AI's controls (also the player's after the finish or in a demo: then he brakes to a stop).
    private int drive(boolean stop, int step) {
        int controls = 0;
        int bend = bendAhead();
        // The speed aimed at is the lower of the top speed and the corner speed, times the
        // driver's share.
        int target = stop ? 0 : GameCanvas.fixedMul(Math.min(getMaxSpeed(), cornerSpeed()), skill);
        int half = GameScreen.roadHalfWidth >> 1;
        int wantX = stop ? xPos : lane * half;
        if (!stop) {
            if (bend > deg(10)) {
                wantX -= half >> 1;
            } else if (bend < -deg(10)) {
                wantX += half >> 1;
            }
            Kart block = carAhead();
            if (block != null) {
                int room = GameScreen.roadHalfWidth - HALF_WIDTH;
                // It passes on the side of the car ahead that is nearer the centre line.
                int pass = block.xPos + (block.xPos > 0 ? -CAR_WIDTH * 3 / 2 : CAR_WIDTH * 3 / 2);
                if (Math.abs(pass) <= room) {
                    wantX = pass;
                } else if (target > block.speed) {
                    target = block.speed;
                }
            }
            wantX = keepClear(wantX);
        }
        controls |= steerTo(wantX, step);
        // Between target - 1 and target + 2 m/s neither pedal is pressed, so the controls do not
        // flicker.
        if (speed < target - ONE) {
            controls |= CONTROL_THROTTLE;
        } else if (speed > target + 2 * ONE || (stop && speed > 0)) {
            controls |= CONTROL_BRAKE;
        }
        return controls;
    }

    // Driving assist: with no steering key the car follows the road in the lane the player last steered to,
    // and it lifts and brakes before bends too fast for it (harder in the sharp bends GameScreen flags).
    private int assist(int controls, int step) {
        if ((controls & (CONTROL_LEFT | CONTROL_RIGHT)) == 0) {
            controls |= steerTo(holdX, step);
        } else {
            // While the player steers by hand, the line that is held follows the car.
            holdX = xPos;
        }
        // A margin below the corner speed: 13/16 of it in sharp bends, else 14/16.
        int corner = cornerSpeed() * (GameScreen.sharpCurve ? 13 : 14) / 16;
        if (speed > corner) {
            controls &= ~CONTROL_THROTTLE;
            // Up to 1 m/s over the limit the assist only lifts; beyond that it brakes.
            if (speed > corner + ONE) {
                controls |= CONTROL_BRAKE;
            }
        }
        return controls;
    }

    // One race step (s, 20.12): controls, gearbox, speed, steering and slides, the move along the track,
    // barriers, surfaces and the other cars.
    void update(int step) {
        if (!active) {
            return;
        }
        boolean isPlayer = this == GameScreen.player;
        // Values of the step before, for what is compared after the update.
        lastLap = lap;
        lastSpeed = speed;
        if (isPlayer) {
            lastStep = step;
            lastSegment = tile;
            lastBodyHeading = bodyHeading;
            lastProgress = tileOffset;
            frameCount++;
        }

        gentle = true;
        if (isPlayer && spinTimer > 0) {
            controlInput = 0;
        } else if (isPlayer && !GameScreen.raceOver) {
            controlInput = readKeys();
            // Only steering by hand may ask the tyres for more than they give, which is what
            // starts a slide.
            gentle = (controlInput & (CONTROL_LEFT | CONTROL_RIGHT)) == 0;
            if (easyAssist) {
                controlInput = assist(controlInput, step);
            }
        } else {
            // Also the player once the race is over; isPlayer then makes him brake to a stop.
            controlInput = drive(isPlayer, step);
        }
        int controls = controlInput;
        boolean throttle = (controls & CONTROL_THROTTLE) != 0;
        boolean brake = (controls & CONTROL_BRAKE) != 0;
        // Left and right together cancel out.
        int steer = (controls & CONTROL_LEFT) != 0 ? -1 : 0;
        if ((controls & CONTROL_RIGHT) != 0) {
            steer++;
        }
        if (isPlayer) {
            steerDir = steer;
        }

        // Gearbox: manual for the player when the race says so, else automatic.
        boolean manual = isPlayer && manualGearbox == 1;
        if (manual) {
            if ((controls & CONTROL_SHIFT_UP) != 0 && gear < lastGear()) {
                gear++;
            } else if ((controls & CONTROL_SHIFT_DOWN) != 0 && gear > 1) {
                gear--;
            }
            gear = clamp(gear, 1, lastGear());
            if (gear == 1) {
                stalled = false;
            } else if (!stalled && speed < gearSteps[gear - 1] / 4) {
                stalled = true;
            }
        } else {
            gear = stepOf(speed);
            stalled = false;
        }
        if (isPlayer) {
            playerSpeedStep = stepOf(speed);
        }

        // Speed.
        int top = getMaxSpeed();
        int accel = 0;
        // A spin takes the throttle away from the player only.
        if (throttle && !stalled && (spinTimer <= 0 || !isPlayer)) {
            if (manual) {
                if (speed < gearSteps[gear]) {
                    accel = accelOf(gear);
                    if (gear > 1 && speed < gearSteps[gear - 1]) {
                        // In too high a gear the pull falls with speed: at half of the gear's
                        // bottom speed, half the acceleration.
                        accel = (int) ((long) accel * speed / gearSteps[gear - 1]);
                    }
                }
            } else if (speed < top) {
                accel = accelOf(stepOf(speed));
            }
            if (isPlayer && GameScreen.nitro > 0) {
                // With nitro running the player's pull is 1.5 times after a perfect start and half
                // otherwise.
                accel = GameScreen.perfectStart ? accel * 3 / 2 : accel / 2;
            }
        } else {
            // Without throttle the car loses 1 m/s² plus 5 % of its speed each second.
            accel = -COAST - speed / 20;
        }
        if (isPlayer && GameScreen.nitro > 0 && !GameScreen.raceOver) {
            // Nitro is race time and never goes below 0.
            GameScreen.nitro = Math.max(0, GameScreen.nitro - step);
        }
        // More than 5 % over the top of the gear, the engine brakes.
        if (manual && speed > gearSteps[gear] + gearSteps[gear] / 20) {
            accel -= ENGINE_BRAKE;
        }
        if (brake && speed > 0) {
            accel -= brakeDecel;
        }
        if (surface == 1) {
            // the grass holds a fast car back, never one that starts from standstill on it
            accel -= (int) ((long) OFF_ROAD_DRAG * Math.min(speed, top) / Math.max(top, 1));
            if (speed > top * 11 / 20) {
                accel -= OFF_ROAD_DRAG;
            }
        } else if (surface == 3) {
            accel -= KERB_DRAG;
        }
        if (isPlayer && spinTimer > 0) {
            accel -= SPIN_DRAG;
        }
        speed += GameCanvas.fixedMul(accel, step);
        // Capped only while accelerating: a car over its top speed (after a push) slows down by
        // drag instead of being cut.
        if (speed > top && accel > 0) {
            speed = top;
        }

        // Steering and slides.
        if (isPlayer && spinTimer > 0) {
            // 540° a second, to the side of the slide that started the spin.
            bodyHeading += spinSide * (int) ((long) SPIN_RATE * step >> 12);
            slide = spinSide;
            spinTimer -= step;
            if (spinTimer <= 0) {
                spinTimer = 0;
                // After the spin the body points where the car travels.
                bodyHeading = travelHeading;
                slide = 0;
            }
        } else {
            steerCar(steer, brake, step, isPlayer);
        }
        // Sliding scrubs speed off.
        int slip = bodyHeading - travelHeading;
        if (slip != 0 && (spinTimer <= 0 || !isPlayer)) {
            // Scrub grows with the slip: a slip of 90° (512 units) takes half the speed each
            // second.
            speed -= GameCanvas.fixedMul((int) ((long) speed * Math.abs(slip) / 1024), step);
            health -= (int) ((long) Math.abs(slip) * step >> 8);
        }
        if (surface == 1) {
            // Grass wears the tyres by half a point a second.
            health -= step >> 1;
        }
        if (health < 0) {
            health = 0;
        }
        if (speed < 0) {
            speed = 0;
        }

        // The move along the track.
        int length = scaleSpeed(speed, step);
        boolean hit = false;
        if (length != 0) {
            // moveTrackPoint leaves the end of the move in GameScreen.moveEnd*; arrive must read
            // it before any other move.
            hit = GameScreen.moveTrackPoint(tile, xPos, tileOffset, length, FORWARD + travelHeading, false);
            arrive();
        }
        // Barriers and surfaces are checked at the new place, before the pushes between cars.
        touchEdges(hit, step, isPlayer);
        collideAll(isPlayer);

        if (isPlayer) {
            if (flashTimer > 0) {
                flashTimer = Math.max(0, flashTimer - step);
            }
            effectTime += step;
            int effect = EFFECT_NONE;
            if (speed > 5 * ONE) {
                // Sparks come before smoke and smoke before dust; nothing shows under 5 m/s.
                effect = surface == 2 ? EFFECT_SPARKS : slide != 0 ? EFFECT_SMOKE : surface == 1 ? EFFECT_DUST : EFFECT_NONE;
            }
            if (effect != shownEffect) {
                shownEffect = effect;
                // A new effect starts its animation from the first frame.
                effectTime = 0;
            }
            if (GameScreen.getRaceType(GameScreen.currentRace) == 7) {
                // pursuit: the car ahead is caught once the player leads, gets away once it has driven its laps
                Kart lead = GameScreen.cars[0];
                // pursuitState: 3 caught, 2 got away, 0 still chasing.
                GameScreen.pursuitState = lead == this ? 3 : lead.lap > GameScreen.lapCount ? 2 : 0;
            }
        }
        // The first matching case wins: spinning, barrier, slide, grass, braking, driving.
        state = spinTimer > 0 && isPlayer ? (spinSide < 0 ? STATE_SPINNING_LEFT : STATE_SPINNING_RIGHT)
                : surface == 2 ? STATE_WALL
                : slide < 0 ? STATE_SLIDING_LEFT : slide > 0 ? STATE_SLIDING_RIGHT
                : surface == 1 ? STATE_OFF_ROAD
                : brake && speed > 0 ? STATE_BRAKING : STATE_DRIVING;
        if (!GameScreen.raceOver) {
            // Once the race is over the rank is frozen, for the medal.
            rank = racePosition;
        }
    }

    // Turns the car: the direction of travel turns as far as the grip lets it, the body further when the
    // driver asks for more (or brakes into a bend): that difference is the slide.
    private void steerCar(int steer, boolean brake, int step, boolean isPlayer) {
        int rate = steerRate;
        if (speed < LOW_TURN_SPEED) {
            // Below 6 m/s the steering rate falls with speed, down to no turn at standstill.
            rate = (int) ((long) rate * speed / LOW_TURN_SPEED);
        }
        int maxTurn = speed > ONE ? maxTurn() : rate;
        // Gentle drivers never ask for more than the grip gives, so they do not slide.
        if (gentle && rate > maxTurn) {
            rate = maxTurn;
        }
        int request = steer * rate;
        int slip = bodyHeading - travelHeading;
        // The travel also turns toward where the body points, by half the slip each second.
        int turn = clamp(request, -maxTurn, maxTurn) + slip / 2;
        // Travel stays within ±75° of the tile's direction.
        travelHeading = clamp(travelHeading + (int) ((long) turn * step >> 12), -MAX_TRAVEL, MAX_TRAVEL);
        int want = 0;
        int excess = Math.abs(request) - maxTurn;
        if (steer != 0 && excess > 0) {
            // Slip wanted is a sixth of the steering asked beyond the grip, at most 50°.
            want = Math.min(MAX_SLIP, excess / 6);
            // Braking above 15 m/s makes it 2.5 times as much and grass 1.5 times as much, still
            // at most 50°.
            if (brake && speed > 15 * ONE) {
                want = Math.min(MAX_SLIP, want * 5 / 2);
            }
            if (surface == 1) {
                want = Math.min(MAX_SLIP, want * 3 / 2);
            }
            want *= steer;
        }
        int change = (int) ((long) SLIP_RATE * step >> 12);
        slip = bodyHeading - travelHeading;
        // The slip moves toward what is wanted at 120° a second, never past it.
        slip = slip < want ? Math.min(want, slip + change) : Math.max(want, slip - change);
        bodyHeading = travelHeading + slip;
        // Under 6° the car does not count as sliding.
        slide = slip >= SLIDE_MIN ? 1 : slip <= -SLIDE_MIN ? -1 : 0;
        if (isPlayer) {
            // With the assist off, 0.6 s of slip at 28° or more starts a spin.
            if (!easyAssist && Math.abs(slip) >= SPIN_SLIP) {
                deepSlideTime += step;
                if (deepSlideTime > SPIN_AFTER) {
                    deepSlideTime = 0;
                    spinTimer = SPIN_TIME;
                    spinSide = slip < 0 ? -1 : 1;
                }
            } else {
                deepSlideTime = 0;
            }
        }
    }

    // Takes the place moveAlongTrack found, counting the tiles entered or left on the way.
    private void arrive() {
        int to = GameScreen.moveEndSegment;
        int n = GameScreen.trackLength;
        if (to != tile) {
            int ahead = to - tile;
            if (ahead < 0) {
                ahead += n;
            }
            // A move of up to half the track counts as forward, anything longer as backward.
            if (ahead <= n >> 1) {
                for (int t = tile; t != to; ) {
                    t = GameScreen.nextIndex(t);
                    // Headings are relative to the car's own tile: entering a tile adds its angle,
                    // leaving one backward takes off the angle of the tile left.
                    bodyHeading += GameScreen.angleTable[t];
                    travelHeading += GameScreen.angleTable[t];
                    // Entering tile 0 counts a lap; leaving it backward takes the lap back.
                    if (t == 0) {
                        lap++;
                    }
                    reachTile(t);
                }
            } else {
                for (int t = tile; t != to; t = GameScreen.previousIndex(t)) {
                    bodyHeading -= GameScreen.angleTable[t];
                    travelHeading -= GameScreen.angleTable[t];
                    if (t == 0) {
                        lap--;
                    }
                }
            }
        }
        tile = to;
        xPos = GameScreen.moveEndX;
        tileOffset = GameScreen.moveEndY;
    }

    // A tile reached for the first time: the split times of the race.
    private void reachTile(int t) {
        int position = lap * GameScreen.trackLength + t;
        // Only the furthest point reached counts: driving back and forward again records nothing
        // twice.
        if (position <= reached) {
            return;
        }
        reached = position;
        // Split times start in lap 1; lap 0 is the run from the grid to the line.
        if (lap >= 1 && GameScreen.raceTimes != null && slot >= 0 && slot < GameScreen.raceTimes.length) {
            int index = GameScreen.findSplitIndex(t, lap);
            if (index >= 0) {
                GameScreen.recordSplitTime(index, GameScreen.raceTimes[slot], slot);
            }
        }
    }

    // Moves the car by (dx, dy) track units (a push).
    private void nudge(int dx, int dy) {
        GameScreen.moveAlongTrack(tile, xPos, tileOffset, dx, dy, false);
        arrive();
    }

    // Barriers and surfaces at the car's place.
    private void touchEdges(boolean hit, int step, boolean isPlayer) {
        int left = GameScreen.lowerEdge(tile);
        int right = GameScreen.upperEdge(tile);
        int flags = GameScreen.flags[tile];
        // flags bits 2-3 describe the left side and bits 4-5 the right: 0 no shoulder, 1 kerb,
        // anything else grass.
        int leftKind = flags >>> 2 & 3;
        int rightKind = flags >>> 4 & 3;
        int side = 0;
        // A tile narrower than the car holds it in its middle, against the barrier on the side of
        // the centre line it lies on.
        if (right - left < CAR_WIDTH) {
            xPos = left + right >> 1;
            side = xPos < 0 ? 1 : 2;
        } else if (xPos < left + HALF_WIDTH) {
            xPos = left + HALF_WIDTH;
            side = 1;
        } else if (xPos > right - HALF_WIDTH) {
            xPos = right - HALF_WIDTH;
            side = 2;
        } else if (hit) {
            // The move itself hit a barrier while the car stands inside the edges: the side is
            // taken from which half of the road it is on.
            side = xPos < 0 ? 1 : 2;
        }
        if (side != 0) {
            int into = side == 1 ? -travelHeading : travelHeading;
            if (into > deg(2)) {
                // Speed lost grows with the angle into the barrier: a quarter at 30°, half at 60°
                // or more. Losing over 2 m/s damages the body by a third of that many m/s.
                int loss = (int) ((long) speed * Math.min(into, deg(60)) / deg(120));
                speed -= loss;
                if (loss > 2 * ONE) {
                    damage((loss >> 12) / 3, isPlayer);
                }
                int slip = bodyHeading - travelHeading;
                // The car leaves running 2° away from the barrier, with half its slip.
                travelHeading = side == 1 ? deg(2) : -deg(2);
                bodyHeading = travelHeading + slip / 2;
            }
            speed = Math.max(0, speed - GameCanvas.fixedMul(WALL_SCRAPE, step));
            surface = 2;
            surfaceSide = side;
            // Against the barrier no surface is checked.
            return;
        }
        // Shoulders are only taken off the sides that have one.
        int roadLeft = left + (leftKind != 0 ? GameScreen.shoulderWidth : 0);
        int roadRight = right - (rightKind != 0 ? GameScreen.shoulderWidth : 0);
        if (xPos < roadLeft) {
            surface = leftKind == 1 ? 3 : 1;
            surfaceSide = 1;
        } else if (xPos > roadRight) {
            surface = rightKind == 1 ? 3 : 1;
            surfaceSide = 2;
        } else {
            surface = 0;
            surfaceSide = 0;
        }
        if (surface == 3 && speed > 5 * ONE && isPlayer) {
            // Over a kerb the player's body jumps on every other frame.
            bodyLift = (GameCanvas.frameTick & 1) != 0 ? 6 : 0;
        }
    }

    // Knocks: body damage, and for the player a blink and a jolt.
    private void damage(int amount, boolean isPlayer) {
        energy = Math.max(0, energy - amount);
        if (isPlayer && amount > 0) {
            flashTimer = FLASH_TIME;
            bodyLift = Math.max(bodyLift, 10 + amount * 2);
        }
    }

    // Pushes the car and every other car it overlaps apart.
    private void collideAll(boolean isPlayer) {
        Kart[] all = GameScreen.cars;
        for (int i = 0; i < all.length; i++) {
            Kart other = all[i];
            if (other == this || !other.active) {
                continue;
            }
            int gap = gapTo(other.tile, other.tileOffset);
            int dx = xPos - other.xPos;
            if (gap < CAR_LENGTH && gap > -CAR_LENGTH && dx < CAR_WIDTH && dx > -CAR_WIDTH) {
                bump(other, gap, dx);
            }
        }
    }

    // Two cars touch: side by side they push each other apart, nose to tail the one behind gives the one
    // in front its speed (by their masses) and falls back.
    private void bump(Kart other, int gap, int dx) {
        Kart player = GameScreen.player;
        int along = CAR_LENGTH - Math.abs(gap);
        int across = CAR_WIDTH - Math.abs(dx);
        int mine = carMass;
        int theirs = other.carMass;
        // A short sideways overlap compared with the lengthwise one means side by side.
        if (across * 2 < along) {
            // Equal sideways positions are parted by which car is ahead.
            int away = dx > 0 || dx == 0 && gap >= 0 ? 1 : -1;
            int push = across + 1;
            // The lighter car moves more. Example: my 1000 kg against 1500 kg with a push of 50
            // moves me 30 and the other car 20.
            int share = push * theirs / (mine + theirs);
            nudge(away * share, 0);
            other.nudge(-away * (push - share), 0);
            speed -= speed / 100;
            other.speed -= other.speed / 100;
            return;
        }
        Kart rear = gap < 0 ? this : other;
        Kart front = rear == this ? other : this;
        int closing = rear.speed - front.speed;
        if (closing > 0) {
            int rearMass = rear.carMass;
            int frontMass = front.carMass;
            // Speed shared by momentum. Example: equal masses at 30 and 20 m/s give 25; the rear
            // car drops to 23 and the front one rises to 26.
            int common = (int) (((long) rear.speed * rearMass + (long) front.speed * frontMass) / (rearMass + frontMass));
            rear.speed = Math.max(0, common - closing / 5);
            front.speed = common + closing / 10;
            if (closing > 2 * ONE) {
                // Closing faster than 2 m/s damages both cars by a quarter of that many m/s.
                int knock = (closing >> 12) / 4;
                rear.damage(knock, rear == player);
                front.damage(knock, front == player);
            }
        }
        // Whatever the speeds, the rear car is moved back out of the overlap.
        rear.nudge(0, -(along + 1));
    }

    // The player's move of the last step, from (fromSegment, fromProgress) by progressDelta track units
    // (fromLateral and lateralDelta are his heading then and its change): a car he went right through in one
    // step, beside it within a car's width, is hit as if he had touched it.
    void traceMove(int step, int fromSegment, int fromLateral, int fromProgress, int lateralDelta, int progressDelta) {
        Kart[] all = GameScreen.cars;
        if (progressDelta <= 0) {
            return;
        }
        for (int i = 0; i < all.length; i++) {
            Kart other = all[i];
            if (other == this || !other.active || Math.abs(xPos - other.xPos) >= CAR_WIDTH) {
                continue;
            }
            int now = gapTo(other.tile, other.tileOffset);
            int before = now - progressDelta;
            // The player was at least a car length behind before the step and is a car length
            // ahead after it.
            if (before <= -CAR_LENGTH && now >= CAR_LENGTH) {
                // Put back to overlap by one unit, so that bump sees the cars touching.
                nudge(0, -(now + CAR_LENGTH - 1));
                bump(other, gapTo(other.tile, other.tileOffset), xPos - other.xPos);
                return;
            }
        }
    }

    // After the camera followed the car: its body settles back onto the road.
    void settle() {
        // Each call keeps three quarters: 16, 12, 9, ...
        bodyLift = bodyLift * 3 >> 2;
    }

    // The player's car on the grid before the start (frame time in ms): he may press the keys but it stands.
    void updateOnGrid(int ms) {
        lastLap = lap;
        lastSpeed = speed;
        controlInput = readKeys();
        int steer = (controlInput & CONTROL_LEFT) != 0 ? -1 : 0;
        if ((controlInput & CONTROL_RIGHT) != 0) {
            steer++;
        }
        steerDir = steer;
        speed = 0;
        state = (controlInput & CONTROL_BRAKE) != 0 ? STATE_BRAKING : STATE_DRIVING;
        frameCount++;
        // ms to 20.12 seconds: 40 ms gives 163.
        effectTime += (ms << 12) / 1000;
    }

    // Where the car stands on the screen, from the road row (0 nearest .. 8) it is in, as GameScreen.drawRoad
    // projected that row; false when it is behind the near plane.
    boolean projectToScreen(int row) {
        this.row = row;
        int along = tileOffset;
        // Each road row gives a world point and a direction per unit along the tile; tileOffset is
        // the distance along that direction.
        int x = GameScreen.rowWorldX[row] + xPos + (int) ((long) GameScreen.rowDirX[row] * along >> 12);
        int z = GameScreen.rowWorldZ[row] + (int) ((long) GameScreen.rowDirZ[row] * along >> 12);
        int y = GameScreen.rowWorldY[row] + (int) ((long) GameScreen.rowDirY[row] * along >> 12);
        if (z < NEAR) {
            return false;
        }
        // Pixels per track unit at depth z, 20.12.
        int scale = (GameScreen.focalLength << 12) / z;
        screenX = GameScreen.SCREEN_CENTER_X + GameCanvas.fixedToInt(x * scale);
        // World y grows upward and screen y downward.
        screenY = GameScreen.projectionCenterY - GameCanvas.fixedToInt(y * scale);
        screenScale = scale;
        return true;
    }

    // Draws the car where projectToScreen put it, in the frame of its direction as the camera sees it:
    // 0 full left .. 4 straight .. 8 full right, the same + 23 with the brake lights on, 9 .. 22 spinning.
    // The player's frames come from his Sprite (frames 9 and up in his row of 32), at their own size; an AI
    // car's (1 turning, mirrored for the right, 4 straight, + 23 braking) from the frames Effects keeps for
    // its slot, in its paint, scaled by its depth so that it has the frames' size as far ahead of the camera
    // as the player.
    void draw() {
        Graphics g = GameCanvas.graphics;
        boolean isPlayer = this == GameScreen.player;
        // While the blink lasts the player's car is hidden in two frames out of every four.
        if (isPlayer && flashTimer > 0 && (GameCanvas.frameTick & 2) != 0) {
            return;
        }
        int view = row >= 0 && row < GameScreen.rowHeading.length ? bodyHeading - GameScreen.rowHeading[row] : bodyHeading;
        // One direction frame for every 8° (45 units) of heading against the road. Example: 100
        // units gives frame 2.
        int direction = clamp(view / deg(8), -4, 4);
        int lights = (controlInput & CONTROL_BRAKE) != 0 && speed > 0 ? 23 : 0;
        if (isPlayer) {
            // Spin frames cycle through 14. Frames from 9 up, the braking ones included, lie in
            // the car's row of 32; frames 0 .. 8 are shared by every row.
            int frame = spinTimer > 0 ? 9 + frameCount % 14 : 4 + clamp(direction + turnBias, -4, 4) + lights;
            if (frame >= 9) {
                frame += spriteRow * 32;
            }
            playerCarSprite.drawFrame(g, frame, screenX, screenY, 0, 0, 0);
        } else {
            int frame = (direction <= -2 || direction >= 2 ? 1 : 4) + lights;
            int flags = direction >= 2 ? 1 : 0;
            // At the camera's trail distance the scale is exactly ONE, as the player's car is
            // drawn.
            int scale = (int) ((long) screenScale * GameScreen.cameraTrailDistance / GameScreen.focalLength);
            Effects.selectPalette(carSprite, carPalette);
            Effects.drawFrame(carSprite, frame, clamp(scale, ONE / 32, 4 * ONE), screenX, screenY, flags, false);
        }
        if (isPlayer && shownEffect != EFFECT_NONE && effectSprites != null && effectSprites.frames != null) {
            // Two frames per effect, alternating every eighth of a second.
            int effect = (shownEffect - 1) * 2 + (effectTime * 8 >> 12 & 1);
            if (effect < effectSprites.frames.length) {
                effectSprites.drawFrame(g, effect, screenX, screenY, 0, 0, 0);
            }
        }
    }
}
