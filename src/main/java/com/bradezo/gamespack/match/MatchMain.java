/*
 * Runs a card game in which the player turns over three tiles at a time to find triples of the
 * same face, level by level. onCreate reads the grid size for the static level from LEVEL_SIZES,
 * builds the banner and view, then calls setupLevel, which sizes cells to the screen, scales the
 * bitmaps, places each face on three tiles and shuffles them. The board lives in static fields
 * (tiles, faceIndexes, faceBitmaps, moves, tilesLeft, gameState) that MatchView reads and writes
 * directly. A 500 ms LoopTimer watches tilesLeft, records the best score, advances the level and
 * may show an interstitial. onDestroy saves maxLevel and bestScores to preferences.
 */
package com.bradezo.gamespack.match;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.bradezo.gamespack.levels;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import common.AdConfig;
import common.BitmapLoader;
import common.DisplayUtil;
import common.LoopTimer;
import common.ScreenSizeUtil;

import app.resources.GameConfig;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class MatchMain extends Activity {
    /**
     * Fixed size of the tiles and faceIndexes arrays. Every LEVEL_SIZES entry fits in 12 by 12, so
     * a level change only updates rows and cols and never reallocates.
     */
    public static int maxRows = 12;
    public static int maxCols = 12;

    /**
     * SHIRT is face down and draws shirtBitmap, FACE draws the tile's face bitmap, and NON_VISIBLE
     * marks a cleared tile that is not drawn or tappable.
     */
    public enum TileState {SHIRT, FACE, NON_VISIBLE}

    /**
     * PLAY lasts until tilesLeft reaches 0. The game loop then holds COMPLETE for one tick and
     * FINISHED for one tick before it loads the next level and returns to PLAY.
     */
    public enum GameState {PLAY, COMPLETE, FINISHED}

    public static int level = 0;
    public static int maxLevel = 0;
    /**
     * Indexed by level. 0 means no score is recorded yet, and a lower move count is better.
     */
    public static int[] bestScores;
    public static int moves = 0;
    /**
     * Set to rows * cols by setupLevel and lowered by 3 in MatchView's resolvePicks. The game loop
     * sets it to -1 once it has seen 0, so the level completes only once.
     */
    public static int tilesLeft = 0;
    /**
     * Height in pixels of the status strip above the grid (30 dp). Drawing adds it and touch
     * handling subtracts it.
     */
    public static int topOffset;
    static MatchView gameView;
    static Activity activity;
    public static int bannerHeight;
    public static Bitmap shirtBitmap;
    public static TileState[][] tiles;
    public static int[][] faceIndexes;
    public static Bitmap[] faceBitmaps;
    public static int rows, cols;
    public static int cellWidth;
    public static int cellHeight;
    public static GameState gameState;
    public static Paint textPaint;
    public Context appContext;
    static Random random;
    /**
     * Each entry is {cols, rows}. Every product (6, 9, 12 ... 132) is divisible by 3, so each face
     * fills exactly three tiles.
     */
    public static int[][] LEVEL_SIZES =
            {
                    {3, 2},         // 0
                    {3, 3},         // 1
                    {4, 3},         // 2
                    {5, 3},         // 3
                    {6, 3},         // 4
                    {7, 3},         // 5
                    {8, 3},         // 6
                    {6, 4},         // 7
                    {9, 3},         // 8
                    {10, 3},        // 9
                    {6, 5},         //10
                    {9, 4},         //11
                    {7, 6},         //12
                    {9, 5},         //13
                    {8, 6},         //14
                    {9, 6},         //15
                    {10, 6},        //16
                    {9, 7},         //17
                    {9, 8},         //18
                    {9, 9},         //19
                    {10, 9},        //20
                    {12, 8},        //21
                    {11, 9},        //22
                    {10, 12},       //23
                    {11, 12}        //24
            };
    LoopTimer gameLoop;

    public static String LOG_TAG = "ADMOB::";
    private AdView adView;

    /**
     * Sets the content view and, when ads are enabled, adds a banner sized
     * for the screen width.
     */
    private void setupBanner() {
        // The banner height starts at 50 dp, becomes 90 dp when the width check passes at 728 and
        // 60 dp at 480. At density 2, 50 dp gives 100 px. setupLevel subtracts this height from
        // the grid area.
        if (AdConfig.adsEnabled) {
            try {
                bannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
                if (ScreenSizeUtil.isWidthAtLeast(728, getResources())) {
                    bannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
                } else {
                    if (ScreenSizeUtil.isWidthAtLeast(480, getResources())) {
                        bannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
                    }
                }
                setContentView(LayoutIds.withAds);
                adView = new AdView(this);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(AdConfig.bannerAdUnitId);
                LinearLayout layout = findViewById(ViewIds.adContainer);
                layout.addView(adView);
                layout.getLayoutParams().height = bannerHeight;

                // Initiate a generic request to load it with an ad
                AdRequest adRequest = new AdRequest.Builder().build();

                // Start loading the ad in the background.
                adView.loadAd(adRequest);
            } catch (Exception e) {
                // Any failure while building the banner ends the activity rather than leaving it
                // without a content view.
                finish();
            }

        } else {
            setContentView(LayoutIds.withoutAds);
            // With no banner the whole height below the status strip goes to the grid.
            bannerHeight = 0;
        }

    }

    Date lastInterstitialTime;

    /**
     * Runs between levels. It first turns ads off while within adFreePeriod of adFreeStartTime.
     * When ads are on, it shows the loaded interstitial when the countdown reaches 0 or when
     * interstitialInterval ms have passed since the last show. Either way the countdown goes back
     * to 3.
     */
    private void maybeShowInterstitial() {
        lastInterstitialTime = Calendar.getInstance().getTime();
        // Wall clock gap since AdConfig.adFreeStartTime. Math.abs makes a clock set backwards
        // count by its size as well.
        long interAdGap = lastInterstitialTime.getTime() - AdConfig.adFreeStartTime;

        if (Math.abs(interAdGap) < AdConfig.adFreePeriod) {
            AdConfig.adsEnabled = false;
        } else {
            AdConfig.adsEnabled = true;
        }

        if (AdConfig.adsEnabled) {
            // showing adds every 3 levels
            AdConfig.interstitialCountdown--;
            long now = SystemClock.elapsedRealtime();
            // elapsedRealtime counts from boot and is not moved by clock changes, unlike the
            // wall-clock time used above.
            boolean timeOk = (now - AdConfig.lastInterstitialTime) >= AdConfig.interstitialInterval;
            if (AdConfig.interstitialCountdown == 0 || timeOk) {
                AdConfig.lastInterstitialTime = now;
                AdConfig.interstitialCountdown = 3;
                // The reference is null until a load succeeds, and again after an ad is dismissed
                // or fails to show.
                if (AdConfig.interstitialAd != null) {
                    AdConfig.interstitialAd.show(MatchMain.this);
                } else {
                    Log.i(LOG_TAG, "Interstitial Ad did not load");
                }
            }
        }
    }

    /**
     * Visits every cell of the rows by cols area and swaps its face index with a random cell in
     * the same area. Swaps keep each face on exactly three tiles. Only faceIndexes move, because
     * every tile is SHIRT at this point.
     */
    public void shuffleTiles() {
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                // Swap tile with another tile at random pos
                int tx = random.nextInt(cols);
                int ty = random.nextInt(rows);
                int temp = faceIndexes[y][x];
                faceIndexes[y][x] = faceIndexes[ty][tx];
                faceIndexes[ty][tx] = temp;
            }
        }
    }

    /**
     * Requests one interstitial and stores it in AdConfig.interstitialAd once loaded. Dismissing
     * it clears the reference and starts a new load. After a failure to show or to load, the
     * reference stays null and nothing is reloaded here.
     */
    public void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, AdConfig.interstitialAdUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The AdConfig.interstitialAd reference will be null until
                // an ad is loaded.
                AdConfig.interstitialAd = interstitialAd;
                Log.i(LOG_TAG, "Interstitial Ad Loaded");
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        AdConfig.interstitialAd = null;
                        Log.d("TAG", "The interstitial ad was dismissed.");
                        loadInterstitial();

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        AdConfig.interstitialAd = null;
                        Log.d("TAG", "The interstitial ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d("TAG", "The interstitial ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                Log.i(LOG_TAG, loadAdError.getMessage());
                AdConfig.interstitialAd = null;

                @SuppressLint("DefaultLocale") String error =
                        String.format(
                                "domain: %s, code: %d, message: %s",
                                loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                Log.d("TAG", "The interstitial ad failed to load with error:" + error);
            }
        });

    }

    /**
     * This method allocates all the return card and trigger mem with the bitmaps
     * that will be used in this level.
     */
    public void setupLevel() {
        moves = 0;
        // tilesLeft counts tiles still on the board and drops by 3 per cleared triple, so it
        // reaches 0 only when all are cleared.
        tilesLeft = rows * cols;
        // For example, at 1080 by 1920 px with density 3, no banner and level 0 (3 cols, 2 rows),
        // topOffset is 90, cellWidth 360 and cellHeight (1920 - 90) / 2 = 915.
        topOffset = (int) (30 * DisplayUtil.getDisplayMetrics(getWindowManager()).density);
        cellWidth = DisplayUtil.getDisplayMetrics(getWindowManager()).widthPixels / cols;
        cellHeight = (DisplayUtil.getDisplayMetrics(getWindowManager()).heightPixels - topOffset - bannerHeight) / rows;
        shirtBitmap = BitmapFactory.decodeResource(getResources(), GameConfig.backDrawable);
        // The back image is scaled to fill a whole cell.
        shirtBitmap = Bitmap.createScaledBitmap(shirtBitmap, cellWidth, cellHeight, true);
        // Exact, because every LEVEL_SIZES product is divisible by 3.
        int faceCount = rows * cols / 3;
        faceBitmaps = new Bitmap[faceCount];
        for (int i = 0; i < faceCount; i++) {
            // Face i goes to row-major positions i, i + faceCount and i + 2 * faceCount. With 6
            // tiles, face 0 fills 0, 2, 4 and face 1 fills 1, 3, 5 before the shuffle mixes them.
            int y1 = i / cols;
            int x1 = i % cols;
            int y2 = (i + faceCount) / cols;
            int x2 = (i + faceCount) % cols;
            // rows * cols * 2 / 3 equals 2 * faceCount. Together the three positions cover each
            // row-major index from 0 to rows * cols - 1 once, so every grid cell starts as SHIRT,
            // including cells cleared on the last level.
            int y3 = (rows * cols * 2 / 3 + i) / cols;
            int x3 = (rows * cols * 2 / 3 + i) % cols;
            tiles[y1][x1] = tiles[y2][x2] = tiles[y3][x3] = TileState.SHIRT;

            // Faces are cellHeight * 3 / 4 high and as wide as the smaller cell side. drawTile
            // centres them with the matching offsets. A 360 by 915 cell gives a 360 by 686 face.
            if (cellWidth < cellHeight)
                faceBitmaps[i] = Bitmap.createScaledBitmap(BitmapLoader.decodeSampledBitmap(getResources(), GameConfig.pDrawables.get(i), cellWidth, cellHeight * 3 / 4), cellWidth, cellHeight * 3 / 4, true);
            else
                faceBitmaps[i] = Bitmap.createScaledBitmap(BitmapLoader.decodeSampledBitmap(getResources(), GameConfig.pDrawables.get(i), cellHeight, cellHeight * 3 / 4), cellHeight, cellHeight * 3 / 4, true);
            faceIndexes[y1][x1] = faceIndexes[y2][x2] = faceIndexes[y3][x3] = i;
        }
        shuffleTiles();
        moves = 0;
        tilesLeft = rows * cols;
    }

    /**
     * This method releases the ad, the view, the bitmaps and the loop timer,
     * then finishes the activity.
     */
    public void exitGame() {
        // Releases ad, view, bitmaps and loop before finishing with RESULT_OK.
        if (adView != null) adView.destroy();
        textPaint = null;

        // release cancels any pending hide timer, so no pick message arrives after exit.
        if (gameView != null) {
            gameView.release();
            gameView = null;
        }

        if (shirtBitmap != null) shirtBitmap.recycle();
        shirtBitmap = null;
        MatchView.appContext = null;

        if (faceBitmaps != null) {
            for (int i = 0; i < faceBitmaps.length; i++) {
                if (faceBitmaps[i] != null) {
                    faceBitmaps[i].recycle();
                    faceBitmaps[i] = null;
                }
            }
            faceBitmaps = null;
        }

        // Stopped so the 500 ms tick no longer runs against the nulled view and bitmaps.
        if (gameLoop != null) {
            gameLoop.stop();
            gameLoop = null;
        }

        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    Configuration configuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Held in portrait. setupLevel computes cell sizes only once per level.
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            configuration = getResources().getConfiguration();

            // Started early so an ad may already be loaded when the first level ends.
            loadInterstitial();

            random = new Random();
            System.gc();
            activity = this;
            // level is static and is read as it stands when the activity is created.
            cols = LEVEL_SIZES[level][0];
            rows = LEVEL_SIZES[level][1];
            // Allocated at the maximum size, so every level's rows and cols index into these
            // arrays.
            tiles = new TileState[maxRows][maxCols];
            faceIndexes = new int[MatchMain.maxRows][MatchMain.maxCols];

            requestWindowFeature(Window.FEATURE_NO_TITLE);

            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setStyle(Paint.Style.FILL);
            // 25 dp text for the status line drawn in the strip of height topOffset.
            textPaint.setTextSize(25 * getResources().getDisplayMetrics().density);
            textPaint.setColor(Color.WHITE);

            // Runs every 500 ms. A cleared board takes three ticks: tilesLeft 0 becomes COMPLETE,
            // COMPLETE becomes FINISHED and records the score, and FINISHED loads the next level,
            // so the finished board shows for at least one tick.
            gameLoop = new LoopTimer(500, new Runnable() {
                @Override
                public void run() {
                    try {
                        if (tilesLeft == 0) {
                            gameState = GameState.COMPLETE;
                            // -1 keeps the next tick from setting COMPLETE again for the same
                            // board.
                            tilesLeft = -1;
                        }

                        if (gameState == GameState.COMPLETE) {
                            gameState = GameState.FINISHED;
                            // With no score recorded, the first result is stored. Otherwise the
                            // lower one is kept: a best of 12 and 10 moves leaves 10.
                            if (bestScores[level] == 0)
                                bestScores[level] = moves;
                            else {
                                if (moves < bestScores[level]) {
                                    bestScores[level] = moves;
                                }
                            }
                        } else {
                            if (gameState != GameState.FINISHED) {
                                return;
                            }
                            // Uses the old rows and cols, so it recycles exactly the faceCount
                            // bitmaps of the level just finished, before the new size is read.
                            for (int i = 0; i < ((MatchMain.rows * MatchMain.cols) / 3); i++) {
                                MatchMain.faceBitmaps[i].recycle();
                                MatchMain.faceBitmaps[i] = null;
                            }
                            MatchMain.faceBitmaps = null;

                            // Reaching a new highest level marks the level list for reload. The
                            // last level is played again; there is no level past it.
                            if (level < LEVEL_SIZES.length - 1 && ++level > maxLevel) {
                                maxLevel = level;
                                levels.reloadOnResume = true;
                            }
                            // At the last level the bound check stops ++level, so the same size is
                            // loaded again.
                            cols = MatchMain.LEVEL_SIZES[level][0];
                            rows = MatchMain.LEVEL_SIZES[level][1];

                            // Runs before setupLevel, so any interstitial covers the switch to the
                            // new board.
                            maybeShowInterstitial();
                            setupLevel();
                            gameView.resetPicks();
                            gameState = GameState.PLAY;
                        }
                        // Reached only while the level is ending, because a PLAY tick returns
                        // early.
                        gameView.invalidate();
                    } catch (Exception e) {
                    }
                }
            });
            gameLoop.setInterval(500);
            gameLoop.start();
            // Must come before findViewById, since it sets the content view, and before
            // setupLevel, which needs bannerHeight.
            setupBanner();

            gameView = findViewById(ViewIds.matchView);

            /**
             * We keep the application context.
             */
            appContext = getApplicationContext();

            /**
             * Here we setup all the mem and resources needed for this level.
             */
            setupLevel();
            gameView.resetPicks();
        } catch (NullPointerException e) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Best-score keys are numbered from 1, matching the "Level: level + 1" shown on
            // screen.
            GameConfig.prefsEditor.putInt("MatchLastOpenLevel", maxLevel);
            for (int i = 0; i < LEVEL_SIZES.length; i++)
                GameConfig.prefsEditor.putInt("MatchBestScoreLevel" + (i + 1), bestScores[i]);
            GameConfig.prefsEditor.commit();
            System.gc();
        } catch (NullPointerException e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed here, and exitGame releases everything before finishing.
                exitGame();
                return true;
        }

        return super.onKeyDown(keyCode, msg);
    }


    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        // Stopping the loop while paused keeps levels from advancing unseen. onResume starts it
        // again.
        if (gameLoop != null)
            gameLoop.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        if (gameLoop != null)
            gameLoop.start();
    }
}
