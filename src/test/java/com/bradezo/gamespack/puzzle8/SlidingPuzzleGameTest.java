/*
 * Robolectric tests for the sliding tile game on a 320 × 470 dp mdpi screen. A solved board has
 * tile ids 0 to n-1 in slot order, and the blank has the highest id. open sets the static level
 * fields the way the level chooser does and starts Puzzle8Main. ids reads the private tiles array
 * in slot order. A tap is a single ACTION_UP at a slot's centre. The tests check that winning
 * moves to the next level, or repeats the last one, that only tiles next to the blank slide, and
 * that a shuffle always gives a board the parity rule allows to be solved. solution finds the
 * shortest tap list on a 3 × 3 board by breadth-first search.
 */
package com.bradezo.gamespack.puzzle8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.bradezo.framework_library.PuzzlePiece;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import app.resources.GameConfig;
import app.resources.ViewIds;
import bradezo.easter.pack.Open;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class SlidingPuzzleGameTest {
    private ActivityController<Puzzle8Main> game;
    private Puzzle8View view;

    private void open(int level) {
        Robolectric.buildActivity(Open.class).setup();
        Puzzle8Main.maxLevel = level;
        levels.reloadOnResume = false;
        Puzzle8Main.level = level; // as levels does for PUZZLE_N
        game = Robolectric.buildActivity(Puzzle8Main.class,
                new Intent(Open.appContext, Puzzle8Main.class)).setup();
        view = game.get().findViewById(ViewIds.boardView);
    }

    @Test
    public void slidingTilesUntilWholeSolvesTheLevelAndUnlocksTheNext() throws Exception {
        open(0);
        int[] start = ids();
        assertEquals(9, start.length);
        assertNotEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8]", Arrays.toString(start));
        // Each entry is the slot the blank moves into next. Tapping that slot slides its tile into
        // the blank.
        for (int slot : solution(start)) tap(slot);
        assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8]", Arrays.toString(ids()));
        assertTrue(Puzzle8Main.advancePending);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertEquals(1, Puzzle8Main.level);
        assertEquals(1, Puzzle8Main.maxLevel);
        assertTrue(levels.reloadOnResume);

        game.pause().stop().destroy();
        assertEquals(1, GameConfig.prefs.getInt("Puzzle8LastOpenLevel", 0));
        Puzzle8Main.maxLevel = 0;
        Robolectric.buildActivity(Start.class).setup();
        assertEquals(1, Puzzle8Main.maxLevel);
    }

    @Test
    public void solvingTheLastLevelPlaysItAgain() {
        int last = Puzzle8Main.levelTable.length - 1;
        open(last);
        // Shuffles again, noting each slot the blank leaves; tapping them in reverse solves it.
        LinkedList<Integer> blanks = new LinkedList<>();
        // Before each random draw during the shuffle, the blank's current slot is pushed to the
        // front of the list, unless it equals the head, so repeated draws with no move leave no
        // duplicates. Read from the front, the list retraces the blank's path back to the start.
        view.random = new Random() {
            @Override
            public int nextInt(int bound) {
                // The slot is boxed so that equals also works when peek returns null on the empty
                // list.
                Integer blank = indexOf(ids(), view.blankId);
                if (!blank.equals(blanks.peek())) blanks.push(blank);
                return super.nextInt(bound);
            }
        };
        view.startGame();
        for (int slot : blanks) tap(slot);
        String solved = Arrays.toString(ids());
        assertTrue(Puzzle8Main.advancePending);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(last, Puzzle8Main.level);
        assertEquals(Puzzle8Main.levelTable[last][0] * Puzzle8Main.levelTable[last][1], ids().length);
        // After the replay the board must differ from the solved one, so the last level was
        // shuffled again.
        assertNotEquals(solved, Arrays.toString(ids()));
        game.pause().stop().destroy();
        assertEquals(last, GameConfig.prefs.getInt("Puzzle8LastOpenLevel", 0));
    }

    @Test
    public void onlyATileNextToTheBlankSlides() throws Exception {
        open(0);
        int[] before = ids();
        int blank = indexOf(before, 8);
        for (int slot = 0; slot < 9; slot++) {
            // Manhattan distance 1 means the slot shares an edge with the blank. With the blank at
            // slot 4, those are slots 1, 3, 5 and 7.
            boolean next = Math.abs(slot / 3 - blank / 3) + Math.abs(slot % 3 - blank % 3) == 1;
            if (slot != blank && !next) {
                tap(slot);
                assertEquals(Arrays.toString(before), Arrays.toString(ids()));
            }
        }
        // the right-edge strip that no column covers (320 px / 3 columns leaves 2 px)
        touchUp(319, (blank / 3) * view.tileHeight + 5);
        assertEquals(Arrays.toString(before), Arrays.toString(ids()));
        // a tap just below the top edge of a neighbour slides it, whatever the banner height
        int neighbour = blank >= 3 ? blank - 3 : blank + 3;
        touchUp((neighbour % 3) * view.tileWidth + view.tileWidth / 2, (neighbour / 3) * view.tileHeight + 2);
        // The tapped tile moves into the blank's slot, and the blank's id 8 moves to the
        // neighbour's slot.
        assertEquals(before[neighbour], ids()[blank]);
        assertEquals(8, ids()[neighbour]);
    }

    @Test
    public void everyShuffleLeavesASolvableBoard() throws Exception {
        open(0);
        // Each pair is the column count and the row count, set on the static fields before every
        // shuffle.
        for (int[] size : new int[][] {{6, 6}, {4, 4}, {3, 5}}) {
            Puzzle8Main.columnCount = size[0];
            Puzzle8Main.rowCount = size[1];
            for (int n = 0; n < 15; n++) {
                view.startGame();
                int[] ids = ids();
                int cols = size[0], blank = indexOf(ids, ids.length - 1);
                // The blank's distance from the bottom-right slot must have the same parity as the
                // inversion count. Each slide is one swap, which flips the parity, and moves the
                // blank one step, which changes the distance by 1. A solved board starts with 0
                // and 0.
                int distance = (cols - 1 - blank % cols) + (size[1] - 1 - blank / cols);
                assertEquals(Arrays.toString(ids), distance % 2, parity(ids));
            }
        }
    }

    @Test
    public void aBoardStartedAgainAfterItsReleaseIsShuffled() {
        open(0);
        // A board started after releaseResources must still be shuffled.
        view.releaseResources();
        view.startGame();
        assertNotEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8]", Arrays.toString(ids()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w64dp-h122dp-mdpi") // board 64 x 64 px (122 - banner 50 - frame 8), the picture's size
    public void aPictureAlreadyOfTheBoardsSizeIsCutIntoTiles() {
        open(0);
        for (PuzzlePiece tile : (PuzzlePiece[]) ReflectionHelpers.getField(view, "tiles")) assertNotNull(tile);
    }

    private void tap(int slot) {
        // The column is slot % cols and the row is slot / cols, and the tap goes at the centre of
        // that cell.
        touchUp((slot % view.cols) * view.tileWidth + view.tileWidth / 2, (slot / view.cols) * view.tileHeight + view.tileHeight / 2);
    }

    private void touchUp(int x, int y) {
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Tile ids slot by slot. */
    private int[] ids() {
        PuzzlePiece[] tiles = ReflectionHelpers.getField(view, "tiles");
        int[] ids = new int[tiles.length];
        for (int i = 0; i < tiles.length; i++) ids[i] = tiles[i].getId();
        return ids;
    }

    private static int indexOf(int[] a, int v) {
        for (int i = 0; i < a.length; i++) if (a[i] == v) return i;
        return -1;
    }

    private static int parity(int[] a) {
        int inversions = 0;
        // Inversions are counted over every pair i < j with a[i] > a[j], the blank included.
        for (int i = 0; i < a.length; i++) for (int j = i + 1; j < a.length; j++) if (a[i] > a[j]) inversions++;
        return inversions % 2;
    }

    /** Shortest list of slots to tap on a 3 x 3 board (breadth-first search). */
    private static LinkedList<Integer> solution(int[] start) {
        // Each state is the ids as a string of digits, with '8' as the blank. parent maps every
        // state reached to the state it came from, and the start maps to null.
        String goal = "012345678", from = "";
        for (int id : start) from += id;
        Map<String, String> parent = new HashMap<>();
        parent.put(from, null);
        ArrayDeque<String> queue = new ArrayDeque<>();
        queue.add(from);
        // The start must be solvable. Otherwise the goal is never reached, the queue empties and
        // poll returns null.
        while (!parent.containsKey(goal)) {
            String s = queue.poll();
            int b = s.indexOf('8');
            // The candidates are the slots above, below, left and right of the blank. Left and
            // right are replaced by -1 at the row edges, so the blank never wraps to another row.
            for (int t : new int[] {b - 3, b + 3, b % 3 > 0 ? b - 1 : -1, b % 3 < 2 ? b + 1 : -1}) {
                if (t < 0 || t > 8) continue;
                char[] c = s.toCharArray();
                c[b] = c[t];
                c[t] = '8';
                String next = new String(c);
                if (!parent.containsKey(next)) {
                    parent.put(next, s);
                    queue.add(next);
                }
            }
        }
        LinkedList<Integer> taps = new LinkedList<>();
        // The chain is walked back from the goal. Each state's blank slot is the tap that reached
        // it, and addFirst keeps the taps in start-to-goal order. The start adds nothing because
        // its parent is null.
        for (String s = goal; parent.get(s) != null; s = parent.get(s)) taps.addFirst(s.indexOf('8'));
        return taps;
    }
}
