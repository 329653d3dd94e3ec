/*
 * Plays SokobanMain in Robolectric with one-finger drags, one tile per drag, and reads the board
 * as text through Board.getCell in the usual Sokoban letters: # wall, @ player, $ box, . goal, *
 * box on goal. The tests cover solving and opening the next level, blocked pushes and undo, and
 * that each shipped level is solved by a fixed move string on a bare Board. SokobanMain.level,
 * maxLevel and game are the shared statics.
 */
package com.bradezo.gamespack.sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import bradezo.easter.pack.Open;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.resources.GameConfig;
import app.resources.ViewIds;
import sokobanlevels.SokobanLevelList;

@RunWith(RobolectricTestRunner.class)
public class SokobanGameTest {

	private ActivityController<SokobanMain> controller;
	private SokobanView view;

	// Open and Start fill the preferences and the progress, then the game opens at a level as
	// levels does.
	private void openLevel(int level) {
		Open open = Robolectric.buildActivity(Open.class).setup().get();
		// Start receives the Intent that Open started, as in the app.
		Robolectric.buildActivity(Start.class, shadowOf(open).getNextStartedActivity()).setup();
		SokobanMain.level = level;
		controller = Robolectric.buildActivity(SokobanMain.class, new Intent()).setup();
		view = controller.get().findViewById(ViewIds.board);
	}

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	// One finger drag of dx, dy tiles.
	private void drag(int dx, int dy) {
		// Starts from a fixed point and moves by whole tiles. With cellSize 48, drag(1, 0) moves
		// to (148, 100).
		int tile = SokobanMain.cellSize;
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 100 + dx * tile, 100 + dy * tile);
		touch(MotionEvent.ACTION_UP, 100 + dx * tile, 100 + dy * tile);
	}

	/**
	 * One line per row, cells in column order, each line ending in a newline.
	 */
	private String board() {
		Board b = SokobanMain.game;
		StringBuilder s = new StringBuilder();
		for (int row = 0; row < b.getRows(); row++) {
			for (int col = 0; col < b.getColumns(); col++)
				s.append(b.getCell(col, row));
			s.append('\n');
		}
		return s.toString();
	}

	@Test
	public void solvingLevelOneUnlocksAndOpensLevelTwo() {
		openLevel(0);
		assertEquals("#####\n#@$.#\n#####\n", board());
		drag(1, 0);
		assertTrue(SokobanMain.game.isSolved());
		assertEquals("#####\n# @*#\n#####\n", board());

		// After the win, a touch opens the next level.
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals(1, SokobanMain.level);
		assertEquals(1, SokobanMain.maxLevel);
		assertTrue(levels.reloadOnResume);
		// The view takes the new level's size.
		assertEquals(6, view.columns);
		assertEquals(5, view.rows);

		controller.pause().stop().destroy();
		assertEquals(1, GameConfig.prefs.getInt("SokobanLastOpenLevel", 0));
	}

	@Test
	public void blockedPushesChangeNothingAndUndoTakesBackAMove() {
		openLevel(1);
		String start = board();
		drag(1, 0); // two boxes in a row cannot be pushed
		drag(-1, 0); // a wall
		assertEquals(start, board());
		drag(0, -1);
		drag(1, 0);
		drag(0, 1); // pushes the box down
		String pushed = "######\n#    #\n# @$ #\n# $..#\n######\n";
		assertEquals(pushed, board());
		drag(0, 1); // the box is against the wall
		assertEquals(pushed, board());

		// One undo takes back the push, moving both the player and the box.
		controller.get().findViewById(ViewIds.undoButton).performClick();
		assertEquals("######\n# @  #\n# $$ #\n#  ..#\n######\n", board());
		// Two more undos take back the two plain steps.
		controller.get().findViewById(ViewIds.undoButton).performClick();
		controller.get().findViewById(ViewIds.undoButton).performClick();
		assertEquals(start, board());
		// Undo with no moves left changes nothing.
		controller.get().findViewById(ViewIds.undoButton).performClick();
		assertEquals(start, board());
	}

	@Test
	public void everyShippedLevelCanBeSolved() {
		// The letters map to steps: R (1, 0), L (-1, 0), D (0, 1), U (0, -1).
		String[] solutions = { "R", "URDLDRURURD", "RDLRUULLRDLD", "DUULULDRRRRURDD",
				"RRDRDLULLLULDDDRDRUUURULLRULLDD" };
		// Must match the shipped level count, so a new level needs a solution here.
		assertEquals(solutions.length, SokobanLevelList.levels.size());
		for (int i = 0; i < solutions.length; i++) {
			Board b = new Board(i);
			for (char m : solutions[i].toCharArray()) {
				// No level may be solved before its last move, and every move must succeed.
				assertFalse(b.isSolved());
				assertTrue(b.move(m == 'R' ? 1 : m == 'L' ? -1 : 0, m == 'D' ? 1 : m == 'U' ? -1 : 0));
			}
			assertTrue("level " + (i + 1), b.isSolved());
		}
	}
}
