/*
 * Gathers string resource ids under short names, copied from R.string when the class loads. The
 * fields are not final, so a value assigned at run time replaces the id for every later reader.
 */
package resources;

import bradezo.easter.pack.R;

/** String ids. */
public class StringIds {
    public static int levelDialogTitle = R.string.dot_level_title;
    public static int DIALOG_TITLE = R.string.gomoku_size_title;
    public static int permissionMessage = R.string.pumpkin_permission_message;
    public static int ok = R.string.pumpkin_ok;
    public static int exitQuestion = R.string.pumpkin_exit_question;
    public static int cancel = R.string.pumpkin_cancel;
    public static int imageSaved = R.string.pumpkin_image_saved;
    public static int imageNotSaved = R.string.pumpkin_image_not_saved;
    public static int permissionButton = R.string.scratch_permission_button;
}
