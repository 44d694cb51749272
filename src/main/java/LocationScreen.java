import com.jalrorel.sdk.android.DataWriter;
import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.LineDataInputStream;

import java.io.IOException;

// The hidden-object location scene of a story level (GameEngine keeps it in SaveProfile.instance.locationScreen).
final class LocationScreen {
    // Results of the running level, read by GameEngine when the level is completed
    static String scoreText;
    static String vitaminsText;
    static GameTimer elapsedTimer = new GameTimer();
    static GameTimer countdown = new GameTimer();
    static int hintsUsed;
    static int mistakes;
    static int vitaminGoal;
    static boolean timed;
    static int bonus;

    // Set by GameEngine.runSequence from the /seq line of the level
    int location;
    int sceneId;
    int mode;
    int variant;
    String name;
    int itemCount;
    int extraCount;
    String flags;
    boolean flagF;
    boolean flagJ;
    boolean tutorial;
    String script;
    boolean introShown;
    boolean modeK;

    // The scene data (/scenes lines) and the scene's own art (/hog: list bar, hint button, hint marker)
    private static String[] scenes;
    private static SpriteSheet uiSprites;
    private static final int INVENTORY = 8;
    private static final int NO_TAP = -2;

    // The location's things: kind ('o' object, 'v' vitamin, 'b' bonus), name key, place, state
    private SpriteSheet sceneSprites;
    private char[] kinds;
    private String[] names;
    private int[] placeX;
    private int[] placeY;
    private boolean[] found;
    private boolean[] visible;
    private boolean[] enabled;
    // the objects to find (thing indexes)
    private int[] list;
    private boolean[] inventory = new boolean[INVENTORY];
    private int score;
    private int vitamins;
    private int streak;
    private int kindsUsed;
    private boolean clockUsed;
    private boolean done;
    private boolean hintRequested;
    // the thing under the last tap (-1 = nothing) until update takes it
    private int tapped = NO_TAP;
    private int hit = -1;
    private int lastFound = -1;
    private int hinted = -1;
    private int animTicks;
    private int hintTicks;
    private ListMenu pauseMenu;

    static void resetStats() {
        scoreText = "0";
        vitaminsText = "0";
        hintsUsed = 0;
        mistakes = 0;
        elapsedTimer.reset(0);
    }

    // True the first time it is called for an id; the seen flags are kept in the profile.
    static boolean markSeen(int id) {
        boolean[] seen = SaveProfile.instance.completed;
        if (seen[id]) {
            return false;
        }
        seen[id] = true;
        return true;
    }

    // Left cap (frame f), middle (frame f + 1) stretched over the row, right cap (frame f + 2).
    static void drawSpriteRow(Graphics graphics, int x, int y, SpriteSheet sheet, int frame, int width, int time) {
        int leftWidth = sheet.getFrameWidth(frame);
        int rightWidth = sheet.getFrameWidth(frame + 2);
        sheet.draw(graphics, frame, x, y, time, 20);
        sheet.drawAnim(graphics, frame + 1, x + leftWidth, y, width - leftWidth - rightWidth, sheet.getFrameHeight(frame + 1), time);
        sheet.draw(graphics, frame + 2, x + width, y, time, 24);
    }

    // Recolours every opaque pixel to rgb, keeping its alpha.
    static void tintImage(int[] argb, int width, int height, int rgb) {
        int count = width * height;
        for (int i = 0; i < count; i++) {
            if ((argb[i] >>> 24) != 0) {
                argb[i] = (argb[i] & 0xFF000000) | (rgb & 0xFFFFFF);
            }
        }
    }

    // A new step of the story: its intro is still to show (a saved game says otherwise)
    void setScript(String script) {
        this.script = script;
        introShown = false;
    }

