import com.jalrorel.sdk.android.ar;
import com.jalrorel.sdk.android.cs;
import com.jalrorel.sdk.android.ey;
import com.jalrorel.sdk.android.if_;
import com.jalrorel.sdk.android.p;

public final class GameCanvas extends ey implements if_ {

    private static boolean pointerDownPending = false;
    private static boolean pointerUpPending = false;
    private static int cheatIndex = 0;
    private static int menuClicks = 0;
    private static int holdFrames = 0;

    public static boolean pointerDown = false;
    public static boolean stylusPressed = false;
    public static boolean stylusReleased = false;
    public static int lastX = 0;
    public static int lastY = 0;
    public static int dragX = 0;
    public static int dragY = 0;
    public static int pressX = 0;
    public static int pressY = 0;
    public static int dragDistance = 0;
    public static int keyMask = 0;
    public static boolean debugOverlay = false;
    public static boolean keyOneHeld = false;
    public static boolean keySixHeld = false;
    public static boolean keyTwoHeld = false;
    public static boolean keyFiveHeld = false;
    public static boolean keyEightHeld = false;
    public static boolean anyKeyHeld = false;
    public static boolean inStylusEvent = false;

    private static cs leftSoftButton = new cs(" ", 4, 1);
    private static cs rightSoftButton = new cs(" ", 1, 2);
    private static int softKeyLeft = -6;
    private static int keyLeftAlt = -11;
    private static int softKeyRight = -7;
    private static int keyRightAlt = -12;
    private static int[] cheatSequence = new int[] { 55, 49, 51 };

    public static boolean idleTooLong = false;

    public final void tick() {
        h();
    }

    @Override
    protected final void a(int keyCode) {
        int mapped = c(keyCode);
        String dbgStr = "keyPressed " + keyCode + " " + mapped;
        if (cheatSequence[cheatIndex] == keyCode) {
            cheatIndex++;
            if (cheatIndex == cheatSequence.length) {
                cheatIndex = 0;
                if (GameEngine.soundsOn) {
                    debugOverlay = !debugOverlay;
                }
            }
        } else {
            cheatIndex = 0;
        }
        switch (mapped) {
            case 1:
                keyOneHeld = true;
                break;
            case 2:
                keyTwoHeld = true;
                break;
            case 5:
                keyFiveHeld = true;
                break;
            case 6:
                keySixHeld = true;
                break;
            case 8:
                keyEightHeld = true;
                break;
        }
        anyKeyHeld = keyOneHeld || keySixHeld || keyTwoHeld || keyFiveHeld || keyEightHeld;
        if (keyCode == softKeyLeft || keyCode == keyLeftAlt) {
            keyMask = 32;
        } else if (keyCode == softKeyRight || keyCode == keyRightAlt) {
            keyMask = 64;
        } else {
            if (Main.release != null) {
                if (keyCode == 1048560) {
                    keyMask = 64;
                    return;
                } else if (keyCode == 1048561) {
                    menuClicks += 10;
                    if (menuClicks >= 40) {
                        menuClicks = 0;
                        if (GameEngine.soundsOn) {
                            debugOverlay = !debugOverlay;
                        }
                    }
                    String dbgStr2 = "menuClicks " + menuClicks;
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
    public final void a(ar g) {
        inStylusEvent = true;
        stylusPressed = pointerDownPending;
        pointerDownPending = false;
        stylusReleased = pointerUpPending;
        pointerUpPending = false;
        if (stylusPressed) {
            String dbgStr = GameEngine.frameTicks + " stylusPressed";
        }
        if (stylusReleased) {
            String dbgStr2 = GameEngine.frameTicks + " stylusReleased";
        }
        try {
            GameEngine.renderFrame(g);
            GameEngine.endFrame(g);
            int sw;
            int sh;
            if (debugOverlay && GameEngine.soundsOn) {
                g.a(16711680);
                sw = c();
                sh = d();
                g.d(0, 0, 10, 10);
                g.d(sw - 10, 0, 10, 10);
                g.d(0, sh - 10, 10, 10);
                g.d(sw - 10, sh - 10, 10, 10);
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
        if (GameEngine.soundsOn) {
            idleTooLong = holdFrames > 100 && dragDistance < 100;
        }
        inStylusEvent = false;
    }

    @Override
    public final void a(cs cmd, p timer) {
        if (cmd == leftSoftButton) {
            a(softKeyLeft);
        } else if (cmd == rightSoftButton) {
            a(softKeyRight);
        }
    }

    @Override
    protected final void a_() {
        if (!Main.paused) {
            Main.paused = true;
            GameEngine.onPause();
        }
    }

    @Override
    protected final void b(int keyCode) {
        keyMask = 0;
        int mapped = c(keyCode);
        String dbgStr = "keyReleased " + keyCode + " " + mapped;
        switch (mapped) {
            case 1:
                keyOneHeld = false;
                break;
            case 2:
                keyTwoHeld = false;
                break;
            case 5:
                keyFiveHeld = false;
                break;
            case 6:
                keySixHeld = false;
                break;
            case 8:
                keyEightHeld = false;
                break;
        }
        anyKeyHeld = keyOneHeld || keySixHeld || keyTwoHeld || keyFiveHeld || keyEightHeld;
    }

    @Override
    protected final void b(int x, int y) {
        if (!GameEngine.adAction(1, x, y)) {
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
    protected final void c(int x, int y) {
        if (!GameEngine.adAction(0, x, y)) {
            pointerDown = false;
            pointerUpPending = true;
        }
    }

    @Override
    protected final void d(int x, int y) {
        if (!GameEngine.adAction(2, x, y)) {
            dragX += x - lastX;
            dragY += y - lastY;
            dragDistance += Math.abs(x - lastX) + Math.abs(y - lastY);
            lastX = x;
            lastY = y;
        }
    }

    @Override
    public final void e(int pointerX, int pointerY) {
        GameEngine.initScreenSize();
    }

    @Override
    protected final void g() {
        if (Main.paused) {
            Main.paused = false;
            GameEngine.onResume();
        }
    }
}
