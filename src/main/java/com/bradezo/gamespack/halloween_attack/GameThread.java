/*
 * Runs the Halloween attack loop on its own thread: each pass locks the canvas, calls update and
 * then draw under the holder lock, posts the frame and sleeps STEP_TIME. Touches arrive from
 * another thread through onTouch, which takes the same lock, so the sprite list never changes
 * while a step runs. Score, health, spawn rate, bitmaps and paints are static fields of
 * HalloweenAttackMain that this class reads and changes. The loop runs only while running is true,
 * and the field starts false, so initGame or setRunning(true) must be called before start(), or
 * run() returns at once.
 */
package com.bradezo.gamespack.halloween_attack;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import bradezo.easter.pack.R;

/**
 * The attack: a sprite comes down from the top every spawnRate steps; a tap on one kills it, one
 * that reaches the bottom costs one health. targetCount kills win the level, which opens the next;
 * with no health left the level starts again. Steps and touches run under the holder lock.
 */
public class GameThread extends Thread {

	// One step of the loop, in milliseconds.
	private static final int STEP_TIME = 100;
	// A sprite crosses the play area in this many steps.
	private static final int CROSSING_STEPS = 40;

	/**
	 * Position in pixels of the sprite's top-left corner; image indexes
	 * HalloweenAttackMain.sprites.
	 */
	static class Sprite {
		int x, y, image;
	}

	private final SurfaceHolder holder;
	private int width, height;
	/**
	 * Volatile because other threads set it while the loop reads it.
	 */
	private volatile boolean running = false;
	private final Random random = new Random();

	/**
	 * Changed by update, onTouch, initGame and cleanup, always under the holder lock; sprites
	 * added later are drawn later, so they lie on top.
	 */
	List<Sprite> attackers = new ArrayList<Sprite>();
	private int steps;
	/**
	 * Once won or lost is set, update and onTouch do nothing and draw shows the result text.
	 */
	private boolean won;
	private boolean lost;

	public GameThread(SurfaceHolder holder) {
		this.holder = holder;
	}

	/** A new thread for the same surface, since a finished thread cannot start again. */
	public GameThread(GameThread previous) {
		// Only the holder and the surface size carry over; the sprites, step count and running
		// start fresh, so initGame is still needed.
		this(previous.holder);
		setSurfaceSize(previous.width, previous.height);
	}

	public void initGame() {
		synchronized (holder) {
			attackers.clear();
			steps = 0;
			won = false;
			lost = false;
			running = true;
		}
	}

	public void setSurfaceSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setRunning(boolean run) {
		this.running = run;
	}

	public void cleanup() {
		synchronized (holder) {
			attackers.clear();
		}
	}

	/** A touch-down on a sprite kills it; the kill that reaches targetCount opens the next level. */
	public void onTouch(int action, int x, int y) {
		if (action != MotionEvent.ACTION_DOWN)
			return;
		synchronized (holder) {
			if (won || lost)
				return;
			// The last drawn sprite is on top, so it is hit first.
			for (int i = attackers.size() - 1; i >= 0; i--) {
				Sprite s = attackers.get(i);
				if (x >= s.x && x < s.x + HalloweenAttackMain.spriteSize
						&& y >= s.y && y < s.y + HalloweenAttackMain.spriteSize) {
					attackers.remove(i);
					HalloweenAttackMain.killCount++;
					// With targetCount 20, the twentieth kill sets won, and from then on update
					// and further touches do nothing.
					won = HalloweenAttackMain.killCount >= HalloweenAttackMain.targetCount;
					break;
				}
			}
			if (!won)
				return;
		}
		// Reached only on the touch that set won, after the holder lock has been released.
		HalloweenAttackMain.advanceLevel();
	}

	void update() {
		if (won || lost)
			return;
		// Steps 0, spawnRate, 2 * spawnRate and so on each spawn a sprite; with spawnRate 10 that
		// is one every 10 steps, or one second.
		if (steps++ % HalloweenAttackMain.spawnRate == 0) {
			Sprite s = new Sprite();
			s.image = random.nextInt(HalloweenAttackMain.sprites.length);
			// The bound is at least 1, so nextInt never gets zero or less when width is not larger
			// than spriteSize; x is then 0.
			s.x = random.nextInt(Math.max(1, width - HalloweenAttackMain.spriteSize));
			// Starts just above the top edge, so it slides into view.
			s.y = -HalloweenAttackMain.spriteSize;
			attackers.add(s);
		}
		// With height 800 a sprite moves 20 px per step and needs 40 steps after entering to reach
		// the bottom; the minimum of 1 keeps sprites moving on very short surfaces.
		int speed = Math.max(1, height / CROSSING_STEPS);
		// Walks backwards so removing entry i does not skip the next one.
		for (int i = attackers.size() - 1; i >= 0; i--) {
			Sprite s = attackers.get(i);
			s.y += speed;
			// The sprite leaves once its top reaches the bottom edge, when it is wholly out of
			// view.
			if (s.y >= height) {
				attackers.remove(i);
				HalloweenAttackMain.health--;
			}
		}
		// Tested after every sprite has moved, so several sprites leaving in one step can push
		// health below zero.
		lost = HalloweenAttackMain.health <= 0;
	}

	void draw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		for (Sprite s : attackers)
			canvas.drawBitmap(HalloweenAttackMain.sprites[s.image], s.x, s.y, HalloweenAttackMain.paint);
		// The score at the top left, one small sprite per health point at the top right.
		canvas.drawText(HalloweenAttackMain.killCount + " / " + HalloweenAttackMain.targetCount, 10,
				HalloweenAttackMain.textSize, HalloweenAttackMain.textPaint);
		// With spriteSize 64 and width 480 the icons are 16 px wide and start at x 462, 444, 426
		// and so on, right to left.
		int small = HalloweenAttackMain.spriteSize / 4;
		for (int i = 0; i < HalloweenAttackMain.health; i++)
			canvas.drawBitmap(HalloweenAttackMain.smallSprites[0], width - (i + 1) * (small + 2), 10,
					HalloweenAttackMain.paint);
		if (won || lost) {
			// Horizontally centred by the measured text width, with the baseline at half the
			// height.
			String text = HalloweenAttackMain.activity.getString(won ? R.string.attack_won : R.string.attack_lost);
			canvas.drawText(text, (width - HalloweenAttackMain.textPaint.measureText(text)) / 2, height / 2,
					HalloweenAttackMain.textPaint);
		}
	}

	@Override
	public void run() {
		while (running) {
			Canvas canvas = null;
			try {
				// lockCanvas can return null; the step is still taken and the draw skipped.
				canvas = holder.lockCanvas();
				synchronized (holder) {
					update();
					draw(canvas);
				}
			}
			catch (Exception e) {}
			finally {
				if (canvas != null) {
					try {
						// Posted only when lockCanvas gave a canvas.
						holder.unlockCanvasAndPost(canvas);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// A lost level starts again; loadLevelSettings stops this loop and starts a new thread.
			// If the game was left meanwhile there is no thread to start.
			if (lost && running) {
				try {
					HalloweenAttackMain.loadLevelSettings();
				}
				catch (NullPointerException e) {}
				// Skips the sleep, so running is tested again at once.
				continue;
			}
			try {
				Thread.sleep(STEP_TIME);
			}
			catch (InterruptedException e) {}
		}
	}
}
