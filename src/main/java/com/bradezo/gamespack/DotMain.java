/*
 * Runs the dot game screen: onCreate reads the saved language and difficulty, decodes normal,
 * pressed and done bitmaps for every AppState.dotDrawables entry into DotView's static arrays,
 * then wires four square buttons for previous level, next level, difficulty and language. Level
 * and difficulty changes go through refreshView, which reloads the DotView. A 500 ms RepeatingTask
 * invalidates the DotView whenever needsRedraw has been cleared. State is shared through static
 * fields, and onDestroy frees the shared bitmaps only when this instance is still the one stored
 * in activity.
 */
package com.bradezo.gamespack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;
import com.bradezo.framework_library.AdConfig;
import com.bradezo.framework_library.AdHelper;
import com.bradezo.framework_library.RepeatingTask;
import com.bradezo.framework_library.ScreenUtils;

import java.util.Random;

public class DotMain extends Activity {
    int languageIndex;
    /**
     * Each button side is the screen width divided by this, e.g. 1080 / 8 = 135 pixels.
     */
    private int gridDivisor = 8;
    /**
     * Both are the screen height / 18, e.g. 1920 / 18 = 106 pixels, and every dot bitmap is scaled
     * to this square.
     */
    public static int cellWidth;
    public static int cellHeight;
    /**
     * Set in onCreate before setupViews, which sizes the buttons from it.
     */
    static DisplayMetrics displayMetrics;
    public static Paint linePaint;
    /**
     * Static so the static refreshView can reach it; onDestroy releases and clears it.
     */
    static DotView dotView;
    static View nextButton;
    /**
     * The most recently created instance; onDestroy compares against it before freeing shared
     * statics.
     */
    static Activity activity;
    /**
     * Kept between 0 and AppState.dotLevels.size() - 1 by the previous and next buttons; onCreate
     * resets it to 0.
     */
    public static int levelIndex;
    RepeatingTask ticker;
    /**
     * The first tick that sees this true only clears it, so the first redraw comes one tick later.
     */
    public static boolean skipNextTick = true;
    /**
     * Blocks a second language dialog until the first is answered or cancelled.
     */
    boolean dialogOpen = false;
    /**
     * The ticker sets this back to true each time it invalidates after finding it false.
     */
    public static boolean needsRedraw = true;
    /**
     * A result of -1 from AdHelper.setupLayout closes the screen.
     */
    public static int loadResult;
    View previousButton;
    View difficultyButton;
    View languageButton;
    private AdView adView;

