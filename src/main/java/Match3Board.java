/*
 * Runs one timed match-3 level: a grid of gem cells is filled at random, the player swaps
 * neighbouring gems with keys or the stylus, and runs of three or more are scored, blown up,
 * dropped and refilled. startLevel must run first; after that, update handles input, the countdown
 * and hints each tick, and render draws the board and advances every animation. The swap
 * animation, the clear-and-fall sequence, the idle sparkle and the no-moves message are each
 * driven by a counter field that is -1 or negative when inactive. Any frame that changes what the
 * static layers show calls clearBuffer, so render repaints the board into the off-screen buffer.
 * resolveMatches is the single place where runs are scored and cleared, and it runs again after
 * each refill so cascades chain.
 */
import com.jalrorel.sdk.android.Graphics;

final class Match3Board {
    /**
     * Set when resolveMatches finds no run and hasPossibleMove finds no swap; update then waits
     * for input and clears the whole board.
     */
    private boolean noMovesLeft;
    /**
     * True when the last scored sweep removed four or more cells; it selects the shake phase and
     * the recoloured explosion in render.
     */
    private boolean bigMatch;
    /**
     * Off-screen layer holding the background, frame and resting gems; cells with visible false
     * are left out of it because render draws them separately.
     */
    private TiledScroller buffer;
    /**
     * Index of the cell the selected gem is swapping with, or -1 while no swap is running.
     */
    private int swapTargetIndex;
    /**
     * Index of the selected cell, or -1 when nothing is selected.
     */
    private int selectedIndex;
    private int cellWidth;
    private int cellHeight;
    private int screenWidth;
    private int screenHeight;
    /**
     * Cells in row-major order, index = row * columns + col; render swaps the objects themselves
     * when gems fall.
     */
    private HitBox[] cells;
    private int columns;
    private int rows;
    private int gemKinds;
    /**
     * -1 when no clear is running; otherwise the number of frames since resolveMatches started the
     * clear.
     */
    private int clearTimer;
    /**
     * Ticks left until the next hint; it counts down each time the countdown reports an update.
     */
    private int hintCountdown;
    /**
     * Cell to flash as a hint on the next render, or -1.
     */
    private int hintIndex;
    private PixelImage hintImage;
    private int cursorX;
    private int cursorY;
    /**
     * Recent match history that GameUtils.countRecent reads for award 25.
     */
    private long[] matchTimes;
    private int[] matchCounts;
    private boolean cursorShown;
    /**
     * Value idleTimer must pass before the idle animation stops and a new wait starts.
     */
    private int idleLimit;
    private boolean solved;
    private final int minSpecialMatch;
    private boolean timeOver;
    private int selectedRow;
    private SpriteSheet boomSpriteAlt;
    private SpriteSheet boomSprite;
    private SpriteSheet boxSprite;
    private SpriteSheet gemSprite;
    /**
     * Starts negative after resetIdleTimer and is raised by update each tick; at 0 the idle
     * animation starts. Render lowers it while the board is busy, so the two cancel out and the
     * wait pauses.
     */
    private int idleTimer;
    private int selectedCol;
    /**
     * Frame count of the swap rotation, or -1 when no swap is running.
     */
    private int swapStep;
    /**
     * Per-type tally of marked cells, indexed by gem type; the 10 slots cover the up to 7 types
     * levelSettings allows.
     */
    private int[] colorCounts;
    /**
     * Three ints per level, 10 levels: time (multiplied by 1000 for the countdown), number of gem
     * types, and the starting header value.
     */
    private static int[] levelSettings;

    /**
     * Returns the length of the horizontal run of same-type gems through (col, row) and clears
     * unscanned on each of its cells. Example: with types A A B A A A and col 4, the left walk
     * stops at col 2, the count covers cols 3 to 5 and returns 3.
     */
    private int markHorizontalRun(int col, int row, boolean mark) {
        int idx = row * columns + col;
        byte gemId = cells[idx].type;
        // isInside is checked before the type so that, once col reaches -1, the index that slid
        // into the previous row is never read.
        do {
            --col;
            --idx;
        } while (isInside(col, row) && cells[idx].type == gemId);
        // The walk ends one step past the run, so one step back lands on its first cell.
        ++col;
        ++idx;
        int end = col;
        do {
            cells[idx].unscanned = false;
            if (mark) {
                cells[idx].marked = true;
            }
            ++end;
            ++idx;
        } while (isInside(end, row) && cells[idx].type == gemId);
        // Each pass raises end once per cell, so end - col is the run length, at least 1 for the
        // start cell.
        return end - col;
    }

