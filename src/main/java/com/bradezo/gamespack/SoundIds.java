/*
 * Holds the raw sound ids for the word game's right and wrong answers, Gomoku's win and move, and
 * n8.
 */
package com.bradezo.gamespack;

/** Sound ids. */
public class SoundIds {
    public static int correctAnswer = R.raw.word_right;
    public static int wrongAnswer = R.raw.word_wrong;
    public static int SOUND_WIN = R.raw.gomoku_win;
    public static int SOUND_MOVE = R.raw.gomoku_move;
    public static int n8 = R.raw.n8;
}
