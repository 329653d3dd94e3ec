/*
 * Hosts the Halloween Attack game. It scales the sprite bitmaps, sets up paints and an ad banner,
 * and keeps the level settings in static fields; HalloweenAttackView reads loadResult from here.
 * Per-level values come from the levelTable row picked by level. They are read once in onCreate
 * and again through loadLevelSettings, which advanceLevel calls after moving level and maxLevel.
 * The back and destroy paths stop the shared game thread through HalloweenAttackView's static
 * methods, and onDestroy saves maxLevel to preferences.
 */
package com.bradezo.gamespack.halloween_attack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;

import com.google.android.gms.ads.AdView;
import com.bradezo.framework_library.AdManager;
import com.bradezo.gamespack.levels;

import app.resources.GameConfig;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import common.AdConfig;
import common.DisplayUtil;

public class HalloweenAttackMain extends Activity 
{	
    /**
     * Set from AdManager.setupBanner; -1 means setup failed, and any other value is subtracted from
     * the surface height in HalloweenAttackView.surfaceChanged.
     */
    public static int loadResult;
	/**
	 * One bitmap per GameConfig.primaryDrawables entry, scaled to a spriteSize square;
	 * smallSprites holds the same images at a quarter of that side.
	 */
	public static Bitmap[] sprites;
	public static Bitmap[] smallSprites;
	public static Paint paint;
	public static int	  spriteSize;
	public static int	  targetCount;
	public static int     spawnRate;
	/**
	 * Reset to 0 whenever level settings are loaded.
	 */
	public static int     killCount;
	public static int     health;
	public static int     textSize;
	public static Paint   textPaint;
	/**
	 * Row index into levelTable; maxLevel is the highest level reached.
	 */
	public static int     level;
	public static int     maxLevel;
	
	/**
	 * Set in onCreate before initLibrary, which passes it to AdManager.
	 */
	static 	Activity    activity;
	
	/**
	 * Column selectors into levelTable: column 0 feeds targetCount, column 1 feeds spawnRate
	 * and column 2 feeds health.
	 */
	static volatile int rateColumn = 1;
	/**
	 * Left at its default of 0.
	 */
	static volatile int targetColumn;	
	static volatile int healthColumn = 2;
	
	/**
	 * Seven groups of 21 rows, 147 levels in all; within a group column 0 runs 20..40, and column
	 * 1 drops from 10 to 4 across the groups. level must stay below 147.
	 */
	public static int[][] levelTable = 
	{
		{20,10,9}, {21,10,9}, {22,10,9}, {23,10,9}, {24,10,9}, {25,10,9} , {26,10,9} , 
		{27,10,9}, {28,10,9}, {29,10,9}, {30,10,9}, {31,10,9}, {32,10,9},{33,10,9}, 
		{34,10,9}, {35,10,9}, {36,10,9}, {37,10,9}, {38,10,9}, {39,10,9}, {40,10,9},

		{20,9,9}, {21,9,9}, {22,9,9}, {23,9,9}, {24,9,9}, {25,9,9} , {26,9,9} , 
		{27,9,9}, {28,9,9}, {29,9,9}, {30,9,9}, {31,9,9}, {32,9,9},{33,9,9}, 
		{34,9,9}, {35,9,9}, {36,9,9}, {37,9,9}, {38,9,9}, {39,9,9}, {40,9,9},		
		
		{20,8,9}, {21,8,9}, {22,8,9}, {23,8,9}, {24,8,9}, {25,8,9} , {26,8,9} , 
		{27,8,9}, {28,8,9}, {29,8,9}, {30,8,9}, {31,8,9}, {32,8,9},{33,8,9}, 
		{34,8,9}, {35,8,9}, {36,8,9}, {37,8,9}, {38,8,9}, {39,8,9}, {40,8,9},	
		
		{20,7,9}, {21,7,9}, {22,7,9}, {23,7,9}, {24,7,9}, {25,7,9} , {26,7,9} , 
		{27,7,9}, {28,7,9}, {29,7,9}, {30,7,9}, {31,7,9}, {32,7,9},{33,7,9}, 
		{34,7,9}, {35,7,9}, {36,7,9}, {37,7,9}, {38,7,9}, {39,7,9}, {40,7,9},	
		
		{20,6,9}, {21,6,9}, {22,6,9}, {23,6,9}, {24,6,9}, {25,6,9} , {26,6,9} , 
		{27,6,9}, {28,6,9}, {29,6,9}, {30,6,9}, {31,6,9}, {32,6,9},{33,6,9}, 
		{34,6,9}, {35,6,9}, {36,6,9}, {37,6,9}, {38,6,9}, {39,6,9}, {40,6,9},	
		
		{20,5,9}, {21,5,9}, {22,5,9}, {23,5,9}, {24,5,9}, {25,5,9} , {26,5,9} , 
		{27,5,9}, {28,5,9}, {29,5,9}, {30,5,9}, {31,5,9}, {32,5,9},{33,5,9}, 
		{34,5,9}, {35,5,9}, {36,5,9}, {37,5,9}, {38,5,9}, {39,5,9}, {40,5,9},	
		
		{20,4,9}, {21,4,9}, {22,4,9}, {23,4,9}, {24,4,9}, {25,4,9} , {26,4,9} , 
		{27,4,9}, {28,4,9}, {29,4,9}, {30,4,9}, {31,4,9}, {32,4,9},{33,4,9}, 
		{34,4,9}, {35,4,9}, {36,4,9}, {37,4,9}, {38,4,9}, {39,4,9}, {40,4,9},	
		
	};

