/*
 * Robolectric tests for Mahjong that replace the random deal with a fixed one and tap tiles at
 * screen points computed from the game's geometry. The board is indexed as layer, row, column, and
 * a value of zero or more is a tile. After a pair is taken, a value of -4 is read from both of its
 * cells. removalOrder lists the tiles in an order that can be cleared two by two. deal writes
 * values into that order and calls checkGameState. pressOk closes the dialog a cleared or stuck
 * board shows.
 */
package com.bradezo.gamespack.mahjong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import com.bradezo.gamespack.Start;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.resources.GameConfig;
import bradezo.easter.pack.Open;
import bradezo.easter.pack.R;

@RunWith(RobolectricTestRunner.class)
public class MahjongGameTest {
    private MahjongMain game;

    @Before
    public void openAndStart() {
        // Open fills GameConfig; Start loads the saved progress.
        Activity open = Robolectric.buildActivity(Open.class).setup().get();
        Robolectric.buildActivity(Start.class, shadowOf(open).getNextStartedActivity()).setup();
    }

    // Opens a level the way levels does: the index goes into the static field first.
    private void play(int level) {
        MahjongMain.level = level;
        game = Robolectric.buildActivity(MahjongMain.class).setup().get();
        // Runs the work that setup posted on the main looper, so the board is ready.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The tiles in an order that can be taken two by two: top layer first, outer columns first.
    private List<int[]> removalOrder() {
        int[][][] board = game.board;
        int min = Integer.MAX_VALUE, max = 0;
        List<int[]> cells = new ArrayList<>();
        for (int l = 0; l < board.length; l++)
            for (int r = 0; r < board[l].length; r++)
                for (int c = 0; c < board[l][r].length; c++)
                    if (board[l][r][c] >= 0) {
                        cells.add(new int[] {l, r, c});
                        min = Math.min(min, c);
                        max = Math.max(max, c);
                    }
        final int centre = min + max;
        cells.sort((a, b) -> a[0] != b[0] ? b[0] - a[0]
                : Math.abs(2 * b[2] - centre) - Math.abs(2 * a[2] - centre));
        return cells;
    }

    // Deals the given values to the cells (a fixed deal instead of the random one).
    private void deal(List<int[]> cells, int[] values) {
        for (int i = 0; i < cells.size(); i++) {
            int[] cell = cells.get(i);
            game.board[cell[0]][cell[1]][cell[2]] = values[i];
        }
        game.checkGameState();
    }

    /**
     * Gives value i / 4, so each value fills four cells in a row: cells 0 to 3 get 0, cells 4 to 7
     * get 1. Two neighbouring cells in removal order therefore always match, and 36 cells use
     * values 0 to 8.
     */
    private int[] inOrder(List<int[]> cells) {
        int[] values = new int[cells.size()];
        for (int i = 0; i < values.length; i++) values[i] = i / 4;
        return values;
    }

    private void tap(int[] cell) {
        // Rows and columns step by half a tile, and each layer shifts the tile right and up by
        // tileSpacing; the added half tile aims at the tile's centre.
        float x = game.originX + cell[0] * game.tileSpacing + cell[2] * (game.tileWidth / 2) + game.tileWidth / 2;
        float y = game.originY - cell[0] * game.tileSpacing + cell[1] * (game.tileHeight / 2) + game.tileHeight / 2;
        long t = SystemClock.uptimeMillis();
        // Only a down event is sent, which is enough for the view to act on the tap.
        game.findViewById(R.id.mahjong_view).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private int at(int[] cell) {
        return game.board[cell[0]][cell[1]][cell[2]];
    }

    private int[] snapshot(List<int[]> cells) {
        int[] values = new int[cells.size()];
        for (int i = 0; i < values.length; i++) values[i] = at(cells.get(i));
        return values;
    }

    /**
     * Deals the matching order and taps every cell in turn, so each two taps take one pair and the
     * whole board is cleared.
     */
    private void clearBoard() {
        List<int[]> cells = removalOrder();
        deal(cells, inOrder(cells));
        for (int[] cell : cells) tap(cell);
    }

    private void pressOk() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must already be showing before its positive button is clicked; the looper
        // then runs what the click posted.
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pairUndoHintAndClearingTheLayoutOpensTheNext() {
        play(0);
        assertEquals(3, game.board.length);
        assertEquals(36, removalOrder().size());
        assertEquals("Hint", ((Button) game.findViewById(R.id.hint)).getText().toString());

        List<int[]> cells = removalOrder();
        deal(cells, inOrder(cells));
        int[] dealt = snapshot(cells);
        tap(cells.get(0));
        tap(cells.get(1));
        // Both tiles of the taken pair now read -4.
        assertEquals(-4, at(cells.get(0)));
        assertEquals(-4, at(cells.get(1)));

        game.findViewById(R.id.undo).performClick();
        assertArrayEquals(dealt, snapshot(cells));

        // The hint takes a free pair off for a moment and puts it back.
        game.findViewById(R.id.hint).performClick();
        int[] shown = snapshot(cells);
        List<Integer> hidden = new ArrayList<>();
        // The indices whose values differ from the deal are the tiles the hint has just lifted.
        for (int i = 0; i < shown.length; i++) if (shown[i] != dealt[i]) hidden.add(i);
        assertEquals(2, hidden.size());
        assertEquals(dealt[hidden.get(0)], dealt[hidden.get(1)]);
        // Two simulated seconds are enough for the hint to put the pair back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertArrayEquals(dealt, snapshot(cells));

        clearBoard();
        assertEquals(1, MahjongMain.level);
        assertEquals(1, MahjongMain.maxLevel);
        // The cleared layout raises level and maxLevel and saves the progress before OK is
        // pressed; OK then loads layout 1, which has two layers.
        assertEquals(1, GameConfig.prefs.getInt("MahjongLastOpenLevel", 0));
        pressOk();
        assertEquals(2, game.board.length);
        assertEquals(36, removalOrder().size());
    }

    @Test
    public void afterTheLastLayoutTheFirstComesAgain() {
        MahjongMain.maxLevel = TileSet.layouts.length - 1;
        play(TileSet.layouts.length - 1);
        clearBoard();
        // Clearing the last layout wraps to layout 0, and maxLevel stays on the last.
        assertEquals(0, MahjongMain.level);
        assertEquals(TileSet.layouts.length - 1, MahjongMain.maxLevel);
        pressOk();
        assertFalse(game.isFinishing());
        assertEquals(36, removalOrder().size());
    }

    @Test
    public void aCoveredTileCannotBeTakenAndNoMovesDealsAgain() {
        play(0);
        // Left: a top tile over one of its kind, and a free pair on the bottom layer.
        int[] top = {2, 3, 2}, under = {1, 2, 2}, left = {0, 0, 0}, right = {0, 0, 10};
        // Every tile is first marked taken, so only the four cells set next are tiles.
        for (int[] cell : removalOrder()) game.board[cell[0]][cell[1]][cell[2]] = -4;
        game.board[2][3][2] = 0;
        game.board[1][2][2] = 0;
        game.board[0][0][0] = 1;
        game.board[0][0][10] = 1;
        game.checkGameState();

        tap(top);
        tap(under);
        // Tapping the covered tile does not complete the pair, so both still hold 0.
        assertEquals(0, at(top));
        assertEquals(0, at(under));
        tap(left);
        tap(right);
        // Once the free pair is taken, only the covered pair is left and no move is possible; OK
        // then deals a full layout of 36 tiles again.
        assertEquals(-4, at(right));
        pressOk();
        assertEquals(36, removalOrder().size());
    }
}
