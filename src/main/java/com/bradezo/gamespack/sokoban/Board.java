/*
 * Holds one Sokoban level as grids indexed [col][row] and applies its rules. loadLevel parses the
 * level's text lines and flood-fills from the keeper to mark what is inside the walls; move breaks
 * a move into single steps through step, which records each step in history; undo replays that
 * history backwards. getCell turns the grids back into the text notation, with a quote mark for
 * floor outside the walls, for the view to draw.
 */
package com.bradezo.gamespack.sokoban;

import java.io.Serializable;
import java.util.ArrayList;

import sokobanlevels.SokobanLevelList;

/**
 * The rules of one Sokoban level: walls, goals, boxes and the keeper, read from a level of
 * SokobanLevelList in the standard text notation. Each step is recorded, so undo() can take it
 * back.
 */
public class Board implements Serializable {

	private int levelIndex;
	private int columns;
	private int rows;
	private boolean[][] walls;
	private boolean[][] goals;
	private boolean[][] boxes;
	// Floor cells the keeper cannot reach: outside the walls.
	private boolean[][] outside;
	private int playerX;
	private int playerY;
	// One entry per step: {dx, dy, 1 if a box was pushed else 0}.
	private ArrayList<int[]> history = new ArrayList<int[]>();

	public Board(int levelIndex) {
		loadLevel(levelIndex);
	}

	/** Reads level levelIndex; rows shorter than the longest are padded with outside cells. */
	public void loadLevel(int levelIndex) {
		this.levelIndex = levelIndex;
		String[] lines = SokobanLevelList.levels.get(levelIndex);
		rows = lines.length;
		columns = 0;
		for (String line : lines)
			columns = Math.max(columns, line.length());
		// Indexed column first: walls[col][row].
		walls = new boolean[columns][rows];
		goals = new boolean[columns][rows];
		boxes = new boolean[columns][rows];
		outside = new boolean[columns][rows];
		history.clear();
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < columns; col++) {
				// A short line is read as spaces past its end.
				char c = col < lines[row].length() ? lines[row].charAt(col) : ' ';
				walls[col][row] = c == '#';
				goals[col][row] = c == '.' || c == '*' || c == '+';
				boxes[col][row] = c == '$' || c == '*';
				// Every non-wall cell starts outside; markInside clears the ones connected to the
				// keeper, so floor beyond the walls stays outside.
				outside[col][row] = c != '#';
				if (c == '@' || c == '+') {
					playerX = col;
					playerY = row;
				}
			}
		}
		markInside(playerX, playerY);
	}

	// Clears outside for every non-wall cell the keeper's cell connects to.
	private void markInside(int col, int row) {
		// Stops at the grid edge, at walls and at cells already cleared, so each cell is visited
		// once; recursion depth grows with the size of the inside area.
		if (col < 0 || row < 0 || col >= columns || row >= rows || !outside[col][row])
			return;
		outside[col][row] = false;
		markInside(col + 1, row);
		markInside(col - 1, row);
		markInside(col, row + 1);
		markInside(col, row - 1);
	}

	public void reset() {
		loadLevel(levelIndex);
	}

	public int getColumns() {
		return columns;
	}

	public int getRows() {
		return rows;
	}

	public int[] getPlayerPosition() {
		return new int[] { playerX, playerY };
	}

	public char getCell(int col, int row) {
		if (walls[col][row])
			return '#';
		if (outside[col][row])
			return '\'';
		boolean player = col == playerX && row == playerY;
		if (goals[col][row])
			return boxes[col][row] ? '*' : player ? '+' : '.';
		return boxes[col][row] ? '$' : player ? '@' : ' ';
	}

	/** Every box stands on a goal. */
	public boolean isSolved() {
		for (int col = 0; col < columns; col++)
			for (int row = 0; row < rows; row++)
				if (boxes[col][row] && !goals[col][row])
					return false;
		// A level with no boxes counts as solved.
		return true;
	}

	/**
	 * Moves the keeper dx or dy tiles, one step at a time, pushing a box that has a free cell behind
	 * it. Stops at the first blocked step. Returns true if the keeper moved at all.
	 */
	public boolean move(int dx, int dy) {
		// move(-3, 0) tries three single steps left, each through step.
		int steps = Math.abs(dx) + Math.abs(dy);
		int stepX = Integer.signum(dx);
		int stepY = Integer.signum(dy);
		boolean moved = false;
		// The loop ends at the first refused step, so the moves before it stand.
		for (int i = 0; i < steps && step(stepX, stepY); i++)
			moved = true;
		return moved;
	}

	private boolean step(int dx, int dy) {
		int x = playerX + dx;
		int y = playerY + dy;
		if (blocked(x, y))
			return false;
		int pushed = 0;
		if (boxes[x][y]) {
			// blocked is tested first, so the box array is never indexed outside the grid; a wall,
			// the edge or a second box stops the push.
			if (blocked(x + dx, y + dy) || boxes[x + dx][y + dy])
				return false;
			boxes[x][y] = false;
			boxes[x + dx][y + dy] = true;
			pushed = 1;
		}
		playerX = x;
		playerY = y;
		// One entry per tile, so a three-tile move needs three undos.
		history.add(new int[] { dx, dy, pushed });
		return true;
	}

	private boolean blocked(int col, int row) {
		return col < 0 || row < 0 || col >= columns || row >= rows || walls[col][row];
	}

	/** Takes back the last step. Returns false when there is nothing to take back. */
	public boolean undo() {
		if (history.isEmpty())
			return false;
		int[] last = history.remove(history.size() - 1);
		int x = playerX;
		int y = playerY;
		playerX -= last[0];
		playerY -= last[1];
		if (last[2] == 1) {
			// Step right from column 3 pushing a box from 4 to 5 leaves the keeper at 4; undo
			// clears the box at 5, puts one at 4 and moves the keeper back to 3.
			boxes[x + last[0]][y + last[1]] = false;
			boxes[x][y] = true;
		}
		return true;
	}
}
