/*
 * Drives RotatePuzzleMain in Robolectric. Each piece is dragged onto the piece at its home spot so
 * the two swap, then it is tapped a quarter turn at a time until upright, and the main looper runs
 * 600 ms so the delayed level change happens. RotatePuzzleMain.level, maxLevel and
 * levels.reloadOnResume are the shared state: they are set in open before the activity is built
 * and checked afterwards. pieces() must be read again after every level change.
 */
package com.bradezo.gamespack.rotate_puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;

import com.bradezo.framework_library.PuzzlePiece;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import java.time.Duration;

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
public class RotatePuzzleGameTest {
    private ActivityController<RotatePuzzleMain> game;
    private RotatePuzzleView view;

    /**
     * maxLevel is set to the chosen level, so each solve must raise it by one. Open is set up
     * first because the Intent uses Open.appContext.
     */
    private void open(int level) {
        Robolectric.buildActivity(Open.class).setup();
        RotatePuzzleMain.maxLevel = level;
        levels.reloadOnResume = false;
        RotatePuzzleMain.level = level; // as levels does for ROTATE
        game = Robolectric.buildActivity(RotatePuzzleMain.class,
                new Intent(Open.appContext, RotatePuzzleMain.class)).setup();
        view = game.get().findViewById(ViewIds.puzzleView);
    }

    @Test
    public void swappingAndTurningEveryPieceHomeSolvesTheLevelAndUnlocksTheNext() {
        open(0);
        PuzzlePiece[] pieces = pieces();
        assertEquals(4, pieces.length);
        // A shuffle may leave every piece home and upright. Swapping the first two then gives
        // solve work to do, so the level change comes from the test's moves.
        if (solved(pieces)) drag(pieces[0], pieces[1]);
        // Level 1 only swaps; level 2 also turns one piece, which must be turned back upright.
        solve(pieces);
        assertEquals(1, RotatePuzzleMain.level);
        // Level 2 has a new pieces array, which is read afresh.
        solve(pieces());
        assertEquals(2, RotatePuzzleMain.level);
        assertEquals(2, RotatePuzzleMain.maxLevel);
        assertTrue(levels.reloadOnResume);

        game.pause().stop().destroy();
        assertEquals(2, GameConfig.prefs.getInt("RotateJigsawLastOpenLevel", 0));
        // Zeroed so that Start must restore maxLevel from the saved progress.
        RotatePuzzleMain.maxLevel = 0;
        Robolectric.buildActivity(Start.class).setup();
        assertEquals(2, RotatePuzzleMain.maxLevel);
    }

    @Test
    public void solvingTheLastLevelPlaysItAgain() {
        int last = RotatePuzzleMain.levelTable.length - 1;
        open(last);
        solve(pieces());
        assertEquals(last, RotatePuzzleMain.level);
        assertEquals(RotatePuzzleMain.levelTable[last][0] * RotatePuzzleMain.levelTable[last][1], pieces().length);
        // The replayed last level opens unsolved again.
        assertTrue(!solved(pieces()));
        game.pause().stop().destroy();
        assertEquals(last, GameConfig.prefs.getInt("RotateJigsawLastOpenLevel", 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w64dp-h200dp-mdpi") // the square board is 64 px, the picture's size
    public void aPictureAlreadyOfTheBoardsSizeIsCutIntoPieces() {
        open(0);
        for (PuzzlePiece piece : pieces()) assertNotNull(piece);
    }

    /**
     * Positions are fixed first and rotations second, so the not-yet-solved check before each tap
     * runs with every piece home. The saved level lets that check confirm nothing advanced early.
     */
    private void solve(PuzzlePiece[] pieces) {
        int level = RotatePuzzleMain.level;
        for (PuzzlePiece piece : pieces) {
            // Each drag puts the piece home, and, as the assertions expect, the piece that was
            // there takes the old spot. A piece that is already home never sits on another piece's
            // home, so one pass settles every position when the homes are distinct.
            if (piece.getX() != piece.getHomeX() || piece.getY() != piece.getHomeY()) {
                drag(piece, at(pieces, piece.getHomeX(), piece.getHomeY()));
                assertEquals(piece.getHomeX(), piece.getX());
                assertEquals(piece.getHomeY(), piece.getY());
            }
        }
        for (PuzzlePiece piece : pieces) {
            while (piece.getRotation() != 0f) {
                // Every piece home but one turned: not solved yet.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
                assertEquals(level, RotatePuzzleMain.level);
                tap(piece);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Matches the exact integer position. A miss fails the test and names the spot it looked for.
     */
    private static PuzzlePiece at(PuzzlePiece[] pieces, int x, int y) {
        for (PuzzlePiece p : pieces) if (p.getX() == x && p.getY() == y) return p;
        throw new AssertionError("no piece at " + x + "," + y);
    }

    /**
     * Grabs the piece at its centre and moves so that centre lands on the target's centre. For 100
     * px pieces at (0, 0) and (100, 0), down is at (50, 50) and move and up are at (150, 50).
     */
    private void drag(PuzzlePiece piece, PuzzlePiece onto) {
        int w = piece.getWidth() / 2, h = piece.getHeight() / 2;
        int toX = onto.getX() + w, toY = onto.getY() + h;
        touch(MotionEvent.ACTION_DOWN, piece.getX() + w, piece.getY() + h);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * Down and up at one spot make a tap. The draw applies the queued turn.
     */
    private void tap(PuzzlePiece piece) {
        int x = piece.getX() + piece.getWidth() / 2, y = piece.getY() + piece.getHeight() / 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // The queued quarter turn is applied when the view next draws.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private void touch(int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Reads the private pieces field by reflection, so renaming it breaks these tests only at run
     * time.
     */
    private PuzzlePiece[] pieces() {
        return ReflectionHelpers.getField(view, "pieces");
    }

    /**
     * Solved means every piece is at its home and its rotation is exactly 0.
     */
    private static boolean solved(PuzzlePiece[] pieces) {
        for (PuzzlePiece p : pieces) {
            if (p.getX() != p.getHomeX() || p.getY() != p.getHomeY() || p.getRotation() != 0f) return false;
        }
        return true;
    }
}
