/*
 * Holds the word game's slot background drawable ids for normal, filled and space slots.
 */
package com.bradezo.gamespack;

/** Button background drawable ids. */
public class ButtonBackgroundIds {
    public static int normal = R.drawable.word_slot_normal;
    public static int filledSlot = R.drawable.word_slot_filled;
    public static int spaceSlot = R.drawable.word_slot_space;
}
