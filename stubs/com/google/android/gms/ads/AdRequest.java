// Stand-in for the Google Mobile Ads SDK: an ad request. It carries no targeting; every request
// made to the stand-in is filled.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    /**
     * This Builder takes no settings, while the SDK's adds keywords and extras.
     */
    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
