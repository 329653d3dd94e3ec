package com.bradezo.gamespack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.ads.AdView;
import com.bradezo.framework_library.AdManager;
import common.AdConfig;
import common.LoopTimer;

import java.util.Random;

import app.resources.DialogStrings;
import app.resources.DrawableIds;
import app.resources.GameConfig;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import resources.StringIds;

/**
 * Main activity of the Gomoku game: sets up the board, buttons, sounds and ads.
 */
public class GomokuMain extends Activity {

    static GomokuView boardView; // GomokuView instance.
    static Activity instance; // Activity instance.
    public static Button newGameButton, // Start a new game.
            sizeButton, // Set the board size.
            undoButton, // Undo the last moves.
            helpButton; // Show help.
    public static DisplayMetrics screenMetrics; // Provides screen width/height info.
    static Paint gridPaint, // Paint for drawing grid lines.
            gridShadowPaint,
            highlightPaint; // Paint for highlight line for last move.
    public static Bitmap boardBackground; // Board background image.
    public static Bitmap blackStone; // Bitmap for stone images.
    public static Bitmap whiteStone;
    public static int cellWidth, cellHeight; // Width and height of the cells;
    public static int initResult; // Indicates success of init function.
    public static int soundToPlay = 0; // This indicates which sound to play: 1, 2.
    MediaPlayer soundPlayer; // Object for playing sound effects.
    private LoopTimer soundTicker; // Periodically plays pending sound effects.
    int screenWidth; // Screen width used to size the board cells.
    // Configuration saved at creation.
    Configuration currentConfig;
    private AdView adView;

