package app.resources;

import bradezo.easter.pack.R;

/** View ids. */
public class ViewIds {
    public static int contentView = R.id.content_view;
    public static int adContainer = R.id.adContainer;
    public static int shapeView = R.id.shapeView;
    public static int colorButton = R.id.colorButton;
    public static int repeatView = R.id.repeatView;
}
