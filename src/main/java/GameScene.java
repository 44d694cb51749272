/*
 * Runs a two-stage mini-game. In the first stage, rows of lane tiles scroll down a three-lane
 * strip. The player grabs a lane by tapping it or with inputs 129 to 131, and each tile grabbed in
 * its own lane inside the bar zone lowers the header number, which starts at the level's
 * startScore. When that number reaches zero, a timed stab round begins: a crosshair sways over a
 * character sprite until input 16 fires, and the hit distance sets the score. configure must run
 * before render or update, because it loads the sheet and builds the tile matrix.
 */
import com.jalrorel.sdk.android.Graphics;

final class GameScene {

    /**
     * Four values per level, indexed by MiniGamesMenu.selectedLevel times 4: time limit in
     * seconds, percent chance that a lane holds a tile, scroll speed before view scaling, and
     * starting header number.
     */
    private static int[] levelParams = new int[] {
        60, 55, 1300, 1000, 80, 60, 1300, 2500, 80, 60, 1300, 3200, 90, 65, 1300, 4700,
        95, 70, 1300, 6000, 100, 75, 1300, 8200, 100, 80, 1500, 12600, 110, 80, 1800,
        17900, 120, 85, 2000, 23800, 120, 85, 2000, 25000
    };
    /**
     * Static, so once a tall screen sets it, it stays set for later instances too.
     */
    private static boolean useLargeSprites = false;

    /**
     * Counts stab rounds fired and finished; the third one moves on through
     * GameEngine.advanceSequence.
     */
    private int attempts;
    private String message;
    private String subMessage;
    /**
     * Updates to skip after a result message appears, so input is not read straight away; it is
     * set to 15 after each result.
     */
    private int countdown;
    private SpriteSheet sprites;
    private SpriteSheet characterSprite;
    /**
     * Six columns per row. Columns 0 to 2 hold each lane's tile type: -1 for empty, otherwise 0 to
     * 2, which counts as a match when it equals the lane. Columns 3 to 5 hold the tile's state: 0
     * untouched, 1 grabbed correctly, 2 grabbed wrongly, 3 passed the bar unclaimed.
     */
    private ByteMatrix tileRows;
    /**
     * scrollOffset and bgScroll are fixed point with 8 fractional bits and stay below 0 after each
     * wrap; shifting right by 8 gives pixels.
     */
    private int scrollOffset;
    private int bgScroll;
    private int rowIndex;
    private int rowCount;
    private int originX;
    private int originY;
    private int cellSize;
    private boolean finished;
    private int grabStreak;
    /**
     * Out of 256: a roll below this leaves a lane empty.
     */
    private int voidProb;
    private int scrollSpeed;
    private int timeLimit;
    private boolean timeOver;
    private boolean lost;
    private int startScore;
    private int viewWidth;
    private int viewHeight;
    private int animTicks;
    private int stabPhase;
    /**
     * Lanes grabbed this frame, set by update or by a tap in drawFrame, and cleared at the end of
     * drawFrame.
     */
    private boolean[] grabbed = new boolean[3];
    /**
     * Of the rolls that yield a tile, the first 25 give the lane's own type; the rest are spread
     * by roll % 3.
     */
    private int ownLaneRange = 25;

    /**
     * Scales a value from the 800-pixel reference height to viewWidth; for example, viewWidth 480
     * turns 1300 into 780.
     */
    private int scaleByView(int value) {
        return this.viewWidth * value / this.viewHeight;
    }

