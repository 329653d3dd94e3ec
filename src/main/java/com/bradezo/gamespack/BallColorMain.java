/*
 * Runs a level-based ball screen: onCreate installs the layout with an ad banner, scales one
 * bitmap for each AppState.ballDrawables entry and builds a row of equal square buttons, one per
 * entry. Level values come from row levelIndex of levelTable and are held in public static fields.
 * A click only sets advanceRequested or restartRequested, chosen by tubeReady for that button; a
 * one-second RepeatingTask then calls nextLevel or resetLevel. onDestroy saves maxLevelReached
 * under "CountLastOpenLevel".
 */
package com.bradezo.gamespack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.bradezo.framework_library.AdConfig;
import com.bradezo.framework_library.AdHelper;
import com.bradezo.framework_library.RepeatingTask;
import com.bradezo.framework_library.ScreenUtils;

import java.util.Random;

public class BallColorMain extends Activity {
	public static int moveLimit;
	public static int tubeCount;
	public static int colorCount;
	// One row per level, read through moveColumn, colorColumn and tubeColumn
	public static int[][] levelTable = {{10,4,4},{15,4,4},{20,4,4},{25,4,4},
		{30,4,4},{35,4,4},{40,4,4},{45,4,4},{50,4,4},{55,4,4},{10,5,5},
		{15,5,5},{20,5,5},{25,5,5},{30,5,5},{35,5,5},{40,5,5},{45,5,5},
		{50,5,5},{55,5,5},{10,6,6},{15,6,6},{20,6,6},{25,6,6},{30,6,6},
		{35,6,6},{40,6,6},{45,6,6},{50,6,6},{55,6,6},{10,7,7},{15,7,7},
		{20,7,7},{25,7,7},{30,7,7},{35,7,7},{40,7,7},{45,7,7},{50,7,7},
		{55,7,7},{10,8,8},{15,8,8},{20,8,8},{25,8,8},{30,8,8},{35,8,8},
		{40,8,8},{45,8,8},{50,8,8},{55,8,8},{10,9,9},{15,9,9},{20,9,9},
		{25,9,9},{30,9,9},{35,9,9},{40,9,9},{45,9,9},{50,9,9},{55,9,9},
		{10,10,10},{15,10,10},{20,10,10},{25,10,10},{30,10,10},{35,10,10},
		{40,10,10},{45,10,10},{50,10,10},{55,10,10},{10,11,11},{15,11,11},
		{20,11,11},{25,11,11},{30,11,11},{35,11,11},{40,11,11},{45,11,11},
		{50,11,11},{55,11,11},{10,12,11},{15,12,11},{20,12,11},{25,12,11},
		{30,12,11},{35,12,11},{40,12,11},{45,12,11},{50,12,11},{55,12,11},
		{10,13,11},{15,13,11},{20,13,11},{25,13,11},{30,13,11},{35,13,11},
		{40,13,11},{45,13,11},{50,13,11},{55,13,11},{10,14,11},{15,14,11},
		{20,14,11},{25,14,11},{30,14,11},{35,14,11},{40,14,11},{45,14,11},
		{50,14,11},{55,14,11},{10,15,11},{15,15,11},{20,15,11},
		{25,15,11},{30,15,11},{35,15,11},{40,15,11},{45,15,11},{50,15,11},
		{55,15,11}};
	/**
	 * Fixed positions inside each levelTable row; for example row {35,12,11} gives 35 moves, 12
	 * colors and 11 tubes.
	 */
	static volatile int moveColumn = 0;
	static volatile int colorColumn = 1;
	static volatile int tubeColumn = 2;
	public Button [] tubeButtons;
	public static int ballSize;
	static Activity activity;
	public static Bitmap [] ballBitmaps;
	public static int loadResult;
	public static Paint paint;
	public static int[] tubeCounts;
	/**
	 * Indexed by button id; a click on a button whose entry is true asks for the next level,
	 * otherwise for a restart.
	 */
	public static boolean[] tubeReady;
	public static Paint textPaint;
	/**
	 * Set by button clicks and read by the ticker; resetLevel clears both, so each request is
	 * acted on once.
	 */
	public static boolean advanceRequested;
	public static boolean restartRequested;
	public static int levelIndex;
	public static int maxLevelReached;
	RepeatingTask ticker;
	public static int buttonSize;
	static boolean gameActive;
	private AdView adView;

