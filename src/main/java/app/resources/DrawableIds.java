package app.resources;

import bradezo.easter.pack.R;

/** Drawable ids. */
public class DrawableIds {
    public static int logoDrawable = R.drawable.logo;
    public static int menuDrawable = R.drawable.menu;
    public static int backDrawable = R.drawable.back;
    public static int splashDrawable = R.drawable.splash;
    public static int placeholderDrawable = R.drawable.placeholder;
    public static int repeatCorrect = R.drawable.repeat_correct;
    public static int repeatIncorrect = R.drawable.repeat_incorrect;
    public static int repeatWin = R.drawable.repeat_win;
    public static int repeatGameOver = R.drawable.repeat_game_over;
}
