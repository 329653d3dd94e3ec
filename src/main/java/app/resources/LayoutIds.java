package app.resources;

import bradezo.easter.pack.R;

/** Layout ids. */
public class LayoutIds {
    public static int start = R.layout.start;
    public static int mainLayout = R.layout.rotate_main;
    public static int grid = R.layout.levels_grid;
    public static int memoryWithBanner = R.layout.memory_with_banner;
    public static int memoryWithoutBanner = R.layout.memory_without_banner;
    public static int withAds = R.layout.match_with_ads;
    public static int withoutAds = R.layout.match_without_ads;
    public static int gameWithBanner = R.layout.ball_color_with_banner;
    public static int gameWithoutBanner = R.layout.ball_color_without_banner;
}