    // Loads the location's scene and deals its objects to its places from GameUtils.random (seeded by the caller).
    void setLocation(int location) {
        this.location = location;
        if (scenes == null) {
            scenes = GameUtils.readStringsFromResource("/scenes");
        }
        int count = 0;
        for (int i = 0; i < scenes.length; i++) {
            if (GameUtils.parseIntAt(scenes[i], 0, scenes[i].indexOf(9)) == location) {
                count++;
            }
        }
        kinds = new char[count];
        names = new String[count];
        placeX = new int[count];
        placeY = new int[count];
        found = new boolean[count];
        visible = new boolean[count];
        enabled = new boolean[count];
        int index = 0;
        for (int i = 0; i < scenes.length; i++) {
            String[] fields = GameUtils.split(scenes[i], '\t');
            if (GameUtils.parseInt(fields[0]) == location) {
                kinds[index] = fields[1].charAt(0);
                names[index] = fields[2];
                placeX[index] = GameUtils.parseInt(fields[3]) * GameEngine.screenWidth / 800;
                placeY[index] = GameUtils.parseInt(fields[4]) * GameEngine.screenHeight / 480;
                visible[index] = true;
                enabled[index] = true;
                index++;
            }
        }
        // the objects trade places at random
        int objects = 0;
        for (int i = 0; i < count; i++) {
            if (kinds[i] == 'o') {
                objects++;
            }
        }
        int[] order = new int[objects];
        int[] slots = new int[objects];
        for (int i = 0, k = 0; i < count; i++) {
            if (kinds[i] == 'o') {
                slots[k++] = i;
            }
        }
        for (int i = 0; i < objects; i++) {
            order[i] = i;
        }
        GameUtils.shuffleAll(order);
        int[] x = new int[objects];
        int[] y = new int[objects];
        for (int i = 0; i < objects; i++) {
            x[i] = placeX[slots[order[i]]];
            y[i] = placeY[slots[order[i]]];
        }
        for (int i = 0; i < objects; i++) {
            placeX[slots[i]] = x[i];
            placeY[slots[i]] = y[i];
        }
        // the list: the objects in dealt order, less the extra ones left as decoys, at most itemCount
        int listed = objects - extraCount;
        if (itemCount > 0 && itemCount < listed) {
            listed = itemCount;
        }
        list = new int[Math.max(listed, 0)];
        for (int i = 0; i < list.length; i++) {
            list[i] = slots[order[i]];
        }
        sceneSprites = SpriteSheet.load("/scene" + location, GameEngine.screenHeight, 480, false);
        if (uiSprites == null) {
            uiSprites = SpriteSheet.load("/hog", GameEngine.screenHeight, 480, false);
        }
        SaveProfile.instance.visitedFlags[location] = true;
        if (GameUtils.countTrue(SaveProfile.instance.visitedFlags) >= SaveProfile.instance.visitedFlags.length) {
            GameEngine.giveAward(5);
        }
        done = false;
        pauseMenu = null;
        tapped = NO_TAP;
        animTicks = 0;
        hintTicks = 0;
    }

    // Start of an episode: the vitamin goal and an empty inventory of vitamins
    void setGoal(int goal) {
        vitaminGoal = goal;
        vitaminsText = "0";
    }

    // The first level (tutorial): the same play
    void startFirst() {
        start();
    }

    void start() {
        score = GameUtils.parseInt(scoreText);
        vitamins = GameUtils.parseInt(vitaminsText);
        GameEngine.headerText = scoreText;
        GameEngine.countdown.text = null;
        int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        if (hour < 5) {
            GameEngine.giveAward(13);
        }
        GameEngine.requestRedraw();
    }

    void setMode(char key, boolean on) {
        if (key == 'K') {
            modeK = on;
        }
    }

