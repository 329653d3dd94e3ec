/*
 * Runs a matching game where each picture is dealt to exactly three board cells, with nearly all
 * game state held in public static fields. onCreate sizes the board from levelSizes[currentLevel]
 * and sets up paint, ads and a 500 ms repeating timer. It then calls setupLevel to scale the
 * bitmaps, deal the picture indices and shuffle them. The timer watches remainingTiles: at zero it
 * records the best score, and on the following tick it frees the pictures, moves to the next level
 * and deals again. closeGame and the lifecycle methods release ads, bitmaps and the timer, and
 * onDestroy saves progress to preferences.
 */
package com.bradezo.gamespack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;
import com.bradezo.framework_library.AdConfig;
import com.bradezo.framework_library.AdManager;
import com.bradezo.framework_library.BitmapUtils;
import com.bradezo.framework_library.DisplayUtils;
import com.bradezo.framework_library.RepeatingTimer;

import java.util.Random;

public class MatchMain extends Activity 
{
	/**
	 * PLAY while tiles remain; COMPLETE is set and turned into FINISHED within one timer tick, and
	 * FINISHED lasts until the next tick deals the new level.
	 */
	public static enum GameState
	{PLAY, COMPLETE, FINISHED};
	public static enum Tile
	{SHIRT, FACE, NON_VISIBLE};

	/**
	 * Indexed [row][column] and allocated at maxRows by maxColumns, so only the top-left rows by
	 * columns cells belong to the current level.
	 */
	public static Tile[][] board;
	/**
	 * Holds the tileImages index for each cell; after setupLevel each index from 0 to
	 * rows*columns/3-1 occurs exactly three times.
	 */
	public static int [][] indexGrid;

	/**
	 * Result of AdManager.setupAds; -1 finishes the activity, and any other value is subtracted,
	 * along with topBarHeight, from the screen height when tiles are sized.
	 */
	public static int loadResult;
    public static int rows;
    public static int columns;
    public static Bitmap background;
    public static Bitmap[] tileImages;
    public static int tileWidth;
    public static int tileHeight;  
    public static GameState state;
    public static Paint paint;
    public static int   topBarHeight;

    public static int maxRows = 12;
    public static int maxColumns = 12;
    
    /**
     * Each entry is {columns, rows}. Every product is a multiple of three (from 6 up to 132),
     * which setupLevel needs because it deals each picture to three cells. No entry exceeds
     * maxRows or maxColumns.
     */
    public static int[][] levelSizes =
    {
    	 {3,2},   {3,3},  {4,3},  {5,3}, {6,3}, {7,3},{8,3}, 
    	 {6,4},   {9,3}, {10,3},  {6,5}, {9,4}, 
    	 {7,6},   {9,5}, {8,6},   {9,6}, {10,6}, 
    	 {9,7},   {9,8},  {9,9}, {10,9}, {12,8},
    	 {11,9}, {10,12},{11,12}  
    	 
    };

    public static int currentLevel;
    public static int highestLevel;
    /**
     * Indexed by level; 0 means no score has been stored, and otherwise a lower score replaces the
     * stored one.
     */
    public static int [] bestScores;
    public static int score;
	/**
	 * Reset to rows*columns for each level; the timer sets it to -1 after seeing 0, so completion
	 * is handled once.
	 */
	public static int remainingTiles;
	
	static  MatchView matchView;
	static  Activity  activity;
	
	static Random random;

	private AdView adView;
	Configuration configuration;	
	RepeatingTimer timer;
	    
