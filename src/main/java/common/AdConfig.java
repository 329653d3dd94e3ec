/*
 * Holds the ad state in static fields that the whole app shares; the class is never instantiated.
 * init() restarts interstitial pacing: the countdown goes back to three and the interval clock
 * starts from the current time.
 */
package common;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Ad settings: the unit ids that Open sets, the banner switch, and the state that decides when an
 * interstitial is due (every third checkpoint, or once interstitialInterval has passed).
 */
public class AdConfig {
    public static String bannerAdUnitId;
    public static String interstitialAdUnitId;
    public static String rewardedAdUnitId;
    public static String appId;

    public static boolean adsEnabled = true;
    public static InterstitialAd interstitialAd;

    // No ads while the time is within adFreePeriod of adFreeStartTime (epoch ms).
    public static long adFreeStartTime;
    public static long adFreePeriod;

    public static int interstitialCountdown = 3;
    /**
     * Holds SystemClock.elapsedRealtime() milliseconds, which keep counting through deep sleep and
     * ignore wall-clock changes. This is a different clock from the epoch milliseconds in
     * adFreeStartTime.
     */
    public static long lastInterstitialTime;
    public static long interstitialInterval = 180000;

    public static long lastRewardedTime;
    /**
     * 600000 ms is ten minutes.
     */
    public static long rewardIntervalMillis = 600000;
    public static boolean rewardReady = true;

    public static void init(Context context) {
        interstitialCountdown = 3;
        lastInterstitialTime = SystemClock.elapsedRealtime();
    }
}
