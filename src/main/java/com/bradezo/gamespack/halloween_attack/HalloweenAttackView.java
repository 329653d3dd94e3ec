/*
 * Gives the game a drawing surface and manages one GameThread kept in a static field, shared by
 * every instance and by HalloweenAttackMain's static calls. surfaceCreated builds the thread on
 * the holder, and surfaceChanged passes the usable size and starts the thread once.
 * surfaceDestroyed stops the thread and waits for it to end, and touches go straight to the thread
 * while one exists.
 */
package com.bradezo.gamespack.halloween_attack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class HalloweenAttackView extends SurfaceView 
	                               implements SurfaceHolder.Callback
{	
	private static GameThread gameThread;	
	
	
	public HalloweenAttackView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		getHolder().addCallback(this);
		setFocusable(true);	            
	}
	
	/**
	 * Cleans up and forgets the thread; startThread then fails until surfaceCreated makes a new
	 * one.
	 */
	public static void stopThread()
	{
        if (gameThread != null)
        {
        	gameThread.cleanup();
            gameThread = null;
        }
	}
	
	public static void startThread()
	{
        // gameThread must be non-null, i.e. set by surfaceCreated and not cleared by stopThread.
        // A Thread starts only once, so a started one is followed by a new one on its surface.
        if (gameThread.getState() != Thread.State.NEW)
            gameThread = new GameThread(gameThread);
        gameThread.initGame();
        gameThread.start();

	}

    /**
     * Sleeps a second before asking the loop to stop, then interrupts the thread even if the sleep
     * itself was interrupted.
     */
    public static void shutdownThread() 
    {
    	try
		{
	    	Thread.sleep(1000);
	    	
	        if (gameThread != null)
	        {
	        	gameThread.setRunning(false);
	        }
		}
    	catch(InterruptedException e)
		{
			e.printStackTrace();
		}
    	
        if(gameThread != null)
        	gameThread.interrupt();
    }    	
    
    @Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int x = (int) event.getX();
		int y = (int) event.getY();
	
	    if(gameThread != null)
	    {
		    gameThread.onTouch(event.getAction(), x, y);
	    }
	    	    		    	
	    // Returning true keeps the following move and up events coming to this view.
	    return true;
	}	
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{
		try
		{
			// Every size change reaches the thread; only a thread that has never been started is
			// started.
			gameThread.setSurfaceSize(width, height - HalloweenAttackMain.loadResult);
			if(gameThread.getState() == Thread.State.NEW)
			{
			    gameThread.initGame();
			    gameThread.start();
			}
		}
		catch(IllegalThreadStateException e)
		{
		}		
		catch(NullPointerException e)
		{
		}		
	}
	
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Replaces any earlier reference; the new thread does not start until surfaceChanged.
		gameThread = new GameThread(holder);
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		try
		{
	        if (gameThread != null)
	        {
	        	gameThread.setRunning(false);
	        }
			
	        // join is retried after each interrupt until the thread ends; a thread that was never
	        // started returns at once.
	        boolean retry = true;
	        while (retry) 
	        {
	            try 
	            {
	            	gameThread.join();
	                retry = false;
	            } 
	            catch (InterruptedException e) 
	            {
	            }
	        }    		
		}
        catch(NullPointerException e)
		{
			e.printStackTrace();
		}		
	}	
}
