package app.resources;

import bradezo.easter.pack.R;

/** Drawable ids. */
public class DrawableIds {
    public static int logoDrawable = R.drawable.logo;
    public static int menuDrawable = R.drawable.menu;
    public static int backDrawable = R.drawable.back;
    public static int splashDrawable = R.drawable.splash;
    public static int placeholderDrawable = R.drawable.placeholder;
    public static int resizeIcon = R.drawable.pumpkin_resize;
    public static int rotateBackIcon = R.drawable.pumpkin_rotate_back;
    public static int rotateForwardIcon = R.drawable.pumpkin_rotate_forward;
    public static int bringToFrontIcon = R.drawable.pumpkin_to_front;
    public static int deleteIcon = R.drawable.pumpkin_delete;
    public static int brushSmall = R.drawable.scratch_brush_small;
    public static int brushMedium = R.drawable.scratch_brush_medium;
    public static int brushLarge = R.drawable.scratch_brush_large;
    public static int grayButton = R.drawable.scratch_gray;
    public static int colorButton = R.drawable.scratch_color;
    public static int hideButton = R.drawable.scratch_hide;
    public static int shareButton = R.drawable.scratch_share;
}
