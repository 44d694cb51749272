import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrorel.sdk.android.AppCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;

/**
 * Ping-pong from the mini-games menu: a ball the racket keeps away from scores for the other side, then the racket,
 * moved by dragging, meets the ball off its centre so it leaves steeply, until three goals win; the menu comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MiniGamePingTest {

    @Test
    public void aMissedBallScoresForTheEnemyAndThreeGoalsByDraggingWin() throws Exception {
        CdnServer cdn = GameHarness.cdn();
        GameHarness game = new GameHarness(cdn.url());
        game.toMainMenu();
        MiniGamesMenu.onKeyCollected('p');
        PingGame ping = null;
        int y = AppCtrl.midletview.getHeight() - 30;
        // the computer may miss all of its first three balls; then the game is won 3:0 and played again
        for (int round = 0; round < 3 && (ping == null || (Integer) GameHarness.field(ping, "enemyScore") == 0); round++) {
            game.startMiniGame(5, 1);
            game.tapLeftSoft();                              // start at level 1
            game.waitForState(5, 20000);
            if (round == 0) {
                assertEquals(GameUtils.getPropertyOrKey("mini7"), game.dismissMessage());
            }
            ping = (PingGame) GameHarness.get(GameEngine.class, "pingGame");
            PingGame p = ping;
            // goal scoring: the racket keeps away from where the ball comes down
            drag(game, p, y, false, () -> (Integer) GameHarness.field(p, "enemyScore") > 0 || (Integer) GameHarness.field(p, "state") == 4);
            if ((Integer) GameHarness.field(p, "enemyScore") > 0) {
                assertEquals("the enemy's goal is shown", 3, GameHarness.field(p, "state"));
                assertEquals(1, GameHarness.field(p, "enemyScore"));
                // win: the racket meets the ball off its centre
                drag(game, p, y, true, () -> (Integer) GameHarness.field(p, "state") == 4 || (Integer) GameHarness.field(p, "state") == 5);
                assertEquals("won", 4, GameHarness.field(p, "state"));
                assertEquals(3, GameHarness.field(p, "playerScore"));
            }
            game.runFor(1500);
            game.tap(GameEngine.screenWidth / 2, GameEngine.screenHeight / 2);
            game.waitForState(27, 20000);
        }
        assertTrue("an enemy goal was seen", (Integer) GameHarness.field(ping, "enemyScore") > 0);
        cdn.stop();
    }

    /** Holds the pointer in the racket's half and moves it with the ball until the condition holds. */
    private static void drag(GameHarness game, PingGame ping, int y, boolean meet, java.util.function.BooleanSupplier until) {
        long end = System.currentTimeMillis() + 150000;
        boolean down = false;
        while (!until.getAsBoolean()) {
            assertTrue("score " + GameHarness.field(ping, "playerScore") + ":" + GameHarness.field(ping, "enemyScore"),
                    System.currentTimeMillis() < end);
            int x = targetX(ping, meet);
            if (!down) {
                game.press(x, y);
                down = true;
            } else {
                game.move(x, y);
            }
        }
        game.release(GameEngine.screenWidth / 2, y);
    }

    /** Screen x for the racket: off centre where the ball will cross the racket's line, or well away from it. */
    private static int targetX(PingGame ping, boolean meet) {
        int ballX = (Integer) GameHarness.field(ping, "ballX");
        int ballY = (Integer) GameHarness.field(ping, "ballY");
        int baseY = (Integer) GameHarness.field(ping, "baseY");
        int angle = (Integer) GameHarness.field(ping, "ballAngle");
        int half = (Integer) GameHarness.field(ping, "halfSize");
        double x = ballX / 65536.0;
        double sin = Math.sin(Math.toRadians(angle));
        if (sin > 0.05) {
            x += (baseY - ballY) / 65536.0 * Math.cos(Math.toRadians(angle)) / sin;
            x = Math.abs(x) % 200;
            x = x > 100 ? 200 - x : x;
        }
        if (meet) {
            x -= (x < 50 ? -0.8 : 0.8) * half / 65536.0;
        } else {
            x = x < 50 ? 97 : 3;
        }
        return (int) (x * (GameEngine.screenWidth - 40) / 100) + 20;
    }
}
