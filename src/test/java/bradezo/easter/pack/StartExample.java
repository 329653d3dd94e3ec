/*
 * follow() is the step every move repeats. It takes the intent that the last screen started,
 * builds that activity, lets 2 s of queued main-thread work run, draws the window into a bitmap
 * and writes it as a PNG. start() chains these steps from Open to Start, then to the chosen game,
 * then to its first level.
 */
package bradezo.easter.pack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.bradezo.gamespack.Start;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches Open as Android would, follows its intent to Start and
 * writes target/start.png. With -Dgame=NAME it taps that entry of Start, follows the screens it
 * opens (in a level picker, the first level) and writes a PNG of each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        // setup() runs create, start and resume, so Open's intent to Start is already recorded
        // when follow() reads it.
        Activity open = Robolectric.buildActivity(Open.class).setup().get();
        Activity screen = follow(open, "start");
        String game = System.getProperty("game", "");
        if (game.isEmpty()) return;
        // Every Button whose text matches the game, ignoring case, is clicked; other views in the
        // menu are skipped. If nothing matches, the next follow() fails, naming the game.
        for (int i = 0; i < ((ViewGroup) screen.findViewById(app.resources.ViewIds.contentView)).getChildCount(); i++) {
            View entry = ((ViewGroup) screen.findViewById(app.resources.ViewIds.contentView)).getChildAt(i);
            if (entry instanceof Button && game.equalsIgnoreCase(((Button) entry).getText().toString())) {
                entry.performClick();
            }
        }
        screen = follow(screen, game);
        AdapterView<?> grid = findGrid(screen.getWindow().getDecorView());
        // The first level is picked only when the game screen holds an AdapterView and did not
        // start another screen itself. peek leaves any such intent in place.
        if (grid != null && shadowOf(screen).peekNextStartedActivity() == null) {
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            follow(screen, game + "-level1");
        }
    }

    private static Activity follow(Activity from, String name) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no screen was started for " + name);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        // Twenty steps of 100 ms advance the looper clock by 2 s, so work posted with a delay of
        // up to 2 s runs before the picture is taken.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        View root = screen.getWindow().getDecorView();
        // A view that was never laid out has a width or height of 0, which createBitmap rejects,
        // so each size is at least 1.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Every character other than a letter, a digit or '-' becomes '_', so Yes/No is saved as
        // target/Yes_No.png. The target directory must already exist.
        File out = new File("target", name.replaceAll("[^A-Za-z0-9-]", "_") + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("wrote " + out);
        return screen;
    }

    /**
     * Searches depth-first in child order and returns the first AdapterView, the root included, or
     * null if there is none.
     */
    private static AdapterView<?> findGrid(View view) {
        if (view instanceof AdapterView) return (AdapterView<?>) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = findGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
