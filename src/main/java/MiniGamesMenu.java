/*
 * Drives a horizontally scrolling menu of six mini-game panels, three per screen width, with
 * locked panels drawn in a mist-tinted variant. initLayout must run first to load sprite sheets
 * and compute panel geometry. Each frame, updateMenu then handles drag, inertia, key focus and
 * selection, and drawMenu renders the panels, title and label and turns taps into focus changes.
 * Selecting an unlocked panel enters state 1, which after ten updates opens a level picker (state
 * 2), and confirming there hands control to GameEngine with a per-panel engine state. Unlocks come
 * from the static masks of collected keys and the bonus purchase, so they outlive the menu object.
 */
import com.jalrorel.sdk.android.Graphics;

final class MiniGamesMenu {
    private String[] labels;
    private SpriteSheet backBg;
    private SpriteSheet selectedBack;
    private SpriteSheet emoUnlocked;
    private SpriteSheet emoLocked;
    private SpriteSheet icons;
    private SpriteSheet lockedIcons;
    /**
     * Left edge of each panel in unscrolled content coordinates.
     */
    private int[] slotX;
    private int slotY;
    private int slotWidth;
    private int slotHeight;
    private int gap;
    private int emoOffsetX;
    private int emoOffsetY;
    private int contentWidth;
    /**
     * Last drag delta in pixels per update. It keeps scrolling after release and, outside state 0,
     * spreads the panels beside the focus apart in drawMenu.
     */
    private int velocity;
    /**
     * Counts updates spent outside state 0, up to 10; once it reaches 10 the level picker opens.
     */
    private int idleTicks;
    /**
     * Static, so focus and scroll survive the creation of a new menu object.
     */
    private static int focusIndex;
    private static int scrollPos;
    /**
     * Position that scrollPos eases toward, or -1 when there is none.
     */
    private static int scrollTarget;
    /**
     * Highest selectable level index; the picker offers 0..levelCount.
     */
    private int levelCount = 9;
    /**
     * 0 browsing, 1 panel chosen and waiting, 2 level picker, 3 set when panel 4 hands off.
     */
    private int state = 0;
    /**
     * Second emo frame for each panel, drawn over frame 0.
     */
    private byte[] emoFrames = { 3, 3, 3, 3, 5, 3 };
    /**
     * Bit i is set when panel i's key has been collected; it is ORed with bonusMask to decide
     * unlocks.
     */
    static int collectedMask;
    static int selectedLevel;
    private int unlockedMask;
    private static char lastKey;
    static int bonusMask;
    
    /**
     * Sets the bit whose index is the key's position in the six-character key string. Once all six
     * bits (0x3F) are set, award 19 is given on this and on every later call.
     */
    static void onKeyCollected(final char key) {
        MiniGamesMenu.collectedMask |= 1 << "vmriqp".indexOf(key);
        if ((MiniGamesMenu.collectedMask & 0x3F) == 0x3F) {
            GameEngine.giveAward(19);
        }
    }
    