    /**
     * Scans the board with marking on. If any run is found, it scores it, checks awards and starts
     * the clear animation. Otherwise it checks for a dead board. Returns the matched-cell count.
     */
    private int resolveMatches() {
        int totalMatches = scanMatches(true);
        if (totalMatches > 0) {
            for (int idx = 0; idx < this.colorCounts.length; ++idx) {
                this.colorCounts[idx] = 0;
            }
            for (int idx = 0; idx < cells.length; ++idx) {
                if (cells[idx].marked) {
                    this.colorCounts[cells[idx].type]++;
                }
            }
            int maxColor = 0;
            int colorsUsed = 0;
            for (int idx = 0; idx < this.colorCounts.length; ++idx) {
                if (this.colorCounts[idx] != 0) {
                    ++colorsUsed;
                }
                if (this.colorCounts[idx] > maxColor) {
                    maxColor = this.colorCounts[idx];
                }
            }
            // The largest single-type group, not the total, picks the sound: 3 or fewer, exactly
            // 4, or 5 and more.
            if (maxColor <= 3) {
                GameEngine.playSound("mach3");
            } else if (maxColor == 4) {
                GameEngine.playSound("mach4");
            } else {
                GameEngine.playSound("mach5");
            }
            // Example: one type and 3 cells give 3*10*1 = 30; two types and 6 cells give
            // 6*5*(60-45)/10 = 45.
            int headerValue = colorsUsed > 1
                ? (totalMatches * 5 * (totalMatches * 10 - 45)) / 10
                : totalMatches * 10 * (totalMatches - 2);
            // The negated points and the header text go to GameUtils.padNumber, and the result is
            // read back as an integer just below; at zero or less the level is solved.
            GameEngine.headerText = GameUtils.padNumber(GameEngine.headerText, -headerValue, 0);
            resetHintTimer();
            if (Integer.parseInt(GameEngine.headerText) <= 0) {
                GameEngine.headerText = "0";
                // The solved flag stops the awards being granted twice when cascades keep scoring
                // after the header reached zero.
                if (!this.solved) {
                    this.solved = true;
                    if (MiniGamesMenu.selectedLevel >= 9) {
                        GameEngine.giveAward(24);
                    }
                    if (GameEngine.timer.elapsed() <= GameEngine.getAwardParamA(26) * 1000) {
                        GameEngine.giveAward(26);
                    }
                }
            }
            GameEngine.playSound("score");
            // Starting clearTimer at 0 hands control to the clear sequence in render, which calls
            // back into this method after the refill.
            this.clearTimer = 0;
            this.bigMatch = totalMatches >= 4;
            for (int idx = 0; idx < cells.length; ++idx) {
                // Marked cells leave the buffer so render can draw them shaking or exploding on
                // top.
                cells[idx].visible = !cells[idx].marked;
            }
            this.clearBuffer();
        } else {
            this.bigMatch = false;
            // hasPossibleMove also sets the hintable flags that update picks hints from.
            this.noMovesLeft = !this.hasPossibleMove();
            if (this.noMovesLeft) {
                // frameTicks is reset so the no-moves message and the auto-continue at 70 ticks
                // count from now.
                GameEngine.frameTicks = 0;
            }
        }
        // The window is award parameter B in seconds, and the threshold is parameter A.
        if (totalMatches > 0 && GameUtils.countRecent(matchTimes, matchCounts, GameEngine.getAwardParamB(25) * 1000, totalMatches) >= GameEngine.getAwardParamA(25)) {
            GameEngine.giveAward(25);
        }
        return totalMatches;
    }

    /**
     * Flips selection at (col, row): it either deselects and shows the current gem, or selects
     * this cell and hides it from the buffer so render can draw it pulsing.
     */
    private void toggleSelection(int col, int row) {
        GameEngine.playSound("click_eye");
        if (this.selectedIndex >= 0) {
            cells[this.selectedIndex].visible = true;
            this.selectedIndex = -1;
        } else {
            this.selectedIndex = row * columns + col;
            this.selectedCol = col;
            this.selectedRow = row;
            cells[this.selectedIndex].visible = false;
            // Restarts frameTicks so the pulse in render begins from its first phase.
            GameEngine.frameTicks = 0;
        }
    }

    /**
     * Loads the level chosen in MiniGamesMenu.selectedLevel, picks a landscape 8x5 or portrait 5x8
     * grid to fit the screen, loads sprites, deals a board that has at least one move, and resets
     * all animation state.
     */
    final void startLevel() {
        int settings = MiniGamesMenu.selectedLevel * 3;
        // The countdown begins at minus the level time in milliseconds; update treats a positive
        // elapsed value as time out.
        GameEngine.countdown.reset(-levelSettings[settings] * 1000);
        GameEngine.timer.reset(0);
        this.gemKinds = levelSettings[settings + 1];
        GameEngine.headerText = Integer.toString(levelSettings[settings + 2]);
        int displayWidth = GameEngine.screenWidth;
        int displayHeight = GameEngine.screenHeight - 40;
        // Both values are the screen size as a percentage of an 800 high and 1280 wide reference.
        // Example: 480x800 with 760 usable rows gives 95 against 37, so the portrait 5x8 grid is
        // chosen.
        int heightTenth = displayHeight * 100 / 800;
        int widthFactor = displayWidth * 100 / 1280;
        this.columns = 8;
        this.rows = 5;
        if (widthFactor < heightTenth) {
            this.columns = 5;
            this.rows = 8;
            // From here the pair holds the chosen screen dimension and its reference size, which
            // every SpriteSheet.load below is given.
            widthFactor = 800;
            heightTenth = displayHeight;
        } else {
            widthFactor = 1280;
            heightTenth = displayWidth;
        }
        this.screenWidth = Main.game.getWidth();
        this.screenHeight = Main.game.getHeight();
        this.gemSprite = SpriteSheet.load("/match3", heightTenth, widthFactor, false);
        this.boxSprite = SpriteSheet.load("/match3box_new", heightTenth, widthFactor, false);
        this.boomSprite = SpriteSheet.load("/match3boom", heightTenth, widthFactor, false);
        // A recoloured copy of the explosion, used by render for big matches.
        this.boomSpriteAlt = SpriteSheet.load("/match3boom", new ColorTransform(64, 256, 0, 240, 0, 240, 256, 0), true, heightTenth, widthFactor, false);
        this.hintImage = new PixelImage();
        this.hintImage.load(this.gemSprite.getFrame(4, 0), 16777215, false);
        this.resetHintTimer();
        GameEngine.loadSharedSprites();
        // Box frame 8 is the interior tile, and its size sets the cell pitch for the whole grid.
        this.cellWidth = this.boxSprite.getFrameWidth(8);
        this.cellHeight = this.boxSprite.getFrameHeight(8);
        this.buffer = new TiledScroller(GameEngine.screenWidth, GameEngine.screenHeight);
        this.clearBuffer();
        this.cells = new HitBox[this.columns * this.rows];
        this.swapTargetIndex = -1;
        this.selectedIndex = -1;
        // refill the field until at least one move is possible
        do {
            // Every cell gets a fresh HitBox with a random type below gemKinds.
            for (settings = 0; settings < this.cells.length; ++settings) {
                HitBox cell = new HitBox();
                cell.type = (byte) GameUtils.randomInRange(0, this.gemKinds);
                cell.visible = true;
                this.cells[settings] = cell;
            }
        } while (!this.hasPossibleMove());
        // Home positions are board-relative pixels; render adds the centring offset when drawing.
        int cellY = 0;
        int cellIndex = 0;
        for (int row = 0; row < this.rows; ++row) {
            int cellX = 0;
            for (int col = 0; col < this.columns; ++col) {
                HitBox cell = this.cells[cellIndex];
                cell.homeX = (short) cellX;
                cell.homeY = (short) cellY;
                cellX += this.cellWidth;
                ++cellIndex;
            }
            cellY += this.cellHeight;
        }
        for (settings = 0; settings < this.cells.length; ++settings) {
            HitBox cell = this.cells[settings];
            cell.posX = cell.homeX;
            cell.posY = cell.homeY;
        }
        // -1 marks clear and swap as idle so render skips both sequences.
        this.clearTimer = -1;
        this.swapStep = -1;
        this.cursorY = 0;
        this.cursorX = 0;
        this.solved = false;
        this.timeOver = false;
        this.noMovesLeft = false;
        this.resetIdleTimer();
        // Runs that the random deal already contains are scored and cleared at once through the
        // normal path.
        this.resolveMatches();
    }

