/*
 * Runs a matching puzzle in which each of 12 parts in 3 columns must be given the option whose
 * index equals its column. initLayout scales the sprites to the screen and builds 36 outlined
 * option images. render draws the columns, picks a part by touch, shows the three options in
 * shuffled order and stores a tapped option in placements; handleInput does the same through the
 * D-pad via moveCursor. Each placement runs checkSolved, which sets the score and the result flags
 * read by render and handleInput, and may give award 35. selectedRow and selectedColumn are shared
 * by all three paths and switch between picking a part and picking an option.
 */
import com.jalrorel.sdk.android.Glyph;
import com.jalrorel.sdk.android.Graphics;

// Parts matching puzzle — 12 parts in each of 3 columns
final class PartsPuzzleScene {

    // Part index under each D-pad cursor cell [row][column]
    private static byte[][] MOVE_TABLE = {
            {11, 11, 11}, {7, 4, 8}, {9, 4, 10},
            {5, 4, 6}, {2, 2, 3}, {0, 0, 1}};
    /**
     * cursorCol and cursorRow index MOVE_TABLE; cursorSubCol is kept separately and changes only
     * when a horizontal step wraps past a table edge.
     */
    private int cursorCol, cursorRow;         // current navigation position in MOVE_TABLE
    private int cursorSubCol, cursorSubRow;  // column and part under the cursor
    private int cursorOption;                 // focused option slot (0-2)
    private int bestDistance, cursorPixelX, cursorPixelY; // nearest touch distance, cursor marker position

    /**
     * Entry t is the option (0-2) shown in slot t; it is reshuffled each time a part is selected,
     * so an option's slot position carries no hint.
     */
    private int[] rowOrder = {0, 1, 2};   // shuffled display order for the 3 option slots
    /**
     * Filled with -1 in initLayout; checkSolved counts an entry as correct only when it equals its
     * column index.
     */
    private int[][] placements;           // [part][column] = chosen option, -1 = empty
    private String[] partNames;           // localized names for 3 columns
    private int selectedRow = -1, selectedColumn = -1; // -1 = none
    private int slotHeight;               // frame-bounds height used to center the part columns
    private int panelWidth, panelOffset;
    private int slotBlockWidth, slotBlockHeight;
    private int slotGap, panelHeight;     // gap between slots, option panel height

    private int topMargin = 50, partWidth;
    /**
     * Built in initLayout from part frames 0-35, each fitted to the slot and given a tinted
     * five-pixel border.
     */
    private Glyph[] pieceImages;          // 36 outlined option images, index = option * 12 + part
    private int slotX, slot1Y, slot2Y, slot3Y; // left x + Y positions of 3 option slots
    private int[] columnOffsets = new int[3]; // per-column x baseline for part sprites

    private BitmapFont textFont;

    private SpriteSheet partSprites;
    private SpriteSheet slotSprites;

    // Result state
    private boolean levelDone;
    private boolean hasWrongParts;

    private int score = 0;
    private boolean allPlaced;
    private boolean cursorShown;

    // Frame center x helper
    private static int centerX(SpriteSheet s, int row) {
        return s.getLeft(row) + (s.getFrameWidth(row) >> 1);
    }

    // Frame center y helper
    private static int centerY(SpriteSheet s, int row) {
        return s.getTop(row) + (s.getFrameHeight(row) >> 1);
    }

    // D-pad navigation — move cursor through grid or option slots
    private void moveCursor(int dx, int dy) {
        // Step until the cursor lands on a different part
        while (selectedRow < 0) {
            // Part under the cursor before the step
            byte cur = MOVE_TABLE[cursorRow][cursorCol];
            // Loops only while no part is selected, and cells holding the same part are skipped so
            // one press reaches a new part; from row 1 col 1 (part 4) a step of dy=1 passes rows 2
            // and 3, which also hold 4, and stops at row 4 on part 2.
            int col = cursorCol + dx, row = cursorRow + dy;
            // Stepping above or below the table leaves the cursor unchanged.
            if (row < 0 || row >= MOVE_TABLE.length)
                return;
            // Wrapping past the left edge moves to the previous part column; cur = -1 makes the
            // landing cell count as new.
            if (col < 0) {
                col = MOVE_TABLE[row].length - 1;
                cursorSubCol--;
                cur = -1;
            }
            if (col >= MOVE_TABLE[0].length) {
                cursorSubCol++;
                col = 0;
                cur = -1;
            }
            // At the outer columns the subcolumn stays clamped, but the table column still wraps.
            cursorSubCol = GameUtils.clamp(cursorSubCol, 0, 2);
            cursorCol = col;
            cursorRow = row;
            if (MOVE_TABLE[cursorRow][cursorCol] != cur) {
                cursorSubRow = MOVE_TABLE[cursorRow][cursorCol];
                cursorShown = true;
                return;
            }
        }
        // Selecting option: move among the 3 slots
        cursorOption = dx + cursorOption;
        cursorOption += dy;
        cursorOption = GameUtils.clamp(cursorOption, 0, 2);
    }

