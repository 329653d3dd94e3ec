/*
 * Sets up a full-screen activity with no title bar, sets its layout and passes any launch intent
 * to handleIntent. On first creation it shows the fragment from createInitialFragment. On
 * recreation it shows nothing new, because the fragment manager restores the earlier fragments
 * itself. Subclasses can change the layout, and its container id must match getContainerId.
 */
package com.bradezo.gamespack.hexagon;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.bradezo.gamespack.ViewIds;
import com.bradezo.gamespack.LayoutIds;

public abstract class BaseAppActivity extends BaseActivity {

    /*****************************************************************
     * Overriding methods
     ****************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request and full-screen flags come before setContentView, since window
        // features must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getLayoutResId());

        // Handle intent if it exists
        Intent intent = getIntent();
        if (intent != null) {
            // Runs before the initial fragment is created, so a subclass can read intent data that
            // createInitialFragment then uses.
            handleIntent(intent);
        }

        // Check whether we're recreating a previously destroyed instance
        if (savedInstanceState == null) {
            // A subclass may return null, in which case no fragment is shown.
            BaseFragment mainFragment = createInitialFragment();
            if (mainFragment != null) {
                showFragment(mainFragment);
            }
        }
        // Else, Fragment already available
    }

    /*****************************************************************
     * Template methods
     ****************************************************************/

    protected abstract BaseFragment createInitialFragment();

    /**
     * Subclasses that override this must keep a view with the container id in their layout.
     */
    protected int getLayoutResId() {
        return LayoutIds.baseApp;
    }

    @Override
    protected int getContainerId() {
        return ViewIds.fragmentContainer;
    }

    /**
     * Empty by default; subclasses override it to read launch extras.
     */
    protected void handleIntent(Intent intent) {

    }
}
