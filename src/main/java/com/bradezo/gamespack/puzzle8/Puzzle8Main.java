/*
 * Runs the sliding-tile puzzle screen. Puzzle8View.startGame reads rowCount, columnCount,
 * imageIndex, boardFrame, displayMetrics and topOffset from these statics and recomputes
 * imageResId, so setupViews must run before the board starts. When a move solves the board,
 * Puzzle8View.onTouchEvent sets advancePending. The LoopTimer here polls that flag every 500 ms,
 * may play the next sound, and calls advanceLevel, which moves level and maxLevel on and starts a
 * new shuffled board. exit and onDestroy clear the shared statics and release the tiles.
 */
package com.bradezo.gamespack.puzzle8;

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

public class Puzzle8Main extends Activity
{
	/**
	 * The frame is square with side widthPixels / cellDivisor; at 1080 px wide that is 135 px, and
	 * startGame subtracts this height from the board.
	 */
	private int cellDivisor = 8;
	/**
	 * topOffset is the banner value from setupAds; startGame subtracts it from the screen height
	 * along with the frame height.
	 */
	public static int topOffset, rowCount, columnCount;
	static Puzzle8View boardView;
	public static int imageResId, imageIndex, musicIndex;
	/**
	 * Set by Puzzle8View when the board is solved and cleared by the timer just before it
	 * advances.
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
	 * One entry per level, as {columns, rows}, indexed by level. There are 70 entries, so
	 * level must stay between 0 and 69.
	 */
	public static int[][] levelTable = { {3, 3}, {3, 3}, {3, 3}, {3, 3},  {3, 3},
		  								{3, 4}, {3, 4}, {3, 4}, {3, 4},  {3, 4},
		  								{4, 3}, {4, 3}, {4, 3}, {4, 3},  {4, 3},
		  								{4, 4}, {4, 4}, {4, 4}, {4, 4},  {4, 4},
		  								{3, 5}, {3, 5}, {3, 5}, {3, 5},  {3, 5},
		  								{5, 3}, {5, 3}, {5, 3}, {5, 3},  {5, 3},
		  								{4, 5}, {4, 5}, {4, 5}, {4, 5},  {4, 5},
		  								{5, 4}, {5, 4}, {5, 4}, {5, 4},  {5, 4},
		  								{5, 5}, {5, 5}, {5, 5}, {5, 5},  {5, 5},
		  								{3, 6}, {3, 6}, {3, 6}, {3, 6},  {3, 6},
		  								{4, 6}, {4, 6}, {4, 6}, {4, 6},  {4, 6},
		  								{5, 6}, {5, 6}, {5, 6}, {5, 6},  {5, 6},
		  								{6, 5}, {6, 5}, {6, 5}, {6, 5},  {6, 5},
		  								{6, 6}, {6, 6}, {6, 6}, {6, 6},  {6, 6} };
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
			Puzzle8Main.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			Puzzle8Main.this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			Puzzle8Main.this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Puzzle8Main.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			new Random();
			this.configuration = getResources().getConfiguration();
			System.gc();
			Puzzle8Main.activity = this;
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Sizes come in groups of five levels; for example, level 7 reads {3, 4}, so 3 columns
			// and 4 rows make 12 tiles, and the last one is the blank.
			columnCount = Puzzle8Main.levelTable[Puzzle8Main.level][0];
			rowCount = Puzzle8Main.levelTable[Puzzle8Main.level][1];
			imageIndex = level;
			// With 10 drawables, level 13 uses index 13 % 10 = 3; startGame repeats this step from
			// imageIndex.
			imageResId = GameConfig.primaryDrawables.get(imageIndex % GameConfig.primaryDrawables.size()).intValue();
			
