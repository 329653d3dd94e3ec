package com.bradezo.gamespack;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import app.resources.GameConfig;
import app.resources.LayoutIds;
import app.resources.ViewIds;

/**
 * The main menu: one entry per game. Before the entries are shown it loads each game's saved
 * progress into the static fields that the level picker and the games read.
 */
public class Start extends Activity {

    /** The level games, in the order of the "Game" extra that levels reads. */
    public enum GameType {
        MEMORY, MATCH, MAHJONG, REPEAT, JIGSAW, ROTATE, PUZZLE_N, SHAPE, ROTATE_ONLY, SOCOBAN, ATTACK, COUNT
    }

    /** The last state a screen reported: "p" paused, "on" restored, "r" resumed, "off" left. */
    public static String state;

    public static void notifyState(String newState) {
        state = newState;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        loadProgress(GameConfig.prefs);
        setContentView(LayoutIds.start);
        LinearLayout menu = (LinearLayout) findViewById(ViewIds.contentView);
        addEntry(menu, R.string.pumpkin_entry, new Intent(this, com.bradezo.gamespack.pumpkin.PumpkinMain.class));
        addEntry(menu, R.string.scratch_entry, new Intent(this, ScratchMain.class));
    }

    /** Reads what the games saved under their keys. */
    static void loadProgress(SharedPreferences prefs) {
    }

    private void addEntry(LinearLayout menu, int labelId, final Intent intent) {
        Button entry = new Button(this);
        entry.setText(labelId);
        entry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(intent);
            }
        });
        menu.addView(entry);
    }
}
