import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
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

/** Runs the game's Activity under Robolectric the way Android runs it: the main looper keeps turning. */
final class GameHarness {

    /** The packs the CDN stand-in serves, made by tools/make_assets.py. */
    static final File PACKS = new File("src/main/assets-gen-cdn");

    ActivityController<Application> controller;

    /** Starts the Activity with the CDN stand-in at the given URL. */
    GameHarness(String cdnUrl) {
        System.setProperty("cdn.url", cdnUrl);
        start();
    }

    void start() {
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
        start();
    }

    static CdnServer cdn() throws IOException {
        return new CdnServer(PACKS);
    }

    /** Lets the game run for the given time, turning the main looper meanwhile. */
    void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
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
            frame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
