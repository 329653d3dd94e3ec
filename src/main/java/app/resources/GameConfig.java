/*
 * Keeps the state that the games share as public static fields: the preferences handle and its
 * editor, the activity in front, resource ids and lists, sound settings and decoded bitmaps.
 * Nothing here is final or synchronized, so every screen reads and writes the fields directly. The
 * bitmap fields stay null until init has run with a Context.
 */
package app.resources;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import bradezo.easter.pack.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The games' shared state: the preferences, and the resource ids and lists that Open fills.
 */
public class GameConfig {
    public static String PREFS_NAME;
    /**
     * Start.loadProgress calls getInt on this handle, so it must be set before the Start screen is
     * created.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    /**
     * LifecycleCallbacks sets this on each resume and clears it when that activity is destroyed,
     * so it can be null while no activity is in front.
     */
    public static Activity currentActivity;

    public static int slotOne, slotTwo, slotThree;
    public static Integer[] lockedIds;
    public static int layoutMain;
    public static int viewMain;
    public static int drawableOne;
    public static int placeholderDrawable;
    public static int backDrawable;

    public static int titleRef, subtitleRef, footerRef, headerRef, badgeRef, starRef, coinRef,
            gemRef, keyRef;
    public static int firstTextRef, secondTextRef, thirdTextRef, fourthTextRef, fifthTextRef,
            sixthTextRef, seventhTextRef, eighthTextRef, ninthTextRef, tenthTextRef,
            eleventhTextRef, twelfthTextRef, thirteenthTextRef, fourteenthTextRef,
            fifteenthTextRef, sixteenthTextRef, seventeenthTextRef, eighteenthTextRef,
            nineteenthTextRef, twentiethTextRef;

    /**
     * Both lists start empty and are never replaced here, so every reader shares the same mutable
     * list.
     */
    public static List<Integer> ids = new ArrayList<>();
    public static List<Integer> otherIds = new ArrayList<>();

    public static List<Integer> primaryDrawables;
    public static List<Integer> secondaryDrawables;

    /** Drawables found by name: p1, p2, ...; im1, ...; n1, ...; nred1, ...; ngreen1, ... */
    public static List<Integer> pDrawables;
    public static List<Integer> imDrawables;
    public static List<Integer> nDrawables;
    public static List<Integer> nredDrawables;
    public static List<Integer> ngreenDrawables;

    /** The dot game's pages: the corners of each page's figure, 0 for a circle. */
    public static List<Integer> pages = Arrays.asList(0, 3, 4, 5, 6, 8);

    /**
     * Sound is on by default, and soundResIds holds the single sound played for a solved puzzle.
     */
    public static boolean soundEnabled = true;
    public static Integer[] soundResIds = {R.raw.puzzle_solved};
    public static int dialogLayoutId = R.layout.puzzle_dialog;
    public static int dialogImageId = R.id.puzzle_dialog_image;
    public static int backgroundResId = R.drawable.puzzle_frame;

    public static Bitmap correctBitmap;
    public static Bitmap wrongBitmap;
    public static Bitmap winBitmap;
    public static Bitmap gameOverBitmap;

    /**
     * Each decode reads the resource again, so a second call replaces the three bitmaps with new
     * copies.
     */
    public static void init(Context context) {
        correctBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.correctDrawable);
        wrongBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.wrongDrawable);
        winBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.winDrawable);
    }
}
