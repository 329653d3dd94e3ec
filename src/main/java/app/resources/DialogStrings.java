/*
 * Holds the array resource ids that the level, language and Gomoku board-size choice dialogs list.
 */
package app.resources;

import bradezo.easter.pack.R;

/** The item lists of the games' choice dialogs. */
public class DialogStrings {
    public static int levelItems = R.array.dot_level_items;
    public static int languageItems = R.array.dot_language_items;
    public static int SIZE_ITEMS = R.array.gomoku_size_items;
}
