/*
 * Runs a tile-turning pipe puzzle in which each cell holds an 8-bit connection mask with two bits
 * per side: 0–1 top, 2–3 right, 4–5 bottom and 6–7 left. The player turns cells a quarter at a
 * time until every opening meets its neighbour and the fixed start tile in the first column links
 * to the fixed end tile in the last. startLevel sizes the board, maps masks to sprite paths
 * through initTiles, retries generateBoard until a board passes its reachability check, then
 * scrambles it. update handles cursor, rotate and timer input, tracks open edge rows in startRows
 * and endRows, and calls checkWin after each turn. paint draws the layers and a rolling clock, and
 * after a win moves sparks along tile paths toward cells with smaller distances; startLevel has to
 * run before update rotates a cell.
 */
import com.jalrorel.sdk.android.Graphics;

final class VeinPuzzle {

    /**
     * Spark followers animated along tile paths after a win; paint reveals one more every 16 frame
     * ticks until all are shown.
     */
    private PathFollower[] sparks;

    /**
     * Off-screen layer that receives the static tiles in drawCells mode 0; a rotation invalidates
     * it so the next paint redraws every tile into it.
     */
    private TiledScroller backBuffer;

    private SpriteSheet backdrop;

    private SpriteSheet tileSheet;

    private SpriteSheet clockSheet;

    private SpriteSheet cellSheet;

    private int columns;

    private int rows;

    private int tileW;

    private int tileH;

    /**
     * Connection mask of each cell, indexed [row][col] and read unsigned with & 255; 0 is an empty
     * cell with no openings.
     */
    private byte[][] cells;

    /**
     * Order in which generateBoard's flood from the end tile reached each cell, 1 for the end tile
     * and 0 for cells never reached; sparks only step to a cell holding a smaller value.
     */
    private byte[][] distances;

    /**
     * Marks the start and end tiles; checkWin skips their own neighbour check, and canFlowTo lets
     * only them lead off the board.
     */
    private boolean[][] fixed;

    /**
     * Reused by three stages of generateBoard: tile chosen while filling, frontier during the
     * distance flood, and cells still to spread from in the reachability pass. A successful board
     * leaves it null, after which tileAt hides no cell.
     */
    private boolean[][] pending;

    /**
     * Cells reached while spreading from the fixed tiles along non-increasing distances; only used
     * inside generateBoard.
     */
    private boolean[][] visited;

    private boolean solved;

    private boolean timedOut;

    private int startX;

    private int startY;

    private int endX;

    private int endY;

    /**
     * Maps each connection mask to the tileSheet sequence that draws it and holds its paths;
     * filled by initTiles.
     */
    private byte[] tileTypes;

    /**
     * Generation weight per mask; masks not produced from tileSpec keep weight 0 and are never
     * drawn, except the empty mask, which initTiles sets to 2.
     */
    private byte[] tileWeights;

    /**
     * Sum of all tileWeights and the range of the weighted draw in generateBoard, where it is used
     * as a modulo divisor.
     */
    private int totalWeight;

    private int cursorX;

    private int cursorY;

    /**
     * Whether the cursor is shown; the first direction key only turns it on, and a win hides it.
     */
    private boolean cursorActive;

    /**
     * Three-character number on the clock; it trails GameEngine.headerText and catches up one
     * padNumber step per finished roll.
     */
    private String clockText;

    /**
     * Frames since the current clock roll began; the roll ends once it passes 7.
     */
    private int flashTimer;

    /**
     * How many rightmost clock digits are rolling; 0 means no roll, which lets refreshClock start
     * one.
     */
    private int flashDigits;

    /**
     * Seconds allowed per level, indexed by MiniGamesMenu.selectedLevel; level 0 gets 210.
     */
    private static int[] timeLimits = {210, 150, 130, 100, 120, 110, 120, 110, 100, 90};

    /**
     * Preferred cell count per level for the board-size search in startLevel.
     */
    private byte[] targetArea = {15, 20, 25, 30, 35, 40, 45, 50, 55, 60};