    /**
     * Scale bitmaps to draw in the appropriate grid cells.
     */
    private void scaleBitmaps() {
        Bitmap tempBitmap;

        // Black stone.
        tempBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.BLACK_STONE);
        // White stone.
        Bitmap tempBitmap2 = BitmapFactory.decodeResource(getResources(), DrawableIds.WHITE_STONE);
        // Board background.
        Bitmap tempBitmap3 = BitmapFactory.decodeResource(getResources(),
                DrawableIds.BOARD_BACKGROUND);
        // The background ignores the grid and always fills the whole screen.
        boardBackground = Bitmap.createScaledBitmap(tempBitmap3, screenMetrics.widthPixels,
                screenMetrics.heightPixels, true); // Stretch the background to fill the screen.
        // Stones are scaled to one cell, so their size follows colCount; e.g. a 1080 px wide
        // screen with 10 columns gives 108 px stones. colCount must be above zero here.
        blackStone = Bitmap.createScaledBitmap(tempBitmap, screenWidth / GomokuView.colCount,
                screenWidth / GomokuView.colCount, true);
        whiteStone = Bitmap.createScaledBitmap(tempBitmap2, screenWidth / GomokuView.colCount,
                screenWidth / GomokuView.colCount, true);
        tempBitmap.recycle();
        tempBitmap2.recycle();
        // Cells are square and sized from the width only: cellHeight uses the same division as
        // cellWidth. screenWidth must already be set before this runs.
        cellWidth = screenWidth / GomokuView.colCount;
        cellHeight = screenWidth / GomokuView.colCount;
    } // End scaleBitmaps().

    /**
     * Set up the ad view; finishes the activity if that fails.
     */
    private void initFramework() {
        try {
            Resources res = getResources();
            // A result of -1 from the ad setup, or any exception, closes the activity.
            adView = new AdView(this);
            initResult = AdManager.setupBanner(adView, res, instance,
                    LayoutIds.GOMOKU_MAIN, ViewIds.AD_VIEW_ID, AdConfig.bannerAdUnitId);
            if (initResult == -1)
                finish();
        } catch (Exception e) {
            finish();
        }
    } // initFramework().

    /**
     * Show dialog for setting table size.
     */
    private void showSizeDialog() {
        // Build a simple dialog with items and a title.
        new AlertDialog.Builder(this).setTitle(StringIds.DIALOG_TITLE).setItems(
                DialogStrings.SIZE_ITEMS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each choice stores rows and columns separately; an index outside 0..8
                        // writes nothing, and the values already saved are reloaded below.
                        switch (which) {
                            case 0: /* 7x9 */
                                GameConfig.prefsEditor.putInt("RowNumber", 9);
                                GameConfig.prefsEditor.putInt("ColNumber", 7);
                                break;
                            case 1: /* 8x11 */
                                GameConfig.prefsEditor.putInt("RowNumber", 11);
                                GameConfig.prefsEditor.putInt("ColNumber", 8);
                                break;
                            case 2: /* 9x12 */
                                GameConfig.prefsEditor.putInt("RowNumber", 12);
                                GameConfig.prefsEditor.putInt("ColNumber", 9);
                                break;
                            case 3: /* 10x13 */
                                GameConfig.prefsEditor.putInt("RowNumber", 13);
                                GameConfig.prefsEditor.putInt("ColNumber", 10);
                                break;
                            case 4: /* 11x14 */
                                GameConfig.prefsEditor.putInt("RowNumber", 14);
                                GameConfig.prefsEditor.putInt("ColNumber", 11);
                                break;
                            case 5: /* 12x15 */
                                GameConfig.prefsEditor.putInt("RowNumber", 15);
                                GameConfig.prefsEditor.putInt("ColNumber", 12);
                                break;
                            case 6: /* 13x16 */
                                GameConfig.prefsEditor.putInt("RowNumber", 16);
                                GameConfig.prefsEditor.putInt("ColNumber", 13);
                                break;
                            case 7: /* 14x17 */
                                GameConfig.prefsEditor.putInt("RowNumber", 17);
                                GameConfig.prefsEditor.putInt("ColNumber", 14);
                                break;
                            case 8: /* 15x18 */
                                GameConfig.prefsEditor.putInt("RowNumber", 18);
                                GameConfig.prefsEditor.putInt("ColNumber", 15);
                                break;
                        }
                        // The prefs are committed and then read back, so the view always takes its
                        // size from the stored values. 13 rows by 10 columns apply when nothing
                        // has been saved.
                        GameConfig.prefsEditor.commit();
                        GomokuView.rowCount = GameConfig.prefs.getInt("RowNumber", 13);
                        GomokuView.colCount = GameConfig.prefs.getInt("ColNumber", 10);
                        // Cell and stone sizes depend on colCount, so they are rebuilt before the
                        // board is reset and redrawn.
                        scaleBitmaps();
                        GameBoard.reset();
                        boardView.invalidate();
                    }
                }).show();
    } // showSizeDialog().

    /**
     * Initialize views and button handlers.
     */
    private void initViews() {
        // initFramework runs before the views are looked up; if it calls finish(), the rest of
        // this method still runs.
        initFramework();
        boardView = (GomokuView) findViewById(ViewIds.BOARD_VIEW_ID); // Draws board state.
        newGameButton = (Button) findViewById(ViewIds.NEW_GAME_BUTTON_ID); // Start a new game.
        sizeButton = (Button) findViewById(ViewIds.SIZE_BUTTON_ID); // Set table size.
        undoButton = (Button) findViewById(ViewIds.UNDO_BUTTON_ID); // Undo the last moves.
        helpButton = (Button) findViewById(ViewIds.HELP_BUTTON_ID); // Show help.
        screenMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(screenMetrics); // Get screen size info

        ViewGroup.LayoutParams buttonParams = newGameButton.getLayoutParams();
        // Every button is a square one eighth of the screen width; e.g. 1080 px gives 135 px
        // buttons.
        buttonParams.width = screenMetrics.widthPixels / 8;
        buttonParams.height = screenMetrics.widthPixels / 8;
        buttonParams = sizeButton.getLayoutParams();
        buttonParams.width = screenMetrics.widthPixels / 8;
        buttonParams.height = screenMetrics.widthPixels / 8;
        buttonParams = undoButton.getLayoutParams();
        buttonParams.width = screenMetrics.widthPixels / 8;
        buttonParams.height = screenMetrics.widthPixels / 8;
        buttonParams = helpButton.getLayoutParams();
        buttonParams.width = screenMetrics.widthPixels / 8;
        buttonParams.height = screenMetrics.widthPixels / 8;
        undoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // State 1 means the game is won; no undo then.
                if (GameBoard.lastX != 0 && GameBoard.state != 1) {
                    // Both the last and the previous stone are cleared, so one undo takes back two
                    // moves. lastX of 0 means there is no move to undo, since board cells start
                    // at index 1.
                    GameBoard.clearCell(GameBoard.lastX, GameBoard.lastY, (char) 0);
                    GameBoard.clearCell(GameBoard.prevX, GameBoard.prevY, (char) 0);
                }
                try {
                    // boardView is static and set to null in onDestroy, so a late click can reach
                    // a null view; the exception is caught and logged.
                    boardView.invalidate();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        newGameButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                GameBoard.reset();
                try {
                    boardView.invalidate();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // Starting a new game also refreshes the ad.
                AdManager.update();
            }
        });

        sizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSizeDialog();
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(view.getContext(), GomokuHelp.class);
                startActivity(i);
                try {
                    boardView.invalidate();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

    } // initViews().

    /*
    * Passes the new configuration on to the superclass.
    * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
    */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    } // onConfigurationChanged().

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, so the cell size taken from the screen width stays fixed while the
        // activity runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // No title bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // Hide status bar.

        new Random();

        screenMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(screenMetrics); // Get screen size info
        currentConfig = getResources().getConfiguration();

        // No title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        instance = this;

        // Saved sizes replace the GomokuView field defaults before any bitmap is scaled.
        GomokuView.rowCount = GameConfig.prefs.getInt("RowNumber", 13);
        GomokuView.colCount = GameConfig.prefs.getInt("ColNumber", 10);

        // Set up the repeating task that plays pending sound effects.
        soundTicker = new LoopTimer(500, new Runnable() {
            @Override
            public void run() {
                try {
                    // Pending sounds play whenever sound is on, during play and once the game is
                    // won. The previous player is released before the next one is made.
                    if (GameConfig.soundEnabled) {
                        if (GomokuMain.soundToPlay != 0 && soundPlayer != null)
                            soundPlayer.release();
                        if (GomokuMain.soundToPlay == 2) {
                            soundPlayer = MediaPlayer.create(GomokuView.getAppContext(),
                                    SoundIds.SOUND_WIN);
                            // MediaPlayer.create returns null when the player cannot be created,
                            // so start() is skipped then.
                            if (soundPlayer != null)
                                soundPlayer.start();
                        } else if (GomokuMain.soundToPlay == 1) {
                            soundPlayer = MediaPlayer.create(GomokuView.getAppContext(),
                                    SoundIds.SOUND_MOVE);
                            if (soundPlayer != null)
                                soundPlayer.start();
                        }
                        // The request is cleared after one check, so each sound plays at most
                        // once. If sound is off, the value stays pending.
                        GomokuMain.soundToPlay = 0;
                    }
                } catch (Exception e) {
                    // Sound errors are ignored.
                }
            }
        });
        soundTicker.setInterval(500);
        soundTicker.start(); // Start the sound ticker upon launch.

        // initViews reads screenMetrics again and sizes the buttons; screenWidth is set only after
        // it and before scaleBitmaps, which divides it.
        initViews();
        screenWidth = screenMetrics.widthPixels;

        // The paints are created before the first draw; onDraw reads them through the static
        // fields.
        gridPaint = new Paint();
        gridPaint.setColor(getResources().getColor(ColorIds.GRID_COLOR));
        gridShadowPaint = new Paint();
        gridShadowPaint.setColor(getResources().getColor(ColorIds.GRID_SHADOW_COLOR));
        highlightPaint = new Paint();
        highlightPaint.setColor(Color.BLACK);
        scaleBitmaps();
        GameBoard.reset();
    } // onCreate().

    @Override
    public void onDestroy() {
        // The ad view is destroyed before the superclass call; the static fields are cleared after
        // it.
        AdManager.update();
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        // Static fields outlive the activity, so views, bitmaps and paints are released and set to
        // null to drop references to the destroyed instance.
        if (boardView != null) {
            boardView.release();
            boardView = null;
        }
        if (soundTicker != null) {
            soundTicker.stop(); // Stop the sound ticker.
            soundTicker = null;
        }
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
        if (boardBackground != null) {
            boardBackground.recycle();
            boardBackground = null;
        }
        if (blackStone != null) {
            blackStone.recycle();
            blackStone = null;
        }
        if (whiteStone != null) {
            whiteStone.recycle();
            whiteStone = null;
        }
        newGameButton = null;
        sizeButton = null;
        undoButton = null;
        helpButton = null;

        gridPaint = null;
        gridShadowPaint = null;
        highlightPaint = null;
    } // onDestroy()

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        // The ticker runs only while the activity is in the foreground; onResume starts it again.
        if (soundTicker != null) soundTicker.stop();
    } // onPause().

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        if (soundTicker != null) soundTicker.start();
    } // onResume().
} // GomokuMain