    // Check if all pieces are in correct positions → advance + award
    private void checkSolved() {
        int i, j;
        // Flags start true and are cleared by any entry that contradicts them, so the outcome
        // depends on all 36 entries.
        levelDone = true;
        allPlaced = true;
        hasWrongParts = false;
        boolean allWrong = true;
        score = 0;
        for (i = 0; i < placements.length; i++) {
            for (j = 0; j < placements[0].length; j++) {
                // score counts entries equal to their column, giving 0-36; that total is shown in
                // the PartsWrong text.
                if (placements[i][j] != j)
                    levelDone = false;
                else
                    score++;
                if (placements[i][j] != 2)
                    allPlaced = false;
                // An empty entry also clears allWrong, so award 35 needs every entry filled and
                // none matching its column.
                if (placements[i][j] < 0 || placements[i][j] == j)
                    allWrong = false;
            }
        }
        if (allPlaced)
            GameEngine.frameTicks = 0;
        // Set whenever the puzzle is not solved, including while entries are still empty.
        if (!levelDone)
            hasWrongParts = true;
        if (allWrong)
            GameEngine.giveAward(35);
    }

    // ── Initialize layout: load font and sprites, build option images ──
    final void initLayout() {
        // Screens at least 600 wide use font2; narrower ones use font3.
        textFont = GameEngine.screenWidth >= 600 ? new BitmapFont("/fonts/font2", 7228488)
                : GameEngine.screenWidth >= 400 ? new BitmapFont("/fonts/font3", 7228488) : new BitmapFont("/fonts/font3", 7228488);
        // Percent of the 1280x800 reference on each axis; the smaller one picks the axis whose
        // size ratio scales the sprites. For 1920x1080, scaleW = 150 and scaleH = 135, so
        // kMul/kDiv is 1080/800 and topMargin becomes 50 * 1080 / 800 = 67.
        int scaleW = 100 * GameEngine.screenWidth / 1280;
        int scaleH = 100 * GameEngine.screenHeight / 800;
        int kMul = scaleW < scaleH ? GameEngine.screenWidth : GameEngine.screenHeight;
        int kDiv = scaleW < scaleH ? 1280 : 800;
        System.out.println("kMul: " + (scaleW < scaleH ? scaleW : scaleH));
        slotSprites = SpriteSheet.load("/parts_interface", null, true, kMul, kDiv, true);
        partSprites = SpriteSheet.load("/chastitela", null, true, kMul, kDiv, true);
        int i, oY, pW, pH, t, maxW, maxH, scW, scH;
        int[] outlined, pixels;
        topMargin = topMargin * kMul / kDiv;
        partWidth = slotSprites.getFrameWidth(0);
        // panelWidth holds the x where the right option panel begins; the panel itself is
        // partWidth wide.
        panelWidth = GameEngine.screenWidth - partWidth;
        slotBlockWidth = slotSprites.getFrameWidth(9);
        slotBlockHeight = slotSprites.getFrameHeight(9);
        // The panel holds three slots separated and framed by four gaps, and is centered
        // vertically in the space below topMargin.
        slotGap = partWidth - slotBlockHeight;
        panelHeight = slotBlockHeight * 3 + (slotGap << 2);
        oY = topMargin;
        panelOffset = oY + (GameEngine.screenHeight - oY - panelHeight >> 1);
        slotX = panelWidth + slotGap;
        slot1Y = panelOffset + slotGap;
        slot2Y = slot1Y + slotBlockHeight + slotGap;
        slot3Y = slot2Y + slotBlockHeight + slotGap;
        pieceImages = new Glyph[36];
        ImageResampler resampler = new ImageResampler(0);
        // Largest image that fits inside a slot after a gap on each side and ten pixels for the
        // border added below.
        maxW = slotBlockWidth - (slotGap << 1) - 10;
        maxH = slotBlockHeight - (slotGap << 1) - 10;
        for (i = 0; i < 36; i++) {
            if (partSprites.getFrameWidth(i) < maxW && partSprites.getFrameHeight(i) < maxH)
                t = 0;
            else
                t = 1;
            if (t != 0) {
                // Oversized frames are scaled by the smaller of the two percentages to keep their
                // aspect; a 200x100 frame with maxW 100 and maxH 80 gives 50 and 80, so 50 percent
                // and a 100x50 image.
                scW = maxW * 100 / partSprites.getFrameWidth(i);
                scH = maxH * 100 / partSprites.getFrameHeight(i);
                if (scW >= scH)
                    scW = scH;
                pW = partSprites.getFrameWidth(i) * scW / 100;
                pH = partSprites.getFrameHeight(i) * scW / 100;
                pixels = resampler.resampleArgb(partSprites.getFrame(i, 0), pW, pH, 0, 0);
            } else {
                pW = partSprites.getFrameWidth(i);
                pH = partSprites.getFrameHeight(i);
                pixels = new int[pW * pH];
                partSprites.getFrame(i, 0).getRGB(pixels, 0, pW, 0, 0, pW, pH);
            }
            // Five transparent pixels on every side make room for the outline; the tinted copy is
            // then blended with the untinted pixels to form the border.
            pixels = SpriteSheet.padPixels(pixels, pW, pH, 5);
            pW += 10;
            pH += 10;
            outlined = new int[pixels.length];
            System.arraycopy(pixels, 0, outlined, 0, outlined.length);
            LocationScreen.tintImage(outlined, pW, pH, 13233648);
            SpriteSheet.alphaBlend(outlined, pixels);
            pieceImages[i] = Glyph.createRGBImage(outlined, pW, pH, true);
        }
        for (i = 0; i < columnOffsets.length; i++) {
            // Each column baseline is the center x of part 4 in that option's frame set, so an
            // option's frames can be shifted to line up with the column.
            t = i * 12 + 4;
            columnOffsets[i] = partSprites.getLeft(t) + (partSprites.getFrameWidth(t) >> 1);
        }
        // The fourth bounds value of frame 12 sets the height used to center the columns
        // vertically.
        slotHeight = partSprites.frameBounds[12][3];
        placements = new int[12][];
        for (i = 0; i < placements.length; i++) {
            placements[i] = new int[]{-1, -1, -1};
        }
        partNames = GameUtils.splitLines("partsNames");
        GameUtils.shuffleAll(rowOrder);
    }

