/*
 * Plays scripted comic pages. The static byte script is built together with tables of localized
 * texts and sound names. startComic finds a comic's start marker, and runScript then executes
 * opcodes until a pause or the end. Each comic load scales the page sheet to the screen and resets
 * the per-panel state. Opcodes reveal panels, mark selections, move the focus panel and open
 * speech bubbles, and centerOnPanel sets the scroll target. Each frame, render draws the page,
 * eases the view toward the target and turns a tap into input 16, which isFinished uses to run the
 * script to its next pause.
 */
import java.util.Vector;

public final class ComicPlayer {
    /**
     * This must be declared before script, because static fields initialize in text order and
     * building script calls addText and addSound, which append to these vectors.
     */
    private static Vector texts = new Vector();
    private static Vector soundNames = new Vector();

    /**
     * Static, so once a tap clears it the prompt stays hidden for later comics too.
     */
    public static boolean showPressPrompt = true;

    /**
     * Each comic begins with LOAD_COMIC and its id and ends with END_OF_SLIDE_SHOW. Between them,
     * each opcode byte is followed by the argument bytes its case in runScript reads, and 0 marks
     * a pause that waits for the next tap. Text and sound indices are inlined as bytes, so they
     * fit only up to 127.
     */
    private static final byte[] script = {
        127, 1,
        6,
        0, 0, 6, 3, 1, 6, 7, 1, 8, 0, 3, addSound("come_in")
        , 0, 2, 1, 4, 1, addText("aElliot1"), 0, 2, 2, 4, 0, addText("aIntern1"), 0, 4, 1, addText("aElliot2")
        , 0, 4, 0, addText("aIntern2"), 0, 8, 3, 2, 4, 2, 5, 2, 6, 0, 4, 4, addText("aElliot3"), 0, 4, 3, addText("aIntern3"), 0, 8, 7, 2, 8, 4, 8, addText("aElliot4"), 0, 1, 8, 3, addSound("come_out"), 0
        , 9
        , 127, 2,
        6,
        0, 0, 6, 4, 0, 6, 8, 0, 6, 12, 1, 6, 14, 1, 8, 0, 2, 2, 0, 2, 1, 2, 3, 0, 8, 4, 2, 6, 2, 5, 2, 7, 4, 5, addText("bTurk1")
        , 0, 4, 5, addText("bTurk2"), 0, 8, 8, 0, 7, 9, 2, 9, 4, 9, addText("bBoom1"), 0, 1, 9, 7, 10, 2, 10, 4, 10, addText("bBoom2"), 0, 1, 10, 7, 11, 2, 11, 4, 11, addText("bBoom3"), 0, 1, 11, 8, 12, 2, 13
        , 0, 4, 13, addText("bTurk3"), 0, 4, 12, addText("bintern1"), 0, 8, 14, 2, 16, 2, 15
        , 4, 14, addText("bintern2"), 0, 9
        , 127, 3,
        6,
        0, 0, 6, 3, 0, 6, 4, 0, 6, 5, 1, 6, 6, 1, 6, 7, 1, 6, 8, 1, 6, 9, 1, 6, 10, 2, 6, 11, 2, 6, 12, 2, 6, 13, 2, 6, 17, 2, 8, 0, 0, 2, 1, 0, 2, 2, 4, 2, addText("cJD1"), 0, 8, 3, 4, 3, addText("cCarla1")
        , 0, 8, 4, 0, 4, 4, addText("cJD2"), 0, 8, 5, 0, 4, 5, addText("cElliot1"), 0, 8, 6, 0, 4, 6, addText("cElliot2"), 0, 8, 7, 0, 8, 8, 0, 4, 8, addText("cElliot3"), 0, 8, 9, 4, 9, addText("cElliot4"), 0, 8, 10, 4, 10, addText("cElliot5"), 0, 8, 11, 4, 11, addText("cJD3"), 0, 8, 12, 0, 8, 13, 2, 14, 0, 2, 15, 2, 16, 0
        , 8, -1, 1, 16, 1, 14, 1, 15, 7, 18, 2, 18, 0, 1, 18, 8, 17, 0, 9
};

    // script commands
    private static final byte LOAD_COMIC = 127;
    private static final byte END_OF_SLIDE_SHOW = 9;

