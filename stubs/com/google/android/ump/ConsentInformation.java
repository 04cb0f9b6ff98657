// Stand-in for the ad SDK's consent platform, which the registry does not serve and which, like
// sign-in, is not rebuilt (README).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

/** The consent state of this app's user: unknown until a request is answered. */
public class ConsentInformation {
    public interface OnConsentInfoUpdateListener {
        void onConsentInfoUpdated(@Nullable FormError formError);
    }

    private boolean obtained;

    /** The state is kept by the caller's instance; nothing is stored on the device. */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation();
    }

    /** Answers later on the main looper with a consent state that allows ads, and no form error. */
    public void requestConsentInfoUpdate(Activity activity, OnConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            obtained = true;
            listener.onConsentInfoUpdated(null);
        });
    }

    public boolean canRequestAds() {
        return obtained;
    }
}
