/*
 * Hosts the pairs memory game: it sets up a banner ad, builds each level's board in static arrays
 * that MemoryView reads and draws, and moves to the next level from a background ticker.
 * setupBoard sizes the tiles to the screen, loads one scaled face image per pair, lays the pairs
 * out and shuffles them. The ticker notices when tilesRemaining reaches zero, records the level's
 * best try count, and on a later tick builds the next level. Best level and scores are written to
 * preferences in onDestroy. On Back, releaseAndFinish stops the timers and ticker, frees the
 * bitmaps and the ad, then finishes.
 */
package com.bradezo.gamespack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;
import com.bradezo.framework_library.AdConfig;
import com.bradezo.framework_library.AdManager;
import com.bradezo.framework_library.BitmapUtils;
import com.bradezo.framework_library.ScreenUtils;
import com.bradezo.framework_library.Ticker;

import java.util.Random;

public class MemoryMain extends Activity {
    /**
     * The arrays are allocated once at this size so that every level fits in them; 13 is the
     * largest dimension in levelSizes.
     */
    public static int maxRows = 13;
    public static int maxColumns = 13;
    public static TileState[][] tiles;
    public static int rows;
    public static int columns;
    /**
     * Face image index for each cell; two cells with the same value form a pair.
     */
    public static int[][] tileIds;
    public static int tileWidth;
    public static int tileHeight;
    /**
     * Height of the status bar above the board; both drawing and touch positions are offset by it.
     */
    public static int topOffset;
    public static Bitmap[] faceBitmaps;
    public static Bitmap shirtBitmap;
    /**
     * Each entry is {columns, rows}. Every listed size has an even cell count, so all tiles pair
     * up.
     */
    public static int[][] levelSizes = {{2, 2}, {3, 2}, {2, 3}, {2, 4}, {4, 2}, {4, 3}, {3, 4}, {4, 4}, {5, 4}, {4, 5}, {6, 4}, {4, 6}, {6, 5}, {5, 6}, {6, 6},
            {7, 6}, {6, 7}, {8, 6}, {6, 8}, {8, 7}, {7, 8}, {6, 9}, {9, 6}, {8, 8}, {8, 9}, {9, 8}, {7, 10}, {10, 7}, {8, 10}, {10, 8}, {9, 10}, {10, 9},
            {10, 10}, {11, 8}, {8, 11}, {10, 11}, {11, 10}, {10, 12}, {12, 10}, {10, 13}, {13, 10}, {11, 12}, {12, 11}, {12, 12}};
    public static int level;
    public static int bestLevel;
    /**
     * Indexed by level. A value of 0 means no score yet; otherwise it holds the fewest tries
     * recorded.
     */
    public static int[] bestScores;
    public static GameState state;
    public static int tries;
    /**
     * Counts tiles not yet matched. The ticker treats 0 as the level being done and then sets -1,
     * so completion fires only once.
     */
    public static int tilesRemaining;
    static MemoryView board;
    static Random random;
    public static Paint paint;
    private AdView adView;
    Ticker ticker;
    Configuration configuration;
    static Activity activity;
    public static int bannerHeight;

    private void initBanner() {

        try {
            Resources res;
            res = getResources();
            adView = new AdView(this);
            bannerHeight = AdManager.setupBanner(adView, res, activity, Layouts.memoryGame,
                    ViewIds.adView, AdConfig.bannerId);
            // A result of -1, like any exception here, closes the activity. Otherwise setupBoard
            // subtracts the height from the space left for the board.
            if (bannerHeight == -1) {
                finish();
           }
        } catch (Exception e) {
            finish();
        }
    }


    /**
     * Swaps every cell in the current rows-by-columns area with a random cell in that area,
     * possibly itself. Pairs stay whole but move.
     */
    public void shuffleTiles() {
        //Swap every tile with a randomly chosen one
        int temp;
        int randomRow;
        int randomColumn;

        for (int i = 0; i < rows; i++) {
            for (int ix = 0; ix < columns; ix++) {
                randomColumn = random.nextInt(columns);
                randomRow = random.nextInt(rows);
                temp = tileIds[i][ix];
                tileIds[i][ix] = tileIds[randomRow][randomColumn];
                tileIds[randomRow][randomColumn] = temp;
            }
        }
    }


