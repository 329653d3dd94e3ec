/*
 * Builds the menu at run time. onCreate loads saved progress, sets the start layout and adds one
 * button per game to its LinearLayout. The level games open the levels screen with their GameType
 * ordinal as the "Game" extra; the rest open their own activity directly. loadProgress copies each
 * game's highest open level and best scores from the preferences into that game's static fields
 * each time the menu is created.
 */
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

import com.bradezo.gamespack.ball_color.BallColorMain;
import com.bradezo.gamespack.dot_game.DotMain;
import com.bradezo.gamespack.halloween_attack.HalloweenAttackMain;
import com.bradezo.gamespack.mahjong.MahjongMain;
import com.bradezo.gamespack.match.MatchMain;
import com.bradezo.gamespack.memory.MemoryMain;
import com.bradezo.gamespack.pumpkin.PumpkinMain;
import com.bradezo.gamespack.puzzle.PuzzleMain;
import com.bradezo.gamespack.puzzle8.Puzzle8Main;
import com.bradezo.gamespack.repeat.RepeatMain;
import com.bradezo.gamespack.rotate.RotateMain;
import com.bradezo.gamespack.rotate_puzzle.RotatePuzzleMain;
import com.bradezo.gamespack.shape.ShapeMain;
import com.bradezo.gamespack.sokoban.SokobanMain;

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
        /**
         * levels receives the ordinal, so inserting or reordering constants changes which game
         * each number means.
         */
        MEMORY, MATCH, MAHJONG, REPEAT, JIGSAW, ROTATE, PUZZLE_N, SHAPE, ROTATE_ONLY, SOCOBAN, ATTACK, COUNT
    }

    /** The last state a screen reported: "p" paused, "on" restored, "r" resumed, "off" left. */
    public static String state;

    /**
     * This only stores the value; nothing shown reads it.
     */
    public static void notifyState(String newState) {
        state = newState;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // GameConfig.prefs must already be set, because loadProgress reads from it directly.
        loadProgress(GameConfig.prefs);
        // The word game's level lives in its own preferences file under "Level_en" rather than in
        // GameConfig.prefs, and it reads 0 when nothing was saved.
        WordMain.currentLevel = getSharedPreferences("Learn2Spell", MODE_PRIVATE).getInt("Level_en", 0);
        setContentView(LayoutIds.start);
        LinearLayout menu = (LinearLayout) findViewById(ViewIds.contentView);
        // The buttons are added in call order.
        addEntry(menu, R.string.memory_entry, openLevels(GameType.MEMORY));
        addEntry(menu, R.string.match_entry, openLevels(GameType.MATCH));
        addEntry(menu, R.string.mahjong_entry, openLevels(GameType.MAHJONG));
        addEntry(menu, R.string.repeat_entry, openLevels(GameType.REPEAT));
        addEntry(menu, R.string.jigsaw_entry, openLevels(GameType.JIGSAW));
        addEntry(menu, R.string.rotate_puzzle_entry, openLevels(GameType.ROTATE));
        addEntry(menu, R.string.puzzle_entry, openLevels(GameType.PUZZLE_N));
        addEntry(menu, R.string.shape_entry, openLevels(GameType.SHAPE));
        addEntry(menu, R.string.rotate_entry, openLevels(GameType.ROTATE_ONLY));
        addEntry(menu, R.string.sokoban_entry, openLevels(GameType.SOCOBAN));
        addEntry(menu, R.string.attack_entry, openLevels(GameType.ATTACK));
        addEntry(menu, R.string.count_entry, openLevels(GameType.COUNT));
        // These six games skip the level picker and open their own activity.
        addEntry(menu, R.string.dot_entry, new Intent(this, DotMain.class));
        addEntry(menu, R.string.gomoku_entry, new Intent(this, GomokuMain.class));
        addEntry(menu, R.string.pumpkin_entry, new Intent(this, PumpkinMain.class));
        addEntry(menu, R.string.scratch_entry, new Intent(this, ScratchMain.class));
        addEntry(menu, R.string.word_entry, new Intent(this, WordMain.class));
        addEntry(menu, R.string.word_yes_no_entry, new Intent(this, WordYesNo.class));
    }

    /** Reads what the games saved under their keys. */
    static void loadProgress(SharedPreferences prefs) {
        // Every getInt defaults to 0, so with nothing saved each game starts at level 0 with no
        // best scores.
        MemoryMain.highestLevel = prefs.getInt("LastOpenLevel", 0);
        // There is one best score per level, and the keys count from 1, so bestTries[0] comes from
        // "BestScoreLevel1".
        MemoryMain.bestTries = new int[MemoryMain.levelSizes.length];
        for (int i = 0; i < MemoryMain.bestTries.length; i++) MemoryMain.bestTries[i] = prefs.getInt("BestScoreLevel" + (i + 1), 0);
        MatchMain.maxLevel = prefs.getInt("MatchLastOpenLevel", 0);
        MatchMain.bestScores = new int[MatchMain.LEVEL_SIZES.length];
        // This uses the same scheme with a "Match" prefix, so bestScores[2] reads
        // "MatchBestScoreLevel3".
        for (int i = 0; i < MatchMain.bestScores.length; i++) MatchMain.bestScores[i] = prefs.getInt("MatchBestScoreLevel" + (i + 1), 0);
        // The ball colour game's level is read under the "Count" key.
        BallColorMain.maxLevel = prefs.getInt("CountLastOpenLevel", 0);
        PuzzleMain.maxLevel = prefs.getInt("JigsawLastOpenLevel", 0);
        Puzzle8Main.maxLevel = prefs.getInt("Puzzle8LastOpenLevel", 0);
        ShapeMain.maxLevel = prefs.getInt("ShapeLastOpenLevel", 0);
        RepeatMain.maxLevel = prefs.getInt("RepeatLastOpenLevel", 0);
        RotateMain.highestLevel = prefs.getInt("RotateLastOpenLevel", 0);
        RotatePuzzleMain.maxLevel = prefs.getInt("RotateJigsawLastOpenLevel", 0);
        SokobanMain.maxLevel = prefs.getInt("SokobanLastOpenLevel", 0);
        HalloweenAttackMain.maxLevel = prefs.getInt("AttackLastOpenLevel", 0);
        MahjongMain.maxLevel = prefs.getInt("MahjongLastOpenLevel", 0);
    }

    /** The level picker of one level game; levels reads the game from the "Game" extra. */
    private Intent openLevels(GameType game) {
        // JIGSAW, the fifth constant, is sent as 4.
        return new Intent(this, levels.class).putExtra("Game", game.ordinal());
    }

    private void addEntry(LinearLayout menu, int labelId, final Intent intent) {
        Button entry = new Button(this);
        entry.setText(labelId);
        entry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The same Intent is started on every click, carrying the extra it was built with.
                startActivity(intent);
            }
        });
        menu.addView(entry);
    }
}
