import org.junit.Test;

public class ProbeTest {
    @Test
    public void probe() throws Exception {
        Play.toMainMenu();
        java.lang.reflect.Field f = GameScreen.class.getDeclaredField("bitsC");
        f.setAccessible(true);
        f.set(null, -1);
        for (int r = 0; r < 9; r++) {
            Play.press(Play.FIRE);
            Play.until(17, 20);
            if (r > 0) { Play.press(Play.RIGHT); Play.frames(8); }
            Play.press(Play.FIRE);
            Play.until(18, 20);
            Play.press(Play.FIRE);
            Play.until(4, 20);
            Play.frames(200);
            RaceTest.pressOnce(Play.FIRE);
            for (int i = 0; i < 600 && Play.state() != 47; i++) Play.frames(1);
            Play.game.keyPressed(Play.UP);
            Play.frames(500);
            Play.game.keyReleased(Play.UP);
            Kart p = GameScreen.player;
            System.out.println("track " + r + " state " + Play.state() + " len " + GameScreen.trackLength + " lap " + p.lap + " seg " + p.segment + " speed " + p.speed + " ai " + GameScreen.cars[0].lap + "/" + GameScreen.cars[0].segment);
            Play.press(Play.SOFT_LEFT);
            Play.until(33, 10);
            for (int i = 0; i < 4; i++) Play.press(Play.DOWN);
            Play.press(Play.FIRE);
            Play.until(8, 10);
            Play.press(Play.RIGHT);
            Play.press(Play.FIRE);
            Play.until(4, 10);
            Play.frames(200);
            Play.press(Play.FIRE);
            Play.until(6, 100);
        }
    }
}
