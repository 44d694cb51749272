/*
 * Runs the news overlay's setup on its own thread and then serves as the entry point for painting,
 * touch input, per-frame updates and logging. create() builds the instance, publishes it, the
 * browser and the stream opener through static fields, and starts the thread. run() waits until
 * setArgs supplies launch arguments, builds the scroll panel, picks a font set and animation
 * folder by screen size, adds the logo and news layers, and starts the news storage and fetcher.
 * Every entry point returns early until started is set at the end of run().
 */
package com.jalrorel.sdk.android;

import java.util.Vector;

public final class GameThread extends Thread
{
    /**
     * Most recently constructed instance; the constructor overwrites it, and printMemoryStatus
     * logs through it.
     */
    public static GameThread current;
    public static NewsFetcher fetcher;
    public static NewsStorage storage;
    public static Browser browser;
    public static StreamOpener resources;
    /**
     * Only the static initializer assigns this, to false, so printMemoryStatus does nothing as
     * shown.
     */
    private static boolean memoryDebug;
    /**
     * Written by setArgs on the caller's thread and polled by run(); volatile so the polling loop
     * sees the write.
     */
    public volatile String[] launchArgs;
    private int stateIdle;
    private int stateLoading;
    private int stateReady;
    private volatile boolean started;
    private boolean logEnabled;
    private boolean debugLog;
    /**
     * On-screen log, newest first and capped at 20 entries; it is also the lock that log and paint
     * share.
     */
    private Vector logLines;
    /**
     * Passed to the news fetcher as -1.
     */
    private int userId;
    private ScrollPanel display;
    private ImageWidget logoWindow;
    private NewsTabs newsWindow;
    private int gameId;
    private int platformId;
    private int screenId;
    private String gameVersion;
    private String language;
    private int[] specialIds;
    private int logoX;
    private int logoY;
    private int logoAnchor;
    
    static {
        GameThread.current = null;
        GameThread.fetcher = null;
        GameThread.storage = null;
        GameThread.browser = null;
        GameThread.resources = null;
        GameThread.memoryDebug = false;
    }
    
    private GameThread(final Browser browser, final int gameId, final String gameVersion, final int platformId, final int screenId, final String language, final int[] specialIds, final int logoX, final int logoY, final int logoAnchor, final StreamOpener resources) {
        this.stateIdle = 0;
        this.stateLoading = 1;
        this.stateReady = 2;
        this.started = false;
        this.logEnabled = false;
        this.debugLog = false;
        this.logLines = new Vector();
        this.userId = -1;
        this.display = null;
        this.logoWindow = null;
        this.newsWindow = null;
        GameThread.current = this;
        GameThread.browser = browser;
        this.gameId = gameId;
        this.platformId = platformId;
        this.screenId = screenId;
        this.gameVersion = gameVersion;
        this.language = language;
        this.specialIds = specialIds;
        this.logoX = logoX;
        this.logoY = logoY;
        this.logoAnchor = logoAnchor;
        GameThread.resources = resources;
    }
    
    /**
     * Constructing the instance also replaces the static current, browser and resources fields.
     * The thread starts only after the vendor probe, so run() sees every field set, and it then
     * waits in a loop until setArgs is called.
     */
    public static GameThread create(final Browser browser, final int gameId, final String gameVersion, final int platformId, final int screenId, final int flags, final String language, final int[] specialIds, final int logoX, final int logoY, final int logoAnchor, final StreamOpener resources) {
        final GameThread gameThread = new GameThread(browser, gameId, gameVersion, platformId, screenId, language, specialIds, logoX, logoY, logoAnchor, resources);
        printMemoryStatus();
        // Opens a connection to the vendor host and closes it again right away.
        Handle connection = null;
        try {
            connection = (Handle)ConnectionFactory.open(System.getProperty("vendor.url", "http://vendor.example"), 1);
        }
        catch (Exception ex) {}
        finally {
            if (connection != null) {
                try {
                    connection.close();
                }
                catch (Exception ex2) {}
            }
        }
        gameThread.start();
        return gameThread;
    }
    
    /**
     * Logs used and free heap in kilobytes plus the free fraction, then asks for a collection; for
     * example, 8192k total and 2048k free logs 6144k used / 2048k free (0.25). log prints nothing
     * until started is set.
     */
    private static void printMemoryStatus() {
        if (GameThread.memoryDebug) {
            final long freeKb = Runtime.getRuntime().freeMemory() / 1024L;
            final long totalKb = Runtime.getRuntime().totalMemory() / 1024L;
            GameThread.current.log(new StringBuffer().append("MemSatus: ").append(totalKb - freeKb).append("k used / ").append(freeKb).append("k free (").append(freeKb / (float)totalKb).append(")").toString());
            System.gc();
        }
    }
    
    public final String getLanguage() {
        return this.language;
    }
    
    /**
     * Pointer events are stored in TouchTracker with kind 1 for press, 0 for drag and 2 for
     * release; updateGame consumes them later.
     */
    public final void pointerPressed(final int x, final int y) {
        if (!this.started) {
            return;
        }
        TouchTracker.onInput(x, y, 1);
    }
    
    /**
     * Either window may still be null before run() creates it; a null window is skipped.
     */
    public final void updateNews(final int unreadCount, final Vector news, final boolean append) {
        if (this.logoWindow != null) {
            this.logoWindow.setNewsCount(unreadCount);
        }
        if (this.newsWindow != null) {
            this.newsWindow.setTabs(news, append);
        }
    }
    
