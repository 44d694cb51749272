package com.jalrorel.sdk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.GameServer;

/** Platform's online scores and awards against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineServicesTest {

    public static final class Profile extends Platform {
        @Override
        protected void write(DataWriter out) {
        }

        @Override
        protected void read(LineDataInputStream in) {
        }
    }

    private GameServer server;

    @Before
    public void start() throws Exception {
        new AppCtrl(Robolectric.buildActivity(Activity.class).create().get());
        server = new GameServer();
        System.setProperty("server.url", server.url());
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("server.url");
    }

    private static Profile profile(String name) {
        Profile p = new Profile();
        p.setDetails(new String[] {"0", name});
        return p;
    }

    @Test
    public void awardsDownloadedAreSetInTheProfile() throws Exception {
        Profile sent = profile("anna");
        sent.setAwardBytes(new byte[] {0, 1, 1, 0, 1});
        sent.uploadScore("scrubs1");

        Profile other = profile("anna");
        other.downloadAwards();
        assertArrayEquals(new byte[] {0, 1, 1, 0, 1}, other.awardBytes());
    }

    @Test
    public void unreachableServerRaisesHeroException() {
        server.stop();
        Profile anna = profile("anna");
        try {
            anna.uploadScore("scrubs1");
            fail("upload to a closed port");
        } catch (HeroException expected) {
        }
        try {
            anna.downloadAwards();
            fail("download from a closed port");
        } catch (HeroException expected) {
        }
        assertEquals(0, anna.awardBytes().length);
        assertNull(anna.topScores("scrubs1", 0, 3, 3, 3));
    }

    @Test
    public void withoutAServerTheOnlineFeaturesAreOff() {
        assertTrue(Platform.isEnabled(1L) && Platform.isEnabled(2L));
        System.clearProperty("server.url");

        assertFalse(Platform.isEnabled(1L));
        assertFalse(Platform.isEnabled(2L));
        try {
            profile("anna").fetchAwards();
            fail("no server set");
        } catch (HeroException expected) {
            assertTrue(expected.isErrorCode1001());
        }
    }
}
