/*
 * Runs one level-based picture puzzle screen. It sizes the grid from levelTable using the shared
 * static level, creates the board view and an ad banner, and lets a tap on the frame show the
 * current picture in a dialog. A LoopTimer polls advancePending every 500 ms, may play the next
 * sound, and calls advanceLevel, which moves level and maxLevel on and rebuilds the board. The
 * statics are shared with the view, so setupViews must assign boardView before the board is used,
 * and exit and onDestroy null them again.
 */
package com.bradezo.gamespack.puzzle;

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

import app.resources.GameConfig;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import common.AdConfig;
import common.DisplayUtil;
import common.LoopTimer;

import java.util.Random;

public class PuzzleMain extends Activity
{
	/**
	 * The frame is square with side widthPixels / cellDivisor; on a screen 1080 px wide that is
	 * 1080 / 8 = 135 px.
	 */
	private int cellDivisor = 8;
	/**
	 * topOffset holds the value returned by AdManager.setupBanner; columnCount and rowCount are
	 * copied from levelTable in onCreate and advanceLevel.
	 */
	public static int topOffset, rowCount, columnCount;
	static PuzzleView boardView;
	public static int imageResId, imageIndex, musicIndex;
	/**
	 * Works as a one-shot signal: something sets it to true when a level is solved, and the timer
	 * clears it just before advancing.
	 */
	public static boolean advancePending;
	private static Dialog dialog;
	static ImageView dialogImage;
	static View boardFrame;
	static DisplayMetrics displayMetrics;
	/**
	 * level picks the levelTable row; maxLevel is the highest level reached and is saved in
	 * onDestroy.
	 */
	public static int level, maxLevel;
	/**
	 * One entry per level, as {columns, rows}, indexed by level. There are 61 entries, so
	 * level must stay between 0 and 60.
	 */
	public static int[][] levelTable = { {2, 2}, {3, 2}, {2, 3}, {3, 3},  {2, 4},
		  								{4, 2}, {4, 3}, {3, 4}, {4, 4},  {5, 4},
		  								{4, 5}, {5, 5}, {6, 4}, {4, 6},  {6, 5},
		  								{5, 6}, {6, 6}, {7, 5}, {5, 7},  {7, 6},
		  								{6, 7}, {7, 7}, {8, 6}, {6, 8},  {8, 7},
		  								{7, 8}, {8, 8}, {6, 9}, {9, 6},  {7, 9},
		  								{9, 7}, {8, 9}, {9, 8}, {9, 9},  {7,10},
		  								{10, 7}, {8,10}, {10, 8}, {9,10}, {10, 9},
		  								{10,10}, {11, 8}, {8,11}, {9,11}, {11, 9},
		  								{10,11}, {11,10}, {11,11}, {9,12}, {12, 9},
		  								{10,12}, {12,10}, {11,12}, {12,11}, {12,12},
		  								{10,13}, {13, 10}, {11,13}, {13,11}, {12,13}, {13,12} };
	MediaPlayer mediaPlayer;
	Configuration configuration;
	LoopTimer timer;
	static Activity activity;
	private AdView adView;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			PuzzleMain.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			PuzzleMain.this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			PuzzleMain.this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			PuzzleMain.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			new Random();
			this.configuration = this.getResources().getConfiguration();
			System.gc();
			PuzzleMain.activity = this;
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// For example, level 3 reads {3, 3}, which gives a 3 x 3 grid; a level outside the
			// table throws here before any view exists.
			columnCount = PuzzleMain.levelTable[PuzzleMain.level][0];
			rowCount = PuzzleMain.levelTable[PuzzleMain.level][1];
			imageIndex = level;
			// The picture cycles through primaryDrawables; with 10 drawables, level 13 uses index
			// 13 % 10 = 3.
			imageResId = GameConfig.primaryDrawables.get(imageIndex % GameConfig.primaryDrawables.size()).intValue();
			
