/*
 * Runs one session of the rotate puzzle as a full-screen portrait activity. onCreate picks the
 * grid size from levelTable and an image from GameConfig.primaryDrawables by levelIndex, builds a
 * preview dialog, starts the ticker and then lays out the banner, the puzzle view and a square
 * button that opens the dialog. When the ticker sees advancePending it may play the next sound and
 * calls nextLevel, which walks levelTable, records highestLevel, resets the view and may show an
 * interstitial. Interstitials are loaded into the shared AdConfig.interstitialAd and reloaded
 * after each dismissal. Pausing stops the ticker, resuming restarts it, and destroying saves
 * highestLevel.
 */
package com.bradezo.gamespack.rotate;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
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

import app.resources.GameConfig;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import common.AdConfig;
import common.DisplayUtil;
import common.LoopTimer;
import common.ScreenSizeUtil;

/**
 * Hosts RotateView. A 500 ms ticker moves to the next level whenever advancePending is set.
 */
public class RotateMain extends Activity {

	/**
	 * Pixel height given to the banner container; 0 when ads are off.
	 */
	public static int adHeight;
	
    private AdView adView;

	LoopTimer ticker;
	private static Dialog dialog;
	
	static RotateView rotateView;
	
	public static int imageResId;
	
	public static int cols;
	public static int rows;
	
	/**
	 * Each row is one level: the first value is the row count and the second the column count,
	 * read by onCreate and nextLevel. The 90 rows let levelIndex run from 0 to 89.
	 */
	public static int[][] levelTable = {{2,2,0},
		{2,2,1},
		{2,2,2},
		{2,2,3},
		{3,3,0},
		{3,3,1},
		{3,3,2},
		{3,3,3},
		{4,4,1},
		{4,4,2},
		{4,4,3},
		{4,4,4},
		{5,5,1},
		{5,5,2},
		{5,5,4},
		{5,5,6},
		{5,5,8},
		{5,5,10},
		{5,5,12},
		{5,5,14},
		{6,6,2},
		{6,6,5},
		{6,6,8},
		{6,6,11},
		{6,6,13},
		{6,6,15},
		{6,6,17},
		{6,6,19},
		{6,6,20},
		{7,7,4},
		{7,7,6},
		{7,7,8},
		{7,7,10},
		{7,7,12},
		{7,7,14},
		{7,7,16},
		{7,7,18},
		{7,7,20},
		{7,7,22},
		{7,7,24},
		{8,8,2},
		{8,8,6},
		{8,8,10},
		{8,8,14},
		{8,8,18},
		{8,8,22},
		{8,8,26},
		{8,8,30},
		{8,8,34},
		{8,8,38},
		{9,9,5},
		{9,9,10},
		{9,9,15},
		{9,9,20},
		{9,9,25},
		{9,9,30},
		{9,9,35},
		{9,9,40},
		{9,9,45},
		{9,9,50},
		{10,10,6},
		{10,10,12},
		{10,10,18},
		{10,10,24},
		{10,10,30},
		{10,10,36},
		{10,10,42},
		{10,10,48},
		{10,10,54},
		{10,10,60},
		{11,11,7},
		{11,11,14},
		{11,11,21},
		{11,11,28},
		{11,11,35},
		{11,11,42},
		{11,11,49},
		{11,11,56},
		{11,11,63},
		{11,11,70},
		{12,12,8},
		{12,12,16},
		{12,12,24},
		{12,12,32},
		{12,12,40},
		{12,12,48},
		{12,12,56},
		{12,12,64},
		{12,12,72},
		{12,12,80}};

	/**
	 * Row of levelTable for the current level.
	 */
	public static int levelIndex;
	/**
	 * Highest levelIndex reached; written to preferences in onDestroy.
	 */
	public static int highestLevel;
	public static int imageNumber;
	static DisplayMetrics displayMetrics;
	static Random random;
	MediaPlayer mediaPlayer;

	static Activity activity;
	static View rotateButton;
	
	static ImageView dialogImage;
    public static boolean advancePending;
    Configuration lastConfig;
    /**
     * Index into GameConfig.soundResIds of the next sound; wraps back to 0 after the last one.
     */
    public static int soundIndex;
	public static String logTag = "ADMOB::";

    Date lastAdTime;

    private void nextLevel() {
        // At the last row levelIndex stays put, so the final grid size repeats while imageNumber
        // keeps advancing.
        if(levelIndex+1<levelTable.length)
            levelIndex++;
        if(levelIndex>highestLevel){
        	highestLevel=levelIndex;
        	// levels.reloadOnResume is raised when a new highest level is reached.
        	levels.reloadOnResume=true;
        }
        
		rows=levelTable[levelIndex][0];
		cols=levelTable[levelIndex][1];
		imageNumber++;
		
		rotateView.reset();
		rotateView.invalidate();
		maybeShowInterstitial();
	}
	
