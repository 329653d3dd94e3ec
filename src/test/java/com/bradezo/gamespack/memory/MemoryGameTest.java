/*
 * Robolectric tests for the pairs memory game, played with ACTION_UP taps at card centres below a
 * header of height headerHeight and checked through MemoryMain's static fields. The last pair
 * turned is settled by a one-second flip timer that runs on its own thread, or at once when the
 * next card is picked. The helpers therefore poll in real time, idling the main looper, until
 * remainingCards is 0. The tests cover unlocking and saving progress, mismatches, the timer
 * threads and replaying the last level.
 */
package com.bradezo.gamespack.memory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bradezo.gamespack.Start;

import java.time.Duration;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.resources.GameConfig;
import app.resources.ViewIds;
import bradezo.easter.pack.Open;

@RunWith(RobolectricTestRunner.class)
public class MemoryGameTest {
    private MemoryView view;

    @Before
    public void openAndStart() {
        // Open fills GameConfig; Start loads the saved progress.
        Activity open = Robolectric.buildActivity(Open.class).setup().get();
        Robolectric.buildActivity(Start.class, shadowOf(open).getNextStartedActivity()).setup();
    }

    // Opens a level the way levels does: the index goes into the static field first.
    private ActivityController<MemoryMain> play(int level) {
        // The level index must be set before the activity is built, because building reads it.
        MemoryMain.levelIndex = level;
        ActivityController<MemoryMain> game = Robolectric.buildActivity(MemoryMain.class).setup();
        view = game.get().findViewById(ViewIds.memoryView);
        return game;
    }

    private void tap(int row, int col) {
        float x = col * MemoryMain.cellWidth + MemoryMain.cellWidth / 2f;
        float y = MemoryMain.headerHeight + row * MemoryMain.cellHeight + MemoryMain.cellHeight / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    // Turns over every pair, in face order; each new pick resolves the pair before it.
    private void clearBoard() throws InterruptedException {
        // Taps both cards of face 0, then of face 1, and so on, so every pick makes a match.
        for (int face = 0; face < MemoryMain.rows * MemoryMain.cols / 2; face++) {
            for (int cell = 0; cell < MemoryMain.rows * MemoryMain.cols; cell++) {
                if (MemoryMain.faceIndexes[cell / MemoryMain.cols][cell % MemoryMain.cols] == face) {
                    tap(cell / MemoryMain.cols, cell % MemoryMain.cols);
                }
            }
        }
        // The last pair goes when the view's one-second flip timer fires.
        for (int i = 0; i < 60 && MemoryMain.remainingCards != 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, MemoryMain.remainingCards);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    @Test
    public void clearingTwoByTwoUnlocksNextLevelAndKeepsBestAcrossRestart() throws Exception {
        ActivityController<MemoryMain> game = play(0);
        // Level 0 is a 2 by 2 board with two pairs.
        assertEquals(2, MemoryMain.rows * MemoryMain.cols / 2);
        clearBoard();
        assertEquals(1, MemoryMain.levelIndex);
        assertEquals(1, MemoryMain.highestLevel);
        // A turned pair counts as one try, so clearing two pairs with no miss records a best of 2
        // tries.
        assertEquals(2, MemoryMain.bestTries[0]);
        assertEquals(MemoryMain.CardState.SHIRT, MemoryMain.cards[0][0]);

        // The back key is sent before teardown so the activity goes through its exit path before
        // being destroyed.
        game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.pause().stop().destroy();
        // The statics are cleared so Start must read the highest level and best tries back from
        // the preferences.
        MemoryMain.bestTries = null;
        MemoryMain.highestLevel = 0;
        Robolectric.buildActivity(Start.class, new Intent()).setup();
        assertEquals(1, MemoryMain.highestLevel);
        assertEquals(2, MemoryMain.bestTries[0]);
    }

    @Test
    public void headerTapAndMismatchLeaveCardsFaceDown() {
        play(0);
        long t = SystemClock.uptimeMillis();
        // x = 5 at half the header height is in the header row, so no card turns over.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, MemoryMain.headerHeight / 2f, 0));
        assertEquals(MemoryMain.CardState.SHIRT, MemoryMain.cards[0][0]);

        int first = MemoryMain.faceIndexes[0][0];
        // Finds a cell, counted 0 to 3 row by row, whose face differs from cell 0's: cell 1 if it
        // differs, otherwise cell 2, otherwise cell 3. Example: faces {0,0,1,1} give 2.
        int other = MemoryMain.faceIndexes[0][1] != first ? 1 : MemoryMain.faceIndexes[1][0] != first ? 2 : 3;
        tap(0, 0);
        tap(other / 2, other % 2);
        assertEquals(1, MemoryMain.tries);
        // A third pick turns the unmatched pair back at once.
        int third = other == 3 ? 1 : 3;
        tap(third / 2, third % 2);
        assertEquals(MemoryMain.CardState.SHIRT, MemoryMain.cards[0][0]);
        assertEquals(MemoryMain.CardState.SHIRT, MemoryMain.cards[other / 2][other % 2]);
        // The mismatch takes nothing off the board, so all 4 cards remain.
        assertEquals(4, MemoryMain.remainingCards);
    }

    // Turns over the two cards of one face on the 2 x 2 board.
    private void tapPair(int face) {
        for (int cell = 0; cell < 4; cell++)
            if (MemoryMain.faceIndexes[cell / 2][cell % 2] == face)
                tap(cell / 2, cell % 2);
    }

    @Test
    public void anEarlyResolvedPairLeavesTheNextItsSecond() throws Exception {
        play(0);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Times are measured from here, before the first pair is turned.
        long start = System.currentTimeMillis();
        tapPair(0);
        Thread.sleep(700);
        // The next pair's first tap clears the first pair at once.
        tapPair(1);
        // The first pair was cleared when the second pair's first card was picked.
        assertEquals(2, MemoryMain.remainingCards);
        // Past the first pair's second, inside the second pair's.
        Thread.sleep(Math.max(0, start + 1350 - System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, MemoryMain.remainingCards);
        for (int i = 0; i < 30 && MemoryMain.remainingCards != 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, MemoryMain.remainingCards);
        // Only the last pair's timer thread is left.
        long timers = 0;
        // Polls until exactly one new "Timer-" thread, the one from the last pair, is still alive.
        for (int i = 0; i < 20 && timers != 1; i++) {
            Thread.sleep(50);
            timers = Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).count();
        }
        assertEquals(1, timers);
    }

    @Test
    public void lastLevelIsPlayedAgainAndItsBestIsSaved() throws Exception {
        int last = MemoryMain.levelSizes.length - 1;
        MemoryMain.highestLevel = last;
        ActivityController<MemoryMain> game = play(last);
        clearBoard();
        assertEquals(last, MemoryMain.levelIndex);
        assertEquals(last, MemoryMain.highestLevel);
        assertEquals(MemoryMain.CardState.SHIRT, MemoryMain.cards[0][0]);
        game.pause().stop().destroy();
        // The best score is stored under the key with the one-based level number.
        assertEquals(72, GameConfig.prefs.getInt("BestScoreLevel" + (last + 1), 0));
    }
}
