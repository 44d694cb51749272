import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;

/**
 * Veins from the mini-games menu: a tap turns a tile a quarter and counts a move; turning every tile so all
 * joins meet connects the fixed start to the fixed end and wins; back to the menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MiniGameVeinTest {

    @Test
    public void tapsTurnTilesUntilStartAndEndConnect() throws Exception {
        CdnServer cdn = GameHarness.cdn();
        GameHarness game = new GameHarness(cdn.url());
        game.toMainMenu();
        MiniGamesMenu.onKeyCollected('v');
        game.startMiniGame(0, 1);
        game.tapLeftSoft();
        game.waitForState(6, 20000);
        assertEquals(GameUtils.getPropertyOrKey("mini1"), game.dismissMessage());
        VeinPuzzle vein = (VeinPuzzle) GameHarness.get(GameEngine.class, "veinPuzzle");
        byte[][] cells = (byte[][]) GameHarness.field(vein, "cells");
        boolean[][] fixed = (boolean[][]) GameHarness.field(vein, "fixed");
        int rows = cells.length;
        int cols = cells[0].length;

        int[] turns = solve(cells, fixed);
        assertTrue("the board has a solution", turns != null);
        // non-fixed tiles first, then the fixed start and end (their last turn marks them as the ends)
        List<int[]> order = new ArrayList<>();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int n = turns[r * cols + c];
                if (fixed[r][c]) {
                    continue;
                }
                for (int k = 0; k < n; k++) {
                    order.add(new int[] {c, r});
                }
            }
        }
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (fixed[r][c]) {
                    int n = turns[r * cols + c] == 0 ? 4 : turns[r * cols + c];
                    for (int k = 0; k < n; k++) {
                        order.add(new int[] {c, r});
                    }
                }
            }
        }

        int moves = 0;
        for (int[] cr : order) {
            if ((Boolean) GameHarness.field(vein, "solved")) {
                break;                                       // the ends may meet before their last planned turn
            }
            int before = cells[cr[1]][cr[0]] & 255;
            tapTile(game, vein, cr[0], cr[1]);
            moves++;
            assertEquals("a tap turns the tile a quarter", ((before << 2) | (before >> 6)) & 255, cells[cr[1]][cr[0]] & 255);
            assertEquals("a tap counts a move", moves, Integer.parseInt(GameEngine.headerText));
        }
        assertTrue("start and end connected", (Boolean) GameHarness.field(vein, "solved"));
        game.runFor(1500);
        game.tap(GameEngine.screenWidth / 2, GameEngine.screenHeight / 2);
        game.waitForState(27, 20000);
        cdn.stop();
    }

    private static void tapTile(GameHarness game, VeinPuzzle vein, int col, int row) {
        byte[][] cells = (byte[][]) GameHarness.field(vein, "cells");
        int tileW = (Integer) GameHarness.field(vein, "tileW");
        int tileH = (Integer) GameHarness.field(vein, "tileH");
        int offX = (GameEngine.screenWidth - cells[0].length * tileW) >> 1;
        int offY = (GameEngine.screenHeight - cells.length * tileH) >> 1;
        game.tap(offX + col * tileW + tileW / 2, offY + row * tileH + tileH / 2);
    }

    private static int rot(int m, int k) {
        for (int i = 0; i < k; i++) {
            m = ((m << 2) | (m >> 6)) & 255;
        }
        return m;
    }

    private static boolean bit(int v, int b) {
        return (v & (1 << b)) != 0;
    }

    /** Quarter turns per tile (row-major) that make every join meet as VeinPuzzle.checkWin asks, or null. */
    private static int[] solve(byte[][] cells, boolean[][] fixed) {
        int rows = cells.length;
        int cols = cells[0].length;
        int[] turns = new int[rows * cols];
        int[] value = new int[rows * cols];
        return place(0, cells, fixed, turns, value) ? turns : null;
    }

    private static boolean place(int i, byte[][] cells, boolean[][] fixed, int[] turns, int[] value) {
        int rows = cells.length;
        int cols = cells[0].length;
        if (i == rows * cols) {
            return true;
        }
        int r = i / cols;
        int c = i % cols;
        for (int k = 0; k < 4; k++) {
            int t = rot(cells[r][c] & 255, k);
            boolean ok;
            if (fixed[r][c]) {
                ok = c == 0 ? bit(t, 6) || bit(t, 7) : bit(t, 2) || bit(t, 3);
            } else {
                ok = (c > 0 || !(bit(t, 6) || bit(t, 7))) && (c < cols - 1 || !(bit(t, 2) || bit(t, 3)))
                        && (r > 0 || !(bit(t, 0) || bit(t, 1))) && (r < rows - 1 || !(bit(t, 4) || bit(t, 5)));
            }
            if (ok && c > 0 && !(fixed[r][c] && fixed[r][c - 1])) {
                int left = value[i - 1];
                ok = bit(left, 2) == bit(t, 7) && bit(left, 3) == bit(t, 6);
            }
            if (ok && r > 0 && !(fixed[r][c] && fixed[r - 1][c])) {
                int up = value[i - cols];
                ok = bit(up, 4) == bit(t, 1) && bit(up, 5) == bit(t, 0);
            }
            if (ok) {
                turns[i] = k;
                value[i] = t;
                if (place(i + 1, cells, fixed, turns, value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
