import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.jalrorel.sdk.android.Localization;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;

/**
 * Links of the main menu: the social buttons (ids 15, 16), share (17) and the news button (1) open their URL
 * through the SDK's platform request (an Intent is started); the exit question answers "no" by the back key; the
 * share/ads end screen (state 41) opens its URL on the way out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuLinksTest {

    static String opened(GameHarness game) {
        Intent intent = null;
        for (int i = 0; i < 40 && intent == null; i++) {
            game.runFor(100);
            intent = shadowOf(game.controller.get()).getNextStartedActivity();
        }
        assertNotNull("an Intent was started", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void linkButtonsOpenTheirUrlsAndTheEndScreenOpensItsOwn() throws Exception {
        CdnServer cdn = GameHarness.cdn();
        GameHarness game = MenuPaths.toMainMenu(cdn);

        // the exit question: "no" by the back key keeps the menu
        game.key(KeyEvent.KEYCODE_BACK);
        assertEquals(GameUtils.getPropertyOrKey("exitFromGame"), game.waitForMessage(5000));
        game.key(KeyEvent.KEYCODE_BACK);
        game.waitForMessageGone(5000);
        assertEquals(1, GameHarness.state());

        MenuPaths.pick(game, 15);
        assertEquals(GameUtils.getPropertyOrKey("SOCIALNET_2"), opened(game));
        MenuPaths.pick(game, 16);
        assertEquals(GameUtils.getPropertyOrKey("SOCIALNET_1"), opened(game));
        MenuPaths.pick(game, 17);
        assertEquals(Localization.getString("SHARE_URL"), opened(game));

        // a pending news URL shows the news button, which opens it
        Localization.getTable().put("PENDING_URL", "https://example.com/scrubs/news");
        game.runFor(1000);
        MenuPaths.pick(game, 1);
        assertEquals("https://example.com/scrubs/news", opened(game));
        game.waitForState(1, 5000);

        // the server's end screen (SDK callback): its line shown, its URL opened on leaving
        SaveProfile.instance.onServerMessage("Thanks for playing", null, null, "https://example.com/scrubs/more");
        game.waitForState(41, 5000);
        assertTrue(MenuPaths.texts().contains("Thanks for playing"));
        for (int i = 0; i < 3 && GameHarness.state() == 41; i++) {
            game.key(KeyEvent.KEYCODE_BACK);                 // a key held between two of the game's frames is given again
        }
        assertEquals("https://example.com/scrubs/more", opened(game));
        cdn.stop();
    }
}
