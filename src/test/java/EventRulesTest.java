/*
 * Helpers here drive the menus into a chosen event and stop every car. Each test then places the
 * player's Kart by hand, runs frames and reads raceOver and raceWon. Between attempts it retries
 * through the after-race prompt. load must come first, because it sets the static player that at,
 * retry and the tests use. retry re-enters start, so player and the stopped cars are set again for
 * each new attempt. As the lap-time check shows, each frame adds 163 to a race clock.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// The event types' rules (state 47's handler updateRaceState(phase)), each on a shipped career event of that type, chosen in
// the lists as the player chooses it (the stages opened by the series cheat '#', which wins all but the first), with
// a car that meets its requirements, confirmed, loaded, flown over and started. In the race the player's car is
// moved by hand the way Kart moves it (place, lap, speed, surface, slide, rank), the other cars standing. Each
// event is lost, retried from the after-race prompt and won.
public class EventRulesTest {

    /**
     * Set by start after every load or retry, so it refers to the player's car of the current
     * attempt.
     */
    static Kart player;

    // A series' stage and event, driven in the car (global index) that meets the event's requirements.
    static void load(int series, int stage, int event, int car) throws Exception {
        // Past the hub, the chosen car is made active and its bit is added to the owned mask, so
        // the event's car check passes without a purchase.
        Career.toHub(true, false);
        Play.set("activeCar", car);
        Play.set("ownedCars", Career.num("ownedCars") | 1 << car);
        Career.open(4);
        Play.until(25, 10);
        // The series is chosen by DOWN presses from the top of the list, and likewise the event
        // further down.
        for (int i = 0; i < series; i++) {
            Play.press(Play.DOWN);
        }
        // '#' in the series list opens the stages, as the class comment describes, so any stage
        // row can be entered.
        Play.press('#');
        Play.press(Play.FIRE);
        Play.until(26, 100);
        Career.row(stage);
        Play.press(Play.FIRE);
        Play.until(27, 100);
        for (int i = 0; i < event; i++) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
        assertEquals("start the event?", 14, Play.state());
        // FIRE accepts the default answer on the start prompt, which loads the event.
        Play.press(Play.FIRE);
        Play.until(4, 20);
        Play.frames(250);
        Play.tap(Play.FIRE);
        start();
    }

    // The fly-over (45) skipped unless passed, the grid and the countdown to the race (47); the cars stand.
    static void start() {
        // If the countdown (46) is already showing, the fly-over has passed; otherwise the test
        // waits for 45 and skips it with FIRE.
        if (Play.state() != 46) {
            Play.until(45, 50);
            Play.press(Play.FIRE);
        }
        Play.until(47, 800);
        player = GameScreen.player;
        // The loop includes the player, so no car moves unless a test places it; the pursuit test
        // switches the player back on.
        for (Kart kart : GameScreen.cars) {
            kart.active = false;
        }
    }

    // A lost event left as the player leaves it (the standings of a lap race first), then the prompt's retry.
    static void retry() {
        player.speed = 0;
        // Up to 40 FIRE presses pass the result screens, because lap races show their standings
        // before the prompt (15).
        for (int i = 0; i < 40 && Play.state() != 15; i++) {
            Play.press(Play.FIRE);
        }
        assertEquals("continue or retry?", 15, Play.state());
        // RIGHT then FIRE picks retry, and start readies the new attempt.
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        start();
    }

    static boolean over() throws Exception {
        return (Boolean) Play.get("raceOver");
    }

    static boolean won() throws Exception {
        return (Boolean) Play.get("raceWon");
    }

    static int num(String name) throws Exception {
        return Career.num(name);
    }

    // Frames of the race while it is not over.
    static void frames(int n) throws Exception {
        // The loop stops at the first frame after which raceOver holds, so a large n such as 5000
        // ends early and the result screens are not stepped through.
        for (int i = 0; i < n && !over(); i++) {
            Play.frames(1);
        }
    }

    // The player's car at a tile of a lap, at a speed (m/s).
    static void at(int tile, int lap, int speed) {
        // speed << 12 turns m/s into 20.12 fixed point: 30 becomes 122880.
        player.place(tile, 0, 0, 0, speed << 12);
        player.lap = player.lastLap = lap;
    }

    // The player's car at a position counted from the start of lap 0 (tiles), at a speed (m/s).
    static void at(int position, int speed) throws Exception {
        // Position is split into tile and lap: with a length of 200, position 250 is tile 50 of
        // lap 1.
        int length = num("trackLength");
        at(position % length, position / length, speed);
    }

    // The medal limits the event loaded (20.12 seconds, or drift points).
    static int[] limits(String name) throws Exception {
        // As the tests use them, index 0 is the gold limit and index 2 the bronze limit.
        return (int[]) Play.get(name);
    }

    @Test
    public void lapRaceIsWonOnTheRostrumAndARetryUndoesWhatItWon() throws Exception {
        load(0, 0, 0, 0);
        int laps = num("lapCount");
        // The career series' completion bytes follow one byte per championship entry; the + 0 is
        // series 0.
        int group = ((short[][]) Play.get("championshipRaces")).length + 0;
        byte before = ((byte[]) Play.get("completionBits"))[group];
        // On the last lap and in fourth place (rank 3), 25 frames do not end the race; only a lap
        // past the count does.
        at(0, laps, 30);
        player.rank = 3;
        frames(25);
        assertFalse(over());
        player.lap = laps + 1;
        frames(1);
        assertTrue("fourth at the finish", over() && !won());
        retry();
        at(0, laps, 30);
        player.rank = 0;
        frames(25);
        player.lap = laps + 1;
        frames(1);
        assertTrue("first at the finish", over() && won());
        // The last lap lasts 25 frames, so its time is 25 × 163 = 4075.
        assertEquals("the last lap's time", 25 * 163, Play.call("getLapTime", player.slot, laps));
        assertEquals("the event's medal on the event list", 1, Play.call("getEventRecord", 0, 0, 0, 2));
        // 70 frames later the race state still holds, because the result waits 3 s for a key.
        Play.frames(70);
        assertEquals("the result waits 3 s for a key", 47, Play.state());
        Play.until(48, 300);
        Play.press(Play.FIRE);
        Play.until(15, 20);
        // The won event sets bit 0 on top of whatever the byte held before.
        assertEquals("the event is won", before | 1, ((byte[]) Play.get("completionBits"))[group]);
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        Play.until(45, 20);
        // Choosing retry after a win puts the completion byte back as it was before the race.
        assertEquals("retry: the career as it was before the race", before, ((byte[]) Play.get("completionBits"))[group]);
    }

    @Test
    public void duelIsLostByTheDriverWhoseTimeRunsOutWhileBehind() throws Exception {
        load(1, 0, 1, 1);
        // Rank 1 means behind, and the duel runs until one half's time expires; frames stops at
        // the end.
        player.rank = 1;
        frames(5000);
        assertTrue("the player's half ran out while behind", over() && !won());
        retry();
        player.rank = 0;
        frames(5000);
        assertTrue("the rival's half ran out while the player led", over() && won());
    }

    @Test
    public void stopEventIsWonByStoppingInTheZoneAndLostByOvershootingOrLeavingTheRoad() throws Exception {
        load(1, 5, 1, 7);
        int zone = num("stopTarget");
        at(zone - 5, 0, 20);
        // Surface 1 is off the road, which ends the stop event at once as a loss.
        player.surface = 1;
        frames(1);
        assertTrue("off the road", over() && !won());
        retry();
        // The two-argument form counts from the start of lap 0, so zone + 2 lies just past the
        // zone.
        at(zone + 2, 5);
        frames(1);
        assertTrue("past the zone", over() && !won());
        retry();
        // Standing still (speed 0) inside the zone wins, and in this short time rank 0, gold, is
        // given.
        at(zone, 0, 0);
        frames(1);
        assertTrue("stopped in the zone", over() && won());
        assertEquals("in time for the gold", 0, player.rank);
    }

    @Test
    public void sprintIsWonAtTheTargetInTimeWithTheMedalOfItsTimeAndLostOffTheRoad() throws Exception {
        load(1, 3, 1, 5);
        at(player.tile + 1, 0, 30);
        player.surface = 1;
        frames(1);
        assertTrue(over() && !won());
        retry();
        int gold = limits("sprintTimeLimits")[0];
        // gold / 163 + 1 frames pass the gold limit by one frame: a limit of 8150 gives 51 frames,
        // a clock of 8313. Reaching the target after that earns silver, rank 1.
        frames(gold / 163 + 1);
        assertFalse(over());
        at(num("sprintTarget"), 0, 30);
        frames(1);
        assertTrue(over() && won());
        assertEquals("past the gold time: silver", 1, player.rank);
    }

    @Test
    public void timeTrialIsLostWhenItsTimeRunsOutAndWonAtTheTarget() throws Exception {
        load(1, 1, 1, 2);
        // The bronze limit is the last one, and two frames past it the event is lost.
        frames(limits("timeTrialLimits")[2] / 163 + 2);
        assertTrue("out of time", over() && !won());
        retry();
        at(num("timeTrialTarget"), 30);
        frames(1);
        assertTrue(over() && won());
        assertEquals(0, player.rank);
    }

    @Test
    public void driftScoresWhileSlidingAndIsWonAtTheTargetWithEnoughPoints() throws Exception {
        load(1, 1, 2, 2);
        int target = num("driftTarget");
        // Reaching the target without sliding scores no points, which loses.
        at(target, 0, 30);
        frames(1);
        assertTrue("no points", over() && !won());
        retry();
        at(target - 1, 0, 30);
        // Surface 2 is treated as the barrier, ending the run.
        player.surface = 2;
        frames(1);
        assertTrue("into the barrier", over() && !won());
        retry();
        int bronze = limits("driftScoreLimits")[2];
        at(target - 1, 0, 30);
        player.slide = 1;
        // Sliding adds 16 points a frame: a bronze limit of 1000 gives 62 frames and 992 points.
        // The extra frame after the check brings 1008, enough for bronze.
        frames(bronze / 16);
        assertEquals(bronze / 16 * 16, num("driftScore"));
        frames(1);
        at(target, 0, 30);
        frames(1);
        assertTrue(over() && won());
        assertEquals("bronze", 2, player.rank);
        // Event record field 0 is the best drift score and field 2 the medal, 3 for bronze.
        assertEquals("list 27: the event's best drift score", num("driftScore"), Play.call("getEventRecord", 1, 1, 2, 0));
        assertEquals("and its bronze medal", 3, Play.call("getEventRecord", 1, 1, 2, 2));
    }

    @Test
    public void cleanRunIsLostOffTheRoadAndWonAtTheTarget() throws Exception {
        load(1, 2, 2, 1);
        at(player.tile + 1, 0, 30);
        player.surface = 1;
        frames(1);
        assertTrue(over() && !won());
        retry();
        at(num("cleanRunTarget"), 0, 30);
        frames(1);
        assertTrue(over() && won());
    }

    @Test
    public void pursuitIsWonByGettingAheadOfTheTargetAndLostWhenItHasDrivenItsLaps() throws Exception {
        load(1, 7, 1, 11);
        // The player is switched back on for the pursuit, while cars[0] serves as the target whose
        // laps are counted.
        player.active = true;
        // The target driving past its lap count ends the event as a loss.
        GameScreen.cars[0].lap = num("lapCount") + 1;
        frames(2);
        assertTrue(over());
        assertFalse("the target got away", won());
        retry();
        player.active = true;
        // Placing the player a lap ahead of the target counts as getting ahead, and the event is
        // won within three frames.
        at(5, GameScreen.cars[0].lap + 1, 0);
        frames(3);
        assertTrue("caught", over() && won());
        assertEquals("in the gold time", 0, player.rank);
    }

    @Test
    public void pointToPointIsWonByTheCarFirstAtTheGoal() throws Exception {
        load(1, 0, 2, 1);
        int goal = num("goalPosition");
        at(goal, 0, 30);
        // At the goal, the rank decides: second (1) loses and first (0) wins.
        player.rank = 1;
        frames(1);
        assertTrue(over() && !won());
        retry();
        at(goal, 0, 30);
        player.rank = 0;
        frames(1);
        assertTrue(over() && won());
    }

    @Test
    public void speedZoneTimesItsFirst40And100SectionsTakesTheTopSpeedBeyondAndEndsAfterItsLaps() throws Exception {
        load(1, 6, 2, 10);
        int start = num("zoneStart");
        assertEquals("the cars start at the zone", start, player.tile);
        int inner = num("innerZoneTime"), outer = num("outerZoneTime");
        // One frame at start + 20 is inside both sections and one at start + 60 only inside the
        // 100. That gives the inner time +163 and the outer time +326.
        at(start + 20, 1, 30);
        frames(1);
        at(start + 60, 1, 30);
        frames(1);
        assertEquals("timed over its first 40 sections", inner + 163, num("innerZoneTime"));
        assertEquals("and over its first 100", outer + 2 * 163, num("outerZoneTime"));
        // Beyond the sections, the 40 m/s frame sets the top speed and is not added to the zone
        // times.
        at(start + 100, 1, 40);
        frames(1);
        at(start + 101, 1, 30);
        frames(1);
        assertFalse(over());
        assertEquals("the top speed beyond them", 40 << 12, num("topSpeed"));
        assertEquals(outer + 2 * 163, num("outerZoneTime"));
        // Reaching lap 2 ends the event after its laps, and it is won.
        at(0, 2, 30);
        frames(1);
        assertTrue(over() && won());
    }

    @Test
    public void aCareerEventOfSeveralLapRacesScoresPointsAndIsJudgedAfterItsLastRace() throws Exception {
        load(1, 7, 2, 11);
        assertEquals(3, num("raceCount"));
        at(5, num("lapCount"), 30);
        frames(1);
        // Placed ahead with the others standing, the player is sorted to the front of
        // GameScreen.cars.
        assertSame("the player leads", player, GameScreen.cars[0]);
        player.lap = num("lapCount") + 1;
        frames(1);
        assertTrue(over());
        assertFalse("not won before the series' last race", won());
        byte[] points = (byte[]) Play.get("standingPoints");
        byte[] standing = (byte[]) Play.get("standingPlaces");
        // The leader gets one point per other car, for example 5 with six cars.
        assertEquals("first of " + GameScreen.cars.length, GameScreen.cars.length - 1, points[standing[player.slot]]);
        assertEquals("and first in the standings", 0, standing[player.slot]);
    }
}
