import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;

/** Leaving the game from the main menu, and the next start with the profile saved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RestartTest {

    @Test
    public void exitFinishesTheActivityAndTheNextStartSkipsDownloadAndNameEntry() throws Exception {
        CdnServer cdn = GameHarness.cdn();
        GameHarness game = new GameHarness(cdn.url());
        game.toMainMenu();

        game.key(android.view.KeyEvent.KEYCODE_BACK);   // back on the main menu asks to leave
        String asked = game.waitForMessage(5000);
        assertEquals(GameUtils.getPropertyOrKey("exitFromGame"), asked);
        game.tapLeftSoft();
        game.waitFor(() -> game.controller.get().isFinishing(), 10000, "finished Activity");

        cdn.stop();
        game.startNewProcess();
        String asked2 = game.waitForMessage(30000);
        assertEquals(GameUtils.getPropertyOrKey("soundq"), asked2);
        assertEquals("A", SaveProfile.instance.getName());
        assertTrue("no download and no name entry", GameHarness.state() != 46 && GameHarness.state() != 22);
    }
}
