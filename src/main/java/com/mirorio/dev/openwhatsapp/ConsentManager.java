package com.mirorio.dev.openwhatsapp;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

/**
 * One per application: asks the consent platform for the user's consent state and answers
 * whether ads may be requested from the state it holds.
 */
public final class ConsentManager {
    private static ConsentManager instance;
    private final Context application;
    private final ConsentInformation consentInformation;

    /** Called once the consent state has been asked for; the form error is null on success. */
    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(@Nullable FormError formError);
    }

    private ConsentManager(Context application) {
        this.application = application;
        consentInformation = ConsentInformation.getInstance(application);
    }

    public static synchronized ConsentManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new ConsentManager(application);
        }
        return instance;
    }

    public void requestConsentInfoUpdate(Activity activity, OnConsentGatheringCompleteListener listener) {
        consentInformation.requestConsentInfoUpdate(activity, listener::consentGatheringComplete);
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }
}
