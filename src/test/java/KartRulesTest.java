import static org.junit.Assert.*;

import org.junit.Test;

// The rules a race rests on (Kart): cars that meet, spins and the driving assist, the manual gearbox, each car's
// own data. Each race is a quick race on the first track, loaded as the player loads one, or a shipped career
// event loaded by EventRulesTest.
public class KartRulesTest {

    /**
     * One game per VM. Later races leave the previous one through the pause menu instead of
     * booting again.
     */
    static boolean started;

    // The race in the car-th car of the list (the cheat unlocks them all), with the driving assist set in the
    // options: from a new game, then from the race before by the pause menu.
    static Kart race(int car, boolean assist) throws Exception {
        if (started) {
            RacePauseTest.quit();
        } else {
            Play.toMainMenu();
            Play.cheatCode();
            started = true;
        }
        // From the main menu the third item opens state 30, where the fourth row holds the driving
        // assist.
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.until(30, 5);
        for (int i = 0; i < 3; i++) {
            Play.press(Play.DOWN);
        }
        // FIRE toggles the setting, so it is pressed only when the setting differs from the one
        // wanted.
        if (Kart.easyAssist != assist) {
            Play.press(Play.FIRE);
        }
        Play.press(Play.SOFT_RIGHT);
        Play.until(6, 5);
        Play.press(Play.FIRE);
        Play.until(17, 20);
        Play.press(Play.FIRE);
        Play.until(18, 20);
        Play.press('#');
        // RIGHT moves the car cursor one place; five frames let each move land before the check.
        while ((Integer) Play.get("menuCursor") != car) {
            Play.press(Play.RIGHT);
            Play.frames(5);
        }
        Play.press(Play.FIRE);
        Play.until(4, 20);
        // 200 frames for the loading screen (4), then a tap to leave it, as in Play.toCountdown.
        Play.frames(200);
        Play.tap(Play.FIRE);
        Play.until(45, 50);
        Play.press(Play.FIRE);
        // Up to 1200 frames, 48 s of game time, through the fly-over, grid and countdown to the
        // race (47).
        Play.until(47, 1200);
        for (Kart kart : GameScreen.cars) {
            kart.active = kart == GameScreen.player; // alone on the track
        }
        return GameScreen.player;
    }

    @Test
    public void carsThatMeetArePushedApartAndTheOneBehindLosesItsSpeed() throws Exception {
        Kart player = race(0, false);
        Kart other = GameScreen.cars[0];
        other.active = true;
        // 100 apart, less than the 230 the assertion asks for, so one frame must push them apart.
        player.place(6, 0, 0, 0, 20 << 12);
        other.place(6, 0, 100, 0, 20 << 12);
        Play.frames(1);
        assertTrue("side by side: a car's width apart", Math.abs(other.xPos - player.xPos) >= 230);
        player.place(6, 0, 0, 0, 30 << 12);
        // The player is 300 behind and faster, 30 against 10, so they meet within the frame.
        other.place(6, 300, 0, 0, 10 << 12);
        Play.frames(1);
        assertTrue("nose to tail: the one behind falls back", player.distanceTo(other) <= -560);
        assertTrue("and gives the one in front its speed", player.speed < other.speed);
    }

    @Test
    public void aSlideTooDeepSpinsTheCarUnlessTheDrivingAssistIsOn() throws Exception {
        for (int assist = 0; assist < 2; assist++) {
            Kart player = race(5, assist == 1);
            // right on the first straight, near a class C car's top speed, braking and steering left
            player.place(0, 0, 400, 23, 62 << 12);
            Play.game.keyPressed(Play.LEFT);
            Play.game.keyPressed(Play.DOWN);
            boolean spun = false;
            for (int i = 0; i < 40; i++) {
                Play.frames(1);
                // spinTimer is static; a spin in any of the 40 frames counts.
                spun |= Kart.spinTimer > 0;
            }
            Play.game.keyReleased(Play.LEFT);
            Play.game.keyReleased(Play.DOWN);
            assertEquals("assist " + assist, assist == 0, spun);
        }
    }

    @Test
    public void theManualGearboxShiftsOnTheKeysAndStallsInTooHighAGear() throws Exception {
        // Club Day's duel on Pine Ridge is driven with a manual gearbox
        EventRulesTest.load(1, 0, 1, 1);
        Kart player = GameScreen.player;
        player.active = true;
        started = true;
        Play.game.keyPressed(Play.UP);
        Play.frames(60);
        // After 60 frames at full throttle the gear has not changed: only the keys shift.
        assertEquals("no shift of its own", 1, player.gear);
        // 21/20 allows 5% over first gear's top speed.
        assertTrue("held at first gear's top", player.speed <= player.gearSteps[1] * 21 / 20);
        for (int i = 0; i < 4; i++) {
            // One gear per tap: four taps on 5 take first gear to fifth.
            Play.tap('5');
        }
        assertEquals("up on 5", 5, player.gear);
        assertTrue("too slow for fifth", player.stalled);
        for (int i = 0; i < 3; i++) {
            Play.tap('1');
        }
        assertEquals("down on 1", 2, player.gear);
        int speed = player.speed;
        Play.frames(25);
        assertTrue("stalled: the throttle does nothing", player.speed < speed);
        // A fourth tap down reaches first gear, and the stall ends there.
        Play.tap('1');
        speed = player.speed;
        Play.frames(25);
        Play.game.keyReleased(Play.UP);
        assertTrue("going again in first gear", !player.stalled && player.speed > speed);
    }

    @Test
    public void theOpponentsOfAClassARaceAreFasterThanThoseOfAClassDRace() throws Exception {
        race(0, false);
        int classD = GameScreen.cars[0].getMaxSpeed();
        race(9, false);
        // Car 9's race against car 0's: its opponents' top speed must be more than 1.5 times as
        // high.
        assertTrue("top speed", GameScreen.cars[0].getMaxSpeed() > classD * 3 / 2);
    }
}