    // Draw columns, option panel and result text
    final void render(Graphics graphics) {
        graphics.setColor(10855840);
        graphics.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        int i, t, wid, oX, oY, xx, yy, splitBase, colW;
        int halfWid;
        // The bottom quarter of the screen is covered by the stretched frame 12 animation.
        splitBase = GameEngine.screenHeight * 3 / 4;
        slotSprites.drawAnim(graphics, 12, 0, splitBase, GameEngine.screenWidth, GameEngine.screenHeight - splitBase, 0);
        GameEngine.drawNineSlice(graphics, panelWidth, panelOffset, partWidth, panelHeight, slotSprites, 0, false, false);
        slotSprites.draw(graphics, 9, slotX, slot1Y, 0, 0);
        slotSprites.draw(graphics, 9, slotX, slot2Y, 0, 0);
        slotSprites.draw(graphics, 9, slotX, slot3Y, 0, 0);
        colW = slotSprites.getFrameWidth(11);
        oX = (GameEngine.screenWidth - partWidth - colW * 2) >> 1;
        oY = (GameEngine.screenHeight - slotHeight) >> 1;
        bestDistance = Integer.MAX_VALUE;
        for (i = 0; i < 3; i++) {
            slotSprites.draw(graphics, 11, oX, oY, 0, 1);
            slotSprites.draw(graphics, 13, oX, oY, 0, 1);
            partSprites.draw(graphics, 36, oX, oY, 0, 1);
            xx = oX + 0;
            yy = oY + 0;
            SpriteSheet.viewRadius = 20;
            // Computed per column and false once a part is chosen, so later columns ignore the
            // press; the first column with a hit wins, and within it the nearest part center.
            boolean pressed = GameCanvas.stylusPressed && selectedColumn < 0;
            for (t = 0; t < 12; t++) {
                wid = placements[t][i];
                // Called with a null Graphics so only its boolean result is used, with the
                // 20-pixel viewRadius set above for this loop.
                if (partSprites.draw(null, t, xx - columnOffsets[0], yy, 0, 0)) {
                    if (pressed) {
                        int dtx = GameCanvas.pressX - (centerX(partSprites, t) + xx - columnOffsets[0]), dty = GameCanvas.pressY - (centerY(partSprites, t) + yy);
                        int dist = dtx * dtx + dty * dty;
                        if (dist < bestDistance) {
                            bestDistance = dist;
                            selectedColumn = i;
                            selectedRow = t;
                            // Options are reshuffled on every nearer hit, so the final order
                            // belongs to the chosen part.
                            GameUtils.shuffleAll(rowOrder);
                        }
                    }
                }
                // Records where the D-pad marker goes, since the marker is drawn after all
                // columns.
                if (cursorSubCol == i && cursorSubRow == t) {
                    cursorPixelX = centerX(partSprites, t) + xx - columnOffsets[0];
                    cursorPixelY = centerY(partSprites, t) + yy;
                }
                // A placed option is drawn from its own frame set, shifted by that option's
                // baseline so it sits in this column.
                if (wid >= 0)
                    partSprites.draw(graphics, wid * 12 + t, xx - columnOffsets[wid], yy, 0, 0);
            }
            SpriteSheet.viewRadius = 0;
            // A part was chosen, so the press is consumed and the D-pad marker is hidden.
            if (bestDistance != Integer.MAX_VALUE) {
                cursorShown = false;
                GameCanvas.stylusPressed = false;
            }
            halfWid = textFont.stringWidth(partNames[i]) >> 1;
            // The banner's middle frame is tiled across the clipped width of the name, then end
            // caps are drawn at each side.
            graphics.setClip(oX - halfWid, 0, halfWid << 1, GameEngine.screenHeight);
            for (xx = oX - halfWid; xx < oX + halfWid; xx += wid) {
                wid = slotSprites.getFrameWidth(15);
                slotSprites.draw(graphics, 15, xx, oY, 0, 0);
            }
            graphics.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            slotSprites.draw(graphics, 14, oX - halfWid, oY, 0, 0);
            slotSprites.draw(graphics, 16, oX + halfWid, oY, 0, 0);
            textFont.drawString(graphics, partNames[i], oX, oY + (slotSprites.getFrameHeight(15) >> 1), 3);
            oX += colW;
        }
        if (selectedRow >= 0 && selectedColumn >= 0) {
            wid = selectedRow;
            i = selectedRow;
            // Each slot is hit-tested once here; a press outside all three cancels the selection.
            boolean[] slotTouched = {SpriteSheet.inView(slotX, slot1Y, slotBlockWidth, slotBlockHeight),
                    SpriteSheet.inView(slotX, slot2Y, slotBlockWidth, slotBlockHeight),
                    SpriteSheet.inView(slotX, slot3Y, slotBlockWidth, slotBlockHeight)};
            if (GameCanvas.stylusPressed && !slotTouched[0] && !slotTouched[1] && !slotTouched[2]) {
                GameEngine.requestRedraw();
                selectedRow = -1;
                selectedColumn = -1;
            } else {
                int[] slotYs = {slot1Y, slot2Y, slot3Y};
                for (t = 0; t < 3; t++) {
                    // Index into pieceImages for option rowOrder[t] of the selected part; option 2
                    // and part 5 give 29.
                    oX = rowOrder[t] * 12 + wid;
                    if (cursorShown && t == cursorOption) {
                        // Highlight focused option slot
                        slotSprites.draw(graphics, 10, slotX, slotYs[t], 0, 0x14);
                        // Kept so the marker follows the focused option; otherwise i stays the
                        // selected part.
                        i = oX;
                    }
                    graphics.drawImage(pieceImages[oX], slotX + (slotBlockWidth >> 1), slotYs[t] + (slotBlockHeight >> 1), 3);
                    if (slotTouched[t] && GameCanvas.stylusPressed) {
                        // The option behind the tapped slot, not the slot index, is stored.
                        placements[wid][selectedColumn] = rowOrder[t];
                        checkSolved();
                        GameEngine.requestRedraw();
                        selectedRow = -1;
                        selectedColumn = -1;
                        GameCanvas.stylusPressed = false;
                    }
                }
                if (selectedRow != -1) {
                    // Reduces a pieceImages index to its part number; 29 becomes 5.
                    while (i >= 12)
                        i -= 12;
                    wid = slotSprites.getFrameWidth(11);
                    oX = (GameEngine.screenWidth - partWidth - wid * 2) >> 1;
                    oX -= (columnOffsets[i / 12] - wid * selectedColumn);
                    oY = (GameEngine.screenHeight - slotHeight) >> 1;
                    // Marker frame 17 is placed at the center of part i's frame, using the column
                    // base computed above and the frame's offsets.
                    xx = oX - partSprites.getOffsetX(i, 4);
                    oX = (partSprites.getFrameWidth(i) >> 1) + xx;
                    yy = oY - partSprites.getOffsetY(i, 16);
                    oY = (partSprites.getFrameHeight(i) >> 1) + yy;
                    slotSprites.draw(graphics, 17, oX, oY, 0, 0);
                }
            }
        } else if (cursorShown) {
            slotSprites.draw(graphics, 17, cursorPixelX, cursorPixelY, 0, 0);
        }
        if (levelDone)
            GameEngine.drawText(graphics, GameUtils.getPropertyOrKey("levelComplete"));
        if (hasWrongParts) {
            // Replaces the (%good%) placeholder of PartsWrong with score and the (%all%)
            // placeholder with 36, keeping the surrounding text.
            GameEngine.drawText(graphics, (GameUtils.getPropertyOrKey("PartsWrong").substring(0, GameUtils.getPropertyOrKey("PartsWrong").indexOf("(%good%)"))) + score + GameUtils.getPropertyOrKey("PartsWrong").substring(GameUtils.getPropertyOrKey("PartsWrong").indexOf("(%good%)") + "(%good%)".length(), GameUtils.getPropertyOrKey("PartsWrong").indexOf("(%all%)")) + "36" + GameUtils.getPropertyOrKey("PartsWrong").substring(GameUtils.getPropertyOrKey("PartsWrong").indexOf("(%all%)") + "(%all%)".length(), GameUtils.getPropertyOrKey("PartsWrong").length()));
        }
    }

