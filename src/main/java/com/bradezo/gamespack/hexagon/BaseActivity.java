/*
 * A base activity that shows one fragment at a time in a container whose id a subclass supplies.
 * showFragment replaces the current fragment and pushes the change onto the back stack, tagged
 * with the fragment's simple class name. goBack and the back key pop entries until only one is
 * left; with one entry left, they finish the activity instead of leaving the container empty.
 */
package com.bradezo.gamespack.hexagon;

import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

public abstract class BaseActivity extends AppCompatActivity {

    /*****************************************************************
     * Constructors
     ****************************************************************/

    public BaseActivity() {
        this.getClass().getSimpleName();
    }

    /*****************************************************************
     * Fragments management
     ****************************************************************/

    public void showFragment(BaseFragment fragment) {
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The class simple name serves as both the fragment tag and the back-stack entry name.
            ft.replace(getContainerId(), fragment, fragment.getClass().getSimpleName());
            ft.addToBackStack(fragment.getClass().getSimpleName());
            ft.commit();
        }
    }

    public void goBack() {
        // Pops only while more than one entry remains, so the first fragment shown is never
        // popped; with one entry, or none, the activity finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();

        } else {
            finish();
        }
    }

    /**
     * Id of the view in the subclass's layout that holds the fragments; it must exist in that
     * layout.
     */
    protected abstract int getContainerId();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and the activity finishes when one entry is on the back stack.
        // Other keys get default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode
                && getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
