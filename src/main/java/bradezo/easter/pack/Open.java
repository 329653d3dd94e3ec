/*
 * A launch activity that fills shared static configuration and then hands control to Start.
 * onCreate makes the window a full-screen portrait one and writes fixed values into AdConfig,
 * AppSettings and GameConfig. It opens the shared preferences and builds the drawable and
 * string-id lists that GameConfig holds. The order matters: the package name is set before any
 * resource lookup, and preferences are opened before the saved reward time is read. After starting
 * Start, the activity finishes itself on its first resume, so it does not stay on the back stack.
 */
package bradezo.easter.pack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.bradezo.gamespack.Start;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import common.AdConfig;
import config.AppSettings;

import strings.StringRefs;
import app.resources.DrawableIds;
import app.resources.GameConfig;
import app.resources.LayoutIds;
import app.resources.ResourceIdsPrimary;
import app.resources.ViewIds;

public class Open extends Activity {
    /**
     * Read once in onCreate; onConfigurationChanged only delegates to super, so this keeps the
     * configuration seen at creation.
     */
    Configuration configuration;
    /**
     * Set in onCreate to the application context, which outlives this short-lived activity.
     */
    public static Context appContext;
    /**
     * Holds the most recently created instance; it is assigned in onCreate and never cleared here,
     * even after finish.
     */
    static Activity activity;

    // Adds the ids of the drawables prefix1, prefix2, ... up to the first missing one.
    private void collectDrawables(String prefix, List<Integer> dest) {
        // Names are numbered from 1, so the first lookup is prefix + "1". For example, with prefix
        // "n" the scan asks for "n1", "n2" and so on. It never matches "nred1", because each
        // lookup is for an exact name.
        int i = 1;
        while (true) {
            int resId = getResources().getIdentifier(prefix + i, "drawable", AppSettings.packageName);
            // getIdentifier returns 0 when no drawable has that name, so the first gap ends the
            // scan. If p1 to p3 exist but p4 does not, three ids are added and a p5 is never
            // reached.
            if (resId == 0) break;
            dest.add(resId);
            i++;
        }
    }

