package app.resources;

import bradezo.easter.pack.R;

/** View ids. */
public class ViewIds {
    public static int contentView = R.id.content_view;
    public static int gridView = R.id.gridView;
    public static int adLayout = R.id.adLayout;
    public static int pumpkinView = R.id.pumpkinView;
    public static int pumpkinButton = R.id.pumpkinButton;
    public static int rotButton = R.id.rotButton;
    public static int nosButton = R.id.nosButton;
    public static int glazaButton = R.id.glazaButton;
    public static int shareButton = R.id.shareButton;
    public static int adContainer = R.id.adContainer;
    public static int scratchView = R.id.scratchView;
    public static int hideButton = R.id.hideButton;
    public static int brushButton = R.id.brushButton;
    public static int grayButton = R.id.grayButton;
    public static int colorButton = R.id.colorButton;
}
