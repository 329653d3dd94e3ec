package app.resources;

import bradezo.easter.pack.R;

/** View ids. */
public class ViewIds {
    public static int contentView = R.id.content_view;
    public static int gridView = R.id.gridView;
    public static int bannerContainer = R.id.bannerContainer;
    public static int memoryView = R.id.memoryView;
    public static int adContainer = R.id.adContainer;
    public static int matchView = R.id.matchView;
    public static int header = R.id.header;
    public static int colorButtons = R.id.colorButtons;
    public static int controls = R.id.controls;
}
