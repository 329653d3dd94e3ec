/*
 * Runs the rotate puzzle activity. It takes the grid size for the current level from levelTable
 * and chooses that level's image, then sets up the banner, the hint button and the hint dialog,
 * and asks RotatePuzzleView to build the board. The two classes share state through static fields.
 * The view reads columnCount, rowCount, imageIndex, bannerHeight, hintButton and displayMetrics,
 * and sets levelSolved when the board is solved. A 500 ms loop timer checks levelSolved, plays the
 * next sound when sound is on, and calls levelUp, which moves on a level and rebuilds the board.
 * The timer stops in onPause and starts again in onResume, and maxLevel is saved to preferences in
 * onDestroy.
 */
package com.bradezo.gamespack.rotate_puzzle;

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
import com.bradezo.framework_library.AdManager;
import com.bradezo.gamespack.levels;

import java.util.List;
import java.util.Random;

import app.resources.GameConfig;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import common.AdConfig;
import common.DisplayUtil;
import common.LoopTimer;

public class RotatePuzzleMain extends Activity {

	public static int bannerHeight;

	// Columns, rows and number of rotated pieces for each level.
	public static int[][] levelTable = { { 2, 2, 0 }, { 2, 2, 1 }, { 2, 2, 2 },
			{ 2, 2, 3 }, { 3, 3, 0 }, { 3, 3, 1 }, { 3, 3, 2 }, { 3, 3, 3 },
			{ 4, 4, 1 }, { 4, 4, 2 }, { 4, 4, 3 }, { 4, 4, 4 }, { 5, 5, 1 },
			{ 5, 5, 2 }, { 5, 5, 4 }, { 5, 5, 6 }, { 5, 5, 8 }, { 5, 5, 10 },
			{ 5, 5, 12 }, { 5, 5, 14 }, { 6, 6, 2 }, { 6, 6, 5 }, { 6, 6, 8 },
			{ 6, 6, 11 }, { 6, 6, 13 }, { 6, 6, 15 }, { 6, 6, 17 },
			{ 6, 6, 19 }, { 6, 6, 20 }, { 7, 7, 4 }, { 7, 7, 6 }, { 7, 7, 8 },
			{ 7, 7, 10 }, { 7, 7, 12 }, { 7, 7, 14 }, { 7, 7, 16 },
			{ 7, 7, 18 }, { 7, 7, 20 }, { 7, 7, 22 }, { 7, 7, 24 }, { 8, 8, 2 },
			{ 8, 8, 6 }, { 8, 8, 10 }, { 8, 8, 14 }, { 8, 8, 18 },
			{ 8, 8, 22 }, { 8, 8, 26 }, { 8, 8, 30 }, { 8, 8, 34 },
			{ 8, 8, 38 }, { 9, 9, 5 }, { 9, 9, 10 }, { 9, 9, 15 },
			{ 9, 9, 20 }, { 9, 9, 25 }, { 9, 9, 30 }, { 9, 9, 35 },
			{ 9, 9, 40 }, { 9, 9, 45 }, { 9, 9, 50 }, { 10, 10, 6 },
			{ 10, 10, 12 }, { 10, 10, 18 }, { 10, 10, 24 }, { 10, 10, 30 },
			{ 10, 10, 36 }, { 10, 10, 42 }, { 10, 10, 48 }, { 10, 10, 54 },
			{ 10, 10, 60 }, { 11, 11, 7 }, { 11, 11, 14 }, { 11, 11, 21 },
			{ 11, 11, 28 }, { 11, 11, 35 }, { 11, 11, 42 }, { 11, 11, 49 },
			{ 11, 11, 56 }, { 11, 11, 63 }, { 11, 11, 70 }, { 12, 12, 8 },
			{ 12, 12, 16 }, { 12, 12, 24 }, { 12, 12, 32 }, { 12, 12, 40 },
			{ 12, 12, 48 }, { 12, 12, 56 }, { 12, 12, 64 }, { 12, 12, 72 },
			{ 12, 12, 80 } };

	LoopTimer timer;
	/**
	 * The hint button's width and height are the screen width divided by this value. For a 1080 px
	 * wide screen that gives 135 px, which is the button height the view subtracts when it places
	 * the board.
	 */
	private int tileDivisor = 8;
	private AdView adView;

