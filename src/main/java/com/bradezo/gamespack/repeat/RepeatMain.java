/*
 * Runs one "Simon says" game per activity. setupLevel sizes the grid from levelTable and the
 * screen, makes the bitmaps and picks a sequence; a 500 ms LoopTimer then plays the sequence
 * through cellStates and, once RepeatView reports WIN or GAME_OVER, moves to the next level or
 * replays. RepeatView reads the static fields to draw and take taps, so the fields must be set by
 * setupLevel before the loop starts. onPause and onResume stop and restart the timer, and
 * onDestroy saves maxLevel.
 */
package com.bradezo.gamespack.repeat;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.bradezo.framework_library.AdManager;
import com.bradezo.gamespack.levels;

import java.util.Random;

import common.AdConfig;
import common.BitmapLoader;
import common.DisplayUtil;
import common.LoopTimer;

import app.resources.DrawableIds;
import app.resources.GameConfig;
import app.resources.LayoutIds;
import app.resources.ViewIds;

/**
 * The "Simon says" game: the board lights a sequence of cells one after another, then the player
 * taps them back in the same order. Board state lives in static fields shared with RepeatView.
 */
public class RepeatMain extends Activity {

    /**
     * SHOW plays the sequence; taps count only in START. RepeatView sets WIN and GAME_OVER, and
     * the game loop leaves them after the picture has been seen.
     */
    public enum GameState {SHOW, START, WIN, GAME_OVER}

    // CORRECT lights a cell, both while the sequence plays and after a right tap
    public enum CellState {FACE, CORRECT, INCORRECT}

    // current level for the player, set by levels before the start
    public static int level = 0;

    // highest level reached, saved as "RepeatLastOpenLevel"
    public static int maxLevel = 0;

    /**
     * {cols, rows} for each level. stepsPerLevel holds the length of the sequence of the same
     * level, so the two have the same length.
     */
    public static int[][] levelTable = {
            {2, 2}, {2, 2}, {3, 2}, {3, 2}, {3, 3},
            {3, 3}, {3, 3}, {4, 3}, {4, 3}, {4, 3},
            {4, 4}, {4, 4}, {4, 4}, {4, 4}, {5, 4},
            {5, 4}, {5, 4}, {5, 5}, {5, 5}, {5, 5}
    };
    /**
     * Level 0 plays 3 cells on a 2 x 2 grid; level 19 plays 16 on 5 x 5.
     */
    public static int[] stepsPerLevel = {
            3, 4, 4, 5, 5,
            6, 7, 7, 8, 9,
            9, 10, 11, 12, 12,
            13, 14, 14, 15, 16
    };

    // the cells to repeat: x is the row and y the column
    public static Point[] solution;

    // number of cells tapped right so far
    public static int stepIndex;

    // number of cells of the sequence shown so far
    static int showStep;

    public static GameState gameState;
    public static CellState[][] cellStates;
    public static Bitmap[][] faceBitmaps;
    public static Bitmap correctBitmap;
    public static Bitmap incorrectBitmap;
    public static int cellWidth, cellHeight;

    // height of the text header above the grid
    public static int topOffset;
    public static Paint paint;
    public static int rows, cols;
    static RepeatView boardView;
    static Random random;

    // banner's height
    public static int bannerHeight;

    // ticks the win or game over picture has been shown
    int resultTicks;

    LoopTimer gameLoop;