    private SpriteSheet comicSet;
    private boolean pageFits = true;
    /**
     * Per-panel state indexed by panel number and sized in loadComic: revealed panels are drawn,
     * selected ones get a black frame, and drawOnTop panels are drawn after the frames.
     */
    private boolean[] revealed;
    private boolean[] selected;
    private boolean[] drawOnTop;
    private byte[] frameIndex;
    private int currentPanel;
    /**
     * offsetX/offsetY is the page's current screen position and targetX/targetY the one render
     * scrolls toward; viewWidth/viewHeight are the scaled page size that clamp limits scrolling
     * against.
     */
    private int offsetX, offsetY, targetX, targetY, viewWidth, viewHeight;
    /**
     * Set by LOAD_COMIC so the next centerOnPanel jumps straight to the target instead of
     * scrolling from the previous comic's position.
     */
    private boolean needsCenter;
    private ListMenu bubble;
    /**
     * Bits passed to QuizDialog.drawCloud, chosen from the order of the bubble rectangle's
     * corners; 0 means no cloud is drawn.
     */
    private int bubbleFlags;

    private SpriteSheet cloudImage;
    private int scriptPos;

    // step used to scroll the view toward its target offset
    private static final byte SCROLL_SPEED = 30;

    /**
     * Stores the localized string for s and returns its index as the byte the script embeds.
     */
    private static byte addText(final String s) {
        ComicPlayer.texts.addElement(GameUtils.getPropertyOrKey(s));
        return (byte)(ComicPlayer.texts.size() - 1);
    }

    private static byte addSound(final String s) {
        ComicPlayer.soundNames.addElement(s);
        return (byte)(ComicPlayer.soundNames.size() - 1);
    }

    /**
     * Replaces the current comic: loads sheet "/comics" + id, picks a scale, scales the page and
     * the cloud sheet, and resets all four per-panel arrays, all between beginLoading and
     * endLoading.
     */
    private void loadComic(final int id) {
        int panelCount;

        GameEngine.beginLoading();
        this.comicSet = null;

        this.cloudImage = null;

        this.comicSet = SpriteSheet.load("/comics" + id);
        // There are two animRanges entries per panel, so half its length is the panel count used
        // by every per-panel array and loop.
        panelCount = this.comicSet.animRanges.length >> 1;

        int maxWidth, maxHeight, scale;
        maxWidth = maxHeight = 0;
        for (int c = 0; c < panelCount; ++c) {
            maxWidth = Math.max(maxWidth, this.comicSet.getFrameWidth(c));
            maxHeight = Math.max(maxHeight, this.comicSet.getFrameHeight(c));
        }

        // Scale is fixed point with 1024 as 1:1, and it stays 1:1 when the page fits.
        scale = 1024; // 1024 is 1:1

        if (!this.pageFits) {
            final int margin = ( Math.min(GameEngine.screenWidth, GameEngine.screenHeight) ) / 20;
            final int availWidth = GameEngine.screenWidth - margin;
            final int availHeight = GameEngine.screenHeight - margin;

            // The smaller ratio keeps the largest frame inside the screen minus a margin of one
            // twentieth of the short side, and the result is never above 1:1. For example, on
            // 800x480 with 1200x800 frames the margin is 24, the ratios are 776*1024/1200=662 and
            // 456*1024/800=583, so the scale is 583.
            scale = Math.min((availWidth << 10) / maxWidth, (availHeight << 10) / maxHeight);
            if (scale > 1024) {
                scale = 1024;
            }
        }

        this.comicSet.markAllPending(true);
        this.comicSet.rescalePending(true, scale, 1024, true, 0);
        this.comicSet.scaleAll(scale, 1024);
        // The page counts as 1200x800 at 1:1; with scale 583 this gives 683x455.
        this.viewWidth = scale * 1200 / 1024;
        this.viewHeight = scale * 800 / 1024;

        // cloudImage was cleared above, so the cloud sheet is reloaded at the new scale on each
        // comic load.
        if (this.cloudImage == null) {
            this.cloudImage = SpriteSheet.load("/oblako2", scale, 3072, false);
            this.cloudImage.scaleAll(scale, 3072);
        }

        this.revealed = new boolean[panelCount];
        this.selected = new boolean[panelCount];
        this.drawOnTop = new boolean[panelCount];
        this.frameIndex = new byte[panelCount];
        for (int c = 0; c < panelCount; ++c) {
            this.frameIndex[c] = -1;
        }
        // -1 means no focus panel, so render puts the overlay on every selected panel until an
        // opcode 8 sets one.
        this.currentPanel = -1;

        GameEngine.endLoading();
    }

