// Stand-in for the ad SDK, which the registry does not serve; an ad service is not rebuilt (README).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** A banner: once loaded, a plain grey strip of the ad size; no network. */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** Answers later on the main looper, as the service does. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adSize != null) {
                setMinimumHeight(adSize.getHeightInPixels(getContext()));
                setBackgroundColor(Color.LTGRAY);
            }
        });
    }

    public void destroy() {
        setBackground(null);
        setMinimumHeight(0);
    }
}