    /**
     * Vertical twin of markHorizontalRun: it walks up by columns, then counts down the run,
     * clearing unscanned and optionally setting marked.
     */
    private int markVerticalRun(int col, int row, boolean mark) {
        int idx = row * columns + col;
        byte gemId = cells[idx].type;
        do {
            --row;
            idx -= columns;
        } while (isInside(col, row) && cells[idx].type == gemId);
        ++row;
        idx += columns;
        int end = row;
        do {
            cells[idx].unscanned = false;
            if (mark) {
                cells[idx].marked = true;
            }
            ++end;
            idx += columns;
        } while (isInside(col, end) && cells[idx].type == gemId);
        return end - row;
    }

    private boolean isInside(int col, int row) {
        return col >= 0 && col < columns && row >= 0 && row < rows;
    }

    /**
     * Hint delay is chosen in the 14 to 16 range, and any pending hint is dropped.
     */
    private void resetHintTimer() {
        this.hintCountdown = GameUtils.randomInRange(14, 16);
        this.hintIndex = -1;
    }

    /**
     * Exchanges only the gem types, leaving positions and flags alone, so hasPossibleMove can try
     * a swap and undo it.
     */
    private void swapCells(int first, int second) {
        byte tmp = cells[first].type;
        cells[first].type = cells[second].type;
        cells[second].type = tmp;
    }

    /**
     * Marks the whole buffer for repaint and fills it with the background, so render redraws frame
     * and gems on the next pass.
     */
    private void clearBuffer() {
        this.buffer.invalidateAll();
        this.buffer.paint(this.backgroundColor);
    }

    /**
     * Counts cells in all runs of three or more, marking them when mark is true. unscanned is
     * reset first, and cells already covered by a measured run are skipped as start points.
     */
    private int scanMatches(boolean mark) {
        for (int idx = 0; idx < cells.length; ++idx) {
            cells[idx].unscanned = true;
        }
        int totalMatches = 0;
        int cellIndex = 0;
        for (int row = 0; row < this.rows; ++row) {
            for (int col = 0; col < this.columns; ++col) {
                if (cells[cellIndex].unscanned) {
                    int horizontal = this.markHorizontalRun(col, row, false);
                    int vertical = this.markVerticalRun(col, row, false);
                    if (horizontal >= 3) {
                        totalMatches += horizontal;
                    }
                    if (vertical >= 3) {
                        totalMatches += vertical;
                    }
                    // A cell at the corner of both a horizontal and a vertical run was added
                    // twice. Example: an L of 3 and 3 counts 5 cells.
                    if (horizontal >= 3 && vertical >= 3) {
                        --totalMatches;
                    }
                    // Marking is a second pass over the same run, so that the counting calls above
                    // leave marked alone when mark is false.
                    if (mark && horizontal >= 3) {
                        this.markHorizontalRun(col, row, true);
                    }
                    if (mark && vertical >= 3) {
                        this.markVerticalRun(col, row, true);
                    }
                }
                ++cellIndex;
            }
        }
        return totalMatches;
    }

    /**
     * Paints the resting gems into the scroller. Layer 1 draws sprite frame 0 and layer 2 draws
     * frame 1 plus the type frame, both at the drawGem positions with zero offset; other layers
     * draw nothing. Hidden cells are skipped.
     */
    private void drawCells(TiledScroller scroller, int originX, int originY, int layer) {
        int cellIndex = 0;
        for (int row = 0; row < this.rows; ++row) {
            for (int col = 0; col < this.columns; ++col) {
                HitBox cell = cells[cellIndex];
                switch (layer) {
                    case 1:
                        if (cell.visible) {
                            this.gemSprite.drawTo(scroller, 0, cell.posX + originX, originY + cell.posY + 4, 0, 0);
                        }
                        break;
                    case 2:
                        if (cell.visible) {
                            this.gemSprite.drawTo(scroller, 1, cell.posX + originX, originY + cell.posY + 4, 0, 0);
                            this.gemSprite.drawTo(scroller, cell.type + 5, cell.posX + originX, originY + cell.posY + 4, 0, 0);
                        }
                        break;
                    default:
                        break;
                }
                ++cellIndex;
            }
        }
    }

