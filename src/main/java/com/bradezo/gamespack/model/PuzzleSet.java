/*
 * Pairs the puzzle list with the alphabet used to fill each letter grid; getPuzzles returns the
 * same list the constructor was given.
 */
package com.bradezo.gamespack.model;

import java.util.List;

/** The words of the game, in level order, and the alphabet that the letter grid draws from. */
public class PuzzleSet {
    private final List<WordPuzzle> puzzles;
    private final String alphabet;

    public PuzzleSet(List<WordPuzzle> puzzles, String alphabet) {
        this.puzzles = puzzles;
        this.alphabet = alphabet;
    }

    public List<WordPuzzle> getPuzzles() {
        return puzzles;
    }

    public int getCount() {
        return puzzles.size();
    }

    public String getAlphabet() {
        return alphabet;
    }
}
