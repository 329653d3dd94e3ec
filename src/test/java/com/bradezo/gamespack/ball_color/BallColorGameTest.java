/*
 * Robolectric tests for the ball colour game that drive it through its static fields. Before each
 * test, Open runs and then Start runs with the intent Open started, so preferences and saved
 * progress exist. play opens a level and makes the surface once to spawn the balls. pick clicks a
 * colour button chosen from the live colour counts. The tests then read level, maxLevel, ballSpeed
 * and the saved preference. The After method tears down whatever activity a test leaves open.
 */
package com.bradezo.gamespack.ball_color;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bradezo.gamespack.Start;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.resources.GameConfig;
import bradezo.easter.pack.Open;
import common.DisplayUtil;

@RunWith(RobolectricTestRunner.class)
public class BallColorGameTest {
    /**
     * Kept so leave can tear the activity down; a test that destroys it itself sets this to null
     * so teardown does not run a second time.
     */
    private ActivityController<BallColorMain> game;

    @Before
    public void openAndStart() {
        // Open fills GameConfig; Start loads the saved progress.
        Activity open = Robolectric.buildActivity(Open.class).setup().get();
        // Start gets the intent Open started, so it sees whatever Open put into it.
        Robolectric.buildActivity(Start.class, shadowOf(open).getNextStartedActivity()).setup();
    }

    @After
    public void leave() {
        // onDestroy stops the loop thread and saves the highest level.
        if (game != null) game.pause().stop().destroy();
    }

    // Opens a level the way levels does (it reads the display metrics and sets the static level),
    // then makes the surface as the system does, which spawns the balls and starts the loop.
    private BallColorMain play(int level) {
        // The string "window" is the WINDOW_SERVICE name; the metrics must be read before the
        // activity is built, as play's comment says.
        DisplayUtil.getDisplayMetrics((WindowManager) RuntimeEnvironment.getApplication().getSystemService("window"));
        BallColorMain.level = level;
        game = Robolectric.buildActivity(BallColorMain.class).setup();
        BallColorView surface = find(game.get().getWindow().getDecorView());
        surface.surfaceCreated(surface.getHolder());
        // Any fixed size works here; the balls are spawned for this 320 by 400 surface.
        surface.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, 320, 400);
        // Robolectric's surface gives the loop thread no canvas, so it would spin; taking the
        // surface away stops the thread and keeps the spawned balls and their counts.
        surface.surfaceDestroyed(surface.getHolder());
        return game.get();
    }

    /**
     * Depth-first search of the view tree that returns the first BallColorView, or null if there
     * is none; for a view that is not a ViewGroup the loop condition fails at once.
     */
    private static BallColorView find(View v) {
        if (v instanceof BallColorView) return (BallColorView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            BallColorView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Makes two passes over colorCounts: the first sums the counts and finds the largest, the
     * second keeps the last index whose count equals the largest when right is true, or differs
     * from it when false. Example: counts {3,5,5} give index 2 for a right pick and index 0 for a
     * wrong one. A wrong pick needs at least one count below the largest. Returns the total ball
     * count from before the click.
     */
    private int pick(BallColorMain main, boolean right) {
        int total = 0, max = 0, color = -1;
        for (int i = 0; i < BallColorMain.colorCounts.length; i++) {
            total += BallColorMain.colorCounts[i];
            max = Math.max(max, BallColorMain.colorCounts[i]);
        }
        for (int i = 0; i < BallColorMain.colorCounts.length; i++) {
            if ((BallColorMain.colorCounts[i] == max) == right) color = i;
        }
        main.buttons[color].performClick();
        // Runs the work the click posted on the main looper, within one simulated second, before
        // the test reads the static state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return total;
    }

    @Test
    public void rightPickUnlocksNextLevelAndWrongPickDoesNot() {
        // Level 10 (index) is the first whose balls move faster than the one before.
        BallColorMain main = play(9);
        // Ratio of the live speed to the table speed, in integer division, so the check on the
        // next level holds whatever scale is applied to the table value.
        int factor = BallColorMain.ballSpeed / BallColorMain.levelTable[9][BallColorMain.INDEX_SPEED];
        assertEquals(BallColorMain.levelTable[9][BallColorMain.INDEX_COUNT], pick(main, true));
        assertEquals(10, BallColorMain.level);
        assertEquals(10, BallColorMain.maxLevel);
        assertEquals(BallColorMain.levelTable[10][BallColorMain.INDEX_SPEED] * factor, BallColorMain.ballSpeed);

        // A wrong pick on level 10 returns level 10's ball count, keeps the level, and respawns
        // the same number of balls.
        assertEquals(BallColorMain.levelTable[10][BallColorMain.INDEX_COUNT], pick(main, false));
        assertEquals(10, BallColorMain.level);
        assertEquals(10, BallColorMain.maxLevel);
        int balls = 0;
        for (int count : BallColorMain.colorCounts) balls += count;
        assertEquals(BallColorMain.levelTable[10][BallColorMain.INDEX_COUNT], balls);

        // Destroyed here so the saved preference can be checked; clearing game keeps leave from
        // destroying it again.
        game.pause().stop().destroy();
        game = null;
        assertEquals(10, GameConfig.prefs.getInt("CountLastOpenLevel", 0));
    }

    @Test
    public void rightPickOnLastLevelPlaysItAgain() {
        int last = BallColorMain.levelTable.length - 1;
        // Marks the last level as unlocked, as if it had been reached in play.
        BallColorMain.maxLevel = last;
        pick(play(last), true);
        assertEquals(last, BallColorMain.level);
        assertEquals(last, BallColorMain.maxLevel);
        int balls = 0;
        for (int count : BallColorMain.colorCounts) balls += count;
        // After a right pick the last level is respawned with its full ball count.
        assertEquals(BallColorMain.levelTable[last][BallColorMain.INDEX_COUNT], balls);
    }
}