    /**
     * Android calls this only for configuration changes that the manifest lets the activity handle
     * itself; it adds nothing to the default handling.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sensor portrait allows upright or upside-down portrait according to the device sensor,
        // but never landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // Window features must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The flag is passed again as the mask, so only that bit changes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The volume keys adjust game audio while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // This is only a request; the runtime may ignore it.
        System.gc();
        // The application context is stored rather than the activity, because this activity
        // finishes almost at once.
        appContext = getApplicationContext();
        configuration = getResources().getConfiguration();
        activity = this;

        // The ad fields are assigned here, before AdConfig.init(this) runs further down.
        AdConfig.bannerAdUnitId       = "YOUR_BANNER_AD_UNIT_ID";
AdConfig.interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
AdConfig.rewardedAdUnitId     = "YOUR_REWARDED_AD_UNIT_ID";
AdConfig.appId                = "YOUR_ADMOB_APP_ID";
// Must be set before any getIdentifier call below, including those in collectDrawables, because
// each lookup is scoped to this package name.
AppSettings.packageName       = "bradezo.easter.pack";
AppSettings.scaleSmall        = 1.5f;
AppSettings.scaleLarge        = 1.5f;
// The toggles are fixed constants, assigned before AdConfig.init(this) is called.
AppSettings.firstToggle          = false;
AppSettings.fourthToggle          = true;
AppSettings.secondToggle          = true;
AppSettings.thirdToggle          = true;
AppSettings.sixthToggle          = true;
AppSettings.seventhToggle          = true;
AppSettings.fifthToggle          = true;
AppSettings.eighthToggle          = false;
AppSettings.ninthToggle          = false;
AppSettings.tenthToggle          = false;
AppSettings.eleventhToggle          = false;
AppSettings.twelfthToggle          = true;
AppSettings.thirteenthToggle          = true;
AppSettings.fourteenthToggle          = true;
AppSettings.fifteenthToggle          = true;
AppSettings.sixteenthToggle          = true;
AppSettings.seventeenthToggle          = true;
AppSettings.eighteenthToggle          = true;
AppSettings.nineteenthToggle          = true;
AppSettings.twentiethToggle          = true;
AppSettings.twentyFirstToggle          = true;
AppSettings.twentySecondToggle          = true;
AppSettings.twentyThirdToggle          = true;
AppSettings.twentyFourthToggle          = true;
// Runs after every AdConfig and AppSettings field above has been given its value.
AdConfig.init(this);

        // The name must be set first, because the next line opens the preferences file under it.
        GameConfig.PREFS_NAME = "EasterGamesGamesPrefs";
        // prefs must exist before LastRewardedTime is read further down.
        GameConfig.prefs = getSharedPreferences(GameConfig.PREFS_NAME, MODE_PRIVATE);
        // One editor is shared through GameConfig; changes made through it stay pending until
        // apply or commit is called on it.
        GameConfig.prefsEditor = GameConfig.prefs.edit();

GameConfig.slotOne             = DrawableIds.logoDrawable;
GameConfig.slotTwo   = DrawableIds.menuDrawable;
GameConfig.slotThree            = DrawableIds.backDrawable;
// Seven ids; the trailing comma is allowed in a Java array initializer and adds no element.
GameConfig.lockedIds                = new Integer[]{ResourceIdsPrimary.firstLockedId, ResourceIdsPrimary.secondLockedId, ResourceIdsPrimary.thirdLockedId, ResourceIdsPrimary.fourthLockedId, ResourceIdsPrimary.fifthLockedId, ResourceIdsPrimary.sixthLockedId, ResourceIdsPrimary.seventhLockedId,};
GameConfig.layoutMain    = LayoutIds.mainLayout;
GameConfig.viewMain        = ViewIds.contentView;
GameConfig.drawableOne       = DrawableIds.splashDrawable;
GameConfig.placeholderDrawable  = DrawableIds.placeholderDrawable;
GameConfig.backDrawable            = DrawableIds.backDrawable;
GameConfig.titleRef                  = StringRefs.title;
GameConfig.subtitleRef                  = StringRefs.subtitle;
GameConfig.footerRef                  = StringRefs.footer;
GameConfig.headerRef                  = StringRefs.header;
GameConfig.badgeRef                  = StringRefs.badge;
GameConfig.starRef                  = StringRefs.star;
GameConfig.coinRef                  = StringRefs.coin;
GameConfig.gemRef                  = StringRefs.gem;
GameConfig.keyRef                  = StringRefs.key;
GameConfig.firstTextRef                  = StringRefs.firstText;
GameConfig.secondTextRef                  = StringRefs.secondText;
GameConfig.thirdTextRef                  = StringRefs.thirdText;
GameConfig.fourthTextRef                  = StringRefs.fourthText;
GameConfig.fifthTextRef                  = StringRefs.fifthText;
GameConfig.sixthTextRef                  = StringRefs.sixthText;
GameConfig.seventhTextRef                  = StringRefs.seventhText;
GameConfig.eighthTextRef                  = StringRefs.eighthText;
GameConfig.ninthTextRef                  = StringRefs.ninthText;
GameConfig.tenthTextRef                  = StringRefs.tenthText;
GameConfig.eleventhTextRef                  = StringRefs.eleventhText;
GameConfig.twelfthTextRef                  = StringRefs.twelfthText;
GameConfig.thirteenthTextRef                  = StringRefs.thirteenthText;
GameConfig.fourteenthTextRef                 = StringRefs.fourteenthText;
GameConfig.fifteenthTextRef                 = StringRefs.fifteenthText;
GameConfig.sixteenthTextRef                 = StringRefs.sixteenthText;
GameConfig.seventeenthTextRef                 = StringRefs.seventeenthText;
GameConfig.eighteenthTextRef                 = StringRefs.eighteenthText;
GameConfig.nineteenthTextRef                 = StringRefs.nineteenthText;
GameConfig.twentiethTextRef                 = StringRefs.twentiethText;
// Called after the fields above are set but before the drawable and id lists below are filled.
GameConfig.init(this);
            // Eleven drawables are named explicitly. getIdentifier returns 0 for a missing name,
            // and that 0 is added as it is, unlike in collectDrawables, which stops at the first
            // 0.
            GameConfig.primaryDrawables = new ArrayList<>();
          GameConfig.primaryDrawables.add(Integer.valueOf(getResources().getIdentifier("p2", "drawable", AppSettings.packageName)));
          GameConfig.primaryDrawables.add(Integer.valueOf(getResources().getIdentifier("p3", "drawable", AppSettings.packageName)));
          GameConfig.primaryDrawables.add(Integer.valueOf(getResources().getIdentifier("p6", "drawable", AppSettings.packageName)));
          GameConfig.primaryDrawables.add(Integer.valueOf(getResources().getIdentifier("p7", "drawable", AppSettings.packageName)));
          GameConfig.primaryDrawables.add(Integer.valueOf(getResources().getIdentifier("p8", "drawable", AppSettings.packageName)));
          GameConfig.primaryDrawables.add(Integer.valueOf(getResources().getIdentifier("p9", "drawable", AppSettings.packageName)));
          GameConfig.primaryDrawables.add(Integer.valueOf(getResources().getIdentifier("p10", "drawable", AppSettings.packageName)));
          GameConfig.primaryDrawables.add(Integer.valueOf(getResources().getIdentifier("p11", "drawable", AppSettings.packageName)));
          GameConfig.primaryDrawables.add(Integer.valueOf(getResources().getIdentifier("p28", "drawable", AppSettings.packageName)));
          GameConfig.primaryDrawables.add(Integer.valueOf(getResources().getIdentifier("p30", "drawable", AppSettings.packageName)));
          GameConfig.primaryDrawables.add(Integer.valueOf(getResources().getIdentifier("p48", "drawable", AppSettings.packageName)));
          // Holds the same eleven names in the same order, but as a separate list object, so
          // changes to one list do not affect the other.
          GameConfig.secondaryDrawables = new ArrayList<>();
          GameConfig.secondaryDrawables.add(Integer.valueOf(getResources().getIdentifier("p2", "drawable", AppSettings.packageName)));
          GameConfig.secondaryDrawables.add(Integer.valueOf(getResources().getIdentifier("p3", "drawable", AppSettings.packageName)));
          GameConfig.secondaryDrawables.add(Integer.valueOf(getResources().getIdentifier("p6", "drawable", AppSettings.packageName)));
          GameConfig.secondaryDrawables.add(Integer.valueOf(getResources().getIdentifier("p7", "drawable", AppSettings.packageName)));
          GameConfig.secondaryDrawables.add(Integer.valueOf(getResources().getIdentifier("p8", "drawable", AppSettings.packageName)));
          GameConfig.secondaryDrawables.add(Integer.valueOf(getResources().getIdentifier("p9", "drawable", AppSettings.packageName)));
          GameConfig.secondaryDrawables.add(Integer.valueOf(getResources().getIdentifier("p10", "drawable", AppSettings.packageName)));
          GameConfig.secondaryDrawables.add(Integer.valueOf(getResources().getIdentifier("p11", "drawable", AppSettings.packageName)));
          GameConfig.secondaryDrawables.add(Integer.valueOf(getResources().getIdentifier("p28", "drawable", AppSettings.packageName)));
          GameConfig.secondaryDrawables.add(Integer.valueOf(getResources().getIdentifier("p30", "drawable", AppSettings.packageName)));
          GameConfig.secondaryDrawables.add(Integer.valueOf(getResources().getIdentifier("p48", "drawable", AppSettings.packageName)));
          // The ids and otherIds lists are not recreated here, so these calls append to whatever
          // lists GameConfig already holds. This call adds 69 entries in fixed order, starting
          // with title.
          GameConfig.ids.add(StringRefs.title);
          GameConfig.ids.add(StringRefs.secondEntry);
          GameConfig.ids.add(StringRefs.thirdEntry);
          GameConfig.ids.add(StringRefs.fourthEntry);
          GameConfig.ids.add(StringRefs.fifthEntry);
          GameConfig.ids.add(StringRefs.sixthEntry);
          GameConfig.ids.add(StringRefs.seventhEntry);
          GameConfig.ids.add(StringRefs.eighthEntry);
          GameConfig.ids.add(StringRefs.ninthEntry);
          GameConfig.ids.add(StringRefs.tenthEntry);
          GameConfig.ids.add(StringRefs.eleventhEntry);
          GameConfig.ids.add(StringRefs.twelfthEntry);
          GameConfig.ids.add(StringRefs.thirteenthEntry);
          GameConfig.ids.add(StringRefs.fourteenthEntry);
          GameConfig.ids.add(StringRefs.fifteenthEntry);
          GameConfig.ids.add(StringRefs.sixteenthEntry);
          GameConfig.ids.add(StringRefs.seventeenthEntry);
          GameConfig.ids.add(StringRefs.eighteenthEntry);
          GameConfig.ids.add(StringRefs.nineteenthEntry);
          GameConfig.ids.add(StringRefs.twentiethEntry);
          GameConfig.ids.add(StringRefs.twentyFirstEntry);
          GameConfig.ids.add(StringRefs.twentySecondEntry);
          GameConfig.ids.add(StringRefs.twentyThirdEntry);
          GameConfig.ids.add(StringRefs.twentyFourthEntry);
          GameConfig.ids.add(StringRefs.twentyFifthEntry);
          GameConfig.ids.add(StringRefs.twentySixthEntry);
          GameConfig.ids.add(StringRefs.twentySeventhEntry);
          GameConfig.ids.add(StringRefs.twentyEighthEntry);
          GameConfig.ids.add(StringRefs.twentyNinthEntry);
          GameConfig.ids.add(StringRefs.thirtiethEntry);
          GameConfig.ids.add(StringRefs.thirtyFirstEntry);
          GameConfig.ids.add(StringRefs.thirtySecondEntry);
          GameConfig.ids.add(StringRefs.thirtyThirdEntry);
          GameConfig.ids.add(StringRefs.thirtyFourthEntry);
          GameConfig.ids.add(StringRefs.thirtyFifthEntry);
          GameConfig.ids.add(StringRefs.thirtySixthEntry);
          GameConfig.ids.add(StringRefs.thirtySeventhEntry);
          GameConfig.ids.add(StringRefs.thirtyEighthEntry);
          GameConfig.ids.add(StringRefs.thirtyNinthEntry);
          GameConfig.ids.add(StringRefs.fortiethEntry);
          GameConfig.ids.add(StringRefs.fortyFirstEntry);
          GameConfig.ids.add(StringRefs.fortySecondEntry);
          GameConfig.ids.add(StringRefs.fortyThirdEntry);
          GameConfig.ids.add(StringRefs.fortyFourthEntry);
          GameConfig.ids.add(StringRefs.fortyFifthEntry);
          GameConfig.ids.add(StringRefs.fortySixthEntry);
          GameConfig.ids.add(StringRefs.fortySeventhEntry);
          GameConfig.ids.add(StringRefs.fortyEighthEntry);
          GameConfig.ids.add(StringRefs.fortyNinthEntry);
          GameConfig.ids.add(StringRefs.fiftiethEntry);
          GameConfig.ids.add(StringRefs.fiftyFirstEntry);
          GameConfig.ids.add(StringRefs.fiftySecondEntry);
          GameConfig.ids.add(StringRefs.fiftyThirdEntry);
          GameConfig.ids.add(StringRefs.fiftyFourthEntry);
          GameConfig.ids.add(StringRefs.fiftyFifthEntry);
          GameConfig.ids.add(StringRefs.fiftySixthEntry);
          GameConfig.ids.add(StringRefs.fiftySeventhEntry);
          GameConfig.ids.add(StringRefs.fiftyEighthEntry);
          GameConfig.ids.add(StringRefs.fiftyNinthEntry);
          GameConfig.ids.add(StringRefs.sixtiethEntry);
          GameConfig.ids.add(StringRefs.sixtyFirstEntry);
          GameConfig.ids.add(StringRefs.sixtySecondEntry);
          GameConfig.ids.add(StringRefs.sixtyThirdEntry);
          GameConfig.ids.add(StringRefs.sixtyFourthEntry);
          GameConfig.ids.add(StringRefs.sixtyFifthEntry);
          GameConfig.ids.add(StringRefs.sixtySixthEntry);
          GameConfig.ids.add(StringRefs.sixtySeventhEntry);
          GameConfig.ids.add(StringRefs.sixtyEighthEntry);
          GameConfig.ids.add(StringRefs.sixtyNinthEntry);
          // Appends 38 entries to otherIds, starting with key.
          GameConfig.otherIds.add(StringRefs.key);
          GameConfig.otherIds.add(StringRefs.secondOtherEntry);
          GameConfig.otherIds.add(StringRefs.thirdOtherEntry);
          GameConfig.otherIds.add(StringRefs.fourthOtherEntry);
          GameConfig.otherIds.add(StringRefs.fifthOtherEntry);
          GameConfig.otherIds.add(StringRefs.sixthOtherEntry);
          GameConfig.otherIds.add(StringRefs.seventhOtherEntry);
          GameConfig.otherIds.add(StringRefs.eighthOtherEntry);
          GameConfig.otherIds.add(StringRefs.ninthOtherEntry);
          GameConfig.otherIds.add(StringRefs.tenthOtherEntry);
          GameConfig.otherIds.add(StringRefs.eleventhOtherEntry);
          GameConfig.otherIds.add(StringRefs.twelfthOtherEntry);
          GameConfig.otherIds.add(StringRefs.thirteenthOtherEntry);
          GameConfig.otherIds.add(StringRefs.fourteenthOtherEntry);
          GameConfig.otherIds.add(StringRefs.fifteenthOtherEntry);
          GameConfig.otherIds.add(StringRefs.sixteenthOtherEntry);
          GameConfig.otherIds.add(StringRefs.seventeenthOtherEntry);
          GameConfig.otherIds.add(StringRefs.eighteenthOtherEntry);
          GameConfig.otherIds.add(StringRefs.nineteenthOtherEntry);
          GameConfig.otherIds.add(StringRefs.twentiethOtherEntry);
          GameConfig.otherIds.add(StringRefs.twentyFirstOtherEntry);
          GameConfig.otherIds.add(StringRefs.twentySecondOtherEntry);
          GameConfig.otherIds.add(StringRefs.twentyThirdOtherEntry);
          GameConfig.otherIds.add(StringRefs.twentyFourthOtherEntry);
          GameConfig.otherIds.add(StringRefs.twentyFifthOtherEntry);
          GameConfig.otherIds.add(StringRefs.twentySixthOtherEntry);
          GameConfig.otherIds.add(StringRefs.twentySeventhOtherEntry);
          GameConfig.otherIds.add(StringRefs.twentyEighthOtherEntry);
          GameConfig.otherIds.add(StringRefs.twentyNinthOtherEntry);
          GameConfig.otherIds.add(StringRefs.thirtiethOtherEntry);
          GameConfig.otherIds.add(StringRefs.thirtyFirstOtherEntry);
          GameConfig.otherIds.add(StringRefs.thirtySecondOtherEntry);
          GameConfig.otherIds.add(StringRefs.thirtyThirdOtherEntry);
          GameConfig.otherIds.add(StringRefs.thirtyFourthOtherEntry);
          GameConfig.otherIds.add(StringRefs.thirtyFifthOtherEntry);
          GameConfig.otherIds.add(StringRefs.thirtySixthOtherEntry);
          GameConfig.otherIds.add(StringRefs.thirtySeventhOtherEntry);
          GameConfig.otherIds.add(StringRefs.thirtyEighthOtherEntry);
        // Each family is scanned by prefix and numbered from 1, filling five fresh lists.
        try {
            GameConfig.pDrawables = new ArrayList<>();
            GameConfig.imDrawables = new ArrayList<>();
            GameConfig.nDrawables = new ArrayList<>();
            GameConfig.nredDrawables = new ArrayList<>();
            GameConfig.ngreenDrawables = new ArrayList<>();
            collectDrawables("p", GameConfig.pDrawables);
            collectDrawables("im", GameConfig.imDrawables);
            collectDrawables("n", GameConfig.nDrawables);
            collectDrawables("nred", GameConfig.nredDrawables);
            collectDrawables("ngreen", GameConfig.ngreenDrawables);
        } catch (Exception e) {
            // On any exception, the lists are replaced with empty ones, which drops any partial
            // results. The whole scan then runs once more, and an exception on this second pass
            // leaves onCreate.
            System.gc();
            GameConfig.pDrawables = new ArrayList<>();
            GameConfig.imDrawables = new ArrayList<>();
            GameConfig.nDrawables = new ArrayList<>();
            GameConfig.nredDrawables = new ArrayList<>();
            GameConfig.ngreenDrawables = new ArrayList<>();
            collectDrawables("p", GameConfig.pDrawables);
            collectDrawables("im", GameConfig.imDrawables);
            collectDrawables("n", GameConfig.nDrawables);
            collectDrawables("nred", GameConfig.nredDrawables);
            collectDrawables("ngreen", GameConfig.ngreenDrawables);
        }

        // The current time in milliseconds since the epoch, the same unit that is stored under
        // LastRewardedTime.
        long now = Calendar.getInstance().getTime().getTime();
        // If nothing has been saved yet, the default 0 makes the gap below roughly the whole epoch
        // time, so rewardReady is left unchanged.
        AdConfig.lastRewardedTime = GameConfig.prefs.getLong("LastRewardedTime", 0L);
        // Math.abs treats a saved time in the future the same as one in the past. For example,
        // with a 60000 ms interval, a reward saved 30000 ms ago gives 30000 < 60000, so
        // rewardReady becomes false. This branch only ever clears rewardReady; it never sets it
        // back to true.
        if (Math.abs(now - AdConfig.lastRewardedTime) < AdConfig.rewardIntervalMillis) {
            AdConfig.rewardReady = false;
        }
        // The hand-off comes last, after all static configuration has been filled in.
        Intent intent = new Intent(this, Start.class);
        // The new-task flag is added to the launch intent even though this launch comes from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onCreate, so this activity closes right after starting Start, and
        // pressing Back from Start does not return to it.
        finish();
    }
}
