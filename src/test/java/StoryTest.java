import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;

/**
 * The story job: Play from the main menu, the intro paged, every object of the first level found by taps, the
 * results, then the sequence goes on: the cut-scene played through, the map, a tap on the next location.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StoryTest {

    @Test
    public void playFindsEveryObjectShowsTheResultsAndTheStoryGoesOnThroughCutSceneAndMap() throws Exception {
        CdnServer cdn = GameHarness.cdn();
        GameHarness game = new GameHarness(cdn.url());
        StoryTestPlay story = new StoryTestPlay(game);
        story.toFirstLevel();
        assertEquals(0, StoryTestPlay.scene().location);
        assertEquals(6, StoryTestPlay.list().length);

        story.findAll();
        game.waitFor(() -> GameEngine.levelDone, 10000, "results");
        assertEquals(0, LocationScreen.mistakes);
        assertEquals(600, GameUtils.parseInt(LocationScreen.scoreText), 150);
        assertTrue("level 0 done", SaveProfile.instance.unlockedFlags[0]);

        game.tapRightSoft();   // results closed: the next step is the first cut-scene
        story.throughCutSceneToMap();   // then the map, with location 1 to travel to
        game.runFor(3000);
        story.tapMapNode(0);            // the location the player is at: no travel
        game.runFor(1000);
        assertEquals(13, GameHarness.state());
        story.tapMapNode(1);
        story.pageIntro();
        assertEquals(1, StoryTestPlay.scene().location);
        cdn.stop();
    }
}