	/**
	 * Must run after activity is set, since it is passed to AdManager, and before setupLevel,
	 * which reads loadResult. A -1 result or any exception finishes the activity.
	 */
	private void initAds()
	{
		try
		{
			Resources resources = this.getResources();
			adView = new AdView(this);
			loadResult = AdManager.setupAds(adView,
					                          resources, activity,LayoutIds.match,
					                          ViewIds.adContainer,
					                          AdConfig.adUnitId);
		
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


    /**
     * Swaps each cell of the rows by columns area with a randomly chosen cell in the same area, so
     * the indices are reordered but each still appears three times. board is not touched, and a
     * cell may be moved several times.
     */
    public void shuffleBoard()
    {               
        for(int index1 = 0; index1 < rows; index1++)
        {
        	for(int index2 = 0; index2 < columns; index2++)
            {
           	   int randomColumn = random.nextInt(columns);
           	   int randomRow = random.nextInt(rows);

           	   int temp = indexGrid[index1][index2];
           	   indexGrid[index1][index2] = 
           			   indexGrid[randomRow][randomColumn];
           	   indexGrid[randomRow][randomColumn] = temp;
            }
        }
    }
    
    /**
     * Needs rows, columns, board, indexGrid and random to be set first, as onCreate and the timer
     * do. It sizes tiles to fill the screen below the top bar and the ad, scales the card back and
     * one picture per triple, deals each picture to three cells, then shuffles.
     */
    public void setupLevel()
    {
    	score = 0;
        remainingTiles =  rows * columns;
        
        // The top bar is 30 density-independent pixels, for example 90 px at density 3.
        topBarHeight = (int)(DisplayUtils.getDisplayMetrics(getWindowManager()).density * 30);
        tileWidth = DisplayUtils.getDisplayMetrics(getWindowManager()).widthPixels / columns;
        // Example: a 1080x1920 screen at density 3 with loadResult 150 on level {3,2} gives
        // tileWidth 360 and tileHeight (1920-90-150)/2 = 840.
        tileHeight = (DisplayUtils.getDisplayMetrics(getWindowManager()).heightPixels - topBarHeight - loadResult) / rows;

        background = BitmapFactory.decodeResource(getResources(), GameResources.matchCardBack);
        background = Bitmap.createScaledBitmap(background,
        		   tileWidth, tileHeight, true);        
               
        int tileCount =  (rows * columns);
        
    	tileImages = new Bitmap[tileCount / 3]; 
    	
    	// Cell k in row-major order gets picture k mod (tileCount/3). For 3 columns by 2 rows,
    	// picture 0 goes to cells (0,0), (0,2) and (1,1), and picture 1 goes to (0,1), (1,0) and
    	// (1,2).
    	for(int count = 0; count < (tileCount / 3); count++)
    	{
    		int row = count / columns;
    		int column = count % columns;
    		
    		int secondRow =  (count + (tileCount / 3)) / columns;
    		int secondColumn =  (count + (tileCount / 3)) % columns;
    		
    		int thirdRow = (count + ((tileCount * 2) / 3)) / columns;
    		int thirdColumn = (count + ((tileCount * 2) / 3)) % columns;
    	
    		// Pick same images 3 times.
    		board[thirdRow][thirdColumn] = Tile.SHIRT;
    		board[secondRow][secondColumn] = Tile.SHIRT;
        	board[row][column] = Tile.SHIRT;

        	// Pictures are three quarters of the tile height and as wide as the narrower side, so
        	// 360x840 tiles give 360x630 pictures. The sampled decode is followed by an exact
        	// rescale to that size.
        	if(tileWidth < tileHeight)
        	{
       		    tileImages[count] = BitmapUtils.decodeSampledBitmap(getResources(), GameResources.matchImages.get(count), tileWidth, tileHeight * 3 / 4);   
        		tileImages[count] = Bitmap.createScaledBitmap( tileImages[count],
        					   tileWidth, tileHeight * 3 / 4, true);
        	}
        	else
        	{
        	   tileImages[count] = BitmapUtils.decodeSampledBitmap(getResources(), 
        			 GameResources.matchImages.get(count), tileHeight,tileHeight * 3 / 4);         			
           	   tileImages[count] = Bitmap.createScaledBitmap( tileImages[count],
        					   tileHeight, tileHeight * 3 / 4, true);
        	}            			

        	indexGrid[thirdRow][thirdColumn] = count;
        	indexGrid[secondRow][secondColumn] = count;
        	indexGrid[row][column] = count;  
        }
           		
        // Scramble the board
        shuffleBoard();
        score = 0;
        remainingTiles =  rows * columns;	
    }	
    
    /**
     * Releases the ad, view timers, bitmaps and repeating timer, clears the shared statics and
     * finishes with RESULT_OK. The null checks let it run even when onCreate stopped part way.
     */
    public void closeGame()
    {
    	if(adView != null)
    	{
    	   adView.destroy();
    	}
	   	
	   paint = null;

	   if(matchView != null)
       {
	       matchView.stopTimers();
		   matchView = null;
       }

	   if(background != null)
		   background.recycle();
	   background = null;     
	   MatchView.appContext = null;

	   if(tileImages != null)
	   {
		   for(int index = 0; index < tileImages.length;index++)
		   {
			   if(tileImages[index] != null)
			   {
			      tileImages[index].recycle();
		          tileImages[index] = null;
			   }
		   }
		   tileImages = null;
	    }
	    
	   if(timer != null)
	   {
			timer.stop();
			timer = null;
	   }    

	   this.setResult(RESULT_OK);    
	   super.finish();	
    }
    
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
	         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);	        				   		   		        	   		   		   		
	         setVolumeControlStream(AudioManager.STREAM_MUSIC);	
		     this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		     this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                               WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
		     configuration = getResources().getConfiguration();

	         random = new Random();
		     System.gc();
		     
		     activity = this;

             // currentLevel keeps its value between launches within one process because it is
             // static.
             columns = levelSizes[currentLevel][0];
             rows = levelSizes[currentLevel][1];
        
             // The full 12x12 arrays are allocated once, so any level in levelSizes fits without
             // resizing.
             board = new Tile[maxRows][maxColumns];
	         indexGrid = new int[maxRows][maxColumns];       
	    
	         this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	        	   
	    	 paint = new Paint (Paint.ANTI_ALIAS_FLAG);
	     
		     paint.setStyle(Paint.Style.STROKE);
		     // The text is 25 density-independent pixels, for example 75 px at density 3.
		     paint.setTextSize(25 * getResources().getDisplayMetrics().density);
		     paint.setColor(Color.WHITE);
	         
		     // Runs every 500 ms while the timer is started. The state checks spread the end of a
		     // level over two ticks, so the finished board stays on screen for one tick before the
		     // next level is dealt. The catch keeps any exception from leaving the runnable.
		     timer = new RepeatingTimer(500,new Runnable() 
		     {
       		     @Override
                 public void run()
       		     {
       		    	 try
       		    	 {
       		    		 if(remainingTiles == 0)
       		    		 {
       		    		     state = GameState.COMPLETE;    		
       		    			 remainingTiles = -1;
       		    		 }
       		    		 if(state == GameState.COMPLETE)
       		    		 {
       		    			 state = GameState.FINISHED;
       		    			 // A stored 0 is always replaced; otherwise the lower score is kept,
       		    			 // so a stored 40 and a new 32 leave 32.
       		    			 if(bestScores[currentLevel] == 0)
       		    				 bestScores[currentLevel] = score;
       		    			 else if (score < bestScores[currentLevel])
       		    				 bestScores[currentLevel] = score;       		    			 
   		    				
       		    			 matchView.invalidate();
       		    		 }
		    		     else if(state == GameState.FINISHED)
		    		     {		    			  
		    			      // The pictures must be freed before rows and columns change, because
		    			      // the loop bound uses the old level's size.
		    			      for(int index = 0; index < ((rows * columns) / 3); index++)
		    			      {
		    	    			  tileImages[index].recycle();
		    	    			  tileImages[index] = null;
		    	    			  
		    			      }
		    			      tileImages = null;
		    			      
		    			      // The last level is played again; there is no level past it.
		    			      if(currentLevel < levelSizes.length - 1)
		    			    	  currentLevel++;
		    			      // levels.newLevelUnlocked is raised only when this raises
		    			      // highestLevel.
		    			      if(currentLevel > highestLevel)
		    			      {
		    			    	  highestLevel = currentLevel;
		    			    	  levels.newLevelUnlocked = true;
		    			      }
		    			      
		                      // currentLevel stays below levelSizes.length, so this indexing holds.
		                      columns = levelSizes[currentLevel][0];
		                      rows = levelSizes[currentLevel][1];		    			      
		    			      
		    			      AdManager.reset();		    					
		    				  setupLevel();
		    				  matchView.resetSelection();
							  // The state returns to PLAY only after the new board has been dealt
							  // and the selection reset.
							  state = GameState.PLAY;	    				  
		    				  matchView.invalidate();
		    		     }
       		    	 }
             		    catch(Exception e)
             		    {
             		    	
             		    	
             		    }
		         }
		     });

		     timer.setInterval(500);	
		     timer.start(); 
			    initAds();
		     
	         matchView = (MatchView)findViewById(ViewIds.matchView);

	         getApplicationContext();
		     setupLevel();
		     matchView.resetSelection();	  
	     }    
	     catch(NullPointerException e)
	     {
	    	// A NullPointerException anywhere in setup, such as a view that is not found, ends the
	    	// activity with RESULT_OK.
	    	this.setResult(RESULT_OK);   
	     	this.finish();
	     }
	     
	 }	

	@Override
	public void onDestroy() 
	{	
		AdManager.reset();

	    super.onDestroy();
	    
	    try
	    {
		   // Keys are 1-based, so level index 0 is saved as MatchBestScoreLevel1. bestScores needs
		   // at least levelSizes.length entries, and a null editor or array is absorbed by the
		   // catch.
		   GameResources.prefsEditor.putInt("MatchLastOpenLevel", highestLevel);  
		   for(int index = 0; index < levelSizes.length;index++)
		   {
			   GameResources.prefsEditor.putInt("MatchBestScoreLevel" + (index + 1),
					                                    bestScores[index]);         	
		   }				   
	       GameResources.prefsEditor.commit();
	       System.gc();
	    }
	    catch(NullPointerException e)
	    {
	    }
 	}	  
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // Back is consumed here and goes through closeGame instead of the default finish.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) 
	    {
	    	closeGame();	    	
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}	
		
	@Override
	public void onPause()
	{
		if(adView != null)
		{
			adView.pause();		
		}
		super.onPause();
		// Stopping the timer while paused keeps levels from advancing off screen; onResume starts
		// it again.
		if(timer != null)
		{
			timer.stop();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if(adView != null)
		{
			adView.resume();		
		}
		
		if(timer != null)
		{
			timer.start();
		}
	}	
}
