package app.resources;

import bradezo.easter.pack.R;

/** Layout ids. */
public class LayoutIds {
    public static int start = R.layout.start;
    public static int mainLayout = R.layout.rotate_main;
    public static int shapeLayout = R.layout.shape_layout;
    public static int repeatMain = R.layout.repeat_main;
}