    private void moveCursor(int dx, int dy) {
        // The first direction key after the stylus was used only shows the cursor again.
        if (!this.cursorShown) {
            this.cursorShown = true;
        } else if (this.selectedIndex < 0) {
            this.cursorX += dx;
            this.cursorY += dy;
            this.cursorX = GameUtils.clamp(this.cursorX, 0, this.columns - 1);
            this.cursorY = GameUtils.clamp(this.cursorY, 0, this.rows - 1);
        } else {
            // With a gem selected, a direction starts a swap with that neighbour unless a swap,
            // clear or no-moves state is active.
            boolean busy = this.swapStep >= 0 || this.clearTimer >= 0 || this.noMovesLeft;
            if (!busy) {
                int targetCol = this.selectedCol + dx;
                int targetRow = this.selectedRow + dy;
                if (this.isInside(targetCol, targetRow)) {
                    this.swapTargetIndex = targetRow * this.columns + targetCol;
                    this.resetIdleTimer();
                    this.cells[this.selectedIndex].visible = false;
                    this.cells[this.swapTargetIndex].visible = false;
                    this.swapStep = 0;
                    this.clearBuffer();
                    this.cursorX = targetCol;
                    this.cursorY = targetRow;
                }
            }
        }
    }

    /**
     * Draws a frame and advances every time-based sequence: stylus selection and drags, the idle
     * animation, the frame and gems, the clear-fall-refill sequence, the swap rotation, status
     * messages and hints. Calls requestRedraw while any of them still runs.
     */
    final void render(Graphics g) {
        g.setColor(this.backgroundColor);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        // Centres the grid; the shift halves the spare pixels.
        int boardOffsetX = (this.screenWidth - this.cellWidth * this.columns) >> 1;
        int boardOffsetY = (this.screenHeight - this.cellHeight * this.rows) >> 1;
        // While busy, stylus input is ignored and the idle wait is held by undoing update's
        // increment.
        boolean busy = this.swapStep >= 0 || this.clearTimer >= 0 || this.noMovesLeft || this.timeOver || this.solved;
        if (busy) {
            this.idleTimer--;
        }
        if (!busy && GameCanvas.stylusPressed) {
            this.cursorShown = false;
            // The >= checks in the next line are needed because integer division rounds toward
            // zero, so a tap just left of or above the board would give col or row 0.
            int col = (GameCanvas.pressX - boardOffsetX) / cellWidth;
            int row = (GameCanvas.pressY - boardOffsetY) / cellHeight;
            if (GameCanvas.pressX >= boardOffsetX && GameCanvas.pressY >= boardOffsetY && col >= 0 && col < columns && row >= 0 && row < rows) {
                int newIndex = row * columns + col;
                if (this.selectedIndex >= 0) {
                    int selected = this.selectedIndex;
                    // A horizontal neighbour must also be in the selected row, or the last cell of
                    // one row would count as beside the first cell of the next.
                    if ((newIndex == selected - 1 || newIndex == selected + 1) && row == selectedRow || newIndex == selected - columns || newIndex == selected + columns) {
                        resetIdleTimer();
                        swapTargetIndex = newIndex;
                        cells[selectedIndex].visible = false;
                        cells[swapTargetIndex].visible = false;
                        swapStep = 0;
                    } else if (newIndex == selected) {
                        cells[selectedIndex].visible = true;
                        selectedIndex = -1;
                    } else {
                        // Two toggles deselect the old cell and then select the tapped one.
                        toggleSelection(col, row);
                        toggleSelection(col, row);
                    }
                } else {
                    toggleSelection(col, row);
                }

                clearBuffer();
            }
            // Marking the frame busy keeps a press from also being handled as a release below.
            busy = true;
        }
        // A drag after pressing on a selected gem swaps in the drag direction once it exceeds half
        // a cell.
        if (!busy && GameCanvas.stylusReleased && this.selectedIndex >= 0) {
            this.cursorShown = false;
            int dx = GameCanvas.lastX - GameCanvas.pressX;
            int dy = GameCanvas.lastY - GameCanvas.pressY;
            // Example: 80-pixel cells give a threshold of 40; a release 30 pixels away keeps the
            // gem in place.
            int threshold = this.cellWidth >> 1;
            if (Math.abs(dx) <= threshold && Math.abs(dy) <= threshold) {
                this.cells[this.selectedIndex].visible = true;
                this.clearBuffer();
            } else {
                int targetCol = this.selectedCol;
                int targetRow = this.selectedRow;
                // Horizontal movement wins. With threshold 40, dx 50 and dy -90 move right, not
                // up.
                if (dx > threshold) {
                    ++targetCol;
                } else if (dx < -threshold) {
                    --targetCol;
                } else if (dy > threshold) {
                    ++targetRow;
                } else if (dy < -threshold) {
                    --targetRow;
                }

                if (this.isInside(targetCol, targetRow)) {
                    this.resetIdleTimer();
                    this.swapTargetIndex = targetRow * this.columns + targetCol;
                    this.cells[this.selectedIndex].visible = false;
                    this.cells[this.swapTargetIndex].visible = false;
                    this.swapStep = 0;
                    this.clearBuffer();
                }
            }
        }
        // The idle animation starts only on the exact tick idleTimer reaches 0. It hides a random
        // count of cells from the buffer so they can be drawn animated on top.
        if (this.idleTimer == 0) {
            // pick a few random cells for the idle animation
            for (int count = GameUtils.randomInRange(1, 5); count-- > 0; ) {
                int randomCol = GameUtils.randomInRange(0, this.columns);
                int randomRow = GameUtils.randomInRange(0, this.rows);
                HitBox cell;
                if (!this.isInside(randomCol, randomRow)) {
                    cell = null;
                } else {
                    cell = this.cells[randomCol + randomRow * this.columns];
                }

                cell.idleAnimated = true;
                cell.visible = false;
            }

            this.clearBuffer();
        }

        this.drawCells(this.buffer, boardOffsetX, boardOffsetY, 0);
        TiledScroller target = this.buffer;
        int frameWidth = this.boxSprite.getFrameWidth(8);
        int frameHeight = this.boxSprite.getFrameHeight(8);
        // draw frame around field
        int frameInset = -(frameWidth >> 5);
        // Frame pieces start half a tile right of the board edge, less a 1/32 tile inset, and the
        // top row is pushed down by a sixth of a tile plus half a tile.
        int frameX = frameInset + (frameWidth >> 1);
        int frameY = (frameHeight / 6) + (frameHeight >> 1) + boardOffsetY;
        int frameStartX = boardOffsetX + frameX;

        int frameRow = 0;
        for (int pieceY = frameY; frameRow < this.rows; pieceY += frameHeight) {
            int pieceX = frameStartX;

            for (int frameCol = 0; frameCol < this.columns; pieceX += frameWidth) {
                // Each grid position gets a backing piece: frame 8 inside, frame 7 on the bottom
                // row, and frames 11 to 14 on the right column chosen by row. The left column adds
                // edge pieces 0 to 6.
                int spriteFrame = 8;
                if (frameRow == 0 && frameCol != 0 && frameCol != columns - 1) {
                    // Top row edge piece (not corner)
                    this.boxSprite.drawTo(target, 2, pieceX, pieceY, 0, 32);
                }
                if (frameRow == rows - 1) {
                    spriteFrame = 7;
                }
                if (frameCol == 0) {
                    if (frameRow == 0) {
                        this.boxSprite.drawTo(target, 1, pieceX, pieceY, 0, 32);
                        this.boxSprite.drawTo(target, 0, pieceX, pieceY, 0, 40);
                        this.boxSprite.drawTo(target, 3, pieceX, pieceY, 0, 8);
                    } else if (frameRow == rows - 2) {
                        this.boxSprite.drawTo(target, 5, pieceX, pieceY, 0, 8);
                    } else if (frameRow == rows - 1) {
                        this.boxSprite.drawTo(target, 6, pieceX, pieceY, 0, 8);
                    } else {
                        this.boxSprite.drawTo(target, 4, pieceX, pieceY, 0, 8);
                    }
                } else if (frameCol == columns - 1) {
                    // Later tests override earlier ones, so the last two rows take frames 13 and
                    // 14 even on short grids.
                    int cornerIdx = 12;
                    if (frameRow == 0) {
                        this.boxSprite.drawTo(target, 9, pieceX, pieceY, 0, 32);
                        this.boxSprite.drawTo(target, 10, pieceX, pieceY, 0, 40);
                        cornerIdx = 11;
                    }
                    if (frameRow == rows - 2) {
                        cornerIdx = 13;
                    }
                    if (frameRow == rows - 1) {
                        cornerIdx = 14;
                    }
                    spriteFrame = cornerIdx;
                }
                this.boxSprite.drawTo(target, spriteFrame, pieceX, pieceY, 0, 0);
                frameCol++;
            }
            frameRow++;
        }
        // Pieces beside the left and right edges of the field
        this.boxSprite.drawTo(target, 15, boardOffsetX + frameInset, boardOffsetY + (rows * cellHeight >> 1), 0, 0);
        // Piece 16 sits at the right edge of the grid, one full board width from piece 15, at the
        // same height.
        this.boxSprite.drawTo(target, 16, boardOffsetX + frameInset + columns * cellWidth, boardOffsetY + (rows * cellHeight >> 1), 0, 0);

        // Resting gems go in after the frame so they are drawn over it; the buffer then goes to
        // the screen before the animated overlays.
        drawCells(buffer, boardOffsetX, boardOffsetY, 1);
        drawCells(buffer, boardOffsetX, boardOffsetY, 2);
        buffer.drawWrapped(g, 0, 0);

        // Idle cells start in a staggered way: the delay starts at 30 and drops by 20 per animated
        // cell. At idleTimer 20 the first three idle cells get frames 0, 5 and 15.
        if (this.idleTimer >= 0) {
            int delay = 30;
            for (int idx = 0; idx < this.cells.length; ++idx) {
                HitBox cell = this.cells[idx];
                if (cell.idleAnimated) {
                    int fade = this.idleTimer - delay;
                    int frame = fade < 0 ? 0 : fade;
                    delay -= 20;
                    this.drawGem(g, cell.type, boardOffsetX + cell.posX, boardOffsetY + cell.posY, frame >> 1, 0, 0);
                }
            }

            // Ending the idle run restores the cells and schedules a new random wait.
            if (this.idleTimer > this.idleLimit) {
                this.resetIdleTimer();
            }

            GameEngine.requestRedraw();
        }

        // The clear runs in phases on clearTimer: shaking (big matches only), explosion frames,
        // then at lastFrame the collapse, then falling until all cells are home.
        if (this.clearTimer >= 0) {
            ++this.clearTimer;
            int shakeFrames = 0;
            if (this.bigMatch) {
                shakeFrames = 15;
            }

            int boomFrames = this.boomSprite.frameDuration(0);
            // Example: a big match with a 10-frame explosion gives lastFrame 24; shaking shows on
            // ticks 1 to 14 and the explosion on 15 to 24.
            int lastFrame = shakeFrames + boomFrames - 1;

            for (int idx = 0; idx < this.cells.length; ++idx) {
                HitBox cell = this.cells[idx];
                if (cell.marked) {
                    int shakeX;
                    int shakeY;
                    if (this.clearTimer < shakeFrames) {
                        shakeX = GameUtils.randomInRange(-1, 2) + 0;
                        shakeY = GameUtils.randomInRange(-1, 2) + 0;
                    } else {
                        shakeX = 0;
                        shakeY = 0;
                    }

                    // boomFrame counts from 0 once the shake ends; before lastFrame, cells outside
                    // this window are drawn jittered.
                    if (this.clearTimer >= shakeFrames && this.clearTimer <= lastFrame) {
                        int boomFrame = this.clearTimer - shakeFrames;
                        SpriteSheet boom;
                        if (this.bigMatch) {
                            boom = this.boomSpriteAlt;
                        } else {
                            boom = this.boomSprite;
                        }

                        boom.draw(g, 0, cell.posX + boardOffsetX, cell.posY + boardOffsetY + 4, boomFrame, 0);
                    } else {
                        this.drawGem(g, cell.type, shakeX + (cell.posX + boardOffsetX), cell.posY + boardOffsetY + shakeY, 0, 0, 0);
                    }
                }
            }

            if (this.clearTimer == lastFrame) {
                // let the remaining gems fall into the gaps and refill from the top
                for (int col = 0; col < this.columns; ++col) {
                    // gap counts the cleared cells seen so far below, walking the column from the
                    // bottom.
                    int gap = 0;

                    for (int row = this.rows - 1; row >= 0; --row) {
                        int index = row * this.columns + col;
                        HitBox upper = this.cells[index];
                        if (upper.marked) {
                            ++gap;
                        } else if (gap != 0) {
                            // The slot gap rows lower holds a cleared cell, so the gem drops into
                            // it and the cleared cell moves up.
                            int lowerIndex = this.columns * gap + index;
                            HitBox lower = this.cells[lowerIndex];
                            this.cells[index] = lower;
                            this.cells[lowerIndex] = upper;
                            // Both leave the buffer; the gem keeps its old position and is marked
                            // so the fall phase below moves it.
                            lower.visible = false;
                            upper.visible = false;
                            upper.marked = true;
                            lower.moved = true;
                            upper.moved = true;
                            // Swapping homes keeps each object's home equal to the slot it now
                            // occupies.
                            short tmp = upper.homeX;
                            upper.homeX = lower.homeX;
                            lower.homeX = tmp;
                            tmp = upper.homeY;
                            upper.homeY = lower.homeY;
                            lower.homeY = tmp;
                        }
                    }

                    // The top gap slots now hold cleared cells; they get new types and start gap
                    // rows above their homes so they fall in. Example: two cleared cells put new
                    // gems two cell heights above rows 0 and 1.
                    for (int row = gap - 1; row >= 0; --row) {
                        int index = this.columns * row + col;
                        HitBox cell = this.cells[index];
                        cell.type = (byte) GameUtils.randomInRange(0, this.gemKinds);
                        cell.posX = cell.homeX;
                        cell.posY = (short) (cell.homeY - this.cellHeight * gap);
                    }
                }

                this.clearBuffer();

                for (int idx = 0; idx < this.cells.length; ++idx) {
                    this.cells[idx].moved = false;
                }
            }

            // Marked cells move toward home by at most 48 pixels a frame; the count is taken
            // before the step, so the phase ends one frame after the last arrival.
            if (this.clearTimer > lastFrame) {
                int moving = 0;

                for (int idx = 0; idx < this.cells.length; ++idx) {
                    HitBox cell = this.cells[idx];
                    if (cell.marked) {
                        if (cell.posX != cell.homeX || cell.posY != cell.homeY) {
                            ++moving;
                        }

                        cell.posX = (short) GameUtils.approachCapped(cell.posX, cell.homeX, 48);
                        cell.posY = (short) GameUtils.approachCapped(cell.posY, cell.homeY, 48);
                    }
                }

                if (moving == 0) {
                    for (int idx = 0; idx < this.cells.length; ++idx) {
                        this.cells[idx].visible = true;
                        this.cells[idx].marked = false;
                    }

                    this.clearBuffer();
                    this.clearTimer = -1;
                    // Checks the settled board for cascades, which may start another clear or set
                    // noMovesLeft.
                    this.resolveMatches();
                }
            }

            GameEngine.requestRedraw();
        }

        // A selected gem without a target pulses by shifting its upper layers with frameTicks;
        // during a swap both gems orbit their midpoint.
        if (this.selectedIndex >= 0) {
            if (this.swapTargetIndex < 0) {
                HitBox selected = this.cells[this.selectedIndex];
                this.drawGem(g, selected.type, boardOffsetX + selected.posX, boardOffsetY + selected.posY, 0, 0, GameUtils.pingPong(GameEngine.frameTicks >> 1, 2));
                GameEngine.requestRedraw();
            } else {
                HitBox first = this.cells[this.selectedIndex];
                HitBox second = this.cells[this.swapTargetIndex];
                int centerX = first.posX + second.posX >> 1;
                int centerY = first.posY + second.posY >> 1;
                int firstDx = first.posX - centerX;
                int firstDy = first.posY - centerY;
                int secondDx = second.posX - centerX;
                int secondDy = second.posY - centerY;
                // both gems rotate around their common center
                int angle = this.swapStep * 30 + 30;
                // sin and cos are 16.16 fixed point, hence the >> 16 below; each frame turns both
                // offsets from the unmoved positions by the current angle.
                int sin = GameUtils.sin(angle);
                int cos = GameUtils.cos(angle);
                int firstX = (firstDx * cos - firstDy * sin) >> 16;
                int firstY = (firstDx * sin + firstDy * cos) >> 16;
                int secondX = (secondDx * cos - secondDy * sin) >> 16;
                int secondY = (secondDy * cos + secondDx * sin) >> 16;
                int tilt;
                // An index difference of 1 is a horizontal swap, which picks the other base frame
                // once swapStep passes 2.
                if (Math.abs(this.selectedIndex - this.swapTargetIndex) == 1) {
                    tilt = 2;
                } else {
                    tilt = 1;
                }

                this.drawGem(g, first.type, centerX + boardOffsetX + firstX, centerY + boardOffsetY + firstY, 0, this.swapStep > 2 ? tilt : 0, 1);
                this.drawGem(g, second.type, centerX + boardOffsetX + secondX, centerY + boardOffsetY + secondY, 0, this.swapStep > 2 ? tilt : 0, 1);
                GameEngine.requestRedraw();
                ++this.swapStep;
                // The angle grows by 30 per frame: at 150 the trade is tested, 180 to 300 only
                // animate, and 330 ends a rejected swap.
                if (angle >= 150) {
                    if (angle < 180) {
                        // The types are exchanged for real and scored; with no run they are
                        // exchanged back and the orbit goes on to its start, showing the swap
                        // undone.
                        byte temp = first.type;
                        first.type = second.type;
                        second.type = temp;
                        second.moved = true;
                        first.moved = true;
                        int matches = this.resolveMatches();
                        // resolveMatches judged dead board on the trial layout, which is either
                        // kept or undone, so the flag is cleared here.
                        this.noMovesLeft = false;
                        if (matches <= 0) {
                            GameEngine.playSound("missmach");
                            temp = first.type;
                            first.type = second.type;
                            second.type = temp;
                        } else {
                            this.swapStep = -1;
                            this.swapTargetIndex = -1;
                            this.selectedIndex = -1;
                        }
                    } else if (angle >= 330) {
                        // End of a rejected swap: selection is dropped and both gems return to the
                        // buffer.
                        second.moved = false;
                        first.moved = false;
                        this.swapStep = -1;
                        this.swapTargetIndex = -1;
                        this.selectedIndex = -1;
                        second.visible = true;
                        first.visible = true;
                        this.clearBuffer();
                    }
                }
            }
        }

        if (this.cursorShown) {
            GameEngine.drawCornerFrame(g, boardOffsetX + this.cursorX * this.cellWidth, boardOffsetY + this.cursorY * this.cellHeight, this.cellWidth, this.cellHeight, 5);
        }

        GameEngine.drawHud(g, true);
        // In each end state, a stylus release queues input 16, which update takes as the signal to
        // move on.
        if (this.solved) {
            if (GameCanvas.stylusReleased) {
                GameEngine.nextInput = 16;
            }

            GameEngine.drawText(g, GameUtils.getPropertyOrKey("solved"));
        } else if (this.timeOver) {
            if (GameCanvas.stylusReleased) {
                GameEngine.nextInput = 16;
            }

            GameEngine.drawText(g, GameUtils.getPropertyOrKey("timeOver"));
        } else if (this.noMovesLeft) {
            if (GameCanvas.stylusReleased) {
                GameEngine.nextInput = 16;
            }

            // The message jitters by 0 or 1 pixel; from tick 61 it also slides left by a doubling
            // amount, 32 pixels at tick 65.
            int shakeX = GameUtils.nextNonNegative() & 1;
            int shakeY = GameUtils.nextNonNegative() & 1;
            if (GameEngine.frameTicks > 60) {
                shakeX -= 1 << GameEngine.frameTicks - 60;
            }

            // At tick 70 the input is queued without the player, so update will clear and refill
            // the board.
            if (GameEngine.frameTicks == 70 && GameEngine.nextInput == 0) {
                GameEngine.nextInput = 16;
            }

            g.translate(shakeX, shakeY);
            GameEngine.drawText(g, GameUtils.getPropertyOrKey("noMoves"));
            g.translate(-shakeX, -shakeY);
            GameEngine.requestRedraw();
        }

        // A hint is a single burst of fading pixels centred on the cell's gem, slightly lowered;
        // hintIndex is cleared so it fires once.
        if (this.hintIndex >= 0) {
            PixelImage image = this.hintImage;
            int cellX = this.cells[this.hintIndex].homeX + boardOffsetX;
            int cellY = this.cells[this.hintIndex].homeY + boardOffsetY;
            int drawX = cellX + (this.gemSprite.getFrameWidth(1) - image.width >> 1);
            int drawY = cellY + (this.gemSprite.getFrameHeight(1) - image.height >> 1) + this.gemSprite.getFrameHeight(1) / 18;
            EffectSlot.spawnFadingPixels(5, image.pixels, drawX, drawY, image.width, image.height, 0, 0, 7);
            this.hintIndex = -1;
        }

    }