			// Every 500 ms, checks whether a solve has been flagged. The flag is cleared before
			// advancing, so one solve gives one advance. Exceptions are swallowed.
			this.timer = new LoopTimer(500, new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// With sound on, a track is started before the level changes; with sound
						// off, only the advance happens.
						if (GameConfig.soundEnabled)
						{
							if (PuzzleMain.advancePending)
							{
								PuzzleMain.advancePending = false;
								// The previous level's player is released before it is replaced.
								if (PuzzleMain.this.mediaPlayer != null)
									PuzzleMain.this.mediaPlayer.release();
								PuzzleMain.this.mediaPlayer = MediaPlayer.create(PuzzleView.getAppContext(),
										GameConfig.soundResIds[PuzzleMain.musicIndex].intValue());
								// musicIndex cycles through soundResIds; with 3 sounds it goes 0,
								// 1, 2, then back to 0.
								PuzzleMain.musicIndex += 1;
								if (PuzzleMain.musicIndex == GameConfig.soundResIds.length)
									PuzzleMain.musicIndex = 0;
								if (PuzzleMain.this.mediaPlayer != null)
								{
									PuzzleMain.this.mediaPlayer.start();
								}
								advanceLevel();
							}
						}
						else if (PuzzleMain.advancePending)
						{
							PuzzleMain.advancePending = false;
							advanceLevel();
						}
					}
					catch (Exception e)
					{
					}
				}
			});
			this.timer.setInterval(500);
			this.timer.start();

			// The dialog shows the current picture full size; tapping its image closes it.
			PuzzleMain.dialog = new Dialog(this);
			PuzzleMain.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			PuzzleMain.dialog.setContentView(GameConfig.dialogLayoutId);
			PuzzleMain.dialogImage = (ImageView) PuzzleMain.dialog.findViewById(GameConfig.dialogImageId);
			PuzzleMain.dialogImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					PuzzleMain.dialog.dismiss();
					PuzzleMain.dialogImage.destroyDrawingCache();
				}
			});
		}
		catch (NullPointerException e)
		{
			// A null anywhere in window, timer or dialog setup ends the screen with RESULT_OK
			// instead of running half built.
			this.setResult(RESULT_OK);
			this.finish();
			return;
		}
		boolean aborted = false;
		// setupViews assigns boardView, so it must run before the board's layout call.
		try
		{
			this.setupViews();
			PuzzleMain.boardView.initLayout();
		}
		catch (OutOfMemoryError e)
		{
			try
			{
				// Running out of memory gets one retry after a collection; a second failure sets
				// aborted and the screen finishes.
				System.gc();
				try
				{
					this.setupViews();
					PuzzleMain.boardView.initLayout();
				}
				catch (OutOfMemoryError e1)
				{
					aborted = true;
				}
			}
			catch (NullPointerException e1)
			{
				this.setResult(RESULT_OK);
				this.finish();
				return;
			}
		}
		catch (Exception e)
		{
			// Any other setup failure finishes the screen at once.
			try
			{
				this.setResult(RESULT_OK);
				this.finish();
				return;
			}
			catch (NullPointerException e1)
			{
				aborted = true;
			}
		}
		if (aborted)
		{
			this.setResult(RESULT_OK);
			this.finish();
			return;
		}
	}
	
	/**
	 * Moves to the next level without passing the end of levelTable, then rebuilds and redraws the
	 * board.
	 */
	private void advanceLevel()
	{
		// At the last level, 60, level + 1 is 61, which is not below 61, so level stays at 60 and
		// the 13 x 12 grid is played again.
		if (level + 1 < levelTable.length)
			level++;
		// maxLevel only rises: replaying level 2 when maxLevel is 9 leaves it at 9. When it does
		// rise, levels.reloadOnResume is set.
		if (level > maxLevel)
		{
			maxLevel = level;
			levels.reloadOnResume = true;
		}
		columnCount = PuzzleMain.levelTable[PuzzleMain.level][0];
		rowCount = PuzzleMain.levelTable[PuzzleMain.level][1];
		// imageIndex grows once per advance, even when level is held at the last row.
		imageIndex++;
		PuzzleMain.boardView.initLayout();
		PuzzleMain.boardView.invalidate();
		AdManager.update();
	}

	private void setupAds()
	{
		try
		{
			Resources res = this.getResources();
			adView = new AdView(this);
			// The returned value is kept as topOffset; -1 counts as failure and finishes the
			// screen, and so does any exception.
			topOffset = AdManager.setupBanner(adView, res, activity,
					 LayoutIds.jigsawAdLayout, ViewIds.adContainer, AdConfig.bannerAdUnitId);
			if (topOffset == -1)
			{
				this.finish();
			}
		}
		catch (Exception e)
		{
			this.finish();
		}
	}
	
	/**
	 * Puts the current imageResId into the dialog. It returns quietly once exit has cleared
	 * dialogImage, and it skips show when dialog is null.
	 */
	public static void showDialog()
	{
		try
		{
			if (PuzzleMain.dialogImage == null)
			{
				return;
			}
			PuzzleMain.dialogImage.setImageResource(PuzzleMain.imageResId);
			if (PuzzleMain.dialog != null)
			{
				PuzzleMain.dialog.show();
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Resource id 0 removes the background that onResume sets.
	 */
	private void clearFrameBackground()
	{
		if (PuzzleMain.boardFrame != null)
		{
			PuzzleMain.boardFrame.setBackgroundResource(0);
		}
	}

	private void setupViews()
	{
		this.setupAds();
		PuzzleMain.boardView = (PuzzleView) this.findViewById(ViewIds.boardView);
		PuzzleMain.boardFrame = this.findViewById(ViewIds.boardFrame);
		ViewGroup.LayoutParams params = PuzzleMain.boardFrame.getLayoutParams();
		PuzzleMain.displayMetrics = DisplayUtil.getDisplayMetrics(this.getWindowManager());
		// Both width and height use widthPixels, which keeps the frame square.
		params.width = PuzzleMain.displayMetrics.widthPixels / this.cellDivisor;
		params.height = PuzzleMain.displayMetrics.widthPixels / this.cellDivisor;
		PuzzleMain.boardFrame.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PuzzleMain.showDialog();
				if (PuzzleMain.boardView != null)
				{
					PuzzleMain.boardView.invalidate();
				}
			}
		});
	}

	@Override
	public void onDestroy()
	{
		AdManager.update();
		super.onDestroy();
		PuzzleView.appContext = null;
		try
		{
			// maxLevel is stored under "JigsawLastOpenLevel" and committed; a null editor or view
			// is swallowed by the catch.
			GameConfig.prefsEditor.putInt("JigsawLastOpenLevel", maxLevel);
			GameConfig.prefsEditor.commit();
			if (PuzzleMain.boardView != null)
			{
				PuzzleMain.boardView.release();
			}
			PuzzleMain.boardView = null;
			System.gc();
		}
		catch (NullPointerException e)
		{
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back runs exit instead of the default handling; returning true marks the key as
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause()
	{
		if (this.adView != null)
		{
			this.adView.pause();
		}
		super.onPause();
		// With the timer stopped, a solve flagged while paused is only acted on after onResume
		// starts it again.
		if (this.timer != null)
		{
			this.timer.stop();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (this.adView != null)
		{
			this.adView.resume();
		}
		if (PuzzleMain.boardFrame != null)
		{
			// The frame background is set on every resume and removed again in exit.
			PuzzleMain.boardFrame.setBackgroundResource(GameConfig.backgroundResId);
		}
		if (this.timer != null)
		{
			this.timer.start();
		}
	}

	/**
	 * Destroys the ad, then nulls dialog, dialogImage and boardFrame, so later calls to showDialog
	 * or onResume find null and not views of a finished screen.
	 */
	public void exit()
	{
		if (this.adView != null)
		{
			this.adView.destroy();
		}
		this.clearFrameBackground();
		this.setResult(RESULT_OK);
		PuzzleMain.boardFrame = null;
		PuzzleMain.dialog = null;
		PuzzleMain.dialogImage = null;
		super.finish();
	}
}
