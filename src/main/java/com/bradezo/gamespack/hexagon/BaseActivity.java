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
        // A null fragment is ignored. The fragment's simple class name serves as both its tag and
        // its back-stack entry name.
        if (fragment != null) {
            FragmentTransaction ft = n().a();
            ft.j(getContainerId(), fragment, fragment.getClass().getSimpleName());
            ft.addToBackStack(fragment.getClass().getSimpleName());
            ft.g();
        }
    }

    public void goBack() {
        if (n().e() > 1) {
            n().h();

        } else {
            finish();
        }
    }

    protected abstract int getContainerId();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and the activity finishes when n().e() is 1. Other keys get
        // default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode
                && n().e() == 1) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
