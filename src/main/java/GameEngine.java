/*
 * Runs the game from static state: a screen state machine, an interpreter for the story sequence
 * read from "/seq", per-profile saves, awards, sound and menu drawing. setState drops the old
 * screen's objects, loads the sprites the next screen needs and builds it. updateFrame turns taps
 * and key bits into one input code and steps the screen named by screenState, and renderFrame
 * draws that screen when a redraw was requested. runSequence and advanceSequence walk
 * SaveProfile.instance.sequence, act on each line by its first character, and save or restore
 * progress through saveGame and loadGame. initGame must run first, because it sets the screen
 * size, strings, fonts and shared sprites the rest reads.
 */
import android.os.Environment;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.SlotManager;
import com.jalrorel.sdk.android.DataWriter;
import com.jalrorel.sdk.android.ServerAd;
import com.jalrorel.sdk.android.LineDataInputStream;
import com.jalrorel.sdk.android.Localization;
import com.jalrorel.sdk.android.HeroException;
import com.jalrorel.sdk.android.GameThread;
import com.jalrorel.sdk.android.SecureStore;
import com.jalrorel.sdk.android.Platform;
import com.jalrorel.sdk.android.Glyph;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * All members are static, so this state is shared by every caller. The scene fields below hold
 * objects only for the current screen, because setState sets the others to null on every switch.
 */
final class GameEngine {
    /**
     * renderFrame sets this when the stylus is released after a drag shorter than clickThreshold.
     * The hit tests in drawSoftButtons, drawPauseMenu and drawHud clear it once they turn the tap
     * into an input code. endFrame clears whatever is left, so a tap lasts for one drawn frame.
     */
    static boolean touchPending;
    /**
     * This is the language id picked from lang_list, or LANG_ID when no list exists.
     * loadTranslation keeps only keys ending in "_" plus this id and stores them without that
     * suffix.
     */
    static String languageId;

    static BitmapFont bodyFont;
    static BitmapFont titleFont;
    static BitmapFont numberFont;
    static BitmapFont numberFontSelected;
    static BitmapFont numberFontRed;
    static BitmapFont numberFontBlack;
    static BitmapFont altNumberFont;
    static BitmapFont scoreFont;

    static SpriteSheet commonSprites;
    static SpriteSheet effectSprites;
    static SpriteSheet panelSheet;

    /**
     * Row height for text menus, set in initGame from the body font. It is twice the font's line
     * height on screens taller than 500 px and one and a half times it otherwise.
     */
    static int lineHeight;
    static ShopScreen shopScreen;
    public static AwardsScene awardsScene;
    static String headerText;
    /**
     * True while a story step waits on a dialog or the level summary inside the location screen.
     * Case 2 of updateFrame feeds input to quizDialog and activeMenu only while this is set and
     * the location is idle, and clears it when they finish.
     */
    static boolean seqBlocking;
    /**
     * runSequence computes this from the profile's lastSaved time, a hash of the location number
     * and the level's replay count. Restarting a level raises the replay count, so the restarted
     * level gets a new random layout.
     */
    static long seedValue;

    private static SpriteSheet helpSprites;
    private static PixelImage clickEffect;
    private static OptionMenu mainMenu;
    private static Match3Board matchScreen;
    private static VeinPuzzle veinPuzzle;
    private static GameScene injectionGame;
    private static PartsPuzzleScene partsPuzzle;
    private static RaceScene raceScene;
    private static PingGame pingGame;
    private static QuizDialog quizDialog;
    private static ComicPlayer cutscene;
    private static MiniGamesMenu miniGamesMenu;
    private static VirtualKeyboard nameEntry;
    private static SpriteSheet backStripe;
    private static SpriteSheet splashSprites;
    private static Box[] splashOffsets;
    private static Glyph splashImage;
    /**
     * These are the states entered when the message box is confirmed or dismissed. As the OK
     * state, Integer.MIN_VALUE marks an information box that any input closes. As the back state
     * it makes setState do nothing, because setState's loop condition fails at once.
     */
    private static int messageOkState;
    private static int messageBackState;
    private static ListMenu messageBox;
    /**
     * applySpringOffset stores a menu's origin here while the spring offset is added, and its
     * paired call puts the origin back.
     */
    private static int savedX;
    private static int savedY;
    /**
     * This counts the frames still to draw, and renderFrame draws nothing once it reaches zero.
     * requestRedraw sets it to 1, or to 2 when Main.altCanvas exists. onResume may set it to
     * Integer.MAX_VALUE, so every later frame is drawn.
     */
    private static int redrawFrames;
    /**
     * Counts frames a key has been held; updateFrame uses it to let a held key through only on
     * some frames.
     */
    private static int keyHeldFrames;
    private static String[] scoreLabels;
    private static String errorText;
    private static SoundManager soundPlayer;
    private static Hashtable soundIds;
    /**
     * The number of the screen shown. setState sets it last, after the old screen's objects are
     * gone and the new screen is built, and both renderFrame and updateFrame switch on it. It is 0
     * while a switch is in progress and 29 during an orientation change, which renderFrame draws
     * as a black fill.
     */
    private static int screenState;
    /**
     * While this is true, renderFrame draws only the loading sprite over the background.
     * beginLoading sets it, and setState clears it when the new screen is ready.
     */
    private static boolean loadingShown;
    private static SpriteSheet buttonSprites;
    private static SpriteSheet iconSprites;
    private static SpriteSheet medalSprites;
    private static SpriteSheet medalSpritesDim;
    private static SpriteSheet pauseSprites;
    private static SpriteSheet loadingSprite;
    private static SpriteSheet bookSprites;
    private static ListMenu awardBox;
    /**
     * Counts drawn frames since the award popup was created; renderFrame slides the box in, out
     * and away by this count.
     */
    private static int awardTimer;

    // Two numeric parameters per award
    private static int[] awardParams;

    private static SpriteSheet panelSprites;
    private static PixelImage panelClickEffect;
    private static String statusText;
    /**
     * The list menu of the current menu-like screen or of the summary shown in a location.
     * beginLoading sets it to null, so each builder has to run after any beginLoading call of the
     * same step.
     */
    private static ListMenu activeMenu;
    /**
     * tickLoading compares the clock with these two times to limit how often the loading screen is
     * repainted.
     */
    private static long loadDeadline;
    private static long loadStart;
    private static Hashtable stringTable;
    /**
     * replayMode is set while a level is replayed from the level list. In that mode story saves
     * are skipped, map and mini-game steps are passed over, and an '=' step returns to the list.
     * loadRequested and restartRequested tell runSequence which saved record to restore at the
     * next location line, and runSequence clears both there.
     */
    private static boolean replayMode;
    private static boolean loadRequested;
    private static boolean restartRequested;
    /**
     * Time of the first vitamin found in the current level. Each 'E' step resets it to 0, meaning
     * none found yet, and updateVitamins sets it when the count reaches 1.
     */
    private static long firstVitaminTime;
    private static SpriteSheet mapBase;
    private static SpriteSheet mapNodeOn;
    private static SpriteSheet mapNodeDone;
    private static SpriteSheet mapNodeOff;
    private static SpriteSheet mapBackground;
    /**
     * mapScrollX and mapScrollY hold the camera offset into the map picture. mapFocus holds the
     * pixel of the current node. mapFollow makes the camera ease toward that node until the player
     * drags.
     */
    private static int mapScrollX;
    private static int mapScrollY;
    private static int mapFocusX;
    private static int mapFocusY;
    private static boolean mapFollow;
    /**
     * These hold up to two map destinations chosen by an 'M' step: the location numbers and the
     * sequence indexes where travel to each one resumes. A value of -1 marks an unused slot.
     */
    private static int targetLocationA;
    private static int targetLocationB;
    private static int targetSeqA;
    private static int targetSeqB;
    private static SpriteSheet particleSprites;

    static int rowHeight;
    static int rowGap;
    static int clickThreshold;
    static boolean musicFinished;
    static int frameTicks;
    static int screenWidth;
    static int screenHeight;
    static int centerX;
    static int centerY;
    /**
     * nextInput holds a code posted by an on-screen button, and updateFrame moves it into
     * currentInput once cooldownTicks has counted down to zero. A press sets cooldownTicks to 15,
     * so its code arrives on the 16th update. Codes seen here are 1 and 2 from the scroll clouds,
     * 4 and 8 from the book arrows, 16 from a map node, 32 from the left soft button, and 64 from
     * the right one or the HUD button.
     */
    static int currentInput;
    static int nextInput;
    static int cooldownTicks;

    public static boolean demoMode = true;
    public static boolean singleProfile = false;
    private static Glyph logoImage = null;
    private static int splashColor = 0;
    /**
     * Keeps the publisher logo pass in renderFrame to a single run in state 38.
     */
    private static boolean splashPending = true;
    private static boolean showOnlineScores = false;
    private static boolean resumeFlag = false;
    /**
     * giveAward sets awardGranted, and the '=' step sets levelDone. When both hold and no popups
     * remain queued, updateFrame shows a final award box. That box stays up, with awardFinal set,
     * until case 2 reads a choice from it.
     */
    private static boolean awardGranted = false;
    public static boolean levelDone = false;
    private static boolean awardFinal = false;
    private static String helpUrl = "";
    public static boolean helpOpen = false;
    public static boolean settingsOpen = false;
    public static boolean adsEnabled = false;
    public static String shareText = null;
    public static String shareSubject = null;
    public static String shareTitle = null;
    public static String[] helpLines = null;
    private static boolean serviceEnabled = false;
    private static GameThread newsService = null;
    private static boolean hintsEnabled = false;
    /**
     * Limits SecureStore.verifyIntegrity to the first time the main menu is built.
     */
    private static boolean firstRun = true;
    public static boolean cheatsEnabled = false;
    public static boolean lowResSprites = false;
    // Shows the 9th main-menu button (OptionMenu); no menu choice handles it, so it stays hidden
    public static boolean showCornerButton = false;