    /**
     * Walks the visible rows from top to bottom, with mode choosing the job. Mode 0 tiles
     * background frame 1, mode 1 draws strip frame 0 for each row, mode 2 draws tiles, mode 3
     * resolves correct grabs and mode 4 resolves wrong ones. Modes 3 and 4 draw nothing, so
     * drawFrame passes a null Graphics to them. The result is true when mode 3 scored or mode 4
     * found a wrong grab.
     */
    private boolean drawRows(Graphics g, int mode) {
        boolean result = false;
        int halfCell = this.cellSize >> 1;
        int rowHeight = this.sprites.getFrameHeight(0);
        // The bar is one row tall and centred on originY; the grab zone starts half a frame-4
        // height above it.
        int barTop = this.originY - (rowHeight >> 1);
        int barBottom = barTop + rowHeight;
        int barMargin = this.sprites.getFrameHeight(4) >> 1;
        // rowIdx advances by one per drawn row, so the top visible row reads matrix row rowIndex.
        int rowIdx = this.rowIndex;
        int yPos;
        int tileX;
        int laneX;
        int col;
        int cellType;
        int cellModifier;
        boolean inZone;
        boolean passedLine;
        int sprite;
        int flicker;
        int pts;
        String label;
        int textWidth;
        if (mode == 0) {
            int bgHeight = this.sprites.getFrameHeight(1);
            int bgWidth = this.sprites.getFrameWidth(1);
            // Starting one background height above the scrolled position keeps the screen covered
            // while bgScroll is negative.
            yPos = (this.bgScroll >> 8) - bgHeight;
            while (yPos < GameEngine.screenHeight) {
                tileX = 0;
                while (tileX < GameEngine.screenWidth) {
                    this.sprites.draw(g, 1, tileX, yPos, 0, 0);
                    tileX += bgWidth;
                }
                yPos += bgHeight;
            }
        } else {
            for (yPos = (this.scrollOffset >> 8) - rowHeight; yPos < GameEngine.screenHeight; yPos += rowHeight) {
                if (mode == 1) {
                    this.sprites.draw(g, 0, this.originX, yPos, 0, 0);
                } else {
                    laneX = this.originX + halfCell;
                    col = 0;
                    while (col < 3) {
                        cellType = this.tileRows.getCell(col, rowIdx);
                        if (cellType >= 0) {
                            cellModifier = this.tileRows.getCell(col + 3, rowIdx);
                            // Example with rowHeight 100, originY 700 and barMargin 20: barTop is
                            // 650 and barBottom is 750. A row at y 630 to 749 is in the zone, and
                            // a row at 750 or below has passed.
                            inZone = yPos >= barTop - barMargin && yPos < barBottom;
                            if (yPos >= barBottom) {
                                passedLine = true;
                            } else {
                                passedLine = false;
                            }
                            // Correctly grabbed tiles use frames 7 to 9 and all others use frames
                            // 4 to 6, offset by tile type; wrongly grabbed tiles shake by 0 to 3
                            // pixels.
                            sprite = (cellModifier == 1 ? 7 : 4) + cellType;
                            flicker = cellModifier == 2 ? GameUtils.nextNonNegative() & 3 : 0;
                            if (mode == 2) {
                                this.sprites.draw(g, sprite, flicker + laneX, yPos + rowHeight - 10, 0, 1);
                            } else {
                                // Only untouched tiles inside the zone in a grabbed lane count.
                                if (!(!this.grabbed[col] || !inZone || cellModifier != 0)) {
                                    if (mode == 3) {
                                        // A tile scores only in its own lane; a tile of a
                                        // different type there is left for mode 4.
                                        if (cellType == col) {
                                            switch (GameUtils.nextNonNegative() % 3 + 1) {
                                                case 1:
                                                    GameEngine.playSound("grab_right_1");
                                                    break;
                                                case 2:
                                                    GameEngine.playSound("grab_right_2");
                                                    break;
                                                case 3:
                                                    GameEngine.playSound("grab_right_3");
                                                    break;
                                            }
                                            this.tileRows.setCell(col + 3, rowIdx, (byte) 1);
                                            this.grabStreak++;
                                            // Points grow with the streak up to 5: the first grab
                                            // gives 110, and the fifth and later give 150.
                                            pts = (this.grabStreak >= 5 ? 5 : this.grabStreak) * 10 + 100;
                                            // The points go to padNumber negated; update ends the
                                            // stage once headerText parses to 0 or less.
                                            GameEngine.headerText = GameUtils.padNumber(GameEngine.headerText, -pts, 0);
                                            label = pts + "";
                                            textWidth = GameEngine.scoreFont.stringWidth(label);
                                            EffectSlot.spawnOverlay(9, laneX - (textWidth >> 1), yPos, 0, 0, 25, null, 0, label, null);
                                            result = true;
                                        }
                                    } else if (mode == 4 && cellType != col) {
                                        result = true;
                                        switch (GameUtils.nextNonNegative() % 3 + 1) {
                                            case 1:
                                                GameEngine.playSound("grab_wrong_1");
                                                break;
                                            case 2:
                                                GameEngine.playSound("grab_wrong_2");
                                                break;
                                            case 3:
                                                GameEngine.playSound("grab_wrong_3");
                                                break;
                                        }
                                        this.tileRows.setCell(col + 3, rowIdx, (byte) 2);
                                        this.grabStreak = 0;
                                    }
                                }
                                // Untouched own-lane tiles below the bar are marked 3, so they can
                                // no longer be grabbed.
                                if (cellType == col && passedLine && cellModifier == 0) {
                                    this.tileRows.setCell(col + 3, rowIdx, (byte) 3);
                                }
                            }
                        }
                        col++;
                        laneX += this.cellSize;
                    }
                }
                rowIdx++;
            }
        }
        return result;
    }

