/*
 * Shows the screen after a solved word and decides where its next button leads. It uses the static
 * WordMain.currentLevel and two values in the shared preferences file: the level count written by
 * WordMain and the highest level reached. On the last level the button resets currentLevel to 1;
 * otherwise it advances it and records any new highest level. Either way, and on back, WordMain is
 * brought to the front with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.bradezo.gamespack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.bradezo.framework_library.AdManager;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class WordSuccess extends Activity {

    // Class variable
    private static SharedPreferences prefs;

    // Object variable
    private int level;


    // Method implementations
    private int getSavedLevel() {
        // prefs is assigned only in onCreate, so these helpers must run after it.
        return prefs.getInt("Level_en", 0);
    }

    private int getLevelCount() {
        // -1 means WordMain has not stored a level count yet.
        return prefs.getInt("NoLevels", -1);
    }

    private void saveLevel(int level) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Level_en", level);
        editor.commit();
    }
    
	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, WordMain.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	@Override
	@SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LayoutIds.wordSuccess);
	
		prefs = getSharedPreferences("Learn2Spell", Context.MODE_PRIVATE);
		level = WordMain.currentLevel;
		Button nextButton = (Button)findViewById(ViewIds.nextButton);
		// A level at or past the count is treated as the last one, and with no stored count (-1)
		// every level is. Example: with count 20, level 20 takes this branch and level 5 advances
		// to 6.
		if (level >= getLevelCount()) {
			nextButton.setBackgroundResource(DrawableIds.lastLevelButtonDrawable);
			nextButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					WordMain.currentLevel = 1;
                    AdManager.update();

                    Intent i = new Intent(WordSuccess.this, WordMain.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
				}
			});
		} else {
			nextButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Pre-increments the shared level and saves it only if it beats the stored
					// highest level, so replaying an earlier level never lowers saved progress.
					if (++WordMain.currentLevel > getSavedLevel()) {
						saveLevel(WordMain.currentLevel);
					}

                    AdManager.update();

                    Intent i = new Intent(WordSuccess.this, WordMain.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
				}
			});
		}
	}
}
