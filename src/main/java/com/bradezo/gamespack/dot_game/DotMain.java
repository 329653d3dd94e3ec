/*
 * This activity runs a portrait, full-screen dot game. It reads the saved language and level,
 * scales three sets of tile bitmaps into static arrays on DotView, builds the button bar and an
 * optional banner, and starts a 500 ms timer that invalidates the game view. Page and level
 * changes go through onStateChanged, which reloads the page and then may show an interstitial that
 * loadInterstitial keeps preloaded in AdConfig. Much of the state is static and shared with
 * DotView, so onDestroy frees it only while this instance is still the one stored in activity.
 */
package com.bradezo.gamespack.dot_game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import common.ScreenSizeUtil;
import common.AdConfig;
import common.DisplayUtil;
import common.LoopTimer;

import app.resources.DialogStrings;
import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.LayoutIds;
import resources.StringIds;
import app.resources.GameConfig;

public class DotMain extends Activity {

	/**
	 * Each of the four buttons is a square of screen width divided by this, e.g. 1080 px wide
	 * gives 135 px buttons.
	 */
	private int gridDivisor = 8;
	boolean languageDialogOpen = false;
	/**
	 * The first timer tick only clears this, so the view is not invalidated on that tick.
	 */
	public static boolean firstFrame = true;
	/**
	 * The timer invalidates only while this is false and sets it back to true first, so another
	 * timed redraw waits until something clears it; it starts true.
	 */
	public static boolean redrawPending = true;
	/**
	 * Static, so it outlives an instance; the buttons keep it between 0 and
	 * GameConfig.pages.size() - 1, and onCreate resets it to 0.
	 */
	public static int pageIndex;

	int language;

	/**
	 * Both are set to one eighteenth of the screen height, e.g. 1920 px gives 106 px square tiles
	 * after integer division.
	 */
	public static int cellWidth, cellHeight;

	static DisplayMetrics dm;

	/**
	 * Holds the most recently created instance; onDestroy compares itself against it before
	 * freeing shared state.
	 */
	static Activity activity;

	static Random r;

	public static String adLogTag = "ADMOB::";

	/**
	 * Stays 0 when ads are off; otherwise it is the banner container height in pixels.
	 */
	public static int adBannerHeight;

	
	private AdView adView;

	
	public static Paint strokePaint;

	static DotView gameView;
	static View nextButton;
	View previousButton;
	View levelButton;
	View languageButton;
	LoopTimer timer;
	Configuration config;

	Date lastAdCheckTime;

