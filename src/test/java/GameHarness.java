
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.CdnServer;
import stubs.PlayStoreHost;

/** Runs the game's Activity under Robolectric the way Android runs it: the main looper keeps turning. */
final class GameHarness {

    /** The packs the CDN stand-in serves, made by tools/make_assets.py. */
    static final File PACKS = new File("src/main/assets-gen-cdn");

    ActivityController<Application> controller;

    /** Starts the Activity with the CDN stand-in at the given URL; the news server is a closed port (local news). */
    GameHarness(String cdnUrl) {
        this(cdnUrl, "http://127.0.0.1:1");
    }

    /** Starts the Activity with the CDN stand-in and the news window's server (news.url, vendor.url) at the URLs. */
    GameHarness(String cdnUrl, String newsUrl) {
        System.setProperty("cdn.url", cdnUrl);
        System.setProperty("news.url", newsUrl);
        System.setProperty("vendor.url", newsUrl);
        start();
    }

    void start() {
        PlayStoreHost.registerBilling(true);
        controller = Robolectric.buildActivity(Application.class).setup();
        controller.windowFocusChanged(true);
    }

    /**
     * Starts the Activity again as in a new process (Android ends the process when the Activity is destroyed:
     * AppCtrl.onDestroy calls System.exit): the statics that decide the start are as a new process has them,
     * the app's files stay.
     */
    void startNewProcess() {
        set(AppCtrl.class, "loaderThread", null);
        set(com.jalrorel.sdk.android.Lifecycle.class, "state", 0);
        SaveProfile.instance = null;
        set(GameEngine.class, "splashImage", null);
        start();
    }

    static CdnServer cdn() throws IOException {
        return new CdnServer(PACKS);
    }

