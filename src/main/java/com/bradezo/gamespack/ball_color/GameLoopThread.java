/*
 * Moves and draws the balls on its own thread, and keeps the colour totals that decide which
 * buttons count as correct. startGame must run before the thread's loop, because it creates the
 * ball list that run, draw and releaseResources use. startGame spawns the level's balls, tallies
 * each colour in BallColorMain.colorCounts and marks the most frequent colours in winningColors.
 * Each frame locks the canvas, then moves every ball against the others and draws them while
 * holding the holder's lock, so a respawn never overlaps a frame.
 */
package com.bradezo.gamespack.ball_color;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

import model.Ball;
import common.DisplayUtil;

import app.resources.GameConfig;

public class GameLoopThread extends Thread {

	private long lastTime;
	private Paint backgroundPaint;
	private int width, height;
	private final SurfaceHolder holder;
	private volatile boolean running = false;

	private List balls;

	public GameLoopThread (SurfaceHolder holder) {

		backgroundPaint = new Paint();
		backgroundPaint.setColor (0xFFEEEEEC);

		this.holder = holder;

	}
	
	/**
	 * Every colour tied for the maximum wins: counts {3, 5, 5, 2} give a max of 5 and mark indices
	 * 1 and 2 as true.
	 */
	private void updateWinners()
	{
		int max = 0;
		for (int i = 0; i < GameConfig.primaryDrawables.size(); i++)
		{
			if (BallColorMain.colorCounts[i] > max)
				max = BallColorMain.colorCounts[i];
		}
		for (int i = 0; i < GameConfig.primaryDrawables.size(); i++)
		{
			if (BallColorMain.colorCounts[i] == max)
				BallColorMain.winningColors[i] = true;
			else
				BallColorMain.winningColors[i] = false;
		}
	}

	public void spawnBalls() {
		this.balls = new ArrayList();
		BallColorMain.resetPending = false;
		// The ball count is read straight from levelTable, not from BallColorMain.targetCount.
		// Each new ball's colorIndex, chosen by Ball, is tallied as the ball is added.
		for (int i = 0; i < BallColorMain.levelTable[BallColorMain.level][BallColorMain.INDEX_COUNT]; i++)
		{
			this.balls.add (new Ball (this.width, this.height,
					BallColorMain.ballSize / 6));
			BallColorMain.colorCounts[((Ball) this.balls.get(this.balls.size() - 1)).colorIndex]++;
		}
	}

	public void startGame()
	{
		synchronized (holder)
		{
		    spawnBalls();
		    updateWinners();
			lastTime = System.currentTimeMillis();
			running = true;
		}
	}
	
	public void releaseResources () {
	    backgroundPaint = null;
	    while (balls.size() > 0)
	    {
	    	balls.remove (0);
	    }
	    balls = null;
	}

	public void setRunning (boolean run) {
		this.running = run;
	}

	public void setSize (int width, int height) {
		this.width = width;
		// The button row's height is removed so the balls move only in the area above it.
		this.height = height - BallColorMain.buttonSize;
	}

	public void updateBalls () {
		for (int i = 0; i < this.balls.size(); i++) {
			((Ball) this.balls.get (i)).move (this.balls);
		}
	}

	public void draw (Canvas canvas) {
		canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), backgroundPaint);

		for (int i = 0; i < this.balls.size(); i++)
		{
			if (BallColorMain.resetPending)
				this.balls.remove(this.balls.get(i));
			else
			{
				Ball b = (Ball) this.balls.get (i);
				canvas.drawBitmap (BallColorMain.ballBitmaps[b.colorIndex], (int) b.x - 16,
                        (int) b.y - 16, BallColorMain.bitmapPaint);
			}
		}
		// draw flash
		int x, y;
		if (BallColorMain.correctPick)
		{
			// The flash image is centred on the full display, not on the canvas.
			x = (DisplayUtil.getDisplayMetrics().widthPixels - GameConfig.correctBitmap.getWidth())/2;
			y = (DisplayUtil.getDisplayMetrics().heightPixels - GameConfig.correctBitmap.getHeight())/2;
			canvas.drawBitmap(GameConfig.correctBitmap, x, y, null);
		}
		if (BallColorMain.wrongPick)
		{
			x = (DisplayUtil.getDisplayMetrics().widthPixels - GameConfig.wrongBitmap.getWidth())/2;
			y = (DisplayUtil.getDisplayMetrics().heightPixels - GameConfig.wrongBitmap.getHeight())/2;
			canvas.drawBitmap(GameConfig.wrongBitmap, x, y, null);
		}
	}

	@Override
	public void run () {
		while (running) {
			Canvas canvas = null;
			long now = System.currentTimeMillis();
			try {
				canvas = holder.lockCanvas();
				synchronized (holder) {
					updateBalls();
					draw (canvas);
				}
			}
			catch (Exception e){}
			finally {
				if (canvas != null && holder != null) {
					try {
						holder.unlockCanvasAndPost (canvas);
					}
					catch (IllegalStateException ise) {
						ise.printStackTrace();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			// lastTime is moved forward once more than 5000 ms have passed since it was last set.
			long elapsedTime = now - lastTime;

			if ((int) elapsedTime > 5000) {
				lastTime = System.currentTimeMillis();
			}
		}
	}
}
