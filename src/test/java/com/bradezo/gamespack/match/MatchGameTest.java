/*
 * Robolectric tests for the triple-matching game, played with ACTION_UP taps at cell centres below
 * a header of height topOffset and checked through MatchMain's static fields. Tiles go in threes
 * of the same face. The last triple turned clears on a one-second timer that runs on its own
 * thread, or at once when the next pick begins. Each helper therefore polls in real time, idling
 * the main looper, until tilesLeft reaches 0. The tests cover clearing a level, saving the best
 * score, and the timer threads left behind.
 */
package com.bradezo.gamespack.match;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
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
public class MatchGameTest {
    private MatchView view;

    @Before
    public void openAndStart() {
        // Open fills GameConfig; Start loads the saved progress.
        Activity open = Robolectric.buildActivity(Open.class).setup().get();
        Robolectric.buildActivity(Start.class, shadowOf(open).getNextStartedActivity()).setup();
    }

    // Opens a level the way levels does: the index goes into the static field first.
    private ActivityController<MatchMain> play(int level) {
        MatchMain.level = level;
        ActivityController<MatchMain> game = Robolectric.buildActivity(MatchMain.class).setup();
        view = game.get().findViewById(ViewIds.matchView);
        return game;
    }

    // Turns over every triple, in face order; each new pick resolves the triple before it.
    private void clearBoard() throws InterruptedException {
        // There are one third as many faces as cells, and each face is tapped on all three of its
        // cells before the next face.
        int cells = MatchMain.rows * MatchMain.cols;
        for (int face = 0; face < cells / 3; face++) {
            for (int cell = 0; cell < cells; cell++) {
                if (MatchMain.faceIndexes[cell / MatchMain.cols][cell % MatchMain.cols] == face) {
                    float x = (cell % MatchMain.cols) * MatchMain.cellWidth + MatchMain.cellWidth / 2f;
                    float y = MatchMain.topOffset + (cell / MatchMain.cols) * MatchMain.cellHeight + MatchMain.cellHeight / 2f;
                    long t = SystemClock.uptimeMillis();
                    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
                }
            }
        }
        // The last triple goes when the view's one-second timer fires.
        for (int i = 0; i < 60 && MatchMain.tilesLeft != 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, MatchMain.tilesLeft);
        // Once the board is clear, simulated time runs on so the level change the view posts takes
        // effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    // Turns over the three tiles of one face on the 3 x 2 board.
    private void tapTriple(int face) {
        // Cells 0 to 5 of the 3 by 2 board are read row by row: row cell / 3, column cell % 3.
        for (int cell = 0; cell < 6; cell++)
            if (MatchMain.faceIndexes[cell / 3][cell % 3] == face)
                tap((cell % 3 + 0.5f) * MatchMain.cellWidth, MatchMain.topOffset + (cell / 3 + 0.5f) * MatchMain.cellHeight);
    }

    @Test
    public void headerTapTurnsNoTileAndAnEarlyResolvedTripleLeavesTheNextItsSecond() throws Exception {
        play(0);
        // Half of topOffset is inside the header, so no tile turns over.
        tap(MatchMain.cellWidth / 2f, MatchMain.topOffset / 2f);
        assertEquals(MatchMain.TileState.SHIRT, MatchMain.tiles[0][0]);

        // Threads that already exist are recorded so that only timer threads started by this test
        // are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        long start = System.currentTimeMillis();
        tapTriple(0);
        // 700 ms is less than the first triple's one-second timer.
        Thread.sleep(700);
        // The next triple's first tap clears the first triple at once.
        tapTriple(1);
        // Six tiles minus the first triple, cleared by the new pick, leaves 3.
        assertEquals(3, MatchMain.tilesLeft);
        // Past the first triple's second, inside the second triple's.
        Thread.sleep(Math.max(0, start + 1350 - System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, MatchMain.tilesLeft);
        for (int i = 0; i < 30 && MatchMain.tilesLeft != 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, MatchMain.tilesLeft);
        // Only the last triple's timer thread is left.
        long timers = 0;
        // java.util.Timer threads are named "Timer-"; the loop polls until only one new one is
        // alive, the second triple's.
        for (int i = 0; i < 20 && timers != 1; i++) {
            Thread.sleep(50);
            timers = Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).count();
        }
        assertEquals(1, timers);
    }

    @Test
    public void clearingFirstLevelUnlocksNextAndSavesProgress() throws Exception {
        ActivityController<MatchMain> game = play(0);
        clearBoard();
        assertEquals(1, MatchMain.level);
        assertEquals(1, MatchMain.maxLevel);
        // The best score for level 0 is stored under the key with level number 1, and the new
        // level starts with every tile face down.
        assertEquals(2, MatchMain.bestScores[0]);
        assertEquals(MatchMain.TileState.SHIRT, MatchMain.tiles[0][0]);
        game.pause().stop().destroy();
        assertEquals(1, GameConfig.prefs.getInt("MatchLastOpenLevel", 0));
        assertEquals(2, GameConfig.prefs.getInt("MatchBestScoreLevel1", 0));
    }

    @Test
    public void lastLevelIsPlayedAgainAndItsBestIsSaved() throws Exception {
        int last = MatchMain.LEVEL_SIZES.length - 1;
        MatchMain.maxLevel = last;
        ActivityController<MatchMain> game = play(last);
        clearBoard();
        assertEquals(last, MatchMain.level);
        assertEquals(last, MatchMain.maxLevel);
        assertEquals(MatchMain.TileState.SHIRT, MatchMain.tiles[0][0]);
        game.pause().stop().destroy();
        // The best score for the last level is saved under the key with its one-based number.
        assertEquals(44, GameConfig.prefs.getInt("MatchBestScoreLevel" + (last + 1), 0));
    }
}
