import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.jalrorel.sdk.android.AppCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;

/**
 * Match-3 from the mini-games menu, one game: a swap that makes no line swaps back, the last gem of a row is no
 * neighbour of the first of the next, then swaps that make lines (by tap, tap) bring the score down to the win.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MiniGameMatch3Test {

    @Test
    public void aSwapWithoutLineSwapsBackAndLinesBringTheScoreDownToTheWin() throws Exception {
        CdnServer cdn = GameHarness.cdn();
        GameHarness game = new GameHarness(cdn.url());
        game.toMainMenu();
        MiniGamesMenu.onKeyCollected('m');
        game.startMiniGame(1, Integer.getInteger("m3.level", 1));
        game.tapLeftSoft();
        game.waitForState(3, 20000);
        assertEquals(GameUtils.getPropertyOrKey("mini4"), game.dismissMessage());
        Match3Board board = (Match3Board) GameHarness.get(GameEngine.class, "matchScreen");
        int columns = (Integer) GameHarness.field(board, "columns");
        int rows = (Integer) GameHarness.field(board, "rows");
        waitIdle(game, board);

        // a swap that makes no line: the gems turn and come back
        byte[] before = types(board);
        int[] noLine = findSwap(before, columns, rows, false);
        swapByTaps(game, board, noLine[0], noLine[1]);
        waitIdle(game, board);
        assertArrayEquals(before, types(board));

        // the same swap by the keys, the select key pressed while the gems turn: the swap still ends as above
        for (int i = 0; i < 3 && (Integer) GameHarness.field(board, "selectedIndex") != noLine[0]; i++) {
            tapCell(game, board, noLine[0]);
        }
        int toward = noLine[1] == noLine[0] + 1 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_DOWN;
        game.key(toward);                                    // the first key shows the key cursor
        pressKey(game, toward);
        pressKey(game, KeyEvent.KEYCODE_DPAD_CENTER);
        waitIdle(game, board);
        assertArrayEquals(before, types(board));

        // the last gem of a row and the first of the next are no neighbours: the second tap only selects
        tapCell(game, board, columns - 1);
        tapCell(game, board, columns);
        assertEquals(-1, GameHarness.field(board, "swapStep"));
        assertEquals(columns, GameHarness.field(board, "selectedIndex"));
        tapCell(game, board, columns);
        assertEquals(-1, GameHarness.field(board, "selectedIndex"));

        // lines: each one takes points off the target until it is reached
        long end = System.currentTimeMillis() + 240000;
        while (!(Boolean) GameHarness.field(board, "solved")) {
            assertTrue("time over at " + GameEngine.headerText, !(Boolean) GameHarness.field(board, "timeOver"));
            assertTrue("not solved", System.currentTimeMillis() < end);
            if ((Boolean) GameHarness.field(board, "noMovesLeft")) {
                game.tapRightSoft();
                waitIdle(game, board);
                continue;
            }
            int[] swap = findSwap(types(board), columns, rows, true);
            int score = Integer.parseInt(GameEngine.headerText);
            swapByTaps(game, board, swap[0], swap[1]);
            waitIdle(game, board);
            assertTrue("a line scores", Integer.parseInt(GameEngine.headerText) < score);
        }
        assertEquals("0", GameEngine.headerText);
        if (GameHarness.state() == 3) {                      // "solved": a tap goes on
            game.runFor(1000);
            game.tap(GameEngine.screenWidth / 2, GameEngine.screenHeight / 2);
        }
        game.waitForState(27, 20000);
        cdn.stop();
    }

    /** A short key press, with no wait before it. */
    private static void pressKey(GameHarness game, int keyCode) {
        AppCtrl.midletview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        game.runFor(80);
        AppCtrl.midletview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        game.runFor(40);
    }

    private static HitBox[] cells(Match3Board board) {
        return (HitBox[]) GameHarness.field(board, "cells");
    }

    private static byte[] types(Match3Board board) {
        HitBox[] cells = cells(board);
        byte[] t = new byte[cells.length];
        for (int i = 0; i < t.length; i++) {
            t[i] = cells[i].type;
        }
        return t;
    }

    /**
     * Waits until no swap, clearing or falling runs and no line stands: twice, as a cascade may start a frame after a
     * clearing ends (the game thread may be between the two as the test reads), and long enough for a long cascade.
     */
    private static void waitIdle(GameHarness game, Match3Board board) {
        int columns = (Integer) GameHarness.field(board, "columns");
        int rows = (Integer) GameHarness.field(board, "rows");
        for (int i = 0; i < 2; i++) {
            game.waitFor(() -> GameHarness.state() != 3 || (Boolean) GameHarness.field(board, "solved")
                    || (Integer) GameHarness.field(board, "swapStep") < 0 && (Integer) GameHarness.field(board, "clearTimer") < 0
                    && (Integer) GameHarness.field(board, "selectedIndex") < 0 && lines(types(board), columns, rows) == 0,
                    30000, "idle board");
            game.runFor(200);
        }
    }

    private static void tapCell(GameHarness game, Match3Board board, int index) {
        int columns = (Integer) GameHarness.field(board, "columns");
        int rows = (Integer) GameHarness.field(board, "rows");
        int cw = (Integer) GameHarness.field(board, "cellWidth");
        int ch = (Integer) GameHarness.field(board, "cellHeight");
        int ox = ((Integer) GameHarness.field(board, "screenWidth") - cw * columns) >> 1;
        int oy = ((Integer) GameHarness.field(board, "screenHeight") - ch * rows) >> 1;
        game.tap(ox + (index % columns) * cw + cw / 2, oy + (index / columns) * ch + ch / 2);
    }

    /** Taps a, then b; a tap that falls in a frame the game does not draw is given again. */
    private static void swapByTaps(GameHarness game, Match3Board board, int a, int b) {
        for (int i = 0; i < 3 && (Integer) GameHarness.field(board, "selectedIndex") != a; i++) {
            tapCell(game, board, a);
        }
        tapCell(game, board, b);
        for (int i = 0; i < 2 && (Integer) GameHarness.field(board, "selectedIndex") == a
                && (Integer) GameHarness.field(board, "swapStep") < 0; i++) {
            tapCell(game, board, b);
        }
    }

    /** A neighbour swap that makes a line (the one that clears most), or one that makes none. */
    private static int[] findSwap(byte[] t, int columns, int rows, boolean line) {
        int[] best = null;
        int bestCount = 0;
        for (int i = 0; i < t.length; i++) {
            for (int j : new int[] {i + 1, i + columns}) {
                if (j >= t.length || (j == i + 1 && j % columns == 0) || t[i] == t[j]) {
                    continue;
                }
                byte[] s = t.clone();
                s[i] = t[j];
                s[j] = t[i];
                int count = lines(s, columns, rows);
                if (!line && count == 0) {
                    return new int[] {i, j};
                }
                if (line && count > bestCount) {
                    best = new int[] {i, j};
                    bestCount = count;
                }
            }
        }
        assertTrue("no such swap", best != null);
        return best;
    }

    /** Number of gems in lines of three or more. */
    private static int lines(byte[] t, int columns, int rows) {
        boolean[] in = new boolean[t.length];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                int i = r * columns + c;
                if (c + 2 < columns && t[i] == t[i + 1] && t[i] == t[i + 2]) {
                    in[i] = in[i + 1] = in[i + 2] = true;
                }
                if (r + 2 < rows && t[i] == t[i + columns] && t[i] == t[i + 2 * columns]) {
                    in[i] = in[i + columns] = in[i + 2 * columns] = true;
                }
            }
        }
        int n = 0;
        for (boolean b : in) {
            n += b ? 1 : 0;
        }
        return n;
    }
}
