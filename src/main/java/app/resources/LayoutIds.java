package app.resources;

import bradezo.easter.pack.R;

/** Layout ids. */
public class LayoutIds {
    public static int start = R.layout.start;
    public static int mainLayout = R.layout.rotate_main;
    public static int sokobanMain = R.layout.sokoban_main;
    public static int halloweenAttack = R.layout.halloween_attack;
}
