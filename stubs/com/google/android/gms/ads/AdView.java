// Stand-in for the Google Mobile Ads SDK: a banner view. No ad is fetched; once loadAd's request
// is "filled" (posted on the main Looper) the view shows a plain grey box with the word "Ad".
// It measures itself to its AdSize (in dp), within what the parent allows.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private static final int PLACEHOLDER_GREY = 0xFFBDBDBD;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView label;
    private AdSize adSize;
    private String adUnitId;

    /**
     * There is no AttributeSet constructor, so unlike the SDK's AdView this one cannot be inflated
     * from XML.
     */
    public AdView(Context context) {
        super(context);
        label = new TextView(context);
        label.setText("Ad");
        label.setTextColor(Color.DKGRAY);
        label.setGravity(Gravity.CENTER);
        label.setVisibility(INVISIBLE);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Can be called again here; the SDK's AdView throws if the size is set twice.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * The request is ignored and size and unit ID are never checked, whereas the SDK's loadAd
     * throws if either is unset.
     */
    public void loadAd(AdRequest request) {
        handler.post(() -> {
            setBackgroundColor(PLACEHOLDER_GREY);
            label.setVisibility(VISIBLE);
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize != null) {
            float density = getResources().getDisplayMetrics().density;
            int width = resolveSize(Math.round(adSize.widthDp * density), widthMeasureSpec);
            int height = resolveSize(Math.round(adSize.heightDp * density), heightMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
