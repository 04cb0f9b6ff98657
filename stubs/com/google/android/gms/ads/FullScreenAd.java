// Stand-in for the ad SDK, which the registry does not serve; an ad service is not rebuilt (README).
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * What the interstitial and the app-open ad share: showing reports shown, then dismissed, later
 * on the main looper, to the callback set by then.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    protected void setCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void showOver(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }

    /** Answers a load later on the main looper. */
    protected static void answerLater(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
