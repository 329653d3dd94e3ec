package app.resources;

import bradezo.easter.pack.R;

/** Layout ids. */
public class LayoutIds {
    public static int start = R.layout.start;
    public static int mainLayout = R.layout.rotate_main;
    public static int jigsawAdLayout = R.layout.jigsaw_main;
    public static int gameAdLayout = R.layout.puzzle8_main;
}
