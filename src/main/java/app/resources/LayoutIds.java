package app.resources;

import bradezo.easter.pack.R;

/** Layout ids. */
public class LayoutIds {
    public static int start = R.layout.start;
    public static int mainLayout = R.layout.rotate_main;
    public static int wordMain = R.layout.word_main;
    public static int wordSuccess = R.layout.word_success;
    public static int wordYesNo = R.layout.word_yes_no;
    public static int bannerLayout = R.layout.dot_banner_layout;
    public static int noBannerLayout = R.layout.dot_layout;
    public static int GOMOKU_MAIN = R.layout.gomoku_main;
    public static int GOMOKU_HELP = R.layout.gomoku_help;
}
