import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The event types' rules (state 47's handler init(phase)), what follows a race, and
// the championships. A quick race on the first track is loaded as the player does; each event is then set on
// it as the loader sets one (the event type and its row of stageData: limits, laps, start tile, length) and
// entered by the handler's phase 0 (initLevel); the game then runs frame by frame while the player's car is
// moved by hand the way Kart moves it (place, lap, speed, surface, slide, rank), the other cars standing.
public class EventRulesTest {

    static Kart player;
    static int track;
    static int[] row;
    static int[] saved;
    // The mode the event is driven in (0 quick race, 1 championship, 2 career) and its number of races.
    static int mode = 0, races = 1;

    @BeforeClass
    public static void boot() throws Exception {
        Play.toMainMenu();
        toQuickRace();
    }

    // From the main menu: the first track, the first car, its load, the fly-over, the grid and the countdown.
    static void toQuickRace() throws Exception {
        Play.toCountdown();
        Play.until(47, 400);
        track = (Integer) Play.get("trackLength");
        byte[] types = (byte[]) Play.get("trackTypes");
        row = ((int[][][]) Play.get("stageData"))[types[0]][((byte[]) Play.get("laneIndex"))[0]];
        saved = row.clone();
    }

    @Before
    public void quickRaceMode() {
        mode = 0;
        races = 1;
    }

    static boolean over() throws Exception {
        return (Boolean) Play.get("attractMode");
    }

    static boolean won() throws Exception {
        return (Boolean) Play.get("hasBonus");
    }

    // The event of the type on the loaded track; values = its stageData entries 1..7: three limits (ms, or
    // drift points), -, laps, start tile, length.
    static void event(int type, int... values) throws Exception {
        Play.set("attractMode", false);
        Play.frames(1);
        if (Play.state() != 47) {
            Play.call("pushUnique", 47);
            Play.frames(2);
        }
        assertEquals(47, Play.state());
        System.arraycopy(saved, 0, row, 0, saved.length);
        row[0] = type;
        System.arraycopy(values, 0, row, 1, values.length);
        Play.set("menuMode", mode);
        Play.call("setSlotCount", races);
        int n = GameScreen.cars.length;
        Play.set("orderByTrack", new byte[n][races]); // as allocateSlots sizes them for the races
        Play.set("bestTimes3", new int[n][races]);
        ((byte[]) Play.get("dataF"))[0] = (byte) type;
        Play.set("sessionActive", false); // as a retry or a new load asks for initLevel
        Play.call("init", 0);
        player = GameScreen.player;
        for (Kart kart : GameScreen.cars) {
            kart.active = false;
        }
    }

    // Frames of the race while the game stays in it.
    static void frames(int n) {
        for (int i = 0; i < n && Play.state() == 47; i++) {
            Play.frames(1);
        }
    }

    // The player's car at a tile of a lap, at a speed (m/s).
    static void at(int tile, int lap, int speed) {
        player.place(tile, 0, 0, 0, speed << 12);
        player.lap = player.lastLap = lap;
    }

    @Test
    public void aFinishedLapRaceRecordsItsBestLapAndGoesToTheStandingsThenTheContinuePrompt() throws Exception {
        event(0, 0, 0, 0, 0, 1, -1, -1);
        at(0, 1, 30);
        player.rank = 0;
        frames(25);
        assertFalse(over());
        player.lap = 2;
        frames(1);
        assertTrue("the race ends when the player has driven its laps", over() && won());
        int lap = (Integer) Play.call("getStateAt", player.slot, 1);
        assertEquals(25 * 163, lap);
        assertEquals("best lap recorded", lap, Play.call("getBestTime", ((byte[]) Play.get("dataA"))[0], 0));
        Play.frames(70);
        assertEquals("the result waits 3 s for a key", 47, Play.state());
        Play.until(48, 300);
        Play.press(Play.FIRE);
        Play.until(15, 20);
    }

