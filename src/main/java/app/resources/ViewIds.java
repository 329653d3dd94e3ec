package app.resources;

import bradezo.easter.pack.R;

/** View ids. */
public class ViewIds {
    public static int contentView = R.id.content_view;
    public static int adContainer = R.id.adContainer;
    public static int board = R.id.board;
    public static int resetButton = R.id.resetButton;
    public static int undoButton = R.id.undoButton;
}