    int findObject(String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    void setObjectVisible(int object, boolean visible) {
        this.visible[object] = visible;
    }

    void setObjectEnabled(int object, boolean enabled) {
        this.enabled[object] = enabled;
    }

    // Puts an item in the inventory
    void give(int item) {
        inventory[item] = true;
        if (GameUtils.countTrue(inventory) >= inventory.length) {
            GameEngine.giveAward(7);
        }
    }

    void refresh() {
        score = GameUtils.parseInt(scoreText);
        vitamins = GameUtils.parseInt(vitaminsText);
        GameEngine.headerText = scoreText;
        GameEngine.requestRedraw();
    }

    // The level is running: no dialog of GameEngine's is up and the task is not done
    private boolean playing() {
        return !GameEngine.seqBlocking && !GameEngine.levelDone && !done && pauseMenu == null;
    }

    void draw(Graphics graphics) {
        sceneSprites.drawAnim(graphics, 0, 0, 0, GameEngine.screenWidth, GameEngine.screenHeight, 0);
        hit = -1;
        for (int i = 0; i < kinds.length; i++) {
            if (visible[i] && (!found[i] || i == lastFound && (animTicks & 2) != 0)) {
                if (sceneSprites.draw(graphics, 1 + i, placeX[i], placeY[i], 0, 0) && !found[i]) {
                    hit = i;
                }
            }
        }
        if (hintTicks > 0 && (hintTicks & 4) != 0) {
            uiSprites.draw(graphics, 2, placeX[hinted], placeY[hinted], 0, 0);
        }
    }

    // HUD, list of the objects to find and hint button on top of the scene; taps not taken by them go to the scene
    void drawOverlay(Graphics graphics) {
        GameEngine.drawHud(graphics, true);
        if (GameEngine.levelDone || GameEngine.seqBlocking) {
            return;
        }
        int barHeight = uiSprites.getFrameHeight(0);
        int barTop = GameEngine.screenHeight - barHeight;
        uiSprites.drawAnim(graphics, 0, 0, barTop, GameEngine.screenWidth, barHeight, 0);
        int left = uiSprites.getFrameWidth(1);
        // the names left to find, as many as fit, spread evenly over the bar
        int space = GameEngine.screenWidth - left;
        int shown = 0;
        int textWidth = 0;
        for (int i = 0; i < list.length; i++) {
            if (!found[list[i]]) {
                int width = GameEngine.bodyFont.stringWidth(GameUtils.getPropertyOrKey(names[list[i]]));
                if (textWidth + width + 8 * (shown + 2) > space) {
                    break;
                }
                shown++;
                textWidth += width;
            }
        }
        int gap = (space - textWidth) / (shown + 1);
        int x = left + gap;
        for (int i = 0; i < list.length && shown > 0; i++) {
            if (!found[list[i]]) {
                String text = GameUtils.getPropertyOrKey(names[list[i]]);
                GameEngine.bodyFont.drawString(graphics, text, x, barTop + (barHeight >> 1), 6);
                x += GameEngine.bodyFont.stringWidth(text) + gap;
                shown--;
            }
        }
        if (uiSprites.draw(graphics, 1, 0, GameEngine.screenHeight, 0, 0) && GameEngine.touchPending && playing()) {
            GameEngine.touchPending = false;
            hintRequested = true;
        }
        if (pauseMenu != null) {
            GameEngine.drawPauseMenu(graphics, pauseMenu, true);
        } else if (GameEngine.touchPending && playing()) {
            GameEngine.touchPending = false;
            if (GameCanvas.lastY < barTop) {
                tapped = hit;
            }
        }
    }

    void update() {
        if (pauseMenu != null) {
            updatePauseMenu();
            return;
        }
        if (GameEngine.seqBlocking && introShown && !GameEngine.levelDone && !done) {
            // back from the in-level shop, which leaves the sequence blocked: the pause menu again
            GameEngine.seqBlocking = false;
            GameEngine.settingsOpen = false;
            openPauseMenu();
            return;
        }
        if (!playing()) {
            return;
        }
        introShown = true;
        long now = System.currentTimeMillis();
        elapsedTimer.update(now);
        if (timed) {
            if (countdown.update(now)) {
                countdown.toString();
                GameEngine.requestRedraw();
            }
            GameEngine.countdown.reset(countdown.elapsed());
            GameEngine.countdown.text = countdown.text;
            if (countdown.elapsed() >= 0) {
                done = true;
                GameEngine.showMessageBox(GameUtils.getPropertyOrKey("timeUp"), 18, 18);
                return;
            }
        }
        if (GameEngine.currentInput == 64) {
            openPauseMenu();
            return;
        }
        if (animTicks > 0) {
            animTicks--;
            GameEngine.requestRedraw();
        }
        if (hintTicks > 0) {
            hintTicks--;
            GameEngine.requestRedraw();
        }
        if (hintRequested) {
            hintRequested = false;
            useHint();
        }
        if (tapped != NO_TAP) {
            int thing = tapped;
            tapped = NO_TAP;
            tap(thing);
        }
        if (animTicks == 0 && remaining() == 0) {
            finish();
        }
    }

    // A tap on a listed object finds it, on a vitamin or the bonus collects it; anything else is a mistake
    private void tap(int thing) {
        if (thing >= 0 && enabled[thing] && (kinds[thing] != 'o' || isListed(thing))) {
            found[thing] = true;
            lastFound = thing;
            animTicks = 8;
            GameEngine.playSound("select");
            switch (kinds[thing]) {
                case 'o':
                    score += 100 + 10 * Math.min(streak, 10);
                    streak++;
                    if (streak >= GameEngine.getAwardParamA(4)) {
                        GameEngine.giveAward(4);
                    }
                    if (hinted == thing) {
                        hintTicks = 0;
                    }
                    break;
                case 'v':
                    score += 50;
                    vitamins++;
                    vitaminsText = Integer.toString(vitamins);
                    GameEngine.updateVitamins(vitamins);
                    break;
                default:
                    score += 250;
                    bonus++;
                    GameEngine.giveAward(36);
                    break;
            }
        } else {
            mistakes++;
            streak = 0;
            GameEngine.playSound("backward");
            if (timed) {
                countdown.reset(countdown.elapsed() + 10000);
            }
        }
        scoreText = Integer.toString(score);
        GameEngine.headerText = scoreText;
        GameEngine.requestRedraw();
    }

    // A hint of the first kind in stock: the clock (kind 3) gives a timed level a minute more, the others show an object
    private void useHint() {
        int kind = 0;
        while (kind < 4 && GameUtils.parseInt(SaveProfile.instance.itemStock[kind]) <= 0) {
            kind++;
        }
        if (kind == 4) {
            GameEngine.settingsOpen = true;
            GameEngine.setState(23);
            return;
        }
        int target = -1;
        int pick = GameUtils.randomInRange(0, remaining());
        for (int i = 0; i < list.length; i++) {
            if (!found[list[i]] && pick-- == 0) {
                target = list[i];
            }
        }
        if (kind == 3 && timed) {
            countdown.reset(countdown.elapsed() - 60000);
            clockUsed = true;
        } else if (target >= 0) {
            hinted = target;
            hintTicks = 60;
        }
        SaveProfile.instance.itemStock[kind] = Integer.toString(GameUtils.parseInt(SaveProfile.instance.itemStock[kind]) - 1);
        hintsUsed++;
        kindsUsed |= 1 << kind;
        if (kindsUsed == 15) {
            GameEngine.giveAward(11);
        }
        GameEngine.playSound("next_page");
        GameEngine.requestRedraw();
    }

    private boolean isListed(int thing) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] == thing) {
                return true;
            }
        }
        return false;
    }

    private int remaining() {
        int count = 0;
        for (int i = 0; i < list.length; i++) {
            if (!found[list[i]]) {
                count++;
            }
        }
        return count;
    }

    // Every listed object is found: the awards only the scene can tell, then the sequence goes on to its "=" line
    private void finish() {
        done = true;
        GameEngine.countdown.text = null;
        if (hintsUsed == 0) {
            GameEngine.markHintFree();
        }
        if (GameUtils.countTrue(found) >= found.length) {
            GameEngine.giveAward(12);
        }
        if (timed && !clockUsed) {
            GameEngine.giveAward(14);
        }
        scoreText = Integer.toString(score);
        vitaminsText = Integer.toString(vitamins);
        GameEngine.advanceSequence();
    }

    private void openPauseMenu() {
        String[] labels = GameUtils.splitLines("pauseMenu");
        TextItem[] items = new TextItem[labels.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = new TextItem(null, -1, GameEngine.bodyFont, labels[i], GameEngine.lineHeight);
        }
        pauseMenu = new ListMenu(items);
        pauseMenu.centerAndLayout();
        GameEngine.requestRedraw();
    }

    // resume, restart (18), new game (26), help (44), shop (23), back to the main menu
    private void updatePauseMenu() {
        int choice = pauseMenu.handleInput();
        if (choice == -1) {
            return;
        }
        pauseMenu = null;
        GameEngine.requestRedraw();
        switch (choice) {
            case 1:
                GameEngine.setState(18);
                break;
            case 2:
                GameEngine.setState(26);
                break;
            case 3:
                GameEngine.setState(44);
                break;
            case 4:
                GameEngine.settingsOpen = true;
                GameEngine.setState(23);
                break;
            case 5:
                GameEngine.saveAll();
                GameEngine.showMessage(GameUtils.getPropertyOrKey("toMenu"), 100);
                break;
            default:
                break;
        }
    }

    // No scene action is running, so GameEngine may show its dialogs and results
    boolean isIdle() {
        return animTicks == 0;
    }

    // The app goes to the background: keep the game and show the pause menu when it comes back
    void pause() {
        GameEngine.saveAll();
        if (playing()) {
            openPauseMenu();
        }
    }

    int totalVitamins() {
        int count = 0;
        for (int i = 0; i < kinds.length; i++) {
            if (kinds[i] == 'v') {
                count++;
            }
        }
        return count;
    }

    // part 8: the items given in the episode
    void saveInventory(DataWriter output) throws IOException {
        GameUtils.writeBooleans(output, inventory);
    }

    void loadInventory(LineDataInputStream input) throws IOException {
        boolean[] items = GameUtils.readBooleans(input);
        inventory = items != null ? items : new boolean[INVENTORY];
    }

    // part 16: what is found at this location
    void saveState(DataWriter output) throws IOException {
        output.writeByte(location);
        GameUtils.writeBooleans(output, found);
    }

    void loadState(LineDataInputStream input) throws IOException {
        int savedLocation = input.readByte();
        boolean[] flags = GameUtils.readBooleans(input);
        if (savedLocation == location && flags != null && flags.length == found.length) {
            found = flags;
        }
    }

    // part 32: the running level
    void saveGame(DataWriter output) throws IOException {
        output.writeUTF(scoreText);
        output.writeUTF(vitaminsText);
        output.writeInt(elapsedTimer.elapsed());
        output.writeInt(countdown.elapsed());
        output.writeShort(hintsUsed);
        output.writeShort(mistakes);
        output.writeShort(streak);
        output.writeByte(kindsUsed);
        output.writeBoolean(clockUsed);
        output.writeBoolean(introShown);
    }

    void loadGame(LineDataInputStream input) throws IOException {
        scoreText = input.readUTF();
        vitaminsText = input.readUTF();
        elapsedTimer.reset(input.readInt());
        countdown.reset(input.readInt());
        hintsUsed = input.readShort();
        mistakes = input.readShort();
        streak = input.readShort();
        kindsUsed = input.readByte();
        clockUsed = input.readBoolean();
        introShown = input.readBoolean();
    }
}
