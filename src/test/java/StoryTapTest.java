import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;

/**
 * The rules of play in the scene: a tap on nothing is a mistake; the hint button shows an object and counts;
 * the pause menu's restart plays the level again from its start; its shop comes back to the level.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StoryTapTest {

    @Test
    public void aWrongTapIsAMistakeAHintShowsAnObjectRestartStartsTheLevelAgainAndTheShopComesBack() throws Exception {
        CdnServer cdn = GameHarness.cdn();
        GameHarness game = new GameHarness(cdn.url());
        StoryTestPlay story = new StoryTestPlay(game);
        story.toFirstLevel();

        game.tap(220, 290);   // an empty spot of the scene (no place there in scenes.txt)
        game.runFor(300);
        assertEquals(1, LocationScreen.mistakes);
        assertEquals(0, GameUtils.parseInt(LocationScreen.scoreText));

        int stock = GameUtils.parseInt(SaveProfile.instance.itemStock[0]);
        game.tap(20, 470);    // the hint button, bottom left
        game.runFor(300);
        assertEquals(1, LocationScreen.hintsUsed);
        assertEquals(stock - 1, GameUtils.parseInt(SaveProfile.instance.itemStock[0]));
        int hinted = (Integer) StoryTestPlay.field(StoryTestPlay.scene(), "hinted");
        assertTrue("a listed object is shown", java.util.Arrays.stream(StoryTestPlay.list()).anyMatch(t -> t == hinted));
        assertFalse(StoryTestPlay.found(hinted));

        story.tapThing(hinted);   // the shown object is found like any other
        assertTrue(StoryTestPlay.found(hinted));
        assertEquals(1, LocationScreen.mistakes);

        story.choosePause(1);   // "Restart level": the level again from its start, counted as a restart
        story.pageIntro();
        assertEquals(1, SaveProfile.instance.replays[0]);
        assertEquals(0, LocationScreen.mistakes);
        assertEquals(0, LocationScreen.hintsUsed);
        assertFalse(StoryTestPlay.found(hinted));

        story.choosePause(4);   // "Shop": the shop, and back from it the level's pause menu
        game.waitForState(23, 10000);
        game.tapRightSoft();
        game.waitForState(2, 10000);
        game.waitFor(() -> StoryTestPlay.field(StoryTestPlay.scene(), "pauseMenu") != null, 5000, "pause menu again");
        cdn.stop();
    }
}
