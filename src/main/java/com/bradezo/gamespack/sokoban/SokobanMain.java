/*
 * Hosts a Sokoban game as a full-screen portrait activity. onCreate reuses or creates the static
 * Board at the static level, sets up the banner ad, and derives a cell size from the screen. It
 * then wires the reset and undo buttons and sizes them to the screen width. The static game, level
 * and maxLevel fields are shared with the board view and nextLevel. onSaveInstanceState and
 * onCreate pass the Board through the "GAME" key, and onDestroy stores maxLevel in preferences.
 */
package com.bradezo.gamespack.sokoban;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.ads.AdView;
import com.bradezo.framework_library.AdManager;
import com.bradezo.gamespack.levels;

import app.resources.GameConfig;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import common.AdConfig;
import common.DisplayUtil;
import sokobanlevels.SokobanLevelList;

public class SokobanMain extends Activity 
{
	
	/**
	 * Result of AdManager.setupBanner; -1 makes setupAds close the activity.
	 */
	public static int		loadResult;	
	static Activity	activity;  

	private AdView				adView;
	private int					sizeDivisor	= 8;

	/**
	 * Board cell size in pixels, set in onCreate.
	 */
	public static int			cellSize;
	/**
	 * level is the level being played. maxLevel is the highest level reached and is the value
	 * saved in onDestroy.
	 */
	public static int			level		= 0;
	public static int			maxLevel	= 0;
	public static Button		  resetButton;
	public static Button		  undoButton;
	
	/**
	 * Static, so it outlives the activity until finishGame clears it.
	 */
	public static Board	      game;	
	static SokobanView		    boardView;	
	Configuration configuration;
	  
	/**
	 * Advances one level and raises maxLevel, setting levels.reloadOnResume the first time a
	 * level is reached. After the last level it wraps to level 0.
	 */
	public static void nextLevel() 
  {
    AdManager.update();
    
    if (level + 1 < SokobanLevelList.levels.size()) 
    {
      level += 1;
      
      if (level > maxLevel) 
      {
        maxLevel = level;
        levels.reloadOnResume = true;
      }
      
      if (game != null) 
      {
        game.loadLevel(level);
      }
    } 
    else 
    {
      level = 0;
      game.loadLevel(0);
    }
  }

	
  /**
   * Sets up the banner through AdManager. A -1 result or any exception finishes the activity.
   */
  private void setupAds() 
  {
    try 
    {    	     
      Resources res = getResources();	        	  
      adView = new AdView(this);

      loadResult = 
         AdManager.setupBanner(adView, res, activity, LayoutIds.sokobanMain, 
           ViewIds.adContainer, AdConfig.bannerAdUnitId);
      
      if (loadResult == -1) 
      {
        finish();
      }
    }

    catch (Exception e) {
      finish();
    }
    
  }
  
  /**
   * Clears the static game and buttons, so the next onCreate without saved state builds a new
   * Board at the current level.
   */
  public void finishGame()
  {
    game = null;
    resetButton = null;
    undoButton = null;
    setResult(RESULT_OK);
    super.finish();
  }
  
  @Override
  public void onConfigurationChanged(Configuration config) 
  {
    super.onConfigurationChanged(config);
  }

	@SuppressLint("SourceLockedOrientationActivity") 
  @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
      WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
    configuration = getResources().getConfiguration();
     
		System.gc();
		
    // Must be set before setupAds, which passes activity to AdManager.
    activity = this;
    
    if (savedInstanceState != null) {
    	game = (Board) savedInstanceState
    			.getSerializable("GAME");
    }

    // A Board restored from saved state, or still held in the static field, is reused and reloaded
    // at level.
    if (game == null) {
    	game = new Board(level);
    }
    else {
      game.loadLevel(level);
    }
    
  	setupAds();
		
	  Display display = getWindowManager().getDefaultDisplay();
	  
	  // One eleventh of the shorter screen side, made even. Example: 1080 gives 98, which is kept;
	  // 720 gives 65, which becomes 64.
	  int cellWidth = Math.min(display.getWidth(), display.getHeight()) / 11;
	  
	  if (cellWidth % 2 != 0)
	  {
	  	cellWidth = cellWidth - 1;
	  }
	  cellSize = cellWidth;
	  
	  boardView = (SokobanView) findViewById(ViewIds.board);		
	  	  
	  resetButton = (Button) findViewById(ViewIds.resetButton);	
	  undoButton = (Button) findViewById(ViewIds.undoButton);
	  
	  // Reset restarts the current level and redraws the board. A NullPointerException, for
	  // example when game is null, is only logged.
	  resetButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
			  try 
			  {
			    game.reset();								
  			  boardView.invalidate();
			  }

			  catch (NullPointerException e) {
			    e.printStackTrace();
			  }
			}
		});

	  undoButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
			  if (boardView != null) 
			  {
			    boardView.undoMove();
			  }
			}
		});

    ViewGroup.LayoutParams resetParams = resetButton.getLayoutParams();
    DisplayMetrics displayMetrics = DisplayUtil.getDisplayMetrics(getWindowManager());
    
    // Both buttons become squares with a side of one eighth of the screen width. Example: 1080
    // gives 135 pixels.
    resetParams.width = displayMetrics.widthPixels / sizeDivisor;
    resetParams.height = displayMetrics.widthPixels / sizeDivisor;

    ViewGroup.LayoutParams undoParams = undoButton.getLayoutParams();

    undoParams.width = displayMetrics.widthPixels / sizeDivisor;
    undoParams.height = displayMetrics.widthPixels / sizeDivisor;
  }
	
	@Override
  public void onDestroy() 
  {
    AdManager.update();
    
    if (adView != null) 
    {
      adView.destroy();
    }
    
    boardView = null;

    super.onDestroy();
    
    try 
    {        
      // The level is saved under "SokobanLastOpenLevel". If GameConfig.prefsEditor is null, the caught
      // exception skips the save.
      GameConfig.prefsEditor.putInt("SokobanLastOpenLevel", maxLevel);
      GameConfig.prefsEditor.commit();
      System.gc();
    }
    catch (NullPointerException e) {}
  }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
  {
	  // Back ends the game through finishGame, so the static state is cleared, and the key is
	  // consumed.
	  if (keyCode == KeyEvent.KEYCODE_BACK) 
    {
	    
	    finishGame();
	    return true;
    }

	  return super.onKeyDown(keyCode, event);
  }

	@Override
  public void onPause() 
  {	  
    // The banner is paused before super.onPause and resumed after super.onResume.
    if (adView != null) 
    {
      adView.pause();
    }
  
    super.onPause();
  }

	@Override
  public void onResume() 
  {
	  super.onResume();
    if (adView != null) 
    {
      adView.resume();
    }
  }
	
	/**
	 * Puts the Board into the bundle so onCreate can restore it under "GAME".
	 */
	@Override
  protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
    
		outState.putSerializable("GAME", game);
	}


}
