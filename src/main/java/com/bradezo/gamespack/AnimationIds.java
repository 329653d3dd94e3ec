/*
 * Holds the word game's shake, intro and hint view animation ids.
 */
package com.bradezo.gamespack;

/** View animation ids. */
public class AnimationIds {
    public static int shake = R.anim.word_shake;
    public static int intro = R.anim.word_intro;
    public static int hint = R.anim.word_hint;
}
