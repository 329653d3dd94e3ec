/*
 * Gives every screen's layout a static int field holding its layout resource id. Several games
 * have two layouts as separate ids, one named for a banner or ads and one without.
 */
package app.resources;

import bradezo.easter.pack.R;

/** Layout ids. */
public class LayoutIds {
    /**
     * Start sets this layout as its content view and looks in it for a LinearLayout with id
     * ViewIds.contentView to hold the menu buttons.
     */
    public static int start = R.layout.start;
    public static int mainLayout = R.layout.rotate_main;
    public static int noAdsLayout = R.layout.rotate_no_ads;
    public static int rotatePuzzle = R.layout.rotate_puzzle;
    public static int wordMain = R.layout.word_main;
    public static int wordSuccess = R.layout.word_success;
    public static int wordYesNo = R.layout.word_yes_no;
    public static int bannerLayout = R.layout.dot_banner_layout;
    public static int noBannerLayout = R.layout.dot_layout;
    public static int GOMOKU_MAIN = R.layout.gomoku_main;
    /**
     * GomokuHelp shows this layout and makes ViewIds.HELP_BACK_BUTTON_ID in it close the screen.
     */
    public static int GOMOKU_HELP = R.layout.gomoku_help;
    public static int memoryWithBanner = R.layout.memory_with_banner;
    public static int memoryWithoutBanner = R.layout.memory_without_banner;
    public static int withAds = R.layout.match_with_ads;
    public static int withoutAds = R.layout.match_without_ads;
    public static int gameWithBanner = R.layout.ball_color_with_banner;
    public static int gameWithoutBanner = R.layout.ball_color_without_banner;
    public static int jigsawAdLayout = R.layout.jigsaw_main;
    public static int gameAdLayout = R.layout.puzzle8_main;
    public static int shapeLayout = R.layout.shape_layout;
    public static int repeatMain = R.layout.repeat_main;
    public static int sokobanMain = R.layout.sokoban_main;
    public static int halloweenAttack = R.layout.halloween_attack;
    public static int main = R.layout.pumpkin_main;
    public static int grid = R.layout.grid;
    public static int scratch = R.layout.scratch_main;
}
