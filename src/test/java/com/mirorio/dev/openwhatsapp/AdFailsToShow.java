package com.mirorio.dev.openwhatsapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.FullScreenContentCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The ad service failing to show a loaded full-screen ad: it reports the failure later on the main
 * looper. Use with {@code @Config(shadows = AdFailsToShow.class, instrumentedPackages = ADS)}.
 */
@Implements(FullScreenAd.class)
public class AdFailsToShow {
    static final String ADS = "com.google.android.gms.ads";

    @RealObject
    private FullScreenAd ad;

    @Implementation
    protected void showOver(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.<FullScreenContentCallback>getField(ad, "callback")
                .onAdFailedToShowFullScreenContent(new AdError("The ad failed to show")));
    }
}