    /**
     * Must run after rows, columns and bannerHeight are set. Example: a 1080 by 1920 screen at
     * density 3, with a 150-pixel banner and a 4 by 3 level, gives topOffset 90, tiles 270 wide
     * and (1920 - 90 - 150) / 3 = 560 tall.
     */
    public void setupBoard() {
        int col1;
        int row1;
        int row2;
        int col2;
        tries = 0;
        tilesRemaining = rows * columns;

        // set properties which depend on screen size
        topOffset = (int) (30 * ScreenUtils.getMetrics(getWindowManager()).density);
        tileWidth = ScreenUtils.getMetrics(getWindowManager()).widthPixels / columns;
        tileHeight = (ScreenUtils.getMetrics(getWindowManager()).heightPixels - topOffset - bannerHeight)/ rows ;
        shirtBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), AppState.shirtResource), tileWidth, tileHeight, true);

        // Pair ix takes the row-major cells ix and ix + n/2. With 3 columns and 2 rows, pair 0
        // sits at cell 0, which is (0,0), and at cell 3, which is row 1, column 0.
        int nbrTiles = ((rows) * (columns));
        faceBitmaps = new Bitmap[nbrTiles / 2];
        for (int ix = 0; ix < nbrTiles / 2; ix++) {
            col1 = ix % columns;
            row1 = ix / columns;
            col2 = (ix + nbrTiles / 2) % columns;
            row2 = (ix + nbrTiles / 2) / columns;
            tiles[row1][col1] = TileState.SHIRT;
            tiles[row2][col2] = TileState.SHIRT;
            // Faces are three quarters of the tile height. Narrow tiles use the full tile width,
            // and wide tiles use a width equal to the height, which MemoryView centres. A 270 by
            // 560 tile gets a 270 by 420 face, leaving 70 pixels above and below.
            if (tileWidth < tileHeight){
               faceBitmaps[ix] = Bitmap.createScaledBitmap(BitmapUtils.decodeSampledBitmap(getResources(), AppState.faceResources.get(ix), tileWidth, tileHeight*3/4), tileWidth, tileHeight*3/4, true);
            }else{
               faceBitmaps[ix] = Bitmap.createScaledBitmap(BitmapUtils.decodeSampledBitmap(getResources(), AppState.faceResources.get(ix), tileHeight, tileHeight*3/4), tileHeight, tileHeight*3/4, true);
            }
            tileIds[row1][col1] = ix;
            tileIds[row2][col2] = ix;
        }
        // The shuffle only rearranges tileIds. Every cell in the tiles array is already SHIRT, so
        // no state needs to move.
        shuffleTiles();
        tries = 0;
        tilesRemaining = rows * columns;
    }

    /**
     * Runs on Back. It stops the view's timers before dropping the view, so a pending hide task
     * sends nothing. It then recycles every bitmap and stops the ticker before finishing.
     */
    public void releaseAndFinish() {

        if (adView != null) {
            adView.destroy();
        }
        if (paint != null) {
            paint = null;
        }
        if (board != null) {
            board.stopTimers();
            board = null;
        }
        if (shirtBitmap != null) {
            shirtBitmap.recycle();
        }
        shirtBitmap = null;
        if (faceBitmaps != null){
         for (int ix=0; ix < faceBitmaps.length; ix++){
            if (faceBitmaps[ix] != null){
                faceBitmaps[ix].recycle();
                faceBitmaps[ix] = null;
            }
         }
         faceBitmaps = null;
        }
        if (ticker != null) {
            ticker.stop();
            ticker = null;
        }
        setResult(Activity.RESULT_OK);
        super.finish();
    }


    @Override
    public void onConfigurationChanged(Configuration conf) {
    	super.onConfigurationChanged(conf);
        // Both orientations refresh the ad, and any other value is ignored.
        switch (conf.orientation) {
        case Configuration.ORIENTATION_LANDSCAPE:
           	AdManager.refresh();
             break;
        case Configuration.ORIENTATION_PORTRAIT:
        	AdManager.refresh();
              break;
        default:
        	break;
        }
    }

	@SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
         	configuration = getResources().getConfiguration();
            random = new Random();
            System.gc();
            MemoryMain.activity = this;
            AppState.activity = MemoryMain.this;
            // levelSizes lists columns first and rows second.
            columns = levelSizes[level][0];
            rows = levelSizes[level][1];
            tiles = new TileState[maxRows][maxColumns];
            tileIds = new int[maxRows][maxColumns];
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setTextSize(25 * getResources().getDisplayMetrics().density);
            paint.setColor(Color.WHITE);

            // periodically check the game state and advance to the next level
            ticker = new Ticker(500, new Runnable() {
                public void run() {
                    try {
                        if (tilesRemaining == 0) {
                            state = MemoryMain.GameState.COMPLETE;
                            tilesRemaining = -1;
                        }
                        if (state == MemoryMain.GameState.COMPLETE) {
                            state = MemoryMain.GameState.FINISHED;
                            // Lower is better. The first finish replaces the 0 placeholder. After
                            // that, 12 tries against a stored 15 keeps 12, while 17 keeps 15.
                            if (bestScores[level] == 0) {
                                bestScores[level] = tries;
                            }else{
                               if (tries < bestScores[level]){
                                  bestScores[level] = tries;
                               }
                            }
                            board.invalidate();
                        } else {
                            if (state == MemoryMain.GameState.FINISHED) {
                                // The old faces are freed before setupBoard allocates the next
                                // set. The loop bound is still the old pair count because rows and
                                // columns have not been changed yet.
                                for (int loop = 0; loop < (rows * columns / 2); loop++) {
                                    faceBitmaps[loop].recycle();
                                    faceBitmaps[loop] = null;
                                }
                                faceBitmaps = null;
                                // The last level is played again; there is no level past it.
                                if (level < levelSizes.length - 1) {
                                    level++;
                                }
                                // Only reaching a new highest level raises bestLevel, which
                                // onDestroy saves.
                                if (level > bestLevel) {
                                    bestLevel = level;
                                    levels.reached = true;
                                }
                                columns = levelSizes[level][0];
                                rows = levelSizes[level][1];
                                AdManager.reset();
                                setupBoard();
                                board.resetSelection();
                                state = MemoryMain.GameState.PLAY;
                                board.invalidate();
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            });
            ticker.setDelay(500);
            ticker.start();
            initBanner();
            board = (MemoryView) findViewById(ViewIds.memoryView);
            getApplicationContext();
            // setupBoard runs after initBanner because it uses bannerHeight to size the tiles.
            setupBoard();
            board.resetSelection();
        } catch (NullPointerException ex) {
            setResult(Activity.RESULT_OK);
            finish();
        }

    }

    /**
     * PLAY while tiles are being picked; COMPLETE once the ticker sees no tiles left; FINISHED
     * once the score is recorded and the next level is due.
     */
    public enum GameState {
        PLAY,
        COMPLETE,
        FINISHED
    }

    /**
     * NON_VISIBLE marks a matched tile, which drawTile no longer draws.
     */
    public enum TileState {
        SHIRT,
        FACE,
        NON_VISIBLE,
    }


    @Override
    public void onDestroy() {
        AdManager.reset();
        super.onDestroy();
        try {
            // The keys are LastOpenLevel, plus BestScoreLevel1 upward, one per entry in
            // levelSizes; commit writes them all.
            AppState.prefs.putInt("LastOpenLevel", bestLevel);
            for (int ix = 0; ix < levelSizes.length; ix++) {
                AppState.prefs.putInt("BestScoreLevel" + (ix + 1), bestScores[ix]);
            }
            AppState.prefs.commit();
            System.gc();
        } catch (NullPointerException ex) {
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            releaseAndFinish();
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
        // The ticker stops while the activity is paused so levels do not advance in the
        // background; onResume starts it again.
        if (ticker != null) {
            ticker.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        if (ticker != null) {
            ticker.start();
        }
    }
}
