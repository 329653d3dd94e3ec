/*
 * Drives RotateMain in Robolectric by tapping the centre of each piece on its RotateView until
 * every piece is upright, then runs the main looper 600 ms so the delayed level change happens.
 * The statics in RotateMain and levels are the shared state: open sets them before the activity is
 * built, and the tests read them back to check the level, the unlock, the reload flag and the
 * saved preference. A tap only takes effect after a draw, and pieces() must be read again after
 * each level change.
 */
package com.bradezo.gamespack.rotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
public class RotateGameTest {
    private ActivityController<RotateMain> game;
    private RotateView view;

    /**
     * Open is set up first because the Intent below is built on Open.appContext. The statics are
     * set before setup so the activity starts at the chosen level, and reloadOnResume starts false
     * so a test can see whether solving sets it.
     */
    private void open(int level, int highest) {
        Robolectric.buildActivity(Open.class).setup();
        RotateMain.highestLevel = highest;
        levels.reloadOnResume = false;
        RotateMain.levelIndex = level; // as levels does for ROTATE_ONLY
        game = Robolectric.buildActivity(RotateMain.class,
                new Intent(Open.appContext, RotateMain.class)).setup();
        view = game.get().findViewById(ViewIds.rotateViewId);
    }

    @Test
    public void turningEveryPieceUprightSolvesTheLevelAndUnlocksTheNext() {
        open(0, 0);
        PuzzlePiece[] pieces = pieces();
        assertEquals(4, pieces.length);
        // Every piece starts turned, so no level opens already solved.
        for (PuzzlePiece piece : pieces) assertNotEquals(0f, piece.getRotation(), 0f);
        int firstPicture = RotateMain.imageResId;

        for (int i = 0; i < pieces.length; i++) {
            // Quarter turns still needed, since each tap adds 90 degrees: a piece at 90 needs (360
            // - 90) / 90 = 3 taps, and one at 270 needs 1.
            int taps = (360 - (int) pieces[i].getRotation()) / 90;
            for (int t = 0; t < taps; t++) {
                // Just before the last tap of the last piece, the level must still be 0, so the
                // level changes only once every piece is upright.
                if (i == pieces.length - 1 && t == taps - 1) {
                    // One piece still turned: the level is not solved yet.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
                    assertEquals(0, RotateMain.levelIndex);
                }
                tap(pieces[i]);
            }
            assertEquals(0f, pieces[i].getRotation(), 0f);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertEquals(1, RotateMain.levelIndex);
        assertEquals(1, RotateMain.highestLevel);
        assertTrue(levels.reloadOnResume);
        assertNotEquals(firstPicture, RotateMain.imageResId); // the next level shows the next picture
        assertEquals(4, pieces().length); // level 2 is 2 x 2 again, freshly turned
        for (PuzzlePiece piece : pieces()) assertNotEquals(0f, piece.getRotation(), 0f);

        // Destroying the activity saves the open level. highestLevel is then zeroed so that
        // setting up Start has to restore it from the saved progress.
        game.pause().stop().destroy();
        assertEquals(1, GameConfig.prefs.getInt("RotateLastOpenLevel", 0));
        RotateMain.highestLevel = 0;
        Robolectric.buildActivity(Start.class).setup();
        assertEquals(1, RotateMain.highestLevel);
    }

    @Test
    public void solvingAnEarlierLevelKeepsTheHighestLevel() {
        // Highest unlocked is 5, so solving level 0 moves to level 1 but must neither lower
        // highestLevel nor set reloadOnResume.
        open(0, 5);
        solve();
        assertEquals(1, RotateMain.levelIndex);
        assertEquals(5, RotateMain.highestLevel);
        assertFalse(levels.reloadOnResume);
    }

    @Test
    public void solvingTheLastLevelPlaysItAgain() {
        // The first two entries of each levelTable row give the grid, and their product is the
        // piece count checked below.
        int last = RotateMain.levelTable.length - 1;
        open(last, last);
        solve();
        assertEquals(last, RotateMain.levelIndex);
        assertEquals(RotateMain.levelTable[last][0] * RotateMain.levelTable[last][1], pieces().length);
        for (PuzzlePiece piece : pieces()) assertNotEquals(0f, piece.getRotation(), 0f);
        game.pause().stop().destroy();
        assertEquals(last, GameConfig.prefs.getInt("RotateLastOpenLevel", 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w64dp-h200dp-mdpi") // the square board is 64 px, the picture's size
    public void aPictureAlreadyOfTheBoardsSizeIsCutIntoPieces() {
        open(0, 0);
        for (PuzzlePiece piece : pieces()) assertNotNull(piece);
    }

    /**
     * Taps each piece until it is upright, then idles 600 ms for the level change.
     */
    private void solve() {
        for (PuzzlePiece piece : pieces()) {
            while (piece.getRotation() != 0f) tap(piece);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Down and up at one spot with no move between them make a tap. createBitmap throws when the
     * view has no width or height, so the view must already be laid out.
     */
    private void tap(PuzzlePiece piece) {
        int x = piece.getX() + piece.getWidth() / 2, y = piece.getY() + piece.getHeight() / 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // The queued quarter turn is applied when the view next draws.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private void touch(int action, int x, int y) {
        // Both times and the meta state are 0. The event is recycled once it is dispatched, so it
        // must not be kept.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private PuzzlePiece[] pieces() {
        // Reads the view's private pieces array by name, so renaming that field breaks these tests
        // only when they run.
        return ReflectionHelpers.getField(view, "pieces");
    }
}