    /**
     * Paints the panel's layers, then in debug-log mode draws the log lines over them while
     * holding the logLines lock.
     */
    public final void paint(final Graphics graphics, final int mode) {
        if (!this.started) {
            return;
        }
        this.display.paintLayers(graphics, 0);
        if (!this.debugLog) {
            return;
        }
        synchronized (this.logLines) {
            final ArchiveSource font = ArchiveSource.getInstance(32, 1, 0);
            final int color = graphics.getColor();
            // Inverts each RGB channel of the current colour so the text contrasts with it; for
            // example, 0x204080 becomes 223, 191, 127.
            graphics.setColor(255 - ((color & 0xFF0000) >> 16), 255 - ((color & 0xFF00) >> 8), 255 - (color & 0xFF));
            graphics.setFont(font);
            int i = 0;
            int lineY = 0;
            // Each row advances by font height plus 4, and drawing stops once lineY reaches the
            // panel height, even if lines remain.
            while (i < this.logLines.size() && lineY < this.display.getHeight()) {
                final String s = (String)this.logLines.elementAt(i++);
                // A line wider than the panel is split at half its characters, and the second half
                // is drawn on the next row, indented 24 pixels.
                if (font.measureText(s) > this.display.getWidth()) {
                    graphics.drawString(s.substring(0, s.length() / 2), 0, lineY, 0);
                    final String substring = s.substring(s.length() / 2);
                    lineY += font.getHeight() + 4;
                    graphics.drawString(substring, 24, lineY, 0);
                }
                else {
                    graphics.drawString(s, 0, lineY, 0);
                }
                lineY += font.getHeight() + 4;
            }
        }
    }
    
    /**
     * Prints to standard output when logEnabled is set. In debug-log mode it inserts the line at
     * the front of logLines and trims the list to 20, so the oldest entries drop off.
     */
    public final void log(final String s) {
        if (!this.started) {
            return;
        }
        if (this.logEnabled) {
            System.out.print(new StringBuffer().append(s).append("\n").toString());
        }
        if (!this.debugLog) {
            return;
        }
        synchronized (this.logLines) {
            this.logLines.insertElementAt(s, 0);
            if (this.logLines.size() > 20) {
                this.logLines.setSize(20);
            }
        }
    }
    
    /**
     * Only the first two entries are kept, and args must hold at least two. Setting launchArgs
     * releases the wait in run().
     */
    public final void setArgs(final String[] args) {
        this.launchArgs = new String[] { args[0], args[1] };
    }
    
    public final void updateGame() {
        if (!this.started) {
            return;
        }
        TouchTracker.update();
        if (TouchTracker.isHolding() || TouchTracker.hasOffset()) {
            // The scroll is the pointer movement since the previous sample minus the tracked
            // velocity, with y negated; for example, x 120, prevX 100 and velX 5 scroll x by 15.
            // Only one of the three branches runs per call.
            this.display.scrollBy(TouchTracker.x - TouchTracker.prevX - TouchTracker.velX, -(TouchTracker.y - TouchTracker.prevY - TouchTracker.velY));
        }
        else if (TouchTracker.isTapping()) {
            this.display.onPointerPressed(TouchTracker.x, TouchTracker.y);
        }
        else if (TouchTracker.isReleased()) {
            this.display.onPointerReleased(TouchTracker.x, TouchTracker.y);
        }
    }
    
    public final void pointerDragged(final int x, final int y) {
        if (!this.started) {
            return;
        }
        TouchTracker.onInput(x, y, 0);
    }
    
    public final void pointerReleased(final int x, final int y) {
        if (!this.started) {
            return;
        }
        TouchTracker.onInput(x, y, 2);
    }
    
    public final boolean isReady() {
        // True once run() has finished and the logo window's root node is hidden.
        return this.started && this.logoWindow != null && !this.logoWindow.rootNode.visible;
    }
    
    @Override
    public final void run() {
        while (this.launchArgs == null) {
            SdkUtils.sleepMillis(10);   // the creator hands the window's texts (setArgs) right after create() starts it
        }
        // The display is created on this thread, and only after the launch arguments arrive.
        this.display = new ScrollPanel();
        final int min = Math.min(this.display.getWidth(), this.display.getHeight());
        // Large assets need the longer side to be at least 640 and the shorter side at least 480;
        // 800x480 qualifies, while 640x360 falls back to the default fonts and animations.
        if (Math.max(this.display.getWidth(), this.display.getHeight()) >= 640 && min >= 480) {
            FontConfig480.createInstance();
            SpriteAnimation.load("/yourcraft/480/anims", 0);
        }
        else {
            FontConfig.install();
            SpriteAnimation.load("/yourcraft/anims", 0);
        }
        (this.logoWindow = new ImageWidget("ID_WINDOW_LOGO", this.display)).place(this.logoX, this.logoY, this.logoAnchor);
        this.logoWindow.setVisible(true);
        (this.newsWindow = new NewsTabs("ID_WINDOW_NEWS", this.display)).hide();
        this.display.addLayer(this.logoWindow);
        this.display.addLayer(this.newsWindow);
        (GameThread.storage = new NewsStorage()).init();
        (GameThread.fetcher = new NewsFetcher(this.gameId, this.gameVersion, this.platformId, this.screenId, this.userId, 1, this.language, this.specialIds)).start();
        printMemoryStatus();
        // Set last so that no entry point touches the display or the windows before they exist.
        this.started = true;
    }
}