	public static int columnCount;
	public static int rowCount;
	public static int imageResId;
	public static int imageIndex;
	public static int soundIndex;
	/**
	 * The view sets this flag and the timer clears it before calling levelUp, so each solve moves
	 * on exactly one level.
	 */
	public static boolean levelSolved;
	/**
	 * Row index into levelTable. levelUp never moves it past the last row.
	 */
	public static int level;
	/**
	 * The highest level reached so far, saved under "RotateJigsawLastOpenLevel" when the activity
	 * is destroyed.
	 */
	public static int maxLevel;

	static RotatePuzzleView puzzleView;
	static ImageView dialogImage;
	static View hintButton;

	// Device display information.
	static DisplayMetrics displayMetrics;

	static Activity activity;
	private static Dialog hintDialog;

	MediaPlayer mMediaPlayer;

	Configuration configuration;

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

			new Random();

			Resources res = getResources();
			configuration = res.getConfiguration();

			System.gc();

			activity = this;

			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// level must be a valid row of levelTable. The image wraps over levelImages, so
			// with 5 images level 7 shows image 2.
			columnCount = RotatePuzzleMain.levelTable[level][0];
			rowCount = RotatePuzzleMain.levelTable[level][1];
			// imageIndex starts equal to level and levelUp adds one to it, so the image moves on
			// with each level. initBoard works out imageResId again from imageIndex.
			imageIndex = level;
			List<Integer> levelImages = GameConfig.primaryDrawables;
			imageResId = levelImages.get(imageIndex % levelImages.size())
					.intValue();

			// Every 500 ms, the timer moves on to the next level once this one is solved.
			timer = new LoopTimer(500, new Runnable() {
				public void run() {

					try {
						if (GameConfig.soundEnabled) {
							if (levelSolved) {
								levelSolved = false;
								// The previous level's player is released before it is replaced.
								if (mMediaPlayer != null)
									mMediaPlayer.release();
								// The player is built with the view's context. MediaPlayer.create
								// returns null when it fails, which is why start is guarded below.
								mMediaPlayer = MediaPlayer.create(
										RotatePuzzleView.getAppContext(),
										GameConfig.soundResIds[soundIndex].intValue());

								// The sounds play in turn. With three sounds, index 2 is followed
								// by index 0.
								if (++soundIndex == GameConfig.soundResIds.length) {
									soundIndex = 0;
								}
								if (mMediaPlayer != null) {
									mMediaPlayer.start();
								}

								levelUp();
							}
						} else {
							if (levelSolved) {
								levelSolved = false;
								levelUp();
							}
						}

					} catch (Exception e) {
					}
				}
			});
			timer.setInterval(500);
			timer.start();