    /**
     * Keeps the page edge from moving inside the screen, with min being the screen size minus the
     * view size. A negative min bounds value to [min, 0], while a non-negative min (page smaller
     * than the screen) ignores value and returns min/2 to center the page. For example, with
     * screen 800 and view 1200, min is -400, so -500 becomes -400 and 50 becomes 0; with screen
     * 1280 the result is 40.
     */
    private static int clamp(final int value, final int min, final int max) {
        return (min >= 0) ? (min + 0 >> 1) : ((value < min) ? min : ((value > 0) ? 0 : value));
    }

    /**
     * Sets the scroll target so the union of frame bounds is centered: all panels when the page
     * fits, otherwise only currentPanel, which runScript guarantees is 0 or more here.
     */
    private void centerOnPanel() {
        final short[] bounds = new short[4];
        SpriteSheet.resetBounds(bounds);
        if (this.pageFits) {
            for (int i = 0; i < this.comicSet.animRanges.length >> 1; ++i) {
                this.comicSet.getBounds(i, 0, Integer.MAX_VALUE, bounds);
            }
        }
        else {
            this.comicSet.getBounds(this.currentPanel, 0, Integer.MAX_VALUE, bounds);
        }
        final int width = bounds[2] - bounds[0];
        final int height = bounds[3] - bounds[1];
        // Centers the bounds box, then subtracts its origin so the box's top-left, not the page's,
        // is what lands centered. For example, with screen width 800 and a box from 200 to 600,
        // (800-400)/2=200, minus 200 gives a target of 0.
        this.targetX = GameEngine.screenWidth - width >> 1;
        this.targetY = GameEngine.screenHeight - height >> 1;
        this.targetX += 0 - bounds[0];
        this.targetY += 0 - bounds[1];
        this.targetX = clamp(this.targetX, GameEngine.screenWidth - this.viewWidth, 0);
        this.targetY = clamp(this.targetY, GameEngine.screenHeight - this.viewHeight, 0);
        // Right after a load, snaps to the target instead of scrolling.
        if (this.needsCenter) {
            this.offsetX = this.targetX;
            this.offsetY = this.targetY;
            this.needsCenter = false;
        }
    }

