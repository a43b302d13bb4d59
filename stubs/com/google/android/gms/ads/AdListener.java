// Stand-in for the Google Mobile Ads SDK: ad event callbacks (empty by default, override what you need).
package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * Only two callbacks here; the SDK's AdListener also has onAdFailedToLoad, onAdOpened and
     * more.
     */
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
