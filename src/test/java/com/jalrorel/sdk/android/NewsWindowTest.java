package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.NewsServer;

/**
 * The news window (GameThread) on the news stand-in, started as GameEngine.initSplash starts it: on the main menu of an
 * 800x480 screen, logo placed bottom-left at (LOGO_X, LOGO_Y), English. Touches go in as the game hands them over
 * (pointerPressed, then pointerDragged for the release: the SDK's names of those two are swapped).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class NewsWindowTest {

    private static final int LOGO_X = 600;
    private static final int LOGO_Y = 460;
    /** The logo is 120x120 on this screen (the /yourcraft/480 assets); its middle. */
    private static final int LOGO_TAP_X = LOGO_X + 60;
    private static final int LOGO_TAP_Y = LOGO_Y - 60;
    /** A pixel inside the unread badge, drawn at 80%/75% of the logo, 36x36. */
    private static final int BADGE_X = LOGO_X + 96 + 18;
    private static final int BADGE_Y = LOGO_Y - 120 + 90 + 18;
    private static final int BADGE_RED = 0xFFDC3C32;

    private Activity activity;
    private NewsServer server;
    private Glyph screen;

    @Before
    public void setUp() throws IOException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AppCtrl(activity);
        AppCtrl.midletview = new GameView(activity);
        AppCtrl.midletview.canvasWidth = 800;
        AppCtrl.midletview.canvasHeight = 480;
        screen = Glyph.createImage(800, 480);
        server = new NewsServer();
        System.setProperty("news.url", server.url());
        System.setProperty("vendor.url", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("news.url");
        System.clearProperty("vendor.url");
    }

    @Test
    public void theLinkOfAnOpenRowOpensThroughTheBrowser() {
        GameThread news = start();
        fetched(news, 2);
        tap(news, LOGO_TAP_X, LOGO_TAP_Y);
        tap(news, 100, 30);
        frames(news, 25);

        tap(news, 700, 100);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the lower right of the open row opens its link", started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("the top row is the newest item", server.link("2"), started.getDataString());
    }

    @Test
    public void aReadItemStaysReadAfterARestart() {
        GameThread news = start();
        fetched(news, 2);
        tap(news, LOGO_TAP_X, LOGO_TAP_Y);
        tap(news, 100, 30);
        assertEquals(1, GameThread.fetcher.countUnread());

        GameThread again = start();
        assertEquals("the stored items come back with their read flags", 1, GameThread.fetcher.countUnread());
        waitFor("the second fetch", () -> server.newsRequests() == 2, again);
        drainDownloads(again);
        assertEquals("the second fetch asked only for newer items", "2", server.lastIdAsked());
        assertEquals(1, GameThread.fetcher.countUnread());
    }

    @Test
    public void withTheServerDownTheBundledLocalNewsShow() {
        server.stop();
        GameThread news = start();
        fetched(news, 1);
        assertEquals(BADGE_RED, badgePixel(news));

        tap(news, LOGO_TAP_X, LOGO_TAP_Y);
        tap(news, 100, 30);
        assertEquals("the local item is a row of the window", 0, GameThread.fetcher.countUnread());
    }

    @Test
    public void theLogoIsPlacedByTheAnchorGiven() {
        GameThread news = start(LOGO_X, 200, 8 | 16);    // RIGHT | TOP
        fetched(news, 2);
        tap(news, LOGO_X - 60, 260);
        assertTrue("the logo hangs from its top right corner", news.isReady());
    }

    @Test
    public void anItemOfAnotherKindIsSkippedAndTheItemsAfterItShow() throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<newsList>\n"
                + "<item type=\"news_video\"><guid>3</guid><title>A video</title></item>\n"
                + "<item type=\"news_new_game_1\"><guid>1</guid><title>New game</title>"
                + "<description>Text</description></item>\n"
                + "</newsList>\n";
        HttpServer feed = feed(xml, 0);
        try {
            GameThread news = start();
            waitFor("the feed request", () -> feedRequests.get() == 1, news);
            drainDownloads(news);
            assertEquals(1, GameThread.fetcher.countUnread());
        } finally {
            feed.stop(0);
        }
    }

    @Test
    public void aFeedCutShortFallsBackToTheBundledLocalNews() throws IOException {
        HttpServer feed = feed("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<newsList>\n", 100);
        try {
            GameThread news = start();
            waitFor("the feed request", () -> feedRequests.get() == 1, news);
            drainDownloads(news);
            assertEquals("the local item", 1, GameThread.fetcher.countUnread());
        } finally {
            feed.stop(0);
        }
    }

    @Test
    public void theNewsStoreFindsItsRecordsPastADeletedOne() throws Exception {
        GameThread news = start();
        fetched(news, 2);
        NewsStorage storage = GameThread.storage;
        storage.saveBytes("gone____", new byte[] { 1 });
        RecordStore store = RecordStore.open("YourCraft", false, 1);
        store.deleteRecord(store.getNextRecordId() - 1);    // as a failed write leaves it
        store.closeStore();
        storage.saveLong("kept____", 5);
        assertEquals(5, storage.loadLong("kept____", 0));
        assertEquals("a missing number gives the default", 7, storage.loadLong("unknown_", 7));
        assertEquals("and keeps it", 7, storage.loadLong("unknown_", 0));
    }

    @Test
    public void aChildWithoutAContainerIsLeftOutOfThePainting() {
        NodeContainer box = new NodeContainer(100, 100);
        box.addChild("EMPTY", null, 0, 0);
        box.paint(screen.getGraphics(), 0);
    }

    // ------------------------------------------------------------------------------------------------

    private final AtomicInteger feedRequests = new AtomicInteger();

    /** A news feed server (news.url) answering with the given XML, its length declared cutShort bytes longer. */
    private HttpServer feed(String xml, int cutShort) throws IOException {
        HttpServer feed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        feed.createContext("/", ex -> {
            byte[] body = xml.getBytes("UTF-8");
            feedRequests.incrementAndGet();
            ex.sendResponseHeaders(200, body.length + cutShort);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        feed.start();
        System.setProperty("news.url", "http://127.0.0.1:" + feed.getAddress().getPort());
        return feed;
    }

    private GameThread start() {
        return start(LOGO_X, LOGO_Y, 36);
    }

    /** GameEngine.initSplash's call (the logo at x, y by its anchor), then its setArgs; waits for the window. */
    private GameThread start(int x, int y, int anchor) {
        StreamOpener assets = url -> {
            try {
                return activity.getAssets().open(url.substring(1));
            } catch (IOException e) {
                return null;
            }
        };
        Browser midlet = new Browser() {
            protected void onEnter() {
            }

            protected void onPause() {
            }

            protected void onExit() {
            }
        };
        GameThread news = GameThread.create(midlet, 1, "1.0.0", 0, 0, 0, "en", null, x, y, anchor, assets);
        news.setArgs(new String[] { "Back", "Read more" });
        waitFor("the window", () -> !news.isAlive(), news);
        return news;
    }

    /** Waits until the fetched (or fallen back to) news are in: the unread count, then the rows of the window. */
    private void fetched(GameThread news, int unread) {
        waitFor(unread + " unread news", () -> GameThread.fetcher.countUnread() == unread, news);
        drainDownloads(news);
    }

    /** Game frames of 40 ms: the game's update and paint, the main looper turning (the SDK's Clock runs on real time). */
    private void frames(GameThread news, int count) {
        for (int i = 0; i < count; i++) {
            news.updateGame();
            news.paint(screen.getGraphics(), 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            sleep(40);
        }
    }

    private void tap(GameThread news, int x, int y) {
        news.pointerPressed(x, y);
        frames(news, 2);
        news.pointerDragged(x, y);
        frames(news, 2);
    }

    /** Paints a frame in the part of the blink cycle where the badge shows and reads its pixel. */
    private int badgePixel(GameThread news) {
        int phase = Clock.getTimestamp() % 1250;
        if (phase < 600 || phase > 1100) {
            sleep((1250 + 800 - phase) % 1250);
        }
        news.paint(screen.getGraphics(), 0);
        int[] px = new int[1];
        screen.getRGB(px, 0, 1, BADGE_X, BADGE_Y, 1, 1);
        return px[0];
    }

    /** Waits until the download thread has handled everything queued so far. */
    private void drainDownloads(GameThread news) {
        final boolean[] done = new boolean[1];
        DownloadThread.enqueue(new DataStore() {
            public void saveData(byte[] data, String status) {
                done[0] = true;
            }

            public String getCacheName() {
                return null;
            }

            public String getUrl() {
                return server.url();
            }
        });
        waitFor("the download queue", () -> done[0], news);
    }

    private void waitFor(String what, BooleanSupplier condition, GameThread news) {
        for (int i = 0; i < 750; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            if (!news.isAlive()) {
                frames(news, 1);
            } else {
                sleep(40);
            }
        }
        fail("timed out waiting for " + what);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