    /**
     * Rolls a fresh tile for each lane and resets all three states to untouched.
     */
    private void fillRow(int row) {
        this.tileRows.setCell(0, row, (byte) pickLane(0));
        this.tileRows.setCell(1, row, (byte) pickLane(1));
        this.tileRows.setCell(2, row, (byte) pickLane(2));
        this.tileRows.setCell(3, row, (byte) 0);
        this.tileRows.setCell(4, row, (byte) 0);
        this.tileRows.setCell(5, row, (byte) 0);
    }

    private void drawFrame(Graphics g) {
        g.setColor(9346741);
        g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        int lane;
        // A tap inside the strip grabs the lane under lastX; the range check drops a lane index
        // outside the three lanes.
        if (GameCanvas.stylusPressed && SpriteSheet.inView(this.originX, this.originY, this.cellSize * 3, GameEngine.screenHeight)) {
            lane = (GameCanvas.lastX - this.originX) / this.cellSize;
            if (lane >= 0 && lane < this.grabbed.length) {
                this.grabbed[lane] = true;
            }
        }
        // Drawing happens before grabs resolve, and mode 4 runs only when mode 3 found no correct
        // grab, so a frame that scores is never also penalised.
        drawRows(g, 0);
        drawRows(g, 1);
        drawRows(g, 2);
        if (this.grabbed[0] || this.grabbed[1] || this.grabbed[2]) {
            if (!drawRows(null, 3)) {
                drawRows(null, 4);
            }
        }
        for (int xPos = 0; xPos < GameEngine.screenWidth; xPos += this.sprites.getFrameWidth(3)) {
            this.sprites.draw(g, 3, xPos, GameEngine.screenHeight, 0, 32);
        }
        this.sprites.draw(g, 2, GameEngine.centerX, GameEngine.screenHeight, 0, 33);
        // While a result is shown, a pending touch queues input 16.
        if (this.message != null) {
            GameEngine.drawText(g, this.message);
            GameEngine.drawText(g, this.subMessage);
            if (GameEngine.touchPending) {
                GameEngine.nextInput = 16;
            }
        }
        // Clearing the flags here limits each grab to one frame.
        for (lane = 0; lane < this.grabbed.length; lane++) {
            this.grabbed[lane] = false;
        }
        GameEngine.requestRedraw();
    }

    /**
     * Example with voidProb 116: a roll of 100 returns -1; a roll of 130 becomes 14 and returns
     * the lane itself; a roll of 200 becomes 84 and returns 0.
     */
    private int pickLane(int lane) {
        int roll = GameUtils.nextNonNegative() & 255;
        if (roll < this.voidProb) {
            return -1;
        }
        roll -= this.voidProb;
        if (roll < this.ownLaneRange) {
            return lane;
        }
        return roll % 3;
    }

    /**
     * Lays out the strip, rebuilds the matrix, and restarts the timer and header number. update
     * also calls it to retry after a time-out.
     */
    private void resetLevel() {
        this.originY = GameEngine.screenHeight - this.sprites.getFrameHeight(3);
        // The subtraction happens before the shift, which centres the strip horizontally.
        this.originX = GameEngine.screenWidth - this.sprites.getFrameWidth(0) >> 1;
        this.cellSize = this.sprites.getFrameWidth(0) / 3;
        this.bgScroll = 0;
        this.scrollOffset = 0;
        this.rowIndex = 0;
        // One row more than fits covers the row that is partly scrolled in. Example: a screen 800
        // high with rows 120 high gives 7 plus 1, so 8 rows.
        this.rowCount = GameUtils.ceilDiv(GameEngine.screenHeight, this.sprites.getFrameHeight(0)) + 1;
        this.tileRows = new ByteMatrix(6, this.rowCount);
        this.tileRows.fillRow(0, (byte) -1);
        this.tileRows.fillRow(1, (byte) -1);
        this.tileRows.fillRow(2, (byte) -1);
        // Only the first rowCount - 6 rows get random tiles; the rest keep the values set by the
        // ByteMatrix.fillRow calls.
        for (int i = 0; i < this.rowCount - 6; i++) {
            fillRow(this.rowIndex + i);
        }
        // The timer starts negative, in milliseconds, and update treats elapsed() reaching 0 as
        // time up; a 60-second limit resets to -60000.
        GameEngine.countdown.reset(this.timeLimit * -1000);
        GameEngine.headerText = Integer.toString(this.startScore);
        this.attempts = 0;
        this.message = null;
        this.subMessage = null;
        this.lost = false;
        this.timeOver = false;
        this.finished = false;
    }

