/*
 * Keeps the move list of one Mahjong deal for undo and the removed pair count, and runs the hint.
 * The hint writes straight into owner.board, switching the pair's two cells between their value
 * and -4, and reposts the blink runnable on owner.handler every HINT_STEP_MS; each step calls
 * owner.checkGameState. undo stops a running hint before it restores a move, so the hinted pair is
 * back on the board first, and reset drops any pending blink before a new deal.
 */
package com.bradezo.gamespack.mahjong;

import java.util.Vector;

/**
 * The moves of one deal, for undo and the pair count, and the hint: a free pair that blinks a few
 * times. While the hint blinks its tiles are taken off the board, so the game reports busy and
 * MahjongMain neither counts free pairs nor ends the game meanwhile.
 */
public class GameState
{
    /**
     * Two blinks take four steps: off, on, off, on.
     */
    private static final int HINT_BLINKS = 2;
    private static final int HINT_STEP_MS = 300;

    private final MahjongMain owner;

    // each move: value, layer, col, row of the two tiles, as recordMove takes them
    private final Vector<int[]> moves = new Vector<int[]>();
    /**
     * onShuffle leaves this count alone, so it still covers moves undo can no longer reach.
     */
    private int removedPairs;

    private boolean busy;
    private int hintSteps;
    private int[] hintTiles;

    private final Runnable blink = new Runnable()
    {
        public void run()
        {
            // Even steps take the pair off the board, odd steps put it back.
            showHintTiles(hintSteps % 2 == 1);
            hintSteps++;

            busy = hintSteps < HINT_BLINKS * 2;

            // On the last step busy is already false here, so checkGameState may count pairs and
            // end the game again.
            owner.checkGameState();

            if (busy)
            {
                owner.handler.postDelayed(this, HINT_STEP_MS);
            }
        }
    };

    public GameState(MahjongMain owner)
    {
        this.owner = owner;
    }

    /**
     * Forgets the moves before a deal: true for the new game button, false for the first deal of
     * a level and the deal after "no more moves".
     */
    void reset(boolean newGame)
    {
        // The pending blink is removed without putting its tiles back, since the board is dealt
        // again afterwards.
        owner.handler.removeCallbacks(blink);
        busy = false;
        hintTiles = null;
        moves.clear();
        removedPairs = 0;
    }

    void recordMove(int value2, int layer2, int col2, int row2,
                    int value1, int layer1, int col1, int row1)
    {
        // Stored as value, layer, col, row per tile; undo indexes the board as [layer][row][col],
        // so it reads the entries in the order 1, 3, 2.
        moves.add(new int[] { value2, layer2, col2, row2, value1, layer1, col1, row1 });
        removedPairs++;
    }

    int getRemovedPairCount()
    {
        return removedPairs;
    }

    /**
     * The shuffled values no longer match the recorded ones, so the moves are dropped.
     */
    void onShuffle()
    {
        // After this undo finds no moves and does nothing, while getRemovedPairCount keeps its
        // value.
        moves.clear();
    }

    boolean isBusy()
    {
        return busy;
    }

    /**
     * Puts the last removed pair back.
     */
    void undo()
    {
        // Stops a running hint with its pair shown before the board is written.
        endHint();

        if (moves.isEmpty())
        {
            return;
        }

        int[] move = moves.remove(moves.size() - 1);
        owner.board[move[1]][move[3]][move[2]] = move[0];
        owner.board[move[5]][move[7]][move[6]] = move[4];
        removedPairs--;

        owner.clearSelection();
        owner.checkGameState();
    }

    /**
     * Finds two free tiles of one value and lets them blink.
     */
    void hint()
    {
        // Doing nothing while a hint blinks keeps a second hint from overwriting hintTiles
        // mid-blink.
        if (busy)
        {
            return;
        }

        int[][][] board = owner.board;
        Vector<int[]> free = new Vector<int[]>();

        // Scans layer, then row, then column; each free tile is compared with the free tiles found
        // before it, and the first match ends the search. If no pair exists, nothing happens.
        for (int layer = 0; layer < owner.getLayerCount(); layer++)
        {
            for (int row = 0; row < owner.getRowCount(); row++)
            {
                for (int col = 0; col < owner.getColumnCount(); col++)
                {
                    int value = board[layer][row][col];

                    // A negative value is an empty cell.
                    if (value < 0 || !owner.isTileFree(layer, row, col))
                    {
                        continue;
                    }

                    for (int[] other : free)
                    {
                        if (other[0] == value)
                        {
                            // Value first, then layer, row and col of the tile just found and of
                            // the earlier one; showHintTiles reads this order.
                            hintTiles = new int[] { value, layer, row, col,
                                other[1], other[2], other[3] };
                            hintSteps = 0;
                            owner.clearSelection();
                            // Runs the first step at once, so the pair disappears and busy becomes
                            // true before hint returns.
                            blink.run();
                            return;
                        }
                    }

                    free.add(new int[] { value, layer, row, col });
                }
            }
        }
    }

    // Stops a running hint with its pair back on the board.
    private void endHint()
    {
        if (busy)
        {
            owner.handler.removeCallbacks(blink);
            // Restores the pair even if the blink was stopped while it was off the board.
            showHintTiles(true);
            busy = false;
        }
    }

    // Puts the pair's value back, or -4 (an empty cell) to take it off.
    private void showHintTiles(boolean shown)
    {
        int value = shown ? hintTiles[0] : -4;
        owner.board[hintTiles[1]][hintTiles[2]][hintTiles[3]] = value;
        owner.board[hintTiles[4]][hintTiles[5]][hintTiles[6]] = value;
    }
}
