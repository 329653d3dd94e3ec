/*
 * Draws the Repeat board and judges taps against the expected cell sequence. onDraw paints a black
 * background, a level label and every cell through drawCell, which shows a centred win or
 * game-over image in those states and otherwise a face bitmap over an optional correct or
 * incorrect marker. A released touch in the START state becomes touchRow and touchCol, and
 * TapHandler.checkTap compares them with RepeatMain.solution at stepIndex. A match marks the cell
 * CORRECT and, 100 ms later, a message to the handler restores it to FACE and declares a win once
 * stepIndex reaches the level's step count; a mismatch ends the game.
 */
package com.bradezo.gamespack.repeat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import app.resources.GameConfig;
import common.DisplayUtil;

public class RepeatView extends View {

	/**
	 * Cleared by a wrong tap; while false, checkTap ignores taps and only requests a redraw.
	 */
	public static boolean active=true;
	/**
	 * Held both when a timer posts a reset message and while the handler applies it.
	 */
	private static final Object lock=new Object();
    /**
     * Context of current activity
     */
    public static Context context;
    /**
     * Static, so each new view replaces it and pending timers post to whichever handler was
     * created last.
     */
    private static TapHandler tapHandler;
    /**
     * The last tapped cell. A correct tap's reset message carries its own cell, so a second tap
     * within the 100 ms does not change which cell is reset.
     */
    static int touchRow;
    static int touchCol;

	
	public RepeatView(Context context, AttributeSet attrs) {
		super(context, attrs);
        RepeatView.context = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        tapHandler = new TapHandler();
	}
	
	/**
	 * draws a cell (one item in the table)
	 */
	private void drawCell(Canvas canvas, int column, int row) {
	       int x = column * RepeatMain.cellWidth;
	       int y = row * RepeatMain.cellHeight;

	      try{ 
	       if(RepeatMain.gameState == RepeatMain.GameState.WIN) {
	    	   int left = (DisplayUtil.getDisplayMetrics().widthPixels - GameConfig.winBitmap.getWidth()) / 2;
	    	   int top = (DisplayUtil.getDisplayMetrics().heightPixels - GameConfig.winBitmap.getHeight()) / 2;
	            canvas.drawBitmap(GameConfig.winBitmap, left, top, null);
	       }
	       else if(RepeatMain.gameState == RepeatMain.GameState.GAME_OVER) {
	    	   int left = (DisplayUtil.getDisplayMetrics().widthPixels - GameConfig.gameOverBitmap.getWidth()) / 2;
	    	   int top = (DisplayUtil.getDisplayMetrics().heightPixels - GameConfig.gameOverBitmap.getHeight()) / 2;
	            canvas.drawBitmap(GameConfig.gameOverBitmap, left, top, null);
	       }
	       else {
	          // When cells are taller than wide, images start at the cell's left edge; otherwise
	          // they shift right to centre a square of side cellHeight, e.g. width 200 and height
	          // 150 give an offset of 25 px.
	          if(RepeatMain.cellWidth < RepeatMain.cellHeight) {
	       	    if (RepeatMain.cellStates[row][column] == RepeatMain.CellState.CORRECT)
	                canvas.drawBitmap(RepeatMain.correctBitmap, x, y + RepeatMain.topOffset, null);
	       	    else if (RepeatMain.cellStates[row][column] == RepeatMain.CellState.INCORRECT)
	                canvas.drawBitmap(RepeatMain.incorrectBitmap, x, y + RepeatMain.topOffset, null);
	                // The face is drawn after any marker so it sits on top, cellHeight / 8 lower
	                // than the marker: 150 / 8 gives 18 px.
	                canvas.drawBitmap(
	                           RepeatMain.faceBitmaps[row][column],
	                           x,
	                           y + RepeatMain.topOffset + RepeatMain.cellHeight / 8,
	                           null);
	            }
	            else {
	                if(RepeatMain.cellStates[row][column] == RepeatMain.CellState.CORRECT)
	                      canvas.drawBitmap(
	                           RepeatMain.correctBitmap,
	                           x + (RepeatMain.cellWidth - RepeatMain.cellHeight) / 2,
	                           y + RepeatMain.topOffset, null);
	                else if (RepeatMain.cellStates[row][column] == RepeatMain.CellState.INCORRECT)
	                	canvas.drawBitmap(
	                           RepeatMain.incorrectBitmap,
	                           x + (RepeatMain.cellWidth - RepeatMain.cellHeight) / 2,
	                           y + RepeatMain.topOffset,
	                           null);

	                canvas.drawBitmap(
	                           RepeatMain.faceBitmaps[row][column],
	                           x + (RepeatMain.cellWidth - RepeatMain.cellHeight) / 2,
	                           y + RepeatMain.topOffset + RepeatMain.cellHeight / 8,
	                           null);
	           }
	        }
	       }
	       catch(NullPointerException e){
	    	   // A missing bitmap or unset array only skips this cell; the rest of the grid still
	    	   // draws.
	    	   Log.d("Error", "Ups");
	    	   }

		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	   if(canvas != null) {
	   try {
	      canvas.drawColor(Color.BLACK);
	  	  // level is zero-based. The label baseline sits 3 px above the top of the grid.
	  	  canvas.drawText("Level: "+(RepeatMain.level+1), 0, RepeatMain.topOffset - 3, RepeatMain.paint);
	      for(int r = 0; r < RepeatMain.rows; r++)
	         for(int c = 0; c < RepeatMain.cols; c++)
	            drawCell(canvas, c, r);

	   }
		catch(Exception e){

		}
	}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
    // Only the START state reacts to touches. The method returns true for every event, including
    // ACTION_DOWN, which Android needs before it delivers the matching ACTION_UP.
    if(RepeatMain.gameState == RepeatMain.GameState.START){
	   int eventaction = event.getAction();

	   int x = (int)event.getX();
	   int y = (int)event.getY() - RepeatMain.topOffset;

	   switch (eventaction ) { 
	   case MotionEvent.ACTION_UP:
		  try{
	      // Integer division maps pixels to cells: y 320 with cellHeight 150 gives row 2. A tap above
	      // the grid gives a negative row, so it is not taken for a tap on row 0.
	      touchRow = Math.floorDiv(y, RepeatMain.cellHeight);
	      touchCol = x / RepeatMain.cellWidth;
	      // A cell outside the grid is compared like any other, and a mismatch ends the game.
	      TapHandler.checkTap();
		  }
		  catch(ArrayIndexOutOfBoundsException e){
			  
		  }
	      invalidate();
	      break;
	   }
    }
	   return true;
	}

