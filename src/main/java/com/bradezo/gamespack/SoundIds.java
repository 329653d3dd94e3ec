package com.bradezo.gamespack;

/** Sound ids. */
public class SoundIds {
    public static int correctAnswer = R.raw.word_right;
    public static int wrongAnswer = R.raw.word_wrong;
}
