import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;
import stubs.GameServer;

/**
 * The award wall (id 13, state 24): a tap on an award shows its title ("aw<i>") and text ("d<i>"), it scrolls by
 * drag, and its left button ("AwsiQ") loads the awards kept on the game server (its stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuAwardsTest {

    /** The texts of the info panel of the tapped award. */
    static String popup() {
        ListMenu menu = (ListMenu) MenuPaths.field(GameEngine.awardsScene, "popupMenu");
        if (menu == null) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        for (TextItem item : menu.items) {
            b.append(item.text).append('|');
        }
        return b.toString();
    }

    static int[] centre(int award) {
        SpriteSheet s = (SpriteSheet) MenuPaths.field(GameEngine.awardsScene, "awardSprites");
        int sx = (Integer) MenuPaths.field(GameEngine.awardsScene, "scrollOffsetX");
        int sy = (Integer) MenuPaths.field(GameEngine.awardsScene, "scrollOffsetY");
        return new int[] {s.getLeft(award) + s.getFrameWidth(award) / 2 - sx, s.getTop(award) + s.getFrameHeight(award) / 2 - sy};
    }

    @Test
    public void theWallScrollsAndATapShowsTheAward() throws Exception {
        GameServer server = new GameServer();
        System.setProperty("server.url", server.url());
        byte[] kept = new byte[41];
        kept[7] = 1;   // the server keeps award 7 for A
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(
                server.url() + "/score?board=scrubs1&name=A&score=0").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().write(kept);
        assertEquals(200, post.getResponseCode());
        CdnServer cdn = GameHarness.cdn();
        GameHarness game = MenuPaths.toMainMenu(cdn);
        SaveProfile.instance.earnedAwards[3] = true;   // an earned award

        MenuPaths.open(game, 13, 24);
        game.runFor(500);

        // a locked award: its title and text
        int[] at = centre(9);
        game.tap(at[0], at[1]);
        game.waitFor(() -> popup() != null, 5000, "award info");
        assertEquals(GameUtils.getPropertyOrKey("aw9") + "|" + GameUtils.getPropertyOrKey("d9") + "|", popup());

        // an earned award
        at = centre(3);
        game.tap(at[0], at[1]);
        game.waitFor(() -> popup().startsWith(GameUtils.getPropertyOrKey("aw3")), 5000, "earned award info");

        // a drag scrolls the wall
        MenuPaths.drag(game, 600, 300, 200, 100);
        game.runFor(1000);
        int sx = (Integer) MenuPaths.field(GameEngine.awardsScene, "scrollOffsetX");
        int sy = (Integer) MenuPaths.field(GameEngine.awardsScene, "scrollOffsetY");
        assertTrue("scrolled " + sx + "," + sy, sx > 0 || sy > 0);

        // awards kept on the server ("AwsiQ"): yes loads them into the profile
        game.tapLeftSoft();
        assertEquals(GameUtils.getPropertyOrKey("AwsiQ"), game.waitForMessage(5000));
        game.tapLeftSoft();   // yes
        game.waitFor(() -> SaveProfile.instance.earnedAwards[7], 10000, "award 7 from the server");
        game.waitForState(24, 5000);

        game.key(KeyEvent.KEYCODE_BACK);
        game.waitForState(1, 5000);
        cdn.stop();
        server.stop();
    }
}
