import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrorel.sdk.android.SlotManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;

/** The first start: download from the CDN stand-in, name entry, sound question, main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {

    @Test
    public void firstRunDownloadsTakesANameAsksForSoundAndShowsTheMainMenu() throws Exception {
        CdnServer cdn = GameHarness.cdn();
        GameHarness game = new GameHarness(cdn.url());
        game.waitForNameEntry(60000);   // after the language choice, when there is one

        game.tap(173, 150);   // A
        game.tap(223, 150);   // B
        game.tapLeftSoft();   // OK
        String asked = game.waitForMessage(5000);
        assertEquals(GameUtils.getPropertyOrKey("soundq"), asked);
        game.tapLeftSoft();   // yes
        game.waitFor(() -> SoundManager.enabled, 20000, "sound switched on");
        game.waitForState(1, 20000);
        game.runFor(500);

        assertArrayEquals(new String[] {"AB"}, SlotManager.getNames());
        assertTrue("the main menu is painted", game.colours() > 3);
        cdn.stop();
    }
}