    // ── Handle input: D-pad navigation, select/confirm parts ──
    final void handleInput() {
        // This flag skips straight to the next step of the sequence.
        if (GameCanvas.debugOverlay) {
            GameCanvas.debugOverlay = false;
            GameEngine.advanceSequence();
        } else if (levelDone) {
            // Pauses 300 ms before advancing.
            try {
                Thread.sleep(300L);
            } catch (InterruptedException e) {}
            GameEngine.advanceSequence();
        } else {
            // Codes 1 and 2 step the row by -1 and +1, and 4 and 8 the column; 16 selects the part
            // under the cursor or places the focused option; 64 switches to state 100.
            switch (GameEngine.currentInput) {
                case 1:
                    moveCursor(0, -1);
                    break;
                case 2:
                    moveCursor(0, 1);
                    break;
                case 4:
                    moveCursor(-1, 0);
                    break;
                case 8:
                    moveCursor(1, 0);
                    break;
                case 16:
                    // Selecting reshuffles the options just as a touch selection does.
                    if (selectedRow < 0) {
                        selectedColumn = cursorSubCol;
                        selectedRow = cursorSubRow;
                        GameUtils.shuffleAll(rowOrder);
                    } else {
                        // rowOrder maps the focused slot to the option it shows, as with a tap.
                        placements[selectedRow][selectedColumn] = rowOrder[cursorOption];
                        checkSolved();
                        GameEngine.requestRedraw();
                        selectedRow = -1;
                        selectedColumn = -1;
                    }
                    break;
                case 64:
                    GameEngine.setState(100);
                    break;
            }
        }
    }
}
