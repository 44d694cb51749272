import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;

/** The injections game from the mini-games menu: taps on the lane whose right item is on the bar catch it, until the score is down to zero. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MiniGameInjectionTest {

    @Test
    public void catchingTheRightItemsOnTheBarWinsAndGoesBackToTheMenu() throws Exception {
        CdnServer cdn = GameHarness.cdn();
        GameHarness game = new GameHarness(cdn.url());
        game.toMainMenu();
        MiniGamesMenu.onKeyCollected('i');
        game.startMiniGame(3, 1);
        game.tapLeftSoft();
        game.waitForState(7, 20000);
        assertEquals(GameUtils.getPropertyOrKey("mini6"), game.dismissMessage());
        GameScene scene = (GameScene) GameHarness.get(GameEngine.class, "injectionGame");
        catchAll(game, scene);
        game.runFor(1000);
        game.tap(GameEngine.screenWidth / 2, GameEngine.screenHeight / 2);
        game.waitForState(27, 20000);
        cdn.stop();
    }

    /** Plays the catch stage to its end: taps the lane whose right item is on the bar. */
    static void catchAll(GameHarness game, GameScene scene) {
        int start = Integer.parseInt(GameEngine.headerText);

        long end = System.currentTimeMillis() + 120000;
        int taps = 0;
        while (!(Boolean) GameHarness.field(scene, "lost")) {
            assertTrue("time over", !(Boolean) GameHarness.field(scene, "timeOver"));
            assertTrue("not won in time, score " + GameEngine.headerText, System.currentTimeMillis() < end);
            int lane = laneToTap(scene);
            if (lane < 0) {
                game.runFor(40);
                continue;
            }
            int originX = (Integer) GameHarness.field(scene, "originX");
            int originY = (Integer) GameHarness.field(scene, "originY");
            int cell = (Integer) GameHarness.field(scene, "cellSize");
            game.tap(originX + cell * lane + cell / 2, originY + 5);
            taps++;
            int score = Integer.parseInt(GameEngine.headerText);
            assertTrue("a right catch lowers the score", score < start || (Boolean) GameHarness.field(scene, "lost"));
            start = score;
        }
        assertEquals("0", GameEngine.headerText);
        assertEquals(GameUtils.getPropertyOrKey("injWin"), GameHarness.field(scene, "message"));
    }

    /** The lane whose own item (type = lane) is on the bar and not yet caught, as GameScene.drawRows finds it; -1 none. */
    static int laneToTap(GameScene scene) {
        SpriteSheet bg = (SpriteSheet) GameHarness.field(scene, "sprites");
        ByteMatrix rows = (ByteMatrix) GameHarness.field(scene, "tileRows");
        int barWidth = bg.getFrameHeight(0);
        int barTop = (Integer) GameHarness.field(scene, "originY") - (barWidth >> 1);
        int barBottom = barTop + barWidth;
        int barMargin = bg.getFrameHeight(4) >> 1;
        int rowIdx = (Integer) GameHarness.field(scene, "rowIndex");
        for (int y = ((Integer) GameHarness.field(scene, "scrollOffset") >> 8) - barWidth; y < GameEngine.screenHeight; y += barWidth) {
            // the middle of the catch window, so the tap lands inside it
            if (y >= barTop - barMargin + barWidth / 4 && y < barBottom - barWidth / 4) {
                for (int col = 0; col < 3; col++) {
                    if (rows.getCell(col, rowIdx) == col && rows.getCell(col + 3, rowIdx) == 0) {
                        return col;
                    }
                }
            }
            rowIdx++;
        }
        return -1;
    }
}
