/*
 * Plays the word games by clicking their views. Progress lives both in WordMain's static
 * currentLevel and in the Learn2Spell preferences under Level_en. Each screen is built from the
 * intent that the previous screen started.
 */
package com.bradezo.gamespack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.resources.ViewIds;
import bradezo.easter.pack.Open;

@RunWith(RobolectricTestRunner.class)
public class WordGameTest {

    @Before
    public void soundsPlay() {
        // Gives every sound source a 200 ms length and no preparation delay, so the games' media
        // players can load and play under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** Opens the app as Android would and taps the Start entry with the given label. */
    private static <T extends Activity> T openFromStart(String label, Class<T> type) {
        Open open = Robolectric.buildActivity(Open.class).setup().get();
        Start start = Robolectric.buildActivity(Start.class, shadowOf(open).getNextStartedActivity()).setup().get();
        ViewGroup menu = start.findViewById(ViewIds.contentView);
        for (int i = 0; i < menu.getChildCount(); i++) {
            Button entry = (Button) menu.getChildAt(i);
            if (entry.getText().toString().equals(label)) entry.performClick();
        }
        Intent intent = shadowOf(start).getNextStartedActivity();
        // Fails early if the label opened a different screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void tapLetters(Activity game, String letters) {
        ViewGroup grid = game.findViewById(ViewIds.letterGrid);
        for (char c : letters.toCharArray()) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                Button b = (Button) grid.getChildAt(i);
                // Only visible buttons count, and the break stops at the first match, so each
                // character taps at most one button.
                if (b.getVisibility() == View.VISIBLE && b.getText().toString().equals(String.valueOf(c))) {
                    b.performClick();
                    break;
                }
            }
        }
        // 600 ms of looper time lets any delayed check of the answer run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void spellingTheWordOpensSuccessAndNextShowsTheNextWord() {
        // currentLevel is static and outlives earlier tests, so it is reset here; level 0 is CAT.
        WordMain.currentLevel = 0;
        WordMain game = openFromStart("Word", WordMain.class);
        tapLetters(game, "TAC");
        // TAC fills the slots in the wrong order, so no success screen starts.
        assertNull(shadowOf(game).getNextStartedActivity());
        ViewGroup answer = game.findViewById(ViewIds.answerRow);
        // Tapping a filled slot empties it. After slots 0 and 2 are cleared, A stays in slot 1,
        // and C then T fill the gaps to make CAT.
        answer.getChildAt(0).performClick();
        assertEquals("", ((Button) answer.getChildAt(0)).getText().toString());
        answer.getChildAt(2).performClick();
        tapLetters(game, "CT");

        Intent success = shadowOf(game).getNextStartedActivity();
        assertEquals(WordSuccess.class.getName(), success.getComponent().getClassName());
        WordSuccess screen = Robolectric.buildActivity(WordSuccess.class, success).setup().get();
        screen.findViewById(ViewIds.nextButton).performClick();
        assertEquals(1, WordMain.currentLevel);
        // Next both advances and saves the level, and the reopen below relies on that.
        assertEquals(1, screen.getSharedPreferences("Learn2Spell", Context.MODE_PRIVATE).getInt("Level_en", 0));
        assertEquals(WordMain.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A new start of the app reads the saved level back: Word opens at SUN.
        WordMain.currentLevel = 0;
        WordMain again = openFromStart("Word", WordMain.class);
        // The saved Level_en of 1 overrides the reset to 0.
        assertEquals(1, WordMain.currentLevel);
        tapLetters(again, "SUN");
        assertEquals(WordSuccess.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterTheReplayOfTheFirstWordPlayGoesOnFromLevelOne() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Learn2Spell", Context.MODE_PRIVATE)
                .edit().putInt("Level_en", 5).commit();
        // Even with Level_en at 5, the word shown is CAT, and Next after it goes to level 1, not
        // 6.
        WordMain game = openFromStart("Word", WordMain.class);
        tapLetters(game, "CAT");
        WordSuccess screen = Robolectric.buildActivity(WordSuccess.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        screen.findViewById(ViewIds.nextButton).performClick();
        assertEquals(1, WordMain.currentLevel);
    }

    @Test
    public void yesNoGoesOnAfterARightAnswerAndEndsAfterAWrongOne() {
        WordYesNo game = openFromStart("Yes/No", WordYesNo.class);
        // Picks Yes when the choice shown is the answer and No otherwise, so this first press is
        // always right.
        game.findViewById(game.choiceIndex == game.answerIndex ? ViewIds.yesButton : ViewIds.noButton).performClick();
        assertEquals(1, WordYesNo.roundCount);
        assertFalse(game.isFinishing());
        // The reversed test picks the wrong button, which finishes the activity.
        game.findViewById(game.choiceIndex == game.answerIndex ? ViewIds.noButton : ViewIds.yesButton).performClick();
        assertTrue(game.isFinishing());
    }
}
