// Stand-in for the Google Mobile Ads banner size (not served here).
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Carries no size, whereas the real BANNER is 320 by 50 dp.
     */
    public static final AdSize BANNER = new AdSize();
}
