/*
 * Reads the default display's metrics and caches the last result, so callers without a
 * WindowManager can still get it.
 */
package common;

import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The default display's metrics. The no-argument form returns the copy that the last
 * getDisplayMetrics(WindowManager) call read.
 */
public class DisplayUtil {
    /**
     * Until the first getDisplayMetrics(WindowManager) call, this is a fresh DisplayMetrics whose
     * sizes are still 0.
     */
    private static DisplayMetrics metrics = new DisplayMetrics();

    public static DisplayMetrics getDisplayMetrics(WindowManager windowManager) {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Replaces the cached object instead of filling it, so a DisplayMetrics handed out earlier
        // keeps its old values.
        metrics = dm;
        return dm;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return metrics;
    }
}
