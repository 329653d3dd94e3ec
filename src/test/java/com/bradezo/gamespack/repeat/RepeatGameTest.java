/*
 * Robolectric tests for the repeat memory game. Before each test, level 0 is opened the way the
 * level chooser does it. Each 500 ms tick of the main looper moves the sequence display on, and
 * watchSequence checks that every step lights its cell and that taps during the show change
 * nothing. Taps map a cell to screen pixels below topOffset. A correct cell is reset from a
 * java.util.Timer, so waitForReset waits in real time before idling the looper. The tests check
 * that a full correct repeat wins and opens the next level, and that a wrong tap replays the same
 * sequence.
 */
package com.bradezo.gamespack.repeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;

import bradezo.easter.pack.Open;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.resources.GameConfig;
import app.resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class RepeatGameTest {
    private ActivityController<RepeatMain> controller;
    private RepeatView view;

    @Before
    public void openLevelOne() {
        Robolectric.buildActivity(Open.class).setup();
        // As levels does for REPEAT: the chosen level goes into RepeatMain.level.
        RepeatMain.maxLevel = 0;
        RepeatMain.level = 0;
        controller = Robolectric.buildActivity(RepeatMain.class).setup();
        view = controller.get().findViewById(ViewIds.repeatView);
    }

    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Waits while the sequence plays, checking that each cell lights in its turn. */
    private void watchSequence() {
        // Each tick lights the next cell. A tap on the first cell while it plays must leave the
        // state at SHOW.
        for (Point p : RepeatMain.solution) {
            tick();
            assertSame(RepeatMain.CellState.CORRECT, RepeatMain.cellStates[p.x][p.y]);
            tap(RepeatMain.solution[0]);
            assertEquals(RepeatMain.GameState.SHOW, RepeatMain.gameState);
        }
        tick();
        assertEquals(RepeatMain.GameState.START, RepeatMain.gameState);
    }

    private void tap(Point cell) {
        // Point.x is the row and Point.y the column, so the x pixel comes from cell.y and the y
        // pixel from cell.x, offset by topOffset.
        int x = cell.y * RepeatMain.cellWidth + RepeatMain.cellWidth / 2;
        int y = RepeatMain.topOffset + cell.x * RepeatMain.cellHeight + RepeatMain.cellHeight / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** RepeatView resets a right cell from a java.util.Timer 100 ms after the tap. */
    private static void waitForReset() throws InterruptedException {
        // The sleep is real time, longer than the 100 ms timer. Idling afterwards runs whatever is
        // then queued on the main looper.
        Thread.sleep(250);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void repeatingTheSequenceWinsAndOpensTheNextLevel() throws Exception {
        assertEquals(RepeatMain.stepsPerLevel[0], RepeatMain.solution.length);
        watchSequence();
        for (Point p : RepeatMain.solution) {
            tap(p);
            waitForReset();
        }
        assertEquals(RepeatMain.GameState.WIN, RepeatMain.gameState);
        // Three 500 ms ticks after the win are enough for level 1's sequence to start showing.
        for (int i = 0; i < 3; i++) tick();
        assertEquals(1, RepeatMain.level);
        assertEquals(1, RepeatMain.maxLevel);
        assertEquals(RepeatMain.GameState.SHOW, RepeatMain.gameState);
        assertEquals(RepeatMain.stepsPerLevel[1], RepeatMain.solution.length);
        controller.pause().stop().destroy();
        assertEquals(1, GameConfig.prefs.getInt("RepeatLastOpenLevel", 0));
    }

    @Test
    public void aWrongTapEndsTheGameAndReplaysTheSameSequence() throws Exception {
        Point[] sequence = RepeatMain.solution;
        watchSequence();
        tap(sequence[0]);
        waitForReset();
        // Same row, next column, wrapping with % cols, so the tapped cell always differs from the
        // expected one.
        Point wrong = new Point(sequence[1].x, (sequence[1].y + 1) % RepeatMain.cols);
        tap(wrong);
        assertEquals(RepeatMain.GameState.GAME_OVER, RepeatMain.gameState);
        for (int i = 0; i < 3; i++) tick();
        // After the game is over, the same array instance is kept, not a new sequence.
        assertSame(sequence, RepeatMain.solution);
        watchSequence();
        assertTrue(RepeatView.active);
        for (Point p : sequence) {
            tap(p);
            waitForReset();
        }
        assertEquals(RepeatMain.GameState.WIN, RepeatMain.gameState);
        // The replayed win is checked before any tick, and maxLevel is still 0 at that point.
        assertEquals(0, RepeatMain.maxLevel);
    }
}