    /**
     * Sets up the stab stage: stabPhase -1 means aiming, the timer gets 20999 ms, and headerText
     * restarts at 0. The character sheet is loaded once, using the large sheet on screens taller
     * than 900 pixels.
     */
    private void startStabRound() {
        this.stabPhase = -1;
        this.finished = true;
        this.message = null;
        this.subMessage = null;
        GameEngine.countdown.reset(-20999);
        GameEngine.headerText = "0";
        if (this.characterSprite == null) {
            if (GameEngine.screenHeight > 900) {
                this.characterSprite = SpriteSheet.load("/zhopa");
                useLargeSprites = true;
            } else {
                this.characterSprite = SpriteSheet.load("/zhopa1");
            }
        }
        // The three intro messages are queued only when LocationScreen.markSeen(29) returns true.
        if (LocationScreen.markSeen(29)) {
            GameEngine.queueMessage(GameUtils.getPropertyOrKey("mini6a"));
            GameEngine.queueMessage(GameUtils.getPropertyOrKey("mini6b"));
            GameEngine.queueMessage(GameUtils.getPropertyOrKey("mini6c"));
        }
    }

    /**
     * Example for level 0: time limit 60, voidProb 256 - 14080 / 100 = 116 (so about 45 percent of
     * lanes are empty), scroll speed 1300 scaled by the view, and header number 1000.
     */
    final void configure() {
        int i = MiniGamesMenu.selectedLevel << 2;
        this.timeLimit = levelParams[i + 0];
        this.voidProb = 256 - ((levelParams[i + 1] << 8) / 100);
        this.scrollSpeed = levelParams[i + 2];
        this.startScore = levelParams[i + 3];
        // Screens 1100 or more pixels tall use a fixed 480-wide view, so speed and sprite scaling
        // stop growing with the screen.
        this.viewWidth = GameEngine.screenHeight < 1100 ? GameEngine.screenWidth : 480;
        this.viewHeight = 800;
        this.scrollSpeed = scaleByView(this.scrollSpeed);
        // The sheet is loaded once per instance and kept across resets.
        if (this.sprites == null) {
            this.sprites = SpriteSheet.load("/ukol", GameEngine.lowResSprites ? 320 : this.viewWidth, this.viewHeight, true);
        }
        resetLevel();
    }

