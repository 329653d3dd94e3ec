package app.resources;

import bradezo.easter.pack.R;

/** View ids. */
public class ViewIds {
    public static int contentView = R.id.content_view;
    public static int adContainer = R.id.ad_container;
    public static int boardView = R.id.board_view;
    public static int boardFrame = R.id.board_frame;
}
