/*
 * Compares the current configuration's screen width, in dp, against a threshold so that layouts
 * can branch on screen size.
 */
package common;

import android.content.res.Resources;

public class ScreenSizeUtil {
    /** True when the screen is at least dp density-independent pixels wide. */
    public static boolean isWidthAtLeast(int dp, Resources res) {
        return res.getConfiguration().screenWidthDp >= dp;
    }
}
