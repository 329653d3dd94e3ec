package app.resources;

import bradezo.easter.pack.R;

/** View ids. */
public class ViewIds {
    public static int contentView = R.id.content_view;
    public static int adContainerId = R.id.rotate_ad_container;
    public static int rotateViewId = R.id.rotate_view;
    public static int rotateButtonId = R.id.rotate_button;
    public static int adView = R.id.rotate_puzzle_ad;
    public static int puzzleView = R.id.rotate_puzzle_view;
    public static int hintButton = R.id.rotate_puzzle_hint;
}