	/**
	 * Any exception from the ad layout setup, or a result of -1, finishes the activity; activity
	 * must already refer to this instance because it is passed in.
	 */
	private void loadAssets() {
		try {
			Resources resources = getResources();
			adView = new AdView(this);
			loadResult = AdHelper.setupLayout(adView, resources, activity, 
					R.layout.ballcolor_activity, R.id.main_layout, AdConfig.adUnitId);
            if (loadResult == -1) finish();
		} catch(Exception e) {
			finish();
		}
	}
	/**
	 * Reloads moveLimit, tubeCount and colorCount from the current row and zeroes every tube
	 * counter.
	 */
	public void resetLevel() {
		try {
			moveLimit = levelTable[levelIndex][moveColumn];
			tubeCount = levelTable[levelIndex][tubeColumn];
			// Wider screens get twice the row's color value: row {10,4,4} gives 8 colors at 720
			// pixels wide and 4 at 480.
			if (ScreenUtils.getDefaultMetrics().widthPixels > 480)
				colorCount = levelTable[levelIndex][colorColumn] * 2;
			else
				colorCount = levelTable[levelIndex][colorColumn];

			// tubeCounts has one slot per ball drawable, so every slot is cleared, not only the
			// first tubeCount.
			for (int i = 0; i < AppState.ballDrawables.size(); i ++) {
				tubeCounts[i] = 0;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			finish();
		}
		// The flags are cleared after the row is loaded, so the request handled by this call is
		// not repeated on the next tick.
		gameActive = true;
		restartRequested = false;
		advanceRequested = false;
		try {
			// stopRenderThreadDelayed blocks the calling thread for one second before clearing the
			// render thread's running flag; resumeRenderThread then resets it.
			BallColorView.stopRenderThreadDelayed();
			BallColorView.resumeRenderThread();
		} catch (IllegalThreadStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * maxLevelReached and levels.newLevelUnlocked change only when a higher index than any before
	 * is reached. The last row of levelTable is played again; there is no level past it.
	 */
	public void nextLevel() {
		if (levelIndex < levelTable.length - 1)
			levelIndex += 1;
		// Example: with maxLevelReached 4 and levelIndex moving from 4 to 5, 5 is recorded and a
		// new unlock is marked.
		if (levelIndex > maxLevelReached) {
			maxLevelReached = levelIndex;
			levels.newLevelUnlocked = true;
		}
		resetLevel();
	}
	
	@Override
	public void onBackPressed() {
		// The render thread is stopped, after the one-second wait, and released before the default
		// back handling ends the activity.
		BallColorView.stopRenderThreadDelayed();		
		BallColorView.releaseRenderThread();
		super.onBackPressed();
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
    		setRequestedOrientation(
    		ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    		requestWindowFeature(Window.FEATURE_NO_TITLE);

    		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    		Random random = new Random();
    		activity = this;
    		loadAssets();

    		gameActive = false;
	    	ballBitmaps = new Bitmap[AppState.ballDrawables.size()];
	    	// Integer division steps the size: 1080 pixels gives 1080 / 480 = 2, so 256; 720 gives
	    	// 1, so 128; 480 or less gives 64.
	    	if (ScreenUtils.getDefaultMetrics().widthPixels
	    		> 480)	    		
				ballSize = ScreenUtils.getDefaultMetrics().widthPixels 
					/ 480 * 128;
			else
				ballSize = 64;
	    	// Each ball drawable is decoded and scaled to a square of ballSize / 4, e.g. 64 pixels
	    	// when ballSize is 256.
	    	for (int i = 0; i < AppState.ballDrawables.size(); ++i) {
	    		ballBitmaps[i] = Bitmap.createScaledBitmap(
	    			BitmapFactory.decodeResource(
	    				getResources(), 
	    				AppState.ballDrawables.get(i)),
	    				ballSize / 4,
	    				ballSize / 4,
	    				true);
	    	}
	    	paint = new Paint();
	    	DisplayMetrics metrics = ScreenUtils.getMetrics(getWindowManager());
	    	float scaledDensity = metrics.density;
	    	textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);	    	
	    	textPaint.setStyle(Paint.Style.FILL_AND_STROKE);	    	
	    	textPaint.setTextSize(25f * 
	    		getResources().getDisplayMetrics().density);
	    	textPaint.setColor(Color.RED);	    	
	    	moveLimit = levelTable[levelIndex][moveColumn];
	    	tubeCount = levelTable[levelIndex][tubeColumn];
	    	if (ScreenUtils.getDefaultMetrics().widthPixels
	    		> 480)
	    		colorCount = levelTable[levelIndex][colorColumn] * 2;
	    	else
	    		colorCount = levelTable[levelIndex][colorColumn];
	    	tubeButtons = new Button[AppState.ballDrawables.size()];
	    	LinearLayout[] linearLayouts = new LinearLayout[AppState.ballDrawables.size()];	    	
	    	RelativeLayout buttons = (RelativeLayout)findViewById(R.id.buttons);
	    	// Splits the full width evenly, e.g. 1080 pixels over 6 drawables gives 180; this
	    	// local shadows the static field until it is copied below.
	    	int buttonSize = ScreenUtils.getDefaultMetrics().widthPixels / AppState.ballDrawables.size();
	    	ViewGroup.LayoutParams lp = buttons.getLayoutParams();
	    	lp.height = buttonSize;	    	
	    	buttons.setLayoutParams(lp);
	    	RelativeLayout bannerLayout = (RelativeLayout)findViewById(R.id.bannerlayout);
	    	lp = bannerLayout.getLayoutParams();
	    	lp.height = buttonSize;
	    	BallColorMain.buttonSize = buttonSize;
	    	tubeCounts = new int[AppState.ballDrawables.size()]; 
	    	tubeReady = new boolean[AppState.ballDrawables.size()];
	    	for (int i = 0; i < AppState.ballDrawables.size(); ++i) {
	    		linearLayouts[i] = new LinearLayout(this);
	    		RelativeLayout.LayoutParams rl
	    		= new RelativeLayout.LayoutParams(buttonSize, buttonSize);
	    		// Each wrapper after the first is placed to the right of the previous one, whose
	    		// id was set on the previous pass; moving setId below this read would break the
	    		// chain.
	    		if (i > 0)
	    			rl.addRule(RelativeLayout.RIGHT_OF, 
	    					linearLayouts[i - 1].getId());
	    		linearLayouts[i].setLayoutParams(rl);
	    		// Wrapper ids start at 100 and button ids at 0, where the button id is its index
	    		// for the click listener, so the two stay distinct while there are fewer than 100
	    		// drawables.
	    		linearLayouts[i].setId(100 + i);
	    		tubeButtons[i] = new Button(this);
	    		tubeButtons[i].setId(i);
	    		tubeButtons[i].setBackgroundResource(
	    				AppState.ballDrawables.get(i));
	    		
	    		tubeButtons[i].setOnClickListener(new View.OnClickListener() {			
	    			@Override
	    			public void onClick(View view) {
	    				if (tubeReady[view.getId()]) {
    						advanceRequested = true;
	    					}
	    				else {
	    					restartRequested = true; 
	    				}
	    			}
	    		});
	    		linearLayouts[i].addView(tubeButtons[i]);
	    		buttons.addView(linearLayouts[i]);
	    	}
	    	// Both flags can be set within one second; the advance runs first, and because
	    	// nextLevel ends in resetLevel, which clears restartRequested, the restart check then
	    	// does nothing.
	    	ticker = new RepeatingTask(1000, 
	    		new Runnable() {
	    			@Override
	    			public void run() {
	    				if (advanceRequested) nextLevel();
	    				if (restartRequested) resetLevel();
	    			}	    		
		    	});
	    	ticker.setInterval(1000);
	    	ticker.start();
	} catch (NullPointerException e) {
		e.printStackTrace();
		finish();
	}
	}
	
	@Override
	public void onDestroy() {		
		try {
			super.onDestroy();
			if (adView != null) adView.destroy();
			// Waits one second on this thread, then stops the render thread; it is released only
			// after the ticker has been stopped.
			BallColorView.stopRenderThreadDelayed();
			AdHelper.cleanUp();
			textPaint = null;
			paint = null;	
			if (ticker != null) {
				ticker.stop();
				ticker = null;
			}
			BallColorView.releaseRenderThread();
			// Saves the highest level reached; commit writes synchronously.
			AppState.preferencesEditor.putInt("CountLastOpenLevel", maxLevelReached);
			AppState.preferencesEditor.commit();
			System.gc();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		if (adView != null) adView.pause();
		if (ticker != null) ticker.stop();		
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) adView.resume();
		if (ticker != null) ticker.start();
	}
}
