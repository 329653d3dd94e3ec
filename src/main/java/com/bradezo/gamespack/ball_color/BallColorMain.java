/*
 * Runs one level of a colour-counting game. A row of colour buttons sits under a SurfaceView drawn
 * by BallColorView's GameLoopThread, and a tap is right only when its colour is among the most
 * frequent colours of the moving balls. onCreate builds the ad views, the scaled ball bitmaps, the
 * level parameters and the buttons. Button taps only set the static correctPick or wrongPick
 * flags, and a LoopTimer task checks those flags and calls advanceLevel or resetLevel. Much state
 * is static so the game thread can read it directly: level settings, bitmaps, paints, colorCounts
 * and winningColors. onDestroy saves the highest level reached and may show an interstitial.
 */
package com.bradezo.gamespack.ball_color;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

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
import common.DisplayUtil;
import common.LoopTimer;
import common.ScreenSizeUtil;

import app.resources.GameConfig;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class BallColorMain extends Activity {
	/**
	 * Row index into levelTable for the current level. GameLoopThread.spawnBalls reads it too, so
	 * it must stay within 0 to levelTable.length - 1.
	 */
	public static int level;
	/**
	 * Highest level reached. advanceLevel raises it, and onDestroy stores it under the preference
	 * key CountLastOpenLevel.
	 */
	public static int maxLevel;
	public static int buttonSize;
	/**
	 * One button per entry of GameConfig.primaryDrawables. Button i has view id i, and the click
	 * listener uses that id as the index into winningColors.
	 */
	public Button[] buttons;
	LoopTimer gameTimer;
	/**
	 * Set by a button click and acted on by the timer task; resetLevel clears both flags. While
	 * either flag is set, GameLoopThread.draw shows the matching centred image.
	 */
	public static boolean correctPick;
	public static boolean wrongPick;
	public static int ballSpeed;
	public static int targetCount;
	public static int colorsInPlay;
	public static int textSize;
	public static int ballSize;
	public static Paint bitmapPaint;
	public static Bitmap ballBitmaps[];
	public static Paint textPaint;
	/**
	 * While true, GameLoopThread.draw removes balls instead of drawing them. resetLevel sets it
	 * and spawnBalls clears it.
	 */
	static boolean resetPending;
	static Activity activity;
	/**
	 * 
	 * TargetCount, BallSpeed, ColorsInPlay
	 * 
	 */
	public static int levelTable[][] = {
			{ 10, 4, 4 },
			{ 15, 4, 4 },
			{ 20, 4, 4 },
			{ 25, 4, 4 },
			{ 30, 4, 4 },
			{ 35, 4, 4 },
			{ 40, 4, 4 },
			{ 45, 4, 4 },
			{ 50, 4, 4 },
			{ 55, 4, 4 },
			{ 10, 5, 5 },
			{ 15, 5, 5 },
			{ 20, 5, 5 },
			{ 25, 5, 5 },
			{ 30, 5, 5 },
			{ 35, 5, 5 },
			{ 40, 5, 5 },
			{ 45, 5, 5 },
			{ 50, 5, 5 },
			{ 55, 5, 5 },
			{ 10, 6, 6 },
			{ 15, 6, 6 },
			{ 20, 6, 6 },
			{ 25, 6, 6 },
			{ 30, 6, 6 },
			{ 35, 6, 6 },
			{ 40, 6, 6 },
			{ 45, 6, 6 },
			{ 50, 6, 6 },
			{ 55, 6, 6 },
			{ 10, 7, 7 },
			{ 15, 7, 7 },
			{ 20, 7, 7 },
			{ 25, 7, 7 },
			{ 30, 7, 7 },
			{ 35, 7, 7 },
			{ 40, 7, 7 },
			{ 45, 7, 7 },
			{ 50, 7, 7 },
			{ 55, 7, 7 },
			{ 10, 8, 8 },
			{ 15, 8, 8 },
			{ 20, 8, 8 },
			{ 25, 8, 8 },
			{ 30, 8, 8 },
			{ 35, 8, 8 },
			{ 40, 8, 8 },
			{ 45, 8, 8 },
			{ 50, 8, 8 },
			{ 55, 8, 8 },
			{ 10, 9, 9 },
			{ 15, 9, 9 },
			{ 20, 9, 9 },
			{ 25, 9, 9 },
			{ 30, 9, 9 },
			{ 35, 9, 9 },
			{ 40, 9, 9 },
			{ 45, 9, 9 },
			{ 50, 9, 9 },
			{ 55, 9, 9 },
			{ 10, 10, 10 },
			{ 15, 10, 10 },
			{ 20, 10, 10 },
			{ 25, 10, 10 },
			{ 30, 10, 10 },
			{ 35, 10, 10 },
			{ 40, 10, 10 },
			{ 45, 10, 10 },
			{ 50, 10, 10 },
			{ 55, 10, 10 },
			{ 10, 11, 11 },
			{ 15, 11, 11 },
			{ 20, 11, 11 },
			{ 25, 11, 11 },
			{ 30, 11, 11 },
			{ 35, 11, 11 },
			{ 40, 11, 11 },
			{ 45, 11, 11 },
			{ 50, 11, 11 },
			{ 55, 11, 11 },
			{ 10, 12, 11 },
			{ 15, 12, 11 },
			{ 20, 12, 11 },
			{ 25, 12, 11 },
			{ 30, 12, 11 },
			{ 35, 12, 11 },
			{ 40, 12, 11 },
			{ 45, 12, 11 },
			{ 50, 12, 11 },
			{ 55, 12, 11 },
			{ 10, 13, 11 },
			{ 15, 13, 11 },
			{ 20, 13, 11 },
			{ 25, 13, 11 },
			{ 30, 13, 11 },
			{ 35, 13, 11 },
			{ 40, 13, 11 },
			{ 45, 13, 11 },
			{ 50, 13, 11 },
			{ 55, 13, 11 },
			{ 10, 14, 11 },
			{ 15, 14, 11 },
			{ 20, 14, 11 },
			{ 25, 14, 11 },
			{ 30, 14, 11 },
			{ 35, 14, 11 },
			{ 40, 14, 11 },
			{ 45, 14, 11 },
			{ 50, 14, 11 },
			{ 55, 14, 11 },
			{ 10, 15, 11 },
			{ 15, 15, 11 },
			{ 20, 15, 11 },
			{ 25, 15, 11 },
			{ 30, 15, 11 },
			{ 35, 15, 11 },
			{ 40, 15, 11 },
			{ 45, 15, 11 },
			{ 50, 15, 11 },
			{ 55, 15, 11 } };
	/**
	 * Column indexes into each levelTable row, in the order target count, ball speed, colours in
	 * play.
	 */
	static volatile int INDEX_COUNT = 0;
	static volatile int INDEX_SPEED = 1;
	static volatile int INDEX_COLORS = 2;
	/**
	 * Count of spawned balls for each colour index. resetLevel zeroes it and spawnBalls increments
	 * it.
	 */
	public static int colorCounts[];
	/**
	 * True for every colour whose count equals the maximum, so on a tie several buttons count as
	 * correct.
	 */
	public static boolean winningColors[];
	public static String TAG = "ADMOB::";
	static Random random;
	private AdView adView; // Ad Mob
	Date checkDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A NullPointerException anywhere in setup, for example from a findViewById that returns
		// null, finishes the activity instead of crashing it.
		try {
			super.onCreate(savedInstanceState);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			random = new Random();
			activity = this;
			loadInterstitial();
			// setupBanner must run before the findViewById calls below, because it is the call
			// that sets the content view, with or without the banner layout.
			setupBanner();
			resetPending = false;
			ballBitmaps = new Bitmap[GameConfig.primaryDrawables.size()];
			// Integer division makes the ball size step in multiples of 128. A 1080-pixel-wide
			// screen gives 1080 / 480 = 2, so ballSize is 256 and each bitmap is scaled to 256 / 4
			// = 64 pixels; any width from 481 to 959 gives 128.
			if (DisplayUtil.getDisplayMetrics().widthPixels > 480)
				ballSize = DisplayUtil.getDisplayMetrics().widthPixels / 480 * 128;
			else
				ballSize = 64;
			int index;
			for (index = 0; index < GameConfig.primaryDrawables.size(); index++) {
				ballBitmaps[index] = BitmapFactory.decodeResource(
						getResources(), GameConfig.primaryDrawables.get(index));
				ballBitmaps[index] = Bitmap.createScaledBitmap(
						ballBitmaps[index], ballSize / 4, ballSize / 4, true);
			}
			bitmapPaint = new Paint();
			textSize = (int) (25 * DisplayUtil.getDisplayMetrics(getWindowManager()).density);
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setTextSize(25
					* (getResources().getDisplayMetrics().density));
			textPaint.setColor(Color.RED);
			// Level parameters come from the levelTable row for the static level. ballSpeed
			// doubles on screens wider than 480 pixels, so level 0 gets speed 4 * 2 = 8 there.
			targetCount = levelTable[level][INDEX_COUNT];
			colorsInPlay = levelTable[level][INDEX_COLORS];
			if (DisplayUtil.getDisplayMetrics().widthPixels > 480)
				ballSpeed = levelTable[level][INDEX_SPEED] * 2;
			else
				ballSpeed = levelTable[level][INDEX_SPEED];
			buttons = new Button[GameConfig.primaryDrawables.size()];
			final LinearLayout llColorButtons[] = new LinearLayout[GameConfig.primaryDrawables
					.size()];
			RelativeLayout rlButtons = (RelativeLayout) findViewById(ViewIds.colorButtons);
			// The screen width is split evenly between the buttons, and both the button row and
			// the controls bar get that height. GameLoopThread.setSize later subtracts the same
			// value from the drawing height.
			buttonSize = DisplayUtil.getDisplayMetrics().widthPixels / GameConfig.primaryDrawables.size();
			ViewGroup.LayoutParams params = rlButtons.getLayoutParams();
			params.height = buttonSize;
			rlButtons.setLayoutParams(params);
			RelativeLayout rlControls = (RelativeLayout) findViewById(ViewIds.controls);
			params = rlControls.getLayoutParams();
			params.height = buttonSize;
			colorCounts = new int[GameConfig.primaryDrawables.size()];
			winningColors = new boolean[GameConfig.primaryDrawables.size()];
			for (index = 0; index < GameConfig.primaryDrawables.size(); index++) {
				llColorButtons[index] = new LinearLayout(this);
				RelativeLayout.LayoutParams paramsL = new RelativeLayout.LayoutParams(
						buttonSize, buttonSize);
				// Each wrapper after the first is placed to the right of the previous one, using
				// the id that wrapper received in the previous iteration. Wrapper ids are the
				// button ids offset by 100.
				if (index > 0) {
					paramsL.addRule(RelativeLayout.RIGHT_OF,
							llColorButtons[index - 1].getId());
				}
				llColorButtons[index].setLayoutParams(paramsL);
				llColorButtons[index].setId(index + 100);
				final int i = index;
				buttons[index] = new Button(this);
				buttons[index].setId(i);
				buttons[index].setBackgroundResource(GameConfig.primaryDrawables.get(i));
				buttons[index].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tap is judged against winningColors as computed at the last spawn.
						// The result is only recorded here; the timer task acts on it.
						if (BallColorMain.winningColors[v.getId()]) {
							correctPick = true;
						} else {
							wrongPick = true;
						}
					}
				});
				llColorButtons[index].addView(buttons[index]);
				rlButtons.addView(llColorButtons[index]);
			}
			// Each tick checks both flags. If correctPick is set, advanceLevel calls resetLevel,
			// which clears both flags, so a wrongPick set in the same tick is dropped.
			gameTimer = new LoopTimer(1000, new Runnable() {

				@Override
				public void run() {
					if (correctPick) {
						advanceLevel();
					}
					if (wrongPick) {
						resetLevel();
					}
				}
			});
			gameTimer.setInterval(1000);
			gameTimer.start();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
			finish();
		}
	}

	/**
	 * Reloads the current level's parameters, zeroes the colour counts and clears the flags, then
	 * restarts the game loop so a fresh set of balls is spawned for the same level index. A
	 * NullPointerException in the first block finishes the activity, but the steps below still
	 * run.
	 */
	public void resetLevel() {
		try {
			targetCount = levelTable[level][INDEX_COUNT];
			colorsInPlay = levelTable[level][INDEX_COLORS];
			if (DisplayUtil.getDisplayMetrics().widthPixels > 480)
				ballSpeed = levelTable[level][INDEX_SPEED] * 2;
			else
				ballSpeed = levelTable[level][INDEX_SPEED];
			for (int i = 0; i < GameConfig.primaryDrawables.size(); i++)
				colorCounts[i] = 0;
		} catch (NullPointerException npe) {
			npe.printStackTrace();
			finish();
		}
		// The flag is raised before the loop is restarted so the draw loop drops the old balls;
		// spawnBalls clears it again.
		resetPending = true;
		wrongPick = correctPick = false;
		try {
			// stopLoop blocks the calling thread for one second before stopping the loop.
			// startLoop then calls startGame, which respawns the balls and recomputes the winners.
			BallColorView.stopLoop();
			BallColorView.startLoop();
		} catch (IllegalThreadStateException itse) {
			itse.printStackTrace();
		}
	}

	public void advanceLevel() {
		// Pre-increment. maxLevel and levels.reloadOnResume change only when a level beyond the
		// highest one reached is entered.
		// The last row of levelTable is played again; there is no level past it.
		if (level < levelTable.length - 1 && ++level > maxLevel) {
			maxLevel = level;
			levels.reloadOnResume = true;
		}
		resetLevel();
	}

	/**
	 * Loads a modal Ad
	 */
	public void loadInterstitial() {
		// The loaded ad is kept in the shared AdConfig.interstitialAd, which showInterstitialIfDue
		// reads. A dismissal requests the next ad, while a failed show or a failed load leaves the
		// field null and makes no new request.
		AdRequest request = new AdRequest.Builder().build();
		InterstitialAd.load(this, AdConfig.interstitialAdUnitId, request,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(@NonNull InterstitialAd iAd) {
						// The interstitial reference stays null until
						// an ad is loaded.
						AdConfig.interstitialAd = iAd;
						Log.i(TAG, "Interstitial Ad Loaded");
						AdConfig.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								// Called when fullscreen content is dismissed.
								// Make sure to set your reference to null so you don't
								// show it a second time
								AdConfig.interstitialAd = null;
								Log.d("TAG", "The interstitial ad was dismissed.");
								loadInterstitial(); // load the next ad.
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								// Called when fullscreen content failed to show.
								// Make sure to set your reference to null so you don't
								// show it a second time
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
					public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
						Log.i(TAG, loadAdError.getMessage());
						AdConfig.interstitialAd = null;
						String error =
								String.format(
										"domain: %s, code: %d, message: %s",
										loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
						Log.d("TAG",
								"The interstitial ad failed to load with error:"
										+ error);
					}

				});
	} // end loadInterstitial

	/**
	 * Integrates banner Ad from AdMob.
	 */
	private void setupBanner() {
		if (AdConfig.adsEnabled) {
			try {
				// The header is 50 dp high, raised to 90 dp when ScreenSizeUtil reports a width of
				// at least 728 and to 60 dp for at least 480; at density 2, 50 dp becomes 100 px.
				// The banner itself is always AdSize.BANNER, so only the header reserves the
				// larger height.
				adHeight = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
								.getDisplayMetrics());
				if (ScreenSizeUtil.isWidthAtLeast(728, getResources())) {
					adHeight = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 90, getResources()
									.getDisplayMetrics());
				} else if (ScreenSizeUtil.isWidthAtLeast(480, getResources())) {
					adHeight = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
									.getDisplayMetrics());
				}
				setContentView(LayoutIds.gameWithBanner);
				adView = new AdView(this);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(AdConfig.bannerAdUnitId);
				final LinearLayout llHeader = (LinearLayout) findViewById(ViewIds.header);
				llHeader.addView(adView);
				ViewGroup.LayoutParams layoutParams = llHeader
						.getLayoutParams();
				layoutParams.height = adHeight;
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			} catch (Exception e) {
				finish();
			}
		} else {
			setContentView(LayoutIds.gameWithoutBanner);
			adHeight = 0;
		}
	}

	private void showInterstitialIfDue() {
		// Ads are switched off globally while the absolute time since AdConfig.adFreeStartTime is
		// under adFreePeriod.
		checkDate = Calendar.getInstance().getTime();
		long millisSinceAd = Math
				.abs(checkDate.getTime() - AdConfig.adFreeStartTime);
		if (millisSinceAd < AdConfig.adFreePeriod) {
			AdConfig.adsEnabled = false;
		} else {
			AdConfig.adsEnabled = true;
		}
		// The short-circuit means the countdown is only decremented while ads are enabled. After a
		// reset to 3, the third such call shows an ad even if interstitialInterval has not yet
		// passed.
		if (AdConfig.adsEnabled
				&& (--AdConfig.interstitialCountdown == 0 || SystemClock
						.elapsedRealtime() - AdConfig.lastInterstitialTime >= AdConfig.interstitialInterval)) {
			AdConfig.lastInterstitialTime = SystemClock.elapsedRealtime();
			AdConfig.interstitialCountdown = 3;
			// Even when no ad has loaded, the countdown and timestamp were already reset above, so
			// this slot is used up.
			if (AdConfig.interstitialAd != null) {
				// Interstitial Ad is loaded and ready to be displayed!
				// Show the ad.
				AdConfig.interstitialAd.show(this);
			} else {
				Log.i(TAG, "Interstitial Ad did not load");
			}
		}
	}

	/**
	 * Pixel height given to the banner header by setupBanner, or 0 when ads are disabled.
	 */
	public static int adHeight;

	@Override
	public void onBackPressed() {
		// Stops the game thread and drops its static reference before the activity closes. After
		// release, BallColorView.startLoop has no thread to start.
		BallColorView.stopLoop();
		BallColorView.release();
		super.onBackPressed();
	} // onBackPressed

	@Override
	public void onDestroy() {
		try {
			// The interstitial check below runs during teardown, so leaving a game is what can
			// bring up a full-screen ad.
			if (adView != null) {
				adView.destroy();
			}
			super.onDestroy();
			BallColorView.stopLoop();
			showInterstitialIfDue();
			textPaint = null;
			bitmapPaint = null;
			if (gameTimer != null) {
				gameTimer.stop();
				gameTimer = null;
			}
			BallColorView.release();
			// commit writes synchronously, so the furthest level reached is stored before destroy
			// returns.
			GameConfig.prefsEditor.putInt("CountLastOpenLevel", maxLevel);
			GameConfig.prefsEditor.commit();
			System.gc();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (RuntimeException rte) {
			rte.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		// Only the timer that checks the flags is stopped here; onResume starts it again.
		if (gameTimer != null) {
			gameTimer.stop();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		if (gameTimer != null) {
			gameTimer.start();
		}
	}

}
