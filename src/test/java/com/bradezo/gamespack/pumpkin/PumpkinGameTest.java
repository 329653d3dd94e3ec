/*
 * Robolectric tests for the pumpkin dressing game, from the launcher to a shared picture.
 * openFromStart walks Open, then Start, then PumpkinMain, each built from the intent the one
 * before it started. pick opens the choose_book grid for one part and taps a picture in it.
 * Stickers are then turned, moved, resized and deleted with synthetic touches sent to
 * PumpkinMain.pumpkinView, and draw() runs before each touch so the frame and toolbar positions
 * are current. The tests read and change static state on PumpkinMain and AdConfig, and a test that
 * changes AdConfig.adsEnabled puts it back in a finally block.
 */
package com.bradezo.gamespack.pumpkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.choose_book;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

import app.resources.DrawableIds;
import app.resources.ViewIds;
import bradezo.easter.pack.Open;
import common.AdConfig;
import resources.StringIds;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PumpkinGameTest {

    /** FileProvider keeps the storage root it first saw, so every test uses the same one. */
    @Before
    public void sameStorage() {
        // The path is made absolute so that the file the share button writes and the file the test
        // reads are the same one, whatever the working directory.
        ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get("target", "external").toAbsolutePath());
    }

    /**
     * Each activity is built from the intent its predecessor queued on its shadow. Clicking the
     * menu entry labelled "Pumpkin" is what queues PumpkinMain. Idling the main looper at the end
     * runs any work posted during setup before a test reads the view.
     */
    private PumpkinMain openFromStart() {
        Open open = Robolectric.buildActivity(Open.class).setup().get();
        Start start = Robolectric.buildActivity(Start.class, shadowOf(open).getNextStartedActivity()).setup().get();
        LinearLayout menu = start.findViewById(ViewIds.contentView);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Every child of the menu is cast to Button, so the menu must hold only buttons. All
            // buttons with the matching text are clicked.
            if ("Pumpkin".equals(((Button) menu.getChildAt(i)).getText().toString())) menu.getChildAt(i).performClick();
        }
        PumpkinMain main = Robolectric.buildActivity(PumpkinMain.class, shadowOf(start).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Opens the part's grid from its button and picks the picture at position. */
    private void pick(PumpkinMain main, int buttonId, int position) {
        main.findViewById(buttonId).performClick();
        // Reading the next started intent takes it off the shadow's queue, so a later read sees
        // only activities started after this click.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(choose_book.class.getName(), intent.getComponent().getClassName());
        choose_book book = Robolectric.buildActivity(choose_book.class, intent).setup().get();
        GridView grid = book.findViewById(ViewIds.gridView);
        // Every part list used in these tests has exactly three pictures, so positions 0 to 2 are
        // valid.
        assertEquals(3, grid.getAdapter().getCount());
        // The item view is null and the id equals the position. The click must finish the grid
        // activity, which the next assertion checks.
        grid.performItemClick(null, position, position);
        assertTrue(book.isFinishing());
    }

    /** Draws the view as the screen would, so its frame and toolbar are placed. */
    private static void draw(View view) {
        // Bitmap.createBitmap throws for a zero width or height, so the view must already be laid
        // out when this is called.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Down and up are sent at the same point 50 ms apart, with no move in between, so the view
     * sees a plain tap.
     */
    private static void tap(View view, float x, float y) {
        draw(view);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A second finger 30 px right of the first goes down or up. */
    private static MotionEvent twoFingers(int action, float x, float y) {
        // props[0] keeps the default id 0, and props[1] gets id 1, so the two pointers are
        // distinct.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x;
        coords[0].y = coords[1].y = y;
        coords[1].x = x + 30;
        long t = SystemClock.uptimeMillis();
        // The pointer index 1 shifted into the action marks the second finger as the one going
        // down or up. The remaining arguments are pointer count 2, no meta or button state,
        // precision 1 and no device, edge flags, source or flags.
        return MotionEvent.obtain(t, t, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The y of the middle of the toolbar row that drawFrame draws. */
    private static float toolbarY(PumpkinView view) {
        // With initStatus 0 the toolbar row is two button heights above the bottom, otherwise one.
        // For example, with viewHeight 800 and buttonSize 100 the top is 600 and the result is
        // 650; with any other status the top is 700 and the result is 750.
        int top = PumpkinMain.initStatus == 0 ? view.viewHeight - 2 * PumpkinMain.buttonSize
                : view.viewHeight - PumpkinMain.buttonSize;
        return top + PumpkinMain.buttonSize / 2f;
    }

    private static float angle(PumpkinSticker sticker) {
        float[] v = new float[9];
        sticker.matrix.getValues(v);
        // For a rotation by θ at scale s, the matrix holds s·sinθ in MSKEW_Y and s·cosθ in
        // MSCALE_X, so atan2 cancels the scale. A 10° turn gives about atan2(0.174, 0.985), which
        // is 10.
        return (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
    }

    /**
     * A mouth sticker is added, turned, dragged and deleted. A pumpkin is then picked and the
     * picture is shared, and the saved PNG and the share intent are checked.
     */
    @Test
    public void dressThePumpkinTurnDeleteAndShare() throws Exception {
        PumpkinMain main = openFromStart();
        PumpkinView view = PumpkinMain.pumpkinView;
        assertNotNull(view);
        assertTrue(view.getHeight() > 0);
        for (int id : new int[] {ViewIds.pumpkinButton, ViewIds.rotButton, ViewIds.nosButton, ViewIds.glazaButton, ViewIds.shareButton}) {
            assertTrue(main.findViewById(id).isShown());
        }

        pick(main, ViewIds.rotButton, 1);
        assertEquals(1, view.stickers.size());
        PumpkinSticker mouth = (PumpkinSticker) view.stickers.get(0);
        assertEquals(PumpkinMain.ItemType.rot, mouth.getKind());
        assertTrue(mouth.isActive());

        // Rotate right is the second toolbar button; one tap turns by one 10-degree step.
        int size = PumpkinMain.buttonSize;
        tap(view, size * 1.5f, toolbarY(view));
        assertEquals(10f, angle(mouth), 0.01f);

        // Drag the sticker off the toolbar row, then delete it with the fourth button.
        long t = SystemClock.uptimeMillis();
        // The grab point is the sticker's horizontal centre, 5 px below its top edge.
        float x = mouth.getX() + mouth.getWidth() / 2f, y = mouth.getY() + 5;
        draw(view);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving the finger to y 60 should leave the top at 55: the sticker keeps the 5 px offset
        // from the grab point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, 60, 0));
        assertEquals(55, mouth.getY());
        // The centre of the fourth toolbar button is 3.5 button widths from the left.
        tap(view, size * 3.5f, toolbarY(view));
        assertTrue(view.stickers.isEmpty());
        // A touch where the deleted sticker was grabs nothing.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_DOWN, x, 60, 0));
        assertNull(view.selected);

        pick(main, ViewIds.pumpkinButton, 0);
        main.findViewById(ViewIds.shareButton).performClick();
        // savedPath is read back after the click, and the decoded PNG must be as wide as the
        // screen.
        byte[] png = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(PumpkinMain.savedPath));
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(PumpkinMain.displayMetrics.widthPixels, saved.getWidth());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and the stream URI's authority
        // is the provider's.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("bradezo.easter.pack.provider", uri.getAuthority());
    }

    @Test
    public void aPictureThatCannotBeSavedIsNotShared() throws Exception {
        PumpkinMain main = openFromStart();
        pick(main, ViewIds.pumpkinButton, 0);
        // Storage that cannot take the picture: a file stands where the picture folder goes.
        File folder = new File(Environment.getExternalStorageDirectory(), "HalloweenDress");
        if (folder.exists()) {
            // Paths are deleted in reverse sorted order so that the children of a directory go
            // before the directory itself.
            Files.walk(folder.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        folder.getParentFile().mkdirs();
        // createNewFile returns false if anything is already there, so this checks that a plain
        // file now blocks the folder.
        assertTrue(folder.createNewFile());
        try {
            // Earlier started intents are cleared, so a null result below can only mean the share
            // click started nothing.
            shadowOf(main).clearNextStartedActivities();
            main.findViewById(ViewIds.shareButton).performClick();
            assertNull(shadowOf(main).getNextStartedActivity());
            assertEquals(main.getString(StringIds.imageNotSaved), ShadowToast.getTextOfLatestToast());
        } finally {
            // The blocking file is removed even when an assertion fails, so later saves can create
            // the folder.
            folder.delete();
        }
    }

    @Test
    public void toolbarWithoutBannerAndPartLists() {
        // With ads off, initStatus is expected to be 0, which places the toolbar two rows up. The
        // flag is restored in finally so the other tests run with ads on.
        AdConfig.adsEnabled = false;
        try {
            PumpkinMain main = openFromStart();
            PumpkinView view = PumpkinMain.pumpkinView;
            assertEquals(0, PumpkinMain.initStatus);
            // Each part button offers its own pictures; the eyes offer the eye list.
            pick(main, ViewIds.glazaButton, 2);
            PumpkinSticker eyes = (PumpkinSticker) view.stickers.get(0);
            assertEquals(PumpkinMain.ItemType.glaza, eyes.getKind());
            // Without a banner the toolbar sits two rows up; a tap on the drawn rotate-left icon turns.
            tap(view, PumpkinMain.buttonSize / 2f, toolbarY(view));
            assertEquals(-10f, angle(eyes), 0.01f);
            // The resize handle takes the top edge 20 px up; a pinch after it keeps that height.
            draw(view);
            // The resize grab is the sticker's top-right corner.
            float right = eyes.getX() + eyes.getWidth(), top = eyes.getY();
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, top, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, right, top - 20, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, right, top - 20, 0));
            int height = eyes.getBitmap().getHeight();
            // One finger goes down inside the sticker, then a second finger goes down and up 30 px
            // to its right without moving. The spread never changes, so the bitmap height must
            // stay within 1 px.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_DOWN, eyes.getX() + 10, eyes.getY() + 10, 0));
            view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN, eyes.getX() + 10, eyes.getY() + 10));
            view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP, eyes.getX() + 10, eyes.getY() + 10));
            assertEquals(height, eyes.getBitmap().getHeight(), 1);
            // A tap on the empty canvas deselects the sticker.
            tap(view, 5, 5);
            assertFalse(eyes.isActive());
            // A nose picture shorter than the panel stays on the canvas once drawn.
            PumpkinMain.nosIds.set(0, DrawableIds.particleDrawable1);
            pick(main, ViewIds.nosButton, 0);
            draw(view);
            // The eyes and the nose are both still in the list after the nose is drawn.
            assertEquals(2, view.stickers.size());
        } finally {
            AdConfig.adsEnabled = true;
        }
    }
}
