import android.os.Environment;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.aw;
import com.jalrorel.sdk.android.az;
import com.jalrorel.sdk.android.bc;
import com.jalrorel.sdk.android.cp;
import com.jalrorel.sdk.android.cv;
import com.jalrorel.sdk.android.de;
import com.jalrorel.sdk.android.df;
import com.jalrorel.sdk.android.dh;
import com.jalrorel.sdk.android.fb;
import com.jalrorel.sdk.android.ib;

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

final class GameEngine {
    static boolean touchDown;
    static String languageId;

    static Font bodyFont;
    static Font titleFont;
    static Font numberFont;
    static Font numberFontSelected;
    static Font numberFontRed;
    static Font numberFontBlack;
    static Font altNumberFont;
    static Font scoreFont;

    static SpriteSheet commonSprites;
    static SpriteSheet effectSprites;
    static SpriteSheet scrollSprites;

    static int lineHeight;
    static DialogScreen dialogScreen;
    public static InfoScreen infoScreen;
    static String headerText;
    static boolean seqBlocking;
    static long seedValue;

    private static SpriteSheet helpSprites;
    private static ClickEffect clickEffect;
    private static MainMenu mainMenu;
    private static MatchGame matchScreen;
    private static BounceGame pingScreen;
    private static DriveGame raceScreen;
    private static CatchGame hudSprites;
    private static RaceGame raceScreen2;
    private static PingGame scoreScreen;
    private static QuizPanel listPanel;
    private static Cutscene cutscene;
    private static MiniGameMenu endScreen;
    private static NameEntry nameEntry;
    private static SpriteSheet backStripe;
    private static SpriteSheet splashSprites;
    private static SpringPoint[] splashSprite;
    private static ib splashImage;
    private static int messageOkState;
    private static int messageBackState;
    private static MenuList messageBox;
    private static int savedX;
    private static int savedY;
    private static int touchBudget;
    private static int frameCounter;
    private static String[] menuLabels;
    private static String errorText;
    private static SoundPlayer soundPlayer;
    private static Hashtable soundIds;
    private static int screenState;
    private static boolean loadingShown;
    private static SpriteSheet buttonSprites;
    private static SpriteSheet iconSprites;
    private static SpriteSheet digitSprites;
    private static SpriteSheet digitSpritesDim;
    private static SpriteSheet pauseSprites;
    private static SpriteSheet loadingSprite;
    private static SpriteSheet bookSprites;
    private static MenuList awardBox;
    private static int awardTimer;

    // Two numeric parameters per award
    private static int[] awardParams;

    private static SpriteSheet panelSprites;
    private static ClickEffect panelTint;
    private static String statusText;
    private static MenuList activeMenu;
    private static long loadDeadline;
    private static long loadStart;
    private static Hashtable stringTable;
    private static boolean replayMode;
    private static boolean loadRequested;
    private static boolean restartRequested;
    private static long lastVitaminTime;
    private static SpriteSheet mapBase;
    private static SpriteSheet mapNodeOn;
    private static SpriteSheet mapNodeDone;
    private static SpriteSheet mapNodeOff;
    private static SpriteSheet mapBackground;
    private static int mapScrollX;
    private static int mapScrollY;
    private static int mapFocusX;
    private static int mapFocusY;
    private static boolean mapFollow;
    private static int targetLocationA;
    private static int targetLocationB;
    private static int targetSeqA;
    private static int targetSeqB;
    private static SpriteSheet backgroundSprite;

    static int rowHeight;
    static int rowGap;
    static int clickThreshold;
    static boolean trackCheckPending;
    static int frameTicks;
    static int screenWidth;
    static int screenHeight;
    static int centerX;
    static int centerY;
    static int currentInput;
    static int nextInput;
    static int cooldownTicks;

    public static boolean demoMode = true;
    public static boolean singleProfile = false;
    private static ib logoImage = null;
    private static int splashColor = 0;
    private static boolean splashPending = true;
    private static boolean loadingProfile = false;
    private static boolean resumeFlag = false;
    private static boolean awardShown = false;
    public static boolean levelDone = false;
    private static boolean awardFinal = false;
    private static String helpTitle = "";
    public static boolean helpOpen = false;
    public static boolean settingsOpen = false;
    public static boolean adsEnabled = false;
    public static String shareText = null;
    public static String shareSubject = null;
    public static String shareTitle = null;
    public static String[] helpLines = null;
    private static boolean serviceEnabled = false;
    private static df adBanner = null;
    private static boolean hintsEnabled = false;
    private static boolean firstRun = true;
    public static boolean soundsOn = false;
    public static boolean musicOn = false;

    // Time limit in minutes per level
    private static byte[] awardSeconds = {};

    static boolean ready;
    private static int playingSoundId;
    public static String[] musicTracks;
    private static int currentTrackId;
    private static IntStack stateStack;
    private static boolean firstLaunch;
    static GameTimer pendingConfirm;
    static GameTimer pendingTimer;
    private static final byte[] reservedBytes;
    private static Vector awardQueue;
    static SpringPoint messageSpring;

    // Reference resolutions as width/height pairs
    private static int[] screenAnchors;

    // Four shorts per particle: x, y (fixed point 4 bits), vx, vy
    private static short[] particles;

    private static IntStack awardStack;
    private static String nullKey;
    private static String aboutPrefix;
    private static String[] cachedKeys;
    private static String[] cachedValues;
    private static boolean cacheReady;
    private static String pendingSave;
    private static byte[] pendingBytes;

    static {
        Overlay.suppressed = true;
        SpriteSheet.useCache = false;
        SpriteSheet.useFilter = false;
        ready = true;
        playingSoundId = -1;
        musicTracks = new String[]{"music_1", "music_2", "music_3", "music_4"};
        currentTrackId = -1;
        stateStack = new IntStack(10);
        firstLaunch = true;
        pendingConfirm = new GameTimer();
        pendingTimer = new GameTimer();
        reservedBytes = new byte[]{};
        awardQueue = new Vector<>();
        messageSpring = new SpringPoint();
        screenAnchors = new int[]{};
        particles = new short[48];
        awardStack = new IntStack(10);
        nullKey = "";
        aboutPrefix = "ABOUT";
        cachedKeys = null;
        cachedValues = null;
        cacheReady = false;
        pendingSave = null;
        pendingBytes = new byte[]{};
    }

    private static void initSplash() {
        if (splashSprite == null) {
            if (splashSprites == null) {
                splashSprites = SpriteSheet.loadScaled("/splash", screenHeight, 800, false);
            }
            splashSprite = new SpringPoint[splashSprites.frames.length >> 1];
            for (int i = 0; i < splashSprite.length; i++) {
                splashSprite[i] = new SpringPoint();
            }
            splashSprite[0].x = -1000;
            splashSprite[1].x = 1000;
            splashSprite[2].y = 1000;
            splashSprite[3].y = 1000;
            splashSprite[4].y = 1000;
            splashSprite[5].y = 1000;
            for (int i = 6; i < splashSprites.frames.length >> 1; i++) {
                splashSprite[i].y = 1000;
            }
        } else {
            if (splashSprites == null) {
                splashSprites = SpriteSheet.loadScaled("/splash", screenHeight, 800, false);
            }
            splashSprite = new SpringPoint[splashSprites.frames.length >> 1];
            for (int i = 0; i < splashSprite.length; i++) {
                splashSprite[i] = new SpringPoint();
            }
            for (int i = 6; i < splashSprites.frames.length >> 1; i++) {
                splashSprite[i].y = 1000;
            }
            splashImage = SpriteSheet.loadImage(resolutionFolder() + "/splash_combined", null, 0);
            if (serviceEnabled && adBanner == null) {
                AdBannerListener listener = new AdBannerListener();
                (adBanner = df.a(Main.instance, dh.i(), dh.n(), dh.j(), 0, 0, cv.b()[cv.c()], null,
                        screenWidth - (splashImage.b() / 3 >> 1), screenHeight - (splashImage.c() >> 1), 36, listener))
                        .a(new String[]{Utils.text("kdBack"), Utils.text("")});
            }
        }
    }

    private static void deleteReplaySaves() {
        Utils.deleteRecord("");
        Utils.deleteRecord("");
        Utils.deleteRecord("");
        for (int i = 0; i < Profile.current.sequence.length; i++) {
            Utils.deleteRecord("" + i);
            Utils.deleteRecord("" + i);
        }
    }

    private static void ensureSequence() {
        if (Profile.current.sequence == null) {
            Profile.current.sequence = Utils.readLines("/seq");
        }
    }

    private static void ensureStrings() {
        if (stringTable == null) {
            stringTable = Utils.strings;
        }
    }

    private static void buildLevelList() {
        ensureSequence();
        int count = 0;
        for (int i = 0; i < Profile.current.sequence.length; i++) {
            if (Profile.current.sequence[i].startsWith("")) {
                count++;
            }
        }
        MenuItem[] items = new MenuItem[count];
        int index = 0;
        for (int i = 0; i < Profile.current.sequence.length; i++) {
            if (Profile.current.sequence[i].startsWith("")) {
                String title = Utils.text(Utils.field(Profile.current.sequence[i], 3, '\t'));
                items[index] = new MenuItem(null, 0, bodyFont, title, lineHeight);
                index++;
            }
        }
        (activeMenu = new MenuList(items)).itemSpacing = 1;
        activeMenu.scrollable = true;
        int listHeight = screenHeight - (bookSprites.height(24) << 1);
        int top = screenHeight - listHeight >> 1;
        int listWidth = screenWidth - (bookSprites.width(23) << 1);
        int left = screenWidth - listWidth >> 1;
        activeMenu.pageMode = true;
        activeMenu.setBounds(left, top, (listWidth >> 1) - 10, listHeight);
        for (int i = 0; i < items.length; i++) {
            activeMenu.setDisabled(i, !Profile.current.completed[i]);
        }
        statusText = Integer.toString(Utils.sum(Profile.current.scores));
    }

