/*
 * Owns one static BallColorThread for the game surface: surfaceCreated builds it, surfaceChanged
 * starts it only while it has never run, and surfaceDestroyed stops it and waits for it to end.
 * The static helpers let the activity stop it after a one-second sleep, reset it, or release and
 * drop it.
 */
package com.bradezo.gamespack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class BallColorView extends SurfaceView implements SurfaceHolder.Callback {	
	private static BallColorThread renderThread;
	
	public BallColorView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);		
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);
	}

	public static void releaseRenderThread() {
		if (renderThread != null) {
			renderThread.release();
			renderThread = null;
		}
	}

	public static void resumeRenderThread() {
		if (renderThread != null) {
			renderThread.reset();
		}
	}
	
	public static void stopRenderThreadDelayed() {
		try {
			Thread.sleep(1000);
			if (renderThread != null)
				renderThread.setRunning(false);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		try {
			// A thread can be started only once, so later size changes skip the start once it is
			// past NEW.
			if (renderThread != null
					&& renderThread.getState() == Thread.State.NEW) {
				renderThread.setSurfaceSize(width, height);
				renderThread.reset();
				renderThread.start();
			}
		} catch (IllegalThreadStateException e) {
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		renderThread = new BallColorThread(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			if (renderThread != null) renderThread.setRunning(false);
			boolean retry = true;
			// join is retried after each interruption until the thread has ended.
			while (retry) {
				try {
					renderThread.join();
					retry = false;
				} catch (InterruptedException e) {					
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
