import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.jalrorel.sdk.android.SecureStore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;

/** The book screens of the main menu: about (id 10), help (id 11: categories, then a topic), high scores (id 12). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuBooksTest {

    @Test
    public void aboutHelpAndHighScoresShowTheirTextsAndGoBack() throws Exception {
        CdnServer cdn = GameHarness.cdn();
        GameHarness game = MenuPaths.toMainMenu(cdn);

        // about: the text with {0} replaced by the version
        MenuPaths.open(game, 10, 16);
        List<String> about = MenuPaths.texts();
        assertEquals(GameUtils.splitLines("about")[0], about.get(0));
        assertEquals("Version " + SecureStore.getVersionString(), about.get(1));
        game.key(KeyEvent.KEYCODE_BACK);
        game.waitForState(1, 5000);

        // help: the categories, then the topics of the chosen one as a book
        MenuPaths.open(game, 11, 15);
        assertTrue(MenuPaths.texts().contains(GameUtils.getPropertyOrKey("helpCat2")));
        MenuPaths.choose(game, 2);
        game.waitForState(14, 5000);
        ListMenu book = MenuPaths.list();
        boolean shown = false;
        for (TextItem item : book.items) {
            if (GameUtils.getPropertyOrKey("help9").equals(item.text)) {
                assertFalse("topic of the chosen category shown", item.hidden);
                shown = true;
            }
            if (GameUtils.getPropertyOrKey("help1").equals(item.text)) {
                assertTrue("topic of another category hidden", item.hidden);
            }
        }
        assertTrue(shown);
        game.key(KeyEvent.KEYCODE_BACK);
        game.waitForState(15, 5000);
        game.key(KeyEvent.KEYCODE_BACK);
        game.waitForState(1, 5000);
        TextItem tall = new TextItem(GameEngine.bodyFont, "A", 200);
        tall.layout(400);
        assertTrue("the item's minimum height", tall.height >= 200);

        // high scores: the local list of the profiles
        MenuPaths.open(game, 12, 36);
        assertTrue(MenuPaths.texts().toString(), MenuPaths.texts().contains("1. A"));
        game.key(KeyEvent.KEYCODE_BACK);
        game.waitForState(1, 5000);
        cdn.stop();
    }
}