			// Every 500 ms, checks whether the view has flagged a solved board. The flag is
			// cleared before the level advances, so one solve gives exactly one advance. Any
			// exception is swallowed here.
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
							if (Puzzle8Main.advancePending)
							{
								Puzzle8Main.advancePending = false;
								// The previous level's player is released before it is replaced.
								if (Puzzle8Main.this.mediaPlayer != null)
									Puzzle8Main.this.mediaPlayer.release();
								Puzzle8Main.this.mediaPlayer = MediaPlayer.create(Puzzle8View.getAppContext(),
										GameConfig.soundResIds[Puzzle8Main.musicIndex].intValue());
								// musicIndex cycles through soundResIds; with 3 sounds it goes 0,
								// 1, 2, then back to 0.
								Puzzle8Main.musicIndex += 1;
								if (Puzzle8Main.musicIndex == GameConfig.soundResIds.length)
									Puzzle8Main.musicIndex = 0;
								if (Puzzle8Main.this.mediaPlayer != null)
								{
									Puzzle8Main.this.mediaPlayer.start();
								}
								advanceLevel();
							}
						}
						else if (Puzzle8Main.advancePending)
						{
							Puzzle8Main.advancePending = false;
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
			Puzzle8Main.dialog = new Dialog(this);
			Puzzle8Main.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Puzzle8Main.dialog.setContentView(GameConfig.dialogLayoutId);
			Puzzle8Main.dialogImage = (ImageView) Puzzle8Main.dialog.findViewById(GameConfig.dialogImageId);
			Puzzle8Main.dialogImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Puzzle8Main.dialog.dismiss();
					Puzzle8Main.dialogImage.destroyDrawingCache();
				}
			});
		}
		catch (NullPointerException e)
		{
			// A null anywhere in window, timer or dialog setup ends the screen with RESULT_OK.
			this.setResult(RESULT_OK);
			this.finish();
			return;
		}
		boolean aborted = false;
		// setupViews assigns boardView, boardFrame and displayMetrics, and startGame needs all of
		// them; if boardFrame is null, startGame builds nothing.
		try
		{
			this.setupViews();
			Puzzle8Main.boardView.startGame();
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
					Puzzle8Main.boardView.startGame();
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
	 * Moves to the next level without passing the end of levelTable, then starts a freshly
	 * shuffled board.
	 */
	private void advanceLevel()
	{
		// At level 69, level + 1 is 70, which is not below 70, so the 6 x 6 grid repeats.
		// imageIndex still grows, so startGame picks the next picture.
		if (level + 1 < levelTable.length)
			level++;
		// maxLevel only rises: replaying level 2 when maxLevel is 9 leaves it at 9. When it does
		// rise, levels.reloadOnResume is set.
		if (level > maxLevel)
		{
			maxLevel = level;
			levels.reloadOnResume = true;
		}
		columnCount = Puzzle8Main.levelTable[Puzzle8Main.level][0];
		rowCount = Puzzle8Main.levelTable[Puzzle8Main.level][1];
		imageIndex++;
		Puzzle8Main.boardView.startGame();
		Puzzle8Main.boardView.invalidate();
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
					 LayoutIds.gameAdLayout, ViewIds.adContainer, AdConfig.bannerAdUnitId);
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
	 * There are no null checks here; after exit has cleared dialog and dialogImage, the resulting
	 * NullPointerException is caught and printed.
	 */
	public static void showDialog()
	{
		try
		{
			// imageResId has been refreshed by startGame, so after an advance the dialog shows the
			// new level's picture.
			Puzzle8Main.dialogImage.setImageResource(Puzzle8Main.imageResId);
			Puzzle8Main.dialog.show();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	private void clearFrameBackground()
	{
		// Resource id 0 removes the background that onResume sets.
		if (Puzzle8Main.boardFrame != null)
		{
			Puzzle8Main.boardFrame.setBackgroundResource(0);
		}
	}

	private void setupViews()
	{
		this.setupAds();
		Puzzle8Main.boardView = (Puzzle8View) this.findViewById(ViewIds.boardView);
		Puzzle8Main.boardFrame = this.findViewById(ViewIds.boardFrame);
		ViewGroup.LayoutParams params = Puzzle8Main.boardFrame.getLayoutParams();
		// Board size in startGame: with a 1920 px high screen, a 135 px frame and a topOffset of
		// 150, the board is 1920 - 135 - 150 = 1635 px high.
		Puzzle8Main.displayMetrics = DisplayUtil.getDisplayMetrics(this.getWindowManager());
		params.width = Puzzle8Main.displayMetrics.widthPixels / this.cellDivisor;
		params.height = Puzzle8Main.displayMetrics.widthPixels / this.cellDivisor;
		// Tapping the frame opens the picture dialog and redraws the board.
		Puzzle8Main.boardFrame.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Puzzle8Main.showDialog();
				if (Puzzle8Main.boardView != null)
				{
					Puzzle8Main.boardView.invalidate();
				}
			}
		});
	}

	@Override
	public void onDestroy()
	{
		AdManager.update();
		super.onDestroy();
		Puzzle8View.appContext = null;
		try
		{
			// maxLevel is stored under "Puzzle8LastOpenLevel" and committed; releaseResources then
			// recycles the tile bitmaps, and a null is swallowed by the catch.
			GameConfig.prefsEditor.putInt("Puzzle8LastOpenLevel", maxLevel);
			GameConfig.prefsEditor.commit();
			if (Puzzle8Main.boardView != null)
			{
				Puzzle8Main.boardView.releaseResources();
			}
			Puzzle8Main.boardView = null;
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
		if (Puzzle8Main.boardFrame != null)
		{
			// The frame background is set on every resume and removed again in exit.
			Puzzle8Main.boardFrame.setBackgroundResource(GameConfig.backgroundResId);
		}
		if (this.timer != null)
		{
			this.timer.start();
		}
	}

	/**
	 * Destroys the ad, then nulls dialog, dialogImage and boardFrame; afterwards startGame sees no
	 * frame and builds nothing.
	 */
	public void exit()
	{
		if (this.adView != null)
		{
			this.adView.destroy();
		}
		this.clearFrameBackground();
		this.setResult(RESULT_OK);
		Puzzle8Main.boardFrame = null;
		Puzzle8Main.dialog = null;
		Puzzle8Main.dialogImage = null;
		super.finish();
	}
}