    /**
     * Executes opcodes from scriptPos until either a pause (0), which requests a redraw and
     * returns, or the end of the script, which sets game state 1. Each case advances scriptPos
     * past the argument bytes it reads.
     */
    private void runScript() {
        boolean stopLoop = false;

        do {
            // Reached when END_OF_SLIDE_SHOW has pushed scriptPos past the array, or when the last
            // byte has been consumed.
            if (this.scriptPos >= ComicPlayer.script.length) {
                GameEngine.setState(1);
                stopLoop = true;
                continue;
            }

            switch (ComicPlayer.script[this.scriptPos++])
            {
                case 0: // redraw requested; stop
                    GameEngine.requestRedraw();
                    stopLoop = true;
                    break;
                case 1: // hide panel
                    this.revealed[ComicPlayer.script[this.scriptPos++]] = false;
                    break;
                case 2: // show panel
                    this.revealed[ComicPlayer.script[this.scriptPos++]] = true;
                    break;
                case 3: // sound cue, only logged
                    final String sound = (String)soundNames.elementAt(script[this.scriptPos++]);
                    System.out.println("play " + sound);
                    break;
                case 4: // show speech bubble at a panel
                    final byte bubblePanel = ComicPlayer.script[this.scriptPos++];
                    final int textIndex = ComicPlayer.script[this.scriptPos++];
                    final String text = (String) texts.elementAt(textIndex);
                    final TextItem[] dlgItems = new TextItem[] {
                            new TextItem(GameEngine.titleFont, text, 0)
                    };
                    this.bubble = new ListMenu(dlgItems);

                    // A sequence for the panel gives a target rectangle in page coordinates whose
                    // corners may come in either order, so width, height and top-left are
                    // normalized with abs and min.
                    final short[] bounds = this.comicSet.getSequence(bubblePanel, 0);
                    if (bounds != null)
                    {
                        final int objectWidth =  Math.abs( bounds[2] - bounds[0] );
                        final int objectHeight = Math.abs( bounds[3] - bounds[1] );
                        final int objectLeft = Math.min( bounds[2], bounds[0] );
                        final int objectTop = Math.min( bounds[3], bounds[1] );
                        this.bubble.layout(objectLeft, objectTop, objectWidth, objectHeight);

                        // shrink the bubble to its content
                        if (this.bubble.contentHeight < this.bubble.height) {
                            this.bubble.height = this.bubble.contentHeight;
                        }

                        this.bubbleFlags = 0;
                        // Records which corner pair is reversed: 8 instead of 4 when x runs right
                        // to left, and 32 instead of 16 when y runs bottom to top.
                        this.bubbleFlags |= bounds[0] > bounds[2] ? 8 : 4;
                        this.bubbleFlags |= bounds[1] > bounds[3] ? 32 : 16;
                    }
                    else
                    {
                        // With no sequence, the bubble is centered on the panel's frame and no
                        // cloud is drawn. For example, frame left 100 and width 200 give sx 200,
                        // so a 120-wide bubble gets originX 140.
                        this.bubble.centerAndLayout();
                        this.bubbleFlags = 0;

                        final int sx = this.comicSet.getLeft(bubblePanel) + (this.comicSet.getFrameWidth(bubblePanel) >> 1);
                        final int sy = this.comicSet.getTop(bubblePanel) + (this.comicSet.getFrameHeight(bubblePanel) >> 1);
                        bubble.originX = sx - (bubble.width >> 1);
                        bubble.originY = sy - (bubble.height >> 1);
                    }
                    break;
                case 6: // mark panel as selected with a frame index
                    final byte dst = ComicPlayer.script[this.scriptPos++];
                    this.selected[dst] = true;
                    this.frameIndex[dst] = ComicPlayer.script[this.scriptPos++];
                    break;
                case 7: // marks a panel to be drawn on top
                    this.drawOnTop[ComicPlayer.script[this.scriptPos++]] = true;
                    break;
                case 8: // new panel
                    // A negative panel, written as -1 in the script, only clears the focus,
                    // without revealing or recentering anything.
                    final int panel = ComicPlayer.script[this.scriptPos++];
                    this.currentPanel = panel;
                    if (panel >= 0) {
                        this.revealed[panel] = true;
                        this.centerOnPanel();
                    }
                    break;
                case LOAD_COMIC:
                    this.loadComic(ComicPlayer.script[this.scriptPos++]);
                    this.needsCenter = true;
                    break;
                case END_OF_SLIDE_SHOW:
                    // Pushing scriptPos past the array makes the next loop pass finish the comic
                    // instead of running on into the next comic's bytes.
                    this.scriptPos = Integer.MAX_VALUE;
                    break;
                // Unknown opcodes consume only their own byte.
                default:
                    break;
            }
        } while (!stopLoop);
    }

    /**
     * Finds the LOAD_COMIC marker followed by comicId and runs from there, so the first opcode
     * executed loads that comic.
     */
    final void startComic(final int comicId) {
        // Must be set before runScript, since loadComic and centerOnPanel read it; 1:1 needs at
        // least 1200x760 of screen.
        this.pageFits = GameEngine.screenWidth >= 1200 && GameEngine.screenHeight >= 760;
        int offset;
        for (offset = 0; offset < ComicPlayer.script.length; ++offset) {
            if (ComicPlayer.script[offset] == LOAD_COMIC && (ComicPlayer.script[offset + 1] == comicId)) {
                break;
            }
        }
        if (offset >= ComicPlayer.script.length) {
            offset = -1;
        }
        this.scriptPos = offset;
        this.runScript();
    }
    
    /**
     * Input 16, which render posts on a tap, closes the bubble and runs the script to its next
     * pause; returns true only once that run reaches the end.
     */
    final boolean isFinished() {
        switch (GameEngine.currentInput) {
            case 16: // next scene
                this.bubble = null;
                this.runScript();
                if (this.scriptPos >= ComicPlayer.script.length) {
                    return true;
                }
                break;
        }
        
        return false;
    }

