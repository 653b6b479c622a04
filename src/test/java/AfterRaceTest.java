import static org.junit.Assert.*;

import org.junit.Test;

// Issue 7, job 5: what follows a won race that leaves the track: the new track of a quick race (42), then the
// prize and the group bonus of a career event (36, 37). The events are set on a quick race as EventRulesTest does.
public class AfterRaceTest {

    // A lap race won in first place and left as the player leaves it: the standings (48), the prompt (15) and
    // its continue key; the loading screen (4) then goes to the returned state.
    static int winAndLeave() throws Exception {
        EventRulesTest.at(0, 2, 30);
        EventRulesTest.player.rank = 0;
        EventRulesTest.frames(1);
        assertTrue((Boolean) EventRulesTest.get("hasBonus"));
        Play.until(48, 600);
        Play.press(Play.FIRE);
        Play.until(15, 20);
        Play.press(Play.FIRE);
        Play.until(4, 20);
        Play.frames(250);
        EventRulesTest.tap(Play.FIRE);
        return (Integer) EventRulesTest.get("pendingCode");
    }

    @Test
    public void aWonQuickRaceOpensTheNextTrackAndAWonCareerEventPaysItsPrizeAndGroupBonus() throws Exception {
        Play.toMainMenu();
        EventRulesTest.toQuickRace();
        assertFalse((Boolean) EventRulesTest.call("isDone", 1));
        EventRulesTest.event(0, 0, 0, 0, 0, 1, -1, -1);
        assertEquals("new tracks unlocked", 42, winAndLeave());
        Play.until(42, 20);
        assertTrue("the second track is open for the quick race", (Boolean) EventRulesTest.call("isDone", 1));
        Play.press(Play.FIRE);
        Play.until(6, 20);

        EventRulesTest.toQuickRace();
        EventRulesTest.set("stageIndex", 0);
        EventRulesTest.set("battleIndex", 0);
        EventRulesTest.set("bonusSeed", 0);
        EventRulesTest.set("lastState", 27);
        int group = ((short[][]) EventRulesTest.get("levelTiles")).length + (Integer) EventRulesTest.call("sumFrameDurations", 0);
        int events = (Integer) EventRulesTest.call("getCellCount", 0, 0);
        ((byte[]) EventRulesTest.get("profileBytes"))[group] = (byte) ((1 << events) - 2); // its group's other events won
        EventRulesTest.mode = 2;
        EventRulesTest.event(0, 0, 0, 0, 0, 1, -1, -1);
        int money = (Integer) EventRulesTest.get("careerTime");
        int prize = (Integer) EventRulesTest.call("getCellValue", 0, 0, 0, 10);
        assertEquals("the career result", 36, winAndLeave());
        Play.until(36, 20);
        assertEquals("the prize of a first place", money + prize, EventRulesTest.get("careerTime"));
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        Play.until(37, 20);
        assertTrue("the group bonus paid", (Integer) EventRulesTest.get("careerTime") > money + prize);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        Play.until(26, 20);
    }
}
