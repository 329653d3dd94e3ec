/*
 * Runs the rotate puzzle screen and its level progression through static fields shared with the
 * board view. onCreate sets up a fullscreen portrait window, reads the grid size for currentLevel
 * from LEVEL_TABLE and picks a picture by cycling AppState.imageIds. It then starts a 500 ms
 * ticker, builds the win dialog, lays out the views and calls board.setup, retrying once after an
 * OutOfMemoryError. When advancePending is set, the ticker clears it, may play the next sound, and
 * calls advanceLevel to step the level and rebuild the board. Pause and resume stop and restart
 * the ticker, the back key runs closeGame, and onDestroy stores the highest level reached.
 */
package com.bradezo.gamespack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.bradezo.framework_library.AdConfig;
import com.bradezo.framework_library.AdHelper;
import com.bradezo.framework_library.RepeatingTask;
import com.bradezo.framework_library.ScreenUtils;

import java.util.Random;

/*
 * Rotate Puzzle.
 */

public class RotateMain extends Activity {
    /**
     * Index into AppState.soundResIds of the next track; it wraps to 0 after the last entry.
     */
    public static int soundIndex;
    /**
     * Result of AdHelper.setupBanner; -1 makes loadBanner finish the activity.
     */
    public static int loadStatus;

    // Grid size of the current level
    public static int rows;
    public static int columns;

    // Puzzle image of the current level
    public static int imageResId;
    /**
     * Starts equal to currentLevel in onCreate, where it picks the image; advanceLevel increments
     * it on every advance, even while currentLevel is held at the last entry.
     */
    public static int levelIndex;

    // Set when the next level should be started
    public static boolean advancePending;

    /**
     * currentLevel indexes LEVEL_TABLE; highestLevel is the furthest level reached and is saved in
     * onDestroy.
     */
    public static int currentLevel;
    public static int highestLevel;

    // Level table; the first two values of each entry are the grid rows and columns
    public static int[][] LEVEL_TABLE = { { 2, 2, 0 }, // 2x2
            { 2, 2, 1 },
            { 2, 2, 2 },
            { 2, 2, 3 },

            { 3, 3, 0 }, // 3x3
            { 3, 3, 1 },
            { 3, 3, 2 },
            { 3, 3, 3 },

            { 4, 4, 1 }, // 4x4
            { 4, 4, 2 },
            { 4, 4, 3 },
            { 4, 4, 4 },

            { 5, 5, 1 }, // 5x5
            { 5, 5, 2 },
            { 5, 5, 4 },
            { 5, 5, 6 },
            { 5, 5, 8 },
            { 5, 5, 10 },
            { 5, 5, 12 },
            { 5, 5, 14 },

            { 6, 6, 2 }, // 6x6
            { 6, 6, 5 },
            { 6, 6, 8 },
            { 6, 6, 11 },
            { 6, 6, 13 },
            { 6, 6, 15 },
            { 6, 6, 17 },
            { 6, 6, 19 },
            { 6, 6, 20 },

            { 7, 7, 4 }, // 7x7
            { 7, 7, 6 },
            { 7, 7, 8 },
            { 7, 7, 10 },
            { 7, 7, 12 },
            { 7, 7, 14 },
            { 7, 7, 16 },
            { 7, 7, 18 },
            { 7, 7, 20 },
            { 7, 7, 22 },
            { 7, 7, 24 },

            { 8, 8, 2 }, // 8x8
            { 8, 8, 6 },
            { 8, 8, 10 },
            { 8, 8, 14 },
            { 8, 8, 18 },
            { 8, 8, 22 },
            { 8, 8, 26 },
            { 8, 8, 30 },
            { 8, 8, 34 },
            { 8, 8, 38 },

            { 9, 9, 5 }, // 9x9
            { 9, 9, 10 },
            { 9, 9, 15 },
            { 9, 9, 20 },
            { 9, 9, 25 },
            { 9, 9, 30 },
            { 9, 9, 35 },
            { 9, 9, 40 },
            { 9, 9, 45 },
            { 9, 9, 50 },

            { 10, 10, 6 }, // 10x10
            { 10, 10, 12 },
            { 10, 10, 18 },
            { 10, 10, 24 },
            { 10, 10, 30 },
            { 10, 10, 36 },
            { 10, 10, 42 },
            { 10, 10, 48 },
            { 10, 10, 54 },
            { 10, 10, 60 },

            { 11, 11, 7 }, // 11x11
            { 11, 11, 14 },
            { 11, 11, 21 },
            { 11, 11, 28 },
            { 11, 11, 35 },
            { 11, 11, 42 },
            { 11, 11, 49 },
            { 11, 11, 56 },
            { 11, 11, 63 },
            { 11, 11, 70 },

            { 12, 12, 8 }, // 12x12
            { 12, 12, 16 },
            { 12, 12, 24 },
            { 12, 12, 32 },
            { 12, 12, 40 },
            { 12, 12, 48 },
            { 12, 12, 56 },
            { 12, 12, 64 },
            { 12, 12, 72 },
            { 12, 12, 80 } };

