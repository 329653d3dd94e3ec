/*
 * Holds the colour ids of the Gomoku grid and its shadow.
 */
package com.bradezo.gamespack;

/** Colour ids. */
public class ColorIds {
    public static int GRID_COLOR = R.color.gomoku_grid;
    public static int GRID_SHADOW_COLOR = R.color.gomoku_grid_shadow;
}
