import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jalrorel.sdk.android.GameThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;
import stubs.NewsServer;

/**
 * The news window on the main menu (GameEngine.initSplash starts it while /translate's YC_SERVICE_ENABLED is 1) with
 * the news stand-in: the logo counts the unread news, a tap on it opens the window, a row tap reads an item, the
 * bottom bar closes it and the main menu takes taps again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuNewsTest {

    @Test
    public void theLogoOpensTheNewsAndARowTapReadsAnItem() throws Exception {
        CdnServer cdn = GameHarness.cdn();
        NewsServer server = new NewsServer();
        GameHarness game = new GameHarness(cdn.url(), server.url());
        game.toMainMenu();
        GameThread news = (GameThread) GameHarness.get(GameEngine.class, "newsService");
        game.waitFor(() -> "2".equals(badge(news)), 20000, "2 unread news on the logo");
        assertEquals(1, server.newsRequests());

        // the logo is placed by its bottom-left corner; it is 120x120 on this screen
        int x = (Integer) GameHarness.field(news, "logoX") + 60;
        int y = (Integer) GameHarness.field(news, "logoY") - 60;
        game.tap(x, y);
        game.waitFor(news::isReady, 5000, "news window");
        game.runFor(1000);
        game.tap(100, 30);
        game.waitFor(() -> GameThread.fetcher.countUnread() == 1, 5000, "the tapped item read");
        game.tap(100, 450);
        game.waitFor(() -> !news.isReady(), 5000, "news window closed");

        MenuPaths.open(game, 2, 17);
        assertFalse(news.isReady());
        cdn.stop();
        server.stop();
    }

    /** The number on the logo's unread badge. */
    private static String badge(GameThread news) {
        Object logo = GameHarness.field(news, "logoWindow");
        return logo == null ? null : (String) GameHarness.field(GameHarness.field(logo, "badge"), "text");
    }
}
