/*
 * Plays Gomoku through its own touch and button handling, opened from Start. The board, win state
 * and sound flag are static, so tests read them directly and can place stones before a tap. Cells
 * count from 1; 1 is the player, 2 the computer and 0 empty.
 */
package com.bradezo.gamespack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.resources.ViewIds;
import bradezo.easter.pack.Open;

@RunWith(RobolectricTestRunner.class)
public class GomokuGameTest {
    GomokuMain main;
    GomokuView view;

    @Before
    public void openFromStart() {
        Open open = Robolectric.buildActivity(Open.class).setup().get();
        Start start = Robolectric.buildActivity(Start.class, shadowOf(open).getNextStartedActivity()).setup().get();
        ViewGroup menu = start.findViewById(ViewIds.contentView);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Every menu child is cast to Button, so the menu must hold only buttons.
            if (((Button) menu.getChildAt(i)).getText().toString().equals("Gomoku")) menu.getChildAt(i).performClick();
        }
        Intent intent = shadowOf(start).getNextStartedActivity();
        main = Robolectric.buildActivity(GomokuMain.class, intent).setup().get();
        view = main.findViewById(ViewIds.BOARD_VIEW_ID);
    }

    /** A tap on cell (x, y), counted from 1, through the view's touch handling. */
    void tap(int x, int y) {
        // Aims at the cell's center: with a cellWidth of 60, column 5 gives 4*60 + 30 = 270.
        int px = (x - 1) * GomokuMain.cellWidth + GomokuMain.cellWidth / 2;
        int py = (y - 1) * GomokuMain.cellHeight + GomokuMain.cellHeight / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, py, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, px, py, 0));
    }

    static int stones(int colour) {
        int n = 0;
        // Runs over columns 1..colCount and rows 1..rowCount and never reads index 0.
        for (int i = 1; i <= GomokuView.colCount; i++)
            for (int j = 1; j <= GomokuView.rowCount; j++)
                if (GameBoard.cells[i][j][0] == colour) n++;
        return n;
    }

    @Test
    public void tapPlaysAndComputerAnswersUndoTakesBothBack() {
        assertEquals(4, ((ViewGroup) main.findViewById(ViewIds.NEW_GAME_BUTTON_ID).getParent()).getChildCount());
        // One tap gives one stone each: the player's stone at (5, 6) and the computer's answer.
        tap(5, 6);
        assertEquals(1, GameBoard.cells[5][6][0]);
        assertEquals(1, stones(1));
        assertEquals(1, stones(2));
        // The ticker plays the move sound during play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // Idling 600 ms lets the ticker take the pending sound, clear soundToPlay to 0 and start
        // the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, GomokuMain.soundToPlay);
        assertTrue(shadowOf(main.soundPlayer).isReallyPlaying());

        // Tapping a taken cell, whether it holds the computer's last stone or the player's own,
        // places nothing and gets no answer.
        tap(GameBoard.lastX, GameBoard.lastY);
        tap(5, 6);
        assertEquals(1, stones(1));
        assertEquals(1, stones(2));

        main.findViewById(ViewIds.UNDO_BUTTON_ID).performClick();
        assertEquals(0, stones(1) + stones(2));
    }

    @Test
    public void fiveInARowWinsAndEndsTheGame() {
        // Four player stones are written straight onto the diagonal, so the tap at (5, 5) makes
        // five.
        for (int i = 1; i <= 4; i++) GameBoard.cells[i][i][0] = 1;
        tap(5, 5);
        assertEquals(1, GameBoard.state);
        assertArrayEquals(new int[][]{{1, 1}, {2, 2}, {3, 3}, {4, 4}, {5, 5}}, GameBoard.winLine);
        // A finished game gets no computer reply, and later taps are ignored until New Game clears
        // the board and sets state back to 0.
        assertEquals(0, stones(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, GomokuMain.soundToPlay);
        tap(7, 7);
        assertEquals(0, GameBoard.cells[7][7][0]);

        main.findViewById(ViewIds.NEW_GAME_BUTTON_ID).performClick();
        assertEquals(0, GameBoard.state);
        assertEquals(0, stones(1));
    }

    @Test
    public void computerBlocksFourAndTakesItsOwnFive() {
        // The three stones plus the tap make four in columns 1 to 4. Column 0 is off the board, so
        // (5, 1) is the only cell that blocks.
        for (int i = 1; i <= 3; i++) GameBoard.cells[i][1][0] = 1;
        tap(4, 1);
        assertEquals(2, GameBoard.cells[5][1][0]);

        // With its own four on row 8, the computer completes (5, 8) first. state becomes 1 for its
        // win as well, and the win line starts at column 1.
        for (int i = 1; i <= 4; i++) GameBoard.cells[i][8][0] = 2;
        tap(9, 1);
        assertEquals(2, GameBoard.cells[5][8][0]);
        assertEquals(1, GameBoard.state);
        assertEquals(1, GameBoard.winLine[0][0]);
    }

    @Test
    public void tapOutsideTheGridDoesNothing() {
        // Row rowCount + 1 and column colCount + 1 lie just past the grid.
        tap(1, GomokuView.rowCount + 1);
        tap(GomokuView.colCount + 1, 1);
        assertEquals(0, stones(1) + stones(2));
    }
}
