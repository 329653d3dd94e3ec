package app.resources;

import bradezo.easter.pack.R;

/** Layout ids. */
public class LayoutIds {
    public static int start = R.layout.start;
    public static int mainLayout = R.layout.rotate_main;
    public static int noAdsLayout = R.layout.rotate_no_ads;
    public static int rotatePuzzle = R.layout.rotate_puzzle;
    public static int wordMain = R.layout.word_main;
    public static int wordSuccess = R.layout.word_success;
    public static int wordYesNo = R.layout.word_yes_no;
}