    /**
     * Background fill used both on screen and in the buffer.
     */
    private final int backgroundColor;
    /**
     * Per-tick logic: advances the idle wait and, depending on state, handles the debug hook, the
     * no-moves reset, the countdown and hints, key input, or leaving after the level ends.
     */
    final void update() {
        ++this.idleTimer;
        // The idle animation is started by render, so a frame is requested the moment the wait
        // ends.
        if (this.idleTimer == 0) {
            GameEngine.requestRedraw();
        }

        // When GameCanvas.debugOverlay is set it is cleared and the sequence advances, skipping
        // all game logic for this tick.
        if (GameCanvas.debugOverlay) {
            GameCanvas.debugOverlay = false;
            GameEngine.advanceSequence();
        } else if (!this.timeOver && !this.solved) {
            if (this.noMovesLeft) {
                // The 15-tick guard keeps a key already held when the message appeared from
                // dismissing it.
                if (GameEngine.currentInput != 0 && GameEngine.frameTicks > 15) {
                    this.resetIdleTimer();

                    // Marking every cell makes the clear sequence explode the whole board and
                    // refill every column.
                    for (int idx = 0; idx < this.cells.length; ++idx) {
                        this.cells[idx].marked = true;
                        this.cells[idx].visible = false;
                    }

                    this.clearTimer = 0;
                    this.noMovesLeft = false;
                    this.clearBuffer();
                    GameEngine.requestRedraw();
                }
            } else {
                if (GameEngine.countdown.update(System.currentTimeMillis())) {
                    GameEngine.countdown.toString();
                    GameEngine.requestRedraw();
                    // Hints fire only on countdown updates; a hint cell is drawn from the hintable
                    // flags set by hasPossibleMove.
                    if (--this.hintCountdown <= 0) {
                        this.resetHintTimer();

                        for (int tries = 200; tries-- > 0; ) {
                            // Up to 200 random tries; if none lands on a hintable cell, no hint is
                            // shown this round.
                            int candidate = GameUtils.randomInRange(0, this.cells.length);
                            if (this.cells[candidate].hintable) {
                                this.hintIndex = candidate;
                                break;
                            }
                        }
                    }

                    if (GameEngine.countdown.elapsed() > 0 && !this.timeOver) {
                        this.timeOver = true;
                        GameEngine.frameTicks = 0;
                    }
                }

                GameEngine.timer.update(System.currentTimeMillis());
                // Input codes 1, 2, 4 and 8 move up, down, left and right; 16 selects; 64 shows
                // the menu message.
                switch (GameEngine.currentInput) {
                    case 1:
                        this.moveCursor(0, -1);
                        break;
                    case 2:
                        this.moveCursor(0, 1);
                        break;
                    case 4:
                        this.moveCursor(-1, 0);
                        break;
                    case 8:
                        this.moveCursor(1, 0);
                        break;
                    case 16:
                        // Selection is held off during a swap or clear so the animated cells are
                        // left as they are.
                        if (this.swapStep < 0 && this.clearTimer < 0) {
                            this.toggleSelection(this.cursorX, this.cursorY);
                        }
                        this.cursorShown = true;
                        break;
                    case 64:
                        GameEngine.showMessage(GameUtils.getPropertyOrKey("toMenu"), 100);
                        break;
                    default:
                        break;
                }
            }
        } else if (GameEngine.currentInput != 0 && GameEngine.frameTicks > 15) {
            // After a win or time out, any input after 15 ticks moves on.
            GameEngine.advanceSequence();
        }
    }