    static class TapHandler extends Handler {

        /**
         * Reads the static touchRow and touchCol set by onTouchEvent; the solution point holds the
         * row in x and the column in y.
         */
        public static void checkTap() {
        	try{
            if(RepeatView.active){
                int r = RepeatMain.solution[RepeatMain.stepIndex].x;
                int c = RepeatMain.solution[RepeatMain.stepIndex].y;
                if (r == RepeatView.touchRow && c == RepeatView.touchCol) {
                    // stepIndex moves on at once, so the next tap is checked against the next step
                    // even before this cell's 100 ms reset.
                    RepeatMain.stepIndex++;
                    RepeatMain.cellStates[touchRow][touchCol] = RepeatMain.CellState.CORRECT;
                    final int row = touchRow, col = touchCol;
                    TimerTask timerTask = new TimerTask() {
                        public void run() {
                            try{
                                synchronized (RepeatView.lock) {
                                // arg1 carries the row and arg2 the column, which handleMessage
                                // reads back.
                                tapHandler.sendMessage(tapHandler.obtainMessage(0, row, col));
                                }
                            }
                            catch(Exception e){

                            }
                        }
                    };
                    // Each correct tap starts its own non-daemon Timer thread; the message is
                    // handled on the thread whose looper the handler was created on.
                    Timer timer = new Timer(false);
                    timer.schedule(timerTask, 100);
                }
                else {
                    // A wrong tap ends the round: state GAME_OVER, taps disabled, step counter
                    // back to 0.
                    RepeatMain.gameState = RepeatMain.GameState.GAME_OVER;
                    RepeatView.active=false;
                    RepeatMain.stepIndex=0;
                }
            }
            RepeatMain.boardView.invalidate();
        	}
        	catch(Exception e){

        	}

        }

        @Override
        public void handleMessage(Message msg) {
            synchronized (RepeatView.lock) {
            RepeatMain.cellStates[msg.arg1][msg.arg2] = RepeatMain.CellState.FACE;
            RepeatMain.boardView.invalidate();
            // The win check waits for the reset, so the last correct marker stays visible for 100
            // ms. With stepsPerLevel[level] at 4, the fourth correct tap makes stepIndex 4, and
            // this message sets WIN and zeroes stepIndex.
            if (RepeatMain.stepIndex == RepeatMain.stepsPerLevel[RepeatMain.level]) {
	        	RepeatMain.gameState = RepeatMain.GameState.WIN;
	        	RepeatMain.stepIndex=0;
	        }
            }
        }

    }

}