	/**
	 * This calls setContentView, so it must run before any findViewById. Banner height is 90 dp
	 * when ScreenSizeUtil.isWidthAtLeast(728, ...) holds, 60 dp when it holds for 480, and
	 * otherwise 50 dp. For example, at density 2.0, 90 dp becomes 180 px.
	 */
	private void setupBanner() {
		if (AdConfig.adsEnabled) {
			try {
				adBannerHeight = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
								.getDisplayMetrics());
				if (ScreenSizeUtil.isWidthAtLeast(728, getResources())) {
					adBannerHeight =  (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 90, getResources()
									.getDisplayMetrics());
					} else if (ScreenSizeUtil.isWidthAtLeast(480, getResources())) {
						adBannerHeight =  (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
										.getDisplayMetrics());
						}
				setContentView(LayoutIds.bannerLayout);
				adView = new AdView(this);
				// The ad size is always BANNER; only the container height changes with the screen.
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(AdConfig.bannerAdUnitId);
			    LinearLayout adLayout = (LinearLayout) findViewById(ViewIds.bannerContainer);
			    adLayout.addView(adView);
			    adLayout.getLayoutParams().height = adBannerHeight;
				AdRequest adRequest = new AdRequest.Builder()
				.build();

			    adView.loadAd(adRequest);
			} catch (Exception e) {
				// Any exception while building the banner ends the activity.
				finish();
			}
		} else {
			setContentView(LayoutIds.noBannerLayout);
			adBannerHeight = 0;
		}
	}

	private void maybeShowInterstitial() {
		
		// Ads stay off until the configured time since the session start has passed
		lastAdCheckTime = Calendar.getInstance().getTime();
		// Math.abs keeps the interval positive even when the clock reads earlier than the start
		// time. Because AdConfig.adsEnabled is overwritten on each call, later setupBanner calls
		// also follow the result.
		long sessionIntervalMillis = Math.abs(lastAdCheckTime.getTime() - AdConfig.adFreeStartTime);
		if (sessionIntervalMillis < AdConfig.adFreePeriod){
			AdConfig.adsEnabled = false;
		} else {
			AdConfig.adsEnabled = true;
		}
		
		if (AdConfig.adsEnabled) {
			AdConfig.interstitialCountdown--;
			// An ad is due when the countdown reaches exactly 0 or the interval has passed. Either
			// way the countdown goes back to 3, so counting alone shows an ad on every third call:
			// 3 to 2, 1, then 0.
			if ((AdConfig.interstitialCountdown == 0)
					|| (SystemClock.elapsedRealtime()
							- AdConfig.lastInterstitialTime >= AdConfig.interstitialInterval)) {
				AdConfig.lastInterstitialTime = SystemClock
						.elapsedRealtime();
				AdConfig.interstitialCountdown = 3;
				// The timers are reset even when no ad is loaded, so the next attempt waits the
				// full count again.
				if (AdConfig.interstitialAd != null) {
					AdConfig.interstitialAd.show(this);
				} else {
					Log.i(adLogTag,
							"Interstitial Ad did not load");
				}
			}
		}
	}


	/**
	 * On OutOfMemoryError it runs the collector and retries once. A second error is dropped and
	 * the page stays as it was.
	 */
	private static void redrawGameView() {
		try {
			if (gameView != null) {
				gameView.reloadPage();
			}			
		}
		catch (java.lang.OutOfMemoryError e) {
			try {
			System.gc();
			gameView.reloadPage();
			} catch (java.lang.OutOfMemoryError e2) {
				
			}
		}
	}


	private void showLevelDialog() {
		// Items 0, 1 and 2 map to sizes 10, 15 and 20, the same mapping onCreate uses. The chosen
		// index is saved under "Level" even when it matches no case, and then the page is reloaded
		// through onStateChanged.
		new AlertDialog.Builder(this).setTitle(StringIds.levelDialogTitle)
				.setItems(DialogStrings.levelItems,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								switch (item) {
								case 0:
									DotView.levelSize = 10;
									break;
								case 1:
									DotView.levelSize = 15;
									break;
								case 2:
									DotView.levelSize = 20;
									break;
								}
								GameConfig.prefsEditor.putInt("Level", item);
								GameConfig.prefsEditor.commit();
								onStateChanged();
								if (gameView != null) {
									gameView.invalidate();
								}
							}
						}).show();
	}

	private void bindViews() {
		// Must come first because it sets the layout that the following lookups search.
		setupBanner();
		gameView = (DotView) this.findViewById(ViewIds.gameView);
		previousButton = this.findViewById(ViewIds.previousButton);
		nextButton = this.findViewById(ViewIds.nextButton);
		levelButton = this.findViewById(ViewIds.levelButton);
		languageButton = this.findViewById(ViewIds.languageButton);
		
		// All four buttons get the same square size taken from dm, so onCreate must fill dm before
		// calling this.
		ViewGroup.LayoutParams layoutParams = previousButton.getLayoutParams();
		layoutParams.width = dm.widthPixels / gridDivisor;
		layoutParams.height = dm.widthPixels / gridDivisor;

		layoutParams = nextButton.getLayoutParams();
		layoutParams.width = dm.widthPixels / gridDivisor;
		layoutParams.height = dm.widthPixels / gridDivisor;

		layoutParams = levelButton.getLayoutParams();
		layoutParams.width = dm.widthPixels / gridDivisor;
		layoutParams.height = dm.widthPixels / gridDivisor;

		layoutParams = languageButton.getLayoutParams();
		layoutParams.width = dm.widthPixels / gridDivisor;
		layoutParams.height = dm.widthPixels / gridDivisor;
		
		if (previousButton != null) {
			previousButton
					.setBackgroundResource(DrawableIds.previousDrawable);
		}
		if (nextButton != null) {
			nextButton
					.setBackgroundResource(DrawableIds.nextDrawable);
		}
		if (levelButton != null) {
			levelButton.setBackgroundResource(DrawableIds.levelDrawable);
		}
		if (languageButton != null) {
			languageButton
					.setBackgroundResource(DrawableIds.languageDrawable);
		}

		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops at page 0. Each move reloads the page and may trigger an interstitial.
				if (pageIndex - 1 >= 0) {
					pageIndex--;
					onStateChanged();
					if (gameView != null) {
						gameView.invalidate();
					}
				}
			}
		});

		levelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLevelDialog();
			}
		});

		languageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLanguageDialog();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
				// Stops at the last page; a NullPointerException here, for example from an unset
				// page list, is only printed.
				if (pageIndex + 1 < GameConfig.pages
						.size()) {
					pageIndex++;
					onStateChanged();
					if (gameView != null) {
						gameView.invalidate();
					}
				}
				}
				catch (java.lang.NullPointerException e) {
					e.printStackTrace();
				}
			}
		});
	}

	
	void showLanguageDialog() {
		// The flag blocks a second dialog from repeated taps. It is cleared when a choice is made
		// or the dialog is cancelled.
		if (!languageDialogOpen) {
			languageDialogOpen = true;
			AlertDialog.Builder builder;

			builder = new AlertDialog.Builder(this);
			builder.setItems(DialogStrings.languageItems,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// The index is saved under "Language", which onCreate reads with a
							// default of 0.
							DotView.setLanguage(item);
							GameConfig.prefsEditor.putInt(
									"Language", item);
							GameConfig.prefsEditor.commit();
							languageDialogOpen = false;

						}
					});

			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					languageDialogOpen = false;
				}
			});

			builder.show();
		}
	}

	public void onStateChanged() {
		// The page is reloaded before the ad check, so the new page is ready under any
		// interstitial.
		redrawGameView();
		maybeShowInterstitial();
	}
	
	/**
	 * Loading is asynchronous. The result is stored in AdConfig.interstitialAd, which
	 * maybeShowInterstitial reads, so showing can find null until the callback arrives.
	 */
	public void loadInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		
	    com.google.android.gms.ads.interstitial.InterstitialAd.load(this,AdConfig.interstitialAdUnitId, adRequest,
	            new InterstitialAdLoadCallback() {
	                @Override
	                public void onAdLoaded(InterstitialAd interstitialAdIn) {
	                	AdConfig.interstitialAd = interstitialAdIn;
	                	Log.i(adLogTag, "Interstitial Ad Loaded");
	                    interstitialAdIn.setFullScreenContentCallback(
	                            new FullScreenContentCallback() {
	                                @Override
	                                public void onAdDismissedFullScreenContent() {
	                                    // Set the ad reference to null so you don't show the ad a second time.
	                                    AdConfig.interstitialAd = null;
	                                    Log.d("TAG", "The interstitial ad was dismissed.");
	                        			// Each dismissal starts loading the next ad right away.
	                        			loadInterstitial();
	                                }

									@Override
	                                public void onAdFailedToShowFullScreenContent(AdError adError) {
	                                    // Called when fullscreen content failed to show.
	                                    // Set the ad reference to null so you don't show the ad a second time.
	                                    AdConfig.interstitialAd = null;
	                                    // No reload happens after a failed show, so later attempts
	                                    // log that no ad loaded until loadInterstitial runs again.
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
		                	Log.i(adLogTag, loadAdError.getMessage());
		                    // Cleared so that maybeShowInterstitial logs instead of showing a
		                    // stale ad.
		                    AdConfig.interstitialAd = null;
		                      String error =
		                               String.format(
		                            		   "domain: %s, code: %d, message: %s",
		                            		   loadAdError.getDomain(),
		                            		   loadAdError.getCode(),
		                            		   loadAdError.getMessage());
		                      Log.d("TAG",
		                               "The interstitial ad failed to load with error:"
		                                   + error);		                	
		                }
	            });		
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		  try {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		r = new Random();
		loadInterstitial();
		config = getResources().getConfiguration();

		System.gc();
		activity = this;

    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With nothing saved, language 0 and level index 2 (size 20) are used.
		language = GameConfig.prefs.getInt("Language", 0);
		DotView.setLanguage(language);
		// Preset so that a saved index outside 0 to 2 still leaves size 20.
		DotView.levelSize = 20;
		int level = GameConfig.prefs.getInt("Level", 2);
		switch (level) {
		case 0:
			DotView.levelSize = 10;
			break;
		case 1:
			DotView.levelSize = 15;
			break;
		case 2:
			DotView.levelSize = 20;
			break;
		}
		// Reset because the static value may still hold a page from an earlier instance.
		pageIndex = 0;

		// Invalidates the game view on timer ticks, skipping the first tick
		timer = new LoopTimer(500, new Runnable() {
			@Override
			public void run() {
				try {
					if (firstFrame) {
						firstFrame = false;
					} else {
						if (!redrawPending) {
							redrawPending = true;
							gameView.invalidate();

						}
					}

				} catch (Exception e) {

				}
			}
		});

		// Sets the same 500 ms already given to the constructor.
		timer.setInterval(500);
		timer.start();
		strokePaint = new Paint();
		strokePaint.setColor(Color.BLUE);
		strokePaint.setStrokeWidth(7);

		// All three arrays are indexed by nDrawables, so nredDrawables and ngreenDrawables must have at
		// least as many entries.
		DotView.tileBitmaps = new Bitmap[GameConfig.nDrawables
				.size()];
		DotView.markedTileBitmaps = new Bitmap[GameConfig.nDrawables
				.size()];
		DotView.lockedTileBitmaps = new Bitmap[GameConfig.nDrawables
				.size()];

		dm = DisplayUtil.getDisplayMetrics(getWindowManager());
		// Tile size follows screen height, not width, while the buttons follow width.
		cellWidth = cellHeight = dm.heightPixels / 18;

		// Each index decodes three resources and scales each to cellWidth by cellHeight with
		// filtering, so all three arrays are filled at the same index.
		for (int i = 0; i < GameConfig.nDrawables
				.size(); i++) {
			DotView.tileBitmaps[i] = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(
							getResources(),
							GameConfig.nDrawables.get(i)),
					cellWidth, cellHeight, true);
			DotView.markedTileBitmaps[i] = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(
							getResources(),
							GameConfig.nredDrawables
									.get(i)), cellWidth,
					cellHeight, true);
			DotView.lockedTileBitmaps[i] = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(
							getResources(),
							GameConfig.ngreenDrawables
									.get(i)), cellWidth,
					cellHeight, true);
		}

		// Runs after dm and the bitmaps are ready, since button sizing reads dm and the view draws
		// from the arrays.
		bindViews();
	
		// The first page load happens here, after the views are bound.
		redrawGameView();
		  } catch (java.lang.NullPointerException e) {
			  setResult(RESULT_OK);
				finish();		  
				  return;
		  }
		catch (java.lang.OutOfMemoryError e) {
			  setResult(RESULT_OK);
				finish();		  
				  return;
		  }
	}

	@Override
	public void onDestroy() {
		// Also counts toward the interstitial countdown, so leaving the screen can show an ad.
		maybeShowInterstitial();
		if (adView != null) {
			adView.destroy();
		}
		// The shared DotView cache is dropped for every instance, before the check on activity
		// below.
		DotView.cache = null;
		this.setResult(RESULT_OK);
		previousButton = null;
		nextButton = null;
		levelButton = null;
		languageButton = null;
		// Stops the timer so it no longer invalidates a view that is being freed.
		if (timer != null) {
			timer.stop();
		}
		super.onDestroy();
		// Bitmaps are recycled before their references are dropped. If onCreate failed before the
		// arrays were filled, the NullPointerException ends the cleanup here. A newer screen that
		// was created before this one is destroyed owns the shared paint, bitmaps and view now.
		try {
		if (activity != this) return;
		strokePaint = null;

		for (int i = 0; i < GameConfig.nDrawables
				.size(); i++) {
			DotView.tileBitmaps[i].recycle();
			DotView.tileBitmaps[i] = null;
			DotView.markedTileBitmaps[i].recycle();
			DotView.markedTileBitmaps[i] = null;
			DotView.lockedTileBitmaps[i].recycle();
			DotView.lockedTileBitmaps[i] = null;
		}
		DotView.tileBitmaps = null;
		DotView.markedTileBitmaps = null;
		DotView.lockedTileBitmaps = null;
		// The view is released only after its bitmaps are recycled and set to null.
		gameView.release();
		gameView = null;
		System.gc();
        } catch (java.lang.NullPointerException e) {

        }        
	}

	@Override
	public void onPause() {
		// The timer stops here so the hidden view gets no timed invalidations; onResume restarts
		// it.
		if (adView != null) {
			adView.pause();
		}
		if (timer != null) {
			timer.stop();
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		// The super call comes before the ad and timer restart.
		super.onResume();
		
		if (adView != null) {
			adView.resume();
		}
		if (timer != null) {
			timer.start();
		}
	}	
}
