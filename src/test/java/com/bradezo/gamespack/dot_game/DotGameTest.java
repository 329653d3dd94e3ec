/*
 * Tests that reach the Dot game through the real menu and then play it with dispatched touches.
 * fromStart runs Open and Start, clicks the menu button with a given label and returns the intent
 * that click started. The first test joins every dot in order, then waits for the timer and moves
 * to the next page. The second test changes the dot count and language, rebuilds the screen with
 * static fields reset, and checks the values read back from preferences. It also checks the
 * bitmaps shared between screens.
 */
package com.bradezo.gamespack.dot_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;

import com.bradezo.gamespack.Start;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.resources.GameConfig;
import app.resources.ViewIds;
import bradezo.easter.pack.Open;

@RunWith(RobolectricTestRunner.class)
public class DotGameTest {

    /** Open, then Start, then a tap on the Dot entry: the intent it starts. */
    static Intent fromStart(String label) {
        // Every child of the content view is cast to Button, so the menu must hold only buttons;
        // if no label matches, nothing starts and the returned intent is null.
        Open open = Robolectric.buildActivity(Open.class).setup().get();
        Start start = Robolectric.buildActivity(Start.class, shadowOf(open).getNextStartedActivity()).setup().get();
        ViewGroup menu = start.findViewById(ViewIds.contentView);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((Button) menu.getChildAt(i)).getText().toString().equals(label)) menu.getChildAt(i).performClick();
        }
        return shadowOf(start).getNextStartedActivity();
    }

    /**
     * A down and an up at the same point, with zero times and no meta state, make one tap.
     */
    static void touch(DotView view, int[] place) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, place[0], place[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, place[0], place[1], 0));
    }

    @Test
    public void dotsTouchedInOrderAreJoinedAndFinishThePage() {
        Intent intent = fromStart("Dot");
        DotMain main = Robolectric.buildActivity(DotMain.class, intent).setup().get();
        DotView view = main.findViewById(ViewIds.gameView);
        assertTrue(!main.isFinishing() && view.getWidth() > 0);
        // The first touch places the page's dots for the view's size.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        // The static cache holds one {x, y} pair per dot, and there are levelSize of them.
        int[][] places = DotView.cache;
        assertEquals(DotView.levelSize, places.length);

        // A touch on a later dot changes nothing.
        touch(view, places[3]);
        assertEquals(0, view.joined);
        // Each dot joins only when it is the next one: the first touch raises joined by one, and
        // touching the same dot again leaves it unchanged.
        for (int i = 0; i < places.length; i++) {
            touch(view, places[i]);
            assertEquals(i + 1, view.joined);
            touch(view, places[i]);
            assertEquals(i + 1, view.joined);
        }
        // The timer redraws the joined page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(DotMain.redrawPending);

        // The next page starts with nothing joined.
        main.findViewById(ViewIds.nextButton).performClick();
        assertEquals(1, DotMain.pageIndex);
        assertEquals(0, view.joined);
    }

    @Test
    public void chosenSizeAndLanguageSurviveARestart() {
        Intent intent = fromStart("Dot");
        ActivityController<DotMain> first = Robolectric.buildActivity(DotMain.class, intent).setup();
        DotMain main = first.get();
        main.findViewById(ViewIds.levelButton).performClick();
        // The first item of the size dialog sets the dot count to 10.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(10, DotView.levelSize);
        main.findViewById(ViewIds.languageButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The first screen is only finished and paused, not destroyed, so it is still alive when
        // the next one starts, as happens on a device.
        main.finish();
        first.pause();

        // A new process starts with the field defaults; the new screen starts with the saved size.
        DotView.levelSize = 20;
        DotView.setLanguage(0);
        DotMain again = Robolectric.buildActivity(DotMain.class, intent).setup().get();
        assertEquals(10, DotView.levelSize);
        again.findViewById(ViewIds.levelButton).performClick();
        // The dialog title is read to see that language item 1 was restored.
        assertEquals("Anzahl der Punkte", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The finished screen is destroyed after the new one shows; the new one keeps its dots.
        first.stop().destroy();
        // The tile bitmaps are static and shared, so destroying the old screen must leave them
        // unrecycled for the new one.
        assertTrue(DotView.tileBitmaps != null && !DotView.tileBitmaps[0].isRecycled());
        // The static gameView still points at the newest screen's view after the old screen is
        // destroyed.
        assertEquals(again.findViewById(ViewIds.gameView), DotMain.gameView);

        // With no saved size, a new screen starts at 20 dots.
        GameConfig.prefsEditor.remove("Level").commit();
        Robolectric.buildActivity(DotMain.class, intent).setup();
        assertEquals(20, DotView.levelSize);
    }
}
