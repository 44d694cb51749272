import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;

/**
 * Save and continue: a level left through its pause menu and the app closed; after a new start Play continues
 * at the same step with the same objects found, the same places, score and mistakes, and no intro again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StorySaveTest {

    @Test
    public void aLevelLeftAndTheAppStartedAgainContinuesWithTheSameFoundObjects() throws Exception {
        CdnServer cdn = GameHarness.cdn();
        GameHarness game = new GameHarness(cdn.url());
        StoryTestPlay story = new StoryTestPlay(game);
        story.toFirstLevel();
        int[] list = StoryTestPlay.list();
        story.tapThing(list[0]);
        story.tapThing(list[1]);
        game.tap(220, 290);   // a mistake
        game.runFor(300);
        int step = SaveProfile.instance.sequenceIndex;
        String score = LocationScreen.scoreText;
        int[] placeX = ((int[]) StoryTestPlay.field(StoryTestPlay.scene(), "placeX")).clone();
        boolean[] found = ((boolean[]) StoryTestPlay.field(StoryTestPlay.scene(), "found")).clone();

        story.choosePause(5);   // "Main menu"
        assertEquals(GameUtils.getPropertyOrKey("toMenu"), game.waitForMessage(5000));
        game.tapLeftSoft();
        game.waitForState(1, 10000);
        game.key(android.view.KeyEvent.KEYCODE_BACK);
        game.waitForMessage(5000);
        game.tapLeftSoft();
        game.waitFor(() -> game.controller.get().isFinishing(), 10000, "finished Activity");

        LocationScreen.resetStats();   // the new process has none of the old one's statics
        game.startNewProcess();
        game.waitForMessage(30000);
        game.tapLeftSoft();
        game.waitForState(1, 20000);
        story.tapPlay();
        story.waitForPlay();
        assertEquals(step, SaveProfile.instance.sequenceIndex);
        assertArrayEquals(found, (boolean[]) StoryTestPlay.field(StoryTestPlay.scene(), "found"));
        assertArrayEquals(placeX, (int[]) StoryTestPlay.field(StoryTestPlay.scene(), "placeX"));
        assertEquals(score, LocationScreen.scoreText);
        assertEquals(1, LocationScreen.mistakes);
        assertTrue(StoryTestPlay.found(list[1]));
        assertFalse(StoryTestPlay.found(list[2]));

        // a profile saved before its first level (-1) reads back the same
        SaveProfile.instance.sequenceIndex = -1;
        SaveProfile.instance.save();
        java.lang.reflect.Field details = com.jalrorel.sdk.android.Platform.class.getDeclaredField("details");
        details.setAccessible(true);
        java.lang.reflect.Method load = com.jalrorel.sdk.android.Platform.class.getDeclaredMethod("load", String[].class);
        load.setAccessible(true);
        SaveProfile saved = new SaveProfile();
        assertTrue((Boolean) load.invoke(saved, (Object) details.get(SaveProfile.instance)));
        assertEquals(-1, saved.sequenceIndex);
        cdn.stop();
    }
}