    /**
     * Static so that showWinDialog and the frame click listener can reach them without an
     * instance; closeGame and onDestroy set them to null.
     */
    static com.bradezo.gamespack.RotateView board;
    static ImageView dialogImage;
    static View frameView;
    static DisplayMetrics displayMetrics;
    static Activity activity;
    private static Dialog dialog;

    /**
     * Polls advancePending every 500 ms; it is stopped in onPause and started again in onResume.
     */
    RepeatingTask ticker;
    private AdView adView;

    Configuration configuration;

    // Frame view size as a fraction of the screen width
    private int gridDivisor = 8;

    MediaPlayer musicPlayer;

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * currentLevel stays below LEVEL_TABLE.length, which is 90 entries; the last level is played
     * again.
     */
    private void advanceLevel() {
        if (currentLevel + 1 < LEVEL_TABLE.length)
            currentLevel++;

        // Only a level above the previous best counts as unlocked; replaying the last level leaves
        // the flag alone.
        if (currentLevel > highestLevel) {
            highestLevel = currentLevel;
            levels.newLevelUnlocked = true;
        }

        // rows and columns are updated before board.setup, which rebuilds the grid from them, and
        // the redraw comes after that.
        rows = LEVEL_TABLE[currentLevel][0];
        columns = LEVEL_TABLE[currentLevel][1];

        levelIndex++;

        board.setup();
        board.invalidate();

        AdHelper.update();
    }

