package app.resources;

import bradezo.easter.pack.R;

/** Drawable ids. */
public class DrawableIds {
    public static int logoDrawable = R.drawable.logo;
    public static int menuDrawable = R.drawable.menu;
    public static int backDrawable = R.drawable.back;
    public static int splashDrawable = R.drawable.splash;
    public static int placeholderDrawable = R.drawable.placeholder;
    public static int levelUnlocked = R.drawable.levels_unlocked;
    public static int levelLocked = R.drawable.levels_locked;
    public static int correctDrawable = R.drawable.ball_color_correct;
    public static int wrongDrawable = R.drawable.ball_color_wrong;
}
