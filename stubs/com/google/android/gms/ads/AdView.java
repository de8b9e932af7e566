/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): only the members this app calls. No ad ever fills. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The Mobile Ads AdView has no such method; this returns the last request given to loadAd, or
     * null before any.
     */
    public AdRequest getLastRequest() {
        return lastRequest;
    }

    /** The request is taken; no ad fills it. */
    public void loadAd(AdRequest request) {
        lastRequest = request;
        post(() -> {
            if (adListener != null) adListener.onAdFailedToLoad(LoadAdError.noFill());
        });
    }

    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
