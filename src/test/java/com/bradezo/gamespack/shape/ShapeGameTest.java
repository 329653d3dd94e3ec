/*
 * Drives ShapeMain's ShapeView in Robolectric. Each CellGroup starts below the play area and is
 * dragged by one of its drawn pixels to its target plus a small offset, to check which drops lock,
 * when the level advances or replays, and that finished sounds are released. Other tests edit the
 * picture's pixels and run the private mergeGroups on a watched thread, or set the background
 * through the colour picker's SeekBars. ShapeMain.level and maxLevel are set in open before the
 * activity is built.
 */
package com.bradezo.gamespack.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import bradezo.easter.pack.Open;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import app.resources.GameConfig;
import app.resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeGameTest {
    private ActivityController<ShapeMain> controller;
    private ShapeView view;

    private void open(int level) {
        Robolectric.buildActivity(Open.class).setup();
        // As levels does for SHAPE: the chosen level goes into ShapeMain.level.
        ShapeMain.maxLevel = level;
        ShapeMain.level = level;
        controller = Robolectric.buildActivity(ShapeMain.class).setup();
        view = controller.get().findViewById(ViewIds.shapeView);
    }

    private void touch(int action, int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Drags group g by its first opaque pixel so that it ends (dx, dy) from its place. */
    private void drag(ShapeView.CellGroup g, int dx, int dy) {
        for (int k = 0; k < g.getCellCount(); k++) {
            int cell = g.cellAt(k);
            // Cells are numbered row by row. With 4 columns, cell 6 is column 2, row 1, so its
            // picture origin is (2 * cellWidth, cellHeight).
            int ox = (cell % view.cols) * view.cellWidth;
            int oy = (cell / view.cols) * view.cellHeight;
            // The cell's one-pixel border is skipped.
            for (int ly = 1; ly < view.cellHeight - 1; ly++) {
                for (int lx = 1; lx < view.cellWidth - 1; lx++) {
                    // Transparent pixels are skipped so the finger lands on a drawn part of the
                    // piece.
                    if (view.sourceBitmap.getPixel(ox + lx, oy + ly) == 0) continue;
                    // Shifts the pixel from its place in the picture to where the group is drawn
                    // now.
                    int x = g.getX() + ox - g.getTargetX() + lx;
                    int y = g.getY() + oy - g.getTargetY() + ly;
                    touch(MotionEvent.ACTION_DOWN, x, y);
                    // Moves by target minus current position plus the offset. A group at x 300
                    // whose target is 100, touched at picture pixel 41, starts at 241 and moves to
                    // 241 + 100 - 300 + 2 = 43, which is its place plus 2.
                    touch(MotionEvent.ACTION_MOVE, x + g.getTargetX() - g.getX() + dx, y + g.getTargetY() - g.getY() + dy);
                    // UP is sent at the starting point, and the later checks show the group stays
                    // where the move left it.
                    touch(MotionEvent.ACTION_UP, x, y);
                    return;
                }
            }
        }
    }

    /** Places every piece, then lets the timer run. */
    private void placeAll() {
        // In list order, so the piece touched is always the first unlocked one under the finger.
        for (ShapeView.CellGroup g : view.groups) {
            // Each piece starts in the tray: its top is at least areaHeight minus its height.
            assertTrue(g.getY() >= ShapeView.areaHeight - g.getHeight());
            // A 2 px offset still locks, while aPieceDroppedOffItsPlaceStaysLoose shows that 8 px
            // does not.
            drag(g, 2, 2);
            assertTrue(g.isLocked());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void placingEveryPieceUnlocksAndOpensTheNextLevel() {
        open(0);
        assertTrue(view.groups.size() > 1);
        placeAll();
        assertEquals(1, ShapeMain.level);
        assertEquals(1, ShapeMain.maxLevel);
        controller.pause().stop().destroy();
        assertEquals(1, GameConfig.prefs.getInt("ShapeLastOpenLevel", 0));
    }

    @Test
    // 12 columns: 320 px would put the right column past the drag limit of viewWidth - 50.
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void placingEveryPieceOfTheLastLevelPlaysItAgain() {
        int last = ShapeMain.levelTable.length - 1;
        open(last);
        placeAll();
        assertEquals(last, ShapeMain.level);
        // The replay keeps the last table size, and all its pieces are loose again.
        assertEquals(ShapeMain.levelTable[last][0] * ShapeMain.levelTable[last][1], view.cols * view.rows);
        for (ShapeView.CellGroup g : view.groups) assertFalse(g.isLocked());
        controller.pause().stop().destroy();
        assertEquals(last, GameConfig.prefs.getInt("ShapeLastOpenLevel", 0));
    }

    @Test
    public void aPieceDroppedOffItsPlaceStaysLoose() {
        open(0);
        ShapeView.CellGroup g = view.groups.get(0);
        drag(g, 8, 0);
        assertFalse(g.isLocked());
        assertEquals(g.getTargetX() + 8, g.getX());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, ShapeMain.level);
        assertEquals(0, ShapeMain.maxLevel);
    }

    @Test
    public void aThinStrokeNextToNoPieceStaysOutOfThePiecesInsteadOfHanging() throws Exception {
        open(0);
        // The picture: the top-left cell full, and a short stroke on the top border of the
        // bottom-right cell, under the empty top-right cell.
        java.util.Arrays.fill(view.pixels, 0);
        // Pixels are stored row by row with a stride of viewWidth, so row y starts at y *
        // viewWidth. The stroke covers columns cellWidth + 4 to cellWidth + 7 of row cellHeight.
        for (int y = 0; y < view.cellHeight; y++)
            java.util.Arrays.fill(view.pixels, y * view.viewWidth, y * view.viewWidth + view.cellWidth, Color.RED);
        java.util.Arrays.fill(view.pixels, view.cellHeight * view.viewWidth + view.cellWidth + 4,
                view.cellHeight * view.viewWidth + view.cellWidth + 8, Color.RED);
        ReflectionHelpers.setField(view, "groupCount", 0);
        // mergeGroups runs on its own daemon thread with a 5 s join, so a hang fails the test
        // instead of stalling the run.
        Thread split = new Thread(() -> ReflectionHelpers.callInstanceMethod(view, "mergeGroups"));
        split.setDaemon(true);
        split.start();
        split.join(5000);
        assertFalse(split.isAlive());
        assertEquals(1, view.groups.size());
    }

    @Test
    public void aReplacedSoundIsReleasedOnceFinished() {
        // Every sound reports 200 ms with no preparation delay, so the idles below outlast it.
        // Each MediaPlayer created is recorded.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        java.util.List<MediaPlayer> created = new java.util.ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
        open(0);
        java.util.List<ShapeView.CellGroup> pieces = new java.util.ArrayList<>(view.groups);
        drag(pieces.get(0), 2, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        MediaPlayer first = controller.get().music;
        assertTrue(first != null && !first.isPlaying());
        drag(pieces.get(1), 2, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Once the next sound starts, the finished player must be in END, which means released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // The last piece: the level sound starts and the success sound replaces it in one tick.
        for (ShapeView.CellGroup g : pieces.subList(2, pieces.size())) drag(g, 2, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(1, ShapeMain.level);
        // Every player except the current music must end up released.
        for (MediaPlayer p : created)
            if (p != controller.get().music) assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
    }

    @Test
    public void theColourPickerSetsTheBackground() {
        open(0);
        ShapeMain.backgroundView.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Finds the first SeekBar in the dialog. Its parent holds the bars, and children 1 to 3
        // are set below.
        ViewGroup bars = (ViewGroup) ((SeekBar) findBar(picker.getWindow().getDecorView())).getParent();
        // hue 120, saturation and value 100 %: pure green
        ((SeekBar) bars.getChildAt(1)).setProgress(120);
        ((SeekBar) bars.getChildAt(2)).setProgress(100);
        ((SeekBar) bars.getChildAt(3)).setProgress(100);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // HSV (120, 100 %, 100 %) is 0xFF00FF00, which is Color.GREEN.
        assertEquals(Color.GREEN, ShapeMain.brushColor);
    }

    /**
     * Searches depth-first in child order and returns the first SeekBar, or null when there is
     * none.
     */
    private static View findBar(View v) {
        if (v instanceof SeekBar) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findBar(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