    /**
     * Ends any idle animation by showing its cells again, then sets a random wait of 50 to 100
     * ticks and a new idle length.
     */
    private void resetIdleTimer() {
        for (int idx = 0; idx < this.cells.length; ++idx) {
            HitBox cell = this.cells[idx];
            if (cell.idleAnimated) {
                cell.idleAnimated = false;
                cell.visible = true;
            }
        }

        this.clearBuffer();
        this.idleTimer = -GameUtils.randomInRange(50, 100);
        this.idleLimit = GameUtils.randomInRange(25, 40);
    }

    /**
     * Draws a gem directly to the screen in three layers: frame 0, a base (1, or 2 and 3 for tilt
     * 1 and 2) and the type frame. The upper two are shifted up-left by offset pixels against
     * frame 0.
     */
    private void drawGem(Graphics g, byte type, int x, int y, int frame, int tilt, int offset) {
        int baseFrame;
        switch (tilt) {
            case 1:
                baseFrame = 2;
                break;
            case 2:
                baseFrame = 3;
                break;
            default:
                baseFrame = 1;
                break;
        }

        this.gemSprite.draw(g, 0, x + offset, y + 4, 0, 0);
        this.gemSprite.draw(g, baseFrame, x - offset, y + 4 - offset, 0, 0);
        this.gemSprite.draw(g, type + 5, x - offset, y + 4 - offset, frame, 0);
    }

