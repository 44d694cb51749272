import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;

/**
 * The injections game as the story plays it (state 7 set through GameEngine.setState after the main menu, as the
 * story's "m i" line does): after the catch stage comes the stab stage, three stabs, each scored and given award
 * 33 (on target) or 34, then the story goes on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MiniGameStabTest {

    @Test
    public void threeStabsAfterTheCatchStageAreScoredAndAwarded() throws Exception {
        CdnServer cdn = GameHarness.cdn();
        GameHarness game = new GameHarness(cdn.url());
        game.toMainMenu();
        game.setStateHeld(7);
        game.waitForState(7, 20000);
        assertEquals(GameUtils.getPropertyOrKey("mini6"), game.dismissMessage());
        GameScene scene = (GameScene) GameHarness.get(GameEngine.class, "injectionGame");
        MiniGameInjectionTest.catchAll(game, scene);
        game.runFor(1000);
        game.tap(GameEngine.screenWidth / 2, GameEngine.screenHeight / 2);
        game.waitFor(() -> (Boolean) GameHarness.field(scene, "finished"), 10000, "stab stage");
        assertEquals(GameUtils.getPropertyOrKey("mini6a"), game.dismissMessage());
        assertEquals(GameUtils.getPropertyOrKey("mini6b"), game.dismissMessage());
        assertEquals(GameUtils.getPropertyOrKey("mini6c"), game.dismissMessage());

        int level = SaveProfile.instance.sequenceIndex;
        for (int attempt = 0; attempt < 3; attempt++) {
            assertEquals(-1, GameHarness.field(scene, "stabPhase"));
            int score = Integer.parseInt(GameEngine.headerText);
            if (attempt == 0) {
                aimAtTheCrosshairPoint(scene);
            }
            game.tap(GameEngine.screenWidth / 2, GameEngine.screenHeight / 2);
            game.waitFor(() -> "".equals(GameHarness.field(scene, "message")), 10000, "stab scored");
            assertTrue("a stab scores", Integer.parseInt(GameEngine.headerText) > score);
            assertTrue("award 33 or 34", SaveProfile.instance.earnedAwards[33] || SaveProfile.instance.earnedAwards[34]);
            if (attempt == 0) {
                assertTrue("a stab on the crosshair point hits (award 33)", SaveProfile.instance.earnedAwards[33]);
            }
            game.runFor(1500);
            game.tap(GameEngine.screenWidth / 2, GameEngine.screenHeight / 2);
            if (attempt < 2) {
                game.waitFor(() -> (Integer) GameHarness.field(scene, "stabPhase") == -1, 10000, "next stab");
            }
        }
        game.waitFor(() -> GameHarness.state() != 7, 20000, "next story step");
        assertEquals(level + 1, SaveProfile.instance.sequenceIndex);
        cdn.stop();
    }

    /**
     * Once the stab has begun (its sway then stands still), sets the sway's clock to the moment the crosshair is
     * nearest the sprite's crosshair point, which lies inside its hit polygon.
     */
    private static void aimAtTheCrosshairPoint(GameScene scene) throws Exception {
        int viewWidth = (Integer) GameHarness.field(scene, "viewWidth");
        int viewHeight = (Integer) GameHarness.field(scene, "viewHeight");
        int s1 = viewWidth * 64 / viewHeight;
        int s2 = viewWidth * 80 / viewHeight;
        int best = 0;
        int bestDist = Integer.MAX_VALUE;
        for (int t = 0; t < 5760; t++) {
            int x = ((GameUtils.sin(t * 13 / 8 + 70) >> 8) * s1 >> 8) + ((GameUtils.sin(t * 25 / 8 + 30) >> 8) * s1 >> 8);
            int y = ((GameUtils.sin(t * 16 / 8 + 20) >> 8) * s2 >> 8) + ((GameUtils.sin(t * 21 / 8 + 10) >> 8) * s2 >> 8);
            if (Math.abs(x) + Math.abs(y) < bestDist) {
                bestDist = Math.abs(x) + Math.abs(y);
                best = t;
            }
        }
        java.lang.reflect.Field ticks = GameScene.class.getDeclaredField("animTicks");
        ticks.setAccessible(true);
        int aimed = best << 7;
        Thread aim = new Thread(() -> {
            while ((Integer) GameHarness.field(scene, "stabPhase") < 1) {
                Thread.yield();
            }
            try {
                ticks.setInt(scene, aimed);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        aim.setDaemon(true);
        aim.start();
    }
}
