// Stand-in for the Google Mobile Ads SDK: a full-screen interstitial. No ad is fetched or drawn:
// every load succeeds (onAdLoaded is posted on the main Looper, to whichever listener is set when
// it runs), and show() on a loaded ad posts onAdClosed at once, as if the user closed it. An ad is
// shown once per load.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * The request is ignored and no ad unit ID is needed; the SDK's loadAd throws when the unit ID
     * is unset.
     */
    public void loadAd(AdRequest request) {
        handler.post(() -> {
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(() -> {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        });
    }
}
