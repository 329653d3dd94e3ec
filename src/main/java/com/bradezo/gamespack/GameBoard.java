/*
 * Keeps the board in static fields and answers each player tap in one call. playAt turns the pixel
 * into a cell and places black through place. If that move does not win, it scores every empty
 * cell with lineScore and places white on the best one. place records the last two moves, fills
 * winLine and sets GomokuMain.soundToPlay. GomokuView's column and row counts set the board size.
 */
package com.bradezo.gamespack;

/**
 * The Gomoku board and rules. The player has black and moves first; the computer answers each
 * move with white. Five or more stones of one colour in an unbroken row, across, down or
 * diagonally, win the game.
 */
public class GameBoard {

    // [column 1..15][row 1..18][0]: 0 empty, 1 black (the player), 2 white (the computer).
    public static char[][][] cells = new char[16][19][1];
    // The last move and the one before it, (column, row). 0 means no move.
    public static int lastX, lastY, prevX, prevY;
    public static int state; // 0 while playing, 1 once the game is won.
    public static int[][] winLine = new int[5][2]; // The five winning stones, (column, row).

    // The four directions of a row: across, down and the two diagonals.
    private static final int[][] DIRECTIONS = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};

    /**
     * winLine is not cleared here, so it keeps the last game's stones until a new win fills it.
     */
    public static void reset() {
        cells = new char[16][19][1];
        lastX = lastY = prevX = prevY = 0;
        state = 0;
    }

    public static void clearCell(int x, int y, char value) {
        cells[x][y][0] = value;
    }

    /**
     * The player's tap at pixel (px, py) of the board. A tap outside the grid or on a taken cell
     * does nothing; otherwise a black stone goes there and, unless it wins, the computer answers.
     */
    public static void playAt(int px, int py) {
        // Integer division would map a small negative pixel such as −5 to column 1, so negative
        // pixels are rejected first.
        if (px < 0 || py < 0) return;
        // With cells 40 pixels wide, px 85 gives 85 / 40 + 1 = 3, so columns count from 1.
        int x = px / GomokuMain.cellWidth + 1, y = py / GomokuMain.cellHeight + 1;
        // The cells array has room for at most 15 columns and 18 rows, so colCount and rowCount
        // must stay within that.
        if (x > GomokuView.colCount || y > GomokuView.rowCount || cells[x][y][0] != 0) return;
        if (place(x, y, (char) 1)) return;

        // The computer takes the empty cell with the best score: its own lines count a little
        // more than the player's, so it completes its own five before it blocks one.
        int bestX = 0, bestY = 0;
        // Every empty cell scores at least 0, so a best of −1 means no empty cell was found, and
        // the computer does not move.
        long best = -1;
        for (int i = 1; i <= GomokuView.colCount; i++)
            for (int j = 1; j <= GomokuView.rowCount; j++) {
                if (cells[i][j][0] != 0) continue;
                long score = 0;
                for (int[] d : DIRECTIONS) {
                    // A cell that would make four with both ends open scores 10³ × 2 = 2000 for
                    // black and 2200 for white. A white five scores 1100000, against 1000000 for
                    // blocking a black five.
                    score += lineScore(i, j, d[0], d[1], (char) 2) * 11 / 10
                            + lineScore(i, j, d[0], d[1], (char) 1);
                }
                // The strict comparison keeps the first of equal scores, which is the lowest
                // column and then the lowest row.
                if (score > best) {
                    best = score;
                    bestX = i;
                    bestY = j;
                }
            }
        if (best >= 0) place(bestX, bestY, (char) 2);
    }

    /** Puts a stone, records the move and asks for its sound; true when it wins. */
    private static boolean place(int x, int y, char stone) {
        cells[x][y][0] = stone;
        prevX = lastX;
        prevY = lastY;
        lastX = x;
        lastY = y;
        for (int[] d : DIRECTIONS) {
            // Walk back to the first stone of the row through (x, y), then count forward.
            int sx = x, sy = y;
            while (stoneAt(sx - d[0], sy - d[1]) == stone) {
                sx -= d[0];
                sy -= d[1];
            }
            int count = 0;
            while (stoneAt(sx + count * d[0], sy + count * d[1]) == stone) count++;
            // A row longer than five records only its first five stones.
            if (count >= 5) {
                for (int k = 0; k < 5; k++) {
                    winLine[k][0] = sx + k * d[0];
                    winLine[k][1] = sy + k * d[1];
                }
                state = 1;
                GomokuMain.soundToPlay = 2;
                return true;
            }
        }
        GomokuMain.soundToPlay = 1;
        return false;
    }

    /**
     * The worth of an empty cell (x, y) to a row of stone in direction d: the length of the row
     * that a stone there would make, weighted by its open ends. A five beats everything.
     */
    private static long lineScore(int x, int y, int dx, int dy, char stone) {
        int count = 1, open = 0;
        int i = x + dx, j = y + dy;
        while (stoneAt(i, j) == stone) {
            count++;
            i += dx;
            j += dy;
        }
        // An end is open only when the next cell is empty; off the board stoneAt gives −1, so the
        // edge counts as closed.
        if (stoneAt(i, j) == 0) open++;
        i = x - dx;
        j = y - dy;
        while (stoneAt(i, j) == stone) {
            count++;
            i -= dx;
            j -= dy;
        }
        if (stoneAt(i, j) == 0) open++;
        if (count >= 5) return 1000000;
        // Three in a row with both ends open scores 10² × 2 = 200; with both ends blocked it
        // scores 0.
        return (long) Math.pow(10, count - 1) * open;
    }

    /** The stone at (x, y), or -1 off the board. */
    private static int stoneAt(int x, int y) {
        if (x < 1 || y < 1 || x > GomokuView.colCount || y > GomokuView.rowCount) return -1;
        return cells[x][y][0];
    }
}
