/*
 * Receives key, pointer and lifecycle events for the canvas and publishes them as static fields
 * that game code reads. Key presses set held-direction flags and a one-shot keyMask code, and any
 * key release clears keyMask. Pointer events update position and drag totals unless
 * GameEngine.newsPointerEvent returns true for them. paint moves pending taps into stylusPressed
 * and stylusReleased for exactly one frame, runs the engine's frame, then ticks frame counters.
 * Two key routes toggle debugOverlay while GameEngine.cheatsEnabled is set.
 */
import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.Command;
import com.jalrorel.sdk.android.AssetBase;
import com.jalrorel.sdk.android.ActionListener;
import com.jalrorel.sdk.android.BaseComponent;

public final class GameCanvas extends AssetBase implements ActionListener {

    /**
     * Set by the pointer callbacks and moved into stylusPressed and stylusReleased at the start of
     * the next paint, so a tap between frames is seen by exactly one frame.
     */
    private static boolean pointerDownPending = false;
    private static boolean pointerUpPending = false;
    private static int cheatIndex = 0;
    /**
     * Each press of key code 1048561 adds 10 and each painted frame takes 1 away; reaching 40
     * toggles debugOverlay. Four presses in quick succession reach 40, while a gap of 10 frames
     * between presses cancels each press out.
     */
    private static int menuClicks = 0;
    private static int holdFrames = 0;

    public static boolean pointerDown = false;
    public static boolean stylusPressed = false;
    public static boolean stylusReleased = false;
    public static int lastX = 0;
    public static int lastY = 0;
    /**
     * dragX and dragY hold net movement since the last press, and dragDistance holds the summed
     * absolute steps; onPointerPressed resets all three.
     */
    public static int dragX = 0;
    public static int dragY = 0;
    public static int pressX = 0;
    public static int pressY = 0;
    public static int dragDistance = 0;
    /**
     * One code for the latest key press: 1, 2, 4, 8 and 16 for the game actions, 32 and 64 for the
     * soft keys, and 128 to 137 for key codes 48 to 57.
     */
    public static int keyMask = 0;
    public static boolean debugOverlay = false;
    public static boolean upHeld = false;
    public static boolean downHeld = false;
    public static boolean leftHeld = false;
    public static boolean rightHeld = false;
    public static boolean fireHeld = false;
    public static boolean anyKeyHeld = false;
    public static boolean painting = false;

    private static Command leftSoftButton = new Command(" ", 4, 1);
    private static Command rightSoftButton = new Command(" ", 1, 2);
    /**
     * Both codes of a pair produce the same keyMask: 32 for the left pair and 64 for the right
     * pair.
     */
    private static int softKeyLeft = -6;
    private static int keyLeftAlt = -11;
    private static int softKeyRight = -7;
    private static int keyRightAlt = -12;
    private static int[] cheatSequence = new int[] { 55, 49, 51 };

    /**
     * Updated in paint only while GameEngine.cheatsEnabled is set; otherwise it keeps its last
     * value.
     */
    public static boolean longPress = false;

    public final void refresh() {
        repaint();
        serviceRepaints();
    }

