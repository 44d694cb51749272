import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;

/** "Other help" from the level's pause menu (states 44 -> 43): the topics, a topic's text, back to the level. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuOtherHelpTest {

    @Test
    public void pauseMenuHelpShowsATopicAndGoesBackToTheLevel() throws Exception {
        CdnServer cdn = GameHarness.cdn();
        GameHarness game = MenuPaths.toMainMenu(cdn);
        MenuPaths.pick(game, 6);   // Play
        new StoryTestPlay(game).pageIntro();

        game.key(KeyEvent.KEYCODE_BACK);   // the pause menu
        game.runFor(500);
        for (int i = 0; i < 3; i++) {
            game.key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);   // Help
        game.waitForState(44, 5000);
        assertEquals(GameUtils.splitLines("OtherHelpCat")[0], MenuPaths.list().items[1].text);

        MenuPaths.choose(game, 1);
        game.waitForState(43, 5000);
        assertEquals(GameUtils.splitLines("OtherHelp")[0], MenuPaths.list().items[1].text);
        game.key(KeyEvent.KEYCODE_BACK);
        game.waitForState(44, 5000);
        game.key(KeyEvent.KEYCODE_BACK);
        game.waitForState(2, 5000);
        cdn.stop();
    }
}
