import static org.junit.Assert.*;

import org.junit.Test;

// What follows a won race that leaves the track: the new track of a quick race (42), then the
// prize, the group bonus and the class reward of the career event that completes its class (36, 37, 38). The events are set on a quick race as EventRulesTest does.
public class AfterRaceTest {

    // A lap race won in first place and left as the player leaves it: the standings (48), the prompt (15) and
    // its continue key; the loading screen (4) then goes to the returned state.
    static int winAndLeave() throws Exception {
        EventRulesTest.at(0, 2, 30);
        EventRulesTest.player.rank = 0;
        EventRulesTest.frames(1);
        assertTrue((Boolean) Play.get("hasBonus"));
        Play.until(48, 600);
        Play.press(Play.FIRE);
        Play.until(15, 20);
        Play.press(Play.FIRE);
        Play.until(4, 20);
        Play.frames(250);
        Play.tap(Play.FIRE);
        return (Integer) Play.get("pendingCode");
    }

    @Test
    public void aWonQuickRaceOpensTheNextTrackAndAWonCareerEventPaysItsPrizeGroupBonusAndClassReward() throws Exception {
        Play.toMainMenu();
        EventRulesTest.toQuickRace();
        assertFalse((Boolean) Play.call("isDone", 1));
        EventRulesTest.event(0, 0, 0, 0, 0, 1, -1, -1);
        assertEquals("new tracks unlocked", 42, winAndLeave());
        Play.until(42, 20);
        assertTrue("the second track is open for the quick race", (Boolean) Play.call("isDone", 1));
        Play.press(Play.FIRE);
        Play.until(6, 20);

        EventRulesTest.toQuickRace();
        Play.set("stageIndex", 0);
        Play.set("battleIndex", 0);
        Play.set("bonusSeed", 0);
        Play.set("lastState", 27);
        int group = ((short[][]) Play.get("levelTiles")).length + (Integer) Play.call("sumFrameDurations", 0);
        int events = (Integer) Play.call("getCellCount", 0, 0);
        byte[] won = (byte[]) Play.get("profileBytes");
        won[group] = (byte) ((1 << events) - 2); // its group's other events won
        Play.set("cellIndex", 0);
        int groups = (Integer) Play.call("getSpanLength", 0, 0);
        int classes = ((short[][]) Play.get("levelTiles")).length + (Integer) Play.call("checksumSum")
                + (Integer) Play.call("sumRowCounts", 0);
        won[classes] = (byte) ((1 << groups) - 2); // and the other groups of its class
        EventRulesTest.mode = 2;
        EventRulesTest.event(0, 0, 0, 0, 0, 1, -1, -1);
        int money = (Integer) Play.get("careerTime");
        int prize = (Integer) Play.call("getCellValue", 0, 0, 0, 10);
        assertEquals("the career result", 36, winAndLeave());
        Play.until(36, 20);
        assertEquals("the prize of a first place", money + prize, Play.get("careerTime"));
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        Play.until(37, 20);
        assertTrue("the group bonus paid", (Integer) Play.get("careerTime") > money + prize);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        Play.until(38, 20);
        assertEquals("the class's reward, then back to the stage list", 26, Play.get("lastState"));
        Play.press(Play.FIRE);
        Play.until(26, 20);
    }
}