	/**
	 * Reloads targetCount, spawnRate and health for level, clears killCount and restarts the
	 * shared game thread.
	 */
	public static void loadLevelSettings()
	{	
		targetCount = levelTable[level][targetColumn];
		health      = levelTable[level][healthColumn];
		if(DisplayUtil.getDisplayMetrics().widthPixels > 480)
			spawnRate = levelTable[level][rateColumn] * 2;
		else
			spawnRate = levelTable[level][rateColumn];
		killCount = 0;
		// shutdownThread sleeps one second before stopping the loop, so this blocks the caller for
		// at least that long. startThread then swaps the used thread for a new one.
		HalloweenAttackView.shutdownThread();
		HalloweenAttackView.startThread();
	}
	
	/**
	 * After the last row of levelTable the level stays there, so loadLevelSettings stays inside the
	 * table.
	 */
	public static void advanceLevel()
	{
		if(level + 1 < levelTable.length) level++;
		if(level > maxLevel)
		{
			maxLevel = level;
			// levels.reloadOnResume is raised only when a new highest level is reached.
			levels.reloadOnResume = true;
		}
		loadLevelSettings();
	}	
	
	private AdView adView;
	
	/**
	 * A -1 result or any exception during banner setup finishes the activity.
	 */
	private void initLibrary()
	{
		try
		{
			Resources resources = this.getResources();
			adView = new AdView(this);
			loadResult = AdManager.setupBanner(adView,
					                          resources, activity,LayoutIds.halloweenAttack,
					                          ViewIds.adContainer,
					                          AdConfig.bannerAdUnitId);		
			if(loadResult == -1)
			{
				this.finish();
			}
		}
		catch(Exception e)
		{
			this.finish();					
		}	    	
		
	}
	
	@Override
	public void onBackPressed() 
	{
    	// Stops and interrupts the loop, then cleans up and clears the shared thread. Later
    	// touches are then ignored, and startThread cannot run until surfaceCreated builds a new
    	// thread.
    	HalloweenAttackView.shutdownThread();
	    HalloweenAttackView.stopThread();
	    super.onBackPressed();
	}	
	
	@SuppressLint("SourceLockedOrientationActivity")
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		try
		{
	        super.onCreate(savedInstanceState);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);	        							        
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setVolumeControlStream(AudioManager.STREAM_MUSIC);

	        activity = this;	       
	        
	        initLibrary();
	        
    		sprites =  new Bitmap[GameConfig.primaryDrawables.size()];
    		smallSprites =  new Bitmap[GameConfig.primaryDrawables.size()];
    		
    		if(DisplayUtil.getDisplayMetrics().widthPixels > 480)
    		{
    			// Integer division means 720 px gives 1 and 1080 px gives 2, so sprites are 64 or
    			// 128 px; any width from 481 to 959 keeps 64.
    			spriteSize = DisplayUtil.getDisplayMetrics().widthPixels / 480;
    			spriteSize =spriteSize * 64;
    		}
    		else
    			spriteSize = 64;
    		
    		for(int count = 0; count < GameConfig.primaryDrawables.size(); count++)
    		{
    			sprites[count] = BitmapFactory.decodeResource (getResources(), GameConfig.primaryDrawables.get(count));
    			sprites[count] = Bitmap.createScaledBitmap(sprites[count],
    		   			spriteSize, spriteSize, true);
    				
    			// Decoded again so the small copy is scaled from the decoded resource rather than
    			// from the large bitmap.
    			smallSprites[count] = BitmapFactory.decodeResource(getResources(), GameConfig.primaryDrawables.get(count));
        		smallSprites[count] = Bitmap.createScaledBitmap(smallSprites[count],
        			   spriteSize / 4, spriteSize / 4, true);
    		}

    		paint = new Paint();
    		   		
    		// 25 density-independent pixels, for example 75 px at density 3.
    		textSize = (int)(DisplayUtil.getDisplayMetrics(getWindowManager()).density * 25);
	        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        textPaint.setStyle(Style.FILL_AND_STROKE);
	        textPaint.setTextSize(25 * getResources().getDisplayMetrics().density);
	        textPaint.setColor(Color.RED);    			        
	        
		    // Level values are set directly here rather than through loadLevelSettings, which
		    // would also restart the game thread.
		    targetCount = levelTable[level][targetColumn];
		    health      = levelTable[level][healthColumn];



			// Large screens use double the level's rate value.
		    if(DisplayUtil.getDisplayMetrics().widthPixels > 480)
		    	spawnRate = levelTable[level][rateColumn] * 2;
		    else
		    	spawnRate = levelTable[level][rateColumn];

		    killCount = 0;
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
			// Any null reference during setup ends the activity after logging.
			this.finish();
		}
	}
	
	@Override
	public void onDestroy()
	{
		try
		{
	        super.onDestroy();
		    
	        // Waits a second and stops the loop; stopThread below then cleans up and drops the
	        // reference.
	        HalloweenAttackView.shutdownThread();
			if(adView != null)
			{
		        adView.destroy();
			}
	        AdManager.update();
			textPaint = null;
			paint = null;
			HalloweenAttackView.stopThread();
	        // maxLevel is saved as "AttackLastOpenLevel"; commit() writes synchronously.
	        GameConfig.prefsEditor.putInt("AttackLastOpenLevel", maxLevel);        	        
	    	GameConfig.prefsEditor.commit();
	    	System.gc();
		}
		catch(NullPointerException e)
		{
			// Teardown failures are logged and not rethrown, so the rest of the try block is
			// skipped.
			e.printStackTrace();
		}
		catch(RuntimeException e)
		{
			e.printStackTrace();
		}	    	
	}	
	
	@Override
	public void onPause()
	{
		// Only the ad is paused here; the game thread is left to the view's surface callbacks.
		if( adView != null)
		{
			adView.pause();		
		}
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if( adView != null)
		{
			adView.resume();		
		}
	}		
}