    /**
     * Values 240 is divided by to get candidate tile sizes, from 240 pixels for 1 down to 16 for
     * 15; the chosen one also sets the sprite scale.
     */
    private byte[] scales = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 15};

    /**
     * Rows where a rotation last opened the left side of column 0; peek gives the newest, and the
     * -1 pushed by startLevel means none.
     */
    private IntRingBuffer startRows = new IntRingBuffer(4);

    /**
     * Same record for rows whose right side is open in the last column.
     */
    private IntRingBuffer endRows = new IntRingBuffer(4);

    private final int baseLevel = 1;

    /**
     * Groups of four: base sprite sequence, whether mirrored variants exist, base connection mask
     * and weight; initTiles expands each group into sequences base to base+3, or base+7 with
     * mirrors.
     */
    private final int[] tileSpec = {0, 0, 24, 2, 4, 1, 40, 5, 12, 0, 72, 2, 16, 1, 136, 20, 24, 1, 104, 10, 32, 1, 200, 10, 40, 1, 73, 5, 48, 0, 48, 0, 52, 1, 137, 20, 60, 1, 138, 20, 68, 1, 112, 2};

    /**
     * Masks the start tile is drawn from; the end tile takes the mirror image of one of them.
     */
    private static final int[] tileChoices = {145, 98, 162, 81, 146, 82, 161, 97};

    /**
     * Digits repeated three times so the drum index digit+10+ry, ry from -1 to 2, stays in range:
     * digit 0 with ry -1 gives index 9, the '9' above it, and digit 9 with ry 2 gives index 21.
     */
    private final String digitChars = "012345678901234567890123456789";

    /**
     * Visiting order of up to three paths in a tile, reset and shuffled on every connectSpark
     * call.
     */
    private int[] shuffleOrder = {0, 1, 2};

    /**
     * Order in which paint tries the four neighbouring cells when a spark finishes its path.
     */
    private int[] sideOrder = {0, 1, 2, 3};

    // Rotates a connection mask by a quarter turn.
    private static int rotateMask(int mask) {
        // Example: mask 3 (both top bits) becomes 12 (both right bits); bits 6 and 7 wrap into 0
        // and 1, so 192 becomes 3 and four turns give back the original mask.
        return ((mask << 2) | (mask >> 6)) & 255;
    }

    /**
     * Ignores from: returns 1 when to is 1, otherwise defers to GameUtils.randomInRange(1, to).
     */
    private static int pickRandom(int from, int to) {
        if (1 == to) {
            return 1;
        }
        return GameUtils.randomInRange(1, to);
    }

    // Tells on which side (-1, 0 or 1) of the tile the chosen end of a path lies along the given axis.
    private static int edgeDirection(short[] points, boolean fromEnd, int low, int high, int axis) {
        short px;
        short py;
        if (fromEnd) {
            px = points[points.length - 2];
            py = points[points.length - 1];
        } else {
            px = points[0];
            py = points[1];
        }
        // At or below low counts as the low edge, at or above high as the high edge; an axis other
        // than 0 or 1 gives 0.
        if (axis == 0) {
            if (px <= low) {
                return -1;
            }
            return (px >= high) ? 1 : 0;
        } else if (axis == 1) {
            if (py <= low) {
                return -1;
            }
            return (py >= high) ? 1 : 0;
        } else {
            return 0;
        }
    }

    /**
     * A fixed tile is never re-picked by the generator: fixed keeps maybeReopen away and pending
     * marks it as decided.
     */
    private void placeFixed(int col, int row, byte tile) {
        this.cells[row][col] = tile;
        this.fixed[row][col] = true;
        this.pending[row][col] = true;
    }

    /**
     * Clears a neighbour's pending flag with probability chance/256 so generateBoard picks it
     * again; off-board and fixed cells are left alone. Chance 150 frees an edge neighbour about
     * 59% of the time, 50 a diagonal one about 20%.
     */
    private void maybeReopen(int col, int row, int chance) {
        if (!inBounds(col, row) || this.fixed[row][col]) {
            return;
        }
        if ((GameUtils.nextNonNegative() & 255) < chance) {
            this.pending[row][col] = false;
        }
    }

    /**
     * Mode 0 draws every non-empty cell in steps of tileW and tileH from (x, y); modes 1 and 2
     * draw only the streams leading off the board from the newest open row at each edge, through
     * drawStream.
     */
    private void drawCells(Graphics graphics, TiledScroller tiledScroller, int x, int y, int mode) {
        byte[][] grid = this.cells;
        if (grid == null) {
            return;
        }
        int row = 0;
        if (mode == 0) {
            while (row < grid.length) {
                int drawX = x;
                int col = 0;
                while (col < this.cells[0].length) {
                    int tile = this.cells[row][col] & 255;
                    if (tile != 0) {
                        this.tileSheet.draw(graphics, this.tileTypes[tile], drawX, y, 0, 0);
                        this.tileSheet.drawTo(tiledScroller, this.tileTypes[tile], drawX, y, 0, 0);
                    }
                    drawX += this.tileW;
                    col++;
                }
                y += this.tileH;
                row++;
            }
            return;
        }
        // Only a row above 0 gets a stream, so -1 draws nothing; mask 132 is the horizontal piece
        // through bits 7 and 2 and mask 72 the one through bits 6 and 3, matching the lit
        // left-side bit.
        int startRow = this.startRows.peek();
        if (startRow > 0) {
            int tile = this.cells[startRow][0] & 255;
            int edgeX = x;
            int edgeY = y + (startRow * this.tileH);
            if (hasBit(tile, 7)) {
                drawStream(graphics, tiledScroller, edgeX, edgeY, -this.tileW, 0, 132, mode);
            }
            if (hasBit(tile, 6)) {
                drawStream(graphics, tiledScroller, edgeX, edgeY, -this.tileW, 0, 72, mode);
            }
        }
        int lastCol = this.columns - 1;
        int endRow = this.endRows.peek();
        // At the right edge the lit bits are 2 and 3, and the stream steps right by one tile
        // width.
        if (endRow > 0) {
            int tile = this.cells[endRow][lastCol] & 255;
            int edgeX = x + (lastCol * this.tileW);
            int edgeY = y + (endRow * this.tileH);
            if (hasBit(tile, 2)) {
                drawStream(graphics, tiledScroller, edgeX, edgeY, this.tileW, 0, 132, mode);
            }
            if (hasBit(tile, 3)) {
                drawStream(graphics, tiledScroller, edgeX, edgeY, this.tileW, 0, 72, mode);
            }
        }
    }

    // Mode 2 draws only the end caps on the first step beyond the board edge.
    private void drawStream(Graphics graphics, TiledScroller tiledScroller, int x, int y, int dx, int dy, int tile, int mode) {
        boolean drawnOnce = false;
        while (true) {
            x += dx;
            y += dy;
            if (mode != 2 || drawnOnce) {
                this.tileSheet.draw(graphics, this.tileTypes[tile], x, y, 0, 0);
                this.tileSheet.drawTo(tiledScroller, this.tileTypes[tile], x, y, 0, 0);
            } else if (dx < 0) {
                if (hasBit(tile, 7)) {
                    this.tileSheet.draw(graphics, 76, x, y, 0, 0);
                }
                if (hasBit(tile, 6)) {
                    this.tileSheet.draw(graphics, 77, x, y, 0, 0);
                }
            } else {
                if (hasBit(tile, 7)) {
                    this.tileSheet.draw(graphics, 78, x, y, 0, 0);
                }
                if (hasBit(tile, 6)) {
                    this.tileSheet.draw(graphics, 79, x, y, 0, 0);
                }
            }
            // Stops once the last drawn step lies beyond a screen edge, so the stream reaches from
            // the board to the border.
            if (y < (-this.tileH) || y > GameEngine.screenHeight || x < (-this.tileW) || x > GameEngine.screenWidth) {
                break;
            }
            // Mode 1 draws one full tile just past the board edge; mode 2 draws caps on that step
            // and full tiles on every step beyond it.
            if (mode == 1) {
                break;
            }
            drawnOnce = true;
        }
    }

    /**
     * Puts a spark back at the board's start: clears its motion state, picks the straight piece
     * matching the start tile's lit side, and starts its path at a random speed in the cell just
     * outside the board. The restart flag is not read.
     */
    private void resetSpark(PathFollower pathFollower, boolean restart) {
        int kind;
        boolean reverse;
        pathFollower.currentY = 0;
        pathFollower.currentX = 0;
        pathFollower.elapsed = 0;
        pathFollower.step = 0;
        pathFollower.fadeTime = 0;
        pathFollower.fading = false;
        boolean atTop = false;
        // A start tile in row 0 feeds from above, otherwise from the left; bit 0 or bit 6 picks
        // which straight mask is used and whether its path runs reversed.
        if (this.startY == 0) {
            atTop = true;
        }
        int startTile = this.tileAt(this.startX, this.startY);
        if (atTop) {
            if (hasBit(startTile, 0)) {
                kind = 33;
                reverse = false;
            } else {
                kind = 18;
                reverse = true;
            }
        } else if (hasBit(startTile, 6)) {
            kind = 72;
            reverse = false;
        } else {
            kind = 132;
            reverse = true;
        }
        byte sequence = this.tileTypes[kind];
        // Speed scales with the tile frame width: a 48-pixel frame gives 50*48/240 = 10 and
        // 55*48/240 = 11; when both round to the same value the upper bound is raised by one so
        // the bounds differ.
        int minSpeed = (this.tileSheet.getFrameWidth(0) * 50) / 240;
        int maxSpeed = (this.tileSheet.getFrameWidth(0) * 55) / 240;
        if (maxSpeed == minSpeed) {
            maxSpeed = minSpeed + 1;
        }
        pathFollower.currentX = 0;
        pathFollower.currentY = 0;
        pathFollower.start(this.tileSheet.getSequence(sequence, 0), (byte) GameUtils.randomInRange(minSpeed, maxSpeed), reverse);
        // Row -1 or column -1 puts the spark in the cell just outside the board where the edge
        // stream is drawn.
        if (atTop) {
            pathFollower.col = (byte) this.startX;
            pathFollower.row = -1;
            return;
        }
        pathFollower.col = -1;
        pathFollower.row = (byte) this.startY;
    }

    /**
     * Turns each (x, y) pair to (size - y, x), the same quarter turn as rotateMask: with size 768
     * the top-middle point (384, 0) moves to the right-middle point (768, 384).
     */
    private static void rotatePoints(short[] points, int size) {
        for (int idx = 0; idx < points.length; idx += 2) {
            short oldX = points[idx];
            int next = idx + 1;
            points[idx] = (short) (size - points[next]);
            points[next] = (short) oldX;
        }
    }

    /**
     * Spreads reachability one step: off the board it counts only for a fixed tile; otherwise a
     * neighbour whose distance is no larger than this cell's is marked visited and queued,
     * unreached cells with distance 0 included.
     */
    private boolean markDownstream(int col, int row, int dx, int dy) {
        boolean flows;
        if (!inBounds(col + dx, row + dy)) {
            flows = this.fixed[row][col];
        } else {
            byte[][] dist = this.distances;
            byte here = dist[row][col];
            int nx = col + dx;
            int ny = row + dy;
            if (here >= dist[ny][nx]) {
                this.pending[ny][nx] = true;
                this.visited[ny][nx] = true;
                flows = true;
            } else {
                flows = false;
            }
        }
        return flows;
    }

    /**
     * Gives an unlabelled in-board neighbour the current flood value and queues it; a neighbour
     * already holding any value, the end tile's 1 included, is left alone.
     */
    private boolean placeLink(int col, int row, int dx, int dy, int value) {
        int nx = col + dx;
        int ny = row + dy;
        if (!inBounds(nx, ny)) {
            return false;
        }
        byte[][] distArr = this.distances;
        if (distArr[ny][nx] != 0) {
            return false;
        }
        distArr[ny][nx] = (byte) value;
        this.pending[ny][nx] = true;
        return true;
    }

    /**
     * Moves a spark whose path is done onto the tile at (col, row), with (x, y) already re-based
     * to that tile in 1/16 pixels. It takes a random path whose start or end lies within edgeLow
     * of the spark and whose far end leaves toward a smaller distance, or off the board from a
     * fixed tile, and runs it so the spark enters at the near end.
     */
    private boolean connectSpark(PathFollower pathFollower, int col, int row, int x, int y, int edgeLow, int edgeHigh) {
        int nx;
        int ny;
        if (!inBounds(col, row)) {
            return false;
        }
        int value = this.cells[row][col] & 255;
        if (value == 0) {
            return false;
        }
        byte sequence = this.tileTypes[value];
        int pathCount = this.tileSheet.getSequenceLength(sequence);
        this.shuffleOrder[0] = 0;
        this.shuffleOrder[1] = 1;
        this.shuffleOrder[2] = 2;
        // Only the first pathCount entries are shuffled, so a tile never picks a path index past
        // its own count.
        GameUtils.shuffle(this.shuffleOrder, 0, pathCount);
        for (int n = 0; n < pathCount; n++) {
            int pathIdx = this.shuffleOrder[n];
            short[] path = this.tileSheet.getSequence(sequence, pathIdx);
            // Near the first point the path runs forward and its last point decides the exit cell;
            // near the last point it runs backwards and its first point decides.
            if (withinReach(x, y, path[0], path[1], edgeLow)) {
                nx = col + edgeDirection(path, true, edgeLow, edgeHigh, 0);
                ny = row + edgeDirection(path, true, edgeLow, edgeHigh, 1);
                if (canFlowTo(col, row, nx, ny)) {
                    pathFollower.col = (byte) col;
                    pathFollower.row = (byte) row;
                    pathFollower.currentX = (short) x;
                    pathFollower.currentY = (short) y;
                    pathFollower.start(path, (byte) 0, false);
                    return true;
                }
            } else if (withinReach(x, y, path[path.length - 2], path[path.length - 1], edgeLow)) {
                nx = col + edgeDirection(path, false, edgeLow, edgeHigh, 0);
                ny = row + edgeDirection(path, false, edgeLow, edgeHigh, 1);
                if (canFlowTo(col, row, nx, ny)) {
                    pathFollower.col = (byte) col;
                    pathFollower.row = (byte) row;
                    pathFollower.currentX = (short) x;
                    pathFollower.currentY = (short) y;
                    pathFollower.start(path, (byte) 0, true);
                    return true;
                }
            } else {
                continue;
            }
        }
        return false;
    }

    // Mirrors a connection mask left to right.
    private static int mirrorMask(int value) {
        // Swaps bits 0 and 1 on top and 4 and 5 at the bottom, and exchanges the right pair 2, 3
        // with the left pair 7, 6; example: mask 12 (right side) becomes 192 (left side).
        return (( ((value >> 0) & 1) << 1) |
               (( (value >> 1) & 1) << 0) |
               (( (value >> 2) & 1) << 7) |
               (( (value >> 7) & 1) << 2) |
               (( (value >> 3) & 1) << 6) |
               (( (value >> 6) & 1) << 3) |
               (( (value >> 4) & 1) << 5) |
               (( (value >> 5) & 1) << 4));
    }

    /**
     * Registers one orientation of a base tile. The base mask slot is turned by kind: 0 none, 5, 3
     * and 6 one to three quarter turns, 2 a mirror, and 7, 1 and 4 a mirror plus one to three
     * turns. Each path of sequence from is copied and turned the same way into sequence to, and
     * the turned mask is mapped to to with the given weight.
     */
    private void rotateTile(int from, int to, int slot, int weight, int kind) {
        switch (kind) {
            case 1:
                slot = mirrorMask(slot);
                slot = rotateMask(slot);
                slot = rotateMask(slot);
                break;
            case 2:
                slot = mirrorMask(slot);
                break;
            case 3:
                slot = rotateMask(slot);
                slot = rotateMask(slot);
                break;
            case 4:
                slot = mirrorMask(slot);
                slot = rotateMask(slot);
                slot = rotateMask(slot);
                slot = rotateMask(slot);
                break;
            case 5:
                slot = rotateMask(slot);
                break;
            case 6:
                slot = rotateMask(slot);
                slot = rotateMask(slot);
                slot = rotateMask(slot);
                break;
            case 7:
                slot = mirrorMask(slot);
                slot = rotateMask(slot);
                break;
        }
        // Sequence from is only read here, so it keeps its unturned paths for the other calls;
        // when to equals from nothing is copied.
        if (to != from) {
            for (int frameIdx = 0; frameIdx < tileSheet.getSequenceLength(from); frameIdx++) {
                short[] seq = tileSheet.getSequence(from, frameIdx);
                short[] transformed = new short[seq.length];
                for (int idx = 0; idx < seq.length; idx++) {
                    transformed[idx] = seq[idx];
                }
                // Paths are in 1/16-pixel units, so a tile spans tileW << 4.
                int scale = tileW << 4;
                switch (kind) {
                    case 1:
                        mirrorPoints(transformed, scale);
                        rotatePoints(transformed, scale);
                        rotatePoints(transformed, scale);
                        break;
                    case 2:
                        mirrorPoints(transformed, scale);
                        break;
                    // Cases 6, 3 and 5 fall through into each other, giving three, two and one
                    // quarter turns to match the mask turns above.
                    case 6:
                        rotatePoints(transformed, scale);
                    case 3:
                        rotatePoints(transformed, scale);
                    case 5:
                        rotatePoints(transformed, scale);
                        break;
                    case 4:
                        mirrorPoints(transformed, scale);
                        rotatePoints(transformed, scale);
                        rotatePoints(transformed, scale);
                        rotatePoints(transformed, scale);
                        break;
                    case 7:
                        mirrorPoints(transformed, scale);
                        rotatePoints(transformed, scale);
                        break;
                }
                // sequenceRanges holds a start and a count per sequence; a path beyond sequence
                // to's own count is dropped rather than written past it.
                int flatIndex = to + to + 1;
                if (frameIdx < tileSheet.sequenceRanges[flatIndex]) {
                    tileSheet.sequenceData[tileSheet.sequenceRanges[to + to] + frameIdx] = transformed;
                }
            }
        }
        // Symmetric tiles turn into the same mask more than once; the last call for that mask sets
        // its sequence and weight, and weights are not added up.
        tileTypes[slot] = (byte) to;
        tileWeights[slot] = (byte) weight;
    }

    private static void mirrorPoints(short[] pts, int size) {
        for (int i = 0; i < pts.length; i += 2) {
            pts[i] = (short) (size - pts[i]);
        }
    }

    /**
     * Uses row 0's length as the width, so cells must hold at least one row.
     */
    private boolean inBounds(int col, int row) {
        if (row < 0 || row >= cells.length) {
            return false;
        }
        if (col < 0 || col >= cells[0].length) {
            return false;
        }
        return true;
    }

    /**
     * Compares each side of tile with the facing side of its neighbour bit by bit, for example
     * left's bits 2, 3 against tile bits 7, 6. A neighbour of -1, not yet chosen, is skipped; an
     * off-board neighbour reads 0, so a tile opening toward the board edge fails.
     */
    private boolean matchesNeighbors(int col, int row, int tile) {
        int left = tileAt(col - 1, row);
        if (left >= 0) {
            if (hasBit(left, 2) != hasBit(tile, 7)) return false;
            if (hasBit(left, 3) != hasBit(tile, 6)) return false;
        }
        int right = tileAt(col + 1, row);
        if (right >= 0) {
            if (hasBit(right, 7) != hasBit(tile, 2)) return false;
            if (hasBit(right, 6) != hasBit(tile, 3)) return false;
        }
        int above = tileAt(col, row - 1);
        if (above >= 0) {
            if (hasBit(above, 4) != hasBit(tile, 1)) return false;
            if (hasBit(above, 5) != hasBit(tile, 0)) return false;
        }
        int below = tileAt(col, row + 1);
        if (below >= 0) {
            if (hasBit(below, 1) != hasBit(tile, 4)) return false;
            if (hasBit(below, 0) != hasBit(tile, 5)) return false;
        }
        return true;
    }

    /**
     * A spark may step only toward a smaller distance; leaving the board is allowed only from a
     * fixed tile.
     */
    private boolean canFlowTo(int col, int row, int nx, int ny) {
        if (!inBounds(col, row)) return false;
        if (!inBounds(nx, ny)) return fixed[row][col];
        return distances[row][col] > distances[ny][nx];
    }

    /**
     * Returns 0 off the board, -1 for a cell whose pending flag is clear, otherwise its mask; once
     * pending is null every in-board cell returns its mask.
     */
    private int tileAt(int col, int row) {
        if (!inBounds(col, row)) return 0;
        if (pending != null && !pending[row][col]) return -1;
        return cells[row][col] & 255;
    }

    /**
     * Creates the array only on the first call; later calls keep its length and replace every
     * element with a new follower.
     */
    private void allocSparks(int count) {
        if (sparks == null) {
            sparks = new PathFollower[count];
        }
        for (int k = 0; k < sparks.length; k++) {
            sparks[k] = new PathFollower();
        }
    }

    /**
     * Builds one candidate board and reports whether it is usable. It fills every cell with
     * weighted random masks that match the cells already chosen, floods order values out from the
     * end tile, then spreads from the fixed tiles along non-increasing values and counts non-empty
     * cells left unreached. It fails when a fixed tile is unreached, when the spread hits its
     * round cap, or when more than a fifth of the cells are unreached.
     */
    private boolean generateBoard() {
        cells = new byte[rows][columns];
        distances = new byte[rows][columns];
        fixed = new boolean[rows][columns];
        pending = new boolean[rows][columns];

        startX = 0;
        // Start and end sit in random rows of the first and last columns.
        startY = pickRandom(1, rows - 1);
        endX = columns - 1;
        endY = pickRandom(1, rows - 1);

        // The end tile takes the mirror image of a choice, so the chosen left-side bits become
        // right-side bits.
        placeFixed(startX, startY, (byte) tileChoices[GameUtils.nextNonNegative() % tileChoices.length]);
        placeFixed(endX, endY, (byte) mirrorMask(tileChoices[GameUtils.nextNonNegative() % tileChoices.length]));

        solved = false;
        boolean stuck;
        // Repeats whole passes until one pass neither places a tile nor frees a neighbour, which
        // only happens once every cell is pending.
        do {
            stuck = true;
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < columns; col++) {
                    if (!pending[row][col]) {
                        int attempts = 100;
                        while (true) {
                            int remaining = attempts - 1;
                            if (attempts > 0) {
                                // Weighted draw: pick lies in [0, totalWeight) and each mask's
                                // weight is subtracted in turn until pick goes negative; with
                                // weight 2 for mask 0 and 5 for mask 1, pick 4 skips mask 0 (4 - 2
                                // = 2) and lands on mask 1 (2 - 5 < 0).
                                int pick = GameUtils.nextNonNegative() % totalWeight;
                                int tileIdx = 0;
                                while (true) {
                                    if (tileIdx >= 256) {
                                        tileIdx = -1;
                                        break;
                                    }
                                    pick -= tileWeights[tileIdx];
                                    if (pick < 0) {
                                        break;
                                    }
                                    tileIdx++;
                                }
                                // A mismatch costs one of the 100 attempts; the last attempt,
                                // matched or not, also frees neighbours below.
                                if (!matchesNeighbors(col, row, tileIdx)) {
                                    attempts = remaining;
                                    continue;
                                }
                                cells[row][col] = (byte) tileIdx;
                                pending[row][col] = true;
                                stuck = false;
                            }
                            // Out of attempts: randomly free neighbouring tiles so they get picked again
                            if (remaining <= 0) {
                                maybeReopen(col - 1, row, 150);
                                maybeReopen(col + 1, row, 150);
                                maybeReopen(col, row - 1, 150);
                                maybeReopen(col, row + 1, 150);
                                maybeReopen(col - 1, row - 1, 50);
                                maybeReopen(col - 1, row + 1, 50);
                                maybeReopen(col + 1, row - 1, 50);
                                maybeReopen(col + 1, row + 1, 50);
                                stuck = false;
                            }
                            break;
                        }
                    }
                }
            }
        } while (!stuck);

        // Compute distance field flooding out from the end tile
        int ex = endX;
        int ey = endY;
        pending = new boolean[rows][columns];
        distances[ey][ex] = 1;
        pending[ey][ex] = true;

        // depth grows with every link placed rather than per ring, giving cells values in the
        // order the flood reached them.
        int depth = 2;
        while (true) {
            int addedCount = 0;
            for (int row = 0; row < cells.length; row++) {
                for (int col = 0; col < cells[0].length; col++) {
                    if (!pending[row][col]) {
                        continue;
                    }
                    addedCount++;
                    int tile = cells[row][col] & 255;
                    // A side counts as open when either of its two bits is set.
                    boolean hasUp = hasBit(tile, 0) || hasBit(tile, 1);
                    if (hasUp && placeLink(col, row, 0, -1, depth)) {
                        depth++;
                    }
                    boolean hasRight = hasBit(tile, 2) || hasBit(tile, 3);
                    if (hasRight && placeLink(col, row, 1, 0, depth)) {
                        depth++;
                    }
                    boolean hasDown = hasBit(tile, 4) || hasBit(tile, 5);
                    if (hasDown && placeLink(col, row, 0, 1, depth)) {
                        depth++;
                    }
                    if ((hasBit(tile, 6) || hasBit(tile, 7)) && placeLink(col, row, -1, 0, depth)) {
                        depth++;
                    }
                    pending[row][col] = false;
                }
            }
            // Stops after a pass finds no queued cell; cells labelled in a pass are queued for the
            // next one.
            if (addedCount == 0) {
                break;
            }
        }

        // Verify reachability via visited grid
        pending = new boolean[rows][columns];
        visited = new boolean[rows][columns];
        for (int row = 0; row < cells.length; row++) {
            for (int col = 0; col < cells[0].length; col++) {
                // Spreading starts from both fixed tiles.
                if (fixed[row][col]) {
                    pending[row][col] = true;
                    visited[row][col] = true;
                }
            }
        }

        // Caps the spread at 1000 rounds; reaching the cap makes the board count as failed below.
        int guard = 1000;
        int remaining;
        while (true) {
            remaining = guard - 1;
            if (guard <= 0) {
                break;
            }
            int progress = 0;
            for (int row = 0; row < cells.length; row++) {
                for (int col = 0; col < cells[0].length; col++) {
                    if (!pending[row][col]) {
                        continue;
                    }
                    int tile = cells[row][col] & 255;
                    // A fixed tile open toward the board edge counts as progress each time it is
                    // processed.
                    if ((hasBit(tile, 0) || hasBit(tile, 1)) && markDownstream(col, row, 0, -1)) {
                        progress++;
                    }
                    if ((hasBit(tile, 2) || hasBit(tile, 3)) && markDownstream(col, row, 1, 0)) {
                        progress++;
                    }
                    if ((hasBit(tile, 4) || hasBit(tile, 5)) && markDownstream(col, row, 0, 1)) {
                        progress++;
                    }
                    if ((hasBit(tile, 6) || hasBit(tile, 7)) && markDownstream(col, row, -1, 0)) {
                        progress++;
                    }
                    pending[row][col] = false;
                }
            }
            if (progress == 0) {
                break;
            }
            guard = remaining;
        }

        int unreachableCount;
        countUnreachable:
        {
            // Running out of rounds, or finding a fixed tile unreached, forces the count to
            // Integer.MAX_VALUE so the board is rejected.
            if (remaining <= 0) {
                unreachableCount = Integer.MAX_VALUE;
            } else {
                unreachableCount = 0;
                for (int row = 0; row < cells.length; row++) {
                    for (int col = 0; col < cells[0].length; col++) {
                        if (!visited[row][col] && cells[row][col] != 0) {
                            if (fixed[row][col]) {
                                unreachableCount = Integer.MAX_VALUE;
                                break countUnreachable;
                            }
                            unreachableCount++;
                        }
                    }
                }
                visited = null;
            }
        }
        boolean reachable;
        // Up to a fifth of the cells may be unreached: a 6 by 5 board allows 6.
        int limit = (columns * rows) / 5;
        if (unreachableCount > limit) {
            reachable = false;
        } else {
            pending = null;
            reachable = true;
        }
        return reachable;
    }

    /**
     * Box test: both axis gaps must be at most threshold.
     */
    private static boolean withinReach(int x1, int y1, int x2, int y2, int threshold) {
        return Math.abs(x2 - x1) <= threshold && Math.abs(y2 - y1) <= threshold;
    }

    /**
     * Expands tileSpec into every orientation: four quarter turns per group, plus four mirrored
     * ones when its second field is non-zero, then gives the empty mask weight 2 and sums all
     * weights.
     */
    private void initTiles() {
        tileTypes = new byte[256];
        tileWeights = new byte[256];

        for (int i = 0; i < tileSpec.length; i += 4) {
            int base = tileSpec[i + 0];
            int hasHalf = tileSpec[i + 1];
            int slot = tileSpec[i + 2];
            int weight = tileSpec[i + 3];

            // Sequences base+1 to base+3 are copied from base before base itself is registered
            // with no turn.
            rotateTile(base, base + 3, slot, weight, 6);
            rotateTile(base, base + 2, slot, weight, 3);
            rotateTile(base, base + 1, slot, weight, 5);
            rotateTile(base, base + 0, slot, weight, 0);

            if (hasHalf != 0) {
                // Mirrored variants get half the weight, rounded down: weight 5 gives 2 each.
                int halfWeight = weight >> 1;
                rotateTile(base, base + 7, slot, halfWeight, 4);
                rotateTile(base, base + 6, slot, halfWeight, 1);
                rotateTile(base, base + 5, slot, halfWeight, 7);
                rotateTile(base, base + 4, slot, halfWeight, 2);
            }
        }

        tileWeights[0] = 2;

        totalWeight = 0;
        for (int i = 0; i < 256; i++) {
            totalWeight += tileWeights[i];
        }
    }

    private static boolean hasBit(int value, int bit) {
        return (value & (1 << bit)) != 0;
    }

    /**
     * Starts a digit roll when the header number differs from the clock and no roll is running:
     * flashDigits becomes how many of the three characters padNumber changes in clockText, and
     * that many rightmost digits roll in paint.
     */
    private void refreshClock() {
        if (flashDigits != 0) {
            return;
        }
        int headerVal = Integer.parseInt(GameEngine.headerText);
        int clockVal = Integer.parseInt(clockText);
        if (headerVal != clockVal) {
            String padded = GameUtils.padNumber(clockText, 1, 3);
            flashDigits = 0;
            for (int i = 0; i < 3; i++) {
                if (padded.charAt(i) != clockText.charAt(i)) {
                    flashDigits++;
                }
            }
            flashTimer = 0;
        }
    }

    /**
     * Moves by (col, row) and clamps to the board; while the cursor is hidden the first move only
     * shows it.
     */
    private void moveCursor(int col, int row) {
        if (!cursorActive) {
            cursorActive = true;
            return;
        }
        cursorX += col;
        cursorY += row;
        cursorX = GameUtils.clamp(cursorX, 0, columns - 1);
        cursorY = GameUtils.clamp(cursorY, 0, rows - 1);
    }

    /**
     * Declares a win when every non-fixed tile matches its four neighbours, off-board sides
     * counting as closed since pending is null by now, and the newest open edge rows are the fixed
     * start and end rows. A win hides the cursor, restarts every spark, zeroes the frame ticks and
     * grants awards.
     */
    private void checkWin() {
        solved = false;
        for (int j = 0; j < rows; j++) {
            for (int i = 0; i < columns; i++) {
                if (!fixed[j][i]) {
                    int tile = cells[j][i] & 255;
                    if (!matchesNeighbors(i, j, tile)) {
                        return;
                    }
                }
            }
        }
        // fixed is true in column 0 only at the start row and in the last column only at the end
        // row, so this checks each stack's newest row against them.
        if (startRows.peek() >= 0 && endRows.peek() >= 0 && fixed[startRows.peek()][0] && fixed[endRows.peek()][columns - 1]) {
            solved = true;
            cursorActive = false;
            for (int k = 0; k < sparks.length; k++) {
                resetSpark(sparks[k], true);
            }
            GameEngine.frameTicks = 0;
            // Award 21 compares the timer's elapsed milliseconds with a limit given in seconds,
            // award 22 compares the header number, award 23 needs level 9 or above.
            if (GameEngine.timer.elapsed() <= GameEngine.getAwardParamA(21) * 1000) {
                GameEngine.giveAward(21);
            }
            if (Integer.parseInt(GameEngine.headerText) <= GameEngine.getAwardParamA(22)) {
                GameEngine.giveAward(22);
            }
            if (MiniGamesMenu.selectedLevel >= 9) {
                GameEngine.giveAward(23);
            }
        }
    }

    /**
     * Turns every cell, fixed start and end included, by a random count of quarter turns from
     * randomInRange(0, 4).
     */
    private void scrambleTiles() {
        int j = 0;
        while (j < cells.length) {
            int i = 0;
            while (i < cells[0].length) {
                int tile = cells[j][i] & 255;
                int rotations = GameUtils.randomInRange(0, 4);
                while (true) {
                    int remaining = rotations;
                    rotations--;
                    if (remaining <= 0) {
                        break;
                    }
                    tile = rotateMask(tile);
                }
                cells[j][i] = (byte) tile;
                i++;
            }
            j++;
        }
    }

    /**
     * Sets up a level: searches tile scales and board sizes, loads sprites on first use, expands
     * the tile set, retries generation until a board passes, scrambles it, and resets cursor,
     * edge-row stacks, header number, countdown and clock.
     */
    final void startLevel() {
        int bestScaleIdx = 0;
        int bestCols = 0;
        int bestRows = 0;
        int bestScore = Integer.MAX_VALUE;
        int levelIdx = MiniGamesMenu.selectedLevel;
        if (backBuffer == null) {
            backBuffer = new TiledScroller(GameEngine.screenWidth, GameEngine.screenHeight);
        }
        backBuffer.invalidateAll();
        backBuffer.paint(8405056);

        // A size is scored 20 per scale step, 10 per cell away from the target and 1 per
        // difference between columns and rows; the lowest score wins and ties keep the earlier
        // size.
        byte targetCells = targetArea[levelIdx];
        int[] scaleSizes = new int[scales.length];
        for (int i = 0; i < scaleSizes.length; i++) {
            scaleSizes[i] = 240 / scales[i];
        }

        for (int i = 0; i < scaleSizes.length; i++) {
            int padY = scaleSizes[i] >> 1;
            int padX = scaleSizes[i] >> 1;
            int maxCols = (GameEngine.screenWidth - padX) / scaleSizes[i];
            int maxRows = (GameEngine.screenHeight - padY) / scaleSizes[i];

            int minCols = maxCols - 2;
            int minRows = maxRows - 4;
            if (minRows < 3) minRows = 3;
            if (minCols < 3) minCols = 3;

            // The loops use the fields columns and rows as counters; both are overwritten with the
            // best pair afterwards.
            for (columns = maxCols; columns >= minCols; columns--) {
                for (rows = maxRows; rows >= minRows; rows--) {
                    // Example for level 0 (target 15) on a 480 by 320 screen: indices 0 and 1
                    // allow no size of at least 3 by 3, while index 2 (80-pixel tiles) fits 5 by 3
                    // at 40 + 0 + 2 = 42, beating 4 by 3 at 40 + 30 + 1 = 71.
                    int score = i * 20 + Math.abs((columns * rows) - targetCells) * 10 + Math.abs(columns - rows);
                    if (score < bestScore) {
                        bestCols = columns;
                        bestRows = rows;
                        bestScaleIdx = i;
                        bestScore = score;
                    }
                }
            }
        }

        columns = bestCols;
        rows = bestRows;

        GameEngine.loadSharedSprites();
        if (backdrop == null) {
            // Fixed-point scale with 1024 meaning full size, taken from the larger of the ratios
            // to 1280 by 800 and capped at full size; a 640 by 400 screen gives 512.
            int scaleW = (GameEngine.screenWidth << 10) / 1280;
            int scaleH = (GameEngine.screenHeight << 10) / 800;
            int scale = Math.max(scaleW, scaleH);
            if (scale > 1024) {
                scale = 1024;
            }
            backdrop = SpriteSheet.load("/veinsbg", scale, 1024, false);
        }

        // tileW and tileH are set only here, on the first load of the sheet.
        if (tileSheet == null) {
            tileSheet = SpriteSheet.load("/veins", 2, scales[bestScaleIdx], false);
            tileW = tileSheet.getFrameWidth(0);
            tileH = tileSheet.getFrameHeight(0);
            tileSheet.scaleAll(tileW << 4, 120);
        }

        if (clockSheet == null) {
            clockSheet = SpriteSheet.load("/veinscl", GameEngine.screenWidth, 1280, true);
            clockSheet.scaleAll(GameEngine.screenWidth, 1280);
        }

        if (cellSheet == null) {
            cellSheet = new SpriteSheet();
            cellSheet.loadScaled("/cells", null, 4, 4, scales[bestScaleIdx]);
        }

        initTiles();

        // Retries until a generated board passes the reachability check.
        while (!generateBoard()) {
        }

        // Two sparks per cell.
        allocSparks(columns * rows * 2);
        scrambleTiles();
        checkWin();
        GameEngine.requestRedraw();

        cursorY = 0;
        cursorX = 0;

        // -1 means no edge row is open yet; drawCells and checkWin read it as none.
        startRows.push(-1);
        endRows.push(-1);

        GameEngine.headerText = "0";
        // The countdown starts at minus the level's limit in milliseconds, -210000 for level 0;
        // update declares the time over once its elapsed value reaches 0.
        GameEngine.countdown.reset(-timeLimits[levelIdx] * 1000);
        GameEngine.timer.reset(0);
        clockText = "000";
        flashTimer = 0;
        flashDigits = 0;
        timedOut = false;
        GameEngine.requestRedraw();
    }

    /**
     * Draws back to front: backdrop, cached static tiles, edge streams, sparks after a win, stream
     * caps, cursor, clock and HUD. It also turns a touch on a cell into a cursor move plus a
     * rotate input, and advances the clock roll each frame.
     */
    final void paint(Graphics graphics) {
        if (backdrop != null) {
            int bgW = backdrop.getFrameWidth(0);
            int bgH = backdrop.getFrameHeight(0);
            int bgX = (GameEngine.screenWidth - bgW) >> 1;
            // The first backdrop frame ends at the vertical middle of the screen and the second
            // starts there.
            int bgY = (GameEngine.screenHeight >> 1) - bgH;
            backdrop.drawTo(backBuffer, 0, bgX, bgY, 0, 0);
            backdrop.drawTo(backBuffer, 1, bgX, bgY + backdrop.getFrameHeight(0), 0, 0);
        } else {
            graphics.setColor(8405056);
            graphics.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        }

        if (cells == null) {
            return;
        }

        int boardW = columns * tileW;
        int boardH = rows * tileH;
        int offX = (GameEngine.screenWidth - boardW) >> 1;
        int offY = (GameEngine.screenHeight - boardH) >> 1;

        // ---- Layer 0: Static tiles to off-screen buffer ----

        drawCells(null, backBuffer, offX, offY, 0);
        // Static tiles go to backBuffer, which is copied to the screen in one call.
        backBuffer.drawWrapped(graphics, 0, 0);

        // ---- Layer 1: Dynamic animations directly to screen ----

        drawCells(graphics, null, offX, offY, 1);

        if (solved) {
            // Spark jitter box: 35/240 of the tile frame width minus half the larger spark side,
            // at least 1, in 1/16 pixels. A 48-pixel tile with 4-pixel sparks gives 7 - 2 = 5, so
            // tileDim 80 and range 40.
            int numSeqs = cellSheet.animRanges.length >> 1;
            int sparkW = cellSheet.getFrameWidth(0);
            int sparkH = cellSheet.getFrameHeight(0);
            int sparkSize = (sparkW > sparkH) ? sparkW : sparkH;
            int tileDim = tileSheet.getFrameWidth(0);
            tileDim = (35 * tileDim) / 240;
            tileDim -= sparkSize >> 1;
            if (tileDim < 1) {
                tileDim = 1;
            }
            tileDim <<= 4;

            int range = tileDim >> 1;
            // One more spark appears every 16 frame ticks after the win zeroes frameTicks.
            int visible = GameEngine.frameTicks >> 4;
            if (visible > sparks.length) {
                visible = sparks.length;
            }

            for (int si = 0; si < visible; si++) {
                PathFollower pf = sparks[si];
                // Each spark keeps a fixed offset from its path, hashed from its index and shifted
                // by range to centre it.
                int jx = GameUtils.hash(si) % tileDim - range;
                int jy = GameUtils.hash(si + 100) % tileDim - range;

                // When the path is done the spark tries its neighbours in random side order;
                // positions are re-based by one tile, so entering the right neighbour subtracts a
                // tile width from currentX.
                if (!pf.advance()) {
                    int scaledTileW = tileW << 4;
                    int scaledTileH = tileH << 4;
                    boolean connected = false;
                    // A path end counts as at an edge within tileW, in 1/16 pixels, of either
                    // side.
                    int edgeHigh = scaledTileW - tileW;

                    GameUtils.shuffleAll(sideOrder);
                    for (int order = 0; order < 4; order++) {
                        switch (sideOrder[order]) {
                            case 0:
                                if (connectSpark(pf, pf.col + 1, pf.row, pf.currentX - scaledTileW, pf.currentY, tileW, edgeHigh)) {
                                    connected = true;
                                }
                                break;
                            case 1:
                                if (connectSpark(pf, pf.col - 1, pf.row, pf.currentX + scaledTileW, pf.currentY, tileW, edgeHigh)) {
                                    connected = true;
                                }
                                break;
                            case 2:
                                if (connectSpark(pf, pf.col, pf.row + 1, pf.currentX, pf.currentY - scaledTileH, tileW, edgeHigh)) {
                                    connected = true;
                                }
                                break;
                            default:
                                if (connectSpark(pf, pf.col, pf.row - 1, pf.currentX, pf.currentY + scaledTileH, tileW, edgeHigh)) {
                                    connected = true;
                                }
                                break;
                        }
                        if (connected) {
                            break;
                        }
                    }

                    // With no way on, a spark first starts fading with fadeTime 80; a spark
                    // already fading is sent back to the start.
                    if (!connected) {
                        if (pf.fading) {
                            resetSpark(pf, true);
                        } else {
                            pf.fading = true;
                            pf.fadeTime = 80;
                            pf.elapsed = 0;
                            pf.advance();
                        }
                    }
                }

                // Positions are in 1/16 pixels: the cell origin is shifted left 4 bits before
                // adding path position and jitter.
                int cellX = (pf.col * tileW + offX) << 4;
                int cellY = (pf.row * tileH + offY) << 4;
                cellSheet.drawGrid(graphics, si % numSeqs, jx + cellX + pf.currentX, pf.currentY + (jy + cellY), 0, 3);
            }
        }

        // ---- Layer 2: Stream end caps and cursor to screen ----

        drawCells(graphics, null, offX, offY, 2);

        int curX = offX + cursorX * tileW;
        int curY = offY + cursorY * tileH;

        // Four corner sprites frame the cursor cell.
        if (cursorActive) {
            tileSheet.draw(graphics, 80, curX, curY, 0, 0);
            tileSheet.draw(graphics, 81, curX + tileW, curY, 0, 0);
            tileSheet.draw(graphics, 82, curX + tileW, curY + tileH, 0, 0);
            tileSheet.draw(graphics, 83, curX, curY + tileH, 0, 0);

        }

        // ---- Touch input, then clock and HUD to screen ----
        if (GameEngine.touchPending) {
            // After a win or time-out any touch becomes input 16, which update treats as continue
            // or restart.
            if (solved || timedOut) {
                GameEngine.touchPending = false;
                GameEngine.nextInput = 16;
            } else if (GameEngine.touchPending) {
                cursorActive = true;
                // The lower-bound test keeps taps left of or above the board from landing in
                // column or row 0, since integer division rounds small negatives to 0; a tap on a
                // cell moves the cursor there and queues a rotate.
                if (GameCanvas.lastX >= offX && GameCanvas.lastY >= offY) {
                    int boardCol = (GameCanvas.lastX - offX) / tileW;
                    int boardRow = (GameCanvas.lastY - offY) / tileH;
                    if (inBounds(boardCol, boardRow)) {
                        cursorX = boardCol;
                        cursorY = boardRow;
                        GameEngine.nextInput = 16;
                    }
                }
            }
        }


        int clkX = (GameEngine.screenWidth - clockSheet.getFrameWidth(0)) >> 1;
        int clkY = GameEngine.screenHeight - clockSheet.getFrameHeight(0);
        clockSheet.draw(graphics, 0, clkX, clkY, 0, 0);

        // Path 0 of clock sequence 0 gives the digit window as corners x1, y1, x2, y2 relative to
        // the clock sprite; path 1 gives one x, y pair per digit.
        short[] clipRect = clockSheet.getSequence(0, 0);
        graphics.setClip(clipRect[0] + clkX, clipRect[1] + clkY,
                         clipRect[2] - clipRect[0], clipRect[3] - clipRect[1]);

        short[] digitXY = clockSheet.getSequence(0, 1);
        int digitHeight = GameEngine.numberFont.lineHeightValue();
        for (int d = 0; d < 3; d++) {
            int dx = clkX + digitXY[d + d];
            int dy = digitXY[d + d + 1] + clkY;
            // Only the rightmost flashDigits digits roll.
            boolean isFlashing = d >= 3 - flashDigits;
            if (isFlashing) {
                // Roll offset by flashTimer t: 0 at 0, 3 at 1, 2t from 2 to 6, and 2t + 6 after 6,
                // so 20 pixels at 7.
                if (flashTimer < 2) {
                    dy -= flashTimer;
                }
                if (flashTimer > 6) {
                    dy -= flashTimer + 6 + flashTimer;
                } else {
                    dy -= flashTimer + flashTimer;
                }
            }
            // Each digit is drawn as a short drum of the characters for digit-1 to digit+2, one
            // line apart, so moving up shows the next digit.
            int digit = clockText.charAt(d) - 48;
            if (!isFlashing || flashTimer < 2 || flashTimer > 6) {
                BitmapFont font = GameEngine.numberFont;
                for (int ry = -1; ry <= 2; ry++) {
                    font.drawText(graphics, digitChars, digit + 10 + ry, 1, dx, dy + ry * digitHeight, 3);
                }
            } else {
                BitmapFont font = GameEngine.numberFontSelected;
                // Mid-roll frames use the selected font drawn five times, 2 pixels apart from -4
                // to +4.
                dy -= 4;
                for (int rep = 5; rep-- > 0; dy += 2) {
                    for (int ry = -1; ry <= 2; ry++) {
                        font.drawText(graphics, digitChars, digit + 10 + ry, 1, dx, dy + ry * digitHeight, 3);
                    }
                }
            }
        }
        // Restores the full-screen clip so the HUD is not cut.
        graphics.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);

        // Once a roll passes 7 frames the clock takes one padNumber step and refreshClock may
        // start the next roll, so the clock steps toward the header one roll at a time.
        if (flashDigits != 0) {
            flashTimer++;
            if (flashTimer > 7) {
                flashDigits = 0;
                clockText = GameUtils.padNumber(clockText, 1, 3);
                GameEngine.requestRedraw();
                refreshClock();
            }
            GameEngine.requestRedraw();
        }

        GameEngine.drawHud(graphics, false);
        if (solved) {
            GameEngine.drawText(graphics, GameUtils.getPropertyOrKey("PRESS_ON_SCREEN_TO_CONTINUE"));
            GameEngine.requestRedraw();
        } else if (timedOut) {
            GameEngine.drawText(graphics, GameUtils.getPropertyOrKey("timeOver"));
            GameEngine.requestRedraw();
        }
    }

    /**
     * Per-frame logic: a debug flag, or any input after a win, moves to the next sequence; any
     * input after a time-out restarts the level; otherwise the clocks advance and the current
     * input moves the cursor, turns a cell or shows the menu prompt.
     */
    final void update() {
        if (GameCanvas.debugOverlay) {
            GameCanvas.debugOverlay = false;
            GameEngine.advanceSequence();
            return;
        }

        if (solved) {
            if (GameEngine.currentInput != 0) {
                GameEngine.advanceSequence();
            }
            return;
        } else {
            if (timedOut) {
                if (GameEngine.currentInput != 0) {
                    startLevel();
                }
                return;
            }

            if (GameEngine.countdown.update(System.currentTimeMillis())) {
                GameEngine.countdown.toString();
                GameEngine.requestRedraw();
            }

            GameEngine.timer.update(System.currentTimeMillis());

            // The time-out is set after the clocks update; input from the same frame is still
            // handled below.
            if (!timedOut && GameEngine.countdown.elapsed() >= 0) {
                timedOut = true;
                GameEngine.requestRedraw();
            }
        }

        // Input codes: 1 up, 2 down, 4 left, 8 right, 16 turn the cursor cell, 64 show the menu
        // prompt.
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
                switch (GameUtils.nextNonNegative() % 3) {
                    case 0:
                        GameEngine.playSound("turn1");
                        break;
                    case 1:
                        GameEngine.playSound("turn2");
                        break;
                    case 2:
                        GameEngine.playSound("turn3");
                        break;
                }
                int tx = cursorX;
                int ty = cursorY;
                // Turns the cursor cell a quarter turn clockwise, top bits becoming right bits,
                // and invalidates the cached layer that drew it.
                cells[ty][tx] = (byte) rotateMask(cells[ty][tx] & 255);
                backBuffer.invalidateAll();
                GameEngine.requestRedraw();

                tx = cursorX;
                ty = cursorY;
                int tile = cells[ty][tx] & 255;

                // In column 0, opening the left side pushes this row unless it is already newest;
                // closing it pops the row only if it is newest, so older entries stay.
                if (tx == 0) {
                    if (hasBit(tile, 6) || hasBit(tile, 7)) {
                        if (startRows.peek() != ty) {
                            startRows.push(ty);
                        }
                    } else if (startRows.peek() == ty) {
                        startRows.pop();
                    }
                }

                // Same bookkeeping for the right side of the last column.
                if (tx == columns - 1) {
                    if (hasBit(tile, 2) || hasBit(tile, 3)) {
                        if (endRows.peek() != ty) {
                            endRows.push(ty);
                        }
                    } else if (endRows.peek() == ty) {
                        endRows.pop();
                    }
                }

                // The header number takes one padNumber step per turn, and the clock is asked to
                // catch up before the win check.
                GameEngine.headerText = GameUtils.padNumber(GameEngine.headerText, 1, 0);
                refreshClock();
                checkWin();
                break;
            case 64:
                GameEngine.showMessage(GameUtils.getPropertyOrKey("toMenu"), 100);
                break;
        }
    }
}
