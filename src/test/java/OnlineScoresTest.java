import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;
import stubs.GameServer;

/**
 * Online high scores with the game server stand-in (server.url): the first level's score sent from its results
 * reaches the server, and the high scores' soft key shows the server's list in the game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OnlineScoresTest {

    @After
    public void clearServer() {
        System.clearProperty("server.url");
    }

    @Test
    public void aSentScoreStandsInTheServersListShownByTheHighScoresSoftKey() throws Exception {
        GameServer server = new GameServer();
        System.setProperty("server.url", server.url());
        CdnServer cdn = GameHarness.cdn();
        GameHarness game = new GameHarness(cdn.url());
        StoryTestPlay story = new StoryTestPlay(game);
        story.toFirstResults();

        game.tapLeftSoft();   // send the score
        assertTrue(game.waitForMessage(5000).startsWith("Send your score of "));
        game.tapLeftSoft();   // yes: uploaded, then the story goes on with its cut-scene
        story.throughCutSceneToMap();
        game.runFor(3000);   // the map takes keys after its first frames
        game.key(KeyEvent.KEYCODE_BACK);   // back to the main menu
        game.waitForMessage(5000);
        game.tapLeftSoft();
        game.waitForState(1, 10000);

        // a name only the server holds, with a better score
        new URL(server.url() + "/score?board=scrubs1&name=Z&score=999999").openStream().close();
        MenuPaths.open(game, 12, 36);
        assertTrue(MenuPaths.texts().toString(), MenuPaths.texts().contains("1. A"));
        game.tapLeftSoft();
        game.waitFor(() -> MenuPaths.list() != null && MenuPaths.texts().contains("1. Z"), 10000, "the server's list");
        assertEquals(Arrays.asList("1. Z", "2. A"), MenuPaths.texts().subList(0, 2));
        game.key(KeyEvent.KEYCODE_BACK);
        game.waitForState(1, 5000);
        cdn.stop();
        server.stop();
    }
}