	private void setupBanner() {
		if(AdConfig.adsEnabled) {
			try{
				// The default height is 50 dp, converted to pixels with the display density: at
				// density 2.0 that is 100 px. Screens that pass ScreenSizeUtil's width checks get
				// 90 dp for 728 or 60 dp for 480.
				adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50,getResources().getDisplayMetrics());					
				   if(ScreenSizeUtil.isWidthAtLeast(728, getResources())){
					   adHeight=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
				   }
				   else if(ScreenSizeUtil.isWidthAtLeast(480, getResources())){
					   adHeight=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
				   }				

		    	// The content view must be set here, before the ad container and the puzzle view
		    	// are looked up by id.
		    	setContentView(LayoutIds.mainLayout);
		    	// Create an ad.
		
		        adView = new AdView(this);
		        adView.setAdSize(AdSize.BANNER);
		        adView.setAdUnitId(AdConfig.bannerAdUnitId);
		
		        // Add the AdView to the view hierarchy.
		        LinearLayout layout = findViewById(ViewIds.adContainerId);
		        layout.addView(adView);
		
		        // The ad keeps the BANNER size; only its container takes the computed height.
		        layout.getLayoutParams().height=adHeight;
		        // Create an ad request.
		        AdRequest adRequest = new AdRequest.Builder().build();
		
		        // Start loading the ad in the background.
		        adView.loadAd(adRequest);
			}
			catch(Exception e){
				// Any failure while setting up the banner closes the activity.
				finish();
			}
		}
		else {
			// Without ads the alternate layout is used and the banner takes no height.
			setContentView(LayoutIds.noAdsLayout);
			adHeight = 0;
		}
	}
	
	/**
	 * Static so the button listener can call it; returns quietly once closeGame has cleared
	 * dialogImage.
	 */
	public static void updateDialogImage() {
        try {
	        if(dialogImage==null) {
	        	return;
	        }
	        dialogImage.setImageResource(imageResId);
	                   
	        if(dialog!=null){
	        	dialog.show();
	        }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
	}

    private void maybeShowInterstitial() {
        // This sets the shared AdConfig.adsEnabled, which stays false until adFreePeriod has
        // passed since adFreeStartTime. Later banner setup sees that value.
        lastAdTime = Calendar.getInstance().getTime();
        long delta = Math.abs(lastAdTime.getTime() - AdConfig.adFreeStartTime);
        if (delta < AdConfig.adFreePeriod) {
            AdConfig.adsEnabled = false;
        } else AdConfig.adsEnabled = true;

        // With ads on, the countdown is decremented on every call, before the time check; because
        // of ||, the elapsed-time test is only made when the countdown is not yet 0. Starting from
        // 3, the third call shows an ad unless interstitialInterval passes first, and either way
        // both counters reset.
        if (AdConfig.adsEnabled) {
            if ((--AdConfig.interstitialCountdown == 0)||(SystemClock.elapsedRealtime() - AdConfig.lastInterstitialTime >= AdConfig.interstitialInterval)) {
                AdConfig.lastInterstitialTime = SystemClock.elapsedRealtime();
                AdConfig.interstitialCountdown = 3;
                // When no ad is loaded the counters are still reset, so the next attempt waits
                // another round.
                if(AdConfig.interstitialAd!=null) {
                    AdConfig.interstitialAd.show(this);
                } else {
				    Log.i(logTag, "Interstitial Ad did not load");
			    }
            }
        }
    }
	/**
	 * Resource id 0 removes the background; onResume puts it back.
	 */
	private void clearButtonBackground() {
		if(rotateButton!=null){
			rotateButton.setBackgroundResource(0);

		}
	}
	
	private void setupViews() {
		// Must run first: setupBanner sets the content view that the following findViewById calls
		// search.
		setupBanner();
		rotateView = findViewById(ViewIds.rotateViewId);
        rotateButton = findViewById(ViewIds.rotateButtonId);
        ViewGroup.LayoutParams params = rotateButton.getLayoutParams();
        displayMetrics = DisplayUtil.getDisplayMetrics(getWindowManager());
	    // The button is a square one eighth of the screen width, e.g. 135 px on a 1080 px wide
	    // display.
	    params.width=displayMetrics.widthPixels/8;
	    params.height=displayMetrics.widthPixels/8;
		rotateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateDialogImage();

				if(rotateView!=null){
					rotateView.invalidate();
				}
			}
		});
	}

    /**
     * On load the ad is stored in AdConfig.interstitialAd, where maybeShowInterstitial finds it.
     * Dismissal clears it and loads another, so a fresh ad follows each one shown; a failed show
     * or a failed load leaves the field null.
     */
    public void loadInterstitial() {
        Bundle extras = new Bundle();
        AdRequest request = new AdRequest.Builder().build();
        // Load an interstitial ad.

        InterstitialAd.load(this,AdConfig.interstitialAdUnitId, request,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The interstitialAd reference will be null until
                        // an ad is loaded.
                        AdConfig.interstitialAd=ad;
                        Log.i(logTag, "Interstitial Ad Loaded");
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                //Make sure to set your reference to null so you don't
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
                        // Handle the error.
                        Log.i(logTag, loadAdError.getMessage());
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
    }

	/**
	 * Stops the ticker and nulls it so onResume cannot restart it, clears the static views so
	 * updateDialogImage returns without effect, and finishes with RESULT_OK.
	 */
	public void closeGame() {
        if(this.adView!=null){
            this.adView.destroy();
        }

		clearButtonBackground();
		RotateView.appContext=null;
		setResult(RESULT_OK);
        rotateButton=null;
        dialog=null;
        dialogImage=null;
    	if(ticker!=null){
			ticker.stop();
			ticker=null;
		}
		
		super.finish();
	}	
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
    }

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		try{
		    // Window features are requested before any content view is set, which Android
		    // requires; setupBanner sets the content view later.
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		    setVolumeControlStream(AudioManager.STREAM_MUSIC);
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    random=new Random();
		    loadInterstitial();
		    lastConfig = this.getResources().getConfiguration();
		    System.gc();
			activity=this;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			rows=levelTable[levelIndex][0];
			cols=levelTable[levelIndex][1];
			// The image index starts at the level index and wraps over the drawables: with 5
			// drawables, level 7 uses entry 2.
			imageNumber=levelIndex;
			imageResId= GameConfig.primaryDrawables.get(imageNumber% GameConfig.primaryDrawables.size());
	        ticker=new LoopTimer(500, new Runnable() {
		    public void run() {
		    	try{
			        // With sound on, a pending advance first releases the previous player and
			        // plays the next sound in turn; MediaPlayer.create returns null when it fails,
			        // hence the check. With sound off the flag is simply cleared. Either way
			        // nextLevel follows, and with no pending flag nothing happens this tick.
			        if(GameConfig.soundEnabled) {
			    	   if(advancePending){
			    		advancePending=false;
					    // the previous level's player is released before it is replaced
					    if (mediaPlayer != null)
					        mediaPlayer.release();
					    mediaPlayer=MediaPlayer.create(RotateView.getAppContext(), GameConfig.soundResIds[soundIndex]);
					    soundIndex++;
					    if(soundIndex==GameConfig.soundResIds.length) {
					    	soundIndex=0;
					    }
					    if (mediaPlayer != null) {
					  	      mediaPlayer.start();
					  	      }  
			    	   }
			    	   else {
			    		   return;
			    	   }
			        }
			         else {
			        	 if(advancePending) { 
			           	  advancePending=false;
			        	 }
			        	 else {
			        		 return;
			        	 }
			         }
			        nextLevel();
		         }
			    catch(Exception e){
		    	
			    }
		    }});
	        ticker.setInterval(500);
	        ticker.start();
	        // The dialog shows the current puzzle image; tapping the image dismisses it.
	        dialog = new Dialog(this);
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.setContentView(GameConfig.dialogLayoutId);
	        dialogImage = (ImageView) dialog.findViewById(GameConfig.dialogImageId);
	        dialogImage.setOnClickListener(new View.OnClickListener() {
	        @Override
			public void onClick(View v) {
			   dialog.dismiss();
			   dialogImage.destroyDrawingCache();
			}
		    });
		}
		catch(NullPointerException e){
			// A null value during window or dialog setup ends the activity with RESULT_OK.
			setResult(RESULT_OK);
			finish();
			return;
		}

		try {
			setupViews();
            rotateView.reset();
            }
			catch(OutOfMemoryError e){
				// On running out of memory, one retry follows a garbage-collection request; a
				// second failure or a null value finishes the activity.
				try {
				System.gc();
				setupViews();
	            rotateView.reset();
				}
				catch(OutOfMemoryError e1){
			try {
			setResult(RESULT_OK);
			finish();
			return;
		    }
			catch(NullPointerException ne) {
				setResult(RESULT_OK);
				finish();
			    return;
			}
			}
				catch(NullPointerException e1) {
					setResult(RESULT_OK);
					finish();
					return;
				}
			}
		catch(Exception e) {
			// Any other setup failure also finishes with RESULT_OK.
			try {
			setResult(RESULT_OK);
			finish();
			return;
		}
			catch(NullPointerException ne) {
				setResult(RESULT_OK);
				finish();
			    return;
			}
	    }
	}

	@Override
	public void onDestroy() {
		// The interstitial check runs on every exit, before the highest level is saved under
		// "RotateLastOpenLevel" and the view is released.
		maybeShowInterstitial();
		super.onDestroy();
		try{
			GameConfig.prefsEditor.putInt("RotateLastOpenLevel", highestLevel);
			GameConfig.prefsEditor.commit();
		    if(rotateView!=null){
		    	rotateView.release();
		    }
		    rotateView=null;
			System.gc();
		}
		catch(NullPointerException e){
		}

	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed here and routed through closeGame rather than the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	closeGame();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onPause() {
		if(this.adView!=null) {
			this.adView.pause();
		}
	    super.onPause();
		// Stopping the ticker keeps levels from advancing while the activity is paused.
		if(ticker!=null){
			ticker.stop();
		}

	}
	
	@Override
	public void onResume() {
	    super.onResume();
		if(this.adView!=null) {
			this.adView.resume();
		}
		if(rotateButton!=null){
			// Restores the background that clearButtonBackground removes.
			rotateButton.setBackgroundResource(GameConfig.backgroundResId);
		}
		if(ticker!=null){
			ticker.start();
		}
	}

}
