/*
 * Gives every game's pictures a static int field holding its drawable resource id, so game code
 * reaches them through one class. The fields are set when the class loads and are not final, so
 * any code may swap an id, and every later reader then gets the new picture.
 */
package app.resources;

import bradezo.easter.pack.R;

/** Drawable ids. */
public class DrawableIds {
    public static int logoDrawable = R.drawable.logo;
    public static int menuDrawable = R.drawable.menu;
    public static int backDrawable = R.drawable.back;
    public static int splashDrawable = R.drawable.splash;
    public static int placeholderDrawable = R.drawable.placeholder;
    /**
     * The six particle pictures are separate fields rather than an array, so code cannot pick one
     * by an index.
     */
    public static int particleDrawable1 = R.drawable.word_particle1;
    public static int particleDrawable2 = R.drawable.word_particle2;
    public static int particleDrawable3 = R.drawable.word_particle3;
    public static int particleDrawable4 = R.drawable.word_particle4;
    public static int particleDrawable5 = R.drawable.word_particle5;
    public static int particleDrawable6 = R.drawable.word_particle6;
    public static int lastLevelButtonDrawable = R.drawable.word_last_level;
    public static int previousDrawable = R.drawable.dot_previous;
    public static int nextDrawable = R.drawable.dot_next;
    public static int levelDrawable = R.drawable.dot_level;
    public static int languageDrawable = R.drawable.dot_language;
    /**
     * The Gomoku stone and board fields have upper-case names, but like the rest they are mutable.
     */
    public static int BLACK_STONE = R.drawable.gomoku_black_stone;
    public static int WHITE_STONE = R.drawable.gomoku_white_stone;
    public static int BOARD_BACKGROUND = R.drawable.gomoku_board;
    public static int levelUnlocked = R.drawable.levels_unlocked;
    public static int levelLocked = R.drawable.levels_locked;
    /**
     * GameConfig.init decodes this field and wrongDrawable into bitmaps, so changing either after
     * init leaves the bitmaps it already decoded unchanged.
     */
    public static int correctDrawable = R.drawable.ball_color_correct;
    public static int wrongDrawable = R.drawable.ball_color_wrong;
    public static int repeatCorrect = R.drawable.repeat_correct;
    public static int repeatIncorrect = R.drawable.repeat_incorrect;
    public static int repeatGameOver = R.drawable.repeat_game_over;
    /**
     * These are the Sokoban tiles, the player and the finished picture; GameConfig.init also
     * decodes winDrawable into winBitmap.
     */
    public static int boxDrawable = R.drawable.sokoban_box;
    public static int floorDrawable = R.drawable.sokoban_floor;
    public static int playerDrawable = R.drawable.sokoban_player;
    public static int goalDrawable = R.drawable.sokoban_goal;
    public static int wallDrawable = R.drawable.sokoban_wall;
    public static int winDrawable = R.drawable.sokoban_complete;
    /**
     * These are the pumpkin game's five edit icons: resize, turn back, turn forward, bring to
     * front and delete.
     */
    public static int resizeIcon = R.drawable.pumpkin_resize;
    public static int rotateBackIcon = R.drawable.pumpkin_rotate_back;
    public static int rotateForwardIcon = R.drawable.pumpkin_rotate_forward;
    public static int bringToFrontIcon = R.drawable.pumpkin_to_front;
    public static int deleteIcon = R.drawable.pumpkin_delete;
    /**
     * These are the scratch game's three brush sizes and its grey, colour, hide and share buttons.
     */
    public static int brushSmall = R.drawable.scratch_brush_small;
    public static int brushMedium = R.drawable.scratch_brush_medium;
    public static int brushLarge = R.drawable.scratch_brush_large;
    public static int grayButton = R.drawable.scratch_gray;
    public static int colorButton = R.drawable.scratch_color;
    public static int hideButton = R.drawable.scratch_hide;
    public static int shareButton = R.drawable.scratch_share;
}
