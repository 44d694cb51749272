import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;
import stubs.NewsServer;

/**
 * The start command (see README): starts the game's Activity under Robolectric with the stand-ins it needs (the CDN
 * and the news server), takes the first start's steps to the main menu as a player does (download, the name "A",
 * sound on), lets it run for -Dseconds=N seconds and writes what the screen shows to the PNG file -Dpng=PATH.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartGame {

    @Test
    public void start() throws Exception {
        CdnServer cdn = GameHarness.cdn();
        NewsServer news = new NewsServer();
        GameHarness game = new GameHarness(cdn.url(), news.url());
        game.toMainMenu();
        game.runFor(1000L * Integer.getInteger("seconds", 20));
        File png = game.savePng(System.getProperty("png", new File("target/screen.png").getAbsolutePath()));
        System.out.println("SCREEN " + png.getAbsolutePath());
        cdn.stop();
        news.stop();
    }
}
