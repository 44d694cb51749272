import static org.junit.Assert.assertEquals;

/** Story helpers for the StoryTest* classes: Play, the scene's things. */
final class StoryTestPlay {

    final GameHarness game;

    StoryTestPlay(GameHarness game) {
        this.game = game;
    }

    /** The first start to the main menu, Play, and the first level's intro paged: the level is in play. */
    void toFirstLevel() {
        game.toMainMenu();
        tapPlay();
        pageIntro();
    }

    /** The first level played to its results: every object found. */
    void toFirstResults() {
        toFirstLevel();
        findAll();
        game.waitFor(() -> GameEngine.levelDone, 10000, "results");
    }

    /** Taps through the cut-scene (state 25) until the map (state 13) shows. */
    void throughCutSceneToMap() {
        game.waitForState(25, 10000);
        for (int i = 0; i < 40 && GameHarness.state() == 25; i++) {
            game.tap(400, 240);
        }
        game.waitForState(13, 10000);
    }

    /** Taps the main menu's Play button (choice id 6). */
    void tapPlay() {
        game.runFor(500);
        game.tapMainMenu(6);
    }

    static LocationScreen scene() {
        return SaveProfile.instance.locationScreen;
    }

    static Object field(Object owner, String name) {
        return GameHarness.field(owner, name);
    }

    /** Runs until the level is in play: state 2, no intro or results up. */
    void waitForPlay() {
        game.waitFor(() -> GameHarness.state() == 2 && !GameEngine.seqBlocking && !GameEngine.levelDone && scene() != null, 20000, "level in play");
        game.runFor(300);
    }

    /** Pages the intro dialogue with its "next" soft button until the level is in play. */
    void pageIntro() {
        game.waitFor(() -> GameHarness.state() == 2 && GameEngine.seqBlocking, 20000, "intro");
        for (int i = 0; i < 20 && GameEngine.seqBlocking; i++) {
            game.tapRightSoft();
        }
        waitForPlay();
    }

    /** Thing indexes of the objects on the list. */
    static int[] list() {
        return (int[]) field(scene(), "list");
    }

    static boolean found(int thing) {
        return ((boolean[]) field(scene(), "found"))[thing];
    }

    /** Taps the centre of a thing of the scene. */
    void tapThing(int thing) {
        int x = ((int[]) field(scene(), "placeX"))[thing];
        int y = ((int[]) field(scene(), "placeY"))[thing];
        game.tap(x, y);
        game.runFor(300);
    }

    /** Taps the map node of a location (frame 10 - location of the node sheet, scrolled with the map). */
    void tapMapNode(int location) {
        SpriteSheet nodes = (SpriteSheet) GameHarness.get(GameEngine.class, "mapNodeOn");
        int frame = 10 - location;
        int x = nodes.getLeft(frame) + (nodes.getFrameWidth(frame) >> 1) - (Integer) GameHarness.get(GameEngine.class, "mapScrollX");
        int y = nodes.getTop(frame) + (nodes.getFrameHeight(frame) >> 1) - (Integer) GameHarness.get(GameEngine.class, "mapScrollY");
        game.tap(x, y);
        game.runFor(500);
    }

    /** Opens the level's pause menu with the HUD's pause button and taps one of its items. */
    void choosePause(int item) {
        game.tap(20, 20);
        game.waitFor(() -> field(scene(), "pauseMenu") != null, 5000, "pause menu");
        game.runFor(500);
        ListMenu menu = (ListMenu) field(scene(), "pauseMenu");
        int y = menu.originY;
        for (int i = 0; i < item; i++) {
            y += menu.items[i].height + menu.gap;
        }
        game.tap(menu.originX + (menu.width >> 1), y + (menu.items[item].height >> 1));
    }

    /** Finds every listed object by tapping it, checking each is found. */
    void findAll() {
        for (int thing : list()) {
            tapThing(thing);
            assertEquals("found " + thing, true, found(thing));
        }
    }
}