    /**
     * Lets the game run for the given time, turning the main looper meanwhile. Robolectric's clock is moved on as
     * much as real time passes: a loop that only moved it would run it far ahead of the game thread's frames.
     */
    void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            PlayStoreHost.deliver();
            SystemClock.sleep(10);
            pause(10);
        }
    }

    /** A static field of a game or SDK class, read or written as the test needs. */
    static Object get(Class<?> owner, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Class<?> owner, String name, Object value) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** GameEngine's current screen state. */
    static int state() {
        return (Integer) get(GameEngine.class, "screenState");
    }

    /** The text of the message box on screen, or null. */
    static String message() {
        ListMenu box = (ListMenu) get(GameEngine.class, "messageBox");
        return box == null ? null : box.items[0].text;
    }

    /** Runs until the game reaches the state, or fails after the time. */
    void waitForState(int state, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (state() != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + state() + ", expected " + state);
            }
            runFor(50);
        }
    }

    /** Runs until the first start's name entry (state 22), choosing the first language when asked (state 20). */
    void waitForNameEntry(long millis) {
        waitFor(() -> state() == 22 || state() == 20, millis, "name entry or language menu");
        if (state() == 20) {
            chooseFirstLanguage(millis);
            waitForState(22, millis);
        }
    }

    /**
     * /translate holds two languages, so the first start asks for the language first (state 20): waits for that
     * menu and chooses the first language by the fire key. While the game takes the choice the main looper is not
     * turned: a paint posted to it would race the game thread, which drops the menu (GameEngine.beginLoading) while
     * such a paint may still draw it.
     */
    void chooseFirstLanguage(long millis) {
        waitForState(20, millis);
        runFor(700);
        AppCtrl.midletview.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_CENTER));
        pause(200);
        AppCtrl.midletview.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_DPAD_CENTER));
        long end = System.currentTimeMillis() + millis;
        while (state() == 20 && System.currentTimeMillis() < end) {
            pause(50);
        }
    }

    /** Waits in real time without turning the main looper. */
    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs until a message box shows, and gives its text. */
    String waitForMessage(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (message() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no message in state " + state());
            }
            runFor(50);
        }
        return message();
    }

    /** Runs until the condition holds, or fails after the time. */
    void waitFor(java.util.function.BooleanSupplier condition, long millis, String what) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what + " in state " + state());
            }
            runFor(50);
        }
    }

    void waitForMessageGone(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (message() != null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("message stays: " + message());
            }
            runFor(50);
        }
    }

    void tap(int x, int y) {
        long t = SystemClock.uptimeMillis();
        AppCtrl.midletview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        runFor(120);
        AppCtrl.midletview.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        runFor(300);
    }

    /** Presses and releases an Android key on the game view. */
    void key(int keyCode) {
        runFor(700);
        AppCtrl.midletview.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, keyCode));
        runFor(200);
        AppCtrl.midletview.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, keyCode));
        runFor(300);
    }

    /** The left (yes/ok) and right (no/back) soft buttons at the bottom corners; they take a press 15 frames after the last. */
    void tapLeftSoft() {
        runFor(1500);
        tap(10, AppCtrl.midletview.getHeight() - 10);
    }

    void tapRightSoft() {
        runFor(1500);
        tap(AppCtrl.midletview.getWidth() - 10, AppCtrl.midletview.getHeight() - 10);
    }

    /** First run to the main menu: download, name "A", sound on. */
    void toMainMenu() {
        waitForNameEntry(30000);
        VirtualKeyboard keys = (VirtualKeyboard) get(GameEngine.class, "nameEntry");
        for (int i = 0; i < 3 && !"A".equals(keys.text); i++) {
            tap(173, 150);                                   // A (a tap may fall in a frame the game does not draw)
        }
        for (int i = 0; i < 3 && message() == null; i++) {
            tapLeftSoft();
            runFor(2000);
        }
        waitForMessage(5000);
        tapLeftSoft();
        waitFor(() -> SoundManager.enabled, 20000, "sound switched on");
        waitFor(() -> state() == 1 && get(GameEngine.class, "mainMenu") != null, 30000, "main menu");
        runFor(2000);
    }

    /** Taps the main-menu button with this choice id, opening its strip first when it sits in one. */
    void tapMainMenu(int id) {
        OptionMenu menu = (OptionMenu) get(GameEngine.class, "mainMenu");
        for (ItemStrip strip : menu.items) {
            for (int n = 0; n < strip.items.length; n++) {
                if (strip.items[n] != id) {
                    continue;
                }
                for (int attempt = 0; attempt < 4 && state() == 1; attempt++) {
                    if (n > 0 && !strip.visible) {
                        tap(strip.xPositions[0], strip.yPositions[0] + menu.layer.getFrameHeight(strip.items[0]) / 2);
                        runFor(1500);
                    }
                    tap(strip.xPositions[n], strip.yPositions[n] + menu.layer.getFrameHeight(id) / 2);
                    long end = System.currentTimeMillis() + 3000;
                    while (state() == 1 && System.currentTimeMillis() < end) {
                        runFor(50);
                    }
                }
                return;
            }
        }
        throw new AssertionError("no main-menu button " + id);
    }

    /** From the main menu to the mini-games menu, then starts the game in card 0..5 at level 1..10. */
    void startMiniGame(int card, int level) {
        if (state() != 27) {
            tapMainMenu(9);
            waitForState(27, 20000);
        }
        runFor(1000);
        MiniGamesMenu menu = (MiniGamesMenu) get(GameEngine.class, "miniGamesMenu");
        int[] slotX = (int[]) field(menu, "slotX");
        int slotY = (Integer) field(menu, "slotY");
        int slotHeight = (Integer) field(menu, "slotHeight");
        int slotWidth = (Integer) field(menu, "slotWidth");
        if (slotX[card] + slotWidth <= GameEngine.screenWidth) {
            for (int i = 0; i < 2; i++) {                   // a tap focuses the card, a second one chooses it
                tap(slotX[card] + slotWidth / 2, slotY + slotHeight / 2);
                runFor(800);
            }
        } else {
            while ((Integer) get(MiniGamesMenu.class, "focusIndex") < card) {   // cards off screen: the d-pad
                key(android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
            }
            key(android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        }
        waitFor(() -> (Integer) field(menu, "state") == 2 || state() != 27, 10000, "level picker");
        if (state() == 27) {
            // the level slider: level n sits at the n-th step of the bar
            SpriteSheet icons = (SpriteSheet) field(menu, "icons");
            int cardWidth = icons.getFrameWidth(11);
            int step = cardWidth / (Integer) field(menu, "levelCount");
            int x = ((GameEngine.screenWidth - cardWidth) >> 1) + step * (level - 1);
            tap(x, (GameEngine.screenHeight * 3 >> 2) + icons.getFrameHeight(11) / 2);
            if (MiniGamesMenu.selectedLevel != level - 1) {
                throw new AssertionError("level " + (MiniGamesMenu.selectedLevel + 1) + " chosen, not " + level);
            }
        }
    }

    /** An instance field of a game object, read by reflection. */
    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Touch down, move and up on the game view, each followed by a short run. */
    void press(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
    }

    void move(int x, int y) {
        touch(MotionEvent.ACTION_MOVE, x, y);
    }

    void release(int x, int y) {
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void touch(int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        AppCtrl.midletview.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        runFor(60);
    }

    /** Waits for an information message box and closes it with the right soft button. */
    String dismissMessage() {
        String text = waitForMessage(20000);
        Object box = get(GameEngine.class, "messageBox");
        tapRightSoft();
        long end = System.currentTimeMillis() + 3000;
        while (get(GameEngine.class, "messageBox") == box && System.currentTimeMillis() < end) {
            runFor(50);
        }
        if (get(GameEngine.class, "messageBox") == box) {
            key(android.view.KeyEvent.KEYCODE_DPAD_CENTER);   // any key closes an information message
        }
        // closed, or the next queued message shows in its place
        waitFor(() -> get(GameEngine.class, "messageBox") != box, 5000, "message closed: " + text);
        return text;
    }

    /** Sets GameEngine's state on the game thread's behalf while its loop is held (for states no menu reaches yet). */
    void setStateHeld(int state) {
        Main.paused = true;
        runFor(1500);
        GameEngine.setState(state);
        Main.paused = false;
        runFor(500);
    }

    Bitmap frame() {
        return AppCtrl.midletview.frame.bitmap;
    }

    /** Number of different colours in the last painted frame. */
    int colours() {
        Bitmap b = frame();
        java.util.HashSet<Integer> seen = new java.util.HashSet<>();
        for (int y = 0; y < b.getHeight(); y += 4) {
            for (int x = 0; x < b.getWidth(); x += 4) {
                seen.add(b.getPixel(x, y));
            }
        }
        return seen.size();
    }

    File savePng(String path) throws IOException {
        File f = new File(path);
        try (FileOutputStream out = new FileOutputStream(f)) {
            synchronized (AppCtrl.midletview) {   // the game thread paints into the frame inside this lock
                frame().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return f;
    }
}
