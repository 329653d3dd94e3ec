/*
 * Tracks the resumed activity in GameConfig.currentActivity for code that has no activity of its
 * own; only the resume and destroy callbacks do anything.
 */
package app.resources;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Keeps GameConfig.currentActivity on the activity in front. */
public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
        GameConfig.currentActivity = activity;
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
        // The check compares by identity, so a late destroy of an activity that was already
        // replaced does not clear the one resumed after it.
        if (GameConfig.currentActivity == activity) GameConfig.currentActivity = null;
    }
}
