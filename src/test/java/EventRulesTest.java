import static org.junit.Assert.*;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import org.junit.BeforeClass;
import org.junit.Test;

// The event rules of the race (state 47's handler init(phase)) and what follows a race: each event is entered
// by the handler's phase 0 (initLevel) with the fields the race loader sets, on a blank straight track of 20
// tiles (every track table zero), then run frame by frame by its phase 1; the cars are moved by hand the way
// Kart moves them (place, lap, speed, surface, slide, rank), since the race packs are not on this branch.
public class EventRulesTest {

    static final int TRACK = 20;
    static Kart player;
    static Kart[] cars;
    // The mode the event is driven in (0 quick race, 1 championship, 2 career) and its number of races.
    static int mode = 0, races = 1;

    @BeforeClass
    public static void boot() throws Exception {
        Play.toMainMenu();
        Sprite[] sprites = (Sprite[]) get("sprites");
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] == null) {
                sprites[i] = sprites[2]; // the race's sprites come with the race packs
            }
        }
    }

    static Object get(String name) throws Exception {
        Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void set(String name, Object value) throws Exception {
        Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static Object call(String name, Object... args) throws Exception {
        for (Method m : GameScreen.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(null, args);
                } catch (InvocationTargetException e) {
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static boolean over() throws Exception {
        return (Boolean) get("attractMode");
    }

    static boolean won() throws Exception {
        return (Boolean) get("hasBonus");
    }

    // An event of the type with n cars (the player last); row = its stageData entries 1..7:
    // three limits (ms, or drift points), -, laps, start tile, length.
    static void event(int type, int n, int... row) throws Exception {
        int[] data = new int[18];
        data[0] = type;
        System.arraycopy(row, 0, data, 1, row.length);
        data[17] = n;
        int[][][] stages = new int[32][16][];
        for (int[][] stage : stages) {
            java.util.Arrays.fill(stage, data);
        }
        set("stageData", stages);
        set("trackTypes", new byte[2]);
        set("laneIndex", new byte[2]);
        set("dataA", new byte[2]);
        set("dataF", new byte[] {(byte) type, (byte) type});
        set("trackLength", TRACK);
        set("baseOffset", 1024);
        set("menuMode", mode);
        call("setSlotCount", races);
        call("allocateSlots");
        cars = GameScreen.cars;
        cars[n - 1] = player = new Kart(0);
        for (int i = 0; i < n; i++) {
            cars[i].slot = i;
        }
        GameScreen.player = player;
        for (Field f : GameScreen.class.getDeclaredFields()) {
            Class<?> t = f.getType();
            if (Modifier.isStatic(f.getModifiers()) && t.isArray() && t.getComponentType().isPrimitive()) {
                f.setAccessible(true);
                if (f.get(null) == null) {
                    f.set(null, Array.newInstance(t.getComponentType(), 256));
                }
            }
        }
        set("actorExtras", null);
        try {
            set("animDir1", 1); // a divisor of the view sway, 0 until the race data sets it
        } catch (NoSuchFieldException e) {
        }
        set("nextState", -1);
        call("init", 0);
        for (Kart kart : cars) {
            kart.active = false;
        }
    }

    // Frames of the race until the game leaves it (a state change pending).
    static void frames(int n) throws Exception {
        for (int i = 0; i < n && nextState() == -1; i++) {
            call("init", 1);
        }
    }

    // The player's car at a tile of a lap, at a speed (m/s).
    static void at(int tile, int lap, int speed) {
        player.place(tile, 0, 0, 0, speed << 12);
        player.lap = player.lastLap = lap;
    }

    // One key (a game key number) seen by the next frame, as GameCanvas hands it over.
    static void key(int key) throws Exception {
        Field f = GameCanvas.class.getDeclaredField("lastKey");
        f.setAccessible(true);
        f.set(null, key);
        frames(1);
        f.set(null, -1);
    }

    static int nextState() throws Exception {
        return (Integer) get("nextState");
    }

    @Test
    public void aFinishedLapRaceRecordsItsBestLapAndGoesToTheStandingsThenTheContinuePrompt() throws Exception {
        event(0, 2, 0, 0, 0, 0, 1, -1, -1);
        at(0, 1, 30);
        frames(25);
        assertFalse(over());
        player.lap = 2;
        frames(1);
        assertTrue("the race ends when the player has driven its laps", over());
        assertTrue("first of two", won());
        int lap = (Integer) call("getStateAt", player.slot, 1);
        assertEquals(25 * 163, lap);
        assertEquals("best lap recorded", lap, call("getBestTime", 0, 0));
        frames(200);
        key(5);
        assertEquals(48, nextState());
        set("nextState", -1);
        call("runPhase", 0);
        Field f = GameCanvas.class.getDeclaredField("lastKey");
        f.setAccessible(true);
        f.set(null, 5);
        call("runPhase", 1);
        f.set(null, -1);
        assertEquals("won: the continue / retry prompt", 15, nextState());
    }

    @Test
    public void duelIsLostByTheDriverWhoseTimeRunsOutWhileBehind() throws Exception {
        event(1, 2, 2, 0, 0, 0, 1, -1, -1);
        player.rank = 0;
        frames(30);
        assertTrue("the rival's second ran out while the player led", over() && won());
        event(1, 2, 2, 0, 0, 0, 1, -1, -1);
        player.rank = 1;
        frames(30);
        assertTrue(over());
        assertFalse(won());
    }

    @Test
    public void stopEventIsWonByStoppingInTheZoneAndLostByOvershootingOrLeavingTheRoad() throws Exception {
        event(2, 1, 3000, 4000, 5000, 0, 1, 0, 10);
        assertEquals("the run starts at its start tile", 0, player.tile);
        at(10, 0, 0);
        frames(1);
        assertTrue(over() && won());
        assertEquals("stopped in time for the gold", 0, player.rank);
        event(2, 1, 3000, 4000, 5000, 0, 1, 0, 10);
        at(12, 0, 5);
        frames(1);
        assertTrue(over());
        assertFalse(won());
        event(2, 1, 3000, 4000, 5000, 0, 1, 0, 10);
        at(4, 0, 0);
        player.surface = 1;
        frames(1);
        assertTrue(over());
        assertFalse(won());
        key(5);
        assertEquals("lost: the continue / retry prompt", 15, nextState());
    }

    @Test
    public void sprintTimeTrialAndCleanRunAreWonAtTheTargetInTimeAndLostOutOfTime() throws Exception {
        for (int type : new int[] {3, 4, 6}) {
            event(type, 1, 1000, 2000, 3000, 0, 1, 5, 10);
            int start = player.tile;
            at(start + 8, 0, 30);
            frames(30);
            assertFalse(over());
            at(start + 12, 0, 30);
            frames(1);
            assertTrue("type " + type, over() && won());
            assertEquals("type " + type + ": silver", 1, player.rank);
            event(type, 1, 1000, 2000, 3000, 0, 1, 5, 10);
            at(player.tile + 1, 0, 30);
            frames(80);
            assertTrue("type " + type, over());
            assertFalse("type " + type, won());
        }
        event(6, 1, 1000, 2000, 3000, 0, 1, 5, 10);
        player.surface = 1;
        frames(1);
        assertTrue("a clean run ends off the road", over() && !won());
    }

    @Test
    public void driftScoresWhileSlidingAndIsWonAtTheTargetWithEnoughPoints() throws Exception {
        event(5, 1, 80, 40, 20, 0, 1, 0, 10);
        at(3, 0, 30);
        player.slide = 1;
        frames(15);
        int score = (Integer) get("driftScore");
        assertEquals(15 * 16, score);
        at(10, 0, 30);
        frames(1);
        assertTrue(over() && won());
        assertEquals(0, player.rank);
        event(5, 1, 80, 40, 20, 0, 1, 0, 10);
        at(10, 0, 30);
        frames(1);
        assertTrue("no points", over() && !won());
        event(5, 1, 80, 40, 20, 0, 1, 0, 10);
        player.surface = 2;
        frames(1);
        assertTrue("into the barrier", over() && !won());
    }

    @Test
    public void pursuitIsLostWhenItsTimeRunsOut() throws Exception {
        event(7, 1, 1000, 2000, 3000, 0, 1, -1, -1);
        frames(76);
        assertFalse(over());
        frames(1);
        assertTrue(over() && !won());
    }

    @Test
    public void pointToPointIsWonByTheCarFirstAtTheGoal() throws Exception {
        event(8, 2, 0, 0, 0, 0, 1, 2, 12);
        assertEquals("the grid stands at the start tile", 2, player.tile);
        at(14, 0, 30);
        player.rank = 0;
        frames(1);
        assertTrue(over() && won());
        event(8, 2, 0, 0, 0, 0, 1, 2, 12);
        at(14, 0, 30);
        player.rank = 1;
        frames(1);
        assertTrue(over() && !won());
    }

    @Test
    public void speedZoneMeasuresTheTopSpeedInTheZoneAndEndsPastIt() throws Exception {
        event(9, 1, 0, 0, 0, 0, 1, 5, 10);
        at(7, 0, 40);
        frames(1);
        at(8, 0, 30);
        frames(1);
        assertFalse(over());
        assertEquals(40 << 12, get("topSpeed"));
        at(11, 0, 30);
        frames(1);
        assertTrue(over() && won());
        assertEquals(0, get("originX"));
    }

    @Test
    public void championshipRaceIsJudgedOnItsOwnAndACareerSeriesRaceScoresPoints() throws Exception {
        mode = 1;
        races = 2;
        event(0, 3, 0, 0, 0, 0, 1, -1, -1);
        at(0, 2, 30);
        frames(1);
        assertTrue("a championship race won on its own leads to the next one", over() && won());
        mode = 2;
        event(0, 3, 0, 0, 0, 0, 1, -1, -1);
        at(15, 1, 30);
        frames(1);
        assertSame("the player leads", player, cars[0]);
        player.lap = 2;
        frames(1);
        mode = 0;
        races = 1;
        assertTrue(over());
        assertFalse("not won before the series' last race", won());
        byte[] points = (byte[]) get("labelTable");
        byte[] standing = (byte[]) get("keyCodes");
        assertEquals("first of three: two points", 2, points[standing[player.slot]]);
        assertEquals("and first in the standings", 0, standing[player.slot]);
    }

    // A lap race won in first place, left by the fire key as the player does: the state it leads to.
    static int winAndLeave() throws Exception {
        at(0, 2, 30);
        player.rank = 0;
        frames(1);
        assertTrue(over() && won());
        frames(200);
        key(5);
        assertEquals("the standings", 48, nextState());
        set("nextState", -1);
        call("runPhase", 0);
        Field f = GameCanvas.class.getDeclaredField("lastKey");
        f.setAccessible(true);
        f.set(null, 5);
        call("runPhase", 1);
        f.set(null, -1);
        assertEquals("continue / retry", 15, nextState());
        set("nextState", -1);
        call("chooseAction");
        return (Integer) get("pendingCode");
    }

    @Test
    public void championshipGoesOnToItsNextRaceAndEndsWithTheTrophy() throws Exception {
        byte[] won = (byte[]) get("profileBytes");
        won[0] = 3; // the first cup's races 1 and 2 won, 3 and 4 to drive
        set("rowIndex", 0);
        set("bitIndex", 2);
        mode = 1;
        races = 2;
        event(0, 2, 0, 0, 0, 0, 1, -1, -1);
        assertEquals("race 3 won: the next race is loaded (flag 8) and starts at the countdown", 46, winAndLeave());
        assertEquals(8, get("stateFlags"));
        assertEquals(7, won[0]);
        set("currentIndex", 1); // as the loader does for flag 8
        set("bitIndex", 3);
        set("nextState", -1);
        call("init", 0);
        for (Kart kart : cars) {
            kart.active = false;
        }
        mode = 0;
        races = 1;
        int next = winAndLeave();
        assertEquals("the last race won: the trophy", 40, next);
        assertEquals(15, won[0]);
        set("nextState", -1);
        call("updateTrainScreen", 0);
        Field f = GameCanvas.class.getDeclaredField("lastKey");
        f.setAccessible(true);
        f.set(null, 5);
        call("updateTrainScreen", 1);
        f.set(null, -1);
        assertEquals("back to the championship list", 21, nextState());
    }

    @Test
    public void aWonCareerEventPaysItsPrizeAndShowsTheRewardsItUnlocked() throws Exception {
        set("stageIndex", 0);
        set("battleIndex", 0);
        set("bonusSeed", 0);
        set("lastState", 27);
        mode = 2;
        event(0, 2, 0, 0, 0, 0, 1, -1, -1);
        mode = 0;
        // the other events of the group won before
        int group = ((short[][]) get("levelTiles")).length + (Integer) call("sumFrameDurations", 0);
        int events = (Integer) call("getCellCount", 0, 0);
        ((byte[]) get("profileBytes"))[group] = (byte) ((1 << events) - 2);
        int money = (Integer) get("careerTime");
        assertEquals("the career result", 36, winAndLeave());
        assertTrue("the last event of its group", (Boolean) get("hasPrevLevel"));
        call("updateResultScreen", 0);
        assertEquals("the prize of a first place", money + 800, get("careerTime"));
        set("nextState", -1);
        handlerKey("updateResultScreen", 5);
        handlerKey("updateResultScreen", 5);
        assertEquals("the group bonus", 37, nextState());
        set("nextState", -1);
        call("updateScoreScreen", 0);
        assertTrue("the group bonus paid", (Integer) get("careerTime") > money + 800);
        handlerKey("updateScoreScreen", 5);
        handlerKey("updateScoreScreen", 5);
        assertEquals("back to the stage's events", 26, nextState());
    }

    @Test
    public void aQuickRaceWonUnlocksTheNextTrack() throws Exception {
        assertFalse((Boolean) call("isDone", 1));
        set("lastState", 17);
        set("bestTime", (Integer) call("getRecordCount") - 4); // the track count, as the track list (17) sets it
        event(0, 2, 0, 0, 0, 0, 1, -1, -1);
        assertEquals("new tracks unlocked", 42, winAndLeave());
        set("nextState", -1);
        call("updateMessageScreen", 0);
        assertTrue("track 2 is open for the quick race", (Boolean) call("isDone", 1));
        handlerKey("updateMessageScreen", 5);
        assertEquals(17, nextState());
    }

    @Test
    public void anEventsBestTimeAndMedalAreRecordedForTheChampionshipAndCareerLists() throws Exception {
        set("rowIndex", 1);
        set("bitIndex", 2);
        mode = 1;
        event(3, 1, 1000, 2000, 3000, 0, 1, 0, 10);
        mode = 0;
        frames(30);
        at(10, 0, 30);
        frames(1);
        int time = (Integer) get("sprintTime");
        assertEquals("list 22: the race's best time", time, call("getStageScore", 1, 2, 0));
        assertEquals("and its silver medal", 2, call("getStageScore", 1, 2, 1));
        set("stageIndex", 0);
        set("battleIndex", 1);
        set("bonusSeed", 1);
        mode = 2;
        event(5, 1, 80, 40, 20, 0, 1, 0, 10);
        mode = 0;
        player.slide = 1;
        frames(2);
        at(10, 0, 30);
        frames(1);
        assertEquals("list 27: the event's best drift score", 32, call("getGridValue", 0, 1, 1, 0));
        assertEquals("and its bronze medal", 3, call("getGridValue", 0, 1, 1, 2));
    }

    // A key seen by one update of a state handler.
    static void handlerKey(String handler, int key) throws Exception {
        Field f = GameCanvas.class.getDeclaredField("lastKey");
        f.setAccessible(true);
        f.set(null, key);
        call(handler, 1);
        f.set(null, -1);
    }
}
