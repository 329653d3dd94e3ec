/*
 * Runs the shape puzzle activity: it takes the current level's grid size from levelTable, chooses
 * an image, and stores both in static fields that ShapeView's rebuild reads. A LoopTimer checks
 * the static advancePending and playSuccess flags every 500 ms. When sound is on it plays the
 * matching sound, and on advancePending it moves on through advanceLevel, which ends in
 * startLevel. Level, maxLevel and brush color are static, so they outlive an activity instance,
 * and maxLevel is saved to preferences in onDestroy. The lifecycle callbacks pause and resume the
 * ad banner and the timer and stop music.
 */
package com.bradezo.gamespack.shape;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.google.android.gms.ads.AdView;
import common.AdConfig;
import com.bradezo.framework_library.AdManager;
import common.DisplayUtil;
import common.LoopTimer;
import com.bradezo.gamespack.levels;

import app.resources.GameConfig;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import com.bradezo.gamespack.SoundIds;

import java.util.Random;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ShapeMain extends Activity 
{
	static Activity activity;
	public static int screenHeight;
	public static int adResult;
	/**
	 * Used in setupViews: the color button is a square one eighth of the screen width on each
	 * side.
	 */
	private int cellDivisor = 8;
	public static int level;
	public static int currentImage;
	public static int imageIndex;
	/**
	 * Indexed by level. It has 100 entries, so levels 0–99 have a grid size. Each size lasts
	 * five levels, and the last fifteen all use 12x12.
	 */
	public static int[][] levelTable = new int[][] 
			{
			{2, 2}, {2, 2}, {2, 2}, {2, 2}, {2, 2}, 	
			{3, 3}, {3, 3}, {3, 3}, {3, 3}, {3, 3}, 			
			{4, 4}, {4, 4}, {4, 4}, {4, 4}, {4, 4}, 			
			{5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, 
			{5, 6}, {5, 6}, {5, 6}, {5, 6}, {5, 6}, 			
			{6, 6}, {6, 6}, {6, 6}, {6, 6}, {6, 6}, 
			{6, 7}, {6, 7}, {6, 7}, {6, 7}, {6, 7}, 			
			{7, 7}, {7, 7}, {7, 7}, {7, 7}, {7, 7}, 
			{7, 8}, {7, 8}, {7, 8}, {7, 8}, {7, 8},                
			{8, 8}, {8, 8}, {8, 8}, {8, 8}, {8, 8}, 			
			{8, 9}, {8, 9}, {8, 9}, {8, 9}, {8, 9}, 			
			{9, 9}, {9, 9}, {9, 9}, {9, 9}, {9, 9}, 
			{9, 10}, {9, 10}, {9, 10}, {9, 10}, {9, 10},            
			{10, 10}, {10, 10}, {10, 10}, {10, 10}, {10, 10},            
			{10, 11}, {10, 11}, {10, 11}, {10, 11}, {10, 11},            
			{11, 11}, {11, 11}, {11, 11}, {11, 11}, {11, 11},            
			{11, 12}, {11, 12}, {11, 12}, {11, 12}, {11, 12},            
			{12, 12}, {12, 12}, {12, 12}, {12, 12}, {12, 12},            
			{12, 12}, {12, 12}, {12, 12}, {12, 12}, {12, 12},            
			{12, 12}, {12, 12}, {12, 12}, {12, 12}, {12, 12}			
			};
	/**
	 * Grid size for the current level, copied from levelTable by onCreate and advanceLevel.
	 */
	public static int gridRows;
	public static int gridCols;
	static ShapeView shapeView;
	/**
	 * Starts as an opaque dark blue; it is replaced by the color picker's choice and kept across
	 * activity instances.
	 */
	public static int brushColor = 0xFF00243D;
	public static View backgroundView;
    private AdView adView;
    LoopTimer ticker;
    Configuration configuration;
    public static boolean needsReset = true;
    public static boolean playSuccess;
    public static boolean advancePending;
    MediaPlayer music;
    public static int musicIndex;
    /**
     * Highest level reached; onDestroy saves it under ShapeLastOpenLevel.
     */
    public static int maxLevel;
    static DisplayMetrics displayMetrics;
    public static float minCoverage = 0.3f;
    
/**
 * 
 * Advance to next level
 * 
 */        
    private void advanceLevel()
    {
    	// Stops at the last entry: at level 99 the level stays 99 and the grid stays 12x12.
    	if ( level + 1 < levelTable.length )
    		level++;
		// levels.reloadOnResume is raised only when a new highest level is reached.
		if ( level > maxLevel )
		{
			maxLevel = level;
			levels.reloadOnResume = true;
		}
		gridRows = levelTable[level][0];
		gridCols = levelTable[level][1];
		// The image cycles separately from the level. With 3 images, imageIndex goes 0,1,2,0.
		if ( imageIndex + 1 < GameConfig.imDrawables.size() )
		{
			imageIndex++;
		}
		else
		{
			imageIndex = 0;
		}
		startLevel();	
    }
    
/**
 * 
 * Initialize advertisements
 * 
 */
    private void initAds()
    {
    	try
    	{
	    	Resources resources = getResources();
			adView = new AdView(this);
			// A result of -1 from setupBanner closes the activity, as does any exception while
			// building the banner.
			adResult = AdManager.setupBanner(
					adView, 
					resources, 
					activity, 
					LayoutIds.shapeLayout, 
					ViewIds.adContainer, 
			        AdConfig.bannerAdUnitId );
			if ( adResult == -1 )
			{ 
				finish(); 
			}    		
    	}
    	catch( Exception e )
    	{ 
    		finish(); 
    	}    	
    }

/** 
 ** 
 ** Start a new level
 ** 
 **/
	public static void startLevel() 
	{
		// Needs shapeView to be set, which happens in setupViews; rebuild then works from the
		// static grid and image fields.
		needsReset = true;
		// The modulo keeps the index within the list even if imageIndex is larger than the image
		// count.
		currentImage = GameConfig.imDrawables.get( imageIndex % GameConfig.imDrawables.size() );
		shapeView.rebuild();
	    shapeView.invalidate();
	    AdManager.update();
	}
		  
/** 
 ** 
 ** Clear the background image
 ** 
 **/
	private void clearBackground()
	{
		if ( backgroundView != null )
		{
			// Resource 0 removes the background; onResume sets GameConfig.backgroundResId again.
			backgroundView.setBackgroundResource( 0 );
		}
	}
	
/** 
 ** 
 ** Stop music
 ** 
 **/
	private void stopMusic() 
	{
		if ( music != null ) 
		{
			music.stop();
			music.release();
			// Nulled after release so that later stops and the timer skip the freed player.
			music = null;
		}
	}
		
/** 
 ** 
 ** Initialize the views
 ** 
 **/
    private void setupViews()
    {
    	initAds();
    	shapeView = (ShapeView) findViewById( ViewIds.shapeView );
        backgroundView = findViewById( ViewIds.colorButton );
        // Width and height both come from the screen width, so the button is square; a 1080 px
        // wide screen gives 135 x 135.
        ViewGroup.LayoutParams layoutParams = backgroundView.getLayoutParams();
        layoutParams.width = displayMetrics.widthPixels / cellDivisor;
        layoutParams.height = displayMetrics.widthPixels / cellDivisor;
        backgroundView.setOnClickListener( new View.OnClickListener() 
        {
	        @Override
	        public void onClick(View v) 
	        {
	          openColorPicker();
	        }
        });        
    }

/** 
 ** 
 ** Open color picker
 ** 
 **/
    public void openColorPicker()
    {
        AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(
        		this, 
        		brushColor, 
        		new AmbilWarnaDialog.OnAmbilWarnaListener() 
        {
        	@Override
        	public void onCancel( AmbilWarnaDialog dialog ) 
        	{
        	}
        	@Override
            public void onOk( AmbilWarnaDialog dialog, int color ) 
            {
        		// Stored in the static field and followed by invalidate, so the view redraws with
        		// the new color at once; cancel keeps the old color.
        		brushColor = color;        	
        		if ( shapeView != null )
        		{
        			shapeView.invalidate();
        		}
            }
        });
        colorPicker.show();
    }
    
 	
/** 
 ** 
 ** Exit the game  
 ** 
 **/
	public void exitGame()
	{
 		// Releases the banner, background and music before finishing with RESULT_OK; the back key
 		// leads here.
 		if ( adView != null ) 
 		{
			adView.destroy();
		}
 		clearBackground();
 		stopMusic();
 		setResult( RESULT_OK );
 		backgroundView = null;
 		ShapeMain.super.finish();	
	}

/** 
 ** 
 ** onConfigurationChanged
 ** 
 **/
	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
	    super.onConfigurationChanged( newConfig );
	}
	
/** 
 ** 
 ** onCreate
 ** 
 **/
	@SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        try
        {
        	setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
            setVolumeControlStream( AudioManager.STREAM_MUSIC );			
            requestWindowFeature( Window.FEATURE_NO_TITLE );
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN );      
			new Random();
			configuration = getResources().getConfiguration();
	        System.gc();  			
	    	activity = this;
	        displayMetrics = DisplayUtil.getDisplayMetrics( 
	    			getWindowManager() );
			screenHeight = displayMetrics.heightPixels;
	        requestWindowFeature( Window.FEATURE_NO_TITLE );
	        // level is static, so a new activity resumes at the level left by the previous
	        // one in this process.
	        gridRows = levelTable[level][0];
	        gridCols = levelTable[level][1];
	        // imageIndex starts at the level, so level L shows image L mod the image count; for
	        // example, level 7 with 3 images shows image 1.
	        imageIndex = level;
	        currentImage = GameConfig.imDrawables.get( imageIndex % GameConfig.imDrawables.size() );
    		// Handles the flags on a 500 ms tick rather than where they are set; any exception
    		// inside a tick is swallowed.
    		ticker = new LoopTimer( 500, new Runnable() 
    		{
    		    @Override
    		    public void run() 
    		    {
    		    	try
    		    	{
						if ( GameConfig.soundEnabled ) 
						{
				    		if ( advancePending ) 
							{
								advancePending = false;
								// advanceLevel ends in startLevel, which sets needsReset back to
								// true.
								needsReset = false;
								// A finished sound is released before the next replaces it; one still
								// playing, such as the level sound when the last piece lands, plays on
								// and is released when it completes.
								if ( music != null && !music.isPlaying() )
								{
									music.release();
								}
								else if ( music != null )
								{
									music.setOnCompletionListener( MediaPlayer::release );
								}
				    			// The sounds in soundResIds play in turn, one per level completed.
				    			music = MediaPlayer.create(					
										ShapeView.getAppContext(), 									
										GameConfig.soundResIds[musicIndex] );
								// With 3 sounds, musicIndex runs 0, 1, 2, 0.
								if ( ++musicIndex == GameConfig.soundResIds.length )
								{
									musicIndex = 0;
								}
				    			if ( music != null ) 
				    			{
				    				music.start();
				    			}
				    			advanceLevel();
				    		}				    		
				    		// The success sound is the fixed SoundIds.n8 rather than the next
				    		// entry of the sequence.
				    		if ( playSuccess ) 
							{
								playSuccess = false;				    	
								if ( music != null && !music.isPlaying() )
								{
									music.release();
								}
								else if ( music != null )
								{
									music.setOnCompletionListener( MediaPlayer::release );
								}
				    			music = MediaPlayer.create(					
										ShapeView.getAppContext(), 									
										SoundIds.n8 );
				    			if ( music != null ) 
				    			{
				    				music.start();
				    			}								
				    		}					
						} 
						else 
						{
							if ( advancePending ) 
							{
								advancePending = false;
								needsReset = false;
								// The index advances even with sound off, so turning sound on
								// continues the same sequence.
								if ( ++musicIndex == GameConfig.soundResIds.length )
								{
									musicIndex = 0;
								}
				    			advanceLevel();
				    		}				    		
				    		if ( playSuccess ) 
							{
								// Cleared without playing, so it cannot fire later once sound is
								// turned on.
								playSuccess = false;
							}					
						}					    		
    		    	}
    		    	catch( Exception e ){}
    		    }
    		});
    		ticker.setInterval( 500 );
    		ticker.start();        		
    		setupViews();
    		// If rebuild runs out of memory it is retried once after a GC; a second failure ends
    		// the activity.
    		try
			{
				shapeView.rebuild();
			}
    		catch( OutOfMemoryError e )
    		{
    	        System.gc();  			
    			try
    			{
    				shapeView.rebuild();
    			}
    			catch( OutOfMemoryError ex )
    			{
    		 		setResult( RESULT_OK );
    		 		finish();
    			}
    		}
        }
        catch( NullPointerException e )
        {
        	setResult( RESULT_OK );
        	finish();
        }
    }
	
