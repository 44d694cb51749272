import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrorel.sdk.android.AppCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;

/** The race from the mini-games menu: lane changes by taps, a crash slows the car, the finish wins; back to the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MiniGameRaceTest {

    @Test
    public void tapsChangeLaneACrashSlowsAndTheFinishWins() throws Exception {
        CdnServer cdn = GameHarness.cdn();
        GameHarness game = new GameHarness(cdn.url());
        game.toMainMenu();
        MiniGamesMenu.onKeyCollected('r');
        game.startMiniGame(2, 1);
        game.tapLeftSoft();
        game.waitForState(4, 20000);
        assertEquals(GameUtils.getPropertyOrKey("mini3"), game.dismissMessage());
        RaceScene race = (RaceScene) GameHarness.get(GameEngine.class, "raceScene");
        int w = AppCtrl.midletview.getWidth();
        int h = AppCtrl.midletview.getHeight();
        game.key(android.view.KeyEvent.KEYCODE_DPAD_CENTER);  // the start banner
        game.waitFor(() -> GameHarness.field(race, "banner") == null, 10000, "race start");

        // a tap on the left half moves the car one lane left
        int lane = (Integer) GameHarness.field(race, "lane");
        for (int i = 0; i < 3 && (Integer) GameHarness.field(race, "lane") == lane; i++) {
            game.tap(w / 8, h / 2);                          // a press may fall in a frame the game does not draw
        }
        assertEquals(lane - 1, GameHarness.field(race, "lane"));

        // drive on; every crash takes speed off
        int crashes = 0;
        int fast = 0;
        int slowed = 0;
        int speed = (Integer) GameHarness.field(race, "speed");
        long start = System.currentTimeMillis();
        while (!(Boolean) GameHarness.field(race, "raceEnded")) {
            assertTrue("race not over in time", System.currentTimeMillis() - start < 200000);
            assertTrue("timed out", !(Boolean) GameHarness.field(race, "timedOut"));
            game.runFor(20);
            int now = (Integer) GameHarness.field(race, "crashCount");
            if (now > crashes) {
                crashes = now;
                game.runFor(60);                             // the crash frame has finished
                if (speed > 25) {                            // slower cars are not slowed further
                    fast++;
                    slowed += (Integer) GameHarness.field(race, "speed") < speed ? 1 : 0;
                }
            }
            speed = (Integer) GameHarness.field(race, "speed");
        }
        assertTrue("no crash at speed seen", fast > 0);
        assertEquals("every crash slows the car", fast, slowed);
        game.waitFor(() -> (Integer) GameHarness.field(race, "speed") == 0, 20000, "car stopped");
        game.key(android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        game.waitForState(27, 20000);
        cdn.stop();
    }
}
