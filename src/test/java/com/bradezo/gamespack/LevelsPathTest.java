/*
 * Checks the level picker that Start opens: which cells look unlocked, which taps start a level,
 * and how many overlay bitmaps it keeps per cell. Tests set the games' static progress fields
 * before opening the picker, and they compare cell images by a single pixel.
 */
package com.bradezo.gamespack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.bradezo.gamespack.ball_color.BallColorMain;
import com.bradezo.gamespack.memory.MemoryMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.resources.ViewIds;
import bradezo.easter.pack.Open;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelsPathTest {
    private static int tile(GridView grid, int cell) {
        // Samples pixel (4, 4) of the cell's bitmap. The tests only need cells in the same state
        // to match there and cells in different states to differ.
        return ((BitmapDrawable) ((ImageView) grid.getChildAt(cell)).getDrawable()).getBitmap().getPixel(4, 4);
    }

    @Test
    public void memoryLevelsShowTheUnlockedCellsAndStartTheChosenLevel() {
        Activity open = Robolectric.buildActivity(Open.class).setup().get();
        Start start = Robolectric.buildActivity(Start.class, shadowOf(open).getNextStartedActivity()).setup().get();
        // With highestLevel 1, cells 0 and 1 are open and cells 2 and 3 are locked, as the pixel
        // checks below confirm.
        MemoryMain.highestLevel = 1;
        ((android.view.ViewGroup) start.findViewById(ViewIds.contentView)).getChildAt(0).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        levels picker = Robolectric.buildActivity(levels.class, intent).setup().get();
        // Idling lets the grid lay out and bind its children, so getChildAt finds them.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = picker.findViewById(ViewIds.gridView);
        assertEquals(MemoryMain.levelSizes.length, grid.getCount());
        assertEquals(tile(grid, 0), tile(grid, 1));
        assertEquals(tile(grid, 2), tile(grid, 3));
        assertNotEquals(tile(grid, 1), tile(grid, 2));

        // A tap on locked cell 2 starts nothing, while open cell 0 starts MemoryMain with
        // levelIndex 0.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertNull(shadowOf(picker).getNextStartedActivity());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent started = shadowOf(picker).getNextStartedActivity();
        assertEquals(MemoryMain.class.getName(), started.getComponent().getClassName());
        assertEquals(0, MemoryMain.levelIndex);
    }

    @Test
    public void scrolledAndReloadedCellsKeepOneNumberedCopyEach() {
        Activity open = Robolectric.buildActivity(Open.class).setup().get();
        Start start = Robolectric.buildActivity(Start.class, shadowOf(open).getNextStartedActivity()).setup().get();
        // maxLevel set to the last index of levelTable opens every level.
        BallColorMain.maxLevel = BallColorMain.levelTable.length - 1;
        ((android.view.ViewGroup) start.findViewById(ViewIds.contentView)).getChildAt(Start.GameType.COUNT.ordinal()).performClick();
        ActivityController<levels> picker = Robolectric.buildActivity(levels.class, shadowOf(start).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = picker.get().findViewById(ViewIds.gridView);
        int copies = 0;
        for (int i = 0; i < 3; i++) {
            grid.setSelection(grid.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            grid.setSelection(0);
            shadowOf(Looper.getMainLooper()).idle();
            // The count is taken after the first pass, once the cells at both ends have been
            // bound; the two later passes must not raise it.
            if (i == 0) copies = picker.get().overlayBitmaps.size();
        }
        // Scrolling back and forth again binds the same cells without more copies.
        assertEquals(copies, picker.get().overlayBitmaps.size());
        // A new level reached resets the adapter: only the cells shown keep a copy.
        levels.reloadOnResume = true;
        // pause() then resume() triggers the reload that the flag asks for.
        picker.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.get().overlayBitmaps.size() <= grid.getChildCount());
    }
}
