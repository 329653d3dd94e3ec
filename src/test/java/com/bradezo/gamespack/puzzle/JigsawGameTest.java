/*
 * Robolectric tests for the jigsaw game. open sets the static level fields the way the level
 * chooser does, then starts PuzzleMain and looks up its board view. The pieces are read from
 * PuzzleView's private tiles field by reflection. drag moves a piece with a down, a move and an up
 * event centred on it. Solving the board sets advancePending, and after 600 ms of main-looper time
 * the game has moved to the next level, raised maxLevel and set levels.reloadOnResume. Destroying
 * the activity stores JigsawLastOpenLevel in GameConfig.prefs, which a fresh Start reads back.
 */
package com.bradezo.gamespack.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.bradezo.framework_library.PuzzlePiece;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.resources.GameConfig;
import app.resources.ViewIds;
import bradezo.easter.pack.Open;

@RunWith(RobolectricTestRunner.class)
public class JigsawGameTest {
    private ActivityController<PuzzleMain> game;
    private PuzzleView view;

    private void open(int level) {
        // Open is set up first, as when the app starts, and the intent below is built with
        // Open.appContext.
        Robolectric.buildActivity(Open.class).setup();
        PuzzleMain.maxLevel = level;
        // The flag is cleared so the test can see the win set it again.
        levels.reloadOnResume = false;
        PuzzleMain.level = level; // as levels does for JIGSAW
        game = Robolectric.buildActivity(PuzzleMain.class,
                new Intent(Open.appContext, PuzzleMain.class)).setup();
        view = game.get().findViewById(ViewIds.boardView);
    }

    @Test
    public void draggingEveryPieceHomeSolvesTheLevelAndUnlocksTheNext() throws Exception {
        open(0);
        PuzzlePiece[] pieces = pieces();
        assertEquals(4, pieces.length);
        // If the shuffle happened to leave every piece at home, piece 0 is dropped on piece 1's
        // place so that the board starts unsolved.
        if (solved(pieces)) drag(pieces[0], pieces[1].getX(), pieces[1].getY());
        assertTrue(!solved(pieces));
        solve(pieces);
        assertTrue(PuzzleMain.advancePending);
        // 600 ms of looper time covers the delayed move to the next level.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertEquals(1, PuzzleMain.level);
        assertEquals(1, PuzzleMain.maxLevel);
        assertTrue(levels.reloadOnResume);
        // Level index 1 is 3 columns by 2 rows, which is 6 pieces.
        assertEquals(6, pieces().length); // level 2 is 3 x 2

        game.pause().stop().destroy();
        assertEquals(1, GameConfig.prefs.getInt("JigsawLastOpenLevel", 0));
        PuzzleMain.maxLevel = 0;
        // Building Start must restore maxLevel from the saved JigsawLastOpenLevel.
        Robolectric.buildActivity(Start.class).setup();
        assertEquals(1, PuzzleMain.maxLevel);
    }

    @Test
    public void solvingTheLastLevelPlaysItAgain() throws Exception {
        // Each levelTable row holds the column and row counts at [0] and [1].
        int last = PuzzleMain.levelTable.length - 1;
        open(last);
        solve(pieces());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(last, PuzzleMain.level);
        // The last level is dealt again with the same piece count and shuffled, rather than moving
        // past the end of the table.
        assertEquals(PuzzleMain.levelTable[last][0] * PuzzleMain.levelTable[last][1], pieces().length);
        assertTrue(!solved(pieces()));
        game.pause().stop().destroy();
        assertEquals(last, GameConfig.prefs.getInt("JigsawLastOpenLevel", 0));
    }

    @Test
    public void aPieceDroppedOnNoPieceGoesBackAndNothingIsSolved() throws Exception {
        open(0);
        PuzzlePiece[] pieces = pieces();
        if (solved(pieces)) drag(pieces[0], pieces[1].getX(), pieces[1].getY());
        int[] before = positions(pieces);
        // Below the board: the strip under the bottom row holds no piece.
        drag(pieces[2], pieces[2].getX(), PuzzleView.viewHeight + 2 * pieces[2].getHeight());
        assertEquals(java.util.Arrays.toString(before), java.util.Arrays.toString(positions(pieces)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Even after the advance delay has passed, the level is still 0.
        assertEquals(0, PuzzleMain.level);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w64dp-h122dp-mdpi") // board 64 x 64 px (122 - banner 50 - frame 8), the picture's size
    public void aPictureAlreadyOfTheBoardsSizeIsCutIntoPieces() throws Exception {
        open(0);
        for (PuzzlePiece piece : pieces()) assertNotNull(piece);
    }

    /**
     * Only pieces that are away from home are dragged, and each must end up exactly on its home
     * coordinates.
     */
    private void solve(PuzzlePiece[] pieces) {
        for (PuzzlePiece piece : pieces) {
            if (piece.getX() != piece.getHomeX() || piece.getY() != piece.getHomeY()) {
                drag(piece, piece.getHomeX(), piece.getHomeY());
                assertEquals(piece.getHomeX(), piece.getX());
                assertEquals(piece.getHomeY(), piece.getY());
            }
        }
    }

    private void drag(PuzzlePiece piece, int toX, int toY) {
        int w = piece.getWidth() / 2, h = piece.getHeight() / 2;
        touch(MotionEvent.ACTION_DOWN, piece.getX() + w, piece.getY() + h);
        // The single move goes to the midpoint between the start centre and the target centre. For
        // example, a centre at x 10 heading for 50 moves through x 30.
        touch(MotionEvent.ACTION_MOVE, (piece.getX() + w + toX + w) / 2, (piece.getY() + h + toY + h) / 2);
        // The release is at the target's centre, so a piece that keeps the finger's offset ends
        // with its top-left corner at (toX, toY).
        touch(MotionEvent.ACTION_UP, toX + w, toY + h);
    }

    private void touch(int action, int x, int y) {
        // The down time and event time are 0. The event is recycled after dispatch because
        // MotionEvent.obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private PuzzlePiece[] pieces() throws Exception {
        Field tiles = PuzzleView.class.getDeclaredField("tiles");
        tiles.setAccessible(true);
        return (PuzzlePiece[]) tiles.get(view);
    }

    private static boolean solved(PuzzlePiece[] pieces) {
        for (PuzzlePiece p : pieces) {
            if (p.getX() != p.getHomeX() || p.getY() != p.getHomeY()) return false;
        }
        return true;
    }

    private static int[] positions(PuzzlePiece[] pieces) {
        int[] xy = new int[pieces.length * 2];
        for (int i = 0; i < pieces.length; i++) {
            xy[2 * i] = pieces[i].getX();
            xy[2 * i + 1] = pieces[i].getY();
        }
        return xy;
    }
}