			// Create the hint dialog.
			hintDialog = new Dialog(this);
			hintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			hintDialog.setContentView(GameConfig.dialogLayoutId);
			// Clicking the picture in the dialog closes it. The picture itself is set each time
			// showHintDialog runs.
			dialogImage = (ImageView) hintDialog
					.findViewById(GameConfig.dialogImageId);
			dialogImage.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					hintDialog.dismiss();
					dialogImage.destroyDrawingCache();
				}
			});

		} catch (NullPointerException e) {
			// Any null reference during setup closes the activity
			// instead of showing a half-built screen.
			setResult(RESULT_OK);
			finish();
			return;
		}

		// The views and board are built once. After an OutOfMemoryError they are built one more
		// time following a garbage collection. A second failure, or any other exception, closes
		// the activity with RESULT_OK.
		try {
			setupViews();
			puzzleView.initBoard();
		} catch (OutOfMemoryError e) {
			try {
				System.gc();
				setupViews();
				puzzleView.initBoard();
			} catch (OutOfMemoryError e1) {
				try {
					setResult(RESULT_OK);
					finish();
					return;
				} catch (NullPointerException e2) {
					setResult(RESULT_OK);
					finish();
					return;
				}
			} catch (NullPointerException e2) {
				setResult(RESULT_OK);
				finish();
				return;
			}
		} catch (Exception e) {
			try {
				setResult(RESULT_OK);
				finish();
				return;
			} catch (NullPointerException e1) {
				setResult(RESULT_OK);
				finish();
				return;
			}
		}
	}

	/**
	 * setupBanner's return value is kept in bannerHeight. -1 closes the activity, and
	 * RotatePuzzleView subtracts the value when placing the board vertically.
	 */
	private void initFramework() {

		try {
			Resources res = getResources();
			adView = new AdView(this);
			RotatePuzzleMain.bannerHeight = AdManager.setupBanner(adView, res, activity,
					LayoutIds.rotatePuzzle, ViewIds.adView,
					AdConfig.bannerAdUnitId);
			if (RotatePuzzleMain.bannerHeight == -1)
				finish();
		} catch (Exception e) {
			finish();
			return;
		}
	}

	public static void showHintDialog() {

		try {
			// imageResId changes with each level, so the image is set again every time the dialog
			// is shown and always matches the current puzzle.
			dialogImage.setImageResource(imageResId);
			hintDialog.show();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private void clearHintHighlight() {
		if (hintButton != null) {
			hintButton.setBackgroundResource(0);
		}
	}

	/**
	 * initFramework runs first so bannerHeight is set before initBoard. hintButton must be
	 * found here, because initBoard does nothing while it is null.
	 */
	private void setupViews() {
		initFramework();
		puzzleView = (RotatePuzzleView) findViewById(ViewIds.puzzleView);
		hintButton = findViewById(ViewIds.hintButton);

		// Sets the hint button size so it's proportional to the screen size.
		ViewGroup.LayoutParams params = hintButton.getLayoutParams();
		displayMetrics = DisplayUtil.getDisplayMetrics(getWindowManager());
		// The button is square and its side is a fixed fraction of the width. For example, 1080 /
		// 8 = 135 px.
		params.width = displayMetrics.widthPixels / tileDivisor;
		params.height = displayMetrics.widthPixels / tileDivisor;

		hintButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RotatePuzzleMain.showHintDialog();
				if (puzzleView != null)
					puzzleView.invalidate();
			}
		});
	}

	public void closeGame() {

		if (adView != null)
			adView.destroy();

		clearHintHighlight();
		// The static context and view references are cleared when the game closes. While
		// hintButton is null, a later initBoard builds nothing.
		RotatePuzzleView.appContext = null;
		setResult(RESULT_OK);
		hintButton = null;
		hintDialog = null;
		dialogImage = null;

		super.finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * maxLevel only ever grows, and the unlock flag is raised only for a level not reached
	 * before. initBoard rebuilds the board from the new counts and imageIndex.
	 */
	private void levelUp() {

		// On the last row of levelTable the level stays the same. The board is still rebuilt with
		// the same counts, but with the next image, because imageIndex still goes up.
		if (level + 1 < levelTable.length)
			level++;
		if (level > maxLevel) {
			maxLevel = level;
			// This flag is raised only when a new highest level is reached.
			levels.reloadOnResume = true;
		}
		columnCount = RotatePuzzleMain.levelTable[level][0];
		rowCount = RotatePuzzleMain.levelTable[level][1];
		imageIndex++;
		puzzleView.initBoard();
		puzzleView.invalidate();
		AdManager.update();
	}

	@Override
	public void onDestroy() {

		AdManager.update();
		super.onDestroy();

		try {

			// commit writes the preference synchronously before the view's bitmaps and buffers are
			// released.
			GameConfig.prefsEditor.putInt("RotateJigsawLastOpenLevel", maxLevel);
			GameConfig.prefsEditor.commit();

			if (puzzleView != null)
				puzzleView.releaseResources();
			puzzleView = null;
			System.gc();
		} catch (NullPointerException e) {
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The Back key goes through closeGame so the ad view and static references are cleaned up.
		// Returning true stops the default Back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeGame();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		if (adView != null)
			adView.pause();
		super.onPause();
		// While paused, the timer does not check for a solve. Any levelSolved flag stays set and
		// is acted on after onResume starts the timer again.
		if (timer != null)
			timer.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null)
			adView.resume();

		if (hintButton != null) {
			// The hint button gets its background on resume, and clearHintHighlight removes it
			// again when the game closes.
			hintButton.setBackgroundResource(GameConfig.backgroundResId);
		}

		if (timer != null)
			timer.start();
	}

}