    /**
     * Draws the stab stage while finished is set, otherwise the scrolling stage through drawFrame;
     * both paths end with the HUD.
     */
    final void render(Graphics g) {
        if (this.finished) {
            g.setColor(8421520);
            g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            int jitterX;
            // The character shakes by up to 2 pixels during stab phases 3 and 4.
            if (this.stabPhase > 2 && this.stabPhase < 5) {
                jitterX = GameUtils.randomInRange(-2, 2);
            } else {
                jitterX = 0;
            }
            // Large sprites are centred by their own size and others within a 480 by 800 area; a
            // sheet wider than the screen is aligned to the right edge.
            this.originX = useLargeSprites ? GameEngine.screenWidth - this.characterSprite.getFrameWidth(0) >> 1 : GameEngine.screenWidth - 480 >> 1;
            this.originY = useLargeSprites ? GameEngine.screenHeight - this.characterSprite.getFrameHeight(0) >> 1 : GameEngine.screenHeight - 800 >> 1;
            if (this.characterSprite.getFrameWidth(0) > GameEngine.screenWidth) {
                this.originX = useLargeSprites ? GameEngine.screenWidth - this.characterSprite.getFrameWidth(0) : GameEngine.screenWidth - 480;
            }
            this.characterSprite.draw(g, 0, this.originX + jitterX, this.originY, 0, 0);
            // Sequence 0, 1 of the character holds the crosshair anchor offset, and sequence 0, 0
            // holds the polygon that the hit is tested against.
            short[] crosshairAttach = this.characterSprite.getSequence(0, 1);
            int chX = this.originX + crosshairAttach[0];
            int chY = this.originY + crosshairAttach[1];
            this.sprites.draw(g, 10, chX + jitterX, chY, 0, 0);
            // Four sines with unrelated rates move the crosshair along an irregular path. The
            // amplitude factors scale with the view; for example, viewWidth 480 gives 38 and 48.
            int t = this.animTicks >> 7;
            int sin1 = GameUtils.sin(t * 13 / 8 + 70) >> 8;
            int sin2 = GameUtils.sin(t * 16 / 8 + 20) >> 8;
            int sin3 = GameUtils.sin(t * 25 / 8 + 30) >> 8;
            int sin4 = GameUtils.sin(t * 21 / 8 + 10) >> 8;
            int ampX = scaleByView(64);
            int ampY = scaleByView(80);
            int offX1 = (sin1 * ampX) >> 8;
            int offY1 = (sin2 * ampY) >> 8;
            int offX2 = (sin3 * ampX) >> 8;
            int offY2 = (sin4 * ampY) >> 8;
            int jitter1 = 0;
            int jitter2 = 0;
            // While aiming, an extra random jitter of up to 2 is added.
            if (this.stabPhase < 0) {
                jitter1 = GameUtils.randomInRange(-2, 2);
                jitter2 = GameUtils.randomInRange(-2, 2);
            }
            int wobbleX = jitter1 + offX2;
            int wobbleY = jitter2 + offY2;
            int crossX = offX1 + wobbleX;
            int crossY = offY1 + wobbleY;
            this.sprites.draw(g, 11, jitterX + (chX + crossX), chY + crossY, this.stabPhase >= 0 ? 1 : 0, 0);
            // After the stab, 500 >> 10 is 0, so animTicks stops changing and the crosshair
            // freezes where it was fired.
            int slowShift = this.stabPhase > 0 ? 10 : 0;
            if (this.message == null) {
                this.animTicks += 500 >> slowShift;
            }
            // Once stabPhase passes 10, the score is computed one time; setting message to an
            // empty string keeps this block from running again.
            if (this.stabPhase > 10 && this.message == null) {
                int dist = GameUtils.sqrt(crossX * crossX + crossY * crossY);
                // The distance is scaled back to the 800-high reference. With viewWidth 480, a
                // distance of 30 becomes 50, which scores 1000 - 250 = 750.
                int scoreAwarded = 1000 - ((dist * this.viewHeight / this.viewWidth) * 5);
                this.message = "";
                GameEngine.headerText = GameUtils.padNumber(GameEngine.headerText, scoreAwarded, 0);
                String scoreStr = "+" + scoreAwarded;
                int labelX = (chX - GameEngine.scoreFont.stringWidth(scoreStr)) - (GameEngine.screenWidth >> 4);
                EffectSlot.spawnOverlay(9, labelX, chY, 0, 0, 60, null, 0, scoreStr, null);
                short[] hitbox = this.characterSprite.getSequence(0, 0);
                // The impact point is made relative to the character's origin before the polygon
                // test; inside gives award 33 and the good sound, outside gives award 34.
                int impactX = (crossX + chX) - this.originX;
                int impactY = (crossY + chY) - this.originY;
                if (GameUtils.isPointInPolygon(hitbox, impactX, impactY)) {
                    GameEngine.giveAward(33);
                    GameEngine.playSound("stab_good_1");
                } else {
                    GameEngine.giveAward(34);
                }
            }
            if (this.stabPhase >= 0) {
                this.stabPhase++;
            }
            GameEngine.drawText(g, this.message);
            if (this.attempts > 2) {
                GameEngine.drawText(g, GameUtils.getPropertyOrKey("PRESS_ON_SCREEN_TO_CONTINUE"));
            }
            GameEngine.requestRedraw();
            // A tap at or below the panel height queues input 16, which fires or ends the stab.
            if (GameCanvas.stylusPressed && GameCanvas.lastY >= GameEngine.getPanelHeight()) {
                GameEngine.nextInput = 16;
            }
            GameEngine.drawHud(g, true);
            return;
        }
        drawFrame(g);
        GameEngine.drawHud(g, true);
    }

