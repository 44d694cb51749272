import stubs.CdnServer;

/** Shared steps of the Menu* tests: the first run to the main menu and picking a main-menu button by its id. */
final class MenuPaths {

    private MenuPaths() {
    }

    /** First run to the main menu (GameHarness.toMainMenu: download, name "A", sound on). */
    static GameHarness toMainMenu(CdnServer cdn) {
        GameHarness game = new GameHarness(cdn.url());
        game.toMainMenu();
        return game;
    }

    /** Centre on screen of a main-menu button, by its sprite-frame id. */
    static int[] button(int id) {
        OptionMenu menu = (OptionMenu) GameHarness.get(GameEngine.class, "mainMenu");
        for (ItemStrip strip : menu.items) {
            for (int n = 0; n < strip.items.length; n++) {
                if (strip.items[n] == id) {
                    SpriteSheet s = menu.layer;
                    return new int[] {strip.xPositions[n] + s.getLeft(id) + s.getFrameWidth(id) / 2,
                            strip.yPositions[n] + s.getTop(id) + s.getFrameHeight(id) / 2, n};
                }
            }
        }
        throw new AssertionError("no main-menu button " + id);
    }

    /** Picks the main-menu button and waits for the state it leads to, tapping again when a tap was not taken. */
    static void open(GameHarness game, int id, int state) {
        for (int attempt = 0; attempt < 3; attempt++) {
            pick(game, id);
            long end = System.currentTimeMillis() + 4000;
            while (System.currentTimeMillis() < end) {
                if (GameHarness.state() == state) {
                    return;
                }
                game.runFor(100);
            }
        }
        game.waitForState(state, 1000);
    }

    /** Taps the main-menu button with the id, opening its group first when it sits in a strip. */
    static void pick(GameHarness game, int id) {
        game.runFor(1000);
        int[] at = button(id);
        if (at[2] > 0) {
            OptionMenu menu = (OptionMenu) GameHarness.get(GameEngine.class, "mainMenu");
            for (ItemStrip strip : menu.items) {
                for (int n = 1; n < strip.items.length; n++) {
                    if (strip.items[n] == id && !strip.visible) {
                        int[] head = button(strip.items[0]);
                        game.tap(head[0], head[1]);
                        game.runFor(1500);
                    }
                }
            }
            at = button(id);
        }
        game.tap(at[0], at[1]);
        game.runFor(800);
    }

    /** The list menu on screen (settings, profiles, language, help, books). */
    static ListMenu list() {
        return (ListMenu) GameHarness.get(GameEngine.class, "activeMenu");
    }

    /** Moves the list cursor to the item by the up/down keys and selects it with the fire key. */
    static void choose(GameHarness game, int index) {
        game.runFor(500);
        while (list().selected < index) {
            game.key(android.view.KeyEvent.KEYCODE_DPAD_DOWN);
        }
        while (list().selected > index) {
            game.key(android.view.KeyEvent.KEYCODE_DPAD_UP);
        }
        game.key(android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        game.runFor(1000);
    }

    /** The texts of the list menu's items. */
    static java.util.List<String> texts() {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (TextItem item : list().items) {
            out.add(item.text);
        }
        return out;
    }

    /** Drags a finger from one point to another in a few steps. */
    static void drag(GameHarness game, int x0, int y0, int x1, int y1) {
        long t = android.os.SystemClock.uptimeMillis();
        com.jalrorel.sdk.android.AppCtrl.midletview.dispatchTouchEvent(
                android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
        game.runFor(100);
        for (int i = 1; i <= 5; i++) {
            com.jalrorel.sdk.android.AppCtrl.midletview.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i,
                    android.view.MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
            game.runFor(60);
        }
        com.jalrorel.sdk.android.AppCtrl.midletview.dispatchTouchEvent(
                android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, x1, y1, 0));
        game.runFor(300);
    }

    /** A private field of an object. */
    static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
