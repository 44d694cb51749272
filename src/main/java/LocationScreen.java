import com.jalrorel.sdk.android.DataWriter;
import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.LineDataInputStream;

import java.io.IOException;

// The hidden-object location scene of a story level (GameEngine keeps it in SaveProfile.instance.purchase).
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

    void setScript(String script) {
        this.script = script;
    }

    void setLocation(int location) {
        this.location = location;
    }

    void setGoal(int goal) {
    }

    void startFirst() {
        start();
    }

    void start() {
        GameEngine.requestRedraw();
    }

    void setMode(char key, boolean on) {
    }

    int findObject(String name) {
        return -1;
    }

    void setObjectVisible(int object, boolean visible) {
    }

    void setObjectEnabled(int object, boolean enabled) {
    }

    void give(int item) {
    }

    void refresh() {
        GameEngine.requestRedraw();
    }

    void draw(Graphics graphics) {
        GameEngine.drawBackground(graphics);
    }

    void drawOverlay(Graphics graphics) {
    }

    void update() {
    }

    // No scene action is running, so GameEngine may show its dialogs and results
    boolean isIdle() {
        return true;
    }

    void pause() {
    }

    int totalVitamins() {
        return 0;
    }

    void saveInventory(DataWriter output) throws IOException {
    }

    void loadInventory(LineDataInputStream input) throws IOException {
    }

    void saveState(DataWriter output) throws IOException {
    }

    void loadState(LineDataInputStream input) throws IOException {
    }

    void saveGame(DataWriter output) throws IOException {
    }

    void loadGame(LineDataInputStream input) throws IOException {
    }
}
