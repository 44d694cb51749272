package com.jalrorel.sdk.android;

import java.util.Vector;

public final class GameThread extends Thread
{
    public static GameThread current;
    public static NewsFetcher worker;
    public static NewsStorage uiManager;
    public static Browser screen;
    public static StreamOpener resources;
    private static boolean memoryDebug;
    public volatile String[] launchArgs;
    private int stateIdle;
    private int stateLoading;
    private int stateReady;
    private volatile boolean started;
    private boolean logEnabled;
    private boolean debugLog;
    private Vector logLines;
    private int workerSlot;
    private ScrollPanel display;
    private ImageWidget logoWindow;
    private NewsTabs newsWindow;
    private int slot;
    private int codeA;
    private int codeB;
    private String tag;
    private String name;
    private int[] values;
    private int valueA;
    private int valueB;
    private int valueC;
    
    static {
        GameThread.current = null;
        GameThread.worker = null;
        GameThread.uiManager = null;
        GameThread.screen = null;
        GameThread.resources = null;
        GameThread.memoryDebug = false;
    }
    
    private GameThread(final Browser browser, final int slot, final String tag, final int codeA, final int codeB, final String name, final int[] values, final int valueA, final int valueB, final int valueC, final StreamOpener resources) {
        this.stateIdle = 0;
        this.stateLoading = 1;
        this.stateReady = 2;
        this.started = false;
        this.logEnabled = false;
        this.debugLog = false;
        this.logLines = new Vector();
        this.workerSlot = -1;
        this.display = null;
        this.logoWindow = null;
        this.newsWindow = null;
        GameThread.current = this;
        GameThread.screen = browser;
        this.slot = slot;
        this.codeA = codeA;
        this.codeB = codeB;
        this.tag = tag;
        this.name = name;
        this.values = values;
        this.valueA = valueA;
        this.valueB = valueB;
        this.valueC = valueC;
        GameThread.resources = resources;
    }
    
    public static GameThread create(final Browser browser, final int slot, final String tag, final int codeA, final int codeB, final int flags, final String name, final int[] values, final int valueA, final int valueB, final int valueC, final StreamOpener storage) {
        final GameThread gameThread = new GameThread(browser, slot, tag, codeA, codeB, name, values, valueA, valueB, valueC, storage);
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
    
    private static void printMemoryStatus() {
        if (GameThread.memoryDebug) {
            final long freeKb = Runtime.getRuntime().freeMemory() / 1024L;
            final long totalKb = Runtime.getRuntime().totalMemory() / 1024L;
            GameThread.current.log(new StringBuffer().append("MemSatus: ").append(totalKb - freeKb).append("k used / ").append(freeKb).append("k free (").append(freeKb / (float)totalKb).append(")").toString());
            System.gc();
        }
    }
    
    public final String getAppName() {
        return this.name;
    }
    
    public final void pointerPressed(final int x, final int y) {
        if (!this.started) {
            return;
        }
        TouchTracker.onInput(x, y, 1);
    }
    
    public final void updateNews(final int state, final Vector vector, final boolean b) {
        if (this.logoWindow != null) {
            this.logoWindow.setNewsCount(state);
        }
        if (this.newsWindow != null) {
            this.newsWindow.setTabs(vector, b);
        }
    }
    
    public final void paint(final Graphics graphics, final int mode) {
        if (!this.started) {
            return;
        }
        this.display.paintLayers(graphics, 0);
        if (!this.debugLog) {
            return;
        }
        synchronized (this.logLines) {
            final ArchiveSource looper = ArchiveSource.getInstance(32, 1, 0);
            final int color = graphics.getColor();
            graphics.setColor(255 - ((color & 0xFF0000) >> 16), 255 - ((color & 0xFF00) >> 8), 255 - (color & 0xFF));
            graphics.setFont(looper);
            int i = 0;
            int lineY = 0;
            while (i < this.logLines.size() && lineY < this.display.getHeight()) {
                final String s = (String)this.logLines.elementAt(i++);
                if (looper.measureText(s) > this.display.getWidth()) {
                    graphics.drawString(s.substring(0, s.length() / 2), 0, lineY, 0);
                    final String substring = s.substring(s.length() / 2);
                    lineY += looper.getHeight() + 4;
                    graphics.drawString(substring, 24, lineY, 0);
                }
                else {
                    graphics.drawString(s, 0, lineY, 0);
                }
                lineY += looper.getHeight() + 4;
            }
        }
    }
    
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
    
    public final void setArgs(final String[] array) {
        this.launchArgs = new String[] { array[0], array[1] };
    }
    
    public final void updateGame() {
        if (!this.started) {
            return;
        }
        TouchTracker.update();
        if (TouchTracker.isHolding() || TouchTracker.hasOffset()) {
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
        return this.started && this.logoWindow != null && !this.logoWindow.rootNode.visible;
    }
    
    @Override
    public final void run() {
        while (this.launchArgs == null) {
            SdkUtils.sleepMillis(10);   // the creator hands the window's texts (setArgs) right after create() starts it
        }
        this.display = new ScrollPanel();
        final int min = Math.min(this.display.getWidth(), this.display.getHeight());
        if (Math.max(this.display.getWidth(), this.display.getHeight()) >= 640 && min >= 480) {
            FontConfig2.createInstance();
            SpriteAnimation.load("/yourcraft/480/anims", 0);
        }
        else {
            FontConfig.install();
            SpriteAnimation.load("/yourcraft/anims", 0);
        }
        (this.logoWindow = new ImageWidget("ID_WINDOW_LOGO", this.display)).place(this.valueA, this.valueB, this.valueC);
        this.logoWindow.setVisible(true);
        (this.newsWindow = new NewsTabs("ID_WINDOW_NEWS", this.display)).hide();
        this.display.addLayer(this.logoWindow);
        this.display.addLayer(this.newsWindow);
        (GameThread.uiManager = new NewsStorage()).init();
        (GameThread.worker = new NewsFetcher(this.slot, this.tag, this.codeA, this.codeB, this.workerSlot, 1, this.name, this.values)).start();
        printMemoryStatus();
        this.started = true;
    }
}
