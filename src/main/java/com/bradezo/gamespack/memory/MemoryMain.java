package com.bradezo.gamespack.memory;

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

/**
 * Activity that runs the memory game; all game state is static, so MemoryView reads and changes it
 * directly.
 */
public class MemoryMain extends Activity {

    // cell width and height
    public static int cellWidth, cellHeight;

    // height of the text header above the grid
    public static int headerHeight;

    // maximum number of rows needed for level definitions
    public static int maxRows = 13;

    // maximum number of columns needed for level definitions
    public static int maxCols = 13;

    // current level for the player
    public static int levelIndex = 0;

    // maximum level reached by the player
    public static int highestLevel = 0;

    // number of best clicks for this level
    public static int[] bestTries;

    // number of tries (click count )
    public static int tries;

    // number of cards missing to be played
    public static int remainingCards;

    // static reference for the activity
    static Activity instance = null;

    // random
    static Random random;

    // banner's height
    public static int bannerHeight;

    // instance for the memory view
    static MemoryView memoryView = null;

    // the shirt or back of the cards
    public static Bitmap shirtBitmap;

    // the grid of cards
    public static CardState[][] cards;

    // the grid of face indexes ( for images )
    public static int[][] faceIndexes;

    // all the images loaded for the current level
    public static Bitmap[] faceBitmaps;

    // state of the game ( play, complete, finished )
    public static GameState gameState;

    // paint for the text
    public static Paint textPaint;

    // rows for current level
    public static int rows;

    // columns for current level
    public static int cols;

    // size for each level.
    public static int[][] levelSizes = {{2, 2},
            {3, 2},
            {2, 3},
            {2, 4},
            {4, 2},
            {4, 3},
            {3, 4},
            {4, 4},
            {5, 4},
            {4, 5},
            {6, 4},
            {4, 6},
            {6, 5},
            {5, 6},
            {6, 6},
            {7, 6},
            {6, 7},
            {8, 6},
            {6, 8},
            {8, 7},
            {7, 8},
            {6, 9},
            {9, 6},
            {8, 8},
            {8, 9},
            {9, 8},
            {7, 10},
            {10, 7},
            {8, 10},
            {10, 8},
            {9, 10},
            {10, 9},
            {10, 10},
            {11, 8},
            {8, 11},
            {10, 11},
            {11, 10},
            {10, 12},
            {12, 10},
            {10, 13},
            {13, 10},
            {11, 12},
            {12, 11},
            {12, 12}

    };

    // tag used form logs
    public static String logTag = "ADMOB::";

    Configuration configuration;

    // application context
    public Context appContext;

    // ad mob view for banner
    private AdView adView;

    // timer used to implement animations
    LoopTimer gameLoop;

    // time of the last interstitial check
    Date lastAdTime;

    /**
     * Chooses the layout and sets bannerHeight, which setupBoard subtracts from the screen height,
     * so this must run before the first setupBoard.
     */
    private void setupBanner() {

        if (common.AdConfig.adsEnabled) {

            try {
                // Banner height in pixels: 50 dp by default, 90 dp on screens at least 728 wide,
                // 60 dp on screens at least 480 wide; at density 2.0, 50 dp gives 100 px.
                bannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, this.getResources().getDisplayMetrics());

                if (ScreenSizeUtil.isWidthAtLeast(728, getResources())) {
                    bannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, this.getResources().getDisplayMetrics());
                } else if (ScreenSizeUtil.isWidthAtLeast(480, getResources())) {
                    bannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, this.getResources().getDisplayMetrics());
                }

                // The layout must be set before findViewById, or the container and memory view
                // lookups find nothing.
                setContentView(LayoutIds.memoryWithBanner);

                // Create an ad.
                adView = new AdView(this);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(AdConfig.bannerAdUnitId);

