package app.resources;

import bradezo.easter.pack.R;

/** Drawable ids. */
public class DrawableIds {
    public static int logoDrawable = R.drawable.logo;
    public static int menuDrawable = R.drawable.menu;
    public static int backDrawable = R.drawable.back;
    public static int splashDrawable = R.drawable.splash;
    public static int placeholderDrawable = R.drawable.placeholder;
    public static int particleDrawable1 = R.drawable.word_particle1;
    public static int particleDrawable2 = R.drawable.word_particle2;
    public static int particleDrawable3 = R.drawable.word_particle3;
    public static int particleDrawable4 = R.drawable.word_particle4;
    public static int particleDrawable5 = R.drawable.word_particle5;
    public static int particleDrawable6 = R.drawable.word_particle6;
    public static int lastLevelButtonDrawable = R.drawable.word_last_level;
}
