// Stand-in for the ad SDK, which the registry does not serve; an ad service is not rebuilt (README).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/** A full-screen ad between screens. */
public class InterstitialAd extends FullScreenAd {
    /** Answers later on the main looper; a load without a request fails. */
    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        answerLater(() -> {
            if (request == null) {
                callback.onAdFailedToLoad(new LoadAdError("No ad request"));
            } else {
                callback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        setCallback(callback);
    }

    public void show(Activity activity) {
        showOver(activity);
    }
}
