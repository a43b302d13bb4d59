// Stand-in for the Google Mobile Ads SDK: banner size in dp. Only BANNER (320x50 dp) is used.
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * Only BANNER here; the SDK's AdSize has more sizes and public getWidth and getHeight.
     */
    public static final AdSize BANNER = new AdSize(320, 50);

    /** Size in dp; read by AdView. */
    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