    /**
     * Draws in layers so frames sit over ordinary panels but under drawOnTop panels, with the
     * bubble above everything; it also advances scrolling and converts taps into input.
     */
    final void render(final com.jalrorel.sdk.android.Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        for (int i = 0; i < this.comicSet.animRanges.length >> 1; ++i) {
            if (!this.drawOnTop[i] && this.revealed[i]) {
                this.comicSet.draw(graphics, i, this.offsetX, this.offsetY, 0, 0);
            }
        }
        for (int i = 0; i < this.comicSet.animRanges.length >> 1; ++i) {
            if (this.selected[i]) {
                final int objectLeft = this.comicSet.getLeft(i);
                final int objectTop = this.comicSet.getTop(i);
                final int objectWidth = this.comicSet.getFrameWidth(i);
                final int objectHeight = this.comicSet.getFrameHeight(i);
                final int left = this.offsetX + objectLeft;
                final int top = this.offsetY + objectTop;
                graphics.setColor(0);
                graphics.fillRect(left - 2, top - 2, objectWidth + 2 + 2, 2);
                graphics.fillRect(left - 2, top + objectHeight, objectWidth + 2 + 2, 2);
                graphics.fillRect(left - 2, top, 2, objectHeight);
                graphics.fillRect(left + objectWidth, top, 2, objectHeight);
                // Selected panels other than the focus panel also get animation 1 from the common
                // sprites drawn over them.
                if (i != this.currentPanel) {
                    GameEngine.commonSprites.drawAnim(graphics, 1, this.offsetX + objectLeft, objectTop + this.offsetY, objectWidth, objectHeight, 0);
                }
            }
        }
        for (int i = 0; i < this.comicSet.animRanges.length >> 1; ++i) {
            if (this.drawOnTop[i] && this.revealed[i]) {
                this.comicSet.draw(graphics, i, this.offsetX, this.offsetY, 0, 0);
            }
        }
        if (this.bubble != null) {
            // shift the bubble into screen space while drawing
            final ListMenu bubble = this.bubble;
            // The bubble is stored in page coordinates, so it is shifted by the scroll offset only
            // while drawing and shifted back below; otherwise it would drift every frame.
            bubble.originX += this.offsetX;
            bubble.originY += this.offsetY;
            if (this.bubbleFlags != 0) {
                QuizDialog.drawCloud(this.cloudImage, graphics, bubble.originX, bubble.originY, bubble.width, bubble.height, this.bubbleFlags, true);
            }
            this.bubble.paint(graphics);
            // A scroll arrow is drawn only when content lies beyond that edge. When an arrow's
            // draw returns true with a touch pending, the touch is consumed and input 1 (above) or
            // 2 (below) is posted, so the tap check at the end does not also advance the script.
            if (!this.bubble.atTop && this.cloudImage.draw(graphics, 13, bubble.originX + (bubble.width >> 1), bubble.originY - 4, 0, 33) && GameEngine.touchPending) {
                GameEngine.touchPending = false;
                GameEngine.nextInput = 1;
                GameEngine.requestRedraw();
            }
            if (!this.bubble.atBottom && this.cloudImage.draw(graphics, 14, bubble.originX + (bubble.width >> 1), bubble.originY + bubble.height + 4, 0, 1) && GameEngine.touchPending) {
                GameEngine.touchPending = false;
                GameEngine.nextInput = 2;
                GameEngine.requestRedraw();
            }
            bubble.originX -= this.offsetX;
            bubble.originY -= this.offsetY;
        }
        // Steps each offset toward the target using SCROLL_SPEED and keeps requesting redraws
        // until both offsets match it.
        if (this.targetX != this.offsetX || this.targetY != this.offsetY) {
            this.offsetX = GameUtils.approachCapped(this.offsetX, this.targetX, ComicPlayer.SCROLL_SPEED);
            this.offsetY = GameUtils.approachCapped(this.offsetY, this.targetY, ComicPlayer.SCROLL_SPEED);
            GameEngine.requestRedraw();
        }
        // The redraw request keeps frames coming while the prompt is shown.
        if (ComicPlayer.showPressPrompt) {
            GameEngine.drawText(graphics, GameUtils.getPropertyOrKey("PRESS_ON_SCREEN_TO_CONTINUE"));
            GameEngine.requestRedraw();
        }
        // Any remaining tap hides the prompt for good and posts input 16 for isFinished.
        if (GameEngine.touchPending) {
            ComicPlayer.showPressPrompt = false;
            GameEngine.nextInput = 16;
        }
    }
}