    /**
     * Any exception from the ad layout setup closes the screen; activity is passed in, so onCreate
     * assigns it before this runs.
     */
    private void loadResources() {
        try {
            Resources resources = getResources();
            adView = new AdView(this);
            loadResult = AdHelper.setupLayout(adView, resources, activity,
                    R.layout.dot_activity, R.id.main_layout, AdConfig.adUnitId);
            if (loadResult == -1) finish();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Reloads the DotView from the current static state, then calls AdHelper.cleanUp; callers
     * invalidate the view separately to get a redraw.
     */
    public static void refreshView() {
        invalidateDotView();
        AdHelper.cleanUp();
    }

    /**
     * On OutOfMemoryError the heap is collected and the reload is tried once more; a second
     * failure is swallowed, leaving the view not reloaded.
     */
    private static void invalidateDotView() {
        try {
            if (dotView != null) dotView.reload();
        } catch (OutOfMemoryError e) {
            try {
                System.gc();
                dotView.reload();
            } catch (OutOfMemoryError innerException) {
            }
        }
    }

    private void showDifficultyDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.set_difficulty)
                .setItems(DialogItems.difficultyLevels,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Choices 0, 1 and 2 give 10, 15 and 20 dots; the choice index
                                // itself is saved as "Level", which onCreate maps the same way.
                                switch (which) {
                                    case 0:
                                        DotView.dotCount = 10;
                                        break;
                                    case 1:
                                        DotView.dotCount = 15;
                                        break;
                                    case 2:
                                        DotView.dotCount = 20;
                                        break;
                                    default:
                                        break;
                                }
                                AppState.preferencesEditor.
                                        putInt("Level", which);
                                AppState.preferencesEditor.commit();
                                refreshView();
                                if (dotView != null) dotView.invalidate();
                            }
                        }).show();
    }

    private void setupViews() {
        loadResources();
        dotView = (DotView) findViewById(R.id.DotView);
        previousButton = (View) findViewById(R.id.previous);
        nextButton = (View) findViewById(R.id.next);
        difficultyButton = (View) findViewById(R.id.set_level);
        languageButton = (View) findViewById(R.id.ui_language);
        // All four buttons become squares of width / gridDivisor; displayMetrics must already be
        // set, or this throws.
        ViewGroup.LayoutParams layoutParams
                = previousButton.getLayoutParams();
        layoutParams.width = displayMetrics.widthPixels / gridDivisor;
        layoutParams.height = displayMetrics.widthPixels / gridDivisor;
        layoutParams = nextButton.getLayoutParams();
        layoutParams.width = displayMetrics.widthPixels / gridDivisor;
        layoutParams.height = displayMetrics.widthPixels / gridDivisor;
        layoutParams = difficultyButton.getLayoutParams();
        layoutParams.width = displayMetrics.widthPixels / gridDivisor;
        layoutParams.height = displayMetrics.widthPixels / gridDivisor;
        layoutParams = languageButton.getLayoutParams();
        layoutParams.width = displayMetrics.widthPixels / gridDivisor;
        layoutParams.height = displayMetrics.widthPixels / gridDivisor;
        if (previousButton != null)
            previousButton.setBackgroundResource(R.drawable.dot_left_selector);
        if (nextButton != null)
            nextButton.setBackgroundResource(R.drawable.dot_right_selector);
        if (difficultyButton != null)
            difficultyButton.setBackgroundResource(R.drawable.dot_pink_dot_selector);
        if (languageButton != null)
            languageButton.setBackgroundResource(R.drawable.language_selector);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing on the first level.
                if (levelIndex - 1 < 0) return;
                --levelIndex;
                refreshView();
                if (dotView != null) dotView.invalidate();
            }
        });
        difficultyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDifficultyDialog();
            }
        });
        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Example: with 30 levels, index 29 is the last, so a tap there changes
                    // nothing.
                    if (levelIndex + 1 < AppState.dotLevels.size()) {
                        ++levelIndex;
                        refreshView();
                        if (dotView != null) dotView.invalidate();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Hides the status bar so the board uses the whole screen.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            Random random = new Random();

            Configuration configuration = getResources().getConfiguration();
            System.gc();
            activity = this;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Language defaults to index 0 when nothing is saved.
            languageIndex = AppState.preferences.getInt("Language", 0);

            DotView.setLanguage(languageIndex);
            // The default is 20 dots; a saved "Level" of 0 or 1 lowers it, and a value outside 0
            // to 2 leaves 20.
            DotView.dotCount = 20;
            int difficulty = AppState.preferences.getInt("Level", 2);
            switch (difficulty) {
                case 0:
                    DotView.dotCount = 10;
                    break;
                case 1:
                    DotView.dotCount = 15;
                    break;
                case 2:
                    DotView.dotCount = 20;
                    break;
            }
            // Each new screen starts at the first level.
            levelIndex = 0;

            // Every 500 ms: a tick that finds skipNextTick set only clears it; later ticks
            // invalidate the view once needsRedraw is found false and set it true again. Any
            // exception, such as from a cleared dotView, is swallowed and the tick ends quietly.
            ticker = new RepeatingTask(500,
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (skipNextTick) skipNextTick = false;
                                else if (!needsRedraw) {
                                    needsRedraw = true;
                                    dotView.invalidate();
                                }
                            } catch (Exception any) {
                            }
                        }
                    });
            ticker.setInterval(500);
            ticker.start();
            linePaint = new Paint();
            linePaint.setColor(Color.BLUE);
            linePaint.setStrokeWidth(
                    7);
            // Three arrays of the same length; the loop below reads dotPressedDrawables and
            // dotDoneDrawables with the same index, so each needs at least as many entries as
            // dotDrawables.
            DotView.dotBitmaps = new Bitmap[AppState.dotDrawables.size()];
            DotView.dotPressedBitmaps = new Bitmap[AppState.dotDrawables.size()];
            DotView.dotDoneBitmaps = new Bitmap[AppState.dotDrawables.size()];
            displayMetrics = ScreenUtils.getMetrics(getWindowManager());
            cellWidth = cellHeight = displayMetrics.heightPixels / 18;
            for (int i = 0; i < AppState.dotDrawables.size(); ++i) {
                DotView.dotBitmaps[i] = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(
                                getResources(), AppState.dotDrawables.get(i)),
                        cellWidth, cellHeight, true);
                DotView.dotPressedBitmaps[i] = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(
                                getResources(), AppState.dotPressedDrawables.get(i)),
                        cellWidth, cellHeight, true);
                DotView.dotDoneBitmaps[i] = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(
                                getResources(), AppState.dotDoneDrawables.get(i)),
                        cellWidth, cellHeight, true);
            }
            // setupViews needs displayMetrics, so it runs after that is set above.
            setupViews();
            // First load of the DotView once its bitmaps exist.
            invalidateDotView();
        } catch (NullPointerException e) {
            setResult(RESULT_OK);
            finish();
        } catch (OutOfMemoryError error) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Every dot bitmap is recycled and the arrays are cleared, unless a newer screen that was
     * created before this one is destroyed owns them. A NullPointerException anywhere in the try
     * block silently skips the remaining cleanup.
     */
    @Override
    public void onDestroy() {
        AdHelper.cleanUp();
        if (adView != null) adView.destroy();
        // Cleared for every instance, before the ownership check below.
        DotView.cache = null;
        setResult(RESULT_OK);
        previousButton = null;
        nextButton = null;
        difficultyButton = null;
        languageButton = null;
        // Redraw ticks stop before the view is released.
        if (ticker != null) ticker.stop();
        super.onDestroy();
        try {
            if (activity != this) return;
            linePaint = null;
            // The bound comes from dotDrawables, matching the array sizes set in onCreate.
            for (int i = 0; i < AppState.dotDrawables.size(); ++i) {
                DotView.dotBitmaps[i].recycle();
                DotView.dotBitmaps[i] = null;
                DotView.dotPressedBitmaps[i].recycle();
                DotView.dotPressedBitmaps[i] = null;
                DotView.dotDoneBitmaps[i].recycle();
                DotView.dotDoneBitmaps[i] = null;
            }
            DotView.dotBitmaps = null;
            DotView.dotPressedBitmaps = null;
            DotView.dotDoneBitmaps = null;
            dotView.release();
            dotView = null;
            System.gc();
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onPause() {
        if (adView != null) adView.pause();
        // Redraw ticks pause with the screen and restart in onResume.
        if (ticker != null) ticker.stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
        if (ticker != null) ticker.start();
    }

    void showLanguageDialog() {
        // Repeated taps while a dialog is showing are ignored.
        if (!dialogOpen) {
            dialogOpen = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(DialogItems.languages,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int idx) {
                            // The language takes effect at once and is saved under "Language", the
                            // key that onCreate reads.
                            DotView.setLanguage(idx);
                            AppState.preferencesEditor.putInt("Language"
                                    , idx);
                            AppState.preferencesEditor.commit();
                            dialogOpen = false;
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialogOpen = false;
                }
            });
            builder.show();
        }
    }
}
