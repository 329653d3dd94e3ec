/*
 * Builds a game screen's content view with an optional 50 dp banner, and counts level starts
 * toward showing a full-screen ad. setupBanner must run first, because it stores the activity and
 * starts the interstitial load that update later shows. Both methods return at once when
 * AdConfig.adsEnabled is false. The loaded ad, the countdown and the time of the last show all
 * live in AdConfig.
 */
package com.bradezo.framework_library;

import android.app.Activity;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import common.AdConfig;

/**
 * Ad helpers of the games: the content view with its banner, and the interstitial checkpoint that
 * a game passes at each new level.
 */
public class AdManager {
    /**
     * This is the last activity passed to setupBanner, and both loading and showing use it, so
     * update shows nothing until setupBanner has run.
     */
    private static Activity activity;

    /**
     * Sets layoutId as the activity's content view and, with ads on, puts a banner into the
     * LinearLayout containerId. Returns the banner height in pixels (0 without ads), or -1 when the
     * banner cannot be placed.
     */
    public static int setupBanner(AdView adView, Resources res, Activity activity, int layoutId,
                                  int containerId, String adUnitId) {
        AdManager.activity = activity;
        // The layout is set before the ads check, so the screen gets its content even when ads are
        // off.
        activity.setContentView(layoutId);
        if (!AdConfig.adsEnabled) return 0;
        try {
            // This is 50 dp in pixels; on a display with density 2.0 it is 100.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, res.getDisplayMetrics());
            AdView banner = adView != null ? adView : new AdView(activity);
            banner.setAdSize(AdSize.BANNER);
            banner.setAdUnitId(adUnitId);
            // A missing container, or one that is not a LinearLayout, throws here, and the catch
            // turns that into a return of -1.
            LinearLayout container = (LinearLayout) activity.findViewById(containerId);
            container.addView(banner);
            container.getLayoutParams().height = height;
            banner.loadAd(new AdRequest.Builder().build());
            loadInterstitial();
            return height;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static void loadInterstitial() {
        // On success the ad waits in AdConfig.interstitialAd; a failed load sets it to null, so
        // update shows nothing.
        InterstitialAd.load(activity, AdConfig.interstitialAdUnitId, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        AdConfig.interstitialAd = interstitialAd;
                    }

                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        AdConfig.interstitialAd = null;
                    }
                });
    }

    /**
     * The checkpoint: with ads on, an interstitial is shown every third call, or when
     * interstitialInterval has passed since the last one.
     */
    public static void update() {
        if (!AdConfig.adsEnabled) return;
        AdConfig.interstitialCountdown--;
        // Starting from a countdown of 3, the calls leave 2, then 1, then 0, so the third call
        // triggers; the interval test can trigger sooner.
        if (AdConfig.interstitialCountdown <= 0
                || SystemClock.elapsedRealtime() - AdConfig.lastInterstitialTime >= AdConfig.interstitialInterval) {
            // Both counters restart whenever the checkpoint triggers, even when no ad is loaded to
            // show.
            AdConfig.interstitialCountdown = 3;
            AdConfig.lastInterstitialTime = SystemClock.elapsedRealtime();
            if (AdConfig.interstitialAd != null && activity != null) {
                AdConfig.interstitialAd.show(activity);
            }
        }
    }
}
