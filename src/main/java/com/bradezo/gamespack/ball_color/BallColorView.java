/*
 * Hosts the game's drawing surface and holds a single static GameLoopThread, which BallColorMain
 * drives through the static startLoop, stopLoop and release methods. A new thread is created when
 * the surface is created. It is sized and started on the first surfaceChanged, and stopped and
 * joined when the surface is destroyed.
 */
package com.bradezo.gamespack.ball_color;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class BallColorView extends SurfaceView implements SurfaceHolder.Callback {

	private static GameLoopThread gameThread;

	public BallColorView(Context context, AttributeSet attrs) {
		super(context, attrs);

		getHolder().addCallback (this);

		setFocusable (true);
	}
	
	public static void release()
	{
		if (gameThread != null)
		{
			gameThread.releaseResources();
			gameThread = null;
		}
	}

	public static void startLoop()
	{
		if (gameThread != null)
			gameThread.startGame();
	}
	
	/**
	 * Sleeps one second on the calling thread before clearing the running flag. The run loop exits
	 * at its next check of that flag.
	 */
	public static void stopLoop()
	{
		try {
			Thread.sleep(1000);
			if (gameThread != null)
				gameThread.setRunning(false);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void surfaceChanged (SurfaceHolder holder, int format, int width, int height) {

		try {
			if (gameThread != null)
			{
				// Only a thread that has never been started is started here, because a Java thread
				// cannot be started twice.
				if (gameThread.getState() == Thread.State.NEW)
				{
					gameThread.setSize (width, height);
					gameThread.startGame();
					gameThread.start();
				}
			}
		}
		catch (IllegalThreadStateException itse)
		{
			
		}
		catch (NullPointerException npe){}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		gameThread = new GameLoopThread (holder);
	}

	@Override
	public void surfaceDestroyed (SurfaceHolder holder) {
		try
		{
			if (gameThread != null)
				gameThread.setRunning (false);

			boolean retry = true;
			while (retry) {
				try {
					gameThread.join();
					retry = false;
				} catch (InterruptedException e) {
	
				}
			} // end while
		}
		catch (NullPointerException npe)
		{
			npe.printStackTrace();
		}
	}
}
