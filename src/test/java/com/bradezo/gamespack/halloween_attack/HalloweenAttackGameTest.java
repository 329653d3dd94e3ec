/*
 * Robolectric tests for the Halloween game that reach its private static GameThread through
 * reflection and step it by hand. openLevel runs Open and Start, sets the static level, builds the
 * activity and creates the view's surface. The first test calls setSurfaceSize and initGame
 * itself, then steps update until a sprite is fully shown and taps it. Killing the target count
 * advances the level, and the result is saved on destroy. The second test checks that reloading a
 * level starts a new thread and that advancing past the last level stays on it.
 */
package com.bradezo.gamespack.halloween_attack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import bradezo.easter.pack.Open;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.resources.GameConfig;

@RunWith(RobolectricTestRunner.class)
public class HalloweenAttackGameTest {

	private ActivityController<HalloweenAttackMain> controller;
	private HalloweenAttackView view;

	// Open and Start fill the preferences and the progress, then the game opens at a level as
	// levels does, and its surface is created as Android would.
	private void openLevel(int level) {
		Open open = Robolectric.buildActivity(Open.class).setup().get();
		Robolectric.buildActivity(Start.class, shadowOf(open).getNextStartedActivity()).setup();
		HalloweenAttackMain.level = level;
		controller = Robolectric.buildActivity(HalloweenAttackMain.class, new Intent()).setup();
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		// The game view is the first child of the first child of the content frame.
		view = (HalloweenAttackView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		// Only surfaceCreated is called here; the second test calls surfaceChanged itself.
		view.surfaceCreated(view.getHolder());
	}

	private static GameThread thread() throws Exception {
		// gameThread is static, so it is read with a null instance.
		Field f = HalloweenAttackView.class.getDeclaredField("gameThread");
		f.setAccessible(true);
		return (GameThread) f.get(null);
	}

	private void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	// Steps the loop (as run does) until a sprite is fully on the play area.
	private static GameThread.Sprite nextSprite(GameThread game) {
		// Steps until at least one sprite exists and the first has a y of zero or more; this loops
		// for as long as no sprite appears.
		while (game.attackers.isEmpty() || game.attackers.get(0).y < 0)
			game.update();
		return game.attackers.get(0);
	}

	@Test
	public void killingTargetCountSpritesUnlocksAndOpensTheNextLevel() throws Exception {
		openLevel(0);
		GameThread game = thread();
		// The first test sizes and starts the game itself and never calls surfaceChanged, so
		// update runs only when this test calls it.
		game.setSurfaceSize(view.getWidth(), view.getHeight());
		game.initGame();
		int size = HalloweenAttackMain.spriteSize;

		GameThread.Sprite sprite = nextSprite(game);
		// A tap below the sprite hits nothing.
		tap(sprite.x + size / 2, sprite.y + size + 5);
		assertEquals(0, HalloweenAttackMain.killCount);
		assertEquals(1, game.attackers.size());

		int target = HalloweenAttackMain.targetCount;
		// Kills 1 to target minus 1 are counted one by one without changing the level.
		for (int kill = 1; kill < target; kill++) {
			sprite = nextSprite(game);
			tap(sprite.x + size / 2, sprite.y + size / 2);
			assertEquals(kill, HalloweenAttackMain.killCount);
		}
		assertEquals(0, HalloweenAttackMain.level);
		sprite = nextSprite(game);
		tap(sprite.x + size / 2, sprite.y + size / 2);

		assertEquals(1, HalloweenAttackMain.level);
		assertEquals(1, HalloweenAttackMain.maxLevel);
		assertTrue(levels.reloadOnResume);
		assertEquals(0, HalloweenAttackMain.killCount);
		// Column 0 of levelTable holds each level's target count, and the kill count starts again
		// from 0.
		assertEquals(HalloweenAttackMain.levelTable[1][0], HalloweenAttackMain.targetCount);

		controller.pause().stop().destroy();
		assertEquals(1, GameConfig.prefs.getInt("AttackLastOpenLevel", 0));
	}

	@Test
	public void restartingARunningLevelStartsANewThreadAndTheLastLevelStaysInRange() throws Exception {
		int last = HalloweenAttackMain.levelTable.length - 1;
		openLevel(last);
		// surfaceChanged with the view's own size leaves a running thread.
		view.surfaceChanged(view.getHolder(), 0, view.getWidth(), view.getHeight());
		GameThread first = thread();
		assertTrue(first.isAlive());

		// Reloading the settings replaces the running thread with a new, started one.
		HalloweenAttackMain.loadLevelSettings();
		GameThread second = thread();
		assertNotSame(first, second);
		assertTrue(second.isAlive());

		// On the last level, advancing keeps the level and resets the target count, and a thread
		// is still running.
		HalloweenAttackMain.advanceLevel();
		assertEquals(last, HalloweenAttackMain.level);
		assertEquals(HalloweenAttackMain.levelTable[last][0], HalloweenAttackMain.targetCount);
		assertTrue(thread().isAlive());
		controller.pause().stop().destroy();
	}
}
