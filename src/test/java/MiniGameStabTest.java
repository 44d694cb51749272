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
        GameScene scene = (GameScene) GameHarness.get(GameEngine.class, "raceScreen");
        MiniGameInjectionTest.catchAll(game, scene);
        game.runFor(1000);
        game.tap(GameEngine.screenWidth / 2, GameEngine.screenHeight / 2);
        game.waitFor(() -> (Boolean) GameHarness.field(scene, "finished"), 10000, "stab stage");
        assertEquals(GameUtils.getPropertyOrKey("mini6a"), game.dismissMessage());
        assertEquals(GameUtils.getPropertyOrKey("mini6b"), game.dismissMessage());
        assertEquals(GameUtils.getPropertyOrKey("mini6c"), game.dismissMessage());

        int level = SaveProfile.instance.lastLevel;
        for (int attempt = 0; attempt < 3; attempt++) {
            assertEquals(-1, GameHarness.field(scene, "stabPhase"));
            int score = Integer.parseInt(GameEngine.headerText);
            game.tap(GameEngine.screenWidth / 2, GameEngine.screenHeight / 2);
            game.waitFor(() -> "".equals(GameHarness.field(scene, "message")), 10000, "stab scored");
            assertTrue("a stab scores", Integer.parseInt(GameEngine.headerText) > score);
            assertTrue("award 33 or 34", SaveProfile.instance.enabled[33] || SaveProfile.instance.enabled[34]);
            game.runFor(1500);
            game.tap(GameEngine.screenWidth / 2, GameEngine.screenHeight / 2);
            if (attempt < 2) {
                game.waitFor(() -> (Integer) GameHarness.field(scene, "stabPhase") == -1, 10000, "next stab");
            }
        }
        game.waitFor(() -> GameHarness.state() != 7, 20000, "next story step");
        assertEquals(level + 1, SaveProfile.instance.lastLevel);
        cdn.stop();
    }
}