    private static int findLocationStart() {
        int location = Profile.current.level.location;
        for (int i = Profile.current.position - 1; i >= 0; i--) {
            String line = Profile.current.sequence[i];
            if (line.length() != 0) {
                switch (line.charAt(0)) {
                    case '=':
                    case 'h':
                        if (location == Utils.parseInt(line, 2, line.length())) {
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

    private static void markSolved() {
        if (!Profile.current.sequence[Profile.current.position].startsWith("")) {
            Profile.current.solved[Profile.current.position] = true;
        }
    }

    private static void saveHogIfSameLocation() {
        String line = Profile.current.sequence[Profile.current.position];
        if ((line.startsWith("=") || line.startsWith("")) && Profile.current.level != null) {
            if (Utils.parseInt(line, line.indexOf(9) + 1, line.length()) == Profile.current.level.location) {
                saveGame("" + Profile.current.position, 16);
            } else {
                log("save", "skipping save (other location)");
            }
        }
    }

    private static void runSequence() {
        int levelNo;
        String[] fields;
        while (true) {
            ensureSequence();
            if (Profile.current.position >= Profile.current.sequence.length) {
                setState(10);
                return;
            }
            seqBlocking = true;
            while (Profile.current.sequence[Profile.current.position].length() == 0) {
                Profile.current.position++;
            }
            if (!replayMode) {
                while (Profile.current.solved[Profile.current.position]) {
                    log("seq", Profile.current.position + " ... solved");
                    saveHogIfSameLocation();
                    Profile.current.position++;
                }
            }
            String line = Profile.current.sequence[Profile.current.position];
            levelNo = levelIndexAt(Profile.current.position);
            if (dh.e() && levelNo >= 3) {
                dh.f();
                return;
            }
            log("seq", Profile.current.position + " " + line);
            fields = Utils.split(line, '\t');
            if (fields[0] != null) {
                switch (fields[0].charAt(0)) {
                    case '=':
                        {
                            Profile.current.completed[levelNo] = true;
                            levelDone = true;
                            if (Profile.current.level == null) {
                                nextStep();
                                break;
                            }
                            playSound("complete");
                            int score = Utils.toInt(Level.scoreText);
                            int vitamins = Utils.toInt(Level.vitaminsText);
                            if (Profile.current.scores[levelNo] < score) {
                                Profile.current.scores[levelNo] = score;
                                int total = Utils.sum(Profile.current.scores);
                                Profile.current.submitScore("scrubs1", total);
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
                            if (Level.elapsedTimer.value() < awardParams[6 + 6] * 1000) {
                                giveAward(6);
                            }
                            if (Level.hintsUsed == 0) {
                                giveAward(15);
                                Profile.current.noHints[levelNo] = true;
                            }
                            if (Level.mistakes == 0) {
                                giveAward(17);
                                Profile.current.noMistakes[levelNo] = true;
                                if (Utils.countTrue(Profile.current.noMistakes) >= awardParams[18 + 18]) {
                                    giveAward(18);
                                }
                            }
                            saveAll();
                            seqBlocking = true;
                            Utils.collectGarbage();
                            MenuItem[] items = {new MenuItem(null, 0, bodyFont, Utils.text("levelComplete"), lineHeight),
                                    new MenuItem(iconSprites, 0, bodyFont, Level.elapsedTimer.toString(), 0),
                                    new MenuItem(iconSprites, 1, bodyFont, Level.scoreText, 0),
                                    new MenuItem(iconSprites, 2, bodyFont, Integer.toString(Utils.sum(Profile.current.scores)), 0),
                                    new MenuItem(iconSprites, 3, bodyFont, vitamins + "/" + Profile.current.level.totalVitamins(), 0),
                                    new MenuItem(iconSprites, 4, bodyFont, Integer.toString(Profile.current.vitamins), 0),
                                    new MenuItem(iconSprites, 5, bodyFont, Integer.toString(Level.mistakes), 0)};
                            (activeMenu = new MenuList(items)).selectedIndex = -1;
                            activeMenu.itemSpacing = 1;
                            activeMenu.alignment = 0;
                            activeMenu.layout();
                            int rowSize = items[0].minHeight;
                            int padding = rowSize / 6;
                            for (int i = 1; i < items.length; i++) {
                                MenuItem item = items[i];
                                item.paddingLeft = padding + padding;
                                item.paddingRight = padding + padding;
                                item.minHeight = rowSize;
                            }
                            break;
                        }
                    case 'E':
                        {
                            Level.resetStats();
                            int limit = awardSeconds[levelNo];
                            if (limit > 0) {
                                limit = -limit * 60000 - 999;
                            }
                            Level.countdown.setValue(limit);
                            Level.vitaminGoal = Utils.toInt(fields[1]);
                            Level.timed = limit < 0;
                            lastVitaminTime = 0L;
                            nextStep();
                            break;
                        }
                    case 'M':
                        {
                            if (replayMode) {
                                log("seq", "skipping M code");
                                nextStep();
                                return;
                            }
                            markSolved();
                            int showAll = fields[0].length() > 1 ? 1 : 0;
                            seqBlocking = false;
                            if (fields.length == 1) {
                                targetLocationA = locationAt(targetSeqA = Profile.current.position);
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
                                    if (showAll != 0 || !Profile.current.completed[levelIndexAt(seqIndex + 1)]) {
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
                                nextStep();
                                return;
                            }
                            setState(13);
                            for (int i = 0; i < Profile.current.activeLocations.length; i++) {
                                Profile.current.activeLocations[i] = false;
                            }
                            Profile.current.activeLocations[Profile.current.location] = true;
                            log("seq", "map " + Profile.current.location + " " + targetLocationA + " " + targetLocationB);
                            break;
                        }
                    case 'c':
                        (cutscene = new Cutscene()).start(Utils.toInt(fields[1]));
                        Cutscene.active = true;
                        setState(25);
                        break;
                    case 'h':
                        nextStep();
                        break;
                    case 'm':
                        {
                            if (replayMode) {
                                nextStep();
                                break;
                            }
                            seqBlocking = false;
                            showLoading();
                            char game = fields[1].charAt(0);
                            MiniGameMenu.select(game);
                            MiniGameMenu.mode = 2;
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
                        nextStep();
                        break;
                }
                requestRedraw();
                return;
            }
            if (fields[1] == null) {
                seqBlocking = true;
                break;
            }
            int locationChanged = Profile.current.level == null ? 1 : 0;
            if (Profile.current.level == null) {
                Profile.current.level = new Level();
            }
            Profile.current.level.sceneId = Utils.toInt(fields[2]);
            Profile.current.level.mode = Utils.toInt(fields[3]);
            Profile.current.level.variant = Utils.toInt(fields[4]);
            Profile.current.level.name = fields[5];
            Profile.current.level.itemCount = 0;
            if (Profile.current.level.mode == 1) {
                Profile.current.level.itemCount = 20;
                Profile.current.level.extraCount = 4;
            }
            Profile.current.level.flags = fields[6];
            Profile.current.level.flagF = Profile.current.level.flags != null && Profile.current.level.flags.indexOf(102) >= 0;
            Profile.current.level.flagJ = Profile.current.level.flags != null && Profile.current.level.flags.indexOf(106) >= 0;
            Profile.current.level.tutorial = levelNo <= 2;
            Profile.current.level.script = Utils.text(fields[7], null);
            Profile.current.level.setScript(Profile.current.level.script);
            if (levelNo == 0) {
                Profile.current.level.flagJ = true;
            }
            if (Profile.current.level.flags != null && Profile.current.level.flags.indexOf("") >= 0) {
                log("seq", "special_a");
                if (!Profile.current.solved[findSequence("")]) {
                    log("seq", "special_a_skipped");
                    Profile.current.position++;
                    continue;
                }
            }
            int location = Utils.toInt(fields[1]);
            if (location != Profile.current.level.location) {
                locationChanged = 1;
            }
            seedValue = Profile.current.seed + Utils.hash(location << 8) + Profile.current.restarts[levelNo];
            log("seq", "seed " + seedValue);
            Utils.random.setSeed(seedValue);
            Profile.current.level.setLocation(location);
            playMusic("music_1");
            boolean episodeStart = Profile.current.sequence[Profile.current.position - 1].startsWith("");
            if (episodeStart) {
                log("seq", "episodeStart");
                if (levelNo == 0) {
                    Utils.random.setSeed(0L);
                } else {
                    Utils.random.setSeed(seedValue);
                }
                Profile.current.level.setGoal(Level.vitaminGoal);
            }
            if (restartRequested && !replayMode) {
                log("save", "restarting play");
                loadGame("", 28);
            } else if (restartRequested && replayMode) {
                log("save", "restarting replay");
                loadGame("" + findLocationStart(), 16);
                if (episodeStart) {
                    loadGame("" + Profile.current.position, 8);
                }
            } else if (loadRequested) {
                log("save", "loadGameTrigger");
                if (replayMode) {
                    loadGame("" + findLocationStart(), 16);
                    if (episodeStart) {
                        loadGame("" + Profile.current.position, 8);
                    }
                } else {
                    loadGame("", 56);
                }
            } else if (locationChanged != 0) {
                log("save", "locationChanged");
                Profile.current.save();
                loadGame("" + findLocationStart(), 16);
                if (!replayMode) {
                    loadGame("", 8);
                }
            }
            if (!replayMode && episodeStart && !restartRequested) {
                saveGame("" + Profile.current.position, 8);
                saveGame("", 28);
            }
            loadRequested = false;
            restartRequested = false;
            if (levelNo == 0) {
                Profile.current.level.startFirst();
            } else {
                Profile.current.level.start();
            }
            break;
        }
        showLoading();
        String script = fields[7];
        if (script != null && !replayMode && !Profile.current.level.introShown) {
            ensureStrings();
            String[] lines = new String[20];
            int found = 0;
            for (int i = 0; i < lines.length; i++) {
                lines[i] = Utils.lookup(stringTable, script + i, null);
                found |= lines[i] != null ? 1 : 0;
            }
            if (found != 0) {
                if (listPanel == null) {
                    listPanel = new QuizPanel();
                }
                listPanel.setContent(lines, null);
                seqBlocking = true;
            } else {
                seqBlocking = false;
            }
        } else {
            seqBlocking = false;
        }
        if (script != null) {
            Profile.current.level.setMode('K', levelNo >= 10);
            if (script.equals("tren6")) {
                int object = Profile.current.level.findObject("");
                Profile.current.level.setObjectVisible(object, true);
                Profile.current.level.refresh();
            }
            if (script.equals("klad1")) {
                Profile.current.level.give(7);
            }
            if (script.equals("unlocked21")) {
                int object = Profile.current.level.findObject("");
                Profile.current.level.setObjectEnabled(object, false);
            }
        }
        if (dialogScreen == null) {
            (dialogScreen = new DialogScreen()).init();
        }
        setState(2);
        requestRedraw();
    }

    private static void buildQuiz() {
        int question = 0;
        listPanel = null;
        listPanel = new QuizPanel();
        ensureStrings();
        int count = Utils.lookupInt(stringTable, "qCount", 0);
        String[] questions = new String[count];
        String[] answers = new String[count << 2];
        int answerIndex = 0;
        for (; question < questions.length; question++) {
            questions[question] = Utils.lookup(stringTable, "" + question, null);
            if (questions[question] != null) {
                questions[question] = "" + questions[question];
            }
            int answer = 1;
            while (answer <= 4) {
                answers[answerIndex] = Utils.lookup(stringTable, "" + question + "_" + answer, null);
                answer++;
                answerIndex++;
            }
        }
        listPanel.setContent(questions, answers);
    }

    private static void loadAwardParams() {
        awardParams = new int[82];
        for (int i = 0; i < 41; i++) {
            String text = Utils.text("" + i);
            int length = text.length();
            int from = 0;
            for (int j = 0; j < 2; j++) {
                int start = Utils.skipToDigit(text, from, length);
                if (start < 0) {
                    break;
                }
                int digits = Utils.numberLength(text, start, length);
                int value = Utils.parseInt(text, start, start + digits);
                awardParams[i + i + j] = value;
                from = start + digits;
            }
        }
        for (int i = 0; i < 41; i++) {
            log("seq", "awardParam " + i + " " + awardParams[i + i] + " " + awardParams[i + i + 1]);
        }
    }

    private static boolean isAdVisible() {
        return adBanner != null && screenState == 1;
    }

    private static boolean isAdBlocking() {
        return isAdVisible() && adBanner.c();
    }

    private static int indexOf(String[] items, String value) {
        int i;
        for (i = 0; i < items.length; i++) {
            if (value.equals(items[i])) {
                return i;
            }
        }
        i = -1;
        return i;
    }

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

    static void popState() {
        setState(stateStack.pop());
    }

    static void setState(int state) {
        while (state != Integer.MIN_VALUE) {
            if (Input.inDraw) {
                log("state", "!!! setState in draw thread.");
                Utils.dumpStack();
            }
            if (state == -1) {
                if (soundPlayer != null && SoundPlayer.enabled) {
                    playSound("exit");
                    flushSound();
                    Utils.sleep(3000L);
                }
                dh.b();
                Main.instance.exit();
                break;
            }
            if (state == 30) {
                openUrl(Profile.current.pendingUrl());
                setState(1);
                break;
            }
            if (state == 100) {
                popState();
                break;
            }
            showLoading();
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
            if (state == 4 || state == 7) {
                screenState = 29;
                Main.setMode(0);
            }
            if (screenState == 4 || screenState == 7) {
                screenState = 29;
                Main.setMode(1);
            }
            screenState = 0;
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
                        int hadSplash = splashSprites == null && mainMenu == null && splashImage == null ? 0 : 1;
                        splashSprites = null;
                        mainMenu = null;
                        splashImage = null;
                        if (hadSplash != 0) {
                            System.gc();
                        }
                        break;
                    }
            }
            if (state != 3) {
                matchScreen = null;
            }
            if (state != 4) {
                raceScreen2 = null;
            }
            if (state != 5) {
                scoreScreen = null;
            }
            if (state != 6) {
                pingScreen = null;
            }
            if (state != 7) {
                raceScreen = null;
            }
            if (state != 8) {
                hudSprites = null;
            }
            if (state != 21 && state != 2) {
                listPanel = null;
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
                endScreen = null;
            }
            if (state != 23 && state != 2 && state != 14 && state != 15 && state != 44 && state != 43) {
                dialogScreen = null;
            }
            if (state != 24) {
                infoScreen = null;
            }
            if (state != 10 && state != 14 && state != 15 && state != 44 && state != 43 && state != 16 && state != 41
                    && state != 36) {
                bookSprites = null;
            }
            if (state != 14 && state != 15 && state != 44 && state != 43) {
                helpSprites = null;
            }
            int usesPanel;
            switch (state) {
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 21:
                    usesPanel = 1;
                    break;
                default:
                    usesPanel = 0;
                    break;
            }
            if (usesPanel == 0) {
                panelSprites = null;
                panelTint = null;
            }
            System.gc();
            if ((state == 10 || state == 14 || state == 15 || state == 44 || state == 43 || state == 16 || state == 41
                    || state == 36) && bookSprites == null) {
                bookSprites = SpriteSheet.loadScaled("/book", screenWidth, 1280, false);
            }
            if ((state == 14 || state == 15 || state == 44 || state == 43) && helpSprites == null) {
                helpSprites = SpriteSheet.loadScaled("/help", screenWidth, 1280, true);
            }
            if (usesPanel != 0 && panelSprites == null) {
                int panelSize = Utils.clamp(screenWidth, 480, 850);
                (panelSprites = SpriteSheet.loadScaled("/panel", panelSize, 850, true)).scaleTo(panelSize, 850);
                panelTint = new ClickEffect(panelSprites.image(1, 0), 16777215);
            }
            switch (state) {
                case 1:
                    bc.b();
                    resumeFlag = false;
                    initSplash();
                    if (firstRun) {
                        dh.a();
                        firstRun = false;
                    }
                    if (mainMenu == null) {
                        MainMenu menu = new MainMenu();
                        mainMenu = menu;
                        int baseSize = screenWidth > 1000 ? 800 : 600;
                        menu.sprites = SpriteSheet.loadScaled("/menu", screenHeight, baseSize, true);
                        menu.buttons[0] = new MenuButton(menu, new int[]{0}, 0, 0);
                        int gap = screenWidth >> 7;
                        int firstX = centerX - (menu.sprites.width(6) >> 1) - (menu.sprites.width(4) + gap << 1);
                        int buttonY = screenHeight - menu.sprites.height(6) - gap;
                        int step = menu.sprites.width(4) + gap;
                        menu.buttons[1] = new MenuButton(menu, new int[]{5, 8, 9, 10, 11}, firstX, buttonY);
                        int secondX = firstX + step;
                        menu.buttons[2] = new MenuButton(menu, new int[]{4, 12, 13}, secondX, buttonY);
                        int playX = secondX + step;
                        menu.defaultButton = 3;
                        menu.buttons[3] = new MenuButton(menu, new int[]{6}, playX, buttonY);
                        int socialX = playX + (menu.sprites.width(6) + gap);
                        if (fb.c()) {
                            menu.buttons[4] = new MenuButton(menu, new int[]{3, 15, 16, 17, 18}, socialX, buttonY);
                        } else {
                            menu.buttons[4] = new MenuButton(menu, new int[]{3, 15, 16, 17}, socialX, buttonY);
                        }
                        int lastX = socialX + step;
                        menu.buttons[5] = new MenuButton(menu, new int[]{2}, lastX, buttonY);
                        menu.buttons[6] = new MenuButton(menu, new int[]{1}, screenWidth - menu.sprites.width(1), 0);
                        menu.buttons[7] = new MenuButton(menu, new int[]{1}, screenWidth - menu.sprites.width(1), 0);
                        int cornerX = screenWidth - menu.sprites.width(7) - gap;
                        int cornerY = screenHeight - menu.sprites.height(7) - gap;
                        if (screenHeight <= 240) {
                            cornerX = menu.sprites.width(4) + lastX - menu.sprites.height(7);
                            cornerY = buttonY - menu.sprites.height(7);
                        }
                        menu.buttons[8] = new MenuButton(menu, new int[]{7}, cornerX, cornerY);
                        menu.logoEffect = new ClickEffect(menu.sprites.image(0, 0), 16777215);
                        menu.playEffect = new ClickEffect(menu.sprites.image(6, 0), 16777215);
                        menu.settingsEffect = new ClickEffect(menu.sprites.image(2, 0), 16777215);
                        menu.socialEffect = new ClickEffect(menu.sprites.image(14, 0), 16777215);
                    }
                    playMusic("music_menu");
                    break;
                case 3:
                    (matchScreen = new MatchGame()).init();
                    playMusic("music_match");
                    if (Level.firstPlay(24)) {
                        String text = Utils.text("mini4");
                        awardQueue.addElement(text);
                    }
                    break;
                case 4:
                    (raceScreen2 = new RaceGame()).init();
                    playMusic("music_race");
                    if (Level.firstPlay(23)) {
                        String text = Utils.text("mini3");
                        awardQueue.addElement(text);
                    }
                    break;
                case 5:
                    (scoreScreen = new PingGame()).init();
                    playMusic("music_ping");
                    if (Level.firstPlay(27)) {
                        String text = Utils.text("mini7");
                        awardQueue.addElement(text);
                    }
                    break;
                case 6:
                    (pingScreen = new BounceGame()).init();
                    playMusic("music_ping");
                    if (Level.firstPlay(21)) {
                        String text = Utils.text("mini1");
                        awardQueue.addElement(text);
                    }
                    break;
                case 7:
                    (raceScreen = new DriveGame()).init();
                    playMusic("music_race");
                    if (Level.firstPlay(26)) {
                        String text = Utils.text("mini6");
                        awardQueue.addElement(text);
                    }
                    break;
                case 8:
                    (hudSprites = new CatchGame()).init();
                    if (Level.firstPlay(26)) {
                        String text = Utils.text("mini2");
                        awardQueue.addElement(text);
                    }
                    break;
                case 10:
                    buildLevelList();
                    break;
                case 13:
                    mapBase = SpriteSheet.loadLayer(externalAssetFolder() + "/karta", 1);
                    mapNodeOn = SpriteSheet.loadLayer(externalAssetFolder() + "/karta2", 1);
                    mapNodeDone = SpriteSheet.loadTinted(externalAssetFolder() + "/karta2", Palette.visitedTint, 1);
                    mapNodeOff = SpriteSheet.loadTinted(externalAssetFolder() + "/karta2", Palette.lockedTint, 1);
                    mapBackground = SpriteSheet.loadLayer(externalAssetFolder() + "/karta_back", 1);
                    mapFocusX = 0;
                    mapFocusY = mapBackground.height(0);
                    mapFollow = true;
                    break;
                case 15:
                    buildHelpMenu("");
                    break;
                case 41:
                    buildAbout("about");
                case 16:
                    buildAbout("about");
                    break;
                case 17:
                    {
                        String[] items = Utils.textArray("settingsMenu");
                        String[] withLanguage = new String[items.length + 1];
                        if (Utils.text("", null) != null) {
                            for (int i = 0; i < items.length; i++) {
                                withLanguage[i] = items[i];
                            }
                            withLanguage[withLanguage.length - 1] = Utils.text("settingsLang");
                            items = withLanguage;
                        }
                        buildMenu(items, (int[]) null);
                        activeMenu.layout();
                        break;
                    }
                case 18:
                    {
                        if (Profile.current.level != null) {
                            Profile.current.level = null;
                            Utils.collectGarbage();
                        }
                        Profile.current.position = previousEpisodeStart(Profile.current.position);
                        int levelNo = levelIndexAt(Profile.current.position);
                        Profile.current.restarts[levelNo]++;
                        loadGame("", 4);
                        restartRequested = true;
                        runSequence();
                        return;
                    }
                case 19:
                    SoundPlayer.enabled = true;
                    state = 1;
                    continue;
                case 20:
                    buildMenu(Utils.textLines(""), (int[]) null);
                    activeMenu.itemSpacing = 1;
                    activeMenu.layout();
                    break;
                case 21:
                    buildQuiz();
                    playMusic("music_ping");
                    if (Level.firstPlay(25)) {
                        String text = Utils.text("mini5");
                        awardQueue.addElement(text);
                    }
                    break;
                case 22:
                    {
                        NameEntry entry = new NameEntry();
                        nameEntry = entry;
                        String[] characters = Utils.textArray("chars");
                        Font font = bodyFont;
                        entry.characters = characters;
                        entry.font = font;
                        entry.editable = true;
                        entry.screenWidth = Main.canvas.width();
                        entry.screenHeight = Main.canvas.height();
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
                        entry.sprites = SpriteSheet.loadScaled("", screenWidth >= 900 ? 480 : size, screenWidth >= 900 ? 800 : baseSize, true);
                        if (!singleProfile && !demoMode) {
                            entry.name = aw.d()[aw.a()];
                            break;
                        }
                        entry.name = Utils.text("Enter_Name");
                        break;
                    }
                case 23:
                    if (dialogScreen == null) {
                        (dialogScreen = new DialogScreen()).init();
                    }
                    break;
                case 24:
                    if (infoScreen == null) {
                        (infoScreen = new InfoScreen()).init();
                    }
                    break;
                case 26:
                    deleteReplaySaves();
                    resetProfile();
                    saveAll();
                    state = 1;
                    continue;
                case 27:
                    (endScreen = new MiniGameMenu()).init();
                    playMusic("music_menu");
                    break;
                case 31:
                    buildMenu(Utils.textArray(aw.d().length > 1 ? "More_profile_menu" : "One_profile_menu"), (int[]) null);
                    activeMenu.layout();
                    break;
                case 32:
                    showDialog(Utils.text("Delete_profile_Q"), 34, 31);
                    break;
                case 33:
                    saveAll();
                    buildMenu(aw.d(), (int[]) null);
                    activeMenu.layout();
                    break;
                case 34:
                    {
                        Utils.deleteRecord("" + Profile.current.slotId());
                        Utils.deleteRecord("" + Profile.current.slotId());
                        Utils.deleteRecord("" + Profile.current.slotId());
                        if (Profile.current.sequence != null) {
                            for (int i = 0; i < Profile.current.sequence.length; i++) {
                                Utils.deleteRecord("" + i + "_" + Profile.current.slotId());
                                Utils.deleteRecord("" + i + "_" + Profile.current.slotId());
                            }
                        }
                        aw.e();
                        break;
                    }
                case 36:
                    {
                        String[][] scores = loadingProfile ? Profile.current.topScores("scrubs1", 0, 3, 3, 3) : null;
                        if (loadingProfile) {
                            loadingShown = false;
                        }
                        buildHighScores(scores);
                        break;
                    }
                case 44:
                    helpOpen = true;
                    buildOtherHelp(Utils.textArray("OtherHelpCat"));
                    break;
                case 46:
                    new Thread(new ResourceDownloader()).start();
                    break;
                default:
                    break;
            }
            screenState = state;
            frameTicks = 0;
            requestRedraw();
            resetInput();
            loadingShown = false;
            break;
        }
    }

    static void applySpringOffset(MenuList menu, boolean restore) {
        if (restore) {
            menu.x = savedX;
            menu.y = savedY;
        } else {
            savedX = menu.x;
            savedY = menu.y;
            menu.x += messageSpring.x;
            menu.y += messageSpring.y;
        }
    }

    static void drawSoftButtons(com.jalrorel.sdk.android.ar graphics, int leftFrame, int rightFrame) {
        if (leftFrame >= 0 && buttonSprites.draw(graphics, leftFrame, 0, screenHeight, 0, 0) && touchDown && cooldownTicks <= 0) {
            touchDown = false;
            nextInput = 32;
            cooldownTicks = 15;
            if (soundPlayer != null) {
                playButtonSound(leftFrame);
            }
            int height = screenHeight;
            int effectY = buttonSprites.offsetY(leftFrame) + height;
            Effects.spawn(5, clickEffect.image, 0 - clickEffect.halfSize, effectY - clickEffect.halfSize, clickEffect.width, clickEffect.height, 0, 0);
        }
        if (rightFrame >= 0 && buttonSprites.draw(graphics, rightFrame, screenWidth, screenHeight, 0, 8) && touchDown && cooldownTicks <= 0) {
            touchDown = false;
            nextInput = 64;
            cooldownTicks = 15;
            if (soundPlayer != null) {
                playButtonSound(rightFrame);
            }
            int effectX = screenWidth - buttonSprites.width(rightFrame);
            int effectY = screenHeight + buttonSprites.offsetY(rightFrame);
            Effects.spawn(5, clickEffect.image, effectX - clickEffect.halfSize, effectY - clickEffect.halfSize, clickEffect.width, clickEffect.height, 0, 0);
        }
    }

    static void drawCorners(com.jalrorel.sdk.android.ar graphics, int x, int y, int width, int height, int thickness) {
        int left = x - (thickness >> 1);
        int top = y - (thickness >> 1);
        int outerWidth = width + thickness;
        int outerHeight = height + thickness;
        commonSprites.draw(graphics, 2, left, top, 0, 0);
        commonSprites.draw(graphics, 3, left + outerWidth, top, 0, 0);
        commonSprites.draw(graphics, 4, left, top + outerHeight, 0, 0);
        commonSprites.draw(graphics, 5, left + outerWidth, top + outerHeight, 0, 0);
    }

    static void drawFrame(com.jalrorel.sdk.android.ar graphics, int x, int y, int width, int height, SpriteSheet sheet, int base, boolean fit,
            boolean fillBottom) {
        int frameWidth = sheet.width(base + 0) + sheet.width(base + 2);
        int frameHeight = sheet.height(base + 0) + sheet.height(base + 6);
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
        int topHeight = sheet.height(base + 1);
        int bottomCornerHeight = sheet.height(base + 6);
        int topLeftWidth = sheet.width(base + 0);
        int topRightWidth = sheet.width(base + 2);
        int leftWidth = sheet.width(base + 3);
        int rightWidth = sheet.width(base + 5);
        int bottomLeftWidth = sheet.width(base + 6);
        int bottomHeight = sheet.height(base + 7);
        int bottomRightWidth = sheet.width(base + 8);
        int middleHeight = frameHeight - topHeight - bottomCornerHeight;
        if (fillBottom) {
            middleHeight = Math.min(middleHeight, sheet.height(base + 3));
            int restHeight = frameHeight - topHeight - bottomCornerHeight - middleHeight;
            sheet.drawStretched(graphics, base + 10, x + leftWidth, y + topHeight + middleHeight, frameWidth - leftWidth - rightWidth, restHeight, 0);
            sheet.drawStretched(graphics, base + 9, x, y + topHeight + middleHeight, leftWidth, restHeight, 0);
            sheet.drawStretched(graphics, base + 11, x + frameWidth - rightWidth, y + topHeight + middleHeight, rightWidth, restHeight, 0);
        }
        sheet.drawStretched(graphics, base + 4, x + leftWidth, y + topHeight, frameWidth - leftWidth - rightWidth, middleHeight, 0);
        sheet.drawStretched(graphics, base + 1, x + topLeftWidth, y, frameWidth - topLeftWidth - topRightWidth, topHeight, 0);
        sheet.drawStretched(graphics, base + 7, x + bottomLeftWidth, y + frameHeight - bottomHeight, frameWidth - bottomLeftWidth - bottomRightWidth, bottomHeight, 0);
        sheet.drawStretched(graphics, base + 3, x, y + topHeight, leftWidth, middleHeight, 0);
        sheet.drawStretched(graphics, base + 5, x + frameWidth - rightWidth, y + topHeight, rightWidth, middleHeight, 0);
        sheet.draw(graphics, base + 0, x, y, frameTicks, 0);
        sheet.draw(graphics, base + 2, x + frameWidth, y, frameTicks, 8);
        sheet.draw(graphics, base + 6, x, y + frameHeight, frameTicks, 32);
        sheet.draw(graphics, base + 8, x + frameWidth, y + frameHeight, frameTicks, 40);
    }

    static void drawPauseMenu(com.jalrorel.sdk.android.ar graphics, MenuList menu, boolean decorated) {
        int padX = pauseSprites.width(13) >> 2;
        int padY = pauseSprites.height(20) >> 1;
        int menuX = menu.x;
        int menuY = menu.y;
        int menuWidth = menu.width;
        int menuHeight = menu.height;
        int left = menuX - padX;
        int width = menuWidth + (padX + padX);
        int height = menuHeight + (padY + padY);
        int top = menuY - padY + (padY >> 2);
        int border = pauseSprites.width(0);
        drawFrame(graphics, left - border, top - border, width + border + border, height + border + border, pauseSprites, 0, true, true);
        if (decorated) {
            pauseSprites.draw(graphics, 29, left + width, top + (height >> 1), 0, 0);
        }
        drawFrame(graphics, left, top, width, height, pauseSprites, 12, true, false);
        pauseSprites.draw(graphics, 21, left + (width >> 1), top, 0, 0);
        menu.draw(graphics);
        if (menu == activeMenu) {
            SpriteSheet clouds = SpriteSheet.load(resolutionFolder() + "/oblako");
            if (!menu.atTop) {
                int menuLeft = menu.x;
                if (clouds.draw(graphics, 13, (menu.width >> 1) + menuLeft, menu.y - 4, 0, 33) && touchDown) {
                    touchDown = false;
                    nextInput = 1;
                    requestRedraw();
                }
            }
            if (!menu.atBottom) {
                int menuLeft = menu.x;
                int middle = (menu.width >> 1) + menuLeft;
                int menuTop = menu.y;
                if (clouds.draw(graphics, 14, middle, menu.height + menuTop + 4, 0, 1) && touchDown) {
                    touchDown = false;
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

    static void drawCenteredText(com.jalrorel.sdk.android.ar graphics, String text) {
        if (text != null && text.length() != 0) {
            int textHeight = bodyFont.lineHeight();
            bodyFont.stringWidth(text);
            if (text.indexOf("~") != -1) {
                bodyFont.draw(graphics, text, centerX, textHeight, 3);
            } else {
                bodyFont.draw(graphics, text, centerX, !text.equals(Utils.text("PRESS_ON_SCREEN_TO_CONTINUE")) && screenState != 46 ? centerY : centerY + 30, 3);
            }
        }
    }

    static void drawPanel(com.jalrorel.sdk.android.ar graphics, boolean full) {
        int panelHeight = panelSprites.height(0);
        int shift = panelHeight / 10;
        if (full) {
            panelSprites.drawStretched(graphics, 0, 0, 0, screenWidth, panelHeight, 0);
        } else {
            panelSprites.drawStretched(graphics, 0, 0, (panelHeight >> 2) - panelHeight, screenWidth, panelHeight, 0);
        }
        if (panelSprites.draw(graphics, 1, 0, 0, 0, 0) && touchDown) {
            touchDown = false;
            requestRedraw();
            playSound("touch");
            ClickEffect effect = panelTint;
            Effects.spawn(5, effect.image, 0 - effect.halfSize, 0 - effect.halfSize, effect.width, effect.height, 0, 0);
            nextInput = 64;
            cooldownTicks = 15;
        }
        int titleWidth = numberFont.stringWidth("0") * 25;
        int timerWidth = (panelHeight << 1) + (panelHeight >> 1);
        if (full) {
            int titleX = screenWidth - titleWidth >> 1;
            Level.drawBar(graphics, titleX, 0, panelSprites, 9, titleWidth, 0);
            if (headerText != null) {
                Font font;
                (font = numberFont).yOffset = font.yOffset + shift;
                numberFont.draw(graphics, headerText, titleX + titleWidth - panelSprites.width(11), (panelHeight >> 1) + 0, 10);
                Font restored;
                (restored = numberFont).yOffset = restored.yOffset - shift;
            }
        }
        int timerX = screenWidth - timerWidth;
        int timerCenterX = timerX + (timerWidth >> 1);
        int timerCenterY = (panelHeight >> 1) + 0;
        graphics.b(timerX, 0, timerWidth, panelHeight);
        panelSprites.draw(graphics, 28, timerCenterX, timerCenterY, 0, 3);
        if (pendingConfirm.label != null && pendingConfirm.value() < 0) {
            altNumberFont.yOffset += shift;
            altNumberFont.draw(graphics, pendingConfirm.label, timerCenterX, timerCenterY, 3);
            altNumberFont.yOffset -= shift;
        }
        graphics.b(0, 0, screenWidth, screenHeight);
        Level.drawBar(graphics, timerX, 0, panelSprites, 15, timerWidth, 0);
    }

    static void showError(Exception e) {
        e.printStackTrace();
        errorText = e.toString();
    }

    static void logSave(String message) {
        log("save", message);
    }

    static void showMessage(String text, int okState) {
        showDialog(text, okState, Integer.MIN_VALUE);
    }

    static void showDialog(String text, int okState, int backState) {
        messageOkState = okState;
        messageBackState = backState;
        MenuItem[] items = new MenuItem[1];
        for (int i = 0; i < items.length; i++) {
            items[i] = new MenuItem(null, -1, bodyFont, text, lineHeight);
        }
        (messageBox = new MenuList(items)).layout();
        pendingConfirm.label = null;
        loadingShown = false;
    }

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
            showDialog(Utils.text("csh_error_storage"), Integer.MIN_VALUE, -1);
            return;
        }
        new File(directory, archiveName).delete();
    }

    private static void loadTranslation(String path, boolean utf, String language) throws IOException {
        InputStream input = Main.openResource(path);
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
                    colon += 2;
                    String value = line.substring(colon, line.length());
                    if (language != null && language != nullKey) {
                        if (key.endsWith(suffix)) {
                            Utils.strings.put(key.substring(0, key.length() - (language.length() + 1)), value);
                        }
                        continue;
                    }
                    if (language == nullKey && key.startsWith(aboutPrefix)) {
                        break;
                    }
                    Utils.strings.put(key, value);
                }
            }
        } catch (EOFException e) {}
        data.close();
        System.gc();
    }

    static void reloadSounds(String[] groups) {
        loadSounds((String[]) null);
    }

    private static void buildMenu(String[] labels, int[] icons) {
        MenuItem[] items = new MenuItem[labels.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = new MenuItem(iconSprites, -1, bodyFont, labels[i], lineHeight);
        }
        activeMenu = new MenuList(items);
    }

    private static void buildHighScores(String[][] scores) {
        Font font = titleFont;
        String[][] rows;
        if (scores == null) {
            rows = aw.a("scrubs1", true);
        } else {
            rows = scores;
        }
        String[] lines = new String[rows.length];
        menuLabels = new String[lines.length];
        for (int i = 0; i < rows.length; i++) {
            lines[i] = rows[i][0] + ". " + rows[i][1];
        }
        MenuItem[] items;
        if (lines.length <= 3) {
            items = new MenuItem[3];
        } else {
            items = new MenuItem[lines.length];
        }
        menuLabels = new String[items.length];
        MenuItem empty = new MenuItem(font, "", 0);
        empty.layout = 0;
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
                menuLabels[i] = "";
                line = "";
            } else {
                menuLabels[i] = rows[i][2] + rows[i][3];
            }
            items[index] = new MenuItem(null, 0, font, line, lineHeight);
            items[index].layout = 2;
            index++;
        }
        (activeMenu = new MenuList(items)).itemSpacing = 1;
        activeMenu.scrollable = true;
        int listHeight = screenHeight - (bookSprites.height(24) << 1);
        int top = screenHeight - listHeight >> 1;
        int listWidth = screenWidth - (bookSprites.width(23) << 1);
        int left = screenWidth - listWidth >> 1;
        activeMenu.pageMode = true;
        activeMenu.setBounds(left, top, (listWidth >> 1) - 10, listHeight);
        requestRedraw();
    }

    private static boolean isHelpItemVisible(int category, int item) {
        return item == 0 ? false : category == 1 ? item > 0 && item < 9 : category == 2 ? item >= 9 && item < 16 : category == 3 ? item >= 16 : false;
    }

    public static boolean handleAdTouch(int action, int x, int y) {
        boolean consumed;
        if (!isAdVisible()) {
            consumed = false;
        } else {
            switch (action) {
                case 0:
                    adBanner.b(x, y);
                    break;
                case 1:
                    adBanner.a(x, y);
                    break;
                case 2:
                    adBanner.c(x, y);
                    break;
                default:
                    break;
            }
            consumed = adBanner.c();
        }
        return consumed;
    }

    static boolean drawSplash(com.jalrorel.sdk.android.ar graphics) {
        drawBackground(graphics);
        if (splashImage != null) {
            drawParticles(graphics);
            int imageWidth = splashImage.b();
            graphics.a(splashImage, (imageWidth >> 7) + centerX, screenHeight, 33);
            int halfWidth = splashSprites.offsetX(4) + (splashSprites.width(4) >> 1);
            int left = centerX - halfWidth;
            for (int i = 6; i < splashSprites.frames.length >> 1; i++) {
                splashSprites.draw(graphics, i, left + splashSprite[i].x, 2, 0, 0);
            }
        }
        return false;
    }

    static boolean updateSpring(SpringPoint point, int stiffnessX, int stiffnessY, int limitX, int limitY, int dampingX, int dampingY) {
        short oldX = point.x;
        short oldY = point.y;
        int targetX = Utils.approach(point.x, 0, 30);
        int targetY = Utils.approach(point.y, 0, 30);
        point.vx = (short) Utils.clamp(point.vx + targetX - oldX, -40, 40);
        point.vy = (short) Utils.clamp(point.vy + targetY - oldY, -40, 40);
        point.vx = (short) Utils.approach(point.vx, 0, 8);
        point.vy = (short) Utils.approach(point.vy, 0, 8);
        point.x = (short) (targetX + point.vx);
        point.y = (short) (point.vy + targetY);
        return oldX != point.x || oldY != point.y;
    }

    public static final byte[] readAll(DataInputStream stream) throws IOException {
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

    static void drawBackground(com.jalrorel.sdk.android.ar graphics) {
        int menuScreen = screenState != 1 && screenState != 27 ? 0 : 1;
        if (backStripe != null && menuScreen != 0) {
            backStripe.drawStretched(graphics, 0, 0, 0, screenWidth, screenHeight, 0);
        } else {
            graphics.a(10268366);
            graphics.d(0, 0, screenWidth, screenHeight);
        }
    }

    static void logSeq(String message) {
        log("seq", message);
    }

    private static void buildHelp(String prefix, int category) {
        Font font = titleFont;
        String[] titles = new String[Utils.number(prefix + "Count", 0)];
        String[] flags = new String[titles.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = Utils.text(prefix + i, null);
            flags[i] = Utils.text(prefix + i + "", "");
        }
        MenuItem[] items = new MenuItem[titles.length + 8];
        MenuItem empty = new MenuItem(font, "", 0);
        empty.layout = 0;
        empty.height = 0;
        for (int i = 0; i < items.length; i++) {
            items[i] = empty;
        }
        int index = 0;
        for (int i = 0; i < titles.length; i++) {
            if (flags[i].indexOf(105) >= 0) {
                items[index] = new MenuItem(helpSprites, i, null, null, 0);
                items[index].fullWidth = true;
                items[index].layout = 4;
                items[index].dimmed = !isHelpItemVisible(category, i);
                index++;
                items[index] = new MenuItem(null, 0, font, titles[i], 0);
                items[index].layout = 4;
                items[index].dimmed = !isHelpItemVisible(category, i);
                index++;
            } else {
                items[index] = new MenuItem(helpSprites, i, font, titles[i], 0);
                items[index].layout = 4;
                if (flags[i].indexOf(110) >= 0) {
                    items[index].fullWidth = true;
                }
                items[index].dimmed = !isHelpItemVisible(category, i);
                index++;
            }
        }
        (activeMenu = new MenuList(items)).selectedIndex = -1;
        activeMenu.itemSpacing = font.lineHeight() >> 1;
        activeMenu.alignment = -1;
        activeMenu.scrollable = true;
        int width = screenWidth - (screenWidth >> 3);
        int height = screenHeight - (screenHeight >> 3);
        int left = screenWidth - width >> 1;
        int top = screenHeight - height >> 1;
        activeMenu.setBounds(left, top, width, height);
        requestRedraw();
    }

    private static void log(String tag, String message) {
        System.out.print("[");
        System.out.print(tag);
        System.out.print("] ");
        System.out.println(message);
    }

    private static void loadSounds(String[] groups) {
        soundIds = new Hashtable<>();
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
            Utils.collectGarbage();
        }
        String[] lines = Utils.readLines("/sounds_list");
        String[] paths = new String[8];
        int include = 0;
        int count = 0;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.startsWith("[")) {
                include = groups == null ? 1 : indexOf(groups, line.substring(1, line.indexOf("]"))) >= 0 ? 1 : 0;
            } else if (include != 0) {
                if (count >= paths.length) {
                    paths = Utils.resize(paths, paths.length << 1);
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
        String[] files = Utils.resize(paths, count);
        for (int i = 0; i < files.length; i++) {
            log("sound", "loading " + files[i]);
        }
        soundPlayer = new SoundPlayer(files, 1, true);
    }

    static boolean updateVitamins(int count) {
        log("seq", "updateVitamins " + count);
        if (count == 1) {
            lastVitaminTime = System.currentTimeMillis();
        }
        int levelNo = levelIndexAt(Profile.current.position);
        if (count > Profile.current.levelVitamins[levelNo]) {
            int gained = count - Profile.current.levelVitamins[levelNo];
            Profile.current.levelVitamins[levelNo] = (byte) count;
            Profile profile = Profile.current;
            profile.vitamins = (short) (gained + profile.vitamins);
        }
        if (count >= Level.vitaminGoal) {
            giveAward(1);
            Profile.current.vitaminsDone[levelNo] = true;
            if (lastVitaminTime != 0L && System.currentTimeMillis() - lastVitaminTime <= awardParams[2 + 2] * 1000) {
                giveAward(2);
            }
            if (Utils.countRange(Profile.current.vitaminsDone, 0, 24) >= 21) {
                giveAward(3);
            }
        }
        return true;
    }

    static int awardParam(int award) {
        return awardParams[award + award];
    }

    static void resetInput() {
        nextInput = 0;
        currentInput = 0;
        touchDown = false;
        Input.dragging = false;
        Input.tapped = false;
        Input.pressed = false;
    }

    static void paint(com.jalrorel.sdk.android.ar graphics) {
        if (errorText != null) {
            graphics.a(0);
            graphics.d(0, 0, screenWidth, graphics.f().b());
            graphics.a(16711680);
            graphics.a(errorText, 0, 0, 20);
        } else {
            if (screenState == 38 && splashPending) {
                String[] logos = {"/prov.png", "/prov2.png", "/hero_logo.png"};
                int[] colors = {cv.a("ProvColor", 16777215), cv.a("ProvColor2", 16777215), 16777215};
                for (int i = 0; i < logos.length; i++) {
                    try {
                        logoImage = ib.a(logos[i]);
                    } catch (IOException e) {
                        logoImage = null;
                    }
                    if (logoImage != null) {
                        splashColor = colors[i];
                        graphics.d(0, 0, screenWidth, screenHeight);
                        graphics.a(logoImage, screenWidth >> 1, screenHeight >> 1, 3);
                        Utils.sleep(2000L);
                        logoImage = null;
                        Utils.collectGarbage();
                    }
                }
                splashPending = false;
            }
            if (loadingShown) {
                drawBackground(graphics);
                if (loadingSprite != null) {
                    loadingSprite.draw(graphics, 0, centerX, centerY, frameTicks, 3);
                    if (screenState == 46) {
                        drawCenteredText(graphics, Utils.text("csh_waiting"));
                    }
                }
            } else {
                if (Input.pressed || Input.tapped || Input.dragging && (Input.dragDx != 0 || Input.dragDy != 0)) {
                    requestRedraw();
                }
                if (touchBudget-- > 0) {
                    touchDown |= Input.tapped && Input.moveDistance < clickThreshold;
                    if (Input.tapped) {
                        String debugLine = frameTicks + " stylusDpix " + Input.moveDistance + " click " + touchDown;
                    }
                    if (!drawMessageBox(graphics)) {
                        if (!Overlay.suppressed) {
                            Overlay.graphics = graphics;
                            Overlay.offsetY = 0;
                            Overlay.offsetX = 0;
                        }
                        switch (screenState) {
                            case 1:
                                {
                                    drawSplash(graphics);
                                    mainMenu.draw(graphics);
                                    if (isAdVisible()) {
                                        adBanner.a(graphics, 0);
                                        if (isAdBlocking()) {
                                            return;
                                        }
                                    }
                                    break;
                                }
                            case 2:
                                if (Profile.current.level != null) {
                                    Profile.current.level.draw(graphics);
                                }
                                if ((Profile.current.level == null || Profile.current.level.isIdle()) && seqBlocking) {
                                    if (Profile.current.level == null) {
                                        drawBackground(graphics);
                                    }
                                    if (listPanel != null) {
                                        listPanel.draw(graphics);
                                    }
                                    if (activeMenu != null) {
                                        drawPauseMenu(graphics, activeMenu, false);
                                        drawSoftButtons(graphics, levelDone && fb.a(2L) ? 4 : -1, 0);
                                    }
                                }
                                if (Profile.current.level != null) {
                                    Profile.current.level.drawOverlay(graphics);
                                }
                                break;
                            case 3:
                                matchScreen.draw(graphics);
                                break;
                            case 4:
                                raceScreen2.draw(graphics);
                                break;
                            case 5:
                                scoreScreen.draw(graphics);
                                break;
                            case 6:
                                pingScreen.draw(graphics);
                                break;
                            case 7:
                                raceScreen.draw(graphics);
                                break;
                            case 8:
                                hudSprites.draw(graphics);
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
                                    drawSplash(graphics);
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
                                listPanel.draw(graphics);
                                break;
                            case 22:
                                nameEntry.draw(graphics);
                                break;
                            case 23:
                                dialogScreen.draw(graphics);
                                break;
                            case 24:
                                infoScreen.draw(graphics);
                                break;
                            case 25:
                                cutscene.draw(graphics);
                                break;
                            case 27:
                                endScreen.draw(graphics);
                                break;
                            case 28:
                                drawBackground(graphics);
                                drawCenteredText(graphics, Utils.text("sendingSms"));
                                break;
                            case 29:
                                graphics.a(0);
                                graphics.d(0, 0, Main.canvas.width(), Main.canvas.height());
                                break;
                            default:
                                break;
                        }
                        if (awardBox != null) {
                            MenuList box = awardBox;
                            if (awardTimer < 15) {
                                box.y = Utils.approach(box.y, screenHeight - box.height - 4, 20);
                            }
                            if (awardTimer > 90 && !awardFinal) {
                                box.y += 8;
                            }
                            commonSprites.drawStretched(graphics, 0, box.x, box.y, box.width, box.height, 0);
                            box.draw(graphics);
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

    static void playSound(String name) {
        Integer id = (Integer) soundIds.get(name);
        if (id == null) {
            log("sound", "not loaded " + name);
        } else {
            int value = id;
            if (playingSoundId == -1 || value < playingSoundId) {
                playingSoundId = value;
                log("sound", "play " + name + " " + id);
            }
        }
    }

    private static void saveGame(String key, int parts) {
        log("save", "save " + key + " " + Integer.toBinaryString(parts));
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            az output = new az(stream);
            if ((parts & 4) != 0) {
                log("save", "saving restart info ...");
                output.writeByte(Profile.current.location);
                Utils.writeBooleans(output, Profile.current.solved);
            }
            if ((parts & 8) != 0) {
                log("save", "saving inventory ...");
                Profile.current.level.saveInventory(output);
            }
            if ((parts & 0x10) != 0) {
                log("save", "saving hog state...");
                Profile.current.level.saveState(output);
            }
            if ((parts & 0x20) != 0) {
                log("save", "saving current game...");
                Profile.current.level.saveGame(output);
            }
            output.close();
            com.jalrorel.sdk.android.d.a(stream);
            com.jalrorel.sdk.android.d.a(key + "" + Profile.current.slotId(), stream.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void buildOtherHelp(String[] categories) {
        Font font = bodyFont;
        String[] lines;
        if (dh.c()) {
            lines = new String[categories.length + 1];
        } else {
            lines = new String[categories.length];
        }
        lines[0] = "";
        for (int i = 1; i < lines.length; i++) {
            lines[i] = categories[i - 1];
        }
        MenuItem[] items = new MenuItem[lines.length];
        items[0] = new MenuItem(helpSprites, 0, font, null, helpSprites.height(0) + font.lineHeight());
        for (int i = 1; i < lines.length; i++) {
            items[i] = new MenuItem(null, 0, font, lines[i], lineHeight);
        }
        (activeMenu = new MenuList(items)).setDisabled(0, true);
        activeMenu.wrap = false;
        activeMenu.selectedIndex = 1;
        activeMenu.itemSpacing = 1;
        activeMenu.alignment = 0;
        activeMenu.scrollable = true;
        int width = screenWidth - (screenWidth >> 3);
        int height = screenHeight - (screenHeight >> 3);
        int left = screenWidth - width >> 1;
        int top = screenHeight - height >> 1;
        activeMenu.setBounds(left, top, width, height);
        requestRedraw();
    }

    static int awardLimit(int award) {
        return awardParams[award + award + 1];
    }

    static void initScreenSize() {
        screenWidth = Main.canvas.width();
        screenHeight = Main.canvas.height();
        System.out.println("initWH " + screenWidth + " " + screenHeight);
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
    }

    static void endFrame(com.jalrorel.sdk.android.ar graphics) {
        Overlay.graphics = null;
        touchDown = false;
        Effects.draw(graphics, 0, 0);
        frameTicks++;
    }

    public static void playMusic(String name) {
        if (soundPlayer != null) {
            log("sound", "playMusic " + name);
            int isTrack;
            if (indexOf(musicTracks, name) >= 0) {
                isTrack = 1;
            } else {
                isTrack = 0;
            }
            String track = isTrack != 0 ? musicTracks[Utils.randomRange(0, musicTracks.length)] : name;
            if (currentTrackId >= 0 && isTrack != 0) {
                for (int i = 0; i < musicTracks.length; i++) {
                    if (currentTrackId == soundIndex(musicTracks[i])) {
                        return;
                    }
                }
            }
            int id = soundIndex(track);
            if (id >= 0 && !soundPlayer.isPlaying(id)) {
                soundPlayer.stop(true);
                soundPlayer.play(id, 1);
                currentTrackId = id;
            }
        }
    }

    private static void loadGame(String key, int parts) {
        log("save", "load " + key + " " + Integer.toBinaryString(parts));
        cp input = com.jalrorel.sdk.android.d.a(key + "" + Profile.current.slotId());
        int restartInfo = parts & 4;
        try {
            if (restartInfo != 0) {
                log("save", "loading restart info ...");
                Profile.current.location = input.readByte();
                Profile.current.solved = Utils.readBooleans(input);
            }
            if ((parts & 8) != 0) {
                log("save", "loading inventory ...");
                Profile.current.level.loadInventory(input);
            }
            if ((parts & 0x10) != 0) {
                log("save", "loading hog state...");
                Profile.current.level.loadState(input);
            }
            if ((parts & 0x20) != 0) {
                log("save", "loading current game...");
                Profile.current.level.loadGame(input);
            }
            if (Profile.current.level != null) {
                Profile.current.level.refresh();
            }
            com.jalrorel.sdk.android.d.a(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void init() {
        initScreenSize();
        System.out.println(">>>>>>>>>>> HCLib.init");
        dh.a(screenWidth, screenHeight, null, false, 40, 1, 232, Profile.class);
        System.out.println(">>>>>>>>>>> ServerAd.init");
        bc.a(2, 2, 10L, 1L, 1, 5, true, true, 0, 0);
        cv.a(-1);
        splashPending = true;
        screenState = 38;
        Main.canvas.repaint();
        Utils.sleep(2000L);
        if (loadingSprite == null) {
            loadingSprite = SpriteSheet.load(new StringBuilder().append(screenWidth <= 500 ? "/05" : screenWidth <= 860 ? "/075" : "/1").append("loading")
                    .toString());
        }
        showLoading();
        Utils.strings = Utils.loadTable(null, "/translate", ':');
        soundsOn = Utils.text("").equals("1");
        musicOn = Utils.text("").equals("1");
        if (backStripe == null) {
            backStripe = SpriteSheet.loadScaled("/back_stripe", screenHeight, 800, false);
        }
        if (screenWidth <= 600) {
            rowHeight = 24;
            rowGap = 18;
            clickThreshold = 20;
        } else {
            rowHeight = 48;
            rowGap = 24;
            clickThreshold = 64;
        }
        if (screenWidth >= 600) {
            bodyFont = new Font("/fonts/font1", 3158112);
            titleFont = new Font("/fonts/fontt1", -1);
            if (screenWidth > 900) {
                numberFont = new Font("/fonts/fontd1");
                numberFontSelected = new Font("/fonts/fontd1", Palette.selectedColor);
                numberFontRed = new Font("/fonts/fontd1", 16711680);
                numberFontBlack = new Font("/fonts/fontd1", 0);
                (altNumberFont = new Font("")).setTracking(-2);
            } else {
                numberFont = new Font("/fonts/fontd2");
                numberFontSelected = new Font("/fonts/fontd2", Palette.selectedColor);
                numberFontRed = new Font("/fonts/fontd2", 16711680);
                numberFontBlack = new Font("/fonts/fontd2", 0);
                (altNumberFont = new Font("/fonts/fontd3")).setTracking(-1);
            }
            titleFont.setTracking(2);
            bodyFont.setSpacing(-2, 1);
            scoreFont = new Font("/fonts/score1");
        } else if (screenWidth > 400) {
            bodyFont = new Font("/fonts/font2", 3158112);
            titleFont = new Font("/fonts/font3", 3158112);
            numberFont = new Font("/fonts/fontd4");
            numberFontSelected = new Font("/fonts/fontd4", Palette.selectedColor);
            numberFontRed = new Font("/fonts/fontd4", 16711680);
            numberFontBlack = new Font("/fonts/fontd4", 0);
            altNumberFont = numberFont;
            titleFont.setTracking(2);
            bodyFont.setSpacing(-1, 1);
            scoreFont = new Font("/fonts/score2");
        } else {
            bodyFont = new Font("/fonts/font3", 3158112);
            titleFont = new Font("/fonts/font4", 0);
            numberFont = new Font("/fonts/fontd4");
            numberFontSelected = new Font("/fonts/fontd4", Palette.selectedColor);
            numberFontRed = new Font("/fonts/fontd4", 16711680);
            numberFontBlack = new Font("/fonts/fontd4", 0);
            altNumberFont = numberFont;
            bodyFont.setSpacing(-1, 1);
            titleFont.setTracking(1);
            scoreFont = new Font("/fonts/score3");
        }
        bodyFont.setOutlineColor(12632319);
        numberFont.setOutlineColor(16777088);
        numberFontRed.setOutlineColor(16711680);
        numberFontBlack.setOutlineColor(0);
        scoreFont.setOutlineColor(255);
        ib icon = SpriteSheet.loadScaled("/icons", Utils.clamp(screenHeight, 0, 600), 800, false).image(4, 0);
        titleFont.addGlyph('^', icon, 1, titleFont.lineHeight() - icon.c(), icon.b() + 2);
        titleFont.rebuild();
        lineHeight = (lineHeight = bodyFont.lineHeight()) + (screenHeight > 500 ? lineHeight : lineHeight >> 1);
        loadCommonSprites();
        serviceEnabled = Utils.text("YC_SERVICE_ENABLED").equals("1");
        hintsEnabled = Utils.text("").equals("1");
        if (backgroundSprite == null) {
            backgroundSprite = SpriteSheet.load(screenHeight < 400 ? "/back_small" : "/back_medium");
        }
        splashSprite = new SpringPoint[1];
        if (Utils.text("", null) != null) {
            if (languageId != null) {
                try {
                    loadTranslation("/translate", true, languageId);
                    loadAwardParams();
                    if (!new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/",
                            AppCtrl.context.getPackageName() + "/" + Utils.text("")).exists()) {
                        setState(46);
                    } else if (Profile.current == null) {
                        aw.a(" ");
                        singleProfile = false;
                        loadSounds((String[]) null);
                        setState(22);
                    } else {
                        loadSounds((String[]) null);
                        askSound();
                    }
                    firstLaunch = false;
                } catch (Exception e) {}
            } else {
                loadSounds((String[]) null);
                setState(20);
            }
        } else {
            languageId = Utils.text("LANG_ID");
            loadAwardParams();
            if (!new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/",
                    AppCtrl.context.getPackageName() + "/" + Utils.text("")).exists()) {
                setState(46);
            } else if (Profile.current == null) {
                aw.a(" ");
                singleProfile = false;
                loadSounds((String[]) null);
                setState(22);
            } else {
                loadSounds((String[]) null);
                askSound();
            }
        }
    }

    static void giveAward(int award) {
        log("seq", "giveAward " + award);
        if (!Profile.current.awards[award]) {
            Profile.current.awards[award] = true;
            byte[] flags = Profile.current.awardBytes();
            for (int i = 0; i < flags.length; i++) {
                if (Profile.current.awards[i]) {
                    flags[i] = 1;
                }
            }
            Profile.current.setAwardBytes(flags);
            awardStack.push(award);
            log("seq", "award granted");
            awardShown = true;
            for (int i = 1; i < 40; i++) {
                if (!Profile.current.awards[i]) {
                    return;
                }
            }
            giveAward(40);
            awardShown = true;
        }
    }

    static void drawParticles(com.jalrorel.sdk.android.ar graphics) {
        if ((frameTicks & 0xf) == 0) {
            int spawnX = Utils.randomRange(0, screenWidth);
            int spawnY = Utils.randomRange(0, screenHeight);
            int dirX = Utils.randomRange(-384, 384);
            int dirY = Utils.randomRange(-384, 384);
            short[] data = particles;
            for (int i = 0; i < data.length; i += 4) {
                if (data[i + 0] == 0 && data[i + 1] == 0) {
                    data[i + 0] = (short) (spawnX << 4);
                    data[i + 1] = (short) (spawnY << 4);
                    int length = Utils.sqrt(dirX * dirX + dirY * dirY);
                    if (length == 0) {
                        length++;
                    }
                    int speedX = dirX * 10 / length;
                    int speedY = dirY * 10 / length;
                    data[i + 2] = (short) speedX;
                    data[i + 3] = (short) speedY;
                    break;
                }
            }
        }
        short[] data = particles;
        int margin = Math.min(screenWidth, screenHeight) >> 5;
        int maxX = screenWidth - margin;
        int maxY = screenHeight - margin;
        int frame = 0;
        for (int i = 0; i < data.length; i += 4) {
            if (data[i + 0] != 0 || data[i + 1] != 0) {
                backgroundSprite.draw(graphics, frame, data[i + 0] >> 4, data[i + 1] >> 4, 0, 3);
                frame++;
                if (frame >= backgroundSprite.frames.length >> 1) {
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
                int keys = Utils.keyState();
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
                data[i + 2] = (short) Utils.clamp(data[i + 2], -40, 40);
                data[i + 3] = (short) Utils.clamp(data[i + 3], -40, 40);
            }
        }
        requestRedraw();
    }

    static void queueMessage(String text) {
        awardQueue.addElement(text);
    }

    private static int soundIndex(String name) {
        Integer id = (Integer) soundIds.get(name);
        return id == null ? -1 : id.intValue();
    }

    static void askSound() {
        if (Profile.current.position < 0 && demoMode && dh.p()) {
            Utils.deleteRecord("" + Profile.current.slotId());
            Utils.deleteRecord("" + Profile.current.slotId());
            Utils.deleteRecord("" + Profile.current.slotId());
            if (Profile.current.sequence != null) {
                for (int i = 0; i < Profile.current.sequence.length; i++) {
                    Utils.deleteRecord("" + i + "_" + Profile.current.slotId());
                    Utils.deleteRecord("" + i + "_" + Profile.current.slotId());
                }
            }
            resetProfile();
        }
        demoMode = false;
        showDialog(Utils.text("soundq"), 19, 1);
    }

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

    private static boolean drawMessageBox(com.jalrorel.sdk.android.ar graphics) {
        boolean shown;
        if (messageBox == null) {
            shown = awardQueue.size() != 0;
        } else {
            drawSplash(graphics);
            int boxX = messageBox.x + messageSpring.x;
            int boxTop = messageBox.y;
            int boxY = messageSpring.y + boxTop;
            int boxWidth = messageBox.width;
            int boxHeight = messageBox.height;
            int border = scrollSprites.width(0) >> 1;
            drawFrame(graphics, boxX - border, boxY - border, boxWidth + border + border, boxHeight + border + border, scrollSprites, 0, true, false);
            applySpringOffset(messageBox, false);
            messageBox.draw(graphics);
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

    private static int levelIndexAt(int position) {
        int levelNo = -1;
        for (int i = 0; i <= position; i++) {
            if (Profile.current.sequence[i].startsWith("")) {
                levelNo++;
            }
        }
        return levelNo;
    }

    static void paused() {
        System.out.println("paused()");
        if (soundPlayer != null) {
            soundPlayer.stop(true);
        }
        if (Profile.current != null && screenState == 2 && Profile.current.level != null) {
            Profile.current.level.pause();
        }
    }

    private static void drawBook(com.jalrorel.sdk.android.ar graphics) {
        graphics.a(6311984);
        graphics.d(0, 0, screenWidth, screenHeight);
        int left = activeMenu.x;
        int top = activeMenu.y;
        int width = screenWidth - (activeMenu.x << 1);
        int height = activeMenu.height;
        int border = bookSprites.width(0);
        drawFrame(graphics, left - border, top - border, width + border + border, border + (height + border), bookSprites, 0, true, true);
        if (screenState == 10) {
            int badgeX = left + (width >> 5);
            bookSprites.draw(graphics, 21, badgeX, top, 0, 32);
            if (statusText != null) {
                titleFont.draw(graphics, statusText, badgeX + (bookSprites.width(21) >> 1), top - 4, 33);
            }
        }
        SpriteSheet.touchPadding = bookSprites.width(22) >> 2;
        if (!activeMenu.atTop && bookSprites.draw(graphics, 22, left, top + height - (height >> 2), 0, 10) && touchDown) {
            playSound("touch");
            nextInput = 4;
            requestRedraw();
        }
        if (!activeMenu.atBottom && bookSprites.draw(graphics, 23, left + width, top + height - (height >> 2), 0, 2) && touchDown) {
            playSound("touch");
            nextInput = 8;
            requestRedraw();
        }
        SpriteSheet.touchPadding = 0;
        drawFrame(graphics, left, top, width, height, bookSprites, 12, true, false);
        if (screenState == 10 || screenState == 36) {
            int spineWidth = bookSprites.width(26);
            int spineX = left + (width - spineWidth >> 1);
            bookSprites.drawStretched(graphics, 26, spineX, top, spineWidth, height, 0);
            bookSprites.draw(graphics, 25, spineX, top, 0, 4);
            bookSprites.draw(graphics, 27, spineX, top + height, 0, 4);
        }
        activeMenu.draw(graphics);
        if (screenState == 36) {
            for (int row = activeMenu.firstVisible; row < activeMenu.lastVisible; row++) {
                int labelX = centerX + (bookSprites.width(26) >> 1) + 2;
                int labelY = activeMenu.itemY[row] + (activeMenu.items[row].height >> 1);
                titleFont.draw(graphics, menuLabels[row], labelX, labelY, 2);
            }
        }
        if (screenState == 10) {
            int gap = digitSprites.width(0) >> 2;
            for (int row = activeMenu.firstVisible; row < activeMenu.lastVisible; row++) {
                int iconX = centerX + (bookSprites.width(26) >> 1) + 2;
                int iconY = activeMenu.itemY[row] + (activeMenu.items[row].height >> 1);
                SpriteSheet firstIcon;
                if (Profile.current.noMistakes[row]) {
                    firstIcon = digitSprites;
                } else {
                    firstIcon = digitSpritesDim;
                }
                firstIcon.draw(graphics, 1, iconX, iconY, 0, 2);
                int secondX = iconX + (firstIcon.width(1) + gap);
                SpriteSheet secondIcon;
                if (Profile.current.noHints[row]) {
                    secondIcon = digitSprites;
                } else {
                    secondIcon = digitSpritesDim;
                }
                secondIcon.draw(graphics, 2, secondX, iconY, 0, 2);
                int thirdX = secondX + (secondIcon.width(2) + gap);
                int hasVitamins;
                switch (row) {
                    case 5:
                    case 6:
                    case 19:
                        hasVitamins = 0;
                        break;
                    default:
                        hasVitamins = 1;
                        break;
                }
                if (hasVitamins != 0) {
                    (Profile.current.vitaminsDone[row] ? digitSprites : digitSpritesDim).draw(graphics, 0, thirdX, iconY, 0, 2);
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
            drawSoftButtons(graphics, screenState == 36 && fb.a(2L) ? 5 : -1, 2);
        }
    }

    private static void buildHelpMenu(String prefix) {
        Font font = bodyFont;
        String[] lines = new String[Utils.number(prefix + "Count", 0)];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = Utils.text(prefix + i, null);
        }
        MenuItem[] items = new MenuItem[lines.length];
        for (int i = 0; i < lines.length; i++) {
            items[i] = new MenuItem(null, 0, font, lines[i], lineHeight);
        }
        items[0] = new MenuItem(helpSprites, 0, font, null, helpSprites.height(0) + font.lineHeight());
        (activeMenu = new MenuList(items)).setDisabled(0, true);
        activeMenu.wrap = false;
        activeMenu.selectedIndex = 1;
        activeMenu.itemSpacing = 1;
        activeMenu.alignment = 0;
        int width = screenWidth - (screenWidth >> 3);
        int height = screenHeight - (screenHeight >> 3);
        int left = screenWidth - width >> 1;
        int top = screenHeight - height >> 1;
        activeMenu.setBounds(left, top, width, height);
        requestRedraw();
    }

    static void resume() {
        requestRedraw();
        loadSounds((String[]) null);
        if (Main.altCanvas != null) {
            touchBudget = Integer.MAX_VALUE;
        }
        trackCheckPending = true;
    }

    private static void startReplay(int levelNo) {
        int position;
        for (position = 0; position < Profile.current.sequence.length && (!Profile.current.sequence[position].startsWith("") || --levelNo >= 0); position++) {}
        Profile.current.position = position;
        int levelIndex = levelIndexAt(Profile.current.position);
        Profile.current.restarts[levelIndex]++;
        replayMode = true;
        loadRequested = true;
        restartRequested = false;
        Profile.current.level = null;
        runSequence();
    }

    private static void drawMap(com.jalrorel.sdk.android.ar graphics) {
        int mapWidth = mapBackground.width(0);
        int mapHeight = mapBackground.height(0);
        if (Input.dragging) {
            mapScrollX -= Input.dragDx;
            mapScrollY -= Input.dragDy;
            mapFollow = false;
            Input.dragDy = 0;
            Input.dragDx = 0;
            mapScrollX = Utils.clamp(mapScrollX, 0, mapWidth - screenWidth);
            mapScrollY = Utils.clamp(mapScrollY, 0, mapHeight - screenHeight);
        }
        if (mapFollow) {
            int targetX = Utils.clamp(mapFocusX - centerX, 0, mapWidth - screenWidth);
            int targetY = Utils.clamp(mapFocusY - centerY, 0, mapHeight - screenHeight);
            mapScrollX = Utils.approach(mapScrollX, targetX, 15);
            mapScrollY = Utils.approach(mapScrollY, targetY, 15);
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
        for (int i = 0; i < 11; i++) {
            if (Profile.current.visited[i] || Profile.current.activeLocations[i]) {
                mapBase.draw(graphics, 10 - i, originX, originY, 0, 0);
            }
            SpriteSheet nodes;
            if (Profile.current.activeLocations[i]) {
                nodes = (frameTicks & 0x10) == 0 ? mapNodeDone : mapNodeOn;
            } else if (Profile.current.visited[i]) {
                nodes = mapNodeOn;
            } else {
                nodes = mapNodeOff;
            }
            if (nodes != null && nodes.draw(graphics, 10 - i, originX, originY, 0, 0) && touchDown) {
                Profile.current.location = i;
                nextInput = 16;
            }
            if (Profile.current.activeLocations[i]) {
                requestRedraw();
            }
        }
        mapBase.draw(graphics, 11, originX, originY, 0, 0);
        int frame = 10 - Profile.current.location;
        mapFocusX = mapNodeOn.offsetX(frame);
        mapFocusY = mapNodeOn.offsetY(frame);
    }

    private static void buildAbout(String key) {
        Font font = titleFont;
        String[] lines;
        if (screenState == 41 && helpLines != null) {
            lines = helpLines;
        } else {
            lines = Utils.textArray(key);
        }
        if (screenState == 16 || helpLines == null) {
            lines[1] = lines[1].substring(0, lines[1].indexOf("{0}")) + dh.n();
        }
        if (dh.p()) {
            lines[lines.length - 1] = lines[lines.length - 1] + ".";
        }
        MenuItem[] items = new MenuItem[lines.length];
        MenuItem empty = new MenuItem(font, "", 0);
        empty.layout = 0;
        empty.height = 0;
        for (int i = 0; i < items.length; i++) {
            items[i] = empty;
        }
        int index = 0;
        for (int i = 0; i < lines.length; i++) {
            items[index] = new MenuItem(null, 0, font, lines[i], 0);
            items[index].layout = 2;
            index++;
        }
        (activeMenu = new MenuList(items)).selectedIndex = -1;
        activeMenu.itemSpacing = font.lineHeight() >> 1;
        activeMenu.alignment = -1;
        activeMenu.scrollable = true;
        int width = screenWidth - (screenWidth >> 3);
        int height = screenHeight - (screenHeight >> 3);
        int left = screenWidth - width >> 1;
        int top = screenHeight - height >> 1;
        activeMenu.setBounds(left, top, width, height);
        requestRedraw();
    }

    // Location number from the next tab-prefixed line at or after the given position
    private static int locationAt(int position) {
        int location;
        for (; position < Profile.current.sequence.length; position++) {
            String line = Profile.current.sequence[position];
            if (line.startsWith("\t")) {
                location = Utils.parseInt(line, 1, line.length());
                return location;
            }
        }
        location = -1;
        return location;
    }

    private static int findSequence(String prefix) {
        int i;
        for (i = 0; i < Profile.current.sequence.length; i++) {
            if (Profile.current.sequence[i].startsWith(prefix)) {
                return i;
            }
        }
        i = -1;
        return i;
    }

    static void requestRedraw() {
        touchBudget = 1;
        if (Main.altCanvas != null) {
            touchBudget = 2;
        }
    }

    private static int previousEpisodeStart(int position) {
        int previous;
        while (true) {
            previous = position - 1;
            if (position < 0) {
                previous = -1;
                return previous;
            }
            if (Profile.current.sequence[previous].startsWith("")) {
                break;
            }
            position = previous;
        }
        return previous;
    }

    static void update() {
        dh.g();
        if (errorText != null) {
            Utils.sleep(4000L);
            Main.instance.exit();
        } else {
            if (cooldownTicks > 0) {
                cooldownTicks--;
            } else {
                currentInput = nextInput;
                nextInput = 0;
            }
            if (currentInput == 0) {
                int key = Input.keyCode;
                if (key == 0) {
                    frameCounter = 0;
                    key = 0;
                } else if ((frameCounter++ & 3) != 0 || frameCounter == 5) {
                    key = 0;
                }
                currentInput = key;
            }
            if (Input.active) {
                requestRedraw();
            }
            if (!updateMessageBox()) {
                states: switch (screenState) {
                    case 1:
                        if (isAdVisible()) {
                            adBanner.b();
                        }
                        if (!isAdBlocking()) {
                            if (currentInput == 64) {
                                showMessage(Utils.text("exitFromGame"), -1);
                                return;
                            }
                            int menuChoice = mainMenu.selected();
                            if (menuChoice >= 0) {
                                switch (menuChoice) {
                                    case 0:
                                        setState(23);
                                        break;
                                    case 1:
                                        try {
                                            if (Profile.current.pendingUrl() != null) {
                                                loadSounds((String[]) null);
                                            }
                                            setState(1);
                                            com.jalrorel.sdk.android.d.d(Profile.current.pendingUrl());
                                            break;
                                        } catch (Exception e) {
                                            loadSounds((String[]) null);
                                            setState(1);
                                            break;
                                        }
                                    case 2:
                                        setState(17);
                                        break;
                                    case 6:
                                        bc.c();
                                        Profile.current.position = Profile.current.savedPosition;
                                        replayMode = false;
                                        loadRequested = true;
                                        restartRequested = false;
                                        resumeFlag = true;
                                        Profile.current.level = null;
                                        Utils.collectGarbage();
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
                                            openUrl(Utils.text("SOCIALNET_2"));
                                            setState(1);
                                            break;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            break;
                                        }
                                    case 16:
                                        try {
                                            openUrl(Utils.text("SOCIALNET_1"));
                                            setState(1);
                                            break;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            break;
                                        }
                                    case 17:
                                        try {
                                            openUrl(Profile.current.shareUrl());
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
                        if (currentInput == 64 && levelDone) {
                            currentInput = -100;
                            awardShown = false;
                            levelDone = false;
                            awardFinal = false;
                            nextStep();
                            break;
                        }
                        if (currentInput == 32 && levelDone) {
                            currentInput = -100;
                            String question = Utils.text("SendScoreQ");
                            int marker = question.indexOf("");
                            showMessage(question.substring(0, marker) + Utils.sum(Profile.current.scores) + question.substring(marker + "".length()), 40);
                            return;
                        }
                        if (levelDone && awardFinal) {
                            int result = awardBox.update();
                            currentInput = -100;
                            if (result == 0) {
                                awardShown = false;
                                awardFinal = false;
                                listPanel = null;
                                activeMenu = null;
                                setState(24);
                                requestRedraw();
                                break;
                            }
                        }
                        if (Profile.current.level != null) {
                            Profile.current.level.update();
                        }
                        if (Profile.current.level != null && !Profile.current.level.isIdle() || levelDone || !seqBlocking) {
                            break;
                        }
                        if (listPanel != null) {
                            listPanel.update();
                            if (listPanel.isDone()) {
                                listPanel = null;
                                seqBlocking = false;
                                requestRedraw();
                            }
                        }
                        if (activeMenu != null) {
                            activeMenu.update();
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
                        raceScreen2.update();
                        break;
                    case 5:
                        scoreScreen.update();
                        break;
                    case 6:
                        pingScreen.update();
                        break;
                    case 7:
                        raceScreen.update();
                        break;
                    case 8:
                        hudSprites.update();
                        break;
                    case 10:
                        {
                            if (Input.cheatUnlock) {
                                Input.cheatUnlock = false;
                                for (int i = 0; i < Profile.current.completed.length; i++) {
                                    Profile.current.completed[i] = true;
                                }
                                for (int i = 0; i < Profile.current.unlocked.length; i++) {
                                    Profile.current.unlocked[i] = true;
                                }
                                setState(10);
                                break;
                            }
                            if (currentInput == 32) {
                                try {
                                    if (false) {
                                        throw (de) null;
                                    }
                                    showLoading();
                                    Profile.current.uploadScore("scrubs1");
                                    setState(1);
                                    break;
                                } catch (de e) {
                                    setState(1);
                                    break;
                                }
                            }
                            int choice = activeMenu.update();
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
                            int delay = 50;
                            if (Profile.current.position == 0) {
                                delay = 5;
                            }
                            if (frameTicks >= delay) {
                                if (frameTicks == delay) {
                                    Profile.current.activeLocations[Profile.current.location] = false;
                                    if (targetLocationB >= 0) {
                                        Profile.current.activeLocations[targetLocationB] = true;
                                        Profile.current.visited[targetLocationB] = true;
                                        Profile.current.location = targetLocationB;
                                    }
                                    if (targetLocationA >= 0) {
                                        Profile.current.activeLocations[targetLocationA] = true;
                                        Profile.current.visited[targetLocationA] = true;
                                        Profile.current.location = targetLocationA;
                                    }
                                    requestRedraw();
                                }
                                switch (currentInput) {
                                    case 16:
                                    case 32:
                                        playSound("map_click");
                                        flushSound();
                                        if (Profile.current.location == targetLocationA) {
                                            Profile.current.position = targetSeqA;
                                            showLoading();
                                            nextStep();
                                            break states;
                                        }
                                        if (Profile.current.location == targetLocationB) {
                                            Profile.current.position = targetSeqB;
                                            showLoading();
                                            nextStep();
                                            break states;
                                        }
                                        break;
                                    case 64:
                                        showMessage(Utils.text("toMenu"), 100);
                                        break;
                                    default:
                                        break;
                                }
                                Profile.current.location = Utils.clamp(Profile.current.location, 0, 10);
                            }
                            break;
                        }
                    case 14:
                        {
                            activeMenu.update();
                            if (currentInput == 64) {
                                setState(15);
                            }
                            break;
                        }
                    case 15:
                        {
                            activeMenu.update();
                            if (currentInput == 64) {
                                activeMenu = null;
                                if (Profile.current.level != null && resumeFlag) {
                                    setState(2);
                                } else {
                                    popState();
                                }
                            }
                            if (currentInput == 16) {
                                int selected = activeMenu.selectedIndex;
                                setState(14);
                                buildHelp("help", selected);
                            }
                            break;
                        }
                    case 16:
                    case 36:
                        {
                            if (currentInput == 32 && screenState == 36) {
                                showLoading();
                                if (fb.a(2L)) {
                                    String url = Profile.current.scoresUrl("scrubs1", 0, 3, 3, 3);
                                    if (url != null) {
                                        com.jalrorel.sdk.android.d.d(url);
                                        return;
                                    }
                                    loadingProfile = true;
                                    setState(36);
                                }
                                break;
                            }
                            if (currentInput == 32 && screenState == 16) {
                                com.jalrorel.sdk.android.d.d(Profile.supportUrl());
                                setState(-1);
                                break;
                            }
                            activeMenu.update();
                            if (currentInput == 64) {
                                loadingProfile = false;
                                activeMenu = null;
                                setState(1);
                            }
                            break;
                        }
                    case 17:
                        {
                            int choice = activeMenu.update();
                            if (choice == -2) {
                                setState(1);
                                break;
                            }
                            switch (choice) {
                                case 0:
                                    setState(31);
                                    break;
                                case 1:
                                    SoundPlayer.enabled = false;
                                    if (soundPlayer != null) {
                                        log("sound", "stopMusic");
                                        soundPlayer.stop(true);
                                        currentTrackId = -1;
                                    }
                                    askSound();
                                    break;
                                case 2:
                                    if (Utils.text("", null) != null) {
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
                            int choice = activeMenu.update();
                            if (currentInput != 64 && choice != -1) {
                                if (choice == -2) {
                                    setState(-1);
                                    break;
                                }
                                languageId = Utils.textLines("")[choice];
                                try {
                                    loadTranslation("/translate", true, languageId);
                                } catch (Exception e) {}
                                showLoading();
                                loadAwardParams();
                                cv.a(choice);
                                if (firstLaunch) {
                                    if (!new File(Environment.getExternalStorageDirectory().toString()
                                            + "/Android/data/",
                                            AppCtrl.context.getPackageName() + "/" + Utils.text("")).exists()) {
                                        setState(46);
                                    } else if (Profile.current == null) {
                                        aw.a(" ");
                                        singleProfile = false;
                                        loadSounds((String[]) null);
                                        setState(22);
                                    } else {
                                        loadSounds((String[]) null);
                                        askSound();
                                    }
                                } else {
                                    ensureStrings();
                                    Profile.current.save();
                                    setState(1);
                                }
                                firstLaunch = false;
                            }
                            break;
                        }
                    case 21:
                        listPanel.update();
                        break;
                    case 22:
                        if (nameEntry.isDone()) {
                            showLoading();
                            setState(1);
                        }
                        break;
                    case 23:
                        if (dialogScreen.isDone()) {
                            setState(1);
                        }
                        break;
                    case 24:
                        if (currentInput == 32) {
                            showMessage(Utils.text("AwsiQ"), 39);
                            break;
                        }
                        if (currentInput == 64 && levelDone) {
                            levelDone = false;
                            nextStep();
                            break;
                        }
                        if (currentInput == 64) {
                            setState(1);
                            break;
                        }
                        if (!infoScreen.isDone()) {}
                        break;
                    case 25:
                        if (cutscene.isDone()) {
                            nextStep();
                        }
                        break;
                    case 27:
                        {
                            endScreen.update();
                            break;
                        }
                    case 28:
                        if (MiniGameMenu.purchaseUnlock()) {
                            MiniGameMenu.unlocked = 63;
                            Profile.current.save();
                        }
                        setState(27);
                        break;
                    case 31:
                        {
                            int choice = activeMenu.update();
                            if (choice != -1) {
                                if (choice == -2) {
                                    setState(1);
                                    break;
                                }
                                if (aw.d().length < 2) {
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
                            int choice = activeMenu.update();
                            if (choice != -1) {
                                if (choice == -2) {
                                    setState(31);
                                    break;
                                }
                                aw.a(choice);
                                setState(31);
                            }
                            break;
                        }
                    case 34:
                        setState(31);
                        break;
                    case 37:
                        try {
                            if (false) {
                                throw (de) null;
                            }
                            showLoading();
                            Profile.current.downloadAwards();
                            byte[] flags = Profile.current.awardBytes();
                            for (int i = 0; i < flags.length; i++) {
                                if (flags[i] == 1) {
                                    Profile.current.awards[i] = true;
                                }
                            }
                            setState(1);
                            break;
                        } catch (de e) {
                            setState(1);
                            break;
                        }
                    case 39:
                        showLoading();
                        try {
                            if (false) {
                                throw (de) null;
                            }
                            byte[] flags = Profile.current.fetchAwards();
                            for (int i = 0; i < flags.length; i++) {
                                if (flags[i] == 1) {
                                    Profile.current.awards[i] = true;
                                }
                            }
                            loadingShown = false;
                            setState(24);
                            break;
                        } catch (de e) {
                            loadingShown = false;
                            setState(24);
                            break;
                        }
                    case 40:
                        try {
                            if (false) {
                                throw (de) null;
                            }
                            showLoading();
                            Profile.current.uploadScore("scrubs1");
                        } catch (de e) {}
                        loadingShown = false;
                        awardShown = false;
                        levelDone = false;
                        awardFinal = false;
                        nextStep();
                        break;
                    case 41:
                        if (adsEnabled && currentInput == 64 || !adsEnabled && currentInput == 64) {
                            if (shareText != null) {
                                com.jalrorel.sdk.android.d.d(shareText);
                            }
                            setState(-1);
                            break;
                        }
                        if (!adsEnabled && currentInput == 32) {
                            com.jalrorel.sdk.android.d.a(shareSubject, shareTitle);
                            if (shareText != null) {
                                com.jalrorel.sdk.android.d.d(shareText);
                            }
                            setState(-1);
                        }
                        break;
                    case 43:
                        {
                            activeMenu.update();
                            if (currentInput == 64) {
                                setState(44);
                            }
                            break;
                        }
                    case 44:
                        {
                            activeMenu.update();
                            if (currentInput == 64) {
                                activeMenu = null;
                                setState(2);
                                MenuList.savedScroll = -1;
                                helpOpen = false;
                            }
                            if (currentInput == 16) {
                                int topic = activeMenu.selectedIndex - 1;
                                MenuList.savedScroll = activeMenu.scrollPosition;
                                helpOpen = false;
                                if (topic == Utils.textArray("OtherHelp").length) {
                                    com.jalrorel.sdk.android.d.d(helpTitle);
                                    break;
                                }
                                setState(43);
                                String[] topics = Utils.textArray("OtherHelp");
                                Font font = bodyFont;
                                MenuItem[] items = {new MenuItem(helpSprites, 0, font, null, helpSprites.height(0) + font.lineHeight()),
                                        new MenuItem(null, 0, font, topics[topic], lineHeight)};
                                (activeMenu = new MenuList(items)).selectedIndex = -1;
                                activeMenu.itemSpacing = font.lineHeight() >> 1;
                                activeMenu.alignment = -1;
                                activeMenu.scrollable = true;
                                int width = screenWidth - (screenWidth >> 3);
                                int height = screenHeight - (screenHeight >> 3);
                                int left = screenWidth - width >> 1;
                                int top = screenHeight - height >> 1;
                                activeMenu.setBounds(left, top, width, height);
                                requestRedraw();
                            }
                            break;
                        }
                    case 46:
                        showLoading();
                        break;
                    default:
                        break;
                }
                if (awardBox == null) {
                    String text;
                    if (awardShown && levelDone && awardStack.size == 0) {
                        text = Utils.text("newAward").substring(0, Utils.text("newAward").length() - 1);
                        awardFinal = true;
                    } else {
                        if (awardStack.size == 0) {
                            return;
                        }
                        int award = awardStack.pop();
                        text = Utils.text("newAwardShort") + " " + Utils.text("" + award);
                    }
                    MenuItem item = new MenuItem(iconSprites, 1, titleFont, text, 0);
                    (awardBox = new MenuList(new MenuItem[]{item})).layout();
                    awardBox.y = screenHeight;
                    awardTimer = 0;
                }
            }
        }
    }

    private static boolean openUrl(String url) {
        Utils.collectGarbage();
        try {
            Main.openUrl(url);
            Utils.sleep(1000L);
        } catch (Exception e) {}
        return false;
    }

    static void flushEffects() {
        flushSound();
        Effects.update();
    }

    static void updateAudio() {
        flushSound();
        Effects.update();
        if (soundPlayer != null && trackCheckPending) {
            trackCheckPending = false;
            if (currentTrackId >= 0 && !soundPlayer.isPlaying(currentTrackId)) {
                log("sound", "start the next track");
                for (int i = 0; i < musicTracks.length; i++) {
                    if (currentTrackId == soundIndex(musicTracks[i])) {
                        currentTrackId = -1;
                        playMusic(musicTracks[0]);
                        return;
                    }
                }
                soundPlayer.play(currentTrackId, 1);
                return;
            }
        }
    }

    static void showLoading() {
        if (!loadingShown) {
            log("state", "loading...");
            loadingShown = true;
            long currentTimeMillis = System.currentTimeMillis();
            loadStart = currentTimeMillis;
            loadDeadline = currentTimeMillis;
            loadDeadline = currentTimeMillis + 400L;
            refreshLoading();
            activeMenu = null;
        }
    }

    static void hideLoading() {
        loadingShown = false;
    }

    static void refreshLoading() {
        if (loadingShown) {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis >= loadDeadline && currentTimeMillis >= loadStart + 100L) {
                loadStart = currentTimeMillis;
                Main.canvas.repaint();
                if (Main.altCanvas != null) {
                    Main.canvas.repaint();
                }
            }
        }
    }

    static void loadCommonSprites() {
        if (commonSprites == null) {
            (commonSprites = SpriteSheet.load("/common")).cache();
        }
        if (buttonSprites == null) {
            buttonSprites = SpriteSheet.loadScaled("/buttons", 3, screenWidth <= 480 ? 4 : 3, true);
            clickEffect = new ClickEffect(buttonSprites.image(0, 0), 16777200);
        }
        if (effectSprites == null) {
            effectSprites = SpriteSheet.load("/effects");
        }
        if (iconSprites == null) {
            iconSprites = SpriteSheet.loadScaled("/icons", 1, screenWidth < 600 ? 2 : 1, false);
        }
        if (digitSprites == null) {
            digitSprites = SpriteSheet.loadScaled("", screenHeight, 1600, false);
            digitSpritesDim = SpriteSheet.loadTintedScaled("", Palette.dimTint, true, screenHeight, 1600, false);
        }
        if (pauseSprites == null) {
            pauseSprites = SpriteSheet.loadScaled("/pause", 1, screenWidth <= 400 ? 2 : 1, true);
        }
        if (scrollSprites == null) {
            scrollSprites = SpriteSheet.loadTintedScaled(resolutionFolder() + "/scroll", Palette.scrollTint, true, 0, 0, false);
        }
    }

    static int buttonHeight() {
        return buttonSprites.height(0);
    }

    static void resetProfile() {
        log("save", "defaultProfile");
        ensureSequence();
        Profile.current.state = 0;
        Profile.current.seed = System.currentTimeMillis();
        Profile profile = Profile.current;
        Profile.current.savedPosition = 0;
        profile.position = 0;
        Profile.current.vitamins = 0;
        Profile.current.settings = new String[]{"10", "25", "15", "10"};
        Profile.current.completed = new boolean[32];
        Profile.current.levelVitamins = new byte[Profile.current.completed.length];
        Profile.current.restarts = new byte[Profile.current.completed.length];
        Profile.current.scores = new int[Profile.current.completed.length];
        Profile.current.visited = new boolean[11];
        Profile.current.activeLocations = new boolean[11];
        Profile.current.solved = new boolean[Profile.current.sequence.length];
        Profile.current.unlocked = new boolean[40];
        Level.bonus = 0;
        MiniGameMenu.progress = 0;
        Profile.current.awards = new boolean[48];
        Profile.current.vitaminsDone = new boolean[Profile.current.completed.length];
        Profile.current.bonusPoints = 0;
        Profile.current.noHints = new boolean[Profile.current.completed.length];
        Profile.current.noMistakes = new boolean[Profile.current.completed.length];
        Profile.current.extraScore = 0;
    }

    static void saveAll() {
        if (!replayMode) {
            System.out.println("SaveAll");
            Profile.current.save();
            if (Profile.current.level != null) {
                saveGame("", 56);
            }
        }
    }

    static void nextStep() {
        log("seq", "seqNext");
        pendingConfirm.label = null;
        if (stateStack.peek() == 27) {
            popState();
        } else if (replayMode && Profile.current.sequence[Profile.current.position].startsWith("=")) {
            log("seq", "replayTrigger == true");
            popState();
        } else {
            if (!replayMode) {
                saveHogIfSameLocation();
                markSolved();
            }
            Profile.current.position++;
            runSequence();
            if (!replayMode) {
                Profile.current.savedPosition = Profile.current.position;
                saveAll();
            }
        }
    }

    static String resolutionFolder() {
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < screenAnchors.length; i += 2) {
            int anchorWidth = screenAnchors[i + 0];
            int anchorHeight = screenAnchors[i + 0];
            int distance = Math.abs(screenWidth - anchorWidth) + Math.abs(screenHeight - anchorHeight);
            if (distance < bestDistance) {
                best = i >> 1;
                bestDistance = distance;
            }
        }
        String folder;
        switch (best) {
            case 0:
                folder = "";
                break;
            case 1:
                folder = "";
                break;
            case 2:
                folder = "";
                break;
            case 3:
                folder = "";
                break;
            case 4:
                folder = "";
                break;
            case 5:
                folder = "";
                break;
            case 6:
                folder = "";
                break;
            default:
                folder = null;
                break;
        }
        return folder;
    }

    static String externalAssetFolder() {
        return screenWidth <= 500
                ? Environment.getExternalStorageDirectory().toString() + "/Android/data/"
                + AppCtrl.context.getPackageName() + "/05"
                : screenWidth <= 860
                ? Environment.getExternalStorageDirectory().toString() + "/Android/data/"
                + AppCtrl.context.getPackageName() + "/075"
                : Environment.getExternalStorageDirectory().toString() + "/Android/data/"
                + AppCtrl.context.getPackageName() + "/1";
    }

    static void markHintFree() {
        int levelNo = levelIndexAt(Profile.current.position);
        Profile.current.noHints[levelNo] = true;
        if (Utils.countSet(Profile.current.noHints) >= awardLimit(16)) {
            giveAward(16);
        }
    }

    static int panelButtonHeight() {
        return panelSprites.height(1);
    }

    private static void flushSound() {
        if (playingSoundId >= 0) {
            if (soundPlayer != null) {
                soundPlayer.play(playingSoundId, 1);
            }
            playingSoundId = -1;
        }
    }

    private static boolean updateMessageBox() {
        boolean handled;
        if (messageBox == null) {
            if (awardQueue.size() == 0) {
                handled = false;
            } else {
                showDialog((String) awardQueue.elementAt(0), Integer.MIN_VALUE, Integer.MIN_VALUE);
                awardQueue.removeElementAt(0);
                handled = true;
            }
        } else {
            if (updateSpring(messageSpring, 30, 30, 40, 40, 8, 8)) {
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
                        showLoading();
                        if (messageOkState == 19) {
                            loadSounds((String[]) null);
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