/** 
 ** 
 ** onDestroy
 ** 
 **/
	@Override
    public void onDestroy()
	{
		AdManager.update();
		super.onDestroy();
		ShapeView.appContext = null;
		try
		{
    		// Saves the highest level reached, not the current one; commit writes it before
    		// teardown continues.
    		GameConfig.prefsEditor.putInt( "ShapeLastOpenLevel", maxLevel );
    		GameConfig.prefsEditor.commit();
			if ( shapeView != null )
			{
				shapeView.release();
			}
	        shapeView = null;
	        System.gc();
		}
		catch(NullPointerException e){}
	}

/** 
 ** 
 ** onKeyDown
 ** 
 **/
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) 
    {
        // Back runs exitGame instead of the default handling, so ads, background and music are
        // released first.
        if( keyCode == KeyEvent.KEYCODE_BACK ) 
        {
         	exitGame();
         	return true;
        }
        return super.onKeyDown( keyCode, event );
    }

/**
 * 
 * Pause
 * 
 */
    @Override
    public void onPause() 
    {
		if (adView != null) 
		{
			adView.pause();
		}
        super.onPause();
		// Stopping the timer pauses flag handling; onResume starts it again.
		if ( ticker != null )
		{
			ticker.stop();
		}
    }
	
/**
 * 
 * Resume
 * 
 */	
    @Override
    public void onResume()
    {
        super.onResume();
        if ( adView != null )
        {
            adView.resume();
        }
        if ( backgroundView != null )
        {
        	backgroundView.setBackgroundResource( GameConfig.backgroundResId );		            	
        }
		if ( ticker != null )
		{
			ticker.start();
		}
    }
   
/** 
 ** 
 ** onStop
 ** 
 **/
	@Override
	public void onStop() 
	{
		// Music stops whenever the activity is stopped.
		stopMusic();
		super.onStop();
	}
 
}