    private void loadBanner() {
        try {
            Resources res = getResources();

            adView = new AdView(this);
            // Relies on activity, which onCreate assigns before setupViews calls this method.
            loadStatus = AdHelper.setupBanner(adView, res, activity, R.string.ad_unit_id, R.id.ad_view,
                    AdConfig.bannerType);

            // A failed banner setup, or any exception while creating it, closes the whole
            // activity.
            if (loadStatus == -1) {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    /*
     * Display dialog box when a level is won.
     */
    public static void showWinDialog() {
        try {
            // These fields are null after closeGame, so each is checked; the dialog image is set
            // to the current level's picture before it is shown.
            if (dialogImage != null) {
                // Dialog to display completed photo on winner screen
                dialogImage.setImageResource(imageResId);

                if (dialog != null)
                    dialog.show();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /*
     * Remove the frame background.
     */
    private void clearFrameBackground() {
        // Resource id 0 removes the background; onResume puts AppState.frameBackground back.
        if (frameView != null)
            frameView.setBackgroundResource(0);
    }

    /*
     * Set up the views.
     */
    private void setupViews() {
        loadBanner();

        // board is assigned here so that board.setup in onCreate can run right after this method.
        board = (RotateView) findViewById(R.id.rotate_view);

        // Frame that opens the completed photo dialog
        frameView = findViewById(R.id.frame_view);
        ViewGroup.LayoutParams layoutParams = frameView.getLayoutParams();

        displayMetrics = ScreenUtils.readMetrics(getWindowManager());

        // The frame is square, an eighth of the screen width on each side: on a 1080 px wide
        // screen that is 135 px.
        layoutParams.width = displayMetrics.widthPixels / gridDivisor;
        layoutParams.height = displayMetrics.widthPixels / gridDivisor;

        // Open winner dialog if the frame is clicked
        frameView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showWinDialog();

                if (board != null)
                    board.invalidate();
            }
        });
    }

    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Locked to portrait in either direction; the volume keys control the music stream.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            requestWindowFeature(Window.FEATURE_NO_TITLE);

            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            new Random();

            configuration = getResources().getConfiguration();

            System.gc();

            activity = this;

            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Use the table values to adjust level-specific values
            rows = LEVEL_TABLE[currentLevel][0];
            columns = LEVEL_TABLE[currentLevel][1];
            // levelIndex starts from currentLevel and the image list is cycled, e.g. with 5
            // images, level 7 uses image 7 % 5 = 2.
            levelIndex = currentLevel;

            imageResId = AppState.imageIds.get(levelIndex % AppState.imageIds.size());

            // Start sound playing timer
            ticker = new RepeatingTask(500, new Runnable() {
                public void run() {
                    try {
                        // Both branches clear advancePending before advancing, so each setting of
                        // the flag advances at most one level; the sound branch first switches to
                        // the next track.
                        if (AppState.soundEnabled) {
                            if (advancePending) {
                                advancePending = false;

                                // The previous level's player is released before it is replaced.
                                if (musicPlayer != null)
                                    musicPlayer.release();
                                // The new player uses RotateView's context; MediaPlayer.create can
                                // return null, which is why start is guarded.
                                musicPlayer = MediaPlayer.create(
                                        RotateView.getAppContext(), AppState.soundResIds[soundIndex]);
                                soundIndex++;

                                // Wraps the track index, e.g. with 3 sounds, index 2 is followed
                                // by 0.
                                if (soundIndex == AppState.soundResIds.length)
                                    soundIndex = 0;

                                if (musicPlayer != null)
                                    musicPlayer.start();

                                RotateMain.this.advanceLevel();
                            }
                        } else {
                            if (advancePending) {
                                advancePending = false;
                                RotateMain.this.advanceLevel();
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });

            // The check runs every 500 ms, so a level advances up to half a second after
            // advancePending is set.
            ticker.setInterval(500);
            ticker.start();

            // Dialog shown when the board is completed
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // The close target is looked up inside the dialog's own layout, not the activity's.
            dialog.setContentView(AppState.dialogLayoutId);

            dialogImage = (ImageView) dialog.findViewById(AppState.dialogCloseId);

            // Clicking the image closes the dialog
            dialogImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {

                    // Tapping the picture dismisses the dialog and frees its drawing cache.
                    dialog.dismiss();
                    dialogImage.destroyDrawingCache();
                }
            });
        } catch (NullPointerException e) {
            // A null during window or dialog setup ends the activity here and returns before any
            // views are laid out.
            setResult(RESULT_OK);
            finish();

            return;
        }

        try {
            // Set up the view and the board
            setupViews();
            // board.setup needs board, which setupViews has just assigned.
            board.setup();
        } catch (OutOfMemoryError e) {
            try {
                // Try and clear some data and repeat
                System.gc();

                // One retry after a garbage collection request; a second OutOfMemoryError finishes
                // the activity.
                try {
                    // Set up the view and the board
                    setupViews();
                    board.setup();
                } catch (OutOfMemoryError cry) {
                    setResult(RESULT_OK);
                    finish();
                }
            } catch (NullPointerException e2) {
                setResult(RESULT_OK);
                finish();
            }
        } catch (Exception e2) {
            try {
                // Any other setup failure also closes the activity with RESULT_OK.
                setResult(RESULT_OK);
                finish();
            } catch (NullPointerException e3) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /*
     * Clean up game cleanly.
     */
    public void onDestroy() {
        AdHelper.update();
        super.onDestroy();

        try {
            // highestLevel is stored under "RotateLastOpenLevel", and commit writes it
            // synchronously before the board is released.
            AppState.preferencesEditor.putInt("RotateLastOpenLevel", highestLevel);
            AppState.preferencesEditor.commit();

            // The board's resources are released and the static reference is cleared so the view
            // is not held after this activity.
            if (board != null)
                board.release();

            board = null;
            System.gc();
        } catch (NullPointerException e) {
            // Ignored
        }
    }

    /*
     * Handle particular key presses.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed and routed through closeGame, which tears down the ad, the ticker
            // and the static views before finishing.
            closeGame();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onPause() {
        if (adView != null)
            adView.pause();

        super.onPause();

        // Stopping the ticker means no level advance or sound starts while the activity is paused.
        if (ticker != null)
            ticker.stop();
    }

    public void onResume() {
        super.onResume();

        if (adView != null)
            adView.resume();

        // Restores the frame background that clearFrameBackground removes.
        if (frameView != null)
            frameView.setBackgroundResource(AppState.frameBackground);

        if (ticker != null)
            ticker.start();
    }

    public void closeGame() {
        if (adView != null)
            adView.destroy();

        clearFrameBackground();
        RotatePuzzleView.context = null;

        setResult(RESULT_OK);

        // Static references are cleared so they do not outlive the activity; showWinDialog checks
        // them for null.
        frameView = null;
        dialog = null;
        dialogImage = null;

        if (ticker != null) {
            // The ticker is stopped and dropped, so onPause and onResume later find it null and
            // skip it.
            ticker.stop();
            ticker = null;
        }

        super.finish();
    }
}
