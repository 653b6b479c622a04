import static org.junit.Assert.*;

import org.junit.Test;

// What follows a won race that leaves the track: the new track of a quick race (42), then the prize, the group
// bonus, the class rewards and the end of the career that the last event won completes (36, 37, 38, 39, 41).
public class AfterRaceTest {

    // A lap race won in first place and left as the player leaves it: the standings (48), the prompt (15) and
    // its continue key; the loading screen (4) then goes to the returned state.
    static int winAndLeave() throws Exception {
        EventRulesTest.at(0, (Integer) Play.get("lapCount") + 1, 30);
        EventRulesTest.player.rank = 0;
        EventRulesTest.frames(1);
        // One frame after crossing the line, the race must count as won.
        assertTrue((Boolean) Play.get("raceWon"));
        Play.until(48, 600);
        Play.press(Play.FIRE);
        Play.until(15, 20);
        Play.press(Play.FIRE);
        Play.until(4, 20);
        // The loading screen needs its frames before the tap moves it on.
        Play.frames(250);
        Play.tap(Play.FIRE);
        return (Integer) Play.get("stateAfterLoad");
    }

    @Test
    public void aWonQuickRaceOpensTheNextTrackAndAWonCareerEventPaysItsPrizeAndItsRewards() throws Exception {
        RaceTest.toRace46();
        EventRulesTest.start();
        // The track is checked as closed first, so the later check shows that the win opened it.
        assertFalse((Boolean) Play.call("isQuickRaceTrackOpen", 1));
        assertEquals("new tracks unlocked", 42, winAndLeave());
        Play.until(42, 20);
        assertTrue("the second track is open for the quick race", (Boolean) Play.call("isQuickRaceTrackOpen", 1));
        Play.press(Play.FIRE);
        // State 6 is the main menu, where the hub's right soft key also returns.
        Play.until(6, 20);

        // the career's first event, the only one the series cheat leaves to win: it completes its stage, class D
        // of its series and of every series, and the career
        EventRulesTest.load(0, 0, 0, 0);
        int money = (Integer) Play.get("careerMoney");
        // Field 10 of event 0, 0, 0 is the amount the prize check compares against.
        int prize = (Integer) Play.call("getCareerEventField", 0, 0, 0, 10);
        assertEquals("the career result", 36, winAndLeave());
        Play.until(36, 20);
        assertEquals("the prize of a first place", money + prize, Play.get("careerMoney"));
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        Play.until(37, 20);
        // Only checked as more than the prize, since the bonus amount is not computed here.
        assertTrue("the group bonus paid", (Integer) Play.get("careerMoney") > money + prize);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        Play.until(38, 20);
        assertTrue("class D of the series won: its reward car", Career.owned(2));
        Play.press(Play.FIRE);
        Play.until(39, 20);
        assertTrue("class D of every series won: the class's car", Career.owned(1));
        Play.press(Play.FIRE);
        Play.until(41, 20);
        Play.press(Play.FIRE);
        Play.until(6, 20);
    }
}