    @Test
    public void duelIsLostByTheDriverWhoseTimeRunsOutWhileBehind() throws Exception {
        event(1, 2, 0, 0, 0, 1, -1, -1);
        player.rank = 0;
        frames(30);
        assertTrue("the rival's second ran out while the player led", over() && won());
        event(1, 2, 0, 0, 0, 1, -1, -1);
        player.rank = 1;
        frames(30);
        assertTrue(over());
        assertFalse(won());
    }

    @Test
    public void stopEventIsWonByStoppingInTheZoneAndLostByOvershootingOrLeavingTheRoad() throws Exception {
        event(2, 3000, 4000, 5000, 0, 1, 4, 10);
        assertEquals("the run starts at its start tile", 4, GameScreen.cars[0].tile);
        at(14, 0, 0);
        frames(1);
        assertTrue(over() && won());
        assertEquals("stopped in time for the gold", 0, player.rank);
        event(2, 3000, 4000, 5000, 0, 1, 4, 10);
        at(16, 0, 5);
        frames(1);
        assertTrue(over());
        assertFalse(won());
        event(2, 3000, 4000, 5000, 0, 1, 4, 10);
        at(8, 0, 0);
        player.surface = 1;
        frames(1);
        assertTrue(over());
        assertFalse(won());
        Play.press(Play.FIRE);
        Play.until(15, 20);
    }

    @Test
    public void sprintTimeTrialAndCleanRunAreWonAtTheTargetInTimeAndLostOutOfTime() throws Exception {
        for (int type : new int[] {3, 4, 6}) {
            event(type, 1000, 2000, 3000, 0, 1, 5, 10);
            at(13, 0, 30);
            frames(30);
            assertFalse(over());
            at(16, 0, 30);
            frames(1);
            assertTrue("type " + type, over() && won());
            assertEquals("type " + type + ": silver", 1, player.rank);
            event(type, 1000, 2000, 3000, 0, 1, 5, 10);
            at(player.tile + 1, 0, 30);
            frames(80);
            assertTrue("type " + type, over());
            assertFalse("type " + type, won());
        }
        event(6, 1000, 2000, 3000, 0, 1, 5, 10);
        player.surface = 1;
        frames(1);
        assertTrue("a clean run ends off the road", over() && !won());
    }

    @Test
    public void driftScoresWhileSlidingAndIsWonAtTheTargetWithEnoughPoints() throws Exception {
        event(5, 80, 40, 20, 0, 1, 0, 10);
        at(3, 0, 30);
        player.slide = 1;
        frames(15);
        assertEquals(15 * 16, Play.get("driftScore"));
        at(10, 0, 30);
        frames(1);
        assertTrue(over() && won());
        assertEquals(0, player.rank);
        event(5, 80, 40, 20, 0, 1, 0, 10);
        at(10, 0, 30);
        frames(1);
        assertTrue("no points", over() && !won());
        event(5, 80, 40, 20, 0, 1, 0, 10);
        player.surface = 2;
        frames(1);
        assertTrue("into the barrier", over() && !won());
    }

    @Test
    public void pursuitIsLostWhenItsTimeRunsOut() throws Exception {
        event(7, 1000, 2000, 3000, 0, 1, -1, -1);
        frames(76);
        assertFalse(over());
        frames(1);
        assertTrue(over() && !won());
    }

    @Test
    public void pointToPointIsWonByTheCarFirstAtTheGoal() throws Exception {
        event(8, 0, 0, 0, 0, 1, 2, 12);
        assertEquals("the grid stands at the start tile", 2, GameScreen.cars[0].tile);
        at(14, 0, 30);
        player.rank = 0;
        frames(1);
        assertTrue(over() && won());
        event(8, 0, 0, 0, 0, 1, 2, 12);
        at(14, 0, 30);
        player.rank = 1;
        frames(1);
        assertTrue(over() && !won());
    }

