import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;

/**
 * The level list (state 10): level 1 played in the story shows there, a tap on it replays the level, and once its
 * objects are found again the replay ends at the level's "=" back in the list.
 * (After the first level the test goes back to the main menu through GameEngine.setState.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MiniGameLevelListTest {

    @Test
    public void aTapOnAPlayedLevelReplaysItUpToItsEndAndReturnsToTheList() throws Exception {
        CdnServer cdn = GameHarness.cdn();
        GameHarness game = new GameHarness(cdn.url());
        StoryTestPlay story = new StoryTestPlay(game);
        story.toFirstResults();
        game.tapRightSoft();
        game.waitForState(25, 10000);                        // the story goes on to its first cut-scene
        game.setStateHeld(1);
        game.waitFor(() -> GameHarness.state() == 1 && GameHarness.get(GameEngine.class, "mainMenu") != null, 20000, "main menu");
        game.runFor(1500);

        game.tapMainMenu(8);
        game.waitForState(10, 20000);
        game.runFor(1000);
        ListMenu list = (ListMenu) GameHarness.get(GameEngine.class, "activeMenu");
        assertTrue("level 1 open", !list.items[0].disabled);
        assertTrue("level 2 not yet", list.items[1].disabled);
        for (int i = 0; i < 3 && GameHarness.state() == 10; i++) {
            game.tap(list.originX + list.width / 2, list.itemOffsets[0] + list.items[0].height / 2);
            game.runFor(1000);
        }
        story.waitForPlay();
        assertEquals(0, StoryTestPlay.scene().location);
        story.findAll();
        game.waitFor(() -> GameEngine.levelDone, 10000, "results");
        game.tapRightSoft();
        game.waitForState(10, 20000);                        // the replay stops at the level's "="
        cdn.stop();
    }
}
