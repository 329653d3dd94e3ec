/*
 * Runs Scratch from Start under native graphics, so the bitmaps hold real pixels that the tests
 * read back. Input goes through the activity's own handlers, and the results are read from
 * ScratchMain's and ScratchView's fields.
 */
package com.bradezo.gamespack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import app.resources.ViewIds;
import bradezo.easter.pack.Open;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchGameTest {

    /** FileProvider keeps the storage root it first saw, so every test uses the same one. */
    @Before
    public void sameStorage() {
        ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get("target", "external").toAbsolutePath());
    }

    private ScratchMain openFromStart() {
        Open open = Robolectric.buildActivity(Open.class).setup().get();
        Start start = Robolectric.buildActivity(Start.class, shadowOf(open).getNextStartedActivity()).setup().get();
        LinearLayout menu = start.findViewById(ViewIds.contentView);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if ("Scratch".equals(((Button) menu.getChildAt(i)).getText().toString())) menu.getChildAt(i).performClick();
        }
        ScratchMain main = Robolectric.buildActivity(ScratchMain.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // Idling runs the work that setup posted to the main looper before the test reads the
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void rubTheCoverChangeBrushAndPictureAndShare() throws Exception {
        ScratchMain main = openFromStart();
        ScratchView view = ScratchMain.scratchView;
        for (int id : new int[] {ViewIds.hideButton, ViewIds.brushButton, ViewIds.grayButton, ViewIds.colorButton, ViewIds.shareButton}) {
            assertTrue(main.findViewById(id).isShown());
        }
        assertEquals(ScratchMain.PictureMode.PICTURE_HIDE, ScratchMain.pendingPicture);
        // The unsigned shift leaves only the alpha byte, which is 255 for an opaque pixel; a
        // signed shift would give -1.
        assertEquals(0xFF, view.coverBitmap.getPixel(100, 60) >>> 24);

        // Rub across the cover: the finger warps the picture's mesh, and the stroke clears the cover.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // Copied after the down event, so the comparison sees only what the first move changed.
        // clone() makes a separate array.
        float[] rest = com.bradezo.framework_library.MeshEffect.vertices.clone();
        // The stroke passes through (100, 60), the pixel read before and after.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 60, 0));
        assertTrue(!java.util.Arrays.equals(rest, com.bradezo.framework_library.MeshEffect.vertices));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 150, 70, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 150, 70, 0));
        assertEquals(0, view.coverBitmap.getPixel(100, 60) >>> 24);

        // The brush cycles large -> small -> medium.
        float density = main.getResources().getDisplayMetrics().density;
        main.findViewById(ViewIds.brushButton).performClick();
        // Mode 2 is a 10 dp stroke rounded down to whole pixels: at density 2.625 that is (int)
        // 26.25 = 26.
        assertEquals(2, ScratchMain.brushMode);
        assertEquals((int) (10 * density), ScratchView.strokePaint.getStrokeWidth(), 0);
        main.findViewById(ViewIds.brushButton).performClick();
        assertEquals((int) (20 * density), ScratchView.strokePaint.getStrokeWidth(), 0);

        // Gray mode loads a new picture with a filtered copy over it; the brush size stays.
        Bitmap before = view.pictureBitmap;
        main.findViewById(ViewIds.grayButton).performClick();
        assertEquals(ScratchMain.PictureMode.PICTURE_GRAY, ScratchMain.pendingPicture);
        assertNotSame(before, view.pictureBitmap);
        assertEquals(view.pictureBitmap.getWidth(), view.revealBitmap.getWidth());
        // The filtered copy is gray: each pixel has equal red, green and blue.
        for (int x = 0; x < view.revealBitmap.getWidth(); x += 16) {
            for (int y = 0; y < view.revealBitmap.getHeight(); y += 16) {
                int c = view.revealBitmap.getPixel(x, y);
                assertEquals(Color.red(c), Color.green(c), 1);
                assertEquals(Color.red(c), Color.blue(c), 1);
            }
        }
        // 3 is the mode that the second brush tap set, the 20 dp size.
        assertEquals(3, ScratchMain.brushMode);

        // Sharing writes a PNG as wide as the view to savedPicturePath, then starts a chooser
        // whose EXTRA_INTENT is the send intent. Its stream Uri must use the app's FileProvider
        // authority.
        main.findViewById(ViewIds.shareButton).performClick();
        byte[] png = Files.readAllBytes(Paths.get(ScratchMain.savedPicturePath));
        assertEquals(ScratchView.viewWidth, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("bradezo.easter.pack.provider", uri.getAuthority());
    }

    @Test
    public void everyModeTapSpinsTheView() throws Exception {
        ScratchMain main = openFromStart();
        main.findViewById(ViewIds.colorButton).performClick();
        // 1.5 s of looper time lets the spin from the first tap finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The mode buttons take one tap a second, by the wall clock.
        Thread.sleep(1100);
        main.findViewById(ViewIds.hideButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(ScratchMain.PictureMode.PICTURE_HIDE, ScratchMain.pendingPicture);
        // Two mode taps leave the rotation at 720, so each tap adds one full turn.
        assertEquals(720f, ScratchMain.scratchView.getRotation(), 0.01f);
    }
}
