package app.resources;

import bradezo.easter.pack.R;

/** Layout ids. */
public class LayoutIds {
    public static int start = R.layout.start;
    public static int mainLayout = R.layout.rotate_main;
    public static int main = R.layout.pumpkin_main;
    public static int grid = R.layout.grid;
    public static int scratch = R.layout.scratch_main;
}