    /**
     * Advances the current stage by one tick. A set debugOverlay is consumed to skip the game. In
     * the scrolling stage, update waits out countdown, handles result screens, scrolls, checks the
     * header number and the timer, and maps input 64 to the menu prompt and inputs 129 to 131 to
     * lane grabs; GameCanvas produces those for key codes 49 to 51.
     */
    final void update() {
        if (GameCanvas.debugOverlay) {
            GameCanvas.debugOverlay = false;
            GameEngine.advanceSequence();
            return;
        } else if (!this.finished) {
            // The decrement comes after the test, so with countdown 15 the next 15 updates return
            // here before any input is read.
            if (this.countdown-- > 0) {
                return;
            }
            if (this.timeOver) {
                if (GameEngine.currentInput != 0) {
                    resetLevel();
                    return;
                }
                return;
            } else if (this.lost) {
                if (GameEngine.currentInput != 0) {
                    if (GameEngine.peekState() == 27) {
                        GameEngine.popState();
                        return;
                    } else {
                        this.attempts = 0;
                        startStabRound();
                        return;
                    }
                } else {
                    return;
                }
            } else {
                // When the offset crosses 0, it drops back by one row height, the row at rowIndex
                // is re-rolled and rowIndex steps back, so the matrix appears to move down one
                // row.
                this.scrollOffset += this.scrollSpeed;
                if (this.scrollOffset >= 0) {
                    this.scrollOffset -= this.sprites.getFrameHeight(0) << 8;
                    fillRow(this.rowIndex);
                    this.rowIndex--;
                }
                this.bgScroll += this.scrollSpeed;
                if (this.bgScroll >= 0) {
                    this.bgScroll -= this.sprites.getFrameHeight(1) << 8;
                }
                if (!this.timeOver && !this.lost) {
                    if (GameEngine.countdown.update(System.currentTimeMillis())) {
                        GameEngine.countdown.toString();
                    }
                    // The header number reaching 0 or below is checked before the timer; it shows
                    // the injWin text, and after the countdown any input leads to the stab round.
                    if (GameUtils.parseInt(GameEngine.headerText) <= 0) {
                        GameEngine.headerText = "0";
                        this.lost = true;
                        this.message = GameUtils.getPropertyOrKey("injWin");
                        this.subMessage = GameUtils.getPropertyOrKey("PRESS_ON_SCREEN_TO_CONTINUE");
                        this.countdown = 15;
                        GameEngine.requestRedraw();
                        return;
                    } else if (GameEngine.countdown.elapsed() >= 0) {
                        this.timeOver = true;
                        this.message = GameUtils.getPropertyOrKey("timeOver");
                        this.countdown = 15;
                        GameEngine.requestRedraw();
                        return;
                    }
                }
                switch (GameEngine.currentInput) {
                    case 64:
                        GameEngine.showMessage(GameUtils.getPropertyOrKey("toMenu"), 100);
                        return;
                    case 129:
                        this.grabbed[0] = true;
                        return;
                    case 130:
                        this.grabbed[1] = true;
                        return;
                    case 131:
                        this.grabbed[2] = true;
                        return;
                    default:
                        return;
                }
            }
        } else if (this.stabPhase < 0) {
            // If the stab timer runs out before firing, timeOver is shown, and the next input
            // returns to the scrolling stage through resetLevel.
            if (GameEngine.countdown.elapsed() >= 0) {
                this.message = GameUtils.getPropertyOrKey("timeOver");
                if (GameEngine.currentInput != 0) {
                    resetLevel();
                    return;
                }
                return;
            } else if (GameEngine.countdown.update(System.currentTimeMillis())) {
                GameEngine.countdown.toString();
            }
        }
        // In the stab stage, the first input 16 fires. Each later one counts an attempt,
        // restarting the round until the third attempt, which advances the sequence.
        switch (GameEngine.currentInput) {
            case 16:
                if (this.stabPhase < 0) {
                    GameEngine.playSound("stab");
                    this.stabPhase = 0;
                    return;
                } else {
                    this.attempts++;
                    if (this.attempts < 3) {
                        startStabRound();
                        return;
                    } else {
                        GameEngine.advanceSequence();
                        return;
                    }
                }
            case 64:
                GameEngine.showMessage(GameUtils.getPropertyOrKey("toMenu"), 100);
                return;
            default:
                return;
        }
    }
}
