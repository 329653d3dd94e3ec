/*
 * Shows the Gomoku rules, and its back button finishes this activity to return to the screen that
 * opened it.
 */
package com.bradezo.gamespack;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.resources.LayoutIds;
import app.resources.ViewIds;

/**
 * The Gomoku rules, with a button back to the game.
 */
public class GomokuHelp extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.GOMOKU_HELP);
        findViewById(ViewIds.HELP_BACK_BUTTON_ID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