    /**
     * Sizes the grid of the current level, loads its pictures and plays a fresh sequence.
     */
    public void setupLevel() {
        // level must be below levelTable.length, 20; the loop never raises it past 19.
        cols = levelTable[level][0];
        rows = levelTable[level][1];
        DisplayMetrics metrics = DisplayUtil.getDisplayMetrics(getWindowManager());
        // With density 2, this is 60 px.
        topOffset = (int) (30 * metrics.density);
        cellWidth = metrics.widthPixels / cols;
        // On a 1080 x 1920 screen at level 0 with topOffset 60 and bannerHeight 100, cells are 540
        // wide and (1920 - 60 - 100) / 2 = 880 high.
        cellHeight = (metrics.heightPixels - topOffset - bannerHeight) / rows;
        // The previous level's bitmaps are recycled before new ones replace them.
        releaseBitmaps();

        // Wide cells get square pictures, centred by RepeatView. Faces are 3/4 of the cell height.
        int pictureWidth = Math.min(cellWidth, cellHeight);
        // At 540 x 880 the pictures are 540 wide and 880 high, and the faces 540 x 660.
        correctBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), DrawableIds.repeatCorrect), pictureWidth, cellHeight, true);
        incorrectBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), DrawableIds.repeatIncorrect), pictureWidth, cellHeight, true);
        faceBitmaps = new Bitmap[rows][cols];
        cellStates = new CellState[rows][cols];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // Faces cycle through imDrawables by cell number; with 5 drawables, cell 5 gets
                // the same face as cell 0.
                int faceId = GameConfig.imDrawables.get((r * cols + c) % GameConfig.imDrawables.size());
                faceBitmaps[r][c] = Bitmap.createScaledBitmap(BitmapLoader.decodeSampledBitmap(getResources(), faceId, pictureWidth, cellHeight * 3 / 4), pictureWidth, cellHeight * 3 / 4, true);
            }
        }

        // No cell comes twice in a row, so every light of the sequence can be seen.
        solution = new Point[stepsPerLevel[level]];
        for (int i = 0; i < solution.length; i++) {
            // Draws again until the cell differs from the one before; a cell may still come back
            // later, as in A, B, A.
            do {
                solution[i] = new Point(random.nextInt(rows), random.nextInt(cols));
            } while (i > 0 && solution[i].equals(solution[i - 1]));
        }
        showSequence();
    }

    /**
     * Plays the sequence again from its first cell; taps count once it has been shown.
     */
    void showSequence() {
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                cellStates[r][c] = CellState.FACE;
            }
        }
        stepIndex = 0;
        // With showStep 0 the next tick lights the first cell.
        showStep = 0;
        gameState = GameState.SHOW;
    }

    private void releaseBitmaps() {
        if (faceBitmaps != null) {
            for (Bitmap[] row : faceBitmaps) {
                for (Bitmap face : row) {
                    // Each face is recycled before the array is dropped.
                    face.recycle();
                }
            }
            faceBitmaps = null;
        }
        if (correctBitmap != null) correctBitmap.recycle();
        if (incorrectBitmap != null) incorrectBitmap.recycle();
    }

    /**
     * Called on the back key; stops the loop, frees the bitmaps and ends the activity.
     */
    public void exitGame() {
        if (gameLoop != null) {
            gameLoop.stop();
            gameLoop = null;
        }
        releaseBitmaps();
        // The static fields outlive the activity; nulling them leaves the next activity's
        // releaseBitmaps nothing to recycle again.
        correctBitmap = null;
        incorrectBitmap = null;
        boardView = null;
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // Window features must be requested before setupBanner sets the content view.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            random = new Random();

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(25 * getResources().getDisplayMetrics().density);
            paint.setColor(Color.WHITE);

            // Sets the layout and returns the banner height, which setupLevel subtracts from the
            // board height.
            bannerHeight = AdManager.setupBanner(null, getResources(), this, LayoutIds.repeatMain,
                    ViewIds.adContainer, AdConfig.bannerAdUnitId);
            // A result of -1 ends the activity before any board is built.
            if (bannerHeight == -1) {
                finish();
                return;
            }
            boardView = (RepeatView) findViewById(ViewIds.repeatView);

            // RepeatView centres these on the screen in WIN and GAME_OVER.
            int pictureSize = DisplayUtil.getDisplayMetrics(getWindowManager()).widthPixels / 2;
            GameConfig.winBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), DrawableIds.winDrawable), pictureSize, pictureSize, true);
            GameConfig.gameOverBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), DrawableIds.repeatGameOver), pictureSize, pictureSize, true);

            // Runs before the timer exists, so its first tick finds SHOW and a full board.
            setupLevel();

            // Every 500 ms: while the sequence plays, the cell lit last goes dark and the next one
            // lights; a win or game over picture stays three ticks, then the next level or the
            // replay starts.
            gameLoop = new LoopTimer(500, new Runnable() {
                public void run() {
                    try {
                        // For 3 cells: tick 1 lights cell 0; tick 2 darkens it and lights cell 1;
                        // tick 3 moves on to cell 2; tick 4 darkens cell 2 and enters START, so
                        // the sequence takes four ticks, two seconds.
                        if (gameState == GameState.SHOW) {
                            if (showStep > 0) {
                                cellStates[solution[showStep - 1].x][solution[showStep - 1].y] = CellState.FACE;
                            }
                            if (showStep < solution.length) {
                                cellStates[solution[showStep].x][solution[showStep].y] = CellState.CORRECT;
                                showStep++;
                            } else {
                                stepIndex = 0;
                                RepeatView.active = true;
                                gameState = GameState.START;
                            }
                        } else if (gameState == GameState.WIN || gameState == GameState.GAME_OVER) {
                            // Ticks 1 and 2 return without redrawing; tick 3 moves on, about 1.5 s
                            // after the result appeared.
                            if (++resultTicks < 3) {
                                return;
                            }
                            resultTicks = 0;
                            if (gameState == GameState.WIN) {
                                // After the last level, the last level is played again.
                                if (level + 1 < levelTable.length) {
                                    level++;
                                }
                                // maxLevel only rises, and levels.reloadOnResume is set only when
                                // it does.
                                if (level > maxLevel) {
                                    maxLevel = level;
                                    levels.reloadOnResume = true;
                                }
                                AdManager.update();
                                setupLevel();
                            } else {
                                // Game over keeps the same solution and plays it again from the
                                // start.
                                showSequence();
                            }
                        } else {
                            // In START nothing changes here; the taps are handled elsewhere, so no
                            // redraw is requested.
                            return;
                        }
                        // Reached only after the state or a cell changed on this tick.
                        boardView.invalidate();
                    } catch (Exception e) {
                    }
                }
            });
            gameLoop.start();
        } catch (NullPointerException e) {
            // A NullPointerException anywhere in the setup ends the activity with RESULT_OK.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Saved on every destroy; the NullPointerException catch covers a missing prefsEditor.
            GameConfig.prefsEditor.putInt("RepeatLastOpenLevel", maxLevel);
            GameConfig.prefsEditor.commit();
        } catch (NullPointerException e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitGame();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // No step of the game runs while paused; onResume starts the loop again.
        if (gameLoop != null) {
            gameLoop.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gameLoop != null) {
            gameLoop.start();
        }
    }
}