                // Add the AdView to the view hierarchy. The view will have no size
                // until the ad is loaded.
                LinearLayout layout = (LinearLayout) findViewById(ViewIds.bannerContainer);
                // The container keeps the reserved bannerHeight, so the grid area does not shift
                // when the ad arrives.
                layout.addView(adView);
                (layout.getLayoutParams()).height = bannerHeight;

                // Create an ad request.
                AdRequest adRequest = new AdRequest.Builder().build();

                // Start loading the ad in the background.
                adView.loadAd(adRequest);
            } catch (Exception e) {
                // Any failure while building the banner closes the activity.
                finish();
            }

        } else {
            // With no ads the grid gets the full height below the header.
            setContentView(LayoutIds.memoryWithoutBanner);
            bannerHeight = 0;
        }
    }

    // shows the interstitial ad if needed
    private void maybeShowInterstitial() {

        // Decides whether ads are on at all: off while the current time is within adFreePeriod of
        // adFreeStartTime, on either side of it.
        lastAdTime = Calendar.getInstance().getTime();

        // no ads during the ad-free period
        if ((Math.abs(lastAdTime.getTime() - common.AdConfig.adFreeStartTime) < AdConfig.adFreePeriod)) {
            common.AdConfig.adsEnabled = false;
        } else {
            common.AdConfig.adsEnabled = true;
        }

        if (common.AdConfig.adsEnabled) {

            // An interstitial is due when the counter reaches zero or interstitialInterval has
            // passed since the last one.
            common.AdConfig.interstitialCountdown--;

            // show on every third call or once the interval has passed
            if ((common.AdConfig.interstitialCountdown == 0) || ((SystemClock.elapsedRealtime() - common.AdConfig.lastInterstitialTime) >= common.AdConfig.interstitialInterval)) {
                // The counter and the timestamp are reset even when no ad is loaded, so a missed
                // show still starts a new wait.
                common.AdConfig.lastInterstitialTime = SystemClock.elapsedRealtime();
                common.AdConfig.interstitialCountdown = 3;

                if (common.AdConfig.interstitialAd != null) {
                    common.AdConfig.interstitialAd.show(this);
                } else {
                    Log.i(logTag, "Interstitial Ad did not load");
                }

            }
        }

    }

    /**
     * Swaps each active cell with a random active cell; swapping only moves values around, so
     * every face index still appears exactly twice.
     */
    public void shuffleCards() {

        int a, b;
        int newRow, newCol;

        for (int yIndex = 0; yIndex < rows; yIndex++) {
            for (int xIndex = 0; xIndex < cols; xIndex++) {
                newCol = random.nextInt(cols);
                newRow = random.nextInt(rows);

                a = faceIndexes[yIndex][xIndex];
                b = faceIndexes[newRow][newCol];
                faceIndexes[yIndex][xIndex] = b;
                faceIndexes[newRow][newCol] = a;

            }
        }

    }


    /**
     * Loads asynchronously; AdConfig.interstitialAd stays null until onAdLoaded runs.
     */
    public void loadInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, AdConfig.interstitialAdUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The interstitial ad reference will be null until
                        // an ad is loaded.
                        AdConfig.interstitialAd = interstitialAd;
                        Log.i(logTag, "Interstitial Ad Loaded");

                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        AdConfig.interstitialAd = null;
                                        Log.d("TAG", "The interstitial ad was dismissed.");

                                        // A new ad is requested only after a dismissal; after a
                                        // failed show or failed load the reference stays null.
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
                        Log.i(logTag, loadAdError.getMessage());
                        AdConfig.interstitialAd = null;

                        String error =
                                String.format(
                                        "domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                        Log.d("TAG",
                                "The interstitial ad failed to load with error:" + error
                        );
                    }
                });
    }

    /**
     * Start the board to play
     */
    public void setupBoard() {

        Bitmap originalImage;

        tries = 0;
        // Counts every cell; each matched pair subtracts 2, and the game loop treats 0 as level
        // complete.
        remainingCards = rows * cols;

        headerHeight = (int) (30 * DisplayUtil.getDisplayMetrics(getWindowManager()).density);

        cellWidth = DisplayUtil.getDisplayMetrics(getWindowManager()).widthPixels / cols;
        // Example: 1080x1920 at density 3 gives a 90 px header; with a 150 px banner and a 2x2
        // grid, cells are 540 by (1920-90-150)/2 = 840.
        cellHeight = (DisplayUtil.getDisplayMetrics(getWindowManager())).heightPixels - headerHeight - bannerHeight;
        cellHeight = cellHeight / rows;

        // holds the shirt of the card
        shirtBitmap = BitmapFactory.decodeResource(this.getResources(), GameConfig.backDrawable);

        shirtBitmap = Bitmap.createScaledBitmap(shirtBitmap, cellWidth, cellHeight, true);

        // total number of pairs
        int numberImages = (rows * cols) / 2;

        // holds the pictures of the cards
        faceBitmaps = new Bitmap[numberImages];

        // setup cards
        int xr1, yr1, xr2, yr2;

        // Pair index i goes to row-major positions i and i + numberImages; for 3x2, pair 0 is
        // placed at row 0 col 0 and row 1 col 0 before shuffling.
        for (int index = 0; index < numberImages; index++) {
            xr1 = index % cols;
            yr1 = index / cols;
            xr2 = (index + numberImages) % cols;
            yr2 = (index + numberImages) / cols;

            cards[yr1][xr1] = CardState.SHIRT;
            cards[yr2][xr2] = CardState.SHIRT;

            // load the image for this pair
            if (cellWidth < cellHeight) { // portrait
                // Face images are 3/4 of the cell height; in landscape cells they are cellHeight
                // wide so they are not stretched across the wider cell.
                originalImage = BitmapLoader.decodeSampledBitmap(getResources(), GameConfig.pDrawables.get(index), cellWidth, (cellHeight * 3 / 4));
            } else {
                originalImage = BitmapLoader.decodeSampledBitmap(getResources(), GameConfig.pDrawables.get(index), cellHeight, (cellHeight * 3 / 4));
            }

            // set resized image for portrait or landscape
            if (cellWidth < cellHeight) {
                faceBitmaps[index] = Bitmap.createScaledBitmap(originalImage, cellWidth, (cellHeight * 3 / 4), true);
            } else {
                faceBitmaps[index] = Bitmap.createScaledBitmap(originalImage, cellHeight, (cellHeight * 3 / 4), true);
            }

            faceIndexes[yr1][xr1] = index;
            faceIndexes[yr2][xr2] = index;

        }

        shuffleCards();

        tries = 0;
        remainingCards = rows * cols;
    }

    /**
     * Called on the back key; frees the bitmaps, stops the loop and ends the activity with
     * RESULT_OK.
     */
    public void releaseResources() {

        if (adView != null) {
            adView.destroy();
        }
        textPaint = null;

        if (memoryView != null) {
            memoryView.release();
            memoryView = null;
        }

        if (shirtBitmap != null)
            shirtBitmap.recycle();
        shirtBitmap = null;

        int index = 0;

        if (faceBitmaps != null) {

            for (index = 0; index < faceBitmaps.length; index++) {
                if (faceBitmaps[index] != null) {
                    faceBitmaps[index].recycle();
                    faceBitmaps[index] = null;
                }
            }
            faceBitmaps = null;
        }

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

    /**
     * Window features and flags are applied before setupBanner calls setContentView, since
     * requestWindowFeature has no effect after content is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // this is the flag that allows us view properly
            // the whole screen including the menu area
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            configuration = this.getResources().getConfiguration();

            // sets up the Interstitial advert
            loadInterstitial();

            // create random number generator
            random = new Random();

            loadInterstitial();
            System.gc();

            // make it visible to every one
            instance = this;
            GameConfig.currentActivity = this;

            // setup the levels sizes
            cols = levelSizes[MemoryMain.levelIndex][0];
            rows = levelSizes[MemoryMain.levelIndex][1];

            // Allocated once at the largest size in levelSizes (13), so every level fits; only the
            // top-left rows by cols area is used.
            cards = new CardState[maxRows][maxCols];
            faceIndexes = new int[maxRows][maxCols];

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextSize(25 * this.getResources().getDisplayMetrics().density);
            textPaint.setColor(Color.WHITE);

            // create the timer
            gameLoop = new LoopTimer(500, new Runnable() {
                public void run() {
                    try {

                        if ((remainingCards == 0)) {
                            gameState = GameState.COMPLETE;
                            // Set to -1 so the switch to COMPLETE happens only once per level.
                            remainingCards = -1;
                        }

                        if (gameState == GameState.COMPLETE) {
                            gameState = GameState.FINISHED;

                            // check for new high score

                            // new level -- initialize top score for that level
                            if (bestTries[levelIndex] == 0) {
                                bestTries[levelIndex] = tries;
                            } else
                            // better score
                            if (tries < bestTries[levelIndex]) {
                                bestTries[levelIndex] = tries;
                            }

                        } else if (gameState == GameState.FINISHED) {

                            // recycle all the images
                            for (int index = 0; index < ((rows * cols) / 2);
                                 index++) {
                                // The old face bitmaps are released before setupBoard loads the
                                // ones for the new grid size.
                                faceBitmaps[index].recycle();
                                faceBitmaps[index] = null;
                            }
                            faceBitmaps = null;

                            // The last level is played again; there is no level past it.
                            if (levelIndex < levelSizes.length - 1)
                                levelIndex++;

                            // update highest level achieved
                            if (levelIndex > highestLevel) {
                                highestLevel = levelIndex;
                                levels.reloadOnResume = true;
                            }

                            // setup the levels sizes
                            cols = levelSizes[levelIndex][0];
                            rows = levelSizes[levelIndex][1];

                            // The interstitial check runs between levels, before the next board is
                            // built.
                            maybeShowInterstitial();

                            setupBoard();
                            memoryView.resetSelection();
                            gameState = GameState.PLAY;

                        } else {
                            // nothing to update while playing
                            return;
                        }

                        // redraw view
                        memoryView.invalidate();

                    } catch (Exception ex) {

                    }
                } // end run method
            }); // end timer task
            gameLoop.setInterval(500);
            // Ticks only change state after the memory view exists and the board is set up,
            // because only a zero remainingCards leaves PLAY.
            gameLoop.start();

            // google advertisement
            setupBanner();

            // set the main view
            memoryView = (MemoryView) findViewById(ViewIds.memoryView);
            appContext = getApplicationContext();

            // setup first card configuration
            setupBoard();
            memoryView.resetSelection();

        } catch (NullPointerException npx) {
            // A missing view or resource during startup closes the activity instead of crashing.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        maybeShowInterstitial();

        super.onDestroy();

        try {
            // Best scores are stored under 1-based keys: bestTries[0] is saved as
            // "BestScoreLevel1".
            GameConfig.prefsEditor.putInt("LastOpenLevel", highestLevel);

            for (int levelCounter = 0; levelCounter < levelSizes.length; levelCounter++) {
                GameConfig.prefsEditor.putInt("BestScoreLevel" + (levelCounter + 1),
                        bestTries[levelCounter]);
            }
            GameConfig.prefsEditor.commit();

            System.gc();
        } catch (NullPointerException x) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true so the default back handling does not run; releaseResources already
        // finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            releaseResources();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();

        if (gameLoop != null) {
            // Stopping the loop keeps levels from advancing while paused; onResume starts it
            // again.
            gameLoop.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        if (gameLoop != null) {
            gameLoop.start();
        }
    }

    // indicate the state of a card
    public enum CardState {

        /**
         * SHIRT is face down and can be tapped, FACE is turned up, NON_VISIBLE is matched and not
         * drawn.
         */
        SHIRT, FACE, NON_VISIBLE
    }

    // indicate the state of current game
    public enum GameState {
        PLAY, COMPLETE, FINISHED
    }
}