    // Time limit in minutes per level
    private static byte[] timeLimitMinutes = {0, 0, 8, 8, 10, 10, 10, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    static boolean ready;
    /**
     * Holds the lowest sound id requested since the last flushSound, or -1 when none is queued.
     * This way at most one effect starts per flush.
     */
    private static int pendingSoundId;
    public static String[] musicTracks;
    /**
     * Id of the clip last started by playMusic, or -1 when music was stopped or has to be chosen
     * again.
     */
    private static int currentTrackId;
    /**
     * setState pushes only states 1, 10 and 27 here. popState and state 100 return to the latest
     * of them, for example after a replayed level or after a mini-game started from the menu.
     */
    private static IntRingBuffer stateStack;
    /**
     * True until the first language choice or startup pass finishes. The language screen then
     * either continues the startup flow or just saves and returns to the menu.
     */
    private static boolean firstLaunch;
    static GameTimer countdown;
    static GameTimer timer;
    private static final byte[] reservedBytes;
    /**
     * Texts waiting for the message box. updateMessageBox shows the first one as an information
     * box once no box is open.
     */
    private static Vector messageQueue;
    /**
     * This offset is added to the message box and to the settings menus when they are drawn. While
     * a box is open, updateMessageBox moves it back toward zero with stepPhysics.
     */
    static Box springOffset;

    // Reference resolutions as width/height pairs
    private static int[] screenAnchors;

    // Four shorts per particle: x, y (fixed point 4 bits), vx, vy
    private static short[] particles;

    /**
     * Awards granted but not yet shown. updateFrame pops one per popup when no award box is
     * visible.
     */
    private static IntRingBuffer awardStack;
    /**
     * A marker compared by reference in loadTranslation. Passing this exact object loads
     * unsuffixed keys and stops at the first key starting with aboutPrefix.
     */
    private static String nullKey;
    private static String aboutPrefix;
    private static String[] cachedKeys;
    private static String[] cachedValues;
    private static boolean cacheReady;
    private static String pendingSave;
    private static byte[] pendingBytes;

    static {
        TiledScroller.tilingEnabled = true;
        SpriteSheet.preload = false;
        SpriteSheet.debug = false;
        ready = true;
        pendingSoundId = -1;
        musicTracks = new String[]{"music_1", "music_2", "music_3", "music_4"};
        currentTrackId = -1;
        stateStack = new IntRingBuffer(10);
        firstLaunch = true;
        countdown = new GameTimer();
        timer = new GameTimer();
        reservedBytes = new byte[]{};
        messageQueue = new Vector<>();
        springOffset = new Box();
        screenAnchors = new int[]{320, 240, 480, 320, 640, 360, 800, 480, 854, 480, 1024, 600, 1280, 800};
        // The 48 shorts give 12 particle slots, and a slot whose x and y are both zero is free for
        // a new particle.
        particles = new short[48];
        awardStack = new IntRingBuffer(10);
        nullKey = "";
        aboutPrefix = "ABOUT";
        cachedKeys = null;
        cachedValues = null;
        cacheReady = false;
        pendingSave = null;
        pendingBytes = new byte[]{};
    }

    /**
     * Prepares the main-menu splash: loads the "/splash" sheet scaled to screen height if needed
     * and makes one Box offset per animation, counting two animRanges entries per animation.
     * initGame leaves a one-slot array in splashOffsets, so after it the second branch runs. That
     * branch also loads the combined splash image and, when serviceEnabled is set, creates the
     * news service once.
     */
    private static void initSplash() {
        if (splashOffsets == null) {
            if (splashSprites == null) {
                splashSprites = SpriteSheet.load("/splash", screenHeight, 800, false);
            }
            splashOffsets = new Box[splashSprites.animRanges.length >> 1];
            for (int i = 0; i < splashOffsets.length; i++) {
                splashOffsets[i] = new Box();
            }
            // In the first branch, parts 0 and 1 start 1000 px to the left and right and the other
            // parts start 1000 px down.
            splashOffsets[0].x = -1000;
            splashOffsets[1].x = 1000;
            splashOffsets[2].y = 1000;
            splashOffsets[3].y = 1000;
            splashOffsets[4].y = 1000;
            splashOffsets[5].y = 1000;
            for (int i = 6; i < splashSprites.animRanges.length >> 1; i++) {
                splashOffsets[i].y = 1000;
            }
        } else {
            if (splashSprites == null) {
                splashSprites = SpriteSheet.load("/splash", screenHeight, 800, false);
            }
            splashOffsets = new Box[splashSprites.animRanges.length >> 1];
            for (int i = 0; i < splashOffsets.length; i++) {
                splashOffsets[i] = new Box();
            }
            for (int i = 6; i < splashSprites.animRanges.length >> 1; i++) {
                splashOffsets[i].y = 1000;
            }
            // The news service is placed from the splash image size, and it is created only while
            // newsService is still null, so later returns to the menu reuse it.
            splashImage = SpriteSheet.loadImage(getResolutionFolder() + "/splash_combined", null, 0);
            if (serviceEnabled && newsService == null) {
                AssetStreamProvider listener = new AssetStreamProvider();
                (newsService = GameThread.create(Main.instance, SecureStore.getMajorVersion(), SecureStore.getVersionString(), SecureStore.getMinorVersion(), 0, 0, Localization.getLanguages()[Localization.getCurrentLanguage()], null,
                        screenWidth - (splashImage.getWidth() / 3 >> 1), screenHeight - (splashImage.getHeight() >> 1), 36, listener))
                        .setArgs(new String[]{GameUtils.getPropertyOrKey("kdBack"), GameUtils.getPropertyOrKey("")});
            }
        }
    }

    /**
     * Deletes every record of the current profile: "p_", "c_" and "r_" plus the profile name, and
     * one "h" and one "i" record per sequence index. These match the keys saveGame builds as key +
     * "_" + profile name.
     */
    private static void deleteProfileSaves() {
        GameUtils.deleteRecordStore("p_" + SaveProfile.instance.getName());
        GameUtils.deleteRecordStore("c_" + SaveProfile.instance.getName());
        GameUtils.deleteRecordStore("r_" + SaveProfile.instance.getName());
        for (int i = 0; i < SaveProfile.instance.sequence.length; i++) {
            GameUtils.deleteRecordStore("h" + i + "_" + SaveProfile.instance.getName());
            GameUtils.deleteRecordStore("i" + i + "_" + SaveProfile.instance.getName());
        }
    }

    private static void ensureSequence() {
        if (SaveProfile.instance.sequence == null) {
            SaveProfile.instance.sequence = GameUtils.readStringsFromResource("/seq");
        }
    }

    private static void ensureStrings() {
        if (stringTable == null) {
            stringTable = GameUtils.properties;
        }
    }

    /**
     * Builds the replay list with one entry per 'E' line. Each entry is titled by the string whose
     * key is that line's tab field 3 and is disabled while its unlockedFlags entry is false. Entry
     * n is level n as levelIndexAt counts it, which is why updateFrame can pass the chosen index
     * to startReplay. statusText receives the sum of bestTimes for drawBook's badge.
     */
    private static void buildLevelList() {
        ensureSequence();
        int count = 0;
        for (int i = 0; i < SaveProfile.instance.sequence.length; i++) {
            if (SaveProfile.instance.sequence[i].startsWith("E")) {
                count++;
            }
        }
        TextItem[] items = new TextItem[count];
        int index = 0;
        for (int i = 0; i < SaveProfile.instance.sequence.length; i++) {
            if (SaveProfile.instance.sequence[i].startsWith("E")) {
                String title = GameUtils.getPropertyOrKey(GameUtils.getTabField(SaveProfile.instance.sequence[i], 3, '\t'));
                items[index] = new TextItem(null, 0, bodyFont, title, lineHeight);
                index++;
            }
        }
        (activeMenu = new ListMenu(items)).gap = 1;
        activeMenu.trackPositions = true;
        // The list fills the screen minus twice the book's edge frames and uses only the left half
        // minus 10 px, leaving the right page for the medals drawBook draws. Example: at 800 px
        // wide with frame 23 40 px wide, listWidth is 720, left is 40 and the list is 350 px wide.
        int listHeight = screenHeight - (bookSprites.getFrameHeight(24) << 1);
        int top = screenHeight - listHeight >> 1;
        int listWidth = screenWidth - (bookSprites.getFrameWidth(23) << 1);
        int left = screenWidth - listWidth >> 1;
        activeMenu.paged = true;
        activeMenu.layout(left, top, (listWidth >> 1) - 10, listHeight);
        for (int i = 0; i < items.length; i++) {
            activeMenu.setItemDisabled(i, !SaveProfile.instance.unlockedFlags[i]);
        }
        statusText = Integer.toString(GameUtils.sum(SaveProfile.instance.bestTimes));
    }

    /**
     * Searches back from the step before sequenceIndex for the nearest '=' or 'h' line whose
     * number, parsed from character 2, equals the loaded location. That index is where
     * saveHogIfSameLocation stored the location's "h" record. It returns -1 when nothing matches,
     * which makes callers load key "h-1".
     */
    private static int findLocationStart() {
        int location = SaveProfile.instance.locationScreen.location;
        for (int i = SaveProfile.instance.sequenceIndex - 1; i >= 0; i--) {
            String line = SaveProfile.instance.sequence[i];
            if (line.length() != 0) {
                switch (line.charAt(0)) {
                    case '=':
                    case 'h':
                        if (location == GameUtils.parseIntAt(line, 2, line.length())) {
                            return i;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return -1;
    }

    /**
     * Flags the current step in restartFlags so runSequence skips it outside replay. 'E' lines
     * stay unflagged, so a level start runs again and resets the level's timer and vitamin goal.
     */
    private static void markSolved() {
        if (!SaveProfile.instance.sequence[SaveProfile.instance.sequenceIndex].startsWith("E")) {
            SaveProfile.instance.restartFlags[SaveProfile.instance.sequenceIndex] = true;
        }
    }

    /**
     * At an '=' or 'h' line, this saves the location screen's part 16 (logged as hog state) under
     * "h" plus the index. It does so only if the number after the line's first tab names the
     * location now loaded.
     */
    private static void saveHogIfSameLocation() {
        String line = SaveProfile.instance.sequence[SaveProfile.instance.sequenceIndex];
        if ((line.startsWith("=") || line.startsWith("h")) && SaveProfile.instance.locationScreen != null) {
            if (GameUtils.parseIntAt(line, line.indexOf(9) + 1, line.length()) == SaveProfile.instance.locationScreen.location) {
                saveGame("h" + SaveProfile.instance.sequenceIndex, 16);
            } else {
                log("save", "skipping save (other location)");
            }
        }
    }

    /**
     * Executes story steps from sequenceIndex until one needs the player. The switch handles lines
     * starting with '=', 'E', 'M', 'c', 'h' or 'm' and returns after either advancing or changing
     * screen. A line with a null first field sets up the location screen, restores saved state as
     * the load and restart flags direct, then falls to the code after the loop. That code may
     * start an intro dialog and ends in state 2. Running past the last line opens the level list.
     */
    private static void runSequence() {
        int levelNo;
        String[] fields;
        while (true) {
            ensureSequence();
            if (SaveProfile.instance.sequenceIndex >= SaveProfile.instance.sequence.length) {
                setState(10);
                return;
            }
            seqBlocking = true;
            // Empty lines are stepped over before any other check, so blank lines in "/seq" cost
            // nothing.
            while (SaveProfile.instance.sequence[SaveProfile.instance.sequenceIndex].length() == 0) {
                SaveProfile.instance.sequenceIndex++;
            }
            // Outside replay, steps solved in an earlier session are skipped. Each skipped
            // location marker still saves the loaded location's state.
            if (!replayMode) {
                while (SaveProfile.instance.restartFlags[SaveProfile.instance.sequenceIndex]) {
                    log("seq", SaveProfile.instance.sequenceIndex + " ... solved");
                    saveHogIfSameLocation();
                    SaveProfile.instance.sequenceIndex++;
                }
            }
            String line = SaveProfile.instance.sequence[SaveProfile.instance.sequenceIndex];
            levelNo = levelIndexAt(SaveProfile.instance.sequenceIndex);
            // When SecureStore.isTampered() is true, level 3 and later stop here after
            // SecureStore.touchCounter, without advancing or changing screen.
            if (SecureStore.isTampered() && levelNo >= 3) {
                SecureStore.touchCounter();
                return;
            }
            log("seq", SaveProfile.instance.sequenceIndex + " " + line);
            // Fields are tab-separated. A location line gives the location number in field 1,
            // scene id, mode and variant in fields 2 to 4, a name in 5, flag letters in 6 and a
            // script key in 7.
            fields = GameUtils.split(line, '\t');
            if (fields[0] != null) {
                switch (fields[0].charAt(0)) {
                    case '=':
                        {
                            // Level end. It unlocks the entry for levelNo and sets levelDone,
                            // which keeps case 2 of updateFrame waiting for the right button
                            // (continue) or the left one (send score). With no location screen
                            // loaded, it simply advances.
                            SaveProfile.instance.unlockedFlags[levelNo] = true;
                            levelDone = true;
                            if (SaveProfile.instance.locationScreen == null) {
                                advanceSequence();
                                break;
                            }
                            playSound("complete");
                            int score = GameUtils.parseInt(LocationScreen.scoreText);
                            int vitamins = GameUtils.parseInt(LocationScreen.vitaminsText);
                            // bestTimes holds the best score per level. A new best is stored, the
                            // sum over all levels is submitted under "scrubs1", and awards 8, 9
                            // and 10 are granted when that sum reaches their parameter A.
                            // awardParams[n+n] is the value getAwardParamA(n) returns.
                            if (SaveProfile.instance.bestTimes[levelNo] < score) {
                                SaveProfile.instance.bestTimes[levelNo] = score;
                                int total = GameUtils.sum(SaveProfile.instance.bestTimes);
                                SaveProfile.instance.submitScore("scrubs1", total);
                                if (total >= awardParams[8 + 8]) {
                                    giveAward(8);
                                }
                                if (total >= awardParams[9 + 9]) {
                                    giveAward(9);
                                }
                                if (total >= awardParams[10 + 10]) {
                                    giveAward(10);
                                }
                            }
                            // Award 6 is granted when the level's elapsed timer is below parameter
                            // A of award 6 times 1000. With no hints used the level gets award 15
                            // and a hintFree mark. With no mistakes it gets award 17 and a
                            // mistakeFree mark, plus award 18 once the number of mistake-free
                            // levels reaches parameter A of award 18.
                            if (LocationScreen.elapsedTimer.elapsed() < awardParams[6 + 6] * 1000) {
                                giveAward(6);
                            }
                            if (LocationScreen.hintsUsed == 0) {
                                giveAward(15);
                                SaveProfile.instance.hintFree[levelNo] = true;
                            }
                            if (LocationScreen.mistakes == 0) {
                                giveAward(17);
                                SaveProfile.instance.mistakeFree[levelNo] = true;
                                if (GameUtils.countTrue(SaveProfile.instance.mistakeFree) >= awardParams[18 + 18]) {
                                    giveAward(18);
                                }
                            }
                            // Progress is saved before the summary is built, so the new bests and
                            // awards are on record before the player sees them.
                            saveAll();
                            seqBlocking = true;
                            GameUtils.collectGarbage();
                            // The summary has a title row, then icon rows for elapsed time, score,
                            // the total of best scores, vitamins found over the location's total,
                            // the profile's vitamin count and the mistake count.
                            TextItem[] items = {new TextItem(null, 0, bodyFont, GameUtils.getPropertyOrKey("levelComplete"), lineHeight),
                                    new TextItem(iconSprites, 0, bodyFont, LocationScreen.elapsedTimer.toString(), 0),
                                    new TextItem(iconSprites, 1, bodyFont, LocationScreen.scoreText, 0),
                                    new TextItem(iconSprites, 2, bodyFont, Integer.toString(GameUtils.sum(SaveProfile.instance.bestTimes)), 0),
                                    new TextItem(iconSprites, 3, bodyFont, vitamins + "/" + SaveProfile.instance.locationScreen.totalVitamins(), 0),
                                    new TextItem(iconSprites, 4, bodyFont, Integer.toString(SaveProfile.instance.vitamins), 0),
                                    new TextItem(iconSprites, 5, bodyFont, Integer.toString(LocationScreen.mistakes), 0)};
                            (activeMenu = new ListMenu(items)).selected = -1;
                            activeMenu.gap = 1;
                            activeMenu.separatorColor = 0;
                            activeMenu.centerAndLayout();
                            // Each row after the title gets the title's minimum height and twice a
                            // sixth of it as padding. Example: a 60 px title row gives every other
                            // row a minHeight of 60 and a padding of 20.
                            int rowSize = items[0].minHeight;
                            int padding = rowSize / 6;
                            for (int i = 1; i < items.length; i++) {
                                TextItem item = items[i];
                                item.padding = padding + padding;
                                item.minHeight = rowSize;
                            }
                            break;
                        }
                    case 'E':
                        {
                            LocationScreen.resetStats();
                            // Minutes become a negative start value in milliseconds, minus a
                            // further 999. Example: level 4 has 10 minutes, giving -600999. A
                            // negative value marks the level as timed, while 0 leaves it untimed.
                            // Field 1 of the 'E' line is the level's vitamin goal.
                            int limit = timeLimitMinutes[levelNo];
                            if (limit > 0) {
                                limit = -limit * 60000 - 999;
                            }
                            LocationScreen.countdown.reset(limit);
                            LocationScreen.vitaminGoal = GameUtils.parseInt(fields[1]);
                            LocationScreen.timed = limit < 0;
                            firstVitaminTime = 0L;
                            advanceSequence();
                            break;
                        }
                    case 'M':
                        {
                            // Map travel. In replay the step is passed over. With no extra field,
                            // the single target is the location of the next location line at or
                            // after this step. Otherwise each extra field is a line prefix to look
                            // up, and its location qualifies when the code has a second character
                            // or the level counted at the line after it is still locked. The first
                            // two qualifying fields fill targets A and B, and with none the step
                            // is passed over.
                            if (replayMode) {
                                log("seq", "skipping M code");
                                advanceSequence();
                                return;
                            }
                            markSolved();
                            boolean showAll = fields[0].length() > 1;
                            seqBlocking = false;
                            if (fields.length == 1) {
                                targetLocationA = locationAt(targetSeqA = SaveProfile.instance.sequenceIndex);
                                targetLocationB = -1;
                                targetSeqB = -1;
                            } else {
                                targetLocationA = -1;
                                targetSeqA = -1;
                                targetLocationB = -1;
                                targetSeqB = -1;
                                for (int i = 1; i < fields.length; i++) {
                                    int seqIndex = findSequence(fields[i]);
                                    int location = locationAt(seqIndex);
                                    if (showAll || !SaveProfile.instance.unlockedFlags[levelIndexAt(seqIndex + 1)]) {
                                        if (targetSeqA == -1) {
                                            targetSeqA = seqIndex;
                                            targetLocationA = location;
                                        } else if (targetSeqB == -1) {
                                            targetSeqB = seqIndex;
                                            targetLocationB = location;
                                        }
                                    }
                                }
                            }
                            if (targetSeqA < 0) {
                                advanceSequence();
                                return;
                            }
                            // Every seen flag is cleared and only the current map location is
                            // marked, so drawMap blinks just that node until state 13 moves the
                            // marker after its delay.
                            setState(13);
                            for (int i = 0; i < SaveProfile.instance.seenFlags.length; i++) {
                                SaveProfile.instance.seenFlags[i] = false;
                            }
                            SaveProfile.instance.seenFlags[SaveProfile.instance.mapLocation] = true;
                            log("seq", "map " + SaveProfile.instance.mapLocation + " " + targetLocationA + " " + targetLocationB);
                            break;
                        }
                    // Comic: field 1 is the comic number. State 25 advances the sequence once the
                    // player reports finished.
                    case 'c':
                        (cutscene = new ComicPlayer()).startComic(GameUtils.parseInt(fields[1]));
                        ComicPlayer.showPressPrompt = true;
                        setState(25);
                        break;
                    case 'h':
                        advanceSequence();
                        break;
                    case 'm':
                        {
                            if (replayMode) {
                                advanceSequence();
                                break;
                            }
                            seqBlocking = false;
                            beginLoading();
                            // The first letter of field 1 picks the mini-game: c is the parts
                            // puzzle (state 8, plus award 37), i the injection game (7), m the
                            // match board (3), p the ping game (5), q the quiz (21), r the race
                            // (4) and v the vein puzzle (6). An unknown letter changes no screen.
                            char game = fields[1].charAt(0);
                            MiniGamesMenu.onKeyCollected(game);
                            MiniGamesMenu.selectedLevel = 2;
                            switch (game) {
                                case 'c':
                                    setState(8);
                                    giveAward(37);
                                    break;
                                case 'i':
                                    setState(7);
                                    break;
                                case 'm':
                                    setState(3);
                                    break;
                                case 'p':
                                    setState(5);
                                    break;
                                case 'q':
                                    setState(21);
                                    break;
                                case 'r':
                                    setState(4);
                                    break;
                                case 'v':
                                    setState(6);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                    default:
                        log("seq", "non executive");
                        advanceSequence();
                        break;
                }
                // Every switch case returns here, so only location lines reach the code below.
                requestRedraw();
                return;
            }
            // A location line without a location number leaves the loop still blocked and goes
            // straight to the intro and screen setup after it.
            if (fields[1] == null) {
                seqBlocking = true;
                break;
            }
            // The first location after the screen was dropped always counts as changed. Otherwise
            // the check below marks a change when the location number differs, which decides
            // whether saved state is reloaded.
            boolean locationChanged = SaveProfile.instance.locationScreen == null;
            if (SaveProfile.instance.locationScreen == null) {
                SaveProfile.instance.locationScreen = new LocationScreen();
            }
            SaveProfile.instance.locationScreen.sceneId = GameUtils.parseInt(fields[2]);
            SaveProfile.instance.locationScreen.mode = GameUtils.parseInt(fields[3]);
            SaveProfile.instance.locationScreen.variant = GameUtils.parseInt(fields[4]);
            SaveProfile.instance.locationScreen.name = fields[5];
            SaveProfile.instance.locationScreen.itemCount = 0;
            // Mode 1 gives the screen 20 items and 4 extra. Other modes start with itemCount at 0.
            if (SaveProfile.instance.locationScreen.mode == 1) {
                SaveProfile.instance.locationScreen.itemCount = 20;
                SaveProfile.instance.locationScreen.extraCount = 4;
            }
            SaveProfile.instance.locationScreen.flags = fields[6];
            // Flag letters: 'f' (char 102) sets flagF and 'j' (char 106) sets flagJ. Levels 0 to 2
            // run as tutorial, and level 0 always gets flagJ.
            SaveProfile.instance.locationScreen.flagF = SaveProfile.instance.locationScreen.flags != null && SaveProfile.instance.locationScreen.flags.indexOf(102) >= 0;
            SaveProfile.instance.locationScreen.flagJ = SaveProfile.instance.locationScreen.flags != null && SaveProfile.instance.locationScreen.flags.indexOf(106) >= 0;
            SaveProfile.instance.locationScreen.tutorial = levelNo <= 2;
            SaveProfile.instance.locationScreen.script = GameUtils.getProperty(fields[7], null);
            SaveProfile.instance.locationScreen.setScript(SaveProfile.instance.locationScreen.script);
            if (levelNo == 0) {
                SaveProfile.instance.locationScreen.flagJ = true;
            }
            // A location flagged 'a' is used only after the line starting with "a" has been
            // solved. Until then it is skipped and the loop moves to the next line.
            if (SaveProfile.instance.locationScreen.flags != null && SaveProfile.instance.locationScreen.flags.indexOf("a") >= 0) {
                log("seq", "special_a");
                if (!SaveProfile.instance.restartFlags[findSequence("a")]) {
                    log("seq", "special_a_skipped");
                    SaveProfile.instance.sequenceIndex++;
                    continue;
                }
            }
            int location = GameUtils.parseInt(fields[1]);
            if (location != SaveProfile.instance.locationScreen.location) {
                locationChanged = true;
            }
            // Example: lastSaved 1000, a location hash of 50 and 2 earlier replays give seed 1052.
            // Each restart raises the replay count and so shifts the seed.
            seedValue = SaveProfile.instance.lastSaved + GameUtils.hash(location << 8) + SaveProfile.instance.replays[levelNo];
            log("seq", "seed " + seedValue);
            GameUtils.random.setSeed(seedValue);
            SaveProfile.instance.locationScreen.setLocation(location);
            playMusic("music_1");
            // An episode start is a location line directly after an 'E' line. There level 0
            // reseeds with 0, so the first level gets the same random sequence on every profile,
            // and the vitamin goal set by the 'E' step is applied.
            boolean episodeStart = SaveProfile.instance.sequence[SaveProfile.instance.sequenceIndex - 1].startsWith("E");
            if (episodeStart) {
                log("seq", "episodeStart");
                if (levelNo == 0) {
                    GameUtils.random.setSeed(0L);
                } else {
                    GameUtils.random.setSeed(seedValue);
                }
                SaveProfile.instance.locationScreen.setGoal(LocationScreen.vitaminGoal);
            }
            // Restore order: a restart in play loads the "r" snapshot (parts 4, 8 and 16). In
            // replay, a restart or load reloads the location's "h" record, plus the "i" inventory
            // at an episode start. A normal load takes the full "c" record. A plain location
            // change saves the profile, then reloads that location's "h" record and, outside
            // replay, the inventory from "c".
            if (restartRequested && !replayMode) {
                log("save", "restarting play");
                loadGame("r", 28);
            } else if (restartRequested && replayMode) {
                log("save", "restarting replay");
                loadGame("h" + findLocationStart(), 16);
                if (episodeStart) {
                    loadGame("i" + SaveProfile.instance.sequenceIndex, 8);
                }
            } else if (loadRequested) {
                log("save", "loadGameTrigger");
                if (replayMode) {
                    loadGame("h" + findLocationStart(), 16);
                    if (episodeStart) {
                        loadGame("i" + SaveProfile.instance.sequenceIndex, 8);
                    }
                } else {
                    loadGame("c", 56);
                }
            } else if (locationChanged) {
                log("save", "locationChanged");
                SaveProfile.instance.save();
                loadGame("h" + findLocationStart(), 16);
                if (!replayMode) {
                    loadGame("c", 8);
                }
            }
            // At a fresh episode start in normal play, the inventory is saved as "i" plus the
            // index, and the restart snapshot "r" is written with the mask that state 18 later
            // reads back.
            if (!replayMode && episodeStart && !restartRequested) {
                saveGame("i" + SaveProfile.instance.sequenceIndex, 8);
                saveGame("r", 28);
            }
            loadRequested = false;
            restartRequested = false;
            // Level 0 starts through startFirst and every later level through start.
            if (levelNo == 0) {
                SaveProfile.instance.locationScreen.startFirst();
            } else {
                SaveProfile.instance.locationScreen.start();
            }
            break;
        }
        // This is where location lines end up. The intro dialog is made from strings named by the
        // script key followed by 0 to 19. It is shown only outside replay and before introShown is
        // set, and it blocks the sequence until the dialog finishes.
        beginLoading();
        String script = fields[7];
        if (script != null && !replayMode && !SaveProfile.instance.locationScreen.introShown) {
            ensureStrings();
            String[] lines = new String[20];
            boolean found = false;
            for (int i = 0; i < lines.length; i++) {
                lines[i] = GameUtils.getPropertyFrom(stringTable, script + i, null);
                found |= lines[i] != null;
            }
            if (found) {
                if (quizDialog == null) {
                    quizDialog = new QuizDialog();
                }
                quizDialog.start(lines, null);
                seqBlocking = true;
            } else {
                seqBlocking = false;
            }
        } else {
            seqBlocking = false;
        }
        // The script key also drives location tweaks: setMode('K', ...) with true from level 10
        // on, and three named scripts show, disable or give an object.
        if (script != null) {
            SaveProfile.instance.locationScreen.setMode('K', levelNo >= 10);
            if (script.equals("tren6")) {
                int object = SaveProfile.instance.locationScreen.findObject("");
                SaveProfile.instance.locationScreen.setObjectVisible(object, true);
                SaveProfile.instance.locationScreen.refresh();
            }
            if (script.equals("klad1")) {
                SaveProfile.instance.locationScreen.give(7);
            }
            if (script.equals("unlocked21")) {
                int object = SaveProfile.instance.locationScreen.findObject("");
                SaveProfile.instance.locationScreen.setObjectEnabled(object, false);
            }
        }
        // The shop is created before state 2 because setState keeps shopScreen alive for the
        // location and help states.
        if (shopScreen == null) {
            (shopScreen = new ShopScreen()).load();
        }
        setState(2);
        requestRedraw();
    }

    /**
     * Builds the quiz from qCount questions. Question q is string "q" plus q with "{F15}" put in
     * front. Its four answers "q<q>_1" to "q<q>_4" go to slots 4q to 4q+3. Example: question 2
     * uses answer slots 8 to 11. A missing string stays null.
     */
    private static void buildQuiz() {
        int question = 0;
        quizDialog = null;
        quizDialog = new QuizDialog();
        ensureStrings();
        int count = GameUtils.getIntPropertyFrom(stringTable, "qCount", 0);
        String[] questions = new String[count];
        String[] answers = new String[count << 2];
        int answerIndex = 0;
        for (; question < questions.length; question++) {
            questions[question] = GameUtils.getPropertyFrom(stringTable, "q" + question, null);
            if (questions[question] != null) {
                questions[question] = "{F15}" + questions[question];
            }
            int answer = 1;
            while (answer <= 4) {
                answers[answerIndex] = GameUtils.getPropertyFrom(stringTable, "q" + question + "_" + answer, null);
                answer++;
                answerIndex++;
            }
        }
        quizDialog.start(questions, answers);
    }

    /**
     * Reads two numbers per award from strings "d0" to "d40": the first two runs of digits in each
     * text. Example: "x 5 y 60" stores 5 at index 2i and 60 at 2i+1. A missing run leaves 0. It
     * runs again after a language change, since the "d" texts come from the translation.
     */
    private static void loadAwardParams() {
        awardParams = new int[82];
        for (int i = 0; i < 41; i++) {
            String text = GameUtils.getPropertyOrKey("d" + i);
            int length = text.length();
            int from = 0;
            for (int j = 0; j < 2; j++) {
                int start = GameUtils.indexOfDigit(text, from, length);
                if (start < 0) {
                    break;
                }
                int digits = GameUtils.countDigits(text, start, length);
                int value = GameUtils.parseIntAt(text, start, start + digits);
                awardParams[i + i + j] = value;
                from = start + digits;
            }
        }
        for (int i = 0; i < 41; i++) {
            log("seq", "awardParam " + i + " " + awardParams[i + i] + " " + awardParams[i + i + 1]);
        }
    }

    /**
     * The news panel counts as shown only on the main menu (screen 1) and once the service exists.
     * isNewsOpen additionally needs the service to report ready, in which case it takes input and
     * covers the menu.
     */
    private static boolean isNewsShown() {
        return newsService != null && screenState == 1;
    }

    private static boolean isNewsOpen() {
        return isNewsShown() && newsService.isReady();
    }

    private static int indexOf(String[] items, String value) {
        for (int i = 0; i < items.length; i++) {
            if (value.equals(items[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * With utf set, a line is one readUTF record. Otherwise bytes are read up to a byte 13, one
     * more byte is dropped, and any read error ends the line. An empty result comes back as null,
     * which ends the caller's loop.
     */
    private static String readLine(DataInputStream stream, boolean utf) throws IOException {
        String line;
        if (utf) {
            line = stream.readUTF();
        } else {
            StringBuffer buffer = new StringBuffer();
            try {
                while (true) {
                    byte readByte = stream.readByte();
                    if (readByte == 13) {
                        break;
                    }
                    buffer.append((char) readByte);
                }
                stream.readByte();
            } catch (Exception e) {}
            line = buffer.length() > 0 ? buffer.toString() : null;
        }
        return line;
    }

    /**
     * Returns to the state on top of stateStack. The value stays on the stack, because setState
     * pushes states 1, 10 and 27 again when entering them.
     */
    static void popState() {
        setState(stateStack.pop());
    }

    /**
     * Switches screen. -1 plays the exit sound, waits three seconds when sound is on and exits. 30
     * opens the pending URL and goes to 1, and 100 returns to the stacked state. Otherwise it
     * shows loading, pushes 1, 10 and 27 on stateStack, drops screen objects the new state does
     * not use, loads needed sheets and builds the screen. It ends by setting screenState,
     * resetting the frame counter and input flags, and hiding loading. States 19 and 26 end by
     * looping as state 1.
     */
    static void setState(int state) {
        while (state != Integer.MIN_VALUE) {
            // A call while GameCanvas.painting is set only logs a stack trace; the switch still
            // happens.
            if (GameCanvas.painting) {
                log("state", "!!! setState in draw thread.");
                GameUtils.dumpStackTrace();
            }
            if (state == -1) {
                if (soundPlayer != null && SoundManager.enabled) {
                    playSound("exit");
                    flushSound();
                    GameUtils.sleep(3000L);
                }
                SecureStore.flushStore();
                Main.instance.exit();
                break;
            }
            if (state == 30) {
                openUrl(SaveProfile.instance.getPendingUrl());
                setState(1);
                break;
            }
            if (state == 100) {
                popState();
                break;
            }
            // beginLoading also sets activeMenu to null, so the builders below always start from
            // an empty menu.
            beginLoading();
            switch (state) {
                case 1:
                case 10:
                case 27:
                    stateStack.push(state);
                    log("state", "push " + state);
                    break;
                default:
                    break;
            }
            // Race (4) and injection (7) switch Main to orientation 0, and leaving them switches
            // back to 1. Meanwhile screenState 29 has renderFrame paint black.
            if (state == 4 || state == 7) {
                screenState = 29;
                Main.setOrientation(0);
            }
            if (screenState == 4 || screenState == 7) {
                screenState = 29;
                Main.setOrientation(1);
            }
            screenState = 0;
            // The main menu, splash and image are kept for the menu-like states listed here, so
            // returning to the menu does not reload them. Any other state drops them and runs the
            // collector.
            switch (state) {
                case 1:
                case 10:
                case 17:
                case 22:
                case 24:
                case 27:
                case 28:
                case 31:
                case 32:
                case 33:
                case 34:
                    break;
                default:
                    {
                        boolean hadSplash = splashSprites != null || mainMenu != null || splashImage != null;
                        splashSprites = null;
                        mainMenu = null;
                        splashImage = null;
                        if (hadSplash) {
                            System.gc();
                        }
                        break;
                    }
            }
            // Each scene object survives only while its own state is entered. The shop, book and
            // help sheets are kept across the states that draw them.
            if (state != 3) {
                matchScreen = null;
            }
            if (state != 4) {
                raceScene = null;
            }
            if (state != 5) {
                pingGame = null;
            }
            if (state != 6) {
                veinPuzzle = null;
            }
            if (state != 7) {
                injectionGame = null;
            }
            if (state != 8) {
                partsPuzzle = null;
            }
            if (state != 21 && state != 2) {
                quizDialog = null;
            }
            if (state != 25) {
                cutscene = null;
            }
            if (state != 13) {
                mapBackground = null;
                mapNodeOff = null;
                mapNodeDone = null;
                mapNodeOn = null;
                mapBase = null;
            }
            if (state != 22) {
                nameEntry = null;
            }
            if (state != 27 && state != 28) {
                miniGamesMenu = null;
            }
            if (state != 23 && state != 2 && state != 14 && state != 15 && state != 44 && state != 43) {
                shopScreen = null;
            }
            if (state != 24) {
                awardsScene = null;
            }
            if (state != 10 && state != 14 && state != 15 && state != 44 && state != 43 && state != 16 && state != 41
                    && state != 36) {
                bookSprites = null;
            }
            if (state != 14 && state != 15 && state != 44 && state != 43) {
                helpSprites = null;
            }
            // The HUD panel and its click fade are loaded only for the location, the mini-games
            // and the quiz.
            boolean usesPanel;
            switch (state) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 21:
                    usesPanel = true;
                    break;
                default:
                    usesPanel = false;
                    break;
            }
            if (!usesPanel) {
                panelSprites = null;
                panelClickEffect = null;
            }
            System.gc();
            if ((state == 10 || state == 14 || state == 15 || state == 44 || state == 43 || state == 16 || state == 41
                    || state == 36) && bookSprites == null) {
                bookSprites = SpriteSheet.load("/book", screenWidth, 1280, false);
            }
            if ((state == 14 || state == 15 || state == 44 || state == 43) && helpSprites == null) {
                helpSprites = SpriteSheet.load("/help", screenWidth, 1280, true);
            }
            if (usesPanel && panelSprites == null) {
                // The panel sheet is scaled from an 850 px base to the screen width clamped into
                // 480 to 850. Example: a 1280 px screen uses 850 and a 320 px screen uses 480.
                int panelSize = GameUtils.clamp(screenWidth, 480, 850);
                (panelSprites = SpriteSheet.load("/panel", panelSize, 850, true)).scaleAll(panelSize, 850);
                panelClickEffect = new PixelImage(panelSprites.getFrame(1, 0), 16777215);
            }
            switch (state) {
                case 1:
                    ServerAd.onMainMenu();
                    resumeFlag = false;
                    initSplash();
                    if (firstRun) {
                        SecureStore.verifyIntegrity();
                        firstRun = false;
                    }
                    if (mainMenu == null) {
                        OptionMenu menu = new OptionMenu();
                        mainMenu = menu;
                        // Five buttons run along the bottom, spaced by screenWidth/128. firstX
                        // puts two button widths and gaps left of a centred play button, so playX
                        // equals centerX minus half of frame 6's width. Example: at 800 px with
                        // gap 6 and frames 80 and 120 wide, firstX is 168 and playX is 340. The
                        // frame numbers in these strips match the choice numbers updateFrame
                        // handles.
                        int baseSize = screenWidth > 1000 ? 800 : 600;
                        menu.layer = SpriteSheet.load("/menu", screenHeight, baseSize, true);
                        menu.items[0] = new ItemStrip(menu, new int[]{0}, 0, 0);
                        int gap = screenWidth >> 7;
                        int firstX = centerX - (menu.layer.getFrameWidth(6) >> 1) - (menu.layer.getFrameWidth(4) + gap << 1);
                        int buttonY = screenHeight - menu.layer.getFrameHeight(6) - gap;
                        int step = menu.layer.getFrameWidth(4) + gap;
                        menu.items[1] = new ItemStrip(menu, new int[]{5, 8, 9, 10, 11}, firstX, buttonY);
                        int secondX = firstX + step;
                        menu.items[2] = new ItemStrip(menu, new int[]{4, 12, 13}, secondX, buttonY);
                        int playX = secondX + step;
                        menu.selected = 3;
                        menu.items[3] = new ItemStrip(menu, new int[]{6}, playX, buttonY);
                        int socialX = playX + (menu.layer.getFrameWidth(6) + gap);
                        // With cloud support the social strip gets frame 18, which updateFrame
                        // maps to the award download state 37.
                        if (Platform.isCloudEnabled()) {
                            menu.items[4] = new ItemStrip(menu, new int[]{3, 15, 16, 17, 18}, socialX, buttonY);
                        } else {
                            menu.items[4] = new ItemStrip(menu, new int[]{3, 15, 16, 17}, socialX, buttonY);
                        }
                        int lastX = socialX + step;
                        menu.items[5] = new ItemStrip(menu, new int[]{2}, lastX, buttonY);
                        menu.items[6] = new ItemStrip(menu, new int[]{1}, screenWidth - menu.layer.getFrameWidth(1), 0);
                        menu.items[7] = new ItemStrip(menu, new int[]{1}, screenWidth - menu.layer.getFrameWidth(1), 0);
                        int cornerX = screenWidth - menu.layer.getFrameWidth(7) - gap;
                        int cornerY = screenHeight - menu.layer.getFrameHeight(7) - gap;
                        // On screens 240 px high or less, the corner button moves to just above
                        // the right end of the bottom row.
                        if (screenHeight <= 240) {
                            cornerX = menu.layer.getFrameWidth(4) + lastX - menu.layer.getFrameHeight(7);
                            cornerY = buttonY - menu.layer.getFrameHeight(7);
                        }
                        menu.items[8] = new ItemStrip(menu, new int[]{7}, cornerX, cornerY);
                        menu.textGlyph = new PixelImage(menu.layer.getFrame(0, 0), 16777215);
                        menu.highlightGlyph = new PixelImage(menu.layer.getFrame(6, 0), 16777215);
                        menu.iconGlyph = new PixelImage(menu.layer.getFrame(2, 0), 16777215);
                        menu.fallbackGlyph = new PixelImage(menu.layer.getFrame(14, 0), 16777215);
                    }
                    playMusic("music_menu");
                    break;
                case 3:
                    (matchScreen = new Match3Board()).startLevel();
                    playMusic("music_match");
                    // When LocationScreen.markSeen(24) returns true, the "mini4" text is queued,
                    // and updateMessageBox shows it before the match board takes input. The other
                    // mini-games below do the same with their own numbers.
                    if (LocationScreen.markSeen(24)) {
                        messageQueue.addElement(GameUtils.getPropertyOrKey("mini4"));
                    }
                    break;
                case 4:
                    (raceScene = new RaceScene()).initRace();
                    playMusic("music_race");
                    if (LocationScreen.markSeen(23)) {
                        messageQueue.addElement(GameUtils.getPropertyOrKey("mini3"));
                    }
                    break;
                case 5:
                    (pingGame = new PingGame()).init();
                    playMusic("music_ping");
                    if (LocationScreen.markSeen(27)) {
                        messageQueue.addElement(GameUtils.getPropertyOrKey("mini7"));
                    }
                    break;
                case 6:
                    (veinPuzzle = new VeinPuzzle()).startLevel();
                    playMusic("music_ping");
                    if (LocationScreen.markSeen(21)) {
                        messageQueue.addElement(GameUtils.getPropertyOrKey("mini1"));
                    }
                    break;
                case 7:
                    (injectionGame = new GameScene()).configure();
                    playMusic("music_race");
                    if (LocationScreen.markSeen(26)) {
                        messageQueue.addElement(GameUtils.getPropertyOrKey("mini6"));
                    }
                    break;
                case 8:
                    (partsPuzzle = new PartsPuzzleScene()).initLayout();
                    if (LocationScreen.markSeen(22)) {
                        messageQueue.addElement(GameUtils.getPropertyOrKey("mini2"));
                    }
                    break;
                case 10:
                    buildLevelList();
                    break;
                case 13:
                    // The map uses a base sheet and one node sheet loaded three times: plain,
                    // BRIGHT_TINT and MIST_TINT. drawMap picks among them for current, visited and
                    // unreached nodes.
                    mapBase = SpriteSheet.load(getDataDir() + "/karta", 1);
                    mapNodeOn = SpriteSheet.load(getDataDir() + "/karta2", 1);
                    mapNodeDone = SpriteSheet.load(getDataDir() + "/karta2", ColorTransform.BRIGHT_TINT, 1);
                    mapNodeOff = SpriteSheet.load(getDataDir() + "/karta2", ColorTransform.MIST_TINT, 1);
                    mapBackground = SpriteSheet.load(getDataDir() + "/karta_back", 1);
                    // The focus starts at the map's bottom-left corner, so the camera eases from
                    // there to the current node once drawMap updates the focus.
                    mapFocusX = 0;
                    mapFocusY = mapBackground.getFrameHeight(0);
                    mapFollow = true;
                    break;
                case 15:
                    buildHelpMenu("helpCat");
                    break;
                case 41:
                case 16:
                    // screenState is set early because buildAbout reads it to tell the about page
                    // (16) from state 41.
                    screenState = state;
                    buildAbout("about");
                    break;
                case 17:
                    {
                        // The language entry is appended to the settings menu only when lang_list
                        // exists, giving it index 2 for updateFrame.
                        String[] items = GameUtils.splitLines("settingsMenu");
                        String[] withLanguage = new String[items.length + 1];
                        if (GameUtils.getProperty("lang_list", null) != null) {
                            for (int i = 0; i < items.length; i++) {
                                withLanguage[i] = items[i];
                            }
                            withLanguage[withLanguage.length - 1] = GameUtils.getPropertyOrKey("settingsLang");
                            items = withLanguage;
                        }
                        buildMenu(items, null);
                        activeMenu.centerAndLayout();
                        break;
                    }
                case 18:
                    {
                        // Restart: drops the location, rewinds sequenceIndex to the level's 'E'
                        // line and raises its replay count, which changes the seed. It then loads
                        // part 4 of "r" (map location and restart flags) and re-runs the sequence.
                        // It returns at once because runSequence has already set the screen.
                        if (SaveProfile.instance.locationScreen != null) {
                            SaveProfile.instance.locationScreen = null;
                            GameUtils.collectGarbage();
                        }
                        SaveProfile.instance.sequenceIndex = previousEpisodeStart(SaveProfile.instance.sequenceIndex);
                        int levelNo = levelIndexAt(SaveProfile.instance.sequenceIndex);
                        SaveProfile.instance.replays[levelNo]++;
                        loadGame("r", 4);
                        restartRequested = true;
                        runSequence();
                        return;
                    }
                // This option turns sound on, then the loop runs again as state 1. State 26 does
                // the same after wiping the profile.
                case 19:
                    SoundManager.enabled = true;
                    state = 1;
                    continue;
                case 20:
                    buildMenu(GameUtils.splitCommas("lang_list"), null);
                    activeMenu.gap = 1;
                    activeMenu.centerAndLayout();
                    break;
                case 21:
                    buildQuiz();
                    playMusic("music_ping");
                    if (LocationScreen.markSeen(25)) {
                        messageQueue.addElement(GameUtils.getPropertyOrKey("mini5"));
                    }
                    break;
                case 22:
                    {
                        VirtualKeyboard entry = new VirtualKeyboard();
                        nameEntry = entry;
                        String[] characters = GameUtils.splitLines("chars");
                        entry.rows = characters;
                        entry.font = bodyFont;
                        entry.clearOnType = true;
                        entry.screenWidth = Main.game.getWidth();
                        entry.screenHeight = Main.game.getHeight();
                        // The keyboard is scaled by whichever screen side is smaller relative to a
                        // 1024 by 600 reference. Example: 800 by 480 gives ratios 78 and 80, so it
                        // scales by 800 of 1024. A screen at or above the reference passes 0 and
                        // 0, and screens 900 px wide or more use 480 of 800.
                        int widthRatio = screenWidth * 100 / 1024;
                        int heightRatio = screenHeight * 100 / 600;
                        int size;
                        if (widthRatio < heightRatio) {
                            size = screenWidth;
                        } else {
                            size = screenHeight;
                        }
                        int baseSize;
                        if (widthRatio < heightRatio) {
                            baseSize = 1024;
                        } else {
                            baseSize = 600;
                        }
                        if (size >= baseSize) {
                            baseSize = 0;
                            size = 0;
                        }
                        entry.tiles = SpriteSheet.load("/keyboard", screenWidth >= 900 ? 480 : size, screenWidth >= 900 ? 800 : baseSize, true);
                        // A new name starts as the current slot's name when neither singleProfile
                        // nor demoMode is set, and as the "Enter_Name" text otherwise.
                        if (!singleProfile && !demoMode) {
                            entry.text = SlotManager.getNames()[SlotManager.getCurrentIndex()];
                            break;
                        }
                        entry.text = GameUtils.getPropertyOrKey("Enter_Name");
                        break;
                    }
                case 23:
                    if (shopScreen == null) {
                        (shopScreen = new ShopScreen()).load();
                    }
                    break;
                case 24:
                    if (awardsScene == null) {
                        (awardsScene = new AwardsScene()).initLayout();
                    }
                    break;
                case 26:
                    deleteProfileSaves();
                    resetProfile();
                    SaveProfile.instance.locationScreen = null;
                    saveAll();
                    state = 1;
                    continue;
                case 27:
                    (miniGamesMenu = new MiniGamesMenu()).initLayout();
                    playMusic("music_menu");
                    break;
                case 31:
                    buildMenu(GameUtils.splitLines(SlotManager.getNames().length > 1 ? "More_profile_menu" : "One_profile_menu"), null);
                    activeMenu.centerAndLayout();
                    break;
                case 32:
                    // Asks for confirmation: OK goes to 34, which deletes the profile's records
                    // and slot, and back returns to the profile menu 31.
                    showMessageBox(GameUtils.getPropertyOrKey("Delete_profile_Q"), 34, 31);
                    break;
                case 33:
                    saveAll();
                    buildMenu(SlotManager.getNames(), null);
                    activeMenu.centerAndLayout();
                    break;
                case 34:
                    {
                        GameUtils.deleteRecordStore("p_" + SaveProfile.instance.getName());
                        GameUtils.deleteRecordStore("c_" + SaveProfile.instance.getName());
                        GameUtils.deleteRecordStore("r_" + SaveProfile.instance.getName());
                        if (SaveProfile.instance.sequence != null) {
                            for (int i = 0; i < SaveProfile.instance.sequence.length; i++) {
                                GameUtils.deleteRecordStore("h" + i + "_" + SaveProfile.instance.getName());
                                GameUtils.deleteRecordStore("i" + i + "_" + SaveProfile.instance.getName());
                            }
                        }
                        SlotManager.removeCurrent();
                        break;
                    }
                case 36:
                    {
                        // Online scores are fetched only after the left button asked for them
                        // (showOnlineScores); otherwise buildHighScores lists local slots.
                        String[][] scores = showOnlineScores ? SaveProfile.instance.topScores("scrubs1", 0, 3, 3, 3) : null;
                        if (showOnlineScores) {
                            loadingShown = false;
                        }
                        buildHighScores(scores);
                        break;
                    }
                case 44:
                    helpOpen = true;
                    buildOtherHelp(GameUtils.splitLines("OtherHelpCat"));
                    break;
                case 46:
                    // Fetches resources on a new thread while updateFrame keeps the loading screen
                    // up in state 46 and renderFrame adds the waiting text.
                    new Thread(new ResourceDownloader()).start();
                    break;
                default:
                    break;
            }
            // Reached by every state that did not return or loop above. Resetting the input flags
            // keeps a tap or key from the old screen from acting on the new one.
            screenState = state;
            frameTicks = 0;
            requestRedraw();
            resetFrameFlags();
            loadingShown = false;
            break;
        }
    }

    /**
     * Call with false before drawing, to store the origin and add springOffset, and with true
     * after, to put it back. The calls must come in pairs, or the menu drifts by the offset.
     */
    static void applySpringOffset(ListMenu menu, boolean restore) {
        if (restore) {
            menu.originX = savedX;
            menu.originY = savedY;
        } else {
            savedX = menu.originX;
            savedY = menu.originY;
            menu.originX += springOffset.x;
            menu.originY += springOffset.y;
        }
    }

    /**
     * Draws the left button at the bottom-left and the right one at the bottom-right; a negative
     * frame hides a button. A press is registered when draw returns true while a tap is pending
     * and cooldownTicks is zero. It posts 32 for the left or 64 for the right, starts a 15-frame
     * cooldown, plays a sound chosen by frame and spawns a fade of clickEffect over the button.
     */
    static void drawSoftButtons(com.jalrorel.sdk.android.Graphics graphics, int leftFrame, int rightFrame) {
        if (leftFrame >= 0 && buttonSprites.draw(graphics, leftFrame, 0, screenHeight, 0, 0) && touchPending && cooldownTicks <= 0) {
            touchPending = false;
            nextInput = 32;
            cooldownTicks = 15;
            if (soundPlayer != null) {
                playButtonSound(leftFrame);
            }
            int effectY = buttonSprites.getTop(leftFrame) + screenHeight;
            EffectSlot.spawnPixelFade(5, clickEffect.pixels, 0 - clickEffect.padding, effectY - clickEffect.padding, clickEffect.width, clickEffect.height, 0, 0);
        }
        if (rightFrame >= 0 && buttonSprites.draw(graphics, rightFrame, screenWidth, screenHeight, 0, 8) && touchPending && cooldownTicks <= 0) {
            touchPending = false;
            nextInput = 64;
            cooldownTicks = 15;
            if (soundPlayer != null) {
                playButtonSound(rightFrame);
            }
            int effectX = screenWidth - buttonSprites.getFrameWidth(rightFrame);
            int effectY = screenHeight + buttonSprites.getTop(rightFrame);
            EffectSlot.spawnPixelFade(5, clickEffect.pixels, effectX - clickEffect.padding, effectY - clickEffect.padding, clickEffect.width, clickEffect.height, 0, 0);
        }
    }

    /**
     * Places corner frames 2 to 5 of the common sheet at the corners of a rectangle widened by
     * half the thickness on each side. Example: x 100 with thickness 10 puts the left corners at
     * 95.
     */
    static void drawCornerFrame(com.jalrorel.sdk.android.Graphics graphics, int x, int y, int width, int height, int thickness) {
        int left = x - (thickness >> 1);
        int top = y - (thickness >> 1);
        int outerWidth = width + thickness;
        int outerHeight = height + thickness;
        commonSprites.draw(graphics, 2, left, top, 0, 0);
        commonSprites.draw(graphics, 3, left + outerWidth, top, 0, 0);
        commonSprites.draw(graphics, 4, left, top + outerHeight, 0, 0);
        commonSprites.draw(graphics, 5, left + outerWidth, top + outerHeight, 0, 0);
    }

    /**
     * Draws a frame from nine parts: base+0 to 8 are the top-left, top, top-right, left, centre,
     * right, bottom-left, bottom and bottom-right pieces. With fit, a size smaller than the two
     * corners together is raised to that size and centred. Example: corners 16 wide and a 20 px
     * area give width 32 shifted 6 px left. With fillBottom, the middle is capped at the left
     * edge's height and parts 9 to 11 fill the rest.
     */
    static void drawNineSlice(com.jalrorel.sdk.android.Graphics graphics, int x, int y, int width, int height, SpriteSheet sheet, int base, boolean fit,
            boolean fillBottom) {
        int frameWidth = sheet.getFrameWidth(base + 0) + sheet.getFrameWidth(base + 2);
        int frameHeight = sheet.getFrameHeight(base + 0) + sheet.getFrameHeight(base + 6);
        if (fit) {
            if (width < frameWidth) {
                x += width - frameWidth >> 1;
            } else {
                frameWidth = width;
            }
            if (height < frameHeight) {
                y += height - frameHeight >> 1;
            } else {
                frameHeight = height;
            }
        } else {
            frameWidth = width;
            frameHeight = height;
        }
        int topHeight = sheet.getFrameHeight(base + 1);
        int bottomCornerHeight = sheet.getFrameHeight(base + 6);
        int topLeftWidth = sheet.getFrameWidth(base + 0);
        int topRightWidth = sheet.getFrameWidth(base + 2);
        int leftWidth = sheet.getFrameWidth(base + 3);
        int rightWidth = sheet.getFrameWidth(base + 5);
        int bottomLeftWidth = sheet.getFrameWidth(base + 6);
        int bottomHeight = sheet.getFrameHeight(base + 7);
        int bottomRightWidth = sheet.getFrameWidth(base + 8);
        int middleHeight = frameHeight - topHeight - bottomCornerHeight;
        if (fillBottom) {
            middleHeight = Math.min(middleHeight, sheet.getFrameHeight(base + 3));
            int restHeight = frameHeight - topHeight - bottomCornerHeight - middleHeight;
            sheet.drawAnim(graphics, base + 10, x + leftWidth, y + topHeight + middleHeight, frameWidth - leftWidth - rightWidth, restHeight, 0);
            sheet.drawAnim(graphics, base + 9, x, y + topHeight + middleHeight, leftWidth, restHeight, 0);
            sheet.drawAnim(graphics, base + 11, x + frameWidth - rightWidth, y + topHeight + middleHeight, rightWidth, restHeight, 0);
        }
        sheet.drawAnim(graphics, base + 4, x + leftWidth, y + topHeight, frameWidth - leftWidth - rightWidth, middleHeight, 0);
        sheet.drawAnim(graphics, base + 1, x + topLeftWidth, y, frameWidth - topLeftWidth - topRightWidth, topHeight, 0);
        sheet.drawAnim(graphics, base + 7, x + bottomLeftWidth, y + frameHeight - bottomHeight, frameWidth - bottomLeftWidth - bottomRightWidth, bottomHeight, 0);
        sheet.drawAnim(graphics, base + 3, x, y + topHeight, leftWidth, middleHeight, 0);
        sheet.drawAnim(graphics, base + 5, x + frameWidth - rightWidth, y + topHeight, rightWidth, middleHeight, 0);
        // Corners are drawn last, over the stretched edges, and with frameTicks so animated
        // corners advance.
        sheet.draw(graphics, base + 0, x, y, frameTicks, 0);
        sheet.draw(graphics, base + 2, x + frameWidth, y, frameTicks, 8);
        sheet.draw(graphics, base + 6, x, y + frameHeight, frameTicks, 32);
        sheet.draw(graphics, base + 8, x + frameWidth, y + frameHeight, frameTicks, 40);
    }

    /**
     * Draws a menu inside two nested frames from the pause sheet. The outer one uses parts from 0
     * with bottom fill and the inner one parts from 12. Padding is a quarter of frame 13's width
     * across and half of frame 20's height down, and the box is lowered by a quarter of that
     * height. When decorated, ornaments 22 to 29 are added around the edges.
     */
    static void drawPauseMenu(com.jalrorel.sdk.android.Graphics graphics, ListMenu menu, boolean decorated) {
        int padX = pauseSprites.getFrameWidth(13) >> 2;
        int padY = pauseSprites.getFrameHeight(20) >> 1;
        int menuX = menu.originX;
        int menuY = menu.originY;
        int menuWidth = menu.width;
        int menuHeight = menu.height;
        int left = menuX - padX;
        int width = menuWidth + (padX + padX);
        int height = menuHeight + (padY + padY);
        int top = menuY - padY + (padY >> 2);
        int border = pauseSprites.getFrameWidth(0);
        drawNineSlice(graphics, left - border, top - border, width + border + border, height + border + border, pauseSprites, 0, true, true);
        if (decorated) {
            pauseSprites.draw(graphics, 29, left + width, top + (height >> 1), 0, 0);
        }
        drawNineSlice(graphics, left, top, width, height, pauseSprites, 12, true, false);
        pauseSprites.draw(graphics, 21, left + (width >> 1), top, 0, 0);
        menu.paint(graphics);
        if (menu == activeMenu) {
            // Scroll clouds are drawn only for activeMenu. A tap posts 1 on the upper cloud or 2
            // on the lower one, and each cloud appears only while the list can scroll that way.
            SpriteSheet clouds = SpriteSheet.load(getResolutionFolder() + "/oblako");
            if (!menu.atTop) {
                if (clouds.draw(graphics, 13, (menu.width >> 1) + menu.originX, menu.originY - 4, 0, 33) && touchPending) {
                    touchPending = false;
                    nextInput = 1;
                    requestRedraw();
                }
            }
            if (!menu.atBottom) {
                int middle = (menu.width >> 1) + menu.originX;
                if (clouds.draw(graphics, 14, middle, menu.height + menu.originY + 4, 0, 1) && touchPending) {
                    touchPending = false;
                    nextInput = 2;
                    requestRedraw();
                }
            }
        }
        if (decorated) {
            pauseSprites.draw(graphics, 22, left, top, 0, 0);
            pauseSprites.draw(graphics, 23, left + width, top, 0, 0);
            pauseSprites.draw(graphics, 24, left, top + height / 6, 0, 0);
            pauseSprites.draw(graphics, 25, left, top + (height >> 1), 0, 0);
            pauseSprites.draw(graphics, 26, left + width + 20, top + (height >> 1), 0, 0);
            pauseSprites.draw(graphics, 27, left, top + height, 0, 0);
            pauseSprites.draw(graphics, 28, left + (width >> 1), top + height, 0, 0);
        }
    }

    /**
     * A text containing "~" is drawn near the top, one line down. Other text is centred, and
     * lowered by 30 px for the press-to-continue prompt or in state 46 so it clears the loading
     * sprite.
     */
    static void drawText(com.jalrorel.sdk.android.Graphics graphics, String text) {
        if (text != null && text.length() != 0) {
            int textHeight = bodyFont.lineHeightValue();
            bodyFont.stringWidth(text);
            if (text.indexOf("~") != -1) {
                bodyFont.drawString(graphics, text, centerX, textHeight, 3);
            } else {
                bodyFont.drawString(graphics, text, centerX, !text.equals(GameUtils.getPropertyOrKey("PRESS_ON_SCREEN_TO_CONTINUE")) && screenState != 46 ? centerY : centerY + 30, 3);
            }
        }
    }

    /**
     * Draws the top panel, either whole or, with full false, raised so only its lower quarter
     * shows. Example: a 60 px panel is drawn at y -45. Frame 1 at the left is a button that posts
     * 64 with a sound and a fade. The right end holds a timer box 2.5 panel heights wide, and the
     * countdown text appears there only while countdown.elapsed() is negative.
     */
    static void drawHud(com.jalrorel.sdk.android.Graphics graphics, boolean full) {
        int panelHeight = panelSprites.getFrameHeight(0);
        int shift = panelHeight / 10;
        if (full) {
            panelSprites.drawAnim(graphics, 0, 0, 0, screenWidth, panelHeight, 0);
        } else {
            panelSprites.drawAnim(graphics, 0, 0, (panelHeight >> 2) - panelHeight, screenWidth, panelHeight, 0);
        }
        if (panelSprites.draw(graphics, 1, 0, 0, 0, 0) && touchPending) {
            touchPending = false;
            requestRedraw();
            playSound("touch");
            PixelImage effect = panelClickEffect;
            EffectSlot.spawnPixelFade(5, effect.pixels, 0 - effect.padding, 0 - effect.padding, effect.width, effect.height, 0, 0);
            nextInput = 64;
            cooldownTicks = 15;
        }
        // The title band is as wide as 25 zero digits of numberFont, and headerText is drawn near
        // its right end.
        int titleWidth = numberFont.stringWidth("0") * 25;
        int timerWidth = (panelHeight << 1) + (panelHeight >> 1);
        if (full) {
            int titleX = screenWidth - titleWidth >> 1;
            LocationScreen.drawSpriteRow(graphics, titleX, 0, panelSprites, 9, titleWidth, 0);
            if (headerText != null) {
                // The font is shared, so every shiftOffsetsY is undone straight after the draw.
                numberFont.shiftOffsetsY(shift);
                numberFont.drawString(graphics, headerText, titleX + titleWidth - panelSprites.getFrameWidth(11), panelHeight >> 1, 10);
                numberFont.shiftOffsetsY(-shift);
            }
        }
        int timerX = screenWidth - timerWidth;
        int timerCenterX = timerX + (timerWidth >> 1);
        int timerCenterY = panelHeight >> 1;
        // The clip limits the timer graphics to the timer box; it is reset to the full screen
        // before the box border is drawn.
        graphics.setClip(timerX, 0, timerWidth, panelHeight);
        panelSprites.draw(graphics, 28, timerCenterX, timerCenterY, 0, 3);
        if (countdown.text != null && countdown.elapsed() < 0) {
            altNumberFont.shiftOffsetsY(shift);
            altNumberFont.drawString(graphics, countdown.text, timerCenterX, timerCenterY, 3);
            altNumberFont.shiftOffsetsY(-shift);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        LocationScreen.drawSpriteRow(graphics, timerX, 0, panelSprites, 15, timerWidth, 0);
    }

    /**
     * Once errorText is set, renderFrame shows it on a strip at the top, and updateFrame waits
     * four seconds and exits.
     */
    static void recordError(Exception e) {
        e.printStackTrace();
        errorText = e.toString();
    }

    static void saveLog(String message) {
        log("save", message);
    }

    static void showMessage(String text, int okState) {
        showMessageBox(text, okState, Integer.MIN_VALUE);
    }

    /**
     * Builds a one-row box and clears countdown.text and the loading flag, so the box is visible
     * at once. updateMessageBox handles the input and drawMessageBox draws it.
     */
    static void showMessageBox(String text, int okState, int backState) {
        messageOkState = okState;
        messageBackState = backState;
        TextItem[] items = new TextItem[1];
        for (int i = 0; i < items.length; i++) {
            items[i] = new TextItem(null, -1, bodyFont, text, lineHeight);
        }
        (messageBox = new ListMenu(items)).centerAndLayout();
        countdown.text = null;
        loadingShown = false;
    }

    /**
     * Extracts every entry of the archive into directory, skipping entries that are existing
     * directories. It reads 1 KB at a time and writes each read straight to the file.
     */
    static void unzipArchive(String directory, String archiveName) {
        try {
            FileInputStream stream = new FileInputStream(directory + archiveName);
            ZipInputStream zip = new ZipInputStream(new BufferedInputStream(stream));
            while (true) {
                ZipEntry nextEntry = zip.getNextEntry();
                if (nextEntry == null) {
                    break;
                }
                ByteArrayOutputStream chunk = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                String name = nextEntry.getName();
                File file = new File(directory, "/" + name);
                if (file.exists() && file.isDirectory()) {
                    continue;
                }
                // Skip entries that would be written outside the target directory
                if (!file.getCanonicalPath().startsWith(new File(directory).getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (nextEntry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                FileOutputStream output = new FileOutputStream(directory + "/" + name);
                while (true) {
                    int read = zip.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    chunk.write(buffer, 0, read);
                    output.write(chunk.toByteArray());
                    chunk.reset();
                }
                output.close();
                zip.closeEntry();
            }
            zip.close();
        } catch (IOException e) {
            // A read or write error shows the storage error box and keeps the archive. That box's
            // back state -1 makes any input exit the game.
            showMessageBox(GameUtils.getPropertyOrKey("csh_error_storage"), Integer.MIN_VALUE, -1);
            return;
        }
        // Only a fully extracted archive is deleted.
        new File(directory, archiveName).delete();
    }

    /**
     * Merges "key: value" lines into GameUtils.properties. With a language id, only keys ending in
     * "_" plus that id are kept, stored without the suffix. Example: for id xx, "title_xx"
     * replaces "title". With nullKey itself, plain keys load until one starts with "ABOUT". With
     * null, every key loads. Reading ends at end of file.
     */
    private static void loadTranslation(String path, boolean utf, String language) throws IOException {
        InputStream input = Main.openStream(path);
        DataInputStream data = new DataInputStream(input);
        String suffix = null;
        if (language != null && language != nullKey) {
            suffix = "_" + language;
        }
        try {
            while (true) {
                String line = readLine(data, true);
                if (line == null) {
                    break;
                }
                int colon = line.indexOf(":");
                if (colon >= 0) {
                    String key = line.substring(0, colon);
                    // The value starts two characters after the colon, skipping the separator and
                    // one space. Example: "name: Bob" gives "Bob".
                    colon += 2;
                    String value = line.substring(colon, line.length());
                    if (language != null && language != nullKey) {
                        if (key.endsWith(suffix)) {
                            GameUtils.properties.put(key.substring(0, key.length() - (language.length() + 1)), value);
                        }
                        continue;
                    }
                    if (language == nullKey && key.startsWith(aboutPrefix)) {
                        break;
                    }
                    GameUtils.properties.put(key, value);
                }
            }
        } catch (EOFException e) {}
        data.close();
        System.gc();
    }

    /**
     * Reloads sounds from every group, whatever groups holds.
     */
    static void reloadSounds(String[] groups) {
        loadSounds(null);
    }

    private static void buildMenu(String[] labels, int[] icons) {
        TextItem[] items = new TextItem[labels.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = new TextItem(iconSprites, -1, bodyFont, labels[i], lineHeight);
        }
        activeMenu = new ListMenu(items);
    }

    /**
     * Fills the score book from online scores or, when scores is null, from local slots. Each row
     * joins fields 0 and 1 with ". " on the left page. scoreLabels keeps fields 2 and 3 joined for
     * drawBook to print on the right page. Fewer than three rows are padded to three blank rows.
     */
    private static void buildHighScores(String[][] scores) {
        BitmapFont font = titleFont;
        String[][] rows;
        if (scores == null) {
            rows = SlotManager.listSlots("scrubs1", true);
        } else {
            rows = scores;
        }
        String[] lines = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            lines[i] = rows[i][0] + ". " + rows[i][1];
        }
        TextItem[] items;
        if (lines.length <= 3) {
            items = new TextItem[3];
        } else {
            items = new TextItem[lines.length];
        }
        scoreLabels = new String[items.length];
        TextItem empty = new TextItem(font, "", 0);
        empty.padding = 0;
        empty.height = 0;
        for (int i = 0; i < items.length; i++) {
            items[i] = empty;
        }
        int index = 0;
        for (int i = 0; i < items.length; i++) {
            String line;
            if (i > lines.length - 1) {
                line = null;
            } else {
                line = lines[i];
            }
            if (line == null) {
                scoreLabels[i] = "";
                line = "";
            } else {
                scoreLabels[i] = rows[i][2] + rows[i][3];
            }
            items[index] = new TextItem(null, 0, font, line, lineHeight);
            items[index].padding = 2;
            index++;
        }
        (activeMenu = new ListMenu(items)).gap = 1;
        activeMenu.trackPositions = true;
        int listHeight = screenHeight - (bookSprites.getFrameHeight(24) << 1);
        int top = screenHeight - listHeight >> 1;
        int listWidth = screenWidth - (bookSprites.getFrameWidth(23) << 1);
        int left = screenWidth - listWidth >> 1;
        activeMenu.paged = true;
        activeMenu.layout(left, top, (listWidth >> 1) - 10, listHeight);
        requestRedraw();
    }

    /**
     * Category 1 covers help items 1 to 8, category 2 items 9 to 15 and category 3 items 16
     * onward. Item 0 belongs to none.
     */
    private static boolean isInHelpCategory(int category, int item) {
        return item == 0 ? false : category == 1 ? item > 0 && item < 9 : category == 2 ? item >= 9 && item < 16 : category == 3 ? item >= 16 : false;
    }

    /**
     * Passes touches to the news panel only while it is shown on the main menu. It reports the
     * event as consumed when the panel is ready, so the caller can skip the menu.
     */
    public static boolean newsPointerEvent(int action, int x, int y) {
        boolean consumed;
        if (!isNewsShown()) {
            consumed = false;
        } else {
            switch (action) {
                case 0:
                    newsService.pointerDragged(x, y); // release: its body sends TouchTracker code 0 (the SDK names of these two are swapped)
                    break;
                case 1:
                    newsService.pointerPressed(x, y);
                    break;
                case 2:
                    newsService.pointerReleased(x, y); // drag: its body sends TouchTracker code 2
                    break;
                default:
                    break;
            }
            consumed = newsService.isReady();
        }
        return consumed;
    }

    /**
     * Draws the menu background, then, once the combined splash image is loaded, the particles,
     * the image at the bottom centre and splash animations from 6 on, shifted by their offsets.
     * The result is always false.
     */
    static boolean drawSplashScreen(com.jalrorel.sdk.android.Graphics graphics) {
        drawBackground(graphics);
        if (splashImage != null) {
            updateParticles(graphics);
            graphics.drawImage(splashImage, (splashImage.getWidth() >> 7) + centerX, screenHeight, 33);
            int halfWidth = splashSprites.getLeft(4) + (splashSprites.getFrameWidth(4) >> 1);
            int left = centerX - halfWidth;
            for (int i = 6; i < splashSprites.animRanges.length >> 1; i++) {
                splashSprites.draw(graphics, i, left + splashOffsets[i].x, 2, 0, 0);
            }
        }
        return false;
    }

    /**
     * Pulls point toward zero by at most 30 per step, turns that pull into velocity clamped to
     * ±40, lets the velocity decay by 8 toward zero and adds it. It returns true if the point
     * moved. Example: x 100 with velocity 0 gives target 70 and velocity -30, decayed to -22, so x
     * becomes 48. Only point is read.
     */
    static boolean stepPhysics(Box point, int stiffnessX, int stiffnessY, int limitX, int limitY, int dampingX, int dampingY) {
        short oldX = point.x;
        short oldY = point.y;
        int targetX = GameUtils.approachCapped(point.x, 0, 30);
        int targetY = GameUtils.approachCapped(point.y, 0, 30);
        point.velocityX = (short) GameUtils.clamp(point.velocityX + targetX - oldX, -40, 40);
        point.velocityY = (short) GameUtils.clamp(point.velocityY + targetY - oldY, -40, 40);
        point.velocityX = (short) GameUtils.approachCapped(point.velocityX, 0, 8);
        point.velocityY = (short) GameUtils.approachCapped(point.velocityY, 0, 8);
        point.x = (short) (targetX + point.velocityX);
        point.y = (short) (point.velocityY + targetY);
        return oldX != point.x || oldY != point.y;
    }

    /**
     * Reads the stream to its end in 4 KB chunks and returns the bytes collected.
     */
    public static final byte[] readAllBytes(DataInputStream stream) throws IOException {
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        while (true) {
            int read = stream.read(buffer);
            if (read == -1) {
                return output.toByteArray();
            }
            output.write(buffer, 0, read);
        }
    }

    static int peekState() {
        return stateStack.peek();
    }

    /**
     * The main menu (1) and the mini-games menu (27) get the stretched back stripe. Every other
     * screen gets a plain colour fill.
     */
    static void drawBackground(com.jalrorel.sdk.android.Graphics graphics) {
        boolean menuScreen = screenState == 1 || screenState == 27;
        if (backStripe != null && menuScreen) {
            backStripe.drawAnim(graphics, 0, 0, 0, screenWidth, screenHeight, 0);
        } else {
            graphics.setColor(10268366);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }
    }

    static void logSeq(String message) {
        log("seq", message);
    }

    /**
     * Builds the help pages for a category from strings prefix+i, with flag strings prefix+i+"_f".
     * Flag 'i' splits a title into a picture item kept with a following text item. Flag 'n' keeps
     * a combined item with the next one. Items outside the category are hidden rather than
     * removed. Each 'i' title takes two slots, so the eight spare slots absorb up to eight of
     * them, and leftovers stay as the zero-height empty item.
     */
    private static void buildHelp(String prefix, int category) {
        BitmapFont font = titleFont;
        String[] titles = new String[GameUtils.getIntProperty(prefix + "Count", 0)];
        String[] flags = new String[titles.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = GameUtils.getProperty(prefix + i, null);
            flags[i] = GameUtils.getProperty(prefix + i + "_f", "");
        }
        TextItem[] items = new TextItem[titles.length + 8];
        TextItem empty = new TextItem(font, "", 0);
        empty.padding = 0;
        empty.height = 0;
        for (int i = 0; i < items.length; i++) {
            items[i] = empty;
        }
        int index = 0;
        for (int i = 0; i < titles.length; i++) {
            if (flags[i].indexOf(105) >= 0) {
                items[index] = new TextItem(helpSprites, i, null, null, 0);
                items[index].keepWithNext = true;
                items[index].padding = 4;
                items[index].hidden = !isInHelpCategory(category, i);
                index++;
                items[index] = new TextItem(null, 0, font, titles[i], 0);
                items[index].padding = 4;
                items[index].hidden = !isInHelpCategory(category, i);
                index++;
            } else {
                items[index] = new TextItem(helpSprites, i, font, titles[i], 0);
                items[index].padding = 4;
                if (flags[i].indexOf(110) >= 0) {
                    items[index].keepWithNext = true;
                }
                items[index].hidden = !isInHelpCategory(category, i);
                index++;
            }
        }
        (activeMenu = new ListMenu(items)).selected = -1;
        activeMenu.gap = font.lineHeightValue() >> 1;
        activeMenu.separatorColor = -1;
        activeMenu.trackPositions = true;
        int width = screenWidth - (screenWidth >> 3);
        int height = screenHeight - (screenHeight >> 3);
        int left = screenWidth - width >> 1;
        int top = screenHeight - height >> 1;
        activeMenu.layout(left, top, width, height);
        requestRedraw();
    }

    /**
     * Prints "[tag] message" to standard output.
     */
    private static void log(String tag, String message) {
        System.out.print("[");
        System.out.print(tag);
        System.out.print("] ");
        System.out.println(message);
    }

    /**
     * Rebuilds soundIds and the SoundManager from "/sounds_list". A "[group]" line turns inclusion
     * on or off for the lines after it, and a null groups includes all. Each clip path sits under
     * the package's external sounds folder. Its id is its running count, keyed by the name after
     * the last '/' (char 47). Example: "fx/touch" becomes key "touch". The path array doubles
     * whenever it is full.
     */
    static void loadSounds(String[] groups) {
        soundIds = new Hashtable<>();
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
            GameUtils.collectGarbage();
        }
        String[] lines = GameUtils.readStringsFromResource("/sounds_list");
        String[] paths = new String[8];
        boolean include = false;
        int count = 0;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.startsWith("[")) {
                include = groups == null || indexOf(groups, line.substring(1, line.indexOf("]"))) >= 0;
            } else if (include) {
                if (count >= paths.length) {
                    paths = GameUtils.resize(paths, paths.length << 1);
                }
                paths[count] = Environment.getExternalStorageDirectory().toString() + "/Android/data/"
                        + AppCtrl.context.getPackageName() + "/sounds/" + line;
                int slash = line.lastIndexOf(47);
                if (slash >= 0) {
                    slash++;
                    line = line.substring(slash);
                }
                soundIds.put(line, new Integer(count));
                count++;
            }
        }
        String[] files = GameUtils.resize(paths, count);
        for (int i = 0; i < files.length; i++) {
            log("sound", "loading " + files[i]);
        }
        soundPlayer = new SoundManager(files, 1, true);
    }

    /**
     * Keeps the best vitamin count per level and adds only the gain to the profile total. Example:
     * 3 stored and 5 found add 2. Reaching the level's goal grants award 1 and sets
     * allVitaminsFound. Award 2 follows when the goal came within parameter A of award 2 times
     * 1000 ms of the first vitamin. Award 3 follows once 21 levels counted in range 0 to 24 are
     * complete. It always returns true.
     */
    static boolean updateVitamins(int count) {
        log("seq", "updateVitamins " + count);
        if (count == 1) {
            firstVitaminTime = System.currentTimeMillis();
        }
        int levelNo = levelIndexAt(SaveProfile.instance.sequenceIndex);
        if (count > SaveProfile.instance.levelVitamins[levelNo]) {
            int gained = count - SaveProfile.instance.levelVitamins[levelNo];
            SaveProfile.instance.levelVitamins[levelNo] = (byte) count;
            SaveProfile.instance.vitamins = (short) (gained + SaveProfile.instance.vitamins);
        }
        if (count >= LocationScreen.vitaminGoal) {
            giveAward(1);
            SaveProfile.instance.allVitaminsFound[levelNo] = true;
            if (firstVitaminTime != 0L && System.currentTimeMillis() - firstVitaminTime <= awardParams[2 + 2] * 1000) {
                giveAward(2);
            }
            if (GameUtils.countTrue(SaveProfile.instance.allVitaminsFound, 0, 24) >= 21) {
                giveAward(3);
            }
        }
        return true;
    }

    static int getAwardParamA(int award) {
        return awardParams[award + award];
    }

    /**
     * Clears posted and current input and GameCanvas's touch flags, so a new screen starts with no
     * pending tap.
     */
    static void resetFrameFlags() {
        nextInput = 0;
        currentInput = 0;
        touchPending = false;
        GameCanvas.pointerDown = false;
        GameCanvas.stylusReleased = false;
        GameCanvas.stylusPressed = false;
    }

    /**
     * Draws one frame. An error replaces everything. State 38 first shows up to three publisher
     * logos for two seconds each. While loading, only the loading sprite appears. Otherwise the
     * screen is drawn only while redrawFrames is positive, with the message box taking priority
     * over the screen and the award popup drawn on top.
     */
    static void renderFrame(com.jalrorel.sdk.android.Graphics graphics) {
        if (errorText != null) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, graphics.getFont().getAscent());
            graphics.setColor(16711680);
            graphics.drawString(errorText, 0, 0, 20);
        } else {
            // Each logo that loads is drawn centred and held for two seconds inside the draw call,
            // then released. splashPending ensures the pass runs once.
            if (screenState == 38 && splashPending) {
                String[] logos = {"/prov.png", "/prov2.png", "/hero_logo.png"};
                int[] colors = {Localization.getInt("ProvColor", 16777215), Localization.getInt("ProvColor2", 16777215), 16777215};
                for (int i = 0; i < logos.length; i++) {
                    try {
                        logoImage = Glyph.createImage(logos[i]);
                    } catch (IOException e) {
                        logoImage = null;
                    }
                    if (logoImage != null) {
                        splashColor = colors[i];
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, 3);
                        GameUtils.sleep(2000L);
                        logoImage = null;
                        GameUtils.collectGarbage();
                    }
                }
                splashPending = false;
            }
            if (loadingShown) {
                drawBackground(graphics);
                if (loadingSprite != null) {
                    loadingSprite.draw(graphics, 0, centerX, centerY, frameTicks, 3);
                    if (screenState == 46) {
                        drawText(graphics, GameUtils.getPropertyOrKey("csh_waiting"));
                    }
                }
            } else {
                // A press, a release or a drag in progress forces a redraw, so screens that wait
                // for redraws still react to touch.
                if (GameCanvas.stylusPressed || GameCanvas.stylusReleased || GameCanvas.pointerDown && (GameCanvas.dragX != 0 || GameCanvas.dragY != 0)) {
                    requestRedraw();
                }
                if (redrawFrames-- > 0) {
                    // A release counts as a tap only if the drag was shorter than clickThreshold,
                    // which is 20 px on screens up to 600 px wide and 64 px above.
                    touchPending |= GameCanvas.stylusReleased && GameCanvas.dragDistance < clickThreshold;
                    // When the message box is drawn, or texts are still queued, the screen below
                    // is not drawn this frame; updateMessageBox opens the next queued box.
                    if (!drawMessageBox(graphics)) {
                        if (!TiledScroller.tilingEnabled) {
                            TiledScroller.targetCanvas = graphics;
                            TiledScroller.cameraY = 0;
                            TiledScroller.cameraX = 0;
                        }
                        switch (screenState) {
                            case 1:
                                {
                                    drawSplashScreen(graphics);
                                    mainMenu.draw(graphics);
                                    // While the news panel is open it covers the menu, and the
                                    // return skips the award popup for this frame.
                                    if (isNewsShown()) {
                                        newsService.paint(graphics, 0);
                                        if (isNewsOpen()) {
                                            return;
                                        }
                                    }
                                    break;
                                }
                            case 2:
                                if (SaveProfile.instance.locationScreen != null) {
                                    SaveProfile.instance.locationScreen.draw(graphics);
                                }
                                // Dialogs and the summary are drawn only when the location is idle
                                // and a step is blocking, matching when updateFrame feeds them
                                // input.
                                if ((SaveProfile.instance.locationScreen == null || SaveProfile.instance.locationScreen.isIdle()) && seqBlocking) {
                                    if (SaveProfile.instance.locationScreen == null) {
                                        drawBackground(graphics);
                                    }
                                    if (quizDialog != null) {
                                        quizDialog.draw(graphics);
                                    }
                                    if (activeMenu != null) {
                                        drawPauseMenu(graphics, activeMenu, false);
                                        // After a level end, the left button (frame 4) appears
                                        // only when Platform.isEnabled(2L). Its press posts 32,
                                        // which asks about sending the score.
                                        drawSoftButtons(graphics, levelDone && Platform.isEnabled(2L) ? 4 : -1, 0);
                                    }
                                }
                                if (SaveProfile.instance.locationScreen != null) {
                                    SaveProfile.instance.locationScreen.drawOverlay(graphics);
                                }
                                break;
                            case 3:
                                matchScreen.render(graphics);
                                break;
                            case 4:
                                raceScene.render(graphics);
                                break;
                            case 5:
                                pingGame.render(graphics);
                                break;
                            case 6:
                                veinPuzzle.paint(graphics);
                                break;
                            case 7:
                                injectionGame.render(graphics);
                                break;
                            case 8:
                                partsPuzzle.render(graphics);
                                break;
                            case 10:
                            case 14:
                            case 15:
                            case 16:
                            case 36:
                            case 41:
                            case 43:
                            case 44:
                                drawBook(graphics);
                                break;
                            case 13:
                                drawMap(graphics);
                                break;
                            case 17:
                            case 20:
                            case 31:
                            case 33:
                                {
                                    drawSplashScreen(graphics);
                                    // Settings, language and profile menus are drawn with the
                                    // spring offset and restored right after. The language screen
                                    // shows no soft buttons.
                                    applySpringOffset(activeMenu, false);
                                    drawPauseMenu(graphics, activeMenu, false);
                                    applySpringOffset(activeMenu, true);
                                    if (screenState != 20) {
                                        drawSoftButtons(graphics, screenState != 17 && screenState != 31 && screenState != 33 ? 0 : -1, 2);
                                    }
                                    break;
                                }
                            case 21:
                                drawBackground(graphics);
                                quizDialog.draw(graphics);
                                break;
                            case 22:
                                nameEntry.render(graphics);
                                break;
                            case 23:
                                shopScreen.render(graphics);
                                break;
                            case 24:
                                awardsScene.render(graphics);
                                break;
                            case 25:
                                cutscene.render(graphics);
                                break;
                            case 27:
                                miniGamesMenu.drawMenu(graphics);
                                break;
                            case 28:
                                drawBackground(graphics);
                                drawText(graphics, GameUtils.getPropertyOrKey("sendingSms"));
                                break;
                            case 29:
                                graphics.setColor(0);
                                graphics.fillRect(0, 0, Main.game.getWidth(), Main.game.getHeight());
                                break;
                            default:
                                break;
                        }
                        // The award box starts below the screen and, over its first 15 frames,
                        // rises at most 20 px per frame to 4 px above the bottom. After 90 frames
                        // it sinks 8 px per frame and is removed after 100, unless it is the final
                        // box. Example: 480 px screen with a 60 px box: it reaches 416 after four
                        // frames.
                        if (awardBox != null) {
                            ListMenu box = awardBox;
                            if (awardTimer < 15) {
                                box.originY = GameUtils.approachCapped(box.originY, screenHeight - box.height - 4, 20);
                            }
                            if (awardTimer > 90 && !awardFinal) {
                                box.originY += 8;
                            }
                            commonSprites.drawAnim(graphics, 0, box.originX, box.originY, box.width, box.height, 0);
                            box.paint(graphics);
                            if (++awardTimer > 100 && !awardFinal) {
                                awardBox = null;
                            }
                            requestRedraw();
                        }
                    }
                }
            }
        }
    }

    /**
     * Sounds are queued, not played. Only the lowest id requested before the next flushSound
     * plays. Example: "touch" id 5 then "complete" id 2 keeps 2. Unknown names are logged and
     * ignored.
     */
    static void playSound(String name) {
        Integer id = (Integer) soundIds.get(name);
        if (id == null) {
            log("sound", "not loaded " + name);
        } else {
            int value = id;
            if (pendingSoundId == -1 || value < pendingSoundId) {
                pendingSoundId = value;
                log("sound", "play " + name + " " + id);
            }
        }
    }

    /**
     * Writes the parts chosen by the mask in bit order: 4 is the map location and restart flags, 8
     * the inventory, 16 the location state logged as hog state and 32 the current game. The record
     * key is key + "_" + profile name. Example: 56 writes 8, 16 and 32, and 28 writes 4, 8 and 16.
     * Errors are printed and the save is dropped.
     */
    private static void saveGame(String key, int parts) {
        log("save", "save " + key + " " + Integer.toBinaryString(parts));
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataWriter output = new DataWriter(stream);
            if ((parts & 4) != 0) {
                log("save", "saving restart info ...");
                output.writeByte(SaveProfile.instance.mapLocation);
                GameUtils.writeBooleans(output, SaveProfile.instance.restartFlags);
            }
            if ((parts & 8) != 0) {
                log("save", "saving inventory ...");
                SaveProfile.instance.locationScreen.saveInventory(output);
            }
            if ((parts & 0x10) != 0) {
                log("save", "saving hog state...");
                SaveProfile.instance.locationScreen.saveState(output);
            }
            if ((parts & 0x20) != 0) {
                log("save", "saving current game...");
                SaveProfile.instance.locationScreen.saveGame(output);
            }
            output.close();
            com.jalrorel.sdk.android.SdkUtils.closeOutput(stream);
            com.jalrorel.sdk.android.SdkUtils.writeRecord(key + "_" + SaveProfile.instance.getName(), stream.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the in-game help list: a disabled picture header, then one entry per category. When
     * SecureStore.isInitialized() is true, an extra slot is made, taking its text from the element
     * after the last category. Selection starts on the first entry below the header.
     */
    private static void buildOtherHelp(String[] categories) {
        BitmapFont font = bodyFont;
        String[] lines;
        if (SecureStore.isInitialized()) {
            lines = new String[categories.length + 1];
        } else {
            lines = new String[categories.length];
        }
        lines[0] = "";
        for (int i = 1; i < lines.length; i++) {
            lines[i] = categories[i - 1];
        }
        TextItem[] items = new TextItem[lines.length];
        items[0] = new TextItem(helpSprites, 0, font, null, helpSprites.getFrameHeight(0) + font.lineHeightValue());
        for (int i = 1; i < lines.length; i++) {
            items[i] = new TextItem(null, 0, font, lines[i], lineHeight);
        }
        (activeMenu = new ListMenu(items)).setItemDisabled(0, true);
        activeMenu.shadeDisabled = false;
        activeMenu.selected = 1;
        activeMenu.gap = 1;
        activeMenu.separatorColor = 0;
        activeMenu.trackPositions = true;
        int width = screenWidth - (screenWidth >> 3);
        int height = screenHeight - (screenHeight >> 3);
        int left = screenWidth - width >> 1;
        int top = screenHeight - height >> 1;
        activeMenu.layout(left, top, width, height);
        requestRedraw();
    }

    static int getAwardParamB(int award) {
        return awardParams[award + award + 1];
    }

    /**
     * Caches the canvas size and its centre; every layout in this class reads these values.
     */
    static void initScreenSize() {
        screenWidth = Main.game.getWidth();
        screenHeight = Main.game.getHeight();
        System.out.println("initWH " + screenWidth + " " + screenHeight);
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
    }

    /**
     * Closes a frame: detaches TiledScroller from the canvas, drops any tap no button consumed,
     * advances effects and counts the frame.
     */
    static void endFrame(com.jalrorel.sdk.android.Graphics graphics) {
        TiledScroller.targetCanvas = null;
        touchPending = false;
        EffectSlot.updateAndDrawAll(graphics, 0, 0);
        frameTicks++;
    }

    /**
     * A background track name picks a random track, and keeps the current track if one of them is
     * already playing. Any other clip stops all sounds and starts, unless it is already playing.
     * Example: asking for "music_2" during "music_4" changes nothing.
     */
    public static void playMusic(String name) {
        if (soundPlayer != null) {
            log("sound", "playMusic " + name);
            boolean isTrack = indexOf(musicTracks, name) >= 0;
            String track = isTrack ? musicTracks[GameUtils.randomInRange(0, musicTracks.length)] : name;
            if (currentTrackId >= 0 && isTrack) {
                for (int i = 0; i < musicTracks.length; i++) {
                    if (currentTrackId == soundIndex(musicTracks[i])) {
                        return;
                    }
                }
            }
            int id = soundIndex(track);
            if (id >= 0 && !soundPlayer.isPlaying(id)) {
                soundPlayer.stopAll(true);
                soundPlayer.playClip(id, 1);
                currentTrackId = id;
            }
        }
    }

    /**
     * Reads the record's parts in the same bit order saveGame wrote them. A mask therefore has to
     * be the lowest bits of the mask used when saving. Example: "c" is saved with 56 and can be
     * loaded with 8, and "r" is saved with 28 and loaded with 4. The location screen refreshes
     * afterwards. Errors are printed and the load stops.
     */
    private static void loadGame(String key, int parts) {
        log("save", "load " + key + " " + Integer.toBinaryString(parts));
        LineDataInputStream input = com.jalrorel.sdk.android.SdkUtils.loadObject(key + "_" + SaveProfile.instance.getName());
        try {
            if ((parts & 4) != 0) {
                log("save", "loading restart info ...");
                SaveProfile.instance.mapLocation = input.readByte();
                SaveProfile.instance.restartFlags = GameUtils.readBooleans(input);
            }
            if ((parts & 8) != 0) {
                log("save", "loading inventory ...");
                SaveProfile.instance.locationScreen.loadInventory(input);
            }
            if ((parts & 0x10) != 0) {
                log("save", "loading hog state...");
                SaveProfile.instance.locationScreen.loadState(input);
            }
            if ((parts & 0x20) != 0) {
                log("save", "loading current game...");
                SaveProfile.instance.locationScreen.loadGame(input);
            }
            if (SaveProfile.instance.locationScreen != null) {
                SaveProfile.instance.locationScreen.refresh();
            }
            com.jalrorel.sdk.android.SdkUtils.closeInput(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void initGame() {
        initScreenSize();
        System.out.println(">>>>>>>>>>> HCLib.init");
        SecureStore.initialize(screenWidth, screenHeight, null, false, 40, 1, 232, SaveProfile.class);
        System.out.println(">>>>>>>>>>> ServerAd.init");
        ServerAd.init(2, 2, 10L, 1L, 1, 5, true, true, 0, 0);
        Localization.setLanguage(-1);
        splashPending = true;
        // State 38 and the repaint let renderFrame run its logo pass while initialization waits
        // two seconds.
        screenState = 38;
        Main.game.repaint();
        GameUtils.sleep(2000L);
        if (loadingSprite == null) {
            // The loading sprite comes from "/05", "/075" or "/1" by screen width, the same cut at
            // 500 and 860 px that getDataDir uses. Example: 480 px loads "/05loading".
            loadingSprite = SpriteSheet.load((screenWidth <= 500 ? "/05" : screenWidth <= 860 ? "/075" : "/1") + "loading");
        }
        beginLoading();
        GameUtils.properties = GameUtils.loadProperties(null, "/translate", ':');
        cheatsEnabled = GameUtils.getPropertyOrKey("").equals("1");
        lowResSprites = GameUtils.getPropertyOrKey("").equals("1");
        if (backStripe == null) {
            backStripe = SpriteSheet.load("/back_stripe", screenHeight, 800, false);
        }
        // Row spacing and the tap threshold double on screens wider than 600 px.
        if (screenWidth <= 600) {
            rowHeight = 24;
            rowGap = 18;
            clickThreshold = 20;
        } else {
            rowHeight = 48;
            rowGap = 24;
            clickThreshold = 64;
        }
        // Fonts come in three tiers: 600 px and wider (with larger digits above 900 px), 401 to
        // 599 px, and 400 px or less. The smaller tiers reuse numberFont as altNumberFont.
        if (screenWidth >= 600) {
            bodyFont = new BitmapFont("/fonts/font1", 3158112);
            titleFont = new BitmapFont("/fonts/fontt1", -1);
            if (screenWidth > 900) {
                numberFont = new BitmapFont("/fonts/fontd1");
                numberFontSelected = new BitmapFont("/fonts/fontd1", ColorTransform.WHITE_FADE);
                numberFontRed = new BitmapFont("/fonts/fontd1", 16711680);
                numberFontBlack = new BitmapFont("/fonts/fontd1", 0);
                (altNumberFont = new BitmapFont("/fonts/fontd2")).letterSpacing = -2;
            } else {
                numberFont = new BitmapFont("/fonts/fontd2");
                numberFontSelected = new BitmapFont("/fonts/fontd2", ColorTransform.WHITE_FADE);
                numberFontRed = new BitmapFont("/fonts/fontd2", 16711680);
                numberFontBlack = new BitmapFont("/fonts/fontd2", 0);
                (altNumberFont = new BitmapFont("/fonts/fontd3")).letterSpacing = -1;
            }
            titleFont.letterSpacing = 2;
            bodyFont.adjustOffsets(-2, 1);
            scoreFont = new BitmapFont("/fonts/score1");
        } else if (screenWidth > 400) {
            bodyFont = new BitmapFont("/fonts/font2", 3158112);
            titleFont = new BitmapFont("/fonts/font3", 3158112);
            numberFont = new BitmapFont("/fonts/fontd4");
            numberFontSelected = new BitmapFont("/fonts/fontd4", ColorTransform.WHITE_FADE);
            numberFontRed = new BitmapFont("/fonts/fontd4", 16711680);
            numberFontBlack = new BitmapFont("/fonts/fontd4", 0);
            altNumberFont = numberFont;
            titleFont.letterSpacing = 2;
            bodyFont.adjustOffsets(-1, 1);
            scoreFont = new BitmapFont("/fonts/score2");
        } else {
            bodyFont = new BitmapFont("/fonts/font3", 3158112);
            titleFont = new BitmapFont("/fonts/font4", 0);
            numberFont = new BitmapFont("/fonts/fontd4");
            numberFontSelected = new BitmapFont("/fonts/fontd4", ColorTransform.WHITE_FADE);
            numberFontRed = new BitmapFont("/fonts/fontd4", 16711680);
            numberFontBlack = new BitmapFont("/fonts/fontd4", 0);
            altNumberFont = numberFont;
            bodyFont.adjustOffsets(-1, 1);
            titleFont.letterSpacing = 1;
            scoreFont = new BitmapFont("/fonts/score3");
        }
        bodyFont.outlineGlyphs(12632319);
        numberFont.outlineGlyphs(16777088);
        numberFontRed.outlineGlyphs(16711680);
        numberFontBlack.outlineGlyphs(0);
        scoreFont.outlineGlyphs(255);
        // Adds icon frame 4 as a '^' glyph in the title font, bottom-aligned to its line height,
        // then re-sorts the glyph table so the lookup finds it.
        Glyph icon = SpriteSheet.load("/icons", GameUtils.clamp(screenHeight, 0, 600), 800, false).getFrame(4, 0);
        titleFont.addGlyph('^', icon, 1, titleFont.lineHeightValue() - icon.getHeight(), icon.getWidth() + 2);
        titleFont.sortGlyphs();
        // Example: a 20 px body line gives lineHeight 40 on screens taller than 500 px and 30
        // otherwise.
        lineHeight = (lineHeight = bodyFont.lineHeightValue()) + (screenHeight > 500 ? lineHeight : lineHeight >> 1);
        loadSharedSprites();
        serviceEnabled = GameUtils.getPropertyOrKey("YC_SERVICE_ENABLED").equals("1");
        hintsEnabled = GameUtils.getPropertyOrKey("").equals("1");
        if (particleSprites == null) {
            particleSprites = SpriteSheet.load(screenHeight < 400 ? "/back_small" : "/back_medium");
        }
        // A one-slot array makes initSplash take its full setup branch.
        splashOffsets = new Box[1];
        // With a language list, a saved language id loads its translation; without one, the
        // language screen (20) asks first. Then startup goes on in the same order in each path. A
        // missing data file named by "Csh_fl_name" starts the download state 46. No profile
        // creates a slot and asks for a name. Otherwise the sound question appears.
        if (GameUtils.getProperty("lang_list", null) != null) {
            if (languageId != null) {
                try {
                    loadTranslation("/translate", true, languageId);
                    loadAwardParams();
                    if (!new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/",
                            AppCtrl.context.getPackageName() + "/" + GameUtils.getPropertyOrKey("Csh_fl_name")).exists()) {
                        setState(46);
                    } else if (SaveProfile.instance == null) {
                        SlotManager.addSlot(" ");
                        singleProfile = false;
                        loadSounds(null);
                        setState(22);
                    } else {
                        loadSounds(null);
                        startMainMenu();
                    }
                    firstLaunch = false;
                } catch (Exception e) {}
            } else {
                loadSounds(null);
                setState(20);
            }
        } else {
            languageId = GameUtils.getPropertyOrKey("LANG_ID");
            loadAwardParams();
            if (!new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/",
                    AppCtrl.context.getPackageName() + "/" + GameUtils.getPropertyOrKey("Csh_fl_name")).exists()) {
                setState(46);
            } else if (SaveProfile.instance == null) {
                SlotManager.addSlot(" ");
                singleProfile = false;
                loadSounds(null);
                setState(22);
            } else {
                loadSounds(null);
                startMainMenu();
            }
        }
    }

    /**
     * Grants an award once. It marks it earned, copies every earned flag into the profile's award
     * bytes and queues it for a popup. When awards 1 to 39 are all earned it grants 40. That
     * recursion stops on the next call, because 40 is then already earned.
     */
    static void giveAward(int award) {
        log("seq", "giveAward " + award);
        if (!SaveProfile.instance.earnedAwards[award]) {
            SaveProfile.instance.earnedAwards[award] = true;
            byte[] flags = SaveProfile.instance.awardBytes();
            for (int i = 0; i < flags.length; i++) {
                if (SaveProfile.instance.earnedAwards[i]) {
                    flags[i] = 1;
                }
            }
            SaveProfile.instance.setAwardBytes(flags);
            awardStack.push(award);
            log("seq", "award granted");
            awardGranted = true;
            for (int i = 1; i < 40; i++) {
                if (!SaveProfile.instance.earnedAwards[i]) {
                    return;
                }
            }
            giveAward(40);
            awardGranted = true;
        }
    }

    /**
     * Every 16 frames, one particle starts in the first free slot at a random point. Positions are
     * stored times 16, and the velocity is the random direction scaled to length 10. Example:
     * direction (300, 400) has length 500 and gives velocity (6, 8). Drawn particles cycle through
     * the sheet's frames.
     */
    static void updateParticles(com.jalrorel.sdk.android.Graphics graphics) {
        if ((frameTicks & 0xf) == 0) {
            int spawnX = GameUtils.randomInRange(0, screenWidth);
            int spawnY = GameUtils.randomInRange(0, screenHeight);
            int dirX = GameUtils.randomInRange(-384, 384);
            int dirY = GameUtils.randomInRange(-384, 384);
            short[] data = particles;
            for (int i = 0; i < data.length; i += 4) {
                if (data[i + 0] == 0 && data[i + 1] == 0) {
                    data[i + 0] = (short) (spawnX << 4);
                    data[i + 1] = (short) (spawnY << 4);
                    int length = GameUtils.sqrt(dirX * dirX + dirY * dirY);
                    if (length == 0) {
                        length++;
                    }
                    data[i + 2] = (short) (dirX * 10 / length);
                    data[i + 3] = (short) (dirY * 10 / length);
                    break;
                }
            }
        }
        short[] data = particles;
        // A particle past a margin of 1/32 of the smaller screen side is nudged back by one unit
        // per frame, giving a soft bounce.
        int margin = Math.min(screenWidth, screenHeight) >> 5;
        int maxX = screenWidth - margin;
        int maxY = screenHeight - margin;
        int frame = 0;
        for (int i = 0; i < data.length; i += 4) {
            if (data[i + 0] != 0 || data[i + 1] != 0) {
                particleSprites.draw(graphics, frame, data[i + 0] >> 4, data[i + 1] >> 4, 0, 3);
                frame++;
                if (frame >= particleSprites.animRanges.length >> 1) {
                    frame = 0;
                }
                data[i + 0] += data[i + 2];
                data[i + 1] += data[i + 3];
                int posX = data[i + 0] >> 4;
                int posY = data[i + 1] >> 4;
                if (posX < margin) {
                    data[i + 2]++;
                }
                if (posY < margin) {
                    data[i + 3]++;
                }
                if (posX > maxX) {
                    data[i + 2]--;
                }
                if (posY > maxY) {
                    data[i + 3]--;
                }
                // Held key bits steer every particle: 0x201 raises x velocity, 0x402 lowers it,
                // 0x804 raises y velocity and 0x30 lowers it. Speeds stay within ±40.
                int keys = GameCanvas.keyMask;
                if ((keys & 0x201) != 0) {
                    data[i + 2]++;
                }
                if ((keys & 0x402) != 0) {
                    data[i + 2]--;
                }
                if ((keys & 0x804) != 0) {
                    data[i + 3]++;
                }
                if ((keys & 0x30) != 0) {
                    data[i + 3]--;
                }
                data[i + 2] = (short) GameUtils.clamp(data[i + 2], -40, 40);
                data[i + 3] = (short) GameUtils.clamp(data[i + 3], -40, 40);
            }
        }
        requestRedraw();
    }

    static void queueMessage(String text) {
        messageQueue.addElement(text);
    }

    private static int soundIndex(String name) {
        Integer id = (Integer) soundIds.get(name);
        return id == null ? -1 : id.intValue();
    }

    /**
     * When the profile has no sequence position yet, demoMode is on and SecureStore reports a
     * debugger, the profile's records are deleted and the profile reset. It then leaves demo mode
     * and asks the sound question. OK leads to 19, which enables sound, and back goes to the menu.
     */
    static void startMainMenu() {
        if (SaveProfile.instance.sequenceIndex < 0 && demoMode && SecureStore.isDebuggerAttached()) {
            GameUtils.deleteRecordStore("p_" + SaveProfile.instance.getName());
            GameUtils.deleteRecordStore("c_" + SaveProfile.instance.getName());
            GameUtils.deleteRecordStore("r_" + SaveProfile.instance.getName());
            if (SaveProfile.instance.sequence != null) {
                for (int i = 0; i < SaveProfile.instance.sequence.length; i++) {
                    GameUtils.deleteRecordStore("h" + i + "_" + SaveProfile.instance.getName());
                    GameUtils.deleteRecordStore("i" + i + "_" + SaveProfile.instance.getName());
                }
            }
            resetProfile();
        }
        demoMode = false;
        showMessageBox(GameUtils.getPropertyOrKey("soundq"), 19, 1);
    }

    /**
     * Frame 2 plays "backward", frame 3 "next_page" and any other frame "touch".
     */
    private static void playButtonSound(int frame) {
        switch (frame) {
            case 2:
                playSound("backward");
                break;
            case 3:
                playSound("next_page");
                break;
            default:
                playSound("touch");
                break;
        }
    }

    /**
     * Draws the open box over the splash, framed with panelSheet parts and shifted by
     * springOffset. An information box shows only a right button (frame 3), and a question shows
     * left and right. It returns true when a box is open or texts are queued, which tells
     * renderFrame to skip the screen.
     */
    private static boolean drawMessageBox(com.jalrorel.sdk.android.Graphics graphics) {
        boolean shown;
        if (messageBox == null) {
            shown = messageQueue.size() != 0;
        } else {
            drawSplashScreen(graphics);
            int boxX = messageBox.originX + springOffset.x;
            int boxY = springOffset.y + messageBox.originY;
            int boxWidth = messageBox.width;
            int boxHeight = messageBox.height;
            int border = panelSheet.getFrameWidth(0) >> 1;
            drawNineSlice(graphics, boxX - border, boxY - border, boxWidth + border + border, boxHeight + border + border, panelSheet, 0, true, false);
            applySpringOffset(messageBox, false);
            messageBox.paint(graphics);
            applySpringOffset(messageBox, true);
            if (messageOkState == Integer.MIN_VALUE) {
                drawSoftButtons(graphics, -1, 3);
            } else {
                drawSoftButtons(graphics, 0, 1);
            }
            shown = true;
        }
        return shown;
    }

    /**
     * Counts the 'E' lines at or before position and subtracts one, giving a 0-based level number,
     * or -1 before the first. Example: with 'E' at 0 and 5, position 7 is level 1.
     */
    private static int levelIndexAt(int position) {
        int levelNo = -1;
        for (int i = 0; i <= position; i++) {
            if (SaveProfile.instance.sequence[i].startsWith("E")) {
                levelNo++;
            }
        }
        return levelNo;
    }

    /**
     * Stops all sound and pauses the location screen, but only while a location is on screen.
     */
    static void onPause() {
        System.out.println("paused()");
        if (soundPlayer != null) {
            soundPlayer.stopAll(true);
        }
        if (SaveProfile.instance != null && screenState == 2 && SaveProfile.instance.locationScreen != null) {
            SaveProfile.instance.locationScreen.pause();
        }
    }

    /**
     * Draws the book screens: a frame, page-turn arrows that post 4 and 8, a spine for the level
     * list and scores, the menu and then the right page. The level list shows three medals per
     * level on the right page: mistake-free, hint-free and all vitamins. Soft buttons depend on
     * the state.
     */
    private static void drawBook(com.jalrorel.sdk.android.Graphics graphics) {
        graphics.setColor(6311984);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        int left = activeMenu.originX;
        int top = activeMenu.originY;
        int width = screenWidth - (activeMenu.originX << 1);
        int height = activeMenu.height;
        int border = bookSprites.getFrameWidth(0);
        drawNineSlice(graphics, left - border, top - border, width + border + border, border + (height + border), bookSprites, 0, true, true);
        if (screenState == 10) {
            int badgeX = left + (width >> 5);
            bookSprites.draw(graphics, 21, badgeX, top, 0, 32);
            if (statusText != null) {
                titleFont.drawString(graphics, statusText, badgeX + (bookSprites.getFrameWidth(21) >> 1), top - 4, 33);
            }
        }
        // viewRadius is set only around the two arrow draws and put back to 0, so other draws see
        // 0.
        SpriteSheet.viewRadius = bookSprites.getFrameWidth(22) >> 2;
        if (!activeMenu.atTop && bookSprites.draw(graphics, 22, left, top + height - (height >> 2), 0, 10) && touchPending) {
            playSound("touch");
            nextInput = 4;
            requestRedraw();
        }
        if (!activeMenu.atBottom && bookSprites.draw(graphics, 23, left + width, top + height - (height >> 2), 0, 2) && touchPending) {
            playSound("touch");
            nextInput = 8;
            requestRedraw();
        }
        SpriteSheet.viewRadius = 0;
        drawNineSlice(graphics, left, top, width, height, bookSprites, 12, true, false);
        if (screenState == 10 || screenState == 36) {
            int spineWidth = bookSprites.getFrameWidth(26);
            int spineX = left + (width - spineWidth >> 1);
            bookSprites.drawAnim(graphics, 26, spineX, top, spineWidth, height, 0);
            bookSprites.draw(graphics, 25, spineX, top, 0, 4);
            bookSprites.draw(graphics, 27, spineX, top + height, 0, 4);
        }
        activeMenu.paint(graphics);
        // Score labels go right of the spine, centred on each visible row.
        if (screenState == 36) {
            for (int row = activeMenu.firstVisible; row < activeMenu.lastVisible; row++) {
                int labelX = centerX + (bookSprites.getFrameWidth(26) >> 1) + 2;
                int labelY = activeMenu.itemOffsets[row] + (activeMenu.items[row].height >> 1);
                titleFont.drawString(graphics, scoreLabels[row], labelX, labelY, 2);
            }
        }
        if (screenState == 10) {
            int gap = medalSprites.getFrameWidth(0) >> 2;
            for (int row = activeMenu.firstVisible; row < activeMenu.lastVisible; row++) {
                int iconX = centerX + (bookSprites.getFrameWidth(26) >> 1) + 2;
                int iconY = activeMenu.itemOffsets[row] + (activeMenu.items[row].height >> 1);
                SpriteSheet firstIcon;
                if (SaveProfile.instance.mistakeFree[row]) {
                    firstIcon = medalSprites;
                } else {
                    firstIcon = medalSpritesDim;
                }
                firstIcon.draw(graphics, 1, iconX, iconY, 0, 2);
                int secondX = iconX + (firstIcon.getFrameWidth(1) + gap);
                SpriteSheet secondIcon;
                if (SaveProfile.instance.hintFree[row]) {
                    secondIcon = medalSprites;
                } else {
                    secondIcon = medalSpritesDim;
                }
                secondIcon.draw(graphics, 2, secondX, iconY, 0, 2);
                int thirdX = secondX + (secondIcon.getFrameWidth(2) + gap);
                boolean hasVitamins;
                // Levels 5, 6 and 19 have no vitamin medal.
                switch (row) {
                    case 5:
                    case 6:
                    case 19:
                        hasVitamins = false;
                        break;
                    default:
                        hasVitamins = true;
                        break;
                }
                if (hasVitamins) {
                    (SaveProfile.instance.allVitaminsFound[row] ? medalSprites : medalSpritesDim).draw(graphics, 0, thirdX, iconY, 0, 2);
                }
            }
        }
        if (screenState == 16) {
            drawSoftButtons(graphics, hintsEnabled ? 5 : -1, 2);
        }
        if (screenState == 41 && adsEnabled) {
            drawSoftButtons(graphics, -1, 0);
        } else if (screenState == 41 && !adsEnabled) {
            drawSoftButtons(graphics, 0, 1);
        } else {
            drawSoftButtons(graphics, screenState == 36 && Platform.isEnabled(2L) ? 5 : -1, 2);
        }
    }

    /**
     * Builds the help category list: one entry per string prefix+i, with entry 0 replaced by a
     * disabled picture header. Selection starts on entry 1, so entry numbers match
     * isInHelpCategory's categories.
     */
    private static void buildHelpMenu(String prefix) {
        BitmapFont font = bodyFont;
        String[] lines = new String[GameUtils.getIntProperty(prefix + "Count", 0)];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = GameUtils.getProperty(prefix + i, null);
        }
        TextItem[] items = new TextItem[lines.length];
        for (int i = 0; i < lines.length; i++) {
            items[i] = new TextItem(null, 0, font, lines[i], lineHeight);
        }
        items[0] = new TextItem(helpSprites, 0, font, null, helpSprites.getFrameHeight(0) + font.lineHeightValue());
        (activeMenu = new ListMenu(items)).setItemDisabled(0, true);
        activeMenu.shadeDisabled = false;
        activeMenu.selected = 1;
        activeMenu.gap = 1;
        activeMenu.separatorColor = 0;
        int width = screenWidth - (screenWidth >> 3);
        int height = screenHeight - (screenHeight >> 3);
        int left = screenWidth - width >> 1;
        int top = screenHeight - height >> 1;
        activeMenu.layout(left, top, width, height);
        requestRedraw();
    }

    /**
     * Reloads sounds and marks the music as finished, so updateAudio restarts a track on its next
     * pass.
     */
    static void onResume() {
        requestRedraw();
        loadSounds(null);
        if (Main.altCanvas != null) {
            redrawFrames = Integer.MAX_VALUE;
        }
        musicFinished = true;
    }

    /**
     * Finds the (levelNo+1)-th 'E' line by counting levelNo down at each one. Example: levelNo 1
     * with 'E' at 0 and 5 stops at 5. It then counts a replay and runs the sequence in replay mode
     * with a load requested.
     */
    private static void startReplay(int levelNo) {
        int position;
        for (position = 0; position < SaveProfile.instance.sequence.length && (!SaveProfile.instance.sequence[position].startsWith("E") || --levelNo >= 0); position++) {}
        SaveProfile.instance.sequenceIndex = position;
        int levelIndex = levelIndexAt(SaveProfile.instance.sequenceIndex);
        SaveProfile.instance.replays[levelIndex]++;
        replayMode = true;
        loadRequested = true;
        restartRequested = false;
        SaveProfile.instance.locationScreen = null;
        runSequence();
    }

    /**
     * Draws the travel map. Dragging scrolls it and stops following, and following eases the
     * camera toward the current node by at most 15 px per frame. A map smaller than the screen is
     * centred. Example: a 600 px map on an 800 px screen is drawn from x 100. Tapping a node
     * selects its location and posts 16.
     */
    private static void drawMap(com.jalrorel.sdk.android.Graphics graphics) {
        int mapWidth = mapBackground.getFrameWidth(0);
        int mapHeight = mapBackground.getFrameHeight(0);
        if (GameCanvas.pointerDown) {
            mapScrollX -= GameCanvas.dragX;
            mapScrollY -= GameCanvas.dragY;
            mapFollow = false;
            GameCanvas.dragY = 0;
            GameCanvas.dragX = 0;
            mapScrollX = GameUtils.clamp(mapScrollX, 0, mapWidth - screenWidth);
            mapScrollY = GameUtils.clamp(mapScrollY, 0, mapHeight - screenHeight);
        }
        if (mapFollow) {
            int targetX = GameUtils.clamp(mapFocusX - centerX, 0, mapWidth - screenWidth);
            int targetY = GameUtils.clamp(mapFocusY - centerY, 0, mapHeight - screenHeight);
            mapScrollX = GameUtils.approachCapped(mapScrollX, targetX, 15);
            mapScrollY = GameUtils.approachCapped(mapScrollY, targetY, 15);
        }
        if (mapWidth < screenWidth) {
            mapScrollX = mapWidth - screenWidth >> 1;
        }
        if (mapHeight < screenHeight) {
            mapScrollY = mapHeight - screenHeight >> 1;
        }
        int originX = -mapScrollX;
        int originY = -mapScrollY;
        mapBackground.draw(graphics, 0, originX, originY, 0, 0);
        // Node i uses frame 10-i. Seen nodes blink every 16 frames between the two tints and keep
        // forcing redraws.
        for (int i = 0; i < 11; i++) {
            if (SaveProfile.instance.visitedFlags[i] || SaveProfile.instance.seenFlags[i]) {
                mapBase.draw(graphics, 10 - i, originX, originY, 0, 0);
            }
            SpriteSheet nodes;
            if (SaveProfile.instance.seenFlags[i]) {
                nodes = (frameTicks & 0x10) == 0 ? mapNodeDone : mapNodeOn;
            } else if (SaveProfile.instance.visitedFlags[i]) {
                nodes = mapNodeOn;
            } else {
                nodes = mapNodeOff;
            }
            if (nodes != null && nodes.draw(graphics, 10 - i, originX, originY, 0, 0) && touchPending) {
                SaveProfile.instance.mapLocation = i;
                nextInput = 16;
            }
            if (SaveProfile.instance.seenFlags[i]) {
                requestRedraw();
            }
        }
        mapBase.draw(graphics, 11, originX, originY, 0, 0);
        // The focus is read after drawing, so the camera follows the new node from the next frame.
        int frame = 10 - SaveProfile.instance.mapLocation;
        mapFocusX = mapNodeOn.getLeft(frame);
        mapFocusY = mapNodeOn.getTop(frame);
    }

    private static void buildAbout(String key) {
        BitmapFont font = titleFont;
        String[] lines;
        if (screenState == 41 && helpLines != null) {
            lines = helpLines;
        } else {
            lines = GameUtils.splitLines(key);
        }
        if (screenState == 16 || helpLines == null) {
            lines[1] = lines[1].substring(0, lines[1].indexOf("{0}")) + SecureStore.getVersionString();
        }
        if (SecureStore.isDebuggerAttached()) {
            lines[lines.length - 1] = lines[lines.length - 1] + ".";
        }
        TextItem[] items = new TextItem[lines.length];
        TextItem empty = new TextItem(font, "", 0);
        empty.padding = 0;
        empty.height = 0;
        for (int i = 0; i < items.length; i++) {
            items[i] = empty;
        }
        int index = 0;
        for (int i = 0; i < lines.length; i++) {
            items[index] = new TextItem(null, 0, font, lines[i], 0);
            items[index].padding = 2;
            index++;
        }
        (activeMenu = new ListMenu(items)).selected = -1;
        activeMenu.gap = font.lineHeightValue() >> 1;
        activeMenu.separatorColor = -1;
        activeMenu.trackPositions = true;
        int width = screenWidth - (screenWidth >> 3);
        int height = screenHeight - (screenHeight >> 3);
        int left = screenWidth - width >> 1;
        int top = screenHeight - height >> 1;
        activeMenu.layout(left, top, width, height);
        requestRedraw();
    }

    // Location number from the next tab-prefixed line at or after the given position
    private static int locationAt(int position) {
        for (; position < SaveProfile.instance.sequence.length; position++) {
            String line = SaveProfile.instance.sequence[position];
            if (line.startsWith("\t")) {
                return GameUtils.parseIntAt(line, 1, line.length());
            }
        }
        return -1;
    }

    /**
     * Returns the first line starting with prefix, or -1 when none does.
     */
    private static int findSequence(String prefix) {
        for (int i = 0; i < SaveProfile.instance.sequence.length; i++) {
            if (SaveProfile.instance.sequence[i].startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Requests one drawn frame, or two when Main.altCanvas exists.
     */
    static void requestRedraw() {
        redrawFrames = 1;
        if (Main.altCanvas != null) {
            redrawFrames = 2;
        }
    }

    /**
     * Walks back from position-1 to the nearest 'E' line and returns its index; restart uses it to
     * rewind to the current level's start.
     */
    private static int previousEpisodeStart(int position) {
        int previous;
        while (true) {
            previous = position - 1;
            if (position < 0) {
                return -1;
            }
            if (SaveProfile.instance.sequence[previous].startsWith("E")) {
                break;
            }
            position = previous;
        }
        return previous;
    }

    /**
     * Steps one frame. After an error it waits and exits. Otherwise it settles the input code,
     * lets an open or queued message box take the frame, runs the current screen's logic, and
     * finally opens the next award popup if none is visible.
     */
    static void updateFrame() {
        SecureStore.checkAndCount();
        if (errorText != null) {
            GameUtils.sleep(4000L);
            Main.instance.exit();
        } else {
            // Button codes wait until the cooldown is over. Without one, held keys act with
            // repeat.
            if (cooldownTicks > 0) {
                cooldownTicks--;
            } else {
                currentInput = nextInput;
                nextInput = 0;
            }
            // A held key passes on its first frame, then every fourth frame from the ninth, and
            // the fifth frame is suppressed. Example: frames 1, 9, 13 and 17 pass.
            if (currentInput == 0) {
                int key = GameCanvas.keyMask;
                if (key == 0) {
                    keyHeldFrames = 0;
                } else if ((keyHeldFrames++ & 3) != 0 || keyHeldFrames == 5) {
                    key = 0;
                }
                currentInput = key;
            }
            if (GameCanvas.anyKeyHeld) {
                requestRedraw();
            }
            if (!updateMessageBox()) {
                states: switch (screenState) {
                    case 1:
                        if (isNewsShown()) {
                            newsService.updateGame();
                        }
                        if (!isNewsOpen()) {
                            // Back (64) asks the exit question, whose OK state -1 quits.
                            if (currentInput == 64) {
                                showMessage(GameUtils.getPropertyOrKey("exitFromGame"), -1);
                                return;
                            }
                            int menuChoice = mainMenu.update();
                            if (menuChoice >= 0) {
                                switch (menuChoice) {
                                    case 0:
                                        setState(23);
                                        break;
                                    case 1:
                                        try {
                                            if (SaveProfile.instance.getPendingUrl() != null) {
                                                loadSounds(null);
                                            }
                                            setState(1);
                                            com.jalrorel.sdk.android.SdkUtils.platformRequest(SaveProfile.instance.getPendingUrl());
                                            break;
                                        } catch (Exception e) {
                                            loadSounds(null);
                                            setState(1);
                                            break;
                                        }
                                    case 2:
                                        setState(17);
                                        break;
                                    // Continue: resumes the story at storyIndex with a load
                                    // requested, so the first location line restores the full "c"
                                    // record.
                                    case 6:
                                        ServerAd.onMenuChoice();
                                        SaveProfile.instance.sequenceIndex = SaveProfile.instance.storyIndex;
                                        replayMode = false;
                                        loadRequested = true;
                                        restartRequested = false;
                                        resumeFlag = true;
                                        SaveProfile.instance.locationScreen = null;
                                        GameUtils.collectGarbage();
                                        runSequence();
                                        break;
                                    case 8:
                                        setState(10);
                                        break;
                                    case 9:
                                        setState(27);
                                        break;
                                    case 10:
                                        setState(16);
                                        break;
                                    case 11:
                                        setState(15);
                                        break;
                                    case 12:
                                        setState(36);
                                        break;
                                    case 13:
                                        setState(24);
                                        break;
                                    case 15:
                                        try {
                                            openUrl(GameUtils.getPropertyOrKey("SOCIALNET_2"));
                                            setState(1);
                                            break;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            break;
                                        }
                                    case 16:
                                        try {
                                            openUrl(GameUtils.getPropertyOrKey("SOCIALNET_1"));
                                            setState(1);
                                            break;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            break;
                                        }
                                    case 17:
                                        try {
                                            openUrl(SaveProfile.instance.shareUrl());
                                            setState(1);
                                            break;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            break;
                                        }
                                    case 18:
                                        setState(37);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    case 2:
                        // After a level end, the right button continues the sequence. -100 marks
                        // the input as used, so later checks in this case ignore it.
                        if (currentInput == 64 && levelDone) {
                            currentInput = -100;
                            awardGranted = false;
                            levelDone = false;
                            awardFinal = false;
                            advanceSequence();
                            break;
                        }
                        if (currentInput == 32 && levelDone) {
                            currentInput = -100;
                            String question = GameUtils.getPropertyOrKey("SendScoreQ");
                            // The question's "%score%" is replaced by the total of best scores. OK
                            // leads to 40, which uploads it.
                            int marker = question.indexOf("%score%");
                            showMessage(question.substring(0, marker) + GameUtils.sum(SaveProfile.instance.bestTimes) + question.substring(marker + "%score%".length()), 40);
                            return;
                        }
                        // While the final award box is up, its choice 0 leads to the awards
                        // screen.
                        if (levelDone && awardFinal) {
                            int result = awardBox.handleInput();
                            currentInput = -100;
                            if (result == 0) {
                                awardGranted = false;
                                awardFinal = false;
                                quizDialog = null;
                                activeMenu = null;
                                setState(24);
                                requestRedraw();
                                break;
                            }
                        }
                        if (SaveProfile.instance.locationScreen != null) {
                            SaveProfile.instance.locationScreen.update();
                        }
                        // Dialogs take input only when the location is idle, no level end is
                        // pending and a step is blocking.
                        if (SaveProfile.instance.locationScreen != null && !SaveProfile.instance.locationScreen.isIdle() || levelDone || !seqBlocking) {
                            break;
                        }
                        if (quizDialog != null) {
                            quizDialog.update();
                            if (quizDialog.isFinished()) {
                                quizDialog = null;
                                seqBlocking = false;
                                requestRedraw();
                            }
                        }
                        // The summary closes on 16 or 64 and releases the sequence.
                        if (activeMenu != null) {
                            activeMenu.handleInput();
                            if (currentInput != 16 && currentInput != 64) {
                                break;
                            }
                            activeMenu = null;
                            seqBlocking = false;
                            requestRedraw();
                        }
                        break;
                    case 3:
                        matchScreen.update();
                        break;
                    case 4:
                        raceScene.update();
                        break;
                    case 5:
                        pingGame.update();
                        break;
                    case 6:
                        veinPuzzle.update();
                        break;
                    case 7:
                        injectionGame.update();
                        break;
                    case 8:
                        partsPuzzle.handleInput();
                        break;
                    case 10:
                        {
                            // When GameCanvas.debugOverlay is set, every level is unlocked and
                            // marked completed and the list rebuilt.
                            if (GameCanvas.debugOverlay) {
                                GameCanvas.debugOverlay = false;
                                for (int i = 0; i < SaveProfile.instance.unlockedFlags.length; i++) {
                                    SaveProfile.instance.unlockedFlags[i] = true;
                                }
                                for (int i = 0; i < SaveProfile.instance.completed.length; i++) {
                                    SaveProfile.instance.completed[i] = true;
                                }
                                setState(10);
                                break;
                            }
                            if (currentInput == 32) {
                                try {
                                    beginLoading();
                                    SaveProfile.instance.uploadScore("scrubs1");
                                    setState(1);
                                    break;
                                } catch (HeroException e) {
                                    setState(1);
                                    break;
                                }
                            }
                            // handleInput returns -1 when nothing was chosen; -2 is treated as
                            // back. Any other value is a level to replay.
                            int choice = activeMenu.handleInput();
                            if (choice != -1) {
                                if (choice == -2) {
                                    setState(1);
                                    break;
                                }
                                startReplay(choice);
                            }
                            break;
                        }
                    case 13:
                        {
                            // The marker moves after 50 frames, or 5 at the first step. B is
                            // applied before A, so A becomes the map location when both exist.
                            int delay = 50;
                            if (SaveProfile.instance.sequenceIndex == 0) {
                                delay = 5;
                            }
                            if (frameTicks >= delay) {
                                if (frameTicks == delay) {
                                    SaveProfile.instance.seenFlags[SaveProfile.instance.mapLocation] = false;
                                    if (targetLocationB >= 0) {
                                        SaveProfile.instance.seenFlags[targetLocationB] = true;
                                        SaveProfile.instance.visitedFlags[targetLocationB] = true;
                                        SaveProfile.instance.mapLocation = targetLocationB;
                                    }
                                    if (targetLocationA >= 0) {
                                        SaveProfile.instance.seenFlags[targetLocationA] = true;
                                        SaveProfile.instance.visitedFlags[targetLocationA] = true;
                                        SaveProfile.instance.mapLocation = targetLocationA;
                                    }
                                    requestRedraw();
                                }
                                // Selecting the marked target sets sequenceIndex to its line and
                                // advances, so the step after that line runs next. Back asks to
                                // return to the stacked menu (100).
                                switch (currentInput) {
                                    case 16:
                                    case 32:
                                        playSound("map_click");
                                        flushSound();
                                        if (SaveProfile.instance.mapLocation == targetLocationA) {
                                            SaveProfile.instance.sequenceIndex = targetSeqA;
                                            beginLoading();
                                            advanceSequence();
                                            break states;
                                        }
                                        if (SaveProfile.instance.mapLocation == targetLocationB) {
                                            SaveProfile.instance.sequenceIndex = targetSeqB;
                                            beginLoading();
                                            advanceSequence();
                                            break states;
                                        }
                                        break;
                                    case 64:
                                        showMessage(GameUtils.getPropertyOrKey("toMenu"), 100);
                                        break;
                                    default:
                                        break;
                                }
                                // Keeps the selection within the 11 map locations.
                                SaveProfile.instance.mapLocation = GameUtils.clamp(SaveProfile.instance.mapLocation, 0, 10);
                            }
                            break;
                        }
                    case 14:
                        {
                            activeMenu.handleInput();
                            if (currentInput == 64) {
                                setState(15);
                            }
                            break;
                        }
                    case 15:
                        {
                            // Back returns to the location when one is loaded and was resumed from
                            // the menu, and otherwise to the stacked screen.
                            activeMenu.handleInput();
                            if (currentInput == 64) {
                                activeMenu = null;
                                if (SaveProfile.instance.locationScreen != null && resumeFlag) {
                                    setState(2);
                                } else {
                                    popState();
                                }
                            }
                            // The selection is read before setState, because setState clears
                            // activeMenu and loads the help sheet buildHelp needs.
                            if (currentInput == 16) {
                                int selected = activeMenu.selected;
                                setState(14);
                                buildHelp("help", selected);
                            }
                            break;
                        }
                    case 16:
                    case 36:
                        {
                            // On the scores page, the left button opens the online score page if
                            // Platform.isEnabled(2L) supplies a URL. If it gives no URL, the page
                            // is rebuilt with online scores. On the about page it opens the
                            // support link and quits.
                            if (currentInput == 32 && screenState == 36) {
                                beginLoading();
                                if (Platform.isEnabled(2L)) {
                                    String url = SaveProfile.instance.scoresUrl("scrubs1", 0, 3, 3, 3);
                                    if (url != null) {
                                        com.jalrorel.sdk.android.SdkUtils.platformRequest(url);
                                        return;
                                    }
                                    showOnlineScores = true;
                                    setState(36);
                                }
                                break;
                            }
                            if (currentInput == 32 && screenState == 16) {
                                com.jalrorel.sdk.android.SdkUtils.platformRequest(SaveProfile.supportUrl());
                                setState(-1);
                                break;
                            }
                            activeMenu.handleInput();
                            if (currentInput == 64) {
                                showOnlineScores = false;
                                activeMenu = null;
                                setState(1);
                            }
                            break;
                        }
                    case 17:
                        {
                            // Settings: 0 opens profiles. 1 turns sound off, stops music and asks
                            // the sound question again. 2 opens the language list when one exists.
                            int choice = activeMenu.handleInput();
                            if (choice == -2) {
                                setState(1);
                                break;
                            }
                            switch (choice) {
                                case 0:
                                    setState(31);
                                    break;
                                case 1:
                                    SoundManager.enabled = false;
                                    if (soundPlayer != null) {
                                        log("sound", "stopMusic");
                                        soundPlayer.stopAll(true);
                                        currentTrackId = -1;
                                    }
                                    startMainMenu();
                                    break;
                                case 2:
                                    if (GameUtils.getProperty("lang_list", null) != null) {
                                        setState(20);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                    case 20:
                        {
                            // The choice indexes lang_list. The translation and award parameters
                            // are reloaded, then the first launch continues startup, while a later
                            // change saves and returns to the menu.
                            int choice = activeMenu.handleInput();
                            if (currentInput != 64 && choice != -1) {
                                if (choice == -2) {
                                    setState(-1);
                                    break;
                                }
                                languageId = GameUtils.splitCommas("lang_list")[choice];
                                try {
                                    loadTranslation("/translate", true, languageId);
                                } catch (Exception e) {}
                                beginLoading();
                                loadAwardParams();
                                Localization.setLanguage(choice);
                                if (firstLaunch) {
                                    if (!new File(Environment.getExternalStorageDirectory().toString()
                                            + "/Android/data/",
                                            AppCtrl.context.getPackageName() + "/" + GameUtils.getPropertyOrKey("Csh_fl_name")).exists()) {
                                        setState(46);
                                    } else if (SaveProfile.instance == null) {
                                        SlotManager.addSlot(" ");
                                        singleProfile = false;
                                        loadSounds(null);
                                        setState(22);
                                    } else {
                                        loadSounds(null);
                                        startMainMenu();
                                    }
                                } else {
                                    ensureStrings();
                                    SaveProfile.instance.save();
                                    setState(1);
                                }
                                firstLaunch = false;
                            }
                            break;
                        }
                    case 21:
                        quizDialog.update();
                        break;
                    case 22:
                        if (nameEntry.handleInput()) {
                            beginLoading();
                            setState(1);
                        }
                        break;
                    case 23:
                        // The shop returns to the location when settingsOpen is set, and otherwise
                        // to the menu.
                        if (shopScreen.updateShop()) {
                            setState(settingsOpen ? 2 : 1);
                        }
                        break;
                    case 24:
                        // Left asks to fetch awards (39). Back continues the sequence after a
                        // level end, and otherwise returns to the menu.
                        if (currentInput == 32) {
                            showMessage(GameUtils.getPropertyOrKey("AwsiQ"), 39);
                            break;
                        }
                        if (currentInput == 64 && levelDone) {
                            levelDone = false;
                            advanceSequence();
                            break;
                        }
                        if (currentInput == 64) {
                            setState(1);
                            break;
                        }
                        awardsScene.handleInput();
                        break;
                    case 25:
                        // The sequence continues once the comic reports finished.
                        if (cutscene.isFinished()) {
                            advanceSequence();
                        }
                        break;
                    case 27:
                        {
                            miniGamesMenu.updateMenu();
                            break;
                        }
                    case 28:
                        // A successful MiniGamesMenu.tryBonusUnlock sets bonusMask to 63 and
                        // saves; either way the mini-games menu returns.
                        if (MiniGamesMenu.tryBonusUnlock()) {
                            MiniGamesMenu.bonusMask = 63;
                            SaveProfile.instance.save();
                        }
                        setState(27);
                        break;
                    case 31:
                        {
                            // The profile menu has two layouts. With one slot, 0 and 1 both lead
                            // to name entry, differing in singleProfile (0 also saves). With more
                            // slots, 0 is the same, 1 deletes, 2 makes a new name and 3 switches
                            // slot.
                            int choice = activeMenu.handleInput();
                            if (choice != -1) {
                                if (choice == -2) {
                                    setState(1);
                                    break;
                                }
                                if (SlotManager.getNames().length < 2) {
                                    if (choice == 0) {
                                        singleProfile = true;
                                        saveAll();
                                        setState(22);
                                        break;
                                    }
                                    if (choice == 1) {
                                        singleProfile = false;
                                        setState(22);
                                    }
                                    break;
                                }
                                if (choice == 0) {
                                    singleProfile = true;
                                    saveAll();
                                    setState(22);
                                    break;
                                }
                                if (choice == 1) {
                                    setState(32);
                                    break;
                                }
                                if (choice == 2) {
                                    singleProfile = false;
                                    setState(22);
                                    break;
                                }
                                if (choice == 3) {
                                    setState(33);
                                }
                            }
                            break;
                        }
                    case 33:
                        {
                            // Switching activates the chosen slot and returns to the profile menu.
                            int choice = activeMenu.handleInput();
                            if (choice != -1) {
                                if (choice == -2) {
                                    setState(31);
                                    break;
                                }
                                SlotManager.activateSlot(choice);
                                setState(31);
                            }
                            break;
                        }
                    case 34:
                        setState(31);
                        break;
                    case 37:
                        // Downloads awards and marks every flag equal to 1 as earned; a
                        // HeroException just returns to the menu.
                        try {
                            beginLoading();
                            SaveProfile.instance.downloadAwards();
                            byte[] flags = SaveProfile.instance.awardBytes();
                            for (int i = 0; i < flags.length; i++) {
                                if (flags[i] == 1) {
                                    SaveProfile.instance.earnedAwards[i] = true;
                                }
                            }
                            setState(1);
                            break;
                        } catch (HeroException e) {
                            setState(1);
                            break;
                        }
                    // Fetches award flags, merges them and shows the awards screen, including
                    // after a HeroException.
                    case 39:
                        beginLoading();
                        try {
                            byte[] flags = SaveProfile.instance.fetchAwards();
                            for (int i = 0; i < flags.length; i++) {
                                if (flags[i] == 1) {
                                    SaveProfile.instance.earnedAwards[i] = true;
                                }
                            }
                            loadingShown = false;
                            setState(24);
                            break;
                        } catch (HeroException e) {
                            loadingShown = false;
                            setState(24);
                            break;
                        }
                    // Uploads the score, ignoring a HeroException, then clears the level-end flags
                    // and continues the sequence.
                    case 40:
                        try {
                            beginLoading();
                            SaveProfile.instance.uploadScore("scrubs1");
                        } catch (HeroException e) {}
                        loadingShown = false;
                        awardGranted = false;
                        levelDone = false;
                        awardFinal = false;
                        advanceSequence();
                        break;
                    case 41:
                        // Back opens shareText if set and quits. Without ads, the left button
                        // shares shareSubject and shareTitle first.
                        if (adsEnabled && currentInput == 64 || !adsEnabled && currentInput == 64) {
                            if (shareText != null) {
                                com.jalrorel.sdk.android.SdkUtils.platformRequest(shareText);
                            }
                            setState(-1);
                            break;
                        }
                        if (!adsEnabled && currentInput == 32) {
                            com.jalrorel.sdk.android.SdkUtils.share(shareSubject, shareTitle);
                            if (shareText != null) {
                                com.jalrorel.sdk.android.SdkUtils.platformRequest(shareText);
                            }
                            setState(-1);
                        }
                        break;
                    case 43:
                        {
                            activeMenu.handleInput();
                            if (currentInput == 64) {
                                setState(44);
                            }
                            break;
                        }
                    case 44:
                        {
                            activeMenu.handleInput();
                            if (currentInput == 64) {
                                activeMenu = null;
                                setState(2);
                                ListMenu.forcedPage = -1;
                                helpOpen = false;
                            }
                            if (currentInput == 16) {
                                // Row 0 is the header, so the topic is the selection minus one.
                                // The last row, past the "OtherHelp" topics, opens helpUrl. The
                                // page is kept in forcedPage before setState clears the menu.
                                int topic = activeMenu.selected - 1;
                                ListMenu.forcedPage = activeMenu.pageIndex;
                                helpOpen = false;
                                if (topic == GameUtils.splitLines("OtherHelp").length) {
                                    com.jalrorel.sdk.android.SdkUtils.platformRequest(helpUrl);
                                    break;
                                }
                                setState(43);
                                String[] topics = GameUtils.splitLines("OtherHelp");
                                BitmapFont font = bodyFont;
                                TextItem[] items = {new TextItem(helpSprites, 0, font, null, helpSprites.getFrameHeight(0) + font.lineHeightValue()),
                                        new TextItem(null, 0, font, topics[topic], lineHeight)};
                                (activeMenu = new ListMenu(items)).selected = -1;
                                activeMenu.gap = font.lineHeightValue() >> 1;
                                activeMenu.separatorColor = -1;
                                activeMenu.trackPositions = true;
                                int width = screenWidth - (screenWidth >> 3);
                                int height = screenHeight - (screenHeight >> 3);
                                int left = screenWidth - width >> 1;
                                int top = screenHeight - height >> 1;
                                activeMenu.layout(left, top, width, height);
                                requestRedraw();
                            }
                            break;
                        }
                    case 46:
                        beginLoading();
                        break;
                    default:
                        break;
                }
                // Opens the next award popup. When the level is done, an award was granted and the
                // queue is empty, the final box uses "newAward" without its last character.
                // Otherwise the next queued award is shown with its "aw" string. The box starts
                // just below the screen.
                if (awardBox == null) {
                    String text;
                    if (awardGranted && levelDone && awardStack.count == 0) {
                        text = GameUtils.getPropertyOrKey("newAward").substring(0, GameUtils.getPropertyOrKey("newAward").length() - 1);
                        awardFinal = true;
                    } else {
                        if (awardStack.count == 0) {
                            return;
                        }
                        int award = awardStack.pop();
                        text = GameUtils.getPropertyOrKey("newAwardShort") + " " + GameUtils.getPropertyOrKey("aw" + award);
                    }
                    TextItem item = new TextItem(iconSprites, 1, titleFont, text, 0);
                    (awardBox = new ListMenu(new TextItem[]{item})).centerAndLayout();
                    awardBox.originY = screenHeight;
                    awardTimer = 0;
                }
            }
        }
    }

    /**
     * Frees memory, opens the URL and waits a second; errors are ignored, and it always returns
     * false.
     */
    private static boolean openUrl(String url) {
        GameUtils.collectGarbage();
        try {
            Main.open(url);
            GameUtils.sleep(1000L);
        } catch (Exception e) {}
        return false;
    }

    static void flushEffects() {
        flushSound();
        EffectSlot.flushPixelCopies();
    }

    /**
     * Plays queued sound and effects. When musicFinished is set and the current clip stopped, a
     * background track is replaced by a new random one. currentTrackId is cleared first, so
     * playMusic does not keep the old one. Any other clip repeats.
     */
    static void updateAudio() {
        flushSound();
        EffectSlot.flushPixelCopies();
        if (soundPlayer != null && musicFinished) {
            musicFinished = false;
            if (currentTrackId >= 0 && !soundPlayer.isPlaying(currentTrackId)) {
                log("sound", "start the next track");
                for (int i = 0; i < musicTracks.length; i++) {
                    if (currentTrackId == soundIndex(musicTracks[i])) {
                        currentTrackId = -1;
                        playMusic(musicTracks[0]);
                        return;
                    }
                }
                soundPlayer.playClip(currentTrackId, 1);
                return;
            }
        }
    }

    /**
     * Shows the loading screen once per switch and clears activeMenu. The first forced repaint
     * waits 400 ms, so short loads skip it.
     */
    static void beginLoading() {
        if (!loadingShown) {
            log("state", "loading...");
            loadingShown = true;
            long currentTimeMillis = System.currentTimeMillis();
            loadStart = currentTimeMillis;
            loadDeadline = currentTimeMillis + 400L;
            tickLoading();
            activeMenu = null;
        }
    }

    static void endLoading() {
        loadingShown = false;
    }

    /**
     * Repaints no sooner than the deadline and then at most every 100 ms. Example: started at 0,
     * calls at 450 and 500 repaint only at 450. With altCanvas it repaints twice.
     */
    static void tickLoading() {
        if (loadingShown) {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis >= loadDeadline && currentTimeMillis >= loadStart + 100L) {
                loadStart = currentTimeMillis;
                Main.game.repaint();
                if (Main.altCanvas != null) {
                    Main.game.repaint();
                }
            }
        }
    }

    /**
     * Loads each shared sheet only if missing. Buttons, icons and pause frames are scaled down
     * more on smaller screens, and medals come in plain and HAZE_TINT versions for earned and
     * missing medals.
     */
    static void loadSharedSprites() {
        if (commonSprites == null) {
            (commonSprites = SpriteSheet.load("/common")).releaseSources();
        }
        if (buttonSprites == null) {
            buttonSprites = SpriteSheet.load("/buttons", 3, screenWidth <= 480 ? 4 : 3, true);
            clickEffect = new PixelImage(buttonSprites.getFrame(0, 0), 16777200);
        }
        if (effectSprites == null) {
            effectSprites = SpriteSheet.load("/effects");
        }
        if (iconSprites == null) {
            iconSprites = SpriteSheet.load("/icons", 1, screenWidth < 600 ? 2 : 1, false);
        }
        if (medalSprites == null) {
            medalSprites = SpriteSheet.load("/medals", screenHeight, 1600, false);
            medalSpritesDim = SpriteSheet.load("/medals", ColorTransform.HAZE_TINT, true, screenHeight, 1600, false);
        }
        if (pauseSprites == null) {
            pauseSprites = SpriteSheet.load("/pause", 1, screenWidth <= 400 ? 2 : 1, true);
        }
        if (panelSheet == null) {
            panelSheet = SpriteSheet.load(getResolutionFolder() + "/scroll", ColorTransform.DAWN_TINT, true, 0, 0, false);
        }
    }

    static int getButtonHeight() {
        return buttonSprites.getFrameHeight(0);
    }

    /**
     * Resets progress: 32 level slots, 11 map locations, 48 award flags, restart flags sized to
     * the sequence, and the starting item stock.
     */
    static void resetProfile() {
        log("save", "defaultProfile");
        ensureSequence();
        SaveProfile.instance.unlockCount = 0;
        SaveProfile.instance.lastSaved = System.currentTimeMillis();
        SaveProfile.instance.storyIndex = 0;
        SaveProfile.instance.sequenceIndex = 0;
        SaveProfile.instance.vitamins = 0;
        SaveProfile.instance.itemStock = new String[]{"10", "25", "15", "10"};
        SaveProfile.instance.unlockedFlags = new boolean[32];
        SaveProfile.instance.levelVitamins = new byte[SaveProfile.instance.unlockedFlags.length];
        SaveProfile.instance.replays = new byte[SaveProfile.instance.unlockedFlags.length];
        SaveProfile.instance.bestTimes = new int[SaveProfile.instance.unlockedFlags.length];
        SaveProfile.instance.visitedFlags = new boolean[11];
        SaveProfile.instance.seenFlags = new boolean[11];
        SaveProfile.instance.restartFlags = new boolean[SaveProfile.instance.sequence.length];
        SaveProfile.instance.completed = new boolean[40];
        LocationScreen.bonus = 0;
        MiniGamesMenu.collectedMask = 0;
        SaveProfile.instance.earnedAwards = new boolean[48];
        SaveProfile.instance.allVitaminsFound = new boolean[SaveProfile.instance.unlockedFlags.length];
        SaveProfile.instance.coins = 0;
        SaveProfile.instance.hintFree = new boolean[SaveProfile.instance.unlockedFlags.length];
        SaveProfile.instance.mistakeFree = new boolean[SaveProfile.instance.unlockedFlags.length];
        SaveProfile.instance.itemsBought = 0;
    }

    /**
     * Saves the profile and, with a location loaded, its full "c" record (mask 56); replay saves
     * nothing.
     */
    static void saveAll() {
        if (!replayMode) {
            System.out.println("SaveAll");
            SaveProfile.instance.save();
            if (SaveProfile.instance.locationScreen != null) {
                saveGame("c", 56);
            }
        }
    }

    /**
     * Moves to the next story step. When the top stacked state is 27, it returns to the mini-games
     * menu. In replay at an '=' line, it returns to the level list. Otherwise it saves the marker
     * and solved flag, runs the next step, and outside replay records storyIndex and saves.
     */
    static void advanceSequence() {
        log("seq", "seqNext");
        countdown.text = null;
        if (stateStack.peek() == 27) {
            popState();
        } else if (replayMode && SaveProfile.instance.sequence[SaveProfile.instance.sequenceIndex].startsWith("=")) {
            log("seq", "replayTrigger == true");
            popState();
        } else {
            if (!replayMode) {
                saveHogIfSameLocation();
                markSolved();
            }
            SaveProfile.instance.sequenceIndex++;
            runSequence();
            if (!replayMode) {
                SaveProfile.instance.storyIndex = SaveProfile.instance.sequenceIndex;
                saveAll();
            }
        }
    }

    /**
     * Picks the reference size nearest by summed width and height difference. Ties keep the
     * earlier one. Example: 800 by 480 gives "/d075", and 1280 by 720 is 80 from 1280 by 800,
     * giving "/g100".
     */
    static String getResolutionFolder() {
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < screenAnchors.length; i += 2) {
            int anchorWidth = screenAnchors[i + 0];
            int anchorHeight = screenAnchors[i + 1];
            int distance = Math.abs(screenWidth - anchorWidth) + Math.abs(screenHeight - anchorHeight);
            if (distance < bestDistance) {
                best = i >> 1;
                bestDistance = distance;
            }
        }
        String folder;
        switch (best) {
            case 0:
                folder = "/a0375";
                break;
            case 1:
                folder = "/b050";
                break;
            case 2:
                folder = "/c050";
                break;
            case 3:
                folder = "/d075";
                break;
            case 4:
                folder = "/e075";
                break;
            case 5:
                folder = "/f100";
                break;
            case 6:
                folder = "/g100";
                break;
            default:
                folder = null;
                break;
        }
        return folder;
    }

    /**
     * Chooses the external data folder by width: up to 500 px "/05", up to 860 px "/075",
     * otherwise "/1".
     */
    static String getDataDir() {
        return screenWidth <= 500
                ? Environment.getExternalStorageDirectory().toString() + "/Android/data/"
                + AppCtrl.context.getPackageName() + "/05"
                : screenWidth <= 860
                ? Environment.getExternalStorageDirectory().toString() + "/Android/data/"
                + AppCtrl.context.getPackageName() + "/075"
                : Environment.getExternalStorageDirectory().toString() + "/Android/data/"
                + AppCtrl.context.getPackageName() + "/1";
    }

    // The external data folder of the current language (award pictures)
    static String getLocalizedDataDir() {
        // Returns the same folder as getDataDir, chosen only by screen width.
        return getDataDir();
    }

    /**
     * Marks the current level hint-free and grants award 16 once the count reaches its parameter
     * B.
     */
    static void markHintFree() {
        int levelNo = levelIndexAt(SaveProfile.instance.sequenceIndex);
        SaveProfile.instance.hintFree[levelNo] = true;
        if (GameUtils.countTrue(SaveProfile.instance.hintFree) >= getAwardParamB(16)) {
            giveAward(16);
        }
    }

    static int getPanelHeight() {
        return panelSprites.getFrameHeight(1);
    }

    /**
     * Plays the queued clip once if a player exists and clears the queue either way.
     */
    private static void flushSound() {
        if (pendingSoundId >= 0) {
            if (soundPlayer != null) {
                soundPlayer.playClip(pendingSoundId, 1);
            }
            pendingSoundId = -1;
        }
    }

    /**
     * Opens the first queued text as an information box, or runs the open box. An information box
     * closes on any input, and a back state of -1 also quits. A question box accepts 4, 16 or 32,
     * leading to the OK state with sound reloaded for 19, and 8 or 64, leading to the back state.
     * It returns true while a box owns the frame.
     */
    private static boolean updateMessageBox() {
        boolean handled;
        if (messageBox == null) {
            if (messageQueue.size() == 0) {
                handled = false;
            } else {
                showMessageBox((String) messageQueue.elementAt(0), Integer.MIN_VALUE, Integer.MIN_VALUE);
                messageQueue.removeElementAt(0);
                handled = true;
            }
        } else {
            if (stepPhysics(springOffset, 30, 30, 40, 40, 8, 8)) {
                requestRedraw();
            }
            if (messageOkState == Integer.MIN_VALUE) {
                if (currentInput == 0) {
                    handled = true;
                } else {
                    messageBox = null;
                    if (messageBackState == -1) {
                        setState(messageBackState);
                    }
                    requestRedraw();
                    handled = true;
                }
            } else {
                switch (currentInput) {
                    case 4:
                    case 16:
                    case 32:
                        messageBox = null;
                        beginLoading();
                        if (messageOkState == 19) {
                            loadSounds(null);
                        }
                        setState(messageOkState);
                        requestRedraw();
                        break;
                    case 8:
                    case 64:
                        messageBox = null;
                        setState(messageBackState);
                        requestRedraw();
                        break;
                    default:
                        break;
                }
                handled = true;
            }
        }
        return handled;
    }
}
