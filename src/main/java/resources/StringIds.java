package resources;

import bradezo.easter.pack.R;

/** String ids. */
public class StringIds {
    public static int levelDialogTitle = R.string.dot_level_title;
    public static int DIALOG_TITLE = R.string.gomoku_size_title;
}
