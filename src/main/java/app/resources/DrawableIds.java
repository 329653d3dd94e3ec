package app.resources;

import bradezo.easter.pack.R;

/** Drawable ids. */
public class DrawableIds {
    public static int logoDrawable = R.drawable.logo;
    public static int menuDrawable = R.drawable.menu;
    public static int backDrawable = R.drawable.back;
    public static int splashDrawable = R.drawable.splash;
    public static int placeholderDrawable = R.drawable.placeholder;
    public static int boxDrawable = R.drawable.sokoban_box;
    public static int floorDrawable = R.drawable.sokoban_floor;
    public static int playerDrawable = R.drawable.sokoban_player;
    public static int goalDrawable = R.drawable.sokoban_goal;
    public static int wallDrawable = R.drawable.sokoban_wall;
    public static int winDrawable = R.drawable.sokoban_complete;
}