    @Override
    public final void onKeyPressed(int keyCode) {
        int mapped = getGameAction(keyCode);
        // A key that matches the next expected code advances the sequence, and any other key
        // restarts it from the first code. A completed sequence toggles debugOverlay only when
        // cheats are enabled.
        if (cheatSequence[cheatIndex] == keyCode) {
            cheatIndex++;
            if (cheatIndex == cheatSequence.length) {
                cheatIndex = 0;
                if (GameEngine.cheatsEnabled) {
                    debugOverlay = !debugOverlay;
                }
            }
        } else {
            cheatIndex = 0;
        }
        switch (mapped) {
            case 1:
                upHeld = true;
                break;
            case 2:
                leftHeld = true;
                break;
            case 5:
                rightHeld = true;
                break;
            case 6:
                downHeld = true;
                break;
            case 8:
                fireHeld = true;
                break;
        }
        // Recomputed from all five flags rather than set directly, so it stays true until the last
        // held key is released.
        anyKeyHeld = upHeld || downHeld || leftHeld || rightHeld || fireHeld;
        if (keyCode == softKeyLeft || keyCode == keyLeftAlt) {
            keyMask = 32;
        } else if (keyCode == softKeyRight || keyCode == keyRightAlt) {
            keyMask = 64;
        } else {
            // These two key codes are special only while Main.release is set. Each one returns
            // early, so it never reaches the game-action mapping.
            if (Main.release != null) {
                if (keyCode == 1048560) {
                    keyMask = 64;
                    return;
                } else if (keyCode == 1048561) {
                    menuClicks += 10;
                    if (menuClicks >= 40) {
                        menuClicks = 0;
                        if (GameEngine.cheatsEnabled) {
                            debugOverlay = !debugOverlay;
                        }
                    }
                    return;
                }
            }
            switch (mapped) {
                case 1:
                    keyMask = 1;
                    break;
                case 2:
                    keyMask = 4;
                    break;
                case 5:
                    keyMask = 8;
                    break;
                case 6:
                    keyMask = 2;
                    break;
                case 8:
                    keyMask = 16;
                    break;
                default:
                    // Key codes 48 to 57 map to 128 plus their distance from 48; for example, 51
                    // gives 131.
                    switch (keyCode) {
                        case 48:
                            keyMask = 128;
                            break;
                        case 49:
                            keyMask = 129;
                            break;
                        case 50:
                            keyMask = 130;
                            break;
                        case 51:
                            keyMask = 131;
                            break;
                        case 52:
                            keyMask = 132;
                            break;
                        case 53:
                            keyMask = 133;
                            break;
                        case 54:
                            keyMask = 134;
                            break;
                        case 55:
                            keyMask = 135;
                            break;
                        case 56:
                            keyMask = 136;
                            break;
                        case 57:
                            keyMask = 137;
                            break;
                    }
            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        painting = true;
        // Pending flags are copied and cleared before rendering, so a press that arrives during
        // this frame waits for the next one.
        stylusPressed = pointerDownPending;
        pointerDownPending = false;
        stylusReleased = pointerUpPending;
        pointerUpPending = false;
        // An exception from the engine's frame is printed and passed to GameEngine.recordError
        // instead of leaving paint. A failure while reporting it is reported the same way once
        // more.
        try {
            GameEngine.renderFrame(g);
            GameEngine.endFrame(g);
            int sw;
            int sh;
            if (debugOverlay && GameEngine.cheatsEnabled) {
                g.setColor(16711680);
                sw = getWidth();
                sh = getHeight();
                g.fillRect(0, 0, 10, 10);
                g.fillRect(sw - 10, 0, 10, 10);
                g.fillRect(0, sh - 10, 10, 10);
                g.fillRect(sw - 10, sh - 10, 10, 10);
            }
        } catch (Exception err) {
            try {
                err.printStackTrace();
                GameEngine.recordError(err);
            } catch (Exception e2) {
                e2.printStackTrace();
                GameEngine.recordError(e2);
            }
        }
        stylusReleased = false;
        stylusPressed = false;
        if (menuClicks > 0) {
            menuClicks--;
        }
        if (pointerDown) {
            holdFrames++;
        } else {
            holdFrames = 0;
        }
        // Example: holding for 101 frames while dragging 40 pixels in total sets longPress;
        // holding for 100 frames, or moving 100 pixels, does not.
        if (GameEngine.cheatsEnabled) {
            longPress = holdFrames > 100 && dragDistance < 100;
        }
        painting = false;
    }

    @Override
    public final void onAction(Command cmd, BaseComponent target) {
        // Soft commands go through onKeyPressed with the matching soft key code, so they set
        // keyMask exactly as the physical keys do.
        if (cmd == leftSoftButton) {
            onKeyPressed(softKeyLeft);
        } else if (cmd == rightSoftButton) {
            onKeyPressed(softKeyRight);
        }
    }

    @Override
    protected final void onDeactivated() {
        // Main.paused guards both directions, so GameEngine.onPause and onResume run once per
        // change even if the platform reports the change twice.
        if (!Main.paused) {
            Main.paused = true;
            GameEngine.onPause();
        }
    }

    @Override
    public final void onKeyReleased(int keyCode) {
        // Any release clears keyMask, even when the released key is not the one that set it.
        keyMask = 0;
        int mapped = getGameAction(keyCode);
        switch (mapped) {
            case 1:
                upHeld = false;
                break;
            case 2:
                leftHeld = false;
                break;
            case 5:
                rightHeld = false;
                break;
            case 6:
                downHeld = false;
                break;
            case 8:
                fireHeld = false;
                break;
        }
        anyKeyHeld = upHeld || downHeld || leftHeld || rightHeld || fireHeld;
    }

    @Override
    public final void onPointerPressed(int x, int y) {
        if (!GameEngine.newsPointerEvent(1, x, y)) {
            // A press starts a new gesture: the last and press positions move to the touch point,
            // and the drag totals restart at 0.
            pressY = y;
            lastY = y;
            pressX = x;
            lastX = x;
            dragDistance = 0;
            dragX = 0;
            dragY = 0;
            pointerDown = true;
            pointerDownPending = true;
        }
    }

    @Override
    public final void onPointerReleased(int x, int y) {
        if (!GameEngine.newsPointerEvent(0, x, y)) {
            pointerDown = false;
            pointerUpPending = true;
        }
    }

    @Override
    public final void onPointerDragged(int x, int y) {
        if (!GameEngine.newsPointerEvent(2, x, y)) {
            // Example: a move from (10, 10) to (13, 6) adds 3 to dragX, -4 to dragY and 7 to
            // dragDistance.
            dragX += x - lastX;
            dragY += y - lastY;
            dragDistance += Math.abs(x - lastX) + Math.abs(y - lastY);
            lastX = x;
            lastY = y;
        }
    }

    @Override
    public final void sizeChanged(int width, int height) {
        GameEngine.initScreenSize();
    }

    @Override
    protected final void onActivated() {
        if (Main.paused) {
            Main.paused = false;
            GameEngine.onResume();
        }
    }
}