    /**
     * Entering state 0 or 1 resets idleTicks. Entering 2 opens the level picker with nine as the
     * top level for panels 0-3 and 5.
     */
    private void setState(int newState) {
        switch (newState) {
            case 0:
            case 1: {
                this.idleTicks = 0;
                break;
            }
            case 2: {
                switch (MiniGamesMenu.focusIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 5: {
                        this.levelCount = 9;
                        this.state = newState;
                        return;
                    }
                    // Panel 4 skips the picker and switches the engine to state 21.
                    case 4: {
                        this.state = 3;
                        GameEngine.setState(21);
                        return;
                    }
                    default: {
                        newState = 3;
                        break;
                    }
                }
                // any other slot is handled as state 3
            }
            // Starts the focused panel's game through GameEngine.setState without changing
            // this.state. Any other focus, including the value routed here from state 2, returns
            // with the state unchanged.
            case 3: {
                switch (MiniGamesMenu.focusIndex) {
                    case 0: {
                        GameEngine.setState(6);
                        return;
                    }
                    case 1: {
                        GameEngine.setState(3);
                        return;
                    }
                    case 2: {
                        GameEngine.setState(4);
                        return;
                    }
                    case 3: {
                        GameEngine.setState(7);
                        return;
                    }
                    case 5: {
                        GameEngine.setState(5);
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
        }
        this.state = newState;
    }
    
    /**
     * When property FRPY is positive, waits half a second and returns true if randomInRange(0,
     * 100) gives a value under 80. Otherwise it tries purchase 0 through the save profile. On
     * success it sets all six bonus bits (63) and commits; success and failure both switch the
     * engine to state 27. That path always returns false.
     */
    static boolean tryBonusUnlock() {
        boolean result;
        if (GameUtils.getIntProperty("FRPY", 0) > 0) {
            GameUtils.sleep(500L);
            result = GameUtils.randomInRange(0, 100) < 80;
        }
        else {
            if (SaveProfile.canPurchase(0)) {
                System.out.println(123);
                if (!SaveProfile.instance.buy(0)) {
                    GameEngine.setState(27);
                    return false;
                }
                MiniGamesMenu.bonusMask = 63;
                SaveProfile.instance.commit();
                GameEngine.setState(27);
            }
            result = false;
        }
        return result;
    }
    
    final void initLayout() {
        // Panels unlock from collected keys or the bonus purchase. The mask is computed only here,
        // so later changes show after the next initLayout.
        this.unlockedMask = MiniGamesMenu.collectedMask | MiniGamesMenu.bonusMask;
        final String[] names = GameUtils.splitLines("minigamesMenu");
        this.labels = new String[names.length];
        // Panel order differs from the entry order of the minigamesMenu text, and only the first
        // six labels are filled.
        this.labels[0] = names[3];
        this.labels[1] = names[0];
        this.labels[2] = names[1];
        this.labels[3] = names[4];
        this.labels[4] = names[6];
        this.labels[5] = names[2];
        // Scale factors against a 1280x800 layout; the smaller one picks which screen side and
        // design size drive sizing. Example: at 1920x1080 the factors are 150 and 135, so 1080 is
        // measured against 800.
        final int scaleW = GameEngine.screenWidth * 100 / 1280;
        final int scaleH = GameEngine.screenHeight * 100 / 800;
        final int screenSize = (scaleW < scaleH) ? GameEngine.screenWidth : GameEngine.screenHeight;
        final int designSize = (scaleW < scaleH) ? 1280 : 800;
        // The emo folder name is the resolution folder with its first two characters dropped.
        final String emoPath = "/emo" + GameEngine.getResolutionFolder().substring(2);
        this.backBg = SpriteSheet.load(GameEngine.getResolutionFolder() + "/mini_back_hero");
        this.selectedBack = SpriteSheet.load(GameEngine.getResolutionFolder() + "/mini_back_sel");
        this.icons = SpriteSheet.load(GameEngine.getResolutionFolder() + "/mini_games");
        this.lockedIcons = SpriteSheet.load(GameEngine.getResolutionFolder() + "/mini_games", ColorTransform.MIST_TINT, true, 0, 0, false);
        this.emoUnlocked = SpriteSheet.load(emoPath + "/emo", false);
        this.emoLocked = SpriteSheet.load(emoPath + "/emo", ColorTransform.MIST_TINT, false, 0, 0, false);
        // Each emo sheet prepares frames 0 and emoFrames[i] only for the panels it will draw
        // (unlocked in one sheet, locked in the other) before rescaling.
        for (int i = 0; i < 6; ++i) {
            if (((this.unlockedMask >> i) & 0x1) != 0x0) {
                this.emoUnlocked.markUsed(i, 0, 1);
                this.emoUnlocked.markUsed(i, this.emoFrames[i], this.emoFrames[i] + 1);
            }
        }
        this.emoUnlocked.rescalePending(true, 0, 0, false, 0);
        for (int i = 0; i < 6; ++i) {
            if (((this.unlockedMask >> i) & 0x1) == 0x0) {
                this.emoLocked.markUsed(i, 0, 1);
                this.emoLocked.markUsed(i, this.emoFrames[i], this.emoFrames[i] + 1);
            }
        }
        this.emoLocked.rescalePending(true, 0, 0, false, 0);
        // Example for 1920x1080 (size 1080, design 800): emoOffsetX 56, slotWidth 540, slotHeight
        // 810, slotY 135, gap 100, slotX 50 + 640*i, contentWidth 1920.
        this.emoOffsetX = screenSize * 3 * 56 / (4 * designSize);
        this.emoOffsetY = this.backBg.getFrameHeight(9);
        this.slotWidth = screenSize * 400 / designSize;
        this.slotHeight = screenSize * 600 / designSize;
        this.slotX = new int[6];
        this.slotY = GameEngine.screenHeight - this.slotHeight >> 1;
        // The gap leaves room for three panels per screen width, and each panel sits half a gap
        // into its step of slotWidth + gap.
        this.gap = (GameEngine.screenWidth - this.slotWidth * 3) / 3;
        for (int i = 0; i < 6; ++i) {
            this.slotX[i] = (this.gap >> 1) + (this.gap + this.slotWidth) * i;
        }
        // Three steps, used as the right overscroll limit.
        this.contentWidth = (this.slotWidth + this.gap) * 3;
        this.setState(0);
    }
    
    /**
     * Besides drawing, hit-tests taps on the panel row and on the level bar, updating focus,
     * nextInput and selectedLevel.
     */
    final void drawMenu(final Graphics g) {
        GameEngine.drawBackground(g);
        GameEngine.updateParticles(g);
        for (int i = 0; i < 6; ++i) {
            // Panels scroll by -scrollPos. Outside state 0, panels left and right of the focus
            // shift further out by gap times velocity.
            int sx = -MiniGamesMenu.scrollPos;
            if (this.state != 0) {
                if (i < MiniGamesMenu.focusIndex) {
                    sx += -this.gap * this.velocity;
                }
                if (i > MiniGamesMenu.focusIndex) {
                    sx += this.gap * this.velocity;
                }
            }
            // Skips panels lying fully outside the screen.
            if (this.slotX[i] + sx + this.slotWidth < 0 || this.slotX[i] + sx > GameEngine.screenWidth) {
                continue;
            }
            // The translation is undone after each panel, so the other panels and the title are
            // unaffected.
            g.translate(sx, 0);
            final SpriteSheet panel = (MiniGamesMenu.focusIndex == i) ? this.selectedBack : this.backBg;
            GameEngine.drawNineSlice(g, this.slotX[i], this.slotY, this.slotWidth, this.slotHeight, panel, 0, false, false);
            SpriteSheet emo = this.emoUnlocked;
            if (((this.unlockedMask >> i) & 0x1) == 0x0) {
                emo = this.emoLocked;
            }
            // Draws emo frame 0 and then the overlay frame, both at the panel's bottom centre
            // shifted left by emoOffsetX.
            emo.draw(g, i, this.slotX[i] + (this.slotWidth >> 1) - this.emoOffsetX, this.slotY + this.slotHeight - this.emoOffsetY, 0, 32);
            emo.draw(g, i, this.slotX[i] + (this.slotWidth >> 1) - this.emoOffsetX, this.slotY + this.slotHeight - this.emoOffsetY, this.emoFrames[i], 32);
            final int hw = this.icons.getFrameWidth(6) >> 1;
            final int hh = this.icons.getFrameHeight(6) >> 1;
            SpriteSheet icon = this.icons;
            if (((this.unlockedMask >> i) & 0x1) == 0x0) {
                icon = this.lockedIcons;
            }
            // Icon frame 6 is drawn at a point past the panel's bottom-right corner, and panel
            // icon i sits half of frame 6's size up and left of that point.
            icon.draw(g, 6, this.slotX[i] + this.slotWidth + this.emoOffsetY, this.slotY + this.slotHeight, 0, 40);
            icon.draw(g, i, this.slotX[i] + this.slotWidth - hw + this.emoOffsetY, this.slotY + this.slotHeight - hh, 0, 3);
            g.translate(-sx, 0);
        }
        // The title is frames 7, 8 and 9 side by side, centred by a width of twice frame 7 plus
        // frame 8.
        final int titleWidth = (this.icons.getFrameWidth(7) << 1) + this.icons.getFrameWidth(8);
        int tx = GameEngine.screenWidth - titleWidth >> 1;
        this.icons.draw(g, 7, tx, 0, 0, 0);
        tx += this.icons.getFrameWidth(7);
        this.icons.draw(g, 8, tx, 0, 0, 0);
        tx += this.icons.getFrameWidth(8);
        this.icons.draw(g, 9, tx, 0, 0, 0);
        // Label of the focused panel, raised by 5 when the screen is 480 pixels wide.
        GameEngine.bodyFont.drawString(g, this.labels[MiniGamesMenu.focusIndex], GameEngine.centerX, (GameEngine.screenWidth == 480) ? -5 : 0, 1);
        if (this.state == 2) {
            // Level picker: full-screen frame 0 of the common sheet first, then the bar, the
            // current level number counted from 1, and the marker.
            GameEngine.commonSprites.drawAnim(g, 0, 0, 0, GameEngine.screenWidth, GameEngine.screenHeight, 0);
            final int cardWidth = this.icons.getFrameWidth(11);
            final int barX = GameEngine.screenWidth - cardWidth >> 1;
            final int barY = GameEngine.screenHeight * 3 >> 2;
            final int cardHeight = this.icons.getFrameHeight(11);
            final int stepWidth = cardWidth / this.levelCount;
            final int halfW = stepWidth >> 1;
            final int halfH = this.icons.getFrameHeight(14) >> 1;
            final String levelLabel = String.valueOf(MiniGamesMenu.selectedLevel + 1);
            this.icons.draw(g, 14, GameEngine.centerX, barY - halfH, 0, 0);
            GameEngine.scoreFont.drawString(g, levelLabel, GameEngine.centerX, barY - halfH, 3);
            this.icons.draw(g, 10, barX, barY, 0, 8);
            this.icons.draw(g, 11, barX, barY, 0, 0);
            this.icons.draw(g, 12, barX + cardWidth, barY, 0, 0);
            // Places the marker at selectedLevel/levelCount along the card, so level 9 of 9 sits
            // at the right end.
            final int markerX = barX + MiniGamesMenu.selectedLevel * cardWidth / this.levelCount;
            this.icons.draw(g, 13, markerX, barY, 0, 1);
            if (GameCanvas.pointerDown || GameEngine.touchPending) {
                int offX = GameEngine.screenWidth - cardWidth >> 1;
                g.setColor(16711680);
                // Hit zones are stepWidth wide and centred on level*stepWidth from the card's left
                // edge, and the first hit wins. Example: a card of 450 with levelCount 9 gives
                // steps of 50, so a tap 25..74 pixels past the edge selects level 1.
                int level = 0;
                while (level < 10) {
                    if (SpriteSheet.inRect(GameCanvas.lastX, GameCanvas.lastY, stepWidth * level + offX - halfW, barY, stepWidth, cardHeight, 0)) {
                        MiniGamesMenu.selectedLevel = level;
                        break;
                    }
                    ++level;
                }
            }
        }
        final int step = this.slotWidth + this.gap;
        // A tap on the panel row in state 0 gives content x = lastX + scrollPos, divided by the
        // step and clamped to 0..5. Example: step 640 and scrollPos 0 with a tap at 700 give panel
        // 1. Tapping the panel that already has focus queues input 16, which updateMenu treats as
        // select.
        if (GameEngine.touchPending && this.state == 0 && GameCanvas.lastY >= this.slotY && GameCanvas.lastY < this.slotY + this.slotHeight) {
            int hoverIndex = GameCanvas.lastX + MiniGamesMenu.scrollPos;
            hoverIndex = GameUtils.clamp(hoverIndex / step, 0, 5);
            if (MiniGamesMenu.focusIndex == hoverIndex) {
                GameEngine.nextInput = 16;
            }
            MiniGamesMenu.focusIndex = hoverIndex;
        }
        GameEngine.drawSoftButtons(g, 0, 2);
        // Requests a redraw every frame while the menu shows.
        GameEngine.requestRedraw();
    }
    
    /**
     * One update: scroll physics and keys in state 0, easing toward scrollTarget, picker keys in
     * state 2, then the idle countdown. Always returns -1.
     */
    final int updateMenu() {
        if (this.state == 0) {
            final int step = this.slotWidth + this.gap;
            if (GameCanvas.pointerDown) {
                // While dragging, the content follows the finger, and the delta is consumed so it
                // is applied once.
                this.velocity = GameCanvas.dragX;
                MiniGamesMenu.scrollPos -= GameCanvas.dragX;
                GameCanvas.dragX = 0;
            }
            else {
                if (this.velocity != 0) {
                    MiniGamesMenu.scrollPos -= this.velocity;
                }
                // Past the left end, scrollPos halves toward 0 each update (-40, -20, -10, ...);
                // past contentWidth only the excess halves.
                if (MiniGamesMenu.scrollPos < 0) {
                    MiniGamesMenu.scrollPos /= 2;
                    this.velocity = GameUtils.approachCapped(this.velocity, 0, 30);
                }
                else if (MiniGamesMenu.scrollPos > this.contentWidth) {
                    MiniGamesMenu.scrollPos = this.contentWidth + (MiniGamesMenu.scrollPos - this.contentWidth >> 1);
                    this.velocity = GameUtils.approachCapped(this.velocity, 0, 30);
                }
            }
            // approachCapped with target 0 and limit 30 is applied to velocity every update, and
            // once more when overscrolled.
            this.velocity = GameUtils.approachCapped(this.velocity, 0, 30);
            // Keys 4 and 8 move the focus left or right within 0..5.
            if (GameEngine.currentInput == 4 && MiniGamesMenu.focusIndex > 0) {
                --MiniGamesMenu.focusIndex;
            }
            if (GameEngine.currentInput == 8 && MiniGamesMenu.focusIndex < 5) {
                ++MiniGamesMenu.focusIndex;
            }
            if (GameEngine.currentInput == 4 || GameEngine.currentInput == 8) {
                // Keeps the focused panel inside the three-panel window. If scrolled past the
                // panel's left edge, the target is that edge; if the panel lies beyond the third
                // column, the target is two steps less. Example: with gap 100 and step 640, panel
                // 4's edge is 2560, so a scrollPos below 1280 targets 1280.
                if (MiniGamesMenu.scrollPos > this.slotX[MiniGamesMenu.focusIndex] - (this.gap >> 1)) {
                    MiniGamesMenu.scrollTarget = this.slotX[MiniGamesMenu.focusIndex] - (this.gap >> 1);
                }
                if (MiniGamesMenu.scrollPos < this.slotX[MiniGamesMenu.focusIndex] - (this.gap >> 1) - step * 2) {
                    MiniGamesMenu.scrollTarget = this.slotX[MiniGamesMenu.focusIndex] - (this.gap >> 1) - step * 2;
                }
            }
            // Select records the panel's key character. An unlocked panel scrolls to the middle
            // column and enters state 1; a locked one offers the bonus purchase when a profile
            // allows it.
            if (GameEngine.currentInput == 16 || GameEngine.currentInput == 32) {
                final int r = MiniGamesMenu.focusIndex;
                MiniGamesMenu.lastKey = "vmriqp".charAt(r);
                if (((this.unlockedMask >> r) & 0x1) != 0x0) {
                    MiniGamesMenu.scrollTarget = this.slotX[MiniGamesMenu.focusIndex] - (this.gap >> 1) - step;
                    this.setState(1);
                }
                else if (SaveProfile.hasProfile() && SaveProfile.canPurchase(0)) {
                    tryBonusUnlock();
                }
            }
            // Input 64 leaves the menu for engine state 1.
            if (GameEngine.currentInput == 64) {
                GameEngine.setState(1);
            }
        }
        if (MiniGamesMenu.scrollTarget != -1) {
            if (MiniGamesMenu.scrollTarget != MiniGamesMenu.scrollPos) {
                // Eases by a third of the remaining distance, with at least one pixel per step: a
                // gap of 10 moves 3 and a gap of 2 moves 1. On arrival the target is cleared to
                // -1.
                int diff = MiniGamesMenu.scrollTarget - MiniGamesMenu.scrollPos;
                final int sign = (diff < 0) ? -1 : 1;
                final int third = diff / 3;
                diff = ((third == 0) ? sign : third);
                MiniGamesMenu.scrollPos += diff;
            }
            else {
                MiniGamesMenu.scrollTarget = -1;
            }
        }
        if (this.state == 2) {
            // Level keys keep selectedLevel within 0..levelCount.
            if (GameEngine.currentInput == 4 && --MiniGamesMenu.selectedLevel < 0) {
                MiniGamesMenu.selectedLevel = 0;
            }
            if (GameEngine.currentInput == 8 && ++MiniGamesMenu.selectedLevel > this.levelCount) {
                MiniGamesMenu.selectedLevel = this.levelCount;
            }
            // Input 64 returns from the picker to browsing, and 32 starts the game through
            // setState(3).
            if (GameEngine.currentInput == 64) {
                this.setState(0);
            }
            if (GameEngine.currentInput == 32) {
                if (this.state == 2) {
                    this.setState(3);
                }
                else if (this.state == 0) {
                    this.setState(1);
                }
            }
        }
        // After a selection, ten updates pass before setState(2) opens the picker; for panel 4,
        // setState(2) switches the engine to state 21 instead.
        if (this.state != 0) {
            if (this.idleTicks < 10) {
                ++this.idleTicks;
            }
            else if (this.state != 2) {
                this.setState(2);
            }
        }
        return -1;
    }
    
    static {
        // Static defaults: no bonus bought and no key recorded.
        MiniGamesMenu.bonusMask = 0;
        MiniGamesMenu.lastKey = '\0';
    }
}