    @Test
    public void speedZoneMeasuresTheTopSpeedInTheZoneAndEndsAfterItsLaps() throws Exception {
        event(9, 0, 0, 0, 0, 1, 5, track - 1);
        assertEquals("the cars start at the zone", 5, GameScreen.cars[0].tile);
        at(7, 1, 40);
        frames(1);
        at(50, 1, 30);
        frames(1);
        assertFalse(over());
        assertEquals("timed over its first 40 tiles", 163, Play.get("innerZoneTime"));
        assertEquals("and its first 100", 2 * 163, Play.get("outerZoneTime"));
        Play.set("zoneStart", 5 - 100); // a zone longer than this track: 100 tiles behind, the top speed is taken
        at(7, 1, 40);
        frames(1);
        at(8, 1, 30);
        frames(1);
        assertEquals(40 << 12, Play.get("topSpeed"));
        assertEquals("no longer timed", 2 * 163, Play.get("outerZoneTime"));
        at(0, 2, 30);
        frames(1);
        assertTrue(over() && won());
        assertEquals("the draw origin is left alone", 0, Play.get("originX"));
    }

    @Test
    public void anEventsBestTimeAndMedalAreRecordedForTheChampionshipAndCareerLists() throws Exception {
        Play.set("rowIndex", 1);
        Play.set("bitIndex", 2);
        mode = 1;
        event(3, 1000, 2000, 3000, 0, 1, 0, 10);
        mode = 0;
        frames(30);
        at(10, 0, 30);
        frames(1);
        int time = (Integer) Play.get("sprintTime");
        assertEquals("list 22: the race's best time", time, Play.call("getStageScore", 1, 2, 0));
        assertEquals("and its silver medal", 2, Play.call("getStageScore", 1, 2, 1));
        Play.set("stageIndex", 0);
        Play.set("battleIndex", 1);
        Play.set("bonusSeed", 1);
        mode = 2;
        event(5, 80, 40, 20, 0, 1, 0, 10);
        mode = 0;
        player.slide = 1;
        frames(2);
        at(10, 0, 30);
        frames(1);
        assertEquals("list 27: the event's best drift score", 32, Play.call("getGridValue", 0, 1, 1, 0));
        assertEquals("and its bronze medal", 3, Play.call("getGridValue", 0, 1, 1, 2));
    }

    @Test
    public void aChampionshipRaceIsJudgedOnItsOwnAndACareerSeriesRaceScoresPoints() throws Exception {
        mode = 1;
        races = 2;
        event(0, 0, 0, 0, 0, 1, -1, -1);
        at(5, 2, 30);
        player.rank = 0;
        frames(1);
        assertTrue("first in the championship's first race: on to the next", over() && won());
        mode = 2;
        races = 2;
        event(0, 0, 0, 0, 0, 1, -1, -1);
        mode = 0;
        races = 1;
        at(5, 1, 30);
        frames(1);
        assertSame("the player leads", player, GameScreen.cars[0]);
        player.lap = 2;
        frames(1);
        assertTrue(over());
        assertFalse("not won before the series' last race", won());
        byte[] points = (byte[]) Play.get("labelTable");
        byte[] standing = (byte[]) Play.get("keyCodes");
        assertEquals("first of " + GameScreen.cars.length, GameScreen.cars.length - 1, points[standing[player.slot]]);
        assertEquals("and first in the standings", 0, standing[player.slot]);
    }

    @Test
    public void retryingAWonCareerRaceUndoesWhatItWon() throws Exception {
        Play.set("stageIndex", 0);
        Play.set("battleIndex", 0);
        Play.set("bonusSeed", 1);
        byte[] won = (byte[]) Play.get("profileBytes");
        int group = ((short[][]) Play.get("levelTiles")).length + (Integer) Play.call("sumFrameDurations", 0);
        byte before = won[group];
        mode = 2;
        event(0, 0, 0, 0, 0, 1, -1, -1);
        at(0, 2, 30);
        player.rank = 0;
        frames(1);
        Play.until(48, 600);
        Play.press(Play.FIRE);
        Play.until(15, 20);
        won = (byte[]) Play.get("profileBytes");
        assertEquals("the event is won", before | 2, won[group]);
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        Play.until(45, 20);
        assertEquals("retry: the career as it was before the race", before, ((byte[]) Play.get("profileBytes"))[group]);
    }
}