    /**
     * Tries every vertical and then every horizontal neighbour swap on the types, undoing each
     * one. For each swap that leaves runs, one of its two cells is picked at random and flagged
     * hintable. Returns whether any swap did.
     */
    private boolean hasPossibleMove() {
        for (int idx = 0; idx < this.cells.length; ++idx) {
            this.cells[idx].hintable = false;
        }

        // The second index starts one row below the first, so each pair is a cell and the one
        // beneath it.
        int cellIndex = this.columns;
        boolean found = false;
        int indexA = 0;

        int row;
        int col;
        int indexB;
        // try every vertical swap
        for (row = 0; row < this.rows - 1; ++row) {
            for (col = 0; col < this.columns; ++col) {
                // The count of matched cells from scanMatches is held in indexB here.
                this.swapCells(indexA, cellIndex);
                indexB = this.scanMatches(false);
                this.swapCells(indexA, cellIndex);
                if (indexB >= 3) {
                    if ((GameUtils.nextNonNegative() & 1) == 0) {
                        this.cells[indexA].hintable = true;
                        found = true;
                    } else {
                        this.cells[cellIndex].hintable = true;
                        found = true;
                    }
                }

                ++indexA;
                ++cellIndex;
            }
        }

        // Horizontal pairs are a cell and its right neighbour.
        cellIndex = 1;
        indexB = 0;

        int pairCol;
        // try every horizontal swap
        for (row = 0; row < this.rows; ++row) {
            for (pairCol = 0; pairCol < this.columns - 1; ++pairCol) {
                this.swapCells(indexB, cellIndex);
                col = this.scanMatches(false);
                this.swapCells(indexB, cellIndex);
                if (col >= 3) {
                    if ((GameUtils.nextNonNegative() & 1) == 0) {
                        this.cells[indexB].hintable = true;
                        found = true;
                    } else {
                        this.cells[cellIndex].hintable = true;
                        found = true;
                    }
                }

                ++indexB;
                ++cellIndex;
            }

            // The extra step at each row end skips the pair that would wrap from the last column
            // into the next row.
            ++cellIndex;
            ++indexB;
        }

        return found;
    }

    static {
        levelSettings = new int[]{120, 3, 8000, 120, 4, 3600, 120, 4, 4700, 180, 5, 4100, 210, 5, 4700, 210, 5, 5250, 180, 6, 3800, 180, 6, 4300, 240, 7, 4500, 240, 7, 5000};
    }


    /**
     * Fixed per-board settings; the match history holds 20 entries for countRecent.
     */
    Match3Board() {
        this.backgroundColor = 12176096;
        this.matchTimes = new long[20];
        this.matchCounts = new int[20];
        this.colorCounts = new int[10];
        this.minSpecialMatch = 4;
    }

}
