/*
 * Plays a whole championship from the main menu after the cheat code. After each race it checks
 * that the races come in order on their own tracks, that the win flag is set and that the
 * completion bits grow. The first race is driven by setting lap and rank by hand, and that race's
 * time and gold medal must then appear in the championship record list (state 22). It also checks
 * that the next track's best time survives the first race.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// A championship driven as the player drives it, each race finished first with the game's
// own in-race cheat ('#' then '1'), unlocked by the cheat code on the main menu.
public class ChampionshipTest {

    // The loading screen (4) done, its key pressed: the race's countdown (46), then the race (47).
    static void loadToRace() {
        // Wait for the loading screen, let 250 frames pass for it to finish, then tap FIRE to
        // reach the countdown.
        Play.until(4, 20);
        Play.frames(250);
        Play.tap(Play.FIRE);
        Play.until(46, 50);
        Play.until(47, 800);
    }

    @Test
    public void racesFollowInOrderAndTheLastWinGivesTheTrophy() throws Exception {
        Play.toMainMenu();
        Play.cheatCode();
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.until(19, 30);
        Play.press(Play.FIRE);
        Play.until(21, 30);
        Play.press(Play.FIRE);
        Play.until(22, 30);
        Play.press(Play.FIRE);
        loadToRace();
        byte[] tracks = (byte[]) Play.get("raceTracks");
        int races = (Integer) Play.get("raceCount");
        assertEquals("the cup's four races", 4, races);
        byte[] records = (byte[]) Play.get("raceRecords");
        // The second track's best time is read before racing, so a later equal value shows that
        // finishing race one did not overwrite another track's record.
        int nextRecord = (Integer) Play.call("getBestTime", records[1], 0);
        int raceTime = 0;
        for (int race = 0; race < races; race++) {
            assertEquals("race " + (race + 1) + " in order", race, GameScreen.currentRace);
            assertEquals(tracks[race], ((byte[]) Play.get("raceTracks"))[GameScreen.currentRace]);
            if (race == 0) {
                // the first race driven lap by lap and won across the line
                int laps = GameScreen.lapCount;
                // Each lap gets 30 - lap frames (29, 28, 27 …), so the laps differ in length.
                for (int lap = 1; lap <= laps; lap++) {
                    GameScreen.player.lap = GameScreen.player.lastLap = lap;
                    Play.frames(30 - lap);
                }
                // Rank 0 is first place, and a lap one past the count makes the next frame finish
                // the race.
                GameScreen.player.rank = 0;
                GameScreen.player.lap = laps + 1;
                Play.frames(1);
                // Race times are indexed by the player's slot, not by the race position.
                raceTime = ((int[]) Play.get("raceTimes"))[GameScreen.player.slot];
                assertEquals("the next track keeps its record", nextRecord, Play.call("getBestTime", records[1], 0));
            } else {
                Play.press('#');
                Play.press('1');
            }
            assertTrue("finished first", (Boolean) Play.get("raceWon"));
            Play.until(48, 600);
            Play.press(Play.FIRE);
            Play.until(15, 20);
            // Races 0..race are marked in the low bits: after the third race (race 2) the byte is
            // (1 << 3) - 1 = 7.
            assertEquals("the race's bit is won", (1 << (race + 1)) - 1, ((byte[]) Play.get("completionBits"))[0]);
            Play.press(Play.FIRE);
            if (race < races - 1) {
                loadToRace();
            }
        }
        // After the last race the loading screen leads to state 40 instead of the countdown, and
        // FIRE then goes on to 21 and 22.
        Play.until(4, 20);
        Play.frames(250);
        Play.tap(Play.FIRE);
        Play.until(40, 50);
        Play.press(Play.FIRE);
        Play.until(21, 20);
        Play.press(Play.FIRE);
        Play.until(22, 30);
        // Indices (0, 0, 0) give the first race's time and (0, 0, 1) its medal, where 1 is gold.
        assertEquals("list 22: the first race's time", raceTime, Play.call("getChampionshipRaceRecord", 0, 0, 0));
        assertEquals("and its gold medal", 1, Play.call("getChampionshipRaceRecord", 0, 0, 1));
    }
}
