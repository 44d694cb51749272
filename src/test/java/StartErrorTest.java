import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The first start with the CDN out of reach. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartErrorTest {

    @Test
    public void unreachableDownloadServerShowsTheConnectionError() throws Exception {
        int closedPort;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        GameHarness game = new GameHarness("http://127.0.0.1:" + closedPort);

        game.chooseFirstLanguage(30000);
        String shown = game.waitForMessage(30000);
        assertEquals(GameUtils.getPropertyOrKey("csh_error_connection"), shown);
        assertEquals(46, GameHarness.state());
    }
}
